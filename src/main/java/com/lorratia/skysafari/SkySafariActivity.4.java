package com.lorratia.skysafari;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.parse.ParseAnalytics;

import java.io.File;

/**
 * Main chart screen. It builds the toolbar, status bar, time flow and telescope controls,
 * adjusting them per app flavour and device, and drives periodic updates through Handler timers.
 */
public class SkySafariActivity extends CommonActivity
        implements DialogInterface.OnDismissListener, View.OnClickListener, View.OnLayoutChangeListener,
        MediaPlayer.OnCompletionListener, Constants
{
    /**
     * Handles taps on the time flow unit buttons and on the optional multiplier button.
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

                    // Indices 0 to 5 are the six unit buttons and go to timeFlowIndexChanged.
                    // Index 6 exists only when the multiplier button was added, which makes the
                    // array 7 long, and it opens the numeric keyboard instead.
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

    Runnable scopeUpdateTimerTask;
    boolean scopeUpdateTimerRunning;
    Handler updateTimer;
    Runnable updateTimerTask;
    boolean updateTimerRunning;
    Handler timeFlowTimer;
    Runnable timeFlowTimerTask;
    boolean timeFlowTimerRunning;
    Handler scopeUpdateTimer;
    Handler meteorShowerTimer;
    boolean meteorShowerTimerRunning;
    Runnable meteorShowerTimerTask;
    DisplayMetrics metrics;
    boolean hasSDCard;
    boolean justCreated;
    boolean readyToDraw;
    ChartView chartView;
    Settings settings;
    ViewGroup contentView;
    ViewAnimator statusBar;
    View statusLabels;
    TextView dateTimeLabel;
    TextView locationLabel;
    TextView statusInfoLabel;
    View timeFlowView;
    TextView centerCoordsLabel;
    TextView fovLabel;
    TextView fpsLabel;
    ImageButton zoomInBtn, zoomOutBtn, flyInBtn, flyOutBtn, homeBtn, currentListBtn;
    Button[] toolbarBtns;
    Button[] timeFlowActionBtns = new Button[5];
    Button[] timeFlowUnitBtns;
    HorizontalScrollView mainToolbar;
    View chartButtons;
    Button skyCubeBtn, skyViewBtn, orbitViewBtn, satelliteViewBtn, groundViewBtn, searchBtn, infoBtn, settingsBtn, timeFlowBtn, scopeBtn, orbitBtn, compassBtn, centerBtn, nightVisionBtn, tonightBtn, helpBtn;
    LinearLayout skyGuideHolder;
    Button skyGuideBtn, skyWeekBtn;
    View scopeControlView, scopeControlMainView, scopeControlCEConnectView, scopeControlCEAlignView;
    View scopeSlewPadHolder;
    SplitSlewPad scopeLeftSlewPad, scopeRightSlewPad;
    View scopeStatusView;
    Button timeFlowMultiplierBtn;
    RelativeLayout chartViewHolder;
    Context context;
    private boolean hasCurrentList;
    private LicenseChecker_LVL licenseChecker;

    private SensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor magnetometer;
    SensorFusion sensorFusion;
    RelativeLayout mainContentView;
    boolean viewSettingsMode;
    boolean skyWeekMode;

    SkyGuideController skyGuideController;

    View blackView;
    Animation fadeInAnim;
    Animation fadeOutAnim;
    boolean waitingForLayout;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        context = getApplicationContext();
        Settings.setGuideSettings(false);

        if (hasAnalytics())
        {
            ParseAnalytics.trackAppOpenedInBackground(getIntent());
        }

        // A Handler created here is bound to the main thread's Looper, so all four timer tasks run
        // on the UI thread.
        updateTimer = new Handler();
        updateTimerTask = new Runnable()
        {
            // Each task reposts itself only while its running flag is true, so clearing the flag
            // ends the chain after at most one more run.
            public void run()
            {
                if (updateTimerRunning)
                {
                    updateChart();
                    updateTimer.postDelayed(updateTimerTask, 1000);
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
                    // A 50 ms interval gives about 20 time steps per second.
                    timeFlowTimer.postDelayed(timeFlowTimerTask, 50);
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
                    // Integer division: a readout rate of 4 gives 250 ms between updates, and a
                    // rate of 0 throws ArithmeticException. This task reads settings, which is
                    // only assigned further down in onCreate, so it must not be posted before
                    // then.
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

        // Set before super.onCreate, so code reached from the superclass already sees this
        // activity as current.
        currentActivity = this;

        setWindowTintColor();

        justCreated = true;
        super.onCreate(savedInstanceState);
        Display display = getWindowManager().getDefaultDisplay();
        metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        // Without an SD card onCreate returns before setContentView. Every view field and the
        // timers' collaborators stay unset, so nothing below may be assumed to have run.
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
        if (isRunningOnTablet(this))
            scopeStatusView = findViewById(R.id.scopeStatusViewTablet);
        else
            scopeStatusView = findViewById(R.id.scopeStatusViewPhone);

        scopeSlewPadHolder = findViewById(R.id.scopeSlewPadHolder);
        scopeLeftSlewPad = (SplitSlewPad) findViewById(R.id.scopeLeftSlewPad);
        scopeRightSlewPad = (SplitSlewPad) findViewById(R.id.scopeRightSlewPad);

        // Marks the left pad, so the two otherwise identical pads can be told apart.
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
        // Sizes are given in scaled pixels. With a scaledDensity of 2.0 a phone pad is 100 x 280
        // px and a tablet pad 120 x 560 px.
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

        // The current list button is shown or hidden according to hasCurrentList as it stands at
        // this point in onCreate.
        if (!PLUTO_SAFARI)
        {
            currentListBtn.setVisibility(hasCurrentList ? View.VISIBLE : View.GONE);
        }
        else
        {
            // getCompoundDrawables returns left, top, right and bottom, so d[1] is the time flow
            // button's top icon.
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
            // setTextSize(float) uses sp. The tablet branch below and the PLUTO_SAFARI line can
            // override these sizes.
            dateTimeLabel.setTextSize(18);
            centerCoordsLabel.setTextSize(20);
            fovLabel.setTextSize(20);
            fpsLabel.setTextSize(20);
        }

        // This branch never makes a button visible again, so STELLA_ACCESS keeps the sky week
        // button hidden by the earlier check and only gets the tablet label sizes here.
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

        // This check applies whatever the app flavour, since compass mode needs a magnetic field
        // sensor.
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

        zoomInBtn.setOnTouchListener(new ZoomListener(33));
        zoomOutBtn.setOnTouchListener(new ZoomListener(33));
        flyInBtn.setOnTouchListener(new ZoomListener(33));
        flyOutBtn.setOnTouchListener(new ZoomListener(33));
        homeBtn.setOnClickListener(this);
        currentListBtn.setOnClickListener(this);

        // The pointer returned here is handed to SkyChart.setTelescopeConnection after the
        // settings are in place.
        long telescopePtr = Telescope.nativeTelescopeInit();
        chartView = new ChartView(this);

        timeFlowActionBtns[0] = (Button) timeFlowView.findViewById(R.id.timeflow_flow_back_button);
        timeFlowActionBtns[1] = (Button) timeFlowView.findViewById(R.id.timeflow_step_back_button);
        timeFlowActionBtns[2] = (Button) timeFlowView.findViewById(R.id.timeflow_now_button);
        timeFlowActionBtns[3] = (Button) timeFlowView.findViewById(R.id.timeflow_step_forward_button);
        timeFlowActionBtns[4] = (Button) timeFlowView.findViewById(R.id.timeflow_flow_forward_button);

        // the lite, SkyPortal and satellite apps have no multiplier button
        boolean hideMultiplier = (SKY_SAFARI_LITE || SKY_PORTAL || IS_SAT_APP);

        if (hideMultiplier)
        {
            timeFlowUnitBtns = new Button[6];
        }
        else
        {
            timeFlowUnitBtns = new Button[7];
        }

        int idx = 0;
        // The order from year to second fixes the indices 0 to 5 that TimeFlowUnitListener passes
        // on.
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


        // The satellite apps keep the same six indices but label them with different steps, in
        // long or short text by device.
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
            timeFlowActionBtns[2].setTextSize(18);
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

        // Settings are created after chartView, so chartView.settings is assigned right after.
        settings = new Settings(this, true);
        chartView.settings = settings;

        // handle a VIEW intent the activity was launched with
        Intent intent = getIntent();
        if (intent != null && intent.getAction() != null && intent.getAction().equals(Intent.ACTION_VIEW))
        {
            handleIntent(intent);
        }
        // Defaults are read only when no settings are loaded yet, so settings already loaded at
        // this point are kept.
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

        View.OnTouchListener statusListener = new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Only a release in the middle third opens object info. With a width of 300, x
                // must lie strictly between 100 and 200.
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    float x1 = v.getWidth();
                    float x2 = event.getX();
                    if ((x2 > (x1 / 3)) && (x2 < (2 * x1 / 3)))
                    {
                        showStatusObjectInfo(true);
                    }
                }
                // Every touch event is consumed, so the status bar gets no other click or touch
                // handling.
                return true;
            }
        };

        statusBar.setOnTouchListener(statusListener);


        if (SKY_SAFARI_PLUS || SKY_SAFARI_PRO || STAR_SEEK || STELLA_ACCESS)
        {
            ObservingListsMgr.loadObservingLists();
            ObjectListMgr.loadHistory();
        }

        // Saved settings are loaded only after observing lists and history, and only when settings
        // are already loaded.
        if (!SKY_WEEK && !PLUTO_SAFARI && !viewSettingsMode && !skyWeekMode && !IS_SAT_APP && settings.isSettingsLoaded())
        {
            SavedSettingsMgr.loadSavedSettings(settings);
        }

        registerSensorListeners();

        // readyToDraw is set before the first redraw request.
        readyToDraw = true;
        chartView.setNeedsDisplay();
        adjustUIForAppTheme();

        // Only release builds run the Kindle check, and it starts 5000 ms after startup.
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

        // Runs the same adjustments a configuration change would, using the current configuration
        // at startup.
        onConfigurationChanged(getResources().getConfiguration());

        Runnable r = new Runnable()
        {
            public void run()
            {
                positionChartButtons();
            }
        };
        // Chart buttons are positioned 500 ms later rather than right away.
        Utility.runAfterDelay(r, 500);

        if (isRunningOnTablet(this))
        {
            // getTextSize returns pixels, so this adds exactly one pixel on top of the sizes set
            // earlier in sp. For example, 32 px becomes 33 px.
            locationLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, locationLabel.getTextSize() + 1);
            dateTimeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, dateTimeLabel.getTextSize() + 1);
            statusInfoLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, statusInfoLabel.getTextSize() + 1);
        }

        // Without an open telescope only naked-eye objects are drawn.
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
            // -1 is MATCH_PARENT for both width and height. blackView is created here but not
            // added to any parent.
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(-1, -1);
            blackView.setLayoutParams(lp);

            fadeInAnim = AnimationUtils.loadAnimation(this, R.anim.fade_in_500);
            fadeOutAnim = AnimationUtils.loadAnimation(this, R.anim.fade_out_500);

            skyGuideController = new SkyGuideController(this);

            // waitingForLayout is raised together with registering this activity as a layout
            // listener on the main content view.
            mainContentView.addOnLayoutChangeListener(this);
            waitingForLayout = true;

            cleanUpTempFiles();
        }

        if (skyWeekMode)
        {
            // The star magnitude limit is capped, never raised. For example, 8.5 becomes 7.0 and
            // 6.0 stays as it is.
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
    }

}
