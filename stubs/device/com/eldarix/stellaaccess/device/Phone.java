/*
 * Stands in for the phone the app runs on (part of the start, stubs/device): Robolectric's device set up
 * as a phone would be (storage mounted with free space, on Wi-Fi, a GPS fix, sounds playable), and
 * what a user does and sees on it: waiting for the app's background work, tapping a dialog's button,
 * reading the screen. The start (AppLaunch) and the tests use it.
 */
package com.eldarix.stellaaccess.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorratia.skysafari.AssetUpdater;
import com.lorratia.skysafari.ElementsDownloader;
import com.lorratia.skysafari.SkySafariActivity;
import com.eldarix.stellaaccess.server.ExpansionData;
import com.eldarix.stellaaccess.server.VendorServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.TimeZone;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

public class Phone {

    /** The vendor's servers, started by the first test that starts the app and kept for the others. */
    private static VendorServer server;

    /**
     * Starts the app from its launcher icon on a set-up phone whose expansion data is already in
     * place (tests begin behind the first-run download): the splash screen, its 1 s timer, then the
     * main chart, returned once its start-up work is done.
     */
    public static ActivityController<SkySafariActivity> startMainChart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        setUp(app);
        File obbDir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + app.getPackageName());
        obbDir.mkdirs();
        Path obb = new File(obbDir, ExpansionData.NAME).toPath();
        if (!Files.exists(obb)) {
            Files.createSymbolicLink(obb, ExpansionData.file().toPath());
        }
        return launch();
    }

    /**
     * Taps the app's icon on the phone as it is now (set up, with or without the expansion data):
     * the splash screen, its 1 s timer, then the main chart, returned once its start-up work is
     * done.
     */
    public static ActivityController<SkySafariActivity> launch() throws Exception {
        if (server == null) {
            server = VendorServer.start();
        }
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> splash = Robolectric.buildActivity(activityClass(launch), launch).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        splash.pause().stop().destroy();
        ActivityController<SkySafariActivity> main = Robolectric.buildActivity(SkySafariActivity.class, next).setup();
        waitForBackgroundWork("start of the main chart");
        return main;
    }

    /** Longest wait for the app's background work (the download is 318 MB over the local server). */
    private static final long WAIT_LIMIT_MS = 180000;

    /** Where the phone is (its last GPS fix): Philadelphia. */
    public static final double PHONE_LATITUDE = 39.95;
    public static final double PHONE_LONGITUDE = -75.17;
    private static final double PHONE_ALTITUDE = 12;
    private static final String PHONE_TIME_ZONE = "America/New_York";

    /** The phone: its clock set to now in its time zone, storage mounted with 4 GB free, on Wi-Fi, a GPS fix, sounds playable, its XML parsers. */
    public static void setUp(Application app) {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        TimeZone.setDefault(TimeZone.getTimeZone(PHONE_TIME_ZONE));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 1000000, 1000000);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        LocationManager lm = (LocationManager) app.getSystemService(LocationManager.class);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(PHONE_LATITUDE);
        here.setLongitude(PHONE_LONGITUDE);
        here.setAltitude(PHONE_ALTITUDE);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // the phone's own XML parsers (namespace-aware SAX), in place of the JDK's defaults
        System.setProperty("javax.xml.parsers.SAXParserFactory", PlatformSAXParserFactory.class.getName());
    }

    public static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    }

    /**
     * Lets the main looper run (its clock following the real time) until the app's background work
     * is done: no AsyncTask running or queued, no download, no orbital elements update, and nothing
     * due on the main looper, three checks in a row.
     */
    public static void waitForBackgroundWork(String what) throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + WAIT_LIMIT_MS;
        int quiet = 0;
        while (quiet < 3) {
            if (System.currentTimeMillis() > end) {
                showDialogs();
                throw new AssertionError(what + " did not finish within " + WAIT_LIMIT_MS / 1000 + " s");
            }
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()
                    || AssetUpdater.downloadingCnt() > 0 || ElementsDownloader.updatingOrbitData
                    || !shadowOf(Looper.getMainLooper()).isIdle();
            quiet = busy ? 0 : quiet + 1;
        }
    }

    /** Clicks the dialog's button with this text, or its first button if text is null. */
    public static void clickButton(AlertDialog dialog, String text) {
        int[] which = { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE };
        for (int w : which) {
            Button b = dialog.getButton(w);
            if (b != null && b.getVisibility() == View.VISIBLE
                    && (text == null || text.contentEquals(b.getText()))) {
                System.out.println("Tap \"" + b.getText() + "\"");
                b.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        showDialogs();
        throw new AssertionError("no button \"" + text + "\" in the dialog");
    }

    /** Opens the screen that the activity has just started, as the phone brings it up. */
    public static ActivityController<? extends Activity> nextScreen(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no screen");
        }
        return Robolectric.buildActivity(activityClass(intent), intent).setup();
    }

    /** Taps the row of the list whose first text is label. */
    public static void clickRow(ListView list, String label) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView first = firstText(row);
            if (first != null && label.contentEquals(first.getText())) {
                list.performItemClick(row, i, adapter.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row \"" + label + "\" in the list");
    }

    private static TextView firstText(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView t = firstText(group.getChildAt(i));
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Prints every visible text of the activity's window, then the dialogs on top of it. */
    public static void showScreen(String heading, Activity activity) {
        System.out.println("== " + heading + " ==");
        printTexts(activity.getWindow().getDecorView(), "  ");
        showDialogs();
    }

    public static void showDialogs() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                System.out.println("  dialog:");
                printTexts(d.getWindow().getDecorView(), "    ");
            }
        }
    }

    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                String name = idName(view);
                System.out.println(indent + (name != null ? "[" + name + "] " : "")
                        + text.toString().trim().replace("\n", "\n" + indent + "  "));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The main chart's status bar: date and time, location, field of view. */
    public static void checkStatusLabels(Activity main) {
        String[] labels = { "dateTimeLabel", "locationLabel", "fovLabel" };
        StringBuilder empty = new StringBuilder();
        for (String label : labels) {
            int id = main.getResources().getIdentifier(label, "id", main.getPackageName());
            View v = id == 0 ? null : main.findViewById(id);
            if (!(v instanceof TextView) || ((TextView) v).getText().toString().trim().isEmpty()) {
                empty.append(' ').append(label);
            }
        }
        if (empty.length() > 0) {
            throw new AssertionError("the main chart shows no text in:" + empty);
        }
        System.out.println("The main chart shows its date and time, location and field of view.");
    }

    public static void saveScreen(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved the window (" + root.getWidth() + "x" + root.getHeight() + ") as " + file);
    }
}
