/*
 * Serves WebView requests whose URL contains "zip_asset/" from a zip resource, choosing the MIME
 * type by file extension. Other URLs, and zip paths for which no stream is found, fall through to
 * default loading.
 */
package com.lorratia.skysafari;

import android.annotation.SuppressLint;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.InputStream;

public class SSWebViewClient extends WebViewClient {

	public SSWebViewClient() {
		super();
		System.out.println("Create SSWebViewClient");
	}

	@SuppressLint("NewApi")
	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		if(url.contains("zip_asset/")) {
			url = Utility.urlDecode(url);
			// After decoding, the path is everything after "zip_asset/" up to the first ? or #.
			// For example, ".../zip_asset/help/a.html?x=1#top" gives "help/a.html".
			int index = url.indexOf("zip_asset/") + "zip_asset/".length();
			int index2 = url.indexOf("?");
			int index3 = url.indexOf("#");
			if(index2 < 0) index2 = url.length();
			if(index3 < 0) index3 = url.length();
			int last = Math.min(index2,index3);
			url = url.substring(index, last);
			
			InputStream stream = Utility.inputStreamForZipResource(url);
			if(stream != null) {
				if(url.endsWith(".html") || url.endsWith(".htm"))
					return new WebResourceResponse("text/html","UTF-8",stream);
				else if(url.endsWith(".css"))
					return new WebResourceResponse("text/css","UTF-8",stream);
				else if(url.endsWith(".jpg") || url.endsWith(".jpeg"))
					return new WebResourceResponse("image/jpeg","UTF-8",stream);
				else if(url.endsWith(".png"))
					return new WebResourceResponse("image/png","UTF-8",stream);
				else if(url.endsWith(".js"))
					return new WebResourceResponse("application/x-javascript","UTF-8",stream);
				else
				{
					// Files with any other extension are served as HTML.
					return new WebResourceResponse("text/html","UTF-8",stream);
				}
			}
			else {
				System.out.println("couldn't find file for " + url);
			}
		}
		return super.shouldInterceptRequest(view,url);
	}
	
}
