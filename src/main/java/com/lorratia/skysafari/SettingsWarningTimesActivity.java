/*
 * Lets the user pick a warning time from a fixed list of radio buttons and keeps the choice in
 * Settings. onCreate adds one button per entry; onResume reloads settings and checks the matching
 * button; onClick maps the clicked button back to a value; onPause saves it.
 */
package com.lorratia.skysafari;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class SettingsWarningTimesActivity extends CustomTitleActivity implements OnClickListener {
	private RadioGroup radioGroup;
	private Settings settings;

	/**
	 * Parallel to warningStrs: index i gives the value, the label and the i-th button added in
	 * onCreate.
	 */
	public static int[] warningTimes = { 0, 1, 2, 5, 10, 15, 60, 120 };
	public static String[] warningStrs = { "None", "1 Minute", "2 Minutes",
			"5 Minutes", "10 Minutes", "15 Minutes", "1 Hour", "2 Hours" };

	@Override
	public void onClick(View v) {
		int n = radioGroup.getChildCount();
		// The clicked button's position is its index into warningTimes, so the fourth child (i=3)
		// stores 5.
		for (int i = 0; i < n; i++) {
			View view = radioGroup.getChildAt(i);
			if (view == v) {
				settings.setWarningTime(warningTimes[i]);
				break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.settings_warning_times);

		radioGroup = (RadioGroup) findViewById(R.id.settingsWarningTimes_warningTimesGroup);

		for (int i = 0; i < warningTimes.length; i++) {
			RadioButton radioButton = new SSRadioButton(this);
			radioGroup.addView(radioButton);
			radioButton.setText(warningStrs[i]);
			radioButton.setOnClickListener(this);
		}
		Utility.colorize(radioGroup.getRootView(), true, false);
	}

	@Override
	public void onPause() {
		super.onPause();

		settings.saveToDefaults();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Created here rather than in onCreate, so onClick and onPause depend on onResume having
		// run.
		settings = new Settings(this, false);
		settings.readFromDefaults();
		for (int i = 0; i < warningTimes.length; i++) {
			// A stored value missing from warningTimes leaves no button checked.
			if (settings.getWarningTime() == warningTimes[i]) {
				RadioButton radioButton = (RadioButton) radioGroup
						.getChildAt(i);
				radioButton.setChecked(true);
			}
		}
	}
}
