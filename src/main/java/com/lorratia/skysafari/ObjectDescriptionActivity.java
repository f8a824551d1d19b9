/*
 * Shows the page at the URL passed in the URL extra, in a full-screen WebView with JavaScript on
 * and a black background, and hands image links to ObjectDescriptionWebViewClient.
 */
package com.lorratia.skysafari;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.WebView;

public class ObjectDescriptionActivity extends CustomTitleActivity {
	public static String URL_EXTRA = "URL";
	
	WebView webView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		webView = new WebView(this);
		
		setContentView(webView);
		webView.setWebViewClient(new ObjectDescriptionWebViewClient(this));
		webView.setBackgroundColor(0xff000000);
		webView.getSettings().setJavaScriptEnabled(true);

		Bundle extras = getIntent().getExtras();
		final String url = extras.getString(URL_EXTRA);
		webView.loadUrl(url);
		
		Utility.colorize(webView.getRootView(), true, false);
	}
	
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean result = false;
		
	    // Back first steps through the WebView's own history, and only when there is no earlier
	    // page does it fall through to the default key handling.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
	        webView.goBack();
	        result = true;
	    } else {
	    	result = super.onKeyDown(keyCode, event);	
	    }
	    
	    return result;
	}

}
