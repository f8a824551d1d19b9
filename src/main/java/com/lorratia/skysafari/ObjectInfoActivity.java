/*
 * Shows details for the object selected on the sky chart: a scrolling list of label/value rows
 * that SkyChart fills into infoPairs, an optional HTML description and optional narrated audio
 * found in the expansion zip, and a toolbar whose buttons either open other screens or hand an
 * action back through returnResult and finish. onCreate picks a one- or two-column layout from the
 * screen width and sets up the buttons. It then calls loadObjectInfo(true), which finds the
 * description and audio, and only after that creates the adapter. MyListAdapter has no data of its
 * own: it reads infoPairs, numPairs and soundFilePath from the activity on each call. timeChanged
 * refreshes the rows in place, but only while the list is not scrolling. For the row labels Rises,
 * Culminates and Sets in the satellite app, each row gets a tagged button whose tap parses that
 * row's date and time and offers to show the event or schedule an alarm for it.
 */
package com.lorratia.skysafari;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.expansion.zipfile.ZipResourceFile;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.StringTokenizer;

public class ObjectInfoActivity extends CustomTitleActivity implements View.OnClickListener, Constants, MediaPlayer.OnCompletionListener, PopupMenu.OnMenuItemClickListener {

    /**
     * Added to an infoPairs index to make an event button's tag, so onClick can tell event buttons
     * apart from the toolbar buttons; for example, row 7 gets tag 1007 and maps back to index 7.
     */
    private static final int EVENT_BTN_TAG_BASE = 1000;

    /**
     * Item IDs for the observe popup menu, matched in onMenuItemClick.
     */
    private static final int SHOW_OBSERVATIONS = 101;
    private static final int CREATE_NEW_OBS = 102;
    private static final int ADD_TO_OBSERVING_LIST = 103;

    /**
     * Capacity of infoPairs, also passed to fillSkyObjectInfoStrings as the most pairs it may
     * write.
     */
    private static final int MAX_PAIRS = 255;

    private ListView mainList;

    private Button centerBtn;
    private Button goToBtn;
    private Button alignBtn;
    private Button descriptionBtn;
    private Button observeBtn;
    private Button audioBtn;

    Button[] toolbarBtns;

    private WebView descriptionWebView;
    private View mainToolbar;
    private View separatorView;
    private View audioView;

    /**
     * Filled in place by SkyChart. An entry with a null label is a section header, and its value
     * holds the header title.
     */
    private SkyObjectInfoString[] infoPairs = new SkyObjectInfoString[MAX_PAIRS];
    /**
     * Number of valid entries at the front of infoPairs. It is updated on each loadObjectInfo call
     * and read by the adapter for its row count.
     */
    private int numPairs;

    private Settings settings;

    /**
     * Set by eventBtnTapped before its dialog appears, and read by the dialog's button handler
     * when a button is tapped.
     */
    private String pendingMessage;
    private double pendingJD;

    /**
     * Becomes true once a description file is found. After that, the name loop in loadObjectInfo
     * stops searching for one.
     */
    private boolean hasDescription;
    private String descriptionURL;

    /**
     * Written by the list's scroll listener. timeChanged skips refreshes unless this is idle.
     */
    private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

    /**
     * Null until the audio button is first tapped. It is set back to null on playback completion,
     * on pause of the activity, or when loading fails, so the next tap builds a new player.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Path of the audio inside the expansion zip. When it is non-null, the adapter also adds the
     * audio row at the top of the list.
     */
    private String soundFilePath;

    /**
     * True when the go-to button has been relabeled Orbit, which makes onClick return the orbit
     * action instead.
     */
    private boolean goToDoesOrbit;

    // 2-column information view properties
    private boolean twoColumn;

    private MyListAdapter listAdapter;

    /**
     * Tints the toolbar. Outside night vision, it then clears any color filter from the toolbar
     * separator's background.
     */
    public void adjustToolbarColor() {

        Utility.colorize(mainToolbar, true, true);

        if (!SkySafariActivity.isNightVision()) {
            findViewById(R.id.objectInfo_toolBar_separator).getBackground().setColorFilter(null);
        }
    }

    /**
     * Schedules a broadcast to AlarmHandler for the event time minus the warning lead, records it
     * with AlertMgr, and confirms with a toast. The jd and message go into the intent extras so
     * the handler gets them back.
     */
    private void createAlarm(double jd, String message) {
        double warningTimeInMinutes = settings.getWarningTime();

        Intent serviceIntent = new Intent(getApplicationContext(), AlarmHandler.class);
        Bundle appData = new Bundle();

        appData.putDouble("com.lorratia.satellitesafari.AlarmJD", jd);
        appData.putString("com.lorratia.satellitesafari.AlarmMessage", message);
        appData.putDouble("com.lorratia.satellitesafari.AlarmWarningAmt", warningTimeInMinutes);

        serviceIntent.putExtras(appData);

        // Each alert has its own request code, so it keeps its own PendingIntent and extras, and a
        // later alarm does not replace it in AlarmManager.
        PendingIntent pendingServiceIntent = PendingIntent.getBroadcast(getApplicationContext(), AlertMgr.alarmRequestCode(jd, message), serviceIntent, 0);
        // getAdjustedTimeZone includes the daylight-saving hour, so the converted fields are local
        // wall-clock time and match what Calendar.getInstance uses.
        DateTime dt = AstroLib.AAJDToDateTime(jd, getAdjustedTimeZone());

        Calendar cal = Calendar.getInstance();

        // This is a testing hack to replace the date/time with current date/time + 30 seconds for
        //   the fire date

        final boolean TESTING = false;
        
        if (TESTING) {
            cal.add(Calendar.SECOND, 30);
        } else {
            // Calendar months start at 0, hence month - 1. The warning lead is cast to int, so
            // fractional minutes are dropped. For example, an event at 21:10 with a 15-minute
            // warning fires at 20:55.
            cal.set((int)dt.year, dt.month - 1, (int)dt.day, dt.hour, dt.minute, (int)dt.second);
            cal.add(Calendar.MINUTE, -(int)warningTimeInMinutes );
        }

        AlarmManager alarmMgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP fires at the given wall-clock time even if the device is asleep.
        alarmMgr.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingServiceIntent);

        AlertMgr.addAlert(jd, warningTimeInMinutes, message);

        // The same lead expressed in days for the toast. For example, 15 minutes is 15 / 60 / 24 ≈
        // 0.0104 day before jd.
        String dateStr = SkyChart.formatLocalDateTime(jd - warningTimeInMinutes / 60.0 / 24.0);
        String msg = String.format("Alert Scheduled for %s.\n\nYou can see all scheduled alerts in the Settings", dateStr);

        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * infoPairNum is an index into infoPairs. A jd of 0 means the date or time could not be found
     * or parsed, so no dialog is shown.
     */
    private void eventBtnTapped(int infoPairNum) {

        double jd = julianDateForPosition(infoPairNum);

        if (jd != 0) {
            pendingJD = jd;

            SkyObjectID objectID = SkyChart.getSelectedObjectID();

            String objectName = SkyObject.nameForObject(SkyChart.getCSkyChartPtr(), objectID, true);
            String dateStr = SkyChart.formatLocalDateTime(jd);

            String eventName = infoPairs[infoPairNum].label;

            // Becomes the alarm text, for example the object name followed by "Rises".
            pendingMessage = objectName + " " + eventName;

            String msg = String.format("%s %s @ %s", objectName, eventName, dateStr);

            DialogInterface.OnClickListener alertDlgCompletionHandler =
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            switch (whichButton) {
                                // Positive Button to show the event:
                                case DialogInterface.BUTTON_POSITIVE: {
                                    // Show Event moves the chart to the event time, leaves
                                    // real-time mode, switches to chart perspective 1 and saves
                                    // the settings. It then returns the center action, which
                                    // finishes this screen.
                                    SkyChart.setJulianDate(pendingJD);
                                    settings.setRealTime(false);
                                    settings.setChartPerspective(1);
                                    settings.saveToDefaults();

                                    returnResult(SkySafariActivity.CENTER_OBJECT_ACTION);
                                }
                                break;

                                // Neutral Button to setup the alarm:
                                case DialogInterface.BUTTON_NEUTRAL:
                                    createAlarm(pendingJD, pendingMessage);
                                    break;

                                default:
                                    break;
                            }
                        }
                    };

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(msg);
            alertDialogBuilder.setPositiveButton("Show Event", alertDlgCompletionHandler);
            alertDialogBuilder.setNeutralButton("Set Alert For Event", alertDlgCompletionHandler);

            AlertDialog alertDialog = alertDialogBuilder.create();

            alertDialog.show();

            Utility.colorizeDialog(alertDialog);
        }
    }

    /**
     * Returns only the file name, without its folder, or null. It tries three lookups in order:
     * the number padded to five digits, then the object name, then any entry in the folder whose
     * comma-separated designations match that number or match the name ignoring case. It returns
     * null at once if the downloadable assets are not present.
     */
    private String findFilenameForObjectInDirectory(String objectName, long number, String dir, String parentDirectory, String ext) {

        String filename = null;
        String numberDirName;
        String remoteDirName;

        boolean remoteImagesExists = AssetUpdater.assetsDownloaded(this);

        if (!remoteImagesExists) {
            return null;
        }

        // A slash in a name would be read as a path separator in the zip lookup.
        objectName = objectName.replaceAll("/", "");

        // Some comets are stored under a fixed file name
        if (objectName.startsWith("D1993 F2")) {
            objectName = "D1993 F2 (Shoemaker-Levy 9)";
        }

        if (objectName.startsWith("73PSchwassmann-Wachmann 3")) {
            objectName = "73PSchwassmann-Wachmann 3";
        }

        if (number >0) {
            // Zero-padded to five digits; for example, number 433 becomes "00433", and with ext
            // ".html" the name is "00433.html".
            numberDirName = String.format("%05d", number );
        } else {
            numberDirName = null;
        }

        // For example, dir "Stars" with parent "SkyInfo" gives "SkyInfo/Stars". An empty or null
        // parent leaves dir as it is.
        if (parentDirectory == null || parentDirectory.length() == 0 ) {
            remoteDirName = dir;
        } else {
            remoteDirName = parentDirectory + File.separator + dir;
        }

        if (numberDirName != null) {
            filename = numberDirName + ext;
            String fn;

            if (remoteDirName == null || remoteDirName.length() == 0) {
                fn = filename;
            } else {
                fn = remoteDirName + File.separator + filename;
            }

            if (Utility.zipResourceExists(fn)) {
                // Filename already set above
                return filename;
            }
        }

        // No luck with the number.  Try the objectName:
        filename = objectName + ext;

        // Name lookup; for example, "SkyInfo/Stars/Vega.html".
        String fn = remoteDirName + File.separator + filename;

        if (Utility.zipResourceExists(fn)) {
            // Filename already set above
            return filename;
        }

        // No luck::  The remoteDirName may contain many files with multiple designations separated
        // by ','.  Loop through its entries, matching up the number and name against
        // each of those:

        ZipResourceFile.ZipEntryRO zfileArr[] = Utility.expansionZipResourceFile.getEntriesAt(remoteDirName + "/");

        // Fallback scan over every entry under the folder. The first matching entry wins.
        for (int i = 0; i < zfileArr.length; i++) {
            filename = zfileArr[i].mFileName;

            // Entries may include a path; keep only the file name.
            int lastSlashIndex = filename.lastIndexOf("/");
            if (lastSlashIndex >= 0) {
                filename = filename.substring(lastSlashIndex + 1);
            }

            // For example, the entry "00433,Eros.html" gives the root "00433,Eros" and the tokens
            // "00433" and "Eros". It matches number 433, or the name "eros" in any case.
            String rootName = Utility.removeExtention(filename);

            StringTokenizer tokens = new StringTokenizer(rootName, ",", false);

            while (tokens.hasMoreTokens())  {
                String val = tokens.nextToken();
                val = val.trim();

                if (numberDirName != null && numberDirName.equals(val)) {
                    return filename;
                }

                if (val.equalsIgnoreCase(objectName)) {
                    return filename;
                }
            }
        }

        return null;
    }

    /**
     * Returns the offset in days, in the same unit as the 1/24 DST hour added here. For example, a
     * zone of -0.2083 day (-5 h) becomes -0.1667 day when daylight time is on.
     */
    private double getAdjustedTimeZone() {
        double timeZone = SkyChart.getTimeZone();
        boolean inDST = SkyChart.isDaylightTime();

        double dstAmt = 0.0;

        if (inDST) {
            dstAmt = 1.0 / 24.0;
        }

        return timeZone + dstAmt;
    }

    /**
     * Builds the query string appended to a description URL to choose a stylesheet. The iPad sheet
     * is used for two-column layouts or tablets, and the NightVision sheet replaces Onyx in night
     * vision. One build flag uses a relative path; otherwise the sheet is loaded from the zip
     * asset URL.
     */
    private String getCSSFileString() {

        String rVal = "";
        
        if (ELYSIUM) {
            if (twoColumn || SkySafariActivity.isRunningOnTablet(this)) {
                if (SkySafariActivity.isNightVision()) {
                    rVal = "?cssfile=../NightVision-iPad.css";
                } else {
                    rVal = "?cssfile=../Onyx-iPad.css";
                }
            } else {
                if (SkySafariActivity.isNightVision()) {
                    rVal = "?cssfile=../NightVision.css";
                } else {
                    rVal = "?cssfile=../Onyx.css";
                }
            }
        } else {
            if (twoColumn || SkySafariActivity.isRunningOnTablet(this)) {
                if (SkySafariActivity.isNightVision()) {
                    rVal = "?cssfile=file:///zip_asset/SkyInfo/NightVision-iPad.css";
                } else {
                    rVal = "?cssfile=file:///zip_asset/SkyInfo/Onyx-iPad.css";
                }
            } else {
                if (SkySafariActivity.isNightVision()) {
                    rVal = "?cssfile=file:///zip_asset/SkyInfo/NightVision.css";
                } else {
                    rVal = "?cssfile=file:///zip_asset/SkyInfo/Onyx.css";
                }
            }
        }

        return rVal;
    }

    /**
     * Acts as a three-state toggle. With no player, it creates one, loads the sound from the zip,
     * prepares and starts it. With a paused player, it resumes. With a playing player, it pauses.
     * The button's label and icon follow each state.
     */
    private void handleAudioBtn() {

        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();

            mediaPlayer.setOnCompletionListener(this);

            try {
                AssetFileDescriptor afd = Utility.expansionZipResourceFile.getAssetFileDescriptor(soundFilePath);

                // The asset is a byte range inside the zip file, so the offset and length are
                // needed along with the descriptor.
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                mediaPlayer.prepare();
                mediaPlayer.start();

                audioBtn.setText("Pause Audio");
                audioBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sound_muted, 0, 0, 0);
            } catch (IOException e) {
                // If loading fails, the player is dropped so the next tap tries again from
                // scratch.
                mediaPlayer = null;
            }
        } else {
            if (!mediaPlayer.isPlaying()) {

                mediaPlayer.start();

                audioBtn.setText("Pause Audio");
                audioBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sound_muted, 0, 0, 0);
            } else {
                mediaPlayer.pause();

                audioBtn.setText("Narrated Audio");
                audioBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sound, 0, 0, 0);
            }
        }
    }

    private void handleObserveBtn() {

        Context context = this;

        if (SkySafariActivity.isNightVision()) {
            // Wrapping the context in the night-vision theme makes the popup use that theme's
            // colors.
            context = new ContextThemeWrapper(this, R.style.NightVisionTheme);
        }

        PopupMenu popup = new PopupMenu(context, observeBtn);

        popup.getMenu().add(Menu.NONE, SHOW_OBSERVATIONS, Menu.NONE, "Show Observations");
        popup.getMenu().add(Menu.NONE, CREATE_NEW_OBS, Menu.NONE, "Create New Observation");
        popup.getMenu().add(Menu.NONE, ADD_TO_OBSERVING_LIST, Menu.NONE, "Add To Observing List");

        popup.setOnMenuItemClickListener(this);
        popup.show();
    }

    /**
     * Takes the text before the first comma of this row's value, or before the first newline if
     * there is no comma, as the time. It walks back to the nearest earlier row labeled "Date" and
     * parses "<date> <time>" as a local date and time. It returns 0 if a section header is reached
     * first or parsing gives infinity.
     */
    private double julianDateForPosition(int position) {
        double rVal = 0;

        SkyObjectInfoString pair = infoPairs[position];

        String valueString = pair.value;

        // For example, the value "19:42, 30°" gives the time string "19:42".
        int commaPos = valueString.indexOf(",");
        int newLinePos;

        if (commaPos >= 0) {
            newLinePos = commaPos;
        } else {
            newLinePos = valueString.indexOf("\n");
        }

        String timeString = valueString.substring(0, newLinePos);
        timeString = timeString.trim();

        int j = position;

        // Walk back to the "Date" entry, stopping at a section header
        do {
            // The loop decrements before checking, so the row itself is never tested. It stops on
            // a "Date" row or on a header, which has a null label.
            j--;
            pair = infoPairs[j];
        } while ((pair.label != null) && !pair.label.equals("Date"));

        if (pair.label != null) {
            String dateString = pair.value;
            dateString = dateString.trim();

            String dateTimeStr = dateString + " " + timeString;

            double jd;

            jd = SkyChart.parseLocalDateTime(dateTimeStr);

            if (Double.isInfinite(jd)) {
                System.out.println("Error parsing Date/Time string: " + dateTimeStr);
            } else {
                rVal = jd;
            }
        } else {
            System.out.println("Error locating Date entry");
        }

        return rVal;
    }

    /**
     * Computes the ephemeris and then refills infoPairs, so values such as positions and rise
     * times match the current chart time. On the first call it also looks up the description and
     * audio, trying each of the object's names in turn. Later calls only notify the list.
     */
    private void loadObjectInfo(boolean firstTime) {

        int j;
        boolean hourFormatH = true;

        SkyObject selectedObject = SkyChart.getSelectedObject();
        long number = 0;
        String filename = "";

        boolean showNoEventsMessages;

        // Decides whether SkyChart adds no-event messages to the rows. The satellite app follows
        // the visible-passes-only setting, two build variants always add them, and the rest never
        // do.
        if (SkySafariActivity.IS_SAT_APP) {
            showNoEventsMessages = settings.isShowVisiblePassesOnly();
        } else if (SKY_SAFARI_LITE || SKY_PORTAL) {
            showNoEventsMessages = true;
        } else {
            showNoEventsMessages = false;
        }

        SkyChart.computeObjectEphemeris(selectedObject.cSkyObjectPtr);

        numPairs = SkyChart.fillSkyObjectInfoStrings(
                        selectedObject.cSkyObjectPtr,
                        infoPairs,
                        MAX_PAIRS,
                        hourFormatH,
                        showNoEventsMessages);

        if (firstTime) {

            audioBtn.setVisibility(View.GONE);

            // Holds at most 16 names, and numNames tells how many were filled.
            String names[] = new String[16];
            int numNames = SkyChart.getSkyObjectNameArray(selectedObject.cSkyObjectPtr, names, 16);
            for (j = 0; j < numNames; j++) {

                // Stops the name loop once everything needed is found. In that variant this means
                // both a description and audio; elsewhere a description alone is enough.
                if (SKY_PORTAL && hasDescription && (soundFilePath != null)) {
                    break;
                }

                if (!SKY_PORTAL && hasDescription) {
                    break;
                }

                String objectName = names[j];

                if (objectName != null) {

                    String dir = "";

                    int objectType = selectedObject.getType(selectedObject.cSkyObjectPtr);

                    // Object-type ranges map to folder names in the zip. Only satellites set
                    // number, and they use their parent planet's number, so the lookup matches the
                    // planet's files.
                    if (objectType >= SkyObject.TYPE_SINGLE_STAR && objectType <= SkyObject.TYPE_NON_STAR) {
                        dir = "Stars";
                    } else if (objectType >= SkyObject.TYPE_DEEP_STAR && objectType <= SkyObject.TYPE_NON_DEEP_SKY) {
                        dir = "DeepSky";
                    } else if (objectType >= SkyObject.TYPE_PLANET && objectType <= SkyObject.TYPE_COMET) {
                        dir = "SolarSystem";
                    } else if (objectType == SkyObject.TYPE_CONSTELLATION) {
                        dir = "Constellations";
                    } else if (objectType == SkyObject.TYPE_ASTERISM) {
                        dir = "Asterisms";
                    } else if (objectType == SkyObject.TYPE_METEOR_SHOWER) {
                        dir = "Meteors";
                    } else if (objectType == SkyObject.TYPE_SATELLITE) {
                        dir = "Satellites";

                        Planet parent = Planet.getPlanet(selectedObject);

                        number = parent.getNumber(parent.cSkyObjectPtr);
                    }

                    objectName = objectName.replace("/", "");

                    if (SKY_PORTAL && (soundFilePath == null)) {
                        // Audio is searched for only while none has been found, with the .mp4
                        // extension under SkyAudio.
                        filename = findFilenameForObjectInDirectory(objectName, number, "SkyAudio", "", ".mp4");

                        if (filename != null) {
                            soundFilePath = "SkyAudio" + File.separator + filename;
                        }
                    }

                    if (soundFilePath != null) {
                        audioBtn.setVisibility(View.VISIBLE);
                    }

                    if (!hasDescription) {
                        if (ELYSIUM) {
                            // This variant builds the name from the number with no existence
                            // check, so filename is never null here. For example, number 0 gives
                            // "0.html".
                            filename = String.format("%d.html", number);
                        } else {
                            filename = findFilenameForObjectInDirectory(objectName, number, dir, "SkyInfo", ".html");
                        }

                        if (filename != null) {

                            hasDescription = true;

                            if (ELYSIUM) {
                                // Test for network connection
                                boolean externalNetworkAvailable = Utility.hasNetworkConnection(this, false);

                                // With a network connection it uses the remote page; otherwise it
                                // falls back to the bundled NoDescription page.
                                if (externalNetworkAvailable) {
                                    descriptionURL = "http://www.partner-site.example/app/SkyInfo/" + dir + File.separator + filename + getCSSFileString();
                                } else {
                                    descriptionURL = "file:///zip_asset/SkyInfo" + File.separator + "NoDescription.html" + getCSSFileString();
                                }
                            } else {
                                // The file name is URL-encoded because it can contain spaces or
                                // commas, as in multi-designation entries.
                                descriptionURL = "file:///zip_asset/SkyInfo" + File.separator + dir + File.separator +
                                    Utility.urlEncode(filename) + getCSSFileString();
                            }

                            // In two-column mode the description is shown right away. In
                            // single-column mode it is opened later by the description button.
                            if (twoColumn) {
                                descriptionWebView.loadUrl(descriptionURL);
                            }
                        }
                    }
                }
            }

            // Manage visibility of description (web) view

            if (twoColumn) {
                // Two-column mode hides the web view and separator when no description exists.
                // Single-column mode shows the description button only when one exists.
                if (!hasDescription) {
                    separatorView.setVisibility(View.GONE);
                    descriptionWebView.setVisibility(View.GONE);
                }
            } else {
                descriptionBtn.setVisibility(hasDescription ? View.VISIBLE : View.GONE);
            }
        } else {
            // Later calls refresh in place; observers are told so the list picks up a changed row
            // count.
            listAdapter.observers.notifyChanged();
            // Redraws the visible rows, because the adapter builds each row from infoPairs when
            // asked.
            mainList.invalidateViews();
        }
    }

    /**
     * Exact, case-sensitive match on the three event labels that get a button.
     */
    private boolean needsButton(String label) {
        return label.equals("Rises") || label.equals("Culminates") || label.equals("Sets");
    }

    /**
     * Builds every row on demand from the activity's fields. When audio exists, row 0 is the audio
     * view. All rows are disabled (isEnabled returns false), so taps are handled only by buttons
     * inside rows, and convertView is never reused.
     */
    private class MyListAdapter implements ListAdapter {

        private final DataSetObservable observers = new DataSetObservable();

        public MyListAdapter() {
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public int getCount() {

            // For example, 20 pairs plus audio gives 21 rows.
            int rVal = numPairs;

            if (soundFilePath != null)  {
                rVal++;
            }

            return rVal;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {

            // IGNORE_ITEM_VIEW_TYPE keeps ListView from recycling these views, which matches
            // inflating a new view each time.
            return IGNORE_ITEM_VIEW_TYPE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View rowView = null;

            // The audio row, if present, comes first
            if (soundFilePath != null) {
                // Shifts the list position to an infoPairs index. With audio, list row 0 becomes
                // -1 (the audio row) and row 1 shows infoPairs[0].
                position--;
            }

            boolean nightVision = SkySafariActivity.isNightVision();

            if (position < 0) {
               rowView = audioView;
            } else if (position < numPairs) {

                SkyObjectInfoString pair = infoPairs[position];

                if (pair.label == null) {
                    rowView = getLayoutInflater().inflate(R.layout.object_info_section, null);
                    TextView sectionTitle = (TextView) rowView.findViewById(R.id.objectInfo_sectionTitle);
                    sectionTitle.setText(infoPairs[position].value);

                    if (nightVision) {
                        // ARGB colors: a dark red header in night vision, grey otherwise.
                        sectionTitle.setBackgroundColor(0xff330000);
                        sectionTitle.setTextColor(0xffaa0000);
                    } else {
                        sectionTitle.setBackgroundColor(0xff333333);
                        sectionTitle.setTextColor(0xffbfbfbf);
                    }
                } else {
                    boolean dispEventButton = CommonActivity.IS_SAT_APP && needsButton(pair.label);

                    if (dispEventButton) {
                        rowView = getLayoutInflater().inflate(R.layout.object_info_row_event, null);
                        Button btn = (Button) rowView.findViewById(R.id.objectInfo_event_btn);
                        btn.setOnClickListener(ObjectInfoActivity.this);
                        // The tag uses the shifted infoPairs index, which is what eventBtnTapped
                        // expects.
                        btn.setTag(position + EVENT_BTN_TAG_BASE);
                    } else {
                        rowView = getLayoutInflater().inflate(R.layout.object_info_row, null);
                    }

                    TextView labelTV = (TextView)rowView.findViewById(R.id.objectInfo_label);
                    TextView valueTV = (TextView)rowView.findViewById(R.id.objectInfo_value);

                    labelTV.setText(pair.label);
                    valueTV.setText(pair.value);
                }
            }

            // The audio row is not colorized here; only rows built from infoPairs are.
            if (position >= 0) {
                Utility.colorize(rowView, true, false);
            }

            return rowView;
        }

        public int getViewTypeCount() {
            return 1;
        }

        public boolean hasStableIds() {
            return false;
        }

        public boolean isEmpty() {
            // Does not count the audio row, so the list counts as empty when there are no pairs
            // even if audio exists.
            return numPairs == 0;
        }

        public boolean isEnabled(int position) {
            return false;
        }

        public void registerDataSetObserver(DataSetObserver observer) { observers.registerObserver(observer); }
        public void unregisterDataSetObserver(DataSetObserver observer) { observers.unregisterObserver(observer); }
    }

    @Override
    public void onClick(View v) {
        // Toolbar buttons are matched by identity. Any other view must carry an Integer tag, and
        // the event buttons are the ones with tags of 1000 or more.
        if (v == centerBtn) {
            settings.setChartPerspective(1);
            settings.saveToDefaults();
            returnResult(SkySafariActivity.CENTER_OBJECT_ACTION);

        } else if (v == goToBtn) {
            if (goToDoesOrbit) {
                returnResult(SkySafariActivity.ORBIT_OBJECT_ACTION);
            } else {
                returnResult(SkySafariActivity.GOTO_OBJECT_ACTION);
            }
        } else if (v == alignBtn) {
            returnResult(SkySafariActivity.ALIGN_OBJECT_ACTION);
        } else if (v == descriptionBtn) {
            if (hasDescription && (descriptionURL != null)) {
                Intent objectDescriptionIntent = new Intent(getBaseContext(), ObjectDescriptionActivity.class);
                objectDescriptionIntent.putExtra(ObjectDescriptionActivity.URL_EXTRA, descriptionURL);
                startActivity(objectDescriptionIntent);
            }
        } else if (v == observeBtn) {
            handleObserveBtn();
        } else if (v == audioBtn) {
            handleAudioBtn();
        } else {
            Integer tag = (Integer)v.getTag();
            // For example, tag 1012 opens the event dialog for infoPairs[12].
            if (tag >= EVENT_BTN_TAG_BASE) {
                int pos = tag - EVENT_BTN_TAG_BASE;
                eventBtnTapped(pos);
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // After playback finishes, the label and icon go back to the play state. The player is
        // released, so the next tap starts a fresh one from the beginning.
        audioBtn.setText("Narrated Audio");
        audioBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sound, 0, 0, 0);

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Settings are read before the layout is built, because later steps depend on values such
        // as the warning time and chart perspective.
        super.onCreate(savedInstanceState);

        settings = new Settings(this, false);
        settings.readFromDefaults();

        // Fullscreen

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Adapt layout based on screen width

        Display display = getWindowManager().getDefaultDisplay();
        // getWidth is in pixels, and dividing by scaledDensity gives a density-based width. For
        // example, 2560 px / 2.0 = 1280, which is at least 800, so two-column mode is used.
        float dpWidth = display.getWidth();

        final DisplayMetrics displayMetrics = new DisplayMetrics();

        display.getMetrics(displayMetrics);

        float scale = displayMetrics.scaledDensity;

        dpWidth /= scale;

        final float TWO_COL_MIN_WIDTH = 800.f;

        twoColumn = (dpWidth >= TWO_COL_MIN_WIDTH);

        setContentView(R.layout.object_info);

        mainList = (ListView)findViewById(R.id.objectInfo_mainList);
        mainToolbar = findViewById(R.id.objectInfo_toolBar);

        centerBtn = (Button)findViewById(R.id.objectInfo_centerBtn);
        goToBtn = (Button)findViewById(R.id.objectInfo_goToBtn);
        alignBtn = (Button)findViewById(R.id.objectInfo_alignBtn);
        observeBtn = (Button)findViewById(R.id.objectInfo_observeBtn);
        descriptionBtn = (Button)findViewById(R.id.objectInfo_descriptionBtn);

        descriptionWebView = (WebView)findViewById(R.id.objectInfo_descriptionWebView);
        separatorView = findViewById(R.id.objectInfo_separator);

        // Inflated on its own, not into the layout, because the adapter returns it as the audio
        // row.
        audioView = getLayoutInflater().inflate(R.layout.object_info_audio_view, null);
        audioBtn = (Button)audioView.findViewById(R.id.objectInfo_audioBtn);

        toolbarBtns = new Button[5];
        toolbarBtns[0] = centerBtn;
        toolbarBtns[1] = goToBtn;
        toolbarBtns[2] = alignBtn;
        toolbarBtns[3] = descriptionBtn;
        toolbarBtns[4] = observeBtn;

        audioBtn.setOnClickListener(this);


        centerBtn.setOnClickListener(this);
        goToBtn.setOnClickListener(this);
        alignBtn.setOnClickListener(this);
        descriptionBtn.setOnClickListener(this);
        observeBtn.setOnClickListener(this);

        if (SkySafariActivity.staticCompassOn) {
            centerBtn.setText("Locate");
        }

        // Track scroll state, wait for scroll events to end before updating object info list

        mainList.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { }
            // Records the scroll state so timeChanged can wait for scrolling to end.
            public void onScrollStateChanged(AbsListView view, int scrollStateIn) {
                scrollState = scrollStateIn;
            }
        });

        boolean telescopeConnected = Telescope.isTelescopeOpen();
        boolean telescopeActivated = false;
        
        if (SKY_SAFARI_PLUS || SKY_SAFARI_PRO || SKY_PORTAL || STAR_SEEK || STELLA_ACCESS) {
            telescopeActivated = true;
        }

        SkyObjectID selObjectID = SkyChart.getSelectedObjectID();

        // Each time this screen opens, the object is added to the history.
        ObjectListMgr.addSkyObjectIDToHistory(selObjectID);

        boolean canOrbit;

        // Orbit is unavailable in several build variants, and for objects that cannot be a home
        // object.
        if (SKY_SAFARI_LITE || SKY_PORTAL || IS_SAT_APP || !SkyChart.canBeHomeObjectID(selObjectID)) {
            canOrbit = false;
        } else {
            canOrbit = true;
        }

        // Orbit takes over the go-to button only when no telescope is connected. Otherwise, go-to
        // and align stay visible only when telescope support is active and a telescope is
        // connected.
        if (canOrbit && !telescopeConnected) {
            // Adjust the goToBtn so it looks and does orbit operations.

            goToBtn.setText("Orbit");
            goToBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_orbit, 0, 0);
            goToDoesOrbit = true;

            alignBtn.setVisibility(View.GONE);
        } else if (!telescopeActivated || !telescopeConnected) {
            // Remove GoTo and Align buttons
            goToBtn.setVisibility(View.GONE);
            alignBtn.setVisibility(View.GONE);
        }

        if (IS_SAT_APP) {
            observeBtn.setVisibility(View.GONE);
        }




        // Single-column mode hides the inline web view. Two-column mode hides the description
        // button and sets up the web view, with JavaScript enabled and a black background, to show
        // pages inline.
        if (!twoColumn) {
            descriptionWebView.setVisibility(View.GONE);
            separatorView.setVisibility(View.GONE);

        } else {
            descriptionBtn.setVisibility(View.GONE);

            descriptionWebView.setWebViewClient(new ObjectDescriptionWebViewClient(this));
            descriptionWebView.setBackgroundColor(0xff000000);
            descriptionWebView.getSettings().setJavaScriptEnabled(true);

        }

        if (SKY_SAFARI_LITE || SKY_PORTAL || IS_SAT_APP || STARRY_NIGHT_EDU) {
            observeBtn.setVisibility(View.GONE);
        }

        // This must run before the adapter is created: the first-time path never touches
        // listAdapter, and it sets soundFilePath, which getCount depends on.
        loadObjectInfo(true);

        listAdapter = new MyListAdapter();
        mainList.setAdapter(listAdapter);

        Utility.removeOverscroll(mainList);

        mainList.setDivider( null );

        // Colorizes the whole view tree starting from the root.
        Utility.colorize(centerBtn.getRootView(), true, false);

        adjustToolbarColor();

        if (!SkySafariActivity.isNightVision()) {
            mainToolbar.getBackground().setColorFilter(null);
        }

    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case SHOW_OBSERVATIONS:
                showAllObservations();
                break;

            case CREATE_NEW_OBS:
                createNewObservation();
                break;

            case ADD_TO_OBSERVING_LIST:
                ObservingListsMgr.addToObservingList(this);
                break;
        }

        // Returns false in all cases, including unmatched IDs.
        return false;
    }

    private void createNewObservation() {
        ObservingListsMgr.createNewObservation(this);
    }

    @Override
    protected void onPause() {
        // Cleanup happens only when a player exists. The player is stopped and released, and
        // sound.m4a is deleted from the app's folder in external storage.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;

            // Remove the temporary sound file
            File path = new File(Environment.getExternalStorageDirectory(), SkySafariActivity.appExternalStorageName());
            File file = new File(path, "sound.m4a");
            file.delete();
        }

        super.onPause();
    }

    /**
     * Stores the action and the activity to return to in static fields of SkySafariActivity, then
     * finishes this screen.
     */
    private void returnResult(int action) {
        SkySafariActivity.setOnResumeAction(action);
        SkySafariActivity.setPopToActivity(SkySafariActivity.class.getName());

        finish();
    }

    private void showAllObservations() {
        Intent objectDescriptionIntent = new Intent(getBaseContext(), AllObservationsActivity.class);
        // Set as a static field before starting, so AllObservationsActivity can read which object
        // to list.
        AllObservationsActivity.targetSkyObjectID = SkyChart.getSelectedObjectID();
        startActivity(objectDescriptionIntent);
    }

    /**
     * Called from outside to refresh the rows for a new time. Updates are skipped while the list
     * is scrolling, so nothing is refreshed until the next call after scrolling stops.
     */
    public void timeChanged() {

        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            loadObjectInfo(false);
        }
    }
    
}
