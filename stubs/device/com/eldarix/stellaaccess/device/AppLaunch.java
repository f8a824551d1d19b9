/*
 * Stands in for a phone running the app: on Robolectric, with the vendor's servers stood in by
 * VendorServer, it starts the manifest's launcher activity as a user would, lets the splash screen's
 * timer open the main chart, takes the first-run download of the expansion data ("Download Needed":
 * Download Now), waits for it, and ends on the main chart. It prints what the screen shows and saves
 * a picture of the window as target/screen.png. Run by RunApp (not a test: the name matches none of
 * surefire's patterns).
 */
package com.eldarix.stellaaccess.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.eldarix.stellaaccess.server.VendorServer;
import com.lorratia.skysafari.AssetUpdater;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLaunch {

    @Test
    public void launch() throws Exception {
        VendorServer server = VendorServer.start();
        try {
            run();
        } finally {
            server.stop();
        }
    }

    private void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        Phone.setUp(app);

        // The user taps the app's icon.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> splashCtl = Robolectric.buildActivity(Phone.activityClass(launch), launch).setup();
        Activity splash = splashCtl.get();
        Phone.showScreen("Launcher " + splash.getClass().getSimpleName(), splash);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError("the splash screen started nothing after 1 s");
        }
        splashCtl.pause();
        ActivityController<? extends Activity> mainCtl = Robolectric.buildActivity(Phone.activityClass(next), next).setup();
        Activity main = mainCtl.get();
        splashCtl.stop().destroy();
        Phone.waitForBackgroundWork("start of " + main.getClass().getSimpleName());
        Phone.showScreen("Started " + main.getClass().getSimpleName(), main);

        // First run: the expansion data is missing.
        if (!AssetUpdater.assetsDownloaded(main)) {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog == null || !dialog.isShowing()) {
                throw new AssertionError("the expansion data is missing but no dialog offers its download");
            }
            Phone.clickButton(dialog, "Download Now");
            long started = System.currentTimeMillis();
            Phone.waitForBackgroundWork("download of the expansion data");
            if (!AssetUpdater.assetsDownloaded(main)) {
                Phone.showDialogs();
                throw new AssertionError("the download did not leave the expansion data in place");
            }
            System.out.println("Expansion data downloaded in " + (System.currentTimeMillis() - started) + " ms");

            // The alert saying the data is installed: the user closes it.
            AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
            if (done != null && done.isShowing()) {
                Phone.showDialogs();
                Phone.clickButton(done, null);
                Phone.waitForBackgroundWork("the work started on closing the alert");
            }
        }

        Phone.showScreen("Main chart", main);
        Phone.checkStatusLabels(main);
        Phone.saveScreen(main, new File(System.getProperty("user.dir"), "target/screen.png"));
    }
}
