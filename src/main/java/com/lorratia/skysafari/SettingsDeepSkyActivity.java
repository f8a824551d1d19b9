/*
 * Shows the deep-sky chart options as checkboxes and buttons. Each checkbox change goes straight
 * into a SkyChart static setter, and the three numeric values are edited in LiveAdjustActivity.
 * onResume loads stored defaults into a new Settings, fills every checkbox from the SkyChart
 * getters and refreshes the button labels; onPause writes that Settings object back. enableButtons
 * keeps dependent controls greyed out while their master checkbox is off, and it must run again
 * after either master box changes.
 */
package com.lorratia.skysafari;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;

public class SettingsDeepSkyActivity extends CustomTitleActivity implements View.OnClickListener
{
	/**
	 * Rebuilt on every onResume and saved in onPause. The lifecycle always resumes an activity
	 * before pausing it, so this is non-null whenever onPause runs.
	 */
	private Settings settings;

	private CheckBox showObjectsCB;
	private CheckBox showImagesCB;
	private CheckBox showBestKnownOnlyCB;
	private CheckBox showInWideFieldsCB;
	private Button magLimitBtn;
	private Button intensityBtn;
	private CheckBox showNamesCB;
	private CheckBox properNamesCB;		
	private Button nameDensityBtn;
	private CheckBox openClustersCB;		
	private CheckBox globularClustersCB;
	private CheckBox brightNebulaeCB;
	private CheckBox darkNebulaeCB;
	private CheckBox planetaryNebulaeCB;
	private CheckBox galaxiesCB;
	
	/**
	 * Sets enabled states from the two master checkboxes. The two filters, the magnitude and
	 * intensity buttons and the six type boxes follow showObjectsCB. The proper-names box and the
	 * name-density button follow showNamesCB alone, so names stay editable while objects are
	 * hidden. It reads only the current checked states, so it can be called any time after
	 * onCreate has bound the views.
	 */
	private void enableButtons()
	{
		boolean showObjects = showObjectsCB.isChecked();

		showBestKnownOnlyCB.setEnabled(showObjects);
		showInWideFieldsCB.setEnabled(showObjects);

		magLimitBtn.setEnabled(showObjects);
		intensityBtn.setEnabled(showObjects);

		openClustersCB.setEnabled(showObjects);
		globularClustersCB.setEnabled(showObjects);
		brightNebulaeCB.setEnabled(showObjects);
		darkNebulaeCB.setEnabled(showObjects);
		planetaryNebulaeCB.setEnabled(showObjects);
		galaxiesCB.setEnabled(showObjects);

		boolean showNames = showNamesCB.isChecked();

		properNamesCB.setEnabled(showNames);
		nameDensityBtn.setEnabled(showNames);
	}
	
	@Override
	public void onClick(View v)
	{		
		// Views are matched by reference against the fields bound in onCreate; a view that matches
		// no field falls through every branch and is ignored.
		if (v == showObjectsCB) {
			SkyChart.setDrawDeepSkyObjects(showObjectsCB.isChecked());
			// The master box was just toggled, so its dependents must be re-enabled or greyed out
			// now rather than at the next onResume.
			enableButtons();
		}
		else if (v == showImagesCB) {
			SkyChart.setDrawDeepSkyImages(showImagesCB.isChecked());
		}
		else if (v == showBestKnownOnlyCB) {
			SkyChart.setDrawMessierDeepSkyObjectsOnly(showBestKnownOnlyCB.isChecked());
		}
		else if (v == showInWideFieldsCB) {
			SkyChart.setDrawDeepSkyObjectsInWideFields(showInWideFieldsCB.isChecked());
		}
		else if (v == magLimitBtn) {
			// The value is not edited here. LiveAdjustActivity gets the SkyChart property name and
			// a display title as extras, and this button's label is refreshed in onResume when
			// this activity returns to the front.
			Intent intent = new Intent(getBaseContext(), LiveAdjustActivity.class);
			intent.putExtra("propertyName", "deepSkyMagnitudeLimit");
			intent.putExtra("title", "Deep Sky Magnitude Limit");
			startActivity(intent);
		}
		else if (v == intensityBtn) {
			Intent intent = new Intent(getBaseContext(), LiveAdjustActivity.class);
			intent.putExtra("propertyName", "deepSkyIntensity");
			intent.putExtra("title", "Deep Sky Intensity");
			startActivity(intent);
		}
		else if (v == showNamesCB) {
			SkyChart.setDrawDeepSkyLabels(showNamesCB.isChecked());
			// showNamesCB is the second master box, so the name controls are updated at once.
			enableButtons();
		}
		else if (v == properNamesCB) {
			SkyChart.setDrawDeepSkyProperNames(properNamesCB.isChecked());
		}
		else if (v == nameDensityBtn) {
			Intent intent = new Intent(getBaseContext(), LiveAdjustActivity.class);
			intent.putExtra("propertyName", "deepSkyNameDensity");
			intent.putExtra("title", "Deep Sky Name Density");
			startActivity(intent);
		}
		else if (v == openClustersCB) {
			SkyChart.setDrawOpenClusters(openClustersCB.isChecked());
		}
		else if (v == globularClustersCB) {
			SkyChart.setDrawGlobularClusters(globularClustersCB.isChecked());
		}
		else if (v == brightNebulaeCB) {
			SkyChart.setDrawBrightNebulae(brightNebulaeCB.isChecked());
		}
		else if (v == darkNebulaeCB) {
			SkyChart.setDrawDarkNebulae(darkNebulaeCB.isChecked());
		}
		else if (v == planetaryNebulaeCB) {
			SkyChart.setDrawPlanetaryNebulae(planetaryNebulaeCB.isChecked());
		}
		else if (v == galaxiesCB) {
			// One checkbox drives all three galaxy kinds, but onResume reads back only the spiral
			// flag. If the three flags differ, the box shows the spiral state.
			SkyChart.setDrawSpiralGalaxies(galaxiesCB.isChecked());
			SkyChart.setDrawEllipticalGalaxies(galaxiesCB.isChecked());
			SkyChart.setDrawIrregularGalaxies(galaxiesCB.isChecked());
		}
	}
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Hides the status bar while this screen is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
    	setContentView(R.layout.settings_deepsky);
    	
    	this.showObjectsCB = (CheckBox)findViewById(R.id.settingsDeepSky_showObjects);
    	this.showImagesCB = (CheckBox)findViewById(R.id.settingsDeepSky_showImages);
    	this.showBestKnownOnlyCB = (CheckBox)findViewById(R.id.settingsDeepSky_showBestKnownOnly);
    	this.showInWideFieldsCB = (CheckBox)findViewById(R.id.settingsDeepSky_showInWideFields);
    	this.magLimitBtn = (Button)findViewById(R.id.settingsDeepSky_setMagLimit);
    	this.intensityBtn = (Button)findViewById(R.id.settingsDeepSky_setIntensity);
    	this.showNamesCB = (CheckBox)findViewById(R.id.settingsDeepSky_showNames);
    	this.properNamesCB = (CheckBox)findViewById(R.id.settingsDeepSky_showProperNames);
    	this.nameDensityBtn = (Button)findViewById(R.id.settingsDeepSky_setNameDensity);
    	this.openClustersCB = (CheckBox)findViewById(R.id.settingsDeepSky_showOpenClusters);
    	this.globularClustersCB = (CheckBox)findViewById(R.id.settingsDeepSky_showGlobularClusters);
    	this.brightNebulaeCB = (CheckBox)findViewById(R.id.settingsDeepSky_showBrightNebulae);
    	this.darkNebulaeCB = (CheckBox)findViewById(R.id.settingsDeepSky_showDarkNebulae);
    	this.planetaryNebulaeCB = (CheckBox)findViewById(R.id.settingsDeepSky_showPlanetaryNebulae);
    	this.galaxiesCB = (CheckBox)findViewById(R.id.settingsDeepSky_showGalaxies);
    	
    	// Every control routes to the single onClick above, which tells the controls apart by
    	// reference.
    	this.showObjectsCB.setOnClickListener(this);
    	this.showImagesCB.setOnClickListener(this);
    	this.showBestKnownOnlyCB.setOnClickListener(this);
    	this.showInWideFieldsCB.setOnClickListener(this);
    	this.magLimitBtn.setOnClickListener(this);
    	this.intensityBtn.setOnClickListener(this);    	
    	this.showNamesCB.setOnClickListener(this);
    	this.properNamesCB.setOnClickListener(this);
    	this.nameDensityBtn.setOnClickListener(this);
    	this.openClustersCB.setOnClickListener(this);
    	this.globularClustersCB.setOnClickListener(this);
    	this.brightNebulaeCB.setOnClickListener(this);
    	this.darkNebulaeCB.setOnClickListener(this);
    	this.planetaryNebulaeCB.setOnClickListener(this);
    	this.galaxiesCB.setOnClickListener(this);

		// In these builds the type boxes, their header and the two filters are hidden with GONE,
		// so they take no space. They stay wired and are still filled in onResume, so this screen
		// leaves those SkyChart flags as they were.
		if (SKY_SAFARI_LITE || SKY_PORTAL) {
			View header = findViewById(R.id.settingsDeepSky_objectTypeSelectionHeader);
			header.setVisibility(View.GONE);
    		this.openClustersCB.setVisibility(View.GONE);
    		this.globularClustersCB.setVisibility(View.GONE);
    		this.brightNebulaeCB.setVisibility(View.GONE);
    		this.darkNebulaeCB.setVisibility(View.GONE);
    		this.planetaryNebulaeCB.setVisibility(View.GONE);
    		this.galaxiesCB.setVisibility(View.GONE);
			this.showBestKnownOnlyCB.setVisibility(View.GONE);
			this.showInWideFieldsCB.setVisibility(View.GONE);
		}

		Utility.colorize(this.showObjectsCB.getRootView(), true, false);
    }

	@Override
	public void onPause()
	{
		super.onPause();
		this.settings.saveToDefaults();
	}

    @Override
    public void onResume()
    {
    	super.onResume();
    	
    	this.settings = new Settings(this, false);
    	// Defaults are read before the controls are filled from the SkyChart getters below.
    	this.settings.readFromDefaults();

    	this.showObjectsCB.setChecked(SkyChart.getDrawDeepSkyObjects());
    	this.showImagesCB.setChecked(SkyChart.getDrawDeepSkyImages());
    	this.showBestKnownOnlyCB.setChecked(SkyChart.getDrawMessierDeepSkyObjectsOnly());
    	this.showInWideFieldsCB.setChecked(SkyChart.getDrawDeepSkyObjectsInWideFields());
    	this.showNamesCB.setChecked(SkyChart.getDrawDeepSkyLabels());
    	this.properNamesCB.setChecked(SkyChart.getDrawDeepSkyProperNames());
    	this.openClustersCB.setChecked(SkyChart.getDrawOpenClusters());
    	this.globularClustersCB.setChecked(SkyChart.getDrawGlobularClusters());
    	this.brightNebulaeCB.setChecked(SkyChart.getDrawBrightNebulae());
    	this.darkNebulaeCB.setChecked(SkyChart.getDrawDarkNebulae());
    	this.planetaryNebulaeCB.setChecked(SkyChart.getDrawPlanetaryNebulae());
    	this.galaxiesCB.setChecked(SkyChart.getDrawSpiralGalaxies());

    	// The magnitude limit prints with one decimal, so 6.5 shows as "(6.5)". Intensity and name
    	// density are fractions shown as percentages: 0.75 times 100 prints as "(75%)", with %%
    	// giving the literal percent sign.
    	this.magLimitBtn.setText(String.format("Magnitude Limit   (%.1f)", SkyChart.getDeepSkyMagnitudeLimit()));
    	this.intensityBtn.setText(String.format("Intensity   (%.0f%%)", SkyChart.getDeepSkyIntensity()*100.0f));
    	this.nameDensityBtn.setText(String.format("Name Density   (%.0f%%)", SkyChart.getDeepSkyNameDensity()*100.0f));
    	
    	// Run last so the enabled states match the checked states just loaded.
    	enableButtons();
    }
}
