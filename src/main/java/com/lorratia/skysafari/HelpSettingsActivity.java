/*
 * Shows a fixed list of help topics and opens the chosen topic's page in WebViewActivity. onCreate
 * picks one of three entry arrays by build flag and stores it in entriesList. It then attaches a
 * HelpListAdapter that reads that same array by position to draw heading rows and tappable rows. A
 * tap goes to onItemClick, which indexes entriesList by the clicked row, builds a zip-asset URL
 * from the entry's page file and starts the web view with the entry's title. entriesList must be
 * assigned before the adapter is set, because the list queries the adapter straight away.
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

public class HelpSettingsActivity extends CustomTitleActivity implements AdapterView.OnItemClickListener {

    ListView mainList;
    /**
     * Rows in display order. Adapter positions and click rows are both plain indexes into this
     * array, which is only assigned in onCreate.
     */
    ListEntry [] entriesList;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.help_list);

        // Exactly one array is chosen, and the first flag tested wins. A build with both
        // SKY_SAFARI_LITE and SKY_PORTAL set gets this 12-entry list. SECTION_ENTRY rows with a
        // blank title act as spacer headings between groups.
        if (CommonActivity.SKY_SAFARI_LITE) {
            entriesList = new ListEntry[] {
                    new ListEntry("Date & Time Help", ListEntry.ITEM_ENTRY, "Date & Time.html"),
                    new ListEntry("Location Help", ListEntry.ITEM_ENTRY, "Location.html"),
                    new ListEntry(" ", ListEntry.SECTION_ENTRY, ""),
                    new ListEntry("Appearance Help", ListEntry.ITEM_ENTRY, "Appearance.html"),
                    new ListEntry("Horizon & Sky Help", ListEntry.ITEM_ENTRY, "Horizon & Sky.html"),
                    new ListEntry("Solar System Help", ListEntry.ITEM_ENTRY, "Solar System.html"),
                    new ListEntry("Stars Help", ListEntry.ITEM_ENTRY, "Stars.html"),
                    new ListEntry("Deep Sky Help", ListEntry.ITEM_ENTRY, "Deep Sky.html"),
                    new ListEntry("Milky Way Help", ListEntry.ITEM_ENTRY, "Milky Way.html"),
                    new ListEntry("Constellations Help", ListEntry.ITEM_ENTRY, "Constellations.html"),
                    new ListEntry(" ", ListEntry.SECTION_ENTRY, ""),
                    new ListEntry("Settings Files Help", ListEntry.ITEM_ENTRY, "Settings Files.html")};
        } else if (CommonActivity.SKY_PORTAL) {
            // The same 12 entries as the list above plus a scope-setup group, 14 in all.
            entriesList = new ListEntry[] {
                    new ListEntry("Date & Time Help", ListEntry.ITEM_ENTRY, "Date & Time.html"),
                    new ListEntry("Location Help", ListEntry.ITEM_ENTRY, "Location.html"),
                    new ListEntry(" ", ListEntry.SECTION_ENTRY, ""),
                    new ListEntry("Appearance Help", ListEntry.ITEM_ENTRY, "Appearance.html"),
                    new ListEntry("Horizon & Sky Help", ListEntry.ITEM_ENTRY, "Horizon & Sky.html"),
                    new ListEntry("Solar System Help", ListEntry.ITEM_ENTRY, "Solar System.html"),
                    new ListEntry("Stars Help", ListEntry.ITEM_ENTRY, "Stars.html"),
                    new ListEntry("Deep Sky Help", ListEntry.ITEM_ENTRY, "Deep Sky.html"),
                    new ListEntry("Milky Way Help", ListEntry.ITEM_ENTRY, "Milky Way.html"),
                    new ListEntry("Constellations Help", ListEntry.ITEM_ENTRY, "Constellations.html"),
                    new ListEntry(" ", ListEntry.SECTION_ENTRY, ""),
                    new ListEntry("Scope Setup Help", ListEntry.ITEM_ENTRY, "Scope Setup.html"),
                    new ListEntry(" ", ListEntry.SECTION_ENTRY, ""),
                    new ListEntry("Settings Files Help", ListEntry.ITEM_ENTRY, "Settings Files.html")};
        } else {
            // Default when neither flag is set: the full 21-entry list, adding coordinate,
            // precession and format topics, grid help and four scope topics.
            entriesList = new ListEntry[] {
                    new ListEntry("Date & Time Help", ListEntry.ITEM_ENTRY, "Date & Time.html"),
                    new ListEntry("Location Help", ListEntry.ITEM_ENTRY, "Location.html"),
                    new ListEntry("Coordinates Help", ListEntry.ITEM_ENTRY, "Coordinates.html"),
                    new ListEntry("Precession Help", ListEntry.ITEM_ENTRY, "Precession.html"),
                    new ListEntry("Formats Help", ListEntry.ITEM_ENTRY, "Formats.html"),
                    new ListEntry(" ", ListEntry.SECTION_ENTRY, ""),
                    new ListEntry("Appearance Help", ListEntry.ITEM_ENTRY, "Appearance.html"),
                    new ListEntry("Horizon & Sky Help", ListEntry.ITEM_ENTRY, "Horizon & Sky.html"),
                    new ListEntry("Solar System Help", ListEntry.ITEM_ENTRY, "Solar System.html"),
                    new ListEntry("Stars Help", ListEntry.ITEM_ENTRY, "Stars.html"),
                    new ListEntry("Deep Sky Help", ListEntry.ITEM_ENTRY, "Deep Sky.html"),
                    new ListEntry("Milky Way Help", ListEntry.ITEM_ENTRY, "Milky Way.html"),
                    new ListEntry("Constellations Help", ListEntry.ITEM_ENTRY, "Constellations.html"),
                    new ListEntry("Grids & Reference Help", ListEntry.ITEM_ENTRY, "Grids & Reference.html"),
                    new ListEntry(" ", ListEntry.SECTION_ENTRY, ""),
                    new ListEntry("Scope Setup Help", ListEntry.ITEM_ENTRY, "Scope Setup.html"),
                    new ListEntry("Scope Display Help", ListEntry.ITEM_ENTRY, "Scope Display.html"),
                    new ListEntry("Scope Equipment Help", ListEntry.ITEM_ENTRY, "Scope Equipment.html"),
                    new ListEntry("Celestron Wi-Fi Help", ListEntry.ITEM_ENTRY, "Celestron Wi-Fi.html"),
                    new ListEntry(" ", ListEntry.SECTION_ENTRY, ""),
                    new ListEntry("Settings Files Help", ListEntry.ITEM_ENTRY, "Settings Files.html")};
        }

        mainList = (ListView)findViewById(R.id.helpList_mainList);
        // The activity itself handles taps through onItemClick.
        mainList.setOnItemClickListener(this);

        // The adapter keeps no copy and reads entriesList each time the list asks, which is why
        // the array is built first.
        ListAdapter adapter = new HelpListAdapter();
        mainList.setAdapter(adapter);

        // Overscroll and dividers are turned off, so the blank section rows are the only gaps
        // between groups.
        Utility.removeOverscroll(mainList);
        mainList.setDivider(null);

        // Colorizes the whole view tree once here. Rows made later by getView do not exist yet, so
        // getView colorizes each one itself.
        Utility.colorize(mainList.getRootView(), true, false);
    }

    /**
     * A minimal ListAdapter over entriesList with no data-change support. The array is fixed after
     * onCreate, so the empty observer methods have nothing to report.
     */
    private class HelpListAdapter implements ListAdapter {

        @Override
        public int getCount() {
            return entriesList.length;
        }

        @Override
        public Object getItem(int position) {
            // No item object is returned, and onItemClick reads entriesList directly instead of
            // going through getItem.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // -1 is Android's ignore view type, so the list does not recycle row views. getView
            // also ignores convertView and inflates a fresh row on every call.
            return -1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ListEntry entry = entriesList[position];

            LayoutInflater inflater = getLayoutInflater();
            View rowView;
            TextView mainTextView;

            // Headings and topic rows use different layouts and text view ids, and both show the
            // entry's title.
            if (entry.type == ListEntry.SECTION_ENTRY) {
                rowView = inflater.inflate(R.layout.list_section_heading, null, true);
                mainTextView = (TextView)rowView.findViewById(R.id.listSection_mainText);
                mainTextView.setText(entriesList[position].title);
            } else {
                rowView = inflater.inflate(R.layout.simple_disclosure_row, null, true);
                mainTextView = (TextView)rowView.findViewById(R.id.simpleDisclosureRow_mainText);
                mainTextView.setText(entriesList[position].title);
            }

            Utility.colorize(rowView, true, false);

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
            // Reports non-empty without checking the count, since every branch of onCreate fills
            // at least 12 entries.
            return false;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public boolean isEnabled(int position) {
            // Section headings are disabled so that tapping one does not reach onItemClick,
            // because they carry no page file.
            return entriesList[position].type != ListEntry.SECTION_ENTRY;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
        }
    }

    /**
     * Opens the tapped topic. row indexes entriesList directly, which works because the adapter
     * maps each position to the entry at that index.
     */
    public void onItemClick(AdapterView<?> parent,
                            final View view,
                            int row,
                            long id) {

        ListEntry entry = entriesList[row];

        // The path is the fixed zip-asset Help folder, then the page file, then whatever
        // Utility.getCSSFileString appends. For the Stars entry it continues with Help/Stars.html
        // followed by that suffix.
        String urlStr = String.format("file:///zip_asset/Help/%s%s",
                                      entry.urlStr,
                                      Utility.getCSSFileString());

        Intent intent = new Intent(getBaseContext(), WebViewActivity.class);
        intent.putExtra(WebViewActivity.URL_EXTRA, urlStr);
        // The entry title, for example "Stars Help", becomes the web view's title.
        intent.putExtra(WebViewActivity.TITLE_EXTRA, entry.title);
        startActivity(intent);
    }
}
