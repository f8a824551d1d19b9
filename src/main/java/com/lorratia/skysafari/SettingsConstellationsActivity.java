/*
 * Shows the constellation and asterism display options as checkboxes and a button, and writes each
 * change straight into SkyChart's static drawing flags. onResume builds a Settings object, reads
 * defaults, then copies SkyChart's current flags into the controls. onPause saves that Settings
 * object back to defaults. Every click goes through the single onClick listener, and after a
 * master show toggle changes, enableButtons recomputes which dependent controls are enabled. The
 * intensity button hands off to LiveAdjustActivity, and the label picks up the adjusted value on
 * the next onResume.
 */
package com.lorratia.skysafari;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;

public class SettingsConstellationsActivity extends CustomTitleActivity
    implements View.OnClickListener {

    /**
     * Created fresh in each onResume and saved in onPause; Android always runs onResume before
     * onPause, so it is non-null when saved.
     */
    private Settings settings;

    private CheckBox showConstellationsCB;
    /**
     * The outline styles are CheckBoxes, so any combination of traditional, modern, figures and
     * boundaries can be on together.
     */
    private CheckBox asTraditionalOutlinesRB;
    private CheckBox asModernOutlinesRB;
    private CheckBox asMythicalFiguresRB;
    private CheckBox asOfficialBoundriesRB;
    private Button setIntensityBtn;
    private CheckBox showZodiacOnlyCB;
    private CheckBox tapToSelectCB;

    private CheckBox showNamesCB;
    private CheckBox useAbbreviationsCB;

    private CheckBox showAsterismsCB;
    private CheckBox showAsterismNamesCB;

    /**
     * Greys out controls whose setting only matters when their parent is on: the four outline
     * styles and the intensity button follow showConstellationsCB, and useAbbreviationsCB follows
     * showNamesCB. Their checked values are left alone, so switching a parent back on restores the
     * earlier choices.
     */
    private void enableButtons() {
        boolean enabled = showConstellationsCB.isChecked();
        asTraditionalOutlinesRB.setEnabled(enabled);
        asModernOutlinesRB.setEnabled(enabled);
        asMythicalFiguresRB.setEnabled(enabled);
        asOfficialBoundriesRB.setEnabled(enabled);
        setIntensityBtn.setEnabled(enabled);

        enabled = showNamesCB.isChecked();
        useAbbreviationsCB.setEnabled(enabled);
    }

    public void onClick(View v) {
        if (v == showConstellationsCB) {
            SkyChart.setDrawConstellations(showConstellationsCB.isChecked());
            enableButtons();
        } else if (v == asTraditionalOutlinesRB) {
            // These four flip SkyChart's current value instead of reading the box, and stay in
            // step with the box only because onResume set each box from the same getter.
            SkyChart.setDrawConstellationTraditionalLines(!SkyChart.getDrawConstellationTraditionalLines());
        } else if (v == asModernOutlinesRB) {
            SkyChart.setDrawConstellationModernLines(!SkyChart.getDrawConstellationModernLines());
        } else if (v == asMythicalFiguresRB) {
            SkyChart.setDrawConstellationImages(!SkyChart.getDrawConstellationImages());
        } else if (v == asOfficialBoundriesRB) {
            SkyChart.setDrawConstellationBoundaries(!SkyChart.getDrawConstellationBoundaries());
        } else if (v == setIntensityBtn) {
            // Extras tell LiveAdjustActivity which property to edit and what title to show; the
            // intensity label is not refreshed here but in onResume when this activity comes back
            // to the front.
            Intent intent = new Intent(getBaseContext(), LiveAdjustActivity.class);
            intent.putExtra("propertyName", "constellationIntensity");
            intent.putExtra("title", "Constellation Intensity");
            startActivity(intent);
        } else if (v == showZodiacOnlyCB) {
            SkyChart.setShowZodiacConstellationsOnly(showZodiacOnlyCB.isChecked());
        } else if (v == tapToSelectCB) {
            SkyChart.setSelectConstellations(tapToSelectCB.isChecked());
        } else if (v == showNamesCB) {
            SkyChart.setDrawConstellationLabels(showNamesCB.isChecked());
            enableButtons();
        } else if (v == useAbbreviationsCB) {
            SkyChart.setDrawConstellationAbbreviations(useAbbreviationsCB.isChecked());
        } else if (v == showAsterismsCB) {
            SkyChart.setDrawAsterismLines(showAsterismsCB.isChecked());
            enableButtons();
        } else if (v == showAsterismNamesCB) {
            SkyChart.setDrawAsterismLabels(showAsterismNamesCB.isChecked());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hides the status bar while this screen is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.settings_constellations);

        showConstellationsCB = (CheckBox) findViewById(R.id.settingsConstellations_showConstellations);
        asTraditionalOutlinesRB = (CheckBox) findViewById(R.id.settingsConstellations_asTraditionalOutlines);
        asModernOutlinesRB = (CheckBox) findViewById(R.id.settingsConstellations_asModernOutlines);
        asMythicalFiguresRB = (CheckBox) findViewById(R.id.settingsConstellations_asMythicalFigures);
        asOfficialBoundriesRB = (CheckBox) findViewById(R.id.settingsConstellations_asOfficialBoundries);
        setIntensityBtn = (Button) findViewById(R.id.settingsConstellations_setIntensity);
        showZodiacOnlyCB = (CheckBox) findViewById(R.id.settingsConstellations_showZodiacOnly);
        tapToSelectCB = (CheckBox) findViewById(R.id.settingsConstellations_tapToSelect);
        showNamesCB = (CheckBox) findViewById(R.id.settingsConstellations_showNames);
        useAbbreviationsCB = (CheckBox) findViewById(R.id.settingsConstellations_useAbbreviations);
        showAsterismsCB = (CheckBox) findViewById(R.id.settingsConstellations_showAsterisms);
        showAsterismNamesCB = (CheckBox) findViewById(R.id.settingsConstellations_showAsterismNames);

        // All twelve controls share this activity as listener, and onClick tells them apart by
        // object identity.
        showConstellationsCB.setOnClickListener(this);
        asTraditionalOutlinesRB.setOnClickListener(this);
        asModernOutlinesRB.setOnClickListener(this);
        asMythicalFiguresRB.setOnClickListener(this);
        asOfficialBoundriesRB.setOnClickListener(this);
        setIntensityBtn.setOnClickListener(this);
        showZodiacOnlyCB.setOnClickListener(this);
        tapToSelectCB.setOnClickListener(this);
        showNamesCB.setOnClickListener(this);
        useAbbreviationsCB.setOnClickListener(this);
        showAsterismsCB.setOnClickListener(this);
        showAsterismNamesCB.setOnClickListener(this);

        Utility.colorize(showConstellationsCB.getRootView(), true, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Persists whatever settings holds at this point into defaults.
        settings.saveToDefaults();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-read on every resume so that changes made in LiveAdjustActivity or elsewhere are
        // picked up.
        settings = new Settings(this, false);
        settings.readFromDefaults();

        showConstellationsCB.setChecked(SkyChart.getDrawConstellations());
        asTraditionalOutlinesRB.setChecked(SkyChart.getDrawConstellationTraditionalLines());
        asModernOutlinesRB.setChecked(SkyChart.getDrawConstellationModernLines());
        asMythicalFiguresRB.setChecked(SkyChart.getDrawConstellationImages());
        asOfficialBoundriesRB.setChecked(SkyChart.getDrawConstellationBoundaries());
        showZodiacOnlyCB.setChecked(SkyChart.getShowZodiacConstellationsOnly());
        tapToSelectCB.setChecked(SkyChart.getSelectConstellations());
        showNamesCB.setChecked(SkyChart.getDrawConstellationLabels());
        useAbbreviationsCB.setChecked(SkyChart.getDrawConstellationAbbreviations());
        showAsterismsCB.setChecked(SkyChart.getDrawAsterismLines());
        showAsterismNamesCB.setChecked(SkyChart.getDrawAsterismLabels());

        // Intensity is scaled by 100 and rounded to a whole percent, so 0.75 shows as "Intensity
        // (75%)"; the %% prints a literal percent sign.
        setIntensityBtn.setText(String.format("Intensity   (%.0f%%)", SkyChart.getConstellationIntensity() * 100));

        // Runs after the boxes are set so the enabled states match the restored values.
        enableButtons();
    }
}
