/*
 * Lets the user pick how one list is sorted and whether it is highlighted on the chart. onCreate
 * reads either an observing list or an object list from the launching intent's extras. It sets the
 * title, checks the highlight box from SkySafariActivity.isListHighlighted, and checks the radio
 * button matching the list's current sort code. onClick writes the highlight choice straight to
 * the default shared preferences, while a sort choice only changes sortType on the in-memory list.
 * finish hands that sort code back to the caller as the activity result, so the codes in onClick,
 * the switch in onCreate and the value read in finish must agree.
 */
package com.lorratia.skysafari;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RadioButton;

public class ListSettingsActivity extends CustomTitleActivity implements Constants, View.OnClickListener {
	/**
	 * Title shown in the bar; for an object list it is also the name stored as the highlighted
	 * list, while an observing list replaces it with its own title.
	 */
	String listTitle;
	/**
	 * onCreate sets at most one of these two lists; when both extras keys are present the
	 * observing list wins.
	 */
	ObjectList objectList;
	ObservingList observingList;
	CheckBox highlightListCB;
	
    public static final int SORT_TYPE_SETTING = 1;

	/**
	 * Same text as the extra key that finish puts the chosen sort code under.
	 */
	public static final String LIST_SETTINGS_SORT_TYPE = "SortType";
	/**
	 * Extras keys that onCreate reads from the launching intent.
	 */
	public static final String OBJECT_LIST_KEY  = "ObjectList";
	public static final String OBSERVING_LIST_KEY  = "ObservingList";
	public static final String LIST_TITLE_KEY  = "ListTitle";

    /**
     * Looks the string up in the parallel sortKeys array and returns the sortTypes entry at the
     * same index, stopping at the first match; an unmatched string gives 0, and the argument must
     * not be null because equals is called on it.
     */
    public static int sortTypeForString(String sortTypeString) {
    	int sortType = 0;
    	int n = sortTypes.length;
    	for (int i = 0; i < n; ++i)
    		if (sortTypeString.equals(sortKeys[i])) {
    			sortType = sortTypes[i];
    			break;
    		}
    	return sortType;
    }
    
    /**
     * Reverse of sortTypeForString: finds the first index whose sortTypes entry equals the code
     * and returns sortKeys at that index, or an empty string when no code matches.
     */
    public static String stringForSortType(int sortType) {
    	String sortTypeString = "";
    	int n = sortTypes.length;
    	for (int i = 0; i < n; ++i)
    		if (sortTypes[i] == sortType) {
    			sortTypeString = sortKeys[i];
    			break;
    		}
    	return sortTypeString;
    }

	/**
	 * Reports RESULT_OK with the list's current sortType whether or not the user changed it; the
	 * object list's value is preferred when it is set.
	 */
	@Override
	public void finish() {
		
		Intent resultIntent = new Intent();
		
		int sortType;
		if (objectList != null)
			sortType = objectList.sortType;
		else
			sortType = observingList.sortType;
		resultIntent.putExtra("SortType", sortType); 
		
		setResult(Activity.RESULT_OK, resultIntent);
		
		super.finish();
	}
	
	@Override
	public void onClick(View v) {
		// hasChanged keeps a click on the highlight checkbox, which matches no radio button, from
		// overwriting the list's sort with 0.
		boolean hasChanged = false;
		int sortType = 0;
		
		// The highlight state is persisted at once. An object list is identified by its title and
		// an observing list by its filename, the same names onCreate checks with
		// isListHighlighted. Unchecking removes the key rather than storing an empty name.
		if (v == highlightListCB) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = settings.edit();
			if (highlightListCB.isChecked()) {
				if (objectList != null)
					editor.putString("HighlightedListName", listTitle);
				else if (observingList != null)
					editor.putString("HighlightedListName", observingList.filename);
			} else
				editor.remove("HighlightedListName");
			// commit writes synchronously, so the preference is saved before the click handler
			// returns.
			editor.commit();
		}
		
		// Each button maps to a fixed sort code that must match the switch in onCreate; the codes
		// do not follow button order, for example transit time is 13 and set time 12.
		if (v == properNameRB) {
			sortType = 1;
			hasChanged = true;
		}
		if (v == catalogNumberRB) {
			sortType = 2;
			hasChanged = true;
		}
		if (v == numberThenNameRB) {
			sortType = 3;
			hasChanged = true;
		}
		if (v == visualMagnitudeRB) {
			sortType = 4;
			hasChanged = true;
		}
		if (v == distanceRB) {
			sortType = 5;
			hasChanged = true;
		}
		if (v == constellationRB) {
			sortType = 10;
			hasChanged = true;
		}
		if (v == riseTimeRB) {
			sortType = 11;
			hasChanged = true;
		}
		if (v == transitTimeRB) {
			sortType = 13;
			hasChanged = true;
		}
		if (v == setTimeRB) {
			sortType = 12;
			hasChanged = true;
		}
		if (v == rightAscensionRB) {
			sortType = 6;
			hasChanged = true;
		}
		if (v == declinationRB) {
			sortType = 7;
			hasChanged = true;
		}
		if (v == azimuthRB) {
			sortType = 8;
			hasChanged = true;
		}
		if (v == altitudeRB) {
			sortType = 9;
			hasChanged = true;
		}
		if (v == dateRB) {
			sortType = 14;
			hasChanged = true;
		}

		// The new code is only stored on the list object; it reaches the caller through finish.
		if (hasChanged) {
			if (objectList != null)
				objectList.sortType = sortType;
			else if (observingList != null)
				observingList.sortType = sortType;
		}
	}
	
	/**
	 * One button per sort code, each found and wired to this listener in onCreate.
	 */
	RadioButton properNameRB;
	RadioButton catalogNumberRB;
	RadioButton numberThenNameRB;
	RadioButton visualMagnitudeRB;
	RadioButton distanceRB;
	RadioButton constellationRB;
	RadioButton riseTimeRB;
	RadioButton transitTimeRB;
	RadioButton setTimeRB;
	RadioButton rightAscensionRB;
	RadioButton declinationRB;
	RadioButton azimuthRB;
	RadioButton altitudeRB;
	RadioButton dateRB;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The launching intent must carry extras; the title defaults to empty when its key is
        // absent.
        Bundle savedState = getIntent().getExtras();
        
        listTitle = savedState.getString(LIST_TITLE_KEY, "");

        if (savedState.containsKey(OBSERVING_LIST_KEY)) {
        	observingList = savedState.getParcelable(OBSERVING_LIST_KEY);
        } else if (savedState.containsKey(OBJECT_LIST_KEY)) {
        	objectList = savedState.getParcelable(OBJECT_LIST_KEY);
        }

    	// An observing list's own title overrides any title passed in the extras.
    	if (observingList != null)
    		listTitle = observingList.title;
        setTitle(listTitle);
                
        setContentView(R.layout.object_list_settings);
        
        highlightListCB = ((CheckBox)findViewById(R.id.objectListSettings_highlightListCB));
        highlightListCB.setOnClickListener(this);
        // The checkbox starts checked when the stored highlighted name equals this list's title or
        // filename, matching what onClick writes.
        if (objectList != null)
        	highlightListCB.setChecked(SkySafariActivity.isListHighlighted(listTitle));
        else if (observingList != null)
        	highlightListCB.setChecked(SkySafariActivity.isListHighlighted(observingList.filename));
        
        properNameRB = ((RadioButton)findViewById(R.id.objectListSettings_properNameRB));
        catalogNumberRB = ((RadioButton)findViewById(R.id.objectListSettings_catalogNumberRB));
        numberThenNameRB = ((RadioButton)findViewById(R.id.objectListSettings_numberThenNameRB));
        visualMagnitudeRB = ((RadioButton)findViewById(R.id.objectListSettings_visualMagnitudeRB));
        distanceRB = ((RadioButton)findViewById(R.id.objectListSettings_distanceRB));
        constellationRB = ((RadioButton)findViewById(R.id.objectListSettings_constellationRB));
        riseTimeRB = ((RadioButton)findViewById(R.id.objectListSettings_riseTimeRB));
        transitTimeRB = ((RadioButton)findViewById(R.id.objectListSettings_transitTimeRB));
        setTimeRB = ((RadioButton)findViewById(R.id.objectListSettings_setTimeRB));
        rightAscensionRB = ((RadioButton)findViewById(R.id.objectListSettings_rightAscensionRB));
        declinationRB = ((RadioButton)findViewById(R.id.objectListSettings_declinationRB));
        azimuthRB = ((RadioButton)findViewById(R.id.objectListSettings_azimuthRB));
        altitudeRB = ((RadioButton)findViewById(R.id.objectListSettings_altitudeRB));
        dateRB = ((RadioButton)findViewById(R.id.objectListSettings_dateRB));

        properNameRB.setOnClickListener(this);
        catalogNumberRB.setOnClickListener(this);
        numberThenNameRB.setOnClickListener(this);
        visualMagnitudeRB.setOnClickListener(this);
        distanceRB.setOnClickListener(this);
        constellationRB.setOnClickListener(this);
        riseTimeRB.setOnClickListener(this);
        transitTimeRB.setOnClickListener(this);
        setTimeRB.setOnClickListener(this);
        rightAscensionRB.setOnClickListener(this);
        declinationRB.setOnClickListener(this);
        azimuthRB.setOnClickListener(this);
        altitudeRB.setOnClickListener(this);
        dateRB.setOnClickListener(this);

        // The date sort only applies to the meteor showers list
        if (objectList != null && objectList.settingsSortTypeMethodName.equals("setMeteorShowersSort"))
        	;
        else
        	dateRB.setVisibility(View.GONE);
    	
        // A code with no matching button, including 0 when neither list is present, leaves every
        // button unchecked.
        int sortType = 0;
		if (objectList != null)
			sortType = objectList.sortType;
		else if (observingList != null)
			sortType = observingList.sortType;
        switch(sortType) {
   	   	default:
   	   		break;
        case 1:
        	properNameRB.setChecked(true);
        	break;
        case 2:
        	catalogNumberRB.setChecked(true);
        	break;
        case 3:
        	numberThenNameRB.setChecked(true);
        	break;
        case 4:
        	visualMagnitudeRB.setChecked(true);
        	break;
        case 5:
        	distanceRB.setChecked(true);
        	break;
        case 10:
        	constellationRB.setChecked(true);
        	break;
        case 11:
        	riseTimeRB.setChecked(true);
        	break;
        case 13:
        	transitTimeRB.setChecked(true);
        	break;
        case 12:
        	setTimeRB.setChecked(true);
        	break;
        case 6:
        	rightAscensionRB.setChecked(true);
        	break;
        case 7:
        	declinationRB.setChecked(true);
        	break;
        case 8:
        	azimuthRB.setChecked(true);
        	break;
        case 9:
        	altitudeRB.setChecked(true);
        	break;
        case 14:
        	dateRB.setChecked(true);
        	break;
        }
        
        Utility.colorize(properNameRB.getRootView(), true, false);
    }
        
	@Override
	public void onPause() {
		super.onPause();
	}
	
}
