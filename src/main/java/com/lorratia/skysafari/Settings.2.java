package com.lorratia.skysafari;

import android.app.Activity;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;

import java.io.File;
import java.util.ArrayList;

public class Settings extends CSettings implements Constants {
	private static String TAG = "Settings";

	private static boolean guideSettings;
	private Activity activity;
	
	private SkySafariActivity skySafari;

	private boolean connected;

	/**
	 * Used when no port has been saved.
	 */
	private static final int kDefaultPortNum = 4030;
	/**
	 * Used when no IP address has been saved.
	 */
	private static final String kDefaultIP = "10.0.0.1";

	private static final String kDefaultStellaName = "Stella";
	private static final String kDefaultSkyFiName = "SkyFi";
	private static final String kDefaultStarSeekName = "StarSeek";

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
	
	private boolean scopeParked;
	private double scopeParkAzm;
	private double scopeParkAlt;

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
	private boolean showSelectedOnlySky;
	private boolean showSelectedOnlyOrbit;
	private boolean showSelectedOnlySat;
	private boolean showSelectedOnlyGround;
	private boolean showSatelliteNamesOrbit;
	private boolean showSatelliteNamesGround;
	private boolean showVisiblePassesOnly;
	private boolean[] satellitesShown;
	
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

	private int timeFlowIndex;
	private double timeFlowLoopAtJD;
	private double timeFlowLoopToJD;
	private float timeFlowMultiplier;
	private int timeFlowSignStartup;
	private boolean timeFlowVisible;

	private int warningTime;
	private int colorStyle;
	private boolean showAnimation;

	private boolean useShake;

	/**
	 * The four equipment lists are built here and never set to null in the code shown, so they are
	 * never null on a new object.
	 */
	private ArrayList<EquipmentTelescope> scopes = new ArrayList<EquipmentTelescope>();
	private ArrayList<EquipmentEyepiece> eyepieces = new ArrayList<EquipmentEyepiece>();
	private ArrayList<EquipmentBinocular> binoculars = new ArrayList<EquipmentBinocular>();
	private ArrayList<EquipmentCamera> cameras = new ArrayList<EquipmentCamera>();

	private boolean scopeSendTimeAndLocation;
	private boolean settingsLoaded;
	private boolean scopeCommAutoDetect;
	private int scopeMotionRate;
	private int scopeDecEncoderTicksPerRev;
	private int scopeRAEncoderTicksPerRev;

	private boolean scopeCommKeepAlive;
	private boolean scopeQueryEncoderTicks;

	private int scopeCoordSystem;

	private float scopeFieldRotation;
	private boolean scopeDrawTelrad;
	private boolean scopeDrawCrosshairs;
	private boolean scopeLabelFOVs;
	private boolean scopeDrawCardinalDirections;
	private boolean scopeDrawWhenDisconnected;

	private boolean scopeControlVisible;

	private int scopeType;
	private int scopeReadoutRate;

	private String lastAnnouncement;

	private int selectedSettingsSection;
	private int selectedSettingsRow;

	/**
	 * Package-private, so other classes in this package can read or write it directly.
	 */
	FOVInfo[] fovInfo;

	private int chartPerspective;

	/**
	 * Saved view state for one chart perspective: the home offset plus the display center and
	 * field of view.
	 */
	private class PerspectiveData {
		double homeOffsetDistance;
		double homeOffsetLatitude;
		double homeOffsetLongitude;

		double displayCenterLat;
		double displayCenterLon;
		double displayFOV;
	}
	private PerspectiveData skyPerspectiveData = new PerspectiveData();
	private PerspectiveData orbitPerspectiveData = new PerspectiveData();
	private PerspectiveData satellitePerspectiveData = new PerspectiveData();
	private PerspectiveData groundPerspectiveData = new PerspectiveData();

	// holds one of the above four sets of values based on perspective
	private PerspectiveData perspectiveData;

	private String locationName;

	private int scopeMountType;

	static LocationListener locationListener;
	private LocationManager locationManager;
	private static Location lastLocation;
	private static long lastLocationTime;

	private Handler getLocationTimer;
	private Runnable getLocationTimerTask;
	private int getLocationAttemptCnt;

	private boolean starSafariFirstLaunch;
	private boolean preventAutoLock;

	private float magneticDeclination;
	private boolean realTime;
	private boolean showFPS;
	private boolean compassLandscapeAlert;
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

	private String sortListBy;
	public final static String kSortListByName = "SortListByName";
	public final static String kSortListByAltitude = "SortListByAltitude";
	public final static String kSortListByMagnitude = "SortListByMagnitude";
	
	/**
	 * The theme numbers are stored values, so existing saved numbers must keep meaning the same
	 * themes.
	 */
	public final static int kNightVisionAppTheme = 3;
	public final static int kOnyxAppTheme = 2;
	public final static int kClassicAppTheme = 1;
	
	/**
	 * Not final: the constructor sets these according to the build and the device type.
	 */
	public static float DEFAULT_STAR_MAG_LIMIT;
	public static float DEFAULT_DEEP_MAG_LIMIT;
	/**
	 * Used when no planet magnitude limit has been saved.
	 */
	public static final float kDefaultPlanetMagLimit = 20.0f;
	public static String DEFAULT_HORIZON_TEXTURE;

	/**
	 * These values select scopeCommMethod. Changing them would change what older saved files mean.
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
	private int scopeSkyQSecurity;
	private String scopeSkyQPassphrase;
	
	private boolean allowRotation;
	
	private boolean scopeCETrackRAOnly;
	private boolean scopeCEStarSenseCalRequired;
	private boolean scopeCEWedgeAlignment;
	private int scopeCETrackingRate;
	private int scopeCEAlignmentType;
	private boolean scopeCECordWrapEnabled;
	private int scopeCESlewLimitMin;
	private int scopeCESlewLimitMax;
	private boolean scopeCEHibernateEnabled;
	private float scopeCEHomePositionRA;
	private float scopeCEHomePositionDec;
	private int scopeCETelescopeModel;
	private boolean scopeCEStarSenseWedgeEnabled;
	private int scopeCEYcen;
	private int scopeCEXcen;

	private boolean readingFromDefaults;
	
	// Pick the default horizon image for the app variant
	static {
		// The flags are checked in order and the first match wins, so a build with more than one
		// flag set gets the earliest texture.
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
	 * Reads only the color style from the saved current-settings file, before any Settings object
	 * exists. It parses the whole file and frees it at once.
	 */
	public static int readCurrentColorStyle()
	{
        int colorStyle = 0;

		File userDir = Utility.savedSettingsDir();
		File currentSettingsFile = new File(userDir, "[CurrentSettings].skyset");

		if (currentSettingsFile.exists()) {
			// The native reader returns a tree handle, and 0 means the file could not be parsed.
			// Every non-zero handle must be released with destroyCSettings, or the native tree
			// leaks.
			long root_ptr = CSettings.readCSettingsFromPath(currentSettingsFile.getAbsolutePath());
			if(root_ptr != 0)
			{
				// A missing "ColorStyle" key or an unreadable file both give 0. Callers therefore
				// cannot tell a stored 0 from no data.
				colorStyle = CSettings.getValue(root_ptr, "ColorStyle", 0, 0);

				CSettings.destroyCSettings(root_ptr);
			}
		}
		return colorStyle;
	}

    public static String readDescriptionFromFile(File settingsFile)
    {
        String descriptionStr = "";
        if (settingsFile.exists()) {
			long root_ptr = CSettings.readCSettingsFromPath(settingsFile.getAbsolutePath());
			if(root_ptr != 0)
			{
				// An empty string comes back when the file is absent, unreadable or has no
				// description key.
				descriptionStr = CSettings.getValue(root_ptr, "SavedSettingsDescription", 0, "");

                CSettings.destroyCSettings(root_ptr);
			}
        }
        return descriptionStr;
    }

    public static void saveDescriptionToFile(File settingsFile, String descStr)
    {
        if (settingsFile.exists()) {
            long root_ptr = CSettings.readCSettingsFromPath(settingsFile.getAbsolutePath());
            if(root_ptr != 0)
            {
                // Only an existing "SavedSettingsDescription" entry is overwritten; none is
                // created. A file without that key is left untouched and the new text is dropped.
                long setting = CSettings.getSetting(root_ptr, "SavedSettingsDescription");
                if(setting != 0)
                {
                    CSettings.setValue(setting, descStr);
                    // The file is rewritten only when the key was found, so a failed lookup never
                    // touches the file on disk.
                    CSettings.writeCSettingsToPath(root_ptr, settingsFile.getAbsolutePath(), 0);
                }
                CSettings.destroyCSettings(root_ptr);
            }
        }
    }
	public static void updateSelectedObjectInDefaults()
	{
		File userDir = Utility.savedSettingsDir();
		File settingsFile;
		// Guide mode keeps its own settings file, so the selected object is written to whichever
		// file matches the current mode.
		if(guideSettings)
			settingsFile = new File(userDir, "[GuideSettings].skyset");
		else
			settingsFile = new File(userDir, "[CurrentSettings].skyset");
		if (settingsFile.exists()) {
			String settingsFilePath = settingsFile.getAbsolutePath();
			long root_ptr = CSettings.readCSettingsFromPath(settingsFilePath);
			if(root_ptr != 0)
			{
				// The selection is taken from the live chart, not from this object's fields, so
				// this static method works without a Settings instance.
				SkyObjectID skyObjectID = SkyChart.getSelectedObjectID();
				long obj_ptr = SkyDatabase.writeSkyObjectIDToCSettings(skyObjectID);
				// If the object cannot be turned into a settings node, the old "SelectedObject"
				// entry stays. The lock flag below is still updated and the file is still written.
				if(obj_ptr != 0)
				{
					long setting = CSettings.getSetting(root_ptr, "SelectedObject");
					if(setting != 0)
					{
						CSettings.setObject(setting, obj_ptr);
					}
				}
				// Stored as "1" or "0" text, because the native settings hold values as strings.
				Settings.updateValue(root_ptr, "SelectedObjectLocked", SkyChart.getSelectedObjectLocked() ? 1 : 0);

				CSettings.writeCSettingsToPath(root_ptr, settingsFilePath, 0);
			}
			// Runs whenever the settings file exists, even when the read returned 0. Every other
			// helper here frees the tree only inside its non-zero check.
			CSettings.destroyCSettings(root_ptr);
		}
	}
	/**
	 * Formats the int in decimal before storing it. For example, 1 becomes "1".
	 */
	private static void updateValue(long root_ptr, String key, int value) {
		String valueStr = String.format("%d", value);
		updateValue(root_ptr, key, valueStr);
	}

	/**
	 * A key missing from the tree is ignored silently; these helpers never add new keys.
	 */
	private static void updateValue(long root_ptr, String key, String valueStr) {
		long setting_ptr = CSettings.getSetting(root_ptr, key);
		if (setting_ptr != 0)
			CSettings.setValue(setting_ptr, valueStr);
	}
	/**
	 * The activity is always kept. The SkySafariActivity cast is made only when it applies, so
	 * skySafari stays null for other activities.
	 */
	public Settings(Activity activity, boolean connected) {
		this.activity = activity;
		if(activity instanceof SkySafariActivity)
			skySafari = (SkySafariActivity)activity;

		this.connected = connected;

		final boolean isTablet = SkySafariActivity.isRunningOnTablet(activity);

		// The magnitude defaults are static but set in the constructor, so every new Settings
		// object overwrites them for the whole process. Code reading them before the first
		// construction sees 0.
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

		// Only the satellite build picks a perspective here. In other builds perspectiveData stays
		// null until something else assigns it.
		if (SkySafariActivity.IS_SAT_APP)
			perspectiveData = skyPerspectiveData;

		// Room for 256 satellite-category flags, all false at first.
		satellitesShown = new boolean[256];

		// Five slots, each null until filled.
		fovInfo = new FOVInfo[5];
	}

}
