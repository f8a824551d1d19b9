package com.lorratia.skysafari;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.lang.reflect.Method;

public class SkyGuideController implements OnClickListener
{
    public static final String HOME = "/SkyGuide/index.html";
    public LinearLayout skyGuideView;
    public WebView webView;
    private ImageButton homeBtn;
    private ImageButton backwardsBtn;
    private ImageButton forwardsBtn;
    private ImageButton refreshBtn;
    private SkySafariActivity skySafariActivity;
    /**
     * Set by the home button and consumed by the next button-update runnable, which wipes the
     * WebView history so the home page becomes the start of navigation.
     */
    private boolean clearHistory;
    /**
     * Together with currentRunnable, tracks the one pending button update so a newer request can
     * cancel it. Both fields are null when nothing is pending.
     */
    private Handler currentHandler;
    private Runnable currentRunnable;
    /**
     * Zip path, without the zip_asset prefix, of the companion file for the current page, or null
     * when there is none. Refresh enablement and the refresh action both depend on it.
     */
    public String associatedURL;
    /**
     * Once true, this controller stops calling saveToDefaults. The settings in force before the
     * first guide .skyset are saved once and are not overwritten when later guide settings load.
     */
    public boolean hasGuideSettings;

    public SkyGuideController(SkySafariActivity skySafariActivity)
    {
        this.skySafariActivity = skySafariActivity;

        LayoutInflater inflater = skySafariActivity.getLayoutInflater();
        // Inflated with a null root and not attached, so whoever shows skyGuideView must add it to
        // a parent.
        skyGuideView = (LinearLayout)inflater.inflate(R.layout.skyguide, null, false);

        webView = (WebView)skyGuideView.findViewById(R.id.skyguide_webView);
        homeBtn = (ImageButton)skyGuideView.findViewById(R.id.skyguide_homeBtn);
        backwardsBtn = (ImageButton)skyGuideView.findViewById(R.id.skyguide_backwardsBtn);
        forwardsBtn = (ImageButton)skyGuideView.findViewById(R.id.skyguide_forwardsBtn);
        refreshBtn = (ImageButton)skyGuideView.findViewById(R.id.skyguide_refreshBtn);
        homeBtn.setOnClickListener(this);
        backwardsBtn.setOnClickListener(this);
        forwardsBtn.setOnClickListener(this);
        refreshBtn.setOnClickListener(this);

        View skyGuideToolbar = skyGuideView.findViewById(R.id.skyguide_toolBar);
        // adjustSkyGuideColor repeats this colouring when the colour scheme needs reapplying.
        Utility.colorize(skyGuideToolbar, true, true);


        webView.setBackgroundColor( Color.BLACK );

        WebSettings s = webView.getSettings();
        // Scripts, file and content access and DOM storage are enabled so the local guide pages
        // can run their scripts and reach neighbouring asset files.
        s.setJavaScriptEnabled( true );
        s.setAllowContentAccess(true);
        s.setAllowFileAccess(true);
        s.setUseWideViewPort(true);
        s.setDomStorageEnabled(true);
        s.setLoadWithOverviewMode(false);

        // Called through reflection
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            // The method is looked up by name, so if it cannot be found or invoked the exception
            // lands in the catch. A failure is only printed to stderr, and construction continues.
            try {
                Class<?> clazz = Class.forName("android.webkit.WebSettings");
                Class<?>[] parameterType = { boolean.class };
                Method method = clazz.getDeclaredMethod("setAllowUniversalAccessFromFileURLs", parameterType );
                method.invoke( s, true );
            } catch (Exception e) {
                System.err.println( "Not able to call setAllowUniversalAccessFromFileURLs( true )");
                System.err.println( e );
            }
        }

        // The client is installed before any load so that every navigation, including the home
        // page, passes through shouldOverrideUrlLoading and onPageFinished.
        webView.setWebViewClient( new SkyGuideWebViewClient() );
        // Without downloaded assets the WebView stays empty until loadHome is called later.
        if (AssetUpdater.assetsDownloaded( this.skySafariActivity ) )
        {
            loadHome();
        }
    }

    public void adjustSkyGuideColor()
    {
        if (skyGuideView != null)
        {
            View skyGuideToolbar = skyGuideView.findViewById(R.id.skyguide_toolBar);
            Utility.colorize(skyGuideToolbar, true, true);
        }
    }

    private void enableBtns()
    {
        if (currentHandler != null)
        {
            // Cancelling the earlier runnable keeps at most one update pending. Rapid page loads
            // therefore produce a single update 500 ms after the last request.
            currentHandler.removeCallbacks(currentRunnable);
            currentHandler = null;
            currentRunnable = null;
        }

        Runnable r = new Runnable()
        {
            public void run()
            {
                if (clearHistory)
                {
                    webView.clearHistory();
                    clearHistory = false;
                }
                // Button states are read after the delay, once the WebView's history reflects the
                // latest navigation.
                backwardsBtn.setEnabled( webView.canGoBack() );
                forwardsBtn.setEnabled( webView.canGoForward() );
                // Refresh is enabled only when a companion file is recorded.
                refreshBtn.setEnabled( associatedURL != null );
            		
                currentHandler = null;
                currentRunnable = null;
            }
        };

        // Update the button states after a short delay
        currentRunnable = r;
        // The Handler returned by runAfterDelay is kept so the update can be cancelled with
        // removeCallbacks.
        currentHandler = Utility.runAfterDelay(r, 500);
    }

    public void loadHome()
    {
        // The URL uses the zip_asset scheme path, and the link handler strips that prefix before
        // looking up resources.
        webView.loadUrl( "file:///zip_asset/SkyGuide/index.html" );
    }

    public void onClick(View v)
    {
        if (v == homeBtn)
        {
            // History clearing is flagged here and done by the delayed update, not immediately.
            loadHome();
            clearHistory = true;
            enableBtns();
        }
        else if (v == backwardsBtn)
        {
            // Back and forward only navigate. The button states are refreshed by onPageFinished
            // once the new page loads.
            if (webView.canGoBack())
            {
                webView.goBack();
            }
        }
        else if (v == forwardsBtn)
        {
            if (webView.canGoForward())
            {
                webView.goForward();
            }
        }
        else if (v == refreshBtn)
        {
            // Replays the companion file according to its extension. .skyset and .mp4 files are
            // copied out of the expansion zip to a temp file first, while images get the
            // /zip_asset/ prefix back because associatedURL is stored without it. Any other
            // extension does nothing.
            if (associatedURL != null)
            {
                if (associatedURL.endsWith( ".skyset" ))
                {
                    String tempPath = Utility.copyOBBFileToTempFile( associatedURL );
                    skySafariActivity.loadSettingsWithFade( tempPath, null );
                }
                else if (associatedURL.endsWith( ".mp4" ))
                {
                    String tempPath = Utility.copyOBBFileToTempFile( associatedURL );
                    skySafariActivity.playMovieInChart( tempPath, null );
                }
                else if (associatedURL.endsWith( ".png" ) || associatedURL.endsWith( ".jpg" ))
                {
                    skySafariActivity.showImageInChart("/zip_asset/" + associatedURL, null);
                }
            }
        }
    }

    private class SkyGuideWebViewClient extends SSWebViewClient
    {
        /**
         * Every finished page schedules a button-state update.
         */
        public void onPageFinished (WebView view, String url)
        {
            enableBtns();
        }

        /**
         * Returning true stops the WebView from loading the URL; returning false lets it load
         * normally.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String urlString)
        {
            // Links with any other scheme fall through to the final return false and load in the
            // WebView.
            if (urlString.startsWith( "file://" ))						// only local files are handled here
            {
                // If the movie is missing from the zip, the method falls through and returns
                // false, leaving the WebView to try the URL itself.
                if (urlString.endsWith( ".mp4" ))
                {
                    String s = Utility.stripZip_Asset( urlString );
                    if (Utility.zipResourceExists( s ))
                    {
                        String tempPath = Utility.copyOBBFileToTempFile( s );
                        skySafariActivity.playMovieInChart( tempPath, null );
                        return true;
                    }
                }
                else if (urlString.endsWith( ".skyset" ))
                {
                    String s = Utility.stripZip_Asset( urlString );
                    if (Utility.zipResourceExists( s ))
                    {
                        // The current settings are saved as defaults only the first time guide
                        // settings take over.
                        if (!hasGuideSettings && !skySafariActivity.settings.isGuideSettings())
                        {
                            skySafariActivity.settings.saveToDefaults();
                        }
                        hasGuideSettings = true;
                        Settings.setGuideSettings(true);
                        String tempPath = Utility.copyOBBFileToTempFile(s);
                        skySafariActivity.loadSettingsWithFade(tempPath, null);
                        return true;
                    }
                }
                else if (urlString.endsWith( ".jpg" ) || urlString.endsWith( ".png" ))
                {
                    String s = Utility.stripZip_Asset( urlString );
                    // The descriptor lookup serves only as an existence check here. Either way the
                    // method returns true, so the WebView never navigates to the image.
                    AssetFileDescriptor assetFD = Utility.expansionZipResourceFile.getAssetFileDescriptor( s );
                    if (assetFD == null)
                    {
                        Utility.showAlert(skySafariActivity, "Image Unavailable", "This image is not available.", null);
                    }
                    else
                    {
                        Intent intent = new Intent(skySafariActivity.getBaseContext(), ImageViewActivity.class);
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData( Uri.parse( s ) );
                        skySafariActivity.startActivity( intent );
                    }
                    return true;
                }
                else if (urlString.endsWith( ".html" ))
                {
                    // Temp files, associatedURL and the refresh button are reset before the
                    // search, so a page without a companion leaves refresh disabled. Every branch
                    // below returns false and the page itself still loads.
                    skySafariActivity.cleanUpTempFiles();
                    associatedURL = null;
                    refreshBtn.setEnabled( false );
                    // Look for a file with the same base name in the skyset folder: .skyset, image or .mp4
                    int lastSlashIndex = urlString.lastIndexOf( "/" );
                    if (lastSlashIndex >= 0) 
                    {
                        String parentPath = urlString.substring( 0, lastSlashIndex );
                        String baseName;
                        String lastComp = urlString.substring( lastSlashIndex+1 );

                        int lastDotIndex = lastComp.lastIndexOf( "." );
                        if (lastDotIndex >= 0)
                        {
                            baseName = lastComp.substring( 0, lastDotIndex );
                        }
                        else
                        {
                            // With no dot in the name, baseName is empty and the candidates become
                            // skyset/.skyset and so on.
                            baseName = "";
                        }

                        parentPath = Utility.stripZip_Asset( parentPath );
                        final String skysetFilePath = String.format( "%s/skyset/%s.skyset", parentPath, baseName );
                        if (Utility.zipResourceExists( skysetFilePath ))
                        {
                            if (!hasGuideSettings && !skySafariActivity.settings.isGuideSettings())
                            {
                                skySafariActivity.settings.saveToDefaults();
                            }
                            hasGuideSettings = true;
                            Settings.setGuideSettings(true);

                            // The settings load is delayed 500 ms while the page loads.
                            // associatedURL and the refresh button are set only when it runs, so
                            // refresh stays off until then.
                            Utility.runAfterDelay(new Runnable()
                            {
                                public void run()
                                {
                                    String tempPath = Utility.copyOBBFileToTempFile(skysetFilePath);
                                    skySafariActivity.loadSettingsWithFade(tempPath, null);
                                    associatedURL = skysetFilePath;
                                    refreshBtn.setEnabled(true);
                                }
                            }, 500);
                            return false;
                        }
                        else
                        {
                            String imageFilePath = String.format( "%s/skyset/%s.jpg", parentPath, baseName );
                            if (Utility.zipResourceExists( imageFilePath ))
                            {
                                // The image is shown immediately. Refresh becomes enabled through
                                // the update scheduled by onPageFinished, because associatedURL is
                                // now set.
                                skySafariActivity.showImageInChart( "/zip_asset/" + imageFilePath, null );
                                associatedURL = imageFilePath;
                                return false;
                            }
                            else
                            {
                                imageFilePath = String.format( "%s/skyset/%s.png", parentPath, baseName );
                                if (Utility.zipResourceExists( imageFilePath ))
                                {
                                    skySafariActivity.showImageInChart( "/zip_asset/" + imageFilePath, null );
                                    associatedURL = imageFilePath;
                                    return false;
                                }
                                else
                                {
                                    String movieFilePath = String.format( "%s/skyset/%s.mp4", parentPath, baseName );
                                    if (Utility.zipResourceExists( movieFilePath ))
                                    {
                                        // Unlike images, the movie is copied to a temp file before
                                        // playing, and refresh is enabled at once.
                                        String tempPath = Utility.copyOBBFileToTempFile( movieFilePath );
                                        skySafariActivity.playMovieInChart( tempPath, null );
                                        associatedURL = movieFilePath;
                                        refreshBtn.setEnabled( true );
                                        return false;
                                    }
                                }
                            }
                        }
                    }    		
                }
            }
            return false;
        }
    }
}
