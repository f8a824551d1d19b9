package com.lorratia.skysafari;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.DecimalFormat;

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
    // ---- Constants

	public final static int SHOW_TIMEFLOW_SND = R.raw.menu_in;
	/**
	 * The time flow and scope panels share the same show and hide sounds.
	 */
	public final static int HIDE_TIMEFLOW_SND = R.raw.menu_out;
	public final static int SHOW_SCOPE_SND = R.raw.menu_in;
	public final static int HIDE_SCOPE_SND = R.raw.menu_out;
    public final static int COMPASS_ON_SND = R.raw.compass_on;
    boolean compassOnFromButton;

    // ---- Fields
    
    boolean timeFlowTimerRunning;
    Handler timeFlowTimer;
    Runnable timeFlowTimerTask;
    DecimalFormat multiplierFormatter = new DecimalFormat("#.########");

    Settings settings;
    DisplayMetrics metrics;
    
    ChartView chartView;
    ImageButton currentListBtn;

    ImageButton zoomInBtn;
    ImageButton zoomOutBtn;
    Button centerBtn;
    Button orbitBtn;
    Button compassBtn;
    Button skyGuideBtn;
    ImageButton flyInBtn;

    ImageButton flyOutBtn;
    ImageButton homeBtn;
    
    View scopeControlView;
    View timeFlowView;
    LinearLayout skyGuideHolder;
    
    SkyGuideController skyGuideController;
    ScopeController scopeController;

    SplitSlewPad scopeLeftSlewPad, scopeRightSlewPad;
    
    TextView centerCoordsLabel;
    TextView fovLabel;
    TextView fpsLabel;
    
    // Compass
    boolean compassOn;
    boolean viewSettingsMode;
    boolean skyWeekMode;

    double azimuth;
    double altitude;
    double targetCenterLatitude;
    double targetCenterLongitude;
    SensorFusion sensorFusion;
    private Sensor magnetometer;
    boolean lastFacingDown;
    long startFacingUpMillis;
    boolean oldSelectedObjLocked;
    SkyObjectID oldSelectedObjID;
    
    // for handling app lifecycle
    boolean paused;

    
    //=================================================================
    // Compass
    //=================================================================

    private void unregisterSensorListeners()
    {
        sensorFusion.unregisterListeners();
    }
    
    
    public void gravityChanged()
    {
        // Without a magnetometer, or before the accelerometers report, the compass is never
        // started automatically.
        if (magnetometer == null
                || sensorFusion.accelerometersInitialized == false)
            return;

    	boolean connected = Telescope.isTelescopeOpen();
        boolean facingDown = sensorFusion.isDeviceFacingDown();
        // startFacingUpMillis holds when the device first turned face up, and 0 means it is facing
        // down. The 500 ms check below needs it to be nonzero.
        if (!facingDown) {
            if (startFacingUpMillis == 0)
                startFacingUpMillis = System.currentTimeMillis();
        } else
            startFacingUpMillis = 0;
        
        boolean canTilt = !IS_SAT_APP || chartView.getChartPerspective() == 1;

    	// The tilt gesture turns the compass on only when the device goes from face down to face
    	// up. While any blocking condition holds, lastFacingDown just follows the device. In the
    	// else branch lastFacingDown stays true until the compass turns on. So a device that is
    	// face up but not yet past 500 ms, or is in Orbit mode, is checked again on each later
    	// gravity event.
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
    
    
    public void toggleCompass(boolean playSound)
    {
        // Orbit mode blocks only turning the compass on; turning it off always proceeds.
        if (compassOn == false && SkyChart.inOrbitMode()) {
            String msg = "The compass cannot be used while in Orbit mode.  To use the compass, return to Earth by tapping the Home icon below.";
            Utility.showAlert(this, msg, null);
            return;
        }
        
        int orientation = getResources().getConfiguration().orientation;
        int naturalOrientation = Utility.getDeviceNaturalOrientation(this);

        // The toast is only advice; the compass still toggles in either orientation.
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
        staticCompassOn = compassOn;
        centerBtn.setText(compassOn ? "Locate" : "Center");

        // This runs on both the on and off transitions.
        registerSensorListeners();
        
        int id = compassOn ? R.drawable.btn_stop : R.drawable.btn_compass;
        compassBtn.setCompoundDrawablesWithIntrinsicBounds(0, id, 0, 0);
        Utility.colorize(compassBtn, true, true);
        
        if (compassOn)
        {
            if (playSound)
                Utility.playSound(this, COMPASS_ON_SND, 1, settings);

            showHUDIndicator(true);
            // Unlocking the selected object and the telescope lets the sensor-driven center take
            // effect instead of following a locked target.
            SkyChart.setSelectedObjectLocked(false);
            chartView.setNeedsDisplay();
            if (SkyChart.getTelescopeLocked())
                SkyChart.setTelescopeLocked(false);
            // switch to horizon coordinates
            if (SkyChart.getCoordinates() != 2)
                SkyChart.setCoordinates(2);
        }
        else
        {
            showHUDIndicator(settings.isShowHUDAlways());
            compassOnFromButton = false;
        }
    }
    
    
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
        int rotation = display.getOrientation();
        
        // rotation is the screen rotation, 0 to 3. Each case maps the sensor angles so that
        // altitude is 90 degrees straight up for that rotation. Any other value keeps the previous
        // altitude and azimuth.
        switch (rotation) {
        case 0:
            altitude = orientation[1];
            altitude += Math.PI/2;  // make it 90 degrees straight up, not 0
            
            azimuth = orientation[0] + Math.PI;
            
            if (facingDown) {
                altitude = -altitude;
                azimuth += Math.PI;
            }
            break;
        case 1:
            altitude = Math.PI - orientation[2];
            altitude += Math.PI/2;
            
            azimuth = orientation[0] + Math.PI/2;  
            break;
        case 2:
            altitude = orientation[1] + Math.PI + Math.PI/2;
            
            azimuth = orientation[0] + Math.PI;
            
            if (!facingDown) {
                altitude = -altitude;
                azimuth += Math.PI;
            }
            break;
        case 3:
            altitude = orientation[2] + Math.PI;
            altitude += Math.PI/2;
            
            azimuth = orientation[0] + 3*Math.PI/2;  
            break;
        }
        
        
        // correct for declination
        float magDec = settings.getMagneticDeclination();
        // NaN means no declination is set, so azimuth is left uncorrected.
        if (!Float.isNaN(magDec))
            azimuth += AstroLib.DEG_TO_RAD(magDec);

        // Altitudes past the zenith wrap into the negative range, e.g. 3π/2 becomes -π/2.
        if (altitude > Math.PI/2.0)
            altitude -= 2.0*Math.PI;
        
        // This makes the angle non-negative before Mod2Pi, e.g. -0.1 becomes 2π - 0.1.
        if (azimuth < 0)
            azimuth += 2.0*Math.PI;
        azimuth = AstroLib.Mod2Pi(azimuth);
                
        targetCenterLongitude = azimuth;
        targetCenterLatitude = altitude;

        double avgAlt = SkyChart.getCenterLatitude();
        double prevAz = SkyChart.getCenterLongitude();
        
    	// make the transition smoother
        double percentMove = 0.2;
        // Each update moves the center 20% of the way to the sensor target. For example, a center
        // at 10° with a target of 20° moves to 12°.
        avgAlt += (targetCenterLatitude - avgAlt)*percentMove;
        // A gap over π means the short way crosses the 0/2π seam. Azimuth then snaps to the target
        // instead of sweeping the long way round, e.g. 359° toward 1° jumps straight to 1°.
        if (Math.abs(prevAz - targetCenterLongitude) > Math.PI)
            prevAz = targetCenterLongitude;
        else
            prevAz += (targetCenterLongitude - prevAz)*percentMove;            
        
        
        // Both center coordinates change under the renderer lock, so a frame never draws with one
        // updated and the other not.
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
        
        // Index 0 is the largest step and 5 the smallest. Any other index gives 0, which stays 0
        // after the multiplier. Example: index 3 outside the satellite build with a multiplier of
        // 2 gives 2/24 ≈ 0.0833.
        amt *= settings.getTimeFlowMultiplier();
        
        return amt;
    }
    
    public void timeFlowIndexChanged(int newIndex)
    {
        // Settings and the animation step change under the renderer lock, so a frame being drawn
        // sees one consistent step.
        synchronized (chartView.renderer) {
            settings.setTimeFlowIndex(newIndex);
            setSelectedTimeFlowIndex(newIndex);
            // The step comes from the index read back from settings, not from newIndex directly.
            double timeAmt = timeFlowAmt(settings.getTimeFlowIndex());
            SkyChart.setAnimationTimeStep(timeAmt);
            chartView.setNeedsDisplay();
        }
    }
    
    protected void timeFlowStart()
    {
        // The flag stops a second start from posting the task twice. Real-time updates pause while
        // time flow runs so the two don't both set the date. timeFlowStop restarts them.
        if (timeFlowTimerRunning == false) {
            if (settings.isRealTime())
                stopUpdateTimer();
            timeFlowTimerRunning = true;
            timeFlowTimer.postDelayed(timeFlowTimerTask, 50);
            // Fast drawing stays on until timeFlowStop.
            SkyChart.setDrawFast(true);
        }
    }
    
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
    
    public void toggleNightVision()
    {
        int newTheme = getAppTheme() == 3 ? 2 : 3;
        setAppTheme(newTheme);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("AppTheme", newTheme);
        // commit writes synchronously, so the new theme is stored before the UI is adjusted.
        editor.commit();
        setWindowTintColor();
        // The UI adjustment waits 100 ms after the tint change.
        Utility.runAfterDelay(new Runnable() {
            @Override
            public void run() {
                adjustUIForAppTheme();
            }
        }, 100);
    }
    
    public void toggleTimeFlow(boolean userAction)
    {
        // The time flow and scope control panels are never shown together; each toggle hides the
        // other first.
        if (scopeControlView.getVisibility() == View.VISIBLE)
            toggleScopeControl(false);
        
        // Only INVISIBLE counts as hidden. Any other visibility, GONE included, takes the hide
        // branch.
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

    
    public void toggleScopeControl(boolean userAction)
    {
        // Orbit mode blocks only showing the panel; hiding always proceeds.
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
                // One ScopeController is created on first show and shared by both slew pads.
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

    public void toggleSkyGuide()
    {
        // The sky guide is on exactly when its view is attached to skyGuideHolder.
        if (skyGuideController.skyGuideView.getParent() == null)
        {
            final int skyGuideWidth = 284;
            // leave a 1-pixel gap on the right edge of the skyguide
            skyGuideController.skyGuideView.setPadding(0, 0, 1, 0);

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // The width is 284 scaled by density, e.g. 568 px at a scaled density of 2.0. Index 0
            // places the guide first in the holder.
            int width = (int)(skyGuideWidth*metrics.scaledDensity);
            
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
            skyGuideHolder.addView(skyGuideController.skyGuideView, 0, params);
            skyGuideBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_skyguide_on, 0, 0);
            Utility.colorize(skyGuideBtn, false, true);

            Runnable r = null;
            // With an image or movie, guide settings load in this callback after the media is
            // shown. Otherwise they load below with a fade.
            if (skyGuideController.hasGuideSettings)
            {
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
                // While guide settings are active, the user's settings are reloaded from
                // [CurrentSettings].skyset with a fade. The guide view is removed only when the
                // fade finishes.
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
    
    public void transitionOrbitMode(boolean toOrbitMode)
    {
        // The Orbit button is re-enabled in both directions.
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
	        SkyChart.setProjection(8);
	        settings.swapSSSettings();
	        // The saved center values are in degrees and are converted to radians for the chart.
	        SkyChart.setCenterLatitude(AstroLib.DEG_TO_RAD(settings.getSsSaveDisplayCenterLat()));
	        SkyChart.setCenterLongitude(AstroLib.DEG_TO_RAD(settings.getSsSaveDisplayCenterLon()));
	        SkyObjectID nullObjectID = new SkyObjectID();
	        SkyChart.setHomeObjectID(nullObjectID);
	        settings.setHomeObjectID(nullObjectID);
	        // With no saved selection, the Sun is selected, unlocked.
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
    
    public void updateChart()
    {
        // The satellite build keeps updating while paused.
        if (!IS_SAT_APP && paused)
            return;
        
        // update our position and time
        synchronized(chartView.renderer) {
        	if (settings.isRealTime()) {
    		    boolean horizonView = SkyChart.getCoordinates() == 2;
    		    // smallHorizon is true in horizon coordinates when one pixel covers less than 15
    		    // arcseconds.
    		    boolean smallHorizon = horizonView && SkyChart.pixelsToRadians(1) < AstroLib.ARCSEC_TO_RAD(15);
    		    boolean usePole = horizonView && (Math.abs(SkyChart.getCenterLatitude()) >= Math.PI/2);
    		    
    		    double currentJD = AstroLib.AACurrentUTC();
    		    
    	        XYZ priorCenter = new XYZ();
    	        // In a highly zoomed horizon view, the center is saved before the date changes and
    	        // restored after it. This keeps the view on the same spot. It is skipped at a
    	        // pole, where |lat| ≥ π/2.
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
    
    public void updateHUD()
    {
        if (settings.isShowHUDAlways()) {
            int displayCoordSystem = SkyChart.getCoordinates();
            double lon = SkyChart.getCenterLongitude();
            double lat = SkyChart.getCenterLatitude();
            // scale is degrees per pixel. Above 1/60, one arcminute per pixel, plain decimal
            // degrees are shown; below it the finer formatters are used.
            double scale = AstroLib.RAD_TO_DEG(SkyChart.pixelsToRadians(1));
            
            String centerCoordStr;
            
            if (PLUTO_SAFARI) {
                centerCoordStr = "Powered by SkySafari\u2122";
            }
            else if (displayCoordSystem == 2) {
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
            else if (displayCoordSystem == 1) {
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
                else if (displayCoordSystem == 3) {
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

            // When both dimensions are under 1°, the field is shown in arcminutes, e.g. 0.5° x
            // 0.25° prints as 30.0' x 15.0'.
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

        // Orbit position info updates even when the HUD text is hidden.
        if (SkyChart.inOrbitMode())
            updateOrbitModePositionInfo();
    }

}
