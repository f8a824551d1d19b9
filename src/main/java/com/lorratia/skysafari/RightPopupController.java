/*
 * Builds and shows a popup over the sky chart with three button groups: field-of-view presets,
 * three telescope field rings, and chart flip modes. The constructor caches the chart view and
 * settings from the activity. Each showRightPopupPanel call builds a new dialog and rebinds every
 * button field, and the listeners and update methods compare against those fields. Each listener
 * changes chart or settings state, asks the chart view to redraw, and for rings and flips
 * refreshes that group's labels or selection.
 */
package com.lorratia.skysafari;

import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

public class RightPopupController {

	private SkySafariActivity skySafari;
	private ChartView chartView;
	private Settings settings;
	
	/**
	 * chartView and settings are copied once here, so the controller keeps using these objects
	 * even if the activity later replaces its own.
	 */
	public RightPopupController(SkySafariActivity skySafari) {
		this.skySafari = skySafari;
		this.chartView = skySafari.chartView;
		this.settings = skySafari.settings;
	}
	
	/**
	 * Replaced on every call to showRightPopupPanel; the button fields always point into the
	 * latest dialog.
	 */
	private Dialog dialog;
	
	private Button fovBtn1;
	private Button fovBtn2;
	private Button fovBtn3;
	private Button fovBtn4;
	private Button fovBtn5;
	private Button fovBtn6;
	private Button fovBtn7;
	private Button fovBtn8;
	
	private Button wideRingBtn;
	private Button mediumRingBtn;
	private Button narrowRingBtn;
	
	private Button noneBtn;
	private Button horzBtn;
	private Button vertBtn;
	private Button bothBtn;
	
	public void showRightPopupPanel() {
		
		dialog = new Dialog(skySafari);		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);	
		
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);
		
		// Buttons 1 to 5 give fixed angles in degrees, and buttons 6 to 8 use the widths of
		// telescope fields 0 to 2. Any other view falls back to 90. The angle is converted to
		// radians for SkyChart, so fovBtn7 with a field width of 1.5 sets 1.5 degrees.
		View.OnClickListener fovListener = new View.OnClickListener() {
			public void onClick(View v) {
				float newFOV = 90;
				if(v == fovBtn1)
					newFOV = 180;
				else if(v == fovBtn2)
					newFOV = 90;
				else if(v == fovBtn3)
					newFOV = 45;
				else if(v == fovBtn4)
					newFOV = 20;
				else if(v == fovBtn5)
					newFOV = 10;
				else if(v == fovBtn6) {
					TelescopeField field = settings.getFOV(0).getTelescopeField();
					newFOV = field.width;
				}
				else if(v == fovBtn7) {
					TelescopeField field = settings.getFOV(1).getTelescopeField();
					newFOV = field.width;
				}
				else if(v == fovBtn8) {
					TelescopeField field = settings.getFOV(2).getTelescopeField();
					newFOV = field.width;
				}
				
				SkyChart.setFieldAngle(AstroLib.DEG_TO_RAD(newFOV));
				skySafari.fovChanged();
				
				chartView.setNeedsDisplay();
			}
		};
		
		
		View.OnClickListener ringListener = new View.OnClickListener() {
			public void onClick(View v) {
				
				boolean connected = skySafari.isTelescopeOpen();
				
				// Ring buttons map to telescope fields 0 (wide), 1 (medium) and 2 (narrow).
				boolean ringIsOn = false;
				if(v == wideRingBtn) {
					ringIsOn = settings.getFOV(0).isFovOn();
				} else if(v == mediumRingBtn) {
					ringIsOn = settings.getFOV(1).isFovOn();
				} else if(v == narrowRingBtn) {
					ringIsOn = settings.getFOV(2).isFovOn();
				}
				
				// Turn off all rings if not connected to a scope
				// and currently not set to always draw FOV rings: none is drawn
				// then, so this ring counts as off.
				if(!connected && !settings.isScopeDrawWhenDisconnected()) {
					settings.getFOV(0).setFovOn(false);
					settings.getFOV(1).setFovOn(false);
					settings.getFOV(2).setFovOn(false);
					settings.applyFOVs();
					ringIsOn = false;
				}
				
				// Example: disconnected with drawing-when-disconnected off and ring 0 enabled. All
				// rings are cleared, ringIsOn becomes false and then flips to true, so ring 0 ends
				// up on and the check below turns drawing-when-disconnected on.
				ringIsOn = !ringIsOn;
				
				if(v == wideRingBtn) {
					FOVInfo info = settings.getFOV(0);
					info.setFovOn(ringIsOn);
					settings.applyFOV(info);
				} else if(v == mediumRingBtn) {
					FOVInfo info = settings.getFOV(1);
					info.setFovOn(ringIsOn);
					settings.applyFOV(info);
				} else if(v == narrowRingBtn) {
					FOVInfo info = settings.getFOV(2);
					info.setFovOn(ringIsOn);
					settings.applyFOV(info);
				}
				
				// While disconnected, drawing follows whether any ring is on, so turning off the
				// last ring also stops drawing when disconnected.
				if(!connected) {
					boolean anyFovOn = settings.getFOV(0).isFovOn() || settings.getFOV(1).isFovOn() || settings.getFOV(2).isFovOn();
					settings.setScopeDrawWhenDisconnected(anyFovOn);
				}
				
				updateRingBtns();
				
				chartView.setNeedsDisplay();
			}
		};
		
		
		// Each button sets both axes at once. updateFlipBtns then reads the flags back from
		// settings rather than from SkyChart.
		View.OnClickListener flipListener = new View.OnClickListener() {
			public void onClick(View v) {
				if(v == noneBtn) {
					SkyChart.setHorizontalFlip(false);
					SkyChart.setVerticalFlip(false);
				}
				else if(v == horzBtn) {
					SkyChart.setHorizontalFlip(true);
					SkyChart.setVerticalFlip(false);
				}
				else if(v == vertBtn) {
					SkyChart.setHorizontalFlip(false);
					SkyChart.setVerticalFlip(true);
				}
				else if(v == bothBtn) {
					SkyChart.setHorizontalFlip(true);
					SkyChart.setVerticalFlip(true);
				}
				chartView.setNeedsDisplay();
				updateFlipBtns();
			}
		};
		
		
		
    	LayoutInflater inflater = skySafari.getLayoutInflater();
    	LinearLayout dialogView = (LinearLayout)inflater.inflate(R.layout.right_popup_panel, null, false);
    	dialog.setContentView(dialogView);
		
		dialog.setCanceledOnTouchOutside(true);
		
		fovBtn1 = (Button)dialog.findViewById(R.id.rightPopupBtn1);
		fovBtn2 = (Button)dialog.findViewById(R.id.rightPopupBtn2);
		fovBtn3 = (Button)dialog.findViewById(R.id.rightPopupBtn3);
		fovBtn4 = (Button)dialog.findViewById(R.id.rightPopupBtn4);
		fovBtn5 = (Button)dialog.findViewById(R.id.rightPopupBtn5);
		fovBtn6 = (Button)dialog.findViewById(R.id.rightPopupBtn6);
		fovBtn7 = (Button)dialog.findViewById(R.id.rightPopupBtn7);
		fovBtn8 = (Button)dialog.findViewById(R.id.rightPopupBtn8);
		fovBtn1.setOnClickListener(fovListener);
		fovBtn2.setOnClickListener(fovListener);
		fovBtn3.setOnClickListener(fovListener);
		fovBtn4.setOnClickListener(fovListener);
		fovBtn5.setOnClickListener(fovListener);
		fovBtn6.setOnClickListener(fovListener);
		fovBtn7.setOnClickListener(fovListener);
		fovBtn8.setOnClickListener(fovListener);
		// Labels show each field width to two decimals, e.g. 0.5 becomes "0.50º".
		fovBtn6.setText(String.format("%.2fº",settings.getFOV(0).getTelescopeField().width));
		fovBtn7.setText(String.format("%.2fº",settings.getFOV(1).getTelescopeField().width));
		fovBtn8.setText(String.format("%.2fº",settings.getFOV(2).getTelescopeField().width));
		
		// In orbit mode the 180 degree preset is disabled.
		if(SkyChart.inOrbitMode()) {
			fovBtn1.setEnabled(false);
		}
		
		wideRingBtn = (Button)dialogView.findViewById(R.id.rightPopupWideRingBtn);
		mediumRingBtn = (Button)dialogView.findViewById(R.id.rightPopupMediumRingBtn);
		narrowRingBtn = (Button)dialogView.findViewById(R.id.rightPopupNarrowRingBtn);
		wideRingBtn.setOnClickListener(ringListener);
		mediumRingBtn.setOnClickListener(ringListener);
		narrowRingBtn.setOnClickListener(ringListener);
	
		updateRingBtns();
		
		noneBtn = (Button)dialogView.findViewById(R.id.rightPopupFlipNoneBtn);
		horzBtn = (Button)dialogView.findViewById(R.id.rightPopupFlipHorzBtn);
		vertBtn = (Button)dialogView.findViewById(R.id.rightPopupFlipVertBtn);
		bothBtn = (Button)dialogView.findViewById(R.id.rightPopupFlipBothBtn);
		noneBtn.setOnClickListener(flipListener);
		horzBtn.setOnClickListener(flipListener);
		vertBtn.setOnClickListener(flipListener);
		bothBtn.setOnClickListener(flipListener);
		
		updateFlipBtns();
		
		// density turns dp into pixels. With density 2 and a status view 50 px tall, the popup's
		// top sits at 50 + 40 = 90 px.
		final float scale = skySafari.getResources().getDisplayMetrics().density;
		
		WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
		int statusViewBottom = skySafari.getStatusView().getHeight();
		wmlp.y = (int)(statusViewBottom + 20*scale);
		
		// On charts narrower than 500 px the popup is centred at the top; on wider ones it is
		// pinned to the top-right corner.
		if(chartView.getWidth() < 500)
			wmlp.gravity = Gravity.TOP;
		else {
			wmlp.gravity = Gravity.TOP + Gravity.RIGHT;
			wmlp.x = 0;
		}
		
		// Leaves the chart behind the popup undimmed.
		wmlp.dimAmount = 0.0f;
		dialog.getWindow().setAttributes(wmlp);
		
		dialog.show();
		
		// Colours are applied after show so they reach the whole shown view tree.
		Utility.colorize(dialogView.getRootView(), true, true);
	}
	
	/**
	 * Exactly one button is selected, one for each of the four flag combinations.
	 */
	private void updateFlipBtns() {
		noneBtn.setSelected(!settings.isDisplayFlippedHorizontally() && !settings.isDisplayFlippedVertically());
		horzBtn.setSelected(settings.isDisplayFlippedHorizontally() && !settings.isDisplayFlippedVertically());
		vertBtn.setSelected(!settings.isDisplayFlippedHorizontally() && settings.isDisplayFlippedVertically());
		bothBtn.setSelected(settings.isDisplayFlippedHorizontally() && settings.isDisplayFlippedVertically());
	}
	
	/**
	 * "On" appears only when a ring is enabled and would actually be drawn, meaning the scope is
	 * open or drawing-when-disconnected is set. An enabled ring that is not drawn shows "-".
	 */
	private void updateRingBtns() {
		boolean connected = skySafari.isTelescopeOpen();
		wideRingBtn.setText((settings.getFOV(0).isFovOn() && (settings.isScopeDrawWhenDisconnected() || connected)) ? "On" : "-");
		mediumRingBtn.setText((settings.getFOV(1).isFovOn() && (settings.isScopeDrawWhenDisconnected() || connected)) ? "On" : "-");
		narrowRingBtn.setText((settings.getFOV(2).isFovOn() && (settings.isScopeDrawWhenDisconnected() || connected)) ? "On" : "-");
	}
	
}
