package com.lorratia.skysafari;
import java.util.ArrayList;

/**
 * Settings store with plain fields and getters; settingsLoaded reports whether the stored values
 * have been read in. Some getters read live state from SkyChart instead of a field.
 */
public class Settings extends CSettings implements Constants {
    private static final String FOV_NAME = "ScopeFOV";
    private static final String FOV_ON_KEY = "ScopeFOVOn";
    private static final String FOV_CUSTOM_VALUE_KEY = "ScopeFOVCustomValueKey";
    private static final String FOV_USE_CUSTOM_KEY = "ScopeFOVUseCustomKey";
    private static final String FOV_CAMERA_INDEX_KEY = "ScopeFOVCameraIndex";
    private static final String FOV_SCOPE_INDEX_KEY = "ScopeFOVScopeIndex";
    private static final String FOV_EYEPIECE_INDEX_KEY = "ScopeFOVEyepieceIndex";
    private static final String FOV_BINO_INDEX_KEY = "ScopeFOVBinoIndex";

    private static boolean guideSettings;

    private ArrayList<EquipmentTelescope> scopes;
    private ArrayList<EquipmentEyepiece> eyepieces;
    private ArrayList<EquipmentBinocular> binoculars;
    private ArrayList<EquipmentCamera> cameras;

    private boolean settingsLoaded;

    private String sortListBy;
    private int warningTime;
    private int variableStarsSort;
    private int tonightsBestSort;
    private float screenBrightness;

    private int selectedSettingsRow;
    private int selectedSettingsSection;

    private boolean showVisiblePassesOnly;

    private boolean realTime;

    private boolean useCompass;
    private boolean useShake;
    private boolean compassLandscapeAlert;

    private boolean allowRotation;

    private boolean preventAutoLock;
    private boolean toolbarInLandscape;
    private boolean soundEffects;

    private boolean timeFlowVisible;
    private float timeFlowMultiplier;

    private boolean ssSaveShowDeepSkyObjects;
    private boolean ssSaveShowConstellations;

    private boolean ssSaveShowStarNames;
    private boolean ssSaveShowConstellationNames;

    private float ssSavePlanetMagnitudeLimit;

    private boolean ssSaveShowDeepSkyImages;

    private double ssSaveDisplayCenterLat;
    private double ssSaveDisplayCenterLon;
    private double ssSaveDisplayFOV;

    private boolean ssSaveShowZenith;
    private boolean ssSaveShowMeridian;
    private boolean ssSaveShowPlanetOrbits;
    private boolean ssSaveShowSelectedObjectPath;
    private boolean ssSaveShowMoonOrbits;

    private int ssSaveDisplayCoordSystem;

    private boolean showSatelliteNamesGround;
    private boolean showSatelliteNamesOrbit;
    private boolean showPlanetPhasesGround;
    private boolean showPlanetPhasesOrbit;
    private boolean showPlanetPhasesSat;
    private boolean showPlanetSurfaceFeaturesGround;
    private boolean showPlanetSurfaceFeaturesOrbit;
    private boolean showPlanetSurfaceFeaturesSat;
    private boolean showPlanetAtmospheresGround;
    private boolean showPlanetAtmospheresOrbit;
    private boolean showPlanetAtmospheresSat;
    private boolean showSelectedOnlyGround;
    private boolean showSelectedOnlyOrbit;
    private boolean showSelectedOnlySky;
    private boolean showSelectedOnlySat;
    private boolean showAnimation;

    private boolean showHUDAlways;

    private String scopeSkyQSSID;
    private String scopeSkyQPassphrase;
    private int scopeSkyQSecurity;
    private boolean scopeSkyQDHCPClient;
    private boolean scopeSkyQUseAccessPoint;
    private boolean scopeAutoDetectSkyFi;
    private int scopeType;
    private boolean scopeQueryEncoderTicks;
    private boolean scopeParked;
    private boolean scopeCommAutoDetect;
    private boolean scopeCommKeepAlive;
    private boolean scopeCETrackRAOnly;
    private boolean scopeCECordWrapEnabled;
    private boolean scopeCEHibernateEnabled;
    private boolean scopeCEStarSenseWedgeEnabled;
    private boolean scopeCEStarSenseCalRequired;
    private boolean scopeSendTimeAndLocation;
    private boolean scopeDrawCardinalDirections;
    private boolean scopeDrawCrosshairs;
    private boolean scopeDrawTelrad;
    private boolean scopeDrawWhenDisconnected;
    private boolean scopeLabelFOVs;
    private boolean scopeControlVisible;
    private boolean scopeSaveLogFile;

    private boolean showFPS;

    private double timeFlowLoopAtJD;
    private double timeFlowLoopToJD;
    private int timeFlowIndex;
    private int timeFlowSignStartup;

    public boolean isGuideSettings() {
        return guideSettings;
    }
    public boolean isSavedInOrbitMode() {
        SkyObjectID id = SkyChart.getHomeObjectID();
        // Orbit mode means a home object is set: an ID whose file, region and index are all zero
        // counts as none, and so does the null sky-object ID.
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
    public boolean isTiltForCompass() { return useShake; }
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
        // Default custom field of view in degrees when nothing is saved: slot 0 gets 5, slots 1
        // and 2 get 2 and 1, slots 3 and 4 get 0.5, and any other index keeps 1.
        float initCustomFOV = 1.0F;
        if (index == 0) {
            initCustomFOV = 5.0F;
        }

        // Both branches assign the same values, so slots 1 and 2 default to 2 and 1 whatever
        // SKY_PORTAL holds.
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

        // Clear all four equipment links first, so an index of 5 or more, a missing settings
        // object or an out-of-range saved index leaves the link null instead of keeping an earlier
        // one.
        fov.setBino(null);
        fov.setCamera(null);
        fov.setEyepiece(null);
        fov.setScope(null);

        // Only slots 0 to 4 are read or defaulted; for a higher index the FOV keeps its old
        // on/off, custom flag and custom value, with only the equipment links cleared.
        if (index < 5) {
            // Slot settings are found by name plus index, so each of the five indicators keeps its
            // own entry under "ScopeFOV".
            long fovSettings = getObject(info, FOV_NAME, index);

            if (fovSettings != 0) {
                fov.setFovOn(getValue(fovSettings, FOV_ON_KEY, 0, true));

                // Equipment is saved as a position in the current lists, with -1 for none, which
                // is also the value when the key is absent.
                int eyepieceIndex = getValue(fovSettings, FOV_EYEPIECE_INDEX_KEY, 0, -1);
                int cameraIndex = getValue(fovSettings, FOV_CAMERA_INDEX_KEY, 0, -1);
                int scopeIndex = getValue(fovSettings, FOV_SCOPE_INDEX_KEY, 0, -1);
                int binoIndex = getValue(fovSettings, FOV_BINO_INDEX_KEY, 0, -1);

                // Each saved index is bounds-checked against its list, so an entry removed since
                // saving, or -1, leaves that link null rather than throwing. Example: binoIndex 3
                // with two binoculars loaded gives no binocular.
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

                fov.setUseCustomFOV(getValue(fovSettings, FOV_USE_CUSTOM_KEY, 0, true));
                // A slot that exists but has no saved custom value still gets its per-slot default
                // instead of a fixed fallback.
                fov.setCustomFOV(getValue(fovSettings, FOV_CUSTOM_VALUE_KEY, 0, initCustomFOV));
            } else {
                // No saved entry for this slot: use the default size, turn on only slots 0, 1 and
                // 2, and rely on the custom size because no equipment is linked.
                fov.setCustomFOV(initCustomFOV);
                fov.setFovOn(index < 3);
                fov.setUseCustomFOV(true);
            }
        }
    }

}
