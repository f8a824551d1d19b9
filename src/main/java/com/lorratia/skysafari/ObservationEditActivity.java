/*
 * Edits the observation record of one object in a stored observing list. onCreate reads the list
 * named by the intent's indices, fills the widgets from its SkyObjectID and only then attaches
 * listeners. Edits set needsSave, and onPause copies the widgets back, rewrites the list file and
 * stores equipment, location, seeing and transparency as preferences that prefill the next
 * observation. A jdObserved of 0 means "not observed", and updateDateTime drives the checkbox and
 * control enabling from it. The date and time dialogs rebuild jdObserved from the cached year
 * through second fields, so updateFields must run after every change to jdObserved.
 */
package com.lorratia.skysafari;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.ArrayList;

public class ObservationEditActivity extends CustomTitleActivity
 implements TextWatcher, View.OnClickListener, SeekBar.OnSeekBarChangeListener
{
    /**
     * Result-intent extra, set to true only when the delete button removes the object.
     */
    public static final String OBJECT_DELETED = "ObjectDeleted";
    /**
     * Preference keys for the values saved by the last onPause that wrote anything; they are read
     * back when the observed box is ticked.
     */
    public static String LAST_OBS_SEEING_KEY = "LastObsSeeingKey";
    public static String LAST_OBS_TRANSPARENCY_KEY = "LastObsTransparencyKey";
    public static String LAST_OBS_EQUIPMENT_KEY = "LastObsEquipmentKey";
    public static String LAST_OBS_LOCATION_KEY = "LastObsLocationKey";
    /**
     * Intent extras read in onCreate: which list in ObservingListsMgr, which object in that list,
     * and whether to hide the delete button.
     */
    public static String LIST_INDEX_KEY = "ListIndex";
    public static String OBJECT_INDEX_KEY = "ObjectIndex";
    public static String HIDE_DELETE_BTN_KEY = "HideDeleteBtn";
    public static final int NOTIFY_OBJECT_DELETED = 1;

	/**
	 * Request code matched in onActivityResult to recognise the equipment picker's reply.
	 */
	private static int PICK_EQUIP_REQUEST = 1;

    private Settings settings;
    private ArrayList<ObservingListInfo> observingLists;
    private com.lorratia.skysafari.ObservingListInfo info;
    private int listIndex, objectIndex;
    private ObservingList observingList;
	private SkyObjectID skyObjectID;
    private boolean hideDeleteBtn;

    private CheckBox observedCB;
    private SeekBar seeingSeekBar;
    private TextView seeingLabel;
    private SeekBar transparencySeekBar;
    private TextView transparencyLabel;
    private Button deleteBtn;

    private EditText descriptionTF, locationTF, equipmentTF;
    private Button setDateBtn, setTimeBtn;
    private TextView dateTimeLabel;
    private Button setLocationBtn, setEquipmentBtn;
    
	/**
	 * jdObserved saved when the box is unticked, so ticking it again restores that time; 0 means
	 * none, which falls back to the current UTC.
	 */
	private double previousJD;
	/**
	 * Set by every edit path; onPause writes the list and preferences only when it is true.
	 */
	private boolean needsSave;
    /**
     * Buffer shared with the location picker through a static field; the picker fills it and
     * onResume applies it.
     */
    private StringBuilder chosenLocationName;

    /**
     * Local calendar fields of jdObserved, or of the chart's date when unobserved; they seed the
     * dialogs and supply the half of the date/time that a dialog does not change.
     */
    private long year;
    private short month;
    private double day;
    private short hour;
    private short minute;
    private double second;
	private static final int DATE_DIALOG_ID = 0;
	private static final int TIME_DIALOG_ID = 1;
	private DatePickerDialog.OnDateSetListener dateSetListener;
	private TimePickerDialog.OnTimeSetListener timeSetListener;

	@Override
	public void afterTextChanged(Editable s) 
	{
		// Fires for the description, location and equipment fields, including programmatic setText
		// calls made after the listeners are attached.
		needsSave = true;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,	int after) 
	{
	}
	
	/**
	 * The offset is in day units, so daylight time adds 1.0/24, one hour; all JD/local conversions
	 * here go through this.
	 */
	private double getAdjustedTimeZone()
	{
		double timezone = SkyChart.getTimeZone();
		boolean isDST = SkyChart.isDaylightTime();
		return timezone + (isDST ? 1.0/24 : 0);
	}

	/**
	 * Only an OK reply to PICK_EQUIP_REQUEST that carries a FOVInfo extra fills the equipment
	 * field; other results are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		/* the resultCode is the 2nd parameter passed to setResult() */
	      if(resultCode == Activity.RESULT_OK && 
	         requestCode == PICK_EQUIP_REQUEST && 
	         intent.hasExtra("FOVInfo"))
	      { 
	        FOVInfo fovInfo = intent.getParcelableExtra("FOVInfo");
          	equipmentTF.setText(fovInfo.equipmentStr());
          	needsSave = true;
	      }
	}

	@Override
	public void onClick(View v) 
	{
		if (v == deleteBtn)
		{
            // Removes the object from the in-memory list read in onCreate, refreshes the cached
            // count, then rewrites both the list file and the list index.
            observingList.list.remove(objectIndex);
            info.numObjects = observingList.list.size();
            ObservingListsMgr.writeObservingList(info.filename, observingList);
            ObservingListsMgr.saveObservingLists();	            
            // A highlighted list has just changed, so the stored highlighted-list name is cleared.
            if (SkySafariActivity.isListHighlighted(info.filename))
            {
        		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(CommonActivity.currentActivity);
		   	    SharedPreferences.Editor editor = prefs.edit();    		    
		   	    editor.putString("CurrentHighlightedListName", "");	   	    
		   	    editor.commit();
            }
      	    // Keeps onPause, which runs as the activity finishes, from writing the list again and
      	    // from saving this object's values as last-observation defaults.
      	    needsSave = false;
			    
	        Intent resultIntent = new Intent();
	        resultIntent.putExtra(OBJECT_DELETED, true);
	        
			setResult(Activity.RESULT_OK, resultIntent);
            finish();
		}
		else if (v == setDateBtn)
		{
			// The list is marked dirty even if the dialog is later cancelled.
			showDialog(DATE_DIALOG_ID);
			needsSave = true;
		}
		else if (v == setTimeBtn)
		{
			showDialog(TIME_DIALOG_ID);
			needsSave = true;
		}
		else if (v == observedCB)
		{
			if (observedCB.isChecked())
			{
				// Ticking restores the earlier time, or else the current UTC, refreshes the cached
				// fields and prefills the other fields from the last saved observation.
				if (previousJD != 0)
					skyObjectID.jdObserved = previousJD;
				else
					skyObjectID.jdObserved = AstroLib.AACurrentUTC();
				updateFields(AstroLib.AAJDToDateTime(skyObjectID.jdObserved, getAdjustedTimeZone()));
				
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(CommonActivity.currentActivity);
    			// setProgress fires onProgressChanged, which copies the value into skyObjectID and
    			// marks it dirty.
    			seeingSeekBar.setProgress(prefs.getInt(LAST_OBS_SEEING_KEY, 0));
    			transparencySeekBar.setProgress(prefs.getInt(LAST_OBS_TRANSPARENCY_KEY, 0));
    			equipmentTF.setText(prefs.getString(LAST_OBS_EQUIPMENT_KEY, ""));
    			locationTF.setText(prefs.getString(LAST_OBS_LOCATION_KEY, ""));
			}
			else
			{
				// Unticking keeps the time in previousJD and zeroes jdObserved, which marks the
				// object as unobserved.
				previousJD = skyObjectID.jdObserved;
				skyObjectID.jdObserved = 0.0;
			}
			// Syncs the checkbox and label and enables or disables the dependent controls for the
			// new state.
			updateDateTime();
			needsSave = true;
		}
		else if (v == setLocationBtn)
		{
            Intent intent = new Intent(getBaseContext(), SettingsLocationGroupListActivity.class);
		    // Each launch gets an empty buffer, so onResume applies a location only if the picker
		    // wrote one.
		    this.chosenLocationName = new StringBuilder();
		    SettingsLocationGroupListActivity.chosenLocationName = chosenLocationName;
            startActivity(intent);
		}
        else if (v == setEquipmentBtn)
        {
			Intent intent = new Intent(getBaseContext(), EquipmentPickerActivity.class);
            intent.putExtra("FOVIndex", -1);
			this.startActivityForResult(intent, PICK_EQUIP_REQUEST);
        }
	}

    /**
     * Requires the list and object index extras; it reads the list from its file rather than using
     * a copy held elsewhere.
     */
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        /* Read default settings */
    	this.settings = new Settings(this, false);
    	settings.readFromDefaults();
    	    	
    	Bundle extras = getIntent().getExtras();
        this.listIndex = extras.getInt(LIST_INDEX_KEY);
        this.objectIndex = extras.getInt(OBJECT_INDEX_KEY);
        this.hideDeleteBtn = extras.getBoolean(HIDE_DELETE_BTN_KEY);
        observingLists = ObservingListsMgr.getObservingLists();
        info = observingLists.get(listIndex);
        observingList = ObservingListsMgr.readObservingList(info.filename, info.name);
        skyObjectID = observingList.list.get(objectIndex);
        
        // One-element array used as an out parameter; getSkyObjectDescription puts the
        // constellation text in slot 0 for the title "name (text)".
        String[] constStr = new String[1];
        SkyObjectID skyObj = observingList.list.get(objectIndex);
        SkyChart.getSkyObjectDescription(skyObj, constStr);
        
        String objName = SkyObject.nameForObject(SkyChart.getCSkyChartPtr(), skyObj, true); 
        this.setTitle(String.format("%s (%s)", objName, constStr[0])); 
        setContentView(R.layout.observation_edit);
        
        observedCB = (CheckBox)findViewById(R.id.observatioEdit_observedCB);
        dateTimeLabel = (TextView)findViewById(R.id.observationEdit_observedOnLabel);
        
        setDateBtn = (Button)findViewById(R.id.observationEdit_setDate);
        setTimeBtn = (Button)findViewById(R.id.observationEdit_setTime);
        
        descriptionTF = (EditText)findViewById(R.id.observationEdit_descriptionTF);
        locationTF = (EditText)findViewById(R.id.observationEdit_locationTF);
        equipmentTF = (EditText)findViewById(R.id.observationEdit_equipmentTF);
        seeingLabel = (TextView)findViewById(R.id.observationEdit_seeingLabel);
        seeingSeekBar = (SeekBar)findViewById(R.id.observationEdit_seeingSeekBar);
        transparencyLabel = (TextView)findViewById(R.id.observationEdit_transparencyLabel);
        transparencySeekBar = (SeekBar)findViewById(R.id.observationEdit_transparencySeekBar);
        setLocationBtn = (Button)findViewById(R.id.observationEdit_setLocationBtn);
        setEquipmentBtn = (Button)findViewById(R.id .observationEdit_setEquipmentBtn);
       
        deleteBtn = (Button)findViewById(R.id.observationEdit_deleteObsBtn);
        
        if (hideDeleteBtn)
        	deleteBtn.setVisibility(View.GONE);
        
        // An unobserved object seeds the cached fields from the chart's current Julian date, so
        // the dialogs open there once it is ticked.
        if (skyObjectID.jdObserved == 0)
        	updateFields(AstroLib.AAJDToDateTime(SkyChart.getJulianDate(), getAdjustedTimeZone()));
        else
    		updateFields(AstroLib.AAJDToDateTime(skyObjectID.jdObserved, getAdjustedTimeZone()));
        
        updateDateTime();
        
        descriptionTF.setText(skyObjectID.comment);
        // Each listener is attached after its setText so the initial fill does not mark the list
        // dirty.
        descriptionTF.addTextChangedListener(this);
        
        if (skyObjectID.location != null)
			locationTF.setText(skyObjectID.location);
        locationTF.addTextChangedListener(this);
        if (skyObjectID.equipment != null)
        	equipmentTF.setText(skyObjectID.equipment);
        equipmentTF.addTextChangedListener(this);
        
        // Labels read skyObjectID directly; the seek bar listeners are attached after setProgress,
        // so loading does not set needsSave.
        updateSeeingLabel();
        seeingSeekBar.setProgress(skyObjectID.seeing);
        seeingSeekBar.setOnSeekBarChangeListener(this);
        
        updateTransparencyLabel();
        transparencySeekBar.setProgress(skyObjectID.transparency);
        transparencySeekBar.setOnSeekBarChangeListener(this);
        
        setDateBtn.setOnClickListener(this);
        setTimeBtn.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);
        observedCB.setOnClickListener(this);
        
        setLocationBtn.setOnClickListener(this);
        setEquipmentBtn.setOnClickListener(this);
        
        Utility.colorize(observedCB.getRootView(), true, false);
    }
	
	/**
	 * Activity calls this only on the first showDialog for an id and reuses the dialog afterwards,
	 * so its initial values come from the cached fields at that first call.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		switch (id)
		{
		case DATE_DIALOG_ID:
			dateSetListener = new DatePickerDialog.OnDateSetListener()
			{
				@Override
				public void onDateSet(DatePicker view, int tempYear, int tempMonth, int tempDay)
				{	
					// DatePicker months are zero-based, so 1 is added; the cached hour, minute and
					// second are kept.
					skyObjectID.jdObserved = AstroLib.AADateTimeToJD(tempYear, (short)(tempMonth + 1), tempDay,
							hour, minute, second, getAdjustedTimeZone());
					updateFields(AstroLib.AAJDToDateTime(skyObjectID.jdObserved, getAdjustedTimeZone()));
					updateDateTime();		            
				}
			};
			// The month goes back to zero-based, and the fractional day is truncated.
			dialog = new DatePickerDialog(this, dateSetListener, (int)year, month - 1, (int)day);
			break;
			
		case TIME_DIALOG_ID:
			timeSetListener = new TimePickerDialog.OnTimeSetListener()
			{
				@Override
				public void onTimeSet(TimePicker view, int tempHour, int tempMin)
				{
					// Keeps the cached date with the fractional day truncated; seconds are reset
					// to 0.0.
					skyObjectID.jdObserved = AstroLib.AADateTimeToJD(year, month, (int)day,
							(short)tempHour, (short)tempMin, 0.0, getAdjustedTimeZone());
					updateFields(AstroLib.AAJDToDateTime(skyObjectID.jdObserved, getAdjustedTimeZone()));
					updateDateTime();					
				}
			};
			// true selects the 24-hour picker.
			dialog = new TimePickerDialog(this, timeSetListener, hour, minute, true);	
			break;
		}
		return dialog;
	}
	
    public void onPause()
    {
        super.onPause();
     
        // Copies every editable value into skyObjectID before writing, because text changes mark
        // the list dirty without updating the object.
        if (this.needsSave)
        {
        	skyObjectID.comment = descriptionTF.getText().toString();
        	skyObjectID.location = locationTF.getText().toString();
        	skyObjectID.equipment = equipmentTF.getText().toString();
        	skyObjectID.seeing = seeingSeekBar.getProgress();
        	skyObjectID.transparency = transparencySeekBar.getProgress();
            ObservingListsMgr.writeObservingList(info.filename, observingList);
            
            // Saved as defaults that the checkbox handler applies to the next observation that
            // gets ticked.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(CommonActivity.currentActivity);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(LAST_OBS_EQUIPMENT_KEY, skyObjectID.equipment);
            editor.putString(LAST_OBS_LOCATION_KEY, skyObjectID.location);
            editor.putInt(LAST_OBS_SEEING_KEY, skyObjectID.seeing);
            editor.putInt(LAST_OBS_TRANSPARENCY_KEY, skyObjectID.transparency);
            editor.commit();
        }
    }

	/**
	 * fromUser is ignored, so programmatic setProgress calls also update skyObjectID and set
	 * needsSave.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		if (seekBar == seeingSeekBar)
		{
			skyObjectID.seeing = progress;
			updateSeeingLabel();
			needsSave = true;
		}
		else if (seekBar == transparencySeekBar)
		{
			skyObjectID.transparency = progress;
			updateTransparencyLabel();
			needsSave = true;
		}
		
	}

    protected void onResume()
    {
        super.onResume();

        // Applies a non-empty picker result, then drops the buffer so a later resume cannot apply
        // it twice.
        if (this.chosenLocationName != null && chosenLocationName.length() > 0)
        {
	      	locationTF.setText(chosenLocationName.toString());
	      	needsSave = true;
        }
        this.chosenLocationName = null;
    }

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) 
	{	
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}
	
	private void updateDateTime()
	{
		boolean setEnableValue = false;
		// A jdObserved of exactly 0.0 is the "not observed" marker; every control except the
		// description and delete button follows it.
		if (skyObjectID.jdObserved == 0.0)
		{
			this.observedCB.setChecked(false);
			this.dateTimeLabel.setText("");
		}
		else
		{
			this.observedCB.setChecked(true);
			String dateTimeStr = SkyChart.formatLocalDateTime(skyObjectID.jdObserved);
			this.dateTimeLabel.setText(dateTimeStr);
			setEnableValue = true;
		}
		
		this.setDateBtn.setEnabled(setEnableValue);
		this.setTimeBtn.setEnabled(setEnableValue);
		
		this.transparencySeekBar.setEnabled(setEnableValue);
		this.seeingSeekBar.setEnabled(setEnableValue);
		this.locationTF.setEnabled(setEnableValue);
		this.equipmentTF.setEnabled(setEnableValue);
		this.setLocationBtn.setEnabled(setEnableValue);
		this.setEquipmentBtn.setEnabled(setEnableValue);
	}
	
	private void updateFields(DateTime result)
	{
		year = result.year;
		month = result.month;
		day = result.day;
		hour = result.hour;
		minute = result.minute;
		second = result.second;
	}
	
	private void updateSeeingLabel()
	{
		this.seeingLabel.setText("Seeing: " + skyObjectID.seeing);
	}
	
	private void updateTransparencyLabel()
	{
		this.transparencyLabel.setText("Transparency: " + skyObjectID.transparency);
	}
}
