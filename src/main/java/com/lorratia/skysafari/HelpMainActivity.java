/*
 * Builds the top-level help menu. Its rows depend on build flags (IS_SAT_APP, SKY_PORTAL,
 * STARRY_NIGHT_EDU and the edition flags) and, in non-satellite builds, on whether the location
 * nearest the chart's longitude and latitude belongs to the "United States" group. onCreate fills
 * entries once; the inner adapter draws them, and onItemClick acts on each entry's type. Plain
 * items open a help page in WebViewActivity, while other types start their own activities or call
 * Utility helpers. A +1 button view is inflated once in onCreate, returned as the row for
 * PLUS_ONE_ENTRY, and given its store page URL in onResume.
 */
package com.lorratia.skysafari;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.plus.PlusOneButton;

import java.util.ArrayList;

public class HelpMainActivity extends CustomTitleActivity implements AdapterView.OnItemClickListener {
	ListView mainList;
	ArrayList<ListEntry> entries;
    LinearLayout plusOneButtonView;
    PlusOneButton plusOneButton;
    /**
     * The request code passed to the +1 button, together with its URL, each time the activity
     * resumes.
     */
    private static final int PLUS_ONE_REQUEST_CODE = 345678;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.help_list);

		Settings options = new Settings(this, false);
		options.readFromDefaults();

        LayoutInflater inflater = getLayoutInflater();
        // This view is inflated once and not attached to a parent. getView returns this same
        // instance for the +1 row, and onResume needs plusOneButton, which is only set here.
        plusOneButtonView = (LinearLayout) inflater.inflate(R.layout.plus_one_button, null, false);
        plusOneButton = (PlusOneButton) plusOneButtonView.findViewById(R.id.plus_one_button);

		entries = new ArrayList<>();

        boolean needNightSkyNetwork = false;

		if(!IS_SAT_APP) {
			// A one-element array serves as an output parameter that findNearestLocation fills in.
			UserLocation[] nearestLocation = new UserLocation[1];
	    	LocationData.findNearestLocation(SkyChart.getLongitude(), SkyChart.getLatitude(), nearestLocation, true);
	    	
	    	String nearestCountry = nearestLocation[0].group;
	    	// Calling equals on the constant keeps a null group from throwing; a null group simply
	    	// leaves the local events row out.
	    	if("United States".equals(nearestCountry)) {
	    		needNightSkyNetwork = true;
	    	}

	    	// Regular help
	    	entries.add(new ListEntry("Introduction", ListEntry.ITEM_ENTRY, "Introduction.html"));

	 		// SKY_PORTAL builds get a single Quick Start page instead of the Basic Concepts
	 		// submenu.
	 		if(SKY_PORTAL) {
		    	entries.add(new ListEntry("Quick Start", ListEntry.ITEM_ENTRY, "Quick Start.html"));	 			
	 		}
	 		else {
		    	entries.add(new ListEntry("Basic Concepts", ListEntry.BASIC_CONCEPTS_ENTRY, ""));
	 		}
	    	
	    	if(needNightSkyNetwork) {
		    	entries.add(new ListEntry("Local Astronomy Events", ListEntry.NIGHT_SKY_NETWORK_ENTRY, ""));
	    	}
	    	
	    	entries.add(new ListEntry("Links", ListEntry.LINKS_ENTRY, ""));
	    	
	    	// A section row acts as a disabled heading that splits general help from app-specific
	    	// help.
	    	entries.add(new ListEntry("App Specific Help", ListEntry.SECTION_ENTRY, ""));
	    	
			entries.add(new ListEntry("Sky Chart Help", ListEntry.ITEM_ENTRY, "Sky Chart.html"));
			
			if(STARRY_NIGHT_EDU) {
				entries.add(new ListEntry("Lessons Help", ListEntry.ITEM_ENTRY, "Lessons.html"));
			}
	
			entries.add(new ListEntry("Search Help", ListEntry.ITEM_ENTRY, "Search.html"));
	
			if(!SKY_SAFARI_LITE && !SKY_PORTAL && !STARRY_NIGHT_EDU) {
				entries.add(new ListEntry("Observing Lists Help", ListEntry.ITEM_ENTRY, "Observing Lists.html"));
			}
	
			entries.add(new ListEntry("Object Info Help", ListEntry.ITEM_ENTRY, "Object Info.html"));
	
			entries.add(new ListEntry("Center Help", ListEntry.ITEM_ENTRY, "Center.html"));
				
			// This entry has a page name, but onItemClick opens HelpSettingsActivity for
			// SETTINGS_ENTRY and never reads urlStr.
			entries.add(new ListEntry("Settings Help", ListEntry.SETTINGS_ENTRY, "Settings.html"));
			
			entries.add(new ListEntry("Time Flow Help", ListEntry.ITEM_ENTRY, "Time Flow.html"));
			
			entries.add(new ListEntry("Night Vision Help", ListEntry.ITEM_ENTRY, "Night Vision.html"));
			
			if(!SKY_SAFARI_LITE && !SKY_PORTAL) {
				entries.add(new ListEntry("Orbit Help", ListEntry.ITEM_ENTRY, "Orbit.html"));
			}
		
			if(!SKY_SAFARI_LITE && !SKY_PORTAL && !STARRY_NIGHT_EDU) {
				entries.add(new ListEntry("Scope Control Help", ListEntry.ITEM_ENTRY, "Scope Control.html"));
			}
			
			entries.add(new ListEntry("Compass Help", ListEntry.ITEM_ENTRY, "Compass & Gyro.html"));

	        try {
                PackageManager pm = getPackageManager();
                // If the app's own package is not found, the version heading row is left out and
                // the remaining rows are still added.
                PackageInfo pinfo = pm.getPackageInfo(getPackageName(), 0);
                String versionName = pinfo.versionName;

                String appName = SkySafariActivity.appName();

                // The heading reads as the app name, then ", ver ", then the installed version
                // name.
                entries.add(new ListEntry(appName + ", ver " + versionName, ListEntry.SECTION_ENTRY, ""));
	        }
	        catch (PackageManager.NameNotFoundException e) {
	        }

            // These are the same four flags that onResume checks to choose a URL, so whenever the
            // +1 row exists, the button gets initialized.
            if (SKY_SAFARI_LITE || SKY_SAFARI_PLUS || SKY_SAFARI_PRO || SATELLITE_SAFARI) {
                entries.add(new ListEntry("Rate on Google Play", ListEntry.RATE_ON_GOOGLE_PLAY_ENTRY, ""));
            }
            entries.add(new ListEntry("Email log file", ListEntry.EMAIL_LOG_FILE_ENTRY, ""));
            if (SKY_SAFARI_LITE || SKY_SAFARI_PLUS || SKY_SAFARI_PRO || SATELLITE_SAFARI) {
                // The empty title is never shown; getView returns the shared +1 view for this
                // type.
                entries.add(new ListEntry("", ListEntry.PLUS_ONE_ENTRY, ""));
            }
		}
		else {
			// Satellite Safari help
	    	entries.add(new ListEntry("Introduction", ListEntry.ITEM_ENTRY, "Introduction.html"));
	    	
	    	// The "" and " " section rows are disabled spacers between groups.
	    	entries.add(new ListEntry("", ListEntry.SECTION_ENTRY, ""));
			
			entries.add(new ListEntry("Sky View Help", ListEntry.ITEM_ENTRY, "Sky View.html"));
			
			entries.add(new ListEntry("Orbit View Help", ListEntry.ITEM_ENTRY, "Orbit View.html"));
			
			entries.add(new ListEntry("Satellite View Help", ListEntry.ITEM_ENTRY, "Satellite View.html"));
		
			entries.add(new ListEntry("Ground View Help", ListEntry.ITEM_ENTRY, "Ground View.html"));
				
			entries.add(new ListEntry(" ", ListEntry.SECTION_ENTRY, ""));
			
			entries.add(new ListEntry("Search Help", ListEntry.ITEM_ENTRY, "Search.html"));
	
			entries.add(new ListEntry("Info Help", ListEntry.ITEM_ENTRY, "Info.html"));
	
			entries.add(new ListEntry("Center Help", ListEntry.ITEM_ENTRY, "Center.html"));
		
			entries.add(new ListEntry("Settings Help", ListEntry.ITEM_ENTRY, "Settings.html"));

			entries.add(new ListEntry("Time Flow Help", ListEntry.ITEM_ENTRY, "Time Flow.html"));
			
			entries.add(new ListEntry("Night Vision Help", ListEntry.ITEM_ENTRY, "Night Vision.html"));
		}
		
		mainList = (ListView)findViewById(R.id.helpList_mainList);
		// Row positions map straight to indices in entries because the list has no header rows.
		mainList.setOnItemClickListener(this);
		
		ListAdapter adapter = new HelpListAdapter();
		mainList.setAdapter(adapter);

        Utility.removeOverscroll(mainList);

        mainList.setDivider(null);

        // Rows created later are colorized one by one in getView.
        Utility.colorize(mainList.getRootView(), true, false);
	}
	
    private class HelpListAdapter implements ListAdapter {
		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

		@Override
		public boolean isEnabled(int position) {
			// Section rows are disabled, so taps on them never reach onItemClick.
			return entries.get(position).type != ListEntry.SECTION_ENTRY;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
	    	ListEntry entry = entries.get(position);
	    	View rowView = null;

	        LayoutInflater inflater = getLayoutInflater();
	        
			if(entry.type == ListEntry.SECTION_ENTRY) {
		        rowView = inflater.inflate(R.layout.list_section_heading, null, true);
		        TextView mainTextView = (TextView)rowView.findViewById(R.id.listSection_mainText);
		        // plain (non-bold) heading text
		        mainTextView.setTypeface(null, 0);
		        mainTextView.setText(entry.title);
			}
            else if (entry.type == ListEntry.PLUS_ONE_ENTRY) {
                // The same pre-inflated view is returned each time instead of a new inflation, so
                // the +1 row keeps a single button instance.
                rowView = plusOneButtonView;
            }
			else {
		        rowView = inflater.inflate(R.layout.simple_disclosure_row, null, true);
		        TextView mainTextView = (TextView)rowView.findViewById(R.id.simpleDisclosureRow_mainText);
		        mainTextView.setText(entry.title);
			}

	        // The shared +1 view is colorized again every time its row is drawn.
	        Utility.colorize(rowView, true, false);
	    	
	        return rowView;
		}

		@Override
		public int getCount() {
			return entries.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			// -1 is the AdapterView value for ignoring the view type, so rows are not recycled and
			// convertView is never used.
			return -1;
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
		public void registerDataSetObserver(DataSetObserver dataSetObserver) {
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
		}
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int row, long id) {
		ListEntry entry = entries.get(row);
		
		// Only ITEM_ENTRY rows open a page from the Help asset folder. PLUS_ONE_ENTRY matches none
		// of these branches, so this method does nothing for that row.
		if(entry.type == ListEntry.ITEM_ENTRY) {
	        String urlStr = "file:///zip_asset/Help/" + entry.urlStr + Utility.getCSSFileString();
	        
	        Intent intent = new Intent(getBaseContext(), WebViewActivity.class);
	        
	        intent.putExtra(WebViewActivity.URL_EXTRA, urlStr);
	        intent.putExtra(WebViewActivity.TITLE_EXTRA, entry.title);
	
	        startActivity(intent);
		}
		else if(entry.type == ListEntry.BASIC_CONCEPTS_ENTRY) {
			Intent intent = new Intent(getBaseContext(), HelpBasicConceptsActivity.class);

			startActivity(intent);
		}
		else if(entry.type == ListEntry.LINKS_ENTRY) {
			Intent intent = new Intent(getBaseContext(), LinksListActivity.class);

			startActivity(intent);
		}
		else if(entry.type == ListEntry.SETTINGS_ENTRY) {
			Intent intent = new Intent(getBaseContext(), HelpSettingsActivity.class);

			startActivity(intent);
		}
		else if(entry.type == ListEntry.NIGHT_SKY_NETWORK_ENTRY) {
			Intent intent = new Intent(getBaseContext(), NightSkyNetworkActivity.class);

			startActivity(intent);
		}
		else if(entry.type == ListEntry.EMAIL_LOG_FILE_ENTRY) {
			// Sending the log and rating the app are handed to Utility with this activity as the
			// context.
			Utility.emailLogFile(this);
		}
		else if(entry.type == ListEntry.RATE_ON_GOOGLE_PLAY_ENTRY) {
			Utility.rateApp(this);
		}
	}

    @Override
    protected void onResume() {
        // The button is initialized again each time the activity comes back to the foreground.
        super.onResume();

        // the app's Google Play URL to be +1'd
        String url = null;

        // The first flag that is set wins, so PRO comes before PLUS, LITE and the satellite
        // edition.
        if (CommonActivity.SKY_SAFARI_PRO) {
            url = "https://play.google.com/store/apps/details?id=com.simulationcurriculum.skysafari4pro";
        }
        else if (CommonActivity.SKY_SAFARI_PLUS) {
            url = "https://play.google.com/store/apps/details?id=com.simulationcurriculum.skysafari4plus";
        }
        else if (CommonActivity.SKY_SAFARI_LITE) {
            url = "https://play.google.com/store/apps/details?id=com.simulationcurriculum.skysafari4";
        }
        else if (CommonActivity.SATELLITE_SAFARI) {
            url = "https://play.google.com/store/apps/details?id=com.lorratia.satellite_safari";
        }

        // The URL stays null only when none of the four edition flags is set. In that case no +1
        // row was added, so leaving the button uninitialized has no visible effect.
        if (url != null) {
            plusOneButton.initialize(url, PLUS_ONE_REQUEST_CODE);
        }
    }
}
