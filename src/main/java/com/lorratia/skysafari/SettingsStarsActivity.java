/*
 * Shows the star display options, following the same pattern as the other settings screens:
 * onResume reads stored defaults and copies SkyChart's star values into the controls, each click
 * writes back to SkyChart at once, and onPause saves through the same Settings object. Four
 * buttons open LiveAdjustActivity with a property key for the numeric values, whose current
 * figures are shown on the button labels after each resume. Enabling is two-level: the stars
 * switch gates everything, and the names switch also gates the naming options.
 */
package com.lorratia.skysafari;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;

public class SettingsStarsActivity extends CustomTitleActivity
        implements View.OnClickListener
{
    private CheckBox showStarsCB;
    private Button magLimitBtn;
    private CheckBox showNamesCB;
    private CheckBox properNamesCB;
    private CheckBox greekSymbolsCB;
    private Button nameDensityBtn;
    private CheckBox doubleStarsCB;
    private Button symbolSizeBtn;
    private Button colorIntensityBtn;

    /**
     * Assigned in each onResume and used by onPause to save.
     */
    private Settings settings;

    /**
     * Proper names, Greek symbols and name density need both switches on; the other controls need
     * only the stars switch.
     */
    private void enableButtons()
    {
        boolean starsEnabled = showStarsCB.isChecked();
        boolean namesEnabled = showNamesCB.isChecked();

        magLimitBtn.setEnabled(starsEnabled);
        showNamesCB.setEnabled(starsEnabled);
        symbolSizeBtn.setEnabled(starsEnabled);
        colorIntensityBtn.setEnabled(starsEnabled);
        properNamesCB.setEnabled(starsEnabled && namesEnabled);
        greekSymbolsCB.setEnabled(starsEnabled && namesEnabled);
        nameDensityBtn.setEnabled(starsEnabled && namesEnabled);
        doubleStarsCB.setEnabled(starsEnabled);
    }

    public void onClick(View v)
    {
        // Dispatches by view identity; checkboxes have already toggled, so isChecked is the new
        // value.
        if (v == showStarsCB)
        {
            SkyChart.setDrawStars(showStarsCB.isChecked());
            enableButtons();
        }
        else if (v == showNamesCB)
        {
            SkyChart.setDrawStarLabels(showNamesCB.isChecked());
            // The names switch gates three controls, so enabling is recomputed as for the stars
            // switch.
            enableButtons();
        }
        else if (v == properNamesCB)
            SkyChart.setDrawStarProperNames(properNamesCB.isChecked());
        else if (v == greekSymbolsCB)
            SkyChart.setDrawStarGreekSymbols(greekSymbolsCB.isChecked());
        else if (v == doubleStarsCB)
            SkyChart.setDrawDoubleStarLabels(doubleStarsCB.isChecked());
        else if (v == magLimitBtn)
        {
            // Each button passes LiveAdjustActivity a property key and a title; onResume shows the
            // new value on return.
            Intent i = new Intent(getBaseContext(), LiveAdjustActivity.class);
            i.putExtra("propertyName", "starMagnitudeLimit");
            i.putExtra("title", "Star Magnitude Limit");
            startActivity(i);
        }
        else if (v == nameDensityBtn)
        {
            Intent i = new Intent(getBaseContext(), LiveAdjustActivity.class);
            i.putExtra("propertyName", "starNameDensity");
            i.putExtra("title", "Star Name Density");
            startActivity(i);
        }
        else if (v == symbolSizeBtn)
        {
            Intent i = new Intent(getBaseContext(), LiveAdjustActivity.class);
            i.putExtra("propertyName", "starScale");
            i.putExtra("title", "Star Symbol Size");
            startActivity(i);
        }
        else if (v == colorIntensityBtn)
        {
            Intent i = new Intent(getBaseContext(), LiveAdjustActivity.class);
            i.putExtra("propertyName", "starColorIntensity");
            i.putExtra("title", "Star Color Intensity");
            startActivity(i);
        }
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Only binds views and listeners; onResume fills in the values.
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.settings_stars);

        showStarsCB = (CheckBox)findViewById(R.id.settingsStars_showStars);
        magLimitBtn = (Button)findViewById(R.id.settingsStars_setMagnitudeLimit);
        showNamesCB = (CheckBox)findViewById(R.id.settingsStars_showNames);
        properNamesCB = (CheckBox)findViewById(R.id.settingsStars_showProperNames);
        greekSymbolsCB = (CheckBox)findViewById(R.id.settingsStars_showGreekSymbols);
        nameDensityBtn = (Button)findViewById(R.id.settingsStars_setNameDensity);
        doubleStarsCB = (CheckBox)findViewById(R.id.settingsStars_showDoubleStars);
        symbolSizeBtn = (Button)findViewById(R.id.settingsStars_setSymbolSize);
        colorIntensityBtn = (Button)findViewById(R.id.settingsStars_setColorIntensity);

        showStarsCB.setOnClickListener(this);
        magLimitBtn.setOnClickListener(this);
        showNamesCB.setOnClickListener(this);
        properNamesCB.setOnClickListener(this);
        greekSymbolsCB.setOnClickListener(this);
        nameDensityBtn.setOnClickListener(this);
        doubleStarsCB.setOnClickListener(this);
        symbolSizeBtn.setOnClickListener(this);
        colorIntensityBtn.setOnClickListener(this);

        // Double-star labels are hidden in these editions; the box is still bound and filled in.
        if (SKY_SAFARI_LITE || SKY_PORTAL)
            doubleStarsCB.setVisibility(View.GONE);

        Utility.colorize(showStarsCB.getRootView(), true, false);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // settings is always set here because onResume precedes onPause.
        settings.saveToDefaults();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        settings = new Settings(this, false);
        settings.readFromDefaults();

        // Reloaded on every resume so values changed in LiveAdjustActivity or elsewhere are shown.
        showStarsCB.setChecked(SkyChart.getDrawStars());
        showNamesCB.setChecked(SkyChart.getDrawStarLabels());
        properNamesCB.setChecked(SkyChart.getDrawStarProperNames());
        greekSymbolsCB.setChecked(SkyChart.getDrawStarGreekSymbols());
        doubleStarsCB.setChecked(SkyChart.getDrawDoubleStarLabels());

        // Must follow the setChecked calls because it reads both switches.
        enableButtons();

        magLimitBtn.setText(String.format("Magnitude Limit   (%.1f)", SkyChart.getStarMagnitudeLimit()));
        // These three values are stored as fractions and shown as whole percentages, so 0.75
        // displays "75%"; %% prints a literal percent sign.
        nameDensityBtn.setText(String.format("Name Density   (%.0f%%)", SkyChart.getStarLabelDensity()*100.0f));
        symbolSizeBtn.setText(String.format("Symbol Size   (%.0f%%)", SkyChart.getStarSymbolScale()*100.0f));
        colorIntensityBtn.setText(String.format("Color Intensity   (%.0f%%)", SkyChart.getStarColorIntensity()*100.0f));
    }
}
