/*
 * Shows the weekly sky events pages in a WebView, served either from a zip downloaded from
 * SITE_URL and unpacked into the app's external files directory, or straight from the site. Each
 * resume calls reloadData, which in cached mode runs CheckForUpdate at most every thirty minutes.
 * That check compares the server's Last-Modified time for the zip with the stored one, then either
 * loads the cached Events.html, starts EventsDownloader, or shows the download-failure dialog. A
 * successful download stores the new timestamp and loads the main page. Links starting with
 * "chart:" open SkySafariActivity; other non-Events links need a login and are held in pendingURL
 * until the next resume.
 */
package com.lorratia.skysafari;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class SkyWeekActivity extends Activity {

    /**
     * The zip is fetched from this base plus CURRENT_WEEK_ZIP; direct pages come from this base
     * plus "CurrentWeekAndroid/".
     */
    public static String SITE_URL = "http://mobile-data.publisher.example/SkyWeek/";

    private static final String TAG = "SkyWeekActivity";
    /**
     * The archive is unpacked next to itself, and pages are then looked up under a
     * CurrentWeekAndroid folder.
     */
    static final String CURRENT_WEEK_ZIP = "CurrentWeekAndroid.zip";

    // 2 = Onyx theme, 3 = night vision theme
    int appTheme = Constants.kOnyxAppTheme;

    /**
     * ARGB backgrounds for the captured menu item views.
     */
    static final int MENU_REGULAR_COLOR   = 0xffffffff;
    static final int MENU_NIGHT_VISION_COLOR   = 0xff990000;

    /**
     * Preference holding the server Last-Modified time of the last downloaded zip; 0 makes the
     * next check download whenever the server reports a time.
     */
    static final String CURRENT_WEEK_LAST_MODIFIED_KEY = "CurrentWeekLastModified";

    /**
     * Count search-key presses within a five-second window for the hidden source toggle in
     * onKeyDown.
     */
    int findCount;
    long findSequenceStart;

    WebView mWebView;

    /**
     * Shared by downloads and page loads; whichever finishes first (onPageFinished or a task's
     * onPostExecute) dismisses it and sets it to null.
     */
    ProgressDialog progressDialog;

    /**
     * When true, pages load from the site and no zip is downloaded; only the search-key sequence
     * flips it.
     */
    boolean useWebSiteDirectly = false;
    /**
     * CheckForUpdate loads the cached page on an up-to-date result only while this is true.
     */
    boolean needsLoadHTML = true;
    boolean needsLogin;
    /**
     * A link intercepted because the user was not logged in; onResume loads it once a login is
     * present, otherwise it is kept.
     */
    String pendingURL;

    /**
     * Set on CheckForUpdate's background thread and read later in EventsDownloader.onPostExecute.
     */
    long lastModified;
    /**
     * Zero forces the next reloadData to run a check.
     */
    long lastTimeCheckedForUpdate;

    /**
     * Filled by the inflater factory so menu backgrounds can be recoloured when the theme changes.
     */
    ArrayList<View> menuViews = new ArrayList<View>();

    private void colorMenuView(View view) {

        if (appTheme == Constants.kNightVisionAppTheme) {
            view.setBackgroundColor(MENU_NIGHT_VISION_COLOR);
        } else {
            view.setBackgroundColor(MENU_REGULAR_COLOR);
        }
    }

    /**
     * EventsDownloader.onPostExecute dismisses this dialog.
     */
    private void downloadCurrentWeek() {

        // Show dialog and proceed to download

        progressDialog = ProgressDialog.show(this, null, "Downloading events...", true);

        new EventsDownloader().execute();
    }

    /**
     * A LayoutInflater accepts only one factory, so this must be installed before anything else
     * sets one, and before the options menu is inflated.
     */
    protected void installMenuViewsCapture() {

        LayoutInflater.Factory factory = new LayoutInflater.Factory() {

            @Override
            public View onCreateView(String name, Context context,
                                     AttributeSet attrs) {

                // Intercepts only the framework's icon menu item view.
                if (name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")) {

                    try {
                        // The view is created here so it can be recorded; colouring is posted so
                        // it runs after this inflation returns.
                        final View view = getLayoutInflater().createView(name, null, attrs);
                        menuViews.add(view);

                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {

                                colorMenuView(view);
                            }
                        });
                        // On an inflation or class-lookup failure, control falls through to return
                        // null.
                        return view;
                    } catch (InflateException e) {
                    } catch (ClassNotFoundException e) {
                    }
                }

                // Null tells the inflater to create the view in its usual way.
                return null;
            }
        };

        getLayoutInflater().setFactory(factory);

    }

    /**
     * Appends a stylesheet query for the theme, e.g. Events.html in night vision becomes
     * "…/Events.html?cssfile=NightVision.css"; any theme other than Onyx and night vision gets
     * Classic.
     */
    private void loadUrlInBrowser(String url) {

        StringBuffer sb = new StringBuffer(url);
        sb.append("?cssfile=");
        if (appTheme == Constants.kOnyxAppTheme)
            sb.append("Onyx");
        else if (appTheme == Constants.kNightVisionAppTheme)
            sb.append("NightVision");
        else
            sb.append("Classic");
        sb.append(".css");

        mWebView.loadUrl(sb.toString());
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.skyweek);

        // Redirect Icon View Menu Item creation to override colors

        installMenuViewsCapture();

        // Setup app theme

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The theme must be known before any page or menu is coloured; Onyx is the default.
        appTheme = preferences.getInt("AppTheme", Constants.kOnyxAppTheme);

        // WebView, make in the size of the screen, and zoom out to required scale to show full page

        mWebView = (WebView) findViewById(R.id.webview);
        // The client handles "chart:" links and login-gated links and dismisses the progress
        // dialog.
        mWebView.setWebViewClient(new SkyWeekWebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Overview mode with a wide viewport shows the whole page zoomed out.
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);

        mWebView.setBackgroundColor(0xff000000);

        needsLoadHTML = true;

        // No other result is set anywhere in this class.
        this.setResult(RESULT_CANCELED);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The superclass's return value is kept; inflating the menu does not change it.
        final boolean result = super.onCreateOptionsMenu(menu);

        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.skyweek_menu, menu);

        return result;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Recoloured on each opening so a theme change made since the last opening shows.
        for (View view : menuViews) {
            colorMenuView(view);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through web history first, and closes the activity only through the default
        // handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_SEARCH) {

            // Five presses within five seconds of the first toggle the source; e.g. presses at 0,
            // 1, 2, 3 and 4 s reach 5 at 4 s. A press more than 5 s after the sequence start
            // restarts the count at 1.
            long now = System.currentTimeMillis();
            if (now - findSequenceStart > 5000) {
                findCount = 1;
                findSequenceStart = now;
            } else {

                findCount++;

                if (findCount >= 5) {
                    // Toggle
                    if (useWebSiteDirectly) {
                        useWebSiteDirectly = false;
                        Toast t = Toast.makeText(SkyWeekActivity.this,
                                "Using downloaded zip file", Toast.LENGTH_LONG);
                        t.show();
                    } else {
                        useWebSiteDirectly = true;
                        Toast t = Toast.makeText(SkyWeekActivity.this,
                                "Using web site directly", Toast.LENGTH_LONG);
                        t.show();
                    }

                    // Reset last modified

                    lastTimeCheckedForUpdate = 0;

                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putLong(CURRENT_WEEK_LAST_MODIFIED_KEY, 0);
                    editor.commit();

                    reloadData();

                    // Starting again from 0, the next press within the window counts as 1.
                    findCount = 0;
                }
            }
            // The search key is consumed whether or not a toggle happened.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_item_night_vision: {

                // Toggles between night vision and Onyx only; from Classic it goes to night
                // vision.
                if (appTheme == Constants.kNightVisionAppTheme)
                    appTheme = Constants.kOnyxAppTheme;
                else
                    appTheme = Constants.kNightVisionAppTheme;

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("AppTheme", appTheme);
                editor.commit();

                // Reloads the main page so it picks up the new stylesheet.
                reloadUI();

                // Clear history after the reload

                new Handler().post(new Runnable() {
                    @Override
                    public void run() {

                        // Runs on a later message-loop pass, after the reload has been queued.
                        mWebView.clearHistory();
                    }
                });

                break;

            }

            case R.id.menu_item_home: {

                // Clearing history here makes the main page the oldest entry, so Back from it
                // closes the activity.
                loadUrlInBrowser(siteResourceURLFor("Events.html"));
                mWebView.clearHistory();
                break;
            }

            case R.id.menu_item_force_refresh: {
                // A forced refresh downloads whatever the Last-Modified time says.
                downloadCurrentWeek();
                break;
            }
        }

        // The superclass's result is returned even for items handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {

        System.out.println("User logged in: " + (Utility.userLoggedIn(this) ? "true" : "false"));

        super.onResume();

        // A pending gated link takes precedence over reloading; while still logged out, nothing is
        // loaded and the link is kept.
        if (pendingURL != null) {
            if (Utility.userLoggedIn(this)) {
                progressDialog = ProgressDialog.show(this, null, "Loading...", true);
                mWebView.loadUrl(pendingURL);
                pendingURL = null;
            }
        }

        else {
            reloadData();
        }
    }

    private void reloadData() {

        // Direct mode reloads the site every time; cached mode limits update checks, e.g. a check
        // at 10:00 makes a resume at 10:20 log a skip and leave the current page in place.
        if (useWebSiteDirectly) {
            String urlStr = siteResourceURLFor("Events.html");
            loadUrlInBrowser(urlStr);
            needsLoadHTML = false;
        }
        else {

            // 1000 × 60 × 30 = 1,800,000 ms.
            long thirtyMinutes = 1000l * 60l * 30l;

            long now = System.currentTimeMillis();
            if ((now - lastTimeCheckedForUpdate) > thirtyMinutes) {
                lastTimeCheckedForUpdate = now;
                new CheckForUpdate().execute();
            }
            else {
                Log.i(TAG, "Skipping udpate check");
            }
        }

    }

    private void reloadUI() {

        loadUrlInBrowser(siteResourceURLFor("Events.html"));
    }

    public String siteResourceURLFor(String resourceStr) {

        String urlString;

        if (useWebSiteDirectly) {
            urlString = SITE_URL + "CurrentWeekAndroid/" + resourceStr;
        } else {
            final String cacheDir = getExternalFilesDir(null).getAbsolutePath();
            urlString = "file://" + cacheDir + File.separator + "CurrentWeekAndroid"
                    + File.separator + resourceStr;
        }

        return urlString;
    }

    private void unableToDownload(final String urlStr) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Unable to download this week's events.  Please check your internet connection.");
        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {

                if (urlStr.startsWith("file://")) {

                    String path = urlStr.substring(7);
                    File f = new File(path);

                    if (!f.exists()) {
                        System.exit(-1);
                    } else {

                        loadUrlInBrowser(urlStr);
                    }

                }
            }
        };
        builder.setNeutralButton("OK", listener);

        AlertDialog dialog = builder.create();
        dialog.show();

        // Applied after show.
        Utility.colorizeDialog(dialog);
    }

    private class SkyWeekWebViewClient extends SSWebViewClient {

        @Override
        public void onPageFinished(final WebView view, final String url) {

            // Turn on zoom controls for eveything but main page

            boolean onHomePage = url.contains("CurrentWeekAndroid/Events.html");

            // Zoom controls are on for every page except the main events page.
            view.getSettings().setBuiltInZoomControls(!onHomePage);

            // Also ends the "Loading..." dialog that onResume shows for a pending URL.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            boolean intercept = false;

            String chartPrefix = "chart:";

            // The rest of a "chart:" link is a resource name resolved like any page, e.g.
            // "chart:Example" becomes the cached or site URL for "Example", and is opened by
            // SkySafariActivity with the SkyWeekMode extra.
            if (url.startsWith(chartPrefix)) {
                intercept = true;

                String settingsFilename = url.substring(chartPrefix.length());
                String urlStr = siteResourceURLFor(settingsFilename);

                Intent intent = new Intent(getBaseContext(), SkySafariActivity.class);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(urlStr));
                intent.putExtra("SkyWeekMode", true);
                startActivity(intent);

            } else if (!url.contains("Events.html")) {

                // Any link outside Events.html requires a login; returning true stops the WebView
                // loading it.
                if (!Utility.userLoggedIn(SkyWeekActivity.this)) {
                    intercept = true;

                    pendingURL = url;

                    Intent intent = new Intent(getBaseContext(), LoginActivity.class);
                    intent.setAction(Intent.ACTION_VIEW);
                    startActivity(intent);

                }
            }

            // False lets the WebView load the URL itself.
            return intercept;
        }
    }

    // Download the current week events and unpack

    private class EventsDownloader extends AsyncTask<Void, Void, Boolean> {

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        protected Boolean doInBackground(Void... params) {

            // Direct mode reports success without any network access.
            boolean result = false;

            if (!useWebSiteDirectly) {
                final String cacheDir = getExternalFilesDir(null).getAbsolutePath();
                final String zipDestination = cacheDir + File.separator + CURRENT_WEEK_ZIP;
                // Downloads into the external files directory, next to where it will be unpacked.
                result = Utility.downloadURL(SITE_URL + CURRENT_WEEK_ZIP, zipDestination, null);

                if (result) // Unzip
                {
                    // Remove any existing directory

                    File dir = new File(getExternalFilesDir(null), "CurrentWeekAndroid");
                    // Deleted first so files from an older archive do not remain among the new
                    // ones.
                    Utility.removeDirectory(dir);

                    Utility.unzip(zipDestination, cacheDir);

                    result = true;
                }
            } else {
                result = true;
            }

            return result;
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         */
        @Override
        protected void onPostExecute(Boolean result) {

            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            // Resolved after the background work so the current mode decides the URL.
            String urlStr = siteResourceURLFor("Events.html");

            // On failure the dialog gets the local URL, so OK falls back to any previously cached
            // copy.
            if (!result && !useWebSiteDirectly) {
                unableToDownload(urlStr);
            }

            else {

                // Write out lastModifed

                if (!useWebSiteDirectly) {
                    // A zero time (no check has read one, or the server sent none) is not stored,
                    // leaving the previous value.
                    if (lastModified != 0) {
                        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(SkyWeekActivity.this);
                        final SharedPreferences.Editor editor = preferences.edit();
                        editor.putLong(CURRENT_WEEK_LAST_MODIFIED_KEY, lastModified);
                        editor.commit();
                    }
                }

                // Go to the main page

                loadUrlInBrowser(urlStr);
            }

        }
    }

    /**
     * Decides between three outcomes: the cached copy is current, a download is needed, or an
     * error occurred.
     */
    private class CheckForUpdate extends AsyncTask<Void, Void, Integer> {

        private static final int RESULT_UP_TO_DATE = 0;
        private static final int RESULT_DOWNLOAD = 1;
        private static final int RESULT_ERROR = 2;

        String urlStr = SITE_URL + SkyWeekActivity.CURRENT_WEEK_ZIP;

        @Override
        protected Integer doInBackground(Void... voids) {

            int result = RESULT_DOWNLOAD;

            try {

                final File cacheFile = new File(getExternalFilesDir(null), CURRENT_WEEK_ZIP);

                // Without a local zip there is nothing to compare, so the server is not contacted.
                if (!cacheFile.exists()) {
                    Log.i(TAG, "Local cache file does not exist");
                    result = RESULT_DOWNLOAD;
                }
                else {
                    SharedPreferences preferences = PreferenceManager
                        .getDefaultSharedPreferences(SkyWeekActivity.this);
                    long lastLastModified = preferences.getLong(
                        SkyWeekActivity.CURRENT_WEEK_LAST_MODIFIED_KEY, 0);

                    URL url = new URL(urlStr);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // getLastModified sends the request and returns 0 when the header is missing.
                    // E.g. stored 1000 and server 2000 means download; server 1000 means up to
                    // date; a missing header means download.
                    lastModified = conn.getLastModified();

                    if (lastModified == 0 || lastModified > lastLastModified) {
                        Log.i(TAG, "Last modified more recent than cached");
                        result = RESULT_DOWNLOAD;
                    } else {
                        Log.i(TAG, "Skipping download because last modified is current");
                        result = RESULT_UP_TO_DATE;
                    }
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
                result = RESULT_ERROR;
            } catch (IOException e) {
                // Network failures end here and lead to the failure dialog in onPostExecute.
                result = RESULT_ERROR;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            switch (result) {
                case RESULT_UP_TO_DATE:

                    // Loads the cached page only if it has not been shown yet; otherwise the page
                    // already displayed stays.
                    if (needsLoadHTML) {
                        urlStr = siteResourceURLFor("Events.html");
                        loadUrlInBrowser(urlStr);
                        needsLoadHTML = false;
                    }

                    break;
                case RESULT_DOWNLOAD:
                    // Replaces the cached copy and then loads the main page.
                    downloadCurrentWeek();
                    break;
                case RESULT_ERROR:
                    // OK in this dialog shows the cached copy, or ends the process if none exists.
                    String urlStr = siteResourceURLFor("Events.html");
                    unableToDownload(urlStr);
                    break;
            }
        }
    }

}
