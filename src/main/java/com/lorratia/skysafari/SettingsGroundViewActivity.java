/*
 * Shows five ground-view display checkboxes whose states live in a Settings object rather than in
 * SkyChart. onResume builds that Settings from defaults and copies its values into the boxes. Each
 * click writes the box's new state back through the matching setter, and onPause saves the object
 * to defaults. When SkySafariActivity reports an activity to pop to, onResume leaves settings null
 * and skips the refresh, and onPause then saves nothing.
 */
package com.lorratia.skysafari;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;

public class SettingsGroundViewActivity extends CustomTitleActivity implements Constants, View.OnClickListener {
    /**
     * Null until onResume loads it, and null again whenever a pop-to activity is pending; onPause
     * checks for that null before saving.
     */
    private Settings settings;

    private CheckBox groundViewShowCitiesCB;
    private CheckBox groundViewAtmosphereCB;
    private CheckBox groundViewDayAndNightCB;
    private CheckBox groundViewShowSelectedOnlyCB;
    private CheckBox groundViewShowSatelliteNamesCB;

    /**
     * Each box maps one-to-one to a Settings setter; the change is persisted only when onPause
     * saves.
     */
    public void onClick(View view) {
        if (view == groundViewShowCitiesCB)
            settings.setShowPlanetSurfaceFeaturesGround(groundViewShowCitiesCB.isChecked());
        else if (view == groundViewAtmosphereCB)
            settings.setShowPlanetAtmospheresGround(groundViewAtmosphereCB.isChecked());
        else if (view == groundViewDayAndNightCB)
            settings.setShowPlanetPhasesGround(groundViewDayAndNightCB.isChecked());
        else if (view == groundViewShowSelectedOnlyCB)
            settings.setShowSelectedOnlyGround(groundViewShowSelectedOnlyCB.isChecked());
        else if (view == groundViewShowSatelliteNamesCB)
            settings.setShowSatelliteNamesGround(groundViewShowSatelliteNamesCB.isChecked());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SavedSettingsMgr.scanForSavedSettings();

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.settings_ground_view);

        groundViewShowCitiesCB          = (CheckBox) findViewById(R.id.settingsSateliteSafari_groundView_showCities);
        groundViewAtmosphereCB          = (CheckBox) findViewById(R.id.settingsSateliteSafari_groundView_showAtmosphere);
        groundViewDayAndNightCB         = (CheckBox) findViewById(R.id.settingsSateliteSafari_groundView_showDayAndNight);
        groundViewShowSelectedOnlyCB    = (CheckBox) findViewById(R.id.settingsSateliteSafari_groundView_showSelectedOnly);
        groundViewShowSatelliteNamesCB  = (CheckBox) findViewById(R.id.settingsSateliteSafari_groundView_showSatelliteNames);

        groundViewShowCitiesCB          .setOnClickListener(this);
        groundViewAtmosphereCB          .setOnClickListener(this);
        groundViewDayAndNightCB         .setOnClickListener(this);
        groundViewShowSelectedOnlyCB    .setOnClickListener(this);
        groundViewShowSatelliteNamesCB  .setOnClickListener(this);

        Utility.colorize(groundViewShowCitiesCB.getRootView(), true, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The null check covers resumes that skipped loading because a pop-to activity was set.
        if (settings != null)
            settings.saveToDefaults();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A non-null pop-to value leaves settings null, which ends onResume before any box is
        // updated.
        String pop = SkySafariActivity.getPopToActivity();
        settings = null;
        if (pop == null) {
            settings = new Settings(this, false);
            settings.readFromDefaults();
        }
        if (settings == null)
            return;
        // Refreshing on every resume, rather than once in onCreate, picks up values saved to
        // defaults since this activity was last shown.
        groundViewShowCitiesCB          .setChecked(settings.isShowPlanetSurfaceFeaturesGround());
        groundViewAtmosphereCB          .setChecked(settings.isShowPlanetAtmospheresGround());
        groundViewDayAndNightCB         .setChecked(settings.isShowPlanetPhasesGround());
        groundViewShowSelectedOnlyCB    .setChecked(settings.isShowSelectedOnlyGround());
        groundViewShowSatelliteNamesCB  .setChecked(settings.isShowSatelliteNamesGround());
    }
}
