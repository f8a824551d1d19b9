/*
 * Sky-chart display settings screen. Horizon style and daylight drawing are read from and written
 * straight to SkyChart. The selected-only and tilt-for-compass options go through a Settings
 * object that is saved on pause. The magnitude-limit button opens LiveAdjustActivity to edit a
 * SkyChart property. onResume skips all loading when SkySafariActivity reports a pop-to target,
 * leaving settings null, which onPause checks before saving.
 */
package com.lorratia.skysafari;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;

public class SettingsSkyViewActivity extends CustomTitleActivity implements Constants, View.OnClickListener {
	private Settings settings;
	private CheckBox skyViewRealisticHorizonCB;
	private CheckBox skyViewShowDaylightCB;
	private CheckBox skyViewShowSelectedOnlyCB;
	private CheckBox skyViewTiltToUseCompassCB;
	private Button magLimitBtn;

	/**
	 * Horizon and daylight changes take effect in SkyChart at once; the other two boxes change
	 * only the Settings copy until onPause saves it.
	 */
	public void onClick(View view) {
		if (view == skyViewRealisticHorizonCB) {
			// horizon style 4 is realistic, 2 is plain
			SkyChart.setHorizonStyle(skyViewRealisticHorizonCB.isChecked() ? 4 : 2);
		} else if (view == skyViewShowDaylightCB) {
			SkyChart.setDrawDaylight(skyViewShowDaylightCB.isChecked());
		} else if (view == skyViewShowSelectedOnlyCB) {
			settings.setShowSelectedOnlySky(skyViewShowSelectedOnlyCB.isChecked());
		} else if (view == skyViewTiltToUseCompassCB) {
			settings.setTiltForCompass(skyViewTiltToUseCompassCB.isChecked());
		} else if (view == magLimitBtn) {
			Intent intent = new Intent(getBaseContext(), LiveAdjustActivity.class);
			// The property to edit and the screen title are passed as extras; onResume re-reads
			// the limit from SkyChart, so the new value appears on return.
			intent.putExtra("propertyName", "planetMagnitudeLimit");
			intent.putExtra("title", "Satellite Magnitude Limit");
			startActivity(intent);			
		}
	
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Create list of saved settings if necessary
		SavedSettingsMgr.scanForSavedSettings();
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.settings_sky_view);

		skyViewRealisticHorizonCB = (CheckBox)findViewById(R.id.settingsSateliteSafari_skyView_realisticHorizon);
		skyViewShowDaylightCB = (CheckBox)findViewById(R.id.settingsSateliteSafari_skyView_showDaylight);
		skyViewShowSelectedOnlyCB = (CheckBox)findViewById(R.id.settingsSateliteSafari_skyView_showSelectedOnly);
		skyViewTiltToUseCompassCB = (CheckBox)findViewById(R.id.settingsSateliteSafari_skyView_tiltToUseCompass);
		magLimitBtn = (Button)findViewById(R.id.settingsSateliteSafari_skyView_magnitudeLimit);

		skyViewRealisticHorizonCB.setOnClickListener(this);
		skyViewShowDaylightCB.setOnClickListener(this);
		skyViewShowSelectedOnlyCB.setOnClickListener(this);
		skyViewTiltToUseCompassCB.setOnClickListener(this);
		magLimitBtn.setOnClickListener(this);

		Utility.colorize(skyViewRealisticHorizonCB.getRootView(), true, false);
	}

	public void onPause() {
		super.onPause();
		if (settings != null) {
			settings.saveToDefaults();
		}
	}

	public void onResume() {
		super.onResume();

		String popToActivity = SkySafariActivity.getPopToActivity();
		// Cleared first so that a skipped refresh leaves onPause nothing to save.
		settings = null;
		
		if (popToActivity == null) {
			settings = new Settings(this, false);
			settings.readFromDefaults();

			// Only style 4 counts as realistic; any other style leaves the box unchecked.
			skyViewRealisticHorizonCB.setChecked(SkyChart.getHorizonStyle() == 4);
			skyViewShowDaylightCB.setChecked(SkyChart.getDrawDaylight());
			skyViewShowSelectedOnlyCB.setChecked(settings.isShowSelectedOnlySky());
			skyViewTiltToUseCompassCB.setChecked(settings.isTiltForCompass());
			float limit = SkyChart.getSolarSystemMagnitudeLimit();
			// A limit at or above kMaxPlanetMagnitude is shown as Unlimited. Otherwise the limit
			// is shown with one decimal, for example 5.47 gives Mag 5.5.
			if (limit >= kMaxPlanetMagnitude) {
				magLimitBtn.setText("Set Magnitude Limit  -  Unlimited");
			} else {
				magLimitBtn.setText(String.format("Set Magnitude Limit  -  Mag %.1f", limit));
			}
		}
	}
}
