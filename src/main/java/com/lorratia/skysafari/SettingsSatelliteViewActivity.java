/*
 * Settings screen with three checkboxes for the satellite view's surface features, atmospheres and
 * day-and-night phases. It follows the orbit-view screen's flow: onResume reads a Settings from
 * the defaults into the boxes, onClick writes a toggled box back into it, and onPause saves it.
 * Nothing is loaded or saved while SkySafariActivity has an activity to pop back to.
 */
package com.lorratia.skysafari;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;

public class SettingsSatelliteViewActivity extends CustomTitleActivity implements View.OnClickListener, Constants {

    private CheckBox satelliteViewShowCitiesCB;
    private CheckBox satelliteViewAtmosphereCB;
    private CheckBox satelliteViewDayAndNightCB;
    /**
     * Null after a resume that found a pending pop-back, until the next resume without one.
     */
    private Settings settings;


    @Override
    public void onClick(View v) {
        // Identity comparison picks the setting, and only the three satellite-view settings change
        // here.
        if (v == satelliteViewShowCitiesCB)
            settings.setShowPlanetSurfaceFeaturesSat(satelliteViewShowCitiesCB.isChecked());
        else if (v == satelliteViewAtmosphereCB)
            settings.setShowPlanetAtmospheresSat(satelliteViewAtmosphereCB.isChecked());
        else if (v == satelliteViewDayAndNightCB)
            settings.setShowPlanetPhasesSat(satelliteViewDayAndNightCB.isChecked());
    }


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SavedSettingsMgr.scanForSavedSettings();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.settings_satellite_view);

        satelliteViewShowCitiesCB = (CheckBox) findViewById(R.id.settingsSateliteSafari_satelliteView_showCities);
        satelliteViewAtmosphereCB = (CheckBox) findViewById(R.id.settingsSateliteSafari_satelliteView_showAtmosphere);
        satelliteViewDayAndNightCB = (CheckBox) findViewById(R.id.settingsSateliteSafari_satelliteView_showDayAndNight);

        satelliteViewShowCitiesCB.setOnClickListener(this);
        satelliteViewAtmosphereCB.setOnClickListener(this);
        satelliteViewDayAndNightCB.setOnClickListener(this);

        Utility.colorize(satelliteViewShowCitiesCB.getRootView(), true, false);
    }

    public void onPause() {
        super.onPause();
        // Guarded because onResume leaves settings null during a pop-back.
        if(settings != null)
            settings.saveToDefaults();
    }


    public void onResume() {
        super.onResume();
        String popToActivity = SkySafariActivity.getPopToActivity();
        // Cleared first so that a Settings from an earlier resume is not saved while a pop-back is
        // pending.
        settings = null;
        if(popToActivity == null)
        {
            settings = new Settings(this, false);
            settings.readFromDefaults();
        }
        // No settings are loaded while popping back to another activity
        if(settings == null)
            return;
        // setChecked does not fire the click listener, so filling the boxes writes nothing back
        // into settings.
        satelliteViewShowCitiesCB.setChecked(settings.isShowPlanetSurfaceFeaturesSat());
        satelliteViewAtmosphereCB.setChecked(settings.isShowPlanetAtmospheresSat());
        satelliteViewDayAndNightCB.setChecked(settings.isShowPlanetPhasesSat());
    }
}
