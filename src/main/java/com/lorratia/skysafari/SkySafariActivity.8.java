package com.lorratia.skysafari;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.Display;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.lorratia.skysafari.scope.ScopeType;

public class SkySafariActivity extends CommonActivity implements DialogInterface.OnDismissListener, View.OnClickListener,  View.OnLayoutChangeListener, MediaPlayer.OnCompletionListener, Constants {
    public static final int ZOOM_IN_SND = R.raw.zoom_in;
    public static final int ZOOM_OUT_SND = R.raw.zoom_out;
    public static final int SCOPE_DISCONNECTED_SND = R.raw.scope_disconnect;
    public static final int SCOPE_ERROR_SND = R.raw.scope_error;
    public static final int TIME_STEP_FWD_SND = R.raw.time_step_forward;
    public static final int TIME_STEP_BACK_SND = R.raw.time_step_backward;
    public static final int TIME_RUN_FWD_SND = R.raw.time_run_forward;
    public static final int TIME_RUN_BACK_SND = R.raw.time_run_backward;

    ChartView chartView;
    Settings settings;

    boolean connectingScope;

    private int failedUpdates;
    private long lastMoveTick;

    boolean compassOn;

    ScopeController scopeController;

    int timeFlowSign;
    boolean slewToChartCenter;

    ProgressDialog progressDialog;
    ImageButton zoomInBtn;
    ImageButton zoomOutBtn;
    ImageButton flyInBtn;
    TextView locationLabel;

    Button[] timeFlowUnitBtns;

    Button[] timeFlowActionBtns = new Button[5];

    /**
     * Queued on the renderer so the HUD is refreshed after the chart is drawn, not right away.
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
     * Acts only in orbit mode. The satellite app shows the home point's geographic position over
     * the Earth. Other builds show the distance from the home object instead.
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

                // planet index 3 is the Earth
                Planet earth = SkyDatabase.getPlanet(3, SkyChart.getCSkyChartPtr());

                earth.getPosition(earth.cSkyObjectPtr, geoXYZ);
                SkyChart.getHomePosition(homeXYZ);
                // The difference between the home and Earth positions is written back into
                // homeXYZ, which is reused as the output.
                AstroLib.AAVectorDifference(homeXYZ, geoXYZ, homeXYZ);

                // geoXYZ is reused as the output here; the Earth position it held is no longer
                // needed.
                SkyChart.fundamental2Equatorial(homeXYZ, geoXYZ);
                SkyChart.getEarthSatelliteLonLatAlt(geoXYZ, lonObj, latObj, altObj);
                lon = lonObj.value;
                lat = latObj.value;
                alt = altObj.value;
                dist = SkyChart.getHomeOffsetDistance();
                settings.setHomeOffsetDistance(dist);

                // If any coordinate is NaN, the label is set to the empty string instead of
                // keeping stale text.
                if (!Double.isNaN(lon) && !Double.isNaN(lat) && !Double.isNaN(alt)) {
                    latStr = SkyChart.formatLatitude(lat);
                    lonStr = SkyChart.formatLongitude(lon);
                    altStr = SkyChart.distanceString(alt);
                    // Tablets get lon, lat and alt; phones get lon and lat only.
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
                // The form with coordinates is used only on tablets in landscape, where width is
                // greater than height.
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
     * Polls the telescope once per call. Everything runs under the renderer lock so the chart is
     * not drawn while telescope coordinates are being changed. Nothing is read while a connection
     * is still being set up.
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
                        // When the align state reads 8 and the mount is not slewing, the alignment
                        // file is saved and the scope disconnected. This check comes before the
                        // StarSense branch, so that branch is skipped on that pass.
                        if (scopeController.getCEVOAlignState() == 8 && !Telescope.isTelescopeSlewing()) {
                            scopeController.saveCelestronAuxAlignmentFile();
                            disableUIForStarSense(false);
                            disconnectScope();
                            Utility.playSound(this, SCOPE_DISCONNECTED_SND, 1.0f, settings);
                        } else if (alignmentType == 3 || alignmentType == 4) {
                            // The status comes back through static holders on ScopeController and
                            // is copied to locals straight away.
                            Telescope.getStarSenseAlignStatus(ScopeController.curAlignStepObj, ScopeController.curAisCameraStateObj, ScopeController.curAlignGotoStateObj, ScopeController.curStarSenseAlignStateObj, ScopeController.lastPlateCountObj);
                            int curAlignStep = ScopeController.curAlignStepObj.value;
                            int curAisCameraState = ScopeController.curAisCameraStateObj.value;
                            int curAlignGotoState = ScopeController.curAlignGotoStateObj.value;
                            int curStarSenseAlignState = ScopeController.curStarSenseAlignStateObj.value;
                            int lastPlateCount = ScopeController.lastPlateCountObj.value;
                            // Camera state 9 is treated as a failed capture unless the align state
                            // is 3 or 6. The progress dialog is closed and the align step ended
                            // before the error is shown.
                            if (curAisCameraState == 9 && curStarSenseAlignState != 3 && curStarSenseAlignState != 6) {
                                if (progressDialog != null) {
                                    progressDialog.hide();
                                    progressDialog = null;
                                }
                                int alignError = Telescope.getStarSenseLastError();
                                Telescope.celestronAuxStarSenseAlignComplete();
                                String title = "Operation Failed";
                                String msg;
                                switch (alignError) {
                                    case 1:
                                        msg = "StarSense Error:\n" +
                                                "Error communicating to StarSense camera. " +
                                                "Check connection, or power-cycle the telescope.";
                                        break;
                                    case 2:
                                        msg = "StarSense Error:\n" +
                                                "Too few stars found in image. " +
                                                "Try at a new position.";
                                        break;
                                    case 3:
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

                            // State 11 saves the alignment file and reports the reference count
                            // out of 10. State 12 reports a rejected alignment and saves nothing.
                            if (curStarSenseAlignState == 11 || curStarSenseAlignState == 12) {
                                if (progressDialog != null) {
                                    progressDialog.hide();
                                    progressDialog = null;
                                }
                                Telescope.celestronAuxStarSenseAlignComplete();
                                String title, msg;
                                if (curStarSenseAlignState == 11) {
                                    scopeController.saveCelestronAuxAlignmentFile();
                                    title = "Reference Added";
                                    msg = String.format("Added StarSense alignment\nreference: %d of 10", Telescope.getEncoderAlignmentStarCount());
                                } else {
                                    title = "Add Align Failed";
                                    msg = "Alignment pointing error is too large. Please reconnect and try another alignment.";
                                }
                                Utility.showAlert(this, title, msg, null);
                            }

                            // The calibration center read here is only shown next to the old one
                            // from settings. Nothing is stored unless the user taps OK.
                            if (curStarSenseAlignState == 15) {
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
                                            // The center is read again when the user confirms.
                                            // Only then is it stored, the calibration flag cleared
                                            // and alignment reset, so a new StarSense alignment
                                            // can begin.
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
                    // A zero result is success. Any success resets the consecutive failure count.
                    if (err == 0) {
                        failedUpdates = 0;
                        if (scopeController != null) {
                            scopeController.updateScopeController();
                        }
                        Telescope.setJulianDate(AstroLib.AACurrentUTC());
                        ra = Telescope.getTelescopeRA();
                        dec = Telescope.getTelescopeDec();
                        // Exact comparison, so any change at all updates the chart and triggers a
                        // redraw. An unchanged position costs no redraw.
                        if (ra != SkyChart.getTelescopeRA() || dec != SkyChart.getTelescopeDec()) {
                            SkyChart.setTelescopeRA(ra);
                            SkyChart.setTelescopeDec(dec);
                            // While locked, the chart recenters on every move to follow the scope.
                            if (SkyChart.getTelescopeLocked()) {
                                SkyChart.centerTelescope();
                                centerCoordsChanged();
                            }
                            chartView.setNeedsDisplay();
                            scopeType = Telescope.getTelescopeType();
                            // These two mount types need the move command sent again while a
                            // direction is held. It is resent only when more than a second has
                            // passed since lastMoveTick.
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
                            // Cleared so a new connection starts with a full allowance of three
                            // failed reads.
                            failedUpdates = 0;
                        }
                    }
                }
            }
        }
    }

    /**
     * Keeps the meteor shower timer running only while a meteor shower is selected. Every
     * selection is passed to the recent history.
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
     * After that, doAction reposts itself until ACTION_UP removes the callback.
     */
    private class ZoomListener implements View.OnTouchListener, Runnable {
        private View viewTouched;
        private int period;
        private Handler handler;
        long lastUpdate;

        public ZoomListener(int _period) {
            period = _period;
            handler = new Handler();
        }

        private void doAction() {
            float ratio;
            double newAngle;
            double dist;

            synchronized (chartView.renderer) {
                if (viewTouched == zoomInBtn || viewTouched == zoomOutBtn) {
                    // Each step scales the field by 1.07, and zooming in divides. A 10° field
                    // becomes about 9.35° in or 10.7° out. The result is clipped to the chart's
                    // limits, which are given in degrees and converted to radians.
                    ratio = 1.07f;
                    if (viewTouched == zoomInBtn) {
                        ratio = 1.0f / ratio;
                    }
                    newAngle = SkyChart.getFieldAngle();
                    newAngle = newAngle * (double) ratio;
                    SkyChart.setFieldAngle(Utility.CLIP(newAngle, AstroLib.DEG_TO_RAD(chartView.getkZoomMinimum()), AstroLib.DEG_TO_RAD(chartView.getkZoomMaximum())));
                    fovChanged();
                } else {
                    // Fly buttons only change anything in orbit mode. They scale the distance by
                    // the same 1.07, so 1000 km becomes about 934.6 km flying in.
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

                // Removed first so at most one repeat is ever pending.
                handler.removeCallbacks(this);
                if (lastUpdate == 0) {
                    handler.postDelayed(this, period);
                } else {
                    long now = System.currentTimeMillis();
                    long delay = now - lastUpdate;
                    // The delay is the period less the time already elapsed, floored at zero so it
                    // is never negative.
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
            if (action == MotionEvent.ACTION_DOWN) {
                int i = (viewTouched == zoomInBtn || viewTouched == flyInBtn) ? ZOOM_IN_SND : ZOOM_OUT_SND;
                Utility.playSound(SkySafariActivity.this, i, 1.0f, settings);

                if (compassOn) {
                    turnCompassOff();
                }
                // Other timers are paused during the hold and restarted on ACTION_UP.
                stopTimers(true);
                lastUpdate = 0;
                doAction();
            } else if (action == MotionEvent.ACTION_UP) {
                handler.removeCallbacks(this);
                restartTimers();
            }
            // Returning false leaves the event unconsumed, so the button's own touch handling
            // still runs.
            return false;
        }

        @Override
        public void run() {
            doAction();
        }
    }

    private class TimeFlowUnitListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Button btn;

            btn = (Button) v;
            for (int unitIndex = 0; unitIndex < timeFlowUnitBtns.length; unitIndex++) {
                if (btn == timeFlowUnitBtns[unitIndex]) {
                    btn.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    // Indices 0 to 5 go to timeFlowIndexChanged. Any later unit button opens the
                    // numeric keyboard.
                    if (unitIndex < 6) {
                        timeFlowIndexChanged(unitIndex);
                    } else {
                        new NumericKeyboardController(SkySafariActivity.this).showNumericKeyboard();
                    }
                }
            }
        }
    }

    private class TimeFlowActionListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Button btn;

            btn = (Button) v;
            btn.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            // Every time control leaves real-time mode. The startup sign is cleared here and
            // stored again at the end only when isGuideSettings is true.
            settings.setRealTime(false);
            settings.setTimeFlowSignStartup(0);
            if (btn == timeFlowActionBtns[0]) {   // run backward
                // The run button toggles. Pressing it again while time already runs that way stops
                // it.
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
            } else if (btn == timeFlowActionBtns[1]) { // step backward
                // The sign is set only for this one flowTime step and left at 0, so time does not
                // keep running afterwards.
                timeFlowSign = -1;
                flowTime();
                timeFlowSign = 0;
                Utility.playSound(SkySafariActivity.this, TIME_STEP_BACK_SND, 1.0f, settings);
            } else if (btn == timeFlowActionBtns[2]) { // Now
                // Held under the renderer lock so the chart is not drawn between stopping the flow
                // and switching to real time.
                synchronized(chartView.renderer) {
                    timeFlowSign = 0;
                    timeFlowStop();
                    settings.setRealTime(true);
                }
            } else if (btn == timeFlowActionBtns[3]) { // step forward
                timeFlowSign = 1;
                flowTime();
                timeFlowSign = 0;
                Utility.playSound(SkySafariActivity.this, TIME_STEP_FWD_SND, 1.0f, settings);
            } else if (btn == timeFlowActionBtns[4]) {   // run forward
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
            // Button states are refreshed after every action, because timeFlowSign may have
            // changed.
            adjustTimeFlowBtns();
            if (settings.isGuideSettings()) {
                settings.setTimeFlowSignStartup(timeFlowSign);
            }
        }
    }

}
