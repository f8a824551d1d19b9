/*
 * Hosts a screen for viewing and changing the setup of a connected Celestron AUX telescope.
 * onCreate loads the scope's user settings and configuration, binds every widget to this activity
 * as its listener, and hides controls the mount cannot use. onResume copies the stored values into
 * the widgets. Clicks and seek-bar moves write into two stores: userSettings, which onPause sends
 * to the scope, and the app's Settings, which onPause saves to defaults. A handler polls the
 * battery status every five seconds between onResume and onPause, and the go-to fields slew the
 * scope to typed RA/Dec coordinates.
 */
package com.lorratia.skysafari;

import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorratia.skysafari.scope.CEVOScopeStatus;
import com.lorratia.skysafari.scope.ScopeType;
import com.lorratia.skysafari.scope.TelescopeConfig;
import com.lorratia.skysafari.scope.UserSettings;

/**
 * Implements each listener interface itself, so every callback compares the incoming view or seek
 * bar against the stored widget fields to decide what changed.
 */
public class SettingsCEScopeSetupAndControlActivity
    extends CustomTitleActivity
    implements View.OnClickListener, View.OnFocusChangeListener,
               SeekBar.OnSeekBarChangeListener, TextView.OnEditorActionListener
{
    /**
     * Physical ranges that seek-bar positions 0..99 map onto, through floatForSeekBarInt and
     * seekBarIntForFloat: amps for the external power rating, the fast slew rate, and degrees for
     * the RA slew limits.
     */
    private static final float EXT_POWER_MIN = 2.0f, EXT_POWER_MAX = 5.0f;
    /**
     * Not final, because onCreate replaces the maximum with the scope's reported fastSlewRateMax.
     * Being static, that replaced value stays in place for later instances of this activity until
     * it is assigned again.
     */
    private static float FAST_SLEW_RATE_MIN = 0.25f, FAST_SLEW_RATE_MAX = 6.0f;
    private static final float RA_SLEW_LIMIT_MIN = -20.0f, RA_SLEW_LIMIT_MAX = 40.0f;

    private TextView batteryStatusTV;
    private TextView trayLightingValueTV, mountLightingValueTV;
    private SeekBar trayLightingSeekBar, mountLightingSeekBar;
    private Button moveToSwitchesBtn;
    private Button goToHomeBtn;
    private Button setHomeBtn;

    private RadioButton trackingRateSiderealRB;
    private RadioButton trackingRateSolarRB;
    private RadioButton trackingRateLunarRB;
    private RadioButton trackingRateOffRB;
    private CheckBox trackRAOnlyCB;

    private EditText goToRATextField;
    private EditText goToDecTextField;
    private Button goToBtn;

    private RadioButton alignWithSkyAlignRB;
    private RadioButton alignWithManualAlignRB;
    private RadioButton alignWithEquatorialAlignRB;
    private RadioButton alignWithStarSenseAutoRB;
    private RadioButton alignWithStarSenseManualRB;
    private RadioButton alignWithWedgeAlignRB;
    private CheckBox hibernateEnabledCB;
    private CheckBox alignWithStarSenseWedgeCB;
    private TextView calibrationInfoTV;

    private CheckBox slewReverseLeftRightCB;
    private CheckBox slewReverseUpDownCB;
    private TextView slewLimitMinValueTV, slewLimitMaxValueTV;
    private SeekBar slewLimitMinSeekBar, slewLimitMaxSeekBar;
    private CheckBox raSlewLimitEnabledCB;
    private TextView raSlewLimitMinValueTV, raSlewLimitMaxValueTV;
    private SeekBar raSlewLimitMinSeekBar, raSlewLimitMaxSeekBar;
    private TextView backlashAltValueTV, backlashAzmValueTV;
    private SeekBar backlashAltSeekBar, backlashAzmSeekBar;

    /**
     * Set by any click handled in onClick's settings branch, and by seek-bar moves made by the
     * user. onPause pushes userSettings to the scope only while this is true, then clears it.
     */
    private boolean needsSave;

    private TextView externalPowerRatingValueTV;
    private SeekBar externalPowerRatingSeekBar;

    private RadioButton usbChargeModeAutoRB;
    private RadioButton usbChargeModeOnRB;

    private CheckBox cordWrapEnabledCB;

    private CheckBox fastSlewRateEnabledCB;
    private TextView fastSlewRateValueTV;
    private SeekBar fastSlewRateSeekBar;

    private TextView raGuideRateValueTV, decGuideRateValueTV;
    private SeekBar raGuideRateSeekBar, decGuideRateSeekBar;

    /**
     * Values read from the scope in onCreate and sent back with storeCelestronUserSettings in
     * onPause; it is only created when a Celestron AUX scope is open at creation time.
     */
    private UserSettings userSettings;
    /**
     * Capabilities reported by the scope, used only by buildSections to decide which controls stay
     * visible.
     */
    private TelescopeConfig telescopeConfig;
    /**
     * App-side scope preferences such as tracking rate, alignment type, slew limits and home
     * position; saved to defaults in every onPause.
     */
    private Settings settings;

    /**
     * Set in onCreate after Settings has been read and adjusted for the scope's configuration, so
     * that onResume does not replace that adjusted object with a fresh read from defaults.
     */
    private boolean skipSettings;

    private Handler updateTimer;
    private Runnable updateTimerTask;
    /**
     * Guards against posting the status task twice; the task checks it before it reposts itself,
     * so clearing it also ends the loop.
     */
    private boolean updateTimerRunning;

    /**
     * Hides the widgets and layout cells that the connected mount's reported capabilities make
     * meaningless. needSection tracks whether any utility control (CEVO controls,
     * move-to-switches, home buttons) survives; if none does, the utilities header is hidden too.
     */
    private void buildSections()
    {
        boolean needSection = false;

        if (telescopeConfig.telIsCevoB == false)
        {
            View cevoControls = findViewById(R.id.settingsCESetupAndControl_cevoControls);
            cevoControls.setVisibility(View.GONE);
        }
        else
        {
            needSection = true;
        }

        if (telescopeConfig.telHasSwitchesB == false)
        {
            moveToSwitchesBtn.setVisibility(View.GONE);
        }
        else
        {
            needSection = true;
        }

        if (telescopeConfig.telIsGemB == false)
        {
            goToHomeBtn.setVisibility(View.GONE);
            setHomeBtn.setVisibility(View.GONE);
        }
        else
        {
            needSection = true;
        }

        if (needSection == false)
        {
            View sectionHeader = findViewById(R.id.settingsCESetupAndControl_utilitiesHeader);
            sectionHeader.setVisibility(View.GONE);
        }

        // Tracking RA only, and later the RA/Dec guide-rate cells, apply only to German equatorial
        // mounts, while cord wrap is hidden for them.
        if (telescopeConfig.telIsGemB == false)
        {
            trackRAOnlyCB.setVisibility(View.GONE);
        }

        // Without StarSense, all three StarSense choices go away, and the remaining choices depend
        // on mount type: a GEM keeps equatorial align but loses sky and manual align, others keep
        // sky and manual but lose equatorial. Wedge align survives only when the scope can use a
        // wedge.
        if (telescopeConfig.telCanDoStarSenseB == false)
        {
            alignWithStarSenseAutoRB.setVisibility(View.GONE);
            alignWithStarSenseManualRB.setVisibility(View.GONE);
            alignWithStarSenseWedgeCB.setVisibility(View.GONE);

            if (telescopeConfig.telIsGemB == true)
            {
                alignWithSkyAlignRB.setVisibility(View.GONE);
                alignWithManualAlignRB.setVisibility(View.GONE);
            }
            else
            {
                alignWithEquatorialAlignRB.setVisibility(View.GONE);
            }

            if (telescopeConfig.telCanDoWedgeB == false)
            {
                alignWithWedgeAlignRB.setVisibility(View.GONE);
            }
        }
        else
        {
            alignWithSkyAlignRB.setVisibility(View.GONE);
            alignWithManualAlignRB.setVisibility(View.GONE);
            alignWithWedgeAlignRB.setVisibility(View.GONE);
            alignWithEquatorialAlignRB.setVisibility(View.GONE);

            if (telescopeConfig.telCanDoWedgeB == false)
            {
                alignWithStarSenseWedgeCB.setVisibility(View.GONE);
            }
        }

        if (telescopeConfig.telHasRaLimitsB == false)
        {
            raSlewLimitEnabledCB.setVisibility(View.GONE);

            View view = findViewById(R.id.settingsCESetupAndControl_raSlewLimitsMinCell);
            view.setVisibility(View.GONE);

            view = findViewById(R.id.settingsCESetupAndControl_raSlewLimitsMaxCell);
            view.setVisibility(View.GONE);
        }

        // External power rating and USB charge mode are settings for the battery-powered mount
        // that telIsCevoB identifies, the same flag that governs the CEVO utility controls above.
        if (telescopeConfig.telIsCevoB == false)
        {
            View view = findViewById(R.id.settingsCESetupAndControl_externalPowerCell);
            view.setVisibility(View.GONE);

            view = findViewById(R.id.settingsCESetupAndControl_usbChargeCell);
            view.setVisibility(View.GONE);
        }

        if (telescopeConfig.telIsGemB == true)
        {
            cordWrapEnabledCB.setVisibility(View.GONE);
        }

        if (telescopeConfig.telIsGemB == false)
        {
            View view = findViewById(R.id.settingsCESetupAndControl_raGuideRateCell);
            view.setVisibility(View.GONE);

            view = findViewById(R.id.settingsCESetupAndControl_decGuideRateCell);
            view.setVisibility(View.GONE);
        }

        // The fast slew checkbox and its seek bar are shown only when the scope reports a custom
        // rate 9.
        if (telescopeConfig.telHasCustomRate9B == false)
        {
            fastSlewRateEnabledCB.setVisibility(View.GONE);

            View view = findViewById(R.id.settingsCESetupAndControl_maxSlewRateCell);
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Maps a seek-bar position linearly onto [min, max], with 0 giving min and 99 giving max.
     * Example with the RA slew limits: 50 gives -20 + 60*50/99 = 10.30, which the caller rounds to
     * 10.
     */
    private float floatForSeekBarInt(int value, float min, float max)
    {
        return (((max - min)*(value/99.0f)) + min);
    }

    /**
     * Slews to the RA (hours) and Dec (degrees) typed in the two text fields. Does nothing unless
     * a telescope is open.
     */
    public void handleGoTo()
    {
        if (Telescope.isTelescopeOpen() == true)
        {
            // Clearing focus fires onFocusChange, which reformats the field text through parseText
            // before the text is read below.
            goToRATextField.clearFocus();
            goToDecTextField.clearFocus();

            double raHours = SkyChart.parseAngle(Utility.replaceDegreeSign(goToRATextField.getText().toString()));
            double decDeg = SkyChart.parseAngle(Utility.replaceDegreeSign(goToDecTextField.getText().toString()));
            double raRadians = AstroLib.HOUR_TO_RAD(raHours);
            double decRadians = AstroLib.DEG_TO_RAD(decDeg);
            MutableDouble az = new MutableDouble(), alt = new MutableDouble();

            // Converts the target to horizon coordinates so a target below the horizon is rejected
            // here without ever commanding the mount.
            Telescope.fundamental2Horizon(raRadians, decRadians, az, alt);

            int err;

            if (alt.value < 0.0)
            {
                // Below horizon
                err = Telescope.TEL_BELOW_HORIZON_ERROR;
            }
            else
            {
                err = SkyChart.slewTelescope(raRadians, decRadians);
            }

            if (err == Telescope.TEL_NO_ERROR)
            {
                // With no physical telescope the slew only happens in the app, so the go-to sound
                // gives the user feedback instead.
                if (Telescope.getTelescopeType() == ScopeType.NO_TELESCOPE)
                {
                    Utility.playSound(this, SkySafariActivity.SCOPE_GOTO_SND, 1.0f, settings);
                }

                // On success, asks the app to return to the main chart activity and closes this
                // screen so the user sees the slew happen.
                SkySafariActivity.setPopToActivity(SkySafariActivity.class.getName());

                finish();
            }
            else
            {
                // Error codes other than the four handled below leave errMsg null, so no alert or
                // error sound is produced for them.
                String errMsg = null;

                if (err == Telescope.TEL_UNIMPLEMENTED_ERROR)
                {
                    errMsg = "Your scope doesn't support this command.  Use the scope's hand controller to slew the scope instead.";
                }
                else if (err == Telescope.TEL_BELOW_HORIZON_ERROR)
                {
                    errMsg = "The scope can't slew to the target coordinates because they are below the horizon.";
                }
                else if (err == Telescope.TEL_UNREACHABLE_ERROR)
                {
                    errMsg = "The scope can't slew to the target coordinates because they are out of reach of the mount.";
                }
                else if (err == Telescope.ELDARIX_RA_ERROR || err == Telescope.ELDARIX_DEC_ERROR)
                {
                    errMsg = "The scope can't slew to the target coordinates because they are invalid";
                }

                if (errMsg != null)
                {
                    Utility.showAlert(this, "Command Failure", errMsg, null);
                    Utility.playSound(this, SkySafariActivity.SCOPE_ERROR_SND, 1.0f, settings);
                }
            }
        }
    }

    /**
     * Dispatches every click from the buttons, radio buttons and checkboxes. The go-to, switches
     * and home actions act at once; every other view falls into the final branch, which updates a
     * setting and marks the screen as needing a save.
     */
    public void onClick(View view)
    {
        if (view == goToBtn)
        {
            // Normalizes both fields first so handleGoTo parses the same text the user now sees.
            parseText();
            handleGoTo();
        }
        else if (view == moveToSwitchesBtn)
        {
            // Like a successful go-to, moving to the switches closes this screen and returns to
            // the main chart.
            Telescope.celestronAuxMoveToSwitches();

            SkySafariActivity.setPopToActivity(SkySafariActivity.class.getName());

            finish();
        }
        else if (view == goToHomeBtn)
        {
            // Slews the axes to the position captured earlier by the set-home button and saved in
            // Settings.
            Telescope.celestronAuxAxisPositionGoto(settings.getScopeCEHomePositionRA(), settings.getScopeCEHomePositionDec());

            SkySafariActivity.setPopToActivity(SkySafariActivity.class.getName());

            finish();
        }
        else if (view == setHomeBtn)
        {
            // Reads the mount's current axis positions and stores them as the home position;
            // nothing is sent to the scope, and needsSave is left unchanged.
            MutableDouble raObj = new MutableDouble(), decObj = new MutableDouble();

            Telescope.celestronAuxAxisPositionGet(raObj, decObj);

            settings.setScopeCEHomePositionRA((float)raObj.value);
            settings.setScopeCEHomePositionDec((float)decObj.value);
        }
        else
        {
            // Tracking rate: 0 = off, 1 = sidereal, 2 = solar, 3 = lunar
            if (view == trackingRateSiderealRB)
            {
                settings.setScopeCETrackingRate(Telescope.kSettingsTrackingRateSidereal);
            }
            else if (view == trackingRateSolarRB)
            {
                settings.setScopeCETrackingRate(Telescope.kSettingsTrackingRateSolar);
            }
            else if (view == trackingRateLunarRB)
            {
                settings.setScopeCETrackingRate(Telescope.kSettingsTrackingRateLunar);
            }
            else if (view == trackingRateOffRB)
            {
                settings.setScopeCETrackingRate(Telescope.kSettingsTrackingRateOff);
            }
            else if (view == slewReverseLeftRightCB)
            {
                // Direction reversal and USB charge mode live in userSettings, so they reach the
                // scope through storeCelestronUserSettings in onPause, unlike the Settings-backed
                // values around them.
                userSettings.reverseLeftRight = slewReverseLeftRightCB.isChecked();
            }
            else if (view == slewReverseUpDownCB)
            {
                userSettings.reverseUpDown = slewReverseUpDownCB.isChecked();
            }
            else if (view == usbChargeModeAutoRB)
            {
                userSettings.cevoChargePortMode = Telescope.kCEChargePortModeAuto;
            }
            else if (view == usbChargeModeOnRB)
            {
                userSettings.cevoChargePortMode = Telescope.kCEChargePortModeOn;
            }
            // Alignment type: 0 = sky align, 1 = manual, 2 = equatorial, 3 = StarSense auto, 4 = StarSense manual
            else if (view == alignWithSkyAlignRB)
            {
                settings.setScopeCEAlignmentType(Telescope.kCEAlignmentSkyAlign);
                settings.setScopeCEWedgeAlignment(false);
            }
            else if (view == alignWithManualAlignRB)
            {
                settings.setScopeCEAlignmentType(Telescope.kCEAlignmentManual);
                settings.setScopeCEWedgeAlignment(false);
            }
            else if (view == alignWithEquatorialAlignRB)
            {
                settings.setScopeCEAlignmentType(Telescope.kCEAlignmentEQ);
                settings.setScopeCEWedgeAlignment(false);
            }
            else if (view == alignWithWedgeAlignRB)
            {
                settings.setScopeCEAlignmentType(Telescope.kCEAlignmentEQ);
                settings.setScopeCEWedgeAlignment(true);
            }
            else if (view == alignWithStarSenseAutoRB)
            {
                settings.setScopeCEAlignmentType(Telescope.kCEAlignmentStarSense);
                settings.setScopeCEWedgeAlignment(false);
            }
            else if (view == alignWithStarSenseManualRB)
            {
                settings.setScopeCEAlignmentType(Telescope.kCEAlignmentStarSenseManual);
                settings.setScopeCEWedgeAlignment(false);
            }
            else if (view == alignWithStarSenseWedgeCB)
            {
                settings.setScopeCEStarSenseWedgeEnabled(alignWithStarSenseWedgeCB.isChecked());
            }
            else if (view == hibernateEnabledCB)
            {
                settings.setScopeCEHibernateEnabled(hibernateEnabledCB.isChecked());
            }
            else if (view == fastSlewRateEnabledCB)
            {
                userSettings.fastSlewRateEnabled = fastSlewRateEnabledCB.isChecked();
                fastSlewRateSeekBar.setEnabled(userSettings.fastSlewRateEnabled);
            }
            else if (view == raSlewLimitEnabledCB)
            {
                userSettings.raLimitsEnabled = raSlewLimitEnabledCB.isChecked();
                raSlewLimitMinSeekBar.setEnabled(userSettings.raLimitsEnabled);
                raSlewLimitMaxSeekBar.setEnabled(userSettings.raLimitsEnabled);
            }
            else if (view == trackRAOnlyCB)
            {
                settings.setScopeCETrackRAOnly(trackRAOnlyCB.isChecked());
            }
            else if (view == cordWrapEnabledCB)
            {
                settings.setScopeCECordWrapEnabled(cordWrapEnabledCB.isChecked());
            }

            // Set for any view that reaches this branch, whether or not one of the cases above
            // matched it.
            needsSave = true;
        }
    }

    /**
     * Builds the screen. Scope state is loaded only when an open Celestron AUX scope is present,
     * and that load must come before buildSections, which reads telescopeConfig.
     */
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.settings_scopecesetupandcontrol);

        if (Telescope.getTelescopeType() == ScopeType.CELESTRON_AUX && Telescope.isTelescopeOpen() == true)
        {
            userSettings = new UserSettings();
            telescopeConfig = new TelescopeConfig();

            Telescope.loadCelestronUserSettings(userSettings);
            Telescope.getTelescopeConfiguration(telescopeConfig);

            // The fast-slew seek bar's upper end follows the scope's reported maximum, so position
            // 99 always means the fastest rate this scope accepts.
            FAST_SLEW_RATE_MAX = userSettings.fastSlewRateMax;

            settings = new Settings(this, false);
            settings.readFromDefaults();
            // Settings are read from defaults and then adjusted to the scope's configuration and
            // user settings; skipSettings keeps onResume from replacing this adjusted copy.
            settings.adjustSettingsForCelestronAuxConfig(telescopeConfig, userSettings);

            skipSettings = true;
        }

        batteryStatusTV = (TextView)findViewById(R.id.settingsCESetupAndControl_batteryStatusTV);
        trayLightingSeekBar = (SeekBar)findViewById(R.id.settingsCESetupAndControl_trayLightingSeekBar);
        trayLightingValueTV = (TextView)findViewById(R.id.settingsCESetupAndControl_trayLightingValueTV);
        mountLightingSeekBar = (SeekBar)findViewById(R.id.settingsCESetupAndControl_mountLightingSeekBar);
        mountLightingValueTV = (TextView)findViewById(R.id.settingsCESetupAndControl_mountLightingValueTV);
        moveToSwitchesBtn = (Button)findViewById(R.id.settingsCESetupAndControl_moveToSwitchesBtn);
        goToHomeBtn = (Button)findViewById(R.id.settingsCESetupAndControl_goToHomeBtn);
        setHomeBtn = (Button)findViewById(R.id.settingsCESetupAndControl_setHomeBtn);

        trayLightingSeekBar.setOnSeekBarChangeListener(this);
        mountLightingSeekBar.setOnSeekBarChangeListener(this);
        moveToSwitchesBtn.setOnClickListener(this);
        goToHomeBtn.setOnClickListener(this);
        setHomeBtn.setOnClickListener(this);

        trackingRateSiderealRB = (RadioButton)findViewById(R.id.settingsCESetupAndControl_trackingRateSiderealRB);
        trackingRateSolarRB = (RadioButton)findViewById(R.id.settingsCESetupAndControl_trackingRateSolarRB);
        trackingRateLunarRB = (RadioButton)findViewById(R.id.settingsCESetupAndControl_trackingRateLunarRB);
        trackingRateOffRB = (RadioButton)findViewById(R.id.settingsCESetupAndControl_trackingRateOffRB);
        trackRAOnlyCB = (CheckBox)findViewById(R.id.settingsCESetupAndControl_trackRAOnlyCB);

        trackingRateSiderealRB.setOnClickListener(this);
        trackingRateSolarRB.setOnClickListener(this);
        trackingRateLunarRB.setOnClickListener(this);
        trackingRateOffRB.setOnClickListener(this);
        trackRAOnlyCB.setOnClickListener(this);

        goToRATextField = (EditText)findViewById(R.id.settingsCESetupAndControl_goToRATextField);
        goToDecTextField = (EditText)findViewById(R.id.settingsCESetupAndControl_goToDecTextField);
        goToBtn = (Button)findViewById(R.id.settingsCESetupAndControl_goToBtn);

        goToRATextField.setOnFocusChangeListener(this);
        goToDecTextField.setOnFocusChangeListener(this);

        goToRATextField.setOnEditorActionListener(this);
        goToDecTextField.setOnEditorActionListener(this);

        goToBtn.setOnClickListener(this);

        // Without an open telescope the go-to controls are disabled here; onResume sets the
        // button's state again from isTelescopeOpen and doesMove.
        if (Telescope.isTelescopeOpen() == false)
        {
            goToRATextField.setEnabled(false);
            goToDecTextField.setEnabled(false);
            goToBtn.setEnabled(false);
        }

        alignWithSkyAlignRB = (RadioButton)findViewById(R.id.settingsCESetupAndControl_alignWithSkyAlignRB);
        alignWithManualAlignRB = (RadioButton)findViewById(R.id.settingsCESetupAndControl_alignWithManualAlignRB);
        alignWithEquatorialAlignRB = (RadioButton)findViewById(R.id.settingsCESetupAndControl_alignWithEquatorialAlignRB);
        alignWithWedgeAlignRB = (RadioButton)findViewById(R.id.settingsCESetupAndControl_alignWithWedgeAlignRB);
        alignWithStarSenseAutoRB = (RadioButton)findViewById(R.id.settingsCESetupAndControl_alignWithStarSenseAutoRB);
        alignWithStarSenseManualRB = (RadioButton)findViewById(R.id.settingsCESetupAndControl_alignWithStarSenseManualRB);
        alignWithStarSenseWedgeCB = (CheckBox)findViewById(R.id.settingsCESetupAndControl_alignWithStarSenseWedgeCB);
        calibrationInfoTV = (TextView)findViewById(R.id.settingsCESetupAndControl_calibrationInfoTV);
        hibernateEnabledCB = (CheckBox)findViewById(R.id.settingsCESetupAndControl_hibernateEnabledCB);

        alignWithSkyAlignRB.setOnClickListener(this);
        alignWithManualAlignRB.setOnClickListener(this);
        alignWithEquatorialAlignRB.setOnClickListener(this);
        alignWithWedgeAlignRB.setOnClickListener(this);
        alignWithStarSenseAutoRB.setOnClickListener(this);
        alignWithStarSenseManualRB.setOnClickListener(this);
        alignWithStarSenseWedgeCB.setOnClickListener(this);
        hibernateEnabledCB.setOnClickListener(this);

        slewReverseLeftRightCB = (CheckBox)findViewById(R.id.settingsCESetupAndControl_slewReverseLeftRight);
        slewReverseUpDownCB = (CheckBox)findViewById(R.id.settingsCESetupAndControl_slewReverseUpDown);

        slewReverseLeftRightCB.setOnClickListener(this);
        slewReverseUpDownCB.setOnClickListener(this);

        slewLimitMinSeekBar = (SeekBar)findViewById(R.id.settingsCESetupAndControl_slewLimitMinSeekBar);
        slewLimitMaxSeekBar = (SeekBar)findViewById(R.id.settingsCESetupAndControl_slewLimitMaxSeekBar);
        slewLimitMinValueTV = (TextView)findViewById(R.id.settingsCESetupAndControl_slewLimitMinValueTV);
        slewLimitMaxValueTV = (TextView)findViewById(R.id.settingsCESetupAndControl_slewLimitMaxValueTV);

        raSlewLimitEnabledCB = (CheckBox)findViewById(R.id.settingsCESetupAndControl_raSlewLimitsEnabledCB);
        raSlewLimitMinSeekBar = (SeekBar)findViewById(R.id.settingsCESetupAndControl_raSlewLimitMinSeekBar);
        raSlewLimitMinValueTV = (TextView)findViewById(R.id.settingsCESetupAndControl_raSlewLimitMinValueTV);
        raSlewLimitMaxSeekBar = (SeekBar)findViewById(R.id.settingsCESetupAndControl_raSlewLimitMaxSeekBar);
        raSlewLimitMaxValueTV = (TextView)findViewById(R.id.settingsCESetupAndControl_raSlewLimitMaxValueTV);

        raSlewLimitEnabledCB.setOnClickListener(this);

        slewLimitMinSeekBar.setOnSeekBarChangeListener(this);
        slewLimitMaxSeekBar.setOnSeekBarChangeListener(this);
        raSlewLimitMinSeekBar.setOnSeekBarChangeListener(this);
        raSlewLimitMaxSeekBar.setOnSeekBarChangeListener(this);

        backlashAltSeekBar = (SeekBar)findViewById(R.id.settingsCESetupAndControl_backlashAltSeekBar);
        backlashAzmSeekBar = (SeekBar)findViewById(R.id.settingsCESetupAndControl_backlashAzmSeekBar);
        backlashAltValueTV = (TextView)findViewById(R.id.settingsCESetupAndControl_backlashAltValueTV);
        backlashAzmValueTV = (TextView)findViewById(R.id.settingsCESetupAndControl_backlashAzmValueTV);

        backlashAltSeekBar.setOnSeekBarChangeListener(this);
        backlashAzmSeekBar.setOnSeekBarChangeListener(this);

        externalPowerRatingSeekBar = (SeekBar)findViewById(R.id.settingsCESetupAndControl_externalPowerSeekBar);
        externalPowerRatingValueTV = (TextView)findViewById(R.id.settingsCESetupAndControl_externalPowerValueTV);

        usbChargeModeAutoRB = (RadioButton)findViewById(R.id.settingsCESetupAndControl_usbChargeModeAutoRB);
        usbChargeModeOnRB = (RadioButton)findViewById(R.id.settingsCESetupAndControl_usbChargeModeOnRB);

        cordWrapEnabledCB = (CheckBox)findViewById(R.id.settingsCESetupAndControl_cordWrapEnabledCB);

        fastSlewRateEnabledCB = (CheckBox)findViewById(R.id.settingsCESetupAndControl_maxSlewRateEnabledCB);
        fastSlewRateSeekBar = (SeekBar)findViewById(R.id.settingsCESetupAndControl_maxSlewRateSeekBar);
        fastSlewRateValueTV = (TextView)findViewById(R.id.settingsCESetupAndControl_maxSlewRateValueTV);

        raGuideRateSeekBar = (SeekBar)findViewById(R.id.settingsCESetupAndControl_raGuideRateSeekBar);
        raGuideRateValueTV = (TextView)findViewById(R.id.settingsCESetupAndControl_raGuideRateValueTV);
        decGuideRateSeekBar = (SeekBar)findViewById(R.id.settingsCESetupAndControl_decGuideRateSeekBar);
        decGuideRateValueTV =(TextView) findViewById(R.id.settingsCESetupAndControl_decGuideRateValueTV);

        externalPowerRatingSeekBar.setOnSeekBarChangeListener(this);

        usbChargeModeAutoRB.setOnClickListener(this);
        usbChargeModeOnRB.setOnClickListener(this);

        cordWrapEnabledCB.setOnClickListener(this);

        fastSlewRateEnabledCB.setOnClickListener(this);
        fastSlewRateSeekBar.setOnSeekBarChangeListener(this);

        raGuideRateSeekBar.setOnSeekBarChangeListener(this);
        decGuideRateSeekBar.setOnSeekBarChangeListener(this);

        buildSections();

        // Keeps the soft keyboard from popping up for the RA/Dec fields when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        Utility.colorize(trackingRateSiderealRB.getRootView(), true, false);

        // The task refreshes the battery status and reposts itself every 5000 ms while
        // updateTimerRunning is true; startUpdateTimer schedules its first run.
        updateTimer = new Handler();
        updateTimerTask = new Runnable() { @Override public void run()
        {
            if (updateTimerRunning)
            {
                updateScopeStatus();

                updateTimer.postDelayed(updateTimerTask, 5000);
            }
        }};
    }

    /**
     * On the keyboard's Done action, reformats the field text. Returning false lets the platform
     * carry on with its default handling of the action.
     */
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        if (actionId == EditorInfo.IME_ACTION_DONE)
        {
            parseText();
        }

        return false;
    }

    /**
     * Reformats both fields on every focus change, then selects all text in the field gaining
     * focus so typing replaces the old coordinate.
     */
    public void onFocusChange(View view, boolean hasFocus)
    {
        parseText();

        if (hasFocus == true)
        {
            ((EditText)view).selectAll();
        }
    }

    /**
     * Stops status polling, then, if anything changed while a Celestron AUX scope is open, stores
     * userSettings in the scope and reapplies the connection-time options from Settings. Settings
     * are saved to defaults on every pause.
     */
    public void onPause()
    {
        super.onPause();

        stopUpdateTimer();

        if (needsSave == true && Telescope.getTelescopeType() == ScopeType.CELESTRON_AUX && Telescope.isTelescopeOpen() == true)
        {
            // The connection options are sent only if the user settings were stored first; a
            // failure shows a toast and skips the second step.
            int telError = Telescope.storeCelestronUserSettings(userSettings);

            if (telError != Telescope.TEL_NO_ERROR)
            {
                Toast toast = Toast.makeText(this, "Couldn't store settings in telescope.  Make sure it's powered on and you're joined to its Wi-Fi network.", Toast.LENGTH_LONG);

                toast.setGravity(Gravity.TOP | Gravity.LEFT, 0, 150);
                toast.show();
            }
            else
            {
                int trackingRate;

                int trackingMode = settings.getScopeCETrackingRate();

                // Map the settings tracking rate to the scope's rate: solar = 1, lunar = 2, otherwise 0
                if (trackingMode == Telescope.kSettingsTrackingRateSidereal)
                {
                    trackingRate = Telescope.kTrackingSidereal;
                }
                else if (trackingMode == Telescope.kSettingsTrackingRateLunar)
                {
                    trackingRate = Telescope.kTrackingLunar;
                }
                else if (trackingMode == Telescope.kSettingsTrackingRateSolar)
                {
                    trackingRate = Telescope.kTrackingSolar;
                }
                else
                {
                    trackingRate = Telescope.kTrackingSidereal;
                }

                int alignmentType = settings.getScopeCEAlignmentType();

                // Tracking is turned on unless the chosen rate is off. The wedge argument is true
                // when either wedge alignment or the StarSense wedge option is set.
                telError = Telescope.celestronOnConnect(trackingMode != Telescope.kSettingsTrackingRateOff,
                                                        trackingRate,
                                                        alignmentType,
                                                        settings.isScopeCECordWrapEnabled(),
                                                        settings.getScopeCESlewLimitMin(),
                                                        settings.getScopeCESlewLimitMax(),
                                                        settings.isScopeCETrackRAOnly(),
                                                        settings.getScopeCEWedgeAlignment() == true || settings.isScopeCEStarSenseWedgeEnabled() == true);

                if (telError != Telescope.TEL_NO_ERROR)
                {
                    Toast toast = Toast.makeText(this, "Couldn't store settings in telescope.  Make sure it's powered on and you're joined to its Wi-Fi network.", Toast.LENGTH_LONG);

                    toast.setGravity(Gravity.TOP | Gravity.LEFT, 0, 150);
                    toast.show();
                }
            }

            // Cleared whether or not the scope accepted the values, so a failed store is not
            // retried on a later pause unless something changes again.
            needsSave = false;
        }

        settings.saveToDefaults();
    }

    /**
     * Writes a seek bar's position into the setting it controls and updates its label. Backlash,
     * lighting, guide rates and the plain slew limits store the raw position; external power, fast
     * slew rate and RA limits first map it onto their ranges. Only changes made by the user mark
     * the screen as needing a save.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Reads the bar's current position instead of the progress argument, so the explicit calls
        // in onResume label whatever position the bar already holds.
        int value = seekBar.getProgress();

        if (seekBar == backlashAltSeekBar)
        {
            userSettings.backlashAlt = value;
            backlashAltValueTV.setText(String.valueOf(value));
        }
        else if (seekBar == backlashAzmSeekBar)
        {
            userSettings.backlashAzm = value;
            backlashAzmValueTV.setText(String.valueOf(value));
        }
        else if (seekBar == slewLimitMinSeekBar)
        {
            settings.setScopeCESlewLimitMin(value);
            slewLimitMinValueTV.setText(String.valueOf(value) + "º");
        }
        else if (seekBar == slewLimitMaxSeekBar)
        {
            settings.setScopeCESlewLimitMax(value);
            slewLimitMaxValueTV.setText(String.valueOf(value) + "º");
        }
        else if (seekBar == trayLightingSeekBar)
        {
            userSettings.cevoTrayLighting = value;
            trayLightingValueTV.setText(String.valueOf(value));
        }
        else if (seekBar == mountLightingSeekBar)
        {
            userSettings.cevoMountlighting = value;
            mountLightingValueTV.setText(String.valueOf(value));
        }
        else if (seekBar == externalPowerRatingSeekBar)
        {
            // Example: position 33 gives 2 + 3*33/99 = 3.00 A, shown as "3.00A".
            float settingsValue = floatForSeekBarInt(value, EXT_POWER_MIN, EXT_POWER_MAX);

            userSettings.cevoMaxCurrent = settingsValue;

            externalPowerRatingValueTV.setText(String.format("%.2fA", settingsValue));
        }
        else if (seekBar == fastSlewRateSeekBar)
        {
            float settingsValue = floatForSeekBarInt(value, FAST_SLEW_RATE_MIN, FAST_SLEW_RATE_MAX);

            userSettings.fastSlewRate = settingsValue;

            fastSlewRateValueTV.setText(String.format("%.1f", settingsValue));
        }
        else if (seekBar == raGuideRateSeekBar)
        {
            userSettings.guideRateRa = value;
            raGuideRateValueTV.setText(String.format("%d", value));
        }
        else if (seekBar == decGuideRateSeekBar)
        {
            userSettings.guideRateDec = value;
            decGuideRateValueTV.setText(String.format("%d", value));
        }
        else if (seekBar == raSlewLimitMinSeekBar)
        {
            // The mapped value is rounded to whole degrees; position 99 gives -20 + 60 = 40.
            int settingsValue = Math.round(floatForSeekBarInt(value, RA_SLEW_LIMIT_MIN, RA_SLEW_LIMIT_MAX));

            userSettings.raLimitMin = settingsValue;

            raSlewLimitMinValueTV.setText(String.format("%d", settingsValue));
        }
        else if (seekBar == raSlewLimitMaxSeekBar)
        {
            int settingsValue = Math.round(floatForSeekBarInt(value, RA_SLEW_LIMIT_MIN, RA_SLEW_LIMIT_MAX));

            userSettings.raLimitMax = settingsValue;

            raSlewLimitMaxValueTV.setText(String.format("%d", settingsValue));
        }

        if (fromUser == true)
        {
            needsSave = true;
        }
    }

    /**
     * Fills every widget from userSettings and Settings, then starts status polling. This relies
     * on userSettings having been loaded in onCreate.
     */
    public void onResume()
    {
        super.onResume();

        // Settings are reread from defaults only when onCreate did not already load and adjust
        // them.
        if (skipSettings == false)
        {
            settings = new Settings(this, false);
            settings.readFromDefaults();
            skipSettings = false;
        }

        // Converts stored physical values back to seek-bar positions. Example: 3.0 A maps to
        // round(99*1/3) = 33, and position 33 maps forward to 3.00 A again.
        int externalPowerSeekBarValue = seekBarIntForFloat(userSettings.cevoMaxCurrent, EXT_POWER_MIN, EXT_POWER_MAX);
        int fastSlewSeekBarValue = seekBarIntForFloat(userSettings.fastSlewRate, FAST_SLEW_RATE_MIN, FAST_SLEW_RATE_MAX);

        trayLightingSeekBar.setProgress(userSettings.cevoTrayLighting);
        mountLightingSeekBar.setProgress(userSettings.cevoMountlighting);
        externalPowerRatingSeekBar.setProgress(externalPowerSeekBarValue);

        usbChargeModeAutoRB.setChecked(userSettings.cevoChargePortMode == Telescope.kCEChargePortModeAuto);
        usbChargeModeOnRB.setChecked(userSettings.cevoChargePortMode == Telescope.kCEChargePortModeOn);

        {
            alignWithSkyAlignRB.setChecked(settings.getScopeCEAlignmentType() == Telescope.kCEAlignmentSkyAlign);
            alignWithManualAlignRB.setChecked(settings.getScopeCEAlignmentType() == Telescope.kCEAlignmentManual);
            // Equatorial and wedge alignment share one stored type, so the wedge flag decides
            // which of the two radio buttons is checked.
            alignWithEquatorialAlignRB.setChecked(settings.getScopeCEAlignmentType() == Telescope.kCEAlignmentEQ && settings.getScopeCEWedgeAlignment() == false);
            alignWithWedgeAlignRB.setChecked(settings.getScopeCEAlignmentType() == Telescope.kCEAlignmentEQ && settings.getScopeCEWedgeAlignment() == true);
            alignWithStarSenseAutoRB.setChecked(settings.getScopeCEAlignmentType() == Telescope.kCEAlignmentStarSense);
            alignWithStarSenseManualRB.setChecked(settings.getScopeCEAlignmentType() == Telescope.kCEAlignmentStarSenseManual);

            alignWithStarSenseWedgeCB.setChecked(settings.isScopeCEStarSenseWedgeEnabled());

            hibernateEnabledCB.setChecked(settings.isScopeCEHibernateEnabled());
        }

        fastSlewRateEnabledCB.setChecked(userSettings.fastSlewRateEnabled);
        fastSlewRateSeekBar.setEnabled(userSettings.fastSlewRateEnabled);
        fastSlewRateSeekBar.setProgress(fastSlewSeekBarValue);

        int trackingRate = settings.getScopeCETrackingRate();

        trackingRateSiderealRB.setChecked(trackingRate == Telescope.kSettingsTrackingRateSidereal);
        trackingRateSolarRB.setChecked(trackingRate == Telescope.kSettingsTrackingRateSolar);
        trackingRateLunarRB.setChecked(trackingRate == Telescope.kSettingsTrackingRateLunar);
        trackingRateOffRB.setChecked(trackingRate == Telescope.kSettingsTrackingRateOff);
        trackRAOnlyCB.setChecked(settings.isScopeCETrackRAOnly());

        int raSlewLimitMinSeekBarValue = seekBarIntForFloat(userSettings.raLimitMin, RA_SLEW_LIMIT_MIN, RA_SLEW_LIMIT_MAX);
        int raSlewLimitMaxSeekBarValue = seekBarIntForFloat(userSettings.raLimitMax, RA_SLEW_LIMIT_MIN, RA_SLEW_LIMIT_MAX);

        backlashAltSeekBar.setProgress(userSettings.backlashAlt);
        backlashAzmSeekBar.setProgress(userSettings.backlashAzm);
        slewLimitMinSeekBar.setProgress(settings.getScopeCESlewLimitMin());
        slewLimitMaxSeekBar.setProgress(settings.getScopeCESlewLimitMax());
        raSlewLimitEnabledCB.setChecked(userSettings.raLimitsEnabled);
        raSlewLimitMinSeekBar.setProgress(raSlewLimitMinSeekBarValue);
        raSlewLimitMinSeekBar.setEnabled(userSettings.raLimitsEnabled);
        raSlewLimitMaxSeekBar.setProgress(raSlewLimitMaxSeekBarValue);
        raSlewLimitMaxSeekBar.setEnabled(userSettings.raLimitsEnabled);
        cordWrapEnabledCB.setChecked(settings.isScopeCECordWrapEnabled());

        raGuideRateSeekBar.setProgress(userSettings.guideRateRa);
        decGuideRateSeekBar.setProgress(userSettings.guideRateDec);

        // setProgress fires onProgressChanged only when the position actually changes, so these
        // calls make sure the labels and the values mapped from the bars are filled in even when a
        // bar was already at its stored position. fromUser is false, so needsSave is not set.
        onProgressChanged(backlashAltSeekBar, backlashAltSeekBar.getProgress(), false);
        onProgressChanged(backlashAzmSeekBar, backlashAzmSeekBar.getProgress(), false);
        onProgressChanged(slewLimitMinSeekBar, slewLimitMinSeekBar.getProgress(), false);
        onProgressChanged(slewLimitMaxSeekBar, slewLimitMaxSeekBar.getProgress(), false);
        onProgressChanged(externalPowerRatingSeekBar, externalPowerSeekBarValue, false);
        onProgressChanged(raSlewLimitMinSeekBar, raSlewLimitMinSeekBarValue, false);
        onProgressChanged(raSlewLimitMaxSeekBar, raSlewLimitMaxSeekBarValue, false);
        onProgressChanged(raGuideRateSeekBar, raGuideRateSeekBar.getProgress(), false);
        onProgressChanged(decGuideRateSeekBar, decGuideRateSeekBar.getProgress(), false);

        slewReverseLeftRightCB.setChecked(userSettings.reverseLeftRight);
        slewReverseUpDownCB.setChecked(userSettings.reverseUpDown);

        // Go-to stays disabled unless a telescope is open and able to move.
        goToBtn.setEnabled(Telescope.isTelescopeOpen() && Telescope.doesMove());

        calibrationInfoTV.setText(String.format("Calibration Info: Center %d, %d", settings.getScopeCEXcen(), settings.getScopeCEYcen()));

        // Shows the status at once, since the timer's first refresh comes only after 5000 ms.
        updateScopeStatus();

        startUpdateTimer();
    }

    public void onStartTrackingTouch(SeekBar seekBar) {}
    public void onStopTrackingTouch(SeekBar seekBar) {}

    /**
     * Not called by any of the listeners this activity registers.
     */
    public void onTextChanged(CharSequence text, int start, int before, int count)
    {
    }

    /**
     * Rewrites each go-to field in the app's standard format by parsing the trimmed text into an
     * angle and formatting it back. RA is parsed as hours and Dec as degrees, then converted to
     * radians because the formatters take radians.
     */
    private void parseText()
    {
        {
            double ra = SkyChart.parseAngle(Utility.replaceDegreeSign(goToRATextField.getText().toString().trim()));

            String raStr = SkyChart.formatRightAscension(AstroLib.HOUR_TO_RAD(ra));

            goToRATextField.setText(raStr);
        }

        {
            double dec = SkyChart.parseAngle(Utility.replaceDegreeSign(goToDecTextField.getText().toString().trim()));

            String decStr = SkyChart.formatDeclination(AstroLib.DEG_TO_RAD(dec));

            goToDecTextField.setText(decStr);
        }
    }

    /**
     * Inverse of floatForSeekBarInt: rounds the fraction of [min, max] that value covers to a
     * position 0..99. Example: an RA limit of 10 gives round(99*30/60) = round(49.5) = 50. Values
     * outside the range give positions below 0 or above 99.
     */
    private int seekBarIntForFloat(float value, float min, float max)
    {
        return Math.round(99.0f*(value - min)/(max - min));
    }

    /**
     * Posts the first status refresh 5000 ms ahead; the flag keeps repeated calls from queuing a
     * second copy of the task, and the null check covers calls before onCreate has made the
     * handler.
     */
    public void startUpdateTimer()
    {
        if (updateTimerRunning == false && updateTimer != null)
        {
            updateTimerRunning = true;

            updateTimer.postDelayed(updateTimerTask, 5000);
        }
    }

    /**
     * Clearing the flag and removing the pending post stops the loop; if the task is already
     * running, it sees the cleared flag and does not repost.
     */
    public void stopUpdateTimer()
    {
        if (updateTimerRunning == true)
        {
            updateTimerRunning = false;

            updateTimer.removeCallbacks(updateTimerTask);
        }
    }

    /**
     * Asks the scope for its battery status and shows it as "status - voltage (level)", for
     * example "Charging - 12.40V (High)". A level or status code outside the known constants
     * leaves that part as an empty string.
     */
    private void updateScopeStatus()
    {
        if (Telescope.isTelescopeOpen() == true)
        {
            CEVOScopeStatus status = new CEVOScopeStatus();
            String levelStr = "", statusStr = "";

            Telescope.getCEVOTelescopeStatus(status);

            if (status.batteryLevel == CEVOScopeStatus.kLvlLow)
            {
                levelStr = "Low";
            }
            else if (status.batteryLevel == CEVOScopeStatus.kLvlMed)
            {
                levelStr = "Medium";
            }
            else if (status.batteryLevel == CEVOScopeStatus.kLvlHigh)
            {
                levelStr = "High";
            }

            if (status.batteryStatus == CEVOScopeStatus.kDischarging)
            {
                statusStr = "Discharging";
            }
            else if (status.batteryStatus == CEVOScopeStatus.kCharging)
            {
                statusStr = "Charging";
            }
            else if (status.batteryStatus == CEVOScopeStatus.kCharged)
            {
                statusStr = "Charged";
            }
            else if (status.batteryStatus == CEVOScopeStatus.kFault)
            {
                statusStr = "Fault";
            }

            String str = String.format("%s - %.2fV (%s)", statusStr, status.batteryVoltage, levelStr);

            batteryStatusTV.setText(str);
        }
        else
        {
            batteryStatusTV.setText("Not Connected");
        }
    }
}
