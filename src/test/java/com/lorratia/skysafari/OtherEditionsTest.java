/*
 * Robolectric tests that start each screen of the other editions directly from its class and check
 * what the screen shows, starts or saves. Every test first starts the main chart through Phone.
 * Background work is awaited by name through Phone, and dialogs are read from Robolectric's record
 * of the latest one shown. Settings screens are paused, as the system does when they are left, and
 * the stored values are then read back into a fresh Settings through savedSettings. Satellite
 * settings screens run inside asSatelliteEdition, which sets the shared static IS_SAT_APP flag for
 * the screen's life and clears it afterwards.
 */
package com.lorratia.skysafari;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.eldarix.stellaaccess.device.Phone;
import java.io.File;
import java.time.Duration;
import java.time.Instant;
import java.util.function.Predicate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Screens of the other editions, started directly as their editions start them. */
@RunWith(RobolectricTestRunner.class)
public class OtherEditionsTest {

    /** The position of the list row showing this text. */
    private static int row(ListView list, String text) {
        // Each row's view is built straight from the adapter rather than taken from the list's
        // children, so the search does not depend on the list having been laid out; the first row
        // whose text matches exactly wins.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            // A plain TextView row is its own label; any other row is searched for the main-text
            // id of each known row layout, and the search stops at the first id found.
            TextView t = v instanceof TextView ? (TextView) v : null;
            for (int id : new int[] { R.id.mainSettingsRow_mainText, R.id.simpleCheckedRow_mainText, R.id.simpleDisclosureRow_mainText }) {
                if (t == null) {
                    t = v.findViewById(id);
                }
            }
            // contentEquals compares against the CharSequence itself, so styled text matches on
            // its characters alone; a row that has none of the ids is skipped.
            if (t != null && text.contentEquals(t.getText())) {
                return i;
            }
        }
        // No row matched, so the test fails with the text it was looking for.
        throw new AssertionError("no row " + text);
    }

    /**
     * Reads back what the screen stored: a fresh Settings filled from the stored defaults, not the
     * screen's own in-memory copy.
     */
    private static Settings savedSettings(Activity a) {
        Settings s = new Settings(a, false);
        s.readFromDefaults();
        return s;
    }

    /**
     * Runs a satellite edition's settings screen: Settings reads and writes that edition's keys only
     * when IS_SAT_APP is set, so the flag is set for the screen's life, as in that edition.
     */
    private static void asSatelliteEdition(Runnable screen) {
        CommonActivity.IS_SAT_APP = true;
        try {
            screen.run();
        } finally {
            CommonActivity.IS_SAT_APP = false;
        }
    }

    /** SW.x.skyWeek: this week's events are downloaded, unpacked and shown. */
    @Test
    public void skyWeekShowsThisWeeksEvents() throws Exception {
        Phone.startMainChart();
        // the phone's clock shows today's date (Robolectric's starts at 1970): the update check is due
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        // setup() takes the activity through create, start and resume, and the download starts
        // from there.
        SkyWeekActivity skyWeek = Robolectric.buildActivity(SkyWeekActivity.class).setup().get();
        // The download runs off the main thread, so the test waits for it to finish before it
        // looks for the unpacked file.
        Phone.waitForBackgroundWork("SkyWeek download");
        File events = new File(skyWeek.getExternalFilesDir(null), "CurrentWeekAndroid/Events.html");
        assertTrue(events.isFile());
        WebView web = skyWeek.findViewById(R.id.webview);
        // The page is loaded from the unpacked file, with a stylesheet parameter appended to the
        // file URL.
        assertEquals("file://" + events.getPath() + "?cssfile=Onyx.css", shadowOf(web).getLastLoadedUrl());
    }

    /** P.x.pluto: the home page and the announcement; a settings link opens the chart on it. */
    @Test
    public void plutoBrowserOpensASettingsLink() throws Exception {
        Phone.startMainChart();
        PlutoBrowserActivity pluto = Robolectric.buildActivity(PlutoBrowserActivity.class).setup().get();
        WebView web = pluto.findViewById(R.id.webview);
        // The home page is loaded on creation; the announcement arrives later from background work
        // and is shown as a dialog.
        assertEquals("http://webapp.example/", shadowOf(web).getLastLoadedUrl());
        Phone.waitForBackgroundWork("announcement");
        assertEquals("New Horizons", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // A true result means the web view leaves this link to the app, which downloads the
        // settings file instead of loading it as a page.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://webapp.example/flyby/PlutoFlyby.skyset"));
        Phone.waitForBackgroundWork("settings download");
        // The download ends by starting the chart with the ViewSettingsMode extra set and with the
        // downloaded file as its data, and that file must not be empty.
        Intent chart = shadowOf(pluto).getNextStartedActivity();
        assertEquals(SkySafariActivity.class.getName(), chart.getComponent().getClassName());
        assertTrue(chart.getBooleanExtra("ViewSettingsMode", false));
        assertTrue(new File(chart.getData().getPath()).length() > 0);
    }

    /** S.x.satSearch: the satellite lists by section; a list opens in the list screen. */
    @Test
    public void satelliteSearchOpensAList() throws Exception {
        Phone.startMainChart();
        SearchActivitySat search = Robolectric.buildActivity(SearchActivitySat.class).setup().get();
        ListView list = search.findViewById(R.id.editableList_mainList);
        // The row is found by its text, so the test does not depend on the order of the sections.
        int row = row(list, "Space Stations");
        shadowOf(list).performItemClick(row);
        Phone.waitForBackgroundWork("list search");
        Intent shown = shadowOf(search).getNextStartedActivity();
        assertEquals(ObjectListActivity.class.getName(), shown.getComponent().getClassName());
        // The list screen receives the row that was clicked; the -1 default makes the assertion
        // fail if the extra is missing.
        assertEquals(row, shown.getIntExtra(SearchActivitySat.SEARCH_ROW, -1));
        assertNotNull(shown.getParcelableExtra("ObjectList"));
    }

    /** ST.x.satMain: the rows with their values; Auto DST goes to the chart; a row opens its screen. */
    @Test
    public void satelliteSettingsMain() throws Exception {
        Phone.startMainChart();
        ActivityController<SettingsMainActivitySat> c = Robolectric.buildActivity(SettingsMainActivitySat.class).setup();
        SettingsMainActivitySat main = c.get();
        ListView list = main.findViewById(R.id.mainSettings_mainList);
        View alerts = list.getAdapter().getView(row(list, "Scheduled Alerts"), null, list);
        // The alerts row summarises the schedule in its subtext; with nothing scheduled it reads
        // No Alerts.
        assertEquals("No Alerts", ((TextView) alerts.findViewById(R.id.mainSettingsRow_subText)).getText().toString());
        // The label keeps its two leading spaces because row() matches text exactly; this row's
        // view is itself the checkbox.
        CheckBox autoDST = (CheckBox) list.getAdapter().getView(row(list, "  Auto Daylight Saving Time"), null, list);
        boolean wasAuto = SkyChart.doAutoDaylightTime();
        // Clicking flips the chart's setting directly, so the assertion expects the opposite of
        // whatever it was before.
        autoDST.performClick();
        assertEquals(!wasAuto, SkyChart.doAutoDaylightTime());
        shadowOf(list).performItemClick(row(list, "Alert Warning Time"));
        assertEquals(SettingsWarningTimesActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        c.pause();
    }

    /** ST.x.satViews: a control of each of the Sky, Orbit, Satellite and Ground view screens is saved. */
    @Test
    public void satelliteViewSettingsAreSaved() throws Exception {
        Phone.startMainChart();
        asSatelliteEdition(() -> {
            // Each line pairs a screen with one of its checkboxes and with the Settings getter
            // that should reflect that box once the screen is left.
            check(SettingsSkyViewActivity.class, R.id.settingsSateliteSafari_skyView_tiltToUseCompass, Settings::isTiltForCompass);
            check(SettingsOrbitViewActivity.class, R.id.settingsSateliteSafari_orbitView_showCities, Settings::isShowPlanetSurfaceFeaturesOrbit);
            check(SettingsSatelliteViewActivity.class, R.id.settingsSateliteSafari_satelliteView_showAtmosphere, Settings::isShowPlanetAtmospheresSat);
            check(SettingsGroundViewActivity.class, R.id.settingsSateliteSafari_groundView_showSatelliteNames, Settings::isShowSatelliteNamesGround);
        });
    }

    /** Ticks the screen's checkbox and leaves the screen: the saved settings hold the new state. */
    private static void check(Class<? extends Activity> screen, int checkBoxId, Predicate<Settings> saved) {
        ActivityController<? extends Activity> c = Robolectric.buildActivity(screen).setup();
        CheckBox box = c.get().findViewById(checkBoxId);
        // The box's starting state is read first, so the check holds whether or not the box
        // started ticked.
        boolean was = box.isChecked();
        box.performClick();
        // Pausing is what makes the screen store its settings before they are read back.
        c.pause();
        // The screen's class name labels the assertion, so a failure names the screen it came
        // from.
        assertEquals(screen.getSimpleName(), !was, saved.test(savedSettings(c.get())));
    }

    /** ST.x.satShown: Select None, then one group ticked: saved. */
    @Test
    public void satellitesShownAreSaved() throws Exception {
        Phone.startMainChart();
        asSatelliteEdition(() -> {
            ActivityController<SettingsSatellitesShownActivity> c = Robolectric.buildActivity(SettingsSatellitesShownActivity.class).setup();
            // Select None clears every group first, so afterwards only the group tapped next can
            // be on.
            c.get().findViewById(R.id.satellitesShown_selectNone).performClick();
            ListView list = c.get().findViewById(R.id.satellitesShown_mainList);
            int weather = row(list, "Weather");
            shadowOf(list).performItemClick(weather);
            // A new row view built from the adapter shows whether the click set the tick.
            View tick = list.getAdapter().getView(weather, null, list).findViewById(R.id.simpleCheckedRow_imageView);
            assertEquals(View.VISIBLE, tick.getVisibility());
            c.pause();
            boolean[] shown = savedSettings(c.get()).getSatellitesShown();
            // The tapped group is expected at index 9 of the saved flags, and indices 1 and 2 must
            // stay off after Select None.
            assertTrue(shown[9]);
            assertFalse(shown[1] || shown[2]);
        });
    }

    /** AL.x.warningTimes: the warning time picked is saved. */
    @Test
    public void warningTimeIsSaved() throws Exception {
        Phone.startMainChart();
        asSatelliteEdition(() -> {
            ActivityController<SettingsWarningTimesActivity> c = Robolectric.buildActivity(SettingsWarningTimesActivity.class).setup();
            RadioGroup group = c.get().findViewById(R.id.settingsWarningTimes_warningTimesGroup);
            // Eight choices are offered; the fourth (index 3) is clicked, and the test expects it
            // stored as 5.
            assertEquals(8, group.getChildCount());
            group.getChildAt(3).performClick();
            c.pause();
            assertEquals(5, savedSettings(c.get()).getWarningTime());
        });
    }

    /** AC.x.register: a new account is registered with the account server; the user is then logged in. */
    @Test
    public void registerLogsTheUserIn() throws Exception {
        Phone.startMainChart();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) register.findViewById(R.id.emailAddressTF)).setText("observer@example.com");
        ((EditText) register.findViewById(R.id.passwordTF)).setText("m31andromeda");
        ((EditText) register.findViewById(R.id.confirmPasswordTF)).setText("m31andromeda");
        register.findViewById(R.id.registerBtn).performClick();
        // idleFor runs the main-looper tasks due within the next 100 ms, including work the click
        // posts, before the registration in the background is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Phone.waitForBackgroundWork("the registration");
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Registration successful.  You are now logged in.", shadowOf(done).getMessage().toString());
        // Dismissing the dialog with OK finishes the screen, and by then the login state is
        // stored.
        Phone.clickButton(done, "OK");
        assertTrue(Utility.userLoggedIn(register));
        assertTrue(register.isFinishing());
    }

    /** AC.x.register: passwords that differ are refused before anything is sent. */
    @Test
    public void registerRefusesDifferentPasswords() throws Exception {
        Phone.startMainChart();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) register.findViewById(R.id.emailAddressTF)).setText("observer@example.com");
        ((EditText) register.findViewById(R.id.passwordTF)).setText("m31andromeda");
        ((EditText) register.findViewById(R.id.confirmPasswordTF)).setText("m31andromedA");
        register.findViewById(R.id.registerBtn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The refusal comes as a dialog with no background work to await, since nothing is sent,
        // and the user stays logged out.
        assertEquals("Your passwords do not match.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(Utility.userLoggedIn(register));
    }

    /** AC.x.forgot: the password reminder is requested from the account server. */
    @Test
    public void forgotPasswordIsSent() throws Exception {
        Phone.startMainChart();
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        ((EditText) forgot.findViewById(R.id.forgotEmailAddressTF)).setText("observer@example.com");
        forgot.findViewById(R.id.forgotSubmitBtn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The request runs in the background; only after it ends does the thank-you dialog appear.
        Phone.waitForBackgroundWork("the password request");
        AlertDialog sent = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Thank you. Your password has been sent to you.", shadowOf(sent).getMessage().toString());
        // Dismissing the confirmation with OK closes the screen.
        Phone.clickButton(sent, "OK");
        assertTrue(forgot.isFinishing());
    }
}
