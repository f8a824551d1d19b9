/*
 * Shared constant pool: integer codes for satellite categories, display options, projections,
 * time-flow units and formatting flags, sort keys, string keys, and physical and angular
 * conversion factors. Fields of an interface are implicitly public, static and final, so any class
 * that implements Constants can use these names unqualified. Codes are plain ints compared within
 * their own group, so different groups reuse the same numbers.
 */
package com.lorratia.skysafari;

public interface Constants
{
	/**
	 * Satellite category codes fall in clusters: 1–3, 10–16, 20–30, 40–45, 50–53, 60–62, and 69 on
	 * its own.
	 */
	public final int kNewSats = 1;
	public final int kSpaceStationSats = 2;
	public final int kVisualSats = 3;
	public final int kWeatherSats = 10;
	public final int kNOAASats = 11;
	public final int kGOESSats = 12;
	public final int kEarthResourceSats = 13;
	public final int kSearchAndRescueSats = 14;
	public final int kDisasterMonitoringSats = 15;
	public final int kTDRSSats = 16;
	public final int kGeostationarySats = 20;
	public final int kIntelsatSats = 21;
	public final int kGorizontSats = 22;
	public final int kRadugaSats = 23;
	public final int kMolniyaSats = 24;
	public final int kIridiumSats = 25;
	public final int kOrbcommSats = 26;
	public final int kGlobalstarSats = 27;
	public final int kAmateurRadioSats = 28;
	public final int kExperimentalCommSats = 29;
	public final int kOtherCommSats = 30;
	public final int kGPSSats = 40;
	public final int kGlonassSats = 41;
	public final int kGalileoSats = 42;
	public final int kSBASSats = 43;
	public final int kNNSSSats = 44;
	public final int kMussonSats = 45;
	public final int kScienceSats = 50;
	public final int kGeodeticSats = 51;
	public final int kEngineeringSats = 52;
	public final int kEducationSats = 53;
	public final int kMilitarySats = 60;
	public final int kRadarSats = 61;
	public final int kCubeSats = 62;
	public final int kUserSats = 69;

	/**
	 * Holds each kXxxSats code above exactly once, in ascending order, 35 entries in all; a new
	 * category code is visited by loops over this array only if it is also added here. Only the
	 * array reference is final, so its elements can still be reassigned.
	 */
	public final int allSatTypes[] = {
		kNewSats, kSpaceStationSats, kVisualSats,
		kWeatherSats,
		kNOAASats,
		kGOESSats,
		kEarthResourceSats,
		kSearchAndRescueSats,
		kDisasterMonitoringSats,
		kTDRSSats,
		kGeostationarySats,
		kIntelsatSats,
		kGorizontSats,
		kRadugaSats,
		kMolniyaSats,
		kIridiumSats,
		kOrbcommSats,
		kGlobalstarSats,
		kAmateurRadioSats,
		kExperimentalCommSats,
		kOtherCommSats,
		kGPSSats,
		kGlonassSats,
		kGalileoSats,
		kSBASSats,
		kNNSSSats,
		kMussonSats,
		kScienceSats,
		kGeodeticSats,
		kEngineeringSats,
		kEducationSats,
		kMilitarySats,
		kRadarSats,
		kCubeSats,
		kUserSats
	};

	public final String APP_THEME_KEY = "AppTheme";
	/**
	 * AA_DLST_ALWAYS is -1, below AA_DLST_NONE at 0; the regional codes are grouped by tens.
	 */
	public final int AA_DLST_ALWAYS = -1;
	public final int AA_DLST_NONE = 0;
	public final int AA_DLST_USA_CANADA = 1;
	public final int AA_DLST_MEXICO = 2;
	public final int AA_DLST_BRAZIL = 10;
	public final int AA_DLST_CHILE = 11;
	public final int AA_DLST_EUROPE = 20;
	public final int AA_DLST_RUSSIA = 21;
	public final int AA_DLST_AUSTRALIA = 30;
	public final int AA_DLST_NEW_ZEALAND = 31;

	public final int kClassicAppTheme = 1;
	public final int kOnyxAppTheme = 2;
	public final int kNightVisionAppTheme = 3;

	public final int kWhiteOnBlack = 1;
	public final int kBlackOnWhite = 2;
	public final int kRedOnBlack = 3;
	public final int kBlackOnRed = 4;

	/**
	 * Numbering does not follow declaration order: traditional lines are 1 and modern lines are 2.
	 */
	public final int kConstellationNone = 0;
	public final int kConstellationModernLines = 2;
	public final int kConstellationTraditionalLines = 1;
	public final int kConstellationMythicalFigures = 3;
	public final int kConstellationIAUBounds = 4;

	public final int kMaxPlanetMagnitude = 25;

	public final int kMilkyWayNone = 0;
	public final int kMilkyWayFramed = 1;
	public final int kMilkyWayFilled = 2;
	public final int kMilkyWayRealistic = 3;
	public final int kMilkyWayHAlphaFinkbeiner = 4;
	public final int kMilkyWayInfrared2MASS = 5;
	public final int kMilkyWayInfraredWISE = 6;
	public final int kMilkyWayInfraredIRAS = 7;
	public final int kMilkyWayMicrowaveCMBPlanck = 8;
	public final int kMilkyWayRadioHaslam = 9;
	public final int kMilkyWayRadioLAB = 10;
	public final int kMilkyWayXRayROSAT = 11;
	public final int kMilkyWayGammaRayFermi = 12;

	public final int kHorizonNone = 0;
	public final int kHorizonTransparent = 1;
	public final int kHorizonTranslucent = 2;
	public final int kHorizonOpaque = 3;
	public final int kHorizonTextured = 4;

	/**
	 * kHorizon (2) equals kHorizonTranslucent, so which meaning applies depends on the setting the
	 * value is compared against.
	 */
	public final int kHorizon = 2;
	public final int kEquatorial = 1;
	public final int kEcliptic = 3;

	/**
	 * kGalactic repeats 4 (same as kEquidistant) and kPlanetographic repeats 5 (same as
	 * kMercator), so a stored value alone does not say which of each pair was meant.
	 */
	public final int kFundamental = 0;
	public final int kGnomonic = 1;
	public final int kOrthographic = 2;
	public final int kStereographic = 3;
	public final int kEquidistant = 4;
	public final int kGalactic = 4;
	public final int kMercator = 5;
	public final int kElliptical = 6;
	public final int kSinusoidal = 7;
	public final int kStereomonic = 8;
	public final int kPlanetographic = 5;

	/**
	 * kTrueColor and kColorTrueColor are both 0 and interchangeable in comparisons.
	 */
	public final int kTrueColor = 0;
	public final int kColorTrueColor = 0;
	public final int kColorMonochrome = 1;
	public final int kColorInverseMonochrome = 2;

	/**
	 * Rise, transit and set are -1, 0 and 1, so they sort in event order.
	 */
	public final short kTransit = 0, kSet = 1, kRise = -1;

	public final int kTimeFlowYears = 0;
	public final int kTimeFlowMonths = 1;
	public final int kTimeFlowDays = 2;
	public final int kTimeFlowHours = 3;
	public final int kTimeFlowMinutes = 4;
	public final int kTimeFlowSeconds = 5;
	public final int kTimeFlowSiderealDays = 6;
	public final int kTimeFlowSiderealMonths = 7;
	public final int kTimeFlowSynodicMonths = 8;
	public final int kTimeFlowLunarYears = 9;
	public final int kTimeFlowJulianYears = 10;
	public final int kTimeFlowSiderealYears = 11;
	public final int kTimeFlowSaros = 12;

	/**
	 * Bit flags meant to be combined with | and tested with &, e.g. kWithMins | kWithSign = 6.
	 */
	public final int kWithSecs = 1;
	public final int kWithMins = 2;
	public final int kWithSign = 4;
	public final int kWithHemi = 8;

	/**
	 * THREE_HALVES_PI = 3·π/2 ≈ 4.7124 and TWO_PI ≈ 6.2832.
	 */
	public final double HALF_PI = Math.PI/2;
	public final double PI = Math.PI;
	public final double THREE_HALVES_PI = 3*HALF_PI;
	public final double TWO_PI = 2*PI;

	/**
	 * The explicit static here changes nothing, since interface fields are static anyway.
	 * SEC_PER_JYEAR = 365.25 × 86,400 = 31,557,600 seconds.
	 */
	public static final double SEC_PER_DAY = 86400;
	public static final double MIN_PER_DAY = 1440;
	public static final double DAY_PER_JYEAR = 365.25;
	public static final double SEC_PER_JYEAR = DAY_PER_JYEAR*SEC_PER_DAY;
	public static final double DAY_PER_BYEAR = 365.242198781;
	public static final double SEC_PER_BYEAR = DAY_PER_BYEAR*SEC_PER_DAY;
	public static final double DAY_PER_LUNAR_YEAR = 354.37199999999996;
	public static final double DAY_PER_SAROS = 6585.322;
	public static final double DAY_PER_SYNODIC_MONTH = 29.531;
	public static final double DAY_PER_SIDEREAL_MONTH = 27.321661;
	public static final double DAY_PER_SIDEREAL_DAY = 0.99726957;
	public static final double DAY_PER_SIDEREAL_YEAR = 365.256363004;
	/**
	 * The reciprocal of DAY_PER_SIDEREAL_DAY: 1 / 0.99726957 ≈ 1.0027379.
	 */
	public final double SIDEREAL_PER_SOLAR = 1.00273790934;

	/**
	 * strftime-style codes (%I 12-hour, %H 24-hour, %M minutes, %S seconds, %p AM/PM); java.text
	 * formatters do not read these, so they need a strftime-compatible formatter.
	 */
	public final String k12HourTimeStr = "%I:%M %p";
	public final String k12HourTimeWithSecsStr = "%I:%M:%S %p";
	public final String k24HourTimeStr = "%H:%M";
	public final String k24HourTimeWithSecsStr = "%H:%M:%S";

	/**
	 * %a is the weekday abbreviation, %b the month abbreviation, %d day, %m month number and %Y
	 * year; each pattern also ends in the literal text " BC".
	 */
	public final String kDaySlashMonthSlashYearStr = "%a %d/%m/%Y BC";
	public final String kMonthSlashDaySlashYearStr = "%a %m/%d/%Y BC";
	public final String kYearSlashDaySlashMonthStr = "%a %Y/%d/%m BC";
	public final String kYearSlashMonthSlashDayStr = "%a %Y/%m/%d BC";
	public final String kYearCommaMonthDayStr = "%a %Y, %b %d BC";
	public final String kMonthDayCommaYearStr = "%a %b %d, %Y BC";

	public final String RA_KEY = "Right Ascension";
	public final String DEC_KEY = "Declination";
	public final String AZM_KEY = "Azimuth";
	public final String ALT_KEY = "Altitude";
	public final String MAG_KEY = "Visual Magnitude";
	public final String DISTANCE_KEY = "Distance";
	public final String RISE_KEY = "Rise Time";
	public final String TRANSIT_KEY = "Transit Time";
	public final String SET_KEY = "Set Time";
	public final String DATE_KEY = "Date";
	public final String NAME_KEY = "Proper Name";
	public final String CATNUM_KEY = "Catalog Number";
	public final String CATNUM_NAME_KEY = "Number then Name";
	public final String CONST_KEY = "Constellation";

	/**
	 * sortKeys and sortTypes both have 14 entries, so an index valid in one is valid in the other;
	 * index 6 holds RISE_KEY and 11, index 7 TRANSIT_KEY and 13, index 8 SET_KEY and 12.
	 */
	public final String sortKeys[] = {
		NAME_KEY, CATNUM_KEY, CATNUM_NAME_KEY, MAG_KEY, DISTANCE_KEY,
		CONST_KEY, RISE_KEY, TRANSIT_KEY, SET_KEY, RA_KEY, DEC_KEY, AZM_KEY,
		ALT_KEY, DATE_KEY
	};

	public final int sortTypes[] = {1, 2, 3, 4, 5, 10, 11, 13, 12, 6, 7, 8, 9, 14};

	/**
	 * J2000 is the Julian Date of the J2000.0 epoch, B1900 and B1950 those of the Besselian
	 * epochs; PC_PER_LY is the reciprocal of LY_PER_PC.
	 */
	public final double J2000 = 2451545.0;
	public final double B1900 = 2415020.31352;
	public final double B1950 = 2433282.423;
	public final double PC_PER_LY = 0.30660139522020313;
	public final double LY_PER_PC = 3.261563761905889;

	/**
	 * KM_PER_LIGHT_DAY = 299,792.458 × 86,400 = 25,902,068,371.2 km, KM_PER_LY is that times
	 * 365.25 = 9,460,730,472,580.8 km, and AU_PER_LIGHT_DAY = 25,902,068,371.2 / 149,597,870 ≈
	 * 173.145. AU_PER_PC matches ARCSEC_PER_RAD.
	 */
	public final double KM_PER_AU = 149597870.0;
	public final double AU_PER_PC = 206264.806247096355;
	public final double AU_PER_LIGHT_DAY = 173.14463348442058;
	public final double LIGHT_DAY_PER_AU = 0.005775518304412128;
	public final double KM_PER_PC = 3.085677567052831e13;
	public final double PC_PER_AU = 4.84813681109536e-06;
	public final double KM_PER_LIGHT_SEC = 2.99792458e5;
	public final double KM_PER_LIGHT_DAY = 2.5902068371199997e10;
	public final double KM_PER_LY = 9460730472580.8e0;

	public final double KM_PER_SOLAR_RADII = 6.955e5;
	public final double KM_PER_EARTH_RADII = 6378.14;
	/**
	 * Computed from the two lines above: 149,597,870 / 6,378.14 ≈ 23,454.8.
	 */
	public final double EARTH_RADII_PER_AU = KM_PER_AU/KM_PER_EARTH_RADII;
	public final double AU_PER_SOLAR_RADII = 0.004652;

	/**
	 * ARCSEC_PER_RAD = 648,000/π ≈ 206,264.8. HOUR_PER_RAD is 12/π because π radians span 12 hours
	 * of right ascension, so RAD_PER_HOUR × 6 = π/2.
	 */
	public final double ARCSEC_PER_RAD = 180.0*3600.0/Math.PI;
	public final double ARCMIN_PER_RAD = 60.0*180.0/Math.PI;
	public final double DEG_PER_RAD = 180.0/Math.PI;
	public final double HOUR_PER_RAD = 12.0/Math.PI;
	public final double RAD_PER_ARCSEC = Math.PI/(180.0*3600.0);
	public final double RAD_PER_ARCMIN = Math.PI/(180.0*60.0);
	public final double RAD_PER_DEG = Math.PI/180.0;
	public final double RAD_PER_HOUR = Math.PI/12.0;

	public final String ALARM_JD_KEY = "com.lorratia.satellitesafari.AlarmJD";
	public final String ALARM_WARNING_AMT_KEY = "com.lorratia.satellitesafari.AlarmWarningAmt";
	public final String ALARM_MESSAGE_KEY = "com.lorratia.satellitesafari.AlarmMessage";

	/**
	 * Rates are numbered 1 to 4 going from guide to slew.
	 */
	public final int TEL_GUIDE_RATE = 1;
	public final int TEL_CENTER_RATE = 2;
	public final int TEL_FIND_RATE = 3;
	public final int TEL_SLEW_RATE = 4;

	public static final int kFastScrollItemCount = 100;
}
