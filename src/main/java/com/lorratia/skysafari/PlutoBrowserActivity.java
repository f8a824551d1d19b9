/*
 * Hosts a web browser on a home page, with JavaScript and DOM storage enabled and a transparent
 * background. The web client intercepts links: settings files are downloaded into the cache by
 * SettingsDownloader and opened in the chart activity, images and videos open viewer activities,
 * and anything else loads in place. A near-invisible button swaps between two home URLs after five
 * taps. A sound button toggles ambient audio and stores the choice in shared preferences.
 * Analytics sessions bracket onStart and onStop when a key exists.
 */
package com.lorratia.skysafari;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.io.File;

public class PlutoBrowserActivity extends Activity implements View.OnClickListener {

    /**
     * Alpha of the dev toggle in normal mode, leaving the button almost invisible; in dev mode it
     * becomes fully opaque.
     */
    public static final float APP_ALPHA = 0.02f;
    public static final int PLUTO_BUTTON_PRESS_SND = R.raw.pluto_button_twinkle;

    private static String DEV_HOME_URL = "http://dev.webapp.example/";
    private static String APP_HOME_URL = "http://webapp.example/";
    private static String SOUNDS_ON_KEY = "SoundsOn";

    /**
     * Back presses from this page leave the activity, and the sound button shows only while this
     * page is loaded.
     */
    String homeURL;

    WebView webView;
    Button toggleDevBtn, toggleSoundBtn;
    boolean usingDev;
    boolean soundsOn;
    /**
     * Dev-toggle taps since the last switch; it resets to zero when it reaches five.
     */
    int toggleDevCnt;
    /**
     * Time of the last button sound, used to limit sounds to one per second.
     */
    long lastClickSoundMillis;

    /**
     * Leaves when nothing is loaded, the home page is shown or there is no history; otherwise it
     * goes back one page.
     */
    @Override
    public void onBackPressed() {
        String url = webView.getUrl();

        if (url == null || url.equals(homeURL) || !webView.canGoBack())
            super.onBackPressed();
        else
            webView.goBack();
    }

    @Override
    public void onClick(View v) {
        if (v == toggleDevBtn) {
            toggleDevCnt += 1;
            // Taps 1 to 4 only count. Tap 5 resets the count, flips the mode, sets the button
            // alpha and loads the other home URL.
            if (toggleDevCnt >= 5) {
                toggleDevCnt = 0;
                usingDev = !usingDev;
                toggleDevBtn.setAlpha(usingDev ? 1 : APP_ALPHA);
                homeURL = usingDev ? DEV_HOME_URL : APP_HOME_URL;
                webView.loadUrl(homeURL);
            }
        } else if (v == toggleSoundBtn) {
            soundsOn = !soundsOn;
            setSoundBtnImage();

            if (soundsOn) {
                AmbientSoundMgr.playAmbientSound(this, "pluto_ambient.mp3");
            } else {
                AmbientSoundMgr.pauseAmbientSound();
            }

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(SOUNDS_ON_KEY, soundsOn);
            editor.commit();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pluto_browser);

        AmbientSoundMgr.init();

        homeURL = APP_HOME_URL;

        webView = (WebView) findViewById(R.id.webview);
        webView.setWebViewClient(new PlutoWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setBackgroundColor(Color.TRANSPARENT);

        toggleDevBtn = (Button) findViewById(R.id.toggleDevBtn);
        toggleDevBtn.setAlpha(APP_ALPHA);
        toggleDevBtn.setOnClickListener(this);

        toggleSoundBtn = (Button) findViewById(R.id.toggleSoundBtn);
        toggleSoundBtn.setOnClickListener(this);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Sounds default to on when no choice has been saved.
        soundsOn = prefs.getBoolean(SOUNDS_ON_KEY, true);
        setSoundBtnImage();

        if (soundsOn) {
            AmbientSoundMgr.playAmbientSound(this, "pluto_ambient.mp3");
        }

        // Appends a fixed token to the default user agent, so every request from this view carries
        // it.
        webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " Pluto Safari");

        setResult(Activity.RESULT_CANCELED);

        boolean connectionWarned = false;

        // Without a connection neither the page nor the announcement check starts here; onResume,
        // which follows, shows the no-connection alert.
        if (Utility.hasNetworkConnection(this, connectionWarned)) {
            webView.loadUrl(homeURL);
            String urlStr = "http://updates.example/browser/android/announcement.txt";

            if (urlStr != null) {
                AnnouncementChecker checker = new AnnouncementChecker(this);
                checker.urlStr = urlStr;
                checker.execute();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (AmbientSoundMgr.hasAmbientSound()) {
            // The pause is scheduled rather than immediate, and onResume cancels it, so a quick
            // return keeps the ambient track playing.
            AmbientSoundMgr.delayedPauseAmbientSound();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (AmbientSoundMgr.hasAmbientSound()) {
            AmbientSoundMgr.cancelDelayedPauseAmbientSound();
        }

        if (Utility.hasNetworkConnection(this, false)) {
            // Loads home if nothing was ever loaded; otherwise reloads the current page on every
            // resume.
            if (webView.getUrl() == null) {
                webView.loadUrl(homeURL);
            } else {
                webView.reload();
            }
        } else {
            Utility.showAlert(this, "Pluto Safari", "No internet connection detected.", null);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        String flurryKey = SkySafariActivity.flurryApplicationKey();
        // onStop makes the same key test, so session start and end stay paired.
        if (flurryKey.length() > 0) {
            FlurryAgent.onStartSession(this, flurryKey);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        String flurryKey = SkySafariActivity.flurryApplicationKey();
        if (flurryKey.length() > 0) {
            FlurryAgent.onEndSession(this);
        }
    }

    private void setSoundBtnImage() {
        toggleSoundBtn.setCompoundDrawablesWithIntrinsicBounds(0, soundsOn ? R.drawable.pluto_sound_on : R.drawable.pluto_sound_muted, 0, 0);
    }

    private void showSkySafariActivity(Uri settingsPath) {
        Intent newIntent = new Intent(getBaseContext(), SkySafariActivity.class);
        // The downloaded local file goes in as VIEW data, together with the ViewSettingsMode
        // extra.
        newIntent.setAction(Intent.ACTION_VIEW);
        newIntent.setData(settingsPath);
        newIntent.putExtra("ViewSettingsMode", true);
        startActivity(newIntent);
    }

    private void showVideoActivity(Uri videoPath) {
        Intent newIntent = new Intent(getBaseContext(), VideoViewActivity.class);
        newIntent.setData(videoPath);
        startActivity(newIntent);
    }

    private void showImageActivity(Uri imagePath) {
        Intent newIntent = new Intent(getBaseContext(), ImageViewActivity.class);
        newIntent.setData(imagePath);
        startActivity(newIntent);
    }

    private class PlutoWebViewClient extends SSWebViewClient {

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // This scheme prefix marks a button click in the page. For example, clicks at 0, 600
            // and 1500 ms play sounds at 0 and 1500 only, and none play while sounds are off. The
            // request still passes to the base client.
            if (url.startsWith("plutosafari://PlutoButtonClick")) {
                long nowMillis = System.currentTimeMillis();

                // it's a click on one of the buttons, play a sound unless
                // one was already played in the last second
                if (nowMillis - lastClickSoundMillis > 1000 && soundsOn) {
                    Utility.playSound(PlutoBrowserActivity.this, PLUTO_BUTTON_PRESS_SND, 1.0f, null, true, 0);

                    lastClickSoundMillis = nowMillis;
                }
            }

            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String urlStr) {
            // The extension runs from the last dot to the end, lower-cased: "A.JPG" gives ".jpg",
            // but "a.jpg?w=2" gives ".jpg?w=2" and loads in place. Returning true means the link
            // was handled here.
            String fileType = "";
            int pos = urlStr.lastIndexOf('.');

            if (pos > 0) {
                fileType = urlStr.toLowerCase().substring(pos);
            }

            if (fileType.equals(".skyset")) {
                SettingsDownloader downloader = new SettingsDownloader(urlStr);
                downloader.execute();
            } else if (fileType.equals(".jpg") || fileType.equals(".jpeg")) {
                Uri imageUri = Uri.parse(urlStr);
                showImageActivity(imageUri);
            } else if (fileType.equals(".mp4") || fileType.equals(".mov")) {
                Uri videoUri = Uri.parse(urlStr);
                showVideoActivity(videoUri);
            } else {
                return false;
            }

            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // onPageFinished shows the sound button again once home finishes loading.
            if (!url.equals(homeURL))
                toggleSoundBtn.setVisibility(View.GONE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // ensure that scrollbars flash
            Utility.runAfterDelay(new Runnable() {
                public void run() {
                    PlutoBrowserActivity.this.flashScrollbars();
                }
            }, 2000);

            if (url.equals(homeURL))
                toggleSoundBtn.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Cancelling the dialog only sets a flag. The download still runs to the end, but its result
     * is then ignored.
     */
    private class SettingsDownloader extends AsyncTask<Void, Void, Boolean> {

        private ProgressDialog progressDialog;
        private File localFile;
        private String url;
        private boolean canceled;

        public SettingsDownloader(String url) {
            this.url = url;
            File cacheDir = getCacheDir();
            Uri uri = Uri.parse(url);
            String fileName = uri.getLastPathSegment();
            // getName keeps only the last name component, so the file lands directly inside
            // cacheDir.
            localFile = new File(cacheDir, new File(fileName).getName());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(PlutoBrowserActivity.this, null, "Downloading File...", true, true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    canceled = true;
                }
            });
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return Utility.downloadURL(url, localFile.getAbsolutePath(), null);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // On cancel, the dialog has already closed itself, so nothing more is done.
            if (!canceled) {
                progressDialog.dismiss();
                if (result) {
                    Uri uri = Uri.fromFile(localFile);
                    showSkySafariActivity(uri);
                } else {
                    Toast.makeText(PlutoBrowserActivity.this, "Unable to download file", Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    private void flashScrollbars() {
        // nudge the scroll position so the scrollbars are shown briefly
        int offset = webView.getScrollY();
        // Restoring the same offset straight away leaves the page where it was.
        webView.setScrollY(offset + 1);
        webView.setScrollY(offset);
    }

}
