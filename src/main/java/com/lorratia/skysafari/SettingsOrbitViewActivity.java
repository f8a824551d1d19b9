/*
 * Settings screen with five checkboxes that switch orbit-view display options held in a Settings
 * object. onResume builds a fresh Settings from the stored defaults and copies its values into the
 * boxes. onClick writes each toggled box back into that object, and onPause saves it to the
 * defaults. While SkySafariActivity reports an activity to pop back to, no Settings is loaded, so
 * the boxes keep their old state and onPause saves nothing.
 */
package com.lorratia.skysafari;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;

public class SettingsOrbitViewActivity extends CustomTitleActivity implements View.OnClickListener, Constants {

    private CheckBox orbitViewShowCitiesCB;
    private CheckBox orbitViewAtmosphereCB;
    private CheckBox orbitViewDayAndNightCB;
    private CheckBox orbitViewShowSelectedOnlyCB;
    private CheckBox orbitViewShowSatelliteNamesCB;
    /**
     * Created anew in each onResume, and left null when onResume finds a pending pop-back; onPause
     * saves only a non-null instance.
     */
    private Settings settings;

    @Override
    public void onClick(View v) {
        // Compares by identity against the stored checkbox fields, so each branch copies only the
        // clicked box's new checked state into its matching orbit setting; a view that matches
        // none of them changes nothing.
        if (v == orbitViewShowCitiesCB)
            settings.setShowPlanetSurfaceFeaturesOrbit(orbitViewShowCitiesCB.isChecked());
        else if (v == orbitViewAtmosphereCB)
            settings.setShowPlanetAtmospheresOrbit(orbitViewAtmosphereCB.isChecked());
        else if (v == orbitViewDayAndNightCB)
            settings.setShowPlanetPhasesOrbit(orbitViewDayAndNightCB.isChecked());
        else if (v == orbitViewShowSelectedOnlyCB)
            settings.setShowSelectedOnlyOrbit(orbitViewShowSelectedOnlyCB.isChecked());
        else if(v == orbitViewShowSatelliteNamesCB)
            settings.setShowSatelliteNamesOrbit(orbitViewShowSatelliteNamesCB.isChecked());
    }


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SavedSettingsMgr.scanForSavedSettings();

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.settings_orbit_view);

        // findViewById returns null for an id that is not in settings_orbit_view, which would make
        // the setOnClickListener calls below throw.
        orbitViewShowCitiesCB = (CheckBox) findViewById(R.id.settingsSateliteSafari_orbitView_showCities);
        orbitViewAtmosphereCB = (CheckBox) findViewById(R.id.settingsSateliteSafari_orbitView_showAtmosphere);
        orbitViewDayAndNightCB = (CheckBox) findViewById(R.id.settingsSateliteSafari_orbitView_showDayAndNight);
        orbitViewShowSelectedOnlyCB = (CheckBox) findViewById(R.id.settingsSateliteSafari_orbitView_showSelectedOnly);
        orbitViewShowSatelliteNamesCB = (CheckBox) findViewById(R.id.settingsSateliteSafari_orbitView_showSatelliteNames);
        

        orbitViewShowCitiesCB.setOnClickListener(this);
        orbitViewAtmosphereCB.setOnClickListener(this);
        orbitViewDayAndNightCB.setOnClickListener(this);
        orbitViewShowSelectedOnlyCB.setOnClickListener(this);
        orbitViewShowSatelliteNamesCB.setOnClickListener(this);

        // Passing the root view applies Utility.colorize to the whole screen rather than to this
        // one checkbox.
        Utility.colorize(orbitViewShowCitiesCB.getRootView(), true, false);
    }

    public void onPause() {
        super.onPause();
        // Guarded because settings stays null when onResume skipped loading.
        if(settings != null)
        settings.saveToDefaults();
    }


    public void onResume() {
        super.onResume();
        String popToActivity = SkySafariActivity.getPopToActivity();
        // Cleared first so that a Settings left from an earlier resume is neither shown nor saved
        // once a pop-back is pending.
        settings = null;
        if(popToActivity == null)
        {
            settings = new Settings(this, false);
            settings.readFromDefaults();
        }
        // No settings are loaded while popping back to another activity
        if(settings == null)
            return;
        // setChecked does not fire the click listener, so filling the boxes here writes nothing
        // back into settings.
        orbitViewShowCitiesCB.setChecked(settings.isShowPlanetSurfaceFeaturesOrbit());
        orbitViewAtmosphereCB.setChecked(settings.isShowPlanetAtmospheresOrbit());
        orbitViewDayAndNightCB.setChecked(settings.isShowPlanetPhasesOrbit());
        orbitViewShowSelectedOnlyCB.setChecked(settings.isShowSelectedOnlyOrbit());
        orbitViewShowSatelliteNamesCB.setChecked(settings.isShowSatelliteNamesOrbit());
    }
}
