/*
 * Builds and shows a borderless popup that lets the user aim the sky chart at a compass point,
 * step the star and deep-sky magnitude limits with press-and-hold buttons, and choose a coordinate
 * system. showLeftPopupPanel makes a new dialog on each call, finds its buttons, wires the
 * listeners and places the window. The listeners change chart state through SkyChart's static
 * calls, then refresh the labels, the button selection and the chart view. Holding a button is
 * driven by one Handler and one Runnable built in the constructor, with viewPressed recording the
 * held button. showLeftPopupPanel must run before the Runnable or either update helper, because
 * they use the views it assigns.
 */
package com.lorratia.skysafari;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LeftPopupController implements Constants {

	private SkySafariActivity skySafari;
	private ChartView chartView;
	private Settings settings;
	
	private Dialog dialog;
	private Button northBtn, eastBtn, southBtn, westBtn;
	private TextView starMagLabel, dsoMagLabel;
	/**
	 * Format strings taken from the labels' layout text. They are read again on each show, before
	 * updateMagLimits overwrites the labels with formatted values.
	 */
	private String starMagStr, dsoMagStr;
	private Button starMagMinusBtn, starMagPlusBtn, dsoMagMinusBtn, dsoMagPlusBtn;
	private Button horizonCoordsBtn, equatorialCoordsBtn, eclipticCoordsBtn, galacticCoordsBtn;

	private Handler repeatHandler;
	private Runnable repeatTask;
	/**
	 * The magnitude button currently held down, or null. repeatTask compares it by identity with
	 * the four magnitude buttons.
	 */
	private View viewPressed;

	public LeftPopupController(SkySafariActivity skySafari) {
		this.skySafari = skySafari;
		this.chartView = skySafari.chartView;
		this.settings = skySafari.settings;

		repeatHandler = new Handler();
		// Each run steps the held button's limit by 0.1 magnitude, refreshes the labels and the
		// chart, then reposts itself. For example, holding star plus from 6.0 gives 6.1 at once,
		// then 6.2 after 300 ms, and so on.
		repeatTask = new Runnable() {
			@Override
			public void run() {
				if (viewPressed == starMagMinusBtn)
					SkyChart.setStarMagnitudeLimit(SkyChart.getStarMagnitudeLimit() - 0.1f);
				else if (viewPressed == starMagPlusBtn)
					SkyChart.setStarMagnitudeLimit(SkyChart.getStarMagnitudeLimit() + 0.1f);

				if (viewPressed == dsoMagMinusBtn)
					SkyChart.setDeepSkyMagnitudeLimit(SkyChart.getDeepSkyMagnitudeLimit() - 0.1f);
				else if (viewPressed == dsoMagPlusBtn)
					SkyChart.setDeepSkyMagnitudeLimit(SkyChart.getDeepSkyMagnitudeLimit() + 0.1f);

				updateMagLimits();
				chartView.setNeedsDisplay();
				// The chain stops only when removeCallbacks is called on release, cancel or
				// dismiss.
				repeatHandler.postDelayed(this, 300);
			}
		};
	}

	public void showLeftPopupPanel() {

		dialog = new Dialog(skySafari);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);

		// On press, any pending run is removed so two chains never overlap, and one step runs at
		// once so a quick tap still changes the limit. Returning false lets the button handle the
		// event as well.
		View.OnTouchListener magRepeatListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionevent) {
				int action = motionevent.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					viewPressed = view;
					repeatHandler.removeCallbacks(repeatTask);
					repeatTask.run();
				}
				else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					repeatHandler.removeCallbacks(repeatTask);
					viewPressed = null;
				}
				return false;
			}
		};

		// Switches to horizon coordinates if needed and sets a 90 degree field. It clears the
		// selected-object lock, then centers the chart on the chosen azimuth at 25 degrees
		// altitude and notifies the activity of the center and field changes.
		View.OnClickListener azmListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// switch to horizontal coordinates (2) and a 90 degree field of view
				if (SkyChart.getCoordinates() != 2) {
					SkyChart.setCoordinates(2);
					updateCoordsBtns();
				}
				SkyChart.setFieldAngle(AstroLib.DEG_TO_RAD(90));

				// If the view matches no direction button, the azimuth stays 0.
				float azm = 0, alt = 25;
				if      (view == northBtn)  azm =   0;
				else if (view == eastBtn)   azm =  90;
				else if (view == southBtn)  azm = 180;
				else if (view == westBtn)   azm = 270;
				SkyChart.setSelectedObjectLocked(false);
				SkyChart.setChartCenter(AstroLib.DEG_TO_RAD(azm), AstroLib.DEG_TO_RAD(alt));
				skySafari.centerCoordsChanged();
				skySafari.fovChanged();
				updateMagLimits();

				chartView.setNeedsDisplay();
			}
		};

		// If the view is none of the four buttons, the code stays 2. The HUD is updated before the
		// selection highlight is refreshed.
		View.OnClickListener coordListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 2 = horizon, 1 = equatorial, 3 = ecliptic, 4 = galactic
				int coords = 2;
				if      (view == horizonCoordsBtn)      coords = 2;
				else if (view == equatorialCoordsBtn)   coords = 1;
				else if (view == eclipticCoordsBtn)     coords = 3;
				else if (view == galacticCoordsBtn)     coords = 4;
				SkyChart.setCoordinates(coords);
				skySafari.updateHUD();

				updateCoordsBtns();
				chartView.setNeedsDisplay();
			}
		};

		LayoutInflater inflater = skySafari.getLayoutInflater();
		LinearLayout dialogView = (LinearLayout) inflater.inflate(R.layout.left_popup_panel, null, false);
		dialog.setContentView(dialogView);
		dialog.setCanceledOnTouchOutside(true);
		// Stops the repeat chain when the dialog closes, for example after a touch outside, so a
		// hold cannot keep changing limits with no popup on screen.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				repeatHandler.removeCallbacks(repeatTask);
				viewPressed = null;
			}
		});

		northBtn = (Button) dialog.findViewById(R.id.leftPopupNorthBtn);
		eastBtn = (Button) dialog.findViewById(R.id.leftPopupEastBtn);
		southBtn = (Button) dialog.findViewById(R.id.leftPopupSouthBtn);
		westBtn = (Button) dialog.findViewById(R.id.leftPopupWestBtn);
		northBtn.setOnClickListener(azmListener);
		eastBtn.setOnClickListener(azmListener);
		southBtn.setOnClickListener(azmListener);
		westBtn.setOnClickListener(azmListener);

		starMagLabel = (TextView) dialog.findViewById(R.id.leftPopupStarMagLabel);
		dsoMagLabel = (TextView) dialog.findViewById(R.id.leftPopupDSOMagLabel);
		// These must be captured before updateMagLimits below replaces the label text.
		starMagStr = starMagLabel.getText().toString();
		dsoMagStr = dsoMagLabel.getText().toString();
		starMagMinusBtn = (Button) dialog.findViewById(R.id.leftPopupStarMagMinus);
		starMagPlusBtn = (Button) dialog.findViewById(R.id.leftPopupStarMagPlus);
		dsoMagMinusBtn = (Button) dialog.findViewById(R.id.leftPopupDSOMagMinus);
		dsoMagPlusBtn = (Button) dialog.findViewById(R.id.leftPopupDSOMagPlus);
		starMagMinusBtn.setOnTouchListener(magRepeatListener);
		starMagPlusBtn.setOnTouchListener(magRepeatListener);
		dsoMagMinusBtn.setOnTouchListener(magRepeatListener);
		dsoMagPlusBtn.setOnTouchListener(magRepeatListener);
		updateMagLimits();

		horizonCoordsBtn = (Button) dialog.findViewById(R.id.leftPopupHorizonBtn);
		equatorialCoordsBtn = (Button) dialog.findViewById(R.id.leftPopupEquatorialBtn);
		eclipticCoordsBtn = (Button) dialog.findViewById(R.id.leftPopupEclipticBtn);
		galacticCoordsBtn = (Button) dialog.findViewById(R.id.leftPopupGalacticBtn);
		horizonCoordsBtn.setOnClickListener(coordListener);
		equatorialCoordsBtn.setOnClickListener(coordListener);
		eclipticCoordsBtn.setOnClickListener(coordListener);
		galacticCoordsBtn.setOnClickListener(coordListener);

		// In orbit mode the direction and coordinate buttons are disabled, while the magnitude
		// buttons stay active.
		if (SkyChart.inOrbitMode()) {
			horizonCoordsBtn.setEnabled(false);
			equatorialCoordsBtn.setEnabled(false);
			eclipticCoordsBtn.setEnabled(false);
			galacticCoordsBtn.setEnabled(false);
			northBtn.setEnabled(false);
			eastBtn.setEnabled(false);
			southBtn.setEnabled(false);
			westBtn.setEnabled(false);
		}

		// Hide galactic coordinates button in these editions
		if ((CommonActivity.SKY_SAFARI_PLUS || CommonActivity.STAR_SEEK || CommonActivity.STELLA_ACCESS))
			galacticCoordsBtn.setVisibility(View.GONE);

		// check currently selected coordinate system button
		updateCoordsBtns();

		// position dialog below the status view
		float scale = skySafari.getResources().getDisplayMetrics().density;
		Window window = dialog.getWindow();
		WindowManager.LayoutParams attr = window.getAttributes();
		int statusBarHeight = skySafari.getStatusView().getHeight();
		// The vertical offset is the status view height plus 20 dp converted with the display
		// density. For example, a 60 px status view at density 2 gives 60 + 40 = 100 px.
		attr.y = (int)(statusBarHeight + 20*scale);

		int compactDisplayWidth = 500;
		// A chart narrower than 500 px gets a top, horizontally centered popup. Wider charts pin
		// it to the top-left at x 0.
		if (chartView.getWidth() < compactDisplayWidth) {
			attr.gravity = Gravity.TOP;
		}
		else {
			attr.gravity = Gravity.TOP|Gravity.LEFT;
			attr.x = 0;
		}
		// A zero dim amount leaves the chart behind the popup undarkened.
		attr.dimAmount = 0.0f;
		window.setAttributes(attr);

		dialog.show();
		Utility.colorize(dialogView.getRootView(), true, true);
	}

	/**
	 * Marks the button whose code matches the current coordinate system. If the code is outside 1
	 * to 4, no button is marked.
	 */
	private void updateCoordsBtns() {
		int coords = SkyChart.getCoordinates();
		horizonCoordsBtn.setSelected(coords == 2);
		equatorialCoordsBtn.setSelected(coords == 1);
		eclipticCoordsBtn.setSelected(coords == 3);
		galacticCoordsBtn.setSelected(coords == 4);
	}

	/**
	 * Formats the current limits into the captured strings, so it works only after
	 * showLeftPopupPanel has set the labels and strings.
	 */
	private void updateMagLimits() {
		starMagLabel.setText(String.format(starMagStr, SkyChart.getStarMagnitudeLimit()));
		dsoMagLabel.setText(String.format(dsoMagStr, SkyChart.getDeepSkyMagnitudeLimit()));
	}
}
