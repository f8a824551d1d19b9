/*
 * ProgressDialog that passes the back key to its owning activity rather than handling it itself,
 * and ignores search requests.
 */
package com.lorratia.skysafari;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

public class SSProgressDialog extends ProgressDialog {

	Activity activity;
	
	public SSProgressDialog(Activity w) {
		super(w);
		activity = w;
	}
	
	public SSProgressDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public void onBackPressed() {
		activity.onBackPressed();
	}
	
	public boolean onSearchRequested() {
		return false;
	} 

}
