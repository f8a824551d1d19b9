/*
 * Settings screen for the sky chart's position corrections: precession epoch, nutation,
 * aberration, proper motion, light time, dynamic time and refraction. Each checkbox writes
 * straight into static SkyChart state when clicked, and onResume reads the boxes back from
 * SkyChart after loading a Settings object from the defaults. The epoch is typed as a Julian year.
 * The text watcher marks an edit as pending, and it is parsed when the field's focus changes or
 * the screen pauses, after which the field is rewritten from the stored epoch. onPause saves the
 * Settings object to the defaults after any pending parse.
 */
package com.lorratia.skysafari;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.text.NumberFormat;
import java.text.ParseException;

public class SettingsPrecessionActivity extends CustomTitleActivity implements View.OnClickListener, View.OnFocusChangeListener, TextWatcher {

	private Settings settings;

	private CheckBox	useCurrentEpochCB;
	private TextView	precessionEpochLabel;
	private EditText	precessionEpochTF;
	private CheckBox	includeNutationCB;
	private CheckBox	aberrationCB;
    private CheckBox	properMotionCB;
    private CheckBox	lightTimeCB;
    private CheckBox	dynamicTimeCB;
    private CheckBox	refractionCB;

	/**
	 * Set by onTextChanged and cleared at the end of parseEpochText, so an unedited field is not
	 * parsed.
	 */
	private boolean epochTextChanged;


	/**
	 * The epoch field and its label can be used only while the use-current-epoch box is unchecked;
	 * this runs after that box is clicked and on each resume.
	 */
	private void enableControls()
	{
		precessionEpochLabel.setEnabled(!useCurrentEpochCB.isChecked());
		precessionEpochTF.setEnabled(!useCurrentEpochCB.isChecked());
	}


	public void onClick(View v)
	{
		if (v == useCurrentEpochCB)
		{
			// Keeps the fixed epoch and the nutation flag, and passes the box state as the second
			// argument, the value onResume reads back through getDoPrecession.
			SkyChart.setPrecession(SkyChart.getFixedPrecessionEpoch(), useCurrentEpochCB.isChecked(), SkyChart.getDoNutation());
            enableControls();
		}
		else if (v == includeNutationCB)
			SkyChart.setPrecession(SkyChart.getFixedPrecessionEpoch(), SkyChart.getDoPrecession(), includeNutationCB.isChecked());
		else if (v == aberrationCB)
			SkyChart.setAberration(aberrationCB.isChecked());
        else if (v == properMotionCB)
            SkyChart.setProperMotion(properMotionCB.isChecked());
        else if (v == lightTimeCB)
            SkyChart.setLightTime(lightTimeCB.isChecked());
        else if (v == refractionCB)
            SkyChart.setRefraction(refractionCB.isChecked());
        else if (v == dynamicTimeCB)
	        SkyChart.setDynamicTimeCorrection(SkyChart.getDynamicTimeCorrection(), dynamicTimeCB.isChecked());
	}

    public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

	    setContentView(R.layout.settings_precession);

		useCurrentEpochCB = (CheckBox) findViewById(R.id.settingsPrecession_useCurrentEpoch);
		precessionEpochLabel = (TextView) findViewById(R.id.settingsPrecession_epochLabel);
		precessionEpochTF = (EditText) findViewById(R.id.settingsPrecession_epochTF);
		includeNutationCB = (CheckBox) findViewById(R.id.settingsPrecession_includeNutation);
		aberrationCB = (CheckBox) findViewById(R.id.settingsPrecession_aberration);
		properMotionCB = (CheckBox) findViewById(R.id.settingsPrecession_properMotion);
		lightTimeCB = (CheckBox) findViewById(R.id.settingsPrecession_lightTime);
		dynamicTimeCB = (CheckBox) findViewById(R.id.settingsPrecession_dynamicTime);
		refractionCB = (CheckBox) findViewById(R.id.settingsPrecession_refraction);

		useCurrentEpochCB.setOnClickListener(this);
		includeNutationCB.setOnClickListener(this);
		aberrationCB.setOnClickListener(this);
		properMotionCB.setOnClickListener(this);
        lightTimeCB.setOnClickListener(this);
        dynamicTimeCB.setOnClickListener(this);
        refractionCB.setOnClickListener(this);

		precessionEpochTF.setOnFocusChangeListener(this);
		precessionEpochTF.addTextChangedListener(this);
		// Keeps the soft keyboard hidden when the screen opens, even though the epoch field can
		// take focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		Utility.colorize(useCurrentEpochCB.getRootView(), true, false);
	}

	public void onPause()
	{
		super.onPause();
		// Commits a pending epoch edit before saving, because leaving the screen does not have to
		// move focus off the field first.
		if (epochTextChanged) parseEpochText();
        settings.saveToDefaults();
	}


	public void onResume()
	{
		super.onResume();
        // A fresh Settings is read on every resume, and it is the object onPause saves.
        settings = new Settings(this, false);
        settings.readFromDefaults();

		// The checkbox states come from SkyChart, not from the Settings object just read.
		useCurrentEpochCB.setChecked(SkyChart.getDoPrecession());
		// setEpochText fires onTextChanged here too, so the field counts as edited and is parsed
		// again on the next focus change or pause.
		setEpochText();

		includeNutationCB.setChecked(SkyChart.getDoNutation());
		aberrationCB.setChecked(SkyChart.getAberration());
		properMotionCB.setChecked(SkyChart.getProperMotion());
		lightTimeCB.setChecked(SkyChart.getLightTime());
        // The box shows whether the correction is automatic; onClick passes the current correction
        // value unchanged together with the new flag.
        dynamicTimeCB.setChecked(SkyChart.isDynamicTimeCorrectionAutomatic());
        refractionCB.setChecked(SkyChart.getRefraction());
        enableControls();
	}


	@Override
	public void afterTextChanged(Editable s)
	{
	}


	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}


	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		// Any change marks the field as edited, including setText calls from setEpochText; the
		// parse waits for a focus change or pause.
		epochTextChanged = true;
	}


	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		// Called both when the field gains focus and when it loses it, and a pending edit is
		// parsed in either case.
		if (epochTextChanged) parseEpochText();
	}


	private void parseEpochText()
	{
		String str = precessionEpochTF.getText().toString();
		// Both this parser and String.format in setEpochText use the default locale, so the
		// decimal separator is read the same way it is written.
		NumberFormat nf = NumberFormat.getInstance();
		Number number;
		try {
			// parse reads the leading number and ignores any trailing text; for example "1950.5"
			// gives 1950.5, which is converted to a Julian date and stored as the fixed epoch
			// while both flags stay as they are.
			number = nf.parse(str);
			double epoch = number.doubleValue();
			SkyChart.setPrecession(AstroLib.AAJulianYearToJD(epoch), SkyChart.getDoPrecession(), SkyChart.getDoNutation());
			setEpochText();
		}
		catch (ParseException e) {
			// Text with no leading number leaves the stored epoch unchanged, and the field keeps
			// showing what was typed.
			e.printStackTrace();
		}
		// This reset must come after setEpochText, whose setText sets the flag again through
		// onTextChanged.
		epochTextChanged = false;
	}


	private void setEpochText()
	{
		// Converts the stored Julian date back to a Julian year and shows it with one decimal, for
		// example 2000.0.
		precessionEpochTF.setText(String.format("%.1f",AstroLib.AAJDToJulianYear(SkyChart.getFixedPrecessionEpoch())));
	}

}
