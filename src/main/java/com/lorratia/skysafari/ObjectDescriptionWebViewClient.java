/*
 * Intercepts taps on .jpg or .png links under zip_asset/ and opens the image in ImageViewActivity
 * when it exists in the expansion zip, otherwise shows an alert; all other links load normally in
 * the WebView.
 */
package com.lorratia.skysafari;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.webkit.WebView;

public class ObjectDescriptionWebViewClient extends SSWebViewClient {
	private Activity activity;
	
	public ObjectDescriptionWebViewClient(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
		boolean result = false;
		
		if ((url.endsWith(".jpg") || url.endsWith(".png")) && url.contains("zip_asset/")) {
			String downloadUrl = Utility.stripZip_Asset(url);
			
			// Tablets use the images-iPad copy only when that entry exists in the zip, and
			// otherwise keep the standard image.
			if (SkySafariActivity.isRunningOnTablet(activity)) {
				String tabletUrl = downloadUrl.replace("/SkyInfo/images/", "/SkyInfo/images-iPad/");
				AssetFileDescriptor assetFileDescriptor = Utility.expansionZipResourceFile.getAssetFileDescriptor(tabletUrl);
				if (assetFileDescriptor != null) {
					downloadUrl = tabletUrl;
				}
			}
			
			String filePath = downloadUrl;
			if (filePath.contains("+")) {
				// Paths containing '+' only get their %20s turned into spaces
				filePath = filePath.replace("%20", " ");
			} else {
				filePath = Utility.urlDecode(filePath);
			}

			// Only this lookup uses the decoded path; the intent still receives the undecoded
			// download URL.
			AssetFileDescriptor assetFileDescriptor = Utility.expansionZipResourceFile.getAssetFileDescriptor(filePath);

			if (assetFileDescriptor == null) {
				 String descStr =
                 "This image is only available with the Pro and Plus versions of SkySafari, not the Lite version.  Please go to www.planetarium-app.example for details.";
				 Utility.showAlert(activity, "Image Unavailable", descStr, null);
	  			 // Returning true in both branches stops the WebView from navigating to the image
	  			 // link itself.
	  			 result = true;
			} else {
				Intent intent = new Intent(activity.getBaseContext(), ImageViewActivity.class);

				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(downloadUrl));
				activity.startActivity(intent);
	  			result = true;
			}
		}

		return result;
	}

}
