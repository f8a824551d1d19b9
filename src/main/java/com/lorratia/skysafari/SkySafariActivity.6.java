package com.lorratia.skysafari;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;
import com.lorratia.skysafari.scope.MountType;
import com.lorratia.skysafari.scope.ScopeType;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class SkySafariActivity
    extends CommonActivity
    implements DialogInterface.OnDismissListener, View.OnClickListener, View.OnLayoutChangeListener, MediaPlayer.OnCompletionListener, Constants
{
    public static final int SCOPE_GOTO_SND = R.raw.scope_go_to;
    public static final int SCOPE_ERROR_SND = R.raw.scope_error;

    ChartView chartView;
    TextView dateTimeLabel;
    TextView centerCoordsLabel;
    TextView statusInfoLabel;

    // Full screen stuff
    RelativeLayout chartViewHolder;
    Button skyGuideBtn;
    ImageView imageView;
    View blackView;
    Animation fadeInAnim;
    Animation fadeOutAnim;
    TextView fovLabel;
    TextView fpsLabel;

    Settings settings;
    boolean paused;
    boolean slewToChartCenter;
    boolean doingLiveAdjust;
    int timeFlowSign;
    Handler updateTimer;
    boolean updateTimerRunning;
    Runnable updateTimerTask;
    Handler meteorShowerTimer;
    boolean meteorShowerTimerRunning;
    Runnable meteorShowerTimerTask;
    ScopeController scopeController;
    ViewAnimator statusBar;

    private boolean reconnectScope;
    private String telComLog;
    /**
     * Static, so the result is shared by all instances. It is written on the connecting thread.
     */
    private static int telError = 0;

    private void showSearch()
    {
        chartView.setNeedsDisplay();

        if (SATELLITE_SAFARI) {
            Intent intent = new Intent(getBaseContext(), com.lorratia.skysafari.SearchActivitySat.class);
            startActivity(intent);
        }
        else if (ELYSIUM) {
            String    listName = "Elysium Satellites";
            ObjectList data    = ObjectListMgr.getList(listName, settings);
            int        index   = 0;
            Intent    intent  = new Intent(this.getBaseContext(), com.lorratia.skysafari.ObjectListActivity.class);
            intent.putExtra("ObjectList", data);
            intent.putExtra("SearchRow", index);
            startActivity(intent);
        }
        else {
            Intent intent = new Intent(this.getBaseContext(), com.lorratia.skysafari.SearchActivity.class);
            startActivity(intent);
        }
    }

    private void showObjectInfo()
    {
        chartView.setNeedsDisplay();

        Intent intent = new Intent(getBaseContext(), com.lorratia.skysafari.ObjectInfoActivity.class);
        startActivity(intent);
    }

    private void showSkyWeek()
    {
        Intent intent = new Intent(this, com.lorratia.skysafari.SkyWeekActivity.class);
        startActivity(intent);
    }

    /**
     * An empty preference shows nothing. Names ending in ".skylist" are matched against observing
     * list filenames, other names against list titles. When nothing matches, nothing opens.
     */
    private void showCurrentList()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String listName = prefs.getString("HighlightedListName", "");
        if (listName.length() > 0) {
            if (listName.endsWith(".skylist")) {
                // Observing list file
                int row = -1;
                ArrayList<ObservingListInfo> lists = ObservingListsMgr.getObservingLists();
                for (int i = 0; i < lists.size(); i++) {
                    ObservingListInfo info = lists.get(i);
                    if (info.filename.equals(listName)) {
                        row = i;
                        break;
                    }
                }
                if (row >= 0) {
                    Intent intent = new Intent(getBaseContext(), com.lorratia.skysafari.ObservingListActivity.class);
                    // The matching index is passed both as the list index and as the search row.
                    intent.putExtra(ObservingListActivity.LIST_INDEX_KEY, row);
                    intent.putExtra("SearchRow", row);
                    startActivity(intent);
                }
            }
            else {
                // Other list
                int row = -1;
                String[] titles = ObjectListMgr.getTitlesOfLists();
                for (int i = 0; i < titles.length; i++) {
                    if (titles[i].equals(listName)) {
                        row = i;
                        break;
                    }
                }
                if (row >= 0) {
                    ObjectList data = ObjectListMgr.getList(listName, settings);
                    Intent intent = new Intent(getBaseContext(), com.lorratia.skysafari.ObjectListActivity.class);
                    intent.putExtra("ObjectList", data);
                    intent.putExtra("SearchRow", row);
                    intent.putExtra("ShowSettings", true);
                    startActivity(intent);
                }
            }
        }
    }

    private void showHelp()
    {
        chartView.setNeedsDisplay();

        if (ELYSIUM) {
            String urlStr = "file:///zip_asset/Help/Main.html" + Utility.getCSSFileString();
            Intent intent = new Intent(this.getBaseContext(), com.lorratia.skysafari.WebViewActivity.class);
            intent.putExtra(WebViewActivity.URL_EXTRA, urlStr);
            startActivity(intent);
        }
        else {
            Intent intent = new Intent(getBaseContext(), com.lorratia.skysafari.HelpMainActivity.class);
            startActivity(intent);
        }
    }

    private void showSettings()
    {
        chartView.setNeedsDisplay();

        if (! SATELLITE_SAFARI) {
            Intent intent = new Intent(getBaseContext(), com.lorratia.skysafari.SettingsMainActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getBaseContext(), com.lorratia.skysafari.SettingsMainActivitySat.class);
            startActivity(intent);
        }
    }

    public void showSkyCube()
    {
        Intent intent = new Intent(getBaseContext(), com.lorratia.skysafari.WebViewActivity.class);
        intent.putExtra(WebViewActivity.URL_EXTRA, "http://www.vendor.example/skycube/mobile/");
        intent.putExtra(WebViewActivity.TITLE_EXTRA, "SkyCube");
        startActivity(intent);
    }

    public void showTonightAtAGlance()
    {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        TonightAtAGlanceFragment fragment = new TonightAtAGlanceFragment();
        fragmentTransaction.add(R.id.mainContentView, fragment);
        fragmentTransaction.addToBackStack("TonightAtAGlance");
        fragmentTransaction.commit();
    }

    /**
     * Shown at most once. The flag is stored only after the help page has been launched.
     */
    public void showCEQuickHelp()
    {
        if (SKY_PORTAL && AssetUpdater.assetsDownloaded(this)) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            boolean shownHelp = prefs.getBoolean("QuickCEHelpShown", false);
            if (!shownHelp) {
                String urlStr = "file:///zip_asset/Help/Quick Start.html";
                urlStr += Utility.getCSSFileString();

                Intent intent = new Intent(getBaseContext(), com.lorratia.skysafari.WebViewActivity.class);
                intent.putExtra(WebViewActivity.URL_EXTRA, urlStr);
                startActivity(intent);

                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("QuickCEHelpShown", true);
                editor.commit();
            }
        }
    }

    /**
     * In the satellite app the HUD changes only in chart perspective 1, and never during a live
     * adjust. Visibility changes only on a real transition, tested by the coordinates label.
     */
    public void showHUDIndicator(boolean showIt)
    {
        if (IS_SAT_APP && chartView.getChartPerspective() != 1)
            return;
        if (doingLiveAdjust)
            return;

        if (showIt && (centerCoordsLabel.getVisibility() != View.VISIBLE)) {
            centerCoordsLabel.setVisibility(View.VISIBLE);
            fovLabel.setVisibility(View.VISIBLE);
            // The FPS label appears only when its setting is on.
            fpsLabel.setVisibility(settings.isShowFPS() ? View.VISIBLE : View.INVISIBLE);
        }
        else if (!showIt && (centerCoordsLabel.getVisibility() == View.VISIBLE)) {
            centerCoordsLabel.setVisibility(View.INVISIBLE);
            fovLabel.setVisibility(View.INVISIBLE);
            fpsLabel.setVisibility(View.INVISIBLE);
        }
    }

    public void showStatusObjectInfo(boolean statusBarTapped)
    {
        if (! Telescope.isTelescopeOpen()) {
            String[] objDescStr = new String[1];
            SkyObjectID objID = SkyChart.getSelectedObjectID();
            if (objID != null) {
                SkyChart.getSkyObjectDescription(objID, objDescStr, true, ! isRunningOnTablet(this), false);
                String objNameStr = SkyObject.nameForObject(SkyChart.getCSkyChartPtr(), objID, true);
                statusInfoLabel.setText(String.format("%s - %s", objNameStr, objDescStr[0]));
            }
            else
                statusInfoLabel.setText("No object selected");

            // Flip to the info label, then flip back after 4 seconds, but only if the label is
            // still showing.
            if (statusBar.getCurrentView() != statusInfoLabel) {
                statusBar.showNext();

                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        if (statusBar.getCurrentView() == statusInfoLabel)
                            statusBar.showNext();
                    }
                };
                Utility.runAfterDelay(r, 4000);
            }
        }
        else if (statusBarTapped) {
            scopeController.targetTapped();
        }
    }

    /**
     * Sequence: a black overlay fades in, the new image is swapped in beneath it and the chart
     * hidden, then the overlay fades out and is removed. The guide button stays disabled until the
     * fade-out ends, and r runs last.
     */
    public void showImageInChart(final String urlString, final Runnable r)
    {
        skyGuideBtn.setEnabled(false);

        chartViewHolder.addView(blackView);
        blackView.setAlpha(1.0f);

        // Setup animation listeners
        Animation.AnimationListener fadeInListener = new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                blackView.setAlpha(1.0f);

                // Any earlier image or movie is removed first, so only one is ever shown.
                removeImageInChart(false);
                removeMovieInChart(false);

                imageView = new ImageView(SkySafariActivity.this);
                imageView.setBackgroundColor(Color.BLACK);
                if (urlString.contains("/zip_asset/")) {
                    String path = Utility.stripZip_Asset(urlString);
                    AssetFileDescriptor afd = Utility.getOBBFileDescriptor(path);
                    // On an IOException the view stays empty, but the fade-out still runs.
                    try {
                        InputStream is = afd.createInputStream();
                        Bitmap bm = BitmapFactory.decodeStream(is);
                        imageView.setImageBitmap(bm);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    final Uri uri = Uri.fromFile(new File(urlString));
                    imageView.setImageURI(uri);
                }

                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // blackView is the last child, so inserting at childCount - 1 keeps the overlay
                // above the new image until it fades.
                int index = chartViewHolder.getChildCount() - 1;
                chartViewHolder.addView(imageView, index, params);
                chartViewHolder.requestLayout();

                chartView.setVisibility(View.GONE);

                Utility.colorize(imageView, true, false);

                blackView.startAnimation(fadeOutAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };

        Animation.AnimationListener fadeOutListener = new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                blackView.setAlpha(0.0f);
                chartViewHolder.removeView(blackView);

                skyGuideBtn.setEnabled(true);

                if (r != null)
                    r.run();

                hideButtonsAndTimeFlow();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };

        fadeInAnim.setAnimationListener(fadeInListener);
        fadeOutAnim.setAnimationListener(fadeOutListener);
        blackView.startAnimation(fadeInAnim);
    }

    /**
     * When the Sun is selected, this only shows a confirmation dialog and returns 0 at once. The
     * slew happens later, on "Go to Sun", and its error code is not returned here. Slewing to the
     * chart center skips the Sun check.
     */
    public int slewScope()
    {
        int result = 0;
        if (! slewToChartCenter) {
            SkyObjectID selectedObjID = SkyChart.getSelectedObjectID();
            if (SkyObjectID.isSunSkyObjectID(selectedObjID)) {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int whichBtn)
                    {
                        // Only slew if the "Go to Sun" button was clicked
                        if (whichBtn != DialogInterface.BUTTON_POSITIVE)
                            return;

                        slewScopeWithoutWarning();
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("WARNING");
                builder.setMessage("Viewing the Sun without proper equipment can be dangerous.  Are you sure you want to go to the Sun?");
                builder.setNegativeButton("Cancel", listener);
                builder.setPositiveButton("Go to Sun", listener);
                AlertDialog alert = builder.create();
                alert.show();
                Utility.colorizeDialog(alert);
            }
            else
                result = slewScopeWithoutWarning();
        }
        else {
            // Slew to chart center
            result = slewScopeWithoutWarning();
        }
        return result;
    }

    /**
     * Returns 0 without slewing when no object is selected. -19 is set here for targets below the
     * horizon without contacting the scope.
     */
    public int slewScopeWithoutWarning()
    {
        int err = 0;

        MutableDouble x = new MutableDouble();
        MutableDouble y = new MutableDouble();
        MutableDouble z = new MutableDouble();

        MutableDouble ra = new MutableDouble();
        MutableDouble dec = new MutableDouble();

        if (slewToChartCenter) {
            XYZ xyz = new XYZ();
            SkyChart.getChartCenter(xyz);
            x.value = xyz.x;
            y.value = xyz.y;
            z.value = xyz.z;
        }
        else {
            SkyObject skyObject = SkyChart.getSelectedObject();
            if (skyObject == null)
                return err;

            SkyChart.computeObjectEphemeris(skyObject.cSkyObjectPtr);
            skyObject.getDirection(skyObject.cSkyObjectPtr, x, y, z);
        }

        AstroLib.AAXYZToSpherical(x.value, y.value, z.value, ra, dec, null);

        // check object's altitude to see if it's above the horizon
        MutableDouble az = new MutableDouble();
        MutableDouble alt = new MutableDouble();
        Telescope.fundamental2Horizon(ra.value, dec.value, az, alt);
        // Altitude below 0.0 counts as below the horizon. A target at exactly 0.0 is still slewed.
        if (alt.value < 0.0) {
            err = -19;
        }
        else {
            err = Telescope.slewTelescope(ra.value, dec.value);
        }

        if (err == 0) {
            // The GOTO sound plays only for a successful slew of the simulator.
            if (Telescope.getTelescopeType() == ScopeType.NO_TELESCOPE) {
                // play 'GOTO' sound for simulator slew command
                Utility.playSound(this, SCOPE_GOTO_SND, 1.0f, settings);
            }
        } else {
            // Only codes -18 through -22 produce an alert and the error sound. Any other nonzero
            // code is returned without telling the user.
            String errMsg = null;
            if(err == -18) {
                errMsg = "Your scope doesn't support this command.  Use the scope's hand controller to slew the scope instead.";
            } else if(err == -19) {
                errMsg = "The scope can't slew to the target coordinates because they are below the horizon.";
            } else if(err == -20) {
                errMsg = "The scope can't slew to the target coordinates because they are out of reach of the mount.";
            } else if (err == -21 ||
                       err == -22) {
                errMsg = "The scope can't slew to the target coordinates because they are invalid";
            }

            if (errMsg != null) {
                Utility.showAlert(this, "Command Failure", errMsg, null);
                Utility.playSound(this, SCOPE_ERROR_SND, 1.0f, settings);
            }
        }

        return err;
    }

    // Opens the telescope connection; runs off the UI thread and finishes on it
    public void startConnectingScope()
    {
        double lonDegrees = SkyChart.getLongitude();
        double latDegrees = SkyChart.getLatitude();
        double jd = SkyChart.getJulianDate();
        double timeZone = SkyChart.getTimeZone();
        boolean useDaylightSaving = SkyChart.isDaylightTime();
        int scopeType = settings.getScopeType();

        // When daylight time is in effect the zone passed here is timeZone + 1/24, so a zone of
        // 0.0 becomes about 0.0417. setTimeAndLocation below gets the raw zone plus the flag
        // instead.
        Telescope.setLonLatZone(lonDegrees, latDegrees, useDaylightSaving ? timeZone + (1.0 / 24.0) : timeZone);
        Telescope.setJulianDate(jd);
        Telescope.setTelescopeType(scopeType);
        Telescope.setTelescopeMountType(settings.getScopeMountType());

        if (settings.isScopeQueryEncoderTicks()) {
            // These lines force a read of the scope's encoder ticks settings
            Telescope.setAzmEncoderStepsPerRev(0);
            Telescope.setAltEncoderStepsPerRev(0);
        }
        else {
            Telescope.setAzmEncoderStepsPerRev(settings.getScopeRAEncoderTicksPerRev());
            Telescope.setAltEncoderStepsPerRev(settings.getScopeDecEncoderTicksPerRev());
        }

        // Comm method 0 clears the network address.
        if (settings.getScopeCommMethod() == 0) {
            Telescope.setTelescopeIPAddress(0);
        }
        else if (settings.getScopeType() == ScopeType.CELESTRON_AUX) {
            // This branch forces the type again and sets an alt-az GoTo mount, replacing the mount
            // type set from settings above.
            Telescope.setTelescopeType(ScopeType.CELESTRON_AUX);
            Telescope.setTelescopeMountType(MountType.ALTAZ_GOTO_MOUNT);

            // Use the auto-detected SkyQ Link address, falling back to the saved address,
            // or the default static address when not using an access point.
            long scopeIP;
            // With the access point option on, use the detected address. Fall back to the saved
            // address when detection returns null, else use the fixed static address.
            if (settings.isScopeSkyQUseAccessPoint()) {
                String ipAddress = Telescope.autoDetectSkyQLink();
                if (ipAddress != null)
                    scopeIP = GUILib.GHostNameToIPAddress(ipAddress);
                else
                    scopeIP = GUILib.GHostNameToIPAddress(settings.getScopeSkyQIPAddress());
            }
            else {
                scopeIP = GUILib.GHostNameToIPAddress("203.0.113.4");
            }
            Telescope.setTelescopeIPAddress(scopeIP);

            // This type uses a fixed port rather than the configured port number.
            Telescope.setTelescopePort(2000);

            // Keep the connection alive
            Telescope.keepAlive(true);
        }
        else {
            // Auto-detect the SkyFi address, if enabled
            long scopeIP = GUILib.GHostNameToIPAddress(settings.getScopeCommIPAddress());
            if (settings.isScopeAutoDetectSkyFi()) {
                String ipAddress = Telescope.autoDetectSkyFi(settings.getScopeSkyFiName());
                if (ipAddress != null)
                    scopeIP = GUILib.GHostNameToIPAddress(ipAddress);
            }
            Telescope.setTelescopeIPAddress(scopeIP);

            Telescope.setTelescopePort(settings.getScopeCommPortNum());
            Telescope.keepAlive(false);
        }

        Telescope.setTelescopeReadRate(settings.getScopeReadoutRate());

        // Looper.prepare() throws if the calling thread already has a Looper. This method must
        // therefore run on a fresh worker thread, never on the UI thread, and at most once per
        // thread.
        Looper.prepare();
        // Retry until the connection opens, or for at most 15 seconds from here.
        final long endTime = System.currentTimeMillis() + 15 * 1000;
        while (true) {
            telError = Telescope.openTelescope(telComLog);

            if (telError == 0) {
                // We're ok
                break;
            }

            // After a failed open in simulator mode, network address and port are cleared and the
            // open is retried at once without sleeping.
            if (Telescope.getTelescopeType() == ScopeType.NO_TELESCOPE) {
                // Turn off external comms for simulator
                Telescope.setTelescopeIPAddress(0);
                Telescope.setTelescopePort(0);
            }
            else {
                // A real scope is retried only while reconnectScope is set, about once a second,
                // so at most roughly 15 attempts.
                if (!reconnectScope)
                    break;

                // Sleep for a second
                Utility.sleep(1000);
            }

            // Have we timed out?
            if (System.currentTimeMillis() >= endTime)
                break;
        }

        // Post-connect setup runs only on a first connection, not on a reconnect. Each call
        // overwrites telError, so only the status of the last call survives.
        if (telError == 0 && !reconnectScope) {
            if (settings.isScopeSendTimeAndLocation())
                Telescope.setTimeAndLocation(jd, timeZone, useDaylightSaving, lonDegrees, latDegrees);

            // Enable high precision mode
            if (scopeType >= ScopeType.ELDARIX_LX200_CLASSIC && scopeType <= ScopeType.ELDARIX_LX90) {
                telError = Telescope.setEldarixHighPrecisionMode(true);
            }

            // Check the scope's encoder steps
            if (settings.isScopeQueryEncoderTicks()) {
                // Zero was written before opening so the counts would be read back. They are saved
                // only if both came back nonzero, otherwise the stored settings are kept.
                if (Telescope.getAzmEncoderStepsPerRev() != 0 && Telescope.getAltEncoderStepsPerRev() != 0) {
                    settings.setScopeRAEncoderTicksPerRev(Telescope.getAzmEncoderStepsPerRev());
                    settings.setScopeDecEncoderTicksPerRev(Telescope.getAltEncoderStepsPerRev());
                }
            }

            telError = Telescope.setMotionRate(settings.getScopeMotionRate());

            MutableDouble raObj = new MutableDouble();
            MutableDouble decObj = new MutableDouble();
            telError = Telescope.readTelescope(raObj, decObj);
        }

        final Runnable r = new Runnable() {
            @Override
            public void run() {
                finishConnectingScope();
            }
        };
        // finishConnectingScope always runs on the UI thread, whether the open succeeded, failed
        // or timed out.
        runOnUiThread(r);
    }

    public void startUpdateTimer()
    {
        // The running flag stops a second post of the same task. The timer never starts while
        // paused or before its handler exists.
        if (!updateTimerRunning && !paused && updateTimer != null) {
            updateTimerRunning = true;
            updateTimer.postDelayed(updateTimerTask, (long)(1000.0));
        }
    }

    public void stopUpdateTimer()
    {
        if (updateTimerRunning) {
            updateTimerRunning = false;
            updateTimer.removeCallbacks(updateTimerTask);
        }
    }

    public void startMeteorShowerTimer()
    {
        if (!meteorShowerTimerRunning && meteorShowerTimer != null) {
            meteorShowerTimerRunning = true;
            meteorShowerTimer.postDelayed(meteorShowerTimerTask, 100);
        }
    }

    public void stopMeteorShowerTimer()
    {
        if (meteorShowerTimerRunning) {
            meteorShowerTimerRunning = false;
            meteorShowerTimer.removeCallbacks(meteorShowerTimerTask);
        }
    }

    boolean scopeUpdateTimerRunning;
    Runnable scopeUpdateTimerTask;
    Handler scopeUpdateTimer;

    public void startScopeTimer()
    {
        if (!scopeUpdateTimerRunning && scopeUpdateTimer != null) {
            scopeUpdateTimerRunning = true;
            // The delay is one second divided by the readout rate, so a rate of 4 gives 250 ms.
            scopeUpdateTimer.postDelayed(scopeUpdateTimerTask, (long)(1000 / settings.getScopeReadoutRate()));
        }
    }

    public void stopScopeTimer()
    {
        if (scopeUpdateTimerRunning) {
            scopeUpdateTimerRunning = false;
            scopeUpdateTimer.removeCallbacks(scopeUpdateTimerTask);
        }
    }

    /**
     * Does nothing during a live adjust. The update timer is stopped only in real-time mode, and
     * the scope timer only when a scope is open.
     */
    public void stopTimers(boolean zooming)
    {
        if (doingLiveAdjust)
            return;

        if (timeFlowSign != 0)
            timeFlowStop();
        if (settings.isRealTime())
            stopUpdateTimer();

        if (SKY_SAFARI_PLUS || SKY_SAFARI_PRO || SKY_PORTAL || STAR_SEEK || STELLA_ACCESS) {
            if (isTelescopeOpen()) {
                stopScopeTimer();
            }
        }

        if (chartView.panTimerRunning)
            chartView.stopPanToSelectedObject(false);

        if (zooming) {
            showHUDIndicator(true);
        }

        if (meteorShowerTimerRunning)
            stopMeteorShowerTimer();
    }

    /**
     * Until settings have loaded, the date label is cleared and the chart is not redrawn.
     */
    public void timeDateChanged()
    {
        if (settings != null && settings.isSettingsLoaded()) {
            String timeDateStr = SkyChart.formatLocalDateTime(SkyChart.getJulianDate());
            dateTimeLabel.setText(timeDateStr);
            if (SkyChart.getSelectedObjectLocked()) {
                updateHUDAfterDraw();
            }
            if (IS_SAT_APP && currentActivity instanceof ObjectInfoActivity) {
                ObjectInfoActivity objectInfoActivity = (ObjectInfoActivity)currentActivity;
                objectInfoActivity.timeChanged();
            }
            chartView.setNeedsDisplay();
        }
        else {
            dateTimeLabel.setText("");
        }
    }
}
