/*
 * Shows one group of locations as a filterable list and applies the picked one, either to SkyChart
 * and Settings or, in picker mode, only as a name written into a shared StringBuilder. onCreate
 * picks the source from the GROUP_ID extra: a negative ID takes the parcelled array from the
 * Intent, 0 compacts the user-defined slots, and a positive ID reads a run of consecutive entries
 * from LocationData. Picker mode is on when the static chosenLocationName is non-null at start;
 * onPause clears that static and onResume restores it from pickerLocationName. Tapping a
 * user-defined entry offers use or delete, while other entries are applied at once and the screen
 * finishes.
 */
package com.lorratia.skysafari;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class SettingsLocationGroupDetailsListActivity extends CustomTitleListActivity implements AdapterView.OnItemClickListener {

    /**
     * Extra keys read in onCreate; NUM_LOCATIONS and LOCATIONS are consulted only when GROUP_ID is
     * negative.
     */
    public static final String	GROUP_ID      = "GroupID";
    public static final String	TITLE         = "Title";
    public static final String 	NUM_LOCATIONS = "NumLocations";
    public static final String 	LOCATIONS     = "Locations";
    
    /**
     * Set by the caller before launch to request picker mode, in which it receives the chosen name
     * instead of the chart being changed.
     */
    public static StringBuilder chosenLocationName;

    private MyArrayAdapter      listAdapter;

    private String[]            locationNames;
    private UserLocation[]      locations;
    
    private Settings	        settings;
    private int                 numLocations;
    
    private int                 locationGroup = -1;

    /**
     * Keeps the caller's builder across pauses, since onPause nulls the static field.
     */
    private StringBuilder       pickerLocationName;

    /* (non-Javadoc)
     * @see com.lorratia.skysafari.CustomTitleListActivity#onCreate(android.os.Bundle)
     */
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The launching Intent is expected to carry extras, at least GROUP_ID.
        Bundle extras = getIntent().getExtras();
        locationGroup = extras.getInt(GROUP_ID, -1);

        String title = extras.getString(TITLE);
        if (title != null) setTitle(title);
        
        if (locationGroup < 0) {
        	numLocations = extras.getInt(NUM_LOCATIONS, 0);

        	Parcelable[] parcelables = extras.getParcelableArray(LOCATIONS);

        	// Only the first NUM_LOCATIONS parcelables are cast to UserLocation, so the array must
        	// hold at least that many.
        	locations = new UserLocation[numLocations];
        	locationNames = new String[numLocations];
        	
        	for (int i=0; i<numLocations; i++) {
        		locations[i] = (UserLocation) parcelables[i];
        		locationNames[i] = locations[i].locationName;
        	}
        } else if (locationGroup == 0) {
        	numLocations = populateWithUserLocations();
        	
        } else {
        	numLocations = LocationData.getLocationGroupCount(locationGroup);
        	locations = new UserLocation[numLocations];
        	locationNames = new String[numLocations];

        	// A group's entries sit at consecutive indices, so entry i is read at i + startIndex.
        	int startIndex = LocationData.getLocationGroupStart(locationGroup);
        	for (int i=0; i<numLocations; i++) {
        		locations[i] = LocationData.getLocation(i + startIndex);
        		locationNames[i] = locations[i].locationName;
        	}
        }
        
        listAdapter = new MyArrayAdapter(this, R.layout.list_item, locationNames);
        setListAdapter(listAdapter);

        pickerLocationName = chosenLocationName;

        if (chosenLocationName != null) doneBtn.setVisibility(View.GONE);
        
        // Initialize text filtering.
        final ListView lv = getListView();
        lv.setTextFilterEnabled(true);
        
        lv.setOnItemClickListener(this);
        // Fast scrolling is turned on only for lists longer than kFastScrollItemCount.
        if (numLocations > Constants.kFastScrollItemCount) {
        	lv.setFastScrollEnabled(true);
        }

        Utility.removeOverscroll(getListView());
        Utility.colorize(getListView().getRootView(), true, false);
    }

    /*
     * (non-Javadoc)
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

    	// position refers to the possibly filtered list, so it is mapped back to the index in
    	// locations and locationNames.
    	final int index = unfilteredIndex(position);

    	// Parcelled and built-in groups apply the choice at once; the pop target is the location
    	// settings, or the observation editor in picker mode.
    	if (locationGroup < 0) {
    		setLocation(locations[index]);

    		if (chosenLocationName == null) {
    			SkySafariActivity.setPopToActivity(SettingsLocationActivity.class.getName());
    		} else {
				SkySafariActivity.setPopToActivity(ObservationEditActivity.class.getName());
    		}
    		finish();
    		
    	} else if (locationGroup == 0) {
    		
			// User-defined entries get a dialog: the positive button applies the entry like the
			// other groups, the negative one deletes it.
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichBtn) {
		            if (whichBtn == DialogInterface.BUTTON_POSITIVE) {

		        		setLocation(locations[index]);

		        		if (chosenLocationName == null) {
		        			SkySafariActivity.setPopToActivity(SettingsLocationActivity.class.getName());
		        		} else {
		    				SkySafariActivity.setPopToActivity(ObservationEditActivity.class.getName());
		        		}
		        		finish();
		    			
		            } else {
			            // index is an index into the compacted list; clearUserLocation keeps the
			            // filled slots together, so it is also the slot index.
			            LocationData.clearUserLocation(index);
		                // Recompacts the arrays and installs a new adapter over them so the
		                // deleted name leaves the list.
		                populateWithUserLocations();
				        listAdapter = new MyArrayAdapter(SettingsLocationGroupDetailsListActivity.this, R.layout.list_item, locationNames);
				        setListAdapter(listAdapter);
		            }
		        }
		    };

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(locationNames[index]);
			builder.setMessage(null);			
			builder.setPositiveButton("Use Location", listener);
			builder.setNegativeButton("Delete Location", listener);			
			AlertDialog dialog = builder.create();
			dialog.show();
			
			Utility.colorizeDialog(dialog);

    	} else {
    		setLocation(locations[index]);

    		if (chosenLocationName == null) {
    			SkySafariActivity.setPopToActivity(SettingsLocationActivity.class.getName());
    		} else {
				SkySafariActivity.setPopToActivity(ObservationEditActivity.class.getName());
    		}
    		finish();
    	}
    }

    /*
     * (non-Javadoc)
     * @see com.lorratia.skysafari.CustomTitleListActivity#onPause()
     */
    protected void onPause() {
        // Cleared before super.onPause; onResume puts the retained reference back.
        chosenLocationName = null;
        super.onPause();
        if (settings != null) {
        	settings.saveToDefaults();
        }
    }

    /*
     * (non-Javadoc)
     * @see com.lorratia.skysafari.CustomTitleListActivity#onResume()
     */
    protected void onResume() {
        super.onResume();
        chosenLocationName = pickerLocationName;
        // Settings exist only outside picker mode, so a null settings field marks picker mode in
        // setLocation.
        if (chosenLocationName == null) {
        	settings = new Settings(this, false);
        	settings.readFromDefaults();
        }
    }

    /**
     * Makes two passes over all MAX_USER_LOCATIONS slots: the first counts the non-null entries to
     * size the arrays, the second fills them in slot order. For example, slots A, empty, B give
     * [A, B] and a return of 2.
     */
    private int populateWithUserLocations() {
        int i, numLocations = 0;
        for (i=0; i<Settings.MAX_USER_LOCATIONS; i++) {
        	UserLocation location = LocationData.getUserLocation(i);
        	if (location != null) numLocations++;
        }

        locations = new UserLocation[numLocations];
    	locationNames = new String[numLocations];

    	numLocations = 0;
        for (i=0; i<Settings.MAX_USER_LOCATIONS; i++) {
        	UserLocation userLoc = LocationData.getUserLocation(i);
            if (userLoc != null) {
            	locations[numLocations] = userLoc;
            	locationNames[numLocations] = locations[numLocations].locationName;
            	numLocations++;
            }
        }
        return numLocations;
    }

    private int unfilteredIndex(int position) {
        // The filtered list holds the same String objects, so a compared reference also tells
        // apart two locations with the same name.
        String name = listAdapter.getItem(position);
        for (int i = 0; i < locationNames.length; i++) {
            if (locationNames[i] == name) return i;
        }
        // If no reference matches, the filtered position is used unchanged.
        return position;
    }

    /**
     * Latitude and longitude arrive in degrees and the zone in hours; they become radians and a
     * day fraction, e.g. 9 hours becomes 0.375.
     */
    private void setLocation(UserLocation location) {
		if (settings != null) {
			settings.setLocationName(location.locationName);
			SkyChart.setLocation(AstroLib.DEG_TO_RAD(location.longitude), AstroLib.DEG_TO_RAD(location.latitude), location.altitude);					
			SkyChart.setTimeZone(location.timeZone / 24.0);
		} else {
			// Picker mode replaces the builder's contents, which the caller shares by reference.
			chosenLocationName.setLength(0);
			chosenLocationName.append(location.locationName);
		}
    }
    
    /**
     * Standard array adapter that only recolors each row after the default view is built.
     */
    private class MyArrayAdapter extends ArrayAdapter<String> {

    	public MyArrayAdapter(Context context, int resource, String[] objects) {
            super(context, resource, objects);
        }
    	
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	View view = super.getView(position, convertView, parent);
        	Utility.colorize(view, true, false);
        	return view;
        }
    }
}
