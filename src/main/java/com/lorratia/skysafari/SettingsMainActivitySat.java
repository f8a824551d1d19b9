/*
 * Shows the satellite-mode settings screen as one list built from a fixed sequence of heading and
 * setting rows. The inner adapter picks each row's layout from its tag: a heading, one of two
 * checkboxes, the orbital-data update panel, or a row with a title and a summary that
 * getSubtextForTag computes. Tapping a setting row starts the matching sub-screen, while checkbox
 * taps write their value straight away. onResume reloads Settings, rebuilds the rows and registers
 * for download callbacks; onPause saves Settings and clears the callback.
 */
package com.lorratia.skysafari;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class SettingsMainActivitySat extends CustomTitleActivity implements Constants, View.OnClickListener, ElementsDownloaderCallback, AdapterView.OnItemClickListener  {

	/**
	 * Row tags for each kind of setting; heading rows use -1, so any tag of zero or more is a
	 * selectable row.
	 */
	private static int kLocationSettings = 1;
	private static int kAutoDSTSettings = 2;
	private static int kSkyViewSettings = 3;
	private static int kOrbitViewSettings = 4;
	private static int kSatelliteViewSettings = 5;
	private static int kGroundViewSettings = 6;
	private static int kSatellitesShownSettings = 7;
	private static int kVisiblePassesOnlySettings = 8;
	private static int kAlertWarningTimeSettings = 9;
	private static int kScheduledAlertsSettings = 10;
	private static int kUpdateView = 11;
	
	/**
	 * The button label is saved into oldText before it changes, so elementsDownloadDone can put it
	 * back once the download ends.
	 */
	private Button updateOrbitalElementsBtn;
	private String oldText;
	/**
	 * Non-null only from the moment updateOrbitalElements starts a download here until
	 * elementsDownloadDone clears it.
	 */
	private ElementsDownloader elementsDownloader;
	private TextView lastUpdateTimeLabel;
	/**
	 * Each getView call makes a new checkbox for its row, so these fields hold the latest
	 * instance, which is what onClick compares against.
	 */
	private CheckBox autoDSTCB;
	private CheckBox visiblePassesOnlyCB;
	/**
	 * A fresh instance is loaded in each onResume; it stays null when a pop target is pending,
	 * which is why onPause checks it.
	 */
	private Settings settings;
	private ListView mainList;
	private SettingsListAdapter listAdapter;
	
	/**
	 * One list row: the title text plus a tag, where a tag of -1 makes the row a heading.
	 */
	private class SettingsInfo {
		String title;
		int tag;
		public SettingsInfo(String t) {
			title = t;
			tag = -1; // header row
		}
		public SettingsInfo(String t, int c) {
			title = t;
			tag = c;
		}
	}
	
	private ArrayList<SettingsInfo> settingsList;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.main_settings);
        
        // onItemClick looks rows up by list position, so this order is the row order on screen.
        settingsList = new ArrayList<SettingsInfo>();
        settingsList.add(new SettingsInfo("Location & Time"));
        settingsList.add(new SettingsInfo("Location", kLocationSettings));
        settingsList.add(new SettingsInfo("  Auto Daylight Saving Time", kAutoDSTSettings));
        settingsList.add(new SettingsInfo("View Settings"));
        settingsList.add(new SettingsInfo("Sky View", kSkyViewSettings));
        settingsList.add(new SettingsInfo("Orbit View", kOrbitViewSettings));
        settingsList.add(new SettingsInfo("Satellite View", kSatelliteViewSettings));
        settingsList.add(new SettingsInfo("Ground View", kGroundViewSettings));
        settingsList.add(new SettingsInfo("Satellites Shown", kSatellitesShownSettings));
        settingsList.add(new SettingsInfo("Passes & Alerts"));
        settingsList.add(new SettingsInfo("  Visible Passes Only", kVisiblePassesOnlySettings));
        settingsList.add(new SettingsInfo("Alert Warning Time", kAlertWarningTimeSettings));
        settingsList.add(new SettingsInfo("Scheduled Alerts", kScheduledAlertsSettings));
        // The empty title is never shown, because this tag makes the row use the update panel
        // layout.
        settingsList.add(new SettingsInfo("", kUpdateView));

        mainList = (ListView)findViewById(R.id.mainSettings_mainList);
        mainList.setOnItemClickListener(this);

        listAdapter = new SettingsListAdapter();
        mainList.setAdapter(listAdapter);
        Utility.removeOverscroll(mainList);
        Utility.colorize(mainList.getRootView(), true, false); // colorize all text in list according to the theme
    }
	
	private class SettingsListAdapter extends BaseAdapter {

		public SettingsListAdapter() {
		}
		
		@Override
		public boolean areAllItemsEnabled() {
			// Headings can't be selected, so ListView has to call isEnabled for each position.
			return false;
		}

		@Override
		public int getCount() {
			return settingsList.size();
		}

		@Override
		public Object getItem(int position) {
			// Callers read rows from settingsList directly rather than through getItem.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			// In Android, -1 is the view type ListView never recycles, so each row is built fresh,
			// and convertView is ignored anyway.
			return -1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
        	LayoutInflater inflater = getLayoutInflater();
        	View rowView;
        	TextView mainTextView;

        	SettingsInfo settingsInfo = settingsList.get(position);
        	
        	if (settingsInfo.tag < 0) {
            	rowView = inflater.inflate(R.layout.list_section_heading, null, true);
            	mainTextView = (TextView) rowView.findViewById(R.id.listSection_mainText);
            	mainTextView.setText(settingsInfo.title);
        	}
        	else if (settingsInfo.tag == kAutoDSTSettings) {
        		// A new checkbox replaces the field's old one, keeping onClick's identity check
        		// tied to the row on screen.
        		autoDSTCB = new SSCheckBox(SettingsMainActivitySat.this);
        		autoDSTCB.setText(settingsInfo.title);
        		autoDSTCB.setOnClickListener(SettingsMainActivitySat.this);
        		autoDSTCB.setChecked(SkyChart.doAutoDaylightTime());
        		rowView = autoDSTCB;
        	}
        	else if (settingsInfo.tag == kVisiblePassesOnlySettings) {
        		visiblePassesOnlyCB = new SSCheckBox(SettingsMainActivitySat.this);
        		visiblePassesOnlyCB.setText(settingsInfo.title);
        		visiblePassesOnlyCB.setOnClickListener(SettingsMainActivitySat.this);
        		visiblePassesOnlyCB.setChecked(settings.isShowVisiblePassesOnly());
        		rowView = visiblePassesOnlyCB;
        	}
        	else if (settingsInfo.tag == kUpdateView) {
        		rowView = inflater.inflate(R.layout.update_view_sat, null, true);

        		updateOrbitalElementsBtn = (Button)rowView.findViewById(R.id.settings_updateOrbitalElements);
        		lastUpdateTimeLabel = (TextView)rowView.findViewById(R.id.settings_lastUpdateTime);
            	updateOrbitalElementsBtn.setOnClickListener(SettingsMainActivitySat.this);

            	// The static flag is still set if a download was started before this row was
            	// rebuilt, so the button is disabled and relabelled again.
            	if (ElementsDownloader.updatingOrbitData)
            		prepareBtnForUpdate();
        		updateLastUpdateLabel();
        	}
        	else {
            	rowView = inflater.inflate(R.layout.main_settings_row, null, true);

            	mainTextView = (TextView) rowView.findViewById(R.id.mainSettingsRow_mainText);
            	TextView subTextView = (TextView) rowView.findViewById(R.id.mainSettingsRow_subText);

            	mainTextView.setText(settingsInfo.title);
            	subTextView.setText(getSubtextForTag(settingsInfo.tag));
        	}
        	
        	Utility.colorize(rowView, true, false); // colorize all text in list according to the theme

        	return rowView;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isEmpty() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
        	SettingsInfo settingsInfo = settingsList.get(position);
			// Rows with a tag of -1 are headings and don't respond to taps.
			return settingsInfo.tag >= 0; // headings not enabled
		}

		/**
		 * With registration empty, no observers are kept, so notifyDataSetChanged alone redraws
		 * nothing; onResume also calls invalidateViews.
		 */
		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
		}
		
	}
	
	/**
	 * Builds the grey summary under a navigation row from the current stored value; tags without a
	 * summary get an empty string.
	 */
	private String getSubtextForTag(int tag) {
		String text;

		if (tag == kSkyViewSettings) {
			float magLimit = SkyChart.getSolarSystemMagnitudeLimit();
			// A limit of 24.9 or more counts as no limit, so 25.0 gives "Unlimited" and 6.5 gives
			// "Mag 6.5".
			if (magLimit >= 24.9f) {
				text = "Unlimited";
			}
			else {
				text = String.format("Mag %.1f", magLimit);
			}
		}
		else if (tag == kOrbitViewSettings) {
			text = "";
		}
		else if (tag == kSatelliteViewSettings) {
			text = "";
		}
		else if (tag == kGroundViewSettings) {
			text = "";
		}
		else if (tag == kSatellitesShownSettings) {
	        // The shown-flags are indexed by type id minus one, so type ids start at 1. Example: 3
	        // of the listed types enabled gives "3 Groups Shown".
	        boolean[] categories = settings.getSatellitesShown();
	        int satCatCount = 0;
	        for (int i = 0; i < allSatTypes.length; i++) {
	            int typeId = allSatTypes[i];
	            if (categories[typeId - 1])
	            	satCatCount++;
	        }
	        
	        // Zero and "all" are checked before 1, so a single listed type that is enabled reads
	        // "All Groups Shown".
	        if (satCatCount == 0)
	        	text = "No Groups Shown";
	        else if (satCatCount == allSatTypes.length)
		     	text = "All Groups Shown";
	        else if (satCatCount == 1)
		     	text = "1 Group Shown";
		    else
		    	text = String.format("%d Groups Shown", satCatCount);
		}
		else if (tag == kAlertWarningTimeSettings) {
			int curWarningTime = settings.getWarningTime();
			int wIdx;
			// Finds the stored warning time by linear search in warningTimes, then takes the label
			// at the same index in warningStrs. A value not in the table leaves the summary empty.
			for (wIdx = 0; wIdx < SettingsWarningTimesActivity.warningTimes.length; wIdx++) {
				if (SettingsWarningTimesActivity.warningTimes[wIdx] == curWarningTime)
					break;
			}
			
			if (wIdx < SettingsWarningTimesActivity.warningTimes.length)
				text = SettingsWarningTimesActivity.warningStrs[wIdx];
			else
				text = "";
		}
		else if (tag == kScheduledAlertsSettings) {
			// Reads the saved alerts again each time this row is drawn, so the count reflects
			// changes made on the alerts screen.
			ArrayList<AlertInfo> alerts = AlertMgr.readFromDefaults();
			int numAlerts = alerts.size();
			if (numAlerts == 0)
				text = "No Alerts";
			else if (numAlerts == 1)
				text = "1 Alert";
			else
				text = String.format("%d Alerts", numAlerts);
		}
		else if (tag == kLocationSettings) {
			text = settings.getLocationName();
		}
		else {
			text = "";
		}
		
		return text;
	}
	
    @Override
    public void onClick(View view) {
    	// Dispatches on the view's identity: the checkboxes save their new state at once, and the
    	// update button starts a download.
    	if (view == autoDSTCB) {
    		SkyChart.doAutoDaylightTime(autoDSTCB.isChecked());
    	}
    	else if (view == visiblePassesOnlyCB) {
    		settings.setShowVisiblePassesOnly(visiblePassesOnlyCB.isChecked());
    	}
    	else if (view == updateOrbitalElementsBtn) {
    		updateOrbitalElements();
    	}
    }

    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tag is looked up by list position; each tag matches at most one branch below. The
		// checkbox and update rows start nothing here.
		int rowTag = settingsList.get(position).tag;
    	if (rowTag == kSatellitesShownSettings) {
        }
    	if (rowTag == kSkyViewSettings) {
			Intent settingsSkyViewActivityIntent = new Intent(getBaseContext(), SettingsSkyViewActivity.class);
			startActivity(settingsSkyViewActivityIntent);
    	}
    	if (rowTag == kOrbitViewSettings) {
			Intent settingsOrbitViewActivityIntent = new Intent(getBaseContext(), SettingsOrbitViewActivity.class);
			startActivity(settingsOrbitViewActivityIntent);
    	}
    	if (rowTag == kSatelliteViewSettings) {
			Intent settingsSatViewActivityIntent = new Intent(getBaseContext(), SettingsSatelliteViewActivity.class);
			startActivity(settingsSatViewActivityIntent);
    	}
    	if (rowTag == kGroundViewSettings) {
			Intent settingsSatViewActivityIntent = new Intent(getBaseContext(), SettingsGroundViewActivity.class);
			startActivity(settingsSatViewActivityIntent);
    	}
    	else if (rowTag == kLocationSettings) {
			Intent settingsLocationActivityIntent = new Intent(getBaseContext(), SettingsLocationActivity.class);
			startActivity(settingsLocationActivityIntent);
		} else if (rowTag == kAlertWarningTimeSettings) {
			Intent settingsWarningTimesActivityIntent = new Intent(getBaseContext(), SettingsWarningTimesActivity.class);
			startActivity(settingsWarningTimesActivityIntent);
		} else if (rowTag == kScheduledAlertsSettings) {
			Intent settingsAlertsActivityIntent = new Intent(getBaseContext(), SettingsAlertsViewActivity.class);
			startActivity(settingsAlertsActivityIntent);
		} else if (rowTag == kSatellitesShownSettings) {
			Intent settingsSatellitesShownActivity = new Intent(getBaseContext(), SettingsSatellitesShownActivity.class);
			startActivity(settingsSatellitesShownActivity);
		}
	}

    
    @Override
    public void onDestroy() {
        // onPause already clears the callback; this clears it again only when a download started
        // here has not yet finished.
        if (elementsDownloader != null)
        	ElementsDownloader.setCallback(null);
    	super.onDestroy();
    }
    
	@Override
	public void onPause() {
		super.onPause();
		
        // Settings can be null when onResume skipped loading because a pop target was set.
        if (settings != null)
        	settings.saveToDefaults();
        
		// Stops the downloader from calling back into a paused screen; onResume registers this
		// screen again.
		ElementsDownloader.setCallback(null);
	}
    
	@Override
	public void onResume() {
		super.onResume();

		// Settings are reloaded and rows rebuilt only when no pop target is pending.
		String popToActivity = SkySafariActivity.getPopToActivity();
		settings = null;
		
		if (popToActivity == null) {
	        settings = new Settings(this, false);
	        settings.readFromDefaults();
	        listAdapter.notifyDataSetChanged();
	        // invalidateViews forces getView to run again for visible rows, so summaries and
	        // checkboxes show the reloaded values.
	        mainList.invalidateViews();
		}
        
    	ElementsDownloader.setCallback(this);
	}
    
    @Override
    public void elementsDownloadDone() {
    	// Returns early if the update row was never built; otherwise it re-enables the button,
    	// restores its label and shows the new update time.
    	elementsDownloader = null;
    	if (updateOrbitalElementsBtn == null)
    		return;
    	updateOrbitalElementsBtn.setEnabled(true);
    	updateOrbitalElementsBtn.setText(oldText);
        updateLastUpdateLabel();
    }
    
    private void prepareBtnForUpdate() {
    	updateOrbitalElementsBtn.setEnabled(false);
    	// Saves the current label before it changes; elementsDownloadDone writes it back.
    	oldText = (String)updateOrbitalElementsBtn.getText();
    	updateOrbitalElementsBtn.setText("Updating Satellite Data...");
    }
    
	/**
	 * The last update time is stored as the text of a double and formatted by SkyChart. The label
	 * is cleared first, so a missing key leaves it blank.
	 */
	private void updateLastUpdateLabel() {
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
	    String lastOrbitUpdateTimeStr = prefs.getString(SkySafariActivity.LAST_ORBIT_UPDATE_TIME_KEY, null);
	    lastUpdateTimeLabel.setText("");
	    if (lastOrbitUpdateTimeStr != null) {
	    	double lastOrbitUpdateTime = Double.parseDouble(lastOrbitUpdateTimeStr);
	    	String txt = "Last Updated: " + SkyChart.formatLocalDateTime(lastOrbitUpdateTime);
	    	lastUpdateTimeLabel.setText(txt);
	    }
    }
	
    private void updateOrbitalElements() {
    	// The static flag stops a second download from starting while one is already running.
    	if (!ElementsDownloader.updatingOrbitData) {
    		String resultsStr;
    		
    		// Update needs the extra data files to be downloaded first; otherwise only an alert is
    		// shown.
    		if (AssetUpdater.assetsDownloaded(this)) {
    			prepareBtnForUpdate();
                elementsDownloader = new ElementsDownloader(true);
                elementsDownloader.execute();
    		}
    		else {
    			resultsStr = "You must first download the additional data files at startup before the minor body data can be updated.";
    	    	Utility.showAlert(this, "Update Results", resultsStr, null);
    		}
    	}
    }    
}
