/*
 * Edits chart color style and display and behavior options. onResume creates a fresh Settings,
 * reads the stored values into it and sets each control from them. onClick writes each change into
 * that same Settings object, and onPause saves it. The red keyboard overlay flag is not part of
 * Settings: it is read from and committed straight to the default SharedPreferences. onCreate must
 * run first to look up the controls and hide or disable the ones that do not apply.
 */
package com.lorratia.skysafari;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;

public class SettingsAppearanceActivity extends CustomTitleActivity implements View.OnClickListener, Constants
{		
	/**
	 * These three radio buttons stand for color styles 0, 1 and 2.
	 */
	private RadioButton colorChartRB;
	private RadioButton monochromeChartRB;
	private RadioButton inverseMonochromeRB;
	private Button screenBrightnessBtn;
	private CheckBox soundEffectsCB;
	private CheckBox chartAnimationsCB;
	private CheckBox allowAutoRotationCB;
	private CheckBox showFPSCB;
	private CheckBox showHUDAlwaysCB;
	private CheckBox preventSleepCB;
	private CheckBox tiltForCompassCB;
	private CheckBox showRedKeyboardOverlayCB;

    /**
     * Replaced in every onResume, so each visit edits a copy that is freshly loaded and then saved
     * at the next onPause.
     */
    private Settings settings;
	
	/**************************************************/

    @Override
	public void onClick(View v) 
	{
		// Views are matched by identity. A checkbox's isChecked already shows the state after the
		// click.
		if(v == soundEffectsCB)
		{
			CheckBox cb = (CheckBox)v;
			settings.setSoundEffects(cb.isChecked());
		}
		else if (v == chartAnimationsCB)
		{
			CheckBox cb = (CheckBox)v;
			settings.setShowAnimation(cb.isChecked());
		}
		else if (v == colorChartRB)
		{
			// These style numbers must match the comparisons in onResume that check the radio
			// buttons.
			settings.setColorStyle(0);
		}
		else if (v == monochromeChartRB)
		{
			settings.setColorStyle(1);
		}
		else if (v == inverseMonochromeRB)
		{
			settings.setColorStyle(2);
		}
		else if (v == allowAutoRotationCB)
		{
			CheckBox cb = (CheckBox)v;
			settings.setAllowRotation(cb.isChecked());			
		}
		else if (v == showFPSCB)
		{
			CheckBox cb = (CheckBox)v;
			settings.setShowFPS(cb.isChecked());			
		}
		else if (v == preventSleepCB)
		{
			CheckBox cb = (CheckBox)v;
			settings.setPreventAutoLock(cb.isChecked());			
		}
		else if (v == showHUDAlwaysCB)
		{
			settings.setShowHUDAlways(showHUDAlwaysCB.isChecked());			
		}
		else if (v == tiltForCompassCB)
		{
			settings.setTiltForCompass(tiltForCompassCB.isChecked());			
		}
		else if (v == showRedKeyboardOverlayCB)
		{
            // The overlay flag is committed at once, unlike the other options, which are saved
            // only at onPause.
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor spEditor = sp.edit();

            spEditor.putBoolean(SHOW_RED_KEYBOARD_OVERLAY, showRedKeyboardOverlayCB.isChecked());
            spEditor.commit();
		}
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        //Turn on full-screen mode
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.settings_appearance);
        
	    colorChartRB = (RadioButton) findViewById(R.id.settingsAppearance_colorChart);
	    monochromeChartRB = (RadioButton) findViewById(R.id.settingsAppearance_monochromeChart);
	    inverseMonochromeRB = (RadioButton) findViewById(R.id.settingsAppearance_inverseMonochromeChart);
	    screenBrightnessBtn = (Button) findViewById(R.id.settingsAppearance_screenBrightness);
	    soundEffectsCB = (CheckBox) findViewById(R.id.settingsAppearance_soundEffects);
	    chartAnimationsCB = (CheckBox) findViewById(R.id.settingsAppearance_chartAnimations);	    
	    allowAutoRotationCB = (CheckBox) findViewById(R.id.settingsAppearance_allowAutoRotation);
	    showFPSCB = (CheckBox) findViewById(R.id.settingsAppearance_showFPS);
	    preventSleepCB = (CheckBox) findViewById(R.id.settingsAppearance_preventSleep);
	    showHUDAlwaysCB = (CheckBox) findViewById(R.id.settingsAppearance_showHUDAlways);
	    tiltForCompassCB = (CheckBox) findViewById(R.id.settingsAppearance_tiltForCompass);
	    showRedKeyboardOverlayCB = (CheckBox) findViewById(R.id.settingsAppearance_showRedKeyboardOverlay);
	    
	    // The brightness button is always hidden and gets no listener.
	    screenBrightnessBtn.setVisibility(View.GONE);
        colorChartRB.setOnClickListener(this);
	    monochromeChartRB.setOnClickListener(this);
	    inverseMonochromeRB.setOnClickListener(this);
	    soundEffectsCB.setOnClickListener(this);
	    chartAnimationsCB.setOnClickListener(this);
	    allowAutoRotationCB.setOnClickListener(this);
	    showFPSCB.setOnClickListener(this);
	    preventSleepCB.setOnClickListener(this);
	    showHUDAlwaysCB.setOnClickListener(this);
	    tiltForCompassCB.setOnClickListener(this);
	    showRedKeyboardOverlayCB.setOnClickListener(this);

	    // These builds hide the animation and prevent-sleep options, but onResume still loads
	    // their stored values.
	    if(SKY_SAFARI_LITE || SKY_PORTAL)
	    {
	    	chartAnimationsCB.setVisibility(View.GONE);
	    		    	
	    	preventSleepCB.setVisibility(View.GONE);
	    }

        // Disable tilt compass mode when there is no magnetometer
	    SensorManager sm = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
	    // getDefaultSensor returns null when the device has no magnetic field sensor.
	    if (sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) == null)
	    	tiltForCompassCB.setEnabled(false);
	    
        Utility.colorize(colorChartRB.getRootView(), true, false);
	}
	
	/**************************************************/

    @Override
    public void onPause()
    {
        super.onPause();
        
        // Saving here keeps every change made through onClick since the last onResume.
        settings.saveToDefaults();
    }
    
	/**************************************************/

    @Override 
    public void onResume()
    {
        super.onResume();

        settings = new Settings(this, false);
        settings.readFromDefaults();

        // Exactly one radio button is checked when the style is 0, 1 or 2. Any other value leaves
        // none checked.
        colorChartRB.setChecked(settings.getColorStyle() == 0); 
        monochromeChartRB.setChecked(settings.getColorStyle() == 1);
        inverseMonochromeRB.setChecked(settings.getColorStyle() == 2);
        soundEffectsCB.setChecked(settings.isSoundEffects());
        chartAnimationsCB.setChecked(settings.isShowAnimation());
        allowAutoRotationCB.setChecked(settings.isAllowRotation());
        showFPSCB.setChecked(settings.isShowFPS());
        preventSleepCB.setChecked(settings.isPreventAutoLock());    
        showHUDAlwaysCB.setChecked(settings.isShowHUDAlways());
        tiltForCompassCB.setChecked(settings.isTiltForCompass());
        
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);        
        // When the key has never been stored, the overlay defaults to on.
        showRedKeyboardOverlayCB.setChecked(sp.getBoolean(SHOW_RED_KEYBOARD_OVERLAY, true));
    }
}
