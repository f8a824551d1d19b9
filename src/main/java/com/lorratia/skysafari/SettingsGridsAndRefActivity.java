/*
 * Presents the sky chart's grid and reference-line options as checkboxes and radio buttons, and
 * pushes every click straight into SkyChart's static drawing flags. onCreate binds the views and
 * registers the activity as the single click listener. onResume reloads a Settings object from
 * defaults and sets each control from SkyChart's current getters, and onPause saves that Settings
 * object back. enableButtons ties the four grid-system radio buttons to the master grid checkbox,
 * so it runs after that box changes and after onResume has set the checks.
 */
package com.lorratia.skysafari;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RadioButton;

public class SettingsGridsAndRefActivity extends CustomTitleActivity implements Constants, View.OnClickListener {
    /**
     * Created fresh in every onResume and saved in onPause; clicks here never touch it, so onPause
     * depends on an earlier onResume having set it.
     */
    private Settings settings;

    private CheckBox showGridCB;
    private RadioButton withHorizonCoordsRB;
    private RadioButton withEquatorialCoordsRB;
    private RadioButton withEclipticCoordsRB;
    private RadioButton withGalacticCoordsRB;
    private CheckBox showCelestialEquatorCB;
    private CheckBox showGalacticEquatorCB;
    private CheckBox showEclipticPathCB;
    private CheckBox showMeridianLineCB;
    private CheckBox showCelestialPolesCB;
    private CheckBox showGalacticPolesCB;
    private CheckBox showEclipticPolesCB;
    private CheckBox showZenithAndNadirCB;

    /**
     * Enables the grid-system choices only while the master grid box is checked; the radio buttons
     * keep their checked state while disabled.
     */
    private void enableButtons() {
        boolean enabled = showGridCB.isChecked();
        withHorizonCoordsRB.setEnabled(enabled);
        withEquatorialCoordsRB.setEnabled(enabled);
        withEclipticCoordsRB.setEnabled(enabled);
        withGalacticCoordsRB.setEnabled(enabled);
    }

    /**
     * Routes a click by comparing the view against each stored control by identity; a view
     * matching none of them has no effect.
     */
    public void onClick(View view) {
        if (view == showGridCB) {
            SkyChart.setDrawGrids(showGridCB.isChecked());
            enableButtons();
        }
        else if (view == withHorizonCoordsRB
              || view == withEquatorialCoordsRB
              || view == withEclipticCoordsRB
              || view == withGalacticCoordsRB) {
            // Exactly one grid system stays on: the clicked button's flag becomes true and the
            // other three false, so clicking the equatorial button gives horizon false, equatorial
            // true, ecliptic false, galactic false.
            SkyChart.setDrawHorizonGrid(view == withHorizonCoordsRB);
            SkyChart.setDrawEquatorialGrid(view == withEquatorialCoordsRB);
            SkyChart.setDrawEclipticGrid(view == withEclipticCoordsRB);
            SkyChart.setDrawGalacticGrid(view == withGalacticCoordsRB);
        }
        else if (view == showCelestialEquatorCB) {
            SkyChart.setDrawCelestialEquator(showCelestialEquatorCB.isChecked());
        }
        else if (view == showGalacticEquatorCB) {
            SkyChart.setDrawGalacticEquator(showGalacticEquatorCB.isChecked());
        }
        else if (view == showEclipticPathCB) {
            SkyChart.setDrawEclipticLine(showEclipticPathCB.isChecked());
        }
        else if (view == showMeridianLineCB) {
            SkyChart.setDrawMeridianLine(showMeridianLineCB.isChecked());
        }
        else if (view == showCelestialPolesCB) {
            SkyChart.setDrawCelestialPoles(showCelestialPolesCB.isChecked());
        }
        else if (view == showGalacticPolesCB) {
            SkyChart.setDrawGalacticPoles(showGalacticPolesCB.isChecked());
        }
        else if (view == showEclipticPolesCB) {
            SkyChart.setDrawEclipticPoles(showEclipticPolesCB.isChecked());
        }
        else if (view == showZenithAndNadirCB) {
            SkyChart.setDrawZenithNadir(showZenithAndNadirCB.isChecked());
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fullscreen is requested before setContentView, while the window is still being set up.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.settings_gridsandreference);

        // Each lookup assumes the layout holds a view of the cast type under that id; a mismatched
        // type fails here with a ClassCastException.
        showGridCB                = (CheckBox)    findViewById(R.id.settingsGridsAndReference_showGrid);
        withHorizonCoordsRB       = (RadioButton) findViewById(R.id.settingsGridsAndReference_withHorizonCoords);
        withEquatorialCoordsRB    = (RadioButton) findViewById(R.id.settingsGridsAndReference_withEquatorialCoords);
        withEclipticCoordsRB      = (RadioButton) findViewById(R.id.settingsGridsAndReference_withEclipticCoords);
        withGalacticCoordsRB      = (RadioButton) findViewById(R.id.settingsGridsAndReference_withGalacticCoords);
        showCelestialEquatorCB    = (CheckBox)    findViewById(R.id.settingsGridsAndReference_showCelestialEquator);
        showGalacticEquatorCB     = (CheckBox)    findViewById(R.id.settingsGridsAndReference_showGalacticEquator);
        showEclipticPathCB        = (CheckBox)    findViewById(R.id.settingsGridsAndReference_showEclipticPath);
        showMeridianLineCB        = (CheckBox)    findViewById(R.id.settingsGridsAndReference_showMeridianLine);
        showCelestialPolesCB      = (CheckBox)    findViewById(R.id.settingsGridsAndReference_showCelestialPoles);
        showGalacticPolesCB       = (CheckBox)    findViewById(R.id.settingsGridsAndReference_showGalacticPoles);
        showEclipticPolesCB       = (CheckBox)    findViewById(R.id.settingsGridsAndReference_showEclipticPoles);
        showZenithAndNadirCB      = (CheckBox)    findViewById(R.id.settingsGridsAndReference_showZenithAndNadir);

        // In orbit mode the meridian line box is disabled, so it still shows its state but can't
        // be clicked.
        if (SkyChart.inOrbitMode()) {
            showMeridianLineCB .setEnabled(false);
            showMeridianLineCB   .setEnabled(false);
        }

        showGridCB              .setOnClickListener(this);
        withHorizonCoordsRB     .setOnClickListener(this);
        withEquatorialCoordsRB  .setOnClickListener(this);
        withEclipticCoordsRB    .setOnClickListener(this);
        withGalacticCoordsRB    .setOnClickListener(this);
        showCelestialEquatorCB  .setOnClickListener(this);
        showGalacticEquatorCB   .setOnClickListener(this);
        showEclipticPathCB      .setOnClickListener(this);
        showMeridianLineCB      .setOnClickListener(this);
        showCelestialPolesCB    .setOnClickListener(this);
        showGalacticPolesCB     .setOnClickListener(this);
        showEclipticPolesCB     .setOnClickListener(this);
        showZenithAndNadirCB    .setOnClickListener(this);

        // When the SKY_SAFARI_PRO constant is false, only the horizon and equatorial grids are
        // offered; GONE also removes the two buttons from the layout space.
        if (!SKY_SAFARI_PRO) {
            withEclipticCoordsRB  .setVisibility(View.GONE);
            withGalacticCoordsRB  .setVisibility(View.GONE);
        }

        // Colors the whole view tree from its root once every control is in place.
        Utility.colorize(showGridCB.getRootView(), true, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        settings.saveToDefaults();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new Settings is built on each resume and reloaded from defaults, replacing the one
        // saved at the last pause.
        settings = new Settings(this, false);
        settings.readFromDefaults();

        // setChecked does not fire the click listener, so restoring the controls writes nothing
        // back to SkyChart.
        showGridCB              .setChecked(SkyChart.getDrawGrids());
        withHorizonCoordsRB     .setChecked(SkyChart.getDrawHorizonGrid());
        withEquatorialCoordsRB  .setChecked(SkyChart.getDrawEquatorialGrid());
        withEclipticCoordsRB    .setChecked(SkyChart.getDrawEclipticGrid());
        withGalacticCoordsRB    .setChecked(SkyChart.getDrawGalacticGrid());
        showCelestialEquatorCB  .setChecked(SkyChart.getDrawCelestialEquator());
        showGalacticEquatorCB   .setChecked(SkyChart.getDrawGalacticEquator());
        showEclipticPathCB      .setChecked(SkyChart.getDrawEclipticLine());
        showMeridianLineCB      .setChecked(SkyChart.getDrawMeridianLine());
        showCelestialPolesCB    .setChecked(SkyChart.getDrawCelestialPoles());
        showGalacticPolesCB     .setChecked(SkyChart.getDrawGalacticPoles());
        showEclipticPolesCB     .setChecked(SkyChart.getDrawEclipticPoles());
        showZenithAndNadirCB    .setChecked(SkyChart.getDrawZenithNadir());

        // Runs after the master box is restored, so the radio buttons' enabled state matches it.
        enableButtons();
    }
}
