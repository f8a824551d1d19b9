package com.eldarix.stellaaccess.skychart;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.content.Context;
import android.util.DisplayMetrics;

import com.lorratia.skysafari.CSettings;
import com.lorratia.skysafari.LonLat;
import com.lorratia.skysafari.MutableDouble;
import com.lorratia.skysafari.MutableInt;
import com.lorratia.skysafari.SkyDatabase;
import com.lorratia.skysafari.SkyObject;
import com.lorratia.skysafari.SkyObjectID;
import com.lorratia.skysafari.SkyObjectInfoString;
import com.lorratia.skysafari.Telescope;
import com.lorratia.skysafari.XYZ;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stand-in for the native engine library "skychart": the natives of com.lorratia.skysafari.SkyChart.
 *
 * The chart is a holder of state: what the Java code sets, the getters return, and the chart
 * settings go into and come out of the CSettings tree of Settings (writeToSettings /
 * readFromSettings). Drawing, textures and shaders do nothing. Values that the screens show are
 * computed with textbook formulas: sidereal time, precession, equatorial / horizon / ecliptic /
 * galactic conversion, a linear pixel scale from the field angle and the view size, angle and
 * date formatting, rise / set times. Objects come from the catalogue of this stand-in (Catalog).
 *
 * Angles are radians. Coordinate systems (SkyChart.getCoordinates / convertCoordinates):
 * 0 fundamental (J2000 equatorial), 1 equatorial of the precession epoch, 2 horizon (azimuth from
 * north through east, altitude), 3 ecliptic of that epoch, 4 galactic. The chart centre is held
 * in the displayed system. The time zone is in days, east of Greenwich positive.
 */
@Implements(className = "com.lorratia.skysafari.SkyChart")
public class ShadowSkyChart {

    /** Chart settings saved with writeToSettings, under these keys, with their first values. */
    private static final Object[][] SAVED = {
        {"DisplayCoordSystem", 2}, {"DisplayProjection", 8},
        {"DisplayCenterLon", Math.PI}, {"DisplayCenterLat", Math.toRadians(25)},
        {"DisplayFieldAngle", Math.toRadians(90)},
        {"FlipHorizontally", false}, {"FlipVertically", false},
        {"JulianDate", 0.0},
        {"Longitude", Math.toRadians(-0.0015)}, {"Latitude", Math.toRadians(51.4778)},
        {"Elevation", 46.0}, {"TimeZone", 0.0}, {"AutoDaylightTime", true}, {"DaylightTimeRule", 20},
        {"DoPrecession", true}, {"DoNutation", true}, {"PrecessionEpoch", ShadowAstroLib.J2000},
        {"Aberration", true}, {"ProperMotion", true}, {"LightTime", true}, {"Refraction", true},
        {"DynamicTimeCorrection", 69.0}, {"DynamicTimeAutomatic", true},
        {"RADecFmt", 3}, {"DecFmt", 7}, {"AltAzFmt", 2}, {"AltFmt", 6}, {"LatLonFmt", 10}, {"LatFmt", 10},
        {"EclipticLatLonFmt", 2}, {"EclipticLatFmt", 6}, {"GalacticLatLonFmt", 2}, {"GalacticLatFmt", 6},
        {"TimeFmtStr", "%I:%M %p"}, {"DateFmtStr", "%a %b %d, %Y BC"},
        {"ShowStars", true}, {"ShowStarNames", true}, {"StarNameDensity", 0.2f},
        {"ShowStarGreekSymbols", true}, {"ShowDoubleStarNames", false}, {"ShowStarProperNames", true},
        {"StarMagLimit", 4.8f}, {"StarSymbolScale", 1.0f}, {"StarColorIntensity", 0.5f},
        {"ShowPlanets", true}, {"ShowPlanetNames", true}, {"PlanetMagLimitKey", 25.0f},
        {"PlanetMagnification", 1.0f}, {"MoonMagnification", 1.0f}, {"PlanetShading", 0.8f},
        {"ShowPlanetTextures", true}, {"ShowPlanetGrids", false}, {"ShowPlanetAxes", false},
        {"ShowPlanetAtmospheres", true}, {"ShowPlanetFeatures", false}, {"ShowPlanetOrbits", false},
        {"ShowMoonOrbits", false}, {"ShowMinorMoons", false}, {"ShowAsteroids", true}, {"ShowComets", true},
        {"ShowSatellites", true}, {"ShowMinorBodyNames", true}, {"ShowSelectedObjectPath", false},
        {"ShowSelectedObjectOrbit", true}, {"ShowEarthMoonShadowCircles", false},
        {"ShowDeepSkyObjects", true}, {"ShowDeepSkyInWideFields", false}, {"ShowMessierOnly", false},
        {"ShowDeepSkyImages", true}, {"ShowDeepSkyNames", true}, {"ShowDeepSkyProperNames", true},
        {"DeepSkyMagLimit", 7.2f}, {"DeepSkyNameDensity", 0.5f}, {"DeepSkyIntensity", 0.5f},
        {"ShowBrightNebulae", true}, {"ShowPlanetaryNebulae", true}, {"ShowOpenClusters", true},
        {"ShowGlobularClusters", true}, {"ShowDarkNebulae", true}, {"ShowEllipticalGalaxies", true},
        {"ShowSpiralGalaxies", true}, {"ShowIrregularGalaxies", true},
        {"ShowConstellations", true}, {"ShowConstellationsTraditional", true},
        {"ShowConstellationsModern", false}, {"ShowConstellationsMythical", false},
        {"ShowConstellationsBoundary", false}, {"ShowConstellationNames", true},
        {"ShowConstellationAbbreviations", false}, {"SelectConstellations", false},
        {"ShowZodiacConstellationsOnly", false}, {"ConstellationIntensity", 0.6f},
        {"ShowAsterismLines", false}, {"ShowAsterismNames", false},
        {"ShowMilkyWay", true}, {"MilkyWayStyle", 3}, {"MilkyWayIntensity", 0.5f}, {"MilkyWayFades", true},
        {"ShowGrids", true}, {"ShowHorizonGrid", false}, {"ShowEquatorialGrid", false},
        {"ShowEclipticGrid", false}, {"ShowGalacticGrid", false}, {"ShowCelestialEquator", false},
        {"ShowEclipticLine", true}, {"ShowGalacticEquator", false}, {"ShowCelestialPoles", false},
        {"ShowEclipticPoles", false}, {"ShowGalacticPoles", false}, {"ShowZenithNadir", false},
        {"ShowMeridianLine", false},
        {"ShowHorizon", true}, {"HorizonStyle", 4}, {"ShowHorizonLine", true}, {"ShowCardinalPoints", true},
        {"ShowDaylight", true}, {"HorizonGlow", true}, {"HorizonAltitude", 0.0}, {"HorizonTexture", ""},
        {"SelectedObjectLocked", false}, {"HomeObjectLocked", false},
        {"HomeOffsetDistance", 0.0}, {"HomeOffsetLatitude", 0.0}, {"HomeOffsetLongitude", 0.0},
    };

    private static final Map<String, Object> st = new HashMap<>();

    // state that is not saved
    private static long chartPtr;
    private static int width = 320, height = 470;
    private static SkyObjectID selected, home;
    private static double telescopeRA, telescopeDec;
    private static boolean telescopeLocked, measuring;
    private static double sunRA;

    static {
        reset();
    }

    @Resetter
    public static void reset() {
        st.clear();
        for (Object[] kv : SAVED)
            st.put((String) kv[0], kv[1]);
        st.put("JulianDate", ShadowAstroLib.AACurrentUTC());
        chartPtr = 0;
        width = 320;
        height = 470;
        selected = new SkyObjectID(1, 0, 0, 0, "Sun");     // the chart starts with the Sun selected
        home = null;
        telescopeRA = telescopeDec = 0;
        telescopeLocked = measuring = false;
        sunRA = 0;
        hilitedObjects = new ArrayList<>();
    }

    private static boolean b(String k) { return (Boolean) st.get(k); }
    private static int i(String k) { return (Integer) st.get(k); }
    private static float f(String k) { return (Float) st.get(k); }
    private static double d(String k) { return (Double) st.get(k); }
    private static String s(String k) { return (String) st.get(k); }
    private static void put(String k, Object v) { st.put(k, v); }

    // ---------------------------------------------------------------- life cycle and drawing

    /** Returns the chart pointer (skyChart when it is re-initialised). */
    @Implementation
    public static long nativeInit(long skyChart, String externalFilesPath, boolean obbAssetsAreDownloaded, String obbAssetsPath, int appID, int appSubID, String email, String androidID, String telescopeName, String currentLat, String currentLon, Context context) {
        if (skyChart != 0)
            return skyChart;
        if (context != null) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            if (dm.widthPixels > 0 && dm.heightPixels > 0) {
                width = dm.widthPixels;
                height = dm.heightPixels;
            }
        }
        try {
            double lat = Double.parseDouble(currentLat), lon = Double.parseDouble(currentLon);
            setLocation(Math.toRadians(lon), Math.toRadians(lat), d("Elevation"));
            put("TimeZone", Math.round(lon / 15.0) / 24.0);
            put("DaylightTimeRule", daylightTimeRuleForLocation(Math.toRadians(lon), Math.toRadians(lat)));
        } catch (RuntimeException e) {
            // no last known location: the chart keeps its own
        }
        Catalog.addMinorBodies(new File(externalFilesPath, "SkyData"));
        return 0x5C0001L;
    }

    @Implementation public static void setCSkyChartPtr(long skyChart) { chartPtr = skyChart; }
    @Implementation public static long getCSkyChartPtr() { return chartPtr; }
    @Implementation public static void nativeDone() { chartPtr = 0; }

    @Implementation
    public static void nativeResize(int x, int y) {
        if (x > 0 && y > 0) {
            width = x;
            height = y;
        }
    }

    @Implementation public static void setChartBounds(float l, float t, float r, float b) { nativeResize(Math.round(r - l), Math.round(b - t)); }
    @Implementation public static void setReloadTextures(boolean keep) { }
    @Implementation public static void drawSkyChart() { }
    @Implementation public static void setDrawFast(boolean fast) { }
    @Implementation public static void setNeedsComputation(boolean needsComputation) { }
    @Implementation public static void setScale(float scale) { }
    @Implementation public static int initShaders() { return 1; }
    @Implementation public static void setCurrentJavaContext(Context javaContext) { }
    @Implementation public static boolean isUsingGLES2() { return true; }
    @Implementation public static void deleteAllTextures() { }
    @Implementation public static void freeUnseenSkyDataFileRegions(int fileDataType) { }
    @Implementation public static void updateObjectPaths(boolean execTask) { }
    // settings of the drawing only, which nothing reads back
    @Implementation public static void setColorTheme(int colorTheme) { }
    @Implementation public static void setAnimationTimeStep(double step) { }
    @Implementation public static void setDrawTelrad(boolean telrad) { }
    @Implementation public static void setDrawTelescopeWhenDisconnected(boolean draw_telescope_when_disconnected) { }
    @Implementation public static void setDrawNakedEyeObjectsOnly(boolean draw) { }
    /** The objects the chart marks as the highlighted list (a copy: the caller reuses its array). */
    public static List<SkyObjectID> hilitedObjects = new ArrayList<>();
    @Implementation public static void setHilitedObjects(SkyObjectID[] skyObjectID, int num) {
        hilitedObjects = skyObjectID == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(skyObjectID).subList(0, num));
    }
    @Implementation public static void setDrawHilitedObjectCircles(boolean draw) { }
    @Implementation public static void setDrawHilitedObjectLabels(boolean draw) { }
    @Implementation public static void showSelectedObjectLeader(boolean show) { }
    @Implementation public static void setMeasurementTarget(double lon, double lat) { }
    /** Sun's right ascension, for the "Tonight's Best" sort by RA from the Sun. */
    @Implementation public static void setGSunRA(double raSun) { sunRA = raSun; }
    @Implementation public static void setTelescopeConnection(long conn) { }

    // ---------------------------------------------------------------- time and place

    @Implementation
    public static void setJulianDate(double jd) {
        if (!Double.isNaN(jd) && !Double.isInfinite(jd)) {
            put("JulianDate", jd);
            // a locked selection stays in the centre while the time changes
            if (getSelectedObjectLocked() && selected != null)
                centerObject(selected);
        }
    }

    @Implementation public static double getJulianDate() { return d("JulianDate"); }

    @Implementation
    public static void setDynamicTimeCorrection(double dt_correction, boolean is_automatic) {
        put("DynamicTimeCorrection", dt_correction);
        put("DynamicTimeAutomatic", is_automatic);
    }

    @Implementation public static double getDynamicTimeCorrection() { return d("DynamicTimeCorrection"); }
    @Implementation public static boolean isDynamicTimeCorrectionAutomatic() { return b("DynamicTimeAutomatic"); }

    /** Local mean sidereal time (Meeus 12.4, plus the longitude). */
    @Implementation public static double getSiderealTime() { return lst(getJulianDate()); }

    static double lst(double jd) {
        double t = (jd - ShadowAstroLib.J2000) / 36525.0;
        double deg = 280.46061837 + 360.98564736629 * (jd - ShadowAstroLib.J2000) + 0.000387933 * t * t - t * t * t / 38710000.0;
        return ShadowAstroLib.mod2Pi(Math.toRadians(deg) + d("Longitude"));
    }

    @Implementation public static double getLatitude() { return d("Latitude"); }
    @Implementation public static double getLongitude() { return d("Longitude"); }
    @Implementation public static double getElevation() { return d("Elevation"); }

    /** A value that is not a number (a bad entry) leaves the location as it was. */
    @Implementation
    public static void setLocation(double longitude, double latitude, double elevation) {
        if (finite(longitude) && finite(latitude) && finite(elevation)) {
            put("Longitude", ShadowAstroLib.mod2Pi(longitude + Math.PI) - Math.PI);
            put("Latitude", Math.max(-Math.PI / 2, Math.min(Math.PI / 2, latitude)));
            put("Elevation", elevation);
        }
    }

    private static boolean finite(double x) { return !Double.isNaN(x) && !Double.isInfinite(x); }

    @Implementation public static double getTimeZone() { return d("TimeZone"); }

    @Implementation
    public static void setTimeZone(double timeZone) {
        if (finite(timeZone))
            put("TimeZone", timeZone);
    }

    /** Daylight time is kept only when it is automatic, by the rule of the place. */
    @Implementation
    public static boolean isDaylightTime() {
        return b("AutoDaylightTime") && ShadowAstroLib.AADaylightSavingsTime(getJulianDate(), getTimeZone(), (short) i("DaylightTimeRule"));
    }

    /** As SkySafariActivity.setAutoDST: the rule of the place, or none (0) when not automatic. */
    @Implementation
    public static void doAutoDaylightTime(boolean auto) {
        put("AutoDaylightTime", auto);
        put("DaylightTimeRule", auto ? daylightTimeRuleForLocation(getLongitude(), getLatitude()) : 0);
    }

    @Implementation public static boolean doAutoDaylightTime() { return b("AutoDaylightTime"); }
    @Implementation public static void setDaylightTimeRule(int dstRule) { put("DaylightTimeRule", dstRule); }
    @Implementation public static int getDaylightTimeRule() { return i("DaylightTimeRule"); }

    /**
     * The AA_DLST_* rule of the region holding the place (rough boxes around the regions of
     * Constants, 0 elsewhere). Both callers pass the longitude first
     * and the latitude second (the parameter names say the reverse); they are taken as passed.
     */
    @Implementation
    public static int daylightTimeRuleForLocation(double latitude, double longitude) {
        double lon = Math.toDegrees(latitude), lat = Math.toDegrees(longitude);
        if (lon >= -170 && lon <= -50 && lat >= 14 && lat <= 75)
            return (lon > -118 && lon < -86.7 && (lat < 25.8 || (lat < 31.3 && lon < -106.4))) ? 2 : 1;
        if (lon >= -76 && lon <= -66 && lat >= -56 && lat <= -17)
            return 11;
        if (lon >= -75 && lon <= -34 && lat >= -35 && lat <= 5)
            return 10;
        if (lon >= -25 && lon < 40 && lat >= 35 && lat <= 72)
            return 20;
        if (lon >= 40 && lon <= 180 && lat >= 45 && lat <= 78)
            return 21;
        if (lon >= 112 && lon <= 154 && lat >= -44 && lat <= -10)
            return 30;
        if (lon >= 165 && lon <= 179 && lat >= -48 && lat <= -34)
            return 31;
        return 0;
    }

    /** Local time of jd as a Julian date (standard zone plus an hour in daylight time). */
    private static double localJD(double jd) {
        double tz = getTimeZone();
        boolean dst = b("AutoDaylightTime") && ShadowAstroLib.AADaylightSavingsTime(jd, tz, (short) i("DaylightTimeRule"));
        return jd + tz + (dst ? 1 / 24.0 : 0);
    }

    // ---------------------------------------------------------------- coordinates

    static double[] vec(double lon, double lat) {
        return new double[] { Math.cos(lat) * Math.cos(lon), Math.cos(lat) * Math.sin(lon), Math.sin(lat) };
    }

    static double[] lonLat(double[] v) {
        double r = Math.sqrt(v[0] * v[0] + v[1] * v[1]);
        return new double[] { r == 0 ? 0 : ShadowAstroLib.mod2Pi(Math.atan2(v[1], v[0])), Math.atan2(v[2], r) };
    }

    private static double[] rotZ(double[] v, double a) {
        double c = Math.cos(a), s = Math.sin(a);
        return new double[] { v[0] * c - v[1] * s, v[0] * s + v[1] * c, v[2] };
    }

    /** Precession from J2000 to the equinox of jd (Meeus 21.3), or back when inverse. */
    private static double[] precess(double[] v, double jd, boolean inverse) {
        double t = (jd - ShadowAstroLib.J2000) / 36525.0;
        double zeta = Math.toRadians((2306.2181 * t + 0.30188 * t * t + 0.017998 * t * t * t) / 3600);
        double z = Math.toRadians((2306.2181 * t + 1.09468 * t * t + 0.018203 * t * t * t) / 3600);
        double theta = Math.toRadians((2004.3109 * t - 0.42665 * t * t - 0.041833 * t * t * t) / 3600);
        double c = Math.cos(theta), s = Math.sin(theta);
        if (!inverse) {
            double[] a = rotZ(v, zeta);
            return rotZ(new double[] { c * a[0] - s * a[2], a[1], s * a[0] + c * a[2] }, z);
        }
        double[] a = rotZ(v, -z);
        return rotZ(new double[] { c * a[0] + s * a[2], a[1], -s * a[0] + c * a[2] }, -zeta);
    }

    private static double obliquity(double jd) {
        return Math.toRadians(23.439291 - 0.0130042 * (jd - ShadowAstroLib.J2000) / 36525.0);
    }

    private static final double[][] GALACTIC = {
        { -0.0548755604, -0.8734370902, -0.4838350155 },
        { 0.4941094279, -0.4448296300, 0.7469822445 },
        { -0.8676661490, -0.1980763734, 0.4559837762 } };

    private static double[] mul(double[][] m, double[] v, boolean transpose) {
        double[] r = new double[3];
        for (int a = 0; a < 3; a++)
            for (int c = 0; c < 3; c++)
                r[a] += (transpose ? m[c][a] : m[a][c]) * v[c];
        return r;
    }

    private static double epoch(double jd) {
        return b("DoPrecession") ? jd : d("PrecessionEpoch");
    }

    /** A fundamental (J2000) unit vector in the given system at the date jd. */
    static double[] fromFundamental(int system, double[] v, double jd) {
        switch (system) {
            case 1:
                return precess(v, epoch(jd), false);
            case 2: {
                double[] e = precess(v, jd, false);
                double lat = getLatitude(), sl = Math.sin(lat), cl = Math.cos(lat);
                double[] h = rotZ(e, -lst(jd));     // x toward the meridian, y toward the east of it
                return new double[] { -sl * h[0] + cl * h[2], h[1], cl * h[0] + sl * h[2] };
            }
            case 3:
            case 5: {
                double[] e = precess(v, epoch(jd), false);
                double eps = obliquity(epoch(jd)), c = Math.cos(eps), s = Math.sin(eps);
                return new double[] { e[0], c * e[1] + s * e[2], -s * e[1] + c * e[2] };
            }
            case 4:
                return mul(GALACTIC, v, false);
            default:
                return v;
        }
    }

    /** The fundamental (J2000) unit vector of a vector in the given system at the date jd. */
    static double[] toFundamental(int system, double[] v, double jd) {
        switch (system) {
            case 1:
                return precess(v, epoch(jd), true);
            case 2: {
                double lat = getLatitude(), sl = Math.sin(lat), cl = Math.cos(lat);
                double[] h = { -sl * v[0] + cl * v[2], v[1], cl * v[0] + sl * v[2] };
                return precess(rotZ(h, lst(jd)), jd, true);
            }
            case 3:
            case 5: {
                double eps = obliquity(epoch(jd)), c = Math.cos(eps), s = Math.sin(eps);
                return precess(new double[] { v[0], c * v[1] - s * v[2], s * v[1] + c * v[2] }, epoch(jd), true);
            }
            case 4:
                return mul(GALACTIC, v, true);
            default:
                return v;
        }
    }

    static double[] fromFundamental(int system, double[] v) { return fromFundamental(system, v, getJulianDate()); }

    static double[] toFundamental(int system, double[] v) { return toFundamental(system, v, getJulianDate()); }

    static double[] convert(int from, int to, double lon, double lat) {
        return lonLat(fromFundamental(to, toFundamental(from, vec(lon, lat))));
    }

    /**
     * Converts a longitude / latitude pair from one system to another. The callers pass the system
     * of the input first and the wanted system second (the parameter names say otherwise).
     */
    @Implementation
    public static void convertCoordinates(int newSystem, int epoch, double c1, double c2, MutableDouble newc1, MutableDouble newc2) {
        double[] r = convert(newSystem, epoch, c1, c2);
        newc1.value = r[0];
        newc2.value = r[1];
    }

    @Implementation
    public static void convertCoordinatesXYZ(int newSystem, int epoch, XYZ oldXYZ, XYZ xyz) {
        ShadowAstroLib.setXYZ(xyz, fromFundamental(epoch, toFundamental(newSystem, ShadowAstroLib.xyz(oldXYZ))));
    }

    @Implementation
    public static void fundamental2Equatorial(double x, double y, MutableDouble pRA, MutableDouble pDec) {
        double[] r = convert(0, 1, x, y);
        pRA.value = r[0];
        pDec.value = r[1];
    }

    /**
     * The one caller passes a fundamental direction as x, y, z and takes back the horizon
     * direction as x, y, z (north, east, up), not the angles the parameter names say.
     */
    @Implementation
    public static void fundamental2Horizon(double ra, double dec, double latitude, MutableDouble alt, MutableDouble azm, MutableDouble ha) {
        double[] h = fromFundamental(2, new double[] { ra, dec, latitude });
        alt.value = h[0];
        azm.value = h[1];
        ha.value = h[2];
    }

    @Implementation public static int getCoordinates() { return i("DisplayCoordSystem"); }

    /** Switching the displayed system keeps the chart looking at the same place in the sky. */
    @Implementation
    public static void setCoordinates(int coords) {
        int old = getCoordinates();
        if (coords != old) {
            double[] c = convert(old, coords, getCenterLongitude(), getCenterLatitude());
            put("DisplayCenterLon", c[0]);
            put("DisplayCenterLat", c[1]);
            put("DisplayCoordSystem", coords);
        }
    }

    @Implementation public static double getPrecessionEpoch() { return epoch(getJulianDate()); }
    @Implementation public static double getFixedPrecessionEpoch() { return d("PrecessionEpoch"); }

    @Implementation
    public static void setPrecession(double epoch, boolean doPrecession, boolean doNutation) {
        if (finite(epoch))
            put("PrecessionEpoch", epoch);
        put("DoPrecession", doPrecession);
        put("DoNutation", doNutation);
    }

    @Implementation public static boolean getDoPrecession() { return b("DoPrecession"); }
    @Implementation public static boolean getDoNutation() { return b("DoNutation"); }
    @Implementation public static void setRefraction(boolean do_refraction) { put("Refraction", do_refraction); }
    @Implementation public static boolean getRefraction() { return b("Refraction"); }
    @Implementation public static void setLightTime(boolean doLightTime) { put("LightTime", doLightTime); }
    @Implementation public static boolean getLightTime() { return b("LightTime"); }
    @Implementation public static void setProperMotion(boolean doProperMotion) { put("ProperMotion", doProperMotion); }
    @Implementation public static boolean getProperMotion() { return b("ProperMotion"); }
    @Implementation public static void setAberration(boolean doAberration) { put("Aberration", doAberration); }
    @Implementation public static boolean getAberration() { return b("Aberration"); }

    // ---------------------------------------------------------------- the view

    @Implementation public static double getCenterLongitude() { return d("DisplayCenterLon"); }
    @Implementation public static double getCenterLatitude() { return d("DisplayCenterLat"); }
    @Implementation public static void setCenterLongitude(double longitude) { setChartCenter(longitude, getCenterLatitude()); }
    @Implementation public static void setCenterLatitude(double latitude) { setChartCenter(getCenterLongitude(), latitude); }

    /** The centre in the displayed system; a value that is not a number is refused. */
    @Implementation
    public static void setChartCenter(double h, double v) {
        if (finite(h) && finite(v)) {
            put("DisplayCenterLon", ShadowAstroLib.mod2Pi(h));
            put("DisplayCenterLat", Math.max(-Math.PI / 2, Math.min(Math.PI / 2, v)));
        }
    }

    @Implementation
    public static void getChartCenter(MutableDouble xc, MutableDouble yc) {
        xc.value = getCenterLongitude();
        yc.value = getCenterLatitude();
    }

    /** The centre as a fundamental (J2000) unit vector. */
    @Implementation
    public static void getChartCenter(XYZ center) {
        ShadowAstroLib.setXYZ(center, toFundamental(getCoordinates(), vec(getCenterLongitude(), getCenterLatitude())));
    }

    @Implementation
    public static void setChartCenter(XYZ center) {
        double[] c = lonLat(fromFundamental(getCoordinates(), ShadowAstroLib.xyz(center)));
        setChartCenter(c[0], c[1]);
    }

    @Implementation public static double getFieldAngle() { return d("DisplayFieldAngle"); }

    @Implementation
    public static void setFieldAngle(double angle) {
        if (finite(angle) && angle > 0)
            put("DisplayFieldAngle", Math.min(angle, 2 * Math.PI));
    }

    /** The field angle is the width of the view; the height follows from the pixel scale. */
    @Implementation public static double getWidthAngle() { return getFieldAngle(); }
    @Implementation public static double getHeightAngle() { return getFieldAngle() * height / width; }
    @Implementation public static double pixelsToRadians(float pixels) { return pixels * getFieldAngle() / width; }
    @Implementation public static double radiansToPixels(double radians) { return radians * width / getFieldAngle(); }
    @Implementation public static void setProjection(int proj) { put("DisplayProjection", proj); }
    @Implementation public static int getProjection() { return i("DisplayProjection"); }
    @Implementation public static boolean getHorizontalFlip() { return b("FlipHorizontally"); }
    @Implementation public static boolean getVerticalFlip() { return b("FlipVertically"); }
    @Implementation public static void setHorizontalFlip(boolean flipped) { put("FlipHorizontally", flipped); }
    @Implementation public static void setVerticalFlip(boolean flipped) { put("FlipVertically", flipped); }

    /** Offsets (radians) along the displayed longitude and latitude of a view point. */
    private static double[] offsets(double h, double v) {
        double scale = getFieldAngle() / width;
        double a = (h - width / 2.0) * scale, bb = (height / 2.0 - v) * scale;
        // the sky is seen from inside: longitude grows to the left, except azimuth on the horizon
        if (getCoordinates() != 2)
            a = -a;
        if (getHorizontalFlip())
            a = -a;
        if (getVerticalFlip())
            bb = -bb;
        return new double[] { a, bb };
    }

    /** The displayed-system unit vector of a view point (azimuthal equidistant about the centre). */
    private static double[] pointAt(double h, double v) {
        double[] o = offsets(h, v);
        double rho = Math.hypot(o[0], o[1]);
        if (rho > Math.PI)
            return null;
        double lon = getCenterLongitude(), lat = getCenterLatitude();
        double[] c = vec(lon, lat);
        double[] e = { -Math.sin(lon), Math.cos(lon), 0 };
        double[] n = { -Math.sin(lat) * Math.cos(lon), -Math.sin(lat) * Math.sin(lon), Math.cos(lat) };
        double[] p = new double[3];
        for (int k = 0; k < 3; k++)
            p[k] = Math.cos(rho) * c[k] + (rho == 0 ? 0 : Math.sin(rho) / rho * (o[0] * e[k] + o[1] * n[k]));
        return p;
    }

    /** The view point {h, v} of a displayed-system unit vector. */
    static double[] viewPoint(double[] p) {
        double lon = getCenterLongitude(), lat = getCenterLatitude();
        double[] c = vec(lon, lat);
        double pe = -Math.sin(lon) * p[0] + Math.cos(lon) * p[1];
        double pn = -Math.sin(lat) * Math.cos(lon) * p[0] - Math.sin(lat) * Math.sin(lon) * p[1] + Math.cos(lat) * p[2];
        double pc = c[0] * p[0] + c[1] * p[1] + c[2] * p[2];
        double norm = Math.hypot(pe, pn);
        double rho = Math.atan2(norm, pc);
        double a = norm == 0 ? 0 : rho * pe / norm, bb = norm == 0 ? 0 : rho * pn / norm;
        if (getCoordinates() != 2)
            a = -a;
        if (getHorizontalFlip())
            a = -a;
        if (getVerticalFlip())
            bb = -bb;
        double scale = getFieldAngle() / width;
        return new double[] { width / 2.0 + a / scale, height / 2.0 - bb / scale };
    }

    @Implementation
    public static boolean chartHVToLonLat(double h, double v, LonLat lonlat) {
        double[] p = pointAt(h, v);
        if (p == null)
            return false;
        double[] ll = lonLat(p);
        lonlat.lon = ll[0];
        lonlat.lat = ll[1];
        return true;
    }

    @Implementation
    public static void chartHVToFundamentalXYZ(double h, double v, XYZ xyz) {
        double[] p = pointAt(h, v);
        if (p != null)
            ShadowAstroLib.setXYZ(xyz, toFundamental(getCoordinates(), p));
    }

    /** The automatic faintest magnitude for a field: brighter in wide fields, fainter in narrow ones. */
    @Implementation
    public static float getMagnitudeLimit(float frac_sky, double fov, float c0) {
        double ratio = Math.toRadians(100) / Math.max(fov, 1e-9);
        return (float) (frac_sky + c0 * 5 * Math.log10(Math.max(ratio, 1)));
    }

    @Implementation public static void measureFromSelectedObject(boolean measure) { measuring = measure; }
    @Implementation public static boolean measureFromSelectedObject() { return measuring; }

    // ---------------------------------------------------------------- formats

    @Implementation public static int getLatitudeFormat() { return i("LatFmt"); }
    @Implementation public static void setLatitudeFormat(int fmt) { put("LatFmt", fmt); }
    @Implementation public static int getLongitudeFormat() { return i("LatLonFmt"); }
    @Implementation public static void setLongitudeFormat(int fmt) { put("LatLonFmt", fmt); }
    @Implementation public static void setAltitudeFormat(int fmt) { put("AltFmt", fmt); }
    @Implementation public static int getAzimuthFormat() { return i("AltAzFmt"); }
    @Implementation public static void setAzimuthFormat(int fmt) { put("AltAzFmt", fmt); }
    @Implementation public static int getGalacticLongitudeFormat() { return i("GalacticLatLonFmt"); }
    @Implementation public static void setGalacticLongitudeFormat(int fmt) { put("GalacticLatLonFmt", fmt); }
    @Implementation public static void setGalacticLatitudeFormat(int fmt) { put("GalacticLatFmt", fmt); }
    @Implementation public static int getEclipticLongitudeFormat() { return i("EclipticLatLonFmt"); }
    @Implementation public static void setEclipticLongitudeFormat(int fmt) { put("EclipticLatLonFmt", fmt); }
    @Implementation public static void setEclipticLatitudeFormat(int fmt) { put("EclipticLatFmt", fmt); }
    @Implementation public static int getRAFormat() { return i("RADecFmt"); }
    @Implementation public static void setRAFormat(int fmt) { put("RADecFmt", fmt); }
    @Implementation public static void setDecFormat(int fmt) { put("DecFmt", fmt); }
    @Implementation public static void setLocalDateFormat(String format) { put("DateFmtStr", format); }
    @Implementation public static String getLocalDateFormat() { return s("DateFmtStr"); }
    @Implementation public static void setLocalTimeFormat(String format) { put("TimeFmtStr", format); }
    @Implementation public static String getLocalTimeFormat() { return s("TimeFmtStr"); }

    /**
     * An angle in hours or degrees by the format bits of Constants: kWithSecs 1, kWithMins 2,
     * kWithSign 4, kWithHemi 8 (pos / neg are the hemisphere letters). Without minutes the value
     * is decimal; without seconds the minutes have one decimal.
     */
    static String formatAngle(double value, boolean hours, int fmt, String pos, String neg, int wrap) {
        boolean negative = value < 0;
        double a = Math.abs(value);
        String u1 = hours ? "h" : "\u00b0", u2 = hours ? "m" : "'", u3 = hours ? "s" : "\"";
        String body;
        if ((fmt & 2) == 0) {
            body = String.format(hours ? "%.4f%s" : "%.3f%s", a, u1);
        } else if ((fmt & 1) != 0) {
            int tenths = hours ? 10 : 1;
            long t = Math.round(a * 3600 * tenths);
            long whole = t / (3600 * tenths);
            if (wrap > 0)
                whole %= wrap;
            long min = (t / (60 * tenths)) % 60;
            double sec = (t % (60 * tenths)) / (double) tenths;
            body = hours ? String.format("%02dh %02dm %04.1fs", whole, min, sec)
                         : String.format("%02d%s %02d%s %02d%s", whole, u1, min, u2, (long) sec, u3);
        } else {
            long t = Math.round(a * 600);
            long whole = t / 600;
            if (wrap > 0)
                whole %= wrap;
            body = String.format("%02d%s %04.1f%s", whole, u1, (t % 600) / 10.0, u2);
        }
        if ((fmt & 4) != 0)
            return (negative ? "-" : "+") + body;
        if ((fmt & 8) != 0)
            return body + " " + (negative ? neg : pos);
        return negative ? "-" + body : body;
    }

    private static String deg(double rad, int fmt, int wrap) {
        double v = Math.toDegrees(rad);
        if (wrap > 0)
            v = v - 360 * Math.floor(v / 360);
        return formatAngle(v, false, fmt, "N", "S", wrap);
    }

    @Implementation
    public static String formatLatitude(double lat, int lat_fmt) {
        return formatAngle(Math.toDegrees(lat), false, lat_fmt, "N", "S", 0);
    }

    @Implementation
    public static String formatLongitude(double lon, int lon_fmt) {
        double v = Math.toDegrees(ShadowAstroLib.mod2Pi(lon + Math.PI) - Math.PI);
        return formatAngle(v, false, lon_fmt, "E", "W", 0);
    }

    @Implementation public static String formatAltitude(double alt) { return deg(alt, i("AltFmt"), 0); }
    @Implementation public static String formatAzimuth(double az) { return deg(az, getAzimuthFormat(), 360); }
    @Implementation public static String formatGalacticLongitude(double l) { return deg(l, getGalacticLongitudeFormat(), 360); }
    @Implementation public static String formatGalacticLatitude(double b) { return deg(b, i("GalacticLatFmt"), 0); }
    @Implementation public static String formatEclipticLongitude(double lam) { return deg(lam, getEclipticLongitudeFormat(), 360); }
    @Implementation public static String formatEclipticLatitude(double beta) { return deg(beta, i("EclipticLatFmt"), 0); }

    @Implementation
    public static String formatRightAscension(double ra) {
        return formatAngle(Math.toDegrees(ShadowAstroLib.mod2Pi(ra)) / 15, true, getRAFormat(), "", "", 24);
    }

    @Implementation public static String formatDeclination(double dec) { return deg(dec, i("DecFmt"), 0); }

    /** Hours; with the sign bit from -12h to +12h, otherwise from 0h to 24h. */
    @Implementation
    public static String formatHourAngle(double ha, int fmt) {
        double h = Math.toDegrees(ShadowAstroLib.mod2Pi(ha)) / 15;
        if ((fmt & 4) != 0 && h > 12)
            h -= 24;
        return formatAngle(h, true, fmt, "", "", (fmt & 4) != 0 ? 0 : 24);
    }

    private static final String[] POINTS = { "N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE",
        "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW" };
    private static final String[] POINT_NAMES = { "North", "North-Northeast", "Northeast", "East-Northeast",
        "East", "East-Southeast", "Southeast", "South-Southeast", "South", "South-Southwest", "Southwest",
        "West-Southwest", "West", "West-Northwest", "Northwest", "North-Northwest" };

    @Implementation
    public static String azimuthToCardinalDirection(double az, boolean abbreviated) {
        int k = (int) Math.round(ShadowAstroLib.mod2Pi(az) / (Math.PI / 8)) % 16;
        return abbreviated ? POINTS[k] : POINT_NAMES[k];
    }

    private static final Pattern NUMBER = Pattern.compile("\\d+(?:\\.\\d*)?|\\.\\d+");

    /**
     * An angle typed as "d m s" (any separators or unit marks, e.g. 40 42' 46" N or 05h 34m 31.9s)
     * to the number d + m/60 + s/3600; a minus sign before it or the hemisphere letter S or W
     * makes it negative. Text without a number gives NaN, which the setters refuse.
     */
    @Implementation
    public static double parseAngle(String angle) {
        if (angle == null)
            return Double.NaN;
        Matcher m = NUMBER.matcher(angle);
        double value = 0, unit = 1;
        int count = 0, first = -1;
        while (m.find() && count < 3) {
            if (first < 0)
                first = m.start();
            value += Double.parseDouble(m.group()) * unit;
            unit /= 60;
            count++;
        }
        if (count == 0)
            return Double.NaN;
        boolean negative = angle.substring(0, first).contains("-") || Pattern.compile("\\b[SW]\\b").matcher(angle).find();
        return negative ? -value : value;
    }

    // ---------------------------------------------------------------- dates

    private static final String[] DAYS = { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };
    private static final String[] DAY_NAMES = { "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday" };
    private static final String[] MONTHS = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
    private static final String[] MONTH_NAMES = { "January", "February", "March", "April", "May", "June", "July",
        "August", "September", "October", "November", "December" };

    /**
     * A strftime-style format of the calendar date holding the Julian date jd (already local).
     * Years 0 and before are shown as years BC; the " BC" that ends the app's date formats is
     * dropped for years AD.
     */
    static String strftime(String format, double jd) {
        if (!finite(jd))
            return "";
        double[] d = ShadowAstroLib.jdToDate(jd + 0.5 / 86400);   // round to the second
        long year = (long) d[0];
        int month = (int) d[1], day = (int) d[2], hour = (int) d[3], minute = (int) d[4], second = (int) d[5];
        if (year > 0)
            format = format.replace(" BC", "");
        long shownYear = year > 0 ? year : 1 - year;
        int wd = ShadowAstroLib.dayOfWeek(jd);
        StringBuilder out = new StringBuilder();
        for (int k = 0; k < format.length(); k++) {
            char c = format.charAt(k);
            if (c != '%' || k + 1 == format.length()) {
                out.append(c);
                continue;
            }
            switch (format.charAt(++k)) {
                case 'a': out.append(DAYS[wd]); break;
                case 'A': out.append(DAY_NAMES[wd]); break;
                case 'b': out.append(MONTHS[month - 1]); break;
                case 'B': out.append(MONTH_NAMES[month - 1]); break;
                case 'd': out.append(String.format("%02d", day)); break;
                case 'e': out.append(String.format("%2d", day)); break;
                case 'm': out.append(String.format("%02d", month)); break;
                case 'Y': out.append(shownYear); break;
                case 'y': out.append(String.format("%02d", shownYear % 100)); break;
                case 'H': out.append(String.format("%02d", hour)); break;
                case 'I': out.append(String.format("%02d", hour % 12 == 0 ? 12 : hour % 12)); break;
                case 'M': out.append(String.format("%02d", minute)); break;
                case 'S': out.append(String.format("%02d", second)); break;
                case 'p': out.append(hour < 12 ? "AM" : "PM"); break;
                case '%': out.append('%'); break;
                default: out.append('%').append(format.charAt(k));
            }
        }
        return out.toString();
    }

    /** Local date and time of jd in the chart's date and time formats. */
    @Implementation
    public static String formatLocalDateTime(double jd) {
        return strftime(getLocalDateFormat() + " " + getLocalTimeFormat(), localJD(jd));
    }

    /** The chart's date in local time, in the given format. */
    @Implementation
    public static String formatLocalDateTime(String format) {
        return strftime(format, localJD(getJulianDate()));
    }

    /** The date jd in local time, in the format given first. */
    @Implementation
    public static String formatLocalDateTime(String date, double jd) {
        return strftime(date, localJD(jd));
    }

    /**
     * The Julian date of a local date and time written in the chart's date and time formats, as
     * formatLocalDateTime(double) writes them; +Infinity when the text does not fit the formats.
     */
    @Implementation
    public static double parseLocalDateTime(String dateString) {
        boolean bc = dateString.contains(" BC");
        String format = getLocalDateFormat() + " " + getLocalTimeFormat();
        if (!bc)
            format = format.replace(" BC", "");
        long year = 0;
        int month = 0, day = 0, hour = 0, minute = 0, second = 0, pm = -1;
        int at = 0;
        for (int k = 0; k < format.length(); k++) {
            char c = format.charAt(k);
            if (c != '%' || k + 1 == format.length()) {
                if (at >= dateString.length() || dateString.charAt(at++) != c)
                    return Double.POSITIVE_INFINITY;
                continue;
            }
            char f = format.charAt(++k);
            if (f == 'a' || f == 'b' || f == 'p') {
                String[] names = f == 'a' ? DAYS : f == 'b' ? MONTHS : new String[] { "AM", "PM" };
                int n = names.length - 1;
                while (n >= 0 && !dateString.startsWith(names[n], at))
                    n--;
                if (n < 0)
                    return Double.POSITIVE_INFINITY;
                at += names[n].length();
                if (f == 'b')
                    month = n + 1;
                if (f == 'p')
                    pm = n;
                continue;
            }
            int end = at;
            while (end < dateString.length() && Character.isDigit(dateString.charAt(end)))
                end++;
            if (end == at)
                return Double.POSITIVE_INFINITY;
            long v = Long.parseLong(dateString.substring(at, end));
            at = end;
            switch (f) {
                case 'Y': year = bc ? 1 - v : v; break;
                case 'm': month = (int) v; break;
                case 'd': day = (int) v; break;
                case 'H': case 'I': hour = (int) v; break;
                case 'M': minute = (int) v; break;
                case 'S': second = (int) v; break;
                default: return Double.POSITIVE_INFINITY;
            }
        }
        if (at != dateString.length() || month < 1 || month > 12 || day < 1 || day > 31)
            return Double.POSITIVE_INFINITY;
        if (pm >= 0)
            hour = hour % 12 + 12 * pm;
        double local = ShadowAstroLib.dateToJD(year, month, day, hour + minute / 60.0 + second / 3600.0);
        double jd = local - getTimeZone();
        return jd - (localJD(jd) - local);
    }

    @Implementation
    public static String formatUniversalDateTime() {
        return strftime(getLocalDateFormat() + " %H:%M:%S", getJulianDate());
    }

    // ---------------------------------------------------------------- display settings

    @Implementation public static float getMoonMagnification() { return f("MoonMagnification"); }
    @Implementation public static void setMoonMagnification(float m) { put("MoonMagnification", m); }
    @Implementation public static float getPlanetMagnification() { return f("PlanetMagnification"); }
    @Implementation public static void setPlanetMagnification(float magnification) { put("PlanetMagnification", magnification); }
    @Implementation public static float getPlanetShading() { return f("PlanetShading"); }
    @Implementation public static void setPlanetShading(float shading) { put("PlanetShading", shading); }
    @Implementation public static boolean getHorizonGlow() { return b("HorizonGlow"); }
    @Implementation public static void setHorizonGlow(boolean glow) { put("HorizonGlow", glow); }
    @Implementation public static int getHorizonStyle() { return i("HorizonStyle"); }
    @Implementation public static void setHorizonStyle(int style) { put("HorizonStyle", style); }
    @Implementation public static double getHorizonAltitude() { return d("HorizonAltitude"); }
    @Implementation public static void setHorizonAltitude(float altitude) { put("HorizonAltitude", (double) altitude); }

    /** A panorama file is usable when it holds a PNG or JPEG picture. */
    @Implementation
    public static boolean isValidHorizonTexture(String filename) {
        if (filename == null || !new File(filename).isFile())
            return false;
        try (InputStream in = new FileInputStream(filename)) {
            byte[] head = new byte[4];
            int n = in.read(head);
            return n == 4 && ((head[0] == (byte) 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G')
                    || (head[0] == (byte) 0xFF && head[1] == (byte) 0xD8));
        } catch (IOException e) {
            return false;
        }
    }

    @Implementation public static String getHorizonTexture() { return s("HorizonTexture"); }
    @Implementation public static void setHorizonTexture(String filename) { put("HorizonTexture", filename == null ? "" : filename); }
    @Implementation public static void setShowZodiacConstellationsOnly(boolean setShow) { put("ShowZodiacConstellationsOnly", setShow); }
    @Implementation public static boolean getShowZodiacConstellationsOnly() { return b("ShowZodiacConstellationsOnly"); }
    @Implementation public static float getConstellationIntensity() { return f("ConstellationIntensity"); }
    @Implementation public static void setConstellationIntensity(float intensity) { put("ConstellationIntensity", intensity); }
    @Implementation public static void setDrawPlanetTextures(boolean planetTextures) { put("ShowPlanetTextures", planetTextures); }
    @Implementation public static boolean getDrawPlanetTextures() { return b("ShowPlanetTextures"); }
    @Implementation public static void setDrawPlanetGrids(boolean planetGrids) { put("ShowPlanetGrids", planetGrids); }
    @Implementation public static boolean getDrawPlanetGrids() { return b("ShowPlanetGrids"); }
    @Implementation public static void setDrawStars(boolean draw) { put("ShowStars", draw); }
    @Implementation public static boolean getDrawStars() { return b("ShowStars"); }
    @Implementation public static void setStarMagnitudeLimit(float limit) { put("StarMagLimit", limit); }
    @Implementation public static float getStarMagnitudeLimit() { return f("StarMagLimit"); }
    @Implementation public static void setDrawStarLabels(boolean draw) { put("ShowStarNames", draw); }
    @Implementation public static boolean getDrawStarLabels() { return b("ShowStarNames"); }
    @Implementation public static void setStarLabelDensity(float density) { put("StarNameDensity", density); }
    @Implementation public static float getStarLabelDensity() { return f("StarNameDensity"); }
    @Implementation public static void setDrawStarGreekSymbols(boolean draw) { put("ShowStarGreekSymbols", draw); }
    @Implementation public static boolean getDrawStarGreekSymbols() { return b("ShowStarGreekSymbols"); }
    @Implementation public static void setDrawDoubleStarLabels(boolean draw) { put("ShowDoubleStarNames", draw); }
    @Implementation public static boolean getDrawDoubleStarLabels() { return b("ShowDoubleStarNames"); }
    @Implementation public static void setDrawStarProperNames(boolean draw) { put("ShowStarProperNames", draw); }
    @Implementation public static boolean getDrawStarProperNames() { return b("ShowStarProperNames"); }
    @Implementation public static float getStarSymbolScale() { return f("StarSymbolScale"); }
    @Implementation public static void setStarSymbolScale(float scale) { put("StarSymbolScale", scale); }
    @Implementation public static float getStarColorIntensity() { return f("StarColorIntensity"); }
    @Implementation public static void setStarColorIntensity(float intensity) { put("StarColorIntensity", intensity); }
    @Implementation public static void setDrawMinorBodyLabels(boolean draw) { put("ShowMinorBodyNames", draw); }
    @Implementation public static boolean getDrawMinorBodyLabels() { return b("ShowMinorBodyNames"); }
    @Implementation public static void setDrawAsteroids(boolean draw) { put("ShowAsteroids", draw); }
    @Implementation public static boolean getDrawAsteroids() { return b("ShowAsteroids"); }
    @Implementation public static void setDrawComets(boolean draw) { put("ShowComets", draw); }
    @Implementation public static boolean getDrawComets() { return b("ShowComets"); }
    @Implementation public static float getSolarSystemMagnitudeLimit() { return f("PlanetMagLimitKey"); }
    @Implementation public static void setSolarSystemMagnitudeLimit(float limit) { put("PlanetMagLimitKey", limit); }
    @Implementation public static boolean getDrawDeepSkyObjects() { return b("ShowDeepSkyObjects"); }
    @Implementation public static void setDrawDeepSkyObjects(boolean draw) { put("ShowDeepSkyObjects", draw); }
    @Implementation public static boolean getDrawDeepSkyObjectsInWideFields() { return b("ShowDeepSkyInWideFields"); }
    @Implementation public static void setDrawDeepSkyObjectsInWideFields(boolean draw) { put("ShowDeepSkyInWideFields", draw); }
    @Implementation public static boolean getDrawMessierDeepSkyObjectsOnly() { return b("ShowMessierOnly"); }
    @Implementation public static void setDrawMessierDeepSkyObjectsOnly(boolean draw) { put("ShowMessierOnly", draw); }
    @Implementation public static void setDrawMinorMoons(boolean draw) { put("ShowMinorMoons", draw); }
    @Implementation public static boolean getDrawMinorMoons() { return b("ShowMinorMoons"); }
    @Implementation public static boolean getDrawDeepSkyImages() { return b("ShowDeepSkyImages"); }
    @Implementation public static void setDrawDeepSkyImages(boolean draw) { put("ShowDeepSkyImages", draw); }
    @Implementation public static void setDrawDeepSkyLabels(boolean draw) { put("ShowDeepSkyNames", draw); }
    @Implementation public static boolean getDrawDeepSkyLabels() { return b("ShowDeepSkyNames"); }
    @Implementation public static float getDeepSkyNameDensity() { return f("DeepSkyNameDensity"); }
    @Implementation public static void setDeepSkyNameDensity(float density) { put("DeepSkyNameDensity", density); }
    @Implementation public static void setDeepSkyMagnitudeLimit(float limit) { put("DeepSkyMagLimit", limit); }
    @Implementation public static float getDeepSkyMagnitudeLimit() { return f("DeepSkyMagLimit"); }
    @Implementation public static void setDrawDeepSkyProperNames(boolean draw) { put("ShowDeepSkyProperNames", draw); }
    @Implementation public static boolean getDrawDeepSkyProperNames() { return b("ShowDeepSkyProperNames"); }
    @Implementation public static float getDeepSkyIntensity() { return f("DeepSkyIntensity"); }
    @Implementation public static void setDeepSkyIntensity(float intensity) { put("DeepSkyIntensity", intensity); }
    @Implementation public static boolean getDrawBrightNebulae() { return b("ShowBrightNebulae"); }
    @Implementation public static void setDrawBrightNebulae(boolean draw) { put("ShowBrightNebulae", draw); }
    @Implementation public static boolean getDrawPlanetaryNebulae() { return b("ShowPlanetaryNebulae"); }
    @Implementation public static void setDrawPlanetaryNebulae(boolean draw) { put("ShowPlanetaryNebulae", draw); }
    @Implementation public static boolean getDrawOpenClusters() { return b("ShowOpenClusters"); }
    @Implementation public static void setDrawOpenClusters(boolean draw) { put("ShowOpenClusters", draw); }
    @Implementation public static boolean getDrawGlobularClusters() { return b("ShowGlobularClusters"); }
    @Implementation public static void setDrawGlobularClusters(boolean draw) { put("ShowGlobularClusters", draw); }
    @Implementation public static boolean getDrawDarkNebulae() { return b("ShowDarkNebulae"); }
    @Implementation public static void setDrawDarkNebulae(boolean draw) { put("ShowDarkNebulae", draw); }
    @Implementation public static void setDrawEllipticalGalaxies(boolean draw) { put("ShowEllipticalGalaxies", draw); }
    @Implementation public static boolean getDrawSpiralGalaxies() { return b("ShowSpiralGalaxies"); }
    @Implementation public static void setDrawSpiralGalaxies(boolean draw) { put("ShowSpiralGalaxies", draw); }
    @Implementation public static void setDrawIrregularGalaxies(boolean draw) { put("ShowIrregularGalaxies", draw); }
    @Implementation public static float getMilkyWayIntensity() { return f("MilkyWayIntensity"); }
    @Implementation public static void setMilkyWayIntensity(float intensity) { put("MilkyWayIntensity", intensity); }
    @Implementation public static int getMilkyWayStyle() { return i("MilkyWayStyle"); }
    @Implementation public static void setMilkyWayStyle(int style) { put("MilkyWayStyle", style); }
    @Implementation public static boolean getMilkyWayFadesInSmallFields() { return b("MilkyWayFades"); }
    @Implementation public static void setMilkyWayFadesInSmallFields(boolean fade) { put("MilkyWayFades", fade); }
    @Implementation public static boolean getDrawMilkyWay() { return b("ShowMilkyWay"); }
    @Implementation public static void setDrawMilkyWay(boolean draw) { put("ShowMilkyWay", draw); }
    @Implementation public static void setDrawCelestialEquator(boolean equator) { put("ShowCelestialEquator", equator); }
    @Implementation public static boolean getDrawCelestialEquator() { return b("ShowCelestialEquator"); }
    @Implementation public static void setDrawEquatorialGrid(boolean draw) { put("ShowEquatorialGrid", draw); }
    @Implementation public static boolean getDrawEquatorialGrid() { return b("ShowEquatorialGrid"); }
    @Implementation public static void setDrawGalacticPoles(boolean draw) { put("ShowGalacticPoles", draw); }
    @Implementation public static boolean getDrawGalacticPoles() { return b("ShowGalacticPoles"); }
    @Implementation public static void setDrawGalacticEquator(boolean draw) { put("ShowGalacticEquator", draw); }
    @Implementation public static boolean getDrawGalacticEquator() { return b("ShowGalacticEquator"); }
    @Implementation public static void setDrawGalacticGrid(boolean draw) { put("ShowGalacticGrid", draw); }
    @Implementation public static boolean getDrawGalacticGrid() { return b("ShowGalacticGrid"); }
    @Implementation public static void setDrawEclipticLine(boolean draw) { put("ShowEclipticLine", draw); }
    @Implementation public static boolean getDrawEclipticLine() { return b("ShowEclipticLine"); }
    @Implementation public static void setDrawEclipticPoles(boolean draw) { put("ShowEclipticPoles", draw); }
    @Implementation public static boolean getDrawEclipticPoles() { return b("ShowEclipticPoles"); }
    @Implementation public static void setDrawEclipticGrid(boolean draw) { put("ShowEclipticGrid", draw); }
    @Implementation public static boolean getDrawEclipticGrid() { return b("ShowEclipticGrid"); }
    @Implementation public static void setDrawCelestialPoles(boolean draw) { put("ShowCelestialPoles", draw); }
    @Implementation public static boolean getDrawCelestialPoles() { return b("ShowCelestialPoles"); }
    @Implementation public static void setDrawHorizonGrid(boolean draw) { put("ShowHorizonGrid", draw); }
    @Implementation public static boolean getDrawHorizonGrid() { return b("ShowHorizonGrid"); }
    @Implementation public static void setDrawHorizon(boolean draw) { put("ShowHorizon", draw); }
    @Implementation public static boolean getDrawHorizon() { return b("ShowHorizon"); }
    @Implementation public static void setDrawHorizonLine(boolean draw) { put("ShowHorizonLine", draw); }
    @Implementation public static void setDrawZenithNadir(boolean draw) { put("ShowZenithNadir", draw); }
    @Implementation public static boolean getDrawZenithNadir() { return b("ShowZenithNadir"); }
    @Implementation public static void setDrawMeridianLine(boolean draw) { put("ShowMeridianLine", draw); }
    @Implementation public static boolean getDrawMeridianLine() { return b("ShowMeridianLine"); }
    @Implementation public static void setHorizonCardinalPoints(boolean drawCardinals) { put("ShowCardinalPoints", drawCardinals); }
    @Implementation public static boolean getHorizonCardinalPoints() { return b("ShowCardinalPoints"); }
    @Implementation public static boolean getSelectConstellations() { return b("SelectConstellations"); }
    @Implementation public static void setSelectConstellations(boolean draw) { put("SelectConstellations", draw); }
    @Implementation public static void setDrawConstellationImages(boolean draw) { put("ShowConstellationsMythical", draw); }
    @Implementation public static boolean getDrawConstellationImages() { return b("ShowConstellationsMythical"); }
    @Implementation public static void setDrawConstellationLabels(boolean draw) { put("ShowConstellationNames", draw); }
    @Implementation public static boolean getDrawConstellationLabels() { return b("ShowConstellationNames"); }
    @Implementation public static void setDrawConstellationAbbreviations(boolean draw) { put("ShowConstellationAbbreviations", draw); }
    @Implementation public static boolean getDrawConstellationAbbreviations() { return b("ShowConstellationAbbreviations"); }
    @Implementation public static void setDrawConstellationBoundaries(boolean draw) { put("ShowConstellationsBoundary", draw); }
    @Implementation public static boolean getDrawConstellationBoundaries() { return b("ShowConstellationsBoundary"); }
    @Implementation public static void setDrawConstellationModernLines(boolean draw) { put("ShowConstellationsModern", draw); }
    @Implementation public static boolean getDrawConstellationModernLines() { return b("ShowConstellationsModern"); }
    @Implementation public static void setDrawConstellationTraditionalLines(boolean draw) { put("ShowConstellationsTraditional", draw); }
    @Implementation public static boolean getDrawConstellationTraditionalLines() { return b("ShowConstellationsTraditional"); }
    @Implementation public static void setDrawConstellations(boolean draw) { put("ShowConstellations", draw); }
    @Implementation public static boolean getDrawConstellations() { return b("ShowConstellations"); }
    @Implementation public static boolean getDrawPlanets() { return b("ShowPlanets"); }
    @Implementation public static void setDrawPlanets(boolean draw) { put("ShowPlanets", draw); }
    @Implementation public static boolean getDrawSatellites() { return b("ShowSatellites"); }
    @Implementation public static void setDrawSatellites(boolean draw) { put("ShowSatellites", draw); }
    @Implementation public static boolean getDrawPlanetAtmospheres() { return b("ShowPlanetAtmospheres"); }
    @Implementation public static void setDrawPlanetAtmospheres(boolean draw) { put("ShowPlanetAtmospheres", draw); }
    @Implementation public static boolean getDrawPlanetAxes() { return b("ShowPlanetAxes"); }
    @Implementation public static void setDrawPlanetAxes(boolean draw) { put("ShowPlanetAxes", draw); }
    @Implementation public static boolean getDrawPlanetFeatures() { return b("ShowPlanetFeatures"); }
    @Implementation public static void setDrawPlanetFeatures(boolean draw) { put("ShowPlanetFeatures", draw); }
    @Implementation public static boolean getDrawPlanetOrbits() { return b("ShowPlanetOrbits"); }
    @Implementation public static void setDrawPlanetOrbits(boolean draw) { put("ShowPlanetOrbits", draw); }
    @Implementation public static boolean getDrawMoonOrbits() { return b("ShowMoonOrbits"); }
    @Implementation public static void setDrawMoonOrbits(boolean draw) { put("ShowMoonOrbits", draw); }
    @Implementation public static boolean getDrawAsterismLabels() { return b("ShowAsterismNames"); }
    @Implementation public static void setDrawAsterismLabels(boolean draw) { put("ShowAsterismNames", draw); }
    @Implementation public static boolean getDrawAsterismLines() { return b("ShowAsterismLines"); }
    @Implementation public static void setDrawAsterismLines(boolean draw) { put("ShowAsterismLines", draw); }
    @Implementation public static boolean getDrawPlanetLabels() { return b("ShowPlanetNames"); }
    @Implementation public static void setDrawPlanetLabels(boolean draw) { put("ShowPlanetNames", draw); }
    @Implementation public static boolean getDrawSelectedObjectPath() { return b("ShowSelectedObjectPath"); }
    @Implementation public static void setDrawSelectedObjectPath(boolean draw) { put("ShowSelectedObjectPath", draw); }
    @Implementation public static boolean getDrawSelectedObjectOrbit() { return b("ShowSelectedObjectOrbit"); }
    @Implementation public static void setDrawSelectedObjectOrbit(boolean draw) { put("ShowSelectedObjectOrbit", draw); }
    @Implementation public static boolean getDrawGrids() { return b("ShowGrids"); }
    @Implementation public static void setDrawGrids(boolean draw) { put("ShowGrids", draw); }
    @Implementation public static boolean getDrawEarthMoonShadowCircles() { return b("ShowEarthMoonShadowCircles"); }
    @Implementation public static void setDrawEarthMoonShadowCircles(boolean draw) { put("ShowEarthMoonShadowCircles", draw); }
    @Implementation public static boolean getDrawDaylight() { return b("ShowDaylight"); }
    @Implementation public static void setDrawDaylight(boolean draw) { put("ShowDaylight", draw); }

    // ---------------------------------------------------------------- telescope marker

    @Implementation public static double getTelescopeRA() { return telescopeRA; }
    @Implementation public static void setTelescopeRA(double ra) { telescopeRA = ra; }
    @Implementation public static double getTelescopeDec() { return telescopeDec; }
    @Implementation public static void setTelescopeDec(double dec) { telescopeDec = dec; }
    @Implementation public static boolean getTelescopeLocked() { return telescopeLocked; }
    @Implementation public static void setTelescopeLocked(boolean locked) { telescopeLocked = locked; }

    /** A GoTo to a fundamental position, handed to the telescope. */
    @Implementation public static int slewTelescope(double ra, double dec) { return Telescope.slewTelescope(ra, dec); }

    /** Centres the chart on the telescope's (fundamental) position. */
    @Implementation
    public static void centerTelescope() {
        double[] c = convert(0, getCoordinates(), telescopeRA, telescopeDec);
        setChartCenter(c[0], c[1]);
    }

    // ---------------------------------------------------------------- selection and orbit mode

    static SkyObjectID copy(SkyObjectID id) {
        if (SkyObjectID.isNullSkyObjectID(id))
            return null;
        return new SkyObjectID((Long) ShadowAstroLib.getField(id, "file"), (Long) ShadowAstroLib.getField(id, "region"),
                (Long) ShadowAstroLib.getField(id, "index"), (Long) ShadowAstroLib.getField(id, "catnum"),
                (String) ShadowAstroLib.getField(id, "name"));
    }

    private static SkyObjectID orNull(SkyObjectID id) { return id == null ? new SkyObjectID() : copy(id); }

    @Implementation public static SkyObjectID getSelectedObjectID() { return orNull(selected); }
    @Implementation public static boolean getSelectedObjectLocked() { return b("SelectedObjectLocked"); }

    /** A locked selection is kept in the centre of the chart. */
    @Implementation
    public static void setSelectedObjectLocked(boolean locked) {
        put("SelectedObjectLocked", locked);
        if (locked && selected != null)
            centerObject(selected);
    }

    @Implementation public static void setHomeObjectID(SkyObjectID skyObjectID) { home = copy(skyObjectID); }
    @Implementation public static void newHomeObjectID(SkyObjectID skyObjectID) { home = copy(skyObjectID); }
    @Implementation public static SkyObjectID getHomeObjectID() { return orNull(home); }

    /** Orbit mode: the chart is seen from a home object other than the observer on Earth. */
    @Implementation public static boolean inOrbitMode() { return home != null; }
    @Implementation public static boolean getHomeObjectLocked() { return b("HomeObjectLocked"); }
    @Implementation public static void setHomeObjectLocked(boolean locked) { put("HomeObjectLocked", locked); }
    @Implementation public static double getHomeOffsetLongitude() { return d("HomeOffsetLongitude"); }
    @Implementation public static double getHomeOffsetLatitude() { return d("HomeOffsetLatitude"); }
    @Implementation public static double getHomeOffsetDistance() { return d("HomeOffsetDistance"); }

    /** Every caller passes longitude, latitude, distance in this order (the names say otherwise). */
    @Implementation
    public static void setHomeOffset(double distance, double longitude, double latitude) {
        setHomeOffsetLongitude(distance);
        setHomeOffsetLatitude(longitude);
        setHomeOffsetDistance(latitude);
    }

    @Implementation public static void setHomeOffsetLongitude(double longitude) { put("HomeOffsetLongitude", longitude); }
    @Implementation public static void setHomeOffsetLatitude(double latitude) { put("HomeOffsetLatitude", latitude); }
    @Implementation public static void setHomeOffsetDistance(double distance) { put("HomeOffsetDistance", distance); }

    // ---------------------------------------------------------------- objects of the catalogue

    private static final double SELECT_RADIUS_PX = 40;

    private static Catalog.Entry entry(SkyObjectID id) { return id == null ? null : Catalog.byId(id); }

    /** The displayed-system unit vector of an entry at the date jd. */
    private static double[] displayed(Catalog.Entry e, double jd) {
        double[] p = Catalog.raDec(e, jd);
        return fromFundamental(getCoordinates(), vec(p[0], p[1]), jd);
    }

    private static double altitude(Catalog.Entry e, double jd) {
        double[] p = Catalog.raDec(e, jd);
        return lonLat(fromFundamental(2, vec(p[0], p[1]), jd))[1];
    }

    @Implementation
    public static SkyObject getSelectedObject() {
        Catalog.Entry e = entry(selected);
        return e == null ? null : Catalog.skyObject(e);
    }

    @Implementation public static void setSelectedObject(SkyObjectID skyObjectID) { selected = copy(skyObjectID); }

    @Implementation
    public static SkyObject getHomeObject() {
        Catalog.Entry e = entry(home);
        return e == null ? null : Catalog.skyObject(e);
    }

    /** Solar system bodies can be flown to and orbited. */
    @Implementation
    public static boolean canBeHomeObjectID(SkyObjectID skyObjectID) {
        Catalog.Entry e = entry(skyObjectID);
        return e != null && e.type >= SkyObject.TYPE_PLANET && e.type <= SkyObject.TYPE_COMET;
    }

    @Implementation
    public static void centerObject(SkyObjectID skyObjectID) {
        Catalog.Entry e = entry(skyObjectID);
        if (e != null && e.planet != 3) {
            double[] c = lonLat(displayed(e, getJulianDate()));
            setChartCenter(c[0], c[1]);
        }
    }

    /** The view point of an entry, or null when it is behind the viewer. */
    private static double[] viewPointOf(Catalog.Entry e) {
        if (e.planet == 3)
            return null;
        double[] p = displayed(e, getJulianDate());
        double[] c = vec(getCenterLongitude(), getCenterLatitude());
        if (p[0] * c[0] + p[1] * c[1] + p[2] * c[2] < Math.cos(Math.min(Math.PI, getFieldAngle())))
            return null;
        return viewPoint(p);
    }

    /** Whether an object is drawn, by its kind and the magnitude limits. */
    private static boolean shown(Catalog.Entry e) {
        double jd = getJulianDate();
        if (e.isStar())
            return b("ShowStars") && !(e.magnitude > getStarMagnitudeLimit());
        if (e.type >= SkyObject.TYPE_DEEP_STAR && e.type <= SkyObject.TYPE_NON_DEEP_SKY)
            return b("ShowDeepSkyObjects") && !(e.magnitude > getDeepSkyMagnitudeLimit());
        if (e.isSolarSystem())
            return b("ShowPlanets") && !(Catalog.magnitude(e, jd) > getSolarSystemMagnitudeLimit());
        return e.type == SkyObject.TYPE_CONSTELLATION ? b("SelectConstellations") : true;
    }

    /** Selects the drawn object nearest to the view point, within a finger's reach. */
    @Implementation
    public static boolean selectObjectNearPoint(float x, float y) {
        Catalog.Entry best = null;
        double bestDist = SELECT_RADIUS_PX;
        for (Catalog.Entry e : Catalog.all()) {
            if (!shown(e))
                continue;
            double[] p = viewPointOf(e);
            if (p != null && Math.hypot(p[0] - x, p[1] - y) <= bestDist) {
                best = e;
                bestDist = Math.hypot(p[0] - x, p[1] - y);
            }
        }
        if (best == null)
            return false;
        selected = Catalog.newId(best);
        return true;
    }

    @Implementation
    public static boolean pointInSelectedObject(float x, float y) {
        Catalog.Entry e = entry(selected);
        double[] p = e == null ? null : viewPointOf(e);
        return p != null && Math.hypot(p[0] - x, p[1] - y) <= SELECT_RADIUS_PX;
    }

    @Implementation
    public static boolean getObjectCoordinates(long obj, int coord_mode, MutableDouble lon, MutableDouble lat) {
        Catalog.Entry e = Catalog.byPointer(obj);
        if (e == null)
            return false;
        double jd = getJulianDate();
        double[] p = Catalog.raDec(e, jd);
        double[] c = lonLat(fromFundamental(coord_mode, vec(p[0], p[1]), jd));
        lon.value = c[0];
        lat.value = c[1];
        return true;
    }

    /** Positions are computed whenever they are asked for. */
    @Implementation public static void computeObjectEphemeris(long skyObject) { }
    @Implementation public static void computePlanetEphemeris(long skyObject) { }

    /** The radius in AU as drawn: the body's radius times the planet (or Moon) magnification. */
    @Implementation
    public static double getMagnifiedRadiusAU(long skyObject) {
        Catalog.Entry e = Catalog.byPointer(skyObject);
        if (e == null || Double.isNaN(e.diameterKm))
            return Double.NaN;
        float m = e.type == SkyObject.TYPE_MOON ? getMoonMagnification() : getPlanetMagnification();
        return e.diameterKm / 2 / Catalog.AU_KM * m;
    }

    /** Ecliptic longitude and latitude of the direction from the home object (or the Earth) to the object. */
    @Implementation
    public static void getOffsetFromHomePlanet(long object, MutableDouble ra_offset, MutableDouble dec_offset) {
        Catalog.Entry e = Catalog.byPointer(object), h = entry(home);
        if (e == null)
            return;
        double jd = getJulianDate();
        double[] p = Catalog.raDec(e, jd);
        double[] v = vec(p[0], p[1]);
        if (h != null && !Double.isInfinite(p[2])) {
            double[] q = Catalog.raDec(h, jd), w = vec(q[0], q[1]);
            for (int k = 0; k < 3; k++)
                v[k] = v[k] * p[2] - w[k] * q[2];
        }
        double[] c = lonLat(fromFundamental(3, v, jd));
        ra_offset.value = c[0];
        dec_offset.value = c[1];
    }

    @Implementation
    public static String getSkyObjectName(long obj, boolean show_catalog_name) {
        Catalog.Entry e = Catalog.byPointer(obj);
        return e == null ? "" : e.name(!show_catalog_name);
    }

    /** The name to show, or with show_catalog_name the catalogue designation first. */
    @Implementation
    public static String getSkyObjectName(SkyObjectID skyObjectID, boolean show_catalog_name) {
        Catalog.Entry e = entry(skyObjectID);
        if (e != null)
            return e.name(!show_catalog_name);
        String name = skyObjectID == null ? null : Catalog.idName(skyObjectID);
        return name == null ? "" : name;
    }

    @Implementation
    public static int getSkyObjectNameArray(long obj, String[] outCats, int maxCats) {
        Catalog.Entry e = Catalog.byPointer(obj);
        int n = 0;
        if (e != null)
            for (String name : e.names())
                if (n < maxCats && n < outCats.length)
                    outCats[n++] = name;
        return n;
    }

    private static String typeName(Catalog.Entry e) {
        switch (e.type) {
            case 1: case 9: return "Star";
            case 2: return "Double Star";
            case 3: return "Binary Star";
            case 4: return "Variable Star";
            case 6: case 7: return "Variable Double Star";
            case 11: return "Open Cluster";
            case 12: return "Globular Cluster";
            case 13: return "Bright Nebula";
            case 14: return "Dark Nebula";
            case 15: return "Planetary Nebula";
            case 16: return "Galaxy";
            case 17: return "Spiral Galaxy";
            case 18: return "Elliptical Galaxy";
            case 19: return "Irregular Galaxy";
            case 20: return "Quasar";
            case 30: return e.planet == 0 ? "Star" : "Planet";
            case 31: return "Moon";
            case 32: return "Spacecraft";
            case 33: return "Asteroid";
            case 34: return "Comet";
            case 35: return "Satellite";
            case 40: return "Constellation";
            case 41: return "Asterism";
            case 42: return "Meteor Shower";
            default: return "Deep Sky Object";
        }
    }

    private static String constellationOf(Catalog.Entry e, double jd) {
        if (e.type == SkyObject.TYPE_CONSTELLATION || e.planet == 3)
            return null;
        double[] p = Catalog.raDec(e, jd);
        String c = Catalog.constellationName(Catalog.constellationAt(p[0], p[1]));
        return c == null || c.isEmpty() ? null : c;
    }

    /**
     * A short description of an object ("Star in Canis Major", with showHiddenInfo also its
     * magnitude; getAsLines puts the parts on separate lines). True when it is above the horizon.
     */
    private static boolean describe(SkyObjectID skyObjectID, String[] description, boolean showHiddenInfo, boolean getAsLines) {
        Catalog.Entry e = entry(skyObjectID);
        if (e == null) {
            description[0] = "";
            return false;
        }
        double jd = getJulianDate();
        String text = typeName(e);
        String c = constellationOf(e, jd);
        if (c != null)
            text += " in " + c;
        double mag = Catalog.magnitude(e, jd);
        if (showHiddenInfo && !Double.isNaN(mag))
            text += (getAsLines ? "\n" : ", ") + String.format("mag %.1f", mag);
        description[0] = text;
        return e.planet != 3 && altitude(e, jd) > 0;
    }

    @Implementation
    public static boolean getSkyObjectDescription(SkyObjectID skyObjectID, String[] description) {
        return describe(skyObjectID, description, false, false);
    }

    @Implementation
    public static boolean getSkyObjectDescription(SkyObjectID skyObjectID, String[] description, boolean showHiddenInfo, boolean sensitive, boolean getAsLines) {
        return describe(skyObjectID, description, showHiddenInfo, getAsLines);
    }

    /**
     * Rise (-1), transit (0) or set (1) of an entry on the local day holding the chart's date, at
     * the altitude h0 (radians), or +Infinity when it does not happen that day. The callers pass
     * the altitude as the last argument (not a Julian date, as its name says).
     */
    static double riseSetTime(Catalog.Entry e, int riseOrSet, double h0) {
        double jd = getJulianDate();
        double offset = localJD(jd) - jd;
        double start = Math.floor(jd + offset - 0.5) + 0.5 - offset;
        double step = 10 / 1440.0;
        double prev = eventFunction(e, riseOrSet, h0, start);
        for (double t = start; t < start + 1; t += step) {
            double next = eventFunction(e, riseOrSet, h0, t + step);
            boolean crossing = riseOrSet == 1 ? (prev > 0 && next <= 0) : (prev < 0 && next >= 0);
            // the hour angle jumps from +pi to -pi half a day from transit: not a crossing
            if (crossing && !(riseOrSet == 0 && next - prev > Math.PI)) {
                double a = t, b = t + step;
                for (int k = 0; k < 30; k++) {
                    double m = (a + b) / 2, fm = eventFunction(e, riseOrSet, h0, m);
                    if ((fm > 0) == (prev > 0))
                        a = m;
                    else
                        b = m;
                }
                return (a + b) / 2;
            }
            prev = next;
        }
        return Double.POSITIVE_INFINITY;
    }

    /** Altitude above h0 for rise and set; the hour angle (-pi..pi) for transit. */
    private static double eventFunction(Catalog.Entry e, int riseOrSet, double h0, double t) {
        if (riseOrSet != 0)
            return altitude(e, t) - h0;
        double[] p = Catalog.raDec(e, t);
        double ra = lonLat(precess(vec(p[0], p[1]), t, false))[0];
        return ShadowAstroLib.mod2Pi(lst(t) - ra + Math.PI) - Math.PI;
    }

    @Implementation
    public static double computeObjectRiseSetTime(long skyObject, short riseOrSet, double jd) {
        Catalog.Entry e = Catalog.byPointer(skyObject);
        return e == null ? Double.POSITIVE_INFINITY : riseSetTime(e, riseOrSet, jd);
    }

    private static SkyObjectInfoString pair(String label, String value) {
        SkyObjectInfoString p = new SkyObjectInfoString();
        ShadowAstroLib.setField(p, "label", label);
        ShadowAstroLib.setField(p, "value", value);
        return p;
    }

    private static String distance(Catalog.Entry e, double au) {
        if (Double.isInfinite(au) || Double.isNaN(au) || au <= 0)
            return null;
        if (e.type == SkyObject.TYPE_MOON)
            return String.format("%,.0f km", au * Catalog.AU_KM);
        if (e.isSolarSystem())
            return String.format("%.3f AU", au);
        return String.format("%,.1f light years", au / Catalog.AU_PER_PARSEC * Catalog.LY_PER_PARSEC);
    }

    /**
     * The Object Info rows: label / value pairs, a pair with no label being a section title.
     * Descriptive data, the position now (date, time, RA/Dec of the epoch, azimuth/altitude) and
     * the rise, transit and set times of the day.
     */
    @Implementation
    public static int fillSkyObjectInfoStrings(long obj, SkyObjectInfoString[] output, int outputSize, boolean showHiddenInfo, boolean sensitiveInfo) {
        Catalog.Entry e = Catalog.byPointer(obj);
        if (e == null)
            return 0;
        double jd = getJulianDate();
        List<SkyObjectInfoString> rows = new ArrayList<>();
        rows.add(pair(null, "Description"));
        rows.add(pair("Type", typeName(e)));
        String c = constellationOf(e, jd);
        if (c != null)
            rows.add(pair("Constellation", c));
        double mag = Catalog.magnitude(e, jd);
        if (!Double.isNaN(mag))
            rows.add(pair("Visual Magnitude", String.format("%.2f", mag)));
        double[] p = Catalog.raDec(e, jd);
        String dist = distance(e, p[2]);
        if (dist != null)
            rows.add(pair("Distance", dist));
        double size = Catalog.angularSize(e, jd);
        if (!Double.isNaN(size) && size > 0)
            rows.add(pair("Angular Size", formatAngle(Math.toDegrees(size), false, 3, "", "", 0)));
        if (e.planet == 3)
            return copyRows(rows, output, outputSize);
        rows.add(pair(null, "Position"));
        rows.add(pair("Date", formatLocalDateTime(getLocalDateFormat())));
        rows.add(pair("Time", formatLocalDateTime(getLocalTimeFormat())));
        double[] eq = lonLat(fromFundamental(1, vec(p[0], p[1]), jd));
        rows.add(pair("Right Ascension", formatRightAscension(eq[0])));
        rows.add(pair("Declination", formatDeclination(eq[1])));
        double[] hz = lonLat(fromFundamental(2, vec(p[0], p[1]), jd));
        rows.add(pair("Azimuth", formatAzimuth(hz[0])));
        rows.add(pair("Altitude", formatAltitude(hz[1])));
        if (e.type == SkyObject.TYPE_SATELLITE) {
            // an Earth satellite: its next pass above the horizon, the date of its rise first
            double[] pass = nextPass(e, jd);
            if (pass != null) {
                rows.add(pair(null, "Next Pass"));
                rows.add(pair("Date", formatLocalDateTime(getLocalDateFormat(), pass[0])));
                rows.add(pair("Rises", passEvent(e, pass[0], false)));
                rows.add(pair("Culminates", passEvent(e, pass[1], true)));
                rows.add(pair("Sets", passEvent(e, pass[2], false)));
            }
            return copyRows(rows, output, outputSize);
        }
        rows.add(pair(null, "Rise and Set"));
        double h0 = Math.toRadians(e.type == SkyObject.TYPE_MOON ? 0.125 : e.planet == 0 ? -0.8333 : -0.5667);
        String[] labels = { "Rise Time", "Transit Time", "Set Time" };
        for (int k = -1; k <= 1; k++) {
            double t = riseSetTime(e, k, h0);
            rows.add(pair(labels[k + 1], Double.isInfinite(t) ? "None" : formatLocalDateTime(getLocalTimeFormat(), t)));
        }
        return copyRows(rows, output, outputSize);
    }

    /**
     * {rise, culmination, set} of an Earth satellite's first pass above the horizon that begins
     * within a day after jd: the altitude sampled each minute, the horizon crossings refined by
     * halving, the culmination the highest point between them; null when none begins.
     */
    private static double[] nextPass(Catalog.Entry e, double jd) {
        double step = 1 / 1440.0;
        double rise = Double.NaN;
        double prev = altitude(e, jd);
        for (double t = jd; t < jd + 2; t += step) {
            if (Double.isNaN(rise) && t >= jd + 1)
                return null;
            double next = altitude(e, t + step);
            if (Double.isNaN(rise) && prev < 0 && next >= 0) {
                rise = horizonCrossing(e, t, t + step);
            } else if (!Double.isNaN(rise) && prev >= 0 && next < 0) {
                double set = horizonCrossing(e, t, t + step);
                double a = rise, b = set;
                for (int k = 0; k < 40; k++) {
                    double m1 = a + (b - a) / 3, m2 = b - (b - a) / 3;
                    if (altitude(e, m1) < altitude(e, m2))
                        a = m1;
                    else
                        b = m2;
                }
                return new double[] { rise, (a + b) / 2, set };
            }
            prev = next;
        }
        return null;
    }

    /** The time between a and b when the altitude changes sign, by halving. */
    private static double horizonCrossing(Catalog.Entry e, double a, double b) {
        boolean below = altitude(e, a) < 0;
        for (int k = 0; k < 30; k++) {
            double m = (a + b) / 2;
            if ((altitude(e, m) < 0) == below)
                a = m;
            else
                b = m;
        }
        return (a + b) / 2;
    }

    /** A pass event: its local time (the text before the comma), then the azimuth, or the altitude at culmination. */
    private static String passEvent(Catalog.Entry e, double t, boolean culmination) {
        double[] p = Catalog.raDec(e, t);
        double[] hz = lonLat(fromFundamental(2, vec(p[0], p[1]), t));
        String where = culmination ? "Alt " + formatAltitude(hz[1]) : "Az " + formatAzimuth(hz[0]);
        return formatLocalDateTime(getLocalTimeFormat(), t) + ", " + where;
    }

    private static int copyRows(List<SkyObjectInfoString> rows, SkyObjectInfoString[] output, int outputSize) {
        int n = Math.min(rows.size(), Math.min(outputSize, output.length));
        for (int k = 0; k < n; k++)
            output[k] = rows.get(k);
        return n;
    }

    /**
     * The objects that pass the SkyDatabase filters. The caller passes the place in output to
     * start at second and the most to add third (the parameter names say otherwise).
     */
    @Implementation
    public static int findSkyObjects(SkyObjectID[] output, int maxResults, int searchID) {
        return ShadowSkyDatabase.findFiltered(output, maxResults, searchID);
    }

    /** A sort key by the sort types of Constants.sortTypes; null entries sort last. */
    private static Comparable<?> sortKey(SkyObjectID id, int sortType) {
        Catalog.Entry e = entry(id);
        if (e == null)
            return null;
        double jd = getJulianDate();
        double[] p = Catalog.raDec(e, jd);
        switch (sortType) {
            case 1: return e.name(true).toLowerCase();
            case 2: return e.catnum;
            case 3: return e.name(false).toLowerCase() + "\u0000" + e.name(true).toLowerCase();
            case 4: return Catalog.magnitude(e, jd);
            case 5: return p[2];
            case 6: return ShadowAstroLib.mod2Pi(p[0] - sunRA);
            case 7: return p[1];
            case 8: return lonLat(fromFundamental(2, vec(p[0], p[1]), jd))[0];
            case 9: return -altitude(e, jd);
            case 10: { String c = constellationOf(e, jd); return c == null ? "" : c; }
            case 11: return riseSetTime(e, -1, Math.toRadians(-0.5667));
            case 12: return riseSetTime(e, 1, Math.toRadians(-0.5667));
            case 13: return riseSetTime(e, 0, 0);
            case 14: return (Double) ShadowAstroLib.getField(id, "jdObserved");
            default: return 0;
        }
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static Comparator<SkyObjectID> comparator(int sortType) {
        Map<SkyObjectID, Comparable> keys = new IdentityHashMap<>();
        return (a, b) -> {
            Comparable ka = keys.computeIfAbsent(a, x -> sortKey(x, sortType));
            Comparable kb = keys.computeIfAbsent(b, x -> sortKey(x, sortType));
            if (ka == null || kb == null)
                return ka == null ? (kb == null ? 0 : 1) : -1;
            if (ka instanceof Double && ((Double) ka).isNaN() != ((Double) kb).isNaN())
                return ((Double) ka).isNaN() ? 1 : -1;
            return ka.compareTo(kb);
        };
    }

    @Implementation
    public static void sortSearchResults(SkyObjectID[] results, int count, int sortType) {
        if (results != null && sortType > 0)
            Arrays.sort(results, 0, Math.min(count, results.length), comparator(sortType));
    }

    /** The caller passes the list's size second and the sort type third (the parameter names say otherwise). */
    @Implementation
    public static void sortObservingList(ArrayList<SkyObjectID> list, int sortType, int avoidCatalogMask) {
        if (list != null && avoidCatalogMask > 0)
            list.sort(comparator(avoidCatalogMask));
    }

    // ---------------------------------------------------------------- settings files

    /**
     * Writes the chart settings into the CSettings tree settings (Settings passes its root tree
     * here, not a chart pointer): every value of SAVED under its key, and the selected and home
     * objects as the objects "SelectedObject" and "HomeObject".
     */
    @Implementation
    public static boolean writeToSettings(long skyChart, boolean writeLayout, boolean writeOrientation) {
        if (skyChart == 0)
            return false;
        for (Object[] kv : SAVED) {
            String k = (String) kv[0];
            Object v = st.get(k);
            if (v instanceof Boolean)
                CSettings.addValue(skyChart, k, (boolean) (Boolean) v);
            else if (v instanceof Integer)
                CSettings.addValue(skyChart, k, (int) (Integer) v);
            else if (v instanceof Float)
                CSettings.addValue(skyChart, k, (float) (Float) v);
            else if (v instanceof Double)
                CSettings.addValue(skyChart, k, (double) (Double) v);
            else
                CSettings.addValue(skyChart, k, (String) v);
        }
        writeObject(skyChart, "SelectedObject", selected);
        writeObject(skyChart, "HomeObject", home);
        return true;
    }

    private static void writeObject(long settings, String token, SkyObjectID id) {
        if (id != null) {
            long obj = SkyDatabase.writeSkyObjectIDToCSettings(id);
            if (obj != 0)
                CSettings.addObject(settings, token, obj);
        }
    }

    private static SkyObjectID readObject(long settings, String token) {
        long obj = CSettings.getObject(settings, token, 0);
        SkyObjectID id = new SkyObjectID();
        if (obj != 0 && SkyDatabase.readSkyObjectIDFromCSettings(id, obj))
            return copy(id);
        return null;
    }

    /**
     * Reads back what writeToSettings wrote into the tree settings; a key or a selected object
     * that is missing keeps its present value, a missing home object ends orbit mode.
     */
    @Implementation
    public static boolean readFromSettings(long skyChart, boolean isLocked, boolean do_precession) {
        if (skyChart == 0)
            return false;
        for (Object[] kv : SAVED) {
            String k = (String) kv[0];
            Object v = st.get(k);
            if (v instanceof Boolean)
                put(k, CSettings.getValue(skyChart, k, 0, (boolean) (Boolean) v));
            else if (v instanceof Integer)
                put(k, CSettings.getValue(skyChart, k, 0, (int) (Integer) v));
            else if (v instanceof Float)
                put(k, CSettings.getValue(skyChart, k, 0, (float) (Float) v));
            else if (v instanceof Double)
                put(k, CSettings.getValue(skyChart, k, 0, (double) (Double) v));
            else
                put(k, CSettings.getValue(skyChart, k, 0, (String) v));
        }
        SkyObjectID id = readObject(skyChart, "SelectedObject");
        if (id != null)
            selected = id;
        home = readObject(skyChart, "HomeObject");
        return true;
    }

    // ---------------------------------------------------------------- orbital elements

    /**
     * Downloads the orbital elements (asteroids.txt, comets.txt, satellites.txt) from the updates
     * URL into the data folder and counts the bodies in them; the user's own satellite file adds
     * its satellites. The caller passes: asteroids?, comets?, satellites?, the updates URL, the
     * user's satellite file, the three counts and the data folder (the parameter names differ).
     * Returns 0 when every asked file came, else -1.
     */
    @Implementation
    public static int updateSolarSystemData(boolean isNetworkUpdated, boolean asteroids, boolean comets, String cometPath, String asteroidPath,
                                            MutableInt numAsteroids, MutableInt numComets, MutableInt numPlanets, String planetPath) {
        int result = 0;
        int[] n = new int[3];
        String[] names = { "asteroids.txt", "comets.txt", "satellites.txt" };
        boolean[] wanted = { isNetworkUpdated, asteroids, comets };
        for (int k = 0; k < 3; k++) {
            if (!wanted[k])
                continue;
            File file = new File(planetPath, names[k]);
            try {
                URLConnection c = new URL(cometPath + names[k]).openConnection();
                c.setConnectTimeout(10000);
                c.setReadTimeout(10000);
                try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    in.transferTo(out);
                }
                n[k] = countBodies(file, k == 2);
            } catch (Exception e) {
                result = -1;
            }
        }
        if (comets && asteroidPath != null && new File(asteroidPath).isFile())
            n[2] += countBodies(new File(asteroidPath), true);
        numAsteroids.value = n[0];
        numComets.value = n[1];
        numPlanets.value = n[2];
        Catalog.addMinorBodies(new File(planetPath));
        return result;
    }

    /** Element lines of a file (not empty, not # comments); for satellites the two-line sets. */
    private static int countBodies(File file, boolean satellites) {
        try {
            int count = 0;
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                if (satellites ? line.startsWith("2 ") : !(line.trim().isEmpty() || line.startsWith("#")))
                    count++;
            }
            return count;
        } catch (Exception e) {
            return 0;
        }
    }
}
