/*
 * Lets the user pick which satellite groups are shown, from a list built from ObjectListMgr's
 * sections and list titles. Section headings sit in the same list with a leading "!" and are drawn
 * as disabled heading rows. Every other title maps through ObjectListMgr.getSatelliteType to a
 * 1-based index into the boolean array taken from Settings. Tapping a row or the select-all or
 * select-none button flips entries in that array and redraws the list, and onPause saves the
 * Settings to the defaults. The array is only assigned in onResume, so getView and the click
 * handlers depend on it having run.
 */
package com.lorratia.skysafari;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class SettingsSatellitesShownActivity extends CustomTitleActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	// Entries starting with "!" are section headings
	ArrayList<String> entries;
    /**
     * Indexed by satellite type minus one; the select-all and select-none loops assume it holds at
     * least 256 entries.
     */
    boolean[] satellitesShown;
	SearchListAdapter listAdapter;
	ListView mainList;
	Button selectAllBtn;
	Button selectNoneBtn;
	Settings settings;


    @Override
    public void onClick(View v) {
        if (v == selectAllBtn) {
            // Covers indexes 0 to 255, which are satellite types 1 to 256.
            for (int n = 0; n < 256; ++n)
                satellitesShown[n] = true;
        }
        else if (v == selectNoneBtn) {
            for (int n = 0; n < 256; ++n)
                satellitesShown[n] = false;
        }
        // notifyDataSetChanged reaches no observer because the adapter ignores registrations, so
        // invalidateViews is what actually redraws the checkmarks.
        listAdapter.notifyDataSetChanged();
        mainList.invalidateViews();
    }


    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

	    setContentView(R.layout.settings_satellites_shown);

		entries = new ArrayList<>();

		// Each section adds a "!" heading followed by its list titles, except that the first title
		// of section 0 is skipped and never becomes a row.
		int numSections = ObjectListMgr.getNumSections();
		for (int section = 0; section < numSections; ++section) {
			String sectionTitle = ObjectListMgr.getTitleForSection(section);
			String[] sectionEntries = ObjectListMgr.getTitlesOfListsForSection(section);
			entries.add("!" + sectionTitle);
			for (int n = 0; n < sectionEntries.length; ++n)
                if(section != 0 || n != 0)
                    entries.add(sectionEntries[n]);
		}

		mainList = (ListView) findViewById(R.id.satellitesShown_mainList);
		selectAllBtn = (Button) findViewById(R.id.satellitesShown_selectAll);
		selectNoneBtn = (Button) findViewById(R.id.satellitesShown_selectNone);

        selectAllBtn.setOnClickListener(this);
        selectNoneBtn.setOnClickListener(this);
		mainList.setOnItemClickListener(this);

		listAdapter = new SearchListAdapter();
		mainList.setAdapter(listAdapter);

        Utility.removeOverscroll(mainList);
        Utility.colorize(mainList.getRootView(), true, false);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int row, long id)
	{
		// Rows outside the entries list are ignored.
		if (row < entries.size()) {
			String title = entries.get(row);
			if (!title.startsWith("!")) {
                // Titles with no satellite type return -1 and are ignored; otherwise type 3, for
                // example, toggles satellitesShown[2].
                int satType = ObjectListMgr.getSatelliteType(title);
                if (satType != -1) {
                    satellitesShown[satType - 1] = !satellitesShown[satType - 1];
                    listAdapter.notifyDataSetChanged();
                    mainList.invalidateViews();
                }
			}
		}
	}


    @Override
    protected void onPause() {
        super.onPause();
        // Saves the Settings created in onResume, which therefore must have run before this pause.
        settings.saveToDefaults();
    }


	@Override
	protected void onResume() {
		super.onResume();
        settings = new Settings(this, false);
        settings.readFromDefaults();
        // The rows read this array, so it is fetched before the refresh below.
        satellitesShown = settings.getSatellitesShown();
        listAdapter.notifyDataSetChanged();
        mainList.invalidateViews();
	}


	/**
	 * Inflates a new row on every call without reusing convertView, and chooses the heading or
	 * checked layout by the "!" prefix.
	 */
	private class SearchListAdapter extends BaseAdapter {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            View rowView;

            String title = entries.get(position);
            if (title.startsWith("!")) {
                rowView = inflater.inflate(R.layout.list_section_heading, null, true);
                TextView mainTextView = (TextView) rowView.findViewById(R.id.listSection_mainText);
                // Drops the "!" marker before showing the heading.
                mainTextView.setText(title.substring(1));
            }
            else {
                rowView = inflater.inflate(R.layout.simple_checked_row, null, true);
                TextView mainTextView = (TextView) rowView.findViewById(R.id.simpleCheckedRow_mainText);

                ImageView checkedView = (ImageView) rowView.findViewById(R.id.simpleCheckedRow_imageView);
                int satType = ObjectListMgr.getSatelliteType(title);
                // An unknown title is logged, and its check image keeps the visibility the layout
                // gives it.
                if(satType == -1)
                    System.out.println("Couldn't find type of satellite: " + title);
                else
                    checkedView.setVisibility(satellitesShown[satType - 1] ? View.VISIBLE : View.INVISIBLE);
                mainTextView.setText(title);
            }

            Utility.colorize(rowView, true, false);
            return rowView;
        }

        @Override
        public Object getItem(int position) {
            // The rows are built from entries directly, so no item object is returned.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return (long) position;
        }

        @Override
        public int getCount() {
            return entries.size();
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            // -1 is AdapterView.ITEM_VIEW_TYPE_IGNORE, so the ListView never recycles these rows.
            return -1;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }

        /**
         * Observers are dropped here, which is why callers follow notifyDataSetChanged with
         * invalidateViews.
         */
        @Override
        public void registerDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        /**
         * Heading rows are disabled so they cannot be tapped; onItemClick skips them as well.
         */
        @Override
        public boolean isEnabled(int position) {
            return !entries.get(position).startsWith("!");
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }
    }


}
