/*
 * Shows the location groups as a tappable list with a search field; a tapped group or a multi-hit
 * search opens SettingsLocationGroupDetailsListActivity, and a single search hit is applied at
 * once. The class runs in one of two modes, chosen by the static chosenLocationName: when a caller
 * sets it before launch, the picked name is written into that builder, and otherwise the location
 * goes into Settings and SkyChart. The drillingDown flag keeps chosenLocationName alive while the
 * child activity is in front, because onPause clears it otherwise. onResume then restores it from
 * pickerLocationName.
 */
package com.lorratia.skysafari;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

public class SettingsLocationGroupListActivity extends CustomTitleActivity
        implements ListView.OnItemClickListener, View.OnClickListener,
        TextView.OnEditorActionListener {

    private static final int MAX_FOUND_LOCATIONS = 100;
    private static final int REQUEST_CODE = 10;

    public static StringBuilder chosenLocationName;

    private ListView mainList;
    private EditText searchTF;
    private Button searchBtn;
    private MyArrayAdapter listAdapter;
    private UserLocation[] foundLocations;
    private int numLocationsFound;
    private Settings settings;
    private int startOffset;

    private boolean drillingDown;

    private String[] groupList;

    private StringBuilder pickerLocationName;

    public void onClick(View v) {
        if (v == searchBtn) {
            doSearch(searchTF.getText().toString());
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        this.setContentView(R.layout.location_groups);

        // Kept in an instance field because onPause can null the static; onResume copies this
        // value back so the mode survives pause and resume.
        pickerLocationName = chosenLocationName;

        // In picker mode the done button is hidden.
        if (chosenLocationName != null) {
            doneBtn.setVisibility(View.GONE);
        }

        // Reused by every search; findLocations is given MAX_FOUND_LOCATIONS as its limit,
        // matching this array's length.
        foundLocations = new UserLocation[MAX_FOUND_LOCATIONS];

        mainList = (ListView) this.findViewById(R.id.locationGroups_mainList);
        searchTF = (EditText) this.findViewById(R.id.locationGroups_searchTF);
        searchBtn = (Button) this.findViewById(R.id.locationGroups_searchBtn);

        int n = LocationData.countLocationGroups();

        // Lite, SkyPortal and satellite builds skip the first location group
        if (SKY_SAFARI_LITE || SKY_PORTAL || IS_SAT_APP)
            startOffset = 1;
        else
            startOffset = 0;

        // For example, with n = 5 groups and startOffset = 1, the list has 4 rows and row 0 shows
        // group 1.
        groupList = new String[n - startOffset];

        // Shifts names down by startOffset, so list row p is group p+startOffset; groupList holds
        // only the groups that are shown.
        for (int i = startOffset; i < n; i++)
            groupList[i-startOffset] = LocationData.getLocationGroupName(i);

        mainList.setOnItemClickListener(this);
        searchBtn.setOnClickListener(this);
        searchTF.setOnEditorActionListener(this);

        listAdapter = new MyArrayAdapter();
        mainList.setAdapter(listAdapter);

        Utility.removeOverscroll(mainList);

        if (SkySafariActivity.isNightVision())
            searchTF.setHint("");

        Utility.colorize(mainList.getRootView(), true, false);
    }

    /**
     * GroupID is the absolute group index (row 2 with startOffset 1 sends 3), and the static
     * builder is handed to the child so picker mode carries on there.
     */
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        Intent intent = new Intent(getBaseContext(),
                SettingsLocationGroupDetailsListActivity.class);

        intent.putExtra("GroupID", startOffset+position);
        intent.putExtra("Title", groupList[position]);
        SettingsLocationGroupDetailsListActivity.chosenLocationName = chosenLocationName;

        // Set before the child starts so the onPause that follows keeps chosenLocationName.
        drillingDown = true;
        startActivityForResult (intent, REQUEST_CODE);
    }

    /**
     * Only an Enter key-down runs a search; any other call, including one with a null event,
     * returns false so the default handling still runs.
     */
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;

        if (event != null && event.getAction () == KeyEvent.ACTION_DOWN &&
                event.getKeyCode () == KeyEvent.KEYCODE_ENTER) {
            doSearch(searchTF.getText().toString());
            handled = true;
        }

        return (handled);
    }

    /**
     * Leaving without drilling down clears the static, so a later launch starts in settings mode
     * unless the caller sets it again; settings is non-null only in settings mode.
     */
    protected void onPause() {
        if (!drillingDown)
            chosenLocationName = null;

        super.onPause();

        if (settings != null)
            settings.saveToDefaults();
    }

    /**
     * In settings mode a fresh Settings is read from stored defaults on every resume, so later
     * writes start from the stored state.
     */
    protected void onResume() {
        super.onResume();
        drillingDown = false;
        chosenLocationName = pickerLocationName;

        if (chosenLocationName == null) {
            settings = new Settings(this, false);
            settings.readFromDefaults();
        }
    }

    /**
     * A null string counts as zero hits: zero shows an alert, one is applied and the activity
     * finishes, more go to the details list with GroupID -1.
     */
    private void doSearch (String str) {
        if (str != null)
            numLocationsFound = LocationData.findLocations(str, foundLocations, MAX_FOUND_LOCATIONS);
        else
            numLocationsFound = 0;

        switch (numLocationsFound) {
            case 0 :
                Utility.showAlert(this, "Not Found", "No locations found matching search string.", null);
                break;

            case 1 :
                setLocation(foundLocations[0]);
                finish();
                break;

            default :
                // Sorts only the filled prefix, using UserLocation's own ordering; slots past
                // numLocationsFound may hold entries from an earlier search.
                Arrays.sort(foundLocations, 0, numLocationsFound);

                Intent intent = new Intent(getBaseContext(), SettingsLocationGroupDetailsListActivity.class);

                intent.putExtra("GroupID", -1);
                intent.putExtra("Title", "Search Results");
                intent.putExtra("NumLocations", numLocationsFound);
                intent.putExtra("Locations", foundLocations);

                drillingDown = true;
                startActivityForResult (intent, REQUEST_CODE);
        }
    }

    /**
     * Settings mode stores the name and gives SkyChart radians and the time zone in days (hours /
     * 24, so -5 becomes about -0.2083); picker mode overwrites the caller's builder in place so
     * the caller reads the new name.
     */
    private void setLocation(UserLocation selectedLocation) {
        if (settings != null) {
            settings.setLocationName(selectedLocation.locationName);
            SkyChart.setLocation(AstroLib.DEG_TO_RAD(selectedLocation.longitude), AstroLib.DEG_TO_RAD(selectedLocation.latitude),
                    selectedLocation.altitude);
            SkyChart.setTimeZone(selectedLocation.timeZone / 24.0);
        } else if (chosenLocationName != null) {
            chosenLocationName.setLength(0);
            chosenLocationName.append(selectedLocation.locationName);
        }
    }

    /**
     * Serves the fixed groupList; the data never changes, so observer registration does nothing,
     * getItem returns null and each row's id is its position.
     */
    private class MyArrayAdapter extends BaseAdapter {

        public MyArrayAdapter () {
        }

        public boolean areAllItemsEnabled() {
            return(false);
        }

        public boolean isEnabled(int position) {
            return (true);
        }

        public int getCount() {
            return(groupList.length);
        }

        public Object getItem(int position) {
            return (null);
        }

        public long getItemId(int position) {
            return(position);
        }

        /**
         * Inflates a new row on every call instead of reusing convertView, then colors it like the
         * rest of the screen.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            View v = inflater.inflate(R.layout.simple_disclosure_row, null, true);

            TextView tv = (TextView) v.findViewById(R.id.simpleDisclosureRow_mainText);
            tv.setText(groupList[position]);

            Utility.colorize(v, true, false);

            return(v);
        }

        public int getItemViewType(int position) {
            return(-1);
        }

        public int getViewTypeCount() {
            return(1);
        }

        public boolean hasStableIds() {
            return(false);
        }

        public boolean isEmpty() {
            return(false);
        }

        public void registerDataSetObserver(DataSetObserver observer) {
        }

        public void unregisterDataSetObserver(DataSetObserver observer) {
        }

    }

}
