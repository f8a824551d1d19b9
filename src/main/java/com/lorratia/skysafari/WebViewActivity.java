package com.lorratia.skysafari;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class WebViewActivity extends CustomTitleActivity {

	public static String URL_EXTRA = "URL";
	public static String TITLE_EXTRA = "TITLE";
	public static String HTML_EXTRA = "HTML";
	
	private static String BASE_URL = "base://base";
	
	String url;
	String html;
	String title;
	
	WebView webView;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	
    	Bundle extras = getIntent().getExtras();
    	
    	// getExtras must be non-null here. URL_EXTRA wins over HTML_EXTRA, and TITLE_EXTRA
    	// defaults to empty so the title is only replaced when one is given.
    	url = extras.getString(URL_EXTRA);
    	html = extras.getString(HTML_EXTRA);
    	title = extras.getString(TITLE_EXTRA, "");
    	
    	if (title.length() > 0)
    		setTitle(title);
    	
    	webView = new WebView(this);
    	setContentView(webView);
    	
        // Main webview.    	
    	webView.setWebViewClient(new MyWebViewClient());
    	webView.setBackgroundColor(0xff000000);

    	WebSettings webSettings = webView.getSettings();
    	webSettings.setJavaScriptEnabled(true);
    	webSettings.setUseWideViewPort(true);
    	webSettings.setLoadWithOverviewMode(false);
    	
    	if (url != null)
        	webView.loadUrl(url);
    	else
    		webView.loadDataWithBaseURL("file:///zip_asset/SkyInfo/", html, "text/html", "utf-8", BASE_URL);

    	Utility.colorize(webView.getRootView(), true, false);
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {

			webView.goBack();
			return true;

		}

		return super.onKeyDown(keyCode, event);
		
	}
    
    private class MyWebViewClient extends SSWebViewClient {
    	
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
        	if (failingUrl.startsWith(BASE_URL)) {
            	webView.loadDataWithBaseURL("file:///zip_asset/SkyInfo/", html, "text/html", "utf-8", BASE_URL);
            	
            	// Clear the back history.
            	Utility.runAfterDelay(new Runnable() {
					
					@Override
					public void run() {
		            	webView.clearHistory();
				    }
			   }, 200L);
        	}
        }
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String urlStr) {

        	System.out.println("Loading url: " + urlStr);
        	
            if (urlStr.endsWith(".jpg") || urlStr.endsWith(".png")) {
                
            	try {
            		
            		boolean fileExists;
            		
            		// Asset URLs lose their zip_asset prefix and are looked up in the expansion
            		// zip; urlStr keeps the stripped form, which is what ImageViewActivity
            		// receives. Other URLs are checked as URL-decoded local file paths.
            		if (urlStr.contains("zip_asset/")) {
            			
                		urlStr = Utility.stripZip_Asset(urlStr);
                		
                		AssetFileDescriptor afd = Utility.expansionZipResourceFile.getAssetFileDescriptor(urlStr);
                		fileExists = (afd != null);
            			
            		} else {

                		URL url = new URL(urlStr);
                		String filePath = Utility.urlDecode(url.getPath());
                		File file = new File(filePath);
                		fileExists = file.exists();

            		}
            		
            		if (!fileExists) {
            			
                		Utility.showAlert(WebViewActivity.this, "Image Unavailable", "This image is not available.", null);
                		
        				return true;
        				
        			}
            		
            	} catch (MalformedURLException e) {
            		
            		return true;
            		
            	}
            	
            	Intent intent = new Intent(getBaseContext(), ImageViewActivity.class); 
            	intent.setAction(android.content.Intent.ACTION_VIEW); 
            	intent.setData(Uri.parse(urlStr));
            	startActivity(intent);
            	
            	return true;

            }
            
            // Returning false lets the WebView load every other link itself.
            return false;
        	
        }
    	
    }
    
}
