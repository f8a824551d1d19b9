/*
 * Turns touch input on an OpenGL sky chart into navigation and keeps the SkyChart state in step.
 * onTouchEvent classifies each gesture as a tap, a one-finger drag or a two-finger pinch. A drag
 * moves the chart center and leaves an angular velocity that showMomentum decays after release. A
 * pinch scales the field angle. A tap selects an object, and that selection waits
 * DOUBLE_CLICK_DELAY when measurement is available. Animated pans toward the selected object or
 * the telescope run from a Handler loop that eases center, field angle and orbit home offset.
 * Chart changes run under the renderer's monitor, and frames are drawn only when setNeedsDisplay
 * requests them.
 */
package com.lorratia.skysafari;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;

public class ChartView extends GLSurfaceView implements Constants {
    /**
     * Serves two roles, in milliseconds. It is the largest gap between two ACTION_DOWN times that
     * counts as a double tap. It is also the delay before a deferred selection runs, so a second
     * tap can cancel the first tap's selection in time.
     */
    static final long DOUBLE_CLICK_DELAY = 250;
    /**
     * Base star magnitude limit. setChartPerspective subtracts 0.6 for perspective 2 and adds 0.6
     * on tablets, so perspective 2 on a phone gets 4.2.
     */
    static final float DEFAULT_STAR_MAG = 4.8f;
    static final float DEFAULT_HOME_DISTANCE = 1.5f;

    static final int MAX_PAN_STEPS = 90;
    /**
     * Upper bound on a pan's duration in seconds. When the ratio of separation to field angle
     * exceeds it, the pan is shortened to this value and the field angle widens during the pan
     * instead.
     */
    static final float MAX_PAN_LENGTH = 3.0f;

    /**
     * Gesture state for the current touch sequence. ACTION_DOWN resets it to NONE, and movement
     * past a small threshold turns NONE into DRAG. A second pointer forces ZOOM. Any pointer
     * lifting sets FINISH, and after that moves are ignored until the next ACTION_DOWN.
     */
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    static final int FINISH = 3;
    private int mode = NONE;

    /**
     * Down time of the previous ACTION_DOWN, kept only to detect double taps.
     */
    long lastDownTime;

    /**
     * Exponential decay rate per second for momentum. Each tick multiplies the velocity by exp(-8
     * * dt), so over 0.1 s it keeps about 45 percent.
     */
    static final float FRICTION_CONSTANT = 8.0f;

    /**
     * Stored by setChartPerspective and read back when planning pans, where perspective 2 picks a
     * different target.
     */
    private int chartPerspective;
    private float scaleFactor;

    /**
     * Pinch-zoom field-angle limits in degrees, converted to radians when clamping. The maximum
     * applies only to projections 3 and 8.
     */
    private double kZoomMinimum, kZoomMaximum;

    private boolean doingLiveAdjust;
    private boolean ignoreTouch;
    private boolean noMomentum;
    /**
     * Set at ACTION_DOWN when the touch only stopped an animation, changed measurement state or
     * found the compass on. A release with it set selects nothing.
     */
    private boolean noSelect;
    private boolean momentumTimerRunning;
    boolean panTimerRunning;
    /**
     * Chooses which step the pan timer runs: panToTelescope when true, panToSelectedObject when
     * false. Both stop paths clear it.
     */
    private boolean panningToScope;
    private Runnable momentumTimerTask;
    private Runnable panTimerTask;
    private Runnable selectTimerTask;
    private Handler momentumTimer;
    private Handler panTimer;
    private boolean selectTimerRunning;
    private Handler selectTimer;
    /**
     * Home object installed around the center update in panToSelectedObject.
     * startPanToSelectedObject assigns it only when panning to the selected object within the
     * current home, and startPanToTelescope nulls it.
     */
    SkyObjectID panHomeObjectID;
    /**
     * Cleared on each ACTION_DOWN. If it is true at release, the tap selects nothing.
     */
    boolean showingContextMenu;

    ChartViewRenderer renderer;
    Settings settings;

    /**
     * Previous pointer positions in pixels, with 0 as the unset marker. Drag and pinch code treat
     * a coordinate of 0 as no earlier sample, and release resets all four to 0.
     */
    private float oldTouchPoint1X, oldTouchPoint1Y;
    private float oldTouchPoint2X, oldTouchPoint2Y;
    private float eventUpX, eventUpY;
    private long lastEventTimeStamp;
    /**
     * Chart angular velocity in radians per second from the latest drag step. showMomentum applies
     * and decays it after release.
     */
    private double deltaLonPerSec, deltaLatPerSec;
    private long lastMomentumTime;
    /**
     * Field angle when the current pinch began. A value of 0 means not yet captured, and release
     * resets it.
     */
    private double origWidthAngle;
    private float initialTouchPointX, initialTouchPointY;

    /**
     * Pan animation state. panStart is a start time in seconds and panLength a duration in
     * seconds. Each start/delta pair gives the begin value and the total change for center, home
     * offset and field angle. The stop methods reset them.
     */
    private double panStart, panLength;
    private double panStartLon, panStartLat, panStartHomeLon, panStartHomeDst, panStartHomeLat;
    private double panDeltaLon, panDeltaLat, panDeltaHomeLon, panDeltaHomeDst, panDeltaHomeLat;
    private double panStartFOV;
    private double panDeltaFOV;
    /**
     * Reused out-parameters for reading the measurement target on ACTION_DOWN.
     */
    MutableDouble mutableDoubleX = new MutableDouble();
    MutableDouble mutableDoubleY = new MutableDouble();
    /**
     * Null when the host is not a SkySafariActivity. This class checks it for null before each
     * call made on it.
     */
    SkySafariActivity skySafari;

    /**
     * Builds the GL surface, derives zoom limits and density, and creates the three Handler loops.
     * Handler() binds to the constructing thread's Looper, so their tasks run on that thread.
     */
    public ChartView(Activity activity) {
        super(activity);

        SkyChart.setDrawFast(false);

        if (activity instanceof SkySafariActivity) {
            skySafari =  (SkySafariActivity) activity;
        } else {
            skySafari = null;
        }

        DisplayMetrics metrics = new DisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);
        // scaledDensity scales the pixel thresholds used by touch handling. It also multiplies the
        // touch coordinates passed to chartHVToFundamentalXYZ in orbit drags.
        scaleFactor = metrics.scaledDensity;

        System.out.println("scaleFactor = "+scaleFactor);

        // Smallest pinch field angle: 5 arcseconds for these builds, 1 arcsecond otherwise.
        if (SkySafariActivity.SKY_SAFARI_LITE || CommonActivity.SKY_PORTAL) {
            kZoomMinimum = (double)5/3600; //degrees
        } else {
            kZoomMinimum = (double)1/3600; //degrees
        }
        kZoomMaximum = 185; //degrees

        // GLSurfaceView requires the context version to be chosen before setRenderer.
        if (SkyChart.isUsingGLES2()) {
            setEGLContextClientVersion(2);
        }
        renderer = new ChartViewRenderer(skySafari, this);
        setRenderer(renderer);
        // Frames are drawn only when requestRender is called, which this class does through
        // setNeedsDisplay. setRenderMode is valid only after setRenderer.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        panTimer = new Handler();
        // Runs one pan step and reposts itself every 33 ms while panTimerRunning is set. When a
        // step finishes the pan, the stop method clears the flag, but this run still reposts once.
        // That next run sees the flag false and does nothing.
        panTimerTask = new Runnable() {
            @Override
            public void run() {
                if (panTimerRunning) {
                    if (panningToScope) {
                        panToTelescope();
                    } else {
                        panToSelectedObject();
                    }
                    panTimer.postDelayed(panTimerTask, 33);
                }

            }
        };

        momentumTimer = new Handler();
        // Reposts with a 1 ms delay, so momentum advances about once per message-loop pass.
        // showMomentum measures the real elapsed time itself.
        momentumTimerTask = new Runnable() {
            @Override
            public void run() {
                if (momentumTimerRunning) {
                    showMomentum();
                    momentumTimer.postDelayed(momentumTimerTask, 1);
                }
            }
        };

        selectTimer = new Handler();
        // One-shot: it clears its flag before selecting, so a later tap can schedule it again. A
        // double tap removes it before it fires.
        selectTimerTask = new Runnable() {
            @Override
            public void run() {
                if (selectTimerRunning) {
                    selectTimerRunning = false;
                    selectObject();
                }
            }
        };
    }

    /**
     * Euclidean distance between two points, used for pinch finger spacing.
     */
    private float pointDistance(float x1, float y1, float x2, float y2) {
        float dx = x2 - x1;
        float dy = y2 - y1;

        return (float) Math.sqrt((dx * dx) + (dy * dy));
    }

    public int getChartPerspective() {
        return chartPerspective;
    }

    public double getkZoomMaximum() {
        return kZoomMaximum;
    }

    public double getkZoomMinimum() {
        return kZoomMinimum;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    /**
     * Measurement gestures need a host activity, exclude the FOR_CHROME build, and are enabled
     * only for the listed build flags.
     */
    private boolean hasMeasurementMode() {
        return skySafari != null &&
                !SkySafariActivity.FOR_CHROME &&
                (SkySafariActivity.SKY_SAFARI_PLUS ||
                        SkySafariActivity.SKY_SAFARI_PRO ||
                        SkySafariActivity.STARRY_NIGHT_EDU ||
                        SkySafariActivity.STAR_SEEK);
    }

    /**
     * With show true, it limits the database to satellites, collects at most 2000 of them from
     * file 1, and clears the filters before highlighting them in green with circles and labels.
     * With show false the count stays 0, which empties the highlight list.
     */
    private void highlightSatellites(boolean show) {
        final int MAX_HILITED = 2000;
        SkyObjectID[] hilitedObjectArray = new SkyObjectID[MAX_HILITED];
        int hilitedCount = 0;
        if (show) {
            SkyDatabase.setTypeFilter(SkyObject.TYPE_SATELLITE, SkyObject.TYPE_SATELLITE);
            hilitedCount = SkyDatabase.findSkyObjectsInFile(1, hilitedObjectArray, MAX_HILITED);
            SkyDatabase.clearAllFilters();
        }
        SkyChart.setHilitedObjectColor(0.0f, 1.0f, 0.0f);
        SkyChart.setHilitedObjects(hilitedObjectArray,hilitedCount);
        SkyChart.setDrawHilitedObjectCircles(show);
        SkyChart.setDrawHilitedObjectLabels(show);
    }

    public boolean isDoingLiveAdjust() {
        return doingLiveAdjust;
    }

    /**
     * Moves the measurement endpoint to the last touch-down point, not the current pointer
     * position.
     */
    private void measureTo() {
        SkyChart.setMeasurementTarget(initialTouchPointX, initialTouchPointY);
        setNeedsDisplay();

    }

    public void onDestroy() {
    }

    @Override
    public void onResume() {
        super.onResume();
        renderer.shadersID = 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);

        if (ignoreTouch) return true;
        // All chart reads and writes for this event happen under the renderer's monitor. Pans,
        // momentum and setChartPerspective use the same monitor.
        synchronized(renderer) {
            // Masking strips the pointer index, so ACTION_POINTER_DOWN and ACTION_POINTER_UP match
            // for any finger.
            int nAction = (event.getAction()&MotionEvent.ACTION_MASK);
            if (nAction == MotionEvent.ACTION_DOWN) {
                // A double tap is a down that follows the previous down by under 250 ms. Downs at
                // 1000 and 1200 ms differ by 200, so the second one is a double tap.
                boolean doubleTap = event.getDownTime() - this.lastDownTime < DOUBLE_CLICK_DELAY;
                this.lastDownTime = event.getDownTime();

                // Selection is suppressed from the start when the compass is on, and also when
                // this touch stops momentum or a running pan. Stopping the pan with true jumps
                // straight to its end state.
                this.noSelect = skySafari!=null && skySafari.compassOn;
                if (momentumTimerRunning) {
                    stopMomentumTimer();
                    noSelect = true;
                }
                if (panTimerRunning) {
                    stopPanToSelectedObject(true);
                    noSelect = true;
                }

                showingContextMenu = false;

                // Host timers pause during the gesture and restart on release, unless a live
                // adjust is underway.
                if (!doingLiveAdjust && skySafari != null) {
                    skySafari.turnCompassOff();
                    skySafari.stopTimers(false);
                }
                // Use the First Pointer coordinates as
                // initial points for processing
                initialTouchPointX = event.getX(0);
                initialTouchPointY = event.getY(0);
                mode = NONE;
                // A long press stays possible only outside orbit mode, and only when the touch
                // lands on the selected object.
                if (SkyChart.inOrbitMode() || !SkyChart.pointInSelectedObject(initialTouchPointX , initialTouchPointY)) {
                    cancelLongPress();
                }
                if (hasMeasurementMode()) {
                    // A double tap toggles measuring from the selected object and anchors the
                    // target at this touch when turning it on. It also cancels the selection the
                    // first tap scheduled.
                    if (doubleTap) {
                        selectTimerRunning = false;
                        selectTimer.removeCallbacks(selectTimerTask);
                        if (SkyChart.measureFromSelectedObject()) {
                            SkyChart.measureFromSelectedObject(false);
                        } else {
                            SkyChart.measureFromSelectedObject(true);
                            SkyChart.setMeasurementTarget(initialTouchPointX, initialTouchPointY);
                        }
                        setNeedsDisplay();
                        noSelect = true;
                    } else if (SkyChart.measureFromSelectedObject()) {
                        SkyChart.getMeasurementTarget(mutableDoubleX, mutableDoubleY);
                        float tapRadius = 36.0f;
                        float dx = (float)mutableDoubleX.value - initialTouchPointX;
                        float dy = (float)mutableDoubleY.value - initialTouchPointY;
                        double DIST = Math.sqrt(dx*dx + dy*dy) / scaleFactor;
                        if (DIST > tapRadius) {
                            SkyChart.measureFromSelectedObject(false);
                            setNeedsDisplay();
                            noSelect = true;
                        } else {
                            measureTo();
                            noSelect = true;
                        }
                    }
                }

                // Fast drawing stays on for the gesture. Release turns it off unless momentum
                // takes over; in that case showMomentum turns it off when motion stops.
                SkyChart.setDrawFast(true);
            } else if (nAction == MotionEvent.ACTION_POINTER_DOWN) {
                // A second finger turns any gesture into a pinch, even mid-drag. The drag's last
                // point then serves as the first pinch anchor.
                mode = ZOOM;
                cancelLongPress();
            } else if (nAction == MotionEvent.ACTION_MOVE) {
                float newTouchPoint1X = event.getX(0);
                float newTouchPoint1Y = event.getY(0);
                float dx = newTouchPoint1X - initialTouchPointX;
                float dy = newTouchPoint1Y - initialTouchPointY;
                // dist is the squared pixel distance from the down point, compared with thresholds
                // that scale linearly with density. At scaleFactor 2, DRAG starts past 40 (about
                // 6.3 px) and the long press is cancelled past 512 (about 22.6 px).
                float dist = dx*dx + dy*dy;
                if (mode == NONE && dist > 20.0f*scaleFactor)
                    mode = DRAG;
                if (dist > 256.0f*scaleFactor) {
                    cancelLongPress();
                }
                if (mode == DRAG) {
                    // Dragging releases the selection lock, except when orbiting with the selected
                    // object as home. It also releases both telescope locks.
                    if (!(SkyChart.inOrbitMode() && SkyObject.equals(SkyChart.getSelectedObject(), SkyChart.getHomeObject()))) {
                        SkyChart.setSelectedObjectLocked(false);
                    }
                    SkyChart.setTelescopeLocked(false);
                    if (skySafari != null && skySafari.scopeController != null) {
                        skySafari.scopeController.setLocked(false);
                    }
                    // While measuring, a drag moves the measurement target and does not pan.
                    if (SkyChart.measureFromSelectedObject()) {
                        SkyChart.setMeasurementTarget(newTouchPoint1X, newTouchPoint1Y);
                        setNeedsDisplay();
                    } else {
                        // The first DRAG move only records its point below. Panning starts on the
                        // next move, once a previous sample exists.
                        if (oldTouchPoint1X != 0 && oldTouchPoint1Y != 0) {
                            // New point
                        /*
                              We need to get the chart coordinates for these points in
                              order to determine the difference in Longitude, Latitude
                              We'll use the first touched point in case another finger
                              touches down while we're dragging
                         */
                            LonLat oldLonLat = new LonLat();
                            // If either point fails to map to chart coordinates, the chart does
                            // not move, but the previous point is still updated afterward.
                            if (SkyChart.chartHVToLonLat(oldTouchPoint1X, oldTouchPoint1Y, oldLonLat)) {
                                LonLat newLonLat = new LonLat();
                                if (SkyChart.chartHVToLonLat(event.getX(), event.getY(), newLonLat)) {

                                    // Compute Difference in longitudes
                                    double delLon;
                                    double delLat;
                                    double oldLon, oldLat;
                                    double newLon, newLat;
                                    // With a locked home object in orbit mode, the first estimate
                                    // is pi radians per full view width or height. Its sign is
                                    // adjusted for coordinate system 2 and for flips; for example,
                                    // a 100 px move on a 1000 px wide view gives 0.314 rad. If
                                    // both touches hit the home planet, the surface-point
                                    // difference replaces it on any axis where that difference is
                                    // smaller.
                                    if (SkyChart.inOrbitMode() &&
                                            SkyChart.getHomeObjectLocked()) {
                                        SkyObject homeObject = SkyChart.getHomeObject();
                                        XYZ xyzOld = new XYZ();
                                        XYZ xyzNew = new XYZ();
                                        delLon = AstroLib.PI * (oldTouchPoint1X - newTouchPoint1X) / (double) getWidth();
                                        delLat = AstroLib.PI * (oldTouchPoint1Y - newTouchPoint1Y) / (double) getHeight();
                                        if (SkyChart.getCoordinates() == 2)
                                            delLon = -delLon;
                                        if (SkyChart.getHorizontalFlip())
                                            delLon = -delLon;
                                        if (SkyChart.getVerticalFlip())
                                            delLat = -delLat;
                                        SkyChart.chartHVToFundamentalXYZ(scaleFactor * oldTouchPoint1X, scaleFactor * oldTouchPoint1Y, xyzOld);
                                        SkyChart.chartHVToFundamentalXYZ(scaleFactor * newTouchPoint1X, scaleFactor * newTouchPoint1Y, xyzNew);
                                        if (SkyChart.computePlanetPointFromDirection(xyzOld, homeObject.cSkyObjectPtr, xyzOld)
                                                && SkyChart.computePlanetPointFromDirection(xyzNew, homeObject.cSkyObjectPtr, xyzNew)) {
                                            // Surface points are converted from coordinate system
                                            // 0 into the chart's coordinates before they are
                                            // turned into longitude and latitude.
                                            int nCoordsOfPreference = SkyChart.getCoordinates();
                                            SkyChart.convertCoordinatesXYZ(0, nCoordsOfPreference, xyzOld, xyzOld);
                                            SkyChart.convertCoordinatesXYZ(0, nCoordsOfPreference, xyzNew, xyzNew);
                                            MutableDouble lonObj = new MutableDouble();
                                            MutableDouble latObj = new MutableDouble();
                                            AstroLib.AAXYZToSpherical(xyzOld.x, xyzOld.y, xyzOld.z, lonObj, latObj, null);
                                            oldLon = lonObj.value;
                                            oldLat = latObj.value;
                                            AstroLib.AAXYZToSpherical(xyzNew.x, xyzNew.y, xyzNew.z, lonObj, latObj, null);
                                            newLon = lonObj.value;
                                            newLat = latObj.value;
                                            double useLat = newLat - oldLat;
                                            double useLon = oldLon - newLon;
                                            if (Math.abs(useLon) < Math.abs(delLon))
                                                delLon = useLon;
                                            if (Math.abs(useLat) < Math.abs(delLat))
                                                delLat = useLat;
                                        }
                                    } else {
                                        // Otherwise the step is old minus new chart coordinates
                                        // under the finger, added to the center below.
                                        delLon = oldLonLat.lon - newLonLat.lon;
                                        delLat = oldLonLat.lat - newLonLat.lat;
                                    }

                                    // Set center of chart to the new location
                                    oldLon = SkyChart.getCenterLongitude();
                                    oldLat = SkyChart.getCenterLatitude();
                                    // Longitude wraps through Mod2Pi and latitude is clamped to
                                    // plus or minus pi/2, so a drag cannot carry the center past a
                                    // pole.
                                    newLon = AstroLib.Mod2Pi(oldLon + delLon);
                                    newLat = Utility.CLIP(oldLat + delLat, -AstroLib.HALF_PI, AstroLib.HALF_PI);
                                    SkyChart.setChartCenter(newLon, newLat);
                                    oldTouchPoint1X = event.getX();
                                    oldTouchPoint1Y = event.getY();
                                    if (skySafari != null) {
                                        skySafari.centerCoordsChanged();
                                    }
                                    setNeedsDisplay();

                                    double deltaTime;

                                    // Compute rotation/sec for momentum
                                    if (delLon > AstroLib.PI) delLon -= AstroLib.TWO_PI;
                                    else if (delLon < -AstroLib.PI) delLon += AstroLib.TWO_PI;
                                    // Velocity uses the time since the previous handled event,
                                    // floored at 1 ms to avoid dividing by zero. For example, 0.01
                                    // rad over 16 ms gives 0.625 rad/s.
                                    deltaTime = (event.getEventTime() - lastEventTimeStamp) / 1000.;
                                    if (deltaTime < 0.001) deltaTime = 0.001;
                                    deltaLonPerSec = delLon / deltaTime;
                                    deltaLatPerSec = delLat / deltaTime;
                                }
                            }
                        }
                    }
                    // Updated after every DRAG move, even when the chart did not move, so the next
                    // step measures from here.
                    oldTouchPoint1X = newTouchPoint1X;
                    oldTouchPoint1Y = newTouchPoint1Y;
                } else if (mode == ZOOM && !doingLiveAdjust) {
                    float newTouchPoint2X = event.getX(1);
                    float newTouchPoint2Y = event.getY(1);

        /*
         Measure the distance between the two zoom points, and get the
         zoom factor based on the change in distance
         We are keeping the magnification centered in the field regardless
         of where the 2 fingers are after the motion.
         */
                    if (origWidthAngle == 0)
                        origWidthAngle = SkyChart.getFieldAngle();

                    if ((oldTouchPoint1X == 0 && oldTouchPoint1Y == 0)) {
                        oldTouchPoint1X = newTouchPoint1X;
                        oldTouchPoint1Y = newTouchPoint1Y;
                    }
                    if ((oldTouchPoint2X == 0 && oldTouchPoint2Y == 0)) {
                        oldTouchPoint2X = newTouchPoint2X;
                        oldTouchPoint2Y = newTouchPoint2Y;
                    }
                    if (!doingLiveAdjust && skySafari != null) {
                        skySafari.showHUDIndicator(true);
                    }
                    // A move with no change returns early, which also skips updating
                    // lastEventTimeStamp.
                    if (oldTouchPoint1X != 0 && oldTouchPoint1Y != 0 && oldTouchPoint2X != 0 && oldTouchPoint2Y != 0) {
                        // Check for no change in touchpoints
                        if (oldTouchPoint1X == newTouchPoint1X && oldTouchPoint1Y == newTouchPoint1Y &&
                                oldTouchPoint2X == newTouchPoint2X && oldTouchPoint2Y == newTouchPoint2Y)
                            return true;

                        double oldDist = pointDistance(oldTouchPoint1X, oldTouchPoint1Y, oldTouchPoint2X, oldTouchPoint2Y);
                        double newDist = pointDistance(newTouchPoint1X, newTouchPoint1Y, newTouchPoint2X, newTouchPoint2Y);

                        // Spacing that grows from 200 to 400 px halves the start angle, so 60
                        // degrees becomes 30.
                        double zoom = oldDist / newDist;

                        double newAngle = origWidthAngle * zoom;

                        // Clamps run in this order: the minimum in every case, the maximum only
                        // for projections 3 and 8, then a 90 degree cap in orbit mode.
                        if (newAngle < AstroLib.DEG_TO_RAD(kZoomMinimum))
                            newAngle = AstroLib.DEG_TO_RAD(kZoomMinimum);

                        if ((SkyChart.getProjection() == 3) || (SkyChart.getProjection() == 8)) {
                            if (newAngle > AstroLib.DEG_TO_RAD(kZoomMaximum))
                                newAngle = AstroLib.DEG_TO_RAD(kZoomMaximum);
                        }
                        if (SkyChart.inOrbitMode() && newAngle > Math.PI / 2)
                            newAngle = Math.PI / 2;
                        SkyChart.setFieldAngle(newAngle);
                        if (skySafari != null) {
                            skySafari.fovChanged();
                        }
                        setNeedsDisplay();
                    }
                }
            } else if (nAction == MotionEvent.ACTION_UP || nAction == MotionEvent.ACTION_POINTER_UP) {
                // selectObject later searches near this release position of the first pointer.
                this.eventUpX = event.getX(0);
                this.eventUpY = event.getY(0);

                boolean noDragOrTapAnimation = false;

                // In the listed builds, a plain tap released within 40 density units of the top
                // opens the left popup in the left quarter or the right popup in the right
                // quarter. On a 1080 px wide view that means below 270 px or above 810 px. The
                // middle half does nothing.
                if (skySafari != null && !skySafari.skyWeekMode && !skySafari.viewSettingsMode && !doingLiveAdjust && mode == NONE &&
                        (SkySafariActivity.SKY_SAFARI_PLUS ||
                                SkySafariActivity.SKY_SAFARI_PRO ||
                                SkySafariActivity.STAR_SEEK ||
                                SkySafariActivity.STELLA_ACCESS)) {

                    if (eventUpY < 40*scaleFactor) {
                        int screenWidth = this.getWidth();
                        if (eventUpX < ((double)screenWidth / 4.0)) {
                            LeftPopupController leftPopup = new LeftPopupController(skySafari);
                            leftPopup.showLeftPopupPanel();
                            noDragOrTapAnimation = true;
                        } else if (eventUpX > ((double)screenWidth * 3.0 / 4.0)) {
                            RightPopupController rightPopup = new RightPopupController(skySafari);
                            rightPopup.showRightPopupPanel();
                            noDragOrTapAnimation = true;
                        }
                    }
                }

                boolean noAnimation = false;
                if (!noDragOrTapAnimation) {
                    // A release within 100 ms of the down still counts as a tap, even if it moved
                    // far enough to become a drag.
                    boolean shortTapTime = (event.getEventTime() - event.getDownTime()) < 100;
                    if (!this.noSelect && !doingLiveAdjust && (this.mode == NONE || shortTapTime) && !showingContextMenu) {
                        // selectObject clears the satellite-only filter set here only when it
                        // selects something.
                        if (SkySafariActivity.IS_SAT_APP) {
                            SkyDatabase.setTypeFilter(SkyObject.TYPE_SATELLITE, SkyObject.TYPE_SATELLITE);
                        }
                        // With measurement available, the selection waits DOUBLE_CLICK_DELAY so a
                        // second tap can cancel it. A selection already pending is not
                        // rescheduled.
                        if (hasMeasurementMode()) {
                            if (!selectTimerRunning) {
                                selectTimerRunning = true;
                                selectTimer.postDelayed(selectTimerTask, DOUBLE_CLICK_DELAY );
                            }
                        } else {
                            selectObject();
                        }
                    } else if (this.mode == DRAG && !noMomentum) {
                        noAnimation = true;
                        startMomentumTimer();
                    }
                }
                if (!noAnimation && !doingLiveAdjust && skySafari != null) {
                    skySafari.restartTimers();
                    SkyChart.setDrawFast(false);
                    setNeedsDisplay();
                }

                // Resetting the anchors and the captured angle makes the next gesture start fresh.
                // FINISH keeps further moves inert until a new down.
                mode = FINISH;
                oldTouchPoint1X = oldTouchPoint1Y = 0;
                oldTouchPoint2X = oldTouchPoint2Y = 0;
                origWidthAngle = 0;
            }
            // Timestamp used by the next drag velocity calculation.
            lastEventTimeStamp = event.getEventTime();
        }
        return true;
    }

    /**
     * Draws one eased frame. pt is elapsed seconds clamped to panLength. Position uses
     * (sin(pi*pt/L - pi/2) + 1) / 2, which is 0, 0.5 and 1 at start, middle and end. The field
     * angle adds panDeltaFOV * sin(pi*pt/L), so it peaks mid-pan and returns to its start value.
     */
    private void panToSelectedObject() {
        double pt = Math.min(Utility.currentTimeInSeconds() - this.panStart, this.panLength);
        synchronized(renderer) {
            double newLon = this.panStartLon + this.panDeltaLon * (Math.sin(AstroLib.PI * pt / this.panLength - AstroLib.HALF_PI) + 1) / 2;
            double newLat = this.panStartLat + this.panDeltaLat * (Math.sin(AstroLib.PI * pt / this.panLength - AstroLib.HALF_PI) + 1) / 2;
            double newFOV = this.panStartFOV + this.panDeltaFOV * Math.sin(AstroLib.PI * pt / this.panLength);

            SkyObjectID oldHomeObjectID = SkyChart.getHomeObjectID();

            // When orbit home offsets change, they and the field angle follow (cbrt(cos(pi*pt/L +
            // pi)) + 1) / 2 instead. This is also 0, 0.5 and 1 at start, middle and end, but it
            // changes fastest around the middle, and the field angle then ends at start plus
            // delta.
            if (SkyChart.inOrbitMode()) {
                if (this.panDeltaHomeLon != 0 || this.panDeltaHomeLat != 0 || this.panDeltaHomeDst != 0) {
                    double pct = (Math.cbrt(Math.cos(AstroLib.PI * pt / this.panLength + AstroLib.PI)) + 1) / 2;
                    double newHomeOffsetLon = this.panStartHomeLon + this.panDeltaHomeLon * pct;
                    double newHomeOffsetLat = this.panStartHomeLat + this.panDeltaHomeLat * pct;
                    double newHomeOffsetDst = this.panStartHomeDst + this.panDeltaHomeDst * pct;
                    newFOV = this.panStartFOV + this.panDeltaFOV * pct;
                    SkyChart.setHomeOffset(newHomeOffsetLon,newHomeOffsetLat,newHomeOffsetDst);
                    SkyChart.setNeedsComputation(true);
                }
            }

            // The center is set while panHomeObjectID is the home object, and then the previous
            // home is put back.
            SkyChart.setHomeObjectID(this.panHomeObjectID);
            SkyChart.setChartCenter(AstroLib.Mod2Pi(newLon), newLat);
            SkyChart.setHomeObjectID(oldHomeObjectID);
            SkyChart.setFieldAngle(newFOV);
            if (skySafari != null) {
                skySafari.centerCoordsChanged();
            }

        }

        setNeedsDisplay();
        // On the last frame, stopPanToSelectedObject(true) centers exactly on the selected object
        // and locks it.
        if (pt >= this.panLength) {
            stopPanToSelectedObject(true);
        }
    }

    /**
     * Uses the same easing as panToSelectedObject for center and field angle, without home
     * offsets. The final frame centers on and locks the telescope.
     */
    private void panToTelescope() {
        double pt = Math.min(Utility.currentTimeInSeconds() - this.panStart, this.panLength);
        synchronized(renderer) {
            double newLon = this.panStartLon + this.panDeltaLon * (Math.sin(AstroLib.PI * pt / this.panLength - AstroLib.HALF_PI) + 1) / 2;
            double newLat = this.panStartLat + this.panDeltaLat * (Math.sin(AstroLib.PI * pt / this.panLength - AstroLib.HALF_PI) + 1) / 2;
            double newFOV = this.panStartFOV + this.panDeltaFOV * Math.sin(AstroLib.PI * pt / this.panLength);

            SkyChart.setChartCenter(AstroLib.Mod2Pi(newLon), newLat);
            SkyChart.setFieldAngle(newFOV);
            if (skySafari != null) {
                skySafari.centerCoordsChanged();
            }

            setNeedsDisplay();
            if (pt >= this.panLength) {
                stopPanToTelescope();
            }
        }
    }

    /**
     * Selects the object nearest the last release point and is skipped entirely for the
     * PLUTO_SAFARI build. On success it plays a sound at half volume unless this is a satellite
     * app, clears the database filters in a satellite app, and refreshes the host's selection
     * display.
     */
    private void selectObject() {
        if (!CommonActivity.PLUTO_SAFARI && SkyChart.selectObjectNearPoint(this.eventUpX, this.eventUpY)) {
            if (!SkySafariActivity.IS_SAT_APP) {
                Utility.playSound(skySafari, SkySafariActivity.SELECT_OBJECT_SND, 0.5f, settings);
            }
            if (SkySafariActivity.IS_SAT_APP) {
                SkyDatabase.clearAllFilters();
            }
            if (skySafari != null) {
                skySafari.updateSelectedObject();
                skySafari.showStatusObjectInfo(false);
            }
            setNeedsDisplay();
        }
    }

    /**
     * Reconfigures projection, coordinates, drawing options and home object for perspectives 1 to
     * 4 under the renderer lock. settings must be assigned first, since it is dereferenced here.
     */
    public void setChartPerspective(int newChartPerspective) {
        synchronized(renderer) {
            // Stopping momentum first keeps a drag's leftover velocity from moving the new view.
            stopMomentumTimer();

            chartPerspective = newChartPerspective;

            SkyChart.setIsGroundChart(newChartPerspective == 4);
            SkyChart.setColorTheme(SkySafariActivity.isNightVision() ? 3 : 0);
            SkyChart.setDrawSatelliteCategories(this.settings.getSatellitesShown());

            float newStarLimit = DEFAULT_STAR_MAG;

            if (newChartPerspective == 2) {
                newStarLimit -= 0.6;
            }
            if (SkySafariActivity.isRunningOnTablet(SkySafariActivity.currentActivity)) {
                newStarLimit += 0.6;
            }

            //The following are OK for all modes
            SkyChart.setFieldAngle(AstroLib.DEG_TO_RAD(90.0f));
            SkyChart.setStarMagnitudeLimit(newStarLimit);

            // Perspective 1 uses projection 8, perspective 4 uses 4, and the rest use 3.
            // Perspectives 1 and 3 use coordinate system 2, and the rest use 1.
            SkyChart.setProjection((newChartPerspective == 1) ? 8 : ((newChartPerspective == 4) ? 4 : 3));
            SkyChart.setCoordinates(((newChartPerspective == 1) || (newChartPerspective == 3)) ? 2 : 1);
            // This field angle replaces the 90 degrees set above. The center is then set in the
            // chosen coordinate system from the stored degrees.
            SkyChart.setFieldAngle(AstroLib.DEG_TO_RAD(this.settings.getDisplayFOV()));
            //The previous are OK for all modes

            SkyChart.setChartCenter(SkyChart.getCoordinates(),AstroLib.DEG_TO_RAD(this.settings.getDisplayCenterLon()),AstroLib.DEG_TO_RAD(this.settings.getDisplayCenterLat()));
    //		JD,Aber,Pre,Prop,Refract,TimeCorr

            SkyChart.setHorizontalFlip((newChartPerspective == 4));//works for both skyline & flipped sky
            SkyChart.setVerticalFlip(false);

            SkyChart.setPrecession(J2000, true, true);
            SkyChart.setAberration(false);
            SkyChart.setProperMotion(false);
            SkyChart.setLightTime(false);
            SkyChart.setDynamicTimeCorrection(0, true);
            SkyChart.setRefraction(true);

            SkyChart.setRAFormat(2);
            SkyChart.setDecFormat(6);
            SkyChart.setAzimuthFormat(2);
            SkyChart.setAltitudeFormat(6);
            SkyChart.setLongitudeFormat(10);
            SkyChart.setLatitudeFormat(10);
            SkyChart.setLocalDateFormat("%a %b %d, %Y BC");
            SkyChart.setLocalTimeFormat("%I:%M:%S %p");

            SkyChart.setDrawHorizonLine((newChartPerspective == 1));//only draw horizon line on skyline mode
            SkyChart.setDrawHorizon((newChartPerspective == 1) || (newChartPerspective == 4));//draw horizon on both modes
            // A horizon texture is used only for horizon style 4 in perspective 1; otherwise it is
            // cleared.
            if (SkyChart.getHorizonStyle() == 4) {
                SkyChart.setHorizonTexture((newChartPerspective == 1) ? "Beaver Lake.png" : "");
            } else {
                SkyChart.setHorizonTexture("");
            }

    //		DRAWPLANETS/NAMES
            SkyChart.setDrawPlanets(true);
            SkyChart.setDrawPlanetLabels((newChartPerspective == 1));
            SkyChart.setDrawPlanetTextures(true);
            SkyChart.setDrawPlanetGrids(false);
            SkyChart.setDrawSelectedObjectPath(false);
            SkyChart.setDrawSelectedObjectOrbit(newChartPerspective != 3);//not under Sat mode
            // Highlights are cleared for every perspective and rebuilt only for perspective 1 when
            // all satellites are shown.
            highlightSatellites(false);

    //		DRAWPLANET EXTRAS
            if (newChartPerspective == 1) {
                SkyChart.setPlanetShading(1); // not adjustable for skyline mode
                SkyChart.setDrawPlanetAtmospheres(false);
                SkyChart.setDrawPlanetFeatures(false);
                SkyChart.setDrawSatellites(!this.settings.isShowSelectedOnlySky());
                if (!this.settings.isShowSelectedOnlySky())
                    highlightSatellites(true);
            } else if (newChartPerspective == 2) {
                SkyChart.setPlanetShading(this.settings.isShowPlanetPhasesOrbit() ? 0.8f : 0.0f);
                SkyChart.setDrawPlanetAtmospheres(this.settings.isShowPlanetAtmospheresOrbit());
                SkyChart.setDrawPlanetFeatures(this.settings.isShowPlanetSurfaceFeaturesOrbit());
                SkyChart.setDrawSatellites(!this.settings.isShowSelectedOnlyOrbit());
                SkyChart.setDrawMinorBodyLabels(this.settings.isShowSatelliteNamesOrbit());
            } else if (newChartPerspective == 3) {
                SkyChart.setPlanetShading(this.settings.isShowPlanetPhasesSat() ? 0.8f : 0.0f);
                SkyChart.setDrawPlanetAtmospheres(this.settings.isShowPlanetAtmospheresSat());
                SkyChart.setDrawPlanetFeatures(this.settings.isShowPlanetSurfaceFeaturesSat());
                SkyChart.setDrawSatellites(!this.settings.isShowSelectedOnlySat());
            } else if (newChartPerspective == 4) {
                SkyChart.setPlanetShading(this.settings.isShowPlanetPhasesGround() ? 0.8f : 0.0f);
                SkyChart.setDrawPlanetAtmospheres(this.settings.isShowPlanetAtmospheresGround());
                SkyChart.setDrawPlanetFeatures(this.settings.isShowPlanetSurfaceFeaturesGround());
                SkyChart.setDrawSatellites(!this.settings.isShowSelectedOnlyGround());
                SkyChart.setDrawMinorBodyLabels(this.settings.isShowSatelliteNamesGround());
            }

    //		DRAWSTARS/NAMES
            SkyChart.setDrawStars(true);
            SkyChart.setDrawStarLabels((newChartPerspective == 1));
            SkyChart.setDrawStarProperNames(true);
            SkyChart.setDrawStarGreekSymbols(true);
            SkyChart.setStarLabelDensity((float)0.15);

    //		DRAW DEEP SKY
            SkyChart.setDrawDeepSkyObjects(false);
            SkyChart.setDrawDeepSkyImages(false);

    //		MILKY WAY
            SkyChart.setDrawMilkyWay(true);
            SkyChart.setMilkyWayStyle(3);

    //		DRAWCONSTELLATIONS/NAMES
            if (SkySafariActivity.ELYSIUM) {
                SkyChart.setDrawConstellationTraditionalLines(false);
            } else {
                SkyChart.setDrawConstellationTraditionalLines((newChartPerspective == 1));
            }
            SkyChart.setDrawConstellationModernLines(false);
            SkyChart.setDrawConstellationImages(false);
            SkyChart.setDrawConstellationBoundaries(false);
            SkyChart.setDrawConstellationLabels(false);
            SkyChart.setDrawConstellationAbbreviations(true);//not adjustable
            SkyChart.setConstellationIntensity((float)0.5);//not adjustable

            SkyChart.setDrawAsterismLines(false);
            SkyChart.setDrawAsterismLabels(false);

            SkyChart.setDrawHorizonGrid(false);
            SkyChart.setDrawEquatorialGrid(false);
            SkyChart.setDrawEclipticGrid(false);
            SkyChart.setDrawGalacticGrid(false);
            SkyChart.setDrawEclipticPoles(false);

            SkyChart.setHiliteHiddenObjects(true);

            //Skyline mode
            if ((newChartPerspective == 1) || (newChartPerspective == 4)) {
                SkyChart.setHomeObjectID(null);
                SkyChart.setHomeObjectLocked(false);
                SkyChart.setHomeOffset(0, 0, 0);
                SkyChart.setHiliteHiddenObjects(false);

                if (SkySafariActivity.ELYSIUM) {
                    SkyChart.setSolarSystemMagnitudeLimit(Float.POSITIVE_INFINITY);
                }
            }

            // Earth becomes the locked home with offsets from settings, and the chart centers on
            // it. Solar-system objects get no magnitude limit.
            if (newChartPerspective == 2) {
                SkyObjectID geoObjectID  = new SkyObjectID();
                SkyObjectID.setEarthSkyObjectID(geoObjectID);
                SkyChart.setHomeObjectID(geoObjectID);
                SkyChart.setHomeObjectLocked(true);
                SkyChart.setHomeOffset(this.settings.getHomeOffsetLongitude(),this.settings.getHomeOffsetLatitude(),this.settings.getHomeOffsetDistance());
                SkyChart.centerObject(geoObjectID);

                SkyChart.setSolarSystemMagnitudeLimit(Float.POSITIVE_INFINITY);
            }

            // The selected object becomes the locked home. Camera distance is 1.5 diameters
            // converted from km to AU (2 for ELYSIUM); 3000 km gives about 3.0e-5 AU. A missing or
            // unknown diameter gives a fixed default. With no home object, the stored distance is
            // kept. The chart then centers on it and calls followSatellite.
            if (newChartPerspective == 3) {
                SkyObjectID satelliteObjectID = SkyChart.getSelectedObjectID();
                SkyChart.setHomeObjectID(satelliteObjectID);
                SkyChart.setHomeObjectLocked(true);
                SkyObject homeObject = SkyChart.getHomeObject();
                if (homeObject != null) {
                    Planet planet = SkyObject.GetPlanetPtr(homeObject.cSkyObjectPtr);
                    double dia = 0.0;
                    if (planet != null) {
                        dia = planet.getDiameter(planet.cSkyObjectPtr);
                    }
                    if (dia <= 0 || Planet.distanceUnknown(dia)) {
                        this.settings.setHomeOffsetDistance(1.0026880730320558e-08); // default distance when the size is unknown
                    } else {
                        // diameter is in km; 1.4959787e8 km per AU
                        if (SkySafariActivity.ELYSIUM) {
                            this.settings.setHomeOffsetDistance(2 * dia / KM_PER_AU);
                        } else {
                            this.settings.setHomeOffsetDistance(1.5 * dia / KM_PER_AU); //1.5 times planet dia
                        }
                    }
                }
                SkyChart.setHomeOffset(this.settings.getHomeOffsetLongitude(),this.settings.getHomeOffsetLatitude(),this.settings.getHomeOffsetDistance());
                SkyChart.centerObject(satelliteObjectID);
                SkyChart.followSatellite();
            }

            // Recomputation is requested once, after all options have changed.
            SkyChart.setNeedsComputation(true);
        }
    }

    /**
     * While set, touch handling skips pinch zoom, tap selection, and the host timer stops and
     * restarts. setNeedsDisplay also renders unconditionally.
     */
    public void setDoingLiveAdjust(boolean doingLiveAdjust) {
        this.doingLiveAdjust = doingLiveAdjust;
    }

    /**
     * While set, onTouchEvent consumes events without acting on them.
     */
    public void setIgnoreTouch(boolean ignoreTouch) {
        this.ignoreTouch = ignoreTouch;
    }

    public void setNeedsDisplay() {
        // Without a live adjust, the activity ready check is skipped when there is no sky
        // activity. Frames are requested only once the activity, if any, and the renderer report
        // ready.
        if (doingLiveAdjust || ((skySafari == null || skySafari.readyToDraw) && renderer.readyToDraw))
            requestRender();
    }

    /**
     * One momentum tick: it moves the center by velocity times the real elapsed time, then decays
     * the velocity by exp(-8 dt). It stops once both components fall below 1 percent of the field
     * angle per second. With a 1 rad field and 0.5 rad/s, that takes ln(50)/8, about 0.49 s.
     */
    private void showMomentum() {
        long time = System.currentTimeMillis();
        double delTime = (time - lastMomentumTime) / 1000.;
        lastMomentumTime = time;

        double oldLon, oldLat;
        double newLon, newLat;
        double delLon, delLat;
        double minDel;

        oldLon = SkyChart.getCenterLongitude(); oldLat = SkyChart.getCenterLatitude();

        delLat = deltaLatPerSec * delTime;
        delLon = deltaLonPerSec * delTime;

        // Uses the same wrap and clamp as a drag, so momentum cannot carry the center past a pole.
        newLon = AstroLib.Mod2Pi(oldLon + delLon);
        newLat = Utility.CLIP(oldLat + delLat, -AstroLib.HALF_PI, AstroLib.HALF_PI);
        synchronized(renderer) {
            SkyChart.setChartCenter(newLon, newLat);
            setNeedsDisplay();
            if (skySafari != null)
                skySafari.centerCoordsChanged();
        }

        double dif = Math.exp(-FRICTION_CONSTANT * delTime);

        deltaLatPerSec *= dif;
        deltaLonPerSec *= dif;

        minDel = 0.01 * SkyChart.getFieldAngle() ;
        if (Math.abs(deltaLatPerSec) < minDel && Math.abs(deltaLonPerSec) < minDel) {
            stopMomentumTimer();
            if (!doingLiveAdjust && skySafari != null) {
                skySafari.restartTimers();
                SkyChart.setDrawFast(false);
            }
        }
    }

    /**
     * Resets the clock so the first tick sees near-zero elapsed time. That tick then runs at once
     * on the caller's thread.
     */
    private void startMomentumTimer() {
        lastMomentumTime = System.currentTimeMillis();
        if (!momentumTimerRunning) {
            momentumTimerRunning = true;
            momentumTimerTask.run();
        }
    }

    /**
     * Runs the first pan step immediately on the caller's thread; later steps come from the
     * Handler.
     */
    private void startPanTimer() {
        if (!panTimerRunning) {
            panTimerRunning = true;
            panTimerTask.run();
        }
    }

    /**
     * Plans a pan from the current center toward a target and either animates it or jumps to its
     * end. Nothing happens unless an object is selected and its coordinates resolve. A null ID in
     * orbit mode returns to Earth. A different home, or a home that is the selected object, flies
     * to that body. Otherwise the pan goes to the selected object within the current home.
     */
    public void startPanToSelectedObject(SkyObjectID newHomeObjectID, boolean animate) {
        double objLon = 0.0;
        double objLat = 0.0;

        int nCoords = SkyChart.getCoordinates();
        MutableDouble objLonObj = new MutableDouble();
        MutableDouble objLatObj = new MutableDouble();
        SkyObject newHomeObject = SkyDatabase.getSkyObject(newHomeObjectID);

        // A running pan is cut without recentering, but the stop still applies its planned
        // home-offset end values.
        if (panTimerRunning) {
            stopPanToSelectedObject(false);
        }

        if (SkyChart.inOrbitMode() && SkyChart.getCoordinates() == 5) {
            // if our current home is not same as new selection, and we are in fundamental coords, we are changing coordinate based objects
            // while in fundamental coords, so switch to geocentric as fundamental to other planets/stars cant be easily computed
            if (newHomeObject.cSkyObjectPtr != SkyChart.getHomeObject().cSkyObjectPtr) SkyChart.setCoordinates(3);
        }

        this.panStartLon = SkyChart.getCenterLongitude();
        this.panStartLat = SkyChart.getCenterLatitude();
        SkyChart.setSelectedObjectLocked(false);

        boolean test = false;

        SkyObjectID oldHomeObjectID = SkyChart.getHomeObjectID();
        SkyObject oldSelectedObject = SkyChart.getSelectedObject();

        if (oldSelectedObject != null) {

            test = SkyChart.getObjectCoordinates(oldSelectedObject.cSkyObjectPtr, nCoords, objLonObj, objLatObj);
            objLon = objLonObj.value;

            objLat = objLatObj.value;

            if (test) {

                SkyObject homeObject = SkyChart.getHomeObject();
                Planet newPlanet = Planet.getPlanet(newHomeObject);
                Planet homePlanet = Planet.getPlanet(homeObject);
                Planet earthPlanet = SkyDatabase.getPlanet(3, SkyChart.getCSkyChartPtr());

                this.panStartHomeLon = SkyChart.getHomeOffsetLongitude();
                this.panStartHomeLat = SkyChart.getHomeOffsetLatitude();
                this.panStartHomeDst = SkyChart.getHomeOffsetDistance();

                // Home offsets stay unchanged unless a branch below sets a delta.
                this.panDeltaHomeLon = 0.0;
                this.panDeltaHomeLat = 0.0;
                this.panDeltaHomeDst = 0.0;

                // Returning to Earth: Earth becomes selected and home, the target is Earth's
                // coordinates, and the distance eases to Earth's magnified radius.
                if (SkyObjectID.isNullSkyObjectID(newHomeObjectID) && SkyChart.inOrbitMode()) {

                    // pan to earth from orbit mode (new home is earth)
                    SkyObjectID earthSkyObjectID = new SkyObjectID(1,0,3,3,"Earth");
                    SkyChart.setSelectedObject(earthSkyObjectID);

                    SkyChart.getObjectCoordinates(earthPlanet.cSkyObjectPtr, nCoords, objLonObj, objLatObj);
                    objLon = objLonObj.value;

                    objLat = objLatObj.value;

                    SkyChart.newHomeObjectID(earthSkyObjectID);
                    this.panStartHomeLon = SkyChart.getHomeOffsetLongitude();
                    this.panStartHomeLat = SkyChart.getHomeOffsetLatitude();
                    this.panStartHomeDst = SkyChart.getHomeOffsetDistance();

                    double trgHomeDstOffset = SkyChart.getMagnifiedRadiusAU(earthPlanet.cSkyObjectPtr);
                    this.panDeltaHomeDst = trgHomeDstOffset - this.panStartHomeDst;

                    if (skySafari != null) {
                        skySafari.updateOrbitModePositionInfo();
                    }

                } else if (!SkyObjectID.isNullSkyObjectID(newHomeObjectID)) {
                    long homeObjectPtr = 0;
                    if (homeObject != null) {
                        homeObjectPtr = homeObject.cSkyObjectPtr;
                    }

                    long selectedObjectPtr = 0;
                    if (oldSelectedObject != null) {
                        selectedObjectPtr = oldSelectedObject.cSkyObjectPtr;
                    }
                    // Flies to the new home when it differs from the current one, or when the
                    // current home is the selected object. Both pointers default to 0 when their
                    // object is missing.
                    if (!SkyObjectID.skyObjectIDsEqual(newHomeObjectID, oldHomeObjectID) || homeObjectPtr == selectedObjectPtr) {

                        // pan to new home

                        SkyChart.getObjectCoordinates(newHomeObject.cSkyObjectPtr, nCoords, objLonObj, objLatObj);
                        objLon = objLonObj.value;
                        objLat = objLatObj.value;

                        SkyChart.newHomeObjectID(newHomeObjectID);
                        this.panStartHomeLon = SkyChart.getHomeOffsetLongitude();
                        this.panStartHomeLat = SkyChart.getHomeOffsetLatitude();
                        this.panStartHomeDst = SkyChart.getHomeOffsetDistance();

                        // A planet numbered 0 ends at latitude offset pi/2 and distance 100, with
                        // target latitude -pi/2. With no previous home it is also selected and
                        // locked.
                        if (newHomeObject.getType(newHomeObject.cSkyObjectPtr) == SkyObject.TYPE_PLANET
                                && newPlanet.getNumber(newPlanet.cSkyObjectPtr) == 0) {
                            SkyObjectID sunSkyObjectID = new SkyObjectID(1,0,0,0,"Sun");
                            this.panDeltaHomeLat = AstroLib.HALF_PI - this.panStartHomeLat;
                            this.panDeltaHomeDst = 100.0 - this.panStartHomeDst;
                            objLat = -AstroLib.HALF_PI;

                            if (homeObject == null) {
                                SkyChart.setSelectedObject(sunSkyObjectID);
                                SkyChart.setSelectedObjectLocked(true);
                            }
                        } else {

                            // Other bodies end at four magnified radii, or at 4 * 25 without a
                            // planet record. An infinite, NaN or zero radius falls back to 0.001.
                            // For example, radius 0.002 ends at 0.008.
                            double targetRadiusInAU;
                            if (newPlanet != null) {
                                targetRadiusInAU = SkyChart.getMagnifiedRadiusAU(newPlanet.cSkyObjectPtr);
                            } else {
                                targetRadiusInAU = 25;
                            }

                            if (!Double.isInfinite(targetRadiusInAU) && !Double.isNaN(targetRadiusInAU) && targetRadiusInAU != 0.0) {
                                this.panDeltaHomeDst = 4 * targetRadiusInAU - this.panStartHomeDst;
                            } else {
                                this.panDeltaHomeDst = 0.001 - this.panStartHomeDst;
                            }

                            // When there was no home, start angles come from Earth's offset. The
                            // start distance drops by two Earth radii while the delta grows by the
                            // same amount, so the end distance is unchanged.
                            if (homeObject == null) {

                                // pan from geocentric mode to orbit mode

                                MutableDouble panStartLonObj = new MutableDouble();
                                MutableDouble panStartLatObj = new MutableDouble();
                                SkyChart.getOffsetFromHomePlanet(earthPlanet.cSkyObjectPtr, panStartLonObj, panStartLatObj);
                                this.panStartLat = panStartLatObj.value;

                                this.panStartLon = panStartLonObj.value;

                                this.panStartHomeDst -= SkyChart.getMagnifiedRadiusAU(earthPlanet.cSkyObjectPtr)*2;
                                this.panDeltaHomeDst += SkyChart.getMagnifiedRadiusAU(earthPlanet.cSkyObjectPtr)*2;
                            }
                        }

                        if (skySafari != null) {
                            skySafari.updateOrbitModePositionInfo();
                        }
                    } else {
                        // pan from orbit mode to selected object (same as new home)

                        if (this.chartPerspective == 2) {
                            SkyChart.getOffsetFromHomePlanet(oldSelectedObject.cSkyObjectPtr, objLonObj, objLatObj);
                            objLon = objLonObj.value;
                            objLat = objLatObj.value;

                            objLon = AstroLib.Mod2Pi(objLon + Math.PI);
                            objLat = -objLat;
                        } else {
                            SkyChart.setHomeObjectLocked(false);
                        }

                        this.panHomeObjectID = SkyChart.getHomeObjectID();
                    }
                }

                // Duration is the separation in field widths, at least 1 s and at most
                // MAX_PAN_LENGTH. When capped, the field angle widens mid-pan by the separation
                // minus the field angle. With a 0.1 rad field: 0.5 rad gives 3 s and a 0.4 rad
                // widening, 0.2 rad gives 2 s, and 0.05 rad gives 1 s.
                double deltaLonRad = AstroLib.Separation(objLon, objLat, this.panStartLon, this.panStartLat);

                this.panStartFOV = SkyChart.getFieldAngle();
                this.panLength = Math.max(deltaLonRad / this.panStartFOV, 1);

                if (this.panLength > MAX_PAN_LENGTH) {
                    this.panLength = MAX_PAN_LENGTH;
                    this.panDeltaFOV = deltaLonRad - this.panStartFOV;
                } else {
                    this.panDeltaFOV = 0;
                }

                // Changing home overrides this timing: 6 s, or 3 s between related bodies, with
                // the field angle moving toward 90 degrees. It ends there when the orbit-offset
                // easing applies; otherwise it peaks there mid-pan.
                if (!SkyObjectID.skyObjectIDsEqual(newHomeObjectID, oldHomeObjectID)) {
                    // increase the pan time when entering and leaving orbit mode

                    this.panLength = 6;

                    boolean skipAdjust = false;

                    // Related means the new body is a moon of the old home or of the old home's
                    // primary, or the new body is the old home's primary planet.
                    if (homePlanet != null && newPlanet != null) {
                        // moon to moon adjust
                        if (newPlanet.getType(newPlanet.cSkyObjectPtr) == SkyObject.TYPE_MOON) {
                            if (newPlanet.getPrimaryPlanet(newPlanet.cSkyObjectPtr) == homePlanet.getNumber(homePlanet.cSkyObjectPtr)) {
                                // new is child of old
                                skipAdjust = true;
                            } else if (newPlanet.getPrimaryPlanet(newPlanet.cSkyObjectPtr) == homePlanet.getPrimaryPlanet(homePlanet.cSkyObjectPtr)) {
                                skipAdjust = true;
                            }
                        }

                        // planet to central planets moon adjust
                        if (newPlanet.getType(newPlanet.cSkyObjectPtr) == SkyObject.TYPE_PLANET &&
                                newPlanet.getNumber(newPlanet.cSkyObjectPtr) == homePlanet.getPrimaryPlanet(homePlanet.cSkyObjectPtr)) {
                            skipAdjust = true;
                        }
                    }

                    if (skipAdjust) {
                        this.panLength = 3;
                    }

                    this.panDeltaFOV = AstroLib.HALF_PI - this.panStartFOV;
                }

                // When the target lies within one arcsecond of a pole and the latitude barely
                // changes, longitude is left alone. Otherwise the longitude difference is wrapped
                // with ModPi.
                this.panDeltaLat = objLat - this.panStartLat;
                if (Math.abs(this.panDeltaLat) < AstroLib.RAD_PER_ARCSEC && Math.abs(objLat) > AstroLib.HALF_PI - AstroLib.RAD_PER_ARCSEC) {
                    this.panDeltaLon = 0; // if we are so close to the pole that only a hundredths of lon motion will shift it signficantly, don't pan in lon
                } else {
                    this.panDeltaLon = AstroLib.ModPi(objLon - this.panStartLon); // normal panLon
                }

                if (skySafari != null) {
                    skySafari.turnCompassOff();
                    skySafari.stopTimers(false);
                }
                // Without animation, the duration is zeroed and the stop jumps straight to the
                // end, centering and locking the selected object.
                if (animate) {
                    this.panStart = Utility.currentTimeInSeconds();
                    startPanTimer();

                    Utility.playSound(skySafari, 0, 1, this.settings);
                } else {
                    this.panLength = 0.;
                    stopPanToSelectedObject(true);
                }
            }
        }
    }

    /**
     * Starts an animated pan from the chart center to the telescope position, converted from
     * coordinate system 0 into the chart's coordinates. A move under 2 pixels takes 0.1 s.
     * Otherwise duration and any field-angle widening follow the same rule as selected-object
     * pans.
     */
    public void startPanToTelescope() {
        if (panTimerRunning) {
            stopPanToSelectedObject(false);
        }
        MutableDouble lonObj = new MutableDouble();
        MutableDouble latObj = new MutableDouble();
        SkyChart.getChartCenter(lonObj, latObj);
        this.panStartLon = lonObj.value;

        this.panStartLat = latObj.value;
        SkyChart.setSelectedObjectLocked(false);

        SkyObjectID.setNullSkyObjectID(this.panHomeObjectID);

        double objLon = Telescope.getTelescopeRA();
        double objLat = Telescope.getTelescopeDec();
        MutableDouble objDstLon = new MutableDouble();
        MutableDouble objDstLat = new MutableDouble();
        SkyChart.convertCoordinates(0, SkyChart.getCoordinates(), objLon, objLat, objDstLon, objDstLat);
        objLon = objDstLon.value;
        objLat = objDstLat.value;

        this.panStartFOV = SkyChart.getFieldAngle();
        double deltaFov = AstroLib.Separation(objLon, objLat, this.panStartLon, this.panStartLat);
        if (SkyChart.radiansToPixels(deltaFov) < 2) {
            this.panLength = 0.1;// if we are going to zoom to less than 2 pixels, just do it immediately
        } else {
            this.panLength = Math.max(deltaFov / this.panStartFOV,1);
        }

        if (this.panLength > MAX_PAN_LENGTH) {
            this.panLength = MAX_PAN_LENGTH;
            this.panDeltaFOV = deltaFov - this.panStartFOV;
        } else {
            this.panDeltaFOV = 0;
        }

        if (skySafari != null) {
            skySafari.turnCompassOff();
            skySafari.stopTimers(false);
        }
        this.panDeltaLat = objLat - this.panStartLat;
        // one arcsecond in radians, and the latitude one arcsecond short of the pole
        if (Math.abs(this.panDeltaLat) < AstroLib.RAD_PER_ARCSEC && Math.abs(objLat) > AstroLib.HALF_PI - AstroLib.RAD_PER_ARCSEC) {
            this.panDeltaLon = 0; // if we are so close to the pole that only a hundredths of lon motion will shift it signficantly, don't pan in lon
        } else {
            this.panDeltaLon = AstroLib.ModPi(objLon - this.panStartLon); // normal panLon
        }

        this.panStart = Utility.currentTimeInSeconds();
        // Set after the start values, so the shared timer routes its steps to panToTelescope.
        panningToScope = true;
        startPanTimer();
    }

    /**
     * Does nothing when momentum is not running.
     */
    private void stopMomentumTimer() {
        if (momentumTimerRunning) {
            momentumTimerRunning = false;
            momentumTimer.removeCallbacks(momentumTimerTask);
        }
    }

    /**
     * Does nothing when no pan is running.
     */
    public void stopPanTimer() {
        if (panTimerRunning) {
            panTimer.removeCallbacks(panTimerTask);
            panTimerRunning = false;
        }
    }

    /**
     * Ends a selected-object pan. With immediate true, the chart centers on and locks the selected
     * object. When a home object exists, the planned home offset (start plus delta) is applied in
     * every case, and the home-offset fields reset.
     */
    public void stopPanToSelectedObject(boolean immediate) {
        stopPanTimer();
        panningToScope = false;

        // pan to the objectID in the database to avoid reducing the size of the time period
        // that the selected os is implicitly locked, so the pan isnt so influenced by motion of the
        // home object, plus we can use the fastly retrieved fast rendering object data

        if (immediate) {
            synchronized(renderer) {
                SkyObjectID selectedObjectID = SkyChart.getSelectedObjectID();
                SkyChart.centerObject(selectedObjectID);
                SkyChart.setSelectedObjectLocked(true);
            }
        }

        SkyObject homeObject = SkyChart.getHomeObject();
        Planet homePlanet = Planet.getPlanet(homeObject);
        if (homeObject != null) {
            SkyChart.setHomeOffset(this.panStartHomeLon + this.panDeltaHomeLon, this.panStartHomeLat + this.panDeltaHomeLat, this.panStartHomeDst + this.panDeltaHomeDst);
            SkyChart.setNeedsComputation(true);
            SkyChart.freeUnseenSkyDataFileRegions(2);
            // When Earth is home after an offset change, a camera closer than two magnified radii
            // counts as back at Earth, and transitionOrbitMode then receives false.
            boolean justGoneBackToEarth = false;
            if((this.panDeltaHomeLon != 0 || this.panDeltaHomeLat != 0 || this.panDeltaHomeDst != 0) &&
               homePlanet != null && homePlanet.getNumber(homePlanet.cSkyObjectPtr) == 3) {
                SkyChart.computePlanetEphemeris(homeObject.cSkyObjectPtr);
                double distanceEarthFromCamera = homePlanet.getDistance(homeObject.cSkyObjectPtr);
                double crossoverDistance = 2 * SkyChart.getMagnifiedRadiusAU(homeObject.cSkyObjectPtr);
                if (distanceEarthFromCamera < crossoverDistance) {
                    justGoneBackToEarth = true;
                }
            }
            if (skySafari != null) {
                skySafari.transitionOrbitMode(!justGoneBackToEarth);
            }
            this.panDeltaHomeLon = this.panStartHomeLon = 0.;
            this.panDeltaHomeLat = this.panStartHomeLat = 0.;
            this.panDeltaHomeDst = this.panStartHomeDst = 0.;
        }

        // Center and timing fields reset whether or not a home object exists.
        this.panDeltaLat = this.panDeltaLon = 0.;
        this.panStartLat = this.panStartLon = 0;
        this.panLength = 0;
        this.panStart = 0;
        if (skySafari != null) {
            skySafari.restartTimers();
            skySafari.centerCoordsChanged();
        }
        setNeedsDisplay();
    }

    /**
     * Centers on and locks the telescope, clears pan state, and restarts host timers. The scope
     * timer also starts when Telescope.isTelescopeOpen() reports true.
     */
    public void stopPanToTelescope() {
        stopPanTimer();
        panningToScope = false;
        SkyChart.centerTelescope();
        SkyChart.setTelescopeLocked(true);
        this.panDeltaLat = this.panDeltaLon = 0;
        this.panStartLat = this.panStartLon = 0;
        this.panLength = 0;
        this.panStart = 0;
        if (skySafari != null) {
            skySafari.restartTimers();
            skySafari.centerCoordsChanged();
            if (Telescope.isTelescopeOpen()) {
                skySafari.startScopeTimer();
            }
        }
    }
}
