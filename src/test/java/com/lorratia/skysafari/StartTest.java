/*
 * Robolectric tests drive the app's start-up on a simulated phone. They cover the launcher
 * screen's timed or touched hand-off to SkySafariActivity, the chart's first status labels and
 * toolbar, the documents folders made on first start, and the expansion-data download with its
 * wrong-size and no-Wi-Fi cases. They also check what pause saves and how Appearance settings and
 * sound effects reach the chart. Time only moves when a test calls idle, which advances the main
 * looper's clock so posted delays run. changeAppearance walks chart, settings list and Appearance
 * screen in the pause, stop, restart and resume order a device uses, and keeps the two settings
 * screens in fields for later checks.
 */
package com.lorratia.skysafari;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.eldarix.stellaaccess.device.Phone;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The start: splash, the main chart, the first-run download, pause and resume, title bars, sounds. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Relative to external storage; the download test and the wrong-size test both build the same
     * File from it, so they inspect the one data file.
     */
    private static final String OBB = "Android/obb/com.eldarix.stellaaccess/main.445.com.eldarix.stellaaccess.obb";

    /**
     * Set by each test that calls changeAppearance, which reads it to move the chart through its
     * lifecycle.
     */
    private ActivityController<SkySafariActivity> mainCtl;
    /**
     * Filled in by changeAppearance so a test can ask afterwards whether either screen is
     * finishing.
     */
    private Activity settingsScreen, appearanceScreen;

    /**
     * Runs every main-looper task due within the span and advances Robolectric's clock by it;
     * idle(0) runs only what is already due.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Resolves the activity the package manager names for the launch intent through
     * Phone.activityClass, then runs it up to resumed with setup().
     */
    private static Activity launcher() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(Phone.activityClass(launch), launch).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Files under the "Stella Access" documents folder in external storage, where the first-start,
     * download and pause tests look for results.
     */
    private static File docs(String name) {
        return new File(Environment.getExternalStorageDirectory(), "Stella Access/" + name);
    }

    @Test
    public void splashOpensTheMainChartAfterOneSecondOrAtATouch() throws Exception {
        Activity splash = launcher();
        // At 900 ms nothing has started yet; the following 100 ms reaches the one-second mark,
        // when the chart must start and the launcher finish.
        idle(900);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idle(100);
        assertEquals(SkySafariActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // A fresh launcher checks the touch path: one touch starts the chart at once, and a full
        // second of idle afterwards must start nothing more.
        Activity touched = launcher();
        // Arguments are down time 0, event time 0, ACTION_DOWN, x 10, y 10 and meta state 0: a
        // single finger-down inside the screen.
        touched.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertNotNull(shadowOf(touched).getNextStartedActivity());
        idle(1000);
        assertNull("the timer starts the chart a second time", shadowOf(touched).getNextStartedActivity());
    }

    @Test
    public void mainChartStartsAsThisEditionWithItsStatusFilled() throws Exception {
        SkySafariActivity main = Phone.startMainChart().get();
        assertFalse(text(main, R.id.dateTimeLabel).isEmpty());
        assertEquals("Current Location", text(main, R.id.locationLabel));
        assertFalse(text(main, R.id.fovLabel).isEmpty());
        // The latitude is passed through toDegrees, so it is read as radians, then compared with
        // the phone's fix within 0.01 degrees.
        assertEquals(Phone.PHONE_LATITUDE, Math.toDegrees(SkyChart.getLatitude()), 0.01);
        // The nine buttons this edition shows; the four in hidden must be GONE rather than
        // INVISIBLE, so they take no room in the toolbar.
        int[] shown = { R.id.toolbar_search, R.id.toolbar_info, R.id.toolbar_center, R.id.toolbar_settings,
                R.id.toolbar_timeflow, R.id.toolbar_scope, R.id.toolbar_orbit, R.id.toolbar_nightvision, R.id.toolbar_help };
        for (int id : shown) {
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        }
        int[] hidden = { R.id.toolbar_skyweek, R.id.toolbar_skyguide, R.id.toolbar_skycube, R.id.toolbar_skyview };
        for (int id : hidden) {
            assertEquals(View.GONE, main.findViewById(id).getVisibility());
        }
    }

    @Test
    public void firstStartMakesTheDocumentsFoldersAndTakesOverOldFiles() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A settings file in the private SavedSettings directory; after start it must have moved
        // to the documents folder's Saved Settings.
        Files.write(new File(app.getDir("SavedSettings", Context.MODE_PRIVATE), "Old Sky.skyset").toPath(), "LocationName = Old Sky\n".getBytes());
        // A DefaultSettings.skyset in a private directory; its location name must reach the
        // chart's label in place of Current Location.
        Files.write(new File(app.getDir("", Context.MODE_PRIVATE), "DefaultSettings.skyset").toPath(), "LocationName = Back Yard\n".getBytes());
        SkySafariActivity main = Phone.startMainChart().get();
        assertTrue(docs("Observing Lists").isDirectory());
        assertTrue(docs("Horizon Panoramas").isDirectory());
        assertTrue(docs("Saved Settings/Old Sky.skyset").isFile());
        assertEquals("Back Yard", text(main, R.id.locationLabel));
    }

    @Test
    public void firstRunDownloadsTheDataAndASecondStartSkipsIt() throws Exception {
        // Set up and launched directly, so the test meets the Download Needed dialog and answers
        // each dialog by its button title.
        Phone.setUp(RuntimeEnvironment.getApplication());
        ActivityController<SkySafariActivity> first = Phone.launch();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Download Needed", shadowOf(offer).getTitle().toString());
        Phone.clickButton(offer, "Download Now");
        Phone.waitForBackgroundWork("download of the expansion data");
        File obb = new File(Environment.getExternalStorageDirectory(), OBB);
        // The file must reach exactly this length; the wrong-size test writes a much shorter file
        // to see it rejected.
        assertEquals(318011008L, obb.length());
        AlertDialog installed = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(installed).getMessage().toString().contains("installed successfully"));
        Phone.clickButton(installed, "OK");
        Phone.waitForBackgroundWork("orbital elements update");
        assertEquals("Current Location", text(first.get(), R.id.locationLabel));
        // The first chart goes through pause, stop and destroy before the second launch; its file
        // time and Saved Settings listing are kept to prove the second start neither downloads
        // again nor changes those files.
        first.pause().stop().destroy();
        long downloaded = obb.lastModified();
        String[] savedSettings = docs("Saved Settings").list();

        SkySafariActivity second = Phone.launch().get();
        // downloadOffers counts every Download Needed dialog shown in this test, the first run's
        // included, so 1 means the second launch offered none.
        assertEquals(1, downloadOffers());
        assertEquals(downloaded, obb.lastModified());
        assertArrayEquals(savedSettings, docs("Saved Settings").list());
        assertEquals("Current Location", text(second, R.id.locationLabel));
    }

    /**
     * Scans Robolectric's record of shown dialogs for AlertDialogs titled Download Needed;
     * contentEquals compares with the CharSequence that getTitle returns.
     */
    private static long downloadOffers() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
                && "Download Needed".contentEquals(shadowOf((AlertDialog) d).getTitle())).count();
    }

    @Test
    public void aDataFileOfTheWrongSizeIsDeletedAndTheDownloadWaitsForWifi() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Phone.setUp(app);
        // A null network info for TYPE_WIFI makes the phone look as if it has no Wi-Fi.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        File obb = new File(Environment.getExternalStorageDirectory(), OBB);
        obb.getParentFile().mkdirs();
        // 1000 zero bytes give a data file of the wrong length; launch must delete it before it
        // reports the missing Wi-Fi.
        Files.write(obb.toPath(), new byte[1000]);
        Phone.launch();
        assertFalse(obb.exists());
        AlertDialog noWifi = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Connection Problem", shadowOf(noWifi).getTitle().toString());
        assertTrue(shadowOf(noWifi).getMessage().toString().contains("Wi-Fi"));
    }

    @Test
    public void pauseSavesTheCurrentSettingsAndHistory() throws Exception {
        ActivityController<SkySafariActivity> ctl = Phone.startMainChart();
        File current = docs("Saved Settings/[CurrentSettings].skyset");
        File history = docs("History.txt");
        // Deleted first, so the checks after pause prove pause itself wrote both files and not an
        // earlier save at start.
        current.delete();
        history.delete();
        ctl.pause();
        assertTrue(current.length() > 0);
        assertTrue(history.exists());
    }

    /** Main chart > Settings > Appearance, ticks a box, then Done; back on the chart. */
    private void changeAppearance(int checkBox) throws Exception {
        SkySafariActivity main = mainCtl.get();
        main.findViewById(R.id.toolbar_settings).performClick();
        // The chart pauses before the next screen is built and stops after it; on Done the
        // returning screen restarts and resumes before the leaving one stops and is destroyed.
        mainCtl.pause();
        ActivityController<? extends Activity> settingsCtl = Phone.nextScreen(main);
        mainCtl.stop();
        settingsScreen = settingsCtl.get();
        Phone.clickRow((ListView) settingsScreen.findViewById(R.id.mainSettings_mainList), "Appearance");
        settingsCtl.pause();
        ActivityController<? extends Activity> appearanceCtl = Phone.nextScreen(settingsScreen);
        settingsCtl.stop();
        appearanceScreen = appearanceCtl.get();
        appearanceScreen.findViewById(checkBox).performClick();
        appearanceScreen.findViewById(R.id.doneTitleBar_doneButton).performClick();
        appearanceCtl.pause();
        settingsCtl.restart().resume();
        appearanceCtl.stop().destroy();
        // Only when the settings list has finished on its own is the chart restarted and resumed;
        // otherwise the chart stays stopped behind the list.
        if (settingsScreen.isFinishing()) {
            settingsCtl.pause();
            mainCtl.restart().resume();
            settingsCtl.stop().destroy();
        }
        // Runs whatever the resumes posted, so the caller sees the chart's refreshed views.
        idle(0);
    }

    @Test
    public void doneInASettingsScreensTitleBarGoesBackToTheChart() throws Exception {
        mainCtl = Phone.startMainChart();
        changeAppearance(R.id.settingsAppearance_chartAnimations);
        assertTrue(appearanceScreen.isFinishing());
        assertTrue("the settings list stays open", settingsScreen.isFinishing());
        // No screen may still be marked as one to pop back to once the chart is showing again.
        assertNull(SkySafariActivity.getPopToActivity());
    }

    @Test
    public void resumeShowsWhatASettingsScreenChanged() throws Exception {
        mainCtl = Phone.startMainChart();
        // Show FPS starts off; ticking it must make the label VISIBLE when the same chart resumes,
        // without rebuilding the chart.
        assertEquals(View.GONE, mainCtl.get().findViewById(R.id.fpsLabel).getVisibility());
        changeAppearance(R.id.settingsAppearance_showFPS);
        assertEquals(View.VISIBLE, mainCtl.get().findViewById(R.id.fpsLabel).getVisibility());
    }

    @Test
    public void soundsPlayOnlyWhileSoundEffectsAreOn() throws Exception {
        mainCtl = Phone.startMainChart();
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Records the shadow of every MediaPlayer created from here on, so the list's size is the
        // number of sounds made.
        ShadowMediaPlayer.setCreateListener((MediaPlayer player, ShadowMediaPlayer shadow) -> players.add(shadow));
        mainCtl.get().findViewById(R.id.toolbar_timeflow).performClick();
        assertEquals(1, players.size());
        assertEquals(R.raw.menu_in, players.get(0).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

        // Ticking the box turns sound effects off. The bar is still open from the first tap, so
        // this tap hides it and must create no player.
        changeAppearance(R.id.settingsAppearance_soundEffects);
        players.clear();
        mainCtl.get().findViewById(R.id.toolbar_timeflow).performClick();
        assertEquals(View.INVISIBLE, mainCtl.get().findViewById(R.id.timeFlowView).getVisibility());
        assertTrue(players.isEmpty());
    }
}
