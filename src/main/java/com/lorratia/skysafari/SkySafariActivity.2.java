package com.lorratia.skysafari;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import com.lorratia.skysafari.scope.ScopeType;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class SkySafariActivity
        extends CommonActivity
        implements DialogInterface.OnDismissListener,
        View.OnClickListener,
        View.OnLayoutChangeListener,
        MediaPlayer.OnCompletionListener,
        Constants
{
    public static final int SCOPE_CONNECTED_SND = R.raw.scope_connect;
    public static final int SCOPE_DISCONNECTED_SND = R.raw.scope_disconnect;
    public static final int SCOPE_ERROR_SND = R.raw.scope_error;
    public static final String LAST_ORBIT_UPDATE_TIME_KEY = String.format("LastOrbitUpdateTime-%d", 100663296);
    static private int telError = 0;
    ChartView chartView;
    ScopeController scopeController;
    Settings settings;
    ProgressDialog progressDialog;
    boolean skyWeekMode;
    boolean viewSettingsMode;
    boolean compassOn;
    String expansionFileName;
    long expansionFileSize;
    String expansionURL;
    boolean connectingScope;
    private boolean reconnectScope;
    private String telComLog;

    public void alignScopeWithConfirm() {
        int scopeType = settings.getScopeType();
        boolean encoderSystem;
        // Encoder systems are every scope type from TANGENT_BBOX through TAKAHASHI_SUPER_NAVIGATOR
        // inclusive, plus SITECH_CONTROLLER. The range test depends on the numeric order of those
        // ScopeType constants.
        if (((scopeType >= ScopeType.TANGENT_BBOX) && (scopeType <= ScopeType.TAKAHASHI_SUPER_NAVIGATOR)) ||
                (scopeType == ScopeType.SITECH_CONTROLLER)) {
            encoderSystem = true;
        } else {
            encoderSystem = false;
        }
        int nStars = Telescope.getEncoderAlignmentStarCount();
        String name = SkyChart.getSkyObjectName(SkyChart.getSelectedObjectID(), false);
        String positiveLabel = "Align";
        String negativeLabel = "Cancel";
        String neutralLabel = null;
        String msg;
        if (settings.getScopeType() == ScopeType.CELESTRON_AUX) {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichBtn) {
                    int alignmentType = settings.getScopeCEAlignmentType();
                    if (whichBtn == DialogInterface.BUTTON_POSITIVE) {
                        // Alignment types 3 and 4 take the StarSense path. Every other type does a
                        // plain alignScope().
                        if (alignmentType != 3 && alignmentType != 4) {
                            alignScope();
                        } else {
                            // StarSense alignment: add a reference while showing a wait dialog
                            progressDialog = new ProgressDialog(SkySafariActivity.this);
                            progressDialog.setTitle("Please Wait");
                            progressDialog.setMessage("Aligning...");
                            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            progressDialog.show();
                            Utility.colorizeDialog(progressDialog);
                            Telescope.celestronAuxStarSenseAlignAdd();
                        }
                    } else if (whichBtn == DialogInterface.BUTTON_NEUTRAL) {
                        // Calibrate needs a selected object. With none selected, nothing happens
                        // and no wait dialog appears.
                        MutableDouble x = new MutableDouble();
                        MutableDouble y = new MutableDouble();
                        MutableDouble z = new MutableDouble();
                        MutableDouble raObj = new MutableDouble();
                        MutableDouble decObj = new MutableDouble();
                        SkyObject skyObject = SkyChart.getSelectedObject();
                        if (skyObject != null) {
                            progressDialog = new ProgressDialog(SkySafariActivity.this);
                            progressDialog.setTitle("Please Wait");
                            progressDialog.setMessage("Calibrating...");
                            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            progressDialog.show();
                            Utility.colorizeDialog(progressDialog);
                            // The ephemeris is computed before getDirection so the direction
                            // matches the current time. The resulting RA/Dec are narrowed to float
                            // for the scope call.
                            SkyChart.computeObjectEphemeris(skyObject.cSkyObjectPtr);
                            skyObject.getDirection(skyObject.cSkyObjectPtr, x, y, z);
                            AstroLib.AAXYZToSpherical(x.value, y.value, z.value, raObj, decObj, null);
                            Telescope.celestronAuxStarSenseCalibrate((float) raObj.value, (float) decObj.value);
                        }
                    }
                }
            };
            // A Celestron AUX scope holds at most 10 alignment references. nStars counts those
            // already stored, so the text shows the next one: with 3 stored it reads "4 of 10".
            if (nStars < 10) {
                if (settings.getScopeCEAlignmentType() != 3 && settings.getScopeCEAlignmentType() != 4) {
                    msg = String.format("Tap 'Align' to align on %s and add a new alignment reference (%d of 10)\n\nIf %s is centered in the eyepiece, tap Align.  If not, tap 'Cancel' and center it using the arrows before aligning.",
                            name, nStars + 1, name);
                } else {
                    msg = String.format("Tap 'Align' to add a new StarSense alignment reference (%d of 10)\n\nTap 'Calibrate' to calibrate the StarSense camera to the optical tube using %s.\n\nBe sure that the scope is in position at the reference location for 'Align', or centered on %s for 'Calibrate'.\n\nIf the telescope is not already positioned, tap 'Cancel' and position it using the slew controls.",
                            nStars + 1, name, name);
                    neutralLabel = "Calibrate";
                }
            } else {
                // At 10 or more references the Align button is dropped, leaving only Cancel.
                positiveLabel = null;
                msg = "The maximum number of alignment references has been reached (10 out of 10). Tap 'Cancel' to continue.";
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Align Telescope?");
            builder.setMessage(msg);
            builder.setNegativeButton(negativeLabel, listener);
            if (positiveLabel != null) {
                builder.setPositiveButton(positiveLabel, listener);
            }
            if (neutralLabel != null) {
                builder.setNeutralButton(neutralLabel, listener);
            }
            AlertDialog alert = builder.create();
            alert.show();
            Utility.colorizeDialog(alert);
        } else {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichBtn) {
                    if (whichBtn == DialogInterface.BUTTON_POSITIVE) {
                        alignScope();
                    } else if (whichBtn == DialogInterface.BUTTON_NEUTRAL) {
                        int scopeType = settings.getScopeType();
                        if (((scopeType >= ScopeType.TANGENT_BBOX) && (scopeType <= ScopeType.TAKAHASHI_SUPER_NAVIGATOR)) ||
                                (scopeType == ScopeType.SITECH_CONTROLLER)) {
                            // Settings are read again at click time, so this repeats the
                            // encoder-system test before clearing the stored alignment. The chosen
                            // star then starts a fresh alignment.
                            Telescope.resetEncoderAlignment();
                        }
                        alignScope();
                    }
                }
            };
            msg = String.format("Are you sure you want to align on\n%s?", name);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Align Telescope?");
            builder.setMessage(msg);
            builder.setNegativeButton(negativeLabel, listener);
            builder.setPositiveButton(positiveLabel, listener);
            // Restart Alignment is offered only for encoder systems that already have at least one
            // alignment star.
            if (encoderSystem && nStars > 0) {
                builder.setNeutralButton("Restart Alignment", listener);
            }
            AlertDialog alert = builder.create();
            alert.show();
            Utility.colorizeDialog(alert);
        }
    }

    public void centerCoordsChanged() {
        // SkyChart reports the center in radians, while settings store degrees.
        settings.setDisplayCenterLon((float) AstroLib.RAD_TO_DEG(SkyChart.getCenterLongitude()));
        settings.setDisplayCenterLat((float)AstroLib.RAD_TO_DEG(SkyChart.getCenterLatitude()));
        // Home offsets and the lock flag are saved only in orbit mode.
        if (SkyChart.inOrbitMode()) {
            settings.setHomeOffsetDistance(SkyChart.getHomeOffsetDistance());
            settings.setHomeOffsetLatitude(SkyChart.getHomeOffsetLatitude());
            settings.setHomeOffsetLongitude(SkyChart.getHomeOffsetLongitude());
            settings.setHomeObjectLocked(SkyChart.getHomeObjectLocked());
        }
        updateHUD();
    }

    public void centerObject(SkyObjectID skyObjectID, boolean animate)
    {
        // With the compass on, the chart is not re-centered and skyObjectID is ignored; only the
        // leader to the current selection is shown.
        if (compassOn) {
            SkyChart.showSelectedObjectLeader(true);
        }
        else {
            SkyChart.setSelectedObject(skyObjectID);
            updateSelectedObject();
            // The pan is animated only when both the user setting and the caller's flag allow it.
            if (settings.isShowAnimation() && animate) {
                Utility.playSound(this, 0, 1.0f, settings);
                chartView.startPanToSelectedObject(SkyChart.getHomeObjectID(), true);
            }
            else {
                // No animation, center now
                chartView.startPanToSelectedObject(SkyChart.getHomeObjectID(), false);
            }
        }
        // The HUD refresh waits until after the next draw, which the following line requests.
        updateHUDAfterDraw();
        chartView.setNeedsDisplay();
    }

    public void centerSelectedObject()
    {
        SkyObjectID selectedObjID = SkyChart.getSelectedObjectID();
        centerObject(selectedObjID, true);
    }

    private void checkForAnnouncement()
    {
        // The edition flags are tested in order and the first true one picks the URL. If none is
        // set, no announcement check runs.
        String urlStr = null;
        if (SKY_SAFARI_LITE) {
            urlStr = "http://app-vendor.example/updates/skysafari4/android/announcement.txt";
        }
        else if (SKY_SAFARI_PLUS) {
            urlStr = "http://app-vendor.example/updates/skysafari4plus/android/announcement.txt";
        }
        else if (SKY_SAFARI_PRO) {
            urlStr = "http://app-vendor.example/updates/skysafari4pro/android/announcement.txt";
        }
        else if (STARRY_NIGHT_COL) {
            urlStr = "http://app-vendor.example/updates/starrynightcol/android/announcement.txt";
        }
        else if (STARRY_NIGHT_HS) {
            urlStr = "http://app-vendor.example/updates/starrynighths/android/announcement.txt";
        }
        else if (STARRY_NIGHT_MS) {
            urlStr = "http://app-vendor.example/updates/starrynightms/android/announcement.txt";
        }
        else if (SKY_PORTAL) {
            urlStr = "http://app-vendor.example/updates/skyportal/android/announcement.txt";
        }
        else if (STAR_SEEK) {
            urlStr = "http://app-vendor.example/updates/starseek4/android/announcement.txt";
        }
        else if (STELLA_ACCESS) {
            urlStr = "http://news.app-vendor.example/announcements/stellaaccess/android/announcement.txt";
        }
        if (urlStr != null) {
            AnnouncementChecker checker = new AnnouncementChecker(this);
            checker.urlStr = urlStr;
            checker.execute();
        }
    }

    private void checkForExpiration() {
        Calendar cal = new GregorianCalendar(2015, Calendar.OCTOBER, 1);
        Date expirationDate = cal.getTime();
        Date nowDate = new Date();
        // Once the current time passes the fixed cutoff, the alert is shown and the activity
        // finishes when it is dismissed.
        if (nowDate.after(expirationDate)) {
            DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            };
            String msg = String.format("This version of %s has expired.", appName());
            Dialog dlg = Utility.showAlert(this, "Expired", msg, null);
            dlg.setOnDismissListener(dismissListener);
        }
    }

    public void cleanUpTempFiles() {
        File dir = new File(Utility.getDocsDir());
        File [] list = dir.listFiles();
        // Every file in the documents directory whose name starts with "temp" is deleted; failed
        // deletes are ignored.
        for (File f : list) {
            if (f.getName().startsWith("temp")) {
                f.delete();
            }
        }
    }

    public void connectScope() {
        // This flag stays set until finishConnectingScope clears it, whatever the outcome.
        connectingScope = true;
        scopeController.updateScopeController();
        if (settings.isScopeSaveLogFile()) {
            File skySafariDir = new File(Environment.getExternalStorageDirectory(), appExternalStorageName());
            Calendar cal = new GregorianCalendar();
            int year = cal.get(Calendar.YEAR);
            // The name stamp is year-month-day-hour-minute-second, each field after the year
            // zero-padded to two digits. The month gets +1 because Calendar months start at 0.
            String timestr = String.format("%d-%02d-%02d-%02d-%02d-%02d",
                    cal.get(Calendar.YEAR),  cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE),
                    cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
            telComLog = String.format("%s/SkySafariScopeLog-%s.txt", skySafariDir.getAbsolutePath(), timestr);
        } else {
            // An empty path means no scope log is written.
            telComLog = "";
        }
        // The connection attempt runs on its own thread so the UI thread is not held while the
        // scope answers.
        Runnable r = new Runnable() {
            public void run() {
                startConnectingScope();
            }
        };
        Thread thread = new Thread(r);
        thread.start();
    }

    /**
     * Returns true only when the external directory did not exist and had to be created. Only that
     * first run builds the subfolders and copies old app-private data across. Later runs return
     * false at once.
     */
    private boolean createDocumentsDir() {
        boolean needsMigration = true;
        File skySafariDir = new File(Environment.getExternalStorageDirectory(), appExternalStorageName());
        if (skySafariDir.exists()) {
            needsMigration = false;
        }
        if (!needsMigration) {
            return needsMigration;
        }
        skySafariDir.mkdir();
        File savedSettingsDir = Utility.savedSettingsDir();
        savedSettingsDir.mkdir();
        File panoramasDir = new File(skySafariDir, "Horizon Panoramas");
        panoramasDir.mkdir();

        // Only these editions get an observing-lists folder.
        if (SKY_SAFARI_PLUS || SKY_SAFARI_PRO || STAR_SEEK || STELLA_ACCESS) {
            File observingListsDir = Utility.observingListsDir();
            observingListsDir.mkdir();
        }

        if (!needsMigration) {
            return needsMigration;
        }

        try {
            File oldDir = this.getDir("SavedSettings", Context.MODE_WORLD_READABLE);
            if (oldDir.exists()) {
                String[] filenames = oldDir.list();
                for (int i = 0; i < filenames.length; i++) {
                    File srcFile = new File(oldDir, filenames[i]);
                    File dstFile = new File(savedSettingsDir, filenames[i]);
                    Utility.copyFile(srcFile, dstFile);
                }
            }

            if (SKY_SAFARI_PLUS || SKY_SAFARI_PRO || STAR_SEEK || STELLA_ACCESS) {
                File observingListsDir = Utility.observingListsDir();
                File oldObservingDir = this.getDir("ObservingLists", Context.MODE_WORLD_READABLE);
                if (oldObservingDir.exists()) {
                    String[] filenames = oldObservingDir.list();
                    for (int i = 0; i < filenames.length; i++) {
                        File srcFile = new File(oldObservingDir, filenames[i]);
                        File dstFile = new File(observingListsDir, filenames[i]);
                        Utility.copyFile(srcFile, dstFile);
                    }
                }
            }

            File userDir = this.getDir("", Context.MODE_PRIVATE);
            File srcFile = new File(userDir, "DefaultSettings.skyset");
            if (srcFile.exists()) {
                // The old default settings file is copied under the name
                // "[CurrentSettings].skyset".
                File dstFile = new File(savedSettingsDir, "[CurrentSettings].skyset");
                Utility.copyFile(srcFile, dstFile);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return needsMigration;
    }

    public void disableUIForStarSense(boolean disable) {}

    public void disconnectScope() {
        // The close sequence runs only while the scope is open. The buttons are re-enabled either
        // way.
        if (Telescope.isTelescopeOpen()) {
            Utility.playSound(this, SCOPE_DISCONNECTED_SND, 1.0f, settings);
            Telescope.closeTelescope();
            stopScopeTimer();
            scopeController.connectionChanged();
            if (scopeController != null) {
                scopeController.updateScopeController();
            }
            // The lock is cleared and the scope position zeroed so the chart stops following the
            // last reported position.
            SkyChart.setTelescopeLocked(false);
            SkyChart.setTelescopeRA(0.0);
            SkyChart.setTelescopeDec(0.0);
            if (SKY_PORTAL) {
                // SKY_PORTAL goes back to naked-eye objects only. finishConnectingScope turns this
                // off again for Celestron AUX.
                SkyChart.setDrawNakedEyeObjectsOnly(true);
            }
            chartView.setNeedsDisplay();
        }
        scopeController.enableButtons();
    }

    public void doOrbitalElementCheck() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The time is stored as a Julian date string. A missing key reads as "0", so the first
        // check always downloads.
        String lastOrbitUpdateTime = prefs.getString(LAST_ORBIT_UPDATE_TIME_KEY, "0");
        double lastJD = Double.parseDouble(lastOrbitUpdateTime);
        double jd = AstroLib.AACurrentUTC();
        double updateIntervalDays;
        if (ELYSIUM) {
            // An interval of 0 means any elapsed time triggers a download.
            updateIntervalDays = 0;
        } else if (IS_SAT_APP) {
            updateIntervalDays = 1;  // Satellite apps check once per day
        } else {
            updateIntervalDays = 7;
        }
        // Example: last update at 100.0, now 107.5, interval 7 gives 7.5 > 7, so it downloads.
        // updatingOrbitData keeps a second download from starting while one is running.
        if (!ElementsDownloader.updatingOrbitData && (jd - lastJD > updateIntervalDays)) {
            ElementsDownloader elementsDownloader = new ElementsDownloader(false);
            elementsDownloader.execute();
        }
    }

    void doPostLicenseTasks() {
        AssetUpdater updater = new AssetUpdater(this, expansionFileName, expansionURL, expansionFileSize);
        updater.checkForAssetDownload();
        // Announcements and the rating prompt wait until assets are downloaded and a network
        // connection exists.
        if (AssetUpdater.assetsDownloaded(this) && Utility.hasNetworkConnection(this, false)) {
            checkForAnnouncement();
            if (!(STAR_SEEK || STELLA_ACCESS || SKY_WEEK || viewSettingsMode || skyWeekMode || ELYSIUM ||
                    SKY_PORTAL || STARRY_NIGHT_EDU || PLUTO_SAFARI || FOR_KINDLE)) {
                doRatingAlert();
            }
        }
    }

    private void doRatingAlert() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        int launchCount = prefs.getInt("LaunchCount", 0);
        int askToRateLaunchCount = prefs.getInt("AskToRateLaunchCount", 0);
        launchCount += 1;
        // The first call sets the prompt threshold to 5 launches, so launches 1 to 4 stay silent
        // and launch 5 prompts.
        if (askToRateLaunchCount == 0) {
            askToRateLaunchCount += 5;
            editor.putInt("AskToRateLaunchCount", askToRateLaunchCount);
        }
        if (askToRateLaunchCount <= launchCount) {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.this);
                    SharedPreferences.Editor editor = prefs.edit();
                    if (which == DialogInterface.BUTTON_NEGATIVE) {  // Don't ask again
                        // Integer.MAX_VALUE is a threshold the launch count never reaches, so the
                        // prompt stops for good.
                        editor.putInt("AskToRateLaunchCount", Integer.MAX_VALUE);
                    }
                    else if (which == DialogInterface.BUTTON_POSITIVE) {
                        editor.putInt("AskToRateLaunchCount", Integer.MAX_VALUE);
                        Utility.rateApp(SkySafariActivity.this);
                    }
                    else if (which == DialogInterface.BUTTON_NEUTRAL) {  // Ask me later
                        int askToRateLaunchCount = prefs.getInt("AskToRateLaunchCount", 0);
                        int launchCount = prefs.getInt("LaunchCount", 0);
                        // The dialog is answered after the launch count below has been committed,
                        // so this reads the current launch. Asking later at launch 5 moves the
                        // threshold to 10.
                        askToRateLaunchCount = launchCount + 5;
                        editor.putInt("AskToRateLaunchCount", askToRateLaunchCount);
                    }
                    editor.commit();
                }
            };
            String title = String.format("Rate %s", appName());
            String msg = String.format("We hope you like %s!  Please take a moment to rate it on Google Play.", appName());
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(title);
            builder.setMessage(msg);
            builder.setPositiveButton("Rate Now", listener);
            builder.setNeutralButton("Ask Me Later", listener);
            builder.setNegativeButton("Don't Ask Again", listener);
            AlertDialog dialog = builder.create();
            dialog.show();
            Utility.colorizeDialog(dialog);
        }
        // The launch count is saved on every call, whether or not the dialog was shown.
        editor.putInt("LaunchCount", launchCount);
        editor.commit();
    }

    private void finishConnectingScope() {
        boolean abort = false;
        // telError holds the result of the connection attempt. 0 means connected, -10 means no
        // wireless link, and any other value means the link opened but the scope did not respond.
        int error = telError;
        int scopeType = Telescope.getTelescopeType();
        if (error == 0) {
            if (  ((scopeType >= ScopeType.TANGENT_BBOX) && (scopeType <= ScopeType.TAKAHASHI_SUPER_NAVIGATOR)) ||
                    (scopeType == ScopeType.SITECH_CONTROLLER))
            {
                // Encoder systems need both step counts. If either is 0, the scope is closed and
                // abort skips the connected sound and the pan.
                if ((Telescope.getAzmEncoderStepsPerRev() == 0) || (Telescope.getAltEncoderStepsPerRev() == 0)) {
                    String msg = appName() + " can't automatically get your encoder steps per revolution.  Please enter them manually in the Scope Setup > Mount Type settings.";
                    Utility.showAlert(this, "Connection Failure", msg, null);
                    Utility.playSound(this, SCOPE_ERROR_SND, 1.0f, settings);
                    Telescope.closeTelescope();
                    abort = true;
                }
            }
            if (!abort) {
                Utility.playSound(this, SCOPE_CONNECTED_SND, 1.0f, settings);
                scopeController.connectionChanged();

                if (settings.getScopeType() == ScopeType.CELESTRON_AUX) {
                    int trackingRate = settings.getScopeCETrackingRate();
                    // Tracking setting 2 maps to rate 1 and 3 maps to 2; any other value maps to
                    // 0. Setting 0 also switches tracking off.
                    int ceRate = 0;
                    if (trackingRate == 2) ceRate = 1;
                    else if (trackingRate == 3) ceRate = 2;
                    // This overwrites telError with the on-connect result. error was copied
                    // earlier, so it does not change the branches taken here.
                    telError = Telescope.celestronOnConnect(trackingRate != 0,
                            ceRate,
                            settings.getScopeCEAlignmentType() == 0 ? 0 : 1,
                            settings.isScopeCECordWrapEnabled(),
                            settings.getScopeCESlewLimitMin(),
                            settings.getScopeCESlewLimitMax(),
                            settings.isScopeCETrackRAOnly(),
                            settings.getScopeCEWedgeAlignment());
                    scopeController.connectionChangedB();
                }

                if (settings.getScopeType() == ScopeType.CELESTRON_AUX) {
                    // If the Celestron AUX scope still needs alignment, the chart is not panned or
                    // locked to it. The scope timer is started instead.
                    if (scopeController.getCENeedsAlignment()) {
                        scopeController.updateAlignStatus();
                        SkyChart.setTelescopeLocked(false);
                        startScopeTimer();
                    } else {
                        chartView.startPanToTelescope();
                    }
                    SkyChart.setDrawNakedEyeObjectsOnly(false);
                } else {
                    chartView.startPanToTelescope();
                }
            }
        }
        else if (error == -10) {
            String msg;
            if (settings.getScopeType() == ScopeType.CELESTRON_AUX) {
                msg = appName() + " can't make a wireless connection to the scope.  Make sure the scope is powered on and you've joined its Wi-Fi network";
            }
            else {
                msg = appName() + " can't make a wireless connection to the scope.  If you're using a bluetooth serial adapter, make sure it's turned on and paired with this Android device.  If you're using Wi-Fi, make sure you've joined the scope's Wi-Fi network, and entered its IP address correctly.";
            }
            Utility.showAlert(this, "Connection Failure", msg, null);
            Utility.playSound(this, SCOPE_ERROR_SND, 1.0f, settings);
        }
        else {
            if (Telescope.isTelescopeOpen()) {
                Telescope.closeTelescope();
            }
            String msg = appName() + " can make a wireless connection to the scope, but the scope is not responding.  Make sure the scope is powered on and connected correctly.  Also make sure you selected the correct scope type.";
            Utility.showAlert(this, "Connection Failure", msg, null);
            Utility.playSound(this, SCOPE_ERROR_SND, 1.0f, settings);
        }
        // Both flags are cleared on every outcome, including abort and failure, so another connect
        // attempt can start.
        reconnectScope = false;
        connectingScope = false;
        if (scopeController != null) {
            scopeController.enableButtons();
            scopeController.updateScopeController();
        }
    }

}
