package com.lorratia.skysafari;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;
import com.lorratia.skysafari.scope.ScopeType;

// This class provides the main view (ChartView) for the application,
// as well as controlling various dialogs,
// menu, and details views.
public class SkySafariActivity extends CommonActivity
        implements DialogInterface.OnDismissListener, View.OnClickListener, View.OnLayoutChangeListener, MediaPlayer.OnCompletionListener, Constants {
    // Objects used on the Android side.
    SensorFusion sensorFusion;

    // ChartView-related variables
    RelativeLayout chartViewHolder;
    ChartView chartView;
    ImageView imageView;
    VideoView videoView;
    View blackView;
    ImageButton zoomInBtn, zoomOutBtn, flyInBtn, flyOutBtn, currentListBtn, homeBtn;
    Button orbitBtn;
    Button skyGuideBtn;
    TextView centerCoordsLabel, fovLabel, fpsLabel;
    View chartButtons;
    View scopeControlView;
    View scopeControlCEAlignView;
    Button timeFlowMultiplierBtn;
    Animation fadeInAnim;
    Animation fadeOutAnim;
    Button[] timeFlowUnitBtns;
    View timeFlowView;
    ScopeController scopeController;
    SkyGuideController skyGuideController;

    // Other state variables
    Settings settings;
    public Dialog currentDialog;
    int timeFlowSign;
    boolean timeFlowTimerRunning;
    boolean compassOn;
    boolean skyWeekMode;
    boolean viewSettingsMode;
    boolean doingLiveAdjust;
    private boolean hasCurrentList;

    boolean justCreated, waitingForLayout, hasSDCard;

    // The object that was selected when orbit mode was entered.
    SkyObjectID oldSelectedObjID;
    boolean oldSelectedObjLocked;

    // License checker
    private LicenseChecker_LVL licenseChecker;

    boolean paused;    // true if app is paused

    // Create the context menu for MainActivity
    // This menu appears when a user presses and holds on the ChartView
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        chartView.showingContextMenu = true;

        // Create the context menu items
        int i = 0;
        SkyObjectID obj_id = SkyChart.getSelectedObjectID();
        String objName = SkyChart.getSkyObjectName(obj_id, false);
        // Item IDs 0, 1, 3 and 2 identify the actions, and i sets their display order. Go To is
        // placed in group 1 and is only offered with a telescope connected.
        menu.add(0, 0, i, "Object Info for " + objName);
        i++;
        menu.add(0, 1, i, "Center " + objName);
        i++;
        if (SKY_SAFARI_PLUS || SKY_SAFARI_PRO || STAR_SEEK || STELLA_ACCESS) {
            menu.add(0, 3, i, "Add " + objName + " To Observing List");
            i++;
            if (Telescope.isTelescopeOpen())
                menu.add(1, 2, i, "Go To " + objName);
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        turnCompassOff();
        // Timers are stopped before the chart view is destroyed.
        stopTimers(false);
        chartView.onDestroy();
        if (licenseChecker != null)
            licenseChecker.onDestroy();
    }

    public void onDismiss(DialogInterface d) {
        // Only the tracked dialog clears the reference. Dismissing an older dialog leaves a newer
        // one in place.
        if (d == currentDialog)
            currentDialog = null;
    }

    // This routine handles the keyboard events.  The menu key toggles the toolbar and the
    // d-pad keys move the chart center.  For the other keys, we call the handler in the
    // superclass.
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key toggles the toolbar only in the full chart, not in Sky Week or
        // view-settings modes.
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
            final double fov = SkyChart.getFieldAngle();
            // The vertical field is the horizontal field scaled by the view's aspect ratio. For
            // example, fov 1.0 on a 1000×500 view gives vFov 0.5, so one up or down press moves
            // 0.5/60 ≈ 0.0083.
            final double vFov = fov * ((double) chartView.getHeight() / (double) chartView.getWidth());

            // move by a sixtieth of the field of view per key press
            final double frac = 1.0 / 60.0;
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                // When getCoordinates() returns 2, left and right move longitude in the opposite
                // direction to the other coordinate systems. The right-arrow branch mirrors this.
                if (SkyChart.getCoordinates() == 2)
                    lonNew = lonCenter.value - fov * frac;
                else
                    lonNew = lonCenter.value + fov * frac;
                latNew = latCenter.value;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (SkyChart.getCoordinates() == 2)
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
            // Longitude is wrapped into one turn and latitude is clamped at the poles, so repeated
            // presses never leave the valid range.
            lonNew = AstroLib.Mod2Pi(lonNew);
            latNew = Utility.CLIP(latNew, -Math.PI / 2, Math.PI / 2);
            // The center change, its dependents and the redraw request are made while holding the
            // renderer's lock, so a frame is never drawn from a half-updated center.
            synchronized (chartView.renderer) {
                SkyChart.setChartCenter(lonNew, latNew);
                centerCoordsChanged();
                chartView.setNeedsDisplay();
            }
        } else
            return super.onKeyDown(keyCode, event);
        return true;
    }

    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // This runs only on the first layout after the flag is set. The guide is reopened unless
        // it was hidden when the activity last paused.
        if (waitingForLayout) {
            waitingForLayout = false;
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
            boolean wasHidden = settings.getBoolean("LessonsHidden", false);
            if (!wasHidden && skyGuideController.skyGuideView.getParent() == null)
                toggleSkyGuide();
        }
    }

    protected void onPause() {
        paused = true;
        chartView.onPause();

        if (IS_SAT_APP) {
            chartView.setChartPerspective(1);
        }

        // Settings and history are saved only in the full chart, not in the Sky Week or
        // view-settings modes.
        if (!SKY_WEEK && !PLUTO_SAFARI && !skyWeekMode && !viewSettingsMode) {
            settings.saveToDefaults();
            ObjectListMgr.saveHistory();
        }
        unregisterSensorListeners();
        // Time flow is stopped before the final chart update, so the saved state reflects a still
        // chart.
        if (timeFlowTimerRunning) {
            timeFlowStop();
        }
        updateChart();
        if (!IS_SAT_APP) {
            stopTimers(false);
        }

        if (STARRY_NIGHT_EDU) {
            // A guide view with no parent is not on screen. This value is what onLayoutChange
            // reads back as LessonsHidden.
            boolean wasHidden = skyGuideController.skyGuideView.getParent() == null;
            SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor ed = defaultPrefs.edit();
            ed.putBoolean("LessonsHidden", wasHidden);
            ed.commit();
        }

        super.onPause();
    }

    protected void onResume() {
        super.onResume();
        if (hasSDCard) {
            Intent intent = getIntent();
            boolean viewSettingsMode = false;
            if (intent != null)
                viewSettingsMode = intent.getBooleanExtra("ViewSettingsMode", false);
            // Defaults are skipped on the first resume after creation and in view-settings mode.
            // This local flag comes from the intent and shadows the field of the same name.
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
                case 0:
                    break;    // no action
                case 1:    // center selected object
                    centerSelectedObject();
                    break;
                case 2:
                    slewScope();
                    break;
                case 3:
                    alignScopeWithConfirm();
                    break;
                case 4:
                    orbitModeTapped();
                    break;
                default:
                    break;
            }
            // The pending action is reset after it runs, so it fires at most once per request even
            // if the activity is resumed again.
            setOnResumeAction(0);
            setPopToActivity(null);
            // Hiding and reshowing brings a dialog that was open across the pause back to the
            // front.
            if (currentDialog != null) {
                currentDialog.hide();
                currentDialog.show();
            }

            // Restore the app theme (if necessary)
            int newAppTheme;
            SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
            newAppTheme = defaultPrefs.getInt("AppTheme", 2);
            if (newAppTheme != getAppTheme()) {
                setAppTheme(newAppTheme);
                adjustUIForAppTheme();
            }

            String newHiName = defaultPrefs.getString("HighlightedListName", "");
            String oldHiName = defaultPrefs.getString("CurrentHighlightedListName", "");
            // HighlightedListName is the list chosen elsewhere. CurrentHighlightedListName is the
            // list this activity last applied. The chart is only reconfigured when the two differ.
            if (!newHiName.equals(oldHiName)) {    // if highlighted list has changed outside this activity, set the current highlighted list name
                SkyChart.setDrawHilitedObjectCircles(true);
                SkyChart.setDrawHilitedObjectLabels(true);
                if (newHiName.length() == 0) {
                    SkyChart.setHilitedObjects(null, 0);
                    hasCurrentList = false;
                } else {
                    ObjectList objectList = getListForName(newHiName);
                    // The saved name refers to a list that is now empty or missing. Clearing the
                    // stored name stops the same stale name from being retried on every resume.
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
                // Recording the applied name, even when it is empty, makes the comparison above a
                // no-op until the choice changes again.
                SharedPreferences.Editor ed = defaultPrefs.edit();
                ed.putString("CurrentHighlightedListName", newHiName);
                ed.commit();    // remember name of the highlighted list
                if (!PLUTO_SAFARI)
                    currentListBtn.setVisibility(hasCurrentList && !SkyChart.inOrbitMode() ? View.VISIBLE : View.GONE);
                positionChartButtons();
            }
            if (scopeControlView.getVisibility() == View.VISIBLE)
                adjustScopeConnectView();
        }
    }

    public boolean onSearchRequested() {
        // Search is not shown while downloads are running. Returning false tells the system not to
        // start its own search.
        if (AssetUpdater.downloadingCnt() == 0)
            showSearch();
        return false;
    }

    // Puts the chart into orbit mode around the given object.
    // If newHomeObjectID is NULL, then just put the chart in normal mode.
    public void orbitMode(SkyObjectID newHomeObjectID, boolean skyObjectIDLocked, double altitude, double latitude, double longitude) {
        // On entering orbit mode, the remembered return object is reset to a fresh ID, with
        // projection and coordinates both set to 3. A null ID selects projection 8 instead.
        if (!SkyObjectID.isNullSkyObjectID(newHomeObjectID)) {
            oldSelectedObjID = new SkyObjectID();
            oldSelectedObjLocked = false;

            SkyChart.setProjection(3);
            SkyChart.setCoordinates(3);
            SkyChart.setHomeObjectID(newHomeObjectID);
            SkyChart.setHomeObjectLocked(skyObjectIDLocked);
            // Set the offset of the Home view from the object.
            SkyChart.setHomeOffset(longitude, latitude, altitude);
        } else {
            // Turn off Home view
            SkyChart.setHomeObjectID(null);
            SkyChart.setProjection(8);
        }
        SkyChart.setNeedsComputation(true);

        if (!IS_SAT_APP) {
            // Fly and home buttons appear only in orbit mode, and zoom buttons only outside it.
            // The two sets are always shown opposite to each other.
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

    private void orbitModePrepare() {
        // The current center is stored before swapSSSettings, so the save goes into the settings
        // that are active at this point.
        settings.setSsSaveDisplayCenterLon(SkyChart.getCenterLongitude());
        settings.setSsSaveDisplayCenterLat(SkyChart.getCenterLatitude());
        settings.swapSSSettings();

        SkyChart.setProjection(3);
        SkyChart.setCoordinates(3);

        // The scope control panel and the compass are closed on entry to orbit mode.
        if (scopeControlView.getVisibility() == View.VISIBLE)
            toggleScopeControl(false);

        if (compassOn)
            toggleCompass(false);
    }

    public void orbitModeTapped() {
        if (Telescope.isTelescopeOpen()) {
            Utility.showAlert(this, "You can't orbit an object while connected to a telescope.", null);
            return;
        }

        SkyObject obj = SkyChart.getHomeObject();
        SkyObjectID objID = SkyChart.getSelectedObjectID();
        if (SkyChart.canBeHomeObjectID(objID)) {
            // A null home object means the chart is not yet in orbit mode. The selection to return
            // to is only captured on the first entry, so orbiting a second object keeps the
            // original one.
            if (obj == null) {
                // if not yet in orbit mode, save what object is to be returned to.
                oldSelectedObjID = SkyChart.getSelectedObjectID();
                oldSelectedObjLocked = SkyChart.getSelectedObjectLocked();
                orbitModePrepare();
            }
            // The selected ID is read again after orbitModePrepare has swapped the settings.
            objID = SkyChart.getSelectedObjectID();
            settings.setHomeObjectID(objID);
            // The orbit button stays disabled while the pan to the object is running.
            orbitBtn.setEnabled(false);
            chartView.startPanToSelectedObject(objID, settings.isShowAnimation());
        } else {
            obj = SkyChart.getSelectedObject();
            String objName = SkyChart.getSkyObjectName(obj.cSkyObjectPtr, false);
            Utility.showAlert(this, objName,
                    "You cannot orbit this object.  Only solar system objects and bright or nearby stars may be orbited.",
                    null);
        }
    }

    public void playMovieInChart(final String urlStr, final Runnable onFinished) {
        skyGuideBtn.setEnabled(false);
        chartViewHolder.addView(blackView);
        blackView.setAlpha(1.0f);
        // Both listeners are replaced on every call, so the callbacks always use this call's path
        // and onFinished.
        fadeInAnim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            // Once the screen is fully black, any previous image or movie is removed. The video is
            // inserted at index 0, below the black view, and the chart is hidden before fading
            // back in.
            public void onAnimationEnd(Animation animation) {
                blackView.setAlpha(1.0f);
                removeImageInChart(false);
                removeMovieInChart(false);
                MediaController mediaController = new MediaController(SkySafariActivity.this);
                videoView = new VideoView(SkySafariActivity.this);
                videoView.setLayoutParams(chartView.getLayoutParams());
                chartView.setVisibility(View.GONE);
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

            // The black overlay is removed and the guide button is re-enabled only after the
            // fade-out finishes. This prevents a second movie from starting during the transition.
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
            int rem = size.x - scopeControlView.getWidth();

            // if the space beside the scope control is too narrow for the zoom buttons
            int zoomWidth = zoomInBtn.getWidth();
            // The scope control is "smaller" when the width left beside it cannot hold two zoom
            // buttons plus a margin. For example, a 1080 screen with an 800 scope view leaves 280;
            // with 120-wide buttons, 280 is not below 260, so the buttons sit beside it.
            boolean smallerScope = rem < 2 * zoomWidth + kReducedMargin;
            // if the slew rate panel is visible
            int slewRateHeight = 0;
            View view = scopeController.getSlewRatePanel();
            if (view.getVisibility() == View.VISIBLE) {
                slewRateHeight = view.getHeight();
                // A zero height means the panel has not been laid out yet, so it is measured to
                // get a height.
                if (slewRateHeight == 0) {
                    view.measure(1000, 1000);
                    slewRateHeight = view.getMeasuredHeight();
                }
                slewRateHeight += 5;    // Kludge UI Tweak
            }
            if (smallerScope) {
                // When there is no room beside the scope control, the buttons are lifted above it.
                // Their height is limited only when a current-list button adds to them.
                bottomMargin = scopeControlView.getHeight();
                if (hasCurrentList)
                    newHeight = 70 + slewRateHeight;    // Kludge UI Tweak
            } else {
                if (hasCurrentList)
                    newHeight = 70 + scopeControlView.getHeight() + slewRateHeight;    // Kludge UI Tweak
            }
        } else {
            // Without scope control, the buttons clear the time flow bar when it is showing.
            if (timeFlowView.getVisibility() == View.VISIBLE) {
                bottomMargin = timeFlowView.getHeight();
            }
        }
        params = (RelativeLayout.LayoutParams) chartButtons.getLayoutParams();
        params.setMargins(0, 0, 0, bottomMargin);
        params.height = newHeight;
        chartViewHolder.requestLayout();
    }

    // Put ourselves into the list of sensor observers
    private void registerSensorListeners() {
        // The compass needs faster sensor updates than the normal chart does.
        sensorFusion.registerListeners(compassOn ? SensorManager.SENSOR_DELAY_GAME : SensorManager.SENSOR_DELAY_NORMAL);
    }

    // Remove the imageView and video Views from the chart views.
    public void removeImageInChart(boolean animated) {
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
        // Timers are left alone while a live adjustment is in progress.
        if (doingLiveAdjust)
            return;
        showHUDIndicator(settings.isShowHUDAlways() || compassOn);
        if (settings.isRealTime())
            startUpdateTimer();
        if (timeFlowSign != 0)
            timeFlowStart();
        if ((SKY_SAFARI_PLUS || SKY_SAFARI_PRO || SKY_PORTAL || STAR_SEEK || STELLA_ACCESS) && isTelescopeOpen())
            startScopeTimer();
        SkyObject obj = SkyChart.getSelectedObject();
        if (obj != null) {
            // A selected meteor shower needs its own timer.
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
        if (newIsAutoDST) {
            final int dstRule = SkyChart.daylightTimeRuleForLocation(SkyChart.getLongitude(), SkyChart.getLatitude());
            SkyChart.setDaylightTimeRule(dstRule);
        } else
            SkyChart.setDaylightTimeRule(0);
        timeDateChanged();
    }

    // Sets the chart perspective and shows or hides the HUD labels to match.
    public void setChartPerspective(int newPerspective) {
        settings.setChartPerspective(newPerspective);
        chartView.setChartPerspective(newPerspective);
        chartView.setNeedsDisplay();
        // Only perspective 1 shows the HUD labels and keeps the orientation sensors registered.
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
        // Position info is refreshed from the home object in orbit mode, and from the observer's
        // location otherwise.
        if (SkyChart.inOrbitMode())
            updateOrbitModePositionInfo();
        else
            locationChanged();
    }

    // Sets the current Julian date/time.
    public void setJulianDate(double newJD) {
        // Update the current julian date in the chart object and the telescope object.
        SkyChart.setJulianDate(newJD);
        SkyChart.setNeedsComputation(true);
        // The chart and the telescope are kept on the same date.
        Telescope.setJulianDate(newJD);
        timeDateChanged();
    }

    // Highlights the time flow unit button with the given index.
    public void setSelectedTimeFlowIndex(int newFlowIndex) {
        if (timeFlowView != null) {
            for (int i = 0; i < timeFlowUnitBtns.length; i++) {
                Button b = timeFlowUnitBtns[i];
                // An index outside the button range leaves every button unhighlighted. The colour
                // is a translucent ARGB tint.
                if (i == newFlowIndex)
                    b.setBackgroundColor(0x3000A8FF);
                else
                    b.setBackgroundColor(0x0);
            }
        }
    }

    // Sets the current speed multiplier for the time flow GUI.
    public void setTimeFlowMultiplierStr(String newFlowStr) {
        if (SKY_SAFARI_LITE || SKY_PORTAL || IS_SAT_APP)
            return;

        // The label and the animation step are changed under the renderer's lock so that a frame
        // never mixes them.
        synchronized (chartView.renderer) {
            timeFlowMultiplierBtn.setText(newFlowStr);
            final double fps = timeFlowAmt(settings.getTimeFlowIndex());
            SkyChart.setAnimationTimeStep(fps);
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
            // While the Celestron AUX alignment view is visible, the orientation is locked even if
            // rotation is allowed.
            if (settings.getScopeType() == ScopeType.CELESTRON_AUX && scopeControlCEAlignView != null) {
                alignScope = scopeControlCEAlignView.getVisibility() == View.VISIBLE;
            }
            if (!alignScope && settings.isAllowRotation())
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            else {
                // Lock the screen orientation in its current orientation
                WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                Display display = windowManager.getDefaultDisplay();
                int rotation = display.getRotation();
                Configuration config = getResources().getConfiguration();
                int iOrientation;
                if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // Rotations 0 and 90 are treated as normal landscape and 270 as normal
                    // portrait, with the rest reversed. This keeps the screen in the orientation
                    // it currently shows.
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

}
