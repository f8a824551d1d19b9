package com.lorratia.skysafari;

/**
 * Many private key constants here are never read inside this class, so this annotation keeps the
 * unused-member warnings quiet. Removing it does not change behaviour.
 */
@SuppressWarnings("unused")
public class Settings extends CSettings implements Constants {

    /**
     * Each constant's string value, not its Java name, is the text used as the key. Renaming a
     * constant is harmless, but editing a string means a value stored under the old text is no
     * longer found under the new one.
     */
    private static final String PREVENT_SLEEP_KEY = "PreventSleep";

    /**
     * The five coordinate-format keys cover different coordinate systems. Keep them distinct
     * strings, or two systems would share one stored format.
     */
    private static final String RA_DEC_FMT_KEY = "RADecFmt";
    private static final String ALT_AZ_FMT_KEY = "AltAzFmt";
    private static final String LAT_LON_FMT_KEY = "LatLonFmt";
    private static final String ECL_LAT_LON_FMT_KEY = "EclipticLatLonFmt";
    private static final String GAL_LAT_LON_FMT_KEY = "GalacticLatLonFmt";

    /**
     * There is one sort key per object list. Every value must stay unique across this class, since
     * a duplicate string would make two lists read and write the same entry.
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

    private static final String SHOW_GPS_SATS_KEY = "ShowGPSSats";
    /**
     * The stored text is the long spelled-out name, not the abbreviation in the constant. Keep the
     * string as is.
     */
    private static final String SHOW_NNSS_SATS_KEY = "ShowNavyNavigationSatelliteSystemSats";
    private static final String SHOW_GLONASS_SATS_KEY = "ShowGlonassSats";
    private static final String SHOW_GALILEO_SATS_KEY = "ShowGalileoSats";
    private static final String SHOW_GORIZONT_SATS_KEY = "ShowGorizontSats";
    private static final String SHOW_INTELSAT_SATS_KEY = "ShowIntelsatSats";
    private static final String SHOW_GLOBALSTAR_SATS_KEY = "ShowGlobalstarSats";
    private static final String SHOW_ORBCOMM_SATS_KEY = "ShowOrbcommSats";
    private static final String SHOW_IRIDIUM_SATS_KEY = "ShowIridiumSats";
    private static final String SHOW_GEOSTATIONARY_SATS_KEY = "ShowGeostationarySats";
    /**
     * The constant says communications, but the stored text is "ShowExperimentalSats". Match on
     * the string, not the constant name.
     */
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
    /**
     * The constant is named after one satellite series, while the stored text describes the
     * category. Only the string matters for lookup.
     */
    private static final String SHOW_MUSSON_SATS_KEY = "ShowRussianLEONavigationSats";
    /**
     * The stored text adds "Miscellaneous" beyond the constant name. Keep it as written.
     */
    private static final String SHOW_MILITARY_SATS_KEY = "ShowMiscellaneousMilitarySats";
    private static final String SHOW_NEWLY_LAUNCHED_SATS_KEY = "ShowNewlyLaunchedSats";

    /**
     * This public name is shared outside this class and marks a location entry by its display
     * text. Changing it changes which entry matches.
     */
    public static final String GPS_LOCATION_NAME = "Current Location";

    private static final String COLOR_STYLE_KEY = "ColorStyle";
    private static final String CHART_PERSPECTIVE_KEY = "ChartPerspective";
    private static final String HORIZON_TEXTURE_KEY = "HorizonTexture";
    private static final String SCREEN_BRIGHTNESS_KEY = "ScreenBrightness";

    /**
     * The location name, real-time flag and daylight flag are single keys, unlike the view keys
     * below, which are repeated per view mode.
     */
    private static final String LOCATION_NAME_KEY = "LocationName";
    private static final String REALTIME_KEY = "RealTime";
    private static final String SHOW_DAYLIGHT_KEY = "ShowDaylight";

    /**
     * Each view mode (sky, ground, satellite, orbit) has the same six keys: home-planet distance,
     * latitude and longitude, plus display-centre latitude, longitude and field of view. A new
     * mode needs all six with a unique suffix, and a new field needs adding to all four groups.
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

    /**
     * The satellite group's stored suffix is the full word "Satellite", while the constant names
     * use SAT.
     */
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
    /**
     * Only a ground variant of the satellite-name key exists here. The planet phase, atmosphere
     * and surface-feature keys below come in ground, orbit and satellite forms, whose stored
     * suffix is the short "Sat".
     */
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
    /**
     * This stored text ends in "Key", unlike most neighbours. Keep it exactly as written.
     */
    private static final String PLANET_MAG_LIMIT_KEY = "PlanetMagLimitKey";
    private static final String DEEP_SKY_MAG_LIMIT_KEY = "DeepSkyMagLimit";
    /**
     * This stored text contains a space, unlike every other key in this class.
     */
    private static final String LIGHT_TIME_KEY = "Light Time";

    private static final String SCOPE_CONTROL_VISIBLE_KEY = "ScopeControlVisible";
    private static final String SCOPE_COORD_SYSTEM_KEY = "ScopeCoordSystem";
    private static final String SCOPE_DRAW_CROSSHAIRS_KEY = "ScopeDrawCrosshairs";
    private static final String SCOPE_LABEL_FOVS_KEY = "ScopeLabelFOVs";
    private static final String SCOPE_CARDINAL_DIRECTIONS_KEY = "ScopeDrawCardinalDirections";
    private static final String SCOPE_DRAW_TELRAD_KEY = "ScopeDrawTelrad";
    private static final String SCOPE_FIELD_ROTATION_KEY = "ScopeFieldRotation";
    private static final String SCOPE_DRAW_WHEN_DISCONNECTED_KEY = "ScopeDrawWhenDisconnected";
    private static final String SCOPE_TYPE_KEY = "ScopeType";
    /**
     * These four index keys, one per equipment kind (scope, eyepiece, camera, binocular), hold
     * positions into equipment lists.
     */
    private static final String SCOPE_FOV_SCOPE_INDEX_KEY = "ScopeFOVScopeIndex";
    private static final String SCOPE_FOV_EYEPIECE_INDEX_KEY = "ScopeFOVEyepieceIndex";
    private static final String SCOPE_FOV_CAMERA_INDEX_KEY = "ScopeFOVCameraIndex";
    private static final String SCOPE_FOV_BINO_INDEX_KEY = "ScopeFOVBinoIndex";
    private static final String SCOPE_FOV_KEY = "ScopeFOV";
    /**
     * These two stored strings also end in "Key". Keep them exactly as written.
     */
    private static final String SCOPE_FOV_USE_CUSTOM_KEY = "ScopeFOVUseCustomKey";
    private static final String SCOPE_FOV_CUSTOM_VALUE_KEY = "ScopeFOVCustomValueKey";
    private static final String SCOPE_FOV_ON_KEY = "ScopeFOVOn";
    private static final String SCOPE_MOTION_RATE_KEY = "ScopeMotionRate";
    private static final String SCOPE_SAVE_LOG_FILE_KEY = "ScopeSaveLogFile";
    private static final String SCOPE_QUERY_ENCODER_TICKS_KEY = "ScopeQueryEncoderTicks";
    private static final String SCOPE_READOUT_RATE_KEY = "ScopeReadoutRate";
    /**
     * The settings below begin with the connection method and mount type. The IP address, SkyQ and
     * SkyFi keys that follow hold network settings.
     */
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

    private static final String SCOPE_CE_XCEN_KEY = "ScopeCEXCen";
    /**
     * The Y key's stored text uses lower-case "cen", while the X key uses "Cen". Lookups depend on
     * the exact case, so keep both as written.
     */
    private static final String SCOPE_CE_YCEN_KEY = "ScopeCEYcen";

    /**
     * The constants spell POSITON, but the stored text spells "Position". Only the string is used
     * for lookup.
     */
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

    /**
     * The constant spells ADDDRESS, but the stored text is "ScopeSkyQIPAddress".
     */
    private static final String SCOPE_SKYQ_IP_ADDDRESS_KEY = "ScopeSkyQIPAddress";
    private static final String SCOPE_SKYQ_DHCP_CLIENT_KEY = "ScopeSkyQDHCPClient";

    private static final String SCOPE_SKYFI_NAME_KEY = "ScopeSkyFiName";

    /**
     * The four equipment keys and the just-created flag come first. The per-item name and
     * measurement keys follow in groups by equipment kind.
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
    /**
     * The camera offsets are stored under separate X and Y keys, alongside width and height.
     */
    private static final String EQUIP_CAMERA_OFFSET_X_KEY = "EquipmentCameraOffsetX";
    private static final String EQUIP_CAMERA_OFFSET_Y_KEY = "EquipmentCameraOffsetY";

    private static final String ALLOW_ROTATION_KEY = "AllowRotation";

    /**
     * The settings section and row are two separate keys, so both must be read together to locate
     * one row.
     */
    private static final String SETTINGS_SECTION_KEY = "SettingsSection";
    private static final String SETTINGS_ROW_KEY = "SettingsRow";
    private static final String SELECTED_OBJECT_KEY = "SelectedObject";
    private static final String SELECTED_OBJECT_LOCKED_KEY = "SelectedObjectLocked";

    private static final String SAVED_SETTINGS_NAME_KEY = "SavedSettingsName";
    private static final String SAVED_SETTINGS_DESCRIPTION_KEY = "SavedSettingsDescription";

    private static final String LAST_ANNOUNCEMENT_KEY = "LastAnnouncement";

    /**
     * This public upper bound on user locations is 128.
     */
    public static final int MAX_USER_LOCATIONS = 128;

    /**
     * This public count of fields of view is 5. It matches no collection shown here.
     */
    public static final int NUM_FOVS = 5;

    /**
     * These two fields are public, static and not final, with no initializer. They read 0.0f until
     * something assigns them, so any code that reads them first gets zero limits.
     */
    public static float DEFAULT_STAR_MAG_LIMIT;
    public static float DEFAULT_DEEP_MAG_LIMIT;

}
