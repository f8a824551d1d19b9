/*
 * Drives the telescope control panel over the sky chart. It wires the buttons, the slew-rate
 * slider and the slew pads to the Telescope layer, and runs a multi-step alignment flow for the
 * AUX mount type. Button presses enter through onClick, which routes to the connect, go-to, lock
 * and alignment Enter/Cancel handlers; those handlers advance cevoAlignState and call
 * updateAlignStatus to rewrite the alignment panel. updateScopeController is the repeated refresh:
 * it polls camera-alignment progress, finishes alignment slews, switches between the main, connect
 * and alignment panels, and shows the scope's coordinates. connectionChanged must run after an AUX
 * connection opens, because it is the only place that creates the telescopeConfig the alignment
 * code reads.
 */
package com.lorratia.skysafari;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorratia.skysafari.scope.ScopeType;
import com.lorratia.skysafari.scope.TelescopeConfig;
import com.lorratia.skysafari.scope.UserSettings;

import java.io.File;

/**
 * Registers itself as the click, seek-bar and touch listener for the panel; its onTouch returns
 * false, so any touch it receives is left unconsumed for the view's own handling.
 */
public class ScopeController implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
View.OnTouchListener, Constants
{
    /**
     * Shared out-parameters for the camera-alignment status query in updateScopeController. They
     * are static, so every instance and every poll reuses the same holders, and each value lasts
     * until the next poll overwrites it.
     */
    public static MutableInt curAlignStepObj = new MutableInt();
    public static MutableInt curAisCameraStateObj = new MutableInt();
    public static MutableInt curAlignGotoStateObj = new MutableInt();
    public static MutableInt curStarSenseAlignStateObj = new MutableInt();
    public static MutableInt lastPlateCountObj = new MutableInt();
    
    // last StarSense camera and goto states seen while polling
    private static int telAisCameraState = 0;
    /**
     * Paired with telAisCameraState: a poll whose camera and goto states both match these counts
     * as unchanged, and only then does updateScopeController check whether the alignment finished.
     * Being static, the values carry over to a newly built controller.
     */
    private static int telAlignGotoState = 0;
    
    /**
     * Host activity; it supplies the views, the settings and the connect, slew, disable and timer
     * operations this class triggers.
     */
    private SkySafariActivity skySafari;
    
    private View controlView;
    private View controlMainView;
    private View controlCEConnectView;
    private View controlCEAlignView;
    private View slewPadHolder;
    private View statusView;
    /**
     * Width of the alignment panel as laid out, captured in the constructor before
     * setViewVisibility can narrow it. Each later narrowing is clamped against this original
     * width, not against a width already narrowed.
     */
    private int initialAlignWidth;

    private TextView raAzTitleLabel;
    private TextView raAzLabel;
    private TextView decAltTitleLabel;
    private TextView decAltLabel;
    private TextView currentObjectLabel;
    
    /**
     * Slider progress is motion rate minus one, so progress 0 stands for rate 1.
     */
    private SeekBar slewRateSlider;
    /**
     * Hidden at construction; the refresh shows it only when a connected scope can move.
     */
    private View slewRatePanel;
    
    private Button connectButton;
    private Button goToButton;
    private Button alignButton;
    private Button lockButton;
    
    private Button ceConnectWithLastButton;
    private Button ceConnectAndAlignButton;
    private Button ceAlignEnterButton;
    private Button ceAlignCancelButton;
    private TextView ceAlignStatusLabel;
    private TextView ceAlignMessageLabel;
    private Button settingsButton;

    /**
     * True when the next AUX connection should start a new alignment instead of reusing the saved
     * one. Connect and Align sets it, the plain connect buttons clear it, and a successful
     * alignment clears it. While connected it also chooses between the alignment panel and the
     * main panel.
     */
    private boolean ceNeedsAlignment;
    /**
     * Written by setCENeedNewAlignment and cleared when a camera alignment completes.
     */
    private boolean ceNeedNewAlignment;
    /**
     * Current step of the alignment flow, one of the Telescope kCEVO constants. ceActionTouched,
     * doFineAlign, the connection methods and updateScopeController advance it; updateAlignStatus
     * renders it as text and an Enter label.
     */
    private int cevoAlignState;
    
    private UserSettings userSettings;
    /**
     * Filled from the mount by connectionChanged and null before the first AUX connection, so
     * every method that reads telescopeConfig depends on that call having run.
     */
    private TelescopeConfig telescopeConfig;

    /**
     * Set once the camera alignment has been started from the start position. A later Enter in the
     * init state then restarts the alignment instead of sending the mount to its start again.
     * Connect and Align clears it so a fresh alignment begins from the start position.
     */
    private boolean positionStarSenseInitialized;
    /**
     * True while a slew started by the alignment flow is running, whether to an alignment object,
     * to the home switches or to the start position. updateScopeController clears it when the slew
     * ends and advances the state; a slew-pad press during such a slew stops it.
     */
    private boolean slewingToAlignmentStar;
    /**
     * Meridian-line setting saved when the alignment panel appears for an EQ mount, and restored
     * when that panel hides.
     */
    private boolean oldDrawMeridian;
    
    /**
     * Binds to views the activity already created, picks the phone or tablet status labels,
     * registers listeners and loads any saved alignment. It then refreshes buttons, the
     * selected-object label, the panels and the coordinate titles; those refresh calls come last
     * because they read the fields bound above.
     */
    public ScopeController(SkySafariActivity skySafari)
    {
		this.skySafari = skySafari;
		controlView = skySafari.scopeControlView;
        controlMainView = skySafari.scopeControlMainView;
        controlCEConnectView = skySafari.scopeControlCEConnectView;
        controlCEAlignView = skySafari.scopeControlCEAlignView;
        slewPadHolder = skySafari.scopeSlewPadHolder;
        statusView = skySafari.scopeStatusView;
        // Read before anything can call setViewVisibility, which may shrink this width on portrait
        // phones.
        initialAlignWidth = controlCEAlignView.getLayoutParams().width;
        
    	// Phone and tablet layouts carry separate status label views; only one set is bound, and
    	// the rest of the class uses whichever set was chosen here.
    	if (SkySafariActivity.isRunningOnTablet(skySafari))
    	{
            raAzTitleLabel = (TextView)skySafari.findViewById(R.id.scopeControl_raAzTitleLabelTablet);
            raAzLabel = (TextView)skySafari.findViewById(R.id.scopeControl_raAzLabelTablet);
            decAltTitleLabel = (TextView)skySafari.findViewById(R.id.scopeControl_decAltTitleLabelTablet);
            decAltLabel = (TextView)skySafari.findViewById(R.id.scopeControl_decAltLabelTablet);
            currentObjectLabel = (TextView)skySafari.findViewById(R.id.scopeControl_currentObjectLabelTablet);
        }
        else
        {
            raAzTitleLabel = (TextView)skySafari.findViewById(R.id.scopeControl_raAzTitleLabelPhone);
            raAzLabel = (TextView)skySafari.findViewById(R.id.scopeControl_raAzLabelPhone);
            decAltTitleLabel = (TextView)skySafari.findViewById(R.id.scopeControl_decAltTitleLabelPhone);
            decAltLabel = (TextView)skySafari.findViewById(R.id.scopeControl_decAltLabelPhone);
            currentObjectLabel = (TextView)skySafari.findViewById(R.id.scopeControl_currentObjectLabelPhone);
        }

        slewRateSlider = (SeekBar)skySafari.findViewById(R.id.scopeControl_rateSeekBar);
        slewRatePanel = skySafari.findViewById(R.id.scopeControl_ratePanel);
        // Stays hidden until updateScopeController or showSlewButtons finds a connected scope that
        // can move.
        slewRatePanel.setVisibility(View.GONE);
        
        connectButton = (Button)skySafari.findViewById(R.id.scopeControl_connect);
        goToButton = (Button)skySafari.findViewById(R.id.scopeControl_goTo);
        alignButton = (Button)skySafari.findViewById(R.id.scopeControl_align);
        lockButton = (Button)skySafari.findViewById(R.id.scopeControl_lock);

        ceConnectWithLastButton = (Button)skySafari.findViewById(R.id.scopeControl_ceConnect);
        ceConnectAndAlignButton = (Button)skySafari.findViewById(R.id.scopeControl_ceConnectAndAlign);
        ceAlignEnterButton = (Button)skySafari.findViewById(R.id.scopeControl_ceAlignEnter);
        ceAlignCancelButton = (Button)skySafari.findViewById(R.id.scopeControl_ceAlignCancel);
        ceAlignStatusLabel = (TextView)skySafari.findViewById(R.id.scopeControl_ceAlignStatusLabel);
        ceAlignMessageLabel = (TextView)skySafari.findViewById(R.id.scopeControl_ceAlignMessageLabel);
        settingsButton = (Button)skySafari.findViewById(R.id.scopeControl_settingsBtn);
        
    	if (SkySafariActivity.isRunningOnTablet(skySafari))
    	{
    		// in tablet view, increase size of status panel label fonts a bit
		    raAzTitleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, raAzTitleLabel.getTextSize()+1);
		    raAzLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, raAzLabel.getTextSize()+1);
		    decAltTitleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, decAltTitleLabel.getTextSize()+1);
		    decAltLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, decAltLabel.getTextSize()+1);
		    currentObjectLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentObjectLabel.getTextSize()+1);
    	}

        // Every button shares this one listener; onClick tells them apart by object identity.
        connectButton.setOnClickListener(this);
        goToButton.setOnClickListener(this);
        alignButton.setOnClickListener(this);
        lockButton.setOnClickListener(this);
        
        ceConnectWithLastButton.setOnClickListener(this);
        ceConnectAndAlignButton.setOnClickListener(this);
        ceAlignEnterButton.setOnClickListener(this);
        ceAlignCancelButton.setOnClickListener(this);
        
        slewRateSlider.setOnSeekBarChangeListener(this);
        settingsButton.setOnClickListener(this);
        
        // Loads an alignment saved by an earlier session before the first refresh, so Connect can
        // reuse it; the returned error code is not used here.
        readCelestronAuxAlignmentFile();
         
        // Reuse of the last alignment starts enabled; the refresh disables it only while a
        // connection is in progress.
        ceConnectWithLastButton.setEnabled(true);
        enableButtons();
        updateSelectedObject();
        // First refresh sets panel visibility, labels and slider position from the current
        // connection state.
        updateScopeController();
        scopeCoordSystemChanged();
    }
    
    /**
     * Recolors the panels for the current color mode. Every mode gets the base colorize pass;
     * outside night vision the labels and buttons get white text, the control view gets a second
     * colorize pass, and the settings icon is tinted. It ends by invalidating the panels and
     * recoloring both slew pads so the change is drawn.
     */
    public void adjustScopeControlColor()
    {
		Utility.colorize(controlView, true, false);
        Utility.colorize(slewRatePanel, true, false);
        Utility.colorize(statusView, true, false);
        Utility.colorize(slewPadHolder, true, false);
        
        if (!SkySafariActivity.isNightVision()) 
        {
            Utility.setTextColor(controlView, Utility.whiteText);
            Utility.setTextColor(slewRatePanel, Utility.whiteText);
            Utility.setTextColor(statusView, Utility.whiteText);
            
            connectButton.setTextColor(Utility.whiteText);
	        goToButton.setTextColor(Utility.whiteText);
	        alignButton.setTextColor(Utility.whiteText); 
	        lockButton.setTextColor(Utility.whiteText); 
            ceConnectWithLastButton.setTextColor(Utility.whiteText);
            ceConnectAndAlignButton.setTextColor(Utility.whiteText);
        	
            Utility.colorize(controlView, true, true);
            
        	// Color style 0 tints each compound drawable of the settings button with a fixed
        	// multiply filter; every other style goes through the shared colorize helper instead.
        	if (skySafari.settings.getColorStyle() == 0)
        	{
        		Drawable[] drawables = settingsButton.getCompoundDrawables();
        		int length = drawables.length;
        		for (int j = 0; j < length; j++)
        		{
        			// getCompoundDrawables returns null for sides with no drawable, so those slots
        			// are skipped.
        			if (drawables[j] != null)
        			{
        				drawables[j].setColorFilter(0xfff78f1e, PorterDuff.Mode.MULTIPLY);
        			}
        		}
        	}
        	else
        	{
        		Utility.colorize(settingsButton, true, true);
        	}
        }
		
        // Invalidation makes the panels redraw with the new colors.
        controlCEConnectView.invalidate();
        controlMainView.invalidate();
        slewPadHolder.invalidate();
        skySafari.scopeLeftSlewPad.adjustScopeControlColor();
        skySafari.scopeRightSlewPad.adjustScopeControlColor();
    }
    
    /**
     * Delegates to the activity's confirm-then-align action; the AUX alignment flow does not use
     * this button but the panel's Enter button.
     */
    private void alignTouched()
    {
        skySafari.alignScopeWithConfirm();
    }
    
    /**
     * Handler for the alignment panel's Enter button; what it does depends on cevoAlignState. A
     * running slew is stopped first in every state, so the same button acts as Stop during slews.
     * Otherwise it fine-aligns, moves from coarse to fine aligning, starts a go-to to the next
     * object, adds a manual camera reference, starts or restarts camera alignment, or sets up the
     * EQ start position. Needs telescopeConfig from connectionChanged.
     */
    private void ceActionTouched()
    {
        boolean lastAlignment = false;
        boolean alignmentDone = false;

        Settings settings = skySafari.settings;
        // Count before this step adds anything; the targets below compare against it.
        int alignmentCount = Telescope.getEncoderAlignmentStarCount();
        
        // Stopping takes precedence over every state, and updateAlignStatus puts back the Enter
        // label that the current state expects.
        if (Telescope.isTelescopeSlewing())
        {
            Telescope.stopTelescope();
            slewingToAlignmentStar = false;
            updateAlignStatus();
        }
        else if (cevoAlignState == Telescope.kCEVOFineAligning)
        {
            // lastAlignment means this fine align adds the final star. EQ needs 4, so 3 must
            // already be done; other mounts need 3, so 2 must be done. Example: an alt-az mount
            // with 2 stars aligned gives lastAlignment true.
            if (telescopeConfig.telIsEqAlignB)
            {
                lastAlignment = (alignmentCount == 3);
            }
            else
            {
                lastAlignment = (alignmentCount == 2);
            }

            // Manual and EQ alignments run doFineAlign at once, even for the last star.
            if (isManualAlignment())
            {
                doFineAlign();
            }
            else if (lastAlignment)
            {
                // Run the alignment after a small delay so the UI can finish updating
                ceAlignMessageLabel.setText("Aligning, please wait...");
                // Both buttons are disabled so another tap can't start a second alignment during
                // the delay; doFineAlign enables them again when it finds the count at its target.
                ceAlignEnterButton.setEnabled(false);
                ceAlignCancelButton.setEnabled(false);
                
                Runnable r = new Runnable() {
                    public void run() {
                    	doFineAlign();
                    }
                };
            	Utility.runAfterDelay(r, 100);
            }
            else
            {
                doFineAlign();
            }
        }
        else if (cevoAlignState == Telescope.kCEVOCourseAligning)
        {
            // In coarse aligning, Enter either finishes, when the count is already at the target
            // (4 for EQ, 3 otherwise), by showing the main panel and starting the scope timer, or
            // moves on to fine aligning on the current star.
            if (telescopeConfig.telIsEqAlignB)
            {
                alignmentDone = (alignmentCount == 4);
            }
            else
            {
                alignmentDone = (alignmentCount == 3);
            }
            
            if (alignmentDone)
            {
                setViewVisibility(true, false, false);
                skySafari.startScopeTimer();
            }
            else
            {
                // Manual slew
                cevoAlignState = Telescope.kCEVOFineAligning;
                // Rate 2 is set on the mount and saved in settings for the finer centering moves.
                Telescope.setMotionRate(2);
                skySafari.settings.setScopeMotionRate(2);
                slewRateSlider.setProgress(2);
                updateAlignStatus();
            }
        }
        else if (cevoAlignState == Telescope.kCEVOGoToNextObject)
        {
            // EQ mounts pick objects by side of the sky. The selected object's direction vector is
            // converted to horizon coordinates and then to azimuth; the first two objects must
            // have azimuth at most π, later ones at least π. Example: count 0 and azimuth 4.0 rad,
            // and 4.0 > π, so the alert shows and no slew starts.
            if (telescopeConfig.telIsEqAlignB)
            {
                MutableDouble x = new MutableDouble();
                MutableDouble y = new MutableDouble();
                MutableDouble z = new MutableDouble();
                MutableDouble horX = new MutableDouble();
                MutableDouble horY = new MutableDouble();
                MutableDouble horZ = new MutableDouble();
                MutableDouble azm = new MutableDouble();
                MutableDouble alt = new MutableDouble();
                
                SkyObject skyObj = SkyChart.getSelectedObject();
                skyObj.getDirection(skyObj.cSkyObjectPtr, x, y, z);
                SkyChart.fundamental2Horizon(x.value, y.value, z.value, horX, horY, horZ);
                AstroLib.AAXYZToSpherical(horX.value, horY.value, horZ.value, azm, alt, null);
                
                if (alignmentCount < 2 && azm.value > Math.PI)
                {
                    Utility.showAlert(skySafari, "Alignment", "You must select an object in the EASTERN part of the sky.", null);
                    return;
                }
                
                if (alignmentCount >= 2 && azm.value < Math.PI)
                {
                    Utility.showAlert(skySafari, "Alignment", "You must select an object in the WESTERN part of the sky.", null);
                    return;
                }
            }
            
            // Only a go-to accepted without error marks the slew as an alignment slew and turns
            // Enter into Stop. The state stays GoToNextObject; when the slew ends,
            // updateScopeController moves it to coarse aligning.
            if (skySafari.slewScope() == Telescope.TEL_NO_ERROR)
            {
                slewingToAlignmentStar = true;
                Telescope.setMotionRate(4);
                skySafari.settings.setScopeMotionRate(4);
                slewRateSlider.setProgress(4);
                ceAlignEnterButton.setText("Stop");
            }
        }
        else if (cevoAlignState == Telescope.kCEVOStarSenseAlignSelect)
        {
            // Manual camera alignment: pads, slider and settings are locked while the camera
            // captures a reference, and updateScopeController reads the outcome and unlocks them.
            skySafari.disableUIForStarSense(true);
            ceAlignEnterButton.setEnabled(false);
            Telescope.celestronAuxStarSenseAlignAddManual();
        }
        else if (cevoAlignState == Telescope.kCEVOStarSenseAlignInit)
        {
            // A second Enter in the init state, after the start position was set, restarts the
            // camera alignment with the saved camera center settings without moving the mount.
            if (positionStarSenseInitialized)
            {
                int alignmentType = getAlignmentType();
                if (alignmentType == Telescope.kCEAlignmentStarSense)
                {
                    cevoAlignState = Telescope.kCEVOStarSenseAlign;
                    skySafari.disableUIForStarSense(true);
                }
                else
                {
                    cevoAlignState = Telescope.kCEVOStarSenseAlignSelect;
                }
                
                Telescope.celestronAuxAlignInit();
                Telescope.celestronAuxStarSenseAlignReStart(settings.getScopeCEXcen(), settings.getScopeCEYcen());
                updateAlignStatus();
            }
            else
            {
                // Mounts with home switches slew to them first. positionStarSenseInitialized stays
                // false here, and updateScopeController starts the camera alignment once that slew
                // ends.
                if(telescopeConfig.telHasSwitchesB)
                {
                    slewingToAlignmentStar = true;
                    Telescope.setMotionRate(4);
                    ceAlignEnterButton.setText("Stop");
                    Telescope.celestronAuxMoveToSwitches();
                }
                else
                {
                    // Init EQ positions
                    if (telescopeConfig.telIsEqAlignB)
                    {
                        Telescope.celestronAuxEqInitStartPosition();
                    }
                    
                    // Without switches the start position counts as already set by hand, so the
                    // alignment begins now: the automatic type locks the UI, the manual type waits
                    // for Align presses.
                    int alignmentType = getAlignmentType();
                    if (alignmentType == Telescope.kCEAlignmentStarSense)
                    {
                        cevoAlignState = Telescope.kCEVOStarSenseAlign;
                        Telescope.celestronAuxStarSenseAlignInit(settings.getScopeCEXcen(), settings.getScopeCEYcen());
                        skySafari.disableUIForStarSense(true);
                    }
                    else
                    {
                        cevoAlignState = Telescope.kCEVOStarSenseAlignSelect;
                        Telescope.celestronAuxStarSenseAlignManualInit(settings.getScopeCEXcen(), settings.getScopeCEYcen());
                    }
                    positionStarSenseInitialized = true;
                    updateAlignStatus();
                }
            }
        }
        else if (cevoAlignState == Telescope.kCEVOMoveToInitialEQState)
        {
            // EQ start: mounts with switches slew there first and updateScopeController moves to
            // GoToNextObject after the slew; other mounts record the current position as the start
            // and move on at once.
            if (telescopeConfig.telHasSwitchesB)
            {
                slewingToAlignmentStar = true;
                Telescope.setMotionRate(4);
                ceAlignEnterButton.setText("Stop");
                Telescope.celestronAuxMoveToSwitches();
            }
            else
            {
                Telescope.celestronAuxEqInitStartPosition();
                // Refreshes the scope display before the prompt changes to object selection.
                skySafari.updateScope();
                cevoAlignState = Telescope.kCEVOGoToNextObject;
                updateAlignStatus();
            }
        }
    }
    
    /**
     * Handler for the alignment panel's Cancel/Done button. It cancels the mount-side alignment
     * and unlocks the UI, then uses the alignment count to decide whether the alignment is usable;
     * 4 stars are needed for EQ and 3 otherwise. A usable alignment returns to the main panel; an
     * incomplete one warns, disconnects, or goes back to the connect panel.
     */
    private void ceCancelTouched()
    {
        Settings settings = skySafari.settings;
        int numStarsAligned = Telescope.getEncoderAlignmentStarCount();
        boolean doneAligned = false;
        
        Telescope.celestronAuxCancel();
        skySafari.disableUIForStarSense(false);
        
        int numStarsNeeded; 
        if (telescopeConfig.telIsEqAlignB)
        {
            numStarsNeeded = 4;
        }
        else
        {
            numStarsNeeded = 3;
        }
        
        // Manual and EQ alignments, and an EQ mount still at the camera init step, keep whatever
        // has been aligned; for manual types this button is labeled Done.
        if (isManualAlignment() || (telescopeConfig.telIsEqAlignB && cevoAlignState == Telescope.kCEVOStarSenseAlignInit && cevoAlignState != Telescope.kCEVOStarSenseAlign))
        {
            ceNeedsAlignment = false;
            ceConnectWithLastButton.setEnabled(true);
        
            // A partial alignment, e.g. 2 of 3, only warns and keeps the connection. With zero
            // stars and the scope open, connectTouched runs, which disconnects because the scope
            // is open.
            if (numStarsAligned < numStarsNeeded)
            {
                if (numStarsAligned > 0)
                {
                    String msg = String.format("You haven't completed aligning on %d stars.  GoTo commands may not be accurate.", numStarsNeeded);
                    Utility.showAlert(skySafari, "Alignment incomplete", msg, null);
                }
                else if (Telescope.isTelescopeOpen())
                {
                    connectTouched();
                }
            }
            else // done aligned 
            {
                doneAligned = true;
                setViewVisibility(true, false, false);
                skySafari.startScopeTimer();
            }
        }
        else // not manual align
        {
            // Automatic types with too few stars return to the connect panel and drop the
            // connection.
            if (numStarsAligned < numStarsNeeded)
            {
                setViewVisibility(false, true, false);
                if (Telescope.isTelescopeOpen())
                {
                    connectTouched();
                }
            }
            else 
            {
                ceNeedsAlignment = false;
                setViewVisibility(true, false, false);
                doneAligned = true;
            }
        }

        if (doneAligned)
        {
            // After a completed camera alignment, warns when settings report that the camera still
            // needs calibration.
            if (cevoAlignState == Telescope.kCEVOStarSenseAlignDone && settings.isScopeCEStarSenseCalRequired())
            {
                String msg = "User settings were reset.\n" +
                        "If this is the first time using StarSense on this telescope, you will need to calibrate the camera.\n" +
                        "Select a bright star from the map that is visible at your location. Tap 'Goto' then center the star in the finder and then in the eyepiece.\n" +
                        "When the star is centered in the eyepiece, tap 'Align', and select the 'Calibrate' option.";
                Utility.showAlert(skySafari, "Calibration Required", msg, null);
            }
        }
    }
    
    /**
     * Opens the mount settings screen, or shows an alert when no AUX scope is connected.
     */
    public void cevoSettingsTouched ()
    {
        // The screen reads the mount's settings, so like the Settings rows it opens only while an
        // AUX scope is connected.
        if (Telescope.getTelescopeType() == ScopeType.CELESTRON_AUX && Telescope.isTelescopeOpen())
        {
            Intent intent = new Intent(skySafari, SettingsCEScopeSetupAndControlActivity.class);
            skySafari.startActivity(intent);
        }
        else
        {
            Utility.showAlert(skySafari, "You must be connected to your scope to view or change its settings.", null);
        }
    }
    
    /**
     * Runs when the connection state changes. For an open AUX scope it creates fresh user-settings
     * and configuration objects, fills them from the mount, adapts app settings to them, and picks
     * the first alignment step by alignment type: camera types start at the init step and toggle
     * the chart lock, sky and manual types start coarse aligning, EQ starts at the EQ start
     * position. A closed or other scope changes nothing, and an unmatched type leaves
     * cevoAlignState as it was.
     */
    public void connectionChanged()
    {
        if (Telescope.isTelescopeOpen() &&
            Telescope.getTelescopeType() == ScopeType.CELESTRON_AUX)
        {
            Settings settings = skySafari.settings;
        
            // New objects each time, so values from an earlier connection don't carry over;
            // connectionChangedB later refills these same objects.
            userSettings = new UserSettings();
            telescopeConfig = new TelescopeConfig();
            
            Telescope.loadCelestronUserSettings(userSettings);
            Telescope.getTelescopeConfiguration(telescopeConfig);
            settings.adjustSettingsForCelestronAuxConfig(telescopeConfig, userSettings);
            int alignmentType = getAlignmentType(); 
            switch(alignmentType)
            {
                case Telescope.kCEAlignmentStarSense:
                case Telescope.kCEAlignmentStarSenseManual:
                    cevoAlignState = Telescope.kCEVOStarSenseAlignInit;
                    // Toggles the chart lock; when the chart was unlocked this starts a pan to the
                    // telescope.
                    lockTouched();
                    break;
                case Telescope.kCEAlignmentSkyAlign:
                case Telescope.kCEAlignmentManual:
                    cevoAlignState = Telescope.kCEVOCourseAligning;
                    break;
                case Telescope.kCEAlignmentEQ:
                    cevoAlignState = Telescope.kCEVOMoveToInitialEQState;
                    break;
            }
        }
    }
    
    /**
     * Lighter refresh: re-reads the mount configuration into the existing telescopeConfig and
     * re-picks the alignment step without reloading user settings, then re-applies settings. It
     * depends on connectionChanged having created both objects, and unlike connectionChanged the
     * camera types don't toggle the chart lock.
     */
    public void connectionChangedB()
    {
        if (Telescope.isTelescopeOpen() &&
            Telescope.getTelescopeType() == ScopeType.CELESTRON_AUX)
        {
            Telescope.getTelescopeConfiguration(telescopeConfig);
            int alignmentType = getAlignmentType(); 
            switch(alignmentType)
            {
                case Telescope.kCEAlignmentStarSense:
                case Telescope.kCEAlignmentStarSenseManual:
                    cevoAlignState = Telescope.kCEVOStarSenseAlignInit;
                    break;
                case Telescope.kCEAlignmentSkyAlign:
                case Telescope.kCEAlignmentManual:
                    cevoAlignState = Telescope.kCEVOCourseAligning;
                    break;
                case Telescope.kCEAlignmentEQ:
                    cevoAlignState = Telescope.kCEVOMoveToInitialEQState;
                    break;
            }
            // Settings are adjusted after the state is chosen, using the user settings loaded by
            // the last connectionChanged.
            skySafari.settings.adjustSettingsForCelestronAuxConfig(telescopeConfig, userSettings);
        }
    }
    
    /**
     * Toggles the connection. When open, the controller type asks whether to park, an aligned AUX
     * mount with hibernation enabled asks whether to hibernate, and others simply disconnect. When
     * closed, real time is switched on, and an AUX scope either resets for a new alignment, when
     * ceNeedsAlignment is set, or reloads the saved alignment and may offer to wake from
     * hibernation.
     */
    private void connectTouched()
    {
        if (Telescope.isTelescopeOpen())
        {
            // Controller type: the dialog offers Park, plain Disconnect or Cancel.
            if (Telescope.getTelescopeType() == ScopeType.SITECH_CONTROLLER)
            {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch(which)
                        {
                            case DialogInterface.BUTTON_POSITIVE:
                            {
                                MutableDouble ra = new MutableDouble();
                                MutableDouble dec = new MutableDouble();
                                MutableDouble azm = new MutableDouble();
                                MutableDouble alt = new MutableDouble();
                                // Park: tracking stops, the current RA/Dec is read and converted
                                // to horizon coordinates, and azimuth and altitude are stored in
                                // degrees as the park position before disconnecting.
                                Telescope.setTracking(false);
                                Telescope.readTelescope(ra, dec);
                                Telescope.fundamental2Horizon(ra.value, dec.value, azm, alt);
                                skySafari.settings.setScopeParked(true);
                                skySafari.settings.setScopeParkAzm(AstroLib.RAD_TO_DEG(azm.value));
                                skySafari.settings.setScopeParkAlt(AstroLib.RAD_TO_DEG(alt.value));
                                skySafari.disconnectScope();
                                break;
                            }
                            case DialogInterface.BUTTON_NEUTRAL:
                                skySafari.disconnectScope();
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                };
                
                AlertDialog.Builder builder = new AlertDialog.Builder(skySafari);
                builder.setTitle("Disconnect Telescope");
                builder.setMessage("Do you want to stop tracking and park the telescope after disconnecting?");
                builder.setPositiveButton("Park", listener);
                builder.setNeutralButton("Disconnect", listener);
                builder.setNegativeButton("Cancel", listener);
                AlertDialog dialog = builder.create();
                dialog.show();
                Utility.colorizeDialog(dialog);
            }
            else if (skySafari.settings.getScopeType() == ScopeType.CELESTRON_AUX)
            {
                // Hibernate is offered only for an aligned mount with the hibernate setting on;
                // otherwise the scope disconnects directly.
                if (Telescope.celestronAuxIsAligned() && skySafari.settings.isScopeCEHibernateEnabled())
                {
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            switch(which)
                            {
                                case DialogInterface.BUTTON_POSITIVE:
                                case DialogInterface.BUTTON_NEUTRAL:
                                {
                                    // Hibernate and Disconnect both prepare hibernation, with the
                                    // flag telling which was pressed. The mount is then sent to
                                    // its current axis positions, the state becomes hibernating
                                    // and the UI is locked; no disconnect call is made in this
                                    // handler.
                                    Telescope.hibernatePrepare(which == DialogInterface.BUTTON_POSITIVE);
                                    
                                    MutableDouble raObj = new MutableDouble();
                                    MutableDouble decObj = new MutableDouble();
                                    
                                    Telescope.celestronAuxAxisPositionGet(raObj, decObj);
                                    Telescope.celestronAuxAxisPositionGoto((float)raObj.value, (float)decObj.value);
                                    cevoAlignState = Telescope.kCEVOHibernating;
                                    skySafari.disableUIForStarSense(true);
                                    break;
                                }
                                case DialogInterface.BUTTON_NEGATIVE:
                                    break;
                            }
                        }
                    };
                    
                    AlertDialog.Builder builder = new AlertDialog.Builder(skySafari);
                    builder.setTitle("Disconnect Telescope");
                    builder.setMessage("Do you want to stop tracking and hibernate at your current position?");
                    builder.setPositiveButton("Hibernate", listener);
                    builder.setNeutralButton("Disconnect", listener);
                    builder.setNegativeButton("Cancel", listener);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    Utility.colorizeDialog(dialog);
                }
                else
                {
                    skySafari.disconnectScope();
                }
            }
            else
            {
                skySafari.disconnectScope();
            }
        }
        else
        {
            Settings settings = skySafari.settings;
            settings.setRealTime(true);
            if (settings.getScopeType() == ScopeType.CELESTRON_AUX)
            {
                // New alignment: clears the camera start flag, resets the mount alignment and
                // starts at coarse aligning before connecting; connectionChanged later picks the
                // real first step from the alignment type.
                if (ceNeedsAlignment)
                {
                    positionStarSenseInitialized = false;
                    Telescope.celestronAuxAlignInit();
                    cevoAlignState = Telescope.kCEVOCourseAligning;
                    skySafari.connectScope();
                }
                else
                {
                    // Reusing an alignment reloads the saved file first, then asks about waking
                    // when the mount reports a pending wake-up and hibernation is enabled.
                    readCelestronAuxAlignmentFile();
                    if (Telescope.hibernateCheckWakeUp() && settings.isScopeCEHibernateEnabled())
                    {
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Either answer connects afterwards; Cancel only drops the pending
                                // wake-up first.
                                switch(which)
                                {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        Telescope.hibernateCancelWakeUp();
                                        break;
                                }
                                skySafari.connectScope();
                            }
                        };
                        
                        AlertDialog.Builder builder = new AlertDialog.Builder(skySafari);
                        builder.setTitle("Wake Up Telescope");
                        builder.setMessage("Do you want to wake up the telescope at your current position?");
                        builder.setPositiveButton("Wake Up", listener);
                        builder.setNegativeButton("Cancel", listener);
                        AlertDialog dialog = builder.create();
                        dialog.show();
                        Utility.colorizeDialog(dialog);
                    }
                    else
                    {
                        skySafari.connectScope();
                    }
                }
            }
            else
            {
                skySafari.connectScope();
            }
        }
    }
    
    /**
     * Locks or unlocks manual control while the camera works: with disable true, both slew pads
     * ignore touches and the settings button and rate slider are disabled; with false, all four
     * are restored.
     */
    public void disableUIForStarSense(boolean disable)
    {
        skySafari.scopeLeftSlewPad.setIgnoreTouch(disable);
        skySafari.scopeRightSlewPad.setIgnoreTouch(disable);
        settingsButton.setEnabled(!disable);
        slewRateSlider.setEnabled(!disable);
    }
    
    /**
     * Aligns the mount on the selected object: its ephemeris is computed, its direction vector
     * converted to RA/Dec, and that position handed to the mount. It then resets the slew rate to
     * 4, picks the next state from the new star count, and on the final star reports success,
     * saving the alignment file, or failure, which resets the mount's alignment and sets
     * ceNeedsAlignment.
     */
    private void doFineAlign()
    {
        MutableDouble x = new MutableDouble();
        MutableDouble y = new MutableDouble();
        MutableDouble z = new MutableDouble();
        MutableDouble ra = new MutableDouble();
        MutableDouble dec = new MutableDouble();
        
        SkyObject skyObj = SkyChart.getSelectedObject();
        SkyChart.computeObjectEphemeris(skyObj.cSkyObjectPtr);
        skyObj.getDirection(skyObj.cSkyObjectPtr, x, y, z);
        AstroLib.AAXYZToSpherical(x.value, y.value, z.value, ra, dec, null);
        
        int alignmentCount = Telescope.getEncoderAlignmentStarCount();
        int err = Telescope.alignTelescope(ra.value, dec.value);
        
        Telescope.setMotionRate(4);
        skySafari.settings.setScopeMotionRate(4);
        slewRateSlider.setProgress(4);

        boolean lastAlignment = false;
        // Count re-read after the alignment call, so lastAlignment means the target is now
        // reached: 4 for EQ, 3 otherwise. Example: an alt-az mount going from 2 to 3 stars makes
        // lastAlignment true.
        alignmentCount = Telescope.getEncoderAlignmentStarCount();
        if (telescopeConfig.telIsEqAlignB)
        {
            if (alignmentCount == 4)
            {
                lastAlignment = true;
            }
        }
        else
        {
            if (alignmentCount == 3)
            {
                lastAlignment = true;
            }
        }
        
        if (isManualAlignment() && !lastAlignment)
        {
            cevoAlignState = Telescope.kCEVOGoToNextObject;
        }
        else
        {
            cevoAlignState = Telescope.kCEVOCourseAligning;
        }
        
        // Final state: automatic alt-az types return to coarse aligning for the next star; manual
        // or EQ types go to GoToNextObject until the last star, then to coarse aligning.
        if (!isManualAlignment() && !telescopeConfig.telIsEqAlignB)
        {
            cevoAlignState = Telescope.kCEVOCourseAligning;
        }
        else
        {
            if (lastAlignment)
            {
                cevoAlignState = Telescope.kCEVOCourseAligning;
            }
            else
            {
                cevoAlignState = Telescope.kCEVOGoToNextObject;
            }
        }

        updateAlignStatus();
        // On the last star, Enter and Cancel are enabled again and Enter's label reset, whether or
        // not the mount accepted the alignment.
        if (lastAlignment)
        {
            ceAlignEnterButton.setEnabled(true);
            ceAlignCancelButton.setEnabled(true);
            ceAlignEnterButton.setText("Enter");
            
            // Success stops the scope timer, saves the alignment, disables Enter and relabels
            // Cancel to Done, so Done is the only way to close the panel.
            if (err == Telescope.TEL_NO_ERROR)
            {
                skySafari.stopScopeTimer();
                saveCelestronAuxAlignmentFile();
                
                ceNeedsAlignment = false;
                ceAlignStatusLabel.setText("Alignment Succeeded");
                if (telescopeConfig.telIsEqAlignB)
                {
                    ceAlignMessageLabel.setText("Four star alignment is complete.\nTap Done to begin using your telescope.");
                    ceAlignEnterButton.setEnabled(false);
                }
                else if (isManualAlignment())
                {
                    ceAlignMessageLabel.setText("Three star alignment is complete.\nTap Done to begin using your telescope.");
                    ceAlignEnterButton.setEnabled(false);
                }
                else
                {
                    String msg = "Matched: " + Telescope.getCelestronAuxMatchedStarNames() +
                            ".\nTap Done to begin using your telescope.";
                    ceAlignMessageLabel.setText(msg);
                    ceAlignEnterButton.setEnabled(false);
                }
                ceAlignCancelButton.setText("Done");
                ceNeedsAlignment = false;
            }
            else
            {
                // Failure resets the mount's alignment and keeps ceNeedsAlignment set, so the
                // refresh keeps showing the alignment panel for a fresh start.
                ceAlignStatusLabel.setText("Alignment Failed");
                if (isManualAlignment())
                {
                    ceAlignMessageLabel.setText("Please start over. Select an object.  Then use the on-screen buttons to move the scope's finder to the object in the sky and tap Enter.");
                }
                else
                {
                    String msg = "Matched: " + Telescope.getCelestronAuxMatchedStarNames() +
                            ".\n Please start over. Use the on-screen buttons to move the finder to a bright star and tap Enter.";
                    ceAlignMessageLabel.setText(msg);
                }
                ceNeedsAlignment = true;
                Telescope.celestronAuxAlignInit();
            }
        }
    }
    
    /**
     * Enables controls from the connection state and what the scope type supports; the connect
     * buttons are handled in updateScopeController instead.
     */
    public void enableButtons()
    {
        boolean connected = Telescope.isTelescopeOpen();
        boolean doesMove = Telescope.doesMove();
        boolean doesSlew = Telescope.doesSlew();
        boolean doesAlign = Telescope.doesAlign();
        
        goToButton.setEnabled(connected && doesSlew);
        alignButton.setEnabled(connected && doesAlign);
        lockButton.setEnabled(connected);
        slewRateSlider.setEnabled(connected && doesMove);
    }
    
    private int getAlignmentType()
    {
        return skySafari.settings.getScopeCEAlignmentType();
    }
    
    public boolean getCENeedsAlignment()
    {
        return ceNeedsAlignment;
    }
    
    public int getCEVOAlignState()
    {
        return cevoAlignState;
    }
    
    public View getSlewRatePanel()
    {
        return slewRatePanel;
    }
    
    /**
     * The same button stops a running slew or starts a slew to the target; while connected,
     * updateScopeController keeps its GoTo/Stop label in step with the mount.
     */
    private void goToTouched()
    {
        if (Telescope.isTelescopeSlewing())
        {
            Telescope.stopTelescope();
            goToButton.setText("GoTo");
        }
        else
        {
            skySafari.slewScope();
        }
    }

    /**
     * True while a pad-driven motion is active, that is, while the motion direction is not the
     * no-direction value.
     */
    public boolean isMoving()
    {
        return Telescope.getMotionDirection() != Telescope.TEL_NO_DIRECTION;
    }
    
    /**
     * Toggles chart tracking of the telescope. Unlocking clears the flag; locking turns the
     * compass off and starts a pan to the telescope, leaving the lock flag itself to that pan. The
     * chart is redrawn in both cases.
     */
    private void lockTouched()
    {
        if (SkyChart.getTelescopeLocked())
        {
            lockButton.setText("Lock");
            SkyChart.setTelescopeLocked(false);
        }
        else
        {
            lockButton.setText("Unlock");
            skySafari.turnCompassOff();
            skySafari.chartView.startPanToTelescope();
        }
        skySafari.chartView.setNeedsDisplay();
    }
    
    /**
     * EQ counts as manual here: both pick each object on the chart, so they share prompts, the
     * Done label and the immediate fine align.
     */
    private boolean isManualAlignment()
    {
        int alignType = getAlignmentType();
        return alignType == Telescope.kCEAlignmentManual || alignType == Telescope.kCEAlignmentEQ; 
    }
    
    /**
     * Routes each registered button by identity to its handler.
     */
    @Override
    public void onClick(View view)
    {
        if (view == connectButton)
        {
            // Plain Connect reuses any saved alignment.
            ceNeedsAlignment = false;
            connectTouched();
        }
        else if (view == goToButton)
        {
            goToTouched();
        }
        else if (view == alignButton)
        {
            alignTouched();
        }
        else if (view == lockButton)
        {
            lockTouched();
        }
        else if (view == ceConnectWithLastButton)
        {
            ceNeedsAlignment = false;
            connectTouched();
        }
        else if (view == ceConnectAndAlignButton)
        {
            // The new-alignment flag is set only when about to connect; if the scope is already
            // open, connectTouched disconnects and the flag is left as it was.
            if (!Telescope.isTelescopeOpen())
            {
                ceNeedsAlignment = true;
            }
            
            connectTouched();
        }
        else if (view == ceAlignEnterButton)
        {
            ceActionTouched();
        }
        else if (view == ceAlignCancelButton)
        {
            ceCancelTouched();
        }
        else if (view == settingsButton)
        {
             cevoSettingsTouched();
        }
    }

    /**
     * Called for a slew-pad press (down true) and release. During an alignment slew on an AUX
     * scope any pad event just stops that slew. Otherwise the move runs 50 ms later: a press stops
     * a running go-to and then starts motion in the direction, and a release ends motion in that
     * direction.
     */
    public void moveButton(final int direction, final boolean down)
    {
        if(skySafari.settings.getScopeType() == ScopeType.CELESTRON_AUX &&
        	Telescope.isTelescopeSlewing() && slewingToAlignmentStar)
        {
            Telescope.stopTelescope();
            slewingToAlignmentStar = false;
            updateAlignStatus();
        }
        else
        {
        	// run after a short delay
        	Utility.runAfterDelay(new Runnable() {
                public void run() 
                {
		            int err = Telescope.TEL_NO_ERROR;
		            String errMsg = null;
		            if (down)
		            {
		                // A go-to in progress is stopped first; if stopping returns an error, the
		                // move is not attempted.
		                if (Telescope.isTelescopeSlewing())
		                {
		                    err = Telescope.stopTelescope(); 
		                }
		                if (err == Telescope.TEL_NO_ERROR)
		                {
		                    err = Telescope.moveTelescope(direction, true);
		                }
		                // Only the unimplemented-command error produces a message, alert and error
		                // sound.
		                if (err == Telescope.TEL_UNIMPLEMENTED_ERROR)
		                {
		                    errMsg = "Your scope doesn't support this command.  " +
		                            "Use the scope's hand controller to move the scope instead.";
		                }
		    
		                if (errMsg != null)
		                {
		                    Utility.showAlert(skySafari, "Command Failure", errMsg, null);
                            Utility.playSound(skySafari, SkySafariActivity.SCOPE_ERROR_SND, 1.0f,
                                skySafari.settings);
		                }
		            }
		            else
		            {
		                // Release ends motion in that direction; its return code is not read.
		                Telescope.moveTelescope(direction, false); 
		            }
                }}, 50);
        }
    }

    /**
     * Only user drags change the rate, so the refresh's own setProgress calls are not sent back to
     * the mount. The rate is progress + 1: progress 3 saves rate 4, which is then sent to an open
     * scope.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        if(fromUser)
        {
            Settings settings = skySafari.settings;
            settings.setScopeMotionRate(progress+1);
            
            if (Telescope.isTelescopeOpen())
            {
                String errMsg = null;
                // The rate sent is read back from settings, matching what was just stored.
                int err = Telescope.setMotionRate(settings.getScopeMotionRate());
                if (err == Telescope.TEL_UNIMPLEMENTED_ERROR)
                {
                    errMsg = "Your scope doesn't support this command.  Use the scope's hand controller to set the motion rate.";  
                }
                
                if (errMsg != null)
                {
                    Utility.showAlert(skySafari, "Command Error", errMsg, null);
                }
            }
        }
    }

    /**
     * Manual types label this button Done, since cancelling keeps their partial alignment; other
     * types label it Cancel.
     */
    public void resetCancelButtton()
    {
        String cancelLbl = isManualAlignment() ? "Done" : "Cancel";
        ceAlignCancelButton.setText(cancelLbl);
    }
    
    /**
     * The settings button appears only for AUX scopes. The cancel label is reset only while the
     * alignment panel is hidden, so a Done label shown during an alignment is not overwritten.
     */
    public void onResume()
    {
        if(skySafari.settings.getScopeType() == ScopeType.CELESTRON_AUX)
        {
            settingsButton.setVisibility(View.VISIBLE);
        }
        else
        {
            settingsButton.setVisibility(View.GONE);
        }
        
        if(controlCEAlignView.getVisibility() != View.VISIBLE)
        {
            resetCancelButtton();
        }
    }
    
    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
    }

    /**
     * Returns false so touches are not consumed here.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        return false;
    }
    
    /**
     * Alignment data lives in a fixed-name file under the app's folder on external storage; the
     * Telescope layer reads it by absolute path and returns its error code.
     */
    private int readCelestronAuxAlignmentFile()
    {
        File dir = new File(Environment.getExternalStorageDirectory(), SkySafariActivity.appExternalStorageName());
        File celestronFile = new File(dir, "Celestron.dat");
        return Telescope.readCelestronAuxAlignment(celestronFile.getAbsolutePath());
    }
    
    /**
     * Writes to the same path read by readCelestronAuxAlignmentFile; a failure is reported to the
     * user and otherwise ignored.
     */
    public void saveCelestronAuxAlignmentFile()
    {
        File dir = new File(Environment.getExternalStorageDirectory(), SkySafariActivity.appExternalStorageName());
        File celestronFile = new File(dir, "Celestron.dat");
        int error = Telescope.writeCelestronAuxAlignment(celestronFile.getAbsolutePath());
        if (error != Telescope.TEL_NO_ERROR)
        {
            Utility.showAlert(skySafari, "Failed to save Celestron AUX alignment file. Not critical, but you'll need to realign every time you reconnect to the scope.", null);
        }
    }

    /**
     * Coordinate system 1 shows RA/Dec titles and 2 shows Azm/Alt; any other value leaves the
     * titles as they are. updateScopeController uses the same codes to format the values.
     */
    public void scopeCoordSystemChanged()
    {
        Settings settings = skySafari.settings;
        if (settings.getScopeCoordSystem() == 1)
        {
            raAzTitleLabel.setText("RA:");
            decAltTitleLabel.setText("Dec:");
        }
        else if (settings.getScopeCoordSystem() == 2)
        {
            raAzTitleLabel.setText("Azm:");
            decAltTitleLabel.setText("Alt:");
        }
    }
    
    public void setCENeedNewAlignment(boolean needNewAlignment)
    {
        ceNeedNewAlignment = needNewAlignment;
    }
    
    public void setCENeedsAlignment(boolean needAlignment)
    {
        ceNeedsAlignment = needAlignment;
    }
    
    /**
     * Label shows the action the button will take next: Unlock while locked.
     */
    public void setLocked(boolean locked)
    {
        lockButton.setText(locked ? "Unlock" : "Lock");
    }
    
    /**
     * Hides or shows the control panel, slew pads and rate slider together, then lets the activity
     * reposition the chart buttons around the new layout.
     */
    public void setUIHidden(boolean hidden)
    {
        int visibility = hidden ? View.GONE : View.VISIBLE; 
        
        controlView.setVisibility(visibility);
        slewPadHolder.setVisibility(visibility);
        slewRatePanel.setVisibility(visibility);
        skySafari.positionChartButtons();
    }
    
    /**
     * Shows exactly the panels whose flags are true. Showing the alignment panel narrows it on
     * portrait phones, enables Enter, sets Cancel's label, and for EQ mounts not using the
     * automatic camera type turns the meridian line on after saving the old value; hiding a
     * visible alignment panel restores that value.
     */
    private void setViewVisibility(boolean mainVisible, boolean connectVisible, boolean alignVisible)
    {
        if (alignVisible && !SkySafariActivity.isRunningOnTablet(skySafari))
        {
            // on small phone, fit the alignment panel in map area and not under scope control panel

        	int chartWidth = skySafari.chartView.getWidth();
            int chartHeight = skySafari.chartView.getHeight(); 

            if (chartWidth < chartHeight)	// in portrait mode?
            {
                int slewWidth = skySafari.scopeLeftSlewPad.getLayoutParams().width;
                // Example: a chart 720 px wide with 150 px pads gives 720 - 300 - 10 = 410, so the
                // panel becomes min(initial width, 410).
                int maxAlignWidth = chartWidth - 2 * slewWidth - 10;       // width of chart not covered by slew pads with 10 pixel margin
                int alignWidth = Math.min(initialAlignWidth, maxAlignWidth);
                
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) controlCEAlignView.getLayoutParams();
                params.width = alignWidth;
                controlCEAlignView.setLayoutParams(params);
            }
        }
        
        if (alignVisible)
        {
            ceAlignEnterButton.setEnabled(true);

            String cancelLbl = isManualAlignment() ? "Done" : "Cancel";
            ceAlignCancelButton.setText(cancelLbl);
            
            // Display the meridian line on an equatorial mount when the Align Control is first shown
            if (controlCEAlignView.getVisibility() != View.VISIBLE)
            {
                // Checking the current visibility first means repeated calls while the panel is up
                // don't overwrite the saved setting with the forced true value.
                if (telescopeConfig.telIsEqAlignB)
                {
                    if(getAlignmentType() != Telescope.kCEAlignmentStarSense)
                    {
                        oldDrawMeridian = SkyChart.getDrawMeridianLine();
                        SkyChart.setDrawMeridianLine(true);
                    }
                }
            }
        }
        else
        {
            // Restore the Meridian line if we are hiding the Align Control
            if (controlCEAlignView.getVisibility() == View.VISIBLE)
            {
                if (telescopeConfig.telIsEqAlignB)
                {
                    if(getAlignmentType() != Telescope.kCEAlignmentStarSense)
                    {
                        // With the CommonActivity build flag set, the line is switched off instead
                        // of restored to the saved value.
                        if (CommonActivity.SKY_PORTAL)
                        {
                            SkyChart.setDrawMeridianLine(false);
                        }
                        else
                        {
                            SkyChart.setDrawMeridianLine(oldDrawMeridian);
                        }
                    }
                }
            }
        }
        
        // Visibility changes come after the meridian checks, because those compare against the
        // panel's previous visibility.
        controlMainView.setVisibility(mainVisible ? View.VISIBLE : View.GONE);
        controlCEConnectView.setVisibility(connectVisible ? View.VISIBLE : View.GONE);
        controlCEAlignView.setVisibility(alignVisible ? View.VISIBLE : View.GONE);
        
        // Returning to the connect panel enables both alignment buttons so the next alignment
        // starts usable.
        if (connectVisible)
        {
            ceAlignEnterButton.setEnabled(true);
            ceAlignCancelButton.setEnabled(true);
        }
        
        if (CommonActivity.SKY_PORTAL)
        {
            skySafari.setupAllowRotation();
        }
    }
    
    /**
     * Shows pads and slider only when they are hidden and the scope is connected and can move;
     * chart buttons are repositioned only on that change.
     */
    public void showSlewButtons()
    {
        if (slewPadHolder.getVisibility() != View.VISIBLE)
        {
            boolean connected = Telescope.isTelescopeOpen();
            boolean doesMove = Telescope.doesMove();
            
            if (connected && doesMove)
            {
	            slewPadHolder.setVisibility(View.VISIBLE);
	            slewRatePanel.setVisibility(View.VISIBLE);
	            skySafari.positionChartButtons();
            }
        }
    }
    
    /**
     * Toggles between slewing to the selected object and to the chart center. The label is set for
     * the new mode before the flag flips: with the flag false, the label becomes Chart Center and
     * the flag becomes true.
     */
    public void targetTapped()
    {
        if (skySafari.slewToChartCenter)
        {
            updateSelectedObject();
        }
        else
        {
            currentObjectLabel.setText("Chart Center");
        }

        skySafari.slewToChartCenter = !skySafari.slewToChartCenter;
    }
    
    /**
     * Rewrites the alignment panel for cevoAlignState: the status label comes from alignment type
     * and count, the message and Enter label from the state. An empty label hides Enter, as during
     * the automatic camera alignment. In the EQ start state and the EQ camera init state without
     * switches it also records the mount's start position each time it runs. Needs
     * telescopeConfig.
     */
    public void updateAlignStatus()
    {
        int objectsNeeded;
        int alignmentType = getAlignmentType();
        // Target count for the status text: 4 when the configuration's telIsGemB flag is set, 3
        // otherwise.
        if (telescopeConfig.telIsGemB)
        {
            objectsNeeded = 4;
        }
        else
        {
            objectsNeeded = 3;
        }
        
        String statusMsg;
        int alignmentCount = Telescope.getEncoderAlignmentStarCount();

        // Manual types show a bare count; the others show count of target, e.g. "2 of 3 Stars
        // Aligned".
        if (alignmentType == Telescope.kCEAlignmentManual || alignmentType == Telescope.kCEAlignmentEQ)
        {
            statusMsg = "Objects Aligned: %d";
            ceAlignStatusLabel.setText(String.format(statusMsg, alignmentCount));
        }
        else if (alignmentType == Telescope.kCEAlignmentSkyAlign)
        {
            statusMsg = "%d of %d Stars Aligned";
            ceAlignStatusLabel.setText(String.format(statusMsg, alignmentCount, objectsNeeded));
        }
        else if (alignmentType == Telescope.kCEAlignmentStarSense || alignmentType == Telescope.kCEAlignmentStarSenseManual)
        {
            statusMsg = "%d of %d Stars Aligned";
            ceAlignStatusLabel.setText(String.format(statusMsg, alignmentCount, objectsNeeded));
        }
        
        String alignMsg = "";
        String alignBtnLabel = "";
        if (cevoAlignState == Telescope.kCEVOFineAligning)
        {
            if (isManualAlignment())
            {
                alignMsg = "Use the on-screen buttons to center the object in the eyepiece and tap Align.";
            }
            else
            {
                alignMsg = "Use the on-screen buttons to center the bright star in the eyepiece and tap Align.";
            }
            alignBtnLabel = "Align";
        }
        else if (cevoAlignState == Telescope.kCEVOCourseAligning)
        {
            if (isManualAlignment())
            {
                // The first manual object on a non-EQ mount, count 0, also tells the user to
                // select it on the chart.
                if (telescopeConfig.telIsEqAlignB || alignmentCount != 0)
                {
                    alignMsg = "Use the on-screen buttons to move the scope's finder to the object in the sky and tap Enter.";
                }
                else
                {
                    alignMsg = "Tap an object in the chart to select it.  Then use the on-screen buttons to move the scope's finder to the object in the sky and tap Enter.";
                }
            }
            else
            {
                alignMsg = "Use the on-screen buttons to move the scope's finder to a bright star and tap Enter.";
            }
            alignBtnLabel = "Enter";
        }
        else if (cevoAlignState == Telescope.kCEVOGoToNextObject)
        {
            if (telescopeConfig.telIsEqAlignB)
            {
                // An EQ mount with 1 object aligned asks for an eastern object and with 2 a
                // western one, matching the azimuth check in ceActionTouched.
                if (alignmentCount < 2)
                {
                    alignMsg = "Tap an object in the EASTERN half of the chart to select it.  Then tap Go To to move the scope close to the object.";
                }
                else
                {
                    alignMsg = "Tap an object in the WESTERN half of the chart to select it.  Then tap Go To to move the scope close to the object.";
                }
            }
            else
            {
                alignMsg = "Tap another object in the chart to select it.  Then tap Go To to move the scope close to the object.";
            }
            alignBtnLabel = "Go To";
        }
        else if (cevoAlignState == Telescope.kCEVOMoveToInitialEQState)
        {
            if (telescopeConfig.telHasSwitchesB)
            {
                alignMsg = "Tap OK to move to mount to its initial postion.";
            }
            else
            {
                // Start-position text depends on hemisphere, latitude 0 and above counting as
                // northern, and on the wedge setting.
                if (SkyChart.getLatitude() >= 0.0 )
                {
                    if (skySafari.settings.getScopeCEWedgeAlignment())
                    {
                        alignMsg = "Set telescope to the index marks. Optical tube should be level to the base, pointing towards the SOUTH.  Tap OK when done.";
                    }
                    else
                    {
                        alignMsg = "Manually move the scope so it is pointing North with the counterweight down.  Tap OK when done.";
                    }
                }
                else
                {
                    if (skySafari.settings.getScopeCEWedgeAlignment())
                    {
                        alignMsg = "Set telescope to the index marks. Optical tube should be level to the base, pointing towards the NORTH.  Tap OK when done.";
                    }
                    else
                    {
                        alignMsg = "Manually move the scope so it is pointing South with the counterweight down.  Tap OK when done.";
                    }
                }
                // Records the start position on every call while in this state.
                Telescope.celestronAuxEqInitStartPosition();
            }
            ceAlignEnterButton.setEnabled(true);
            alignBtnLabel = "OK";
        }
        else if (cevoAlignState == Telescope.kCEVOStarSenseAlignInit)
        {
            if (positionStarSenseInitialized)
            {
                alignMsg = "Restarting StarSense Alignment.";
            }
            else
            {
                if (telescopeConfig.telHasSwitchesB)
                {
                    alignMsg = "Tap OK to move the telescope to the starting postion.";
                }
                else if (telescopeConfig.telIsEqAlignB)
                {
                    if (SkyChart.getLatitude() >= 0.0 )
                    {
                        if (skySafari.settings.isScopeCEStarSenseWedgeEnabled())
                        {
                            alignMsg = "Set telescope to the index marks. Optical tube should be level to the base, pointing towards the SOUTH.  Tap OK when done.";
                        }
                        else
                        {
                            alignMsg = "Manually move the scope so it is pointing North with the counterweight down.  Tap OK when done.";
                        }
                    }
                    else
                    {
                        if (skySafari.settings.isScopeCEStarSenseWedgeEnabled())
                        {
                            alignMsg = "Set telescope to the index marks. Optical tube should be level to the base, pointing towards the NORTH.  Tap OK when done.";
                        }
                        else
                        {
                            alignMsg = "Manually move the scope so it is pointing South with the counterweight down.  Tap OK when done.";
                        }
                    }
                    Telescope.celestronAuxEqInitStartPosition();
                }
                else
                {
                    if (getAlignmentType() == Telescope.kCEAlignmentStarSense)
                    {
                        alignMsg = "Set the optical tube level to the base. Tap OK to start the StarSense Auto Alignment.";
                    }
                    else
                    {
                        alignMsg = "Tap OK to start StarSense Manual Alignment.";
                    }
                }
            }
            ceAlignEnterButton.setEnabled(true);
            alignBtnLabel = "OK";
        }
        else if (cevoAlignState == Telescope.kCEVOStarSenseAlign)
        {
            alignMsg = "Starting StarSense alignment. The telescope will slew to some positions and determine alignment references. Press Cancel to abort alignment.";
        }
        else if (cevoAlignState == Telescope.kCEVOStarSenseAlignSelect)
        {
            ceAlignEnterButton.setEnabled(true);
            alignMsg = "Slew the telescope to an alignment position. Tap Align to capture image and add StarSense alignment reference.";
            alignBtnLabel = "Align";
        }
        
        ceAlignMessageLabel.setText(alignMsg);
        ceAlignEnterButton.setText(alignBtnLabel);
        // Enter is hidden whenever the state gives no label.
        ceAlignEnterButton.setVisibility(alignBtnLabel.length() > 0 ?  View.VISIBLE : View.GONE);
    }
    
    /**
     * Refresh step, meant to be called repeatedly. While a camera alignment runs it polls progress
     * and errors and advances or finishes it. If an alignment slew has just ended it moves the
     * alignment to its next step; otherwise it syncs the panels, slew pads, coordinate display,
     * connect/go-to/lock labels and rate slider with the connection.
     */
    public void updateScopeController()
    {
        Settings settings = skySafari.settings;
        if (cevoAlignState == Telescope.kCEVOStarSenseAlign ||
                cevoAlignState == Telescope.kCEVOStarSenseAlignSelect)
        {
            String alignMsg = "";
            String statusMsg;
            int objectsNeeded;
            if (telescopeConfig.telIsGemB)
            {
                objectsNeeded = 4;
            }
            else
            {
                objectsNeeded = 3;
            }

            int alignmentCount = Telescope.getEncoderAlignmentStarCount();
            // Fills the static holders with the current step, camera state, goto state, alignment
            // state and plate star count.
            Telescope.getStarSenseAlignStatus(curAlignStepObj, curAisCameraStateObj, curAlignGotoStateObj, curStarSenseAlignStateObj, lastPlateCountObj);
            int curAlignStep = curAlignStepObj.value;
            int curAisCameraState = curAisCameraStateObj.value;
            int curAlignGotoState = curAlignGotoStateObj.value;
            int curStarSenseAlignState = curStarSenseAlignStateObj.value; 
            int lastPlateCount = lastPlateCountObj.value;
            
            // Local codes for values returned by the camera status and last-error queries.
            final int KErrorTooFewStars = 2;
            final int KErrorPlateSolveFailed = 3;
            final int KErrorNoMoreAutoAlignPositions = 4;
            final int KCameraStateIdle = 0;
            final int KCameraStateError = 9;
            final int KAutoAlignStateFailAutoAlign = 16;
            
            // Camera error: the last error decides. A communication error ends the attempt with no
            // retry; any other fills %s with a retry hint and continues. Example: too few stars in
            // the automatic type reads "Too few stars found in image. Will retry at new position."
            if (curAisCameraState == KCameraStateError)
            {
                int alignError = Telescope.getStarSenseLastError();
                statusMsg = "%d of %d Aligned";
                ceAlignStatusLabel.setText(String.format(statusMsg, alignmentCount, objectsNeeded));
                
                boolean continueAlign = false;
                switch(alignError)
                {
                    case Telescope.kAisCommErr: 
                        alignMsg = "StarSense Error:\n" +
                                "Error communicating to StarSense camera. You will need to reconnect and start a new alignment.";
                        continueAlign = false;
                        break;
                    case KErrorTooFewStars: 
                        alignMsg = "StarSense Error:\n" +
                                "Too few stars found in image. %s";
                        continueAlign = true;
                        break;
                    case KErrorPlateSolveFailed: 
                        alignMsg = "StarSense Error:\n" +
                                "Could not plate-solve the image. %s";
                        continueAlign = true;
                        break;
                    case KErrorNoMoreAutoAlignPositions: 
                        alignMsg = "StarSense Error:\n" +
                                "An error occurred. %s";
                        continueAlign = true;
                        break;
                    default:
                        alignMsg = "StarSense Error:\n" +
                                "An error occurred. %s";
                        continueAlign = true;
                        break;
                }
                if (continueAlign)
                {
                    // Manual mode needs the user to move the scope, so the pads are unlocked for
                    // the next try.
                    if (cevoAlignState == Telescope.kCEVOStarSenseAlignSelect)
                    {
                        skySafari.disableUIForStarSense(false);
                    }
                    
                    alignMsg = String.format(alignMsg, cevoAlignState == Telescope.kCEVOStarSenseAlign ? "Will retry at new position." : "Move telescope to a new position and try again.");
                    Telescope.celestronAuxStarSenseAlignContinue();
                    updateAlignStatus();
                }
                ceAlignMessageLabel.setText(alignMsg);
            } 
            else if (curStarSenseAlignState == KAutoAlignStateFailAutoAlign)
            {
                // Automatic alignment failed: running out of positions stops; any other error
                // continues at a new position.
                int alignError = Telescope.getStarSenseLastError();
                statusMsg = "%d of %d Aligned";
                String.format(statusMsg, alignmentCount, objectsNeeded);
                
                boolean continueAlign = true;
                switch(alignError)
                {
                    case KErrorNoMoreAutoAlignPositions: 
                        alignMsg = "StarSense Auto Failed. No more auto align positions to try.";
                        continueAlign = false;
                        break;
                    default:
                        alignMsg = "StarSense Error:\n" +
                                "Unkown error. Will retry at new position";
                        continueAlign = true;
                        break;
                }
                
                if (continueAlign)
                {
                    Telescope.celestronAuxStarSenseAlignContinue();
                }
                ceAlignMessageLabel.setText(alignMsg);
            }    
            else if (curAisCameraState == telAisCameraState &&
            		curAlignGotoState == telAlignGotoState)
            {
                // Camera and goto states unchanged since the last poll: only now is the alignment
                // state checked for done, failed, or a finished manual reference.
                if (getAlignmentType() == Telescope.kCEAlignmentStarSense &&
                        curStarSenseAlignState == Telescope.kAlignDone)
                {
                    // Automatic success: save, unlock the UI, show Done, and move to the done
                    // state, which ends this polling because it is neither of the two polled
                    // states.
                    saveCelestronAuxAlignmentFile();
                    ceNeedNewAlignment = false;
                    ceConnectWithLastButton.setEnabled(true);
                    
                    skySafari.disableUIForStarSense(false);
                    statusMsg = "Alignment Succeeded.";
                    alignMsg = "StarSense Alignment Complete.";
                    ceAlignStatusLabel.setText(statusMsg);
                    ceAlignMessageLabel.setText(alignMsg);
                    ceAlignCancelButton.setText("Done");
                    Telescope.celestronAuxStarSenseAlignComplete();
                    cevoAlignState = Telescope.kCEVOStarSenseAlignDone;
                }
                else if (getAlignmentType() == Telescope.kCEAlignmentStarSense &&
                        curStarSenseAlignState == Telescope.kAlignFailed)
                {
                    skySafari.disableUIForStarSense(false);
                    statusMsg = "Alignment Failed.";
                    alignMsg = "Alignment pointing error is too large. Please try another alignment.";
                    ceAlignStatusLabel.setText(statusMsg);
                    ceAlignMessageLabel.setText(alignMsg);
                    // Failure resets the mount's alignment and ends the camera session.
                    Telescope.celestronAuxAlignInit();
                    Telescope.celestronAuxStarSenseAlignComplete();
                }
                else if (getAlignmentType() == Telescope.kCEAlignmentStarSenseManual &&
                        cevoAlignState == Telescope.kCEVOStarSenseAlignSelect)
                {
                    if (curStarSenseAlignState == Telescope.kAlignAddManualReferenceFailed)
                    {
                        statusMsg = "Alignment Failed.";
                        alignMsg = "Alignment pointing error is too large. Please try another alignment.";
                        ceAlignStatusLabel.setText(statusMsg);
                        ceAlignMessageLabel.setText(alignMsg);
                        Telescope.celestronAuxAlignInit();
                        Telescope.celestronAuxStarSenseAlignComplete();
                    }
                    
                    if (curStarSenseAlignState == Telescope.kAlignAddManualReferenceDone)
                    {
                        skySafari.disableUIForStarSense(false);
                        // Enough references, e.g. 3 of 3, finish the alignment; fewer return to
                        // the Align prompt for the next reference.
                        if (alignmentCount >= objectsNeeded)
                        {
                            saveCelestronAuxAlignmentFile();
                            ceNeedNewAlignment = false;
                            ceConnectWithLastButton.setEnabled(true);
                            ceAlignEnterButton.setEnabled(false);
                            skySafari.disableUIForStarSense(false);
                            
                            statusMsg = "%d of %d Aligned";
                            alignMsg = "StarSense Alignment Complete.";
                            ceAlignStatusLabel.setText(String.format(statusMsg, alignmentCount, objectsNeeded));
                            ceAlignMessageLabel.setText(alignMsg);
                            ceAlignCancelButton.setText("Done");
                            Telescope.celestronAuxStarSenseAlignComplete();
                            cevoAlignState = Telescope.kCEVOStarSenseAlignDone;
                        }
                        else
                        {
                            // Show StarSense Align control
                            updateAlignStatus();
                        }
                    }
                }
            }
            else
            {
                // New camera or goto state: remember it so the next unchanged poll can check
                // completion, then show the progress message for that camera state; the
                // plate-solving states also tell the mount to continue.
                telAisCameraState = curAisCameraState;
                telAlignGotoState = curAlignGotoState;
                int alignError = Telescope.getStarSenseLastError();
                statusMsg = "%d of %d Aligned";
                switch (curAisCameraState)
                {
                    case KCameraStateIdle: 
                        break;
                    case 1:  
                        if (cevoAlignState == Telescope.kCEVOStarSenseAlign)
                        {   
                            alignMsg = "StarSense:\n" + "Moving to alignment position...";
                        }
                        break;
                    case 2: 
                    case 3: 
                        alignMsg = "StarSense:\n" + "Capturing Image...";
                        break;
                    case 4: 
                    case 5: 
                        alignMsg = "StarSense:\n" + "Processing Image...";
                        break;
                    case 6:
                        alignMsg = "StarSense:\n" + "Getting Plate...";
                        break;
                    case 7: 
                        alignMsg = "StarSense:\n" + String.format("Found %d Stars.\nSolving Plate...", lastPlateCount) ;
                        Telescope.celestronAuxStarSenseAlignContinue();
                        break;
                    case 8: 
                        if (alignError == Telescope.kAisNoErr) 
                        {
                            alignMsg = "StarSense:\n" + "Solved Plate!";
                        }
                        Telescope.celestronAuxStarSenseAlignContinue();
                        break;
                }
                
                // Idle, or a state with no message, leaves the labels as they were.
                if (alignMsg.length() > 0)
                {
                    ceAlignStatusLabel.setText(String.format(statusMsg, alignmentCount, objectsNeeded));
                    ceAlignMessageLabel.setText(String.format(alignMsg, curAlignStep, telAisCameraState, telAlignGotoState));
                }
            }
        }
        
        // Alignment slew finished: advance from the state that started it. Camera init begins the
        // camera alignment now that the mount is at its start, EQ start moves on to choosing
        // objects, and any other state, a go-to to an alignment object, goes to coarse aligning.
        if (slewingToAlignmentStar && !Telescope.isTelescopeSlewing())
        {
            slewingToAlignmentStar = false;
            if (cevoAlignState == Telescope.kCEVOStarSenseAlignInit)
            {
                if (telescopeConfig.telIsEqAlignB)
                {
                    Telescope.celestronAuxEqInitStartPosition();
                }

                if (getAlignmentType() == Telescope.kCEAlignmentStarSense)
                {
                    cevoAlignState = Telescope.kCEVOStarSenseAlign;
                    Telescope.celestronAuxStarSenseAlignInit(settings.getScopeCEXcen(), settings.getScopeCEYcen());
                    positionStarSenseInitialized = true;
                    skySafari.disableUIForStarSense(true);
                }
                else
                {
                    cevoAlignState = Telescope.kCEVOStarSenseAlignSelect;
                    Telescope.celestronAuxStarSenseAlignManualInit(settings.getScopeCEXcen(), settings.getScopeCEYcen());
                    positionStarSenseInitialized = true;
                }
            }
            else if (cevoAlignState == Telescope.kCEVOMoveToInitialEQState)
            {
                Telescope.celestronAuxEqInitStartPosition();
                cevoAlignState = Telescope.kCEVOGoToNextObject;
            }
            else
            {
                cevoAlignState = Telescope.kCEVOCourseAligning;
            }
            updateAlignStatus();
        }
        else
        {
            // While a start-position slew runs, this message is written again on each refresh.
            if (slewingToAlignmentStar && 
                    (cevoAlignState == Telescope.kCEVOMoveToInitialEQState || cevoAlignState == Telescope.kCEVOStarSenseAlignInit))
            {
                String alignMsg = "Starting StarSense alignment. The telescope will slew to some positions and determine alignment references. Press Cancel to abort alignment.";
                ceAlignMessageLabel.setText(alignMsg);
            }
            // Connected: the status view is shown, pads follow the control panel when the scope
            // can move, and an AUX scope shows the alignment panel while ceNeedsAlignment is set
            // or the main panel otherwise.
            if (Telescope.isTelescopeOpen())
            {
                if (statusView.getVisibility() != View.VISIBLE)
                {
                    statusView.setVisibility(View.VISIBLE);
                }
                // Pads mirror the control view: shown only when it is visible.
                int visibility = controlView.getVisibility() == View.VISIBLE ?  View.VISIBLE : View.GONE;
                
                if (Telescope.doesMove() &&
                    slewPadHolder.getVisibility() != visibility)
                {
                    slewPadHolder.setVisibility(visibility);
                    slewRatePanel.setVisibility(visibility);
                    skySafari.positionChartButtons();
                }
                
                if (skySafari.settings.getScopeType() == ScopeType.CELESTRON_AUX)
                {
                    if (!ceNeedsAlignment)
                    {
                        if (controlMainView.getVisibility() != View.VISIBLE)
                        {
                            setViewVisibility(true, false, false);
                        }
                    }
                    else
                    {
                        // updateAlignStatus runs before the panel appears so it opens with current
                        // text.
                        if (controlCEAlignView.getVisibility() != View.VISIBLE)
                        {
                            updateAlignStatus();
                            setViewVisibility(false, false, true);
                        }
                    }
                }
                
                double ra = Telescope.getTelescopeRA();
                double dec = Telescope.getTelescopeDec();
                
                // Coordinate system 1: the mount position is converted to equatorial and formatted
                // as RA/Dec.
                if (settings.getScopeCoordSystem() == 1)
                {
                    MutableDouble raObj = new MutableDouble();
                    MutableDouble decObj = new MutableDouble();
                    
                    SkyChart.fundamental2Equatorial(ra, dec, raObj, decObj);
                    String raStr = SkyChart.formatRightAscension(raObj.value);
                    raAzLabel.setText(raStr);
                    raAzTitleLabel.setText("RA:");
                    
                    String decStr = SkyChart.formatDeclination(decObj.value);
                    decAltLabel.setText(decStr);
                    decAltTitleLabel.setText("Dec:");
                }
                else if (settings.getScopeCoordSystem() == 2)
                {
                    MutableDouble altObj = new MutableDouble ();
                    MutableDouble azmObj = new MutableDouble ();
                    
                    // System 2: converted to horizon coordinates; when the chart uses refraction,
                    // the refraction angle is added to the altitude before display.
                    SkyChart.convertCoordinates (0, 2, ra, dec, azmObj, altObj);
                    double alt = altObj.value;
                    double azm = azmObj.value;
                    
                    if (SkyChart.getRefraction ())
                    {
                        alt += AstroLib.AARefractionAngle (alt, 1010.0, 10.0, true);
                    }
                    
                    String azmStr = SkyChart.formatAzimuth(azm);
                    raAzLabel.setText(azmStr);
                    raAzTitleLabel.setText("Azm:");
                    
                    String altStr = SkyChart.formatAltitude(alt);
                    decAltLabel.setText(altStr);
                    decAltTitleLabel.setText("Alt:");
                }
                
                // While connecting, the connect buttons are disabled and the one matching
                // ceNeedsAlignment shows Connecting...; once connected they are enabled again with
                // their normal labels.
                if (skySafari.connectingScope)
                {
                    if (connectButton.isEnabled())
                    {
                        connectButton.setEnabled(false);
                    }
                    connectButton.setText("Connecting...");

                    if (skySafari.settings.getScopeType() == ScopeType.CELESTRON_AUX)
                    {
                        ceConnectAndAlignButton.setEnabled(false);
                        ceConnectWithLastButton.setEnabled(false);
                        
                        if (ceNeedsAlignment)
                        {
                            ceConnectAndAlignButton.setText("Connecting...");
                        }
                        else 
                        {
                            ceConnectWithLastButton.setText("Connecting...");
                        }
                    }
                }
                else
                {
                    if (!connectButton.isEnabled())
                    {
                        connectButton.setEnabled(true);
                    }
                    connectButton.setText("Disconnect");

                    if (skySafari.settings.getScopeType() == ScopeType.CELESTRON_AUX)
                    {
                        ceConnectAndAlignButton.setEnabled(true);
                        ceConnectWithLastButton.setEnabled(true);
                        
                        if (ceNeedsAlignment)
                        {
                            ceConnectAndAlignButton.setText("Connect and Align");
                        }
                        else 
                        {
                            ceConnectWithLastButton.setText("Connect");
                        }
                    }
                }
                
                if (Telescope.isTelescopeSlewing())
                {
                    goToButton.setText("Stop");
                }
                else
                {
                    goToButton.setText("GoTo");
                }
                
                setLocked(SkyChart.getTelescopeLocked());
            }
            else
            {
                // Disconnected: hides the status view and pads, shows the AUX connect panel,
                // clears the coordinates and resets the button labels.
                if (statusView.getVisibility() == View.VISIBLE)
                {
                    statusView.setVisibility(View.GONE);
                }
                
                if (slewPadHolder.getVisibility() == View.VISIBLE)
                {
                    slewPadHolder.setVisibility(View.GONE);
                    slewRatePanel.setVisibility(View.GONE);
                    skySafari.positionChartButtons();
                }
              
                if (skySafari.settings.getScopeType() == ScopeType.CELESTRON_AUX)
                {
                    if (controlCEConnectView.getVisibility() != View.VISIBLE)
                    {
                        setViewVisibility(false, true, false);
                    }
                }
                
                raAzLabel.setText("");
                decAltLabel.setText("");
                if (skySafari.connectingScope)
                {
                    connectButton.setText("Connecting...");
                    if (connectButton.isEnabled())
                    {
                        connectButton.setEnabled(false);
                    }

                    if (skySafari.settings.getScopeType() == ScopeType.CELESTRON_AUX)
                    {
                        ceConnectAndAlignButton.setEnabled(false);
                        ceConnectWithLastButton.setEnabled(false);
                        
                        if (ceNeedsAlignment)
                        {
                            ceConnectAndAlignButton.setText("Connecting...");
                        }
                        else 
                        {
                            ceConnectWithLastButton.setText("Connecting...");
                        }
                    }
                }
                else
                {
                    if (!connectButton.isEnabled())
                    {
                        connectButton.setEnabled(true);
                    }
                    connectButton.setText("Connect");

                    if (skySafari.settings.getScopeType() == ScopeType.CELESTRON_AUX)
                    {
                        ceConnectAndAlignButton.setText("Connect and Align");
                        ceConnectWithLastButton.setText("Connect");

                        ceConnectAndAlignButton.setEnabled(true);
                        ceConnectWithLastButton.setEnabled(true);
                    }
                }
                goToButton.setText("GoTo");
                lockButton.setText("Lock");
            }
            
            // Slider sync: progress is rate - 1, so rate 4 gives 3. setProgress is called only on
            // a difference, and its callback has fromUser false, so onProgressChanged does not
            // send it back.
            int value = settings.getScopeMotionRate() - 1;
            if (value != (int)(slewRateSlider.getProgress() + 0.49))
            {
                slewRateSlider.setProgress(value);
            }
        }
    }

    /**
     * Shows the selected object's name and first description in the target label; with no
     * selection the label keeps its old text. descriptions is a one-slot out array filled by the
     * chart.
     */
    public void updateSelectedObject()
    {
        String[] descriptions = new String[1];
        
        SkyObjectID skyObjectID = SkyChart.getSelectedObjectID();
        if (skyObjectID != null)
        {
            SkyChart.getSkyObjectDescription(skyObjectID, descriptions, true, true, false);
            String selectedObjectName = SkyChart.getSkyObjectName(skyObjectID, false);
            currentObjectLabel.setText(selectedObjectName + " " + descriptions[0]);
        }
    }
}
