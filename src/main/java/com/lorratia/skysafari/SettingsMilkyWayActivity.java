package com.lorratia.skysafari;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * Milky Way display settings. Each radio button maps to one numeric style value, and every control
 * is disabled while the Milky Way is hidden.
 */
public class SettingsMilkyWayActivity extends CustomTitleActivity implements Constants, View.OnClickListener {

	private CheckBox showMilkyWayCB;
	private RadioButton asFramedOutlineRB;
	private RadioButton asFilledAreaRB;
	private RadioButton asRealisticImageRB;
	private RadioButton asHAlphaImageRB;
	private RadioButton as2MASSInfraredImageRB;
	private RadioButton asIRASInfraredImageRB;
	private RadioButton asWISEInfraredImageRB;
	private RadioButton asPlanckMicrowaveImageRB;
	private RadioButton as408MHzRadioImageRB;
	private RadioButton as21cmRadioImageRB;
	private RadioButton asROSATXRayImageRB;
	private RadioButton asFermiGammaRayImageRB;
	private RadioGroup milkyWayTypeRadioGroup;
	private Button setMilkyWayIntensityBtn;
	private CheckBox fadeInSmallFieldsCB;
	private Settings settings;
	
	/**
	 * Every style option, the intensity button and the fade checkbox follow the show checkbox.
	 * This runs after each toggle and on resume.
	 */
	private void enableButtons() {
		boolean isEnabled = showMilkyWayCB.isChecked();

		asFramedOutlineRB.setEnabled(isEnabled);
		asFilledAreaRB.setEnabled(isEnabled);
		asRealisticImageRB.setEnabled(isEnabled);
		asHAlphaImageRB.setEnabled(isEnabled);
		as2MASSInfraredImageRB.setEnabled(isEnabled);
		asIRASInfraredImageRB.setEnabled(isEnabled);
		asWISEInfraredImageRB.setEnabled(isEnabled);
		asPlanckMicrowaveImageRB.setEnabled(isEnabled);
		as408MHzRadioImageRB.setEnabled(isEnabled);
		as21cmRadioImageRB.setEnabled(isEnabled);
		asROSATXRayImageRB.setEnabled(isEnabled);
		asFermiGammaRayImageRB.setEnabled(isEnabled);

		setMilkyWayIntensityBtn.setEnabled(isEnabled);
		fadeInSmallFieldsCB.setEnabled(isEnabled);
	}
	
    @Override
    public void onClick(View view) {
    	if (view == showMilkyWayCB) {
			SkyChart.setDrawMilkyWay(showMilkyWayCB.isChecked());
			enableButtons();
    	} else if (view == asFramedOutlineRB) {
    		SkyChart.setMilkyWayStyle(1);
    	} else if (view == asFilledAreaRB) {
    		SkyChart.setMilkyWayStyle(2);
    	} else if (view == asRealisticImageRB) {
    		SkyChart.setMilkyWayStyle(3);
    	} else if (view == asHAlphaImageRB) {
    		SkyChart.setMilkyWayStyle(4);
    	} else if (view == as2MASSInfraredImageRB) {
    		SkyChart.setMilkyWayStyle(5);
    	} else if (view == asIRASInfraredImageRB) {
    		// IRAS uses 7 and WISE uses 6, which is not the order they appear on screen. onResume
    		// has to use the same pairing when it checks the buttons.
    		SkyChart.setMilkyWayStyle(7);
    	} else if (view == asWISEInfraredImageRB) {
    		SkyChart.setMilkyWayStyle(6);
    	} else if (view == asPlanckMicrowaveImageRB) {
    		SkyChart.setMilkyWayStyle(8);
    	} else if (view == as408MHzRadioImageRB) {
    		SkyChart.setMilkyWayStyle(9);
    	} else if (view == as21cmRadioImageRB) {
    		SkyChart.setMilkyWayStyle(10);
    	} else if (view == asROSATXRayImageRB) {
    		SkyChart.setMilkyWayStyle(11);
    	} else if (view == asFermiGammaRayImageRB) {
    		SkyChart.setMilkyWayStyle(12);
    	} else if (view == setMilkyWayIntensityBtn) {
			Intent liveAdjustActivityIntent = new Intent(getBaseContext(), LiveAdjustActivity.class);
    		// LiveAdjustActivity is told which property to edit through the "propertyName" extra.
    		// "title" sets its heading.
    		liveAdjustActivityIntent.putExtra("propertyName", "milkyWayIntensity");
    		liveAdjustActivityIntent.putExtra("title", "Milky Way Intensity");
			startActivity(liveAdjustActivityIntent);
    	} else if (view == fadeInSmallFieldsCB) {
    		SkyChart.setMilkyWayFadesInSmallFields(fadeInSmallFieldsCB.isChecked());
    	}
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.settings_milkyway);

        showMilkyWayCB = (CheckBox)findViewById(R.id.settingsMilkyWay_showMilkyWay);
        asFramedOutlineRB  = (RadioButton)findViewById(R.id.settingsMilkyWay_asFramedOutline);
        asFilledAreaRB = (RadioButton)findViewById(R.id.settingsMilkyWay_asFilledArea);
        asRealisticImageRB = (RadioButton)findViewById(R.id.settingsMilkyWay_asRealisticImage);
        asHAlphaImageRB = (RadioButton)findViewById(R.id.settingsMilkyWay_asHAlphaImage);
        as2MASSInfraredImageRB = (RadioButton)findViewById(R.id.settingsMilkyWay_as2MASSInfraredImage);
        asIRASInfraredImageRB = (RadioButton)findViewById(R.id.settingsMilkyWay_asIRASInfraredImage);
        asWISEInfraredImageRB = (RadioButton)findViewById(R.id.settingsMilkyWay_asWISEInfraredImage);
        asPlanckMicrowaveImageRB = (RadioButton)findViewById(R.id.settingsMilkyWay_asPlanckMicrowaveImage);
        as408MHzRadioImageRB = (RadioButton)findViewById(R.id.settingsMilkyWay_as408MHzRadioImage);
        as21cmRadioImageRB = (RadioButton)findViewById(R.id.settingsMilkyWay_as21cmRadioImage);
        asROSATXRayImageRB = (RadioButton)findViewById(R.id.settingsMilkyWay_asROSATXRayImage);
        asFermiGammaRayImageRB = (RadioButton)findViewById(R.id.settingsMilkyWay_asFermiGammaRayImage);
        milkyWayTypeRadioGroup = (RadioGroup)findViewById(R.id.settingsMilkyWay_milkyWayTypeGroup);
        setMilkyWayIntensityBtn = (Button)findViewById(R.id.settingsMilkyWay_setIntensity);
        fadeInSmallFieldsCB = (CheckBox)findViewById(R.id.settingsMilkyWay_fadeInSmallFields);

        showMilkyWayCB.setOnClickListener(this);
        asFramedOutlineRB.setOnClickListener(this);
        asFilledAreaRB.setOnClickListener(this);
        asRealisticImageRB.setOnClickListener(this);
        asHAlphaImageRB.setOnClickListener(this);
        as2MASSInfraredImageRB.setOnClickListener(this);
        asIRASInfraredImageRB.setOnClickListener(this);
        asWISEInfraredImageRB.setOnClickListener(this);
        asPlanckMicrowaveImageRB.setOnClickListener(this);
        as408MHzRadioImageRB.setOnClickListener(this);
        as21cmRadioImageRB.setOnClickListener(this);
        asROSATXRayImageRB.setOnClickListener(this);
        asFermiGammaRayImageRB.setOnClickListener(this);
        setMilkyWayIntensityBtn.setOnClickListener(this);
        fadeInSmallFieldsCB.setOnClickListener(this);

        // Outside the Pro and Edu builds, only styles 1 to 3 are offered. The hidden buttons are
        // still bound and get checked in onResume.
        if (!SKY_SAFARI_PRO && !STARRY_NIGHT_EDU) {
    		asHAlphaImageRB.setVisibility(View.GONE);
    		as2MASSInfraredImageRB.setVisibility(View.GONE);
    		asIRASInfraredImageRB.setVisibility(View.GONE);
    		asWISEInfraredImageRB.setVisibility(View.GONE);
    		asPlanckMicrowaveImageRB.setVisibility(View.GONE);
    		as408MHzRadioImageRB.setVisibility(View.GONE);
    		as21cmRadioImageRB.setVisibility(View.GONE);
    		asROSATXRayImageRB.setVisibility(View.GONE);
    		asFermiGammaRayImageRB.setVisibility(View.GONE);
        }

        Utility.colorize(showMilkyWayCB.getRootView(), true, false); // colorize all text in list according to the theme
    }

	@Override
	public void onPause() {
		super.onPause();
		
        // settings is created in onResume, which always runs before onPause, so it is never null
        // at this point.
        settings.saveToDefaults();
	}
    
	@Override
	public void onResume() {
		super.onResume();
        
		settings = new Settings(this, false);
        settings.readFromDefaults();

        showMilkyWayCB.setChecked(SkyChart.getDrawMilkyWay());
        // Checked states are rebuilt from the chart on every resume, so changes made elsewhere
        // show up here. An unknown style leaves no button checked.
        asFramedOutlineRB.setChecked(SkyChart.getMilkyWayStyle() == 1);
        asFilledAreaRB.setChecked(SkyChart.getMilkyWayStyle() == 2);
        asRealisticImageRB.setChecked(SkyChart.getMilkyWayStyle() == 3);
        asHAlphaImageRB.setChecked(SkyChart.getMilkyWayStyle() == 4);
        as2MASSInfraredImageRB.setChecked(SkyChart.getMilkyWayStyle() == 5);
        asIRASInfraredImageRB.setChecked(SkyChart.getMilkyWayStyle() == 7);
        asWISEInfraredImageRB.setChecked(SkyChart.getMilkyWayStyle() == 6);
        asPlanckMicrowaveImageRB.setChecked(SkyChart.getMilkyWayStyle() == 8);
        as408MHzRadioImageRB.setChecked(SkyChart.getMilkyWayStyle() == 9);
        as21cmRadioImageRB.setChecked(SkyChart.getMilkyWayStyle() == 10);
        asROSATXRayImageRB.setChecked(SkyChart.getMilkyWayStyle() == 11);
        asFermiGammaRayImageRB.setChecked(SkyChart.getMilkyWayStyle() == 12);
        fadeInSmallFieldsCB.setChecked(SkyChart.getMilkyWayFadesInSmallFields());
        // The intensity is stored as a fraction. A value of 0.75 is shown as "Intensity   (75%)".
        setMilkyWayIntensityBtn.setText(String.format("Intensity   (%.0f%%)", 100.0f * SkyChart.getMilkyWayIntensity()));

        enableButtons();
	}
}
