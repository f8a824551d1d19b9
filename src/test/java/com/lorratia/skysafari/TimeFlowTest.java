/*
 * Robolectric tests cover how the main chart's time moves: real time, the time flow bar's step,
 * run, unit and multiplier controls, and the Date and Time settings screen. They also check the
 * daylight rule taken from a new location fix. Each test calls start for the chart and its
 * controller, clicks views by id, runs the main looper with idle, and reads the chart's date label
 * back through the SHOWN pattern. now and shownUTCMinutes convert between UTC and the chart's zone
 * using SkyChart's time zone, kept as a fraction of a day, and its daylight flag. savedSettings
 * leaves the chart paused, so it comes last in a test.
 */
package com.lorratia.skysafari;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.eldarix.stellaaccess.device.Phone;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The flow of time on the main chart (real time, the time flow bar) and Settings > Date and Time. */
@RunWith(RobolectricTestRunner.class)
public class TimeFlowTest {

    /**
     * Matches the chart's label, e.g. "Sun Dec 21, 2025 07:19 AM"; Locale.US fixes the day and
     * month names and the AM/PM marker.
     */
    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("EEE MMM dd, yyyy hh:mm a", Locale.US);

    private ActivityController<SkySafariActivity> controller;
    private SkySafariActivity main;

    private void start() throws Exception {
        controller = Phone.startMainChart();
        main = controller.get();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The date and time the main chart shows. */
    private LocalDateTime shownTime() {
        // Reads the label as the chart last drew it, so callers run idle first when the chart has
        // work pending.
        return LocalDateTime.parse(text(main, R.id.dateTimeLabel), SHOWN);
    }

    /** The time now on the chart's clock (its zone, and an hour more in daylight time). */
    private static LocalDateTime now() {
        // getTimeZone is a fraction of a day, so times 24 gives hours; e.g. -5/24 in daylight time
        // gives -5 + 1 = -4 hours, -240 minutes after rounding.
        double hours = SkyChart.getTimeZone() * 24 + (SkyChart.isDaylightTime() ? 1 : 0);
        // Truncated to whole minutes because the label shows no seconds.
        return LocalDateTime.now(ZoneOffset.UTC).plusMinutes(Math.round(hours * 60)).truncatedTo(ChronoUnit.MINUTES);
    }

    private static void assertNow(LocalDateTime shown) {
        LocalDateTime now = now();
        // The label may have been drawn just before a minute boundary that now has crossed, so one
        // minute earlier is also accepted.
        assertTrue(shown + " is not " + now, shown.equals(now) || shown.equals(now.minusMinutes(1)));
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        // Each click is followed by idle(0) so the work it posts has run before the test reads any
        // view.
        idle(0);
    }

    private String savedSettings() throws Exception {
        // Pausing makes the chart write [CurrentSettings].skyset; the controller stays paused
        // afterwards, so this is the last step of a test.
        controller.pause();
        return new String(Files.readAllBytes(new File(Utility.savedSettingsDir(), "[CurrentSettings].skyset").toPath()));
    }

    @Test
    public void realTimeKeepsTheChartOnTheCurrentTime() throws Exception {
        start();
        assertTrue(main.settings.isRealTime());
        // the chart was left half a day back
        main.setJulianDate(SkyChart.getJulianDate() - 0.5);
        assertNow(shownTime().plusHours(12));
        idle(1000);
        assertNow(shownTime());
    }

    @Test
    public void timeButtonShowsAndHidesTheTimeFlowBar() throws Exception {
        start();
        View bar = main.findViewById(R.id.timeFlowView);
        assertEquals(View.INVISIBLE, bar.getVisibility());
        // The scope panel is opened first to show that opening the time flow bar hides it.
        click(R.id.toolbar_scope);
        click(R.id.toolbar_timeflow);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.scopeControlView).getVisibility());
        assertEquals("1", text(main, R.id.timeflow_multiplier_button));
        click(R.id.toolbar_timeflow);
        assertEquals(View.INVISIBLE, bar.getVisibility());
        // Opened again before saving, so the saved file records the bar as visible.
        click(R.id.toolbar_timeflow);
        String saved = savedSettings();
        assertTrue(saved.contains("TimeFlowVisible = 1"));
    }

    @Test
    public void timeFlowButtonsStepRunAndReturnToNow() throws Exception {
        start();
        click(R.id.toolbar_timeflow);
        // Day is chosen as the unit, so each step and each run tick below moves one day.
        click(R.id.timeflow_day_button);
        LocalDateTime before = shownTime();
        click(R.id.timeflow_step_forward_button);
        assertFalse(main.settings.isRealTime());
        assertEquals(before.plusDays(1), shownTime());
        click(R.id.timeflow_step_back_button);
        click(R.id.timeflow_step_back_button);
        assertEquals(before.minusDays(1), shownTime());
        // run forward: a day every 50 ms, until the button is tapped again (about ten days in 500 ms)
        LocalDateTime runStart = shownTime();
        click(R.id.timeflow_flow_forward_button);
        idle(500);
        click(R.id.timeflow_flow_forward_button);
        LocalDateTime stopped = shownTime();
        // Whole-day steps keep the time of day; the range 9 to 10 allows for where the 500 ms
        // falls against the 50 ms ticks.
        assertEquals(runStart.toLocalTime(), stopped.toLocalTime());
        assertTrue(stopped.toString(), ChronoUnit.DAYS.between(runStart, stopped) >= 9 && ChronoUnit.DAYS.between(runStart, stopped) <= 10);
        // A further second with no change shows that the second tap stopped the run.
        idle(1000);
        assertEquals(stopped, shownTime());
        // Now restores real time, which the next second of idle must show as the current time.
        click(R.id.timeflow_now_button);
        assertTrue(main.settings.isRealTime());
        idle(1000);
        assertNow(shownTime());
    }

    @Test
    public void unitButtonsChooseTheTimeStep() throws Exception {
        start();
        click(R.id.toolbar_timeflow);
        click(R.id.timeflow_hour_button);
        LocalDateTime before = shownTime();
        click(R.id.timeflow_step_forward_button);
        assertEquals(before.plusHours(1), shownTime());
        // The chosen unit's button gets a tinted background and the others colour 0, fully
        // transparent.
        assertEquals(0x3000A8FF, ((ColorDrawable) main.findViewById(R.id.timeflow_hour_button).getBackground()).getColor());
        assertEquals(0, ((ColorDrawable) main.findViewById(R.id.timeflow_day_button).getBackground()).getColor());
        // TimeFlowIndex stores the chosen unit; 3 is what the hour button saves.
        assertTrue(savedSettings().contains("TimeFlowIndex = 3"));
    }

    @Test
    public void multiplierKeypadMultipliesTheStep() throws Exception {
        start();
        click(R.id.toolbar_timeflow);
        click(R.id.timeflow_day_button);
        click(R.id.timeflow_multiplier_button);
        // The keypad the multiplier button just opened; typing 1 then 2 builds 12, and its title
        // shows the step with the current unit.
        Dialog keypad = ShadowDialog.getLatestDialog();
        keypad.findViewById(R.id.numericKeyboard_1Button).performClick();
        keypad.findViewById(R.id.numericKeyboard_2Button).performClick();
        assertEquals("Time Step: 12 Days", ((TextView) keypad.findViewById(R.id.numericKeyboard_title)).getText().toString());
        keypad.findViewById(R.id.numericKeyboard_doneButton).performClick();
        idle(0);
        assertEquals(12f, main.settings.getTimeFlowMultiplier(), 0);
        LocalDateTime before = shownTime();
        click(R.id.timeflow_step_forward_button);
        assertEquals(before.plusDays(12), shownTime());
        // a step of only "." is no number: the keypad closes on a step of 1
        click(R.id.timeflow_multiplier_button);
        keypad = ShadowDialog.getLatestDialog();
        keypad.findViewById(R.id.numericKeyboard_DotButton).performClick();
        keypad.findViewById(R.id.numericKeyboard_doneButton).performClick();
        idle(0);
        // The button falls back to showing "1" and the setting to 1.
        assertEquals("1", text(main, R.id.timeflow_multiplier_button));
        assertEquals(1f, main.settings.getTimeFlowMultiplier(), 0);
    }

    /** Settings > Date and Time, reached from the main chart's Settings button (the chart pauses). */
    private ActivityController<? extends Activity> openDateAndTime() throws Exception {
        click(R.id.toolbar_settings);
        // Paused as a device would on leaving the chart; the chart's next started intent then
        // leads to the settings list.
        controller.pause();
        Intent intent = shadowOf(main).getNextStartedActivity();
        Activity settings = Robolectric.buildActivity(Phone.activityClass(intent), intent).setup().get();
        ListView list = (ListView) settings.findViewById(R.id.mainSettings_mainList);
        // Position 1 is the Date and Time row; a null view is enough to reach the list's item
        // click listener.
        list.performItemClick(null, 1, 1);
        intent = shadowOf(settings).getNextStartedActivity();
        // The controller is returned rather than the activity, so a test can pause this screen
        // before resuming the chart.
        ActivityController<? extends Activity> timeDate = Robolectric.buildActivity(Phone.activityClass(intent), intent).setup();
        idle(0);
        return timeDate;
    }

    /** Types into a date field and moves on to the next, as a user does. */
    private static void type(Activity a, int field, String value, int next) {
        EditText tf = (EditText) a.findViewById(field);
        // Focus moves in, the text is set, then focus moves to the next field, as when a user
        // leaves a field; the screen reads the value on that move.
        tf.requestFocus();
        tf.setText(value);
        a.findViewById(next).requestFocus();
        idle(0);
    }

    /** The time shown by the Date and Time screen, in minutes after midnight UTC. */
    private static int shownUTCMinutes(Activity a) {
        LocalDateTime t = LocalDateTime.parse(text(a, R.id.settingsTimeDate_timeLabel), SHOWN);
        // Subtracts the zone (a fraction of a day times 1440) and 60 more in daylight time; e.g.
        // 07:19 in a -5/24 zone without daylight time is 439 + 300 = 739 minutes, 12:19 UTC.
        return t.getHour() * 60 + t.getMinute() - (int) Math.round(SkyChart.getTimeZone() * 1440) - (SkyChart.isDaylightTime() ? 60 : 0);
    }

    @Test
    public void dateAndTimeFindsSunAndMoonRiseAndSet() throws Exception {
        start();
        ActivityController<? extends Activity> screen = openDateAndTime();
        Activity timeDate = screen.get();
        type(timeDate, R.id.settingsTimeDate_advancedTimeYearTF, "2025", R.id.settingsTimeDate_advancedTimeMonthTF);
        type(timeDate, R.id.settingsTimeDate_advancedTimeMonthTF, "12", R.id.settingsTimeDate_advancedTimeDayTF);
        type(timeDate, R.id.settingsTimeDate_advancedTimeDayTF, "21", R.id.settingsTimeDate_advancedTimeHourTF);
        // The label's day name and date show the three typed fields were taken.
        assertTrue(text(timeDate, R.id.settingsTimeDate_timeLabel), text(timeDate, R.id.settingsTimeDate_timeLabel).startsWith("Sun Dec 21, 2025"));
        // Philadelphia on 21 December 2025 (UTC): dawn 10:41, sunrise 12:19, sunset 21:39, dusk 23:16;
        // the Moon, a day and a half old, rises and sets a little after the Sun
        int[] expected = { 10 * 60 + 41, 12 * 60 + 19, 21 * 60 + 39, 23 * 60 + 16 };
        int[] buttons = { R.id.settingsTimeDate_timeDawnStart, R.id.settingsTimeDate_timeSunrise,
            R.id.settingsTimeDate_timeSunset, R.id.settingsTimeDate_timeDuskEnd,
            R.id.settingsTimeDate_timeMoonrise, R.id.settingsTimeDate_timeMoonset };
        // Each button sets the screen's time to its event, which is read back in UTC minutes
        // straight after the click.
        int[] shown = new int[buttons.length];
        for (int i = 0; i < buttons.length; i++) {
            timeDate.findViewById(buttons[i]).performClick();
            shown[i] = shownUTCMinutes(timeDate);
        }
        // Only the four Sun times have fixed values, each allowed 4 minutes either way.
        for (int i = 0; i < expected.length; i++)
            assertEquals(expected[i], shown[i], 4);
        // Moonrise must come within three hours after sunrise, and moonset within three hours
        // after sunset.
        assertTrue(shown[4] > shown[1] && shown[4] < shown[1] + 180);
        assertTrue(shown[5] > shown[2] && shown[5] < shown[2] + 180);
        // Choosing an event's time turns off Use Actual Time.
        assertFalse(((CheckBox) timeDate.findViewById(R.id.settingsTimeDate_useActualTime)).isChecked());
        // back on the chart, at the time of moonset
        screen.pause();
        controller.resume();
        assertEquals(text(timeDate, R.id.settingsTimeDate_timeLabel), text(main, R.id.dateTimeLabel));
    }

    @Test
    public void dateAndTimeStepsFieldsAndTakesAJulianDate() throws Exception {
        start();
        ActivityController<? extends Activity> screen = openDateAndTime();
        Activity timeDate = screen.get();
        EditText jd = (EditText) timeDate.findViewById(R.id.settingsTimeDate_julianDateTF);
        // Julian dates begin at noon, so the .5 fraction is midnight UTC.
        jd.setText("2460000.5");
        // The Done action on the keyboard is what makes the screen read the typed Julian date.
        jd.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle(0);
        assertEquals("2023", text(timeDate, R.id.settingsTimeDate_advancedTimeYearTF));
        assertEquals("2", text(timeDate, R.id.settingsTimeDate_advancedTimeMonthTF));
        // 7 PM the evening before in Philadelphia
        assertEquals("24", text(timeDate, R.id.settingsTimeDate_advancedTimeDayTF));
        assertEquals("UTC:  Sat Feb 25, 2023 00:00:00", text(timeDate, R.id.settingsTimeDate_UTC));
        // Greenwich sidereal time 10h 18m 25s, less 75.17 degrees of longitude
        assertEquals("Local Sidereal Time:  5h 17m 44s", text(timeDate, R.id.settingsTimeDate_localSiderealTime));
        // Searched inside the day row's group, since each row has a plus button with the same id.
        View dayPlus = timeDate.findViewById(R.id.settingsTimeDate_DayBtns).findViewById(R.id.advancedTime_PlusBtn);
        long down = SystemClock.uptimeMillis();
        // A down and up at the same instant is one tap: the day goes from 24 to 25 and the Julian
        // date rises by exactly 1, shown with six decimals.
        dayPlus.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        dayPlus.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals("25", text(timeDate, R.id.settingsTimeDate_advancedTimeDayTF));
        assertEquals("2460001.500000", text(timeDate, R.id.settingsTimeDate_julianDateTF));
    }

    @Test
    public void dateAndTimeNowAndAutomaticDaylightTime() throws Exception {
        start();
        ActivityController<? extends Activity> screen = openDateAndTime();
        Activity timeDate = screen.get();
        // July is typed so the date falls in daylight saving time under the automatic rule.
        type(timeDate, R.id.settingsTimeDate_advancedTimeMonthTF, "7", R.id.settingsTimeDate_advancedTimeDayTF);
        CheckBox autoDST = (CheckBox) timeDate.findViewById(R.id.settingsTimeDate_autoDST);
        assertTrue(autoDST.isChecked());
        assertEquals("(Currently Daylight Saving Time)", text(timeDate, R.id.settingsTimeDate_autoDSTLabel));
        autoDST.performClick();
        // Unticking clears the note and turns SkyChart's automatic daylight time off.
        assertEquals("", text(timeDate, R.id.settingsTimeDate_autoDSTLabel));
        assertFalse(SkyChart.doAutoDaylightTime());
        // standard time now, in the time shown and in the fields
        LocalDateTime shown = LocalDateTime.parse(text(timeDate, R.id.settingsTimeDate_timeLabel), SHOWN);
        // (h + 11) % 12 + 1 turns the 24-hour hour into the 12-hour field; e.g. 0 gives 12 and 13
        // gives 1.
        assertEquals(String.valueOf((shown.getHour() + 11) % 12 + 1), text(timeDate, R.id.settingsTimeDate_advancedTimeHourTF));
        // Now brings the screen back to the current time.
        timeDate.findViewById(R.id.settingsTimeDate_timeNow).performClick();
        shown = LocalDateTime.parse(text(timeDate, R.id.settingsTimeDate_timeLabel), SHOWN);
        assertNow(shown);
    }

    @Test
    public void travelSetsTheDaylightTimeRuleOfThePlace() throws Exception {
        start();
        // The rule is 1 after start; the Sydney fix must change what is saved.
        assertEquals(1, SkyChart.getDaylightTimeRule());
        // the phone's last fix is now in Sydney; the user comes back to the app
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location sydney = new Location(LocationManager.GPS_PROVIDER);
        sydney.setLatitude(-33.87);
        sydney.setLongitude(151.21);
        sydney.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, sydney);
        // The last GPS fix is read when the chart resumes, and idle(0) runs what the resume
        // posted.
        controller.pause().resume();
        idle(0);
        assertEquals("Current Location", text(main, R.id.locationLabel));
        // The label still says Current Location, so the place came from the fix, and the saved
        // rule is the one taken for it.
        assertTrue(savedSettings().contains("DaylightTimeRule = 30"));
    }
}
