/*
 * A static Java-to-native bridge for a sky chart whose state and work live in native code; Java
 * keeps only a long handle, stored with setCSkyChartPtr. createSkyChart releases any chart that
 * handle still names, calls nativeInit with 0 and records the returned handle. refreshAssets later
 * calls nativeInit again with the stored handle, then re-applies the selected and home objects.
 * All other members are native declarations called directly on the class. Results with more than
 * one value come back through caller-supplied holders such as MutableDouble, MutableInt, XYZ,
 * LonLat and arrays.
 */
package com.lorratia.skysafari;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

/**
 * Every member is static, so callers never create an instance. The native chart is identified by
 * the long handle passed to setCSkyChartPtr and read back with getCSkyChartPtr.
 */
public class SkyChart {
	/**
	 * Both Java callers pass a handle as the first argument: 0 from createSkyChart, and the
	 * current handle from refreshAssets. The returned long is kept only by createSkyChart.
	 * Latitude and longitude arrive as strings. appSubID is 1 or 0, chosen by
	 * CommonActivity.FOR_KINDLE.
	 */
	static public native long nativeInit(long skyChart, String externalFilesPath, boolean obbAssetsAreDownloaded, String obbAssetsPath, int appID, int appSubID, String email, String androidID, String telescopeName, String currentLat, String currentLon, Context context);
	/**
	 * The flag is passed straight through to native code.
	 */
	static public native void setReloadTextures(boolean keep);
	static public native void nativeResize(int x, int y);
	/**
	 * Drawing is a native call with no arguments. Size is supplied beforehand through
	 * nativeResize.
	 */
	static public native void drawSkyChart();
	static public native void setDrawFast(boolean fast);
	/**
	 * createSkyChart calls this whenever getCSkyChartPtr is nonzero, before it builds a new chart.
	 */
	static public native void nativeDone();
	static public native boolean getNeedsComputation();
	static public native void setNeedsComputation(boolean needsComputation);
	static public native void nativePause();
	
	/**
	 * There are two entry points for the home object, setHomeObjectID and newHomeObjectID, with
	 * identical signatures. refreshAssets uses setHomeObjectID to re-apply an ID after
	 * reinitialisation.
	 */
	static public native void setHomeObjectID(SkyObjectID skyObjectID);
	static public native void newHomeObjectID(SkyObjectID skyObjectID);
	static public native SkyObjectID getHomeObjectID();
	static public native boolean getHomeObjectLocked();
	static public native void setHomeObjectLocked(boolean locked);
	static public native float getMoonMagnification();
	static public native void setMoonMagnification(float m);
	static public native double getHomeOffsetLongitude();
	static public native double getHomeOffsetLatitude();
	static public native double getHomeOffsetDistance();
	/**
	 * Sets all three home-offset components in one call. The per-component setters below change
	 * one value each.
	 */
	static public native void setHomeOffset(double distance, double longitude, double latitude);
	static public native void setHomeOffsetLongitude(double longitude);
	static public native void setHomeOffsetLatitude(double latitude);
	static public native void setHomeOffsetDistance(double distance);

	static public native void setJulianDate(double jd);
	static public native double getJulianDate();
	/**
	 * Takes the correction value together with a flag for automatic mode. They are read back
	 * separately through getDynamicTimeCorrection and isDynamicTimeCorrectionAutomatic.
	 */
	static public native void setDynamicTimeCorrection(double dt_correction, boolean is_automatic);
	static public native double getDynamicTimeCorrection();
	static public native boolean isDynamicTimeCorrectionAutomatic();
	static public native double getAnimationTimeStep();
	static public native void setAnimationTimeStep(double step);
	static public native double getSiderealTime();
	static public native void setCenterLongitude(double longitude);
	static public native double getCenterLongitude();
	static public native void setGSunRA(double raSun);
	static public native void setCenterLatitude(double latitude);
	static public native double getCenterLatitude();
	/**
	 * There are three setChartCenter overloads: a mode with two coordinates, a plain (h, v) pair,
	 * and an XYZ vector. Only the XYZ form has a matching getter with the same argument type.
	 */
	static public native void setChartCenter(int mode, double c1, double c2);
	static public native double getHorizontalScale();
	static public native double getVerticalScale();
	static public native void setChartCenter(double h, double v);
	static public native double getLatitude();
	static public native double getLongitude();
	static public native double getElevation();
	static public native void setLocation(double longitude, double latitude, double elevation);
	static public native double getTimeZone();
	static public native void setTimeZone(double timeZone);
	static public native boolean isDaylightTime();
	/**
	 * doAutoDaylightTime is overloaded: the boolean-argument form sets the mode, and the
	 * no-argument form below returns it.
	 */
	static public native void doAutoDaylightTime(boolean auto);
	static public native boolean doAutoDaylightTime();
	static public native void setDaylightTimeRule(int dstRule);
	static public native int getDaylightTimeRule();
	static public native int daylightTimeRuleForLocation(double latitude, double longitude);

	static public native float getScale();
	static public native double getWidthAngle();
	static public native double getHeightAngle();
	static public native double getFieldAngle();
	/**
	 * Java cannot return two doubles, so both centre coordinates are written into the caller's
	 * MutableDouble holders.
	 */
	static public native void getChartCenter(MutableDouble xc, MutableDouble yc);
	/**
	 * Fills the caller's XYZ in place instead of returning a new object.
	 */
	static public native void getChartCenter(XYZ center);
	static public native void setChartCenter(XYZ center);
	static public native int getCoordinates();
	static public native void setCoordinates(int coords);
	static public native void setFieldAngle(double angle);
	static public native double getPrecessionEpoch();
	static public native double getFixedPrecessionEpoch();
	static public native void setPrecession(double epoch, boolean doPrecession, boolean doNutation);
	static public native boolean getDoPrecession();
	static public native boolean getDoNutation();
	static public native void setScale(float scale);
	/**
	 * Returns a float and also writes the target's longitude and latitude into the two holders, so
	 * one call yields three values.
	 */
	static public native float getMeasurementTarget(MutableDouble lon, MutableDouble lat);
	static public native void setMeasurementTarget(double lon, double lat);
	static public native int getLatitudeFormat();
	static public native void setLatitudeFormat(int fmt);
	static public native int getLongitudeFormat();
	static public native void setLongitudeFormat(int fmt);
	static public native int getAltitudeFormat();
	static public native void setAltitudeFormat(int fmt);
	static public native int getAzimuthFormat();
	static public native void setAzimuthFormat(int fmt);
	static public native int getGalacticLongitudeFormat();
	static public native void setGalacticLongitudeFormat(int fmt);
	static public native void setGalacticLatitudeFormat(int fmt);
	static public native int getEclipticLongitudeFormat();
	static public native void setEclipticLongitudeFormat(int fmt);
	static public native void setEclipticLatitudeFormat(int fmt);
	static public native int getRAFormat();
	static public native void setRAFormat(int fmt);
	static public native void setDecFormat(int fmt);

	/**
	 * Each overload writes its result into caller-supplied holders: two MutableDouble outputs for
	 * the scalar form, and a second XYZ for the vector form.
	 */
	static public native void fundamental2Equatorial(double x, double y, MutableDouble pRA, MutableDouble pDec);
	static public native void fundamental2Equatorial(XYZ fp, XYZ rd);
	/**
	 * A single call writes three outputs, altitude, azimuth and hour angle, from RA, Dec and a
	 * latitude given by the caller.
	 */
	static public native void fundamental2Horizon(double ra, double dec, double latitude, MutableDouble alt, MutableDouble azm, MutableDouble ha);
	static public native void chartHVToFundamentalXYZ(double h, double v, XYZ xyz);
	/**
	 * Fills the LonLat holder and also returns a boolean, so callers get a status along with the
	 * coordinates.
	 */
	static public native boolean chartHVToLonLat(double h, double v, LonLat lonlat);
	static public native void centerObject(SkyObjectID skyObjectID);
	static public native void followSatellite();
	/**
	 * The count is passed separately from the array, so it need not equal skyObjectID.length.
	 */
	static public native void setHilitedObjects(SkyObjectID[] skyObjectID, int num);
	static public native void setHilitedObjectColor(float red, float green, float blue);
	static public native void setHiliteHiddenObjects(boolean hilite);
	static public native void setDrawHilitedObjectCircles(boolean draw);
	static public native void setDrawHilitedObjectLabels(boolean draw);
	static public native void setDrawHilitedObjectOrbits(boolean draw);
	static public native void setDrawHilitedObjectPaths(boolean draw);
	static public native void centerTelescope();
	static public native int slewTelescope(double ra, double dec);

	static public native boolean getSelectedObjectLocked();
	static public native void setSelectedObjectLocked(boolean locked);
	static public native SkyObject getHomeObject();
	/**
	 * The telescope connection is exchanged as a raw long, in the same way as the chart handle.
	 */
	static public native long getTelescopeConnection();
	static public native void setTelescopeConnection(long conn);
	static public native double getTelescopeRA();
	static public native void setTelescopeRA(double ra);
	static public native double getTelescopeDec();
	static public native void setTelescopeDec(double dec);
	static public native boolean getTelescopeLocked();
	static public native void setTelescopeLocked(boolean telescopeLocked);
	static public native boolean canBeHomeObjectID(SkyObjectID skyObjectID);
	static public native float getPlanetMagnification();
	static public native void setPlanetMagnification(float magnification);
	static public native float getPlanetShading();
	static public native void setPlanetShading(float shading);
	/**
	 * The object is named by a raw long handle, not a SkyObjectID. The two offsets come back
	 * through MutableDouble holders.
	 */
	static public native void getOffsetFromHomePlanet(long object, MutableDouble ra_offset, MutableDouble dec_offset);
	static public native float getMagnitudeLimit(float frac_sky, double fov, float c0);
	/**
	 * Unlike most methods here, the settings read and write calls take an explicit chart handle,
	 * such as the value createSkyChart returns.
	 */
	static public native boolean readFromSettings(long skyChart, boolean isLocked, boolean do_precession);
	static public native boolean writeToSettings(long skyChart, boolean writeLayout, boolean writeOrientation);
	static public native void setRefraction(boolean do_refraction);
	static public native boolean getRefraction();
	static public native void setLightTime(boolean doLightTime);
	static public native boolean getLightTime();
	static public native void setProperMotion(boolean doProperMotion);
	static public native boolean getProperMotion();

	/**
	 * Returns sky data as a raw long handle.
	 */
	static public native long getSkyData();
	/**
	 * Three related screen-point queries take float coordinates. One selects and returns a
	 * boolean, one returns the nearest SkyObjectID without selecting, and one tests the current
	 * selection.
	 */
	static public native boolean selectObjectNearPoint(float x, float y);
	static public native SkyObjectID findObjectNearPoint(float x, float y);
	static public native boolean pointInSelectedObject(float x, float y);
	static public native SkyObjectID getSelectedObjectID();
	static public native SkyObject getSelectedObject();
	static public native void setSelectedObject(SkyObjectID skyObjectID);
	static public native void showSelectedObjectLeader(boolean show);
	/**
	 * This group names objects by long handle. The overloads at the getSkyObjectName pair and the
	 * description methods name them by SkyObjectID instead.
	 */
	static public native double computeObjectRiseSetTime(long skyObject, short riseOrSet, double jd);
	static public native void computeObjectEphemeris(long skyObject);
	static public native void computePlanetEphemeris(long skyObject);
	static public native double getMagnifiedRadiusAU(long skyObject);
	static public native void getEarthSatelliteLonLatAlt(XYZ position, MutableDouble lon, MutableDouble lat, MutableDouble alt);
	static public native String getSkyObjectName(long obj, boolean show_catalog_name);
	/**
	 * The caller supplies both the array and maxCats as its limit, and an int comes back. The same
	 * buffer-plus-limit shape appears in fillSkyObjectInfoStrings, findSkyObjects and the
	 * satellite searches.
	 */
	static public native int getSkyObjectNameArray(long obj, String[] outCats, int maxCats);
	static public native int fillSkyObjectInfoStrings(long obj, SkyObjectInfoString[] output, int outputSize, boolean showHiddenInfo, boolean sensitiveInfo);
	static public native boolean getObjectCoordinates(long obj, int coord_mode, MutableDouble lon, MutableDouble lat);

	static public native String getSkyObjectName(SkyObjectID skyObjectID, boolean show_catalog_name);
	/**
	 * The description comes back through the String array argument rather than as the return
	 * value, which is a boolean. The longer overload adds flags for hidden info, sensitive info
	 * and line splitting.
	 */
	static public native boolean getSkyObjectDescription(SkyObjectID skyObjectID, String[] description);
	static public native boolean getSkyObjectDescription(SkyObjectID skyObjectID, String[] description, boolean showHiddenInfo, boolean sensitive, boolean getAsLines);

	static public native void setAberration(boolean doAberration);
	static public native boolean getAberration();
	static public native void measureFromSelectedObject(boolean measure);
	static public native boolean measureFromSelectedObject();

	/**
	 * Per-kind counts for asteroids, comets and planets are written into the three MutableInt
	 * holders. Separate source paths are given for comets, asteroids and planets.
	 */
	static public native int updateSolarSystemData(boolean isNetworkUpdated, boolean asteroids, boolean comets, String cometPath, String asteroidPath,
                                                   MutableInt numAsteroids, MutableInt numComets, MutableInt numPlanets, String planetPath);
	static public native void setChartBounds(float l, float t, float r, float b);
	
	static public native int getColorTheme();
	static public native void setColorTheme(int colorTheme);
	/**
	 * useOBBFileAccess is overloaded as a setter taking a boolean and a getter taking no argument.
	 */
	static public native void useOBBFileAccess(boolean obbAssetsPath);
	static public native boolean useOBBFileAccess();
	static public native void deleteAllTextures();
	static public native void freeUnseenSkyDataFileRegions(int fileDataType);
	static public native boolean inOrbitMode();
	
	static public native boolean getHorizonGlow();
	static public native void setHorizonGlow(boolean glow);
	static public native int getHorizonStyle();
	static public native void setHorizonStyle(int style);
    /**
     * The getter returns a double while the setter takes a float, so passing one into the other
     * needs an explicit narrowing cast.
     */
    static public native double getHorizonAltitude();
	static public native void setHorizonAltitude(float altitude);
	/**
	 * Lets a texture filename be checked before it is handed to setHorizonTexture.
	 */
	static public native boolean isValidHorizonTexture(String filename);
	static public native String getHorizonTexture();
	static public native void setHorizonTexture(String filename);
	static public native boolean getHorizontalFlip();
	static public native boolean getVerticalFlip();
	static public native void setHorizontalFlip(boolean flipped);
	static public native void setVerticalFlip(boolean flipped);
	static public native float getReferenceLabelSize();
	static public native void setProjection(int proj);
	static public native int getProjection();
	static public native void setShowZodiacConstellationsOnly(boolean setShow);
	static public native boolean getShowZodiacConstellationsOnly();
	static public native float getConstellationIntensity();
	static public native void setConstellationIntensity(float intensity);
	
	/**
	 * Returns an int from shader setup. The Context used by native code can be replaced later
	 * through setCurrentJavaContext.
	 */
	static public native int initShaders();
	static public native void setCurrentJavaContext(Context javaContext);
	static public native boolean isUsingGLES2();
	static public native void setDrawTelrad(boolean telrad);

	/**
	 * Holds the chart handle. createSkyChart writes it, and both createSkyChart and refreshAssets
	 * read it.
	 */
	static public native void setCSkyChartPtr(long skyChart);
	static public native long getCSkyChartPtr();
	static public native void setDrawPlanetTextures(boolean planetTextures);
	static public native void setDrawPlanetGrids(boolean planetGrids);
	static public native void setIsGroundChart(boolean ground_chart);

	static public native void setDrawStars(boolean draw);
	static public native void setStarMagnitudeLimit(float limit);
	static public native float getStarMagnitudeLimit();
	static public native void setDrawStarLabels(boolean draw);
	static public native void setStarLabelDensity(float density);
	static public native float getStarLabelDensity();
	static public native void setDrawStarGreekSymbols(boolean draw);
	static public native void setDrawDoubleStarLabels(boolean draw);
	static public native void setDrawStarProperNames(boolean draw);
	static public native float getStarSymbolScale();
	static public native void setStarSymbolScale(float scale);
	static public native float getStarColorIntensity();
	static public native void setStarColorIntensity(float intensity);
	static public native void setDrawMinorBodyLabels(boolean draw);
	static public native boolean getMinorBodyNames();
	static public native void setDrawAsteroids(boolean draw);
	static public native boolean getDrawAsteroids();
	static public native void setDrawComets(boolean draw);
	static public native boolean getDrawComets();
	static public native float getSolarSystemMagnitudeLimit();
	static public native void setSolarSystemMagnitudeLimit(float limit);

	static public native boolean getDrawDeepSkyObjects();
	static public native void setDrawDeepSkyObjects(boolean draw);
	static public native boolean getDrawDeepSkyObjectsInWideFields();
	static public native void setDrawDeepSkyObjectsInWideFields(boolean draw);
	static public native boolean getDrawMessierDeepSkyObjectsOnly();
	static public native void setDrawMessierDeepSkyObjectsOnly(boolean draw);
	static public native boolean getDrawNakedEyeObjectsOnly();
	static public native void setDrawNakedEyeObjectsOnly(boolean draw);
	static public native void setDrawMinorMoons(boolean draw);
	static public native boolean getDrawMinorMoons();
	static public native boolean getDeepSkyImages();
	static public native boolean getDrawDeepSkyImages();
	static public native void setDrawDeepSkyImages(boolean draw);
	static public native void setDrawDeepSkyLabels(boolean draw);
	static public native float getDeepSkyNameDensity();
	static public native void setDeepSkyNameDensity(float density);
	static public native void setDeepSkyMagnitudeLimit(float limit);
	static public native float getDeepSkyMagnitudeLimit();
	static public native void setDrawDeepSkyProperNames(boolean draw);
	static public native float getDeepSkyIntensity();
	static public native void setDeepSkyIntensity(float intensity);
	static public native boolean getDrawBrightNebulae();
	static public native void setDrawBrightNebulae(boolean draw);
	static public native boolean getDrawPlanetaryNebulae();
	static public native void setDrawPlanetaryNebulae(boolean draw);
	static public native boolean getDrawOpenClusters();
	static public native void setDrawOpenClusters(boolean draw);
	static public native boolean getDrawGlobularClusters();
	static public native void setDrawGlobularClusters(boolean draw);
	static public native boolean getDrawDarkNebulae();
	static public native void setDrawDarkNebulae(boolean draw);
	static public native boolean getDrawEllipticalGalaxies();
	static public native void setDrawEllipticalGalaxies(boolean draw);
	static public native boolean getDrawSpiralGalaxies();
	static public native void setDrawSpiralGalaxies(boolean draw);
	static public native boolean getDrawIrregularGalaxies();
	static public native void setDrawIrregularGalaxies(boolean draw);

	static public native void setDrawTelescopeWhenDisconnected(boolean draw_telescope_when_disconnected);
	static public native boolean getDrawTelescopeWhenDisconnected();
	static public native boolean getDrawTelrad();
	static public native float getSelectionTolerance();
	static public native float getSelectionMarkerRadius();
	static public native float getSelectionMarkerH();
	static public native float getSelectionMarkerV();

	static public native float getMilkyWayIntensity();
	static public native void setMilkyWayIntensity(float intensity);
	static public native int getMilkyWayStyle();
	static public native void setMilkyWayStyle(int style);
	static public native boolean getMilkyWayFadesInSmallFields();
	static public native void setMilkyWayFadesInSmallFields(boolean fade);
	static public native float getGridLabelSize();

	/**
	 * Date and time patterns are plain strings stored on the native side and read back as strings.
	 */
	static public native void setLocalDateFormat(String format);
	static public native String getLocalDateFormat();
	static public native void setLocalTimeFormat(String format);
	static public native String getLocalTimeFormat();

	/**
	 * All formatters return display strings. The latitude and longitude formatters have an
	 * overload that takes an explicit format code instead of the stored one.
	 */
	static public native String distanceString(double d_lyr);
	static public native String formatLatitude(double lat);
	static public native String formatLatitude(double lat, int lat_fmt);
	static public native String formatLongitude(double lon);
	static public native String formatLongitude(double lon, int lon_fmt);
	static public native String formatAltitude(double alt);
	static public native String formatAzimuth(double az);
	static public native String formatGalacticLongitude(double l);
	static public native String formatEclipticLongitude(double lam);
	static public native String formatRightAscension(double ra);
	static public native String formatDeclination(double dec);
	static public native String formatGalacticLatitude(double b);
	static public native String formatEclipticLatitude(double beta);
	static public native String azimuthToCardinalDirection(double az, boolean abbreviated);
	/**
	 * parseAngle and parseLocalDateTime convert a string back to a double, the reverse shape of
	 * the formatters.
	 */
	static public native double parseAngle(String angle);
	static public native String formatHourAngle(double ha, int fmt);
	static public native String formatLocalDate();
	static public native String formatLocalDateTime(double jd);
	static public native String formatLocalDateTime(String format);
	static public native String formatLocalDateTime(String date, double jd);
	static public native double parseLocalDateTime(String dateString);
	static public native String formatUniversalDateTime();
	
	/**
	 * pixelsToRadians takes a float pixel count, while radiansToPixels takes and returns double.
	 */
	static public native double pixelsToRadians(float pixels);
	static public native double radiansToPixels(double radians);

	/**
	 * Writes the converted pair into newc1 and newc2. The XYZ variant below fills a second vector
	 * instead.
	 */
	static public native void convertCoordinates(int newSystem, int epoch, double c1, double c2, MutableDouble newc1, MutableDouble newc2);
	static public native void convertCoordinatesXYZ(int newSystem, int epoch, XYZ oldXYZ, XYZ xyz);
	static public native void getHomePosition(XYZ pos);

	static public native void setDrawCelestialEquator(boolean equator);
	static public native boolean getDrawCelestialEquator();
	static public native void setDrawEquatorialGrid(boolean draw);
	static public native void setDrawGalacticPoles(boolean draw);
	static public native boolean getDrawGalacticPoles();
	static public native void setDrawGalacticEquator(boolean draw);
	static public native boolean getDrawGalacticEquator();
	static public native void setDrawGalacticGrid(boolean draw);
	static public native void setDrawEclipticLine(boolean draw);
	static public native boolean getDrawEclipticLine();
	static public native void setDrawEclipticPoles(boolean draw);
	static public native boolean getDrawEclipticPoles();
	static public native void setDrawEclipticGrid(boolean draw);
	static public native void setDrawCelestialPoles(boolean draw);
	static public native boolean getDrawCelestialPoles();

	static public native void setDrawHorizonGrid(boolean draw);
	static public native void setDrawHorizon(boolean draw);
	static public native void setDrawHorizonLine(boolean draw);
	static public native void setDrawZenithNadir(boolean draw);
	static public native void setDrawMeridianLine(boolean draw);
	static public native void setHorizonCardinalPoints(boolean drawCardinals);
	static public native boolean getHorizonCardinalPoints();
	static public native boolean getDrawHorizon();
	
	static public native boolean getDrawStars();
	static public native boolean getDrawStarLabels();
	static public native boolean getDrawStarGreekSymbols();
	static public native boolean getDrawMinorBodyLabels();

	
	static public native boolean getStarRendering();
	
	static public native boolean getDrawDoubleStarLabels();
	static public native boolean getVariableStarMagnitudes();
	static public native boolean getDrawStarProperNames();

    static public native boolean getSelectConstellations();
	static public native boolean getConstellationNames();
	static public native void setDrawConstellationImages(boolean draw);
	static public native void setDrawConstellationLabels(boolean draw);
	static public native void setDrawConstellationAbbreviations(boolean draw);
	static public native void setDrawConstellationBoundaries(boolean draw);
	static public native void setDrawConstellationModernLines(boolean draw);
	static public native void setDrawConstellationTraditionalLines(boolean draw);
	
	static public native void setSelectConstellations(boolean draw);
	static public native void setDrawConstellations(boolean draw);
	static public native boolean getDrawConstellations();

	
	static public native boolean getDrawConstellationBoundaries();
	static public native boolean getDrawConstellationModernLines();
	static public native boolean getDrawConstellationTraditionalLines();
	
	static public native boolean getDrawConstellationLabels();
	static public native boolean getDrawConstellationAbbreviations();
	static public native boolean getDrawConstellationImages();
	static public native boolean getDrawDeepSkyLabels();
	static public native boolean getDrawDeepSkyProperNames();

	static public native boolean getDrawPlanets();
	static public native void setDrawPlanets(boolean draw);
	
	static public native boolean getDrawSatellites();
	static public native void setDrawSatellites(boolean draw);
	
	/**
	 * Satellite categories are indexed by int. The one-argument setter takes no flag, and the
	 * two-argument form sets an explicit boolean.
	 */
	static public native boolean getDrawSatelliteCategory(int category);
	static public native void setDrawSatelliteCategory(int category);
	static public native void setDrawSatelliteCategory(int category, boolean draw);
	/**
	 * The caller's boolean array is filled in place. setDrawSatelliteCategories takes an array of
	 * the same shape.
	 */
	static public native void getDrawSatelliteCategories(boolean[] draw);
	
	static public native void setDrawSatelliteCategories(boolean [] draw);
	
	static public native boolean getDrawPlanetTextures();
	static public native boolean getDrawPlanetGrids();
	static public native boolean getDrawPlanetAtmospheres();
	static public native void setDrawPlanetAtmospheres(boolean draw);
	static public native boolean getDrawPlanetAxes();
	static public native void setDrawPlanetAxes(boolean draw);
	static public native boolean getDrawPlanetFeatures();
	static public native void setDrawPlanetFeatures(boolean draw);
	static public native boolean getDrawPlanetOrbits();
	static public native void setDrawPlanetOrbits(boolean draw);
	static public native boolean getDrawMoonOrbits();
	static public native void setDrawMoonOrbits(boolean draw);
	
	static public native boolean getDrawAsterismLabels();
	static public native void setDrawAsterismLabels(boolean draw);
	static public native boolean getDrawAsterismLines();
	static public native void setDrawAsterismLines(boolean draw);
	
	static public native boolean getDrawPlanetLabels();
	static public native void setDrawPlanetLabels(boolean draw);
	
	static public native boolean getDrawSelectedObjectPath();
	static public native void setDrawSelectedObjectPath(boolean draw);
	static public native boolean getDrawSelectedObjectOrbit();
	static public native void setDrawSelectedObjectOrbit(boolean draw);
	
	static public native boolean getDrawGrids();
	static public native void setDrawGrids(boolean draw);
	static public native boolean getDrawEarthMoonShadowCircles();
	static public native void setDrawEarthMoonShadowCircles(boolean draw);
	
	static public native boolean getDrawHorizonLine();
	static public native boolean getDrawZenithNadir();
	static public native boolean getDrawMeridianLine();
	
	static public native boolean getDrawHorizonGrid();
	
	static public native boolean getDrawEquatorialGrid();
	
	static public native boolean getDrawEclipticGrid();
	
	static public native boolean getDrawGalacticGrid();
	
	static public native boolean getDrawMilkyWay();
	static public native void setDrawMilkyWay(boolean draw);
	
	static public native boolean getDrawDaylight();
	static public native void setDrawDaylight(boolean draw);
	
	/**
	 * The caller supplies the output array and maxResults. An int is returned, and searchID
	 * selects the search.
	 */
	static public native int findSkyObjects(SkyObjectID[] output, int maxResults, int searchID);

	static public native void updateObjectPaths(boolean execTask);
	
	/**
	 * Matching objects go into output, with the corresponding times in the parallel times array.
	 * Both arrays are bounded by maxResults.
	 */
	static public native int findIridiumFlares(double predictJD, double latitude, double longitude, double flareStart,
                                         double flareEnd, SkyObjectID[] output, double[] times, int maxResults);
	/**
	 * Works like findIridiumFlares but with a peakAltitudes array parallel to output, plus
	 * altitude bounds and a followed ID.
	 */
	static public native int findVisibleSatellites(int followedID, double predictJD, double latitude, double longitude,
                                             double minHorizontalAltitude, double maxHorizontalAltitude, SkyObjectID[] output,
                                             double[] peakAltitudes, int maxResults);
	
	/**
	 * Sorts an array with an explicit count. The second form works on an ArrayList and takes a
	 * catalog mask.
	 */
	static public native void sortSearchResults(SkyObjectID[] results, int count, int sortType);
	static public native void sortObservingList(ArrayList<SkyObjectID> list, int sortType, int avoidCatalogMask);
	
	/**
	 * Takes a direction vector and a planet handle, fills xyz and returns a boolean.
	 */
	static public native boolean computePlanetPointFromDirection(XYZ fp, long planet, XYZ xyz);


	/**
	 * Builds a fresh native chart and makes it current. Any chart already recorded is released
	 * first, so calling this twice leaves only one recorded handle.
	 */
	public static long createSkyChart(Context context) {
		if (getCSkyChartPtr() != 0L) // release the existing native chart before creating a new one
		{
			nativeDone();
		}

		// A separator is appended so native code receives the directory path with a trailing
		// separator.
		String externalFilesPath = Utility.getExternalFilesPath() + File.separator;

		// The email, device ID and last known location are read fresh from the Context on each
		// call.
		String email = Utility.getEmail(context);
		String aid = Utility.getAndroidID(context);
		// Index 0 is passed as currentLat and index 1 as currentLon, matching the nativeInit
		// parameter order.
		String[] lonlat = Utility.getLastLocationLatLon(context);
		// A first argument of 0 asks for a new chart rather than reinitialising one. The OBB path
		// and telescope name are passed as empty strings, and appSubID is 1 only when FOR_KINDLE
		// is set.
		long ptr = nativeInit(0, externalFilesPath, AssetUpdater.assetsDownloaded(context), "", SkySafariActivity.appID(), CommonActivity.FOR_KINDLE ? 1 : 0, email, aid, "", lonlat[0], lonlat[1], context);
		// Recording the handle lets later calls to getCSkyChartPtr see it, and lets the next
		// createSkyChart release it through nativeDone.
		setCSkyChartPtr(ptr);
		// The same handle is returned to the caller, for example for readFromSettings or
		// writeToSettings.
		return ptr;
	}

	/**
	 * Re-runs native initialisation on the existing chart handle, then re-applies the selection
	 * and, under one condition, the home object. It does not call nativeDone or setCSkyChartPtr,
	 * so the recorded handle stays the same.
	 */
	public static void refreshAssets(SkySafariActivity skySafariActivity) {
		// The renderer's monitor is held for the whole refresh, so code that synchronizes on the
		// same renderer cannot run in the middle of reinitialisation.
		synchronized (skySafariActivity.chartView.renderer) {
			// Both IDs are captured before nativeInit so they can be re-applied afterwards.
			SkyObjectID selectedObjectID = getSelectedObjectID();
			SkyObjectID homeObjectID = getHomeObjectID();
			// Same inputs as createSkyChart, read from the activity used as Context.
			String externalFilesPath = Utility.getExternalFilesPath() + File.separator;
			long ptr = getCSkyChartPtr();
			String email = Utility.getEmail(skySafariActivity);
			String aid = Utility.getAndroidID(skySafariActivity);
			String[] lonlat = Utility.getLastLocationLatLon(skySafariActivity);
			// The current handle is passed instead of 0, and the returned value is not used.
			nativeInit(ptr, externalFilesPath, AssetUpdater.assetsDownloaded(skySafariActivity), "", SkySafariActivity.appID(), CommonActivity.FOR_KINDLE ? 1 : 0, email, aid, "", lonlat[0], lonlat[1], skySafariActivity);
			// The redraw is requested before the objects are re-applied, and this all happens
			// inside the same lock.
			skySafariActivity.chartView.setNeedsDisplay();
			System.out.println("Assets refreshed");
			// selectedObjectID is dereferenced here without a check, so getSelectedObjectID must
			// return a non-null object.
			long oldFile = selectedObjectID.file;
			selectedObjectID.file = -1L; // fake this so that we'll have new pointers rather than old
			// The same object is selected twice. First, with file forced to -1, following the
			// preceding comment. Then again after file is restored, so the final selection uses
			// the real file value.
			setSelectedObject(selectedObjectID);
			// The saved value is restored, so the ID object ends up unchanged from how it was
			// read.
			selectedObjectID.file = oldFile;
			setSelectedObject(selectedObjectID);
			// Only a home ID whose file field is exactly 1 is refreshed and re-applied. Any other
			// value leaves the home object as nativeInit left it.
			if (homeObjectID.file == 1) {
				// need to redo the homeObjectID, too
				SkyData.updateSkyObjectID(homeObjectID);
				// setHomeObjectID is called with the ID after SkyData.updateSkyObjectID has been
				// applied to it.
				setHomeObjectID(homeObjectID);
			}
		}
	}

	static {
		// The only code in the static initializer. It prints a line once, when the class is
		// initialised.
		System.out.println("Loading SkyChart class");
	}
}
