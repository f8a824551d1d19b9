/*
 * Lets the user choose the equipment behind a field of view. With an integer index extra it edits
 * that saved field of view; with no index it picks equipment to hand back to the caller. onResume
 * reloads Settings and selects the FOVInfo. Each click, focus change or editor action updates that
 * FOVInfo, and reloadData then rebuilds both radio groups from the settings lists. The FOVInfo
 * setters keep the choices consistent, so this class only records the latest pick; on pause the
 * typed custom value is parsed, and finish returns the FOVInfo in picker mode.
 */
package com.lorratia.skysafari;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.text.NumberFormat;
import java.text.ParseException;

//===============================================================================
public class EquipmentPickerActivity extends CustomTitleActivity implements View.OnClickListener, View.OnFocusChangeListener, TextView.OnEditorActionListener
	{
	/**
	 * Put in front of each equipment name to indent the button label.
	 */
	private static final String PADDING = "    ";
	/**
	 * Result extra key under which finish returns the chosen FOVInfo as a Parcelable, in picker
	 * mode only.
	 */
	public static final String FOV_INFO = "FOVInfo";
	/**
	 * Incoming extra that selects which saved field of view to edit; if it is absent or negative,
	 * the activity runs in picker mode.
	 */
	public static final String FOV_INDEX = "FOVIndex";

	/**
	 * Recreated and read from saved defaults on every onResume; its lists set the order of the
	 * buttons in both groups.
	 */
	private Settings settings;

	/**
	 * Holds telescope buttons followed by binocular buttons, in the order reloadData adds them.
	 */
	private RadioGroup scopeBinosAndFindersGroup;
	/**
	 * Holds eyepiece buttons followed by camera buttons, in the same list order.
	 */
	private RadioGroup eyepiecesAndCamerasGroup;
	private RadioButton customFOVRB;
	private EditText customFOVText;

	/**
	 * The field of view being changed; setting one piece of equipment on it clears any equipment
	 * that can't be combined with it.
	 */
	private FOVInfo fovInfo;
	/**
	 * True when the activity was started without a field-of-view index; then finish returns
	 * fovInfo and onPause skips saving.
	 */
	private boolean returnFOVInfo;

	//----------------------------------------------------------------------------------
	@Override
	public void onClick(View v)
		{
		// Turning custom mode on clears all equipment in fovInfo; turning it off only drops the
		// flag.
		if (v == customFOVRB)
			fovInfo.setUseCustomFOV(!fovInfo.isUseCustomFOV());
		else
			{
			ViewGroup parent = (ViewGroup) v.getParent();
			// A button's position maps back into the settings lists because reloadData adds the
			// buttons in list order; e.g. with 2 scopes, index 3 in the first group is binocular
			// 1.
			int index = parent.indexOfChild (v);

			if (parent == scopeBinosAndFindersGroup)
				{
				if (index < settings.getScopes().size())
					{
					EquipmentTelescope scope = settings.getScopes().get(index);
					fovInfo.setScope(scope);
					}
				else
					{
					EquipmentBinocular bino = settings.getBinoculars().get(index - settings.getScopes().size());
					fovInfo.setBino(bino);
					}
				}
			else if (parent == eyepiecesAndCamerasGroup)
				{
				if (index < settings.getEyepieces().size())
					{
					EquipmentEyepiece eyepiece = settings.getEyepieces().get(index);
					fovInfo.setEyepiece(eyepiece);
					}
				else
					{
					EquipmentCamera camera = settings.getCameras().get(index - settings.getEyepieces().size());
					fovInfo.setCamera(camera);
					}
				}
			// Taking focus from the text field fires onFocusChange, which parses the typed value
			// before the final reload.
			customFOVText.clearFocus();
			}
		// Rebuilds the buttons so their checked states show the selection after the setters have
		// cleared conflicting equipment.
		reloadData();
		}

	//----------------------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState)
		{
		super.onCreate(savedInstanceState);

		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
								  WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.equipment_picker);

		scopeBinosAndFindersGroup = (RadioGroup) this.findViewById(R.id.equipmentPicker_ScopesBinosAndFindersGroup);
		eyepiecesAndCamerasGroup = (RadioGroup) this.findViewById(R.id.equipmentPicker_EyepiecesAndCamerasGroup);
		customFOVRB = (RadioButton) this.findViewById(R.id.equipmentPicker_customFOVRB);
		customFOVText = (EditText) this.findViewById(R.id.equipmentPicker_customFOVText);

		customFOVText.setOnFocusChangeListener(this);
		customFOVText.setOnEditorActionListener(this);

		customFOVRB.setOnClickListener(this);

		// Keeps the keyboard closed until the user taps the custom field.
		getWindow().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		Utility.colorize (scopeBinosAndFindersGroup.getRootView(), true, false);
		}

	//----------------------------------------------------------------------------------
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
		{
		// On Done the typed value is applied, and after 100 ms the field loses focus, which
		// triggers onFocusChange once more.
		if (actionId == EditorInfo.IME_ACTION_DONE)
			{
			parseText();
			reloadData();

			Utility.runAfterDelay (new Runnable()
				{
				@Override
				public void run()
					{
					customFOVText.clearFocus();
					}
				}, 100);
			}
		// Returning false leaves the action to the editor's default handling as well.
		return false;
		}

	//----------------------------------------------------------------------------------
	@Override
	public void onFocusChange (View v, boolean hasFocus)
		{
		// Tapping into the field switches to custom mode, which clears any chosen equipment;
		// leaving the field applies the typed value.
		if (hasFocus)
			{
			fovInfo.setUseCustomFOV(true);
			}
		else
			parseText();
		reloadData();
		}

	//----------------------------------------------------------------------------------
	@Override
	public void onPause()
		{
		super.onPause();

		// Keeps a value the user was still typing when the activity was left.
		parseText();

		// Save the current FOV!
		if (!returnFOVInfo)
			settings.saveToDefaults(); 	// Only save this if it wasn't an external app calling us to choose equipment.
		}

	//----------------------------------------------------------------------------------
	@Override
	public void onResume()
		{
		super.onResume();

		// Settings are reloaded on each resume, and in editing mode so is fovInfo, so changes
		// saved elsewhere appear here.
		settings = new Settings (this, false);
		settings.readFromDefaults();

		// Load the FOV associated with the calling activity (if any):
		Intent intent = getIntent();
		int fovIndex = intent.getIntExtra(FOV_INDEX, -1);
		// In picker mode fovInfo is kept across resumes, and the done button and the custom
		// field-of-view section are hidden.
		if (fovIndex < 0)
			{
			returnFOVInfo = true;
			if (fovInfo == null)
				fovInfo = new FOVInfo();
			doneBtn.setVisibility (View.GONE);
			setTitle ("Pick Equipment");
			findViewById (R.id.equipmentPicker_customFOVSectionHeading).setVisibility(View.GONE);
			findViewById (R.id.equipmentPicker_customFOVRow).setVisibility(View.GONE);
			}
		else
			fovInfo = settings.getFOV (fovIndex);

		reloadData();
		}

	//----------------------------------------------------------------------------------
	private void parseText()
		{
		try
			{
			// NumberFormat uses the default locale, like the "%.1f" formatting in reloadData, so
			// the displayed text parses back.
			NumberFormat nf = NumberFormat.getInstance();
			String str = customFOVText.getText().toString().trim();
			float fov = nf.parse (str).floatValue();
			// Rounds to one decimal: "12.34" becomes 123.4, rounds to 123, and ends as 12.3.
			fov *= 10.0f;
			fov = Math.round(fov);
			fov /= 10.0f;
			fovInfo.setCustomFOV (fov); // Limit to a tenth of a degree.
			}
		catch (ParseException e)
			{
			// Text that can't be parsed leaves the previous custom value, and reloadData then
			// writes that value back into the field.
			e.printStackTrace();
			}
		}

	//----------------------------------------------------------------------------------
	private void reloadData()
		{
		customFOVRB.setChecked (fovInfo.isUseCustomFOV());
		customFOVText.setText (String.format("%.1f", fovInfo.getCustomFOV()));

		// Buttons are recreated on each reload rather than updated, so their positions always
		// match the current settings lists, which onClick relies on.
		scopeBinosAndFindersGroup.removeAllViews();
		eyepiecesAndCamerasGroup.removeAllViews();

		for (EquipmentTelescope scope : settings.getScopes())
			addItem(scope, scopeBinosAndFindersGroup);
		for (EquipmentBinocular binoOrFinder : settings.getBinoculars())
			addItem(binoOrFinder, scopeBinosAndFindersGroup);
		for (EquipmentEyepiece eyepiece : settings.getEyepieces())
			addItem (eyepiece, eyepiecesAndCamerasGroup);
		for (EquipmentCamera camera : settings.getCameras())
			addItem (camera, eyepiecesAndCamerasGroup);
		}

	//----------------------------------------------------------------------------------
	@Override
	public void finish()
		{
		// Only picker mode returns fovInfo to the caller; editing mode sets no result.
		if (returnFOVInfo)
			{
			Intent intent = new Intent();
			intent.putExtra (FOV_INFO, fovInfo);

			setResult (Activity.RESULT_OK, intent);
			}
		super.finish();
		}

	//----------------------------------------------------------------------------------
	private void addItem(Equipment equipment, RadioGroup toGroup)
		{
		RadioButton btn = new SSRadioButton(this);
		toGroup.addView (btn);

		String title = equipment.name;
		btn.setText (PADDING + title);
		btn.setOnClickListener(this);

		// The checked state comes from object identity with the equipment fovInfo holds, not from
		// names.
		if (equipment instanceof EquipmentTelescope)
			btn.setChecked (equipment == fovInfo.getScope());
		else if (equipment instanceof EquipmentBinocular)
			btn.setChecked (equipment == fovInfo.getBino());
		else if (equipment instanceof EquipmentEyepiece)
			btn.setChecked (equipment == fovInfo.getEyepiece());
		else if (equipment instanceof EquipmentCamera)
			btn.setChecked (equipment == fovInfo.getCamera());
		}
	}

//===============================================================================
