/*
 * Sets how the Milky Way is drawn: a checkbox turns drawing on or off, radio buttons pick one
 * image style, a button opens a live intensity adjuster, and a checkbox controls fading in small
 * fields. Each tap calls a SkyChart setter right away. onResume reloads Settings and copies the
 * SkyChart getters back into the controls, and onPause saves Settings. Builds that are neither pro
 * nor edu hide every style except the first three.
 */
package com.lorratia.skysafari;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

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
	 * Style choices, the intensity button and the fade checkbox are usable only while Milky Way
	 * drawing is on; this runs after each toggle and at the end of onResume.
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
    	// Each control is matched by identity and writes its value to SkyChart right away; the
    	// radio group takes care of which button shows as selected.
    	if (view == showMilkyWayCB) {
			SkyChart.setDrawMilkyWay(showMilkyWayCB.isChecked());
			// Runs after the draw flag changes, so the other controls are enabled or disabled to
			// match the new state.
			enableButtons();
    	} else if (view == asFramedOutlineRB) {
    		SkyChart.setMilkyWayStyle(kMilkyWayFramed);
    	} else if (view == asFilledAreaRB) {
    		SkyChart.setMilkyWayStyle(kMilkyWayFilled);
    	} else if (view == asRealisticImageRB) {
    		SkyChart.setMilkyWayStyle(kMilkyWayRealistic);
    	} else if (view == asHAlphaImageRB) {
    		SkyChart.setMilkyWayStyle(kMilkyWayHAlphaFinkbeiner);
    	} else if (view == as2MASSInfraredImageRB) {
    		SkyChart.setMilkyWayStyle(kMilkyWayInfrared2MASS);
    	} else if (view == asIRASInfraredImageRB) {
    		SkyChart.setMilkyWayStyle(kMilkyWayInfraredIRAS);
    	} else if (view == asWISEInfraredImageRB) {
    		SkyChart.setMilkyWayStyle(kMilkyWayInfraredWISE);
    	} else if (view == asPlanckMicrowaveImageRB) {
    		SkyChart.setMilkyWayStyle(kMilkyWayMicrowaveCMBPlanck);
    	} else if (view == as408MHzRadioImageRB) {
    		SkyChart.setMilkyWayStyle(kMilkyWayRadioHaslam);
    	} else if (view == as21cmRadioImageRB) {
    		SkyChart.setMilkyWayStyle(kMilkyWayRadioLAB);
    	} else if (view == asROSATXRayImageRB) {
    		SkyChart.setMilkyWayStyle(kMilkyWayXRayROSAT);
    	} else if (view == asFermiGammaRayImageRB) {
    		SkyChart.setMilkyWayStyle(kMilkyWayGammaRayFermi);
    	} else if (view == setMilkyWayIntensityBtn) {
			// Opens the live adjuster, passing "milkyWayIntensity" as the property to edit and a
			// title for the screen.
			Intent liveAdjustActivityIntent = new Intent(getBaseContext(), LiveAdjustActivity.class);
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

        // These two flags come from Constants; only those builds show the survey image styles. If
        // the stored style is a hidden one, none of the visible buttons will be checked.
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
		
        // Safe to use because onResume, which always comes before onPause, creates settings.
        settings.saveToDefaults();
	}
    
	@Override
	public void onResume() {
		super.onResume();
        
		// A new Settings is read on each resume, so changes made on other screens are picked up.
		settings = new Settings(this, false);
        settings.readFromDefaults();

        showMilkyWayCB.setChecked(SkyChart.getDrawMilkyWay());
        // Each button is checked only when the current style equals its constant, so at most one
        // of them matches.
        asFramedOutlineRB.setChecked(SkyChart.getMilkyWayStyle() == kMilkyWayFramed);
        asFilledAreaRB.setChecked(SkyChart.getMilkyWayStyle() == kMilkyWayFilled);
        asRealisticImageRB.setChecked(SkyChart.getMilkyWayStyle() == kMilkyWayRealistic);
        asHAlphaImageRB.setChecked(SkyChart.getMilkyWayStyle() == kMilkyWayHAlphaFinkbeiner);
        as2MASSInfraredImageRB.setChecked(SkyChart.getMilkyWayStyle() == kMilkyWayInfrared2MASS);
        asIRASInfraredImageRB.setChecked(SkyChart.getMilkyWayStyle() == kMilkyWayInfraredIRAS);
        asWISEInfraredImageRB.setChecked(SkyChart.getMilkyWayStyle() == kMilkyWayInfraredWISE);
        asPlanckMicrowaveImageRB.setChecked(SkyChart.getMilkyWayStyle() == kMilkyWayMicrowaveCMBPlanck);
        as408MHzRadioImageRB.setChecked(SkyChart.getMilkyWayStyle() == kMilkyWayRadioHaslam);
        as21cmRadioImageRB.setChecked(SkyChart.getMilkyWayStyle() == kMilkyWayRadioLAB);
        asROSATXRayImageRB.setChecked(SkyChart.getMilkyWayStyle() == kMilkyWayXRayROSAT);
        asFermiGammaRayImageRB.setChecked(SkyChart.getMilkyWayStyle() == kMilkyWayGammaRayFermi);
        fadeInSmallFieldsCB.setChecked(SkyChart.getMilkyWayFadesInSmallFields());
        // Shows intensity as a rounded percentage, so a value of 0.75 reads "Intensity   (75%)".
        setMilkyWayIntensityBtn.setText(String.format("Intensity   (%.0f%%)", 100.0f * SkyChart.getMilkyWayIntensity()));

        // Runs after the draw checkbox is set, so the enabled state of the controls matches the
        // stored setting.
        enableButtons();
	}
}
