/*
 * Shows a help page from a raw resource as HTML in a floating dialog over the activity. Each call
 * builds a new dialog without a title from the floating help layout, loads the page into its
 * WebView and shows it, replacing the dialog and view kept from earlier calls.
 */
package com.lorratia.skysafari;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;

//===============================================================================
public class FloatingHelpController
	{
	private SkySafariActivity skySafari;
	private Dialog dialog;
	private WebView webView;

	public final static String HAVE_SHOWN_INITIAL_HELP = "HaveShownInitialHelp";

	//----------------------------------------------------------------------------------
	public FloatingHelpController (SkySafariActivity skySafari)
		{
		this.skySafari = skySafari;
		}

	//----------------------------------------------------------------------------------
	public void showFloatingHelpView (int resID)
		{
		dialog = new Dialog (skySafari);
		dialog.requestWindowFeature (Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);

		LayoutInflater inflater = skySafari.getLayoutInflater();
		LinearLayout dialogView = (LinearLayout) inflater.inflate (R.layout.floating_help_panel, null, false);
		dialog.setContentView (dialogView);
		dialog.setCanceledOnTouchOutside(true);

		webView = (WebView)dialog.findViewById (R.id.floatingHelp_webview);
		// A transparent WebView lets the dialog's background drawable show behind the page.
		webView.setBackgroundColor(0);
		String htmlData = Utility.loadStringFromRawResource (skySafari.getResources(), resID);
		webView.loadData(htmlData, "text/html", "UTF-8");

		// Reduce the dim:
		WindowManager.LayoutParams attr = dialog.getWindow().getAttributes();
		// The activity behind is only slightly dimmed, so it stays visible around the help;
		// touching outside the dialog closes it.
		attr.dimAmount = 0.1f;
		dialog.getWindow().setAttributes(attr);

		dialog.show();
		Utility.colorize (dialogView.getRootView(), true, false);
		}

	}

//===============================================================================
