/*
 * Shows a fixed list of astronomy background topics, with blank section rows as spacers, and opens
 * the tapped topic as an HTML page in WebViewActivity. onCreate fills entriesList, then gives the
 * list view an inner adapter and sets this activity as its click listener. Both the adapter and
 * onItemClick index entriesList by row position, so the array must be filled before the adapter is
 * attached. It should not change afterwards, since the adapter reports no data changes.
 */
package com.lorratia.skysafari;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class HelpBasicConceptsActivity extends CustomTitleActivity implements AdapterView.OnItemClickListener {
	
	ListView mainList;
	ListEntry[] entriesList;

	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		// The full-screen flag is set before the content view is inflated, so the layout is
		// measured without the status bar.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		this.setContentView(R.layout.help_list);
		
		// Array order is both display order and row index. The " " section rows have an empty
		// urlStr and are disabled in the adapter, so they never reach onItemClick. Each item title
		// is also passed on as the page title.
		entriesList = new ListEntry[] {
					   			new ListEntry("Astronomical Coordinates", ListEntry.ITEM_ENTRY, "Astronomical Coordinates.html"),
					   			new ListEntry("Precession of the Equinoxes", ListEntry.ITEM_ENTRY, "Precession of the Equinoxes.html"),
					   			new ListEntry("Date and Time", ListEntry.ITEM_ENTRY, "Date and Time.html"),
					   			new ListEntry("The Seasons", ListEntry.ITEM_ENTRY, "The Seasons.html"),
					   			new ListEntry("Phases and Tides of the Moon", ListEntry.ITEM_ENTRY, "Phases and Tides of the Moon.html"),
					   			new ListEntry("Solar and Lunar Eclipses", ListEntry.ITEM_ENTRY, "Solar and Lunar Eclipses.html"),
					   			new ListEntry("Motion of the Planets", ListEntry.ITEM_ENTRY, "Motion of the Planets.html"),
					   			new ListEntry("Orbital Mechanics", ListEntry.ITEM_ENTRY, "Orbital Mechanics.html"),
					   			new ListEntry(" ", ListEntry.SECTION_ENTRY, ""),
					   			new ListEntry("Star Names and Catalogs", ListEntry.ITEM_ENTRY, "Star Names and Catalogs.html"),
					   			new ListEntry("Properties of the Stars", ListEntry.ITEM_ENTRY, "Properties of the Stars.html"),
					   			new ListEntry("Star Formation and Evolution", ListEntry.ITEM_ENTRY, "Star Formation and Evolution.html"),
					   			new ListEntry("How Stars Die", ListEntry.ITEM_ENTRY, "How Stars Die.html"),
					   			new ListEntry(" ", ListEntry.SECTION_ENTRY, ""),
					   			new ListEntry("Double, Multiple, and Binary Stars", ListEntry.ITEM_ENTRY, "Double, Multiple, and Binary Stars.html"),
					   			new ListEntry("Variable Stars, Novae, and Supernovae", ListEntry.ITEM_ENTRY, "Variable Stars, Novae, and Supernovae.html"),
					   			new ListEntry("Deep Sky Objects", ListEntry.ITEM_ENTRY, "Deep Sky Objects.html"),
					   			new ListEntry("Star Clusters", ListEntry.ITEM_ENTRY, "Star Clusters.html"),
					   			new ListEntry("Nebulae", ListEntry.ITEM_ENTRY, "Nebulae.html"),
					   			new ListEntry("The Milky Way", ListEntry.ITEM_ENTRY, "The Milky Way.html"),
					   			new ListEntry("Galaxies", ListEntry.ITEM_ENTRY, "Galaxies.html"),
					   		};
    	
		mainList = (ListView)findViewById(R.id.helpList_mainList);
		// Click positions map directly to entriesList indices because the list has no header rows.
		mainList.setOnItemClickListener(this);
		
		ListAdapter adapter = new HelpListAdapter();
		mainList.setAdapter(adapter);

        Utility.removeOverscroll(mainList);

        mainList.setDivider(null);

	    // This covers the views present now; rows are inflated later and are colorized one by one
	    // in getView.
	    Utility.colorize(mainList.getRootView(), true, false);
	}
	
    private class HelpListAdapter implements ListAdapter {
		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

		@Override
		public boolean isEnabled(int position) {
			// Section rows are disabled, so they are not clickable and only ITEM_ENTRY rows reach
			// onItemClick.
			return entriesList[position].type != ListEntry.SECTION_ENTRY;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
	    	View rowView;
	    	ListEntry entry = entriesList[position];
	    	
	        LayoutInflater inflater = getLayoutInflater();
	        
			if(entry.type == ListEntry.SECTION_ENTRY) {
		        // A fresh row is inflated on every call and convertView is ignored. With a null
		        // root, the attach argument has no effect.
		        rowView = inflater.inflate(R.layout.list_section_heading, null, true);
		        TextView mainTextView = (TextView)rowView.findViewById(R.id.listSection_mainText);
		        mainTextView.setText(entriesList[position].title);
			}
			else {
		        rowView = inflater.inflate(R.layout.simple_disclosure_row, null, true);
		        TextView mainTextView = (TextView)rowView.findViewById(R.id.simpleDisclosureRow_mainText);
		        mainTextView.setText(entriesList[position].title);
			}

		    // Each row is colorized here because rows are created after the root colorize call in
		    // onCreate has run.
		    Utility.colorize(rowView, true, false);
		    	
	        return rowView;
		}

		@Override
		public int getCount() {
			return entriesList.length;
		}

		@Override
		public Object getItem(int position) {
			// Callers get no item object and must read entriesList by position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			// -1 is the AdapterView value for ignoring the view type, so the list does not recycle
			// these rows. This fits getView never reusing convertView.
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
			// The array always holds 21 entries, so the list is never empty.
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
		ListEntry entry = entriesList[row];
		
        // For the Galaxies row, this is the BasicConcepts asset folder plus "Galaxies.html" plus
        // the stylesheet suffix from Utility. Spaces in file names are left as they are.
        String urlStr = "file:///zip_asset/SkyInfo/BasicConcepts/" + entry.urlStr + Utility.getCSSFileString();
        
        Intent intent = new Intent(getBaseContext(), WebViewActivity.class);
        
        intent.putExtra(WebViewActivity.URL_EXTRA, urlStr);
        // The row title becomes the title of the page screen.
        intent.putExtra(WebViewActivity.TITLE_EXTRA, entry.title);

        startActivity(intent);
	}
}
