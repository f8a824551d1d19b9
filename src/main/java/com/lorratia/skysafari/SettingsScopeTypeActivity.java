/*
 * Lets the user choose the telescope type from a radio list built from ScopeData.getScopeTypes(),
 * with child index i of the group standing for array entry i. onCreate builds the buttons, and
 * onResume reads a fresh Settings and checks the button whose type matches the stored one. onClick
 * stores the clicked entry's type, and onPause saves it. SettingsScopeSetupActivity reloads
 * Settings when it resumes, so the choice appears there after this screen pauses.
 */
package com.lorratia.skysafari;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lorratia.skysafari.scope.ScopeData;
import com.lorratia.skysafari.scope.ScopeType;

public class SettingsScopeTypeActivity extends CustomTitleActivity implements View.OnClickListener {
    private Settings settings;
    private RadioGroup radioGroup;

    /**
     * Maps the clicked view to its child index and stores that entry's type; a view that is not a
     * child of the group changes nothing.
     */
    public void onClick(View view) {
        int count = radioGroup.getChildCount();
        for (int i = 0; i < count; ++i) {
            View rb = radioGroup.getChildAt(i);
            if (rb == view) {
                ScopeType[] scopeType = ScopeData.getScopeTypes();
                settings.setScopeType(scopeType[i].type);
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.settings_scopetype);

        radioGroup = (RadioGroup)findViewById(R.id.settingsScopeType_scopeTypeGroup);

        ScopeType[] scopeType = ScopeData.getScopeTypes();

        // Buttons are added in getScopeTypes order, because the index is the only link between a
        // button and its type.
        for (int i = 0; i < scopeType.length; ++i) {
            RadioButton btn = new SSRadioButton(this);
            radioGroup.addView(btn);
            btn.setText(scopeType[i].name);
            btn.setOnClickListener(this);
        }

        Utility.colorize(radioGroup.getRootView(), true, false);
    }

    /**
     * The type chosen by onClick reaches stored defaults only here.
     */
    public void onPause() {
        super.onPause();
        settings.saveToDefaults();
    }

    public void onResume() {
        super.onResume();

        settings = new Settings(this, false);
        settings.readFromDefaults();

        ScopeType[] scopeType = ScopeData.getScopeTypes();

        for (int i = 0; i < scopeType.length; ++i) {
            // If the stored type matches no entry, no button is checked.
            if (settings.getScopeType() == scopeType[i].type) {
                RadioButton rb = (RadioButton)radioGroup.getChildAt(i);
                rb.setChecked(true);
            }
        }
    }
}
