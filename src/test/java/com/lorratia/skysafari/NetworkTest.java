/*
 * Robolectric tests of the network-backed paths at start-up and in settings: the manual
 * orbital-element update in the Solar System settings, the weekly automatic update keyed on a
 * stored timestamp, a one-time announcement, the retry offered when the expansion-data download
 * fails, and a licence refusal that depends on the device's manufacturer. Background work is
 * awaited through Phone.waitForBackgroundWork. Outcomes are read from the latest alert dialog, or
 * from the count of shown dialogs with a given title, through the two static helpers at the end,
 * which other tests in the package can also call.
 */
package com.lorratia.skysafari;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.TextView;
import com.eldarix.stellaaccess.device.Phone;
import java.io.File;
import java.net.ServerSocket;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    @Test
    public void solarSystemUpdateCountsTheServedElements() throws Exception {
        // Opens Settings from the toolbar and then its Solar System row, using the helpers in
        // HelpTest.
        Activity settings = HelpTest.open(Phone.startMainChart().get(), R.id.toolbar_settings);
        Activity solarSystem = HelpTest.tapRow(settings, R.id.mainSettings_mainList, "Solar System");
        Button update = solarSystem.findViewById(R.id.settingsSolarSystem_updateOrbitalElements);
        CharSequence caption = update.getText();
        update.performClick();
        // While the update runs the button shows its busy caption; when the update is done the
        // original caption is back.
        assertEquals("Updating Data...", update.getText().toString());
        Phone.waitForBackgroundWork("orbital elements update");
        // the served files hold 5 asteroids, 3 comets and 3 two-line satellite element sets
        AlertDialog results = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update Results", shadowOf(results).getTitle().toString());
        assertEquals("5 asteroids, 3 comets, and 3 satellites were updated.", shadowOf(results).getMessage().toString());
        assertEquals(caption, update.getText());
        assertTrue(((TextView) solarSystem.findViewById(R.id.settingsSolarSystem_lastUpdateTime)).getText().toString().startsWith("Last Updated: "));
    }

    @Test
    public void elementsAreFetchedAtStartOnceAWeek() throws Exception {
        SkySafariActivity main = Phone.startMainChart().get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        double now = AstroLib.AACurrentUTC();
        // The first start fetches elements and stores the current UTC, compared within 0.01 of a
        // day.
        assertEquals(now, Double.parseDouble(prefs.getString(SkySafariActivity.LAST_ORBIT_UPDATE_TIME_KEY, "0")), 0.01);

        // A stamp six days old is left untouched by the next start, so no fetch ran.
        String sixDaysAgo = String.valueOf(now - 6);
        prefs.edit().putString(SkySafariActivity.LAST_ORBIT_UPDATE_TIME_KEY, sixDaysAgo).commit();
        Phone.startMainChart();
        assertEquals(sixDaysAgo, prefs.getString(SkySafariActivity.LAST_ORBIT_UPDATE_TIME_KEY, null));

        // A stamp eight days old makes the next start fetch again and store the time afresh.
        prefs.edit().putString(SkySafariActivity.LAST_ORBIT_UPDATE_TIME_KEY, String.valueOf(now - 8)).commit();
        Phone.startMainChart();
        assertEquals(now, Double.parseDouble(prefs.getString(SkySafariActivity.LAST_ORBIT_UPDATE_TIME_KEY, "0")), 0.01);
    }

    @Test
    public void announcementIsShownOnce() throws Exception {
        SkySafariActivity main = Phone.startMainChart().get();
        AlertDialog announcement = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("New orbital elements", shadowOf(announcement).getTitle().toString());
        assertEquals("Orbital elements of asteroids, comets and satellites are now updated every week.",
                shadowOf(announcement).getMessage().toString());
        // View opens the announcement's page with an ACTION_VIEW intent.
        Phone.clickButton(announcement, "View");
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://news.app-vendor.example/announcements/stellaaccess/android/elements.html", browser.getDataString());

        // A second start must not show it again, so exactly one dialog with this title has been
        // shown in this test.
        Phone.startMainChart();
        assertEquals(1, shownWithTitle("New orbital elements"));
    }

    @Test
    public void failedExpansionDownloadOffersRetry() throws Exception {
        Phone.startMainChart();
        // the expansion data is gone and its server can't be reached
        new File(Environment.getExternalStorageDirectory(), "Android/obb/com.eldarix.stellaaccess/" + AssetUpdater.expansionName).delete();
        String serverPort = System.getProperty("https.proxyPort");
        // Port 0 picks a free port, and the socket is closed when the block ends, leaving a port
        // with no listener; set as the https proxy port, it makes the download fail.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            Phone.launch();
            Phone.clickButton(latestWithTitle("Download Needed"), "Download Now");
            Phone.waitForBackgroundWork("expansion data download");
            AlertDialog failure = latestWithTitle("Download Failure");
            // The failure dialog offers Exit as its negative button.
            assertEquals("Exit", failure.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
            Phone.clickButton(failure, "Retry");
            // Retry asks again, so the download prompt has now been shown twice.
            assertEquals(2, shownWithTitle("Download Needed"));
        } finally {
            // Restores the proxy port even when an assertion fails, so later tests can still reach
            // the server.
            System.setProperty("https.proxyPort", serverPort);
        }
    }

    /**
     * The app reads the device's maker once per process (CommonActivity's class initializer): this
     * test gets a process of its own (a distinct configuration gives it a sandbox of its own), on an
     * Amazon device. The manifest makes no debuggable build, so the Kindle check runs, 5 s after start.
     */
    @Test
    @Config(instrumentedPackages = "com.amazon.drm")
    public void amazonDeviceRefusesAnUnverifiedLicence() throws Exception {
        ShadowBuild.setManufacturer("Amazon");
        Phone.startMainChart();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // After the five seconds the refusal is the latest alert, offers Exit as its neutral
        // button and is still showing.
        AlertDialog refusal = latestWithTitle("License Verification Failed");
        assertTrue(shadowOf(refusal).getMessage().toString().contains("You must purchase the app on the Amazon Store"));
        assertEquals("Exit", refusal.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        assertTrue(refusal.isShowing());
    }

    /**
     * Asserts the latest alert's title before returning it, so a caller never clicks a button of
     * the wrong dialog.
     */
    static AlertDialog latestWithTitle(String title) {
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(latest).getTitle().toString());
        return latest;
    }

    /**
     * Counts every alert dialog shown so far in the test whose title has the same text;
     * contentEquals compares the CharSequence title by its characters.
     */
    static int shownWithTitle(String title) {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && title.contentEquals(shadowOf((AlertDialog) d).getTitle())) {
                n++;
            }
        }
        return n;
    }
}
