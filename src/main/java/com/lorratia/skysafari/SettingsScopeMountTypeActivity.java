/*
 * Lets the user pick the telescope mount type from radio buttons built from
 * ScopeData.getMountTypes. For encoder-based scope types, it also lets the user enter the encoder
 * ticks per revolution for each axis, or have them queried automatically. Settings is reread on
 * resume, which checks the saved mount type and shows or hides the encoder fields. Edits to the
 * two text fields only set a flag; they are parsed into Settings on focus change or on pause,
 * before saving.
 */
package com.lorratia.skysafari;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lorratia.skysafari.scope.MountType;
import com.lorratia.skysafari.scope.ScopeData;
import com.lorratia.skysafari.scope.ScopeType;

public class SettingsScopeMountTypeActivity extends CustomTitleActivity implements View.OnClickListener, View.OnFocusChangeListener, TextWatcher {
    private RadioGroup				radioGroup;
    private View					encoderResolutionView;
    private EditText				raAzmResolutionTF, decAltResolutionTF;
    private CheckBox				getAutomaticallyCB;

    private Settings				settings;

    /**
     * Set by onTextChanged on any edit to either field, including the text that setText writes.
     * Cleared at the end of parseText.
     */
    private boolean					textChanged;

    public void afterTextChanged(Editable s) {

    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * The checkbox turns automatic encoder querying on or off and disables the manual fields while
     * it is on. Any other click comes from a mount radio button, whose child position in
     * radioGroup equals its index in the mount type array.
     */
    public void onClick(View view) {
        if (view == getAutomaticallyCB) {
            boolean getEncoderTicks = getAutomaticallyCB.isChecked();

            settings.setScopeQueryEncoderTicks(getEncoderTicks);

            raAzmResolutionTF.setEnabled(!getEncoderTicks);
            decAltResolutionTF.setEnabled(!getEncoderTicks);
        } else {
            int count = radioGroup.getChildCount();
            for (int i = 0; i < count; i += 1) {
                View item = radioGroup.getChildAt(i);
                if (item == view) {
                    MountType types[] = ScopeData.getMountTypes();

                    settings.setScopeMountType(types[i].type);

                    break;
                }
            }
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.settings_scopemounttype);

        radioGroup = (RadioGroup)findViewById(R.id.settingsScopeMountType_scopeMountTypeGroup);
        encoderResolutionView = findViewById(R.id.settingsScopeMountType_encoderResolutionView);
        raAzmResolutionTF = (EditText)findViewById(R.id.settingsScopeMountType_raAzmResolutionTF);
        decAltResolutionTF = (EditText)findViewById(R.id.settingsScopeMountType_decAltResolutionTF);
        getAutomaticallyCB = (CheckBox)findViewById(R.id.settingsScopeMountType_getAutomaticallyCB);

        raAzmResolutionTF.setOnFocusChangeListener(this);
        raAzmResolutionTF.addTextChangedListener(this);
        decAltResolutionTF.setOnFocusChangeListener(this);
        decAltResolutionTF.addTextChangedListener(this);
        getAutomaticallyCB.setOnClickListener(this);

        // One button is added per type, in array order, so child i stands for types[i]; onClick
        // and onResume both rely on this.
        MountType types[] = ScopeData.getMountTypes();
        for (int i = 0; i < types.length; i += 1) {
            RadioButton btn = new SSRadioButton(this);
            radioGroup.addView(btn);
            btn.setText(types[i].name);
            btn.setOnClickListener(this);
        }

        Utility.colorize(radioGroup, true, false);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        Utility.colorize(radioGroup.getRootView(), true, false);
    }

    public void onFocusChange(View view, boolean hasFocus) {
        if (textChanged) {
            parseText();
        }
    }

    public void onPause() {
        super.onPause();
        if (textChanged) {
            parseText();
        }
        settings.saveToDefaults();
    }

    public void onResume() {
        super.onResume();

        settings = new Settings(this, false);
        settings.readFromDefaults();

        MountType types[] = ScopeData.getMountTypes();
        for (int i = 0; i < types.length; i += 1) {
            if (settings.getScopeMountType() == types[i].type) {
                RadioButton btn = (RadioButton) radioGroup.getChildAt(i);

                btn.setChecked(true);
            }
        }

        int scopeType = settings.getScopeType();
        boolean encoderSystem = true;
        // && binds tighter than ||, so the encoder fields show for any type from TANGENT_BBOX
        // through TAKAHASHI_SUPER_NAVIGATOR, or for SITECH_CONTROLLER.
        if (!(scopeType >= ScopeType.TANGENT_BBOX && scopeType <= ScopeType.TAKAHASHI_SUPER_NAVIGATOR || scopeType == ScopeType.SITECH_CONTROLLER)) {
            encoderSystem = false;
        }

        int visibility = View.VISIBLE;
        if (!encoderSystem) {
            visibility = View.INVISIBLE;
        }

        encoderResolutionView.setVisibility(visibility);

        if (encoderSystem) {
            setText();

            boolean getEncoderTicks = settings.isScopeQueryEncoderTicks();
            raAzmResolutionTF.setEnabled(!getEncoderTicks);
            decAltResolutionTF.setEnabled(!getEncoderTicks);
            getAutomaticallyCB.setChecked(getEncoderTicks);
        }
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        textChanged = true;
    }

    /**
     * Reads both fields, drops the leading + that setText writes, and stores each value that
     * parses as an int. A field that doesn't parse leaves its setting unchanged, and setText then
     * writes the stored value back. Example: "+4096" is stored as 4096.
     */
    private void parseText() {
        try {
            String str = raAzmResolutionTF.getText().toString().trim();
            if (str.startsWith("+")) {
                str = str.substring(1);
            }
            int raTicksPerRev = Integer.parseInt(str);
            settings.setScopeRAEncoderTicksPerRev(raTicksPerRev);
        } catch (NumberFormatException e) {
            // don't need to do anything here
        }

        try {
            String str = decAltResolutionTF.getText().toString().trim();
            if (str.startsWith("+")) {
                str = str.substring(1);
            }
            int decTicksPerRev = Integer.parseInt(str);
            settings.setScopeDecEncoderTicksPerRev(decTicksPerRev);
        } catch (NumberFormatException e) {
            // don't need to do anything here
        }

        // setText fires onTextChanged, so the flag is cleared only after it.
        setText();

        textChanged = false;
    }

    private void setText() {
        // %+d always writes a sign: 4096 appears as "+4096" and -4096 as "-4096".
        raAzmResolutionTF.setText(String.format("%+d", settings.getScopeRAEncoderTicksPerRev()));
        decAltResolutionTF.setText(String.format("%+d", settings.getScopeDecEncoderTicksPerRev()));
    }
}
