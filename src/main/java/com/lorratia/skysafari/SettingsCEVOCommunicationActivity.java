/*
 * Lets the user choose whether the Celestron WiFi module is reached by direct connect or through
 * an access point, stored as a flag in Settings. onResume loads Settings, checks the matching
 * radio button and enables the configure button only in direct mode. onClick changes the flag and
 * shows instructions, and onPause saves it. The configure button first queries the module through
 * Telescope.examineSkyQLinkAPMode and opens SettingsConfigureAccessActivity only when that call
 * returns 0.
 */
package com.lorratia.skysafari;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;

public class SettingsCEVOCommunicationActivity extends CustomTitleActivity implements View.OnClickListener
{
	private RadioButton useDirectConnectRB;
	private RadioButton useAccessPointRB;
	private Button configAccessPtBtn;
	private Settings settings;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        //Turn on full-screen mode
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

       setContentView(R.layout.settings_scope_cevo_communication);
        useDirectConnectRB = (RadioButton) findViewById(R.id.settingsCEVOCommunication_useDirectConnectRB);
        useAccessPointRB = (RadioButton) findViewById(R.id.settingsCEVOCommunication_useAccessPointRB);
        configAccessPtBtn = (Button) findViewById(R.id.settingsCEVOCommunication_configureAccessPointBtn);
        
        useDirectConnectRB.setOnClickListener(this);
        useAccessPointRB.setOnClickListener(this);
        configAccessPtBtn.setOnClickListener(this);
        
        Utility.colorize(useDirectConnectRB.getRootView(), true, false);
	}
	
    @Override
    public void onPause()
    {
        super.onPause();
        
        settings.saveToDefaults();
    }
    
    @Override 
    public void onResume()
    {
        super.onResume();
        
        settings = new Settings(this, false);
        settings.readFromDefaults();
        
        // The two buttons always take opposite states from the one stored flag.
        useDirectConnectRB.setChecked(!settings.isScopeSkyQUseAccessPoint());
        useAccessPointRB.setChecked(settings.isScopeSkyQUseAccessPoint());
        // The error text below says the module can be read only in direct connect mode, which is
        // why configuring is allowed only then.
        configAccessPtBtn.setEnabled(!useAccessPointRB.isChecked());
    }

    @Override
    public void onClick(View view)
    {
    	if (view == useDirectConnectRB)
    	{
        	if(useDirectConnectRB.isChecked())
        	{
        		settings.setScopeSkyQUseAccessPoint(false);
        		configAccessPtBtn.setEnabled(true);
        		
        		Utility.showAlert(this, "Direct Connect", 
        			"Switch your Celestron WiFi module to Direct Connect mode.  Then join your WiFi module's network from your device's Wi-Fi Settings.", null);
        	}
    	}
    		
    	// This is a separate if, not an else-if, so a click on the direct button also reaches the
    	// chain below, where it matches nothing.
    	if (view == useAccessPointRB)
    	{
        	if(useAccessPointRB.isChecked())
        	{
                settings.setScopeSkyQUseAccessPoint(true);
        		configAccessPtBtn.setEnabled(false);

        		Utility.showAlert(this, "Access Point", 
        			"Switch your Celestron WiFi module to Access Point mode to make it join your Wi-Fi network.  Then join that network from your device's Wi-Fi Settings.", null);
        	}
    	}
    	else if (view == configAccessPtBtn)
    	{
    		// Only the error code is used here. The next activity reads the configuration again in
    		// its own onResume.
    		SkyQLinkAPConfig config = new SkyQLinkAPConfig();
    		
    		int telError = Telescope.examineSkyQLinkAPMode(config);
    		
    		// Any nonzero code shows the alert below instead of opening the configuration screen.
    		if (telError == 0)
    		{
    			Intent intent = new Intent(getBaseContext(), SettingsConfigureAccessActivity.class);
    			startActivity(intent);
    		}
    		else
    		{
    		    Utility.showAlert(this, "WiFi Module Error", 
    		    		"Unable to read configuration information from the Celestron WiFi module.  " +
    		    		"Make sure it is in Direct Connect mode, that your iPhone or iPad is joined to its network, "+
    		    		"and that your telescope is not connected!", null);
    		}			
    	}
    }
}
