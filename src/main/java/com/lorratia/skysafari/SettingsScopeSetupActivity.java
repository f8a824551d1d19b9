/*
 * Main telescope connection settings screen. It shows scope type, mount and readout rate, plus
 * either the standard link options (Bluetooth, or Wi-Fi with an IP address or an auto-detected
 * device name, and a port) or, for Celestron AUX scopes, two buttons for that protocol's setup.
 * onResume rebuilds a Settings from stored defaults and fills every control from it; clicks and
 * text edits write into that Settings, and onPause saves it. Text edits only set the textChanged
 * flag, and parseText copies the fields into Settings when focus changes, the auto-detect box is
 * clicked, or the screen pauses. commMethodChanged is the shared refresh step that enables the
 * Wi-Fi controls, relabels fields, starts auto-detection and switches the visible panels.
 */
package com.lorratia.skysafari;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorratia.skysafari.scope.BluetoothConnectActivityReceiver;
import com.lorratia.skysafari.scope.BluetoothConnection;
import com.lorratia.skysafari.scope.ScopeData;
import com.lorratia.skysafari.scope.ScopeType;

public class SettingsScopeSetupActivity extends CustomTitleActivity implements View.OnClickListener, View.OnFocusChangeListener, TextWatcher {
    private Settings settings;

    private Button setScopeTypeBtn;
    private Button setMountTypeBtn;
    private RadioButton useBluetoothRB;
    private RadioButton useWiFiRB;
    private CheckBox autoDetectSkyFiCB;
    private TextView ipAddressLabel;
    private EditText ipAddressTF;
    private EditText portNumberTF;
    private CheckBox setTimeAndLocationCB;
    private CheckBox saveLogFileCB;
    private Button setReadoutRateBtn;
    private Button skyFiWebPageBtn;
    private Button celestronAuxSetupAndControlBtn;
    private Button celestronAuxCommunicationBtn;
    /**
     * Set by any edit in the address/name or port field and cleared by parseText, so the fields
     * are parsed only after an edit; setText calls in setTextFields also set it.
     */
    private boolean textChanged;
    private View standardSettings;
    private View celestronAuxSettings;
    private View skyFiSettings;

    /**
     * Base label for the auto-detect box; doAutoDetect appends the detection result to it, and
     * other paths reset the box to this plain text.
     */
    private String autoDetectStr;
    /**
     * The layout's original Bluetooth radio text, kept as a format pattern with one %s slot so the
     * adapter name can be filled in again on every refresh.
     */
    private String origBluetoothStr;
    /**
     * Created and registered on the first click of an already-selected Bluetooth radio; onDestroy
     * unregisters it only if it exists.
     */
    private BluetoothConnectActivityReceiver mBluetoothPickerReceiver;

    /**
     * For a Celestron AUX scope, hides the standard panel and shows the AUX one. Otherwise it
     * shows the standard panel, and shows the Wi-Fi device panel only when comm method is 1.
     */
    private void adjustViewVisibility() {
        if (settings.getScopeType() == ScopeType.CELESTRON_AUX) {
            standardSettings.setVisibility(View.GONE);
            celestronAuxSettings.setVisibility(View.VISIBLE);
        } else {
            standardSettings.setVisibility(View.VISIBLE);
            celestronAuxSettings.setVisibility(View.GONE);

            // comm method 1 is Wi-Fi
            if (settings.getScopeCommMethod() == 1) {
                skyFiSettings.setVisibility(View.VISIBLE);
            } else {
                skyFiSettings.setVisibility(View.GONE);
            }
        }
    }

    public void afterTextChanged(Editable s) {
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Brings the Wi-Fi controls in line with the current comm method and auto-detect flag. With
     * auto-detect on, the address field holds a device name and is labelled to match, and
     * detection runs only over Wi-Fi; otherwise the box label is reset. It then reloads the text
     * fields from Settings, which replaces any unparsed edit, and updates the panels.
     */
    private void commMethodChanged() {
        boolean useWiFi = settings.getScopeCommMethod() == 1;

        autoDetectSkyFiCB.setEnabled(useWiFi);
        ipAddressTF.setEnabled(useWiFi);
        portNumberTF.setEnabled(useWiFi);
        skyFiWebPageBtn.setEnabled(useWiFi);

        if (settings.isScopeAutoDetectSkyFi()) {
            String label;
            if (CommonActivity.STELLA_ACCESS) {
                label = "Stella Name";
            } else if (CommonActivity.STAR_SEEK) {
                label = "StarSeek Name";
            } else {
                label = "SkyFi Name";
            }
            ipAddressLabel.setText(label);

            if (useWiFi) {
                doAutoDetect();
            } else {
                autoDetectSkyFiCB.setText(autoDetectStr);
            }
        } else {
            ipAddressLabel.setText("IP Address");
            autoDetectSkyFiCB.setText(autoDetectStr);
        }

        setTextFields();

        adjustViewVisibility();
    }

    /**
     * Schedules, through Utility.runAfterDelay with a 100 ms delay, a lookup of the device name
     * stored in Settings. The result goes into the auto-detect box label, and a null result shows
     * as Not detected.
     */
    private void doAutoDetect() {
        Utility.runAfterDelay(new Runnable() {
            public void run() {
                final String ipAddress = Telescope.autoDetectSkyFi(settings.getScopeSkyFiName());

                if (ipAddress == null) {
                    autoDetectSkyFiCB.setText(autoDetectStr + "  (Not detected)");
                } else {
                    autoDetectSkyFiCB.setText(autoDetectStr + "  (Detected at: " + ipAddress + ")");
                }
            }
        }, 100);
    }

    /**
     * Dispatches on the clicked view. Navigation buttons open sub-screens, and the two checkboxes
     * write straight into Settings. The comm-method radios and the auto-detect box also refresh
     * the dependent controls.
     */
    public void onClick(View view) {
        if (view == setScopeTypeBtn) {
            Intent intent = new Intent(getBaseContext(), SettingsScopeTypeActivity.class);
            startActivity(intent);
        } else if (view == setMountTypeBtn) {
            Intent intent = new Intent(getBaseContext(), SettingsScopeMountTypeActivity.class);
            startActivity(intent);
        } else if (view == setTimeAndLocationCB) {
            settings.setScopeSendTimeAndLocation(setTimeAndLocationCB.isChecked());
        } else if (view == saveLogFileCB) {
            settings.setScopeSaveLogFile(saveLogFileCB.isChecked());
        } else if (view == setReadoutRateBtn) {
            Intent intent = new Intent(getBaseContext(), SettingsScopeReadoutRateActivity.class);
            startActivity(intent);
        } else if (view == skyFiWebPageBtn) {
            Intent intent = new Intent(getBaseContext(), SettingsSkyFiWebViewActivity.class);
            startActivity(intent);
        } else if (view == useBluetoothRB) {
            // comm method 0 is Bluetooth
            if (settings.getScopeCommMethod() == 0) {
                pickBTDevice();
            } else {
                settings.setScopeCommMethod(0);
            }
            setBluetoothRBLabel();
            commMethodChanged();
        } else if (view == useWiFiRB) {
            settings.setScopeCommMethod(1);

            // Switching to Wi-Fi removes the stored Bluetooth adapter name and address, so
            // setBluetoothRBLabel then shows no device name.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(BluetoothConnection.BT_ADAPTER_NAME_KEY);
            editor.remove(BluetoothConnection.BT_ADAPTER_ADDR_KEY);
            editor.commit();

            setBluetoothRBLabel();
            commMethodChanged();
        } else if (view == autoDetectSkyFiCB) {
            // Pending text is parsed under the old auto-detect mode first, so an edited field is
            // stored as the IP address or the device name it was typed as.
            if (textChanged) {
                parseText();
            }
            settings.setScopeAutoDetectSkyFi(autoDetectSkyFiCB.isChecked());
            commMethodChanged();
        } else if (view == celestronAuxSetupAndControlBtn) {
            // The AUX setup screen opens only while a telescope connection of the AUX type is
            // open; otherwise an alert is shown instead.
            if (Telescope.getTelescopeType() == ScopeType.CELESTRON_AUX && Telescope.isTelescopeOpen() == true) {
                Intent intent = new Intent(getBaseContext(), SettingsCEScopeSetupAndControlActivity.class);
                startActivity(intent);
            } else {
                Utility.showAlert(this, "You must be connected to your scope to view or change its settings.", null);
            }
        } else if (view == celestronAuxCommunicationBtn) {
            Intent intent = new Intent(getBaseContext(), SettingsCEVOCommunicationActivity.class);
            startActivity(intent);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.settings_scopesetup);

        setScopeTypeBtn = (Button)findViewById(R.id.settingsScopeSetup_setScopeType);
        setMountTypeBtn = (Button)findViewById(R.id.settingsScopeSetup_setMountType);

        useBluetoothRB = (RadioButton)findViewById(R.id.settingsScopeSetup_useBluetoothRB);
        useWiFiRB = (RadioButton)findViewById(R.id.settingsScopeSetup_useWiFiRB);

        autoDetectSkyFiCB = (CheckBox)findViewById(R.id.settingsScopeSetup_autoDetectSkyFiCB);
        ipAddressLabel = (TextView)findViewById(R.id.settingsScopeSetup_ipAddressLabel);
        ipAddressTF = (EditText)findViewById(R.id.settingsScopeSetup_ipAddressTF);
        portNumberTF = (EditText)findViewById(R.id.settingsScopeSetup_portNumberTF);

        setTimeAndLocationCB = (CheckBox)findViewById(R.id.settingsScopeSetup_setTimeAndLocation);
        saveLogFileCB = (CheckBox)findViewById(R.id.settingsScopeSetup_saveLogFile);

        setReadoutRateBtn = (Button)findViewById(R.id.settingsScopeSetup_setReadoutRate);
        skyFiWebPageBtn = (Button)findViewById(R.id.settingsScopeSetup_skyFiWebPage);

        celestronAuxSetupAndControlBtn = (Button)findViewById(R.id.settingsScopeSetup_celestronAuxSetupBtn);
        celestronAuxCommunicationBtn = (Button)findViewById(R.id.settingsScopeSetup_celestronAuxCommunicationBtn);

        standardSettings = findViewById(R.id.settingsScopeSetup_standardSettings);
        celestronAuxSettings = findViewById(R.id.settingsScopeSetup_celestronAuxSettings);
        skyFiSettings = findViewById(R.id.settingsScopeSetup_skyFiSettings);

        // The label depends on the CommonActivity build flags, and STELLA_ACCESS is tested before
        // STAR_SEEK.
        autoDetectStr = CommonActivity.STELLA_ACCESS ? "Auto-Detect Stella" : CommonActivity.STAR_SEEK ? "Auto-Detect StarSeek" : "Auto-Detect SkyFi";
        // Read before setBluetoothRBLabel first replaces the text, so the format pattern survives.
        origBluetoothStr = useBluetoothRB.getText().toString();

        skyFiWebPageBtn.setText(CommonActivity.STELLA_ACCESS ? "Stella Web Page" : CommonActivity.STAR_SEEK ? "StarSeek Web Page" : "SkyFi Web Page");

        setScopeTypeBtn.setOnClickListener(this);
        setMountTypeBtn.setOnClickListener(this);

        autoDetectSkyFiCB.setOnClickListener(this);

        useBluetoothRB.setOnClickListener(this);
        useWiFiRB.setOnClickListener(this);

        setTimeAndLocationCB.setOnClickListener(this);
        saveLogFileCB.setOnClickListener(this);

        setReadoutRateBtn.setOnClickListener(this);
        skyFiWebPageBtn.setOnClickListener(this);

        celestronAuxSetupAndControlBtn.setOnClickListener(this);
        celestronAuxCommunicationBtn.setOnClickListener(this);

        // Both text fields share one focus listener and one watcher, so a focus change in either
        // parses both fields.
        ipAddressTF.setOnFocusChangeListener(this);
        ipAddressTF.addTextChangedListener(this);

        portNumberTF.setOnFocusChangeListener(this);
        portNumberTF.addTextChangedListener(this);

        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        Utility.colorize(setScopeTypeBtn.getRootView(), true, false);
    }

    /**
     * Called on both focus gain and focus loss; parses only when something was edited.
     */
    public void onFocusChange(View view, boolean hasFocus) {
        if (textChanged) {
            parseText();
        }
    }

    /**
     * The picker receiver is removed here, not in onPause, so it stays registered while the picker
     * activity covers this screen.
     */
    public void onDestroy() {
        super.onDestroy();

        if (mBluetoothPickerReceiver != null) {
            unregisterReceiver(mBluetoothPickerReceiver);
        }
    }

    public void onPause() {
        super.onPause();

        // Unparsed edits are committed before saving, so typing and then leaving the screen keeps
        // the new values.
        if (textChanged) {
            parseText();
        }

        settings.saveToDefaults();
    }

    public void onResume() {
        super.onResume();

        // A fresh Settings is read on each resume, so values changed and saved by the sub-screens
        // (type, mount, readout rate) appear on return.
        settings = new Settings(this, false);
        settings.readFromDefaults();

        setTextFields();

        setTimeAndLocationCB.setChecked(settings.isScopeSendTimeAndLocation());
        saveLogFileCB.setChecked(settings.isScopeSaveLogFile());

        // A comm method other than 0 or 1 leaves both radios unchecked.
        int commMethod = settings.getScopeCommMethod();
        useBluetoothRB.setChecked(commMethod == 0);
        useWiFiRB.setChecked(commMethod == 1);

        autoDetectSkyFiCB.setChecked(settings.isScopeAutoDetectSkyFi());

        setScopeTypeBtn.setText("Scope Type -- " + ScopeData.getScopeName(settings.getScopeType()));
        setMountTypeBtn.setText("Mount Type -- " + ScopeData.getMountName(settings.getScopeMountType()));
        setReadoutRateBtn.setText("Readout Rate -- " + ScopeData.getReadoutRateName(settings.getScopeReadoutRate()));

        celestronAuxSetupAndControlBtn.setText("Setup and Control -- " + setupAndControlStr());
        celestronAuxCommunicationBtn.setText("Communication -- " + skyQLinkCommStr());

        setBluetoothRBLabel();

        // Runs last so that labels, text fields and panel visibility reflect the freshly loaded
        // Settings.
        commMethodChanged();
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        textChanged = true;
    }

    /**
     * With auto-detect on, the address field is a device name: a changed name is stored and
     * detection rerun, while an unchanged name triggers nothing. Otherwise the trimmed text is
     * stored as the IP address.
     */
    private void parseText() {
        if (settings.isScopeAutoDetectSkyFi()) {
            String newName = ipAddressTF.getText().toString().trim();

            if (!newName.equals(settings.getScopeSkyFiName())) {
                settings.setScopeSkyFiName(newName);
                doAutoDetect();
            }
        } else {
            settings.setScopeCommIPAddress(ipAddressTF.getText().toString().trim());
        }

        // A port that is not an integer, such as an empty field or 80a, throws, and the old port
        // stays; setTextFields below then puts the old value back in the field.
        try {
            int portNum = Integer.parseInt(portNumberTF.getText().toString().trim());
            settings.setScopeCommPortNum(portNum);
        } catch (NumberFormatException nfe) {
            // keep the previous port number
        }

        setTextFields();

        // Cleared last because the setText calls in setTextFields fire onTextChanged and set the
        // flag again.
        textChanged = false;
    }

    /**
     * Registers a receiver for the system Bluetooth device picker's selection broadcast, once per
     * screen (a cancelled picker sends none), then launches the picker with no authentication and
     * filter type 0.
     */
    private void pickBTDevice() {
        if (mBluetoothPickerReceiver == null) {
            mBluetoothPickerReceiver = new BluetoothConnectActivityReceiver();

            registerReceiver(mBluetoothPickerReceiver, new IntentFilter("android.bluetooth.devicepicker.action.DEVICE_SELECTED"));
        }

        Intent btPickerIntent = new Intent("android.bluetooth.devicepicker.action.LAUNCH");
        btPickerIntent.putExtra("android.bluetooth.devicepicker.extra.NEED_AUTH", false);
        btPickerIntent.putExtra("android.bluetooth.devicepicker.extra.FILTER_TYPE", 0);
        btPickerIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        startActivity(btPickerIntent);
    }

    /**
     * Fills the original label's format slot with the stored adapter name in parentheses, for
     * example (Scope) for a stored name Scope, or with an empty string when none is stored.
     */
    private void setBluetoothRBLabel() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String name = prefs.getString(BluetoothConnection.BT_ADAPTER_NAME_KEY, null);

        useBluetoothRB.setText(String.format(origBluetoothStr, name == null ? "" : "(" + name  + ")"));
    }

    /**
     * Shows the device name or the IP address depending on auto-detect, and the port as decimal
     * text; each setText fires onTextChanged and sets textChanged.
     */
    private void setTextFields() {
        if (settings.isScopeAutoDetectSkyFi()) {
            ipAddressTF.setText(settings.getScopeSkyFiName());
        } else {
            ipAddressTF.setText(settings.getScopeCommIPAddress());
        }

        portNumberTF.setText(String.valueOf(settings.getScopeCommPortNum()));
    }

    /**
     * Maps the stored AUX tracking rate to a label for the setup button; a rate matching none of
     * the four constants gives an empty string.
     */
    private String setupAndControlStr() {
        String scopeSetupSummary = "";
        int trackingRate = settings.getScopeCETrackingRate();

        if (trackingRate == Telescope.kSettingsTrackingRateSidereal) {
            scopeSetupSummary = "Sidereal";
        } else if (trackingRate == Telescope.kSettingsTrackingRateSolar) {
            scopeSetupSummary = "Solar";
        } else if (trackingRate == Telescope.kSettingsTrackingRateLunar) {
            scopeSetupSummary = "Lunar";
        } else if (trackingRate == Telescope.kSettingsTrackingRateOff) {
            scopeSetupSummary = "Tracking Off";
        }

        return scopeSetupSummary;
    }

    private String skyQLinkCommStr() {
        return settings.isScopeSkyQUseAccessPoint() ? "Access Point" : "Direct Connect";
    }
}
