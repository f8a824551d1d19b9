/*
 * Reads the Celestron WiFi module's access-point configuration, lets the user edit it and sends it
 * back to the module. Each onResume reloads Settings and queries the module through
 * Telescope.examineSkyQLinkAPMode into the config field. On success it fills the text fields, the
 * DHCP checkbox and the security buttons; on failure it shows an alert. The DHCP checkbox hides
 * the static address fields. The send button passes every field to
 * Telescope.configureSkyQLinkAPMode and, on success, copies the same values into Settings, which
 * onPause saves.
 */
package com.lorratia.skysafari;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

public class SettingsConfigureAccessActivity extends CustomTitleActivity implements View.OnClickListener, TextWatcher, Constants
{
	/**
	 * Shown only when the DHCP checkbox is cleared.
	 */
	private View nonDHCPView;
	private EditText ssidTF;
	private EditText passphraseTF;
	private CheckBox dhcpClientCB;
	private EditText ipAddressTF;
	private EditText netmaskTF;
	private EditText gatewayTF;
	private Button sendConfigBtn;
	private TextView sendConfigMsg;
	private RadioButton securityNoneRB;
	private RadioButton securityWEPRB;
	private RadioButton securityWPARB;
	/**
	 * Passed to examineSkyQLinkAPMode on every resume and read back only when that call reports no
	 * error.
	 */
	private SkyQLinkAPConfig config = new SkyQLinkAPConfig();
	private Settings settings;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        //Turn on full-screen mode
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        setContentView(R.layout.settings_configure_access_point);
        nonDHCPView = findViewById(R.id.settingsConfigureAccess_nonDHCPView);
		ssidTF = (EditText)findViewById(R.id.settingsConfigureAccess_ssid_TF);
		passphraseTF = (EditText)findViewById(R.id.settingsConfigureAccess_passphraseTF);
		dhcpClientCB = (CheckBox)findViewById(R.id.settingsConfigureAccess_dhcpClientCB);
		ipAddressTF = (EditText)findViewById(R.id.settingsConfigureAccess_ipAddressTF);
		netmaskTF = (EditText)findViewById(R.id.settingsConfigureAccess_netmaskTF);
		gatewayTF = (EditText)findViewById(R.id.settingsConfigureAccess_gatewayTF);
		sendConfigBtn = (Button)findViewById(R.id.settingsConfigureAccess_sendConfigBtn);
		sendConfigMsg= (TextView)findViewById(R.id.settingsConfigureAccess_sendConfigMsg);
		securityNoneRB = (RadioButton)findViewById(R.id.settingsConfigureAccess_securityNoneRB);
		securityWEPRB = (RadioButton)findViewById(R.id.settingsConfigureAccess_securityWEPRB);
		securityWPARB = (RadioButton)findViewById(R.id.settingsConfigureAccess_securityWPARB);
		
		ssidTF.addTextChangedListener(this);
		passphraseTF.addTextChangedListener(this);
		ipAddressTF.addTextChangedListener(this);
		netmaskTF.addTextChangedListener(this);
		gatewayTF.addTextChangedListener(this);
		dhcpClientCB.setOnClickListener(this);
		sendConfigBtn.setOnClickListener(this);
		securityNoneRB.setOnClickListener(this);
		securityWEPRB.setOnClickListener(this);
		securityWPARB.setOnClickListener(this);
		
		sendConfigMsg.setText("Enter the SSID and passphrase of the network the Celestron WiFi module should join.  If" +
							  " it is not a DHCP client, enter the WiFi module's IP address, netmask and gateway.");
		
		// The keyboard stays hidden when the screen opens, even though it has text fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);  
		Utility.colorize(ssidTF.getRootView(), true, false);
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
		
		int telError = Telescope.examineSkyQLinkAPMode(config);
		
		if(telError == Telescope.TEL_NO_ERROR)
		{
			// Checked only for DHCP client mode, so any other mode shows the static address
			// fields.
			dhcpClientCB.setChecked(config.dhcp_mode == Telescope.SKYQLINK_DHCP_CLIENT);
			ssidTF.setText(config.ssid);
			passphraseTF.setText(config.pass);
			ipAddressTF.setText(config.ip_addr);
			netmaskTF.setText(config.netmask);
			gatewayTF.setText(config.gateway);
			
			// If the stored security matches none of the three constants, no radio button is
			// changed.
			if(config.security == Telescope.SKYQLINK_NO_SECURITY)
			{
				securityNoneRB.setChecked(true);
			}
			else if (config.security == Telescope.SKYQLINK_WEP_SECURITY)
			{
				securityWEPRB.setChecked(true);
			}
			else if (config.security == Telescope.SKYQLINK_WPA_SECURITY)
			{
				securityWPARB.setChecked(true);
			}
				
			// Runs after the checkbox has been set, so the visibility matches the loaded mode.
			adjustViewVisibility();
		}
		else
		{
		    // On failure the fields keep whatever they held before and the visibility is not
		    // adjusted.
		    Utility.showAlert(this, "WiFi Module Error", 
		    		"Unable to read configuration information from the Celestron WiFi module.  " +
		    		"Make sure it is in Direct Connect mode, that your iPhone or iPad is joined to its network, "+
		    		"and that your telescope is not connected!", null);
		}
	}

	@Override
	public void onClick(View view)
	{
		// The checkbox state has already toggled when this runs, so the static fields hide or show
		// at once.
		if (view == dhcpClientCB)
		{
			adjustViewVisibility();
		}
		else if(view == securityNoneRB)
		{
			// Nothing to do
		}
		else if (view == sendConfigBtn)
		{
			sendConfigInfoToSyQLink();
		}
	}

	private void adjustViewVisibility()
	{
		// Checked means DHCP client, so the static address section is hidden. Cleared shows it.
		nonDHCPView.setVisibility(dhcpClientCB.isChecked() ? View.GONE : View.VISIBLE);
	}
	
	@Override
	public void afterTextChanged(Editable text)
	{
		// Part of interface
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
		// Part of interface
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		// Part of interface
	}
	
	private void sendConfigInfoToSyQLink()
	{
		int securityMode;
		
		// WEP is checked first, then WPA. If neither is checked, the mode falls back to no
		// security.
		if(securityWEPRB.isChecked())
			securityMode = Telescope.SKYQLINK_WEP_SECURITY;
		else if (securityWPARB.isChecked())
			securityMode = Telescope.SKYQLINK_WPA_SECURITY;
		else
			securityMode = Telescope.SKYQLINK_NO_SECURITY;
		
		boolean dhcpMode = dhcpClientCB.isChecked();
		// Text edits are read only here, when the send button is pressed.
		String ssid = ssidTF.getText().toString();
		String passphrase = passphraseTF.getText().toString();
		String ipAddress = ipAddressTF.getText().toString();
		String netmask = netmaskTF.getText().toString();
		String gateway = gatewayTF.getText().toString();
		
		// The address, netmask and gateway are sent even in DHCP mode. The boolean is mapped to
		// the DHCP client or DHCP off constant.
		int result = Telescope.configureSkyQLinkAPMode(ssid, passphrase, ipAddress, netmask, gateway, securityMode, dhcpMode ? Telescope.SKYQLINK_DHCP_CLIENT : Telescope.SKYQLINK_DHCP_OFF);
		
		if (result == Telescope.TEL_NO_ERROR)
		{
		    Utility.showAlert(this, "WiFi module Configured Successfully", 
		    		"Switch your Celestron WiFi module to Access Point mode to make it join your Wi-Fi network.  " +
		    		"Then join that network from your iPhone or iPad Wi-Fi Settings.", null);
		    
		    // Settings change only after the module accepts the configuration, and onPause then
		    // saves them. A failed send leaves Settings unchanged.
		    settings.setScopeSkyQDHCPClient(dhcpMode);
			settings.setScopeSkyQSSID(ssid);
			settings.setScopeSkyQPassphrase(passphrase);
			settings.setScopeSkyQIPAddress(ipAddress);
			settings.setScopeSkyQNetmask(netmask);
			settings.setScopeSkyQGateway(gateway);
			settings.setScopeSkyQSecurity(securityMode);
		}
		else
		{
		    Utility.showAlert(this, "Celestron WiFi module Not Configured", 
		    		"Make sure your Celestron WiFi module is in Direct Connect mode, " +
		    		"that your device is joined to its network, and that" +
		    		" your telescope is not connected!", null);
		}
	}
}
