/*
 * Lets the user pick the telescope readout rate from a radio list built from
 * ScopeData.getReadoutRates(), where child index i of the group stands for array entry i in both
 * directions. onCreate adds one button per rate. onResume loads a fresh Settings from stored
 * defaults and checks the button whose rate matches. onClick writes the clicked button's rate into
 * that Settings, and onPause saves it. The settings field is only assigned in onResume, so clicks
 * and the save depend on onResume having run first.
 */
package com.lorratia.skysafari;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lorratia.skysafari.scope.ReadoutRate;
import com.lorratia.skysafari.scope.ScopeData;

public class SettingsScopeReadoutRateActivity extends CustomTitleActivity implements View.OnClickListener {
    private Settings settings;
    private RadioGroup radioGroup;

    /**
     * Finds the clicked view's position among the group's children and uses it as an index into
     * the readout-rate array; a view that is not a child of the group changes nothing.
     */
    public void onClick(View view) {
        int count = radioGroup.getChildCount();
        for (int i = 0; i < count; ++i) {
            View rb = radioGroup.getChildAt(i);
            if (rb == view) {
                ReadoutRate[] readoutRate = ScopeData.getReadoutRates();
                settings.setScopeReadoutRate(readoutRate[i].rate);
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.settings_scopereadoutrate);

        radioGroup = (RadioGroup)findViewById(R.id.settingsScopeReadoutRate_scopeReadoutRateGroup);

        ReadoutRate[] readoutRate = ScopeData.getReadoutRates();

        // Buttons are added in array order so that child index equals rate index, which onClick
        // and onResume both rely on.
        for (int i = 0; i < readoutRate.length; ++i) {
            RadioButton btn = new SSRadioButton(this);
            radioGroup.addView(btn);
            btn.setText(readoutRate[i].name);
            btn.setOnClickListener(this);
        }

        Utility.colorize(radioGroup.getRootView(), true, false);
    }

    public void onPause() {
        super.onPause();
        // A rate chosen by onClick reaches stored defaults only here, when the screen pauses.
        settings.saveToDefaults();
    }

    public void onResume() {
        super.onResume();

        settings = new Settings(this, false);
        settings.readFromDefaults();

        ReadoutRate[] readoutRate = ScopeData.getReadoutRates();

        for (int i = 0; i < readoutRate.length; ++i) {
            // If the stored rate matches no entry, no button is checked.
            if (settings.getScopeReadoutRate() == readoutRate[i].rate) {
                RadioButton rb = (RadioButton)radioGroup.getChildAt(i);
                rb.setChecked(true);
            }
        }
    }
}
