package com.lorratia.skysafari;

import android.util.Log;
import java.util.ArrayList;

public class Settings extends CSettings implements Constants {
    private static String TAG = "Settings";

    private static final String VERSION = "3.0";

    private boolean realTime;
    private boolean showAnimation;
    private boolean showFPS;
    private boolean preventAutoLock;
    private boolean allowRotation;
    private float screenBrightness;
    private boolean soundEffects;
    private boolean useShake;
    private boolean toolbarInLandscape;
    private boolean showHUDAlways;

    private String locationName;
    private int colorStyle;

    private boolean showPlanetPhasesSat;
    private boolean showPlanetSurfaceFeaturesSat;
    private boolean showPlanetAtmospheresSat;
    private boolean showSelectedOnlySat;

    private boolean showPlanetPhasesGround;
    private boolean showPlanetSurfaceFeaturesGround;
    private boolean showPlanetAtmospheresGround;
    private boolean showSelectedOnlyGround;
    private boolean showSatelliteNamesGround;

    private boolean showPlanetPhasesOrbit;
    private boolean showPlanetSurfaceFeaturesOrbit;
    private boolean showPlanetAtmospheresOrbit;
    private boolean showSelectedOnlyOrbit;
    private boolean showSatelliteNamesOrbit;

    private boolean showSelectedOnlySky;

    private int chartPerspective;
    private int warningTime;
    private String sortListBy;
    private boolean showVisiblePassesOnly;

    private int timeFlowIndex;
    private float timeFlowMultiplier;
    private double timeFlowLoopAtJD;
    private double timeFlowLoopToJD;
    private int timeFlowSignStartup;
    private boolean timeFlowVisible;

    private String lastAnnouncement;

    private int selectedSettingsSection;
    private int selectedSettingsRow;

    private int tonightsBestSort;
    private int planetsSort;
    private int moonsSort;
    private int asteroidsSort;
    private int cometsSort;
    private int satellitesSort;

    private int namedStarsSort;
    private int brightestStarsSort;
    private int nearestStarsSort;
    private int doubleStarsSort;
    private int variableStarsSort;

    private int deepSkySort;
    private int messierSort;
    private int caldwellSort;

    private int constellationsSort;
    private int asterismsSort;

    private int meteorShowersSort;

    private int scopeType;
    private int scopeMountType;
    private int scopeReadoutRate;
    private int scopeMotionRate;
    private int scopeRAEncoderTicksPerRev;
    private int scopeDecEncoderTicksPerRev;
    private boolean scopeQueryEncoderTicks;
    private String scopeCommIPAddress;
    private int scopeCommPortNum;
    private boolean scopeSendTimeAndLocation;
    private boolean scopeSaveLogFile;
    private boolean scopeParked;
    private double scopeParkAzm;
    private double scopeParkAlt;
    private boolean scopeAutoDetectSkyFi;
    private String scopeSkyFiName;
    private boolean scopeControlVisible;
    private int scopeCommMethod;

    private boolean scopeSkyQDHCPClient;
    private String scopeSkyQGateway;
    private String scopeSkyQIPAddress;
    private String scopeSkyQNetmask;
    private String scopeSkyQPassphrase;
    private String scopeSkyQSSID;
    private int scopeSkyQSecurity;
    private boolean scopeSkyQUseAccessPoint;

    private boolean scopeCETrackRAOnly;
    private int scopeCESlewLimitMin;
    private int scopeCESlewLimitMax;
    private int scopeCETelescopeModel;
    private int scopeCEAlignmentType;
    private boolean scopeCEWedgeAlignment;
    private boolean scopeCECordWrapEnabled;
    private boolean scopeCEHibernateEnabled;
    private float scopeCEHomePositionRA;
    private float scopeCEHomePositionDec;
    private int scopeCEXcen;
    private int scopeCEYcen;
    private boolean scopeCEStarSenseCalRequired;
    private boolean scopeCEStarSenseWedgeEnabled;

    private boolean scopeDrawTelrad;
    private boolean scopeDrawCardinalDirections;
    private boolean scopeLabelFOVs;
    private boolean scopeDrawCrosshairs;
    private boolean scopeDrawWhenDisconnected;

    private float scopeFieldRotation;

    private int scopeCoordSystem;

    private int ssSaveDisplayCoordSystem;
    private double ssSaveDisplayFOV;
    private double ssSaveDisplayCenterLon;
    private double ssSaveDisplayCenterLat;
    private boolean ssSaveShowPlanetOrbits;
    private boolean ssSaveShowSelectedObjectPath;
    private boolean ssSaveShowMoonOrbits;
    private float ssSavePlanetMagnitudeLimit;
    private boolean ssSaveShowConstellations;
    private boolean ssSaveShowConstellationNames;
    private boolean ssSaveShowDeepSkyObjects;
    private boolean ssSaveShowDeepSkyImages;
    private boolean ssSaveShowStarNames;
    private boolean ssSaveShowZenith;
    private boolean ssSaveShowMeridian;

    private ArrayList<EquipmentTelescope> scopes;
    private ArrayList<EquipmentEyepiece> eyepieces;

    private String savedSettingsName;
    private String savedSettingsDescription;

    /**
     * Builds a native settings tree from the Java fields and returns its handle, or 0 if the root
     * could not be created. Children are attached to the root with addObject, so the caller holds
     * only the returned root handle. Keys are written as fixed strings; renaming one here changes
     * what a later read of the same tree finds under that key.
     */
    private long saveToCSettings() {
        Log.i(TAG, "saveToCSettings");
        // The root node is created with the version key and value as its own entry, so "3.0"
        // travels with every saved tree and a reader can check it before reading other keys.
        long rootSettingsPtr = createCSettings("SkySafariSettingsVersion", VERSION);
        // A zero handle means nothing was allocated; returning 0 at once keeps every later
        // addValue and addObject from being handed a null native pointer.
        if (rootSettingsPtr == 0)
            return 0;

        // The sky chart writes its own keys into the same root before any field of this class, so
        // the chart state and these settings end up in one tree.
        SkyChart.writeToSettings(rootSettingsPtr, true, false);

        addValue(rootSettingsPtr, "SavedSettingsName", savedSettingsName);
        addValue(rootSettingsPtr, "SavedSettingsDescription", savedSettingsDescription);

        addValue(rootSettingsPtr, "LocationName", locationName);

        addValue(rootSettingsPtr, "RealTime", realTime);

        addValue(rootSettingsPtr, "SoundEffects", soundEffects);

        // "TiltToUseCompass" is written from useShake here and again further down with the same
        // value, so both entries always agree.
        addValue(rootSettingsPtr, "TiltToUseCompass", useShake);
        addValue(rootSettingsPtr, "ShowAnimation", showAnimation);
        addValue(rootSettingsPtr, "PreventSleep", preventAutoLock);
        addValue(rootSettingsPtr, "ShowFPS", showFPS);

        addValue(rootSettingsPtr, "ColorStyle", colorStyle);

        addValue(rootSettingsPtr, "ScreenBrightness", screenBrightness);

        addValue(rootSettingsPtr, "AllowRotation", allowRotation);
        addValue(rootSettingsPtr, "ToolbarInLandscape", toolbarInLandscape);
        addValue(rootSettingsPtr, "ShowHUDAlways", showHUDAlways);

        addValue(rootSettingsPtr, "TiltToUseCompass", useShake);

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

        // The numeric security code is saved as a name: 1 becomes "WEP", 3 becomes "WPA", and any
        // other value, including 0 or 2, becomes "None". A reader therefore sees only those three
        // strings and cannot recover a code outside 1 and 3.
        String securityStr;
        if (scopeSkyQSecurity == 1)
            securityStr = "WEP";
        else if (scopeSkyQSecurity == 3)
            securityStr = "WPA";
        else
            securityStr = "None";
        addValue(rootSettingsPtr, "ScopeSkyQSecurity", securityStr);

        // The tracking rate is read through the getter rather than a field and saved as a name: 1
        // is "Sidereal", 2 "Solar", 3 "Lunar", and every other value, including 0 or a negative
        // one, is "OFF".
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

        // Exactly five FOV entries are saved, from fovInfo[0] through fovInfo[4]; fovInfo must
        // hold at least five elements or this loop throws.
        for (int i = 0; i < 5; i++)
            saveFOV(fovInfo[i], rootSettingsPtr);

        addValue(rootSettingsPtr, "ScopeDrawTelrad", scopeDrawTelrad);
        addValue(rootSettingsPtr, "ScopeDrawCardinalDirections", scopeDrawCardinalDirections);
        addValue(rootSettingsPtr, "ScopeLabelFOVs", scopeLabelFOVs);
        addValue(rootSettingsPtr, "ScopeDrawCrosshairs", scopeDrawCrosshairs);
        addValue(rootSettingsPtr, "ScopeDrawWhenDisconnected", scopeDrawWhenDisconnected);

        addValue(rootSettingsPtr, "ScopeFieldRotation", scopeFieldRotation);

        addValue(rootSettingsPtr, "ScopeCoordSystem", scopeCoordSystem);

        // Each piece of equipment gets its own child tree, named by its name entry, that is
        // attached to the root under a shared key such as "EquipmentScope". Several children may
        // share that key, one per item, in list order. A child whose creation returns 0 is skipped
        // without error, so the saved count can be lower than the list size.
        int i;
        // An empty list writes no "EquipmentScope" child at all; scopes must not be null, or
        // size() throws.
        for (i = 0; i < scopes.size(); i++) {
            EquipmentTelescope scope = scopes.get(i);
            long pScopeSettings = createCSettings("EquipmentScopeName", scope.name);
            if (pScopeSettings != 0) {
                addValue(pScopeSettings, "EquipmentJustCreated", scope.justCreated);
                addValue(pScopeSettings, "EquipmentScopeAperture", scope.aperture);
                addValue(pScopeSettings, "EquipmentScopeFocalLength", scope.focalLength);
                // Attaching happens only after all values are added, so a child that is attached
                // is always complete.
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
        // Binoculars and cameras are read from collections not declared in this class; like scopes
        // and eyepieces they must be non-null when this runs.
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
        // Both loop bounds are saved as doubles so the Julian dates keep their full precision;
        // storing them as floats would round them.
        addValue(rootSettingsPtr, "TimeFlowLoopAt", timeFlowLoopAtJD);
        addValue(rootSettingsPtr, "TimeFlowLoopTo", timeFlowLoopToJD);
        addValue(rootSettingsPtr, "TimeFlowSignStartup", timeFlowSignStartup);

        addValue(rootSettingsPtr, "ScopeControlVisible", scopeControlVisible);

        // The display state kept for restoring the main app's sky view is written only when this
        // is not the satellite build; in the satellite build these keys are absent from the tree.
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

        String sortStr;
        // Each list sort order is saved as the string form returned by stringForSortType, not as
        // the raw int, so the saved tree depends on that mapping staying stable.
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

        // These keys are written only in the satellite build and are absent otherwise.
        // Per-perspective view state for sky, orbit, satellite and ground is flattened into
        // separate keys with a suffix per perspective rather than nested children.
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
            // Only the listed category indices are saved, so categories not named here, such as 3
            // through 8, are never persisted. satellitesShown must hold at least 69 elements,
            // because index 68 is the highest one read.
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

        // A non-zero root is returned even when some equipment children failed to allocate, so
        // success here does not mean every item was saved.
        return rootSettingsPtr;
    }
}
