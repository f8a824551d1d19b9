package com.lorratia.skysafari;

import java.io.File;

/**
 * Holds the app's settings in Java fields and pushes some of them straight into the chart,
 * telescope or activity. Setters that touch live objects only do so while connected is true or
 * skySafari is non-null; otherwise they just record the value.
 */
public class Settings extends CSettings implements Constants {

    /**
     * Static, so one flag picks the save file for every Settings instance. It selects
     * "[GuideSettings].skyset" instead of "[CurrentSettings].skyset".
     */
    private static boolean guideSettings = false;

    private boolean allowRotation;
    private int asterismsSort;
    private int asteroidsSort;
    private int brightestStarsSort;
    private int caldwellSort;
    private int chartPerspective;
    private int colorStyle;
    private int cometsSort;
    private boolean compassLandscapeAlert;
    private int constellationsSort;
    private int deepSkySort;
    private int doubleStarsSort;
    private int meteorShowersSort;
    private String lastAnnouncement;
    private String locationName;
    private int messierSort;
    private int moonsSort;
    private int namedStarsSort;
    private int nearestStarsSort;
    private int planetsSort;
    private boolean preventAutoLock;
    private boolean realTime;
    private int satellitesSort;
    private String savedSettingsDescription;
    private String savedSettingsName;
    private boolean scopeAutoDetectSkyFi;
    private int scopeCEAlignmentType;
    private boolean scopeCECordWrapEnabled;
    private boolean scopeCEHibernateEnabled;
    private float scopeCEHomePositionDec;
    private float scopeCEHomePositionRA;
    private int scopeCESlewLimitMax;
    private int scopeCESlewLimitMin;
    private boolean scopeCEStarSenseCalRequired;
    private boolean scopeCEStarSenseWedgeEnabled;
    private int scopeCETelescopeModel;
    private int scopeCETrackingRate;
    private boolean scopeCETrackRAOnly;
    private boolean scopeCEWedgeAlignment;
    private int scopeCEXcen;
    private int scopeCEYcen;
    private int scopeCommMethod;
    private boolean scopeCommAutoDetect;
    private String scopeCommIPAddress;
    private boolean scopeCommKeepAlive;
    private int scopeCommPortNum;
    private boolean scopeControlVisible;
    private int scopeCoordSystem;
    private int scopeDecEncoderTicksPerRev;
    private boolean scopeDrawCardinalDirections;
    private boolean scopeDrawCrosshairs;
    private boolean scopeDrawTelrad;
    private boolean scopeDrawWhenDisconnected;
    private float scopeFieldRotation;
    private boolean scopeLabelFOVs;
    private int scopeMotionRate;
    private int scopeMountType;
    private double scopeParkAlt;
    private double scopeParkAzm;
    private boolean scopeParked;
    private boolean scopeQueryEncoderTicks;
    private int scopeRAEncoderTicksPerRev;
    private int scopeReadoutRate;
    private boolean scopeSendTimeAndLocation;
    private boolean scopeSaveLogFile;
    private String scopeSkyFiName;
    private boolean scopeSkyQDHCPClient;
    private String scopeSkyQGateway;
    private String scopeSkyQIPAddress;
    private String scopeSkyQNetmask;
    private String scopeSkyQPassphrase;
    private int scopeSkyQSecurity;
    private String scopeSkyQSSID;
    private boolean scopeSkyQUseAccessPoint;
    private int scopeType;
    private float screenBrightness;
    private int selectedSettingsRow;
    private int selectedSettingsSection;
    private boolean showAnimation;
    private PerspectiveData skyPerspectiveData;
    private PerspectiveData orbitPerspectiveData;
    private PerspectiveData satellitePerspectiveData;
    private PerspectiveData groundPerspectiveData;
    private SkySafariActivity skySafari;
    /**
     * Gates the setters that push values into SkyChart, Telescope and the window. While false,
     * those setters only record the value.
     */
    private boolean connected;

    // This is the object that holds the current perspective data.
    private PerspectiveData perspectiveData;
    /**
     * Holds whatever array the caller passed in. Later changes to that array show up here.
     */
    private boolean[] satellitesShown;

    // This is the method you should use to save the current settings to their default file.
    public void saveToDefaults() {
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
        // The settings are built into a native structure, written from it, then freed. Destroy
        // must come last, and the pointer must not be used after it.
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
     * The chosen style is always stored, but the chart theme and tint change only while connected.
     * In night vision, style 2 gives theme 4 and every other style gives theme 3. Otherwise styles
     * 0, 1 and 2 map to themes 0, 1 and 2, and any other value leaves the theme as it was.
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
            // Gets the raw style, not the theme number picked above. In night vision with style 1,
            // for example, the theme becomes 3 but the tint gets 1.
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
     * In the satellite app the value is stored in degrees on the current perspective, which needs
     * perspectiveData already set. Otherwise it goes to the chart in radians, keeping the chart's
     * current longitude. For example, 45 degrees becomes about 0.785 radians.
     */
    public void setDisplayCenterLat(float displayCenterLat) {
        if (SkySafariActivity.IS_SAT_APP) {
            perspectiveData.displayCenterLat = displayCenterLat;
        } else {
            SkyChart.setChartCenter(SkyChart.getCenterLongitude(), AstroLib.DEG_TO_RAD(displayCenterLat));
        }
    }

    /**
     * Same split as the latitude setter. The satellite app stores degrees on the perspective;
     * otherwise the chart gets radians and keeps its current latitude.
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

    public static void setGuideSettings(boolean guideSettings) {
        Settings.guideSettings = guideSettings;
    }

    /**
     * The satellite app keeps home offsets per perspective, so switching perspective switches
     * offsets. Other builds keep a single set in SkyChart.
     */
    public void setHomeOffsetDistance(double homeOffsetDistance) {
        if (SkySafariActivity.IS_SAT_APP) {
            perspectiveData.homeOffsetDistance = homeOffsetDistance;
        } else {
            SkyChart.setHomeOffsetDistance(homeOffsetDistance);
        }
    }

    /**
     * Always goes to SkyChart, even in the satellite app. The home object is not stored per
     * perspective.
     */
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

    /**
     * Always goes to SkyChart, like the home object ID.
     */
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

    public void setPreventAutoLock(boolean preventAutoLock) {
        // Also writes the static SkySafariActivity.keepScreenOn, so the change reaches every
        // activity instance, not just this one.
        this.preventAutoLock = preventAutoLock;
        SkySafariActivity.keepScreenOn = preventAutoLock;
    }

    /**
     * Turning real time on sets the date to the current UTC before starting the timer, so the
     * chart jumps to now. Turning it off only stops the timer and keeps the current date. With no
     * activity attached, only the field changes.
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
     * The scope controller is told about the change only in the listed editions and only when a
     * controller exists. Other editions just store the value.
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
     * Pushed to Telescope only while connected; otherwise it is only stored.
     */
    public void setScopeDrawCardinalDirections(boolean scopeDrawCardinalDirections) {
        this.scopeDrawCardinalDirections = scopeDrawCardinalDirections;
        if (connected) {
            Telescope.setDrawCardinalDirections(scopeDrawCardinalDirections);
        }
    }

    /**
     * Pushed to Telescope only while connected.
     */
    public void setScopeDrawCrosshairs(boolean scopeDrawCrosshairs) {
        this.scopeDrawCrosshairs = scopeDrawCrosshairs;
        if (connected) {
            Telescope.setDrawCrosshairs(scopeDrawCrosshairs);
        }
    }

    /**
     * Goes to SkyChart, not Telescope, and only while connected.
     */
    public void setScopeDrawTelrad(boolean scopeDrawTelrad) {
        this.scopeDrawTelrad = scopeDrawTelrad;
        if (connected) {
            SkyChart.setDrawTelrad(scopeDrawTelrad);
        }
    }

    /**
     * Goes to SkyChart and only while connected.
     */
    public void setScopeDrawWhenDisconnected(boolean scopeDrawWhenDisconnected) {
        this.scopeDrawWhenDisconnected = scopeDrawWhenDisconnected;
        if (connected) {
            SkyChart.setDrawTelescopeWhenDisconnected(scopeDrawWhenDisconnected);
        }
    }

    /**
     * Pushed to Telescope only while connected.
     */
    public void setScopeFieldRotation(float scopeFieldRotation) {
        this.scopeFieldRotation = scopeFieldRotation;
        if (connected) {
            Telescope.setFieldRotation(scopeFieldRotation);
        }
    }

    /**
     * Reapplies all FOV settings rather than just the labels, and only while connected.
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

}
