package com.lorratia.skysafari;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;

/**
 * The Google Play licence check of the editions sold there. The licence server is asked about
 * this copy; when it allows it, the startup tasks go on, and otherwise the user is told and the
 * app exits, as LicenseChecker_Kindle does on Amazon hardware.
 */
public class LicenseChecker_LVL {

	// The edition's Base64 licensing key. This build skips the Google check and carries none.
	private static final String BASE64_PUBLIC_KEY = "";

	private LicenseChecker checker;

	public void checkLicense(final SkySafariActivity skySafari) {
		LicenseCheckerCallback callback = new LicenseCheckerCallback() {
			@Override
			public void allow(int reason) {
				// An answer that arrives after the activity began finishing is dropped, so the
				// startup tasks never run on a closing screen.
				if (skySafari.isFinishing())
					return;
				// The callback may run off the UI thread, and doPostLicenseTasks has to run on it.
				skySafari.runOnUiThread(new Runnable() {
					public void run() {
						skySafari.doPostLicenseTasks();
					}
				});
			}

			@Override
			public void dontAllow(int reason) {
				refuse(skySafari);
			}

			@Override
			public void applicationError(int errorCode) {
				// An error in the check itself refuses the copy, just as a denial does.
				refuse(skySafari);
			}
		};

		checker = new LicenseChecker(skySafari, BASE64_PUBLIC_KEY);
		checker.checkAccess(callback);
	}

	/**
	 * Nothing to release when checkLicense never ran.
	 */
	public void onDestroy() {
		if (checker != null)
			checker.onDestroy();
	}

	private void refuse(final SkySafariActivity skySafari) {
		if (skySafari.isFinishing())
			return;
		// The answer may come on a background thread.
		skySafari.runOnUiThread(new Runnable() {
			public void run() {
				DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichBtn) {
						System.exit(-1);
					}
				};

				// Cancelling the dialog with the back key exits too, so the app never goes on past
				// a refusal.
				DialogInterface.OnCancelListener onCancel = new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						System.exit(-1);
					}
				};

				String msg = String.format(
				"Unable to verify the license for this copy of %s.\n\nYou must purchase the app on Google Play if you haven't already done so.",
					SkySafariActivity.appName()
				);

				AlertDialog.Builder builder = new AlertDialog.Builder(skySafari);
				builder.setTitle("License Verification Failed");
				builder.setMessage(msg);
				builder.setNeutralButton("Exit", onClick);

				AlertDialog dialog = builder.create();
				dialog.setOnCancelListener(onCancel);
				dialog.show();
				Utility.colorizeDialog(dialog);
			}
		});
	}
}
