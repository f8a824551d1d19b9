/*
 * Robolectric tests that drive the main chart activity through its views. Each test first calls
 * start, which launches the activity through Phone, calls the chart renderer's surface and
 * first-frame callbacks itself as the GL thread would on a device, and records the chart's centre
 * point. Touches and keys are built by hand and dispatched straight to views. Time on the main
 * looper moves only when idle advances it, so animations, long presses and repeating buttons
 * progress by exactly the millis a test passes. Results are read from label text, from static
 * SkyChart and SkyDatabase state, and from Robolectric shadows of dialogs, popups, toasts and
 * started intents.
 */
package com.lorratia.skysafari;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import com.eldarix.stellaaccess.device.Phone;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** The main chart's controls: touches on the chart, the toolbar, the HUD popups, keys and sensors. */
@RunWith(RobolectricTestRunner.class)
public class MainChartTest {

    /**
     * Kept after start so a test can pause and resume the running activity.
     */
    private ActivityController<SkySafariActivity> controller;
    private SkySafariActivity main;
    /**
     * Centre of the chart view in pixels, set by start once the view has its size; taps and
     * presses aimed here hit whatever is centred.
     */
    private float cx, cy;

    /** Starts the app; the chart's GL surface comes up and draws a frame, as the GL thread does on the phone. */
    private void start() throws Exception {
        controller = Phone.startMainChart();
        main = controller.get();
        ChartViewRenderer renderer = main.chartView.renderer;
        renderer.onSurfaceCreated(null, null);
        // The surface gets the chart view's laid-out size, so the field's height shown in fovLabel
        // follows the view's aspect ratio.
        renderer.onSurfaceChanged(null, main.chartView.getWidth(), main.chartView.getHeight());
        renderer.onDrawFrame(null);
        // idle(0) runs tasks already due on the main looper, such as any posted by the first
        // frame, without moving the clock.
        idle(0);
        cx = main.chartView.getWidth() / 2f;
        cy = main.chartView.getHeight() / 2f;
    }

    /**
     * idleFor advances the looper clock by millis and runs every task due by then; with 0 it runs
     * only what is already due.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private String text(int id) {
        // The id must name a TextView or a subclass such as Button, or the cast throws
        // ClassCastException.
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private void touch(View v, long down, int action, float x, float y) {
        // down is the gesture's start time and must be shared by every event of one gesture; the
        // event time is now and the meta state is 0.
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
        // The event is recycled once dispatched, so the view must not keep a reference to it.
        e.recycle();
    }

    /** A finger put down on the chart at x, y and lifted after millis. */
    private void tap(float x, float y, long millis) {
        // Both events carry the same down time; the hold of millis is what decides tap or long
        // press, since the long-press test holds past the timeout.
        long down = SystemClock.uptimeMillis();
        touch(main.chartView, down, MotionEvent.ACTION_DOWN, x, y);
        idle(millis);
        touch(main.chartView, down, MotionEvent.ACTION_UP, x, y);
        idle(0);
    }

    /** An event of two fingers on the chart, at x0 and x1 on the line y. */
    private MotionEvent twoFingers(long down, int action, float x0, float x1, float y) {
        MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
        // Pointer ids default to 0, so only the second needs setting; ids 0 and 1 let the chart
        // track each finger.
        props[1].id = 1;
        MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
        coords[0].x = x0;
        coords[1].x = x1;
        coords[0].y = coords[1].y = y;
        // The arguments after the coordinates are meta state 0, button state 0, x and y precision
        // 1, and device id, edge flags, source and flags all 0.
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Azimuth in degrees shown by the centre-coordinates label ("S 180.0º Alt 25.0º"). */
    private double shownAzimuth() {
        // For "S 180.0º Alt 25.0º", splitting on spaces gives "180.0º" at index 1, and dropping
        // the degree sign leaves 180.0; this needs the direction to be a single token.
        return Double.parseDouble(text(R.id.centerCoordsLabel).split(" ")[1].replace("\u00ba", ""));
    }

    /** Selects an object by name as the search screen does. */
    private static void select(String name) {
        SkyObjectID[] ids = new SkyObjectID[10];
        // Duplicates allowed and all filters cleared first, so state left by an earlier test
        // cannot hide the name.
        SkyDatabase.setFindDuplicates(true);
        SkyDatabase.clearAllFilters();
        // The name is the assertion message, so a failed lookup reports which object was missing;
        // only the first of up to 10 matches is used.
        assertTrue(name, SkyDatabase.findSkyObjects(name, ids, 10) > 0);
        SkyChart.setSelectedObject(ids[0]);
        Settings.updateSelectedObjectInDefaults();
    }

    private Dialog tapLabel(int id) {
        main.findViewById(id).performClick();
        idle(0);
        // This is the popup only if the click opened a dialog; otherwise it is whatever dialog was
        // shown last.
        return ShadowDialog.getLatestDialog();
    }

    private void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle(0);
    }

    private void center() {
        main.findViewById(R.id.toolbar_center).performClick();
        // Four seconds of looper time let the centring move finish before the test reads
        // positions.
        idle(4000);
    }

    @Test
    public void dragPansTheChartAndPinchZoomsIt() throws Exception {
        start();
        assertEquals("S 180.0\u00ba Alt 25.0\u00ba", text(R.id.centerCoordsLabel));
        // Eight moves of 10 px, 20 ms apart, take the finger from x 100 to 180, an 80 px drag at
        // 0.5 px per ms.
        long down = SystemClock.uptimeMillis();
        touch(main.chartView, down, MotionEvent.ACTION_DOWN, 100, 200);
        for (int x = 110; x <= 180; x += 10) {
            idle(20);
            touch(main.chartView, down, MotionEvent.ACTION_MOVE, x, 200);
        }
        touch(main.chartView, down, MotionEvent.ACTION_UP, 180, 200);
        // the sky follows the finger to the right, then coasts and stops
        double afterDrag = shownAzimuth();
        idle(3000);
        double afterMomentum = shownAzimuth();
        // afterDrag below 165 means the drag alone turned the view more than 15 degrees from
        // south; a smaller afterMomentum shows the coast went on in the same direction.
        assertTrue(afterDrag < 180 - 15 && afterMomentum < afterDrag);
        idle(1000);
        // A delta of 0 requires the azimuth to be exactly unchanged, so coasting must have ended
        // within the first three seconds.
        assertEquals(afterMomentum, shownAzimuth(), 0);

        down = SystemClock.uptimeMillis();
        touch(main.chartView, down, MotionEvent.ACTION_DOWN, 110, 200);
        // The pointer index 1 is shifted into the action's index bits. The fingers start 100 px
        // apart (110 and 210) and end 200 px apart (60 and 260), and the first move repeats the
        // start so the gesture has a baseline.
        MotionEvent[] pinch = { twoFingers(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 110, 210, 200),
            twoFingers(down, MotionEvent.ACTION_MOVE, 110, 210, 200), twoFingers(down, MotionEvent.ACTION_MOVE, 60, 260, 200),
            twoFingers(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 260, 200) };
        for (MotionEvent e : pinch) {
            idle(50);
            main.chartView.dispatchTouchEvent(e);
        }
        idle(50);
        // After the second finger's pointer-up, the first finger ends the gesture with a plain
        // single-pointer up.
        touch(main.chartView, down, MotionEvent.ACTION_UP, 60, 200);
        // fingers twice as far apart: half the field
        assertTrue(text(R.id.fovLabel), text(R.id.fovLabel).startsWith("45.0\u00ba x "));
    }

    @Test
    public void tapSelectsTheObjectUnderTheFinger() throws Exception {
        start();
        // The North button turns the view north while the altitude stays at 25 degrees.
        click(tapLabel(R.id.centerCoordsLabel), R.id.leftPopupNorthBtn);
        // looking north with a 90 degree field, the celestial pole stands at the latitude
        double poleAboveCentre = Phone.PHONE_LATITUDE - 25;
        // With 90 degrees across the width, one degree is width / 90 pixels. For example, at
        // latitude 40 the pole is 15 degrees above the centre, which on a 900 px wide chart is 150
        // px above cy.
        tap(cx, (float) (cy - poleAboveCentre * main.chartView.getWidth() / 90), 50);
        assertTrue(text(R.id.quickInfoLabel), text(R.id.quickInfoLabel).startsWith("Polaris - "));
        assertEquals("Polaris", SkyChart.getSkyObjectName(SkyChart.getSelectedObjectID(), false));
    }

    @Test
    public void longPressOnTheSelectedObjectOpensItsMenu() throws Exception {
        start();
        // The expected menu names the Sun, so the Sun is the selection at start; centring puts it
        // under cx, cy, where the press lands.
        center();
        long down = SystemClock.uptimeMillis();
        touch(main.chartView, down, MotionEvent.ACTION_DOWN, cx, cy);
        // The hold lasts 100 ms past the platform long-press timeout, so the press counts as long.
        idle(ViewConfiguration.getLongPressTimeout() + 100);
        touch(main.chartView, down, MotionEvent.ACTION_UP, cx, cy);
        ListView menu = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < menu.getAdapter().getCount(); i++)
            items.append(((MenuItem) menu.getAdapter().getItem(i)).getTitle()).append('|');
        assertEquals("Object Info for Sun|Center Sun|Add Sun To Observing List|", items.toString());
        // The first item, Object Info, should start the object-info screen.
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        idle(0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ObjectInfoActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void zoomButtonsNarrowAndWidenTheField() throws Exception {
        start();
        View zoomIn = main.findViewById(R.id.zoomInButton);
        long down = SystemClock.uptimeMillis();
        touch(zoomIn, down, MotionEvent.ACTION_DOWN, 5, 5);
        // A 330 ms hold lets the button repeat. The number of steps is recovered from the
        // resulting field rather than assumed; steps above 1 shows that holding repeats.
        idle(33 * 10);
        touch(zoomIn, down, MotionEvent.ACTION_UP, 5, 5);
        double fov = Math.toDegrees(SkyChart.getFieldAngle());
        // Each step divides the field by 1.07. For a field of 73.47 degrees, log(90 / 73.47) /
        // log(1.07) rounds to 3, and 90 / 1.07^3 gives back 73.47.
        int steps = (int) Math.round(Math.log(90 / fov) / Math.log(1.07));
        assertTrue(steps > 1);
        assertEquals(90 / Math.pow(1.07, steps), fov, 1e-3);
        // "%4.1f" matches the label's own formatting of the field's width.
        assertTrue(text(R.id.fovLabel), text(R.id.fovLabel).startsWith(String.format("%4.1f\u00ba x ", fov)));
        View zoomOut = main.findViewById(R.id.zoomOutButton);
        down = SystemClock.uptimeMillis();
        // A down and an up with no idle between them make one step out, so the field grows by
        // exactly 1.07.
        touch(zoomOut, down, MotionEvent.ACTION_DOWN, 5, 5);
        touch(zoomOut, down, MotionEvent.ACTION_UP, 5, 5);
        assertEquals(fov * 1.07, Math.toDegrees(SkyChart.getFieldAngle()), 1e-3);
    }

    @Test
    public void centerPansToTheSelectedObject() throws Exception {
        start();
        select("Vega");
        String before = text(R.id.centerCoordsLabel);
        center();
        // the next frame shows where the locked object stands now
        main.chartView.renderer.onDrawFrame(null);
        idle(0);
        MutableDouble az = new MutableDouble(), alt = new MutableDouble();
        // Fills the holders with the selected object's current azimuth and altitude in radians,
        // hence the toDegrees calls below.
        SkyChart.getObjectCoordinates(SkyChart.getSelectedObject().cSkyObjectPtr, 2, az, alt);
        assertNotEquals(before, text(R.id.centerCoordsLabel));
        // Everything after the first token, the compass letter, must equal those coordinates at
        // one decimal place.
        assertEquals(String.format("%.1f\u00ba Alt %.1f\u00ba", Math.toDegrees(az.value), Math.toDegrees(alt.value)),
                text(R.id.centerCoordsLabel).substring(text(R.id.centerCoordsLabel).indexOf(' ') + 1));
        assertTrue(SkyChart.getSelectedObjectLocked());
    }

    private void orbitTheSun() {
        // Orbits the selection, which is the Sun at start; seven seconds let the flight out
        // finish.
        main.findViewById(R.id.toolbar_orbit).performClick();
        idle(7000);
    }

    @Test
    public void orbitFliesOutToTheSelectedBody() throws Exception {
        start();
        orbitTheSun();
        assertTrue(SkyChart.inOrbitMode());
        assertTrue(text(R.id.locationLabel), text(R.id.locationLabel).endsWith(" AU from Sun"));
        // In orbit mode the home button appears and the zoom buttons give way to the fly buttons.
        assertEquals(View.VISIBLE, main.findViewById(R.id.homeButton).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.zoomInButton).getVisibility());
        View flyIn = main.findViewById(R.id.flyInButton);
        assertEquals(View.VISIBLE, flyIn.getVisibility());
        String far = text(R.id.locationLabel);
        // The fly-in press runs with no idle and must change the distance text at once.
        long down = SystemClock.uptimeMillis();
        touch(flyIn, down, MotionEvent.ACTION_DOWN, 5, 5);
        touch(flyIn, down, MotionEvent.ACTION_UP, 5, 5);
        assertNotEquals(far, text(R.id.locationLabel));
    }

    @Test
    public void orbitRefusesAnObjectOutsideTheSolarSystem() throws Exception {
        start();
        // With no selection, orbit neither enters orbit mode nor needs the looper run.
        SkyChart.setSelectedObject(null);
        main.findViewById(R.id.toolbar_orbit).performClick();
        assertFalse(SkyChart.inOrbitMode());
        // M31 lies outside the solar system, so orbit answers with an alert and stays on Earth.
        select("M31");
        main.findViewById(R.id.toolbar_orbit).performClick();
        idle(0);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(alert).getMessage().toString().startsWith("You cannot orbit this object."));
        assertFalse(SkyChart.inOrbitMode());
    }

    @Test
    public void homeReturnsFromOrbitToEarth() throws Exception {
        start();
        // Both labels are recorded before leaving, and after the seven-second flight home they
        // must match these exactly.
        String place = text(R.id.locationLabel), centre = text(R.id.centerCoordsLabel);
        orbitTheSun();
        main.findViewById(R.id.homeButton).performClick();
        idle(7000);
        assertFalse(SkyChart.inOrbitMode());
        assertEquals(place, text(R.id.locationLabel));
        assertEquals(centre, text(R.id.centerCoordsLabel));
        assertEquals(View.VISIBLE, main.findViewById(R.id.zoomInButton).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.homeButton).getVisibility());
    }

    @Test
    public void compassPointsTheChartWhereThePhoneLooks() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnet = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        // The sensors must be registered with the shadow SensorManager before start for the
        // compass button to be shown, as checked below.
        shadowOf(sm).addSensor(accel);
        shadowOf(sm).addSensor(magnet);
        start();
        Button compass = (Button) main.findViewById(R.id.toolbar_compass);
        assertEquals(View.VISIBLE, compass.getVisibility());
        compass.performClick();
        idle(0);
        // In compass mode the centre button's caption becomes "Locate".
        assertEquals("Locate", ((Button) main.findViewById(R.id.toolbar_center)).getText().toString());
        assertEquals("The compass works best in landscape orientation.", ShadowToast.getTextOfLatestToast());
        // the screen faces east, 30 degrees up (screen x to the north); the field: 20 uT north, 45 uT down
        double c = Math.cos(Math.toRadians(30)), s = Math.sin(Math.toRadians(30));
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accel)
                .setValues(new float[] { 0, (float) (9.81 * c), (float) (9.81 * s) }).build());
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnet)
                .setValues(new float[] { 20, (float) (-45 * c), (float) (-45 * s) }).build());
        // Sixty frames, 20 ms apart, give the chart 1.2 s to take up the orientation the sensors
        // report.
        for (int i = 0; i < 60; i++) {
            main.chartView.renderer.onDrawFrame(null);
            idle(20);
        }
        float declination = main.settings.getMagneticDeclination();
        // The phone faces magnetic east, 90 degrees; adding the settings' declination gives the
        // azimuth the label should show, within 0.1.
        assertEquals(90 + declination, shownAzimuth(), 0.1);
        assertTrue(text(R.id.centerCoordsLabel), text(R.id.centerCoordsLabel).endsWith(" Alt 30.0\u00ba"));
    }

    @Test
    public void nightVisionTurnsTheScreenRed() throws Exception {
        start();
        main.findViewById(R.id.toolbar_nightvision).performClick();
        // The theme change gets 200 ms of looper time; the stored AppTheme value goes from 2 to 3,
        // and back to 2 on the second press.
        idle(200);
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(main).getInt("AppTheme", 2));
        assertEquals(0xFFFF0000, ((TextView) main.findViewById(R.id.dateTimeLabel)).getCurrentTextColor());
        main.findViewById(R.id.toolbar_nightvision).performClick();
        idle(200);
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(main).getInt("AppTheme", 2));
        assertEquals(0xFFFFFFFF, ((TextView) main.findViewById(R.id.dateTimeLabel)).getCurrentTextColor());
    }

    @Test
    public void currentListButtonOpensTheHighlightedList() throws Exception {
        start();
        assertEquals(View.GONE, main.findViewById(R.id.currentListButton).getVisibility());
        // the list settings screen marks "Messier Objects" to be highlighted
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("HighlightedListName", "Messier Objects").commit();
        // Pausing and resuming makes the activity pick up the preference written above and show
        // the button.
        controller.pause().resume();
        idle(0);
        View button = main.findViewById(R.id.currentListButton);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ObjectListActivity.class.getName(), next.getComponent().getClassName());
        // The list travels as a Parcelable extra and must hold at least one entry.
        assertTrue(((ObjectList) next.getParcelableExtra("ObjectList")).count > 0);
    }

    @Test
    public void tapOnTheStatusBarShowsTheSelectedObject() throws Exception {
        start();
        View status = main.findViewById(R.id.statusBar);
        long down = SystemClock.uptimeMillis();
        touch(status, down, MotionEvent.ACTION_DOWN, status.getWidth() / 2f, 5);
        // A tap on the status bar, with no hold between down and up.
        touch(status, down, MotionEvent.ACTION_UP, status.getWidth() / 2f, 5);
        // After 600 ms the status bar shows the quick-info view for the selection, the Sun; four
        // seconds later it has switched away again.
        idle(600);
        assertTrue(text(R.id.quickInfoLabel), text(R.id.quickInfoLabel).startsWith("Sun - "));
        assertEquals(main.findViewById(R.id.quickInfoLabel), main.statusBar.getCurrentView());
        idle(4000);
        assertNotEquals(main.findViewById(R.id.quickInfoLabel), main.statusBar.getCurrentView());
    }

    @Test
    public void leftPopupTurnsTheViewAndSetsLimitsAndCoordinates() throws Exception {
        start();
        Dialog popup = tapLabel(R.id.centerCoordsLabel);
        // East turns the view to azimuth 90 and keeps the altitude.
        click(popup, R.id.leftPopupEastBtn);
        assertEquals("E 90.0\u00ba Alt 25.0\u00ba", text(R.id.centerCoordsLabel));
        TextView starMag = (TextView) popup.findViewById(R.id.leftPopupStarMagLabel);
        String before = starMag.getText().toString();
        View plus = popup.findViewById(R.id.leftPopupStarMagPlus);
        long down = SystemClock.uptimeMillis();
        // Holding the plus button for 350 ms must leave the star magnitude limit at 5.0, and the
        // popup's label must show it.
        touch(plus, down, MotionEvent.ACTION_DOWN, 5, 5);
        idle(350);
        touch(plus, down, MotionEvent.ACTION_UP, 5, 5);
        assertEquals(5.0f, SkyChart.getStarMagnitudeLimit(), 1e-4);
        assertNotEquals(before, starMag.getText().toString());
        assertTrue(starMag.getText().toString(), starMag.getText().toString().contains("5.0"));
        // The Equatorial button switches the centre label to right ascension and marks itself
        // selected.
        click(popup, R.id.leftPopupEquatorialBtn);
        assertTrue(text(R.id.centerCoordsLabel), text(R.id.centerCoordsLabel).startsWith("RA "));
        assertTrue(popup.findViewById(R.id.leftPopupEquatorialBtn).isSelected());
    }

    @Test
    public void rightPopupSetsTheFieldRingsAndFlip() throws Exception {
        start();
        // a tap in the right quarter of the chart's top strip
        tap(main.chartView.getWidth() - 10, 10, 50);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertNotNull(popup.findViewById(R.id.rightPopupBtn3));
        // Button 3 sets a 45-degree field.
        click(popup, R.id.rightPopupBtn3);
        assertTrue(text(R.id.fovLabel), text(R.id.fovLabel).startsWith("45.0\u00ba x "));
        // Turning the wide ring on also turns on drawing the scope when disconnected; the medium
        // ring stays off, shown as "-".
        click(popup, R.id.rightPopupWideRingBtn);
        assertEquals("On", ((Button) popup.findViewById(R.id.rightPopupWideRingBtn)).getText().toString());
        assertEquals("-", ((Button) popup.findViewById(R.id.rightPopupMediumRingBtn)).getText().toString());
        assertTrue(main.settings.isScopeDrawWhenDisconnected());
        // The horizontal flip reaches SkyChart and marks its button selected.
        click(popup, R.id.rightPopupFlipHorzBtn);
        assertTrue(SkyChart.getHorizontalFlip());
        assertTrue(popup.findViewById(R.id.rightPopupFlipHorzBtn).isSelected());
    }

    @Test
    public void keysToggleTheToolbarPanTheChartAndAskBeforeExit() throws Exception {
        start();
        View toolbar = main.findViewById(R.id.main_toolbar_content);
        // Each MENU key press toggles the toolbar, hiding it and then showing it again.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals(View.GONE, toolbar.getVisibility());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        // One right-arrow press pans by 90 / 60 = 1.5 degrees, so 180.0 becomes 181.5.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // one sixtieth of the 90 degree field
        assertEquals("S 181.5\u00ba Alt 25.0\u00ba", text(R.id.centerCoordsLabel));
        // the search key
        main.onSearchRequested();
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // A full back press, down then up, asks before exiting; the Exit button then finishes the
        // activity.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(0);
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit Application", shadowOf(exit).getTitle().toString());
        Phone.clickButton(exit, "Exit");
        assertTrue(main.isFinishing());
    }

    @Test
    public void meteorShowerSelectionRunsTheMeteorTimer() throws Exception {
        start();
        select("Perseids");
        // Selecting and centring a meteor shower starts the meteor timer; centring a star
        // selection stops it.
        center();
        assertTrue(main.meteorShowerTimerRunning);
        // another selection ends the meteor animation
        select("Vega");
        center();
        assertFalse(main.meteorShowerTimerRunning);
    }

    @Test
    public void selectionGoesToHistoryAndTheScopePanel() throws Exception {
        start();
        // The scope panel is opened before the selection, so the panel must update when the
        // selection changes.
        main.findViewById(R.id.toolbar_scope).performClick();
        idle(0);
        select("Vega");
        center();
        ObjectList history = ObjectListMgr.getList("History", main.settings);
        // The newest selection is the first entry of the History list.
        assertEquals("Vega", SkyChart.getSkyObjectName(history.skyObjectIDs[0], false));
        assertTrue(text(R.id.scopeControl_currentObjectLabelPhone).startsWith("Vega Star in Lyra"));
    }

    @Test
    public void renderingReachesTheChartAndShowsTheFrameRate() throws Exception {
        start();
        // the first frame told the chart its size: the field's height follows the chart view's
        assertTrue(main.haveDrawnChart);
        // For example, a 900 by 600 px view gives a field of 90.0º x 60.0º.
        assertEquals(String.format("90.0\u00ba x %4.1f\u00ba", 90.0 * main.chartView.getHeight() / main.chartView.getWidth()),
                text(R.id.fovLabel));
        // the ShowFPS setting (read from a settings file)
        main.settings.setShowFPS(true);
        // 25 frames, 100 ms apart, give 2.5 s of looper time for a rate to be measured; only the
        // label's format is checked, for example "FPS: 10.0".
        for (int i = 0; i < 25; i++) {
            main.chartView.renderer.onDrawFrame(null);
            idle(100);
        }
        assertTrue(text(R.id.fpsLabel), text(R.id.fpsLabel).matches("FPS: \\d+\\.\\d"));
    }
}
