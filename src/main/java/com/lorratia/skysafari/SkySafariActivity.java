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

/**
 * Main chart activity. It builds the chart, status bar, toolbars, time flow and scope controls,
 * and receives dialog dismiss, click, layout change and media completion callbacks.
 */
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
     * Indices 0 to 4 must stay below this count, because timeFlowActionBtns is sized from it.
     */
    private static final int    TIMEFLOW_NUM_BUTTONS    =  5;
    private static final int    TIMEFLOW_BACKWARD_INDEX =  0;
    private static final int    TIMESTEP_BACKWARD_INDEX =  1;
    private static final int    TIMESTEP_FORWARD_INDEX  =  3;
    private static final int    TIMEFLOW_FORWARD_INDEX  =  4;
    /**
     * Now sits in the middle, with backward run and step on one side and forward step and run on
     * the other.
     */
    private static final int    TIMEFLOW_NOW_INDEX      =  2;

    public static final int     GOTO_OBJECT_ACTION   =  2;
    public static final int     ALIGN_OBJECT_ACTION  =  3;
    public static final int     ORBIT_OBJECT_ACTION  =  4;

    private static final int    CONTEXT_OBJECT_INFO_ID  =  0;
    private static final int    CONTEXT_CENTER_ID       =  1;
    private static final int    CONTEXT_GOTO_ID         =  2;
    private static final int    CONTEXT_ADD_TO_LIST_ID  =  3;

    private static final int    TOOLBAR_BTN_WIDTH       = 54;

    private static final String LAUNCH_COUNT_KEY                = "LaunchCount";
    private static final String ASK_TO_RATE_LAUNCH_COUNT_KEY    = "AskToRateLaunchCount";
    private static final int    LAUNCHES_BETWEEN_ASK_TO_RATE    = 5;
    private static final String QUICK_CE_HELP_SHOWN             = "QuickCEHelpShown";

    public static final String  SKY_WEEK_MODE           = "SkyWeekMode";
    public static final String  VIEW_SETTINGS_MODE      = "ViewSettingsMode";
    public static final String  LESSONS_HIDDEN_KEY      = "LessonsHidden";
    public static final String  DOCUMENTS_PREFIX        = "${Documents}/";

    /**
     * 50 ms gives 20 time flow ticks a second.
     */
    public static final int     TIME_FLOW_MILLIS        = 50;  // milliseconds
    public static final int     UPDATE_MILLIS           = 1000; // milliseconds

    /**
     * At a 30° field of view, one scroll step moves 30/60 = 0.5°.
     */
    private static final double FRACTION_OF_FOV_PER_SCROLL = 1.0 / 60;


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

    public static final String  SAVED_SETTINGS_DIR          = "Saved Settings";
    public static final String  PANORAMAS_DIR               = "Horizon Panoramas";
    public static final String  CURRENT_SETTINGS_NAME       = "[CurrentSettings].skyset";
    public static final String  GUIDE_SETTINGS_NAME         = "[GuideSettings].skyset";
    public static final String  HIGHLIGHTED_LIST_NAME_KEY   = "HighlightedListName";
    public static final String  CURRENT_HIGHLIGHTED_LIST_NAME_KEY=
            "CurrentHighlightedListName";

    /**
     * The number is formatted into the key, so changing it gives a new key and any value stored
     * under the old one is no longer read.
     */
    public static final String      LAST_ORBIT_UPDATE_TIME_KEY  =
            String.format("LastOrbitUpdateTime-%d", Integer.valueOf(100663296));


    public static boolean hasAnalytics()
    {
        return SKY_SAFARI_LITE || SKY_SAFARI_PLUS || SKY_SAFARI_PRO || STARRY_NIGHT_EDU;
    }


    /**
     * The first flag that is set decides the key, so the order matters if more than one edition
     * flag is true.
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
    RelativeLayout mainContentView;
    Context context;
    ProgressDialog  progressDialog;
    int     progressCnt;
    public Dialog currentDialog;
    ImageView imageView;
    VideoView videoView;

    View    blackView;                  // dark opaque overlay for some fade transitions

    // The status bar is a row of one or two labels at top of screen,
    // showing date, time, and possibly location info.
    ViewAnimator statusBar;             // view holding either 1 or 2 labels
    View     statusLabels;
    // Labels for time and location
    TextView	dateTimeLabel;
    TextView	locationLabel;
    // Label for extra info (FPS)
    TextView    statusInfoLabel;

    // Main toolbar
    HorizontalScrollView  mainToolbar;
    TextView    centerCoordsLabel;

    View    timeFlowView;
    Button  timeFlowMultiplierBtn;
    // Time Flow Home button in mode view is at index 2
    Button  []timeFlowActionBtns = new Button[TIMEFLOW_NUM_BUTTONS];
    Button  []timeFlowUnitBtns;

    View    scopeStatusView;      // scope status view when scope is connected
    View    scopeControlCEConnectView; // allows connection to a Celestron AUX scope
    View    scopeControlCEAlignView; // controls for aligning a Celestron AUX scope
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
    Button  []toolbarBtns;

    ImageButton homeBtn;
    ImageButton zoomInBtn;
    ImageButton zoomOutBtn;
    ImageButton flyInBtn;       // visible in orbit mode
    ImageButton flyOutBtn;      // visible in orbit mode
    ImageButton currentListBtn;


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
    boolean     waitingForLayout;

    boolean 	    validLocation;
    boolean 	    doingLiveAdjust;  // e.g. dragging to adjust magnitude

    boolean slewToChartCenter;
    double  targetCenterLatitude;
    double  targetCenterLongitude;
    private long lastMoveTick;

    boolean compassOn;             // true when periodically updating sensors and repainting
    boolean oldCompassOn;          // on/off state we had before we last turned compass on

    boolean compassOnFromButton;        // true if compass was turned on or off by button

    private boolean hasCurrentList;         // user has a current highlighted list that's not blank

// Sensor stuff
    SensorFusion sensorFusion;
    double	azimuth, altitude;
    long	lastCompassTurnOnTime;
    long	lastCompassUpdate;			// milliseconds

    // Telescope stuff
    ScopeController scopeController;
    boolean connectingScope;
    private boolean reconnectScope;

    int timeFlowSign; // one of -1, 0, or 1
    DecimalFormat multiplierFormatter = new DecimalFormat("#.########");

    SkyObjectID oldSelectedObjID;
    boolean oldSelectedObjLocked;

    // Tracking the number of taps in the current tap sequence
    int tapCount;

    // Skysafari external storage handling
    boolean hasSDCard;
    String  expansionFileName;
    long    expansionFileSize;
    String  expansionURL;

    private String telComLog;
    private static int telError = 0;

    // Count of failed updates
    private int failedUpdates;

    private boolean loadingSettingsWithFade;  // true while loading settings while there's a fade

// Settings Object
    Settings 	settings;
    String      settingsFileFromIntent;

/* Timers */

    Handler updateTimer;
    boolean updateTimerRunning;
    Runnable updateTimerTask;

    Handler timeFlowTimer;
    boolean timeFlowTimerRunning;
    Runnable timeFlowTimerTask;

    Handler scopeUpdateTimer;
    boolean scopeUpdateTimerRunning;
    Runnable scopeUpdateTimerTask;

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
    ChartView chartView;
    Button tonightBtn;

    // Full 3D controls
    Button orbitBtn;
    Button satelliteViewBtn;
    Button groundViewBtn;
    Button orbitViewBtn;

    // SkyGuide display
    LinearLayout skyGuideHolder;
    SkyGuideController skyGuideController;

    Animation fadeInAnim;
    Animation fadeOutAnim;

    // HUD buttons
    Button  compassBtn;

/* Sensor stuff*/
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor magnetometer;
    long startFacingUpMillis;
    boolean lastFacingDown;

    DisplayMetrics		metrics;		// display metrics




////////////////////////////////////////////////////////////////////////////////////
// Initialization and Destruction
////////////////////////////////////////////////////////////////////////////////////

    public static String appExternalStorageName()
    {
        // These three editions use fixed folder names. Renaming one points the app at a different
        // folder from the one already on the device.
        return (SKY_SAFARI_LITE     ?   "SkySafari 4" :
            SKY_SAFARI_PLUS     ?   "SkySafari 4 Plus" :
            SKY_SAFARI_PRO      ?   "SkySafari 4 Pro" :
            appName());
    }


    public static boolean isNightVision()
    {
        // Theme 3 is the night vision theme. adjustUIForAppTheme also tests getAppTheme() == 3
        // directly, so both tests must change together.
        return (getAppTheme() == 3);
    }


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
            // This is the squared pixel diagonal divided by scaledDensity. Swapping w and h gives
            // the same sum, so orientation has no effect. For example, 1280x720 at scale 2 gives
            // (1638400 + 518400) / 2 = 1078400, which is above 1000000, so the device counts as a
            // tablet.
            IS_TABLET = (w*w + h*h) / scale  > 1000000 ? 1 : 0;
        }

        return IS_TABLET == 1;
    }


    /**
     * Both branches hide the align view. After this call only the AUX connect view or the main
     * view is showing.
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
        if (isNightVision())
        {
            // A button brightness of 0 turns the button backlights off while night vision is on.
            params.buttonBrightness = 0;
            // Only an override above 0.25 is lowered. A lower value that is already set is kept.
            if (params.screenBrightness > 0.25)
                params.screenBrightness = (float) 0.25;
        }
        else
        {
            // -1 lets the system brightness settings apply again.
            params.buttonBrightness = -1;
            params.screenBrightness = -1;
        }

        win.setAttributes(params);
    }


    public void adjustButtonVisibility()
    {
        // The satellite app leaves these buttons as they are.
        if (! IS_SAT_APP)
        {
            // Orbit mode swaps the zoom buttons for the fly buttons. Home shows only in orbit
            // mode, and not in view settings or SkyWeek mode.
            boolean orbitMode = SkyChart.inOrbitMode();
            zoomInBtn      .setVisibility(orbitMode ? View.GONE : View.VISIBLE);
            zoomOutBtn     .setVisibility(orbitMode ? View.GONE : View.VISIBLE);
            if (! PLUTO_SAFARI)
                currentListBtn.setVisibility(hasCurrentList && !orbitMode && !viewSettingsMode && !skyWeekMode ? View.VISIBLE : View.GONE);
            flyInBtn       .setVisibility(orbitMode ? View.VISIBLE : View.GONE);
            flyOutBtn      .setVisibility(orbitMode ? View.VISIBLE : View.GONE);
            homeBtn        .setVisibility(!orbitMode || viewSettingsMode || skyWeekMode ? View.GONE : View.VISIBLE);
        }
    }


    public void adjustHudColor()
    {
        int style = settings.getColorStyle();
        // In night vision, style 2 uses black and every other style uses red.
        if (isNightVision()) {
            if (style == 1) {
                setHudColor(0xFFFF0000);
            } else if (style == 2) {
                setHudColor(0xFF000000);
            } else {
                setHudColor(0xFFFF0000);
            }
        } else {
            // Unlike adjustHudButtonColor, a style outside 0 to 2 here leaves the HUD color
            // unchanged.
            if (style == 0) {
                setHudColor(getTintColor());
            } else if (style == 1) {
                setHudColor(0xFFFFFFFF);
            } else if (style == 2) {
                setHudColor(0xFF000000);
            }
        }
    }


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
            // Any style outside 0 to 2 falls back to the tint color, so color is always set before
            // it is used below.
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

        // MULTIPLY scales each image channel by the color. Black blacks out the icon and white
        // leaves it as drawn.
        zoomInBtn      .setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        zoomOutBtn     .setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        flyInBtn       .setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        flyOutBtn      .setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        homeBtn        .setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        currentListBtn .setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }


    public void adjustTimeFlowColor()
    {
        Utility.colorize(timeFlowView, true, true);
        if (! isNightVision())
            timeFlowView.findViewById(R.id.timeflow_separator).setBackgroundColor(0x3000A8FF);
    }


    public void adjustTimeFlowBtns()
    {
        // The views at the backward and forward indices must be ToggleButtons, or these casts
        // throw.
        ToggleButton b1 = (ToggleButton) timeFlowActionBtns[TIMEFLOW_BACKWARD_INDEX];
        // A sign of -1 checks only backward, +1 checks only forward, and 0 checks neither.
        b1.setChecked(timeFlowSign < 0);

        Utility.colorize(b1, true, true);

        ToggleButton b2 = (ToggleButton) timeFlowActionBtns[TIMEFLOW_FORWARD_INDEX];
        b2.setChecked(timeFlowSign > 0);

        Utility.colorize(b2, true, true);
    }


    public void adjustTimeFlowUnits()
    {
        setSelectedTimeFlowIndex(settings.getTimeFlowIndex());
        // The "#.########" pattern prints up to eight decimals and drops trailing zeros. For
        // example, 2.0 prints as "2" and 0.5 as "0.5".
        setTimeFlowMultiplierStr(multiplierFormatter.format(settings.getTimeFlowMultiplier()));
    }


    public void adjustToolbarColor()
    {
        Utility.colorize(mainToolbar, true, true);
        if (! isNightVision())
        {
            Utility.setScrollBarsEnabled(mainToolbar, true);
            mainToolbar.findViewById(R.id.main_toolbar_separator).getBackground().setColorFilter(null);
        }
    }


    public void adjustUIForAppTheme()
    {
        int textColor;
        int style;
        // In night vision the chart style is 4 for color style 2 and 3 otherwise. Other themes
        // pass the color style through unchanged.
        if (getAppTheme() == 3) {
            textColor = 0xFFFF0000;
            if (settings.getColorStyle() == 2)
                style = 4;
            else
                style = 3;
        } else {
            textColor = 0xFFFFFFFF;
            style = settings.getColorStyle();
        }

        int blackColor = isNightVision() ? 0xFF220000 : 0xFF1A1A1A;

        statusBar.setBackgroundColor(    blackColor);
        mainToolbar.setBackgroundColor(  blackColor);

        dateTimeLabel  .setTextColor(textColor);
        locationLabel  .setTextColor(textColor);
        statusInfoLabel.setTextColor(textColor);

        // The chart theme is set before the HUD, toolbar and scope colors are adjusted. The redraw
        // request comes last, so the chart is repainted with the new theme.
        SkyChart.setColorTheme(style);
        adjustHudColor();
        adjustHudButtonColor();
        adjustTimeFlowColor();
        adjustToolbarColor();
        adjustScopeControlColor();

        // The sky guide controller may not exist yet, so it is skipped when null.
        if (skyGuideController != null)
            skyGuideController.adjustSkyGuideColor();

        Drawable disclosure = getResources().getDrawable(R.drawable.disclosure);
        disclosure.setColorFilter(null);

        dimHardware(this);
        adjustNavButtonsForTheme();
        chartView.setNeedsDisplay();
    }


    public static int     getOnResumeAction()   { return onResumeAction; }
    public static String  getPopToActivity()    { return popToActivity; }

    /**
     * Aligns the connected scope on the selected object's current position. If nothing is
     * selected, it does nothing.
     */
    public void alignScope()
    {
        int err;
        double ra = 0, dec = 0;

        SkyObject selectedObj = SkyChart.getSelectedObject();
        if (selectedObj != null) {
            // The ephemeris is recomputed first, so the direction read next is for the current
            // chart time.
            SkyChart.computeObjectEphemeris(selectedObj.cSkyObjectPtr);
            MutableDouble x = new MutableDouble();
            MutableDouble y = new MutableDouble();
            MutableDouble z = new MutableDouble();
            MutableDouble r = new MutableDouble();
            MutableDouble d = new MutableDouble();
            selectedObj.getDirection(selectedObj.cSkyObjectPtr, x, y, z);
            // Only RA and Dec are needed, so no distance output is requested.
            AstroLib.AAXYZToSpherical(x.value, y.value, z.value, r, d, null);
            ra = r.value; dec = d.value;
            err = Telescope.alignTelescope(ra, dec);
            // Each known code gets its own message. Any other nonzero code still shows the alert
            // and plays the error sound, but with an empty message.
            if (err != 0) {
                String msg = "";
                if (err == -18)
                    msg = "Your scope doesn't support this command.  Use the scope's hand controller to align the scope instead.";
                if (err == -19)
                    msg = "The scope can't align on the target coordinates because they are below the horizon.";
                if (err == -20)
                    msg = "The scope can't align on the target coordinates because they are out of reach of the mount.";
                if (err == -21 || err == -22)
                    msg = "The scope can't align on the target coordinates because they are invalid.";
                if (err == -24)
                    msg = "Your alignment target is too close to the previous alignment target.  Please align on a different target.";
                if (err == -25)
                    msg = "Your alignment target is too far from the telescope's actual position.  Please make sure you selected the right alignment target.";
                Utility.showAlert(this, "Command Failure", msg, null);
                Utility.playSound(this, SCOPE_ERROR_SND, 1.0f, settings);
            }

            // The AUX alignment file is saved whether or not the align call returned an error, and
            // only when a scope controller exists.
            if (Telescope.getTelescopeType() == ScopeType.CELESTRON_AUX && scopeController != null)
                scopeController.saveCelestronAuxAlignmentFile();
        }
    }

}
