/*
 * Opens the scope device's web page over plain HTTP in a full-screen WebView. The host is the
 * stored IP address, replaced by the auto-detected address when auto-detect is on and detection
 * succeeds; a failed detection falls back to the stored IP address.
 */
package com.lorratia.skysafari;

import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebView;

public class SettingsSkyFiWebViewActivity extends CustomTitleActivity {
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);

        WebView webview = new WebView(this);
        setContentView(webview);

        Settings settings = new Settings(this, false);
        settings.readFromDefaults();

        // This is the host used when auto-detect is off or finds nothing.
        String url = settings.getScopeCommIPAddress();

        if (settings.isScopeAutoDetectSkyFi()) {
            String ipAddress = Telescope.autoDetectSkyFi(settings.getScopeSkyFiName());

            if (ipAddress != null) {
                url = ipAddress;
            }
        }

        webview.loadUrl("http://" + url);
    }
}
