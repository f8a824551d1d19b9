/*
 * Walks the Settings screens as a user would and checks what each row's sub text, the screens'
 * controls and the SkyChart getters show after each change. A static deque, screens, stands in for
 * the activity back stack. startSettings clears it and pushes a new main chart; open and openRow
 * push the screen a tap started, pausing the one below first and stopping it once the new one is
 * set up. back and closed pop finished screens, restarting and resuming the one beneath. rowText
 * flattens a row's text views into lines, and position and subtext use that form to find a row by
 * title and read what follows it.
 */
package com.lorratia.skysafari;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.eldarix.stellaaccess.device.Phone;
import com.eldarix.stellaaccess.skychart.ShadowSkyChart;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The Settings screens (toolbar Settings and the rows of its list), as a user goes through them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /** The screens open on the phone, the top one first. */
    static final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

    static void idle() {
        // Runs all main-looper work that is due now. The helpers call it after a tap so that
        // posted updates and starts are done before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app and taps Settings in the main chart's toolbar. */
    static SettingsMainActivity startSettings() throws Exception {
        // Clearing drops controllers left by an earlier test; they are not torn down here.
        screens.clear();
        screens.push(Phone.startMainChart());
        // The toolbar button is tapped on the main chart that was just pushed.
        return open(screens.peek().get().findViewById(R.id.toolbar_settings));
    }

    /** Taps the view and brings up the screen it starts on top of the current one. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(View view) throws Exception {
        // The click is followed by idle so that a start posted to the looper is recorded before
        // openStarted reads it.
        view.performClick();
        idle();
        // The cast to T is unchecked, so a wrong type fails only at the caller.
        return (T) openStarted();
    }

    static Activity openStarted() throws Exception {
        // The top of the deque is the screen that made the start, and the deque must not be empty.
        ActivityController<? extends Activity> below = screens.peek();
        Intent next = shadowOf(below.get()).getNextStartedActivity();
        // Fails the test with this message when the tap started nothing.
        assertNotNull("no screen was started", next);
        // The order is pause, set up the new screen, then stop, which is the order in which
        // Android moves one activity under another.
        below.pause();
        ActivityController<? extends Activity> top = Robolectric.buildActivity(Phone.activityClass(next), next).setup();
        below.stop();
        // The new screen goes on top, so back and closed find it first.
        screens.push(top);
        idle();
        return top.get();
    }

    /** Taps the list row showing this title and brings up the screen it starts. */
    static <T extends Activity> T openRow(Activity activity, int listId, String title) throws Exception {
        AdapterView<?> list = activity.findViewById(listId);
        // Only the row position is passed, with a null view and id 0, so the list's handler must
        // work from the position alone.
        list.performItemClick(null, position(list.getAdapter(), title), 0);
        idle();
        // A fresh View has no click listener, so the click inside open does nothing; open serves
        // only to take the screen the row tap started.
        return open(new View(activity));
    }

    static int position(Adapter adapter, String title) {
        for (int p = 0; p < adapter.getCount(); p++) {
            // A row matches when its text equals the title or contains the title followed by a
            // line break, as "Stars" matches "Stars\nMag 4.8"; the first matching row wins.
            if (rowText(adapter, p).contains(title + "\n") || rowText(adapter, p).equals(title))
                return p;
        }
        // A missing title fails the test instead of returning a position.
        throw new AssertionError("no row " + title);
    }

    /** The texts of a list row, one a line, as the adapter builds it. */
    static String rowText(Adapter adapter, int position) {
        StringBuilder text = new StringBuilder();
        // No parent is passed, so the row view is built without a list to attach to.
        collect(adapter.getView(position, null, null), text);
        // Each text is followed by a line break and trim removes the last one, so a row "Stars"
        // with sub text "Mag 4.8" reads "Stars\nMag 4.8".
        return text.toString().trim();
    }

    private static void collect(View view, StringBuilder text) {
        // Hidden text views count here too, unlike in the search tests' row helper.
        if (view instanceof TextView)
            text.append(((TextView) view).getText()).append('\n');
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                collect(((android.view.ViewGroup) view).getChildAt(i), text);
    }

    /** The subtext of the Settings list row with this title. */
    static String subtext(SettingsMainActivity settings, String title) {
        Adapter adapter = ((AdapterView<?>) settings.findViewById(R.id.mainSettings_mainList)).getAdapter();
        // The title's length is cut from the front and the line break trimmed away: "Stars\nMag
        // 4.8" gives "Mag 4.8", and a row holding only its title gives "".
        return rowText(adapter, position(adapter, title)).substring(title.length()).trim();
    }

    /** The Back key: the top screen closes and those below come back (those told to pop close too). */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T back() {
        // The top screen handles Back itself, and closed then checks that it finished.
        screens.peek().get().onBackPressed();
        // The cast is unchecked; callers compare the result with the screen they expect to come
        // back.
        return (T) closed();
    }

    /** The top screen has finished: it goes and the screens below it come back in turn. */
    static Activity closed() {
        // Each pass pops one finished screen: it is paused, the one below is restarted and
        // resumed, and only then is the old top stopped and destroyed, as Android does.
        do {
            ActivityController<? extends Activity> top = screens.pop();
            // A top that has not finished fails here, so closed must follow something that
            // finishes the top screen.
            assertTrue(top.get().isFinishing());
            top.pause();
            screens.peek().restart().resume();
            top.stop().destroy();
            idle();
        } while (screens.peek().get().isFinishing());
        // The first screen still running is returned.
        return screens.peek().get();
    }

    static void click(Activity activity, int id) {
        // Idling after the click lets the click's posted work run before the next check.
        activity.findViewById(id).performClick();
        idle();
    }

    static String text(Activity activity, int id) {
        // getText is turned into a String so it can be compared with a String literal.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsListShowsTheChartStateAndOpensEachScreen() throws Exception {
        SettingsMainActivity settings = startSettings();
        // The defaults are read from each Settings row's sub text; a fresh start has one saved
        // entry, hence "1 Saved Settings" below.
        assertEquals("Current Time", subtext(settings, "Date and Time"));
        assertEquals("Current Location", subtext(settings, "Location"));
        assertEquals("Horizon", subtext(settings, "Coordinates"));
        assertEquals("12 hour (AM/PM)", subtext(settings, "Formats"));
        assertEquals("Mag 4.8", subtext(settings, "Stars"));
        assertEquals("Traditional", subtext(settings, "Constellations"));
        assertEquals("1 Saved Settings", subtext(settings, "Save and Restore Settings"));
        assertTrue(openRow(settings, R.id.mainSettings_mainList, "Deep Sky") instanceof SettingsDeepSkyActivity);
        // Back from Deep Sky returns the same Settings instance, not a new one.
        assertSame(settings, back());
        assertTrue(openRow(settings, R.id.mainSettings_mainList, "Equipment") instanceof SettingsScopeEquipmentActivity);
    }

    @Test
    public void gridAndReferenceDrawTheChosenGrid() throws Exception {
        SettingsMainActivity settings = startSettings();
        // The row has no sub text while no grid is drawn.
        assertEquals("", subtext(settings, "Grid and Reference"));
        Activity grids = openRow(settings, R.id.mainSettings_mainList, "Grid and Reference");
        // In the default state the ecliptic choice is not shown on this screen.
        assertFalse(grids.findViewById(R.id.settingsGridsAndReference_withEclipticCoords).isShown());
        // The equatorial grid and the meridian line are both turned on before going back.
        click(grids, R.id.settingsGridsAndReference_withEquatorialCoords);
        click(grids, R.id.settingsGridsAndReference_showMeridianLine);
        back();
        assertEquals("Equatorial Grid", subtext(settings, "Grid and Reference"));
        assertTrue(SkyChart.getDrawMeridianLine());
        Activity again = openRow(settings, R.id.mainSettings_mainList, "Grid and Reference");
        click(again, R.id.settingsGridsAndReference_showGrid);
        // Turning the grid off disables the coordinate choices under it.
        assertFalse(again.findViewById(R.id.settingsGridsAndReference_withEquatorialCoords).isEnabled());
        back();
        assertEquals("Off", subtext(settings, "Grid and Reference"));
    }

    /** Types into a field as a user does: the field takes focus (Robolectric's window is told), gets the text, keeps focus. */
    static void type(Activity activity, int id, String text) {
        // Robolectric tracks the window's focus separately, so setCurrentFocus is called as well
        // as requestFocus.
        TextView field = activity.findViewById(id);
        field.requestFocus();
        shadowOf(activity).setCurrentFocus(field);
        field.setText(text);
        // Idling lets work posted by text watchers run.
        idle();
    }

    @Test
    public void coordinatesSwitchToEquatorialAndTakeATypedCentre() throws Exception {
        SettingsMainActivity settings = startSettings();
        Activity coords = openRow(settings, R.id.mainSettings_mainList, "Coordinates");
        click(coords, R.id.settingsCoordinates_equatorialCoords);
        // After the switch, the first field is labelled as right ascension.
        assertTrue(text(coords, R.id.settingsCoordinates_azimuthLabel).startsWith("RA ("));
        type(coords, R.id.settingsCoordinates_azimuthTF, "5h 35m 17s");
        type(coords, R.id.settingsCoordinates_altitudeTF, "-5 23 28");
        ((TextView) coords.findViewById(R.id.settingsCoordinates_altitudeTF)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The centre is held in radians. 5h 35m 17s is 5 + 35/60 + 17/3600 = 5.588 hours, and at
        // 15 degrees an hour that gives 83.82 degrees.
        assertEquals(83.82, Math.toDegrees(SkyChart.getCenterLongitude()), 0.01);
        // "-5 23 28" reads as degrees, minutes and seconds: -(5 + 23/60 + 28/3600) = -5.391
        // degrees.
        assertEquals(-5.391, Math.toDegrees(SkyChart.getCenterLatitude()), 0.001);
        // The field is rewritten in the screen's own format, with two-digit hours and tenths of a
        // second.
        assertEquals("05h 35m 17.0s", text(coords, R.id.settingsCoordinates_azimuthTF));
        back();
        assertEquals("Equatorial", subtext(settings, "Coordinates"));
    }

    @Test
    public void aCentreThatIsNoAngleIsRefused() throws Exception {
        SettingsMainActivity settings = startSettings();
        Activity coords = openRow(settings, R.id.mainSettings_mainList, "Coordinates");
        // The shown value and the engine's centre are recorded before the bad input so that both
        // can be checked as unchanged.
        String altitude = text(coords, R.id.settingsCoordinates_altitudeTF);
        double centre = SkyChart.getCenterLatitude();
        type(coords, R.id.settingsCoordinates_altitudeTF, "high up");
        ((TextView) coords.findViewById(R.id.settingsCoordinates_altitudeTF)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Text that is not an angle is not kept: the field goes back to its old value and the
        // centre stays within 1e-9.
        assertEquals(altitude, text(coords, R.id.settingsCoordinates_altitudeTF));
        assertEquals(centre, SkyChart.getCenterLatitude(), 1e-9);
    }

    @Test
    public void precessionToAFixedEpoch() throws Exception {
        SettingsMainActivity settings = startSettings();
        Activity precession = openRow(settings, R.id.mainSettings_mainList, "Precession");
        // The epoch field is disabled while the current epoch is in use.
        assertFalse(precession.findViewById(R.id.settingsPrecession_epochTF).isEnabled());
        // This click turns the current epoch off, which enables the field.
        click(precession, R.id.settingsPrecession_useCurrentEpoch);
        type(precession, R.id.settingsPrecession_epochTF, "1950");
        // Refraction is on by default, so this click turns it off.
        click(precession, R.id.settingsPrecession_refraction);
        back();
        // The sub text shows the fixed epoch with one decimal.
        assertEquals("1950.0", subtext(settings, "Precession"));
        assertFalse(SkyChart.getRefraction());
        Activity coords = openRow(settings, R.id.mainSettings_mainList, "Coordinates");
        click(coords, R.id.settingsCoordinates_equatorialCoords);
        // The equatorial label then carries the fixed epoch.
        assertEquals("RA (1950.0)", text(coords, R.id.settingsCoordinates_azimuthLabel));
    }

    @Test
    public void formatsChangeTheChartsDateAndTime() throws Exception {
        SettingsMainActivity settings = startSettings();
        Activity formats = openRow(settings, R.id.mainSettings_mainList, "Formats");
        click(formats, R.id.settingsFormats_time24Hour);
        click(formats, R.id.settingsFormats_timeHHMMSS);
        click(formats, R.id.settingsFormats_dateYYYYMMDD);
        back();
        // Only the time format appears in the sub text.
        assertEquals("24 hour", subtext(settings, "Formats"));
        // Done finishes Settings, and closed brings the main chart back.
        click(settings, R.id.doneTitleBar_doneButton);
        Activity main = closed();
        // The label must be three word characters, a space, a four-digit year with slashes, and a
        // 24-hour time with seconds; the label itself is the failure message.
        assertTrue(text(main, R.id.dateTimeLabel), text(main, R.id.dateTimeLabel).matches("\\w{3} \\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void appearanceReachesTheMainChart() throws Exception {
        SettingsMainActivity settings = startSettings();
        Activity appearance = openRow(settings, R.id.mainSettings_mainList, "Appearance");
        click(appearance, R.id.settingsAppearance_inverseMonochromeChart);
        click(appearance, R.id.settingsAppearance_showFPS);
        click(appearance, R.id.settingsAppearance_preventSleep);
        back();
        // Only the chart style appears in the row's sub text.
        assertEquals("Inverse Monochrome Chart", subtext(settings, "Appearance"));
        click(settings, R.id.doneTitleBar_doneButton);
        Activity main = closed();
        assertEquals(View.VISIBLE, main.findViewById(R.id.fpsLabel).getVisibility());
        // A non-zero AND with the flag shows that keep-screen-on is set on the main window.
        assertNotEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void horizonPanoramasComeFromTheExpansionDataAndTheUsersFolder() throws Exception {
        SettingsMainActivity settings = startSettings();
        // A PNG and a text file are written into the panoramas folder before the screen opens.
        File folder = Utility.panoramasDir();
        try (FileOutputStream out = new FileOutputStream(new File(folder, "My Backyard.png"))) {
            // An 8 by 2 bitmap is enough to produce a valid PNG file.
            Bitmap.createBitmap(8, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The text file sits in the same folder but must not be offered as a choice.
        Files.write(new File(folder, "notes.txt").toPath(), "not a picture".getBytes());
        Activity horizon = openRow(settings, R.id.mainSettings_mainList, "Horizon and Sky");
        ViewGroup panoramas = horizon.findViewById(R.id.settingsHorizonAndSky_panoramaGroup);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < panoramas.getChildCount(); i++)
            names.append(((TextView) panoramas.getChildAt(i)).getText()).append(';');
        // The five built-in choices come first, then the user's file, named without its extension.
        assertEquals("Beaver Lake;Great Meadow;Mauna Kea;Uluru;Yerba Buena;My Backyard;", names.toString());
        // Child 5 is the sixth choice, the user's picture.
        panoramas.getChildAt(5).performClick();
        // The texture path starts with a ${Documents} placeholder instead of the folder's real
        // path.
        assertEquals("${Documents}/My Backyard.png", SkyChart.getHorizonTexture());
        click(horizon, R.id.settingsHorizonAndSky_asOpaqueArea);
        back();
        assertEquals("Opaque", subtext(settings, "Horizon and Sky"));
        horizon = openRow(settings, R.id.mainSettings_mainList, "Horizon and Sky");
        panoramas = horizon.findViewById(R.id.settingsHorizonAndSky_panoramaGroup);
        // Reopened, the screen still shows the user's picture checked.
        assertTrue(((RadioButton) panoramas.getChildAt(5)).isChecked());
    }

    @Test
    public void solarSystemShowsWhatIsDrawnAndUpdatesOrbitalElements() throws Exception {
        SettingsMainActivity settings = startSettings();
        // The sub text names how planets are drawn.
        assertEquals("Surfaces", subtext(settings, "Solar System"));
        Activity solar = openRow(settings, R.id.mainSettings_mainList, "Solar System");
        // Turning surfaces off changes the sub text to Phases.
        click(solar, R.id.settingsSolarSystem_withSurfaces);
        click(solar, R.id.settingsSolarSystem_updateOrbitalElements);
        // The result alert and the last-update label are checked only after
        // Phone.waitForBackgroundWork returns.
        Phone.waitForBackgroundWork("orbital elements update");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update Results", shadowOf(alert).getTitle().toString());
        assertTrue(text(solar, R.id.settingsSolarSystem_lastUpdateTime).startsWith("Last Updated: "));
        back();
        assertEquals("Phases", subtext(settings, "Solar System"));
    }

    @Test
    public void starsOffAndOn() throws Exception {
        SettingsMainActivity settings = startSettings();
        Activity stars = openRow(settings, R.id.mainSettings_mainList, "Stars");
        click(stars, R.id.settingsStars_showStars);
        // With stars off, the names and magnitude controls are disabled.
        assertFalse(stars.findViewById(R.id.settingsStars_showNames).isEnabled());
        assertFalse(stars.findViewById(R.id.settingsStars_setMagnitudeLimit).isEnabled());
        back();
        assertEquals("Off", subtext(settings, "Stars"));
        stars = openRow(settings, R.id.mainSettings_mainList, "Stars");
        click(stars, R.id.settingsStars_showStars);
        // Show names was on, so this click turns star names off, which disables proper names.
        click(stars, R.id.settingsStars_showNames);
        assertFalse(stars.findViewById(R.id.settingsStars_showProperNames).isEnabled());
        back();
        // With stars back on, the sub text returns to the default magnitude.
        assertEquals("Mag 4.8", subtext(settings, "Stars"));
        assertFalse(SkyChart.getDrawStarLabels());
    }

    @Test
    public void deepSkyTypeFilters() throws Exception {
        SettingsMainActivity settings = startSettings();
        Activity deepSky = openRow(settings, R.id.mainSettings_mainList, "Deep Sky");
        click(deepSky, R.id.settingsDeepSky_showGalaxies);
        click(deepSky, R.id.settingsDeepSky_showDarkNebulae);
        back();
        // Turning galaxies off clears all three galaxy kinds in the engine, while open clusters
        // stay on.
        assertFalse(SkyChart.getDrawSpiralGalaxies() || SkyChart.getDrawEllipticalGalaxies() || SkyChart.getDrawIrregularGalaxies());
        assertFalse(SkyChart.getDrawDarkNebulae());
        assertTrue(SkyChart.getDrawOpenClusters());
        // While some types are still shown, the sub text shows the deep sky magnitude limit.
        assertEquals("Mag 7.2", subtext(settings, "Deep Sky"));
        deepSky = openRow(settings, R.id.mainSettings_mainList, "Deep Sky");
        // Turning all objects off makes the row read Off.
        click(deepSky, R.id.settingsDeepSky_showObjects);
        back();
        assertEquals("Off", subtext(settings, "Deep Sky"));
    }

    @Test
    public void milkyWayStyle() throws Exception {
        SettingsMainActivity settings = startSettings();
        assertEquals("Realistic", subtext(settings, "Milky Way"));
        Activity milkyWay = openRow(settings, R.id.mainSettings_mainList, "Milky Way");
        // The default style is Realistic, and the H-alpha choice is not shown.
        assertFalse(milkyWay.findViewById(R.id.settingsMilkyWay_asHAlphaImage).isShown());
        click(milkyWay, R.id.settingsMilkyWay_asFilledArea);
        back();
        assertEquals("Filled", subtext(settings, "Milky Way"));
    }

    @Test
    public void constellationLines() throws Exception {
        SettingsMainActivity settings = startSettings();
        Activity constellations = openRow(settings, R.id.mainSettings_mainList, "Constellations");
        // The first click turns traditional outlines off; the next two turn on modern outlines and
        // boundaries.
        click(constellations, R.id.settingsConstellations_asTraditionalOutlines);
        click(constellations, R.id.settingsConstellations_asModernOutlines);
        click(constellations, R.id.settingsConstellations_asOfficialBoundries);
        click(constellations, R.id.settingsConstellations_showNames);
        // With names off, the abbreviations choice is disabled.
        assertFalse(constellations.findViewById(R.id.settingsConstellations_useAbbreviations).isEnabled());
        back();
        // The sub text joins the drawn kinds with '+'.
        assertEquals("Modern+Boundaries", subtext(settings, "Constellations"));
        assertFalse(SkyChart.getDrawConstellationLabels());
    }

    /** Drags the seek bar of a live-adjust screen to a fraction of its width. */
    static void drag(Activity liveAdjust, float fraction) {
        SeekBar bar = liveAdjust.findViewById(R.id.liveAdjust_seekBar);
        // x is measured from the bar's left edge and spans only the track between the paddings:
        // with a width of 200 and 10 padding on each side, 0.5 gives 10 + 0.5 × 180 = 100.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long t = SystemClock.uptimeMillis();
        // The touch goes down and up at the same point, 50 ms apart, at half the bar's height,
        // with metaState 0.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        // Idling lets the bar's listeners update the label and the engine.
        idle();
    }

    @Test
    public void liveAdjustSetsTheStarMagnitudeLimit() throws Exception {
        SettingsMainActivity settings = startSettings();
        Activity stars = openRow(settings, R.id.mainSettings_mainList, "Stars");
        Activity live = open(stars.findViewById(R.id.settingsStars_setMagnitudeLimit));
        assertEquals("Star Magnitude Limit:", text(live, R.id.liveAdjust_propertyNameLabel));
        // The label shows the default limit with one decimal.
        assertEquals("4.8", text(live, R.id.liveAdjust_propertyValueLabel));
        drag(live, 0.5f);
        String value = text(live, R.id.liveAdjust_propertyValueLabel);
        assertNotEquals("4.8", value);
        // Label and engine agree to one decimal, compared with the same %.1f format.
        assertEquals(value, String.format("%.1f", SkyChart.getStarMagnitudeLimit()));
        back();
        // The Stars screen's button shows the new value in parentheses after three spaces.
        assertEquals("Magnitude Limit   (" + value + ")", text(stars, R.id.settingsStars_setMagnitudeLimit));
        back();
        // The Settings row then shows "Mag " followed by the same value.
        assertEquals("Mag " + value, subtext(settings, "Stars"));
    }

    @Test
    public void settingsSurviveARestart() throws Exception {
        SettingsMainActivity settings = startSettings();
        // Three settings move away from their defaults: stars off, 24-hour time and the Telrad
        // display.
        click(openRow(settings, R.id.mainSettings_mainList, "Stars"), R.id.settingsStars_showStars);
        back();
        click(openRow(settings, R.id.mainSettings_mainList, "Formats"), R.id.settingsFormats_time24Hour);
        back();
        click(openRow(settings, R.id.mainSettings_mainList, "Display"), R.id.settingsScopeDisplay_telradOn);
        back();
        click(settings, R.id.doneTitleBar_doneButton);
        // closed returns with the main chart as the only screen left in the deque.
        closed();
        // The app ends (the engine's memory with it) and the user starts it again.
        screens.pop().pause().stop().destroy();
        // The chart engine's state is reset, so the next start has to read the settings back.
        ShadowSkyChart.reset();
        settings = startSettings();
        // All three changes are back after the new start.
        assertEquals("Off", subtext(settings, "Stars"));
        assertEquals("24 hour", subtext(settings, "Formats"));
        assertEquals("Telrad", subtext(settings, "Display"));
    }

    @Test
    public void liveAdjustMagnifiesPlanetsOnALogScale() throws Exception {
        SettingsMainActivity settings = startSettings();
        Activity solar = openRow(settings, R.id.mainSettings_mainList, "Solar System");
        Activity live = open(solar.findViewById(R.id.settingsSolarSystem_planetMagnification));
        // The magnification starts at 1x.
        assertEquals("1x", text(live, R.id.liveAdjust_propertyValueLabel));
        drag(live, 0.5f);
        // Half the bar gives 100x, and the engine value may differ from it by up to 1.
        assertEquals("100x", text(live, R.id.liveAdjust_propertyValueLabel));
        assertEquals(100, SkyChart.getPlanetMagnification(), 1);
        back();
        // The button shows the value in parentheses after three spaces.
        assertEquals("Set Planet Magnification   (100x)", text(solar, R.id.settingsSolarSystem_planetMagnification));
    }

    @Test
    public void locationAndHorizonCannotBeChangedInOrbitMode() throws Exception {
        // startSettings is not used here because orbit mode has to be turned on before Settings
        // opens.
        screens.clear();
        screens.push(Phone.startMainChart());
        click(screens.peek().get(), R.id.toolbar_orbit);
        // Five seconds of looper time let the delayed work started by the orbit tap run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        SettingsMainActivity settings = open(screens.peek().get().findViewById(R.id.toolbar_settings));
        AdapterView<?> list = settings.findViewById(R.id.mainSettings_mainList);
        // The rows are tapped directly because in orbit mode they start no screen, and openRow
        // would fail.
        list.performItemClick(null, position(list.getAdapter(), "Location"), 0);
        idle();
        assertEquals("Location settings cannot be changed while in Orbit mode.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        list.performItemClick(null, position(list.getAdapter(), "Horizon and Sky"), 0);
        idle();
        assertEquals("Horizon settings cannot be changed while in Orbit mode.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Neither tap started a screen; each one only raised an alert.
        assertNull(shadowOf(settings).getNextStartedActivity());
    }
}
