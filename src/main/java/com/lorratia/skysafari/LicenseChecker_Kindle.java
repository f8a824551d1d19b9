/*
 * When the store's license verification flag is not set, shows an alert naming the app and ends
 * the process whether the user taps Exit or cancels the dialog; when the flag is set, it does
 * nothing.
 */
package com.lorratia.skysafari;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.amazon.drm.AmazonLicenseVerificationCallback;

public class LicenseChecker_Kindle {
	public void checkLicense(final SkySafariActivity skySafari) {
		if (!AmazonLicenseVerificationCallback.IS_VERIFIED) {

			DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichBtn) {
					// Ends the whole process with status -1, not just this activity.
					System.exit(-1);
				}
			};

			DialogInterface.OnCancelListener onCancel = new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					System.exit(-1);
				}
			};

			String msg = String.format(
			"Unable to verify the license for this copy of %s.\n\nYou must purchase the app on the Amazon Store if you haven't already done so.",
				SkySafariActivity.appName()
			);

			AlertDialog.Builder builder = new AlertDialog.Builder(skySafari);
			builder.setTitle("License Verification Failed");
			builder.setMessage(msg);
			builder.setNeutralButton("Exit", onClick);

			AlertDialog dialog = builder.create();
			// Cancelling, for example with the back key, also exits, so the dialog offers no path
			// that continues the app.
			dialog.setOnCancelListener(onCancel);
			dialog.show();
			Utility.colorizeDialog(dialog);
		}
	}
}
