/*
 * Holds the app's user-configurable state and moves it between fields, the chart engine and
 * settings files through the handle-based settings tree inherited from CSettings. That state
 * covers chart display options, telescope connection and control values, observing equipment, list
 * sort orders, time-flow state and per-perspective view data. readFromFile parses a file into a
 * tree, readFromCSettings copies each keyed value into fields or straight into SkyChart, and
 * updateUIAfterReadingSettings then pushes the result into the attached activity. Saving runs the
 * reverse path: saveToCSettings builds a fresh tree, and saveToFile writes and destroys it.
 * Equipment lists must be filled before field-of-view slots are read, because slots refer to
 * equipment by list position. getCurrentLocation runs asynchronously with a timeout and ends in
 * useLocation.
 */
package com.lorratia.skysafari;

import android.app.Activity;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import java.io.File;
import java.util.ArrayList;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Criteria;
import android.os.Bundle;
import android.util.Log;
import com.lorratia.skysafari.scope.MountType;
import com.lorratia.skysafari.scope.ScopeType;
import com.lorratia.skysafari.scope.TelescopeConfig;
import com.lorratia.skysafari.scope.UserSettings;
import android.hardware.GeomagneticField;
import android.view.View;
import java.util.TimeZone;

/**
 * Extending CSettings lets the reading and saving code call the tree helpers
 * (readCSettingsFromPath, getValue, addValue, getObject, countObjects, destroyCSettings) without
 * qualification, both from instance methods and from the static file helpers below.
 */
@SuppressWarnings("unused")
public class Settings extends CSettings implements Constants {

    /**
     * Keys are the entry names inside saved settings files; a value is found again on load only if
     * the string written and the string read are exactly the same, including case and spaces.
     */
    private static final String PREVENT_SLEEP_KEY = "PreventSleep";

    /**
     * Coordinate format keys are read only for two app variants in readFromCSettings; for those
     * variants each stored longitude-style format also fixes the matching latitude-style format by
     * setting an extra bit.
     */
    private static final String RA_DEC_FMT_KEY = "RADecFmt";
    private static final String ALT_AZ_FMT_KEY = "AltAzFmt";
    private static final String LAT_LON_FMT_KEY = "LatLonFmt";
    private static final String ECL_LAT_LON_FMT_KEY = "EclipticLatLonFmt";
    private static final String GAL_LAT_LON_FMT_KEY = "GalacticLatLonFmt";

    /**
     * Sort-order entries are stored as the text produced by
     * ListSettingsActivity.stringForSortType, not as the int codes kept in the sort fields, so the
     * mapping in that class is part of the file format.
     */
    private static final String NEAREST_STARS_SORT_KEY = "NearestStarsSort";
    private static final String BRIGHTEST_STARS_SORT_KEY = "BrightestStarsSort";
    private static final String NAMED_STARS_SORT_KEY = "NamedStarsSort";
    private static final String DOUBLE_STARS_SORT_KEY = "DoubleStarsSort";
    private static final String CONSTELLATIONS_SORT_KEY = "ConstellationsSort";
    private static final String ASTERISMS_SORT_KEY = "AsterismsSort";
    private static final String DEEP_SKY_SORT_KEY = "DeepSkySort";
    private static final String MESSIER_SORT_KEY = "MessierSort";
    private static final String CALDWELL_SORT_KEY = "CaldwellSort";
    private static final String PLANETS_SORT_KEY = "PlanetsSort";
    private static final String MOONS_SORT_KEY = "MoonsSort";
    private static final String ASTEROIDS_SORT_KEY = "AsteroidsSort";
    private static final String COMETS_SORT_KEY = "CometsSort";
    private static final String SATELLITES_SORT_KEY = "SatellitesSort";
    private static final String METEOR_SHOWERS_SORT_KEY = "MeteorShowersSort";

    /**
     * Each satellite-group key is paired with one fixed index of satellitesShown in
     * readFromCSettings and again in saveToCSettings, e.g. ShowGPSSats with index 39; the two
     * pairings must stay identical or a group's visibility moves to another group after a save and
     * reload.
     */
    private static final String SHOW_GPS_SATS_KEY = "ShowGPSSats";
    private static final String SHOW_NNSS_SATS_KEY = "ShowNavyNavigationSatelliteSystemSats";
    private static final String SHOW_GLONASS_SATS_KEY = "ShowGlonassSats";
    private static final String SHOW_GALILEO_SATS_KEY = "ShowGalileoSats";
    private static final String SHOW_GORIZONT_SATS_KEY = "ShowGorizontSats";
    private static final String SHOW_INTELSAT_SATS_KEY = "ShowIntelsatSats";
    private static final String SHOW_GLOBALSTAR_SATS_KEY = "ShowGlobalstarSats";
    private static final String SHOW_ORBCOMM_SATS_KEY = "ShowOrbcommSats";
    private static final String SHOW_IRIDIUM_SATS_KEY = "ShowIridiumSats";
    private static final String SHOW_GEOSTATIONARY_SATS_KEY = "ShowGeostationarySats";
    private static final String SHOW_EXPERIMENTAL_COMM_SATS_KEY = "ShowExperimentalSats";
    private static final String SHOW_OTHER_COMM_SATS_KEY = "ShowOtherCommSats";
    private static final String SHOW_GEODETIC_SATS_KEY = "ShowGeodeticSats";
    private static final String SHOW_NOAA_SATS_KEY = "ShowNOAASats";
    private static final String SHOW_GOES_SATS_KEY = "ShowGOESSats";
    private static final String SHOW_EARTH_RESOURCES_SATS_KEY = "ShowEarthResourcesSats";
    private static final String SHOW_AMATEUR_RADIO_SATS_KEY = "ShowAmateurRadioSats";
    private static final String SHOW_RADAR_SATS_KEY = "ShowRadarCalibrationSats";
    private static final String SHOW_CUBE_SATS_KEY = "ShowCubeSats";
    private static final String SHOW_EDUCATION_SATS_KEY = "ShowEducationSats";
    private static final String SHOW_ENGINEERING_SATS_KEY = "ShowEngineeringSats";
    private static final String SHOW_ELYSIUM_SATS_KEY = "ShowElysiumSats";
    private static final String SHOW_DISASTER_MONITORING_SATS_KEY = "ShowDisasterMonitoringSats";
    private static final String SHOW_MOLNIYA_SATS_KEY = "ShowMolniyaSats";
    private static final String SHOW_RADUGA_SATS_KEY = "ShowRadugaSats";
    private static final String SHOW_MUSSON_SATS_KEY = "ShowRussianLEONavigationSats";
    private static final String SHOW_MILITARY_SATS_KEY = "ShowMiscellaneousMilitarySats";
    private static final String SHOW_NEWLY_LAUNCHED_SATS_KEY = "ShowNewlyLaunchedSats";

    /**
     * Sentinel location name: when locationName equals this text, updateUIAfterReadingSettings
     * asks the device for a fix, and useLocation sets it after applying one;
     * generateDefaultDescription and the readFromCSettings default spell the same text out as a
     * literal.
     */
    public static final String GPS_LOCATION_NAME = "Current Location";

    /**
     * ColorStyle is the one entry that readCurrentColorStyle also reads straight from the
     * current-settings file, without building an instance.
     */
    private static final String COLOR_STYLE_KEY = "ColorStyle";
    private static final String CHART_PERSPECTIVE_KEY = "ChartPerspective";
    private static final String HORIZON_TEXTURE_KEY = "HorizonTexture";
    private static final String SCREEN_BRIGHTNESS_KEY = "ScreenBrightness";

    /**
     * LocationName, RealTime and ShowDaylight are read into fields or SkyChart early in
     * readFromCSettings; ShowDaylight is read only in the satellite variant.
     */
    private static final String LOCATION_NAME_KEY = "LocationName";
    private static final String REALTIME_KEY = "RealTime";
    private static final String SHOW_DAYLIGHT_KEY = "ShowDaylight";

    /**
     * Four groups of six keys (sky, ground, satellite, orbit) each store a home offset as
     * distance, latitude and longitude plus a display centre and field of view; they are read into
     * and written from the matching PerspectiveData only in the satellite variant.
     */
    private static final String HOME_PLANET_DISTANCE_SKY_KEY = "HomePlanetDistanceSky";
    private static final String HOME_PLANET_LATITUDE_SKY_KEY = "HomePlanetLatitudeSky";
    private static final String HOME_PLANET_LONGITUDE_SKY_KEY = "HomePlanetLongitudeSky";
    private static final String DISPLAY_CENTER_LAT_SKY_KEY = "DisplayCenterLatSky";
    private static final String DISPLAY_CENTER_LON_SKY_KEY = "DisplayCenterLonSky";
    private static final String DISPLAY_FOV_SKY_KEY = "DisplayFOVSky";

    private static final String HOME_PLANET_DISTANCE_GROUND_KEY = "HomePlanetDistanceGround";
    private static final String HOME_PLANET_LATITUDE_GROUND_KEY = "HomePlanetLatitudeGround";
    private static final String HOME_PLANET_LONGITUDE_GROUND_KEY = "HomePlanetLongitudeGround";
    private static final String DISPLAY_CENTER_LAT_GROUND_KEY = "DisplayCenterLatGround";
    private static final String DISPLAY_CENTER_LON_GROUND_KEY = "DisplayCenterLonGround";
    private static final String DISPLAY_FOV_GROUND_KEY = "DisplayFOVGround";

    private static final String HOME_PLANET_DISTANCE_SAT_KEY = "HomePlanetDistanceSatellite";
    private static final String HOME_PLANET_LATITUDE_SAT_KEY = "HomePlanetLatitudeSatellite";
    private static final String HOME_PLANET_LONGITUDE_SAT_KEY = "HomePlanetLongitudeSatellite";
    private static final String DISPLAY_CENTER_LAT_SAT_KEY = "DisplayCenterLatSatellite";
    private static final String DISPLAY_CENTER_LON_SAT_KEY = "DisplayCenterLonSatellite";
    private static final String DISPLAY_FOV_SAT_KEY = "DisplayFOVSatellite";

    private static final String HOME_PLANET_DISTANCE_ORBIT_KEY = "HomePlanetDistanceOrbit";
    private static final String HOME_PLANET_LATITUDE_ORBIT_KEY = "HomePlanetLatitudeOrbit";
    private static final String HOME_PLANET_LONGITUDE_ORBIT_KEY = "HomePlanetLongitudeOrbit";
    private static final String DISPLAY_CENTER_LAT_ORBIT_KEY = "DisplayCenterLatOrbit";
    private static final String DISPLAY_CENTER_LON_ORBIT_KEY = "DisplayCenterLonOrbit";
    private static final String DISPLAY_FOV_ORBIT_KEY = "DisplayFOVOrbit";

    /**
     * Display option keys: the constellation, deep-sky-name and star-density entries are read only
     * for particular app variants, and the per-perspective planet options only for the satellite
     * variant.
     */
    private static final String SHOW_FPS_KEY = "ShowFPS";
    private static final String SHOW_HUD_ALWAYS_KEY = "ShowHUDAlways";
    private static final String SHOW_CONSTELLATIONS_BOUNDARY_KEY = "ShowConstellationsBoundary";
    private static final String SHOW_CONSTELLATIONS_TRADITIONAL_KEY = "ShowConstellationsTraditional";
    private static final String SHOW_CONSTELLATIONS_MODERN_KEY = "ShowConstellationsModern";
    private static final String SHOW_CONSTELLATIONS_MYTHICAL_KEY = "ShowConstellationsMythical";
    private static final String SELECT_CONSTELLATIONS_KEY = "SelectConstellations";
    private static final String CONSTELLATION_INTENSITY_KEY = "ConstellationIntensity";
    private static final String SHOW_CONSTELLATION_NAMES_KEY = "ShowConstellationNames";
    private static final String SHOW_DEEP_SKY_NAMES_KEY = "ShowDeepSkyNames";
    private static final String SHOW_SATELLITE_NAMES_GROUND_KEY = "ShowSatelliteNamesGround";
    private static final String SHOW_PLANET_PHASES_GROUND_KEY = "ShowPlanetPhasesGround";
    private static final String SHOW_PLANET_PHASES_ORBIT_KEY = "ShowPlanetPhasesOrbit";
    private static final String SHOW_PLANET_PHASES_SAT_KEY = "ShowPlanetPhasesSat";
    private static final String SHOW_PLANET_ATMOSPHERES_GROUND_KEY = "ShowPlanetAtmospheresGround";
    private static final String SHOW_PLANET_ATMOSPHERES_ORBIT_KEY = "ShowPlanetAtmospheresOrbit";
    private static final String SHOW_PLANET_ATMOSPHERES_SAT_KEY = "ShowPlanetAtmospheresSat";
    private static final String SHOW_PLANET_SURFACE_FEATURES_GROUND_KEY = "ShowPlanetSurfaceFeaturesGround";
    private static final String SHOW_PLANET_SURFACE_FEATURES_ORBIT_KEY = "ShowPlanetSurfaceFeaturesOrbit";
    private static final String SHOW_PLANET_SURFACE_FEATURES_SAT_KEY = "ShowPlanetSurfaceFeaturesSat";
    private static final String SHOW_ANIMATION_KEY = "ShowAnimation";
    private static final String PLANET_MAG_LIMIT_KEY = "PlanetMagLimitKey";
    private static final String DEEP_SKY_MAG_LIMIT_KEY = "DeepSkyMagLimit";
    private static final String LIGHT_TIME_KEY = "Light Time";

    /**
     * Telescope keys: most map one-to-one to a field through its setter, but the security and
     * tracking-rate entries are stored as words and converted to int codes on read and back on
     * write.
     */
    private static final String SCOPE_CONTROL_VISIBLE_KEY = "ScopeControlVisible";
    private static final String SCOPE_COORD_SYSTEM_KEY = "ScopeCoordSystem";
    private static final String SCOPE_DRAW_CROSSHAIRS_KEY = "ScopeDrawCrosshairs";
    private static final String SCOPE_LABEL_FOVS_KEY = "ScopeLabelFOVs";
    private static final String SCOPE_CARDINAL_DIRECTIONS_KEY = "ScopeDrawCardinalDirections";
    private static final String SCOPE_DRAW_TELRAD_KEY = "ScopeDrawTelrad";
    private static final String SCOPE_FIELD_ROTATION_KEY = "ScopeFieldRotation";
    private static final String SCOPE_DRAW_WHEN_DISCONNECTED_KEY = "ScopeDrawWhenDisconnected";
    private static final String SCOPE_TYPE_KEY = "ScopeType";
    private static final String SCOPE_FOV_SCOPE_INDEX_KEY = "ScopeFOVScopeIndex";
    private static final String SCOPE_FOV_EYEPIECE_INDEX_KEY = "ScopeFOVEyepieceIndex";
    private static final String SCOPE_FOV_CAMERA_INDEX_KEY = "ScopeFOVCameraIndex";
    private static final String SCOPE_FOV_BINO_INDEX_KEY = "ScopeFOVBinoIndex";
    private static final String SCOPE_FOV_KEY = "ScopeFOV";
    private static final String SCOPE_FOV_USE_CUSTOM_KEY = "ScopeFOVUseCustomKey";
    private static final String SCOPE_FOV_CUSTOM_VALUE_KEY = "ScopeFOVCustomValueKey";
    private static final String SCOPE_FOV_ON_KEY = "ScopeFOVOn";
    private static final String SCOPE_MOTION_RATE_KEY = "ScopeMotionRate";
    private static final String SCOPE_SAVE_LOG_FILE_KEY = "ScopeSaveLogFile";
    private static final String SCOPE_QUERY_ENCODER_TICKS_KEY = "ScopeQueryEncoderTicks";
    private static final String SCOPE_READOUT_RATE_KEY = "ScopeReadoutRate";
    private static final String SCOPE_COMM_PORT_NUM_KEY = "ScopeCommPortNum";

    private static final String SCOPE_COMM_METHOD_KEY = "ScopeCommunicationMethod";
    private static final String SCOPE_MOUNT_TYPE_KEY = "ScopeMountType";
    private static final String SCOPE_COMM_IP_ADDRESS_KEY = "ScopeCommIPAddress";
    private static final String SCOPE_DEC_ENCODER_TICKS_KEY = "ScopeDecEncoderTickPerRev";
    private static final String SCOPE_RA_ENCODER_TICKS_KEY = "ScopeRAEncoderTickPerRev";
    private static final String SCOPE_PARKED_KEY = "ScopeParked";
    private static final String SCOPE_PARK_ALT_KEY = "ScopeParkAltitude";
    private static final String SCOPE_PARK_AZM_KEY = "ScopeParkAzimuth";
    private static final String SCOPE_SKYQ_SSID_KEY = "ScopeSkyQSSID";
    private static final String SCOPE_SEND_TIME_LOCATION_KEY = "ScopeSendTimeAndLocation";
    private static final String SCOPE_AUTO_DETECT_SKYFI_KEY = "ScopeAutoDetectSkyFi";

    /**
     * The stored spellings differ in case ("XCen" against "Ycen"); readFromCSettings and
     * saveToCSettings use the same spellings, so files written earlier only load if neither string
     * is changed.
     */
    private static final String SCOPE_CE_XCEN_KEY = "ScopeCEXCen";
    private static final String SCOPE_CE_YCEN_KEY = "ScopeCEYcen";

    private static final String SCOPE_CE_HOME_POSITON_RA_KEY = "ScopeCEHomePositionRA";
    private static final String SCOPE_CE_HOME_POSITON_DEC_KEY = "ScopeCEHomePositionDec";
    private static final String SCOPE_CE_TRACKING_RATE_KEY = "ScopeCETrackingRate";
    private static final String SCOPE_CE_CALREQUIRED_KEY = "ScopeCECalRequired";
    private static final String SCOPE_CE_SLEW_LIMIT_MIN_KEY = "ScopeCESlewLimitMin";
    private static final String SCOPE_CE_SLEW_LIMIT_MAX_KEY = "ScopeCESlewLimitMax";
    private static final String SCOPE_CE_WEDGE_ALIGNMENT_KEY = "ScopeCEWedgeAlignment";
    private static final String SCOPE_CE_TRACK_RA_ONLY_KEY = "ScopeCETrackRAOnly";
    private static final String SCOPE_CE_TELESCOPE_MODEL_KEY = "ScopeCETelescopeModel";

    private static final String SCOPE_CE_STARSENSE_WEDGE_ENABLED_KEY = "ScopeCEStarSenseWedgeEnabled";
    private static final String SCOPE_CE_HIBERNATE_ENABLED_KEY = "ScopeCEHibernateEnabled";
    private static final String SCOPE_CE_CORD_WRAP_ENABLED_KEY = "ScopeCECordWrapEnabled";
    private static final String SCOPE_CE_ALIGNMENT_TYPE_KEY = "ScopeCEAlignmentType";
    private static final String SCOPE_SKYQ_USE_ACCESS_POINT_KEY = "ScopeSkyQUseAccessPoint";
    private static final String SCOPE_SKYQ_NET_MASK_KEY = "ScopeSkyQNetmask";
    private static final String SCOPE_SKYQ_GATEWAY_KEY = "ScopeSkyQGateway";
    private static final String SCOPE_SKYQ_SECURITY_KEY = "ScopeSkyQSecurity";
    private static final String SCOPE_SKYQ_PASSPHRASE_KEY = "ScopeSkyQPassphrase";

    private static final String SCOPE_SKYQ_IP_ADDDRESS_KEY = "ScopeSkyQIPAddress";
    private static final String SCOPE_SKYQ_DHCP_CLIENT_KEY = "ScopeSkyQDHCPClient";

    private static final String SCOPE_SKYFI_NAME_KEY = "ScopeSkyFiName";

    /**
     * Each equipment item is stored as a repeated child object under one of these four keys,
     * holding its name, EquipmentJustCreated and the type-specific measurements; readFromCSettings
     * counts and walks the children in file order.
     */
    private static final String EQUIP_SCOPE_KEY = "EquipmentScope";
    private static final String EQUIP_EYEPIECE_KEY = "EquipmentEyepiece";
    private static final String EQUIP_BINO_KEY = "EquipmentBinocular";
    private static final String EQUIP_CAMERA_KEY = "EquipmentCamera";
    private static final String EQUIP_JUST_CREATED_KEY = "EquipmentJustCreated";

    private static final String EQUIP_SCOPE_NAME_KEY = "EquipmentScopeName";
    private static final String EQUIP_SCOPE_FL_KEY = "EquipmentScopeFocalLength";
    private static final String EQUIP_SCOPE_APERTURE_KEY = "EquipmentScopeAperture";

    private static final String EQUIP_EYEPIECE_NAME_KEY = "EquipmentEyepieceName";
    private static final String EQUIP_EYEPIECE_FL_KEY = "EquipmentEyepieceFocalLength";
    private static final String EQUIP_EYEPIECE_AFOV_KEY = "EquipmentEyepieceAFOV";

    private static final String EQUIP_BINO_NAME_KEY = "EquipmentBinocularName";
    private static final String EQUIP_BINO_FOV_KEY = "EquipmentBinocularFOV";
    private static final String EQUIP_BINO_APERTURE_KEY = "EquipmentBinocularAperture";
    private static final String EQUIP_BINO_MAG_KEY = "EquipmentBinocularMag";

    private static final String EQUIP_CAMERA_NAME_KEY = "EquipmentCameraName";
    private static final String EQUIP_CAMERA_WIDTH_KEY = "EquipmentCameraWidth";
    private static final String EQUIP_CAMERA_HEIGHT_KEY = "EquipmentCameraHeight";
    private static final String EQUIP_CAMERA_OFFSET_X_KEY = "EquipmentCameraOffsetX";
    private static final String EQUIP_CAMERA_OFFSET_Y_KEY = "EquipmentCameraOffsetY";

    private static final String ALLOW_ROTATION_KEY = "AllowRotation";

    /**
     * Settings-screen position, the selected object, the saved name and description and the last
     * announcement are plain values read in readFromCSettings; SelectedObject is the only one
     * stored as a nested object.
     */
    private static final String SETTINGS_SECTION_KEY = "SettingsSection";
    private static final String SETTINGS_ROW_KEY = "SettingsRow";
    private static final String SELECTED_OBJECT_KEY = "SelectedObject";
    private static final String SELECTED_OBJECT_LOCKED_KEY = "SelectedObjectLocked";

    private static final String SAVED_SETTINGS_NAME_KEY = "SavedSettingsName";
    private static final String SAVED_SETTINGS_DESCRIPTION_KEY = "SavedSettingsDescription";

    private static final String LAST_ANNOUNCEMENT_KEY = "LastAnnouncement";

    /**
     * Public limit exposed to other classes; nothing in this class reads or enforces it.
     */
    public static final int MAX_USER_LOCATIONS = 128;

    /**
     * Count of field-of-view slots; the arrays and loops in this class spell the same 5 directly,
     * so a change here alone changes none of them.
     */
    public static final int NUM_FOVS = 5;

    /**
     * Static, yet assigned on every constructor call from the app variant and device class; they
     * are the fallbacks when a file has no StarMagLimit or DeepSkyMagLimit entry, so they hold
     * meaningful values only after a Settings has been constructed.
     */
    public static float DEFAULT_STAR_MAG_LIMIT;
    public static float DEFAULT_DEEP_MAG_LIMIT;
	private static String TAG = "Settings";
	/**
	 * The activity passed at construction; it is the context for the tablet check when reading
	 * settings and the owner of the location-failure alert.
	 */
	private Activity activity;
	
	/**
	 * The same activity when it is the main chart activity, otherwise null; every UI push here
	 * (location, HUD, time flow, real-time timer, scope controller) is guarded by a null check on
	 * it, so an instance built for another activity only stores values.
	 */
	private SkySafariActivity skySafari;

	/**
	 * When false, setters that would forward a value to the chart or telescope layers (colour
	 * style, crosshairs, cardinal directions, field rotation, labels) only store it, and applyFOV
	 * sends nothing.
	 */
	private boolean connected;

	private static final int kDefaultPortNum = 4030;
	private static final String kDefaultIP = "10.0.0.1";

	/**
	 * Default device names chosen by app variant in readFromCSettings, which repeats the same text
	 * as literals when it picks the fallback for ScopeSkyFiName.
	 */
	private static final String kDefaultStellaName = "Stella";
	private static final String kDefaultSkyFiName = "SkyFi";
	private static final String kDefaultStarSeekName = "StarSeek";

	/**
	 * Time-flow entries: the index and multiplier choose the animation step, the loop points are
	 * Julian dates, and the startup sign decides whether time flow runs right after loading.
	 */
	private static final String TIME_FLOW_SIGN_STARTUP_KEY = "TimeFlowSignStartup";
	private static final String TIME_FLOW_MULTIPLIER_KEY = "TimeFlowMultiplier";
	private static final String TIME_FLOW_VISIBLE_KEY = "TimeFlowVisible";
	private static final String TIME_FLOW_INDEX_KEY = "TimeFlowIndex";
	private static final String TIME_FLOW_LOOP_AT_KEY = "TimeFlowLoopAt";
	private static final String TIME_FLOW_LOOP_TO_KEY = "TimeFlowLoopTo";

	private static final String STAR_MAG_LIMIT_KEY = "StarMagLimit";
	private static final String STAR_NAME_DENSITY_KEY = "StarNameDensity";

	private static final String WARNING_TIME_KEY = "WarningTime";
	private static final String TIME_FMT_STR_KEY = "TimeFmtStr";

	private static final String TILT_TO_USE_COMPASS_KEY = "TiltToUseCompass";
	private static final String TONIGHTS_BEST_SORT_KEY = "TonightsBestSort";
	private static final String TOOLBAR_LANDSCAPE_KEY = "ToolbarInLandscape";
	private static final String VARIABLE_STARS_SORT_KEY = "VariableStarsSort";

	/**
	 * Entries for the stashed second set of chart options that swapSSSettings trades with the live
	 * chart; they are read and written only outside the satellite variant.
	 */
	private static final String SS_SAVE_SHOW_STAR_NAMES_KEY = "SSSaveShowStarNames";
	private static final String SS_SAVE_SHOW_CONSTELLATIONS_KEY = "SSSaveShowConstellations";
	private static final String SS_SAVE_SHOW_CONSTELLATION_NAMES_KEY = "SSSaveShowConstellationNames";
	private static final String SS_SAVE_SHOW_ZENITH_KEY = "SSSaveShowZenith";
	private static final String SS_SAVE_SHOW_MERIDIAN_KEY = "SSSaveShowMeridian";
	private static final String SS_SAVE_SHOW_PLANET_ORBITS_KEY = "SSSaveShowPlanetOrbits";
	private static final String SS_SAVE_SHOW_MOON_ORBITS_KEY = "SSSaveShowMoonOrbits";
	private static final String SS_SAVE_SHOW_DEEP_SKY_OBJECTS_KEY = "SSSaveShowDeepSkyObjects";
	private static final String SS_SAVE_SHOW_DEEP_SKY_IMAGES_KEY = "SSSaveShowDeepSkyImages";
	private static final String SS_SAVE_SHOW_SELECTED_OBJECT_PATH_KEY = "SSSaveShowSelectedObjectPath";
	private static final String SS_SAVE_PLANET_MAG_LIMIT_KEY = "SSSavePlanetMagLimitKey";

	private final static String SS_SAVE_DISPLAY_CENTER_LAT_KEY = "SSSaveDisplayCenterLat";
	private final static String SS_SAVE_DISPLAY_CENTER_LON_KEY = "SSSaveDisplayCenterLon";
	private final static String SS_SAVE_DISPLAY_FOV_KEY = "SSSaveDisplayFOV";
	private final static String SS_SAVE_DISPLAY_COORD_SYSTEM_KEY = "SSSaveDisplayCoordSystem";

	private static final String SORT_LIST_BY_KEY = "SortListBy";

	private static final String SOUND_EFFECTS_KEY = "SoundEffects";
	
	/**
	 * Park state and position are stored and saved only; nothing in this class uses them to move
	 * the mount.
	 */
	private boolean scopeParked;
	private double scopeParkAzm;
	private double scopeParkAlt;

	/**
	 * Extra satellite-group keys that complete the mapping to satellitesShown indices; see the
	 * pairings in readFromCSettings and saveToCSettings.
	 */
	private final static String SHOW_USER_SATS_KEY = "ShowUserSats";
	private final static String SHOW_VISUAL_SATS_KEY = "ShowVisualSats";
	private final static String SHOW_WEATHER_SATS_KEY = "ShowWeatherSats";
	private final static String SHOW_SBAS_SATS_KEY = "ShowSatelliteBasedAugmentationSystemSats";
	private final static String SHOW_TDRS_SATS_KEY = "ShowTDRSSats";
	private final static String SHOW_SEARCH_AND_RESCUE_SATS_KEY = "ShowSearchAndRescueSats";
	private final static String SHOW_SPACE_STATIONS_SATS_KEY = "ShowSpaceStationsSats";
	private final static String SHOW_SCIENCE_SATS_KEY = "ShowSpaceAndEarthScienceSats";
	private final static String SHOW_VISIBLE_PASSES_ONLY_KEY = "ShowVisiblePassesOnly";

	private final static String SHOW_SELECTED_ONLY_SKY_KEY = "ShowSelectedOnlySky";
	private final static String SHOW_SELECTED_ONLY_ORBIT_KEY = "ShowSelectedOnlyOrbit";
	private final static String SHOW_SELECTED_ONLY_SAT_KEY = "ShowSelectedOnlySat";
	private final static String SHOW_SELECTED_ONLY_GROUND_KEY = "ShowSelectedOnlyGround";
	private final static String SHOW_SATELLITE_NAMES_ORBIT_KEY = "ShowSatelliteNamesOrbit";
	/**
	 * Per-perspective show-selected-only flags; their setters force each to false for one app
	 * variant, so a true value read from a file does not survive there.
	 */
	private boolean showSelectedOnlySky;
	private boolean showSelectedOnlyOrbit;
	private boolean showSelectedOnlySat;
	private boolean showSelectedOnlyGround;
	private boolean showSatelliteNamesOrbit;
	private boolean showSatelliteNamesGround;
	private boolean showVisiblePassesOnly;
	/**
	 * Indexed by satellite category number; the constructor allocates 256 entries, only the
	 * indices listed in readFromCSettings are loaded and saved, and any other entry stays false
	 * unless setSatellitesShown replaces the whole array.
	 */
	private boolean[] satellitesShown;
	
	/**
	 * Stashed chart options: swapSSSettings exchanges each one with the matching live SkyChart
	 * value, so a second call puts the first set back.
	 */
	private float ssSavePlanetMagnitudeLimit;
	private boolean showHUDAlways;

    private double ssSaveDisplayCenterLat;
    private double ssSaveDisplayCenterLon;
    private double ssSaveDisplayFOV;
    private int ssSaveDisplayCoordSystem;

	private boolean ssSaveShowStarNames;
	private boolean ssSaveShowConstellations;
	private boolean ssSaveShowConstellationNames;
	private boolean ssSaveShowZenith;
	private boolean ssSaveShowMeridian;
	private boolean ssSaveShowPlanetOrbits;
	private boolean ssSaveShowMoonOrbits;
	private boolean ssSaveShowDeepSkyObjects;
	private boolean ssSaveShowDeepSkyImages;
	private boolean ssSaveShowSelectedObjectPath;

	/**
	 * timeFlowIndex may hold an older unit number (6 to 12) straight after reading;
	 * updateUIAfterReadingSettings converts it to index 2 with an adjusted multiplier.
	 */
	private int timeFlowIndex;
	/**
	 * Julian dates; when both are non-zero, loading moves the chart to the loop-to date.
	 */
	private double timeFlowLoopAtJD;
	private double timeFlowLoopToJD;
	private float timeFlowMultiplier;
	/**
	 * Zero stops time flow after loading; any other value becomes the activity's time-flow sign
	 * and starts time flow.
	 */
	private int timeFlowSignStartup;
	private boolean timeFlowVisible;

	private int warningTime;
	/**
	 * 0, 1 and 2 select chart themes; in night vision only style 2 differs from the others (see
	 * setColorStyle).
	 */
	private int colorStyle;
	private boolean showAnimation;

	private boolean tiltForCompass;

	/**
	 * FOVInfo slots point into these lists and are saved as list positions found with indexOf, so
	 * removing or reordering an item shifts the saved position of every later item, and an item no
	 * longer in its list is saved as -1.
	 */
	private ArrayList<EquipmentTelescope> scopes = new ArrayList<EquipmentTelescope>();
	private ArrayList<EquipmentEyepiece> eyepieces = new ArrayList<EquipmentEyepiece>();
	private ArrayList<EquipmentBinocular> binoculars = new ArrayList<EquipmentBinocular>();
	private ArrayList<EquipmentCamera> cameras = new ArrayList<EquipmentCamera>();

	private boolean scopeSendTimeAndLocation;
	/**
	 * Set true at the end of readFromCSettings and never cleared in this class.
	 */
	private boolean settingsLoaded;
	private boolean scopeCommAutoDetect;
	private int scopeMotionRate;
	private int scopeDecEncoderTicksPerRev;
	private int scopeRAEncoderTicksPerRev;

	/**
	 * Keep-alive and auto-detect flags are neither read from nor written to files, so they last
	 * only as long as the instance.
	 */
	private boolean scopeCommKeepAlive;
	private boolean scopeQueryEncoderTicks;

	/**
	 * Telescope coordinate system; its setter also tells the scope controller for some app
	 * variants.
	 */
	private int scopeCoordSystem;

	private float scopeFieldRotation;
	private boolean scopeDrawTelrad;
	private boolean scopeDrawCrosshairs;
	private boolean scopeLabelFOVs;
	private boolean scopeDrawCardinalDirections;
	private boolean scopeDrawWhenDisconnected;

	private boolean scopeControlVisible;

	/**
	 * Stored scope type; for the AUX scope type getScopeCommMethod ignores the stored
	 * communication method.
	 */
	private int scopeType;
	private int scopeReadoutRate;

	private String lastAnnouncement;

	private int selectedSettingsSection;
	private int selectedSettingsRow;

	/**
	 * Perspective number 1 to 4 (see setChartPerspective); read with a default of 2 in the
	 * satellite variant only.
	 */
	private int chartPerspective;

	/**
	 * One perspective's saved view: the home offset (distance, latitude, longitude) passes
	 * unchanged to and from SkyChart's home-offset accessors, while the display centre and field
	 * of view are in degrees, which updateUIAfterReadingSettings converts to radians.
	 */
	private class PerspectiveData {
		double homeOffsetDistance;
		double homeOffsetLatitude;
		double homeOffsetLongitude;

		double displayCenterLat;
		double displayCenterLon;
		double displayFOV;
	}
	/**
	 * Four instances live for the whole object; perspectiveData aliases one of them, so the public
	 * perspective setters write into whichever set is current.
	 */
	private PerspectiveData skyPerspectiveData = new PerspectiveData();
	private PerspectiveData orbitPerspectiveData = new PerspectiveData();
	private PerspectiveData satellitePerspectiveData = new PerspectiveData();
	private PerspectiveData groundPerspectiveData = new PerspectiveData();

	// holds one of the above four sets of values based on perspective
	private PerspectiveData perspectiveData;

	/**
	 * Either a user location name or the sentinel text, which updateUIAfterReadingSettings treats
	 * as a request for the device location.
	 */
	private String locationName;

	/**
	 * The AUX adjustment method can overwrite this with an alignment-type constant through a
	 * chained assignment, not only with a mount constant.
	 */
	private int scopeMountType;

	/**
	 * Static and reassigned on each request, so it always refers to the listener of the most
	 * recent request made by any instance.
	 */
	static LocationListener locationListener;
	private LocationManager locationManager;
	/**
	 * Process-wide cache of the last fix delivered to a listener and the wall-clock time in
	 * milliseconds when it arrived; a non-forced request within ten minutes reuses it instead of
	 * asking the LocationManager.
	 */
	private static Location lastLocation;
	private static long lastLocationTime;

	/**
	 * Handler and task for the 4-second timeout of one request; getLocationAttemptCnt counts
	 * timeouts so the request is retried once before the fallback alert.
	 */
	private Handler getLocationTimer;
	private Runnable getLocationTimerTask;
	private int getLocationAttemptCnt;

	private boolean starSafariFirstLaunch;
	private boolean preventAutoLock;

	/**
	 * Degrees from the platform's GeomagneticField for the last fix applied by useLocation; it
	 * stays 0 until a fix arrives and is not saved.
	 */
	private float magneticDeclination;
	/**
	 * Also cleared directly, without setRealTime, when a non-zero time-flow sign starts time flow
	 * after loading.
	 */
	private boolean realTime;
	private boolean showFPS;
	private boolean compassLandscapeAlert;
	/**
	 * Compass use and the landscape-alert flag are not read from or written to files.
	 */
	private boolean useCompass;
	private boolean soundEffects;

	// toolbar settings
	private boolean toolbarInLandscape;

	public static final int kToolbarSearch = 101;
	public static final int kToolbarInfo = 102;
	public static final int kToolbarSettings = 103;
	public static final int kToolbarTimeFlow = 104;
	public static final int kToolbarScope = 105;
	public static final int kToolbarHelp = 106;
	public static final int kToolbarSavedSettings = 107;
	public static final int kToolbarObservingLists = 108;

	private boolean showPlanetPhasesGround;
	private boolean showPlanetAtmospheresGround;
	private boolean showPlanetSurfaceFeaturesGround;
	private boolean showPlanetPhasesOrbit;
	private boolean showPlanetAtmospheresOrbit;
	private boolean showPlanetSurfaceFeaturesOrbit;
	private boolean showPlanetPhasesSat;
	private boolean showPlanetAtmospheresSat;
	private boolean showPlanetSurfaceFeaturesSat;

	private String savedSettingsName;
	private String savedSettingsDescription;

	private int tonightsBestSort;
	private int messierSort;
	private int caldwellSort;
	private int moonsSort;
	private int meteorShowersSort;
	private int asteroidsSort;
	private int cometsSort;
	private int brightestStarsSort;
	private int namedStarsSort;
	private int nearestStarsSort;
	private int planetsSort;
	private int doubleStarsSort;
	private int variableStarsSort;
	private int asterismsSort;
	private int deepSkySort;
	private int constellationsSort;
	private int satellitesSort;

	/**
	 * One of the three kSortListBy strings; readFromCSettings reads it only in the satellite
	 * variant, so elsewhere it stays null.
	 */
	private String sortListBy;
	public final static String kSortListByName = "SortListByName";
	public final static String kSortListByAltitude = "SortListByAltitude";
	public final static String kSortListByMagnitude = "SortListByMagnitude";
	
	public final static int kNightVisionAppTheme = 3;
	public final static int kOnyxAppTheme = 2;
	public final static int kClassicAppTheme = 1;
	public static final float kDefaultPlanetMagLimit = 20.0f;
	/**
	 * Assigned once by the static initializer below; it is the fallback horizon image when a file
	 * has no HorizonTexture entry.
	 */
	public static String DEFAULT_HORIZON_TEXTURE;

	/**
	 * Communication method codes stored under ScopeCommunicationMethod; getScopeCommMethod returns
	 * the last of these, whatever is stored, for one app variant and for the AUX scope type.
	 */
	public final static int kScopeCommViaBluetooth = 0;
	public final static int kScopeCommViaWiFi = 1;
	public final static int kScopeCommViaSkyQLink = 2;

	// Scope Communication data variables
	private int scopeCommMethod;
	private String scopeCommIPAddress;
	private int scopeCommPortNum;
	private float screenBrightness;
	private boolean scopeSaveLogFile;
	
	private String scopeSkyFiName;
	private boolean scopeAutoDetectSkyFi;

	// SkyQLink Settings
	private boolean scopeSkyQDHCPClient;
	private String scopeSkyQIPAddress;
	private String scopeSkyQNetmask;
	private String scopeSkyQGateway;

	private boolean scopeSkyQUseAccessPoint;
	private String scopeSkyQSSID;
	/**
	 * One of three Telescope security constants; files store it as the text WEP, WPA or None, and
	 * any other text read back becomes the no-security constant.
	 */
	private int scopeSkyQSecurity;
	private String scopeSkyQPassphrase;
	
	private boolean allowRotation;
	
	private boolean scopeCETrackRAOnly;
	private boolean scopeCEStarSenseCalRequired;
	private boolean scopeCEWedgeAlignment;
	/**
	 * 1, 2 and 3 correspond to the stored words Sidereal, Solar and Lunar; 0 comes from any other
	 * word on read and is written back as OFF.
	 */
	private int scopeCETrackingRate;
	private int scopeCEAlignmentType;
	private boolean scopeCECordWrapEnabled;
	private int scopeCESlewLimitMin;
	private int scopeCESlewLimitMax;
	private boolean scopeCEHibernateEnabled;
	private float scopeCEHomePositionRA;
	private float scopeCEHomePositionDec;
	/**
	 * -1 after reading a file that lacks the entry; the AUX adjustment compares it with the
	 * hardware-reported model to decide whether to reset the per-mount values.
	 */
	private int scopeCETelescopeModel;
	private boolean scopeCEStarSenseWedgeEnabled;
	/**
	 * Default to 640 and 480 both when read from a file without them and when the AUX adjustment
	 * resets the per-mount values.
	 */
	private int scopeCEYcen;
	private int scopeCEXcen;
	
	// Pick the default horizon image for the app variant
	static {
		// Variant flags are tested in order and the first true one wins, so a build with several
		// flags set gets the earliest matching image.
		if (CommonActivity.SKY_SAFARI_LITE)
			DEFAULT_HORIZON_TEXTURE = "Yerba Buena.png";
		else if (CommonActivity.SKY_PORTAL)
			DEFAULT_HORIZON_TEXTURE = "Uluru.png";
		else if (CommonActivity.SKY_SAFARI_PLUS || CommonActivity.STAR_SEEK || CommonActivity.STELLA_ACCESS)
			DEFAULT_HORIZON_TEXTURE = "Uluru.png";
		else if (CommonActivity.SKY_SAFARI_PRO)
			DEFAULT_HORIZON_TEXTURE = "Mauna Kea.png";
		else if (SkySafariActivity.SATELLITE_SAFARI)
			DEFAULT_HORIZON_TEXTURE = "Beaver Lake.png";
		else if (SkySafariActivity.ELYSIUM)
			DEFAULT_HORIZON_TEXTURE = "Beaver Lake.png";
		else
			DEFAULT_HORIZON_TEXTURE = "Great Meadow.png";
	}

	/**
	 * Reads only the ColorStyle entry of the current-settings file, without building a Settings or
	 * touching SkyChart; unlike readFromDefaults it uses the current-settings file even when guide
	 * settings are selected.
	 */
	public static int readCurrentColorStyle()
	{
        // Returned unchanged, as 0, when the file is missing or cannot be parsed.
        int colorStyle = 0;

		File userDir = Utility.savedSettingsDir();
		File currentSettingsFile = new File(userDir, "[CurrentSettings].skyset");

		if (currentSettingsFile.exists()) {
			// A zero handle means the file could not be parsed; the tree is destroyed only when a
			// non-zero handle was obtained.
			long root_ptr = CSettings.readCSettingsFromPath(currentSettingsFile.getAbsolutePath());
			if(root_ptr != 0)
			{
				// The trailing argument is the fallback used when the entry is absent.
				colorStyle = CSettings.getValue(root_ptr, "ColorStyle", 0, 0);

				CSettings.destroyCSettings(root_ptr);
			}
		}
		return colorStyle;
	}

    /**
     * Returns the SavedSettingsDescription entry of any settings file, or the empty string when
     * the file is missing, cannot be parsed or lacks the entry; the parsed tree is freed before
     * returning.
     */
    public static String readDescriptionFromFile(File settingsFile)
    {
        String descriptionStr = "";
        if (settingsFile.exists()) {
			long root_ptr = CSettings.readCSettingsFromPath(settingsFile.getAbsolutePath());
			if(root_ptr != 0)
			{
				descriptionStr = CSettings.getValue(root_ptr, "SavedSettingsDescription", 0, "");

                CSettings.destroyCSettings(root_ptr);
			}
        }
        return descriptionStr;
    }

    /**
     * Edits one entry in place: only an existing SavedSettingsDescription setting is changed, so a
     * missing file, or a file without that entry, is left untouched rather than extended.
     */
    public static void saveDescriptionToFile(File settingsFile, String descStr)
    {
        if (settingsFile.exists()) {
            long root_ptr = CSettings.readCSettingsFromPath(settingsFile.getAbsolutePath());
            if(root_ptr != 0)
            {
                long setting = CSettings.getSetting(root_ptr, "SavedSettingsDescription");
                if(setting != 0)
                {
                    CSettings.setValue(setting, descStr);
                    // Writes the whole parsed tree back to the same path, so every other entry is
                    // written from the values just parsed.
                    CSettings.writeCSettingsToPath(root_ptr, settingsFile.getAbsolutePath(), 0);
                }
                CSettings.destroyCSettings(root_ptr);
            }
        }
    }
	/**
	 * Patches only the selected object and its locked flag into the active defaults file (guide or
	 * current, chosen by the static flag) without saving everything else; nothing happens when
	 * that file does not exist yet.
	 */
	public static void updateSelectedObjectInDefaults()
	{
		File userDir = Utility.savedSettingsDir();
		File settingsFile;
		if(guideSettings)
			settingsFile = new File(userDir, "[GuideSettings].skyset");
		else
			settingsFile = new File(userDir, "[CurrentSettings].skyset");
		if (settingsFile.exists()) {
			String settingsFilePath = settingsFile.getAbsolutePath();
			long root_ptr = CSettings.readCSettingsFromPath(settingsFilePath);
			if(root_ptr != 0)
			{
				// The current selection from SkyChart is serialised into a separate settings
				// object, which replaces the SelectedObject entry only when the file already has
				// one.
				SkyObjectID skyObjectID = SkyChart.getSelectedObjectID();
				long obj_ptr = SkyDatabase.writeSkyObjectIDToCSettings(skyObjectID);
				if(obj_ptr != 0)
				{
					long setting = CSettings.getSetting(root_ptr, "SelectedObject");
					if(setting != 0)
					{
						CSettings.setObject(setting, obj_ptr);
					}
				}
				// The locked flag is written as the text 1 or 0 through updateValue, which
				// likewise only changes an entry that is already present.
				Settings.updateValue(root_ptr, "SelectedObjectLocked", SkyChart.getSelectedObjectLocked() ? 1 : 0);

				// The tree is written back only when it parsed.
				CSettings.writeCSettingsToPath(root_ptr, settingsFilePath, 0);
			}
			CSettings.destroyCSettings(root_ptr);
		}
	}
	/**
	 * Formats the integer as decimal text, e.g. 1 becomes "1", then hands it to the string
	 * overload.
	 */
	private static void updateValue(long root_ptr, String key, int value) {
		String valueStr = String.format("%d", value);
		updateValue(root_ptr, key, valueStr);
	}

	/**
	 * Does nothing when the key is absent, so these helpers can edit an entry but never add one.
	 */
	private static void updateValue(long root_ptr, String key, String valueStr) {
		long setting_ptr = CSettings.getSetting(root_ptr, key);
		if (setting_ptr != 0)
			CSettings.setValue(setting_ptr, valueStr);
	}
	/**
	 * Reads no file; callers load values afterwards with readFromDefaults or readFromFile. It also
	 * resets the static default magnitude limits for the whole process, e.g. the professional
	 * variant on a phone gets 5.4 for stars and 7.8 for deep sky.
	 */
	public Settings(Activity activity, boolean connected) {
		this.activity = activity;
		// Only the main chart activity is kept as skySafari; for any other activity the
		// UI-updating paths are skipped.
		if(activity instanceof SkySafariActivity)
			skySafari = (SkySafariActivity)activity;

		this.connected = connected;

		// Device class decides between the tablet and phone limits in every branch below.
		final boolean isTablet = SkySafariActivity.isRunningOnTablet(activity);

		// Variant flags are checked in order and the first match wins; the final else covers any
		// variant not named, with the same limits as the middle branch.
		if (CommonActivity.SKY_SAFARI_LITE || CommonActivity.SKY_PORTAL) {
			DEFAULT_STAR_MAG_LIMIT = 4.8f;
			DEFAULT_DEEP_MAG_LIMIT = 7.2f;
		} else if (CommonActivity.SKY_SAFARI_PLUS || CommonActivity.STAR_SEEK || CommonActivity.STELLA_ACCESS) {
			// brighter limits on phones than on tablets
			DEFAULT_STAR_MAG_LIMIT = isTablet ? 5.4f : 4.8f;
			DEFAULT_DEEP_MAG_LIMIT = isTablet ? 7.8f : 7.2f;
		} else if (CommonActivity.SKY_SAFARI_PRO) {
			// use mag 6 ("naked eye limit") for tablets
			DEFAULT_STAR_MAG_LIMIT = (isTablet) ? 6.0f : 5.4f;
			DEFAULT_DEEP_MAG_LIMIT = (isTablet) ? 8.4f : 7.8f;
		} else {
			DEFAULT_STAR_MAG_LIMIT = (isTablet) ? 5.4f : 4.8f;
			DEFAULT_DEEP_MAG_LIMIT = (isTablet) ? 7.8f : 7.2f;
		}

		// In the satellite variant the sky perspective is current from the start, so the
		// perspective accessors have a target before any file is read; the other variants never
		// touch perspectiveData in those accessors because each checks the variant first.
		if (SkySafariActivity.IS_SAT_APP)
			perspectiveData = skyPerspectiveData;

		// 256 slots cover every category index the file code uses (the highest is 68); entries not
		// set read as false.
		satellitesShown = new boolean[256];

		// The five slots start as null and are filled only when readFromCSettings runs with
		// readingFromDefaults set; saveToCSettings dereferences each slot, so a defaults read must
		// come first.
		fovInfo = new FOVInfo[5];
	}

	// Translate from Celestron AUX hardware configuration values to SkySafari settings
    public void adjustSettingsForCelestronAuxConfig(TelescopeConfig cfg, UserSettings userSettings)
    {
        // The mount type is first set from whether the hardware reports a German equatorial mount;
        // the branches below may overwrite it with an alignment constant, so it keeps this mount
        // constant only when neither of them assigns it.
        scopeMountType = cfg.telIsGemB ? MountType.GERMAN_EQUATORIAL_MOUNT : MountType.ALTAZ_GOTO_MOUNT;
        // A model that differs from the stored one, including the -1 read from a file without the
        // entry, resets every per-mount value: tracking rate 1, RA-only tracking off, slew limits
        // 10 to 90 on a German equatorial mount or 10 to 70 otherwise, cord wrap on unless
        // telIsCevoB is set, image centre 640 by 480, calibration required.
        if (scopeCETelescopeModel != userSettings.telescopeModel) {
            scopeCETelescopeModel = userSettings.telescopeModel;
            scopeCETrackingRate = 1;
            scopeCETrackRAOnly = false;
            // The chained assignment gives the mount type and the alignment type the same
            // alignment constant.
            scopeMountType = scopeCEAlignmentType = cfg.telIsGemB ? Telescope.kCEAlignmentEQ : Telescope.kCEAlignmentSkyAlign;
            scopeCEWedgeAlignment = false;
            scopeCEHibernateEnabled = false;
            scopeCESlewLimitMin = 10;
            scopeCESlewLimitMax = cfg.telIsGemB ? 90 : 70;
            scopeCECordWrapEnabled = !cfg.telIsCevoB;
            scopeCEHomePositionRA = (float) AstroLib.HALF_PI;
            scopeCEHomePositionDec = (float) AstroLib.HALF_PI;
            scopeCEXcen = 640;
            scopeCEYcen = 480;
            scopeCEStarSenseCalRequired = true;
            scopeCEStarSenseWedgeEnabled = false;
        }
        // Hardware reporting telCanDoStarSenseB keeps either of the two alignment modes tested
        // here, and any other stored mode is switched to the first of them.
        if (cfg.telCanDoStarSenseB) {
            if (scopeCEAlignmentType != Telescope.kCEAlignmentStarSense && scopeCEAlignmentType != Telescope.kCEAlignmentStarSenseManual) {
                scopeCEAlignmentType = Telescope.kCEAlignmentStarSense;
            }
        }
        else {
            // Without that capability a stored mode from the pair is replaced, and copied to the
            // mount type as above; otherwise a German equatorial mount is forced to the EQ
            // alignment while other mounts keep their mode.
            if (scopeCEAlignmentType == Telescope.kCEAlignmentStarSense || scopeCEAlignmentType == Telescope.kCEAlignmentStarSenseManual) {
                scopeMountType = scopeCEAlignmentType = cfg.telIsGemB ? Telescope.kCEAlignmentEQ : Telescope.kCEAlignmentSkyAlign;
            }
            else if (cfg.telIsGemB) {
                scopeCEAlignmentType = Telescope.kCEAlignmentEQ;
            }
        }
    }
    
	/**
	 * Makes Earth the home object and the Sun the selected object, then asks the activity to
	 * switch to orbit mode; it needs skySafari, and its only caller here runs inside the skySafari
	 * null check.
	 */
	private void animateToSun() {
		SkyObjectID earthID = new SkyObjectID();
		SkyObjectID sunID = new SkyObjectID();
		SkyObjectID.setEarthSkyObjectID(earthID);
		SkyObjectID.setSunSkyObjectID(sunID);
		SkyChart.setHomeObjectID(earthID);
		SkyChart.setSelectedObject(sunID);
		skySafari.orbitModeTapped();
	}

	/**
	 * Sends one indicator to the telescope layer under its slot number, found by identity search
	 * in fovInfo; an FOVInfo not stored in the array, or an unconnected instance, sends nothing.
	 * An indicator that is off is sent as all zeros with a null label.
	 */
	public void applyFOV(FOVInfo f) {
		if (f != null) {
			int index;
			// Reference comparison is used: index ends at 5 when f is not one of the slots, which
			// the check below rejects.
			for (index = 0; index < 5; ++index)
				if (f == fovInfo[index]) break;
			
			if (index < 5 && connected) {
				float w = 0.0f, h = 0.0f, x = 0.0f, y = 0.0f;
				String label = null;
				
				if (f.isFovOn()) {
					TelescopeField field = f.getTelescopeField();
					// degrees to radians
					w = (float) (field.width * AstroLib.RAD_PER_DEG);
					h = (float) (field.height * AstroLib.RAD_PER_DEG);
					x = (float) (field.offsetX * AstroLib.RAD_PER_DEG);
					y = (float) (field.offsetY * AstroLib.RAD_PER_DEG);
					
					// A label is attached only when the label option is on; otherwise null is
					// sent.
					if (scopeLabelFOVs) {
						label = f.fovLabel();
						// A label ending in the degree sign has that sign replaced by an asterisk,
						// e.g. "1.2º" becomes "1.2*"; other labels pass through unchanged.
						if (label.endsWith("º")) {
					    	label = label.substring(0, label.length() - 1);
							label = label + "*";
						}
					}
		    	}
				
				Telescope.setTelescopeField(index, w, h, x, y, label);
			}
		}
	}
	
	/**
	 * Re-sends all five slots, e.g. after setScopeLabelFOVs changes whether labels are attached;
	 * null slots are skipped by applyFOV.
	 */
	public void applyFOVs()
    {
        for (int i = 0; i < 5; ++i)
            applyFOV(fovInfo[i]);
	}

	/**
	 * Builds a one-sentence English description from live SkyChart state, so it reflects the chart
	 * at call time, e.g. "This settings file shows the sky from your current location, at the
	 * current date and time, looking north toward azimuth 10.0º, altitude 30.0º above the horizon,
	 * with a 90.0º x 60.0º field of view."
	 */
	public String generateDefaultDescription()
    {
        StringBuilder desc = new StringBuilder("This settings file shows the sky from ");
		
		// locationName must be non-null here; after readFromCSettings it is, since its default is
		// the sentinel text.
		if (locationName.equals("Current Location")) {
			desc.append("your current location,");
		}
		else {
			desc.append(locationName);
		}
		
		// Real-time settings get a fixed phrase; otherwise the chart's local date and time are
		// formatted with SkyChart's own formats.
		if (realTime) {
	    	desc.append(" at the current date and time, ");
		}
		else {
	    	String date = SkyChart.formatLocalDateTime(SkyChart.getLocalDateFormat());
	    	String time = SkyChart.formatLocalDateTime(SkyChart.getLocalTimeFormat());
			desc.append(String.format(" on %s at %s, ", date, time));
		}
		
		SkyObjectID objID = SkyChart.getSelectedObjectID();
		// A locked object is named by its proper name, or by its formatted catalogue number when
		// the name is null or empty; the view direction and field are then left out of the
		// description.
		if (SkyChart.getSelectedObjectLocked()) {
			if (objID.name != null && objID.name.length() > 0) {
				desc.append("centered on " + objID.name + ".");
			}
			else {
				desc.append("centered on " + SkyData.catalogNumberToString(objID.catnum, true) + ".");
			}
		}
		else {
			desc.append("looking ");
			// When getCoordinates returns 2 the centre is described by azimuth and altitude with a
			// cardinal direction; any other system is described by R.A. and Dec. and the
			// constellation at the chart centre.
			if (SkyChart.getCoordinates() == 2) {
				double azm = SkyChart.getCenterLongitude();
				double alt = SkyChart.getCenterLatitude();
				
				desc.append(String.format("%s toward azimuth %.1fº, ",  
						SkyChart.azimuthToCardinalDirection(azm, false),
						AstroLib.RAD_TO_DEG(azm)));
				// A negative altitude is printed as a positive number with "below", e.g. -0.1 rad
				// gives "altitude 5.7º below the horizon".
				if (alt >= 0)
					desc.append(String.format("altitude %.1fº above the horizon, ",  AstroLib.RAD_TO_DEG(alt)));
				else
					desc.append(String.format("altitude %.1fº below the horizon, ",  AstroLib.RAD_TO_DEG(-alt)));
			}
			else {
				double ra  = SkyChart.getCenterLongitude();
				double dec = SkyChart.getCenterLatitude();
				String raStr  = SkyChart.formatRightAscension(ra);
				String decStr = SkyChart.formatDeclination(dec);
				XYZ xyz = new XYZ();
				SkyChart.getChartCenter(xyz);
				// null when no constellation is found at the centre, in which case only R.A. and
				// Dec. are given.
				String constellationName = SkyDatabase.getConstellationNameAt(xyz);
				if (constellationName != null)
					desc.append(String.format("toward %s at R.A. %s, ", constellationName, raStr));
				else
					desc.append(String.format("toward R.A. %s, ", raStr));
				desc.append(String.format("Dec. %s, ", decStr));
			}
			
			float widthFOV  = (float) AstroLib.RAD_TO_DEG(SkyChart.getWidthAngle());
			float heightFOV = (float) AstroLib.RAD_TO_DEG(SkyChart.getHeightAngle());
			// Fields at least one degree wide or high are printed in degrees; smaller ones in
			// arcminutes, e.g. 0.5° by 0.3° becomes "30.0' x 18.0'".
			if (widthFOV >= 1.0f || heightFOV >= 1.0f) {
				desc.append(String.format("with a %.1fº x %.1fº field of view.", widthFOV, heightFOV));
			}
			else {
				desc.append(String.format("with a %.1f' x %.1f' field of view.", widthFOV * 60.0, heightFOV * 60.0));
			}
		}
		Log.i(TAG, "Generated: " + desc.toString());
		return desc.toString();
	}
	
	// Generate a default settings name, based on the current date.
	// Add a number at the end if there is another settings with the same name.
	String generateDefaultName() 
	{
		String s;
		// Real-time settings use a fixed base name; otherwise the base is the chart's local date
		// followed by " Settings".
		if (realTime) {
			s = "Current Settings";
		}
		else {
	    	String date = SkyChart.formatLocalDateTime(SkyChart.getLocalDateFormat());
			s = date + " Settings";
		}
		
		// Appends an increasing counter until SavedSettingsMgr reports the name free, e.g.
		// "Current Settings", then "Current Settings 1", then "Current Settings 2".
		int i = 1;
		String baseName = new String(s);
		while (SavedSettingsMgr.settingsNameStrInUse(s))
			s = baseName + " " + i++;
		
		return s;
	}
    
    public int      getAsterismsSort() 			{ return asterismsSort; }
    
    public int      getAsteroidsSort() 			{ return asteroidsSort; }
   
    /**
     * Returns the live list, not a copy; FOV slots refer to its elements, and saving stores their
     * positions in it, so callers that edit it change what is saved.
     */
    public ArrayList<EquipmentBinocular> getBinoculars() { return binoculars; }
    
    public int      getBrightestStarsSort() 	{ return brightestStarsSort; }
   
    public int      getCaldwellSort() 			{ return caldwellSort; }
    
    public ArrayList<EquipmentCamera> getCameras() { return cameras; }
    
    public int      getChartPerspective()       { return chartPerspective; }

    public int      getColorStyle()             { return colorStyle; }

    public int      getCometsSort()             { return cometsSort; }

    public int      getConstellationsSort()  	{ return constellationsSort; }

    // Attempt to get the user's current location.  This is asynchronous; the result
    // is passed to useLocation().
    public void getCurrentLocation(Activity activity) { getCurrentLocation(activity, false); }
    
    /**
     * Resets the retry counter so each public request gets one retry after its first timeout;
     * forceUpdate bypasses the ten-minute cache.
     */
    public void getCurrentLocation(Activity activity, boolean forceUpdate) {
    	getLocationAttemptCnt = 0;
    	_getCurrentLocation(activity, forceUpdate);
    }
    
    /**
     * Either applies the cached fix at once or starts a request: a 4-second timeout task, a
     * listener on the best enabled provider, and immediate use of any last known GPS or network
     * fix. A delivered fix cancels the timeout; after a second timeout an alert is shown and
     * useLocation(null) leaves the chart location as it was.
     */
    private void _getCurrentLocation(final Activity activity, final boolean forceUpdate)
    {
    	// 10 * 60 * 1000 ms is ten minutes, e.g. a fix received nine minutes ago is applied
    	// without contacting the LocationManager.
    	if (!forceUpdate && lastLocation != null && System.currentTimeMillis() - lastLocationTime <= 10 * 60 * 1000) {
    		if (lastLocation != null)
    			useLocation(lastLocation);
    	}
    	else {
			// A new Handler bound to the calling thread's looper owns the timeout, so the task
			// runs on that thread.
			locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
			getLocationTimer = new Handler();
			
			// If no fix has been acquired in time, retry once, then fall back to the chart's default location
			getLocationTimerTask = new Runnable() {
				public void run() {
					getLocationTimer.removeCallbacks(getLocationTimerTask);
					// The pending request is cancelled and the manager reference dropped before
					// any retry, so a retry starts from a clean request.
					if (locationManager != null) {
						locationManager.removeUpdates(locationListener);
						locationManager = null;
					}
					// The counter is 0 on the first timeout, so the request restarts once; the
					// second timeout gives up.
					if (getLocationAttemptCnt < 1) {
						getLocationAttemptCnt++;
                        _getCurrentLocation(activity, forceUpdate);
                    }
					else {
						// Dismissing the alert lets the activity redo its location-dependent work
						// with the location it already has.
						DialogInterface.OnClickListener cListener = new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (skySafari != null)
									skySafari.locationChanged();								
							}
						};
						String msg = String.format("%s is unable to determine your current location.  Make sure your GPS and Internet connectivity are enabled.  \n\nUsing chart's default location.", SkySafariActivity.appName());
						Utility.showAlert(Settings.this.activity, msg, cListener);
						useLocation(null);
					}
				}
			};
			// 4000 ms per attempt, so about 8 s pass before the fallback alert when no fix
			// arrives.
			getLocationTimer.postDelayed(getLocationTimerTask, 4000);
		
			// Define a listener that responds to location updates
			locationListener = new LocationListener() {
			    // Updates the shared cache first so later calls and other instances can reuse this
			    // fix, then applies it and tears down the request.
			    public void onLocationChanged(Location location) {
			    	lastLocation = location;
	    			lastLocationTime = System.currentTimeMillis();
	    			
			    	useLocation(location);
					getLocationTimer.removeCallbacks(getLocationTimerTask);
					
					if (locationManager != null) {
						locationManager.removeUpdates(locationListener);
						locationManager = null;
					}
			    }
	
			    public void onStatusChanged(String provider, int status, Bundle extras) {}
	
			    public void onProviderEnabled(String provider) {}
			    
				public void onProviderDisabled(String provider) {}
			};
	    		
			Log.i(TAG, "Requesting location...");
	    	
			// getBestProvider with empty Criteria and enabledOnly true picks any enabled provider;
			// when none is enabled, no updates are requested and only the last-known lookup below
			// and the timeout remain.
			String provider = locationManager.getBestProvider(new Criteria(), true);
			if (provider != null) {
				Log.i(TAG, "Using provider: " + provider);
				// At most every 2 minutes and 10,000 m of movement, though the listener
				// unregisters after its first fix.
				locationManager.requestLocationUpdates(provider, 2 * 60 * 1000, 10000, locationListener);
			}
			
			/* Use the last known location from GPS; if there is none, fall back to the
			 * last known network location.
			 */
			Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			// A last known fix is applied at once and cancels the timeout through useLocation, but
			// it does not update lastLocation, so the ten-minute cache only holds fixes delivered
			// to the listener; the listener stays registered and a later fix still replaces it.
			if (location != null) {
				useLocation(location);
			}
			else {
			    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	    		if (location != null)
	    			useLocation(location);
	    	}
    	}
    }
    
    public int      getDeepSkySort() 			{ return deepSkySort; }
    
    //***** The following getters read from perspectiveData when SkySat is in use.
    public double getDisplayCenterLat() {
    	// Degrees in both variants: the satellite variant returns the current perspective's value
    	// narrowed to float and widened back, the others convert SkyChart's radian centre, e.g.
    	// 0.7854 rad gives about 45.0.
    	return SkySafariActivity.IS_SAT_APP ? (float) perspectiveData.displayCenterLat :
    		AstroLib.RAD_TO_DEG(SkyChart.getCenterLatitude()); 
    		}
    
    public double getDisplayCenterLon() {
    	return SkySafariActivity.IS_SAT_APP ? (float) perspectiveData.displayCenterLon :
    		AstroLib.RAD_TO_DEG(SkyChart.getCenterLongitude()); 
    }

    /**
     * Field of view in degrees, taken the same two ways as the centre.
     */
    public double getDisplayFOV() {
    	return SkySafariActivity.IS_SAT_APP ? (float) perspectiveData.displayFOV :
    		AstroLib.RAD_TO_DEG(SkyChart.getFieldAngle()); 
    }

    public int getDoubleStarsSort() {
    	return doubleStarsSort;
    }
    
	public ArrayList<EquipmentEyepiece> getEyepieces() {
	    return eyepieces;
	}
	
    /**
     * No range check: index must be 0 to 4, and the slot is null until a defaults read has filled
     * it.
     */
    public FOVInfo getFOV(int index) {
    	return fovInfo[index];
    }

    /**
     * Home offsets are passed through in SkyChart's own units, with no degree conversion, unlike
     * the display centre.
     */
    public double getHomeOffsetDistance() { 
    	return SkySafariActivity.IS_SAT_APP ? perspectiveData.homeOffsetDistance :
    		SkyChart.getHomeOffsetDistance(); 
    }

 	public SkyObjectID getHomeObjectID() {
 	    return SkyChart.getHomeObjectID();
 	}

    public double getHomeOffsetLatitude() { 
    	return SkySafariActivity.IS_SAT_APP ? perspectiveData.homeOffsetLatitude :
    		SkyChart.getHomeOffsetLatitude(); 
    		}

    public double getHomeOffsetLongitude() { 
    	return SkySafariActivity.IS_SAT_APP ? perspectiveData.homeOffsetLongitude :
    		SkyChart.getHomeOffsetLongitude(); 
    }
    
    public String   getLastAnnouncement()       { return lastAnnouncement; }
    
    public String   getLocationName()           { return locationName; }

    public float    getMagneticDeclination()    { return magneticDeclination; }

    public int      getMessierSort() 			{ return messierSort; }
    
    public int      getMeteorShowersSort()  	{ return meteorShowersSort; }
    
    public int      getMoonsSort()  			{ return moonsSort; }
    
    public int      getNamedStarsSort() 		{ return namedStarsSort; }
   
    public int      getNearestStarsSort() 		{ return nearestStarsSort; }
    
    public int      getPlanetsSort()  			{ return planetsSort; }

    public boolean[] getSatellitesShown()  		{ return satellitesShown; }

    public int      getSatellitesSort() 		{ return satellitesSort; }

    public String   getSavedSettingsDescription() { return savedSettingsDescription; }

    public String   getSavedSettingsName() 		{ return savedSettingsName; }
    
    public float    getScopeCEHomePositionDec() { return scopeCEHomePositionDec; }
    
    public float    getScopeCEHomePositionRA()  { return scopeCEHomePositionRA; }
    
    public int      getScopeCESlewLimitMax() 	{ return scopeCESlewLimitMax; }
    
    public int      getScopeCESlewLimitMin() 	{ return scopeCESlewLimitMin; }
    
    public int      getScopeCETelescopeModel()  { return scopeCETelescopeModel; }
    
    public int      getScopeCETrackingRate()    { return scopeCETrackingRate; }

	public int      getScopeCEAlignmentType()   { return scopeCEAlignmentType; }
    
    public boolean  getScopeCEWedgeAlignment()  { return scopeCEWedgeAlignment; }
    
    public int      getScopeCEXcen()            { return scopeCEXcen; }
    
    public int      getScopeCEYcen()            { return scopeCEYcen; }

    public String   getScopeCommIPAddress() 	{ return scopeCommIPAddress; }
    
	/**
	 * The stored method is ignored, and the last method constant returned, for one app variant and
	 * for the AUX scope type; saveToCSettings still writes the stored field, so this override
	 * never reaches the file.
	 */
	public int 	    getScopeCommMethod() 		{ return (CommonActivity.SKY_PORTAL || scopeType == ScopeType.CELESTRON_AUX) ? kScopeCommViaSkyQLink : scopeCommMethod; }

    public int      getScopeCommPortNum() 		{ return scopeCommPortNum; }
    
    public int      getScopeCoordSystem() 		{ return scopeCoordSystem; }

    public int      getScopeDecEncoderTicksPerRev()   { return scopeDecEncoderTicksPerRev; }

    public float    getScopeFieldRotation() 	{ return scopeFieldRotation; }	

    public int      getScopeMotionRate()   	    { return scopeMotionRate; }     

    public int      getScopeMountType()			{ return scopeMountType; }

    public double   getScopeParkAlt()           { return scopeParkAlt; }

    public double   getScopeParkAzm()           { return scopeParkAzm; }

    public int      getScopeRAEncoderTicksPerRev()    { return scopeRAEncoderTicksPerRev; }

    public int      getScopeReadoutRate()       { return scopeReadoutRate; }
    
    public ArrayList<EquipmentTelescope> getScopes() { return scopes; }

    public String   getScopeSkyFiName() 		{ return scopeSkyFiName; }
    
    public String   getScopeSkyQGateway() 		{ return scopeSkyQGateway; }
        
    public String   getScopeSkyQIPAddress() 	{ return scopeSkyQIPAddress; }
    
    public String   getScopeSkyQNetmask() 		{ return scopeSkyQNetmask; }
    /**
     * Keys inside each ScopeFOV child object; saveFOV writes the same strings as literals, so
     * reading and writing stay in step only while both spellings match.
     */
    private static final String FOV_NAME = "ScopeFOV";
    private static final String FOV_ON_KEY = "ScopeFOVOn";
    private static final String FOV_CUSTOM_VALUE_KEY = "ScopeFOVCustomValueKey";
    private static final String FOV_USE_CUSTOM_KEY = "ScopeFOVUseCustomKey";
    private static final String FOV_CAMERA_INDEX_KEY = "ScopeFOVCameraIndex";
    private static final String FOV_SCOPE_INDEX_KEY = "ScopeFOVScopeIndex";
    private static final String FOV_EYEPIECE_INDEX_KEY = "ScopeFOVEyepieceIndex";
    private static final String FOV_BINO_INDEX_KEY = "ScopeFOVBinoIndex";

    /**
     * Reports the static flag, which is shared by every instance.
     */
    public boolean isGuideSettings() {
        return guideSettings;
    }
    /**
     * True when the chart's home object has a non-zero file, region or index and is not the null
     * object ID; updateUIAfterReadingSettings calls orbitMode(null, ...) when this is false.
     */
    public boolean isSavedInOrbitMode() {
        SkyObjectID id = SkyChart.getHomeObjectID();
        return (id.file != 0 || id.region != 0 || id.index != 0) && !SkyObjectID.isNullSkyObjectID(id);
    }

    public boolean isShowPlanetSurfaceFeaturesGround() {
        return showPlanetSurfaceFeaturesGround;
    }
    public boolean isShowPlanetSurfaceFeaturesOrbit() {
        return showPlanetSurfaceFeaturesOrbit;
    }
    public boolean isShowPlanetSurfaceFeaturesSat() {
        return showPlanetSurfaceFeaturesSat;
    }
    public boolean isShowPlanetPhasesGround() {
        return showPlanetPhasesGround;
    }
    public boolean isShowPlanetPhasesOrbit() {
        return showPlanetPhasesOrbit;
    }
    public boolean isShowPlanetPhasesSat() {
        return showPlanetPhasesSat;
    }
    public boolean isShowPlanetAtmospheresGround() {
        return showPlanetAtmospheresGround;
    }
    public boolean isShowPlanetAtmospheresOrbit() {
        return showPlanetAtmospheresOrbit;
    }
    public boolean isShowPlanetAtmospheresSat() {
        return showPlanetAtmospheresSat;
    }
    public boolean isShowSelectedOnlyGround() {
        return showSelectedOnlyGround;
    }
    public boolean isShowSelectedOnlyOrbit() {
        return showSelectedOnlyOrbit;
    }
    public boolean isShowSelectedOnlySky() {
        return showSelectedOnlySky;
    }
    public boolean isShowSelectedOnlySat() {
        return showSelectedOnlySat;
    }
    public boolean isShowAnimation() {
        return showAnimation;
    }
    public boolean isShowSatelliteNamesGround() {return showSatelliteNamesGround;}
    public boolean isShowSatelliteNamesOrbit() {return showSatelliteNamesOrbit;}

    public boolean isSoundEffects() {
        return soundEffects;
    }
    public int getVariableStarsSort() {
        return variableStarsSort;
    }
    public int getTonightsBestSort() {
        return tonightsBestSort;
    }
    public double getTimeFlowLoopAtJD() {
        return timeFlowLoopAtJD;
    }
    public double getTimeFlowLoopToJD() {
        return timeFlowLoopToJD;
    }

    public int getSsSaveDisplayCoordSystem() {
        return ssSaveDisplayCoordSystem;
    }
    public boolean isSsSaveShowZenith() {
        return ssSaveShowZenith;
    }
    public boolean isSsSaveShowMeridian() {
        return ssSaveShowMeridian;
    }
    public boolean isSsSaveShowPlanetOrbits() {
        return ssSaveShowPlanetOrbits;
    }
    public boolean isSsSaveShowSelectedObjectPath() {
        return ssSaveShowSelectedObjectPath;
    }
    public boolean isSsSaveShowMoonOrbits() {
        return ssSaveShowMoonOrbits;
    }

    public int getSelectedSettingsSection() {
        return selectedSettingsSection;
    }

    public int getSelectedSettingsRow() {
        return selectedSettingsRow;
    }

    public double getSsSaveDisplayCenterLat() {
        return ssSaveDisplayCenterLat;
    }

    public double getSsSaveDisplayCenterLon() {
        return ssSaveDisplayCenterLon;
    }

    public double getSsSaveDisplayFOV() {
        return ssSaveDisplayFOV;
    }

    public float getSsSavePlanetMagnitudeLimit() {
        return ssSavePlanetMagnitudeLimit;
    }

    public boolean isSsSaveShowStarNames() {
        return ssSaveShowStarNames;
    }

    public boolean isSsSaveShowConstellationNames() {
        return ssSaveShowConstellationNames;
    }

    public boolean isSsSaveShowConstellations() {
        return ssSaveShowConstellations;
    }

    public boolean isSsSaveShowDeepSkyObjects() {
        return ssSaveShowDeepSkyObjects;
    }

    public boolean isSsSaveShowDeepSkyImages() {
        return ssSaveShowDeepSkyImages;
    }

    public boolean isRealTime() {
        return realTime;
    }

    public boolean isTimeFlowVisible() { return timeFlowVisible; }
    public float getTimeFlowMultiplier() {return timeFlowMultiplier;}
    public int getTimeFlowIndex() {return timeFlowIndex;}
    public int getTimeFlowSignStartup() {return timeFlowSignStartup;}
    public boolean isPreventAutoLock() {return preventAutoLock;}
    public boolean isAllowRotation() {return allowRotation;}

    public boolean isToolbarInLandscape() {return toolbarInLandscape;}

    public boolean isShowVisiblePassesOnly() {return showVisiblePassesOnly;}

    /**
     * Home-object lock and display flips are read straight from SkyChart, not from fields of this
     * class.
     */
    public boolean isHomeObjectLocked() { return SkyChart.getHomeObjectLocked(); }
    public boolean isDisplayFlippedHorizontally() { return SkyChart.getHorizontalFlip(); }
    public boolean isDisplayFlippedVertically() { return SkyChart.getVerticalFlip(); }

    public int getWarningTime() { return warningTime; }
    public String getSortListBy() { return sortListBy; }
    public float getScreenBrightness() { return screenBrightness; }

    public boolean isSettingsLoaded() { return settingsLoaded; }

    public boolean isShowHUDAlways() {
        return showHUDAlways;
    }
    public boolean isTiltForCompass() { return tiltForCompass; }
    public boolean isUseCompass() {return useCompass; }
    public boolean isCompassLandscapeAlert() { return compassLandscapeAlert; }

    public boolean isShowFPS() {return showFPS;}

    public String getScopeSkyQSSID() {
        return scopeSkyQSSID;
    }
    public String getScopeSkyQPassphrase() {return scopeSkyQPassphrase;}
    public int getScopeSkyQSecurity() {return scopeSkyQSecurity;}
    public boolean isScopeSkyQDHCPClient() {
        return scopeSkyQDHCPClient;
    }
    public boolean isScopeSkyQUseAccessPoint() {
        return scopeSkyQUseAccessPoint;
    }
    public boolean isScopeAutoDetectSkyFi() {
        return scopeAutoDetectSkyFi;
    }
    public int getScopeType() { return scopeType; }
    public boolean isScopeQueryEncoderTicks() { return scopeQueryEncoderTicks;}
    public boolean isScopeParked (){ return scopeParked;}
    public boolean isScopeCommAutoDetect() { return scopeCommAutoDetect;}
    public boolean isScopeCommKeepAlive() { return scopeCommKeepAlive;}
    public boolean isScopeCETrackRAOnly() { return scopeCETrackRAOnly;}
    public boolean isScopeCECordWrapEnabled() { return scopeCECordWrapEnabled;}
    public boolean isScopeCEHibernateEnabled() { return scopeCEHibernateEnabled;}
    public boolean isScopeCEStarSenseWedgeEnabled() { return scopeCEStarSenseWedgeEnabled;}
    public boolean isScopeCEStarSenseCalRequired() {return scopeCEStarSenseCalRequired;}
    public boolean isScopeSendTimeAndLocation() {return scopeSendTimeAndLocation;}
    public boolean isScopeDrawCardinalDirections() {return scopeDrawCardinalDirections;}
    public boolean isScopeDrawCrosshairs() {return scopeDrawCrosshairs;}
    public boolean isScopeDrawTelrad() {return scopeDrawTelrad;}
    public boolean isScopeDrawWhenDisconnected() {return scopeDrawWhenDisconnected;}
    public boolean isScopeLabelFOVs() {return scopeLabelFOVs;}
    public boolean isScopeControlVisible() {return scopeControlVisible;}
    public boolean isScopeSaveLogFile() {return scopeSaveLogFile;}

    // Reads one field-of-view indicator from the settings tree; the equipment lists must already be loaded.
    private void readFOV(int index, FOVInfo fov, long info) {
        // Initial custom field in degrees by slot: 0 gives 5, 1 gives 2, 2 gives 1, and 3 and 4
        // give 0.5, in every app variant.
        float initCustomFOV = 1.0F;
        if (index == 0) {
            initCustomFOV = 5.0F;
        }

        if (CommonActivity.SKY_PORTAL) {
            if (index == 1) {
                initCustomFOV = 2.0f;
            } else if (index == 2) {
                initCustomFOV = 1.0f;
            }
        } else {
            if (index == 1) {
                initCustomFOV = 2.0f;
            } else if (index == 2) {
                initCustomFOV = 1.0f;
            }
        }

        if (index == 3) {
            initCustomFOV = 0.5f;
        } else if (index == 4) {
            initCustomFOV = 0.5f;
        }

        // All four equipment links are cleared first, so a link left from an earlier read never
        // survives a missing or out-of-range index.
        fov.setBino(null);
        fov.setCamera(null);
        fov.setEyepiece(null);
        fov.setScope(null);

        if (index < 5) {
            // Picks the index-th ScopeFOV child in the order saveFOV appended them; 0 means the
            // file has fewer entries than this slot.
            long fovSettings = getObject(info, FOV_NAME, index);

            if (fovSettings != 0) {
                fov.setFovOn(getValue(fovSettings, FOV_ON_KEY, 0, true));

                int eyepieceIndex = getValue(fovSettings, FOV_EYEPIECE_INDEX_KEY, 0, -1);
                int cameraIndex = getValue(fovSettings, FOV_CAMERA_INDEX_KEY, 0, -1);
                int scopeIndex = getValue(fovSettings, FOV_SCOPE_INDEX_KEY, 0, -1);
                int binoIndex = getValue(fovSettings, FOV_BINO_INDEX_KEY, 0, -1);

                // Saved positions are -1 for no equipment, and any position outside the current
                // list is also treated as none, e.g. eyepiece 3 when only two eyepieces exist.
                if (binoIndex >= 0 && binoIndex < binoculars.size()) {
                    fov.setBino(binoculars.get(binoIndex));
                }
                if (cameraIndex >= 0 && cameraIndex < cameras.size()) {
                    fov.setCamera(cameras.get(cameraIndex));
                }
                if (eyepieceIndex >= 0 && eyepieceIndex < eyepieces.size()) {
                    fov.setEyepiece(eyepieces.get(eyepieceIndex));
                }
                if (scopeIndex >= 0 && scopeIndex < scopes.size()) {
                    fov.setScope(scopes.get(scopeIndex));
                }

                // Missing values default to a custom field that is used, sized at the slot's
                // initial value.
                fov.setUseCustomFOV(getValue(fovSettings, FOV_USE_CUSTOM_KEY, 0, true));
                fov.setCustomFOV(getValue(fovSettings, FOV_CUSTOM_VALUE_KEY, 0, initCustomFOV));
            } else {
                fov.setCustomFOV(initCustomFOV);
                fov.setFovOn(index < 3);
                fov.setUseCustomFOV(true);
            }
        }
    }

    /**
     * Copies a parsed tree into SkyChart and this object's fields while holding the renderer's
     * lock, then marks settings loaded; it does not refresh the UI, which is left to
     * updateUIAfterReadingSettings. Equipment lists and FOV slots are replaced only while
     * readingFromDefaults is set, so reading any other file keeps the current equipment.
     */
    public void readFromCSettings(long rootSettings) {
        Log.i( TAG, "readFromCSettings" );


        // Synchronising on the chart view's renderer keeps these bulk SkyChart changes from
        // running at the same time as other code that locks that object; without a main activity a
        // private object makes the lock uncontended.
        Object renderer;
        if( skySafari != null ) {
            renderer = skySafari.chartView.renderer;
        } else {
            renderer = new Object();
        }

        synchronized( renderer ) {
            // SkyChart reads its own entries first, and the format overrides, light-time override
            // and magnitude clamp below depend on values it has just restored, such as the field
            // angle.
            SkyChart.readFromSettings(rootSettings, readingFromDefaults,
                    CommonActivity.STARRY_NIGHT_EDU || CommonActivity.PLUTO_SAFARI);

            if (CommonActivity.SKY_SAFARI_LITE || CommonActivity.SKY_PORTAL) {
                SkyChart.setLocalTimeFormat(getValue(rootSettings, "TimeFmtStr", 0, "%I:%M %p"));

                // Latitude-style formats are derived from the longitude-style ones by setting a
                // bit, e.g. a stored 2 gives 2 | 4 = 6 for declination and 2 | 8 = 10 for
                // latitude.
                SkyChart.setRAFormat(getValue(rootSettings, "RADecFmt", 0, 2));
                SkyChart.setDecFormat(SkyChart.getRAFormat() | 4);
                SkyChart.setAzimuthFormat(getValue(rootSettings, "AltAzFmt", 0, 2));
                SkyChart.setAltitudeFormat(SkyChart.getAzimuthFormat() | 4);
                SkyChart.setLongitudeFormat(getValue(rootSettings, "LatLonFmt", 0, 2));
                SkyChart.setLatitudeFormat(SkyChart.getLongitudeFormat() | 8);
                SkyChart.setEclipticLongitudeFormat(getValue(rootSettings, "EclipticLatLonFmt", 0, 2));
                SkyChart.setEclipticLatitudeFormat(SkyChart.getEclipticLongitudeFormat() | 4);
                SkyChart.setGalacticLongitudeFormat(getValue(rootSettings, "GalacticLatLonFmt", 0, 2));
                SkyChart.setGalacticLatitudeFormat(SkyChart.getGalacticLongitudeFormat() | 4);
            }

            // Light-time correction is forced off for these variants and modes after SkyChart has
            // read its own value.
            if (CommonActivity.SKY_SAFARI_LITE || CommonActivity.SKY_WEEK || CommonActivity.PLUTO_SAFARI || CommonActivity.SKY_PORTAL || ((skySafari != null) && skySafari.skyWeekMode))
                SkyChart.setLightTime(false);

            SkyChart.setHorizonTexture(getValue(rootSettings, "HorizonTexture", 0, DEFAULT_HORIZON_TEXTURE));

            if (CommonActivity.IS_SAT_APP)
                SkyChart.setDrawDaylight(getValue(rootSettings, "ShowDaylight", 0, true));

            SkyChart.setStarMagnitudeLimit(getValue(rootSettings, "StarMagLimit", 0, DEFAULT_STAR_MAG_LIMIT));

            if (CommonActivity.SKY_PORTAL)
                SkyChart.setStarLabelDensity(getValue(rootSettings, "StarNameDensity", 0, 0.2f));

            // Clamp the star magnitude limit to what the current field of view allows
            float limit = SkyChart.getStarMagnitudeLimit();
            // The cap depends on SkyChart's field angle, restored above, e.g. a saved limit of 7.0
            // with a cap of 6.2 for the current field leaves the chart at 6.2; a saved limit below
            // the cap is kept.
            float maxMag = SkyChart.getMagnitudeLimit(8.5f, SkyChart.getFieldAngle(), 1.0f);
            SkyChart.setStarMagnitudeLimit(Math.min(maxMag, limit));



            // The deep-sky limit is applied as read, without the clamp used for stars.
            SkyChart.setDeepSkyMagnitudeLimit(getValue(rootSettings, "DeepSkyMagLimit", 0, DEFAULT_DEEP_MAG_LIMIT));

            if (CommonActivity.SKY_PORTAL) {
                SkyChart.setDrawDeepSkyLabels(getValue(rootSettings, "ShowDeepSkyNames", 0, true));
            }

            if (CommonActivity.SKY_PORTAL) {
                SkyChart.setDrawConstellationTraditionalLines(getValue(rootSettings, "ShowConstellationsTraditional", 0, true));
                SkyChart.setDrawConstellationModernLines(getValue(rootSettings, "ShowConstellationsModern", 0, false));
                SkyChart.setDrawConstellationImages(getValue(rootSettings, "ShowConstellationsMythical", 0, false));
                SkyChart.setDrawConstellationBoundaries(getValue(rootSettings, "ShowConstellationsBoundary", 0, false));
            }
            else if ( CommonActivity.SKY_SAFARI_LITE ) {
                SkyChart.setDrawConstellationTraditionalLines(getValue(rootSettings, "ShowConstellationsTraditional", 0, false));
                SkyChart.setDrawConstellationModernLines(getValue(rootSettings, "ShowConstellationsModern", 0, false));
                SkyChart.setDrawConstellationImages(getValue(rootSettings, "ShowConstellationsMythical", 0, true));
                SkyChart.setDrawConstellationBoundaries(getValue(rootSettings, "ShowConstellationsBoundary", 0, false));
                SkyChart.setDrawConstellationLabels(getValue(rootSettings, "ShowConstellationNames", 0, true));
            }

            if (CommonActivity.SKY_PORTAL)
                SkyChart.setSelectConstellations( getValue( rootSettings, "SelectConstellations", 0, false ) );

            if (CommonActivity.SKY_PORTAL)
                SkyChart.setConstellationIntensity( getValue( rootSettings, "ConstellationIntensity", 0, 0.6f ) );

            if (SkySafariActivity.IS_SAT_APP) {
                SkyChart.setSolarSystemMagnitudeLimit(getValue(rootSettings, "PlanetMagLimitKey", 0, 6f));
            }

            // Missing name and description become empty strings rather than null.
            setSavedSettingsName(getValue(rootSettings, "SavedSettingsName", 0, ""));
            setSavedSettingsDescription(getValue(rootSettings, "SavedSettingsDescription", 0, ""));

            // Defaults to the sentinel text, which makes the later UI refresh request a device
            // fix.
            setLocationName(getValue(rootSettings, "LocationName", 0, "Current Location"));


            // setRealTime also starts or stops the activity's update timer when an activity is
            // attached, so this happens during the read, before the UI refresh.
            setRealTime(getValue(rootSettings, "RealTime", 0, true));

            // setShowHUDAlways updates the activity's HUD indicator immediately as well.
            setShowHUDAlways(getValue(rootSettings, "ShowHUDAlways", 0, true));

            if ( CommonActivity.SKY_PORTAL )
                setTiltForCompass(getValue(rootSettings, "TiltToUseCompass", 0, false));
            else
                setTiltForCompass(getValue(rootSettings, "TiltToUseCompass", 0, true));

            setSoundEffects(getValue(rootSettings, "SoundEffects", 0, true));

            setShowAnimation(getValue(rootSettings, "ShowAnimation", 0, true));

            // Also writes the activity's static keepScreenOn flag.
            setPreventAutoLock(getValue(rootSettings, "PreventSleep", 0, false));

            setShowFPS(getValue(rootSettings, "ShowFPS", 0, false));

            // setColorStyle applies the theme at once when the instance is connected.
            setColorStyle(getValue(rootSettings, "ColorStyle", 0, 0));

            setScreenBrightness(getValue(rootSettings, "ScreenBrightness", 0, 1f));

            setAllowRotation(getValue(rootSettings, "AllowRotation", 0, true));

            // The default depends on the device: true on tablets, false on phones.
            setToolbarInLandscape(getValue(rootSettings, "ToolbarInLandscape", 0, SkySafariActivity.isRunningOnTablet(activity)));

            // One app variant is pinned to the AUX scope type regardless of the file.
            if( CommonActivity.SKY_PORTAL )
                setScopeType(ScopeType.CELESTRON_AUX);
            else
                setScopeType(getValue(rootSettings, "ScopeType", 0, ScopeType.NO_TELESCOPE));

            setScopeMountType(getValue( rootSettings, "ScopeMountType", 0, MountType.ALTAZ_GOTO_MOUNT));

            setScopeReadoutRate(getValue( rootSettings, "ScopeReadoutRate", 0, 4 ));
            setScopeMotionRate(getValue( rootSettings, "ScopeMotionRate", 0, 4 ));

            setScopeRAEncoderTicksPerRev( getValue(rootSettings, "ScopeRAEncoderTickPerRev", 0, 8192));
            setScopeDecEncoderTicksPerRev( getValue(rootSettings, "ScopeDecEncoderTickPerRev", 0, 8192));
            setScopeQueryEncoderTicks( getValue( rootSettings, "ScopeQueryEncoderTicks", 0, true ) );

            setScopeCommIPAddress(getValue(rootSettings, "ScopeCommIPAddress", 0, "10.0.0.1"));
            setScopeCommPortNum( getValue(rootSettings, "ScopeCommPortNum", 0, 4030 ) );

            setScopeSendTimeAndLocation(getValue(rootSettings, "ScopeSendTimeAndLocation", 0, false));

            setScopeSaveLogFile(getValue(rootSettings, "ScopeSaveLogFile", 0, false));

            setScopeParked(getValue(rootSettings, "ScopeParked", 0, false));

            setScopeParkAzm(getValue(rootSettings, "ScopeParkAzimuth", 0, 0.0));
            setScopeParkAlt(getValue(rootSettings, "ScopeParkAltitude", 0, 0.0));

            setScopeAutoDetectSkyFi(getValue(rootSettings, "ScopeAutoDetectSkyFi", 0, false));

            String defaultSkyFiName;
            if( CommonActivity.STELLA_ACCESS )
                defaultSkyFiName = "Stella";
            else if( CommonActivity.STAR_SEEK )
                defaultSkyFiName = "StarSeek";
            else
                defaultSkyFiName = "SkyFi";

            setScopeSkyFiName(getValue(rootSettings, "ScopeSkyFiName", 0, defaultSkyFiName));

            // The default method is the last constant for one variant and Bluetooth otherwise.
            setScopeCommMethod( getValue(rootSettings, "ScopeCommunicationMethod", 0, CommonActivity.SKY_PORTAL ? kScopeCommViaSkyQLink : kScopeCommViaBluetooth ));

            setScopeSkyQDHCPClient( getValue( rootSettings, "ScopeSkyQDHCPClient", 0, true ) );
            setScopeSkyQGateway( getValue( rootSettings, "ScopeSkyQGateway", 0, "10.0.1.1" ) );
            setScopeSkyQIPAddress( getValue( rootSettings, "ScopeSkyQIPAddress", 0, "1.2.3.4" ) );
            setScopeSkyQNetmask( getValue( rootSettings, "ScopeSkyQNetmask", 0, "255.255.255.0" ) );
            setScopeSkyQPassphrase( getValue( rootSettings, "ScopeSkyQPassphrase", 0, "" ) );
            setScopeSkyQSSID( getValue( rootSettings, "ScopeSkyQSSID", 0, "" ) );
            setScopeSkyQUseAccessPoint( getValue( rootSettings, "ScopeSkyQUseAccessPoint", 0, false ) );
            // Security is stored as text; anything other than WEP or WPA, including a missing
            // entry, becomes the no-security constant.
            String securityModeStr = getValue( rootSettings, "ScopeSkyQSecurity", 0, "None" );
            if( securityModeStr.equals( "WEP" ) )
                setScopeSkyQSecurity( Telescope.SKYQLINK_WEP_SECURITY );
            else if( securityModeStr.equals( "WPA" ) )
                setScopeSkyQSecurity( Telescope.SKYQLINK_WPA_SECURITY );
            else
                setScopeSkyQSecurity( Telescope.SKYQLINK_NO_SECURITY );

            // Stored as a word; unknown words, including the OFF written by saveToCSettings, map
            // to 0.
            String trackingStr = getValue( rootSettings, "ScopeCETrackingRate", 0, "Sidereal" );
            if( trackingStr.equals( "Sidereal" ) )
                setScopeCETrackingRate( 1 );
            else
            if( trackingStr.equals( "Solar" ) )
                setScopeCETrackingRate( 2 );
            else
            if( trackingStr.equals( "Lunar" ) )
                setScopeCETrackingRate( 3 );
            else
                setScopeCETrackingRate( 0 );
            setScopeCETrackRAOnly(getValue(rootSettings, "ScopeCETrackRAOnly", 0, true));

            setScopeCESlewLimitMin( getValue( rootSettings, "ScopeCESlewLimitMin", 0, 10 ) );
            setScopeCESlewLimitMax( getValue( rootSettings, "ScopeCESlewLimitMax", 0, 90 ) );
            // A missing entry gives -1, so the AUX adjustment later resets the per-mount values
            // unless the hardware also reports -1.
            setScopeCETelescopeModel(getValue(rootSettings, "ScopeCETelescopeModel", 0, -1));

            setScopeCEAlignmentType(getValue(rootSettings, "ScopeCEAlignmentType", 0, 0));

            setScopeCEWedgeAlignment(getValue(rootSettings, "ScopeCEWedgeAlignment", 0, false));

            setScopeCECordWrapEnabled(getValue(rootSettings, "ScopeCECordWrapEnabled", 0, true));

            setScopeCEHibernateEnabled(getValue(rootSettings, "ScopeCEHibernateEnabled", 0, false));

            setScopeCEHomePositionRA(getValue(rootSettings, "ScopeCEHomePositionRA", 0, (float) (Math.PI/2)));
            setScopeCEHomePositionDec(getValue(rootSettings, "ScopeCEHomePositionDec", 0, (float) (Math.PI/2)));

            setScopeCEXcen(getValue(rootSettings, "ScopeCEXCen", 0, 640));
            setScopeCEYcen(getValue(rootSettings, "ScopeCEYcen", 0, 480));

            setScopeCEStarSenseCalRequired(getValue(rootSettings, "ScopeCECalRequired", 0, true));

            setScopeCEStarSenseWedgeEnabled(getValue(rootSettings, "ScopeCEStarSenseWedgeEnabled", 0, false));
            
            // These setters forward their value to the telescope or chart layer only when the
            // instance is connected.
            setScopeDrawCrosshairs( getValue( rootSettings, "ScopeDrawCrosshairs", 0, true ) );

            setScopeDrawCardinalDirections( getValue( rootSettings, "ScopeDrawCardinalDirections", 0, false ) );

            setScopeLabelFOVs( getValue( rootSettings, "ScopeLabelFOVs", 0, false ) );

            setScopeDrawTelrad( getValue( rootSettings, "ScopeDrawTelrad", 0, false ) );

            setScopeDrawWhenDisconnected( getValue( rootSettings, "ScopeDrawWhenDisconnected", 0, false ) );

            setScopeFieldRotation( getValue( rootSettings, "ScopeFieldRotation", 0, 0.0f ) );

            setScopeCoordSystem( getValue( rootSettings, "ScopeCoordSystem", 0, 1 ) );

            // needDefault stays true when the file has no SelectedObject entry or the entry cannot
            // be parsed into objId.
            boolean needDefault = true;

            SkyObjectID objId = new SkyObjectID();

            SkyObjectID.setSunSkyObjectID( objId );

            long pSelObj = getObject(rootSettings, "SelectedObject", 0);
            if (pSelObj != 0 && SkyDatabase.readSkyObjectIDFromCSettings(objId, pSelObj)) {
                needDefault = false;
            }

            // In the satellite variant a missing selection falls back to the first object found
            // with a fixed proper name that depends on the variant, placed in the one-element
            // array.
            if (needDefault && SkySafariActivity.IS_SAT_APP) {

                SkyObjectID[] skyObjects = new SkyObjectID[1];

                if (SkySafariActivity.ELYSIUM) {
                    SkyDatabase.findSkyObjectsWithProperName("ELYSIUM", 1, skyObjects, 1);
                } else {
                    SkyDatabase.findSkyObjectsWithProperName("ISS (ZARYA)", 1, skyObjects, 1);
                }

                SkyChart.setSelectedObject(skyObjects[0]);
            }

            // The lock defaults to true only in the satellite variant.
            SkyChart.setSelectedObjectLocked(getValue(rootSettings, "SelectedObjectLocked", 0, SkySafariActivity.IS_SAT_APP));

            // Equipment and FOV slots are rebuilt only for the defaults file; loading another
            // saved file keeps the current lists and slots.
            if (readingFromDefaults) {
                // Each list is cleared and refilled in file order, which matches the order
                // saveToCSettings wrote, so saved FOV positions still point at the same items.
                scopes.clear();

                int numScopes = countObjects(rootSettings, "EquipmentScope");

                for (int i = 0; i < numScopes; i++) {
                    long scopeSettings = getObject(rootSettings, "EquipmentScope", i);
                    if (scopeSettings != 0) {
                        EquipmentTelescope scope = new EquipmentTelescope();

                        scope.justCreated = getValue(scopeSettings, "EquipmentJustCreated", 0, false);
                        scope.name = getValue(scopeSettings, "EquipmentScopeName", 0, "");
                        scope.aperture = getValue(scopeSettings, "EquipmentScopeAperture", 0, 0f);
                        scope.focalLength = getValue(scopeSettings, "EquipmentScopeFocalLength", 0, 0f);

                        scopes.add(scope);
                    }
                }

                eyepieces.clear();

                int numEyepieces = countObjects(rootSettings, "EquipmentEyepiece");

                for( int i = 0; i < numEyepieces; i++ ) {
                    long eyepieceSettings = getObject(rootSettings, "EquipmentEyepiece", i);
                    if( eyepieceSettings != 0 ) {
                        EquipmentEyepiece eyepiece = new EquipmentEyepiece();

                        eyepiece.justCreated = getValue(eyepieceSettings, "EquipmentJustCreated", 0, false);
                        eyepiece.name = getValue(eyepieceSettings, "EquipmentEyepieceName", 0, "");
                        eyepiece.focalLength = getValue(eyepieceSettings, "EquipmentEyepieceFocalLength", 0, 0f);
                        eyepiece.apparentFOV = getValue(eyepieceSettings, "EquipmentEyepieceAFOV", 0, 0f);

                        eyepieces.add(eyepiece);
                    }
                }

                binoculars.clear();

                int numBinoculars = countObjects(rootSettings, "EquipmentBinocular");

                for( int i = 0; i < numBinoculars; i++ ) {
                    long binocularSettings = getObject(rootSettings, "EquipmentBinocular", i);
                    if( binocularSettings != 0 ) {
                        EquipmentBinocular binocular = new EquipmentBinocular();

                        binocular.justCreated = getValue(binocularSettings, "EquipmentJustCreated", 0, false);
                        binocular.name = getValue(binocularSettings, "EquipmentBinocularName", 0, "");
                        binocular.aperture = getValue(binocularSettings, "EquipmentBinocularAperture", 0, 0f);
                        binocular.magnification = getValue(binocularSettings, "EquipmentBinocularMag", 0, 0f);
                        binocular.fieldOfView = getValue(binocularSettings, "EquipmentBinocularFOV", 0, 0f);

                        binoculars.add(binocular);
                    }
                }

                cameras.clear();

                int numCameras = countObjects(rootSettings, "EquipmentCamera");

                for( int i = 0; i < numCameras; i++ ) {
                    long cameraSettings = getObject(rootSettings, "EquipmentCamera", i);
                    if( cameraSettings != 0 ) {
                        EquipmentCamera camera = new EquipmentCamera();

                        camera.justCreated = getValue( cameraSettings, "EquipmentJustCreated", 0, false );
                        camera.name = getValue( cameraSettings, "EquipmentCameraName", 0, "" );
                        camera.sensorWidth = getValue( cameraSettings, "EquipmentCameraWidth", 0, 0f );
                        camera.sensorHeight = getValue( cameraSettings, "EquipmentCameraHeight", 0, 0f );
                        camera.sensorOffsetX = getValue( cameraSettings, "EquipmentCameraOffsetX", 0, 0f );
                        camera.sensorOffsetY = getValue( cameraSettings, "EquipmentCameraOffsetY", 0, 0f );

                        cameras.add(camera);
                    }
                }

                // New FOVInfo objects are created after all four lists are filled, because readFOV
                // resolves saved positions against them; applyFOV then sends each slot to the
                // telescope layer when connected.
                for (int i = 0; i < 5; i++) {
                    fovInfo[i] = new FOVInfo();
                    readFOV(i, fovInfo[i], rootSettings);
                    applyFOV(fovInfo[i]);
                }
            }

            setLastAnnouncement(getValue(rootSettings, "LastAnnouncement", 0, ""));

            setSelectedSettingsSection(getValue(rootSettings, "SettingsSection", 0, 0));
            setSelectedSettingsRow(getValue(rootSettings, "SettingsRow", 0, 0));

            setTimeFlowVisible(getValue(rootSettings, "TimeFlowVisible", 0, false));
            // Default index 4; indices 6 to 12 from older files are converted later in
            // updateUIAfterReadingSettings.
            setTimeFlowIndex(getValue(rootSettings, "TimeFlowIndex", 0, 4));
            setTimeFlowMultiplier(getValue(rootSettings, "TimeFlowMultiplier", 0, 1f));
            // The loop points default to 0 and are read as double, not float.
            setTimeFlowLoopAtJD(getValue(rootSettings, "TimeFlowLoopAt", 0, 0.0));
            setTimeFlowLoopToJD(getValue(rootSettings, "TimeFlowLoopTo", 0, 0.0));
            setTimeFlowSignStartup(getValue(rootSettings, "TimeFlowSignStartup", 0, 0));

            setScopeControlVisible(getValue(rootSettings, "ScopeControlVisible", 0, false));

            // Sort orders are stored as strings and converted back to int codes; defaultSort is
            // reassigned before each group, so each key's default is the value set most recently
            // above it, e.g. NamedStarsSort defaults to 1 because it follows SatellitesSort.
            int defaultSort = 6;
            String sortStr = getValue(rootSettings, "TonightsBestSort", 0, ListSettingsActivity.stringForSortType(defaultSort));
            setTonightsBestSort(ListSettingsActivity.sortTypeForString(sortStr));

            defaultSort = 2;
            setPlanetsSort(ListSettingsActivity.sortTypeForString(getValue(rootSettings, "PlanetsSort", 0, ListSettingsActivity.stringForSortType(defaultSort))));
            setMoonsSort(ListSettingsActivity.sortTypeForString(getValue(rootSettings, "MoonsSort", 0, ListSettingsActivity.stringForSortType(defaultSort))));

            defaultSort = 3;
            setAsteroidsSort(ListSettingsActivity.sortTypeForString(getValue(rootSettings, "AsteroidsSort", 0, ListSettingsActivity.stringForSortType(defaultSort))));
            setCometsSort(ListSettingsActivity.sortTypeForString(getValue(rootSettings, "CometsSort", 0, ListSettingsActivity.stringForSortType(defaultSort))));

            defaultSort = 1;
            setSatellitesSort(ListSettingsActivity.sortTypeForString(getValue(rootSettings, "SatellitesSort", 0, ListSettingsActivity.stringForSortType(defaultSort))));

            setNamedStarsSort(ListSettingsActivity.sortTypeForString(getValue(rootSettings, "NamedStarsSort", 0, ListSettingsActivity.stringForSortType(defaultSort))));
            defaultSort = 4;
            setBrightestStarsSort(ListSettingsActivity.sortTypeForString(getValue(rootSettings, "BrightestStarsSort", 0, ListSettingsActivity.stringForSortType(defaultSort))));

            defaultSort = 5;
            setNearestStarsSort(ListSettingsActivity.sortTypeForString(getValue(rootSettings, "NearestStarsSort", 0, ListSettingsActivity.stringForSortType(defaultSort))));

            defaultSort = 0;
            setDoubleStarsSort(ListSettingsActivity.sortTypeForString(getValue(rootSettings, "DoubleStarsSort", 0, ListSettingsActivity.stringForSortType(defaultSort))));
            setVariableStarsSort(ListSettingsActivity.sortTypeForString(getValue(rootSettings, "VariableStarsSort", 0, ListSettingsActivity.stringForSortType(defaultSort))));

            defaultSort = 1;
            setDeepSkySort(ListSettingsActivity.sortTypeForString(getValue(rootSettings, "DeepSkySort", 0, ListSettingsActivity.stringForSortType(defaultSort))));

            defaultSort = 2;
            setMessierSort(ListSettingsActivity.sortTypeForString(getValue(rootSettings, "MessierSort", 0, ListSettingsActivity.stringForSortType(defaultSort))));
            setCaldwellSort(ListSettingsActivity.sortTypeForString(getValue(rootSettings, "CaldwellSort", 0, ListSettingsActivity.stringForSortType(defaultSort))));

            defaultSort = 1;
            setConstellationsSort(ListSettingsActivity.sortTypeForString(getValue(rootSettings, "ConstellationsSort", 0, ListSettingsActivity.stringForSortType(defaultSort))));
            setAsterismsSort(ListSettingsActivity.sortTypeForString(getValue(rootSettings, "AsterismsSort", 0, ListSettingsActivity.stringForSortType(defaultSort))));
            setMeteorShowersSort(ListSettingsActivity.sortTypeForString(getValue(rootSettings, "MeteorShowersSort", 0, ListSettingsActivity.stringForSortType(defaultSort))));

            // The stashed chart options exist only outside the satellite variant; there they
            // default to coordinate system 3, a 90 degree field, centre latitude 45, planet and
            // moon orbits on.
            if (SkySafariActivity.IS_SAT_APP == false) {
                setSsSaveDisplayCoordSystem( getValue( rootSettings, "SSSaveDisplayCoordSystem", 0, 3 ) );
                setSsSaveDisplayFOV( getValue( rootSettings, "SSSaveDisplayFOV", 0, 90f ) );
                setSsSaveDisplayCenterLat( getValue( rootSettings, "SSSaveDisplayCenterLat", 0, 45f ) );
                setSsSaveDisplayCenterLon( getValue( rootSettings, "SSSaveDisplayCenterLon", 0, 0f ) );
                setSsSaveShowPlanetOrbits( getValue( rootSettings, "SSSaveShowPlanetOrbits", 0, true ) );
                setSsSaveShowSelectedObjectPath( getValue( rootSettings, "SSSaveShowSelectedObjectPath", 0, false ) );
                setSsSaveShowMoonOrbits( getValue( rootSettings, "SSSaveShowMoonOrbits", 0, true ) );
                setSsSavePlanetMagnitudeLimit( getValue( rootSettings, "SSSavePlanetMagLimitKey", 0, 20f ) );
                setSsSaveShowConstellations( getValue( rootSettings, "SSSaveShowConstellations", 0, false ) );
                setSsSaveShowConstellationNames( getValue( rootSettings, "SSSaveShowConstellationNames", 0, false ) );
                setSsSaveShowDeepSkyObjects( getValue( rootSettings, "SSSaveShowDeepSkyObjects", 0, false ) );
                setSsSaveShowDeepSkyImages( getValue( rootSettings, "SSSaveShowDeepSkyImages", 0, false ) );
                setSsSaveShowStarNames( getValue( rootSettings, "SSSaveShowStarNames", 0, false ) );
                setSsSaveShowZenith( getValue( rootSettings, "SSSaveShowZenith", 0, false ) );
                setSsSaveShowMeridian( getValue( rootSettings, "SSSaveShowMeridian", 0, false ) );
            }

            // Per-perspective planet options, list options, the four PerspectiveData sets and
            // satellite-group visibility are read only in the satellite variant.
            if (SkySafariActivity.IS_SAT_APP) {
                setShowSelectedOnlySky(getValue(rootSettings, "ShowSelectedOnlySky", 0, false));

                setShowPlanetPhasesOrbit( getValue( rootSettings, "ShowPlanetPhasesOrbit", 0, true ) );
                setShowPlanetSurfaceFeaturesOrbit( getValue( rootSettings, "ShowPlanetSurfaceFeaturesOrbit", 0, false ) );
                setShowPlanetAtmospheresOrbit( getValue( rootSettings, "ShowPlanetAtmospheresOrbit", 0, false ) );
                setShowSelectedOnlyOrbit( getValue( rootSettings, "ShowSelectedOnlyOrbit", 0, false ) );
                setShowSatelliteNamesOrbit( getValue( rootSettings, "ShowSatelliteNamesOrbit", 0, false ) );

                setShowPlanetPhasesSat( getValue( rootSettings, "ShowPlanetPhasesSat", 0, true ) );
                setShowPlanetSurfaceFeaturesSat( getValue( rootSettings, "ShowPlanetSurfaceFeaturesSat", 0, true ) );
                setShowPlanetAtmospheresSat( getValue( rootSettings, "ShowPlanetAtmospheresSat", 0, true ) );
                setShowSelectedOnlySat( getValue( rootSettings, "ShowSelectedOnlySat", 0, true ) );

                setShowPlanetPhasesGround( getValue( rootSettings, "ShowPlanetPhasesGround", 0, true ) );
                setShowPlanetSurfaceFeaturesGround( getValue( rootSettings, "ShowPlanetSurfaceFeaturesGround", 0, false ) );
                setShowPlanetAtmospheresGround( getValue( rootSettings, "ShowPlanetAtmospheresGround", 0, false ) );
                setShowSelectedOnlyGround( getValue( rootSettings, "ShowSelectedOnlyGround", 0, true ) );
                setShowSatelliteNamesGround( getValue( rootSettings, "ShowSatelliteNamesGround", 0, false ) );

                setWarningTime(getValue(rootSettings, "WarningTime", 0, 1));

                setShowVisiblePassesOnly(getValue(rootSettings, "ShowVisiblePassesOnly", 0, false));

                setSortListBy(getValue(rootSettings, "SortListBy", 0, "SortListByName"));

                skyPerspectiveData.displayCenterLon = getValue( rootSettings, "DisplayCenterLonSky", 0, 0.0 );
                skyPerspectiveData.displayCenterLat = getValue( rootSettings, "DisplayCenterLatSky", 0, 45.0 );
                skyPerspectiveData.displayFOV = getValue( rootSettings, "DisplayFOVSky", 0, 90.0 );
                skyPerspectiveData.homeOffsetDistance = getValue( rootSettings, "HomePlanetDistanceSky", 0, 0.0 );
                skyPerspectiveData.homeOffsetLatitude = getValue( rootSettings, "HomePlanetLatitudeSky", 0, 0.0 );
                skyPerspectiveData.homeOffsetLongitude = getValue( rootSettings, "HomePlanetLongitudeSky", 0, 0.0 );

                orbitPerspectiveData.displayCenterLon = getValue( rootSettings, "DisplayCenterLonOrbit", 0, 0.0 );
                orbitPerspectiveData.displayCenterLat = getValue( rootSettings, "DisplayCenterLatOrbit", 0, 45.0 );
                orbitPerspectiveData.displayFOV = getValue( rootSettings, "DisplayFOVOrbit", 0, 45.0 );
                // The orbit and satellite perspectives start with non-zero home offsets; the sky
                // and ground perspectives start at zero.
                orbitPerspectiveData.homeOffsetDistance = getValue( rootSettings, "HomePlanetDistanceOrbit", 0, 0.0002558113962451471 );
                orbitPerspectiveData.homeOffsetLatitude = getValue( rootSettings, "HomePlanetLatitudeOrbit", 0, Math.PI );
                orbitPerspectiveData.homeOffsetLongitude = getValue( rootSettings, "HomePlanetLongitudeOrbit", 0, Math.PI / 2.0 );

                satellitePerspectiveData.displayCenterLon = getValue( rootSettings, "DisplayCenterLonSatellite", 0, 0.0 );
                satellitePerspectiveData.displayCenterLat = getValue( rootSettings, "DisplayCenterLatSatellite", 0, 45.0 );
                satellitePerspectiveData.displayFOV = getValue( rootSettings, "DisplayFOVSatellite", 0, 90.0 );
                satellitePerspectiveData.homeOffsetDistance = getValue( rootSettings, "HomePlanetDistanceSatellite", 0, 6.68458715354704e-10 );
                satellitePerspectiveData.homeOffsetLatitude = getValue( rootSettings, "HomePlanetLatitudeSatellite", 0, Math.PI );
                satellitePerspectiveData.homeOffsetLongitude = getValue( rootSettings, "HomePlanetLongitudeSatellite", 0, Math.PI / 2.0 );

                groundPerspectiveData.displayCenterLon = getValue( rootSettings, "DisplayCenterLonGround", 0, 0.0 );
                groundPerspectiveData.displayCenterLat = getValue( rootSettings, "DisplayCenterLatGround", 0, 45.0 );
                groundPerspectiveData.displayFOV = getValue( rootSettings, "DisplayFOVGround", 0, 90.0 );
                groundPerspectiveData.homeOffsetDistance = getValue( rootSettings, "HomePlanetDistanceGround", 0, 0.0 );
                groundPerspectiveData.homeOffsetLatitude = getValue( rootSettings, "HomePlanetLatitudeGround", 0, 0.0 );
                groundPerspectiveData.homeOffsetLongitude = getValue( rootSettings, "HomePlanetLongitudeGround", 0, 0.0 );

                // Each category index here must match the one used in saveToCSettings; indices not
                // listed keep their current value, false for a new object.
                satellitesShown[ 0 ] = getValue( rootSettings, "ShowNewlyLaunchedSats", 0, true );
                satellitesShown[ 1 ] = getValue( rootSettings, "ShowSpaceStationsSats", 0, true );
                satellitesShown[ 2 ] = getValue( rootSettings, "ShowVisualSats", 0, true );
                satellitesShown[ 9 ] = getValue( rootSettings, "ShowWeatherSats", 0, true );
                satellitesShown[ 10 ] = getValue( rootSettings, "ShowNOAASats", 0, true );
                satellitesShown[ 11 ] = getValue( rootSettings, "ShowGOESSats", 0, true );
                satellitesShown[ 12 ] = getValue( rootSettings, "ShowEarthResourcesSats", 0, true );
                satellitesShown[ 13 ] = getValue( rootSettings, "ShowSearchAndRescueSats", 0, true );
                satellitesShown[ 14 ] = getValue( rootSettings, "ShowDisasterMonitoringSats", 0, true );
                satellitesShown[ 15 ] = getValue( rootSettings, "ShowTDRSSats", 0, true );
                satellitesShown[ 19 ] = getValue( rootSettings, "ShowGeostationarySats", 0, false );
                satellitesShown[ 20 ] = getValue( rootSettings, "ShowIntelsatSats", 0, false );
                satellitesShown[ 21 ] = getValue( rootSettings, "ShowGorizontSats", 0, false );
                satellitesShown[ 22 ] = getValue( rootSettings, "ShowRadugaSats", 0, false );
                satellitesShown[ 23 ] = getValue( rootSettings, "ShowMolniyaSats", 0, false );
                satellitesShown[ 24 ] = getValue( rootSettings, "ShowIridiumSats", 0, true );
                satellitesShown[ 25 ] = getValue( rootSettings, "ShowOrbcommSats", 0, false );
                satellitesShown[ 26 ] = getValue( rootSettings, "ShowGlobalstarSats", 0, false );
                satellitesShown[ 27 ] = getValue( rootSettings, "ShowAmateurRadioSats", 0, true );
                satellitesShown[ 28 ] = getValue( rootSettings, "ShowExperimentalSats", 0, false );
                satellitesShown[ 29 ] = getValue( rootSettings, "ShowOtherCommSats", 0, false );
                satellitesShown[ 39 ] = getValue( rootSettings, "ShowGPSSats", 0, false );
                satellitesShown[ 40 ] = getValue( rootSettings, "ShowGlonassSats", 0, false );
                satellitesShown[ 41 ] = getValue( rootSettings, "ShowGalileoSats", 0, false );
                satellitesShown[ 42 ] = getValue( rootSettings, "ShowSatelliteBasedAugmentationSystemSats", 0, false );
                satellitesShown[ 43 ] = getValue( rootSettings, "ShowNavyNavigationSatelliteSystemSats", 0, false );
                satellitesShown[ 44 ] = getValue( rootSettings, "ShowRussianLEONavigationSats", 0, false );
                satellitesShown[ 49 ] = getValue( rootSettings, "ShowSpaceAndEarthScienceSats", 0, true );
                satellitesShown[ 50 ] = getValue( rootSettings, "ShowGeodeticSats", 0, true );
                satellitesShown[ 51 ] = getValue( rootSettings, "ShowEngineeringSats", 0, true );
                satellitesShown[ 52 ] = getValue( rootSettings, "ShowEducationSats", 0, true );
                satellitesShown[ 59 ] = getValue( rootSettings, "ShowMiscellaneousMilitarySats", 0, false );
                satellitesShown[ 60 ] = getValue( rootSettings, "ShowRadarCalibrationSats", 0, false );
                satellitesShown[ 61 ] = getValue( rootSettings, "ShowCubeSats", 0, true );
                satellitesShown[ 67 ] = getValue( rootSettings, "ShowElysiumSats", 0, true );
                satellitesShown[ 68 ] = getValue( rootSettings, "ShowUserSats", 0, true );

                // Read last so perspectiveData points at one of the sets just filled; a value
                // outside 1 to 4 leaves perspectiveData on its previous set.
                setChartPerspective( getValue( rootSettings, "ChartPerspective", 0, 2 ) );
            }
        }

        // Set after the lock is released, once every value has been read.
        settingsLoaded = true;
    }

	/**
	 * Slot objects are replaced, not reused, on each defaults read, so references taken from
	 * getFOV before such a read no longer match the array afterwards.
	 */
	FOVInfo fovInfo[] = null;

	// Read settings
	public void readFromDefaults() {
		// When assetsDownloaded is false the method returns without reading, leaving every field
		// as it was.
		if (AssetUpdater.assetsDownloaded(skySafari)) {
			// The flag makes readFromCSettings rebuild the equipment lists and FOV slots; it is
			// cleared right after, so later readFromFile calls for other files leave them alone.
			readingFromDefaults = true;
			File baseFile = Utility.savedSettingsDir();
			// Guide settings have their own file, chosen by the static flag.
			File file = new File(baseFile, guideSettings ?
								 "[GuideSettings].skyset" :
								 "[CurrentSettings].skyset");
			readFromFile(file);
			readingFromDefaults = false;
			// Built-in equipment is created only when all four lists are empty after the read,
			// e.g. on first run or from a file with no equipment.
			if (scopes.size() == 0 && eyepieces.size() == 0 &&
				binoculars.size() == 0 && cameras.size() == 0) {
				// Create default telescopes and eyepieces
				EquipmentTelescope scope1 = new EquipmentTelescope();
				scope1.name = "100 mm Refractor";
				scope1.aperture = 100.0f;
				scope1.focalLength = 700.0f;
				scopes.add(scope1);
				EquipmentTelescope scope2 = new EquipmentTelescope();
				scope2.name = "8\" Dobsonian";
				scope2.aperture = 200.0f;
				scope2.focalLength = 1200.0f;
				scopes.add(scope2);
				EquipmentTelescope scope3 = new EquipmentTelescope();
				scope3.name = "10\" SCT";
				scope3.aperture = 254.0f;
				// 10 × 254 = 2540 mm focal length.
				scope3.focalLength = 10.0f * scope3.aperture;
				scopes.add(scope3);

				EquipmentEyepiece eyepiece1 = new EquipmentEyepiece();
				eyepiece1.name = "10mm Plossl";
				eyepiece1.focalLength = 10.0f;
				eyepiece1.apparentFOV = 50.0f;
				eyepieces.add(eyepiece1);
				EquipmentEyepiece eyepiece2 = new EquipmentEyepiece();
				eyepiece2.name = "24mm Plossl";
				eyepiece2.focalLength = 24.0f;
				eyepiece2.apparentFOV = 50.0f;
				eyepieces.add(eyepiece2);
				// Create default binoculars
				EquipmentBinocular bino1 = new EquipmentBinocular();
				bino1.name = "10x50 Binocular";
				bino1.fieldOfView = 6.0f;
				bino1.aperture = 50.0f;
				bino1.magnification = 10.0f;
				binoculars.add(bino1);

				EquipmentBinocular bino2 = new EquipmentBinocular();
				bino2.name = "7x42 Finder";
				bino2.fieldOfView = 7.5f;
				bino2.aperture = 42.0f;
				bino2.magnification = 7.0f;
				binoculars.add(bino2);

				EquipmentCamera camera1 = new EquipmentCamera();
				camera1.name = "CCD Camera";
				camera1.sensorHeight = 20.0f;
				camera1.sensorWidth = 30.0f;
				cameras.add(camera1);

				EquipmentCamera camera2 = new EquipmentCamera();
				camera2.name = "CCD Guide Chip";
				camera2.sensorHeight = 5.0f;
				camera2.sensorWidth = 8.0f;
				camera2.sensorOffsetX = 0.0f;
				// 20 / 2 + 5 = 15, half the main sensor height plus the guide chip's own height.
				camera2.sensorOffsetY = camera1.sensorHeight / 2.0f + camera2.sensorHeight;
				cameras.add(camera2);

				// Slots 3 and 4 get the first scope with each camera; the read above has just
				// rebuilt fovInfo, so these slots exist.
				fovInfo[3].setScope(scopes.get(0));
				fovInfo[3].setCamera(cameras.get(0));
				fovInfo[4].setScope(scopes.get(0));
				fovInfo[4].setCamera(cameras.get(1));

			}
		}
	}


	/**
	 * Parses the file into a tree, or starts from an empty root when parsing fails, so a missing
	 * file still applies every default value; the tree is destroyed after reading and the UI
	 * refreshed with a location request allowed. Returns whether the file exists, not whether it
	 * parsed.
	 */
	public boolean readFromFile(File file) {
		long settingsPtr = readCSettingsFromPath(file.getAbsolutePath());
		if (settingsPtr == 0)
			settingsPtr = createCSettings("", "");
		if (settingsPtr != 0) {
			readFromCSettings(settingsPtr);
			destroyCSettings(settingsPtr);
			updateUIAfterReadingSettings(true);
		}
		return file.exists();
	}

	// Stores one field-of-view entry as a child object of the given settings tree
	private void saveFOV(FOVInfo info, long rootSettings) {
		// indexOf compares with equals and gives -1 for null or for an item no longer in its list;
		// readFOV treats -1 as no equipment.
		int binoculars = this.binoculars.indexOf(info.getBino());
		int camera = this.cameras.indexOf(info.getCamera());
		int eyepiece = this.eyepieces.indexOf(info.getEyepiece());
		int scope = this.scopes.indexOf(info.getScope());

		// The child is created with the on flag as its first entry, the rest are appended, and it
		// is attached under ScopeFOV, so saving five slots appends five children in slot order.
		long settings = createCSettings("ScopeFOVOn",
										info.isFovOn() ? "true" : "false");
		if (settings != 0) {
			addValue(settings, "ScopeFOVScopeIndex", scope);
			addValue(settings, "ScopeFOVEyepieceIndex", eyepiece);
			addValue(settings, "ScopeFOVBinoIndex", binoculars);
			addValue(settings, "ScopeFOVCameraIndex", camera);
			addValue(settings, "ScopeFOVUseCustomKey", info.isUseCustomFOV());
			addValue(settings, "ScopeFOVCustomValueKey", info.getCustomFOV());
			addObject(rootSettings, "ScopeFOV", settings);
		}
	}

	/**
	 * Static: one switch for every instance and for the static file helpers, choosing which
	 * defaults file readFromDefaults, saveToDefaults and updateSelectedObjectInDefaults use.
	 */
	private static boolean guideSettings = false;


	/**
	 * True only during readFromDefaults' call to readFromFile; it is also passed to
	 * SkyChart.readFromSettings.
	 */
	private boolean readingFromDefaults = false;

    /**
     * Written as the value of the root tree's first entry; readFromCSettings does not check it.
     */
    private static final String VERSION = "3.0";

    /**
     * Builds a new tree in memory from SkyChart and every field and returns its handle, which the
     * caller owns and must destroy, as saveToFile does; returns 0 only when the root cannot be
     * created.
     */
    private long saveToCSettings() {
        Log.i(TAG, "saveToCSettings");
        long rootSettingsPtr = createCSettings("SkySafariSettingsVersion", VERSION);
        if (rootSettingsPtr == 0)
            return 0;

        // SkyChart adds its own entries first; the values below are appended after them.
        SkyChart.writeToSettings(rootSettingsPtr, true, false);

        addValue(rootSettingsPtr, "SavedSettingsName", savedSettingsName);
        addValue(rootSettingsPtr, "SavedSettingsDescription", savedSettingsDescription);

        addValue(rootSettingsPtr, "LocationName", locationName);

        addValue(rootSettingsPtr, "RealTime", realTime);

        addValue(rootSettingsPtr, "SoundEffects", soundEffects);

        // "TiltToUseCompass" is written from tiltForCompass here and again further down with the same
        // value, so both entries always agree.
        addValue(rootSettingsPtr, "TiltToUseCompass", tiltForCompass);
        addValue(rootSettingsPtr, "ShowAnimation", showAnimation);
        addValue(rootSettingsPtr, "PreventSleep", preventAutoLock);
        addValue(rootSettingsPtr, "ShowFPS", showFPS);

        addValue(rootSettingsPtr, "ColorStyle", colorStyle);

        addValue(rootSettingsPtr, "ScreenBrightness", screenBrightness);

        addValue(rootSettingsPtr, "AllowRotation", allowRotation);
        addValue(rootSettingsPtr, "ToolbarInLandscape", toolbarInLandscape);
        addValue(rootSettingsPtr, "ShowHUDAlways", showHUDAlways);

        addValue(rootSettingsPtr, "TiltToUseCompass", tiltForCompass);

        addValue(rootSettingsPtr, "ScopeType", scopeType);
        addValue(rootSettingsPtr, "ScopeMountType", scopeMountType);
        addValue(rootSettingsPtr, "ScopeReadoutRate", scopeReadoutRate);
        addValue(rootSettingsPtr, "ScopeMotionRate", scopeMotionRate);
        addValue(rootSettingsPtr, "ScopeRAEncoderTickPerRev", scopeRAEncoderTicksPerRev);
        addValue(rootSettingsPtr, "ScopeDecEncoderTickPerRev", scopeDecEncoderTicksPerRev);
        addValue(rootSettingsPtr, "ScopeQueryEncoderTicks", scopeQueryEncoderTicks);
        addValue(rootSettingsPtr, "ScopeCommIPAddress", scopeCommIPAddress);
        addValue(rootSettingsPtr, "ScopeCommPortNum", scopeCommPortNum);
        addValue(rootSettingsPtr, "ScopeSendTimeAndLocation", scopeSendTimeAndLocation);
        addValue(rootSettingsPtr, "ScopeSaveLogFile", scopeSaveLogFile);
        addValue(rootSettingsPtr, "ScopeParked", scopeParked);
        addValue(rootSettingsPtr, "ScopeParkAzimuth", scopeParkAzm);
        addValue(rootSettingsPtr, "ScopeParkAltitude", scopeParkAlt);
        addValue(rootSettingsPtr, "ScopeAutoDetectSkyFi", scopeAutoDetectSkyFi);
        addValue(rootSettingsPtr, "ScopeSkyFiName", scopeSkyFiName);
        addValue(rootSettingsPtr, "ScopeCommunicationMethod", scopeCommMethod);

        addValue(rootSettingsPtr, "ScopeSkyQDHCPClient", scopeSkyQDHCPClient);
        addValue(rootSettingsPtr, "ScopeSkyQGateway", scopeSkyQGateway);
        addValue(rootSettingsPtr, "ScopeSkyQIPAddress", scopeSkyQIPAddress);
        addValue(rootSettingsPtr, "ScopeSkyQNetmask", scopeSkyQNetmask);
        addValue(rootSettingsPtr, "ScopeSkyQPassphrase", scopeSkyQPassphrase);
        addValue(rootSettingsPtr, "ScopeSkyQSSID", scopeSkyQSSID);
        addValue(rootSettingsPtr, "ScopeSkyQUseAccessPoint", scopeSkyQUseAccessPoint);

        // Inverse of the mapping in readFromCSettings: only the two known security constants
        // become words, everything else becomes None.
        String securityStr;
        if (scopeSkyQSecurity == Telescope.SKYQLINK_WEP_SECURITY)
            securityStr = "WEP";
        else if (scopeSkyQSecurity == Telescope.SKYQLINK_WPA_SECURITY)
            securityStr = "WPA";
        else
            securityStr = "None";
        addValue(rootSettingsPtr, "ScopeSkyQSecurity", securityStr);

        // Inverse of the read mapping: 1, 2 and 3 become words and anything else becomes OFF,
        // which reads back as 0.
        if (getScopeCETrackingRate() == 1)
            addValue(rootSettingsPtr, "ScopeCETrackingRate", "Sidereal");
        else if (getScopeCETrackingRate() == 2)
            addValue(rootSettingsPtr, "ScopeCETrackingRate", "Solar");
        else if (getScopeCETrackingRate() == 3)
            addValue(rootSettingsPtr, "ScopeCETrackingRate", "Lunar");
        else
            addValue(rootSettingsPtr, "ScopeCETrackingRate", "OFF");

        addValue(rootSettingsPtr, "ScopeCETrackRAOnly", scopeCETrackRAOnly);
        addValue(rootSettingsPtr, "ScopeCESlewLimitMin", scopeCESlewLimitMin);
        addValue(rootSettingsPtr, "ScopeCESlewLimitMax", scopeCESlewLimitMax);
        addValue(rootSettingsPtr, "ScopeCETelescopeModel", scopeCETelescopeModel);
        addValue(rootSettingsPtr, "ScopeCEAlignmentType", scopeCEAlignmentType);
        addValue(rootSettingsPtr, "ScopeCEWedgeAlignment", scopeCEWedgeAlignment);
        addValue(rootSettingsPtr, "ScopeCECordWrapEnabled", scopeCECordWrapEnabled);
        addValue(rootSettingsPtr, "ScopeCEHibernateEnabled", scopeCEHibernateEnabled);
        addValue(rootSettingsPtr, "ScopeCEHomePositionRA", scopeCEHomePositionRA);
        addValue(rootSettingsPtr, "ScopeCEHomePositionDec", scopeCEHomePositionDec);
        addValue(rootSettingsPtr, "ScopeCEXCen", scopeCEXcen);
        addValue(rootSettingsPtr, "ScopeCEYcen", scopeCEYcen);
        addValue(rootSettingsPtr, "ScopeCECalRequired", scopeCEStarSenseCalRequired);
        addValue(rootSettingsPtr, "ScopeCEStarSenseWedgeEnabled", scopeCEStarSenseWedgeEnabled);

        // Five FOV children in slot order; every slot must be non-null, which holds after a
        // defaults read.
        for (int i = 0; i < 5; i++)
            saveFOV(fovInfo[i], rootSettingsPtr);

        addValue(rootSettingsPtr, "ScopeDrawTelrad", scopeDrawTelrad);
        addValue(rootSettingsPtr, "ScopeDrawCardinalDirections", scopeDrawCardinalDirections);
        addValue(rootSettingsPtr, "ScopeLabelFOVs", scopeLabelFOVs);
        addValue(rootSettingsPtr, "ScopeDrawCrosshairs", scopeDrawCrosshairs);
        addValue(rootSettingsPtr, "ScopeDrawWhenDisconnected", scopeDrawWhenDisconnected);

        addValue(rootSettingsPtr, "ScopeFieldRotation", scopeFieldRotation);

        addValue(rootSettingsPtr, "ScopeCoordSystem", scopeCoordSystem);

        int i;
        // Equipment is written in list order, which the FOV positions just saved refer to; each
        // child starts with its name entry.
        for (i = 0; i < scopes.size(); i++) {
            EquipmentTelescope scope = scopes.get(i);
            long pScopeSettings = createCSettings("EquipmentScopeName", scope.name);
            if (pScopeSettings != 0) {
                addValue(pScopeSettings, "EquipmentJustCreated", scope.justCreated);
                addValue(pScopeSettings, "EquipmentScopeAperture", scope.aperture);
                addValue(pScopeSettings, "EquipmentScopeFocalLength", scope.focalLength);
                addObject(rootSettingsPtr, "EquipmentScope", pScopeSettings);
            }
        }
        for (i = 0; i < eyepieces.size(); i++) {
            EquipmentEyepiece eyepiece = eyepieces.get(i);
            long pEyepieceSettings = createCSettings("EquipmentEyepieceName", eyepiece.name);
            if (pEyepieceSettings != 0) {
                addValue(pEyepieceSettings, "EquipmentJustCreated", eyepiece.justCreated);
                addValue(pEyepieceSettings, "EquipmentEyepieceFocalLength", eyepiece.focalLength);
                addValue(pEyepieceSettings, "EquipmentEyepieceAFOV", eyepiece.apparentFOV);
                addObject(rootSettingsPtr, "EquipmentEyepiece", pEyepieceSettings);
            }
        }
        for (i = 0; i < binoculars.size(); i++) {
            EquipmentBinocular binocular = binoculars.get(i);
            long pBinocularSettings = createCSettings("EquipmentBinocularName", binocular.name);
            if (pBinocularSettings != 0) {
                addValue(pBinocularSettings, "EquipmentJustCreated", binocular.justCreated);
                addValue(pBinocularSettings, "EquipmentBinocularAperture", binocular.aperture);
                addValue(pBinocularSettings, "EquipmentBinocularMag", binocular.magnification);
                addValue(pBinocularSettings, "EquipmentBinocularFOV", binocular.fieldOfView);
                addObject(rootSettingsPtr, "EquipmentBinocular", pBinocularSettings);
            }
        }
        for (i = 0; i < cameras.size(); i++) {
            EquipmentCamera camera = cameras.get(i);
            long pCameraSettings = createCSettings("EquipmentCameraName", camera.name);
            if (pCameraSettings != 0) {
                addValue(pCameraSettings, "EquipmentJustCreated", camera.justCreated);
                addValue(pCameraSettings, "EquipmentCameraWidth", camera.sensorWidth);
                addValue(pCameraSettings, "EquipmentCameraHeight", camera.sensorHeight);
                addValue(pCameraSettings, "EquipmentCameraOffsetX", camera.sensorOffsetX);
                addValue(pCameraSettings, "EquipmentCameraOffsetY", camera.sensorOffsetY);
                addObject(rootSettingsPtr, "EquipmentCamera", pCameraSettings);
            }
        }

        addValue(rootSettingsPtr, "LastAnnouncement", lastAnnouncement);

        addValue(rootSettingsPtr, "SettingsSection", selectedSettingsSection);
        addValue(rootSettingsPtr, "SettingsRow", selectedSettingsRow);

        addValue(rootSettingsPtr, "TimeFlowVisible", timeFlowVisible);
        addValue(rootSettingsPtr, "TimeFlowIndex", timeFlowIndex);
        addValue(rootSettingsPtr, "TimeFlowMultiplier", timeFlowMultiplier);
        addValue(rootSettingsPtr, "TimeFlowLoopAt", timeFlowLoopAtJD);
        addValue(rootSettingsPtr, "TimeFlowLoopTo", timeFlowLoopToJD);
        addValue(rootSettingsPtr, "TimeFlowSignStartup", timeFlowSignStartup);

        addValue(rootSettingsPtr, "ScopeControlVisible", scopeControlVisible);

        // Same condition as the read, so the stashed options round-trip only outside the satellite
        // variant.
        if (!SkySafariActivity.IS_SAT_APP) {
            addValue(rootSettingsPtr, "SSSaveDisplayCoordSystem", ssSaveDisplayCoordSystem);
            addValue(rootSettingsPtr, "SSSaveDisplayFOV", ssSaveDisplayFOV);
            addValue(rootSettingsPtr, "SSSaveDisplayCenterLat", ssSaveDisplayCenterLat);
            addValue(rootSettingsPtr, "SSSaveDisplayCenterLon", ssSaveDisplayCenterLon);
            addValue(rootSettingsPtr, "SSSaveShowPlanetOrbits", ssSaveShowPlanetOrbits);
            addValue(rootSettingsPtr, "SSSaveShowSelectedObjectPath", ssSaveShowSelectedObjectPath);
            addValue(rootSettingsPtr, "SSSaveShowMoonOrbits", ssSaveShowMoonOrbits);
            addValue(rootSettingsPtr, "SSSavePlanetMagLimitKey", ssSavePlanetMagnitudeLimit);
            addValue(rootSettingsPtr, "SSSaveShowConstellations", ssSaveShowConstellations);
            addValue(rootSettingsPtr, "SSSaveShowConstellationNames", ssSaveShowConstellationNames);
            addValue(rootSettingsPtr, "SSSaveShowDeepSkyObjects", ssSaveShowDeepSkyObjects);
            addValue(rootSettingsPtr, "SSSaveShowDeepSkyImages", ssSaveShowDeepSkyImages);
            addValue(rootSettingsPtr, "SSSaveShowStarNames", ssSaveShowStarNames);
            addValue(rootSettingsPtr, "SSSaveShowZenith", ssSaveShowZenith);
            addValue(rootSettingsPtr, "SSSaveShowMeridian", ssSaveShowMeridian);
        }

        // Each int code is turned back into the string form that readFromCSettings converts on
        // load.
        String sortStr;
        sortStr = ListSettingsActivity.stringForSortType(tonightsBestSort);
        addValue(rootSettingsPtr, "TonightsBestSort", sortStr);
        sortStr = ListSettingsActivity.stringForSortType(planetsSort);
        addValue(rootSettingsPtr, "PlanetsSort", sortStr);
        sortStr = ListSettingsActivity.stringForSortType(moonsSort);
        addValue(rootSettingsPtr, "MoonsSort", sortStr);
        sortStr = ListSettingsActivity.stringForSortType(asteroidsSort);
        addValue(rootSettingsPtr, "AsteroidsSort", sortStr);
        sortStr = ListSettingsActivity.stringForSortType(cometsSort);
        addValue(rootSettingsPtr, "CometsSort", sortStr);
        sortStr = ListSettingsActivity.stringForSortType(satellitesSort);
        addValue(rootSettingsPtr, "SatellitesSort", sortStr);
        sortStr = ListSettingsActivity.stringForSortType(namedStarsSort);
        addValue(rootSettingsPtr, "NamedStarsSort", sortStr);
        sortStr = ListSettingsActivity.stringForSortType(brightestStarsSort);
        addValue(rootSettingsPtr, "BrightestStarsSort", sortStr);
        sortStr = ListSettingsActivity.stringForSortType(nearestStarsSort);
        addValue(rootSettingsPtr, "NearestStarsSort", sortStr);
        sortStr = ListSettingsActivity.stringForSortType(doubleStarsSort);
        addValue(rootSettingsPtr, "DoubleStarsSort", sortStr);
        sortStr = ListSettingsActivity.stringForSortType(variableStarsSort);
        addValue(rootSettingsPtr, "VariableStarsSort", sortStr);
        sortStr = ListSettingsActivity.stringForSortType(deepSkySort);
        addValue(rootSettingsPtr, "DeepSkySort", sortStr);
        sortStr = ListSettingsActivity.stringForSortType(messierSort);
        addValue(rootSettingsPtr, "MessierSort", sortStr);
        sortStr = ListSettingsActivity.stringForSortType(caldwellSort);
        addValue(rootSettingsPtr, "CaldwellSort", sortStr);
        sortStr = ListSettingsActivity.stringForSortType(constellationsSort);
        addValue(rootSettingsPtr, "ConstellationsSort", sortStr);
        sortStr = ListSettingsActivity.stringForSortType(asterismsSort);
        addValue(rootSettingsPtr, "AsterismsSort", sortStr);
        sortStr = ListSettingsActivity.stringForSortType(meteorShowersSort);
        addValue(rootSettingsPtr, "MeteorShowersSort", sortStr);

        // Per-perspective options, list options, the four perspective sets and satellite groups
        // are written only in the satellite variant, matching the read.
        if (SkySafariActivity.IS_SAT_APP) {
            addValue(rootSettingsPtr, "ShowSelectedOnlySky", showSelectedOnlySky);

            addValue(rootSettingsPtr, "ShowPlanetPhasesOrbit", showPlanetPhasesOrbit);
            addValue(rootSettingsPtr, "ShowPlanetSurfaceFeaturesOrbit", showPlanetSurfaceFeaturesOrbit);
            addValue(rootSettingsPtr, "ShowPlanetAtmospheresOrbit", showPlanetAtmospheresOrbit);
            addValue(rootSettingsPtr, "ShowSelectedOnlyOrbit", showSelectedOnlyOrbit);
            addValue(rootSettingsPtr, "ShowSatelliteNamesOrbit", showSatelliteNamesOrbit);

            addValue(rootSettingsPtr, "ShowPlanetPhasesSat", showPlanetPhasesSat);
            addValue(rootSettingsPtr, "ShowPlanetSurfaceFeaturesSat", showPlanetSurfaceFeaturesSat);
            addValue(rootSettingsPtr, "ShowPlanetAtmospheresSat", showPlanetAtmospheresSat);
            addValue(rootSettingsPtr, "ShowSelectedOnlySat", showSelectedOnlySat);

            addValue(rootSettingsPtr, "ShowPlanetPhasesGround", showPlanetPhasesGround);
            addValue(rootSettingsPtr, "ShowPlanetSurfaceFeaturesGround", showPlanetSurfaceFeaturesGround);
            addValue(rootSettingsPtr, "ShowPlanetAtmospheresGround", showPlanetAtmospheresGround);
            addValue(rootSettingsPtr, "ShowSelectedOnlyGround", showSelectedOnlyGround);
            addValue(rootSettingsPtr, "ShowSatelliteNamesGround", showSatelliteNamesGround);

            addValue(rootSettingsPtr, "ChartPerspective", chartPerspective);
            addValue(rootSettingsPtr, "WarningTime", warningTime);
            addValue(rootSettingsPtr, "ShowVisiblePassesOnly", showVisiblePassesOnly);
            addValue(rootSettingsPtr, "SortListBy", sortListBy);

            addValue(rootSettingsPtr, "DisplayCenterLonSky", skyPerspectiveData.displayCenterLon);
            addValue(rootSettingsPtr, "DisplayCenterLatSky", skyPerspectiveData.displayCenterLat);
            addValue(rootSettingsPtr, "DisplayFOVSky", skyPerspectiveData.displayFOV);
            addValue(rootSettingsPtr, "HomePlanetDistanceSky", skyPerspectiveData.homeOffsetDistance);
            addValue(rootSettingsPtr, "HomePlanetLatitudeSky", skyPerspectiveData.homeOffsetLatitude);
            addValue(rootSettingsPtr, "HomePlanetLongitudeSky", skyPerspectiveData.homeOffsetLongitude);
            addValue(rootSettingsPtr, "DisplayCenterLonOrbit", orbitPerspectiveData.displayCenterLon);
            addValue(rootSettingsPtr, "DisplayCenterLatOrbit", orbitPerspectiveData.displayCenterLat);
            addValue(rootSettingsPtr, "DisplayFOVOrbit", orbitPerspectiveData.displayFOV);
            addValue(rootSettingsPtr, "HomePlanetDistanceOrbit", orbitPerspectiveData.homeOffsetDistance);
            addValue(rootSettingsPtr, "HomePlanetLatitudeOrbit", orbitPerspectiveData.homeOffsetLatitude);
            addValue(rootSettingsPtr, "HomePlanetLongitudeOrbit", orbitPerspectiveData.homeOffsetLongitude);
            addValue(rootSettingsPtr, "DisplayCenterLonSatellite", satellitePerspectiveData.displayCenterLon);
            addValue(rootSettingsPtr, "DisplayCenterLatSatellite", satellitePerspectiveData.displayCenterLat);
            addValue(rootSettingsPtr, "DisplayFOVSatellite", satellitePerspectiveData.displayFOV);
            addValue(rootSettingsPtr, "HomePlanetDistanceSatellite", satellitePerspectiveData.homeOffsetDistance);
            addValue(rootSettingsPtr, "HomePlanetLatitudeSatellite", satellitePerspectiveData.homeOffsetLatitude);
            addValue(rootSettingsPtr, "HomePlanetLongitudeSatellite", satellitePerspectiveData.homeOffsetLongitude);
            addValue(rootSettingsPtr, "DisplayCenterLonGround", groundPerspectiveData.displayCenterLon);
            addValue(rootSettingsPtr, "DisplayCenterLatGround", groundPerspectiveData.displayCenterLat);
            addValue(rootSettingsPtr, "DisplayFOVGround", groundPerspectiveData.displayFOV);
            addValue(rootSettingsPtr, "HomePlanetDistanceGround", groundPerspectiveData.homeOffsetDistance);
            addValue(rootSettingsPtr, "HomePlanetLatitudeGround", groundPerspectiveData.homeOffsetLatitude);
            addValue(rootSettingsPtr, "HomePlanetLongitudeGround", groundPerspectiveData.homeOffsetLongitude);

            // Indices are satellite category numbers
            addValue(rootSettingsPtr, "ShowNewlyLaunchedSats", satellitesShown[0]);
            // Same index-to-key pairings as in readFromCSettings; a pairing changed in only one
            // place swaps groups after a save and reload.
            addValue(rootSettingsPtr, "ShowSpaceStationsSats", satellitesShown[1]);
            addValue(rootSettingsPtr, "ShowVisualSats", satellitesShown[2]);
            addValue(rootSettingsPtr, "ShowWeatherSats", satellitesShown[9]);
            addValue(rootSettingsPtr, "ShowNOAASats", satellitesShown[10]);
            addValue(rootSettingsPtr, "ShowGOESSats", satellitesShown[11]);
            addValue(rootSettingsPtr, "ShowEarthResourcesSats", satellitesShown[12]);
            addValue(rootSettingsPtr, "ShowSearchAndRescueSats", satellitesShown[13]);
            addValue(rootSettingsPtr, "ShowDisasterMonitoringSats", satellitesShown[14]);
            addValue(rootSettingsPtr, "ShowTDRSSats", satellitesShown[15]);
            addValue(rootSettingsPtr, "ShowGeostationarySats", satellitesShown[19]);
            addValue(rootSettingsPtr, "ShowIntelsatSats", satellitesShown[20]);
            addValue(rootSettingsPtr, "ShowGorizontSats", satellitesShown[21]);
            addValue(rootSettingsPtr, "ShowRadugaSats", satellitesShown[22]);
            addValue(rootSettingsPtr, "ShowMolniyaSats", satellitesShown[23]);
            addValue(rootSettingsPtr, "ShowIridiumSats", satellitesShown[24]);
            addValue(rootSettingsPtr, "ShowOrbcommSats", satellitesShown[25]);
            addValue(rootSettingsPtr, "ShowGlobalstarSats", satellitesShown[26]);
            addValue(rootSettingsPtr, "ShowAmateurRadioSats", satellitesShown[27]);
            addValue(rootSettingsPtr, "ShowExperimentalSats", satellitesShown[28]);
            addValue(rootSettingsPtr, "ShowOtherCommSats", satellitesShown[29]);
            addValue(rootSettingsPtr, "ShowGPSSats", satellitesShown[39]);
            addValue(rootSettingsPtr, "ShowGlonassSats", satellitesShown[40]);
            addValue(rootSettingsPtr, "ShowGalileoSats", satellitesShown[41]);
            addValue(rootSettingsPtr, "ShowSatelliteBasedAugmentationSystemSats", satellitesShown[42]);
            addValue(rootSettingsPtr, "ShowNavyNavigationSatelliteSystemSats", satellitesShown[43]);
            addValue(rootSettingsPtr, "ShowRussianLEONavigationSats", satellitesShown[44]);
            addValue(rootSettingsPtr, "ShowSpaceAndEarthScienceSats", satellitesShown[49]);
            addValue(rootSettingsPtr, "ShowGeodeticSats", satellitesShown[50]);
            addValue(rootSettingsPtr, "ShowEngineeringSats", satellitesShown[51]);
            addValue(rootSettingsPtr, "ShowEducationSats", satellitesShown[52]);
            addValue(rootSettingsPtr, "ShowMiscellaneousMilitarySats", satellitesShown[59]);
            addValue(rootSettingsPtr, "ShowRadarCalibrationSats", satellitesShown[60]);
            addValue(rootSettingsPtr, "ShowCubeSats", satellitesShown[61]);
            addValue(rootSettingsPtr, "ShowElysiumSats", satellitesShown[67]);
            addValue(rootSettingsPtr, "ShowUserSats", satellitesShown[68]);
        }

        // The caller owns the returned tree.
        return rootSettingsPtr;
    }

    // This is the method you should use to save the current settings to their default file.
    public void saveToDefaults() {
        // Like readFromDefaults, skipped entirely until assets are downloaded, so early calls save
        // nothing.
        if (AssetUpdater.assetsDownloaded(skySafari)) {
            File userDir = Utility.savedSettingsDir();
            String s = (guideSettings)
                   ? "[GuideSettings].skyset"
                   : "[CurrentSettings].skyset";
            File file = new File(userDir, s);
            saveToFile(file);
        }
    }

    // This is a generic method for saving the current settings to any file.
    public void saveToFile(File file) {
        // Builds the tree, writes it to the given path, then frees it, so the tree never outlives
        // this call.
        long rootSettingsPtr = saveToCSettings();
        writeCSettingsToPath(rootSettingsPtr, file.getAbsolutePath(), 0);
        destroyCSettings(rootSettingsPtr);
    }

    public void setAllowRotation(boolean allowRotation) {
        this.allowRotation = allowRotation;
    }

    public void setAsterismsSort(int asterismsSort) {
        this.asterismsSort = asterismsSort;
    }

    public void setAsteroidsSort(int asteroidsSort) {
        this.asteroidsSort = asteroidsSort;
    }

    public void setBrightestStarsSort(int brightestStarsSort) {
        this.brightestStarsSort = brightestStarsSort;
    }

    public void setCaldwellSort(int caldwellSort) {
        this.caldwellSort = caldwellSort;
    }

    // Perspectives: 1 = sky, 2 = orbit, 3 = satellite, 4 = ground.
    public void setChartPerspective(int perspective) {
        // Any other number is stored but leaves perspectiveData on its previous set, so
        // chartPerspective and perspectiveData can then disagree.
        chartPerspective = perspective;
        if (chartPerspective == 1) {
            perspectiveData = skyPerspectiveData;
        } else if (chartPerspective == 2) {
            perspectiveData = orbitPerspectiveData;
        } else if (chartPerspective == 3) {
            perspectiveData = satellitePerspectiveData;
        } else if (chartPerspective == 4) {
            perspectiveData = groundPerspectiveData;
        }
    }

    /**
     * Always stores the style but applies it only when connected: in night vision style 2 picks
     * theme 4 and every other style theme 3; otherwise styles 0 to 2 pick the same-numbered theme
     * and other values change no theme. While connected, the window tint and activity theme are
     * refreshed in every case.
     */
    public void setColorStyle(int colorStyle) {
        this.colorStyle = colorStyle;
        if (connected) {
            if (SkySafariActivity.isNightVision()) {
                if (colorStyle == 2) {
                    SkyChart.setColorTheme(4);
                } else {
                    SkyChart.setColorTheme(3);
                }
            } else {
                if (colorStyle == 0) {
                    SkyChart.setColorTheme(0);
                } else if (colorStyle == 1) {
                    SkyChart.setColorTheme(1);
                } else if (colorStyle == 2) {
                    SkyChart.setColorTheme(2);
                }
            }
            SkySafariActivity.setWindowTintColor(colorStyle);
            if (skySafari != null) {
                skySafari.adjustUIForAppTheme();
            }
        }
    }

    public void setCometsSort(int cometsSort) {
        this.cometsSort = cometsSort;
    }

    public void setCompassLandscapeAlert(boolean compassLandscapeAlert) {
        this.compassLandscapeAlert = compassLandscapeAlert;
    }

    public void setConstellationsSort(int constellationsSort) {
        this.constellationsSort = constellationsSort;
    }

    public void setDeepSkySort(int deepSkySort) {
        this.deepSkySort = deepSkySort;
    }

    /**
     * Takes degrees; the satellite variant stores it in the current perspective, while other
     * variants move SkyChart's centre at once, keeping its longitude.
     */
    public void setDisplayCenterLat(float displayCenterLat) {
        if (SkySafariActivity.IS_SAT_APP) {
            perspectiveData.displayCenterLat = displayCenterLat;
        } else {
            SkyChart.setChartCenter(SkyChart.getCenterLongitude(), AstroLib.DEG_TO_RAD(displayCenterLat));
        }
    }

    /**
     * Takes degrees; other variants keep SkyChart's current latitude and convert only the
     * longitude.
     */
    public void setDisplayCenterLon(float displayCenterLon) {
        if (SkySafariActivity.IS_SAT_APP) {
            perspectiveData.displayCenterLon = displayCenterLon;
        } else {
            SkyChart.setChartCenter(AstroLib.DEG_TO_RAD(displayCenterLon), SkyChart.getCenterLatitude());
        }
    }

    public void setDoubleStarsSort(int doubleStarsSort) {
        this.doubleStarsSort = doubleStarsSort;
    }

    /**
     * Must be set before readFromDefaults or saveToDefaults to select the guide file; it affects
     * every instance.
     */
    public static void setGuideSettings(boolean guideSettings) {
        Settings.guideSettings = guideSettings;
    }

    /**
     * The satellite variant stores the offset in the current perspective; others set it on
     * SkyChart directly, so the two variants keep this value in different places.
     */
    public void setHomeOffsetDistance(double homeOffsetDistance) {
        if (SkySafariActivity.IS_SAT_APP) {
            perspectiveData.homeOffsetDistance = homeOffsetDistance;
        } else {
            SkyChart.setHomeOffsetDistance(homeOffsetDistance);
        }
    }

    public void setHomeObjectID(SkyObjectID homeObjectID) {
        SkyChart.setHomeObjectID(homeObjectID);
    }

    public void setHomeOffsetLatitude(double homeOffsetLatitude) {
        if (SkySafariActivity.IS_SAT_APP) {
            perspectiveData.homeOffsetLatitude = homeOffsetLatitude;
        } else {
            SkyChart.setHomeOffsetLatitude(homeOffsetLatitude);
        }
    }

    public void setHomeObjectLocked(boolean homeObjectLocked) {
        SkyChart.setHomeObjectLocked(homeObjectLocked);
    }

    public void setHomeOffsetLongitude(double homeOffsetLongitude) {
        if (SkySafariActivity.IS_SAT_APP) {
            perspectiveData.homeOffsetLongitude = homeOffsetLongitude;
        } else {
            SkyChart.setHomeOffsetLongitude(homeOffsetLongitude);
        }
    }

    public void setLastAnnouncement(String lastAnnouncement) {
        this.lastAnnouncement = lastAnnouncement;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public void setMessierSort(int messierSort) {
        this.messierSort = messierSort;
    }

    public void setMeteorShowersSort(int meteorsSort) {
        this.meteorShowersSort = meteorsSort;
    }

    public void setMoonsSort(int moonsSort) {
        this.moonsSort = moonsSort;
    }

    public void setNamedStarsSort(int namedStarsSort) {
        this.namedStarsSort = namedStarsSort;
    }

    public void setNearestStarsSort(int nearestStarsSort) {
        this.nearestStarsSort = nearestStarsSort;
    }

    public void setPlanetsSort(int planetsSort) {
        this.planetsSort = planetsSort;
    }

    /**
     * Writes the activity's static keepScreenOn flag whether or not an activity is attached.
     */
    public void setPreventAutoLock(boolean preventAutoLock) {
        this.preventAutoLock = preventAutoLock;
        SkySafariActivity.keepScreenOn = preventAutoLock;
    }

    /**
     * Turning real time on moves the activity to the current UTC Julian date and starts its update
     * timer; turning it off only stops the timer and leaves the date where it is. Without an
     * activity only the field changes.
     */
    public void setRealTime(boolean realTime) {
        this.realTime = realTime;
        if (skySafari != null) {
            if (realTime) {
                double jd = AstroLib.AACurrentUTC();
                skySafari.setJulianDate(jd);
                skySafari.startUpdateTimer();
            } else {
                skySafari.stopUpdateTimer();
            }
        }
    }

    /**
     * Keeps the caller's array itself, so later changes by either side are seen by both; it must
     * have an entry for every category index used when reading and saving, up to 68.
     */
    public void setSatellitesShown(boolean[] satellitesShown) {
        this.satellitesShown = satellitesShown;
    }

    public void setSatellitesSort(int satellitesSort) {
        this.satellitesSort = satellitesSort;
    }

    public void setSavedSettingsDescription(String savedSettingsDescription) {
        this.savedSettingsDescription = savedSettingsDescription;
    }

    public void setSavedSettingsName(String savedSettingsName) {
        this.savedSettingsName = savedSettingsName;
    }

    public void setScopeAutoDetectSkyFi(boolean scopeAutoDetectSkyFi) {
        this.scopeAutoDetectSkyFi = scopeAutoDetectSkyFi;
    }

    public void setScopeCEAlignmentType(int scopeCEAlignmentType) {
        this.scopeCEAlignmentType = scopeCEAlignmentType;
    }

    public void setScopeCECordWrapEnabled(boolean scopeCECordWrapEnabled) {
        this.scopeCECordWrapEnabled = scopeCECordWrapEnabled;
    }

    public void setScopeCEHibernateEnabled(boolean scopeCEHibernateEnabled) {
        this.scopeCEHibernateEnabled = scopeCEHibernateEnabled;
    }

    public void setScopeCEHomePositionRA(float scopeCEHomePositionRA) {
        this.scopeCEHomePositionRA = scopeCEHomePositionRA;
    }

    public void setScopeCEHomePositionDec(float scopeCEHomePositionDec) {
        this.scopeCEHomePositionDec = scopeCEHomePositionDec;
    }

    public void setScopeCESlewLimitMax(int scopeCESlewLimitMax) {
        this.scopeCESlewLimitMax = scopeCESlewLimitMax;
    }

    public void setScopeCESlewLimitMin(int scopeCESlewLimitMin) {
        this.scopeCESlewLimitMin = scopeCESlewLimitMin;
    }

    public void setScopeCEStarSenseCalRequired(boolean scopeCEStarSenseCalRequired) {
        this.scopeCEStarSenseCalRequired = scopeCEStarSenseCalRequired;
    }

    public void setScopeCEStarSenseWedgeEnabled(boolean scopeCEStarSenseWedgeEnabled) {
        this.scopeCEStarSenseWedgeEnabled = scopeCEStarSenseWedgeEnabled;
    }

    public void setScopeCETelescopeModel(int scopeCETelescopeModel) {
        this.scopeCETelescopeModel = scopeCETelescopeModel;
    }

    public void setScopeCETrackingRate(int scopeCETrackingRate) {
        this.scopeCETrackingRate = scopeCETrackingRate;
    }

    public void setScopeCEWedgeAlignment(boolean scopeCEWedgeAlignment) {
        this.scopeCEWedgeAlignment = scopeCEWedgeAlignment;
    }

    public void setScopeCEXcen(int scopeCEXcen) {
        this.scopeCEXcen = scopeCEXcen;
    }

    public void setScopeCEYcen(int scopeCEYcen) {
        this.scopeCEYcen = scopeCEYcen;
    }

    public void setScopeCETrackRAOnly(boolean scopeCETrackRAOnly) {
        this.scopeCETrackRAOnly = scopeCETrackRAOnly;
    }

    public void setScopeCommAutoDetect(boolean scopeCommAutoDetect) {
        this.scopeCommAutoDetect = scopeCommAutoDetect;
    }

    public void setScopeCommIPAddress(String scopeCommIPAddress) {
        this.scopeCommIPAddress = scopeCommIPAddress;
    }

    public void setScopeCommKeepAlive(boolean scopeCommKeepAlive) {
        this.scopeCommKeepAlive = scopeCommKeepAlive;
    }

    public void setScopeCommMethod(int scopeCommMethod) {
        this.scopeCommMethod = scopeCommMethod;
    }

    public void setScopeCommPortNum(int scopeCommPortNum) {
        this.scopeCommPortNum = scopeCommPortNum;
    }

    public void setScopeControlVisible(boolean scopeControlVisible) {
        this.scopeControlVisible = scopeControlVisible;
    }

    /**
     * Tells the scope controller only for the listed variants and only when a controller exists.
     */
    public void setScopeCoordSystem(int scopeCoordSystem) {
        this.scopeCoordSystem = scopeCoordSystem;
        if (skySafari != null) {
            if (CommonActivity.SKY_SAFARI_PLUS
                    || CommonActivity.SKY_SAFARI_PRO
                    || CommonActivity.STAR_SEEK
                    || CommonActivity.STELLA_ACCESS
                    || CommonActivity.SKY_PORTAL) {
                if (skySafari.scopeController != null) {
                    skySafari.scopeController.scopeCoordSystemChanged();
                }
            }
        }
    }

    public void setScopeDecEncoderTicksPerRev(int scopeDecEncoderTicksPerRev) {
        this.scopeDecEncoderTicksPerRev = scopeDecEncoderTicksPerRev;
    }

    /**
     * Forwarded to the telescope layer only when connected; otherwise just stored for saving.
     */
    public void setScopeDrawCardinalDirections(boolean scopeDrawCardinalDirections) {
        this.scopeDrawCardinalDirections = scopeDrawCardinalDirections;
        if (connected) {
            Telescope.setDrawCardinalDirections(scopeDrawCardinalDirections);
        }
    }

    public void setScopeDrawCrosshairs(boolean scopeDrawCrosshairs) {
        this.scopeDrawCrosshairs = scopeDrawCrosshairs;
        if (connected) {
            Telescope.setDrawCrosshairs(scopeDrawCrosshairs);
        }
    }

    /**
     * Forwarded to the chart only when connected.
     */
    public void setScopeDrawTelrad(boolean scopeDrawTelrad) {
        this.scopeDrawTelrad = scopeDrawTelrad;
        if (connected) {
            SkyChart.setDrawTelrad(scopeDrawTelrad);
        }
    }

    public void setScopeDrawWhenDisconnected(boolean scopeDrawWhenDisconnected) {
        this.scopeDrawWhenDisconnected = scopeDrawWhenDisconnected;
        if (connected) {
            SkyChart.setDrawTelescopeWhenDisconnected(scopeDrawWhenDisconnected);
        }
    }

    /**
     * Forwarded to the telescope layer only when connected.
     */
    public void setScopeFieldRotation(float scopeFieldRotation) {
        this.scopeFieldRotation = scopeFieldRotation;
        if (connected) {
            Telescope.setFieldRotation(scopeFieldRotation);
        }
    }

    /**
     * Changing the label flag re-sends every slot when connected, because labels are attached in
     * applyFOV.
     */
    public void setScopeLabelFOVs(boolean scopeLabelFOVs) {
        this.scopeLabelFOVs = scopeLabelFOVs;
        if (connected) {
            applyFOVs();
        }
    }

    public void setScopeMotionRate(int scopeMotionRate) {
        this.scopeMotionRate = scopeMotionRate;
    }

    public void setScopeMountType(int scopeMountType) {
        this.scopeMountType = scopeMountType;
    }

    public void setScopeParkAlt(double scopeParkAlt) {
        this.scopeParkAlt = scopeParkAlt;
    }

    public void setScopeParkAzm(double scopeParkAzm) {
        this.scopeParkAzm = scopeParkAzm;
    }

    public void setScopeParked(boolean scopeParked) {
        this.scopeParked = scopeParked;
    }

    public void setScopeQueryEncoderTicks(boolean scopeQueryEncoderTicks) {
        this.scopeQueryEncoderTicks = scopeQueryEncoderTicks;
    }

    public void setScopeRAEncoderTicksPerRev(int scopeRAEncoderTicksPerRev) {
        this.scopeRAEncoderTicksPerRev = scopeRAEncoderTicksPerRev;
    }

    public void setScopeReadoutRate(int scopeReadoutRate) {
        this.scopeReadoutRate = scopeReadoutRate;
    }

    public void setScopeSaveLogFile(boolean scopeSaveLogFile) {
        this.scopeSaveLogFile = scopeSaveLogFile;
    }

    public void setScopeSendTimeAndLocation(boolean scopeSendTimeAndLocation) {
        this.scopeSendTimeAndLocation = scopeSendTimeAndLocation;
    }

    public void setScopeSkyFiName(String scopeSkyFiName) {
        this.scopeSkyFiName = scopeSkyFiName;
    }

    public void setScopeSkyQDHCPClient(boolean scopeSkyQDHCPClient) {
        this.scopeSkyQDHCPClient = scopeSkyQDHCPClient;
    }

    public void setScopeSkyQGateway(String scopeSkyQGateway) {
        this.scopeSkyQGateway = scopeSkyQGateway;
    }

    public void setScopeSkyQIPAddress(String scopeSkyQIPAddress) {
        this.scopeSkyQIPAddress = scopeSkyQIPAddress;
    }

    public void setScopeSkyQNetmask(String scopeSkyQNetmask) {
        this.scopeSkyQNetmask = scopeSkyQNetmask;
    }

    public void setScopeSkyQPassphrase(String scopeSkyQPassphrase) {
        this.scopeSkyQPassphrase = scopeSkyQPassphrase;
    }

    public void setScopeSkyQSecurity(int scopeSkyQSecurity) {
        this.scopeSkyQSecurity = scopeSkyQSecurity;
    }

    public void setScopeSkyQSSID(String scopeSkyQSSID) {
        this.scopeSkyQSSID = scopeSkyQSSID;
    }

    public void setScopeSkyQUseAccessPoint(boolean scopeSkyQUseAccessPoint) {
        this.scopeSkyQUseAccessPoint = scopeSkyQUseAccessPoint;
    }

    public void setScopeType(int scopeType) {
        this.scopeType = scopeType;
    }

    public void setScreenBrightness(float screenBrightness) {
        this.screenBrightness = screenBrightness;
    }

    public void setSelectedSettingsRow(int selectedSettingsRow) {
        this.selectedSettingsRow = selectedSettingsRow;
    }

    public void setSelectedSettingsSection(int selectedSettingsSection) {
        this.selectedSettingsSection = selectedSettingsSection;
    }

    public void setShowAnimation(boolean value) {
        showAnimation = value;
    }

	public void setShowFPS(boolean showFPS) {
		this.showFPS = showFPS;
	}

	/**
	 * The activity's HUD indicator follows the new value at once when an activity is attached.
	 */
	public void setShowHUDAlways(boolean showHUDAlways) {
		this.showHUDAlways = showHUDAlways;
		if(skySafari != null)
			skySafari.showHUDIndicator(showHUDAlways);
	}

	public void setShowPlanetAtmospheresGround(boolean showPlanetAtmospheresGround) {
		this.showPlanetAtmospheresGround = showPlanetAtmospheresGround;
	}

	public void setShowPlanetAtmospheresOrbit(boolean showPlanetAtmospheresOrbit) {
		this.showPlanetAtmospheresOrbit = showPlanetAtmospheresOrbit;
	}

	public void setShowPlanetAtmospheresSat(boolean showPlanetAtmospheresSat) {
		this.showPlanetAtmospheresSat = showPlanetAtmospheresSat;
	}

	public void setShowPlanetPhasesGround(boolean showPlanetPhasesGround) {
		this.showPlanetPhasesGround = showPlanetPhasesGround;
	}

	public void setShowPlanetPhasesOrbit(boolean showPlanetPhasesOrbit) {
		this.showPlanetPhasesOrbit = showPlanetPhasesOrbit;
	}

	public void setShowPlanetPhasesSat(boolean showPlanetPhasesSat) {
		this.showPlanetPhasesSat = showPlanetPhasesSat;
	}

	public void setShowPlanetSurfaceFeaturesGround(
			boolean showPlanetSurfaceFeaturesGround) {
		this.showPlanetSurfaceFeaturesGround = showPlanetSurfaceFeaturesGround;
	}

	public void setShowPlanetSurfaceFeaturesOrbit(
			boolean showPlanetSurfaceFeaturesOrbit) {
		this.showPlanetSurfaceFeaturesOrbit = showPlanetSurfaceFeaturesOrbit;
	}

	public void setShowPlanetSurfaceFeaturesSat(boolean showPlanetSurfaceFeaturesSat) {
		this.showPlanetSurfaceFeaturesSat = showPlanetSurfaceFeaturesSat;
	}

	public void setShowSatelliteNamesGround(boolean showSatelliteNamesGround) {
		this.showSatelliteNamesGround = showSatelliteNamesGround;
	}
	
	public void setShowSatelliteNamesOrbit(boolean showSatelliteNamesOrbit) {
		this.showSatelliteNamesOrbit = showSatelliteNamesOrbit;
	}
	
	/**
	 * One app variant forces each show-selected-only flag to false, whatever value is passed or
	 * read from a file.
	 */
	public void setShowSelectedOnlyGround(boolean showSelectedOnlyGround) {
	    if(CommonActivity.ELYSIUM)
	        showSelectedOnlyGround = false;
		this.showSelectedOnlyGround = showSelectedOnlyGround;
	}
	
	public void setShowSelectedOnlyOrbit(boolean showSelectedOnlyOrbit) {
	    if(CommonActivity.ELYSIUM)
	        showSelectedOnlyOrbit = false;
		this.showSelectedOnlyOrbit = showSelectedOnlyOrbit;
	}

	public void setShowSelectedOnlySat(boolean showSelectedOnlySat) {
	    if(CommonActivity.ELYSIUM)
	        showSelectedOnlySat = false;
		this.showSelectedOnlySat = showSelectedOnlySat;
	}

	public void setShowSelectedOnlySky(boolean showSelectedOnlySky) {
	    if(CommonActivity.ELYSIUM)
	        showSelectedOnlySky = false;
		this.showSelectedOnlySky = showSelectedOnlySky;
	}

	public void setShowVisiblePassesOnly(boolean showVisiblePassesOnly) {
		this.showVisiblePassesOnly = showVisiblePassesOnly;
	}

	public void setSortListBy(String sortListBy) {
		this.sortListBy = sortListBy;
	}

	public void setSoundEffects(boolean value) {
		soundEffects = value;
	}

	public void setSsSaveDisplayCenterLat(double ssSaveDisplayCenterLat) {
		this.ssSaveDisplayCenterLat = ssSaveDisplayCenterLat;
	}

	public void setSsSaveDisplayCenterLon(double ssSaveDisplayCenterLon) {
		this.ssSaveDisplayCenterLon = ssSaveDisplayCenterLon;
	}

	public void setSsSaveDisplayCoordSystem(int ssSaveDisplayCoordSystem) {
		this.ssSaveDisplayCoordSystem = ssSaveDisplayCoordSystem;
	}

	public void setSsSaveDisplayFOV(double ssSaveDisplayFOV) {
		this.ssSaveDisplayFOV = ssSaveDisplayFOV;
	}

	public void setSsSavePlanetMagnitudeLimit(float ssSavePlanetMagnitudeLimit) {
		this.ssSavePlanetMagnitudeLimit = ssSavePlanetMagnitudeLimit;
	}

	public void setSsSaveShowConstellationNames(boolean ssSaveShowConstellationNames) {
		this.ssSaveShowConstellationNames = ssSaveShowConstellationNames;
	}

	public void setSsSaveShowConstellations(boolean ssSaveShowConstellations) {
		this.ssSaveShowConstellations = ssSaveShowConstellations;
	}

	public void setSsSaveShowDeepSkyImages(boolean ssSaveShowDeepSkyImages) {
		this.ssSaveShowDeepSkyImages = ssSaveShowDeepSkyImages;
	}

	public void setSsSaveShowDeepSkyObjects(boolean ssSaveShowDeepSkyObjects) {
		this.ssSaveShowDeepSkyObjects = ssSaveShowDeepSkyObjects;
	}

	public void setSsSaveShowMeridian(boolean ssSaveShowMeridian) {
		this.ssSaveShowMeridian = ssSaveShowMeridian;
	}

	public void setSsSaveShowMoonOrbits(boolean ssSaveShowMoonOrbits) {
		this.ssSaveShowMoonOrbits = ssSaveShowMoonOrbits;
	}

	public void setSsSaveShowPlanetOrbits(boolean ssSaveShowPlanetOrbits) {
		this.ssSaveShowPlanetOrbits = ssSaveShowPlanetOrbits;
	}

	public void setSsSaveShowSelectedObjectPath(
			boolean ssSaveShowSelectedObjectPath) {
		this.ssSaveShowSelectedObjectPath = ssSaveShowSelectedObjectPath;
	}

	public void setSsSaveShowStarNames(boolean ssSaveShowStarNames) {
		this.ssSaveShowStarNames = ssSaveShowStarNames;
	}

	public void setSsSaveShowZenith(boolean ssSaveShowZenith) {
		this.ssSaveShowZenith = ssSaveShowZenith;
	}
	
	public void setTiltForCompass(boolean tiltForCompass) {
		this.tiltForCompass = tiltForCompass;
	}
	
	public void setTimeFlowIndex(int timeFlowIndex) {
		this.timeFlowIndex = timeFlowIndex;
	}
	
	public void setTimeFlowLoopAtJD(double timeFlowLoopAtJD) {
		this.timeFlowLoopAtJD = timeFlowLoopAtJD;
	}
	
	public void setTimeFlowLoopToJD(double timeFlowLoopToJD) {
		this.timeFlowLoopToJD = timeFlowLoopToJD;
	}
	
	public void setTimeFlowMultiplier(float timeFlowMultiplier) {
		this.timeFlowMultiplier = timeFlowMultiplier;
	}

	public void setTimeFlowSignStartup(int timeFlowSignStartup) {
		this.timeFlowSignStartup = timeFlowSignStartup;
	}

	public void setTimeFlowVisible(boolean timeFlowVisible) {
		this.timeFlowVisible = timeFlowVisible;
	}

	public void setTonightsBestSort(int tonightsBestSort) {
		this.tonightsBestSort = tonightsBestSort;
	}

	public void setToolbarInLandscape(boolean toolbarInLandscape) {
		this.toolbarInLandscape = toolbarInLandscape;
	}

	public void setUseCompass(boolean useCompass) {
		this.useCompass = useCompass;
	}

	public void setVariableStarsSort(int variableStarsSort) {
		this.variableStarsSort = variableStarsSort;
	}

	public void setWarningTime(int warningTime) {
		this.warningTime = warningTime;
	}

	public void swapSSSettings() {
        // Exchange the value stored in SkyChart with the corresponding value in our Settings object.
        int intVal;
        double doubleVal;
        boolean boolVal;
        
        // Each block reads the live value, installs the stored one, then stores the live one, e.g.
        // a live 30° field and a stored 90° leave the chart at 90° and the field holding 30.
        intVal = SkyChart.getCoordinates();
        SkyChart.setCoordinates(getSsSaveDisplayCoordSystem());
        setSsSaveDisplayCoordSystem(intVal);
        
        // The field angle is swapped in degrees, and the live value is narrowed to float before it
        // is stored.
        doubleVal = (float) AstroLib.RAD_TO_DEG(SkyChart.getFieldAngle());
        SkyChart.setFieldAngle(AstroLib.DEG_TO_RAD(getSsSaveDisplayFOV()));
        setSsSaveDisplayFOV(doubleVal);
        
        boolVal = SkyChart.getDrawPlanetOrbits();
        SkyChart.setDrawPlanetOrbits(isSsSaveShowPlanetOrbits());
        setSsSaveShowPlanetOrbits(boolVal);
        
        boolVal = SkyChart.getDrawSelectedObjectPath();
        SkyChart.setDrawSelectedObjectPath(isSsSaveShowSelectedObjectPath());
        setSsSaveShowSelectedObjectPath(boolVal);
        
        boolVal = SkyChart.getDrawMoonOrbits();
        SkyChart.setDrawMoonOrbits(isSsSaveShowMoonOrbits());
        setSsSaveShowMoonOrbits(boolVal);
        
        // The live planet limit is narrowed to float to fit the stored field.
        doubleVal = SkyChart.getSolarSystemMagnitudeLimit();
        SkyChart.setSolarSystemMagnitudeLimit(getSsSavePlanetMagnitudeLimit());
        setSsSavePlanetMagnitudeLimit((float)doubleVal);
        
        boolVal = SkyChart.getDrawStarLabels();
        SkyChart.setDrawStarLabels(isSsSaveShowStarNames());
        setSsSaveShowStarNames(boolVal);
        
        boolVal = SkyChart.getDrawConstellations();
        SkyChart.setDrawConstellations(isSsSaveShowConstellations());
        setSsSaveShowConstellations(boolVal);
        
        boolVal = SkyChart.getDrawConstellationLabels();
        SkyChart.setDrawConstellationLabels(isSsSaveShowConstellationNames());
        setSsSaveShowConstellationNames(boolVal);
        
        boolVal = SkyChart.getDrawDeepSkyObjects();
        SkyChart.setDrawDeepSkyObjects(isSsSaveShowDeepSkyObjects());
        setSsSaveShowDeepSkyObjects(boolVal);
        
        boolVal = SkyChart.getDrawDeepSkyImages();
        SkyChart.setDrawDeepSkyImages(isSsSaveShowDeepSkyImages());
        setSsSaveShowDeepSkyImages(boolVal);
        
        boolVal = SkyChart.getDrawZenithNadir();
        SkyChart.setDrawZenithNadir(isSsSaveShowZenith());
        setSsSaveShowZenith(boolVal);
        
        boolVal = SkyChart.getDrawMeridianLine();
        SkyChart.setDrawMeridianLine(isSsSaveShowMeridian());
        setSsSaveShowMeridian(boolVal);
	}

	/**
	 * Pushes freshly read settings into the activity: location, time, HUD, orbit state, time flow
	 * and visible panels; without an attached activity it does nothing. wantLocation lets a caller
	 * skip the device location request even when the location name is the sentinel.
	 */
	public void updateUIAfterReadingSettings(boolean wantLocation) {
		if(skySafari != null) {
			// Time flow is stopped before location and time are reset; it may be restarted below
			// from timeFlowSignStartup.
			skySafari.timeFlowStop();
			
			if (!SkySafariActivity.IS_SAT_APP) {
				// With the sentinel name a device fix is requested and locationChanged arrives
				// later through useLocation; otherwise the stored location is applied now.
				if(wantLocation && locationName.equals("Current Location"))
					getCurrentLocation(skySafari);
				else
					skySafari.locationChanged();
			} else {
				if(wantLocation && locationName.equals("Current Location"))
					getCurrentLocation(skySafari);
				
				// The satellite variant requests a fix the same way but always reapplies the saved
				// perspective.
				skySafari.setChartPerspective(chartPerspective);	
			}
			if (!SkySafariActivity.IS_SAT_APP) {
    			skySafari.timeDateChanged();
    
    			skySafari.fpsLabel.setVisibility(isShowFPS() ? View.VISIBLE: View.GONE);
    			skySafari.showHUDIndicator(isShowHUDAlways() || skySafari.compassOn);
    
    			skySafari.updateHUD();
    
    			// A home object set means the file was saved in orbit mode; otherwise
    			// orbitMode(null, ...) is called.
    			if (isSavedInOrbitMode()) {
    				// On first launch, animate to the Sun after a one second delay.
    				if (starSafariFirstLaunch) {
    					Runnable r = new Runnable() { 
            	         	public void run() { 
            	         		animateToSun(); 
            	         	}
            	         };
            	         
    					Utility.runAfterDelay(r, 1000);
    				}
    			}
    			else {
    				skySafari.orbitMode(null, false, 0, 0, 0);
    			}
			}
			else {
				skySafari.timeDateChanged();
				skySafari.locationChanged();
				skySafari.chartView.setNeedsDisplay();

				// A locked selection in orbit mode is recentred except in perspective 3; otherwise
				// the chart centre comes from the current perspective's stored display centre,
				// converted from degrees to radians.
				if(SkyChart.inOrbitMode() && SkyChart.getSelectedObjectLocked()) {
					if (chartPerspective != 3) {
						SkyObjectID selectedObjID = SkyChart.getSelectedObjectID();
						skySafari.centerObject(selectedObjID, false);
					}
				} else
					SkyChart.setChartCenter(SkyChart.getCoordinates(),
							AstroLib.DEG_TO_RAD(getDisplayCenterLon()),
							AstroLib.DEG_TO_RAD(getDisplayCenterLat()));
			}
			
			// Older time flow units are converted to index 2 with an equivalent multiplier.
			if (timeFlowIndex == 6) {
				// Each older index becomes index 2 with its own factor, e.g. index 10 with
				// multiplier 2 becomes index 2 with multiplier 730.5.
				timeFlowIndex = 2;
				timeFlowMultiplier *= 0.99726957;
			} else if (timeFlowIndex == 7) {
				timeFlowIndex = 2;
				timeFlowMultiplier *= 27.321661;
			} else if (timeFlowIndex == 8) {
				timeFlowIndex = 2;
				timeFlowMultiplier *= 29.531;
			} else if (timeFlowIndex == 9) {
				timeFlowIndex = 2;
				timeFlowMultiplier *= 354.37199999999996;
			} else if (timeFlowIndex == 10) {
	            timeFlowIndex = 2;
	            timeFlowMultiplier *= 365.25;
	        } else if (timeFlowIndex == 11) {
                timeFlowIndex = 2;
                timeFlowMultiplier *= 365.256363004;
            } else if (timeFlowIndex == 12) {
				timeFlowIndex = 2;
				timeFlowMultiplier *= 6585.322;
			}

			// Both loop dates set, that is non-zero, means the chart starts at the loop-to date.
			if ((timeFlowLoopAtJD != 0.0) && (timeFlowLoopToJD != 0.0)) {
				skySafari.setJulianDate(timeFlowLoopToJD);
			}
			
			// A non-zero startup sign starts time flow and clears realTime directly, not through
			// setRealTime, so the update timer is not touched here.
			skySafari.timeFlowSign = timeFlowSignStartup;
			skySafari.adjustTimeFlowUnits();
			skySafari.adjustTimeFlowBtns();
			if (timeFlowSignStartup == 0)
				skySafari.timeFlowStop();
			else {
				realTime = false;
				skySafari.timeFlowStart();
			}

			// Now get the time flow view on screen
			if (isTimeFlowVisible()) {
				if (skySafari.timeFlowView.getVisibility() == View.INVISIBLE)
					skySafari.toggleTimeFlow(false);
			} else if (isScopeControlVisible()) {
				if (skySafari.scopeControlView.getVisibility() == View.INVISIBLE)
					skySafari.toggleScopeControl(false);
			} else if (skySafari.timeFlowView.getVisibility() != View.INVISIBLE) {
				skySafari.toggleTimeFlow(false);
			} else if (skySafari.scopeControlView.getVisibility() != View.INVISIBLE) {
				skySafari.toggleScopeControl(false);
			}

			// The animation step is the activity's amount for the index, which may have just been
			// converted above.
			double timeStep = skySafari.timeFlowAmt(getTimeFlowIndex());
			SkyChart.setAnimationTimeStep(timeStep);

			skySafari.showHUDIndicator(isShowHUDAlways());
			skySafari.adjustButtonVisibility();
			SkyChart.measureFromSelectedObject(false);
			SkyChart.setNeedsComputation(true);
		}
	}

    /**
     * Applies a fix to the chart (time zone, position, magnetic declination and the sentinel
     * location name), then notifies the activity; a null fix is only logged and changes nothing.
     */
    private void useLocation(Location newLocation) {
    	if(newLocation != null) {
    		Log.i(TAG,"Using location" + newLocation.toString());
    		
    		 // Cancels a pending timeout, so a last known fix applied during a request also stops
    		 // the fallback alert.
    		 if(getLocationTimer != null)
    	     	getLocationTimer.removeCallbacks(getLocationTimerTask);
 	         
    		 TimeZone timezone=TimeZone.getDefault();
    		 // getRawOffset excludes daylight saving; dividing milliseconds by 86,400,000 gives
    		 // days, e.g. UTC+2 is 7,200,000 ms, about 0.0833 days.
    		 int offset = timezone.getRawOffset();
    	     double tz = offset/86400000.0;
    	     
    	     // The Julian date is shifted before the time zone changes, e.g. moving from 0 to
    	     // +0.0833 days subtracts 0.0833 from the date.
    	     if((CommonActivity.SKY_WEEK || (skySafari != null && skySafari.skyWeekMode)) &&
    	         SkyChart.getCoordinates() == 2 &&
    	         tz != SkyChart.getTimeZone())
    	     {
    	         // If we're in sky week and we have a new time zone and sidereal coordinates
    	         // then we need to set correct sky week time.
    	         //
    	         SkyChart.setJulianDate(SkyChart.getJulianDate() + SkyChart.getTimeZone() - tz);
    	     }
    			
			// Longitude first, then latitude, both in radians, with altitude in metres as Location
			// reports it.
			SkyChart.setLocation(AstroLib.DEG_TO_RAD(newLocation.getLongitude()), 
					AstroLib.DEG_TO_RAD(newLocation.getLatitude()), 
					newLocation.getAltitude());

			// Declination in degrees from the platform's geomagnetic model at the fix's position
			// and the current time.
			GeomagneticField geo = new GeomagneticField((float)newLocation.getLatitude(), (float)newLocation.getLongitude(),
					(float)newLocation.getAltitude(), System.currentTimeMillis());
			magneticDeclination = geo.getDeclination();
			// A fix always marks the location as the device's own, replacing any named location.
			setLocationName("Current Location");
        	SkyChart.setTimeZone(tz);
        	SkyChart.setNeedsComputation(true);
        	
        	 if(skySafari != null)
        		 skySafari.locationChanged();
         } else
         	Log.i(TAG,"Ignoring null location");
	}
}
