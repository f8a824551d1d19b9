package com.lorratia.skysafari;

import android.app.Activity;
import android.util.Log;

import com.lorratia.skysafari.scope.MountType;
import com.lorratia.skysafari.scope.ScopeType;
import java.util.ArrayList;

/**
 * Loads the app's settings from a native settings tree into SkyChart and this object. The many
 * product flags in CommonActivity decide which keys are read at all and which defaults apply.
 */
public class Settings extends CSettings implements Constants {

    private static String TAG = "Settings";

    public static float DEFAULT_STAR_MAG_LIMIT;
    public static float DEFAULT_DEEP_MAG_LIMIT;
    public static String DEFAULT_HORIZON_TEXTURE;

    private ArrayList<EquipmentTelescope> scopes;
    private ArrayList<EquipmentEyepiece> eyepieces;
    private ArrayList<EquipmentBinocular> binoculars;
    private ArrayList<EquipmentCamera> cameras;

    private PerspectiveData skyPerspectiveData, orbitPerspectiveData, satellitePerspectiveData, groundPerspectiveData;
    private boolean[] satellitesShown;
    FOVInfo[] fovInfo;

    private SkySafariActivity skySafari;
    private Activity activity;

    private boolean readingFromDefaults;

    private boolean settingsLoaded;

    /**
     * rootSettings is a native handle. Each getValue falls back to its last argument when the key
     * is absent, so every default here is what a fresh install gets. Equipment lists and FOV slots
     * are rebuilt only when readingFromDefaults is set; every other value is reloaded on each
     * call.
     */
    public void readFromCSettings(long rootSettings) {
        Log.i( TAG, "readFromCSettings" );


        // The chart renderer is the lock, so these SkyChart updates cannot interleave with a frame
        // being drawn. Without an activity a fresh Object is used, which excludes no other thread.
        Object renderer;
        if( skySafari != null ) {
            renderer = skySafari.chartView.renderer;
        } else {
            renderer = new Object();
        }

        synchronized( renderer ) {
            // This runs before the per-variant overrides below, so any value those later setters
            // touch ends up with the later call's value.
            SkyChart.readFromSettings(rootSettings, readingFromDefaults,
                    CommonActivity.STARRY_NIGHT_EDU || CommonActivity.PLUTO_SAFARI);

            if (CommonActivity.SKY_SAFARI_LITE || CommonActivity.SKY_PORTAL) {
                SkyChart.setLocalTimeFormat(getValue(rootSettings, "TimeFmtStr", 0, "%I:%M %p"));

                // Each latitude-style format is the paired longitude-style format with one extra
                // bit set. For example, an RA format of 2 gives a Dec format of 2 | 4 = 6, and a
                // longitude format of 2 gives a latitude format of 2 | 8 = 10. Changing the first
                // setter of a pair therefore changes both.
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

            // This comes after readFromSettings, so light time is off for these variants and for
            // sky-week mode no matter what that call set.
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
            // The limit is computed for the field angle current at this moment, so changing the
            // field of view before this line changes the clamp.
            float maxMag = SkyChart.getMagnitudeLimit(8.5f, SkyChart.getFieldAngle(), 1.0f);
            // Math.min only ever lowers the stored limit. A saved limit fainter than the field
            // allows is cut to maxMag, and a brighter one is kept.
            SkyChart.setStarMagnitudeLimit(Math.min(maxMag, limit));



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

            setSavedSettingsName(getValue(rootSettings, "SavedSettingsName", 0, ""));
            setSavedSettingsDescription(getValue(rootSettings, "SavedSettingsDescription", 0, ""));

            setLocationName(getValue(rootSettings, "LocationName", 0, "Current Location"));


            setRealTime(getValue(rootSettings, "RealTime", 0, true));

            setShowHUDAlways(getValue(rootSettings, "ShowHUDAlways", 0, true));

            if ( CommonActivity.SKY_PORTAL )
                setTiltForCompass(getValue(rootSettings, "TiltToUseCompass", 0, false));
            else
                setTiltForCompass(getValue(rootSettings, "TiltToUseCompass", 0, true));

            setSoundEffects(getValue(rootSettings, "SoundEffects", 0, true));

            setShowAnimation(getValue(rootSettings, "ShowAnimation", 0, true));

            setPreventAutoLock(getValue(rootSettings, "PreventSleep", 0, false));

            setShowFPS(getValue(rootSettings, "ShowFPS", 0, false));

            setColorStyle(getValue(rootSettings, "ColorStyle", 0, 0));

            setScreenBrightness(getValue(rootSettings, "ScreenBrightness", 0, 1f));

            setAllowRotation(getValue(rootSettings, "AllowRotation", 0, true));

            // The default depends on the device, so tablets and phones get different fresh-install
            // behaviour. activity must already be set for this check.
            setToolbarInLandscape(getValue(rootSettings, "ToolbarInLandscape", 0, SkySafariActivity.isRunningOnTablet(activity)));

            // SkyPortal ignores any stored ScopeType and always uses CELESTRON_AUX.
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

            // The default method is 2 for SkyPortal and 0 for every other variant.
            setScopeCommMethod( getValue(rootSettings, "ScopeCommunicationMethod", 0, CommonActivity.SKY_PORTAL ? 2 : 0 ));

            setScopeSkyQDHCPClient( getValue( rootSettings, "ScopeSkyQDHCPClient", 0, true ) );
            setScopeSkyQGateway( getValue( rootSettings, "ScopeSkyQGateway", 0, "10.0.1.1" ) );
            setScopeSkyQIPAddress( getValue( rootSettings, "ScopeSkyQIPAddress", 0, "1.2.3.4" ) );
            setScopeSkyQNetmask( getValue( rootSettings, "ScopeSkyQNetmask", 0, "255.255.255.0" ) );
            setScopeSkyQPassphrase( getValue( rootSettings, "ScopeSkyQPassphrase", 0, "" ) );
            setScopeSkyQSSID( getValue( rootSettings, "ScopeSkyQSSID", 0, "" ) );
            setScopeSkyQUseAccessPoint( getValue( rootSettings, "ScopeSkyQUseAccessPoint", 0, false ) );
            // The security mode is stored as text and mapped to a number. "WEP" gives 1 and "WPA"
            // gives 3. "None" and any unrecognised string give 0.
            String securityModeStr = getValue( rootSettings, "ScopeSkyQSecurity", 0, "None" );
            if( securityModeStr.equals( "WEP" ) )
                setScopeSkyQSecurity( 1 );
            else if( securityModeStr.equals( "WPA" ) )
                setScopeSkyQSecurity( 3 );
            else
                setScopeSkyQSecurity( 0 );

            // The default string maps to 1. Any string other than the three names, including a
            // misspelt one, gives 0 rather than the default rate.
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
            // -1 is the default when no model has been saved.
            setScopeCETelescopeModel(getValue(rootSettings, "ScopeCETelescopeModel", 0, -1));

            setScopeCEAlignmentType(getValue(rootSettings, "ScopeCEAlignmentType", 0, 0));

            setScopeCEWedgeAlignment(getValue(rootSettings, "ScopeCEWedgeAlignment", 0, false));

            setScopeCECordWrapEnabled(getValue(rootSettings, "ScopeCECordWrapEnabled", 0, true));

            setScopeCEHibernateEnabled(getValue(rootSettings, "ScopeCEHibernateEnabled", 0, false));

            // Both home-position defaults are PI/2 radians, which is 90 degrees, stored as float.
            setScopeCEHomePositionRA(getValue(rootSettings, "ScopeCEHomePositionRA", 0, (float) (Math.PI/2)));
            setScopeCEHomePositionDec(getValue(rootSettings, "ScopeCEHomePositionDec", 0, (float) (Math.PI/2)));

            setScopeCEXcen(getValue(rootSettings, "ScopeCEXCen", 0, 640));
            setScopeCEYcen(getValue(rootSettings, "ScopeCEYcen", 0, 480));

            setScopeCEStarSenseCalRequired(getValue(rootSettings, "ScopeCECalRequired", 0, true));

            setScopeCEStarSenseWedgeEnabled(getValue(rootSettings, "ScopeCEStarSenseWedgeEnabled", 0, false));
            
            setScopeDrawCrosshairs( getValue( rootSettings, "ScopeDrawCrosshairs", 0, true ) );

            setScopeDrawCardinalDirections( getValue( rootSettings, "ScopeDrawCardinalDirections", 0, false ) );

            setScopeLabelFOVs( getValue( rootSettings, "ScopeLabelFOVs", 0, false ) );

            setScopeDrawTelrad( getValue( rootSettings, "ScopeDrawTelrad", 0, false ) );

            setScopeDrawWhenDisconnected( getValue( rootSettings, "ScopeDrawWhenDisconnected", 0, false ) );

            setScopeFieldRotation( getValue( rootSettings, "ScopeFieldRotation", 0, 0.0f ) );

            setScopeCoordSystem( getValue( rootSettings, "ScopeCoordSystem", 0, 1 ) );

            boolean needDefault = true;

            // objId starts out as the Sun's ID and is overwritten only if a saved selection is
            // read.
            SkyObjectID objId = new SkyObjectID();

            SkyObjectID.setSunSkyObjectID( objId );

            // getObject returns 0 when no SelectedObject is stored. In that case, or when the read
            // fails, needDefault stays true.
            long pSelObj = getObject(rootSettings, "SelectedObject", 0);
            if (pSelObj != 0 && SkyDatabase.readSkyObjectIDFromCSettings(objId, pSelObj)) {
                needDefault = false;
            }

            // Only the satellite app falls back to a named default object. Other variants leave
            // the selection as it is when none was saved.
            if (needDefault && SkySafariActivity.IS_SAT_APP) {

                // The array has one slot and the search asks for at most one match, so only the
                // first object with that proper name is used.
                SkyObjectID[] skyObjects = new SkyObjectID[1];

                if (SkySafariActivity.ELYSIUM) {
                    SkyDatabase.findSkyObjectsWithProperName("ELYSIUM", 1, skyObjects, 1);
                } else {
                    SkyDatabase.findSkyObjectsWithProperName("ISS (ZARYA)", 1, skyObjects, 1);
                }

                SkyChart.setSelectedObject(skyObjects[0]);
            }

            // The default locks the selection in the satellite app and leaves it unlocked
            // elsewhere.
            SkyChart.setSelectedObjectLocked(getValue(rootSettings, "SelectedObjectLocked", 0, SkySafariActivity.IS_SAT_APP));

            // Equipment and FOV slots are rebuilt only from defaults. The clear() calls mean a
            // read from defaults replaces the user's lists rather than appending to them.
            if (readingFromDefaults) {
                scopes.clear();

                // The loop runs to the counted number of entries, but any entry whose handle is 0
                // is skipped. The list can therefore end up shorter than numScopes. The same holds
                // for the eyepiece, binocular and camera loops below.
                int numScopes = countObjects(rootSettings, "EquipmentScope");

                for (int i = 0; i < numScopes; i++) {
                    long scopeSettings = getObject(rootSettings, "EquipmentScope", i);
                    if (scopeSettings != 0) {
                        EquipmentTelescope scope = new EquipmentTelescope();

                        // Missing numeric fields default to 0, so an entry saved without aperture
                        // or focal length loads with zeros rather than being rejected.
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

                // Exactly five FOV slots are rebuilt, so fovInfo must have at least five elements.
                // Each slot is read before it is applied, because applyFOV uses the values readFOV
                // just filled in.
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
            setTimeFlowIndex(getValue(rootSettings, "TimeFlowIndex", 0, 4));
            setTimeFlowMultiplier(getValue(rootSettings, "TimeFlowMultiplier", 0, 1f));
            // The loop points default to 0 and are read as float, not double.
            setTimeFlowLoopAtJD(getValue(rootSettings, "TimeFlowLoopAt", 0, 0f));
            setTimeFlowLoopToJD(getValue(rootSettings, "TimeFlowLoopTo", 0, 0f));
            setTimeFlowSignStartup(getValue(rootSettings, "TimeFlowSignStartup", 0, 0));

            setScopeControlVisible(getValue(rootSettings, "ScopeControlVisible", 0, false));

            // Sort orders are stored as strings. Each default is turned into a string so that a
            // missing key round-trips through sortTypeForString to the same sort type.
            int defaultSort = 6;
            String sortStr = getValue(rootSettings, "TonightsBestSort", 0, ListSettingsActivity.stringForSortType(defaultSort));
            setTonightsBestSort(ListSettingsActivity.sortTypeForString(sortStr));

            defaultSort = 2;
            setPlanetsSort(ListSettingsActivity.sortTypeForString(getValue(rootSettings, "PlanetsSort", 0, ListSettingsActivity.stringForSortType(defaultSort))));
            setMoonsSort(ListSettingsActivity.sortTypeForString(getValue(rootSettings, "MoonsSort", 0, ListSettingsActivity.stringForSortType(defaultSort))));

            defaultSort = 3;
            setAsteroidsSort(ListSettingsActivity.sortTypeForString(getValue(rootSettings, "AsteroidsSort", 0, ListSettingsActivity.stringForSortType(defaultSort))));
            setCometsSort(ListSettingsActivity.sortTypeForString(getValue(rootSettings, "CometsSort", 0, ListSettingsActivity.stringForSortType(defaultSort))));

            // This value of defaultSort also serves NamedStarsSort below, because the variable is
            // not reset between the two reads.
            defaultSort = 1;
            setSatellitesSort(ListSettingsActivity.sortTypeForString(getValue(rootSettings, "SatellitesSort", 0, ListSettingsActivity.stringForSortType(defaultSort))));

            // The value 1 here is carried over from the SatellitesSort default, so reassigning
            // defaultSort above also changes this default.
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

            // The saved solar-system display values are read only outside the satellite app. The
            // satellite app keeps its own per-perspective data below instead.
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

                // The default is the literal key string "SortListByName", not a number.
                setSortListBy(getValue(rootSettings, "SortListBy", 0, "SortListByName"));

                // Each of the four perspectives keeps its own centre, field and home offset, and
                // each is loaded from keys with its own suffix.
                skyPerspectiveData.displayCenterLon = getValue( rootSettings, "DisplayCenterLonSky", 0, 0.0 );
                skyPerspectiveData.displayCenterLat = getValue( rootSettings, "DisplayCenterLatSky", 0, 45.0 );
                skyPerspectiveData.displayFOV = getValue( rootSettings, "DisplayFOVSky", 0, 90.0 );
                skyPerspectiveData.homeOffsetDistance = getValue( rootSettings, "HomePlanetDistanceSky", 0, 0.0 );
                skyPerspectiveData.homeOffsetLatitude = getValue( rootSettings, "HomePlanetLatitudeSky", 0, 0.0 );
                skyPerspectiveData.homeOffsetLongitude = getValue( rootSettings, "HomePlanetLongitudeSky", 0, 0.0 );

                orbitPerspectiveData.displayCenterLon = getValue( rootSettings, "DisplayCenterLonOrbit", 0, 0.0 );
                orbitPerspectiveData.displayCenterLat = getValue( rootSettings, "DisplayCenterLatOrbit", 0, 45.0 );
                orbitPerspectiveData.displayFOV = getValue( rootSettings, "DisplayFOVOrbit", 0, 45.0 );
                // Orbit and satellite views default to a non-zero home distance with latitude PI
                // and longitude PI/2. Sky and ground views default all three values to 0.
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

                // The indices are sparse, running from 0 to 68 with gaps, so satellitesShown must
                // have at least 69 elements. Indices not listed here keep whatever value they
                // already had.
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

                // The perspective is set last, after every perspective's data has been loaded.
                setChartPerspective( getValue( rootSettings, "ChartPerspective", 0, 2 ) );
            }
        }

        // This is set outside the lock, after every path including the ones that skip the
        // equipment block, so it means one full read has finished.
        settingsLoaded = true;
    }

}
