/*
 * Runs the main sky chart screen. onCreate finds and wires the toolbar, status bar, time-flow
 * panel, slew pads and chart buttons, hides or repurposes them by the compile-time flavour flags,
 * and installs a ChartView; every change to chart state here is made while holding the
 * chartView.renderer lock. Four Handler-based timers held in fields (real-time updates each
 * second, time flow every 50 ms, scope readout at the configured rate, meteor-shower redraws every
 * 100 ms) repost themselves only while their running flag is set. A telescope connection opens on
 * a worker thread in startConnectingScope and completes on the UI thread in finishConnectingScope,
 * after which updateScope polls the mount. Compass mode steers the chart center from SensorFusion
 * orientation, orbit mode swaps saved settings in and out, and onPause and onResume reconcile
 * settings, theme and the highlighted list through SharedPreferences.
 */
package com.lorratia.skysafari;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.VideoView;
import android.widget.ViewAnimator;
import com.lorratia.skysafari.scope.ScopeType;
import java.text.DecimalFormat;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.MenuItem;
import android.widget.Toast;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import com.parse.ParseAnalytics;
import android.content.pm.ActivityInfo;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Surface;
import android.widget.MediaController;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import com.lorratia.skysafari.scope.MountType;
import java.util.ArrayList;

/**
 * Main chart screen. It builds the toolbar, status bar, time flow and telescope controls,
 * adjusting them per app flavour and device, and drives periodic updates through Handler timers.
 */
// This class provides the main view (ChartView) for the application,
// as well as controlling various dialogs,
// menu, and details views.
// Fields and methods that handle time flow, the scope control and sky guide panels,
// orbit mode transitions, the compass and sensor-driven centering, and the on-screen HUD text.
@SuppressWarnings("deprecation")
public class SkySafariActivity extends CommonActivity
    implements DialogInterface.OnDismissListener,
        View.OnClickListener,
        View.OnLayoutChangeListener,
        MediaPlayer.OnCompletionListener,
        Constants
{
////////////////////////////////////////////////////////////////////////////////////
// Constants
////////////////////////////////////////////////////////////////////////////////////

    public static final String TAG = "SkySafari";

    /**
     * Slot indexes into timeFlowActionBtns. onCreate binds each slot to its button, and
     * TimeFlowActionListener identifies the clicked view by comparing it against these slots, so
     * the five values must stay distinct and below TIMEFLOW_NUM_BUTTONS.
     */
    private static final int    TIMEFLOW_NUM_BUTTONS    =  5;
    private static final int    TIMEFLOW_BACKWARD_INDEX =  0;
    private static final int    TIMESTEP_BACKWARD_INDEX =  1;
    private static final int    TIMESTEP_FORWARD_INDEX  =  3;
    private static final int    TIMEFLOW_FORWARD_INDEX  =  4;
    private static final int    TIMEFLOW_NOW_INDEX      =  2;

    /**
     * Values for the static onResumeAction. The switch in onResume runs the matching action once
     * and then resets the value to NO_ACTION. NO_ACTION (0) and CENTER_OBJECT_ACTION (1) are
     * declared among the sound constants below.
     */
    public static final int     GOTO_OBJECT_ACTION   =  2;
    public static final int     ALIGN_OBJECT_ACTION  =  3;
    public static final int     ORBIT_OBJECT_ACTION  =  4;

    /**
     * Item ids for the chart's long-press menu. onContextItemSelected tests each id with its own
     * if, so every id must be unique.
     */
    private static final int    CONTEXT_OBJECT_INFO_ID  =  0;
    private static final int    CONTEXT_CENTER_ID       =  1;
    private static final int    CONTEXT_GOTO_ID         =  2;
    private static final int    CONTEXT_ADD_TO_LIST_ID  =  3;

    /**
     * Width allotted to each visible toolbar button by layoutToolbar before it is scaled by
     * metrics.scaledDensity.
     */
    private static final int    TOOLBAR_BTN_WIDTH       = 54;

    /**
     * SharedPreferences keys. doRatingAlert and showCEQuickHelp write these same keys as string
     * literals, so both spellings must match for them to share stored values.
     */
    private static final String LAUNCH_COUNT_KEY                = "LaunchCount";
    private static final String ASK_TO_RATE_LAUNCH_COUNT_KEY    = "AskToRateLaunchCount";
    /**
     * Gap between rating prompts. doRatingAlert sets the first prompt at launch 5, and 'Ask Me
     * Later' moves it to the stored launch count plus 5.
     */
    private static final int    LAUNCHES_BETWEEN_ASK_TO_RATE    = 5;
    private static final String QUICK_CE_HELP_SHOWN             = "QuickCEHelpShown";

    /**
     * Intent-extra and preference names. handleIntent and onResume read the two mode extras with
     * matching literals, and onPause and onLayoutChange use the same text as LESSONS_HIDDEN_KEY.
     */
    public static final String  SKY_WEEK_MODE           = "SkyWeekMode";
    public static final String  VIEW_SETTINGS_MODE      = "ViewSettingsMode";
    public static final String  LESSONS_HIDDEN_KEY      = "LessonsHidden";
    public static final String  DOCUMENTS_PREFIX        = "${Documents}/";

    /**
     * Period of the time-flow timer. At 50 ms, flowTime runs about 20 times a second, so a step of
     * 1 day per tick moves the chart about 20 days per second. UPDATE_MILLIS sets the real-time
     * timer to current UTC once a second.
     */
    public static final int     TIME_FLOW_MILLIS        = 50;  // milliseconds
    public static final int     UPDATE_MILLIS           = 1000; // milliseconds

    /**
     * One sixtieth of the field per step. This is the same fraction that onKeyDown applies locally
     * to d-pad moves.
     */
    private static final double FRACTION_OF_FOV_PER_SCROLL = 1.0 / 60;


    /**
     * Raw sound resources passed to Utility.playSound. Entries equal to 0 carry no resource id,
     * and centerObject also passes a literal 0.
     */
    public static final int  SELECT_OBJECT_SND    =  R.raw.select_object;
    public static final int  CENTER_OBJECT_SND    =  0;
    public static final int      ZOOM_IN_SND      =  R.raw.zoom_in;
    public static final int      NO_ACTION        =  0;
    public static final int         CENTER_OBJECT_ACTION  =  1;
    public static final int      ZOOM_OUT_SND     =  R.raw.zoom_out;
    public static final int  SHOW_CHART_SND       =  0;
    public static final int      HIDE_CHART_SND   =  0;
    public static final int  SHOW_HELP_SND        =  0;
    public static final int  SHOW_INFO_SND        =  0;
    public static final int  SHOW_SEARCH_SND      =  0;
    public static final int  SHOW_SETTINGS_SND    =  0;
    public static final int  SHOW_TIMEFLOW_SND    =  R.raw.menu_in;
    public static final int  HIDE_TIMEFLOW_SND    =  R.raw.menu_out;
    public static final int  SHOW_SCOPE_SND       =  R.raw.menu_in;
    public static final int  HIDE_SCOPE_SND       =  R.raw.menu_out;
    public static final int   SCOPE_CONNECTED_SND  = R.raw.scope_connect;
    public static final int   SCOPE_DISCONNECTED_SND=R.raw.scope_disconnect;
    public static final int   SCOPE_ERROR_SND      =R.raw.scope_error;
    public static final int       SCOPE_GOTO_SND   =  R.raw.scope_go_to;

    public static final int  CHANGE_THEME_SND     =  R.raw.theme_change;
    public static final int  COMPASS_ON_SND       =  R.raw.compass_on;
    public static final int  GYRO_ON_SND          =  R.raw.compass_on;  // TODO: change!
    public static final int  TIME_STEP_FWD_SND    =  R.raw.time_step_forward;
    public static final int  TIME_STEP_BACK_SND   =  R.raw.time_step_backward;
    public static final int  TIME_RUN_FWD_SND     =  R.raw.time_run_forward;
    public static final int  TIME_RUN_BACK_SND    =  R.raw.time_run_backward;

    public static final int  CLICK_SND            =  R.raw.click;

    /**
     * Folder and file names used under the external app folder. toggleSkyGuide loads the guide and
     * current settings files from Utility.savedSettingsDir(), and createDocumentsDir copies old
     * defaults into the current-settings file.
     */
    public static final String  SAVED_SETTINGS_DIR          = "Saved Settings";
    public static final String  PANORAMAS_DIR               = "Horizon Panoramas";
    public static final String  CURRENT_SETTINGS_NAME       = "[CurrentSettings].skyset";
    public static final String  GUIDE_SETTINGS_NAME         = "[GuideSettings].skyset";
    /**
     * HIGHLIGHTED_LIST_NAME_KEY holds the list the user chose, and
     * CURRENT_HIGHLIGHTED_LIST_NAME_KEY holds the list this activity last applied. onCreate clears
     * the second, and onResume reapplies highlights whenever the two differ.
     */
    public static final String  HIGHLIGHTED_LIST_NAME_KEY   = "HighlightedListName";
    public static final String  CURRENT_HIGHLIGHTED_LIST_NAME_KEY=
            "CurrentHighlightedListName";

    /**
     * Preference key that stores, as a string, the Julian date of the last orbital-element update.
     * doOrbitalElementCheck parses it, with a default of "0".
     */
    public static final String      LAST_ORBIT_UPDATE_TIME_KEY  =
            String.format("LastOrbitUpdateTime-%d", Integer.valueOf(100663296));


    /**
     * True for the flavours that report app opens through ParseAnalytics in onCreate.
     */
    public static boolean hasAnalytics()
    {
        return SKY_SAFARI_LITE || SKY_SAFARI_PLUS || SKY_SAFARI_PRO || STARRY_NIGHT_EDU;
    }


    /**
     * Picks one key string per flavour flag in a fixed order, so the first true flag wins. A build
     * with none of these flags set gets an empty string.
     */
    public static String flurryApplicationKey()
    {
        return SKY_SAFARI_LITE          ?   "FLURRY_API_KEY_SKY_SAFARI_LITE" :
               SKY_SAFARI_PLUS          ?   "FLURRY_API_KEY_SKY_SAFARI_PLUS" :
               SKY_SAFARI_PRO           ?   "FLURRY_API_KEY_SKY_SAFARI_PRO" :
               SATELLITE_SAFARI         ?   "FLURRY_API_KEY_SATELLITE_SAFARI" :
               STARRY_NIGHT_COL         ?   "FLURRY_API_KEY_STARRY_NIGHT_COL" :
               STARRY_NIGHT_HS          ?   "FLURRY_API_KEY_STARRY_NIGHT_HS" :
               STARRY_NIGHT_MS          ?   "FLURRY_API_KEY_STARRY_NIGHT_MS" :
               SKY_PORTAL               ?   "FLURRY_API_KEY_SKY_PORTAL" :
               PLUTO_SAFARI             ?   "FLURRY_API_KEY_PLUTO_SAFARI" :
               STAR_SEEK                ?   "FLURRY_API_KEY_STAR_SEEK" :
               STELLA_ACCESS            ?   "FLURRY_API_KEY_STELLA_ACCESS" :
                                                                    "";
    }



////////////////////////////////////////////////////////////////////////////////////
// UI elements
////////////////////////////////////////////////////////////////////////////////////

    ViewGroup  contentView;               // all controls are descendants of this
    /**
     * Root layout. onCreate also stores the same view id as contentView, and STARRY_NIGHT_EDU
     * builds register a layout-change listener on it so the sky guide can open after the first
     * layout.
     */
    RelativeLayout mainContentView;
    Context context;
    /**
     * Spinner shown while a camera alignment or calibration started in alignScopeWithConfirm runs.
     * updateScope hides it and sets it to null when the scope reports a result or a camera error.
     */
    ProgressDialog  progressDialog;
    int     progressCnt;
    /**
     * Dialog to bring back on resume. onResume hides and reshows it, and onDismiss clears the
     * field when that same dialog closes.
     */
    public Dialog currentDialog;
    /**
     * Image shown in place of the chart by showImageInChart; videoView is the movie shown by
     * playMovieInChart. The remove methods detach each from chartViewHolder and set it to null,
     * and each show method removes both before adding its own.
     */
    ImageView imageView;
    VideoView videoView;

    /**
     * Created only in the STARRY_NIGHT_EDU part of onCreate. It is added to chartViewHolder at the
     * start of each fade and removed when the fade-out ends.
     */
    View    blackView;                  // dark opaque overlay for some fade transitions

    // The status bar is a row of one or two labels at top of screen,
    // showing date, time, and possibly location info.
    ViewAnimator statusBar;             // view holding either 1 or 2 labels
    /**
     * statusBar flips between this label group and statusInfoLabel. showStatusObjectInfo fills
     * statusInfoLabel with the selected object's name and description and flips back after four
     * seconds.
     */
    View     statusLabels;
    // Labels for time and location
    TextView	dateTimeLabel;
    TextView	locationLabel;
    // Label for extra info (FPS)
    TextView    statusInfoLabel;

    // Main toolbar
    HorizontalScrollView  mainToolbar;
    /**
     * HUD label for the chart-center coordinates, filled by updateHUD. In some flavours a tap
     * opens the left popup panel; in PLUTO_SAFARI a tap opens a web page.
     */
    TextView    centerCoordsLabel;

    /**
     * Time-flow panel. It toggles between VISIBLE and INVISIBLE rather than GONE, and
     * toggleTimeFlow opens it only when it is exactly INVISIBLE.
     */
    View    timeFlowView;
    /**
     * Bound in onCreate only when the flavour shows the multiplier, and null otherwise. This is
     * why setTimeFlowMultiplierStr returns early for those flavours.
     */
    Button  timeFlowMultiplierBtn;
    // Time Flow Home button in mode view is at index 2
    Button  []timeFlowActionBtns = new Button[TIMEFLOW_NUM_BUTTONS];
    /**
     * Six unit buttons (year to second, or day to second in satellite apps), plus the multiplier
     * button at index 6 when it is shown. An index here is the time-flow index stored in settings.
     */
    Button  []timeFlowUnitBtns;

    View    scopeStatusView;      // scope status view when scope is connected
    View    scopeControlCEConnectView; // allows connection to a Celestron AUX scope
    View    scopeControlCEAlignView; // controls for aligning a Celestron AUX scope
    /**
     * adjustScopeConnectView shows either this main view or the connect view and hides the align
     * view in both cases. setupAllowRotation locks rotation while the align view is visible.
     */
    View    scopeControlMainView;
    View    scopeControlView;  // controls for adjusting a connected scope

    Button	helpBtn;
    Button  infoBtn;
    Button  skyWeekBtn;
    Button  searchBtn;
    Button  timeFlowBtn;
    Button  scopeBtn;
    Button	settingsBtn;
    Button  centerBtn;
    /**
     * All 18 toolbar buttons in a fixed order. onCreate calls methods on every slot, so each
     * button must exist in the layout even when it is hidden.
     */
    Button  []toolbarBtns;

    ImageButton homeBtn;
    ImageButton zoomInBtn;
    ImageButton zoomOutBtn;
    ImageButton flyInBtn;       // visible in orbit mode
    ImageButton flyOutBtn;      // visible in orbit mode
    ImageButton currentListBtn;


    /**
     * Left and right halves of the slew pad. toggleScopeControl gives both the ScopeController
     * when it is first created, and onConfigurationChanged resets their height on phones.
     */
    SplitSlewPad scopeLeftSlewPad;
    SplitSlewPad scopeRightSlewPad;

    TextView	fovLabel;

    View	scopeSlewPadHolder;     // holds the left and right slew pads

    Button	nightVisionBtn;

    View    chartButtons;

    // Transient text labels
    TextView    fpsLabel;

////////////////////////////////////////////////////////////////////////////////////
// Various state variables
////////////////////////////////////////////////////////////////////////////////////

/* For license checking at start */
    private LicenseChecker_LVL	    licenseChecker;

    boolean 	justCreated;		// true when app first started
    boolean     paused;             // true from onPause until onResume
    boolean 	viewSettingsMode;	// showing view settings
    boolean	    skyWeekMode;		// We are in SkyWeek mode
    boolean     	readyToDraw;		// set when chartView is measured out and drawn first time
    boolean     	haveDrawnChart;     // true after the chart is first drawn
    /**
     * Set in STARRY_NIGHT_EDU builds so that onLayoutChange opens the sky guide once, on the first
     * layout pass after onCreate.
     */
    boolean     waitingForLayout;

    boolean 	    validLocation;
    boolean 	    doingLiveAdjust;  // e.g. dragging to adjust magnitude

    /**
     * When true, slewScope targets the chart center instead of the selected object and skips the
     * Sun warning. updateSelectedObject clears it whenever the selection changes.
     */
    boolean slewToChartCenter;
    /**
     * Center derived from the sensors on the last updateForCompass call. The chart moves only a
     * fraction of the way toward it on each update.
     */
    double  targetCenterLatitude;
    double  targetCenterLongitude;
    /**
     * Time of the last resent move command for the two scope types handled in updateScope; 0 when
     * no resend is pending.
     */
    private long lastMoveTick;

    boolean compassOn;             // true when periodically updating sensors and repainting
    boolean oldCompassOn;          // on/off state we had before we last turned compass on

    /**
     * toggleCompass clears this flag whenever the compass turns off.
     */
    boolean compassOnFromButton;        // true if compass was turned on or off by button

    /**
     * Set by onResume from preferences. adjustButtonVisibility, goHomeToEarth and
     * positionChartButtons use it to show the list button and to size the chart-button area.
     */
    private boolean hasCurrentList;         // user has a current highlighted list that's not blank

// Sensor stuff
    SensorFusion sensorFusion;
    /**
     * Device pointing in radians, computed by updateForCompass. Azimuth is wrapped to a full turn,
     * and altitude is reduced by 2π when it comes out above π/2.
     */
    double	azimuth, altitude;
    long	lastCompassTurnOnTime;
    long	lastCompassUpdate;			// milliseconds

    // Telescope stuff
    ScopeController scopeController;
    /**
     * True from connectScope until finishConnectingScope. updateScope skips polling meanwhile, so
     * the worker thread is the only user of the connection.
     */
    boolean connectingScope;
    /**
     * When true, startConnectingScope keeps retrying a failed real scope once a second until its
     * 15-second limit. finishConnectingScope clears it.
     */
    private boolean reconnectScope;

    /**
     * flowTime multiplies the step by this value, so 0 leaves the date alone. The step buttons set
     * it for a single call only.
     */
    int timeFlowSign; // one of -1, 0, or 1
    /**
     * Formats the multiplier with up to eight decimals and no trailing zeros, so 2.0 shows as "2"
     * and 0.125 as "0.125".
     */
    DecimalFormat multiplierFormatter = new DecimalFormat("#.########");

    /**
     * Selection saved when entering orbit mode from normal mode. transitionOrbitMode restores it
     * on return, or selects the Sun if it holds a null ID.
     */
    SkyObjectID oldSelectedObjID;
    boolean oldSelectedObjLocked;

    // Tracking the number of taps in the current tap sequence
    int tapCount;

    // Skysafari external storage handling
    boolean hasSDCard;
    /**
     * Expansion-file details passed to AssetUpdater in doPostLicenseTasks.
     */
    String  expansionFileName;
    long    expansionFileSize;
    String  expansionURL;

    /**
     * Path of the scope log file for this connection, or an empty string when logging is off.
     * connectScope builds it and startConnectingScope passes it to Telescope.openTelescope.
     */
    private String telComLog;
    /**
     * Result of the last Telescope call made while connecting. The worker thread writes it and
     * finishConnectingScope reads it on the UI thread; startConnectingScope treats 0 as success.
     */
    private static int telError = 0;

    // Count of failed updates
    private int failedUpdates;

    private boolean loadingSettingsWithFade;  // true while loading settings while there's a fade

// Settings Object
    Settings 	settings;
    /**
     * Path of a settings file received by intent before assets were downloaded. It is kept so the
     * file can be read later instead of at import time.
     */
    String      settingsFileFromIntent;

/* Timers */

    Handler updateTimer;
    /**
     * Each timer task checks its running flag before reposting. Clearing the flag and removing the
     * callbacks together therefore stops the loop, even if a post is already queued.
     */
    boolean updateTimerRunning;
    Runnable updateTimerTask;

    Handler timeFlowTimer;
    boolean timeFlowTimerRunning;
    Runnable timeFlowTimerTask;

    /**
     * Reposts every 1000 / readout-rate milliseconds, using integer division: 250 ms for a rate of
     * 4, and 333 ms for a rate of 3.
     */
    Handler scopeUpdateTimer;
    boolean scopeUpdateTimerRunning;
    Runnable scopeUpdateTimerTask;

    /**
     * Redraws the chart every 100 ms while the selected object is a meteor shower.
     */
    Handler meteorShowerTimer;
    boolean meteorShowerTimerRunning;
    Runnable meteorShowerTimerTask;


////////////////////////////////////////////////////////////////////////////////////
// Sky Guide and view mode controls
////////////////////////////////////////////////////////////////////////////////////

    // Bottom toolbar buttons
    Button skyViewBtn;
    Button skyCubeBtn;
    Button skyGuideBtn;

    // Sky View mode controls
    RelativeLayout chartViewHolder;
    /**
     * Created in onCreate and inserted at index 0 of chartViewHolder, so overlays added later draw
     * above it. Its renderer object is the lock that every chart mutation here synchronizes on.
     */
    ChartView chartView;
    /**
     * Hidden in onCreate for every flavour; a click still opens TonightAtAGlanceFragment.
     */
    Button tonightBtn;

    // Full 3D controls
    Button orbitBtn;
    /**
     * Perspective buttons, shown only in satellite apps. onClick maps the sky, orbit, satellite
     * and ground views to perspectives 1, 2, 3 and 4.
     */
    Button satelliteViewBtn;
    Button groundViewBtn;
    Button orbitViewBtn;

    // SkyGuide display
    LinearLayout skyGuideHolder;
    /**
     * Created only for STARRY_NIGHT_EDU. onClick and adjustUIForAppTheme check it for null, and
     * onPause and onLayoutChange reach it only in that flavour.
     */
    SkyGuideController skyGuideController;

    /**
     * Shared fade animations. loadSettingsWithFade, showImageInChart and playMovieInChart each
     * replace the listeners before starting, so only the latest transition's listeners fire.
     */
    Animation fadeInAnim;
    Animation fadeOutAnim;

    // HUD buttons
    Button  compassBtn;

/* Sensor stuff*/
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor magnetometer;
    /**
     * When the device last stopped facing down, or 0 while it faces down. gravityChanged turns the
     * compass on after 500 ms facing up.
     */
    long startFacingUpMillis;
    /**
     * Facing-down state from the previous gravityChanged call, used to detect the flip from down
     * to up.
     */
    boolean lastFacingDown;

    /**
     * Filled once in onCreate and used to scale sizes. toggleSkyGuide reads fresh metrics instead
     * of using this field.
     */
    DisplayMetrics		metrics;		// display metrics




////////////////////////////////////////////////////////////////////////////////////
// Initialization and Destruction
////////////////////////////////////////////////////////////////////////////////////

    public static String appExternalStorageName()
    {
        // Folder name under external storage. Three flavours use fixed names and all others use
        // appName(); connectScope and createDocumentsDir build their paths from it.
        return (SKY_SAFARI_LITE     ?   "SkySafari 4" :
            SKY_SAFARI_PLUS     ?   "SkySafari 4 Plus" :
            SKY_SAFARI_PRO      ?   "SkySafari 4 Pro" :
            appName());
    }


    /**
     * True only for kNightVisionAppTheme. dimHardware and the color adjusters branch on it.
     */
    public static boolean isNightVision()
    {
        // adjustUIForAppTheme also tests getAppTheme() against the night vision theme directly,
        // so both tests must change together.
        return (getAppTheme() == kNightVisionAppTheme);
    }


    /**
     * Classifies the device once and caches the result in IS_TABLET, where a negative value means
     * not yet computed. The squared pixel diagonal divided by scaledDensity must exceed 1,000,000
     * for a tablet. A 480x800 screen at 1.5 gives 870400 / 1.5 ≈ 580267, a phone; 800x1280 at 1.0
     * gives 2278400, a tablet.
     */
    public static boolean isRunningOnTablet(Activity activity)
    {
        // Getting the display metrics is costly, so keep the result in a static variable.
        if (IS_TABLET < 0)
        {
            WindowManager windowMgr = activity.getWindowManager();
            Display display = windowMgr.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            float scale = metrics.scaledDensity;
            Point size = new Point();
            display.getSize(size);
            int w = size.x;
            int h = size.y;
            // The sum of squares is int arithmetic. For example, 1080x1920 at density 3 gives
            // 4852800 / 3 = 1617600, which counts as a tablet by this rule.
            IS_TABLET = (w*w + h*h) / scale  > 1000000 ? 1 : 0;
        }

        return IS_TABLET == 1;
    }


    /**
     * Shows the connect sub-view for CELESTRON_AUX scopes and the main sub-view for every other
     * type, and hides the align view in both cases. onResume and toggleScopeControl call it when
     * the panel opens or returns.
     */
    private void adjustScopeConnectView() {
        if (settings.getScopeType() == ScopeType.CELESTRON_AUX) {
            scopeControlMainView.setVisibility(View.GONE);
            scopeControlCEConnectView.setVisibility(View.VISIBLE);
            scopeControlCEAlignView.setVisibility(View.GONE);
        } else {
            scopeControlMainView.setVisibility(View.VISIBLE);
            scopeControlCEConnectView.setVisibility(View.GONE);
            scopeControlCEAlignView.setVisibility(View.GONE);
        }
    }


    /**
     * Does nothing until toggleScopeControl first creates scopeController.
     */
    private void adjustScopeControlColor()
    {
        if (scopeController != null)
            scopeController.adjustScopeControlColor();
    }


    public static void dimHardware(Activity activity)
    {
        // Dim buttons and screen in night vision; otherwise use the system defaults.
        Window win = activity.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        // Night vision caps screen brightness at 0.25 but leaves any lower value untouched,
        // including -1, which means use the default. A buttonBrightness of 0 turns the key lights
        // off.
        if (isNightVision())
        {
            params.buttonBrightness = 0;
            if (params.screenBrightness > 0.25)
                params.screenBrightness = (float) 0.25;
        }
        else
        {
            params.buttonBrightness = -1;
            params.screenBrightness = -1;
        }

        // Changes to the attributes object take effect only when passed back through
        // setAttributes.
        win.setAttributes(params);
    }


    /**
     * Sets HUD button visibility from orbit mode: zoom buttons outside orbit, fly buttons inside
     * it, and home only in orbit outside the view-settings and skyWeekMode modes. Satellite apps
     * keep these buttons as onCreate left them.
     */
    public void adjustButtonVisibility()
    {
        if (! IS_SAT_APP)
        {
            boolean orbitMode = SkyChart.inOrbitMode();
            zoomInBtn      .setVisibility(orbitMode ? View.GONE : View.VISIBLE);
            zoomOutBtn     .setVisibility(orbitMode ? View.GONE : View.VISIBLE);
            // The list button needs a highlighted list and the normal chart mode. PLUTO_SAFARI
            // repurposes this button as a time-flow toggle, so its visibility is left alone there.
            if (! PLUTO_SAFARI)
                currentListBtn.setVisibility(hasCurrentList && !orbitMode && !viewSettingsMode && !skyWeekMode ? View.VISIBLE : View.GONE);
            flyInBtn       .setVisibility(orbitMode ? View.VISIBLE : View.GONE);
            flyOutBtn      .setVisibility(orbitMode ? View.VISIBLE : View.GONE);
            homeBtn        .setVisibility(!orbitMode || viewSettingsMode || skyWeekMode ? View.GONE : View.VISIBLE);
        }
    }


    /**
     * Chooses the HUD label color from the color style. In night vision it is red, or black for
     * style 2. Otherwise style 0 uses the window tint, 1 white and 2 black, and any other style
     * leaves the labels unchanged.
     */
    public void adjustHudColor()
    {
        int style = settings.getColorStyle();
        if (isNightVision()) {
            if (style == 1) {
                setHudColor(0xFFFF0000);
            } else if (style == 2) {
                setHudColor(0xFF000000);
            } else {
                setHudColor(0xFFFF0000);
            }
        } else {
            if (style == 0) {
                setHudColor(getTintColor());
            } else if (style == 1) {
                setHudColor(0xFFFFFFFF);
            } else if (style == 2) {
                setHudColor(0xFF000000);
            }
        }
    }


    /**
     * Uses the same mapping as adjustHudColor, except that an unknown daytime style falls back to
     * the tint.
     */
    public void adjustHudButtonColor()
    {
        int style = settings.getColorStyle();
        int color;
        if (isNightVision()) {
            if (style == 1) {
                color = 0xFFFF0000;
            } else if (style == 2) {
                color = 0xFF000000;
            } else {
                color = 0xFFFF0000;
            }
        } else {
            if (style == 0) {
                color = getTintColor();
            } else if (style == 1) {
                color = 0xFFFFFFFF;
            } else if (style == 2) {
                color = 0xFF000000;
            } else {
                color = getTintColor();
            }
        }

        // MULTIPLY tints the button images, so white leaves them as drawn and black darkens them
        // fully.
        zoomInBtn      .setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        zoomOutBtn     .setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        flyInBtn       .setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        flyOutBtn      .setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        homeBtn        .setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        currentListBtn .setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }


    /**
     * Recolors the panel for the theme. Outside night vision it then sets the separator to a fixed
     * translucent color, the same one setSelectedTimeFlowIndex uses for the selected unit.
     */
    public void adjustTimeFlowColor()
    {
        Utility.colorize(timeFlowView, true, true);
        if (! isNightVision())
            timeFlowView.findViewById(R.id.timeflow_separator).setBackgroundColor(0x3000A8FF);
    }


    /**
     * Syncs the two run toggles with timeFlowSign: backward is checked when it is negative,
     * forward when it is positive, and both are unchecked at 0. The casts need these two slots to
     * be ToggleButtons.
     */
    public void adjustTimeFlowBtns()
    {
        ToggleButton b1 = (ToggleButton) timeFlowActionBtns[TIMEFLOW_BACKWARD_INDEX];
        b1.setChecked(timeFlowSign < 0);

        Utility.colorize(b1, true, true);

        ToggleButton b2 = (ToggleButton) timeFlowActionBtns[TIMEFLOW_FORWARD_INDEX];
        b2.setChecked(timeFlowSign > 0);

        Utility.colorize(b2, true, true);
    }


    /**
     * Reapplies the stored unit index and multiplier to the panel; setTimeFlowMultiplierStr also
     * recomputes the chart's animation step.
     */
    public void adjustTimeFlowUnits()
    {
        setSelectedTimeFlowIndex(settings.getTimeFlowIndex());
        setTimeFlowMultiplierStr(multiplierFormatter.format(settings.getTimeFlowMultiplier()));
    }


    /**
     * Recolors the toolbar. Outside night vision it restores the scroll bars and clears any filter
     * on the separator's background drawable.
     */
    public void adjustToolbarColor()
    {
        Utility.colorize(mainToolbar, true, true);
        if (! isNightVision())
        {
            Utility.setScrollBarsEnabled(mainToolbar, true);
            mainToolbar.findViewById(R.id.main_toolbar_separator).getBackground().setColorFilter(null);
        }
    }


    /**
     * Central theme refresh. It picks the text color and chart color style, colors the bars and
     * labels, calls the other adjust methods, dims the hardware and requests a redraw. Night
     * vision maps color style 2 to 4 and any other style to 3; otherwise the stored style goes
     * straight to SkyChart.setColorTheme.
     */
    public void adjustUIForAppTheme()
    {
        int textColor;
        int style;
        if (getAppTheme() == kNightVisionAppTheme) {
            textColor = 0xFFFF0000;
            if (settings.getColorStyle() == 2)
                style = 4;
            else
                style = 3;
        } else {
            textColor = 0xFFFFFFFF;
            style = settings.getColorStyle();
        }

        // Background for the status bar and toolbar: a very dark red in night vision and
        // near-black otherwise.
        int blackColor = isNightVision() ? 0xFF220000 : 0xFF1A1A1A;

        statusBar.setBackgroundColor(    blackColor);
        mainToolbar.setBackgroundColor(  blackColor);

        dateTimeLabel  .setTextColor(textColor);
        locationLabel  .setTextColor(textColor);
        statusInfoLabel.setTextColor(textColor);

        SkyChart.setColorTheme(style);
        adjustHudColor();
        adjustHudButtonColor();
        adjustTimeFlowColor();
        adjustToolbarColor();
        adjustScopeControlColor();

        if (skyGuideController != null)
            skyGuideController.adjustSkyGuideColor();

        // Clears any color filter on the disclosure drawable. Drawables loaded from the same
        // resource can share state, so a filter set elsewhere would otherwise carry over.
        Drawable disclosure = getResources().getDrawable(R.drawable.disclosure);
        disclosure.setColorFilter(null);

        dimHardware(this);
        adjustNavButtonsForTheme();
        chartView.setNeedsDisplay();
    }


    /**
     * Accessors for the statics that onResume consumes and then resets.
     */
    public static int     getOnResumeAction()   { return onResumeAction; }
    public static String  getPopToActivity()    { return popToActivity; }

    /**
     * Aligns the scope on the selected object. It computes the object's current position, converts
     * the direction vector to RA/Dec and calls Telescope.alignTelescope. An error shows an alert
     * with a message for each listed code and plays the error sound. Does nothing when nothing is
     * selected.
     */
    public void alignScope()
    {
        int err;
        double ra = 0, dec = 0;

        SkyObject selectedObj = SkyChart.getSelectedObject();
        if (selectedObj != null) {
            // The ephemeris is computed first, so that getDirection returns the position for the
            // chart's current date.
            SkyChart.computeObjectEphemeris(selectedObj.cSkyObjectPtr);
            MutableDouble x = new MutableDouble();
            MutableDouble y = new MutableDouble();
            MutableDouble z = new MutableDouble();
            MutableDouble r = new MutableDouble();
            MutableDouble d = new MutableDouble();
            selectedObj.getDirection(selectedObj.cSkyObjectPtr, x, y, z);
            // Converts the x, y, z direction to spherical angles, giving RA in r and Dec in d.
            AstroLib.AAXYZToSpherical(x.value, y.value, z.value, r, d, null);
            ra = r.value; dec = d.value;
            err = Telescope.alignTelescope(ra, dec);
            if (err != Telescope.TEL_NO_ERROR) {
                String msg = "";
                if (err == Telescope.TEL_UNIMPLEMENTED_ERROR)
                    msg = "Your scope doesn't support this command.  Use the scope's hand controller to align the scope instead.";
                if (err == Telescope.TEL_BELOW_HORIZON_ERROR)
                    msg = "The scope can't align on the target coordinates because they are below the horizon.";
                if (err == Telescope.TEL_UNREACHABLE_ERROR)
                    msg = "The scope can't align on the target coordinates because they are out of reach of the mount.";
                if (err == Telescope.ELDARIX_RA_ERROR || err == Telescope.ELDARIX_DEC_ERROR)
                    msg = "The scope can't align on the target coordinates because they are invalid.";
                if (err == Telescope.TEL_ALIGN_TOO_CLOSE_ERROR)
                    msg = "Your alignment target is too close to the previous alignment target.  Please align on a different target.";
                if (err == Telescope.TEL_ALIGN_TOO_FAR_ERROR)
                    msg = "Your alignment target is too far from the telescope's actual position.  Please make sure you selected the right alignment target.";
                Utility.showAlert(this, "Command Failure", msg, null);
                Utility.playSound(this, SCOPE_ERROR_SND, 1.0f, settings);
            }

            // For CELESTRON_AUX, the alignment file is saved after every attempt, whether or not
            // it failed.
            if (Telescope.getTelescopeType() == ScopeType.CELESTRON_AUX && scopeController != null)
                scopeController.saveCelestronAuxAlignmentFile();
        }
    }

    /**
     * Asks before aligning. For CELESTRON_AUX it offers up to 10 references, and camera alignment
     * types also get a Calibrate button. For other types it asks for confirmation and, on encoder
     * systems with at least one star, offers Restart Alignment, which resets encoder alignment
     * before aligning.
     */
    public void alignScopeWithConfirm() {
        int scopeType = settings.getScopeType();
        boolean encoderSystem;
        // Encoder systems are the ScopeType values from TANGENT_BBOX through
        // TAKAHASHI_SUPER_NAVIGATOR, plus SITECH_CONTROLLER. The range test depends on those
        // constants being contiguous.
        if (((scopeType >= ScopeType.TANGENT_BBOX) && (scopeType <= ScopeType.TAKAHASHI_SUPER_NAVIGATOR)) ||
                (scopeType == ScopeType.SITECH_CONTROLLER)) {
            encoderSystem = true;
        } else {
            encoderSystem = false;
        }
        int nStars = Telescope.getEncoderAlignmentStarCount();
        String name = SkyChart.getSkyObjectName(SkyChart.getSelectedObjectID(), false);
        String positiveLabel = "Align";
        String negativeLabel = "Cancel";
        String neutralLabel = null;
        String msg;
        if (settings.getScopeType() == ScopeType.CELESTRON_AUX) {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichBtn) {
                    int alignmentType = settings.getScopeCEAlignmentType();
                    if (whichBtn == DialogInterface.BUTTON_POSITIVE) {
                        // Camera alignment types start an asynchronous add. updateScope polls the
                        // align state and closes progressDialog when the add finishes or fails.
                        if (alignmentType != Telescope.kCEAlignmentStarSense && alignmentType != Telescope.kCEAlignmentStarSenseManual) {
                            alignScope();
                        } else {
                            // StarSense alignment: add a reference while showing a wait dialog
                            progressDialog = new ProgressDialog(SkySafariActivity.this);
                            progressDialog.setTitle("Please Wait");
                            progressDialog.setMessage("Aligning...");
                            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            progressDialog.show();
                            Utility.colorizeDialog(progressDialog);
                            Telescope.celestronAuxStarSenseAlignAdd();
                        }
                    } else if (whichBtn == DialogInterface.BUTTON_NEUTRAL) {
                        // Calibrate sends the selected object's RA/Dec as floats; updateScope
                        // handles the outcome when the state reports calibration done.
                        MutableDouble x = new MutableDouble();
                        MutableDouble y = new MutableDouble();
                        MutableDouble z = new MutableDouble();
                        MutableDouble raObj = new MutableDouble();
                        MutableDouble decObj = new MutableDouble();
                        SkyObject skyObject = SkyChart.getSelectedObject();
                        if (skyObject != null) {
                            progressDialog = new ProgressDialog(SkySafariActivity.this);
                            progressDialog.setTitle("Please Wait");
                            progressDialog.setMessage("Calibrating...");
                            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            progressDialog.show();
                            Utility.colorizeDialog(progressDialog);
                            SkyChart.computeObjectEphemeris(skyObject.cSkyObjectPtr);
                            skyObject.getDirection(skyObject.cSkyObjectPtr, x, y, z);
                            AstroLib.AAXYZToSpherical(x.value, y.value, z.value, raObj, decObj, null);
                            Telescope.celestronAuxStarSenseCalibrate((float) raObj.value, (float) decObj.value);
                        }
                    }
                }
            };
            // nStars counts existing references, so the message names the next one: with 3 stored
            // it reads "(4 of 10)". At 10 the Align button is dropped and only Cancel remains.
            if (nStars < 10) {
                if (settings.getScopeCEAlignmentType() != Telescope.kCEAlignmentStarSense && settings.getScopeCEAlignmentType() != Telescope.kCEAlignmentStarSenseManual) {
                    msg = String.format("Tap 'Align' to align on %s and add a new alignment reference (%d of 10)\n\nIf %s is centered in the eyepiece, tap Align.  If not, tap 'Cancel' and center it using the arrows before aligning.",
                            name, nStars + 1, name);
                } else {
                    msg = String.format("Tap 'Align' to add a new StarSense alignment reference (%d of 10)\n\nTap 'Calibrate' to calibrate the StarSense camera to the optical tube using %s.\n\nBe sure that the scope is in position at the reference location for 'Align', or centered on %s for 'Calibrate'.\n\nIf the telescope is not already positioned, tap 'Cancel' and position it using the slew controls.",
                            nStars + 1, name, name);
                    neutralLabel = "Calibrate";
                }
            } else {
                positiveLabel = null;
                msg = "The maximum number of alignment references has been reached (10 out of 10). Tap 'Cancel' to continue.";
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Align Telescope?");
            builder.setMessage(msg);
            builder.setNegativeButton(negativeLabel, listener);
            if (positiveLabel != null) {
                builder.setPositiveButton(positiveLabel, listener);
            }
            if (neutralLabel != null) {
                builder.setNeutralButton(neutralLabel, listener);
            }
            AlertDialog alert = builder.create();
            alert.show();
            Utility.colorizeDialog(alert);
        } else {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichBtn) {
                    if (whichBtn == DialogInterface.BUTTON_POSITIVE) {
                        alignScope();
                    } else if (whichBtn == DialogInterface.BUTTON_NEUTRAL) {
                        // Restart Alignment resets encoder alignment first on encoder systems,
                        // then aligns on the selected object.
                        int scopeType = settings.getScopeType();
                        if (((scopeType >= ScopeType.TANGENT_BBOX) && (scopeType <= ScopeType.TAKAHASHI_SUPER_NAVIGATOR)) ||
                                (scopeType == ScopeType.SITECH_CONTROLLER)) {
                            Telescope.resetEncoderAlignment();
                        }
                        alignScope();
                    }
                }
            };
            msg = String.format("Are you sure you want to align on\n%s?", name);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Align Telescope?");
            builder.setMessage(msg);
            builder.setNegativeButton(negativeLabel, listener);
            builder.setPositiveButton(positiveLabel, listener);
            if (encoderSystem && nStars > 0) {
                builder.setNeutralButton("Restart Alignment", listener);
            }
            AlertDialog alert = builder.create();
            alert.show();
            Utility.colorizeDialog(alert);
        }
    }

    /**
     * Stores the chart center in degrees in settings and, in orbit mode, the home offset and lock
     * as well, then refreshes the HUD. Call it after any change to the chart center so the saved
     * settings follow the view.
     */
    public void centerCoordsChanged() {
        settings.setDisplayCenterLon((float) AstroLib.RAD_TO_DEG(SkyChart.getCenterLongitude()));
        settings.setDisplayCenterLat((float)AstroLib.RAD_TO_DEG(SkyChart.getCenterLatitude()));
        if (SkyChart.inOrbitMode()) {
            settings.setHomeOffsetDistance(SkyChart.getHomeOffsetDistance());
            settings.setHomeOffsetLatitude(SkyChart.getHomeOffsetLatitude());
            settings.setHomeOffsetLongitude(SkyChart.getHomeOffsetLongitude());
            settings.setHomeObjectLocked(SkyChart.getHomeObjectLocked());
        }
        updateHUD();
    }

    /**
     * With the compass on, the chart follows the device, so only the leader line to the selected
     * object is shown. Otherwise it selects the object and pans to it, animated only when both the
     * setting and the animate argument allow.
     */
    public void centerObject(SkyObjectID skyObjectID, boolean animate)
    {
        if (compassOn) {
            SkyChart.showSelectedObjectLeader(true);
        }
        else {
            SkyChart.setSelectedObject(skyObjectID);
            updateSelectedObject();
            if (settings.isShowAnimation() && animate) {
                Utility.playSound(this, 0, 1.0f, settings);
                chartView.startPanToSelectedObject(SkyChart.getHomeObjectID(), true);
            }
            else {
                // No animation, center now
                chartView.startPanToSelectedObject(SkyChart.getHomeObjectID(), false);
            }
        }
        // The HUD update is queued on the renderer, so it reads the center after the next draw.
        updateHUDAfterDraw();
        chartView.setNeedsDisplay();
    }

    /**
     * Recenters the current selection with animation allowed. Used by the Center button, the
     * context menu and CENTER_OBJECT_ACTION on resume.
     */
    public void centerSelectedObject()
    {
        SkyObjectID selectedObjID = SkyChart.getSelectedObjectID();
        centerObject(selectedObjID, true);
    }

    /**
     * Picks the announcement URL for the flavour; flavours without one skip the check.
     * AnnouncementChecker is given the URL and started with execute().
     */
    private void checkForAnnouncement()
    {
        String urlStr = null;
        if (SKY_SAFARI_LITE) {
            urlStr = "http://app-vendor.example/updates/skysafari4/android/announcement.txt";
        }
        else if (SKY_SAFARI_PLUS) {
            urlStr = "http://app-vendor.example/updates/skysafari4plus/android/announcement.txt";
        }
        else if (SKY_SAFARI_PRO) {
            urlStr = "http://app-vendor.example/updates/skysafari4pro/android/announcement.txt";
        }
        else if (STARRY_NIGHT_COL) {
            urlStr = "http://app-vendor.example/updates/starrynightcol/android/announcement.txt";
        }
        else if (STARRY_NIGHT_HS) {
            urlStr = "http://app-vendor.example/updates/starrynighths/android/announcement.txt";
        }
        else if (STARRY_NIGHT_MS) {
            urlStr = "http://app-vendor.example/updates/starrynightms/android/announcement.txt";
        }
        else if (SKY_PORTAL) {
            urlStr = "http://app-vendor.example/updates/skyportal/android/announcement.txt";
        }
        else if (STAR_SEEK) {
            urlStr = "http://app-vendor.example/updates/starseek4/android/announcement.txt";
        }
        else if (STELLA_ACCESS) {
            urlStr = "http://news.app-vendor.example/announcements/stellaaccess/android/announcement.txt";
        }
        if (urlStr != null) {
            AnnouncementChecker checker = new AnnouncementChecker(this);
            checker.urlStr = urlStr;
            checker.execute();
        }
    }

    /**
     * Limits the build to a fixed cutoff date. After it passes, an Expired alert is shown, and
     * dismissing it finishes the activity.
     */
    private void checkForExpiration() {
        Calendar cal = new GregorianCalendar(2015, Calendar.OCTOBER, 1);
        Date expirationDate = cal.getTime();
        Date nowDate = new Date();
        if (nowDate.after(expirationDate)) {
            DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            };
            String msg = String.format("This version of %s has expired.", appName());
            Dialog dlg = Utility.showAlert(this, "Expired", msg, null);
            dlg.setOnDismissListener(dismissListener);
        }
    }

    /**
     * Deletes files in the documents folder whose names start with "temp". onCreate calls it in
     * STARRY_NIGHT_EDU builds.
     */
    public void cleanUpTempFiles() {
        File dir = new File(Utility.getDocsDir());
        File [] list = dir.listFiles();
        for (File f : list) {
            if (f.getName().startsWith("temp")) {
                f.delete();
            }
        }
    }

    /**
     * Starts a connection. It sets connectingScope so polling pauses, chooses a log path, and runs
     * startConnectingScope on a new thread because opening the scope can block for up to 15
     * seconds.
     */
    public void connectScope() {
        connectingScope = true;
        scopeController.updateScopeController();
        if (settings.isScopeSaveLogFile()) {
            File skySafariDir = new File(Environment.getExternalStorageDirectory(), appExternalStorageName());
            Calendar cal = new GregorianCalendar();
            int year = cal.get(Calendar.YEAR);
            // Timestamp in the form year-month-day-hour-minute-second with zero padding. One is
            // added to the month because Calendar months start at 0.
            String timestr = String.format("%d-%02d-%02d-%02d-%02d-%02d",
                    cal.get(Calendar.YEAR),  cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE),
                    cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
            telComLog = String.format("%s/SkySafariScopeLog-%s.txt", skySafariDir.getAbsolutePath(), timestr);
        } else {
            telComLog = "";
        }
        Runnable r = new Runnable() {
            public void run() {
                startConnectingScope();
            }
        };
        Thread thread = new Thread(r);
        thread.start();
    }

    /**
     * Creates the external folder tree on first run and copies older private folders into it.
     * Returns true only when the top folder did not exist, and onCreate then rescans observing
     * lists and saved settings. Copy failures are printed and skipped, and the result is still
     * true.
     */
    private boolean createDocumentsDir() {
        boolean needsMigration = true;
        File skySafariDir = new File(Environment.getExternalStorageDirectory(), appExternalStorageName());
        if (skySafariDir.exists()) {
            needsMigration = false;
        }
        if (!needsMigration) {
            return needsMigration;
        }
        skySafariDir.mkdir();
        File savedSettingsDir = Utility.savedSettingsDir();
        savedSettingsDir.mkdir();
        File panoramasDir = new File(skySafariDir, "Horizon Panoramas");
        panoramasDir.mkdir();

        // Observing lists exist only in the flavours listed here.
        if (SKY_SAFARI_PLUS || SKY_SAFARI_PRO || STAR_SEEK || STELLA_ACCESS) {
            File observingListsDir = Utility.observingListsDir();
            observingListsDir.mkdir();
        }

        if (!needsMigration) {
            return needsMigration;
        }

        try {
            File oldDir = this.getDir("SavedSettings", Context.MODE_WORLD_READABLE);
            if (oldDir.exists()) {
                String[] filenames = oldDir.list();
                for (int i = 0; i < filenames.length; i++) {
                    File srcFile = new File(oldDir, filenames[i]);
                    File dstFile = new File(savedSettingsDir, filenames[i]);
                    Utility.copyFile(srcFile, dstFile);
                }
            }

            if (SKY_SAFARI_PLUS || SKY_SAFARI_PRO || STAR_SEEK || STELLA_ACCESS) {
                File observingListsDir = Utility.observingListsDir();
                File oldObservingDir = this.getDir("ObservingLists", Context.MODE_WORLD_READABLE);
                if (oldObservingDir.exists()) {
                    String[] filenames = oldObservingDir.list();
                    for (int i = 0; i < filenames.length; i++) {
                        File srcFile = new File(oldObservingDir, filenames[i]);
                        File dstFile = new File(observingListsDir, filenames[i]);
                        Utility.copyFile(srcFile, dstFile);
                    }
                }
            }

            // The old default settings file becomes the current-settings file in the new folder.
            File userDir = this.getDir("", Context.MODE_PRIVATE);
            File srcFile = new File(userDir, "DefaultSettings.skyset");
            if (srcFile.exists()) {
                File dstFile = new File(savedSettingsDir, "[CurrentSettings].skyset");
                Utility.copyFile(srcFile, dstFile);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return needsMigration;
    }

    public void disableUIForStarSense(boolean disable) {}

    /**
     * Closes an open scope and resets the chart's telescope marker. With no open scope it only
     * re-enables the controller buttons.
     */
    public void disconnectScope() {
        if (Telescope.isTelescopeOpen()) {
            Utility.playSound(this, SCOPE_DISCONNECTED_SND, 1.0f, settings);
            Telescope.closeTelescope();
            stopScopeTimer();
            scopeController.connectionChanged();
            if (scopeController != null) {
                scopeController.updateScopeController();
            }
            SkyChart.setTelescopeLocked(false);
            SkyChart.setTelescopeRA(0.0);
            SkyChart.setTelescopeDec(0.0);
            // SKY_PORTAL returns to drawing naked-eye objects only once no scope is connected,
            // matching the setup at the end of onCreate.
            if (SKY_PORTAL) {
                SkyChart.setDrawNakedEyeObjectsOnly(true);
            }
            chartView.setNeedsDisplay();
        }
        scopeController.enableButtons();
    }

    /**
     * Starts an ElementsDownloader when the last update is older than the flavour's interval and
     * no download is already running. The interval is 0 days for ELYSIUM, 1 for satellite apps and
     * 7 otherwise. The missing-key default of "0" makes the first check due, and 8.5 days after
     * the stored value passes the 7-day test.
     */
    public void doOrbitalElementCheck() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String lastOrbitUpdateTime = prefs.getString(LAST_ORBIT_UPDATE_TIME_KEY, "0");
        double lastJD = Double.parseDouble(lastOrbitUpdateTime);
        double jd = AstroLib.AACurrentUTC();
        double updateIntervalDays;
        if (ELYSIUM) {
            updateIntervalDays = 0;
        } else if (IS_SAT_APP) {
            updateIntervalDays = 1;  // Satellite apps check once per day
        } else {
            updateIntervalDays = 7;
        }
        if (!ElementsDownloader.updatingOrbitData && (jd - lastJD > updateIntervalDays)) {
            ElementsDownloader elementsDownloader = new ElementsDownloader(false);
            elementsDownloader.execute();
        }
    }

    /**
     * Startup work gated by licensing; onCreate calls it directly for flavours that skip the LVL
     * check. Once assets are present and the network is up, it checks for announcements and, in
     * the listed flavours and modes, may ask for a rating.
     */
    void doPostLicenseTasks() {
        AssetUpdater updater = new AssetUpdater(this, expansionFileName, expansionURL, expansionFileSize);
        updater.checkForAssetDownload();
        if (AssetUpdater.assetsDownloaded(this) && Utility.hasNetworkConnection(this, false)) {
            checkForAnnouncement();
            if (!(STAR_SEEK || STELLA_ACCESS || SKY_WEEK || viewSettingsMode || skyWeekMode || ELYSIUM ||
                    SKY_PORTAL || STARRY_NIGHT_EDU || PLUTO_SAFARI || FOR_KINDLE)) {
                doRatingAlert();
            }
        }
    }

    /**
     * Counts launches and asks for a rating once the count reaches AskToRateLaunchCount. On the
     * first call the count becomes 1 and the threshold 5, so the fifth call shows the prompt. 'Ask
     * Me Later' sets the threshold to the stored count plus 5 (for example 10). The other two
     * buttons store Integer.MAX_VALUE, so the prompt does not return.
     */
    private void doRatingAlert() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        int launchCount = prefs.getInt("LaunchCount", 0);
        int askToRateLaunchCount = prefs.getInt("AskToRateLaunchCount", 0);
        launchCount += 1;
        if (askToRateLaunchCount == 0) {
            askToRateLaunchCount += LAUNCHES_BETWEEN_ASK_TO_RATE;
            editor.putInt("AskToRateLaunchCount", askToRateLaunchCount);
        }
        if (askToRateLaunchCount <= launchCount) {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.this);
                    SharedPreferences.Editor editor = prefs.edit();
                    if (which == DialogInterface.BUTTON_NEGATIVE) {  // Don't ask again
                        editor.putInt("AskToRateLaunchCount", Integer.MAX_VALUE);
                    }
                    else if (which == DialogInterface.BUTTON_POSITIVE) {
                        editor.putInt("AskToRateLaunchCount", Integer.MAX_VALUE);
                        Utility.rateApp(SkySafariActivity.this);
                    }
                    else if (which == DialogInterface.BUTTON_NEUTRAL) {  // Ask me later
                        int askToRateLaunchCount = prefs.getInt("AskToRateLaunchCount", 0);
                        int launchCount = prefs.getInt("LaunchCount", 0);
                        askToRateLaunchCount = launchCount + LAUNCHES_BETWEEN_ASK_TO_RATE;
                        editor.putInt("AskToRateLaunchCount", askToRateLaunchCount);
                    }
                    editor.commit();
                }
            };
            String title = String.format("Rate %s", appName());
            String msg = String.format("We hope you like %s!  Please take a moment to rate it on Google Play.", appName());
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(title);
            builder.setMessage(msg);
            builder.setPositiveButton("Rate Now", listener);
            builder.setNeutralButton("Ask Me Later", listener);
            builder.setNegativeButton("Don't Ask Again", listener);
            AlertDialog dialog = builder.create();
            dialog.show();
            Utility.colorizeDialog(dialog);
        }
        // Only calls that get this far count as launches, since doPostLicenseTasks runs this only
        // with assets and a network. The count is committed right after show(), before any button
        // press, so the listener's later read already includes this launch.
        editor.putInt("LaunchCount", launchCount);
        editor.commit();
    }

    /**
     * Runs on the UI thread after the worker finishes and acts on telError. Success plays the
     * connect sound and starts tracking or alignment; a socket error or any other failure shows a
     * matching alert. It always clears reconnectScope and connectingScope at the end.
     */
    private void finishConnectingScope() {
        boolean abort = false;
        int error = telError;
        int scopeType = Telescope.getTelescopeType();
        if (error == Telescope.TEL_NO_ERROR) {
            if (  ((scopeType >= ScopeType.TANGENT_BBOX) && (scopeType <= ScopeType.TAKAHASHI_SUPER_NAVIGATOR)) ||
                    (scopeType == ScopeType.SITECH_CONTROLLER))
            {
                // Encoder systems need both step counts. A zero means the counts could not be read
                // and were not entered, so the connection is closed and abandoned.
                if ((Telescope.getAzmEncoderStepsPerRev() == 0) || (Telescope.getAltEncoderStepsPerRev() == 0)) {
                    String msg = appName() + " can't automatically get your encoder steps per revolution.  Please enter them manually in the Scope Setup > Mount Type settings.";
                    Utility.showAlert(this, "Connection Failure", msg, null);
                    Utility.playSound(this, SCOPE_ERROR_SND, 1.0f, settings);
                    Telescope.closeTelescope();
                    abort = true;
                }
            }
            if (!abort) {
                Utility.playSound(this, SCOPE_CONNECTED_SND, 1.0f, settings);
                scopeController.connectionChanged();

                // CELESTRON_AUX setup. Tracking is on unless the rate setting is off; solar and
                // lunar map to their rates and anything else to ceRate 0. It also sends the
                // alignment type (0 for kCEAlignmentSkyAlign, else 1), cord wrap, slew limits,
                // RA-only tracking and wedge alignment.
                if (settings.getScopeType() == ScopeType.CELESTRON_AUX) {
                    int trackingRate = settings.getScopeCETrackingRate();
                    int ceRate = 0;
                    if (trackingRate == Telescope.kSettingsTrackingRateSolar) ceRate = Telescope.kTrackingSolar;
                    else if (trackingRate == Telescope.kSettingsTrackingRateLunar) ceRate = Telescope.kTrackingLunar;
                    telError = Telescope.celestronOnConnect(trackingRate != Telescope.kSettingsTrackingRateOff,
                            ceRate,
                            settings.getScopeCEAlignmentType() == Telescope.kCEAlignmentSkyAlign ? 0 : 1,
                            settings.isScopeCECordWrapEnabled(),
                            settings.getScopeCESlewLimitMin(),
                            settings.getScopeCESlewLimitMax(),
                            settings.isScopeCETrackRAOnly(),
                            settings.getScopeCEWedgeAlignment());
                    scopeController.connectionChangedB();
                }

                // An unaligned CELESTRON_AUX scope is not locked to the chart; the scope timer
                // starts now so updateScope can follow the alignment. An aligned scope pans the
                // chart to the scope instead.
                if (settings.getScopeType() == ScopeType.CELESTRON_AUX) {
                    if (scopeController.getCENeedsAlignment()) {
                        scopeController.updateAlignStatus();
                        SkyChart.setTelescopeLocked(false);
                        startScopeTimer();
                    } else {
                        chartView.startPanToTelescope();
                    }
                    SkyChart.setDrawNakedEyeObjectsOnly(false);
                } else {
                    chartView.startPanToTelescope();
                }
            }
        }
        else if (error == Telescope.TEL_SOCKET_OPEN_ERROR) {
            String msg;
            if (settings.getScopeType() == ScopeType.CELESTRON_AUX) {
                msg = appName() + " can't make a wireless connection to the scope.  Make sure the scope is powered on and you've joined its Wi-Fi network";
            }
            else {
                msg = appName() + " can't make a wireless connection to the scope.  If you're using a bluetooth serial adapter, make sure it's turned on and paired with this Android device.  If you're using Wi-Fi, make sure you've joined the scope's Wi-Fi network, and entered its IP address correctly.";
            }
            Utility.showAlert(this, "Connection Failure", msg, null);
            Utility.playSound(this, SCOPE_ERROR_SND, 1.0f, settings);
        }
        else {
            // Any other error means the socket opened but the scope did not answer, so the
            // connection is closed if it is open.
            if (Telescope.isTelescopeOpen()) {
                Telescope.closeTelescope();
            }
            String msg = appName() + " can make a wireless connection to the scope, but the scope is not responding.  Make sure the scope is powered on and connected correctly.  Also make sure you selected the correct scope type.";
            Utility.showAlert(this, "Connection Failure", msg, null);
            Utility.playSound(this, SCOPE_ERROR_SND, 1.0f, settings);
        }
        reconnectScope = false;
        connectingScope = false;
        if (scopeController != null) {
            scopeController.enableButtons();
            scopeController.updateScopeController();
        }
    }

	/**
	 * Imports a file from a VIEW intent. getFileType decides the type from the file's first
	 * characters, not its name. Settings are read at once when assets exist, and an observing list
	 * is saved under a derived name. An empty type shows 'Unrecognized file type.'
	 */
	private void handleIntent(Intent intent) {
		String scheme = intent.getScheme();
		Uri uri = intent.getData();
		// These mode flags are set before the flavour-dependent setup in onCreate reads them.
		viewSettingsMode = intent.getBooleanExtra("ViewSettingsMode", false);
		skyWeekMode = intent.getBooleanExtra("SkyWeekMode", false);
		
		String fileType = getFileType(uri);
		if (fileType.equals(".skyset"))
		{
			if(scheme.equals("content") || scheme.equals("file")) {
				try {
					// The stream is copied to a cache file first, because settings.readFromFile
					// and the list reader both take a File.
					String outPath = getCacheDir() + "/importedSettings.skyset";
					InputStream	in = getContentResolver().openInputStream(uri);
					OutputStream out = new FileOutputStream(outPath);
					Utility.copy(in, out);
					in.close();
					out.close();
					// With assets downloaded, the copy is read and deleted at once. Otherwise it
					// is kept and its path remembered in settingsFileFromIntent.
					if (AssetUpdater.assetsDownloaded(this))
					{
						File file = new File(outPath);
						settings.readFromFile(file);
						file.delete();
					}
					else
						settingsFileFromIntent = outPath;
				}
				catch(IOException e) {
					Toast t = Toast.makeText(this, "No file found.  Reading from defaults.", Toast.LENGTH_LONG);
					t.show();
					settings.readFromDefaults();
				}
			}
		}
		else if (fileType.equals(".skylist"))
		{
			if(scheme.equals("content") || scheme.equals("file")) {
				try {
					String listName = "Imported List";
					if (scheme.equals("file")) // For cloud providers, use the default list name since the path doesn't indicate the file name
					{
						// The name comes from the last path segment with the part after the last
						// dot cut off: 'Messier.skylist' gives 'Messier', and 'a.b.skylist' gives
						// 'a.b'.
						String path = intent.getData().getPath();
						File f = new File(path);
						listName = f.getName();
						int index = listName.lastIndexOf(".");
						if (index >= 0)
							listName = listName.substring(0, index);
					}
					String outPath = getCacheDir() + "/importedList.skylist";
					InputStream	in = getContentResolver().openInputStream(uri);
					OutputStream out = new FileOutputStream(outPath);
					Utility.copy(in, out);
					in.close();
					out.close();
					File file = new File(outPath);
					ObservingList list = ObservingList.readObservingListFromCSettingsFile(file);
					ObservingListsMgr.createObservingListNamed(listName, list);
					ObservingListsMgr.saveObservingLists();
					file.delete();
					String msg = String.format("The observing list \"%s\" has been succesfully imported.  You can find it under \"Custom Observing Lists\" in the Search view.", listName);
					Utility.showAlert(this, "Observing List Imported", msg, null);
				}
				catch(IOException e) {
					Toast t = Toast.makeText(this, "Unable to import Observing List", Toast.LENGTH_LONG);
					t.show();
				}
			}		
		}
		else
		{
			Utility.showAlert(this, "Import Data", "Unrecognized file type.", null);
		}
	}

	/**
	 * Reads at most 100 characters as UTF-8, trims leading whitespace and matches the two header
	 * words. Any other start, or an IO error, gives the empty string, which handleIntent reports
	 * as unrecognized.
	 */
	private String getFileType(Uri uri) {
		String type = "";
		try {
			char buf[] = new char[100];
			InputStream in = getContentResolver().openInputStream(uri);
			InputStreamReader reader = new InputStreamReader(in, "UTF-8");
			StringBuilder s = new StringBuilder();
			int n = reader.read(buf);
			if (n > 0)
				s.append(buf, 0, n);
			String startOfFile = s.toString().trim();
			if (startOfFile.startsWith("SkySafariSettingsVersion"))
				type = ".skyset";
			else if (startOfFile.startsWith("SkySafariObservingListVersion"))
				type = ".skylist";
			reader.close();
			in.close();
		}
		catch (IOException e) {
		}
		return type;
	}
	
	/**
	 * Advances the chart date by timeFlowSign times the step from timeFlowAmt, for example +1/24
	 * day with the hour unit and multiplier 1. It sets the same signed step as the animation step
	 * and refreshes object paths. Ignored while paused. The renderer lock keeps a draw from seeing
	 * a half-updated date.
	 */
	private void flowTime() {		
		if (paused)
			return;
		synchronized(chartView.renderer) {			
			int timeFlowIndex = settings.getTimeFlowIndex();
			double timeFlowAmt = timeFlowAmt(timeFlowIndex);
			setJulianDate(SkyChart.getJulianDate() + timeFlowSign*timeFlowAmt);
			SkyChart.setAnimationTimeStep(timeFlowSign*timeFlowAmt);
			SkyChart.updateObjectPaths(true);
		}
	}

	public void fovChanged()
	{
		updateHUD();
	}
	
	/**
	 * Refreshes the location label. With settings loaded and outside orbit mode, it updates the
	 * daylight rule if automatic and shows the location name. Coordinates are added on tablets in
	 * satellite apps and always in STARRY_NIGHT_EDU. Otherwise the label is cleared. The date
	 * label and a redraw follow in every case.
	 */
	public void locationChanged()
	{
		if (settings != null && settings.isSettingsLoaded() && !SkyChart.inOrbitMode())
		{
			double lon = SkyChart.getLongitude();
			double lat = SkyChart.getLatitude();
			if (SkyChart.doAutoDaylightTime())
			{
				int rule = SkyChart.daylightTimeRuleForLocation(lon, lat);
				SkyChart.setDaylightTimeRule(rule);
			}
			
			if (IS_SAT_APP || STARRY_NIGHT_EDU)
			{
				if (isRunningOnTablet(this) || STARRY_NIGHT_EDU)
				{
					String longitude = SkyChart.formatLongitude(lon, 10);
					String latitude = SkyChart.formatLatitude(lat, 10);
					String name = String.format("%s  %s %s", settings.getLocationName(),  latitude, longitude);
					locationLabel.setText(name);
				}
				else
				{
					locationLabel.setText(settings.getLocationName());
				}
			}
			else
			{
				locationLabel.setText(settings.getLocationName());
			}
		}
		else
		{
			locationLabel.setText("");
		}
		timeDateChanged();
		chartView.setNeedsDisplay();
		validLocation = true;
	}

	/**
	 * Leaves orbit mode by panning to no object. orbitBtn stays disabled until transitionOrbitMode
	 * re-enables it.
	 */
	private void goHomeToEarth()
	{
		if (SkyChart.inOrbitMode())
		{
			orbitBtn.setEnabled(false);
			chartView.startPanToSelectedObject(null, settings.isShowAnimation());
			if (!IS_SAT_APP)
			{
				zoomInBtn.setVisibility(View.VISIBLE);
				zoomOutBtn.setVisibility(View.VISIBLE);
				if (!PLUTO_SAFARI)
					currentListBtn.setVisibility(hasCurrentList ? View.VISIBLE:View.GONE);
				flyInBtn.setVisibility(View.GONE);
				flyOutBtn.setVisibility(View.GONE);
				homeBtn.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Clears the chart's overlay buttons and closes an open time-flow panel while an image or
	 * movie replaces the chart.
	 */
	private void hideButtonsAndTimeFlow() {
		zoomInBtn.setVisibility(View.GONE);
		zoomOutBtn.setVisibility(View.GONE);
		currentListBtn.setVisibility(View.GONE);
		flyInBtn.setVisibility(View.GONE);
		flyOutBtn.setVisibility(View.GONE);
		homeBtn.setVisibility(View.GONE);
		if (timeFlowView.getVisibility() == View.VISIBLE)
			toggleTimeFlow(false);	
	}

	/**
	 * Click dispatcher for the toolbar, HUD labels and chart buttons. It matches the view by
	 * identity against the stored fields, and a view not listed does nothing.
	 */
	@Override
	public void onClick(View view) {
		if (view == skyGuideBtn) {
			if (skyGuideController != null)
				toggleSkyGuide();
		}
		else if (view == searchBtn) {
			showSearch();
		}
		else if (view == infoBtn) {
			showObjectInfo();
		}
		else if (view == settingsBtn) {
			showSettings();
		}
		else if (view == timeFlowBtn) {
			toggleTimeFlow(true);
		}
		else if (view == scopeBtn) {
			toggleScopeControl(true);
		}
		else if (view == orbitBtn) {
			orbitModeTapped();
		}
		else if (view == centerBtn) {
			centerSelectedObject();
		}
		else if (view == nightVisionBtn) {
			toggleNightVision();
		}
		else if (view == compassBtn) {
			// Records that the button, not a tilt, turned the compass on; toggleCompass clears
			// this when the compass turns off.
			if (!compassOn)
				compassOnFromButton = true;
			toggleCompass(true);
		}
		else if (view == tonightBtn) {
			showTonightAtAGlance();
		}
		else if (view == helpBtn) {
			showHelp();
		}
		else if (view == skyWeekBtn) {
			showSkyWeek();
		}
		else if (view == tonightBtn) {
			showTonightAtAGlance();
		}
		else if (view == homeBtn) {
			goHomeToEarth();
		}
		else if (view == currentListBtn) {
			// PLUTO_SAFARI repurposes the list button as a time-flow button, and onCreate gives it
			// the time-flow icon.
			if (PLUTO_SAFARI) {
				toggleTimeFlow(true);
			}
			else {
				showCurrentList();
			}
		}
		else if (view == skyCubeBtn) {
			showSkyCube();
		}
		else if (view == skyViewBtn) {
			setChartPerspective(1);
		}
		else if (view == orbitViewBtn) {
			setChartPerspective(2);
		}
		else if (view == satelliteViewBtn) {
			setChartPerspective(3);
		}
		else if (view == groundViewBtn) {
			setChartPerspective(4);
		}
		else if (view == centerCoordsLabel) {
			if (PLUTO_SAFARI) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app-home.example"));
				startActivity(browserIntent);
			}
			else {
				// Popups open only in the normal chart mode and not during a live drag adjustment.
				if (!skyWeekMode && !viewSettingsMode && !chartView.isDoingLiveAdjust()) {
					if (SKY_SAFARI_PLUS || SKY_SAFARI_PRO || STAR_SEEK || STELLA_ACCESS) {
						LeftPopupController controller = new LeftPopupController(this);
						controller.showLeftPopupPanel();
					}
				}
			}
		}
		else if (view == fovLabel) {
			if (!skyWeekMode && !viewSettingsMode && !chartView.isDoingLiveAdjust()) {
				if (SKY_SAFARI_PLUS || SKY_SAFARI_PRO || STAR_SEEK || STELLA_ACCESS) {
					RightPopupController controller = new RightPopupController(this);
					controller.showRightPopupPanel();
				}
			}
		}
	}

    /**
     * Index 0 keeps the chart below every view added later, such as images, movies and the fade
     * overlay.
     */
    public void installChartView(ChartView chartView) {
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        chartViewHolder.addView(chartView, 0, params);
    }

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Makes the toolbar button row as wide as the screen when the visible buttons fit; otherwise
	 * it lets the row wrap its content so the HorizontalScrollView scrolls. With 8 visible buttons
	 * the minimum is 8 × 54 = 432. At scaledDensity 2 that is 864 px, so a 720-px screen gets
	 * WRAP_CONTENT and a 1080-px screen gets width 1080.
	 */
	private void layoutToolbar()
	{
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		ViewGroup toolbarBtnViewGroup = (ViewGroup)findViewById(R.id.main_toolbar_buttons);
		int numButtons = 0;
		int numChildren = toolbarBtnViewGroup.getChildCount();
		for (int i = 0; i < numChildren; i++)
		{
			View v = toolbarBtnViewGroup.getChildAt(i);
			if (v instanceof Button && v.getVisibility() == View.VISIBLE)
			{
				numButtons++;
			}
		}
		ViewGroup.LayoutParams params = toolbarBtnViewGroup.getLayoutParams();
		int minWidth = numButtons * TOOLBAR_BTN_WIDTH;
		if (minWidth*metrics.scaledDensity > size.x)
		{
			params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		else
		{
			params.width = size.x;
		}
		toolbarBtnViewGroup.setLayoutParams(params);
	}
	
	/**
	 * Loads a settings file behind a black fade. It fades blackView in, reads the file and clears
	 * any image or movie at full black, fades out, then runs r. A call made while a fade is
	 * running retries every second until the flag clears. Needs blackView and the animations,
	 * which only STARRY_NIGHT_EDU builds create.
	 */
	public void loadSettingsWithFade(final String settingsPath, final Runnable r)
	{
		if (loadingSettingsWithFade)
		{
			// A transition is still running, so try again later
			System.out.println(" !!!!!! Delayed loading of settings !!!!!!!");
			Utility.runAfterDelay(new Runnable()
			{
				@Override
				public void run()
				{
					loadSettingsWithFade(settingsPath, r);
				}				
			}, 1000);
			return;
		}
		loadingSettingsWithFade = true;
		// The sky guide button stays disabled until the fade-out ends, so toggleSkyGuide cannot
		// start another transition during this one.
		skyGuideBtn.setEnabled(false);
		chartViewHolder.addView(blackView);
		blackView.setAlpha(1.0f);

		Animation.AnimationListener fadeInListener = new Animation.AnimationListener()
		{
			@Override
			public void onAnimationEnd(Animation animation)
			{
				blackView.setAlpha(1.0f);
				chartView.setVisibility(View.VISIBLE);
				settings.readFromFile(new File(settingsPath));
				blackView.startAnimation(fadeOutAnim);
				// Reset the image
				removeImageInChart(false);
				removeMovieInChart(false);
			}

			@Override
			public void onAnimationRepeat(Animation animation) { }

			@Override
			public void onAnimationStart(Animation animation) { }			
		};
		
		Animation.AnimationListener fadeOutListener = new Animation.AnimationListener()
		{
			@Override
			public void onAnimationEnd(Animation animation)
			{
				blackView.setAlpha(0.0f);
				chartViewHolder.removeView(blackView);
				skyGuideBtn.setEnabled(true);
				if (r != null)
					r.run();
				loadingSettingsWithFade = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) { }

			@Override
			public void onAnimationStart(Animation animation) { }
		};
		
		fadeInAnim.setAnimationListener(fadeInListener);			
		fadeOutAnim.setAnimationListener(fadeOutListener);
	    blackView.startAnimation(fadeInAnim);
	}

	/**
	 * With fragments on the back stack, such as TonightAtAGlanceFragment, Back pops them.
	 * Otherwise, in full chart mode after the first draw, it asks before exiting and closes an
	 * open scope on exit; the other flavours and modes exit at once.
	 */
	@Override
	public void onBackPressed()
	{
		if (getFragmentManager().getBackStackEntryCount() == 0)
		{
			if (!SKY_WEEK && !PLUTO_SAFARI && !viewSettingsMode && !skyWeekMode && haveDrawnChart)
			{
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int whichBtn)
					{
						if (whichBtn == DialogInterface.BUTTON_POSITIVE)
						{
							if (Telescope.isTelescopeOpen())
								Telescope.closeTelescope();
							finish();
						}
					}
				};
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Exit Application");
				builder.setMessage(String.format("Are you sure you want to exit %s?", appName()));
				builder.setNegativeButton("Cancel", listener);
				builder.setPositiveButton("Exit", listener);
				AlertDialog alert = builder.create();
				alert.show();
				Utility.colorizeDialog(alert);
			}
			else 
			{
				finish();
			}
		}
		else
		{
			super.onBackPressed();
		}
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
	}
	
	/**
	 * Lays out the toolbar and chart buttons again. On phones it sets both slew pads to 140 high
	 * in landscape and 260 in portrait, scaled by density: 280 or 520 px at scaledDensity 2.
	 * onCreate calls it once directly so the first layout matches.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		layoutToolbar();
		positionChartButtons();
		if (!isRunningOnTablet(this))
		{
			int height = (int)((newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? 140:260)*metrics.scaledDensity);
			ViewGroup.LayoutParams params = scopeLeftSlewPad.getLayoutParams();
			params.height = height;
			scopeLeftSlewPad.setLayoutParams(params);
			params = scopeRightSlewPad.getLayoutParams();
			params.height = height;
			scopeRightSlewPad.setLayoutParams(params);
		}
	}

	/**
	 * Handles the long-press menu items. Go To checks again for an open scope before slewing.
	 * Always returns true.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		int itemId = item.getItemId();
		if (itemId == CONTEXT_OBJECT_INFO_ID)
		{
			showObjectInfo();
		}
		if (itemId == CONTEXT_CENTER_ID)
		{
			centerSelectedObject();
		}
		if (itemId == CONTEXT_ADD_TO_LIST_ID)
		{
			ObservingListsMgr.addToObservingList(this);
		}
		if (itemId == CONTEXT_GOTO_ID)
		{
			if (Telescope.isTelescopeOpen())
				slewScope();
		}
		return true;
	}

	/**
	 * Builds an ObjectList for a highlighted-list name. Names ending in .skylist are read as
	 * observing lists; other names come from ObjectListMgr. Each ID then gets its display name
	 * filled in.
	 */
	private ObjectList getListForName(String listName)
	{
		ObjectList data;
		if (listName.endsWith(".skylist"))
		{
			ObservingList observingList = ObservingListsMgr.readObservingList(listName, "");
			int numObjects = observingList.list.size();
			SkyObjectID[] list = new SkyObjectID[numObjects];
			for (int i = 0; i < numObjects; i++)
			{
				list[i] = observingList.list.get(i);
			}
			data = new ObjectList();
			data.skyObjectIDs = list;
			data.count = list.length;
		}
		else
		{
			data = ObjectListMgr.getList(listName, settings);
		}
		for (int i = 0; i < data.count; i++)
		{
			SkyObjectID skyObjectID = data.skyObjectIDs[i];
			String name = SkyChart.getSkyObjectName(skyObjectID, true);
			skyObjectID.name = name;
		}
		return data;
	}

	public View getStatusView()
	{
		return statusBar;
	}

	/**
	 * Returns the multiplier button's text for the listed flavours and "1" for all others.
	 */
	public String getTimeFlowMultiplierStr() {			
		return (SKY_SAFARI_PLUS || SKY_SAFARI_PRO || STARRY_NIGHT_EDU || STAR_SEEK || STELLA_ACCESS || SKY_WEEK) ? timeFlowMultiplierBtn.getText().toString() : "1";
	}
		
	/**
	 * Tests whether external storage is mounted. When it is not and displayAlert is set, shows an
	 * alert whose only button ends the process with System.exit.
	 */
	public boolean hasSDCard(boolean displayAlert)
	{
		boolean hasSDCard = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());		
		if (!hasSDCard && displayAlert)
		{
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
			{
			    @Override
			    public void onClick(DialogInterface dialog, int whichBtn)
					{
			    	System.exit(-1);
				}
			};

			String msg = String.format("No SD card was found. Please ensure the SD card is mounted.");
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Data problem");
			builder.setMessage(msg);
			builder.setNeutralButton("Quit", listener);
			AlertDialog dialog = builder.create();
			dialog.show();
			Utility.colorizeDialog(dialog);
		}
		return hasSDCard;
	}

	/**
	 * Compares a name with the stored highlighted-list name, read through the current activity's
	 * default preferences. A null name never matches.
	 */
	public static boolean isListHighlighted(String listName) {
		boolean equals = false;
		if (listName != null) {
			String highlightedName = PreferenceManager.getDefaultSharedPreferences(CommonActivity.currentActivity).getString("HighlightedListName", "");
			equals = listName.equals(highlightedName);
		}
		return equals;
	}

	public boolean isTelescopeOpen()
	{
		return Telescope.isTelescopeOpen();
	}
    /**
     * Maps a unit-button click to its index. Indexes 0 to 5 set the time-flow unit; index 6,
     * present only with the multiplier button, opens the numeric keyboard to enter a multiplier.
     */
    private class TimeFlowUnitListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            Button btn = (Button)v;

            for (int i = 0; i < timeFlowUnitBtns.length; i++)
            {
                if (btn == timeFlowUnitBtns[i])
                {
                    btn.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

                    if (i < 6)
                    {
                        timeFlowIndexChanged(i);
                    }
                    else
                    {
                        NumericKeyboardController kb = new NumericKeyboardController(SkySafariActivity.this);
                        kb.showNumericKeyboard();
                    }
                }
            }
        }
    }


    /**
     * Builds the screen. It creates the timer tasks first; then, if storage is mounted, it
     * inflates the layout, finds the views, adapts them per flavour and device, creates ChartView
     * and Settings, handles a launch intent, loads lists and settings, and starts licensing and
     * update checks. An early return when storage is missing leaves most fields null, and onResume
     * guards against that with hasSDCard.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        context = getApplicationContext();
        Settings.setGuideSettings(false);

        if (hasAnalytics())
        {
            ParseAnalytics.trackAppOpenedInBackground(getIntent());
        }

        // Each task reposts itself only while its running flag is set, so the start and stop
        // methods just set the flag and post or remove the first callback.
        updateTimer = new Handler();
        updateTimerTask = new Runnable()
        {
            public void run()
            {
                if (updateTimerRunning)
                {
                    updateChart();
                    updateTimer.postDelayed(updateTimerTask, UPDATE_MILLIS);
                }
            }
        };

        timeFlowTimer = new Handler();
        timeFlowTimerTask = new Runnable()
        {
            public void run()
            {
                if (timeFlowTimerRunning)
                {
                    flowTime();
                    timeFlowTimer.postDelayed(timeFlowTimerTask, TIME_FLOW_MILLIS);
                }
            }
        };

        scopeUpdateTimer = new Handler();
        scopeUpdateTimerTask = new Runnable()
        {
            public void run()
            {
                if (scopeUpdateTimerRunning)
                {
                    updateScope();
                    // The readout rate is read on every tick, so a change in settings takes effect
                    // at the next post.
                    scopeUpdateTimer.postDelayed(scopeUpdateTimerTask, 1000 / settings.getScopeReadoutRate());
                }
            }
        };
        meteorShowerTimer = new Handler();
        meteorShowerTimerTask = new Runnable()
        {
            public void run()
            {
                if (meteorShowerTimerRunning)
                {
                    chartView.setNeedsDisplay();
                    meteorShowerTimer.postDelayed(meteorShowerTimerTask, 100);
                }
            }
        };

        // currentActivity is set before the view lookups; static helpers such as isListHighlighted
        // read preferences through it.
        currentActivity = this;

        setWindowTintColor();

        justCreated = true;
        super.onCreate(savedInstanceState);
        Display display = getWindowManager().getDefaultDisplay();
        metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        // Without mounted storage, the alert's Quit button exits the process; returning here skips
        // the rest of setup.
        hasSDCard = hasSDCard(true);
        if (!hasSDCard)
            return;

        boolean createdNewDocuments = createDocumentsDir();

        File skyDataDir = new File(Utility.getExternalFilesDir(), "SkyData");
        skyDataDir.mkdirs();

        setContentView(R.layout.skysafari);

        mainContentView = (RelativeLayout) findViewById(R.id.mainContentView);

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        sensorFusion = new SensorFusion(this);

        skyGuideHolder = (LinearLayout) findViewById(R.id.skyGuideHolder);

        chartViewHolder = (RelativeLayout) findViewById(R.id.chartViewHolder);
        chartButtons = findViewById(R.id.chart_buttons);

        zoomInBtn = (ImageButton) findViewById(R.id.zoomInButton);
        zoomOutBtn = (ImageButton) findViewById(R.id.zoomOutButton);
        flyInBtn = (ImageButton) findViewById(R.id.flyInButton);
        flyOutBtn = (ImageButton) findViewById(R.id.flyOutButton);
        homeBtn = (ImageButton) findViewById(R.id.homeButton);
        currentListBtn = (ImageButton) findViewById(R.id.currentListButton);

        contentView = (ViewGroup) findViewById(R.id.mainContentView);
        statusBar = (ViewAnimator) findViewById(R.id.statusBar);
        statusLabels = findViewById(R.id.statusLabels);
        dateTimeLabel = (TextView) findViewById(R.id.dateTimeLabel);
        locationLabel = (TextView) findViewById(R.id.locationLabel);
        statusInfoLabel = (TextView) findViewById(R.id.quickInfoLabel);
        timeFlowView = findViewById(R.id.timeFlowView);

        centerCoordsLabel = (TextView) findViewById(R.id.centerCoordsLabel);
        fovLabel = (TextView) findViewById(R.id.fovLabel);
        fpsLabel = (TextView) findViewById(R.id.fpsLabel);

        mainToolbar = (HorizontalScrollView) findViewById(R.id.main_toolbar);
        skyCubeBtn = (Button) findViewById(R.id.toolbar_skycube);
        skyViewBtn = (Button) findViewById(R.id.toolbar_skyview);
        orbitViewBtn = (Button) findViewById(R.id.toolbar_orbitview);
        satelliteViewBtn = (Button) findViewById(R.id.toolbar_satelliteview);
        groundViewBtn = (Button) findViewById(R.id.toolbar_groundview);
        searchBtn = (Button) findViewById(R.id.toolbar_search);
        infoBtn = (Button) findViewById(R.id.toolbar_info);
        settingsBtn = (Button) findViewById(R.id.toolbar_settings);
        timeFlowBtn = (Button) findViewById(R.id.toolbar_timeflow);
        scopeBtn = (Button) findViewById(R.id.toolbar_scope);
        orbitBtn = (Button) findViewById(R.id.toolbar_orbit);
        compassBtn = (Button) findViewById(R.id.toolbar_compass);
        centerBtn = (Button) findViewById(R.id.toolbar_center);
        nightVisionBtn = (Button) findViewById(R.id.toolbar_nightvision);
        tonightBtn = (Button) findViewById(R.id.toolbar_tonight);
        helpBtn = (Button) findViewById(R.id.toolbar_help);
        skyGuideBtn = (Button) findViewById(R.id.toolbar_skyguide);
        skyWeekBtn = (Button) findViewById(R.id.toolbar_skyweek);

        scopeControlView = findViewById(R.id.scopeControlView);
        scopeControlMainView = findViewById(R.id.scopeControl_mainView);
        scopeControlCEConnectView = findViewById(R.id.scopeControl_ceConnectView);
        scopeControlCEAlignView = findViewById(R.id.scopeControl_ceAlignView);
        // Tablet and phone layouts have separate scope status views.
        if (isRunningOnTablet(this))
            scopeStatusView = findViewById(R.id.scopeStatusViewTablet);
        else
            scopeStatusView = findViewById(R.id.scopeStatusViewPhone);

        scopeSlewPadHolder = findViewById(R.id.scopeSlewPadHolder);
        scopeLeftSlewPad = (SplitSlewPad) findViewById(R.id.scopeLeftSlewPad);
        scopeRightSlewPad = (SplitSlewPad) findViewById(R.id.scopeRightSlewPad);

        scopeLeftSlewPad.isLeftPad = true;

        if (SKY_SAFARI_PLUS || SKY_SAFARI_PRO || STAR_SEEK || STELLA_ACCESS)
        {
            centerCoordsLabel.setOnClickListener(this);
            fovLabel.setOnClickListener(this);
        }
        else if (PLUTO_SAFARI)
        {
            centerCoordsLabel.setOnClickListener(this);
        }

        Utility.colorize(scopeControlView, false, true);

        // resize the slew pad sub-views
        int holderWidth, holderHeight;
        // Slew pads are 50 × 140 on phones and 60 × 280 on tablets, scaled by scaledDensity.
        // onConfigurationChanged later resets the phone heights by orientation.
        holderWidth = (int) (50 * metrics.scaledDensity);
        if (isRunningOnTablet(this))
            holderWidth = (int) (60 * metrics.scaledDensity);

        holderHeight = (int) (140 * metrics.scaledDensity);
        if (isRunningOnTablet(this))
            holderHeight = (int) (280 * metrics.scaledDensity);

        ViewGroup.LayoutParams lyp = scopeLeftSlewPad.getLayoutParams();
        lyp.height = holderHeight;
        lyp.width = holderWidth;
        scopeLeftSlewPad.setLayoutParams(lyp);

        lyp = scopeRightSlewPad.getLayoutParams();
        lyp.height = holderHeight;
        lyp.width = holderWidth;
        scopeRightSlewPad.setLayoutParams(lyp);

        // hide the fly and home buttons
        flyInBtn.setVisibility(View.GONE);
        flyOutBtn.setVisibility(View.GONE);
        homeBtn.setVisibility(View.GONE);

        // PLUTO_SAFARI gives the list button the time-flow button's top icon; index 1 of
        // getCompoundDrawables is the top drawable.
        if (!PLUTO_SAFARI)
        {
            currentListBtn.setVisibility(hasCurrentList ? View.VISIBLE : View.GONE);
        }
        else
        {
            Drawable[] d = timeFlowBtn.getCompoundDrawables();
            currentListBtn.setImageDrawable(d[1]);
        }

        // override the default status bar animation to make it a slow fade
        AlphaAnimation inAnim = new AlphaAnimation(0, 1);
        inAnim.setDuration(500);
        AlphaAnimation outAnim = new AlphaAnimation(1, 0);
        outAnim.setDuration(500);
        statusBar.setInAnimation(inAnim);
        statusBar.setOutAnimation(outAnim);

        // Each hidden toolbar button also hides its spacer view, so no gap remains.
        skyCubeBtn.setVisibility(View.GONE);
        findViewById(R.id.toolbar_skycube_spacer).setVisibility(View.GONE);

        if (!IS_SAT_APP)
        {
            skyViewBtn.setVisibility(View.GONE);
            findViewById(R.id.toolbar_skyview_spacer).setVisibility(View.GONE);
            orbitViewBtn.setVisibility(View.GONE);
            findViewById(R.id.toolbar_orbitview_spacer).setVisibility(View.GONE);
            satelliteViewBtn.setVisibility(View.GONE);
            findViewById(R.id.toolbar_satelliteview_spacer).setVisibility(View.GONE);
            groundViewBtn.setVisibility(View.GONE);
            findViewById(R.id.toolbar_groundview_spacer).setVisibility(View.GONE);
        }

        if (!STARRY_NIGHT_EDU)
        {
            skyGuideBtn.setVisibility(View.GONE);
            findViewById(R.id.toolbar_skyguide_spacer).setVisibility(View.GONE);
        }

        if (!SKY_SAFARI_LITE && !SKY_SAFARI_PRO && !SKY_SAFARI_PLUS && !STAR_SEEK)
        {
            skyWeekBtn.setVisibility(View.GONE);
            findViewById(R.id.toolbar_skyweek_spacer).setVisibility(View.GONE);
        }

        // hide or repurpose UI elements for different apps
        if (STARRY_NIGHT_EDU)
        {
            scopeBtn.setVisibility(View.GONE);
            findViewById(R.id.toolbar_scope_spacer).setVisibility(View.GONE);

            // increase the text size for the labels at the top of the screen
            locationLabel.setTextSize(18);
            dateTimeLabel.setTextSize(18);
            centerCoordsLabel.setTextSize(20);
            fovLabel.setTextSize(20);
            fpsLabel.setTextSize(20);
        }

        // Flavours outside this list hide the skyWeekBtn; for the listed flavours, tablets get
        // 16-sp labels.
        if (!SKY_SAFARI_LITE && !SKY_SAFARI_PRO && !SKY_SAFARI_PLUS && !STAR_SEEK && !STELLA_ACCESS)
        {
            skyWeekBtn.setVisibility(View.GONE);
            findViewById(R.id.toolbar_skyweek_spacer).setVisibility(View.GONE);
        }
        else
        {
            // resize labels on tablets
            if (isRunningOnTablet(this))
            {
                locationLabel.setTextSize(16);
                dateTimeLabel.setTextSize(16);
                centerCoordsLabel.setTextSize(16);
                fovLabel.setTextSize(16);
                fpsLabel.setTextSize(16);
            }
        }

        tonightBtn.setVisibility(View.GONE);
        findViewById(R.id.toolbar_tonight_spacer).setVisibility(View.GONE);

        if (PLUTO_SAFARI)
        {
            centerCoordsLabel.setTextSize(16);
        }

        if (SKY_SAFARI_LITE)
        {
            scopeBtn.setVisibility(View.GONE);
            findViewById(R.id.toolbar_scope_spacer).setVisibility(View.GONE);

            orbitBtn.setVisibility(View.GONE);
            findViewById(R.id.toolbar_orbit_spacer).setVisibility(View.GONE);
        }

        if (SKY_PORTAL)
        {
            // hide the "orbit" button
            orbitBtn.setVisibility(View.GONE);
            findViewById(R.id.toolbar_orbit_spacer).setVisibility(View.GONE);

            // swap the time and compass buttons
            ViewGroup parent = (ViewGroup) timeFlowBtn.getParent();
            // Swaps the time and compass buttons. Both are removed first, then the lower slot is
            // filled before the higher one so the indexes stay valid: with time at 3 and compass
            // at 5, compass goes into 3 and time into 5.
            int timeIdx = parent.indexOfChild(timeFlowBtn);
            int compassIdx = parent.indexOfChild(compassBtn);
            parent.removeView(timeFlowBtn);
            parent.removeView(compassBtn);
            if (timeIdx < compassIdx)
            {
                parent.addView(compassBtn, timeIdx);
                parent.addView(timeFlowBtn, compassIdx);
            }
            else
            {
                parent.addView(timeFlowBtn, compassIdx);
                parent.addView(compassBtn, timeIdx);
            }

        }
        else if (IS_SAT_APP)
        {
            scopeBtn.setVisibility(View.GONE);
            findViewById(R.id.toolbar_scope_spacer).setVisibility(View.GONE);

            compassBtn.setVisibility(View.GONE);
            findViewById(R.id.toolbar_compass_spacer).setVisibility(View.GONE);

            orbitBtn.setVisibility(View.GONE);
            findViewById(R.id.toolbar_orbit_spacer).setVisibility(View.GONE);

            if (ELYSIUM)
            {
                settingsBtn.setVisibility(View.GONE);
                findViewById(R.id.toolbar_settings_spacer).setVisibility(View.GONE);
            }

        }

        // A device without a magnetic sensor gets no compass button.
        if (magnetometer == null)
        {
            compassBtn.setVisibility(View.GONE);
            findViewById(R.id.toolbar_compass_spacer).setVisibility(View.GONE);
        }

        // collect the toolbar buttons and set click handlers
        toolbarBtns = new Button[18];
        toolbarBtns[0] = searchBtn;
        toolbarBtns[1] = infoBtn;
        toolbarBtns[2] = centerBtn;
        toolbarBtns[3] = settingsBtn;
        toolbarBtns[4] = timeFlowBtn;
        toolbarBtns[5] = scopeBtn;
        toolbarBtns[6] = orbitBtn;
        toolbarBtns[7] = compassBtn;
        toolbarBtns[8] = nightVisionBtn;
        toolbarBtns[9] = tonightBtn;
        toolbarBtns[10] = helpBtn;
        toolbarBtns[11] = skyViewBtn;
        toolbarBtns[12] = orbitViewBtn;
        toolbarBtns[13] = satelliteViewBtn;
        toolbarBtns[14] = groundViewBtn;
        toolbarBtns[15] = skyCubeBtn;
        toolbarBtns[16] = skyGuideBtn;
        toolbarBtns[17] = skyWeekBtn;

        for (int i = 0; i < toolbarBtns.length; i++)
        {
            toolbarBtns[i].setHapticFeedbackEnabled(true);
            toolbarBtns[i].setOnClickListener(this);
            if (STARRY_NIGHT_EDU)
                toolbarBtns[i].setTextSize(13);
        }

        // A 33 ms repeat period gives about 30 zoom steps a second while a button is held.
        zoomInBtn.setOnTouchListener(new ZoomListener(33));
        zoomOutBtn.setOnTouchListener(new ZoomListener(33));
        flyInBtn.setOnTouchListener(new ZoomListener(33));
        flyOutBtn.setOnTouchListener(new ZoomListener(33));
        homeBtn.setOnClickListener(this);
        currentListBtn.setOnClickListener(this);

        // The native telescope object is created before ChartView and is linked to the chart by
        // setTelescopeConnection after settings load.
        long telescopePtr = Telescope.nativeTelescopeInit();
        chartView = new ChartView(this);

        timeFlowActionBtns[TIMEFLOW_BACKWARD_INDEX] = (Button) timeFlowView.findViewById(R.id.timeflow_flow_back_button);
        timeFlowActionBtns[TIMESTEP_BACKWARD_INDEX] = (Button) timeFlowView.findViewById(R.id.timeflow_step_back_button);
        timeFlowActionBtns[TIMEFLOW_NOW_INDEX] = (Button) timeFlowView.findViewById(R.id.timeflow_now_button);
        timeFlowActionBtns[TIMESTEP_FORWARD_INDEX] = (Button) timeFlowView.findViewById(R.id.timeflow_step_forward_button);
        timeFlowActionBtns[TIMEFLOW_FORWARD_INDEX] = (Button) timeFlowView.findViewById(R.id.timeflow_flow_forward_button);

        // the lite, SkyPortal and satellite apps have no multiplier button
        boolean hideMultiplier = (SKY_SAFARI_LITE || SKY_PORTAL || IS_SAT_APP);

        // The array size follows the multiplier choice, so TimeFlowUnitListener's index 6 exists
        // only when the multiplier button does.
        if (hideMultiplier)
        {
            timeFlowUnitBtns = new Button[6];
        }
        else
        {
            timeFlowUnitBtns = new Button[7];
        }

        int idx = 0;
        timeFlowUnitBtns[idx++] = (Button) timeFlowView.findViewById(R.id.timeflow_year_button);
        timeFlowUnitBtns[idx++] = (Button) timeFlowView.findViewById(R.id.timeflow_month_button);
        timeFlowUnitBtns[idx++] = (Button) timeFlowView.findViewById(R.id.timeflow_day_button);
        timeFlowUnitBtns[idx++] = (Button) timeFlowView.findViewById(R.id.timeflow_hour_button);
        timeFlowUnitBtns[idx++] = (Button) timeFlowView.findViewById(R.id.timeflow_min_button);
        timeFlowUnitBtns[idx++] = (Button) timeFlowView.findViewById(R.id.timeflow_sec_button);

        if (!hideMultiplier)
        {
            timeFlowMultiplierBtn = (Button) timeFlowView.findViewById(R.id.timeflow_multiplier_button);
            timeFlowUnitBtns[idx++] = timeFlowMultiplierBtn;
        }
        else
        {
            timeFlowView.findViewById(R.id.timeflow_multiplier_button).setVisibility(View.GONE);
        }


        // Satellite apps relabel the six unit buttons to match timeFlowAmt's satellite steps, 1
        // day down to 1 second; phones get short labels.
        if (IS_SAT_APP)
        {
            if (isRunningOnTablet(this))
            {
                timeFlowUnitBtns[0].setText("1 Day");
                timeFlowUnitBtns[1].setText("1 Hour");
                timeFlowUnitBtns[2].setText("10 Minutes");
                timeFlowUnitBtns[3].setText("1 Minute");
                timeFlowUnitBtns[4].setText("10 Seconds");
                timeFlowUnitBtns[5].setText("1 Second");
            }
            else
            {
                timeFlowUnitBtns[0].setText("1 d");
                timeFlowUnitBtns[1].setText("1 h");
                timeFlowUnitBtns[2].setText("10 m");
                timeFlowUnitBtns[3].setText("1 m");
                timeFlowUnitBtns[4].setText("10 s");
                timeFlowUnitBtns[5].setText("1 s");
            }
        }

        if (FOR_CHROME)
        {
            timeFlowActionBtns[TIMEFLOW_NOW_INDEX].setTextSize(18);
            for (int i = 0; i < timeFlowUnitBtns.length; i++)
            {
                timeFlowUnitBtns[i].setTextSize(16);
            }
            for (int i = 0; i < toolbarBtns.length; i++)
            {
                toolbarBtns[i].setTextSize(14);
            }
        }

        TimeFlowUnitListener unitListener = new TimeFlowUnitListener();
        for (int i = 0; i < timeFlowUnitBtns.length; i++)
        {
            timeFlowUnitBtns[i].setHapticFeedbackEnabled(true);
            timeFlowUnitBtns[i].setOnClickListener(unitListener);
        }

        TimeFlowActionListener actionListener = new TimeFlowActionListener();
        for (int i = 0; i < timeFlowActionBtns.length; i++)
        {
            timeFlowActionBtns[i].setHapticFeedbackEnabled(true);
            timeFlowActionBtns[i].setOnClickListener(actionListener);
        }

        // chartView shares this Settings object.
        settings = new Settings(this, true);
        chartView.settings = settings;

        // handle a VIEW intent the activity was launched with
        Intent intent = getIntent();
        if (intent != null && intent.getAction() != null && intent.getAction().equals(Intent.ACTION_VIEW))
        {
            handleIntent(intent);
        }
        // handleIntent may already have read settings from the imported file, so the defaults are
        // read only when nothing was loaded.
        if (!settings.isSettingsLoaded())
        {
            settings.readFromDefaults();
        }

        // register for a context menu, only in certain app versions
        if (!SKY_WEEK && !PLUTO_SAFARI && !viewSettingsMode)
        {
            registerForContextMenu(chartView);
        }

        SkyChart.setTelescopeConnection(telescopePtr);

        installChartView(chartView);

        // A tap in the middle third of the status bar shows the selected object's info: on a
        // 900-px bar, an ACTION_UP between x = 300 and 600 counts. The listener consumes every
        // event.
        View.OnTouchListener statusListener = new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    float x1 = v.getWidth();
                    float x2 = event.getX();
                    if ((x2 > (x1 / 3)) && (x2 < (2 * x1 / 3)))
                    {
                        showStatusObjectInfo(true);
                    }
                }
                return true;
            }
        };

        statusBar.setOnTouchListener(statusListener);


        if (SKY_SAFARI_PLUS || SKY_SAFARI_PRO || STAR_SEEK || STELLA_ACCESS)
        {
            ObservingListsMgr.loadObservingLists();
            ObjectListMgr.loadHistory();
        }

        // Saved settings are loaded only in the full chart mode of flavours that have them, and
        // only once settings are loaded.
        if (!SKY_WEEK && !PLUTO_SAFARI && !viewSettingsMode && !skyWeekMode && !IS_SAT_APP && settings.isSettingsLoaded())
        {
            SavedSettingsMgr.loadSavedSettings(settings);
        }

        registerSensorListeners();

        readyToDraw = true;
        chartView.setNeedsDisplay();
        adjustUIForAppTheme();

        // FOR_KINDLE release builds run LicenseChecker_Kindle five seconds after startup.
        if (FOR_KINDLE && Utility.isReleaseBuild(this))
        {
            Runnable licenseCheckTask = new Runnable()
            {
                public void run()
                {
                    LicenseChecker_Kindle licenser = new LicenseChecker_Kindle();
                    licenser.checkLicense(SkySafariActivity.this);
                }
            };

            Utility.runAfterDelay(licenseCheckTask, 5000);
        }

        // check the license before doing any additional startup tasks
        if (FOR_CHROME || FOR_KINDLE || STAR_SEEK || STELLA_ACCESS || SKY_WEEK || PLUTO_SAFARI || viewSettingsMode || skyWeekMode || ELYSIUM)
        {
            // The listed flavours and modes skip the LVL check and run the post-license tasks now.
            doPostLicenseTasks();
        }
        else
        {
            licenseChecker = new LicenseChecker_LVL();
            licenseChecker.checkLicense(this);
        }

        if (IS_SAT_APP)
        {
            zoomInBtn.setVisibility(View.GONE);
            zoomOutBtn.setVisibility(View.GONE);
            flyInBtn.setVisibility(View.GONE);
            flyOutBtn.setVisibility(View.GONE);
            homeBtn.setVisibility(View.GONE);
        }

        if (SKY_WEEK || PLUTO_SAFARI || viewSettingsMode || skyWeekMode)
        {
            View v = findViewById(R.id.main_toolbar_content);
            v.setVisibility(View.GONE);

            if (SKY_WEEK)
            {
                zoomInBtn.setVisibility(View.GONE);
                zoomOutBtn.setVisibility(View.GONE);
            }
        }

        if (createdNewDocuments)
        {
            ObservingListsMgr.scanForObservingLists();
            SavedSettingsMgr.scanForSavedSettings();
        }

        if (!SKY_WEEK && !PLUTO_SAFARI && !viewSettingsMode && !skyWeekMode && AssetUpdater.assetsDownloaded(this))
        {
            doOrbitalElementCheck();
        }

        // start out with no highlighted list
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Clearing the applied name makes the first onResume reapply any stored highlighted list.
        editor.putString("CurrentHighlightedListName", "");
        editor.commit();

        // show quick help for SkyPortal once the assets are downloaded
        if (SKY_PORTAL && AssetUpdater.assetsDownloaded(this))
        {
            showCEQuickHelp();
        }

        if (SATELLITE_SAFARI)
        {
            AlertMgr.purgeOldAlerts();
        }

        // Applies the orientation-dependent sizes now. positionChartButtons runs again 500 ms
        // later, because it reads view widths and heights that are 0 before layout.
        onConfigurationChanged(getResources().getConfiguration());

        Runnable r = new Runnable()
        {
            public void run()
            {
                positionChartButtons();
            }
        };
        Utility.runAfterDelay(r, 500);

        // Tablets get status labels 1 px larger than their current size.
        if (isRunningOnTablet(this))
        {
            locationLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, locationLabel.getTextSize() + 1);
            dateTimeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, dateTimeLabel.getTextSize() + 1);
            statusInfoLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, statusInfoLabel.getTextSize() + 1);
        }

        if (SKY_PORTAL)
        {
            if (Telescope.isTelescopeOpen())
                SkyChart.setDrawNakedEyeObjectsOnly(false);
            else
                SkyChart.setDrawNakedEyeObjectsOnly(true);
        }

        if (STARRY_NIGHT_EDU)
        {
            blackView = new View(this);
            blackView.setBackgroundColor(Color.BLACK);
            // blackView is created here but not added to any parent.
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            blackView.setLayoutParams(lp);

            fadeInAnim = AnimationUtils.loadAnimation(this, R.anim.fade_in_500);
            fadeOutAnim = AnimationUtils.loadAnimation(this, R.anim.fade_out_500);

            skyGuideController = new SkyGuideController(this);

            // The layout listener and waitingForLayout let onLayoutChange open the sky guide after
            // the first layout.
            mainContentView.addOnLayoutChangeListener(this);
            waitingForLayout = true;

            cleanUpTempFiles();
        }

        // skyWeekMode caps the star magnitude at 7 and draws only Messier deep-sky objects.
        if (skyWeekMode)
        {
            if (SkyChart.getStarMagnitudeLimit() > 7.0f)
            {
                SkyChart.setStarMagnitudeLimit(7.0f);
            }
            SkyChart.setDrawMessierDeepSkyObjectsOnly(true);
        }

        // turn off the meridian line in SkyPortal
        if (SKY_PORTAL)
        {
            SkyChart.setDrawMeridianLine(false);
        }
    }    // true if app is paused

    // Create the context menu for MainActivity
    // This menu appears when a user presses and holds on the ChartView
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Builds the long-press menu for the selected object, ordering items with the running
        // counter i. Go To, in group 1, appears only with a scope open, in the flavours that have
        // observing lists.
        super.onCreateContextMenu(menu, v, menuInfo);

        chartView.showingContextMenu = true;

        // Create the context menu items
        int i = 0;
        SkyObjectID obj_id = SkyChart.getSelectedObjectID();
        String objName = SkyChart.getSkyObjectName(obj_id, false);
        menu.add(0, CONTEXT_OBJECT_INFO_ID, i, "Object Info for " + objName);
        i++;
        menu.add(0, CONTEXT_CENTER_ID, i, "Center " + objName);
        i++;
        if (SKY_SAFARI_PLUS || SKY_SAFARI_PRO || STAR_SEEK || STELLA_ACCESS) {
            menu.add(0, CONTEXT_ADD_TO_LIST_ID, i, "Add " + objName + " To Observing List");
            i++;
            if (Telescope.isTelescopeOpen())
                menu.add(1, CONTEXT_GOTO_ID, i, "Go To " + objName);
        }
    }

    /**
     * Turns the compass off and stops the timers before releasing the chart view and the LVL
     * checker.
     */
    protected void onDestroy() {
        super.onDestroy();
        turnCompassOff();
        stopTimers(false);
        chartView.onDestroy();
        if (licenseChecker != null)
            licenseChecker.onDestroy();
    }

    public void onDismiss(DialogInterface d) {
        if (d == currentDialog)
            currentDialog = null;
    }

    // This routine handles the keyboard events.  The menu key toggles the toolbar and the
    // d-pad keys move the chart center.  For the other keys, we call the handler in the
    // superclass.
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!SKY_WEEK && !PLUTO_SAFARI && !viewSettingsMode && !skyWeekMode && keyCode == KeyEvent.KEYCODE_MENU) {
            chartView.setNeedsDisplay();
            View v = findViewById(R.id.main_toolbar_content);
            v.setVisibility(v.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            double lonNew = 0.0, latNew = 0.0;
            MutableDouble lonCenter = new MutableDouble();
            MutableDouble latCenter = new MutableDouble();
            SkyChart.getChartCenter(lonCenter, latCenter);
            // Each d-pad press moves the center by a sixtieth of the field: left and right by the
            // width angle, up and down by the width angle × height/width. A 60° field moves 1°
            // sideways, and on a 1000 × 500 view it moves 0.5° up or down.
            final double fov = SkyChart.getFieldAngle();
            final double vFov = fov * ((double) chartView.getHeight() / (double) chartView.getWidth());

            // move by a sixtieth of the field of view per key press
            final double frac = 1.0 / 60.0;
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                // In horizon coordinates, left and right move longitude in the opposite
                // direction to the other coordinate systems. The right-arrow branch mirrors this.
                if (SkyChart.getCoordinates() == kHorizon)
                    lonNew = lonCenter.value - fov * frac;
                else
                    lonNew = lonCenter.value + fov * frac;
                latNew = latCenter.value;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (SkyChart.getCoordinates() == kHorizon)
                    lonNew = lonCenter.value + fov * frac;
                else
                    lonNew = lonCenter.value - fov * frac;
                latNew = latCenter.value;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                lonNew = lonCenter.value;
                latNew = latCenter.value + vFov * frac;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                lonNew = lonCenter.value;
                latNew = latCenter.value - vFov * frac;
            }
            // Longitude wraps around, and latitude is clipped at the poles, so repeated up presses
            // stop at +90°.
            lonNew = AstroLib.Mod2Pi(lonNew);
            latNew = Utility.CLIP(latNew, -Math.PI / 2, Math.PI / 2);
            synchronized (chartView.renderer) {
                SkyChart.setChartCenter(lonNew, latNew);
                centerCoordsChanged();
                chartView.setNeedsDisplay();
            }
        } else
            return super.onKeyDown(keyCode, event);
        return true;
    }

    /**
     * Acts only on the first layout after onCreate. It opens the sky guide unless the guide was
     * hidden at the last pause, as recorded under LessonsHidden.
     */
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (waitingForLayout) {
            waitingForLayout = false;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            boolean wasHidden = prefs.getBoolean("LessonsHidden", false);
            if (!wasHidden && skyGuideController.skyGuideView.getParent() == null)
                toggleSkyGuide();
        }
    }

    /**
     * Saves state and quiets the activity. Full-chart flavours save settings and history, sensors
     * are released and time flow stops. Satellite apps reset to perspective 1 and keep their
     * timers running; other apps stop them. STARRY_NIGHT_EDU records whether the guide was hidden.
     */
    protected void onPause() {
        paused = true;
        chartView.onPause();

        if (IS_SAT_APP) {
            chartView.setChartPerspective(1);
        }

        if (!SKY_WEEK && !PLUTO_SAFARI && !skyWeekMode && !viewSettingsMode) {
            settings.saveToDefaults();
            ObjectListMgr.saveHistory();
        }
        unregisterSensorListeners();
        if (timeFlowTimerRunning) {
            timeFlowStop();
        }
        // paused is already true, so updateChart returns at once in non-satellite apps; satellite
        // apps get a final real-time update.
        updateChart();
        if (!IS_SAT_APP) {
            stopTimers(false);
        }

        if (STARRY_NIGHT_EDU) {
            boolean wasHidden = skyGuideController.skyGuideView.getParent() == null;
            SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor ed = defaultPrefs.edit();
            ed.putBoolean("LessonsHidden", wasHidden);
            ed.commit();
        }

        super.onPause();
    }

    /**
     * Restores a running chart. It rereads defaults except on the first resume or in view-settings
     * mode, restarts timers and sensors, runs the pending onResumeAction once, and reapplies the
     * theme and highlighted list if preferences changed while away. Everything depends on
     * hasSDCard, since onCreate stops early without storage.
     */
    protected void onResume() {
        super.onResume();
        if (hasSDCard) {
            Intent intent = getIntent();
            // Reads the flag from the launch intent; this local shadows the field of the same
            // name.
            boolean viewSettingsMode = false;
            if (intent != null)
                viewSettingsMode = intent.getBooleanExtra("ViewSettingsMode", false);
            if (!justCreated && !viewSettingsMode)
                settings.readFromDefaults();
            justCreated = false;

            chartView.onResume();
            if (scopeController != null)
                scopeController.onResume();

            paused = false;
            setupAllowRotation();
            SkyChart.setNeedsComputation(true);
            timeDateChanged();
            locationChanged();
            restartTimers();    // resume TimeFlow if needed, start real time if needed, etc.
            registerSensorListeners();
            // timeFlowStart checks its running flag, so this second start after restartTimers has
            // no further effect.
            if (timeFlowSign != 0)
                timeFlowStart();

            if (settings.isShowFPS())
                fpsLabel.setVisibility(View.VISIBLE);
            else
                fpsLabel.setVisibility(View.GONE);

            showHUDIndicator(settings.isShowHUDAlways() || compassOn);
            updateHUD();

            // do the pending resume action
            switch (onResumeAction) {
                case NO_ACTION:
                    break;    // no action
                case CENTER_OBJECT_ACTION:    // center selected object
                    centerSelectedObject();
                    break;
                case GOTO_OBJECT_ACTION:
                    slewScope();
                    break;
                case ALIGN_OBJECT_ACTION:
                    alignScopeWithConfirm();
                    break;
                case ORBIT_OBJECT_ACTION:
                    orbitModeTapped();
                    break;
                default:
                    break;
            }
            setOnResumeAction(NO_ACTION);
            setPopToActivity(null);
            // Hiding and reshowing currentDialog displays again a dialog that was open when the
            // activity paused.
            if (currentDialog != null) {
                currentDialog.hide();
                currentDialog.show();
            }

            // Restore the app theme (if necessary)
            int newAppTheme;
            SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
            newAppTheme = defaultPrefs.getInt("AppTheme", kOnyxAppTheme);
            if (newAppTheme != getAppTheme()) {
                setAppTheme(newAppTheme);
                adjustUIForAppTheme();
            }

            String newHiName = defaultPrefs.getString("HighlightedListName", "");
            String oldHiName = defaultPrefs.getString("CurrentHighlightedListName", "");
            if (!newHiName.equals(oldHiName)) {    // if highlighted list has changed outside this activity, set the current highlighted list name
                SkyChart.setDrawHilitedObjectCircles(true);
                SkyChart.setDrawHilitedObjectLabels(true);
                if (newHiName.length() == 0) {
                    SkyChart.setHilitedObjects(null, 0);
                    hasCurrentList = false;
                } else {
                    // A list name that now yields no objects is treated as deleted: the stored
                    // name is cleared and highlighting is turned off.
                    ObjectList objectList = getListForName(newHiName);
                    if (objectList.count <= 0) {    // list has gone away, clear out saved name and turn off list toggle button
                        SharedPreferences.Editor ed = defaultPrefs.edit();
                        ed.putString("HighlightedListName", "");
                        ed.commit();
                        SkyChart.setHilitedObjects(null, 0);
                        hasCurrentList = false;
                        newHiName = "";
                    } else {
                        SkyChart.setHilitedObjects(objectList.skyObjectIDs, objectList.count);
                        hasCurrentList = true;
                    }
                }
                SharedPreferences.Editor ed = defaultPrefs.edit();
                ed.putString("CurrentHighlightedListName", newHiName);
                ed.commit();    // remember name of the highlighted list
                if (!PLUTO_SAFARI)
                    currentListBtn.setVisibility(hasCurrentList && !SkyChart.inOrbitMode() ? View.VISIBLE : View.GONE);
                positionChartButtons();
            }
            // Refreshes which scope sub-view shows, since the scope type may have changed in
            // settings.
            if (scopeControlView.getVisibility() == View.VISIBLE)
                adjustScopeConnectView();
        }
    }

    /**
     * Opens search only when no asset download is running. Returning false tells the system not to
     * start its own search UI.
     */
    public boolean onSearchRequested() {
        if (AssetUpdater.downloadingCnt() == 0)
            showSearch();
        return false;
    }

    // Puts the chart into orbit mode around the given object.
    // If newHomeObjectID is NULL, then just put the chart in normal mode.
    public void orbitMode(SkyObjectID newHomeObjectID, boolean skyObjectIDLocked, double altitude, double latitude, double longitude) {
        // With a home object, switches to a stereographic ecliptic view, sets the home object,
        // lock and offset, and replaces the saved selection with an empty ID. A null ID turns
        // orbit off and restores the stereomonic projection. Satellite apps leave the HUD buttons
        // alone.
        if (!SkyObjectID.isNullSkyObjectID(newHomeObjectID)) {
            oldSelectedObjID = new SkyObjectID();
            oldSelectedObjLocked = false;

            SkyChart.setProjection(kStereographic);
            SkyChart.setCoordinates(kEcliptic);
            SkyChart.setHomeObjectID(newHomeObjectID);
            SkyChart.setHomeObjectLocked(skyObjectIDLocked);
            // Set the offset of the Home view from the object.
            SkyChart.setHomeOffset(longitude, latitude, altitude);
        } else {
            // Turn off Home view
            SkyChart.setHomeObjectID(null);
            SkyChart.setProjection(kStereomonic);
        }
        SkyChart.setNeedsComputation(true);

        if (!IS_SAT_APP) {
            int vis = SkyObjectID.isNullSkyObjectID(newHomeObjectID) ? View.GONE : View.VISIBLE;
            flyInBtn.setVisibility(vis);
            flyOutBtn.setVisibility(vis);
            homeBtn.setVisibility(vis);

            // Turn on/off zoom in/out buttons
            vis = SkyObjectID.isNullSkyObjectID(newHomeObjectID) ? View.VISIBLE : View.GONE;
            zoomInBtn.setVisibility(vis);
            zoomOutBtn.setVisibility(vis);
        }
    }

    /**
     * Runs before entering orbit. It saves the chart center in degrees, swaps settings sets with
     * swapSSSettings (transitionOrbitMode swaps them back), switches projection and coordinates,
     * and closes the scope controls and compass, which cannot be used in orbit mode.
     */
    private void orbitModePrepare() {
        settings.setSsSaveDisplayCenterLon(AstroLib.RAD_TO_DEG(SkyChart.getCenterLongitude()));
        settings.setSsSaveDisplayCenterLat(AstroLib.RAD_TO_DEG(SkyChart.getCenterLatitude()));
        settings.swapSSSettings();

        SkyChart.setProjection(kStereographic);
        SkyChart.setCoordinates(kEcliptic);

        if (scopeControlView.getVisibility() == View.VISIBLE)
            toggleScopeControl(false);

        if (compassOn)
            toggleCompass(false);
    }

    /**
     * Starts orbiting the selected object, unless a scope is connected or the object cannot be a
     * home object. From normal mode it first remembers the selection and prepares; already in
     * orbit, it just pans to the new object. orbitBtn stays disabled until transitionOrbitMode
     * runs.
     */
    public void orbitModeTapped() {
        if (Telescope.isTelescopeOpen()) {
            Utility.showAlert(this, "You can't orbit an object while connected to a telescope.", null);
            return;
        }

        SkyObject obj = SkyChart.getHomeObject();
        SkyObjectID objID = SkyChart.getSelectedObjectID();
        if (SkyChart.canBeHomeObjectID(objID)) {
            if (obj == null) {
                // if not yet in orbit mode, save what object is to be returned to.
                oldSelectedObjID = SkyChart.getSelectedObjectID();
                oldSelectedObjLocked = SkyChart.getSelectedObjectLocked();
                orbitModePrepare();
            }
            objID = SkyChart.getSelectedObjectID();
            settings.setHomeObjectID(objID);
            orbitBtn.setEnabled(false);
            chartView.startPanToSelectedObject(objID, settings.isShowAnimation());
        } else {
            obj = SkyChart.getSelectedObject();
            if (obj == null)
                return;
            String objName = SkyChart.getSkyObjectName(obj.cSkyObjectPtr, false);
            Utility.showAlert(this, objName,
                    "You cannot orbit this object.  Only solar system objects and bright or nearby stars may be orbited.",
                    null);
        }
    }

    /**
     * Replaces the chart with a VideoView behind a black fade, in the same sequence as
     * showImageInChart. The movie starts at full black, and onFinished runs after the fade-out.
     */
    public void playMovieInChart(final String urlStr, final Runnable onFinished) {
        skyGuideBtn.setEnabled(false);
        chartViewHolder.addView(blackView);
        blackView.setAlpha(1.0f);
        fadeInAnim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                blackView.setAlpha(1.0f);
                removeImageInChart(false);
                removeMovieInChart(false);
                MediaController mediaController = new MediaController(SkySafariActivity.this);
                videoView = new VideoView(SkySafariActivity.this);
                videoView.setLayoutParams(chartView.getLayoutParams());
                chartView.setVisibility(View.GONE);
                // Index 0 puts the video below the fade overlay while the chart is hidden.
                chartViewHolder.addView(videoView, 0);
                videoView.setOnCompletionListener(SkySafariActivity.this);
                videoView.setMediaController(mediaController);
                mediaController.setAnchorView(videoView);
                videoView.setVideoPath(urlStr);
                videoView.start();

                blackView.startAnimation(fadeOutAnim);
            }
        });
        fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                blackView.setAlpha(0.0f);
                chartViewHolder.removeView(blackView);
                skyGuideBtn.setEnabled(true);
                if (onFinished != null)
                    onFinished.run();
                hideButtonsAndTimeFlow();
            }
        });
        blackView.startAnimation(fadeInAnim);
    }

    // Set the bottom margin of the chartButtons subview so that the buttons on the bottom
    // of the screen can be seen when the timeFlow view is active.
    // When chart buttons would hide zoom out or other important buttons, put them above
    // the telescope control buttons and restrict the height of the view such that the user
    // can still see and perform map control.
    public void positionChartButtons() {
        final int kDefaultMargin = 20, kReducedMargin = 20;

        RelativeLayout.LayoutParams params;
        int bottomMargin = kDefaultMargin, newHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (scopeControlView.getVisibility() == View.VISIBLE) {
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // rem is the width beside the scope panel. With a 1080-px screen, a 900-px panel and
            // 100-px zoom buttons, rem = 180 is less than 2 × 100 + 20 = 220, so the chart buttons
            // are lifted above the panel.
            int rem = size.x - scopeControlView.getWidth();

            // if the space beside the scope control is too narrow for the zoom buttons
            int zoomWidth = zoomInBtn.getWidth();
            boolean smallerScope = rem < 2 * zoomWidth + kReducedMargin;
            // if the slew rate panel is visible
            int slewRateHeight = 0;
            View view = scopeController.getSlewRatePanel();
            if (view.getVisibility() == View.VISIBLE) {
                slewRateHeight = view.getHeight();
                // A panel not yet laid out reports height 0, so it is measured instead.
                if (slewRateHeight == 0) {
                    view.measure(1000, 1000);
                    slewRateHeight = view.getMeasuredHeight();
                }
                slewRateHeight += 5;    // Kludge UI Tweak
            }
            if (smallerScope) {
                bottomMargin = scopeControlView.getHeight();
                if (hasCurrentList)
                    newHeight = 70 + slewRateHeight;    // Kludge UI Tweak
            } else {
                if (hasCurrentList)
                    newHeight = 70 + scopeControlView.getHeight() + slewRateHeight;    // Kludge UI Tweak
            }
        } else {
            if (timeFlowView.getVisibility() == View.VISIBLE) {
                bottomMargin = timeFlowView.getHeight();
            }
        }
        // newHeight stays WRAP_CONTENT unless a highlighted list needs room. requestLayout applies
        // the new margin and height.
        params = (RelativeLayout.LayoutParams) chartButtons.getLayoutParams();
        params.setMargins(0, 0, 0, bottomMargin);
        params.height = newHeight;
        chartViewHolder.requestLayout();
    }

    // Put ourselves into the list of sensor observers
    private void registerSensorListeners() {
        // Uses the faster game rate while the compass is on and the normal rate otherwise.
        // toggleCompass registers again after each change.
        sensorFusion.registerListeners(compassOn ? SensorManager.SENSOR_DELAY_GAME : SensorManager.SENSOR_DELAY_NORMAL);
    }

    // Remove the imageView and video Views from the chart views.
    public void removeImageInChart(boolean animated) {
        // Removes and forgets the image view; does nothing when none is shown.
        if (imageView != null) {
            chartViewHolder.removeView(imageView);
            imageView = null;
        }
    }

    public void removeMovieInChart(boolean animated) {
        if (videoView != null) {
            chartViewHolder.removeView(videoView);
            videoView = null;
        }
    }

    // Restart the timers that the current state needs, unless a live adjustment is in progress.
    public void restartTimers() {
        if (doingLiveAdjust)
            return;
        showHUDIndicator(settings.isShowHUDAlways() || compassOn);
        if (settings.isRealTime())
            startUpdateTimer();
        if (timeFlowSign != 0)
            timeFlowStart();
        if ((SKY_SAFARI_PLUS || SKY_SAFARI_PRO || SKY_PORTAL || STAR_SEEK || STELLA_ACCESS) && isTelescopeOpen())
            startScopeTimer();
        // A selected meteor shower needs the 100-ms redraw timer.
        SkyObject obj = SkyChart.getSelectedObject();
        if (obj != null) {
            if (obj.getType(obj.cSkyObjectPtr) == SkyObject.TYPE_METEOR_SHOWER) {
                startMeteorShowerTimer();
            }
        }
    }

    // Set the color used for the HUD labels
    public void setHudColor(int hudTextColor) {
        centerCoordsLabel.setTextColor(hudTextColor);
        fovLabel.setTextColor(hudTextColor);
        fpsLabel.setTextColor(hudTextColor);
    }

    // Enables or disables automatic Daylight Saving Time
    public void setAutoDST(boolean newIsAutoDST) {
        // Automatic mode picks the daylight rule for the current location; turning it off sets
        // AA_DLST_NONE. The date label is reformatted either way.
        if (newIsAutoDST) {
            final int dstRule = SkyChart.daylightTimeRuleForLocation(SkyChart.getLongitude(), SkyChart.getLatitude());
            SkyChart.setDaylightTimeRule(dstRule);
        } else
            SkyChart.setDaylightTimeRule(AA_DLST_NONE);
        timeDateChanged();
    }

    // Sets the chart perspective and shows or hides the HUD labels to match.
    public void setChartPerspective(int newPerspective) {
        // Perspective 1 is the sky view, the only one with HUD labels and sensors; the other
        // perspectives hide the labels and release the sensors.
        settings.setChartPerspective(newPerspective);
        chartView.setChartPerspective(newPerspective);
        chartView.setNeedsDisplay();
        if (newPerspective == 1) {
            updateHUD();
            centerCoordsLabel.setVisibility(View.VISIBLE);
            fovLabel.setVisibility(View.VISIBLE);
            registerSensorListeners();
        } else {
            centerCoordsLabel.setVisibility(View.GONE);
            fovLabel.setVisibility(View.GONE);
            unregisterSensorListeners();
        }
        if (SkyChart.inOrbitMode())
            updateOrbitModePositionInfo();
        else
            locationChanged();
    }

    // Sets the current Julian date/time.
    public void setJulianDate(double newJD) {
        // Update the current julian date in the chart object and the telescope object.
        SkyChart.setJulianDate(newJD);
        // The telescope gets the same date, so its coordinate conversions match the chart.
        SkyChart.setNeedsComputation(true);
        Telescope.setJulianDate(newJD);
        timeDateChanged();
    }

    // Highlights the time flow unit button with the given index.
    public void setSelectedTimeFlowIndex(int newFlowIndex) {
        // Highlights one unit button with a translucent color and clears the rest. An index that
        // matches no button, such as -1, clears all of them.
        if (timeFlowView != null) {
            for (int i = 0; i < timeFlowUnitBtns.length; i++) {
                Button b = timeFlowUnitBtns[i];
                if (i == newFlowIndex)
                    b.setBackgroundColor(0x3000A8FF);
                else
                    b.setBackgroundColor(0x0);
            }
        }
    }

    // Sets the current speed multiplier for the time flow GUI.
    public void setTimeFlowMultiplierStr(String newFlowStr) {
        // These flavours have no multiplier button, and timeFlowMultiplierBtn is null for them.
        if (SKY_SAFARI_LITE || SKY_PORTAL || IS_SAT_APP)
            return;

        synchronized (chartView.renderer) {
            timeFlowMultiplierBtn.setText(newFlowStr);
            // Recomputes the animation step from the multiplier in settings, so a running flow
            // uses it on its next tick.
            SkyChart.setAnimationTimeStep(timeFlowAmt(settings.getTimeFlowIndex()));
            chartView.setNeedsDisplay();
        }
    }

    // This routine sets the orientation of the application depending on the setting of the
    // "allowRotation" field in the application settings.
    public void setupAllowRotation() {
        if (STARRY_NIGHT_EDU) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            boolean alignScope = false;
            if (settings.getScopeType() == ScopeType.CELESTRON_AUX && scopeControlCEAlignView != null) {
                alignScope = scopeControlCEAlignView.getVisibility() == View.VISIBLE;
            }
            // Rotation stays free only when settings allow it and no CELESTRON_AUX align view is
            // showing.
            if (!alignScope && settings.isAllowRotation())
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            else {
                // Lock the screen orientation in its current orientation
                WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                Display display = windowManager.getDefaultDisplay();
                int rotation = display.getRotation();
                Configuration config = getResources().getConfiguration();
                int iOrientation;
                // Maps the current rotation to a fixed orientation. In landscape, rotation 0 or 90
                // gives LANDSCAPE and anything else REVERSE_LANDSCAPE; in portrait, 0 or 270 gives
                // PORTRAIT and anything else REVERSE_PORTRAIT.
                if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90)
                        iOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    else
                        iOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                } else {
                    if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_270)
                        iOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    else
                        iOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                }
                setRequestedOrientation(iOrientation);
            }
        }
    }

    /**
     * SATELLITE_SAFARI opens its own search activity, ELYSIUM goes straight to its fixed satellite
     * list at row 0, and every other flavour opens SearchActivity.
     */
    private void showSearch()
    {
        chartView.setNeedsDisplay();

        if (SATELLITE_SAFARI) {
            Intent intent = new Intent(getBaseContext(), com.lorratia.skysafari.SearchActivitySat.class);
            startActivity(intent);
        }
        else if (ELYSIUM) {
            String    listName = "Elysium Satellites";
            ObjectList data    = ObjectListMgr.getList(listName, settings);
            int        index   = 0;
            Intent    intent  = new Intent(this.getBaseContext(), com.lorratia.skysafari.ObjectListActivity.class);
            intent.putExtra("ObjectList", data);
            intent.putExtra("SearchRow", index);
            startActivity(intent);
        }
        else {
            Intent intent = new Intent(this.getBaseContext(), com.lorratia.skysafari.SearchActivity.class);
            startActivity(intent);
        }
    }

    private void showObjectInfo()
    {
        chartView.setNeedsDisplay();

        Intent intent = new Intent(getBaseContext(), com.lorratia.skysafari.ObjectInfoActivity.class);
        startActivity(intent);
    }

    private void showSkyWeek()
    {
        Intent intent = new Intent(this, com.lorratia.skysafari.SkyWeekActivity.class);
        startActivity(intent);
    }

    /**
     * Opens the highlighted list. A .skylist name is looked up among the observing lists and any
     * other name among ObjectListMgr's titles, and the row found is passed to the activity. A name
     * found in neither does nothing.
     */
    private void showCurrentList()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String listName = prefs.getString("HighlightedListName", "");
        if (listName.length() > 0) {
            if (listName.endsWith(".skylist")) {
                // Observing list file
                int row = -1;
                ArrayList<ObservingListInfo> lists = ObservingListsMgr.getObservingLists();
                for (int i = 0; i < lists.size(); i++) {
                    ObservingListInfo info = lists.get(i);
                    if (info.filename.equals(listName)) {
                        row = i;
                        break;
                    }
                }
                if (row >= 0) {
                    Intent intent = new Intent(getBaseContext(), com.lorratia.skysafari.ObservingListActivity.class);
                    intent.putExtra(ObservingListActivity.LIST_INDEX_KEY, row);
                    intent.putExtra("SearchRow", row);
                    startActivity(intent);
                }
            }
            else {
                // Other list
                int row = -1;
                String[] titles = ObjectListMgr.getTitlesOfLists();
                for (int i = 0; i < titles.length; i++) {
                    if (titles[i].equals(listName)) {
                        row = i;
                        break;
                    }
                }
                if (row >= 0) {
                    ObjectList data = ObjectListMgr.getList(listName, settings);
                    Intent intent = new Intent(getBaseContext(), com.lorratia.skysafari.ObjectListActivity.class);
                    intent.putExtra("ObjectList", data);
                    intent.putExtra("SearchRow", row);
                    intent.putExtra("ShowSettings", true);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * ELYSIUM shows Main.html from the zipped assets in WebViewActivity, with the CSS suffix
     * appended; the other flavours open HelpMainActivity.
     */
    private void showHelp()
    {
        chartView.setNeedsDisplay();

        if (ELYSIUM) {
            String urlStr = "file:///zip_asset/Help/Main.html" + Utility.getCSSFileString();
            Intent intent = new Intent(this.getBaseContext(), com.lorratia.skysafari.WebViewActivity.class);
            intent.putExtra(WebViewActivity.URL_EXTRA, urlStr);
            startActivity(intent);
        }
        else {
            Intent intent = new Intent(getBaseContext(), com.lorratia.skysafari.HelpMainActivity.class);
            startActivity(intent);
        }
    }

    private void showSettings()
    {
        chartView.setNeedsDisplay();

        if (! SATELLITE_SAFARI) {
            Intent intent = new Intent(getBaseContext(), com.lorratia.skysafari.SettingsMainActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getBaseContext(), com.lorratia.skysafari.SettingsMainActivitySat.class);
            startActivity(intent);
        }
    }

    public void showSkyCube()
    {
        Intent intent = new Intent(getBaseContext(), com.lorratia.skysafari.WebViewActivity.class);
        intent.putExtra(WebViewActivity.URL_EXTRA, "http://www.vendor.example/skycube/mobile/");
        intent.putExtra(WebViewActivity.TITLE_EXTRA, "SkyCube");
        startActivity(intent);
    }

    /**
     * Adds the fragment over the main content and onto the back stack, so onBackPressed pops it.
     */
    public void showTonightAtAGlance()
    {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        TonightAtAGlanceFragment fragment = new TonightAtAGlanceFragment();
        fragmentTransaction.add(R.id.mainContentView, fragment);
        fragmentTransaction.addToBackStack("TonightAtAGlance");
        fragmentTransaction.commit();
    }

    /**
     * For SKY_PORTAL with downloaded assets, shows the quick-start page once; the shown flag is
     * stored right after the page is launched.
     */
    public void showCEQuickHelp()
    {
        if (SKY_PORTAL && AssetUpdater.assetsDownloaded(this)) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            boolean shownHelp = prefs.getBoolean("QuickCEHelpShown", false);
            if (!shownHelp) {
                String urlStr = "file:///zip_asset/Help/Quick Start.html";
                urlStr += Utility.getCSSFileString();

                Intent intent = new Intent(getBaseContext(), com.lorratia.skysafari.WebViewActivity.class);
                intent.putExtra(WebViewActivity.URL_EXTRA, urlStr);
                startActivity(intent);

                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("QuickCEHelpShown", true);
                editor.commit();
            }
        }
    }

    /**
     * Shows or hides the HUD labels. Hiding uses INVISIBLE, so the layout keeps their space. It is
     * skipped for non-sky perspectives in satellite apps and during live adjustment, and it acts
     * only when centerCoordsLabel's visibility has to change.
     */
    public void showHUDIndicator(boolean showIt)
    {
        if (IS_SAT_APP && chartView.getChartPerspective() != 1)
            return;
        if (doingLiveAdjust)
            return;

        if (showIt && (centerCoordsLabel.getVisibility() != View.VISIBLE)) {
            centerCoordsLabel.setVisibility(View.VISIBLE);
            fovLabel.setVisibility(View.VISIBLE);
            fpsLabel.setVisibility(settings.isShowFPS() ? View.VISIBLE : View.INVISIBLE);
        }
        else if (!showIt && (centerCoordsLabel.getVisibility() == View.VISIBLE)) {
            centerCoordsLabel.setVisibility(View.INVISIBLE);
            fovLabel.setVisibility(View.INVISIBLE);
            fpsLabel.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Without a scope, shows the selected object's name and description in the status bar and
     * flips back after four seconds if they are still showing. With a scope and a status-bar tap,
     * it calls scopeController.targetTapped.
     */
    public void showStatusObjectInfo(boolean statusBarTapped)
    {
        if (! Telescope.isTelescopeOpen()) {
            String[] objDescStr = new String[1];
            SkyObjectID objID = SkyChart.getSelectedObjectID();
            if (objID != null) {
                SkyChart.getSkyObjectDescription(objID, objDescStr, true, ! isRunningOnTablet(this), false);
                String objNameStr = SkyObject.nameForObject(SkyChart.getCSkyChartPtr(), objID, true);
                statusInfoLabel.setText(String.format("%s - %s", objNameStr, objDescStr[0]));
            }
            else
                statusInfoLabel.setText("No object selected");

            // Only the first call while the labels show schedules the flip-back; a repeat call
            // within the four seconds just updates the text.
            if (statusBar.getCurrentView() != statusInfoLabel) {
                statusBar.showNext();

                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        if (statusBar.getCurrentView() == statusInfoLabel)
                            statusBar.showNext();
                    }
                };
                Utility.runAfterDelay(r, 4000);
            }
        }
        else if (statusBarTapped) {
            scopeController.targetTapped();
        }
    }

    /**
     * Swaps the chart for an image behind a black fade. At full black, the old image or movie is
     * removed and the new image added. When the fade-out ends, the guide button is re-enabled, r
     * runs and the overlay buttons are hidden. Paths containing /zip_asset/ are read from the OBB
     * expansion file; others are local files.
     */
    public void showImageInChart(final String urlString, final Runnable r)
    {
        skyGuideBtn.setEnabled(false);

        chartViewHolder.addView(blackView);
        blackView.setAlpha(1.0f);

        // Setup animation listeners
        Animation.AnimationListener fadeInListener = new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                blackView.setAlpha(1.0f);

                removeImageInChart(false);
                removeMovieInChart(false);

                imageView = new ImageView(SkySafariActivity.this);
                imageView.setBackgroundColor(Color.BLACK);
                if (urlString.contains("/zip_asset/")) {
                    String path = Utility.stripZip_Asset(urlString);
                    AssetFileDescriptor afd = Utility.getOBBFileDescriptor(path);
                    try {
                        InputStream is = afd.createInputStream();
                        Bitmap bm = BitmapFactory.decodeStream(is);
                        imageView.setImageBitmap(bm);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    final Uri uri = Uri.fromFile(new File(urlString));
                    imageView.setImageURI(uri);
                }

                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // childCount - 1 places the image just below blackView, which was added last, and
                // above the chart.
                int index = chartViewHolder.getChildCount() - 1;
                chartViewHolder.addView(imageView, index, params);
                chartViewHolder.requestLayout();

                chartView.setVisibility(View.GONE);

                Utility.colorize(imageView, true, false);

                blackView.startAnimation(fadeOutAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };

        Animation.AnimationListener fadeOutListener = new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                blackView.setAlpha(0.0f);
                chartViewHolder.removeView(blackView);

                skyGuideBtn.setEnabled(true);

                if (r != null)
                    r.run();

                hideButtonsAndTimeFlow();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };

        fadeInAnim.setAnimationListener(fadeInListener);
        fadeOutAnim.setAnimationListener(fadeOutListener);
        blackView.startAnimation(fadeInAnim);
    }

    /**
     * Slews to the chart center when slewToChartCenter is set; otherwise to the selected object,
     * asking for confirmation first if it is the Sun. For the Sun it returns 0 at once, and the
     * slew, if confirmed, happens in the dialog callback.
     */
    public int slewScope()
    {
        int result = 0;
        if (! slewToChartCenter) {
            SkyObjectID selectedObjID = SkyChart.getSelectedObjectID();
            if (SkyObjectID.isSunSkyObjectID(selectedObjID)) {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int whichBtn)
                    {
                        // Only slew if the "Go to Sun" button was clicked
                        if (whichBtn != DialogInterface.BUTTON_POSITIVE)
                            return;

                        slewScopeWithoutWarning();
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("WARNING");
                builder.setMessage("Viewing the Sun without proper equipment can be dangerous.  Are you sure you want to go to the Sun?");
                builder.setNegativeButton("Cancel", listener);
                builder.setPositiveButton("Go to Sun", listener);
                AlertDialog alert = builder.create();
                alert.show();
                Utility.colorizeDialog(alert);
            }
            else
                result = slewScopeWithoutWarning();
        }
        else {
            // Slew to chart center
            result = slewScopeWithoutWarning();
        }
        return result;
    }

    /**
     * Computes the target direction, converts it to RA/Dec, refuses targets below the horizon and
     * sends the slew. Returns the Telescope error code; with no selected object it returns 0
     * without slewing. Listed errors get an alert and the error sound; others are only returned.
     */
    public int slewScopeWithoutWarning()
    {
        int err = 0;

        MutableDouble x = new MutableDouble();
        MutableDouble y = new MutableDouble();
        MutableDouble z = new MutableDouble();

        MutableDouble ra = new MutableDouble();
        MutableDouble dec = new MutableDouble();

        if (slewToChartCenter) {
            XYZ xyz = new XYZ();
            SkyChart.getChartCenter(xyz);
            x.value = xyz.x;
            y.value = xyz.y;
            z.value = xyz.z;
        }
        else {
            SkyObject skyObject = SkyChart.getSelectedObject();
            if (skyObject == null)
                return err;

            SkyChart.computeObjectEphemeris(skyObject.cSkyObjectPtr);
            skyObject.getDirection(skyObject.cSkyObjectPtr, x, y, z);
        }

        AstroLib.AAXYZToSpherical(x.value, y.value, z.value, ra, dec, null);

        // check object's altitude to see if it's above the horizon
        MutableDouble az = new MutableDouble();
        MutableDouble alt = new MutableDouble();
        Telescope.fundamental2Horizon(ra.value, dec.value, az, alt);
        // An altitude below 0 is treated as below the horizon without asking the scope.
        if (alt.value < 0.0) {
            err = Telescope.TEL_BELOW_HORIZON_ERROR;
        }
        else {
            err = Telescope.slewTelescope(ra.value, dec.value);
        }

        if (err == Telescope.TEL_NO_ERROR) {
            // Only the simulator (NO_TELESCOPE) plays the go-to sound on success.
            if (Telescope.getTelescopeType() == ScopeType.NO_TELESCOPE) {
                // play 'GOTO' sound for simulator slew command
                Utility.playSound(this, SCOPE_GOTO_SND, 1.0f, settings);
            }
        } else {
            String errMsg = null;
            if(err == Telescope.TEL_UNIMPLEMENTED_ERROR) {
                errMsg = "Your scope doesn't support this command.  Use the scope's hand controller to slew the scope instead.";
            } else if(err == Telescope.TEL_BELOW_HORIZON_ERROR) {
                errMsg = "The scope can't slew to the target coordinates because they are below the horizon.";
            } else if(err == Telescope.TEL_UNREACHABLE_ERROR) {
                errMsg = "The scope can't slew to the target coordinates because they are out of reach of the mount.";
            } else if (err == Telescope.ELDARIX_RA_ERROR ||
                       err == Telescope.ELDARIX_DEC_ERROR) {
                errMsg = "The scope can't slew to the target coordinates because they are invalid";
            }

            if (errMsg != null) {
                Utility.showAlert(this, "Command Failure", errMsg, null);
                Utility.playSound(this, SCOPE_ERROR_SND, 1.0f, settings);
            }
        }

        return err;
    }

    // Opens the telescope connection; runs off the UI thread and finishes on it
    public void startConnectingScope()
    {
        double longitude = SkyChart.getLongitude();
        double latitude = SkyChart.getLatitude();
        double jd = SkyChart.getJulianDate();
        double timeZone = SkyChart.getTimeZone();
        boolean useDaylightSaving = SkyChart.isDaylightTime();
        int scopeType = settings.getScopeType();

        // Daylight time is folded into the zone value by adding 1/24.
        Telescope.setLonLatZone(longitude, latitude, useDaylightSaving ? timeZone + (1.0 / 24.0) : timeZone);
        Telescope.setJulianDate(jd);
        Telescope.setTelescopeType(scopeType);
        Telescope.setTelescopeMountType(settings.getScopeMountType());

        if (settings.isScopeQueryEncoderTicks()) {
            // These lines force a read of the scope's encoder ticks settings
            Telescope.setAzmEncoderStepsPerRev(0);
            Telescope.setAltEncoderStepsPerRev(0);
        }
        else {
            Telescope.setAzmEncoderStepsPerRev(settings.getScopeRAEncoderTicksPerRev());
            Telescope.setAltEncoderStepsPerRev(settings.getScopeDecEncoderTicksPerRev());
        }

        // Comm method 0 clears the IP address. CELESTRON_AUX uses an auto-detected or saved
        // address when an access point is used, or a fixed default address otherwise, on port 2000
        // with keep-alive. Other types use the configured address and port, optionally replaced by
        // auto-detection.
        if (settings.getScopeCommMethod() == 0) {
            Telescope.setTelescopeIPAddress(0);
        }
        else if (settings.getScopeType() == ScopeType.CELESTRON_AUX) {
            Telescope.setTelescopeType(ScopeType.CELESTRON_AUX);
            Telescope.setTelescopeMountType(MountType.ALTAZ_GOTO_MOUNT);

            // Use the auto-detected SkyQ Link address, falling back to the saved address,
            // or the default static address when not using an access point.
            long scopeIP;
            if (settings.isScopeSkyQUseAccessPoint()) {
                String ipAddress = Telescope.autoDetectSkyQLink();
                if (ipAddress != null)
                    scopeIP = GUILib.GHostNameToIPAddress(ipAddress);
                else
                    scopeIP = GUILib.GHostNameToIPAddress(settings.getScopeSkyQIPAddress());
            }
            else {
                scopeIP = GUILib.GHostNameToIPAddress("203.0.113.4");
            }
            Telescope.setTelescopeIPAddress(scopeIP);

            Telescope.setTelescopePort(2000);

            // Keep the connection alive
            Telescope.keepAlive(true);
        }
        else {
            // Auto-detect the SkyFi address, if enabled
            long scopeIP = GUILib.GHostNameToIPAddress(settings.getScopeCommIPAddress());
            if (settings.isScopeAutoDetectSkyFi()) {
                String ipAddress = Telescope.autoDetectSkyFi(settings.getScopeSkyFiName());
                if (ipAddress != null)
                    scopeIP = GUILib.GHostNameToIPAddress(ipAddress);
            }
            Telescope.setTelescopeIPAddress(scopeIP);

            Telescope.setTelescopePort(settings.getScopeCommPortNum());
            Telescope.keepAlive(false);
        }

        Telescope.setTelescopeReadRate(settings.getScopeReadoutRate());

        // Gives this worker thread a Looper, so code run on it that needs one can work.
        // connectScope starts a new thread each time, so each thread prepares only once.
        Looper.prepare();
        // Retry loop limited to 15 s. Success breaks out. The simulator clears its address and
        // port and retries at once. A real scope breaks after the first failure unless
        // reconnectScope is set, in which case it retries about once a second, roughly 15 tries.
        final long endTime = System.currentTimeMillis() + 15 * 1000;
        while (true) {
            telError = Telescope.openTelescope(telComLog);

            if (telError == 0) {
                // We're ok
                break;
            }

            if (Telescope.getTelescopeType() == ScopeType.NO_TELESCOPE) {
                // Turn off external comms for simulator
                Telescope.setTelescopeIPAddress(0);
                Telescope.setTelescopePort(0);
            }
            else {
                if (!reconnectScope)
                    break;

                // Sleep for a second
                Utility.sleep(1000);
            }

            // Have we timed out?
            if (System.currentTimeMillis() >= endTime)
                break;
        }

        // Setup after connecting runs only when not reconnecting. Each call overwrites telError,
        // so finishConnectingScope sees the result of the last step, readTelescope.
        if (telError == 0 && !reconnectScope) {
            if (settings.isScopeSendTimeAndLocation())
                Telescope.setTimeAndLocation(jd, timeZone, useDaylightSaving, longitude, latitude);

            // Enable high precision mode
            if (scopeType >= ScopeType.ELDARIX_LX200_CLASSIC && scopeType <= ScopeType.ELDARIX_LX90) {
                telError = Telescope.setEldarixHighPrecisionMode(true);
            }

            // Check the scope's encoder steps
            if (settings.isScopeQueryEncoderTicks()) {
                // Encoder counts read from the scope replace the stored ones only when both are
                // nonzero.
                if (Telescope.getAzmEncoderStepsPerRev() != 0 && Telescope.getAltEncoderStepsPerRev() != 0) {
                    settings.setScopeRAEncoderTicksPerRev(Telescope.getAzmEncoderStepsPerRev());
                    settings.setScopeDecEncoderTicksPerRev(Telescope.getAltEncoderStepsPerRev());
                }
            }

            telError = Telescope.setMotionRate(settings.getScopeMotionRate());

            MutableDouble raObj = new MutableDouble();
            MutableDouble decObj = new MutableDouble();
            telError = Telescope.readTelescope(raObj, decObj);
        }

        final Runnable r = new Runnable() {
            @Override
            public void run() {
                finishConnectingScope();
            }
        };
        // finishConnectingScope touches views, so it is posted to the UI thread.
        runOnUiThread(r);
    }

    /**
     * Starts the one-second real-time timer unless it is already running or the activity is
     * paused; the first update comes one period later.
     */
    public void startUpdateTimer()
    {
        if (!updateTimerRunning && !paused && updateTimer != null) {
            updateTimerRunning = true;
            updateTimer.postDelayed(updateTimerTask, UPDATE_MILLIS);
        }
    }

    public void stopUpdateTimer()
    {
        if (updateTimerRunning) {
            updateTimerRunning = false;
            updateTimer.removeCallbacks(updateTimerTask);
        }
    }

    public void startMeteorShowerTimer()
    {
        if (!meteorShowerTimerRunning && meteorShowerTimer != null) {
            meteorShowerTimerRunning = true;
            meteorShowerTimer.postDelayed(meteorShowerTimerTask, 100);
        }
    }

    public void stopMeteorShowerTimer()
    {
        if (meteorShowerTimerRunning) {
            meteorShowerTimerRunning = false;
            meteorShowerTimer.removeCallbacks(meteorShowerTimerTask);
        }
    }

    public void startScopeTimer()
    {
        if (!scopeUpdateTimerRunning && scopeUpdateTimer != null) {
            scopeUpdateTimerRunning = true;
            scopeUpdateTimer.postDelayed(scopeUpdateTimerTask, 1000 / settings.getScopeReadoutRate());
        }
    }

    public void stopScopeTimer()
    {
        if (scopeUpdateTimerRunning) {
            scopeUpdateTimerRunning = false;
            scopeUpdateTimer.removeCallbacks(scopeUpdateTimerTask);
        }
    }

    /**
     * Stops every timer except during live adjustment. Time flow stops without clearing
     * timeFlowSign, so restartTimers can resume it. When zooming, the HUD is shown so the field
     * size stays visible.
     */
    public void stopTimers(boolean zooming)
    {
        if (doingLiveAdjust)
            return;

        if (timeFlowSign != 0)
            timeFlowStop();
        // In real-time mode timeFlowStop has just restarted the update timer, so it is stopped
        // again here.
        if (settings.isRealTime())
            stopUpdateTimer();

        if (SKY_SAFARI_PLUS || SKY_SAFARI_PRO || SKY_PORTAL || STAR_SEEK || STELLA_ACCESS) {
            if (isTelescopeOpen()) {
                stopScopeTimer();
            }
        }

        if (chartView.panTimerRunning)
            chartView.stopPanToSelectedObject(false);

        if (zooming) {
            showHUDIndicator(true);
        }

        if (meteorShowerTimerRunning)
            stopMeteorShowerTimer();
    }

    /**
     * Reformats the date label once settings are loaded. A locked selection gets a HUD refresh
     * after the next draw, and in a satellite app an ObjectInfoActivity in front is told the time
     * changed.
     */
    public void timeDateChanged()
    {
        if (settings != null && settings.isSettingsLoaded()) {
            String timeDateStr = SkyChart.formatLocalDateTime(SkyChart.getJulianDate());
            dateTimeLabel.setText(timeDateStr);
            if (SkyChart.getSelectedObjectLocked()) {
                updateHUDAfterDraw();
            }
            if (IS_SAT_APP && currentActivity instanceof ObjectInfoActivity) {
                ObjectInfoActivity objectInfoActivity = (ObjectInfoActivity)currentActivity;
                objectInfoActivity.timeChanged();
            }
            chartView.setNeedsDisplay();
        }
        else {
            dateTimeLabel.setText("");
        }
    }

    
    //=================================================================
    // Compass
    //=================================================================

    private void unregisterSensorListeners()
    {
        sensorFusion.unregisterListeners();
    }
    
    
    /**
     * Turns the compass on when the device is tilted up from facing down. The tilt setting must be
     * on, the compass off and no scope connected; satellite apps must be in perspective 1; and the
     * device must have faced up for over 500 ms after facing down. In every other case it just
     * records facingDown.
     */
    public void gravityChanged()
    {
        if (magnetometer == null
                || sensorFusion.accelerometersInitialized == false)
            return;

    	boolean connected = Telescope.isTelescopeOpen();
        boolean facingDown = sensorFusion.isDeviceFacingDown();
        if (!facingDown) {
            if (startFacingUpMillis == 0)
                startFacingUpMillis = System.currentTimeMillis();
        } else
            startFacingUpMillis = 0;
        
        boolean canTilt = !IS_SAT_APP || chartView.getChartPerspective() == 1;

    	// lastFacingDown is left unchanged while the 500 ms pass, so the down-to-up flip stays
    	// pending until the delay ends or a condition changes.
    	if (compassOn || !canTilt || !settings.isTiltForCompass() || facingDown || !lastFacingDown || connected)
            lastFacingDown = facingDown;
    	else {
            if (!SkyChart.inOrbitMode() && startFacingUpMillis > 0
                    && System.currentTimeMillis() - startFacingUpMillis > 500) {
                toggleCompass(true);
                lastFacingDown = facingDown;
            }
    	}
    }
    
    
    /**
     * Flips compass mode, refusing in orbit mode. Turning it on warns when the device is in its
     * natural orientation, unlocks the selection and scope tracking, shows the HUD and switches to
     * horizon coordinates. Turning it off restores the HUD setting. Sensors are registered again
     * at the rate for the new state.
     */
    public void toggleCompass(boolean playSound)
    {
        if (compassOn == false && SkyChart.inOrbitMode()) {
            String msg = "The compass cannot be used while in Orbit mode.  To use the compass, return to Earth by tapping the Home icon below.";
            Utility.showAlert(this, msg, null);
            return;
        }
        
        int orientation = getResources().getConfiguration().orientation;
        int naturalOrientation = Utility.getDeviceNaturalOrientation(this);

        if (compassOn == false && orientation == naturalOrientation) {
            String msg = null;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE)
                msg = "The compass works best in portrait orientation.";
            else
                msg = "The compass works best in landscape orientation.";
           Toast t = Toast.makeText(this, msg, Toast.LENGTH_LONG);
            t.show();
        }
                                 
        compassOn = !compassOn;
        // Mirrors the flag in a static field.
        staticCompassOn = compassOn;
        centerBtn.setText(compassOn ? "Locate" : "Center");

        registerSensorListeners();
        
        int id = compassOn ? R.drawable.btn_stop : R.drawable.btn_compass;
        compassBtn.setCompoundDrawablesWithIntrinsicBounds(0, id, 0, 0);
        Utility.colorize(compassBtn, true, true);
        
        if (compassOn)
        {
            if (playSound)
                Utility.playSound(this, COMPASS_ON_SND, 1, settings);

            showHUDIndicator(true);
            SkyChart.setSelectedObjectLocked(false);
            chartView.setNeedsDisplay();
            if (SkyChart.getTelescopeLocked())
                SkyChart.setTelescopeLocked(false);
            // switch to horizon coordinates
            if (SkyChart.getCoordinates() != kHorizon)
                SkyChart.setCoordinates(kHorizon);
        }
        else
        {
            showHUDIndicator(settings.isShowHUDAlways());
            compassOnFromButton = false;
        }
    }
    
    
    /**
     * Turns the sensor orientation into a chart center in horizon coordinates and moves the chart
     * 20% of the way toward it on each call. The fused gyroscope orientation is used when
     * available. orientation holds azimuth, pitch and roll in radians, which are remapped for each
     * display rotation.
     */
    public void updateForCompass()
    {
        if (!compassOn)
            return;
        
        float[] orientation;
        if (sensorFusion.hasGyroscope)
            orientation = sensorFusion.fusedOrientation;
        else
            orientation = sensorFusion.accMagOrientation;
        
        boolean facingDown = sensorFusion.isDeviceFacingDown();
        
        WindowManager windowManager = 
                (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // getOrientation is the older name for Display.getRotation and returns the same
        // Surface.ROTATION_ constant.
        int rotation = display.getOrientation();
        
        switch (rotation) {
        case Surface.ROTATION_0:
            altitude = orientation[1];
            altitude += Math.PI/2;  // make it 90 degrees straight up, not 0
            
            azimuth = orientation[0] + Math.PI;
            
            // Facing down negates the altitude and turns the azimuth by 180°.
            if (facingDown) {
                altitude = -altitude;
                azimuth += Math.PI;
            }
            break;
        case Surface.ROTATION_90:
            altitude = Math.PI - orientation[2];
            altitude += Math.PI/2;
            
            azimuth = orientation[0] + Math.PI/2;  
            break;
        case Surface.ROTATION_180:
            altitude = orientation[1] + Math.PI + Math.PI/2;
            
            azimuth = orientation[0] + Math.PI;
            
            if (!facingDown) {
                altitude = -altitude;
                azimuth += Math.PI;
            }
            break;
        case Surface.ROTATION_270:
            altitude = orientation[2] + Math.PI;
            altitude += Math.PI/2;
            
            azimuth = orientation[0] + 3*Math.PI/2;  
            break;
        }
        
        
        // correct for declination
        float magDec = settings.getMagneticDeclination();
        // Adds the magnetic declination, in degrees, to the compass azimuth; NaN means no value
        // and is skipped.
        if (!Float.isNaN(magDec))
            azimuth += AstroLib.DEG_TO_RAD(magDec);

        // Altitude above 90° is reduced by 360°, so 100° becomes -260°.
        if (altitude > Math.PI/2.0)
            altitude -= 2.0*Math.PI;
        
        if (azimuth < 0)
            azimuth += 2.0*Math.PI;
        azimuth = AstroLib.Mod2Pi(azimuth);
                
        targetCenterLongitude = azimuth;
        targetCenterLatitude = altitude;

        double avgAlt = SkyChart.getCenterLatitude();
        double prevAz = SkyChart.getCenterLongitude();
        
    	// make the transition smoother
        double percentMove = 0.2;
        // With the center at altitude 10° and a target of 20°, the new altitude is 10 + 0.2 × 10 =
        // 12°.
        avgAlt += (targetCenterLatitude - avgAlt)*percentMove;
        // Across the 0/360° seam the difference exceeds π, so azimuth snaps straight to the target
        // (350° with a target of 5° jumps to 5°) instead of easing the long way round.
        if (Math.abs(prevAz - targetCenterLongitude) > Math.PI)
            prevAz = targetCenterLongitude;
        else
            prevAz += (targetCenterLongitude - prevAz)*percentMove;            
        
        
        synchronized (chartView.renderer) {
            SkyChart.setCenterLongitude(prevAz);
            SkyChart.setCenterLatitude(avgAlt);
        }
        
        centerCoordsChanged();
        chartView.setNeedsDisplay();
    }
    
    
    //=================================================================
    // Update Loop
    //=================================================================
    
    public float timeFlowAmt(int index)
    {
        // Step in days per tick for a unit index, times the multiplier. Normally it is 365, 30, 1,
        // 1/24, 1/1440 and 1/86400; in satellite apps it is 1, 1/24, 1/144, 1/1440, 1/8640 and
        // 1/86400. Indexes outside 0 to 5 give 0. Index 3 with multiplier 2 gives 2 hours per
        // tick, about 40 hours per second at 20 ticks.
        float amt = 0;
        
        if (IS_SAT_APP) {
            switch (index) {
            case 0: amt = 1;               break;
            case 1: amt = 1.0f/24.0f;      break;
            case 2: amt = 1.0f/144.0f;     break;
            case 3: amt = 1.0f/1440.0f;    break;
            case 4: amt = 1.0f/8640.0f;    break;
            case 5: amt = 1.0f/86400.0f;   break;
            }
        }
        else {
            switch (index) {
            case 0: amt = 365;             break;
            case 1: amt = 30;              break;
            case 2: amt = 1;               break;
            case 3: amt = 1.0f/24.0f;      break;
            case 4: amt = 1.0f/1440.0f;    break;
            case 5: amt = 1.0f/86400.0f;   break;
            }
        }
        
        amt *= settings.getTimeFlowMultiplier();
        
        return amt;
    }
    
    /**
     * Stores and highlights a new unit and updates the animation step under the renderer lock; a
     * running flow uses the new step on its next tick.
     */
    public void timeFlowIndexChanged(int newIndex)
    {
        synchronized (chartView.renderer) {
            settings.setTimeFlowIndex(newIndex);
            setSelectedTimeFlowIndex(newIndex);
            double timeAmt = timeFlowAmt(settings.getTimeFlowIndex());
            SkyChart.setAnimationTimeStep(timeAmt);
            chartView.setNeedsDisplay();
        }
    }
    
    /**
     * Starts the 50-ms time-flow timer if it is idle, stopping the real-time timer so only one
     * timer sets the date, and sets the chart to draw fast.
     */
    protected void timeFlowStart()
    {
        if (timeFlowTimerRunning == false) {
            if (settings.isRealTime())
                stopUpdateTimer();
            timeFlowTimerRunning = true;
            timeFlowTimer.postDelayed(timeFlowTimerTask, TIME_FLOW_MILLIS);
            SkyChart.setDrawFast(true);
        }
    }
    
    /**
     * Reverses timeFlowStart and leaves timeFlowSign as it is.
     */
    protected void timeFlowStop()
    {
        if (timeFlowTimerRunning == true) {
            timeFlowTimerRunning = false;
            timeFlowTimer.removeCallbacks(timeFlowTimerTask);
            if (settings.isRealTime())
                startUpdateTimer();
            SkyChart.setDrawFast(false);
        }
    }
    
    /**
     * Switches between the night-vision and onyx themes, saves the choice under AppTheme (which
     * onResume reads back), and applies the UI changes 100 ms later.
     */
    public void toggleNightVision()
    {
        int newTheme = getAppTheme() == kNightVisionAppTheme ? kOnyxAppTheme : kNightVisionAppTheme;
        setAppTheme(newTheme);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("AppTheme", newTheme);
        editor.commit();
        setWindowTintColor();
        Utility.runAfterDelay(new Runnable() {
            @Override
            public void run() {
                adjustUIForAppTheme();
            }
        }, 100);
    }
    
    /**
     * Opens or closes the time-flow panel, first closing the scope controls; toggleScopeControl
     * likewise closes this panel, so the two are not open together. Opening refreshes the
     * multiplier and the unit highlight. The visibility is saved in settings and the chart buttons
     * are repositioned.
     */
    public void toggleTimeFlow(boolean userAction)
    {
        if (scopeControlView.getVisibility() == View.VISIBLE)
            toggleScopeControl(false);
        
        if (timeFlowView.getVisibility() == View.INVISIBLE) {
            setTimeFlowMultiplierStr(multiplierFormatter.format(settings.getTimeFlowMultiplier()));
            setSelectedTimeFlowIndex(settings.getTimeFlowIndex());
            if (userAction)
                Utility.playSound(this, SHOW_TIMEFLOW_SND, 1, settings);
            timeFlowView.setVisibility(View.VISIBLE);
            settings.setTimeFlowVisible(true);
        }
        else {
            if (userAction)
                Utility.playSound(this, HIDE_TIMEFLOW_SND, 1, settings);
            timeFlowView.setVisibility(View.INVISIBLE);
            settings.setTimeFlowVisible(false);
        }
        
        positionChartButtons();
    }

    
    /**
     * Opens or closes the scope panel, refusing to open it in orbit mode. It closes time flow
     * first, and on the first open creates the ScopeController and gives it to both slew pads.
     */
    public void toggleScopeControl(boolean userAction)
    {
        if (scopeControlView.getVisibility() != View.VISIBLE && SkyChart.inOrbitMode()) {
            String msg = "The telescope controls cannot be used while in Orbit mode.  To use them, return to Earth by tapping the Home icon below.";
            Utility.showAlert(this, msg, null);
            return;
        }
        else {
            // make sure time flow is off
            if (timeFlowView.getVisibility() == View.VISIBLE) {
                toggleTimeFlow(false);
            }
            if (scopeControlView.getVisibility() != View.VISIBLE) {
                if (scopeController == null) {
                    scopeController = new ScopeController(this);
                    scopeLeftSlewPad.scopeController = scopeController;
                    scopeRightSlewPad.scopeController = scopeController;
                }
                scopeController.adjustScopeControlColor();
                if (userAction)
                    Utility.playSound(this, SHOW_SCOPE_SND, 1, settings);

                adjustScopeConnectView();
                scopeControlView.setVisibility(View.VISIBLE);
                settings.setScopeControlVisible(true);
            }
            else {
                if (userAction)
                    Utility.playSound(this, HIDE_SCOPE_SND, 1, settings);
                scopeControlView.setVisibility(View.INVISIBLE);
                settings.setScopeControlVisible(false);
            }
            positionChartButtons();
        }
    }

    /**
     * Shows or hides the STARRY_NIGHT_EDU guide panel. Opening adds it at the left, 284 wide (568
     * px at scaledDensity 2), then shows the lesson's image or movie and loads guide settings
     * after that fade; with no media it loads guide settings with a fade. Closing with guide
     * settings active restores the current settings with a fade before removing the panel;
     * otherwise it removes the panel and any media at once.
     */
    public void toggleSkyGuide()
    {
        if (skyGuideController.skyGuideView.getParent() == null)
        {
            final int skyGuideWidth = 284;
            // leave a 1-pixel gap on the right edge of the skyguide
            skyGuideController.skyGuideView.setPadding(0, 0, 1, 0);

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int width = (int)(skyGuideWidth*metrics.scaledDensity);
            
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
            skyGuideHolder.addView(skyGuideController.skyGuideView, 0, params);
            skyGuideBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_skyguide_on, 0, 0);
            Utility.colorize(skyGuideBtn, false, true);

            Runnable r = null;
            if (skyGuideController.hasGuideSettings)
            {
                // Guide settings are read in the media transition's callback, so they apply once
                // the image or movie is showing.
                r = new Runnable() {
                    public void run() {
                        Settings.setGuideSettings(true);
                        File userDir = Utility.savedSettingsDir();
                        File file = new File(userDir, "[GuideSettings].skyset");
                        settings.readFromFile(file);
                    }
                };
            }

            boolean hasImageOrMovie = false;
            String associatedURL = skyGuideController.associatedURL;
            if (associatedURL != null) {
                if (associatedURL.endsWith(".png") || associatedURL.endsWith(".jpg")) {
                    showImageInChart("/zip_asset/" + associatedURL, r);
                    hasImageOrMovie = true;
                }
                else if (associatedURL.endsWith(".mp4")) {
                    // Movies are copied from the expansion file to a temporary file before
                    // VideoView plays them.
                    String tempPath = Utility.copyOBBFileToTempFile(associatedURL);
                    playMovieInChart(tempPath, r);
                    hasImageOrMovie = true;
                }
            }
            
            if (!hasImageOrMovie && skyGuideController.hasGuideSettings) {
                Settings.setGuideSettings(true);
                File userDir = Utility.savedSettingsDir();
                File file = new File(userDir, "[GuideSettings].skyset");
                loadSettingsWithFade(file.getAbsolutePath(), null);
            }
            
            if (hasImageOrMovie)
                hideButtonsAndTimeFlow();
        }
        else {
            // turn the skyguide off
            if (skyGuideController.hasGuideSettings && settings.isGuideSettings()) {
                // if guide settings, we need to restore before closing
                Runnable r = new Runnable() {
                    public void run() {
                        skyGuideHolder.removeView(skyGuideController.skyGuideView);
                    }
                };
                // The current state is saved to defaults before the flag switches back and the
                // current-settings file loads.
                settings.saveToDefaults();
                Settings.setGuideSettings(false);
                File userDir = Utility.savedSettingsDir();
                File file = new File(userDir, "[CurrentSettings].skyset");
                loadSettingsWithFade(file.getAbsolutePath(), r);
            }
            else {
                chartView.setVisibility(View.VISIBLE);
                removeImageInChart(false);
                removeMovieInChart(false);
                skyGuideHolder.removeView(skyGuideController.skyGuideView);
            }
            skyGuideBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_skyguide, 0, 0);
            Utility.colorize(skyGuideBtn, false, true);
        }

        Utility.colorize(skyGuideBtn, true, true);
        skyGuideHolder.requestLayout();
    }
    
    
    public void turnCompassOff()
    {
        if (compassOn)
            toggleCompass(false);
    }
    
    /**
     * Finishes an orbit-mode change and re-enables orbitBtn. Entering only swaps the HUD buttons.
     * Leaving swaps settings back, restores the saved center, clears the home object, restores the
     * old selection or selects the Sun when none was saved, and refreshes the UI from settings.
     */
    public void transitionOrbitMode(boolean toOrbitMode)
    {
        orbitBtn.setEnabled(true);
        if (toOrbitMode) {
            if (!IS_SAT_APP) {
    	        flyInBtn.setVisibility(View.VISIBLE);
    	        flyOutBtn.setVisibility(View.VISIBLE);
    	        homeBtn.setVisibility(viewSettingsMode || skyWeekMode ? View.GONE : View.VISIBLE);
    	        zoomInBtn.setVisibility(View.GONE);
    	        zoomOutBtn.setVisibility(View.GONE);
                if (!PLUTO_SAFARI)
                    currentListBtn.setVisibility(View.GONE);
            }
        } else {
	        SkyChart.setProjection(kStereomonic);
	        settings.swapSSSettings();
	        SkyChart.setCenterLatitude(AstroLib.DEG_TO_RAD(settings.getSsSaveDisplayCenterLat()));
	        SkyChart.setCenterLongitude(AstroLib.DEG_TO_RAD(settings.getSsSaveDisplayCenterLon()));
	        SkyObjectID nullObjectID = new SkyObjectID();
	        SkyChart.setHomeObjectID(nullObjectID);
	        settings.setHomeObjectID(nullObjectID);
	        if (SkyObjectID.isNullSkyObjectID(oldSelectedObjID)) {
	        	SkyObjectID sunID = new SkyObjectID(1,
	        			0, 0, 0, "Sun");
	            SkyChart.setSelectedObject(sunID);
	            SkyChart.setSelectedObjectLocked(false);
	        } else {
	            SkyChart.setSelectedObject(oldSelectedObjID);
	            SkyChart.setSelectedObjectLocked(oldSelectedObjLocked);
	        }
	        updateSelectedObject();
            SkyChart.setNeedsComputation(true);
            settings.updateUIAfterReadingSettings(false);
        }
        
        chartView.setNeedsDisplay();
    	centerCoordsChanged();
    }
    
    /**
     * Real-time tick: when settings ask for real time, sets the date to current UTC under the
     * renderer lock. Skipped while paused, except in satellite apps.
     */
    public void updateChart()
    {
        if (!IS_SAT_APP && paused)
            return;
        
        // update our position and time
        synchronized(chartView.renderer) {
        	if (settings.isRealTime()) {
    		    boolean horizonView = SkyChart.getCoordinates() == kHorizon;
    		    // smallHorizon means horizon coordinates zoomed in to under 15 arcseconds per
    		    // pixel. At the poles (|lat| ≥ 90°) the center is neither saved nor restored.
    		    boolean smallHorizon = horizonView && SkyChart.pixelsToRadians(1) < AstroLib.ARCSEC_TO_RAD(15);
    		    boolean usePole = horizonView && (Math.abs(SkyChart.getCenterLatitude()) >= Math.PI/2);
    		    
    		    double currentJD = AstroLib.AACurrentUTC();
    		    
    	        XYZ priorCenter = new XYZ();
    	        if (smallHorizon && !usePole)
    	            SkyChart.getChartCenter(priorCenter);
    	        
    			setJulianDate(currentJD);
        	    
                SkyChart.setNeedsComputation(true);
                
                // we need this because the screen coordinates of objects change when the date updated
                if (smallHorizon && !usePole) {
                    SkyChart.setChartCenter(priorCenter);
                    updateHUD();
                }
        
                timeDateChanged();
        	}
        }
    }
    
    
    public void updateFPS(float frameRate)
    {
        fpsLabel.setText(String.format("FPS: %.1f", frameRate));
    }
    
    /**
     * Fills the HUD labels when the always-show setting is on, and blanks them otherwise. The
     * coordinate format depends on the coordinate system and on the scale in degrees per pixel:
     * above 1/60, coarser than an arcminute per pixel, it uses decimal degrees or short forms;
     * finer scales use the full formats. Orbit mode also refreshes the location label.
     */
    public void updateHUD()
    {
        if (settings.isShowHUDAlways()) {
            int displayCoordSystem = SkyChart.getCoordinates();
            double lon = SkyChart.getCenterLongitude();
            double lat = SkyChart.getCenterLatitude();
            double scale = AstroLib.RAD_TO_DEG(SkyChart.pixelsToRadians(1));
            
            String centerCoordStr;
            
            if (PLUTO_SAFARI) {
                centerCoordStr = "Powered by SkySafari\u2122";
            }
            else if (displayCoordSystem == kHorizon) {
                boolean abbreviate = !IS_SAT_APP;
                String dirStr = SkyChart.azimuthToCardinalDirection(lon, abbreviate);
                if (IS_SAT_APP)
                    centerCoordStr = String.format("Looking %s", dirStr);
                else {
                    String azStr, altStr;
                    if (scale > 1.0/60.0) {
                        azStr = String.format("%.1f\u00ba", AstroLib.RAD_TO_DEG(lon));
                        altStr = String.format("%.1f\u00ba", AstroLib.RAD_TO_DEG(lat));
                    }
                    else {
                        azStr = SkyChart.formatAzimuth(lon);
                        altStr = SkyChart.formatAltitude(lat);
                    }
                    centerCoordStr = String.format("%s %s Alt %s", dirStr, azStr, altStr);
                }
            }
            else if (displayCoordSystem == kEquatorial) {
                String raStr, decStr;
                if (scale > 1.0/60.0) {
                    raStr = SkyChart.formatHourAngle(lon, 2);
                    decStr = SkyChart.formatLatitude(lat, 6);
                }
                else {
                    raStr = SkyChart.formatRightAscension(lon);
                    decStr = SkyChart.formatDeclination(lat);
                }
                centerCoordStr = String.format("RA %s Dec %s", raStr, decStr);
            }
            else {
                String lonStr, latStr;
                if (scale > 1.0/60.0) {
                    lonStr = String.format("%.1f\u00ba", AstroLib.RAD_TO_DEG(lon));
                    latStr = String.format("%.1f\u00ba", AstroLib.RAD_TO_DEG(lat));
                }
                else if (displayCoordSystem == kEcliptic) {
                    lonStr = SkyChart.formatEclipticLongitude(lon);
                    latStr = SkyChart.formatEclipticLatitude(lat);
                }
                else {
                    lonStr = SkyChart.formatGalacticLongitude(lon);
                    latStr = SkyChart.formatGalacticLatitude(lat);
                }
                centerCoordStr = String.format("Lon %s Lat %s", lonStr, latStr);
            }
            
            centerCoordsLabel.setText(centerCoordStr);
            
            double widthFOV = AstroLib.RAD_TO_DEG(SkyChart.getWidthAngle());
            double heightFOV = AstroLib.RAD_TO_DEG(SkyChart.getHeightAngle());

            // Field size is shown in degrees when either side is at least 1°, else in arcminutes:
            // 0.5° × 0.3° shows as 30.0' x 18.0'.
            if (IS_SAT_APP)
                fovLabel.setText(String.format("Field of view: %4.1f\u00ba", widthFOV));
            else if (widthFOV >= 1 || heightFOV >= 1)
                fovLabel.setText(String.format("%4.1f\u00ba x %4.1f\u00ba",
                                               widthFOV, heightFOV));
            else
    	    	fovLabel.setText(String.format("%4.1f' x %4.1f'",
    	    			60.0*widthFOV, 60.0*heightFOV));
        } else {
            centerCoordsLabel.setText("");
            fovLabel.setText("");
        }    

        if (SkyChart.inOrbitMode())
            updateOrbitModePositionInfo();
    }

    /**
     * Queues updateHUD on the renderer instead of calling it now.
     */
    public void updateHUDAfterDraw() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                updateHUD();
            }
        };
        chartView.renderer.addRunnable(r);
    }

    /**
     * Writes the viewer's position to the location label in orbit mode. Satellite apps show
     * geographic longitude, latitude and altitude over Earth (all three on tablets, longitude and
     * latitude elsewhere) and leave the label empty if any value is NaN. Other apps show the
     * distance from the home object, with ecliptic offsets on landscape tablets.
     */
    public void updateOrbitModePositionInfo() {
        if (SkyChart.inOrbitMode()) {
            SkyObject homeObject = SkyChart.getHomeObject();
            if (IS_SAT_APP) {
                double lon;
                double lat;
                double alt;
                double dist;
                String latStr;
                String lonStr;
                String label = "";
                String altStr;
                XYZ geoXYZ = new XYZ();
                XYZ homeXYZ = new XYZ();
                MutableDouble lonObj = new MutableDouble();
                MutableDouble latObj = new MutableDouble();
                MutableDouble altObj = new MutableDouble();

                Planet earth = SkyDatabase.getPlanet(SkyData.EARTH, SkyChart.getCSkyChartPtr());

                earth.getPosition(earth.cSkyObjectPtr, geoXYZ);
                SkyChart.getHomePosition(homeXYZ);
                // Home position minus Earth's position gives the viewer's Earth-centered vector,
                // which is converted to equatorial before reading longitude, latitude and
                // altitude.
                AstroLib.AAVectorDifference(homeXYZ, geoXYZ, homeXYZ);

                SkyChart.fundamental2Equatorial(homeXYZ, geoXYZ);
                SkyChart.getEarthSatelliteLonLatAlt(geoXYZ, lonObj, latObj, altObj);
                lon = lonObj.value;
                lat = latObj.value;
                alt = altObj.value;
                dist = SkyChart.getHomeOffsetDistance();
                settings.setHomeOffsetDistance(dist);

                if (!Double.isNaN(lon) && !Double.isNaN(lat) && !Double.isNaN(alt)) {
                    latStr = SkyChart.formatLatitude(lat);
                    lonStr = SkyChart.formatLongitude(lon);
                    altStr = SkyChart.distanceString(alt);
                    if (isRunningOnTablet(currentActivity)) {
                        label = String.format("Lon %s  Lat %s  Alt %s", lonStr, latStr, altStr);
                    } else {
                        label = String.format("%s %s", lonStr, latStr);
                    }
                }
                locationLabel.setText(label);
            } else {
                String name;
                String latString;
                String lonString;
                String distStr;
                double dist;
                name = SkyChart.getSkyObjectName(homeObject.cSkyObjectPtr, false);
                latString = SkyChart.formatEclipticLatitude(SkyChart.getHomeOffsetLatitude());
                lonString = SkyChart.formatEclipticLongitude(SkyChart.getHomeOffsetLongitude());
                dist = SkyChart.getHomeOffsetDistance();
                distStr = AstroLib.DistanceString(dist);

                WindowManager windowMgr = getWindowManager();
                Display display = windowMgr.getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                String label;
                if (isRunningOnTablet(this) && size.x>size.y) {
                    label = String.format("%s from %s at Lon %s, Lat %s", distStr, name, lonString, latString);
                } else {
                    label = String.format("%s from %s", distStr, name, lonString, latString);
                }
                locationLabel.setText(label);
            }
        }
    }

    /**
     * Scope-timer tick. It reads the scope position under the renderer lock and handles
     * CELESTRON_AUX hibernation and camera alignment states. It then updates the chart's telescope
     * marker, or counts a failure. Skipped while a connection is being made.
     */
    public void updateScope() {
        int err;
        double ra, dec;
        int scopeType;
        if (chartView != null) {
            synchronized (chartView.renderer) {
                if (Telescope.isTelescopeOpen() && !connectingScope) {
                    MutableDouble raObj = new MutableDouble();
                    MutableDouble decObj = new MutableDouble();
                    err = Telescope.readTelescope(raObj, decObj);
                    if (settings.getScopeType() == ScopeType.CELESTRON_AUX) {
                        int alignmentType = settings.getScopeCEAlignmentType();
                        // A hibernating scope that has stopped slewing has its alignment saved and
                        // is disconnected.
                        if (scopeController.getCEVOAlignState() == Telescope.kCEVOHibernating && !Telescope.isTelescopeSlewing()) {
                            scopeController.saveCelestronAuxAlignmentFile();
                            disableUIForStarSense(false);
                            disconnectScope();
                            Utility.playSound(this, SCOPE_DISCONNECTED_SND, 1.0f, settings);
                        } else if (alignmentType == Telescope.kCEAlignmentStarSense || alignmentType == Telescope.kCEAlignmentStarSenseManual) {
                            Telescope.getStarSenseAlignStatus(ScopeController.curAlignStepObj, ScopeController.curAisCameraStateObj, ScopeController.curAlignGotoStateObj, ScopeController.curStarSenseAlignStateObj, ScopeController.lastPlateCountObj);
                            int curAlignStep = ScopeController.curAlignStepObj.value;
                            int curAisCameraState = ScopeController.curAisCameraStateObj.value;
                            int curAlignGotoState = ScopeController.curAlignGotoStateObj.value;
                            int curStarSenseAlignState = ScopeController.curStarSenseAlignStateObj.value;
                            int lastPlateCount = ScopeController.lastPlateCountObj.value;
                            // A camera error outside align states 3 and 6 ends the alignment and
                            // reports the error.
                            if (curAisCameraState == Telescope.kAisError && curStarSenseAlignState != 3 && curStarSenseAlignState != 6) {
                                if (progressDialog != null) {
                                    progressDialog.hide();
                                    progressDialog = null;
                                }
                                int alignError = Telescope.getStarSenseLastError();
                                Telescope.celestronAuxStarSenseAlignComplete();
                                String title = "Operation Failed";
                                String msg;
                                switch (alignError) {
                                    case Telescope.kAisCommErr:
                                        msg = "StarSense Error:\n" +
                                                "Error communicating to StarSense camera. " +
                                                "Check connection, or power-cycle the telescope.";
                                        break;
                                    case Telescope.kAisTooFewStars:
                                        msg = "StarSense Error:\n" +
                                                "Too few stars found in image. " +
                                                "Try at a new position.";
                                        break;
                                    case Telescope.kAisNoSolve:
                                        msg = "StarSense Error:\n" +
                                                "Could not plate-solve the image. " +
                                                "Try at a new position.";
                                        break;
                                    default:
                                        msg = "StarSense Error:\n" +
                                                "Unspecified Error. " +
                                                "There was a problem capturing an image to plate-solve. " +
                                                "Try again at a new position.";
                                        break;
                                }
                                Utility.showAlert(this, title, msg, null);
                            }

                            // The add finished or failed: the spinner closes, the alignment
                            // completes, and the reference is saved on success.
                            if (curStarSenseAlignState == Telescope.kAlignAddReferenceDone || curStarSenseAlignState == Telescope.kAlignAddReferenceFailed) {
                                if (progressDialog != null) {
                                    progressDialog.hide();
                                    progressDialog = null;
                                }
                                Telescope.celestronAuxStarSenseAlignComplete();
                                String title, msg;
                                if (curStarSenseAlignState == Telescope.kAlignAddReferenceDone) {
                                    scopeController.saveCelestronAuxAlignmentFile();
                                    title = "Reference Added";
                                    msg = String.format("Added StarSense alignment\nreference: %d of 10", Telescope.getEncoderAlignmentStarCount());
                                } else {
                                    title = "Add Align Failed";
                                    msg = "Alignment pointing error is too large. Please reconnect and try another alignment.";
                                }
                                Utility.showAlert(this, title, msg, null);
                            }

                            // Calibration done: the alert compares the new and stored centers. OK
                            // reads them again, stores them and starts a new alignment.
                            if (curStarSenseAlignState == Telescope.kAlignCalibrateDone) {
                                if (progressDialog != null) {
                                    progressDialog.hide();
                                    progressDialog = null;
                                }
                                final MutableInt xCenObj = new MutableInt();
                                final MutableInt yCenObj = new MutableInt();
                                Telescope.celestronAuxStarSenseCalibrateDone(xCenObj, yCenObj);
                                String title = "Calibration Complete";
                                String msg = String.format("New calibration center: %d, %d\nOld calibration center: %d, %d\n" +
                                                "\nA new StarSense alignment is required. Tap OK to start a new StarSense " +
                                                "alignment, or tap Cancel to ignore the calibration.",
                                        xCenObj.value, yCenObj.value, settings.getScopeCEXcen(), settings.getScopeCEYcen());
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichBtn) {
                                        if (whichBtn == DialogInterface.BUTTON_POSITIVE) {
                                            final MutableInt xCenObj = new MutableInt();
                                            final MutableInt yCenObj = new MutableInt();
                                            Telescope.celestronAuxStarSenseCalibrateDone(xCenObj, yCenObj);
                                            settings.setScopeCEXcen(xCenObj.value);
                                            settings.setScopeCEYcen(yCenObj.value);
                                            settings.setScopeCEStarSenseCalRequired(false);
                                            Telescope.celestronAuxAlignInit();
                                            scopeController.connectionChangedB();
                                            scopeController.updateAlignStatus();
                                            scopeController.resetCancelButtton();
                                            scopeController.setCENeedsAlignment(true);
                                            scopeController.showSlewButtons();
                                            SkyChart.setTelescopeLocked(false);
                                        }
                                    }
                                };
                                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                builder.setTitle(title);
                                builder.setMessage(msg);
                                builder.setNegativeButton("Cancel", listener);
                                builder.setPositiveButton("OK", listener);
                                AlertDialog alert = builder.create();
                                alert.show();
                                Utility.colorizeDialog(alert);
                            }
                        }
                    }
                    // A good read resets the failure count. The marker moves only if RA or Dec
                    // changed, and the chart recenters when it is locked to the scope.
                    if (err == Telescope.TEL_NO_ERROR) {
                        failedUpdates = 0;
                        if (scopeController != null) {
                            scopeController.updateScopeController();
                        }
                        Telescope.setJulianDate(AstroLib.AACurrentUTC());
                        ra = Telescope.getTelescopeRA();
                        dec = Telescope.getTelescopeDec();
                        if (ra != SkyChart.getTelescopeRA() || dec != SkyChart.getTelescopeDec()) {
                            SkyChart.setTelescopeRA(ra);
                            SkyChart.setTelescopeDec(dec);
                            if (SkyChart.getTelescopeLocked()) {
                                SkyChart.centerTelescope();
                                centerCoordsChanged();
                            }
                            chartView.setNeedsDisplay();
                            scopeType = Telescope.getTelescopeType();
                            // For these two types, the current move command is resent when the
                            // scope is moving and more than a second has passed; otherwise
                            // lastMoveTick resets to 0. At 0, the first moving tick resends at
                            // once.
                            if ((scopeType == ScopeType.TAKAHASHI_TEMMA2 ||
                                    scopeType == ScopeType.STELLARCAT_SERVOCAT) && scopeController != null) {
                                if (scopeController.isMoving() &&
                                        System.currentTimeMillis() - lastMoveTick > 1000) {
                                    // keep the scope in move mode
                                    Telescope.moveTelescope(Telescope.getMotionDirection(), true);
                                    lastMoveTick = System.currentTimeMillis();
                                } else {
                                    lastMoveTick = 0;
                                }
                            }
                        }
                    } else {
                        // error occurred
                        failedUpdates++;
                        if (failedUpdates > 2) {  // try max of 3 times, then prompt
                            // On the third consecutive failure (about 0.75 s at a readout rate of
                            // 4), the scope is disconnected and the user may reconnect; the count
                            // then restarts.
                            disconnectScope();
                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichBtn) {
                                    if (whichBtn == DialogInterface.BUTTON_POSITIVE) {
                                        connectScope();
                                    }
                                }
                            };
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle("Connection Failure");
                            builder.setMessage("The telescope is not responding.  You have been disconnected.  Do you want to re-connect?");
                            builder.setNegativeButton("Cancel", listener);
                            builder.setPositiveButton("Connect", listener);
                            AlertDialog alert = builder.create();
                            alert.show();
                            Utility.colorizeDialog(alert);
                            Utility.playSound(this, SCOPE_ERROR_SND, 1.0f, settings);
                            failedUpdates = 0;
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs after a selection change. It updates the scope controls, runs the meteor-shower timer
     * only for a shower, makes later slews target the object rather than the chart center, and
     * records the object in history.
     */
    public void updateSelectedObject() {
        if (scopeController != null) {
            scopeController.updateSelectedObject();
        }

        SkyObject selectedObject = SkyChart.getSelectedObject();
        if (selectedObject != null && selectedObject.getType(selectedObject.cSkyObjectPtr) == SkyObject.TYPE_METEOR_SHOWER) {
            startMeteorShowerTimer();
        } else {
            stopMeteorShowerTimer();
        }
        slewToChartCenter = false;

        // Add selected object to recent history
        SkyObjectID selectedObjectID = SkyChart.getSelectedObjectID();
        ObjectListMgr.addSkyObjectIDToHistory(selectedObjectID);
    }

    /**
     * Press-and-hold repeat for the zoom and fly buttons. ACTION_DOWN applies one step at once.
     * After that, doAction reposts itself until ACTION_UP or ACTION_CANCEL removes the callback.
     */
    private class ZoomListener implements View.OnTouchListener, Runnable {
        /**
         * viewTouched is the button of the current press; doAction uses it to choose between
         * zooming and flying.
         */
        private View viewTouched;
        private int period;
        private Handler handler;
        long lastUpdate;

        public ZoomListener(int _period) {
            period = _period;
            handler = new Handler();
        }

        /**
         * One step. Zoom buttons scale the field angle by 1.07 (zoom-in divides) within the
         * chart's zoom limits. Fly buttons scale the orbit distance the same way, in orbit mode
         * only. Holding zoom-in for 30 steps, about a second at 33 ms, shrinks the field to
         * 1.07^-30 ≈ 0.13 of its size.
         */
        private void doAction() {
            float ratio;
            double newAngle;
            double dist;

            synchronized (chartView.renderer) {
                if (viewTouched == zoomInBtn || viewTouched == zoomOutBtn) {
                    ratio = 1.07f;
                    if (viewTouched == zoomInBtn) {
                        ratio = 1.0f / ratio;
                    }
                    newAngle = SkyChart.getFieldAngle();
                    newAngle = newAngle * (double) ratio;
                    SkyChart.setFieldAngle(Utility.CLIP(newAngle, AstroLib.DEG_TO_RAD(chartView.getkZoomMinimum()), AstroLib.DEG_TO_RAD(chartView.getkZoomMaximum())));
                    fovChanged();
                } else {
                    if (SkyChart.inOrbitMode()) {
                        ratio = 1.07f;
                        if (viewTouched == flyInBtn) {
                            ratio = 1.0f / ratio;
                        }
                        dist = SkyChart.getHomeOffsetDistance();
                        dist *= ratio;
                        SkyChart.setHomeOffsetDistance(dist);
                        SkyChart.setNeedsComputation(true);
                        updateOrbitModePositionInfo();
                    }
                }
                chartView.setNeedsDisplay();

                // Removing first leaves a single pending step. While lastUpdate is 0 the next step
                // waits a full period; otherwise the wait is shortened by the time since
                // lastUpdate, never below 0.
                handler.removeCallbacks(this);
                if (lastUpdate == 0) {
                    handler.postDelayed(this, period);
                } else {
                    long now = System.currentTimeMillis();
                    long delay = now - lastUpdate;
                    long adjustedPeriod = Math.max(period - delay, 0);
                    handler.postDelayed(this,adjustedPeriod);
                    lastUpdate = now;
                }
            }
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            viewTouched = view;

            int action = motionEvent.getAction();
            // On press: play the zoom sound, leave compass mode, pause the timers with the HUD
            // shown, and take the first step at once.
            if (action == MotionEvent.ACTION_DOWN) {
                int i = (viewTouched == zoomInBtn || viewTouched == flyInBtn) ? ZOOM_IN_SND : ZOOM_OUT_SND;
                Utility.playSound(SkySafariActivity.this, i, 1.0f, settings);

                if (compassOn) {
                    turnCompassOff();
                }
                stopTimers(true);
                lastUpdate = 0;
                doAction();
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // Release or cancel ends the repeat and resumes the timers.
                handler.removeCallbacks(this);
                restartTimers();
            }
            // Returning false leaves the event for the button's own handling, such as its pressed
            // state.
            return false;
        }

        @Override
        public void run() {
            doAction();
        }
    }

    /**
     * Handles the five time-flow buttons. Any press leaves real-time mode and clears the saved
     * startup sign; Now restores real time. Run buttons start flow in their direction, or stop it
     * when it already runs that way. Step buttons set the sign for one flowTime call and then
     * reset it to 0.
     */
    private class TimeFlowActionListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Button btn;

            btn = (Button) v;
            btn.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            settings.setRealTime(false);
            settings.setTimeFlowSignStartup(0);
            if (btn == timeFlowActionBtns[TIMEFLOW_BACKWARD_INDEX]) {   // run backward
                // Tapping backward while running forward switches direction without restarting the
                // timer, since timeFlowStart ignores a timer that is already running.
                if (timeFlowSign > -1) {
                    timeFlowSign = -1;
                    timeFlowStart();
                    ((ToggleButton) btn).setChecked(true);
                    Utility.colorize(btn, true, false);
                    Utility.playSound(SkySafariActivity.this, TIME_RUN_BACK_SND, 1.0f, settings);
                } else {
                    timeFlowSign = 0;
                    timeFlowStop();
                }
            } else if (btn == timeFlowActionBtns[TIMESTEP_BACKWARD_INDEX]) { // step backward
                timeFlowSign = -1;
                flowTime();
                timeFlowSign = 0;
                Utility.playSound(SkySafariActivity.this, TIME_STEP_BACK_SND, 1.0f, settings);
            } else if (btn == timeFlowActionBtns[TIMEFLOW_NOW_INDEX]) { // Now
                synchronized(chartView.renderer) {
                    timeFlowSign = 0;
                    timeFlowStop();
                    settings.setRealTime(true);
                }
            } else if (btn == timeFlowActionBtns[TIMESTEP_FORWARD_INDEX]) { // step forward
                timeFlowSign = 1;
                flowTime();
                timeFlowSign = 0;
                Utility.playSound(SkySafariActivity.this, TIME_STEP_FWD_SND, 1.0f, settings);
            } else if (btn == timeFlowActionBtns[TIMEFLOW_FORWARD_INDEX]) {   // run forward
                if (timeFlowSign < 1) {
                    timeFlowSign = 1;
                    timeFlowStart();
                    ((ToggleButton) btn).setChecked(true);
                    Utility.colorize(btn, true, false);
                    Utility.playSound(SkySafariActivity.this, TIME_RUN_FWD_SND, 1.0f, settings);
                } else {
                    timeFlowSign = 0;
                    timeFlowStop();
                }
            }
            // adjustTimeFlowBtns resyncs both toggles with the final sign. With guide settings
            // active, the sign is saved as the startup sign.
            adjustTimeFlowBtns();
            if (settings.isGuideSettings()) {
                settings.setTimeFlowSignStartup(timeFlowSign);
            }
        }
    }
}
