/*
 * Shows a name search limited to satellites, plus a list of object lists grouped into sections
 * read from ObjectListMgr. onCreate flattens the sections into entries, one string per row, with
 * headings marked by a leading "!". The adapter and onItemClick both tell headings from lists by
 * that marker. Tapping a list starts an AsyncSearcher, which shows a spinner, loads the list off
 * the main thread into the data field, then calls startObjectListActivity to open it. A search
 * with one hit opens that object's info; more hits open an ObjectList.
 */
package com.lorratia.skysafari;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class SearchActivitySat extends CustomTitleActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener, TextView.OnEditorActionListener
{
    EditableListView editableList;
    ListView mainList;
    EditText searchTF;
    Button searchBtn;
    SearchListAdapter listAdapter;
    boolean justCreated;
    Settings settings;
    /**
     * Rows in display order: a section "A" holding lists "x" and "y" gives "!A", "x", "y".
     */
    ArrayList<String> entries;
    /**
     * Created in each onPreExecute and hidden in onPostExecute; every AsyncSearcher shares this
     * one field.
     */
    private ProgressDialog progressDialog;
    /**
     * Written by AsyncSearcher on its background thread and read by startObjectListActivity on the
     * main thread. AsyncTask makes the write visible by the time onPostExecute runs.
     */
    ObjectList data;

    public static final String SEARCH_ROW = "SearchRow";

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Read once here and reused by every list loaded from this screen.
        settings = new Settings(this, false);
        settings.readFromDefaults();

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.search);

        // Section titles are marked with a leading "!"
        entries = new ArrayList<String>();
        int numSections = ObjectListMgr.getNumSections();
        // Each section adds one heading, then its list titles; a section with no lists still adds
        // its heading.
        for (int i = 0; i < numSections; i++)
        {
            String sectionTitle = ObjectListMgr.getTitleForSection(i);
            String[] sectionEntries = ObjectListMgr.getTitlesOfListsForSection(i);
            entries.add("!" + sectionTitle);
            for (int j = 0; j < sectionEntries.length; j++)
            {
                entries.add(sectionEntries[j]);
            }
        }

        editableList = (EditableListView)findViewById(R.id.search_editableList);
        mainList = (ListView)editableList.findViewById(R.id.editableList_mainList);
        searchTF = (EditText)findViewById(R.id.search_searchTF);
        searchBtn = (Button)findViewById(R.id.search_searchBtn);

        searchBtn.setOnClickListener(this);
        searchTF.setOnEditorActionListener(this);
        mainList.setOnItemClickListener(this);

        listAdapter = new SearchListAdapter();
        mainList.setAdapter(listAdapter);
        Utility.removeOverscroll(mainList);

        if (SkySafariActivity.isNightVision())
        {
            searchTF.setHint("");
        }

        Utility.colorize(mainList.getRootView(), true, false);

        // Keep text field from grabbing focus when search page comes up
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Scroll to position of the last-pressed item
         mainList.setSelectionFromTop(SkySafariActivity.lastSearchVisiblePos, SkySafariActivity.lastSearchTop);

        justCreated = true;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        boolean handled = false;

        // Only an Enter key-down searches. Editor action buttons pass a null event, which returns
        // false.
        if ((event != null) && (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
        {
            // Perform action
            doSearch(searchTF.getText().toString());
            handled = true;
        }
        return handled;
    }

    @Override
    public void onClick(View v)
    {
        // The search button is the only view registered for clicks here.
        if (v == searchBtn)
        {
            this.doSearch(searchTF.getText().toString());
        }
    }

    private class SearchListAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            // One row per entry, headings included.
            return entries.size();
        }

        @Override
        public Object getItem(int pos)
        {
            return null;
        }

        @Override
        public long getItemId(int pos)
        {
            return pos;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup viewGroup)
        {
            View view;

            LayoutInflater inflater = getLayoutInflater();

            String title = entries.get(pos);
            // The "!" marker picks the heading layout, and substring(1) drops the marker from the
            // shown text.
            if (title.startsWith("!"))
            {
                view = inflater.inflate(R.layout.list_section_heading, null, true);
                TextView mainTextView = (TextView)view.findViewById(R.id.listSection_mainText);
                mainTextView.setText(title.substring(1));
            }
            else
            {
                // convertView is ignored, so a new row is inflated on each call.
                view = inflater.inflate(R.layout.simple_disclosure_row, null, true);
                TextView mainTextView = (TextView)view.findViewById(R.id.simpleDisclosureRow_mainText);
                mainTextView.setText(title);
            }

            Utility.colorize(view, true, false);
            return view;
        }

        @Override
        public int getViewTypeCount()
        {
            return 1;
        }

        @Override
        public int getItemViewType(int pos)
        {
            // IGNORE_ITEM_VIEW_TYPE keeps the ListView from recycling rows between the heading and
            // list layouts.
            return IGNORE_ITEM_VIEW_TYPE;
        }

        @Override
        public boolean hasStableIds()
        {
            return false;
        }

        @Override
        public boolean isEmpty()
        {
            return false;
        }

        @Override
        public boolean areAllItemsEnabled()
        {
            // Turn on the determination of whether a list item is enabled or not, for separators
            return false;
        }

        @Override
        public boolean isEnabled(int position)
        {
            // Section headings are disabled
            return !entries.get(position).startsWith("!");
        }

        /**
         * Observers are dropped rather than passed to BaseAdapter, so notifyDataSetChanged reaches
         * no listener; the invalidateViews call in onResume is what redraws the rows.
         */
        @Override
        public void registerDataSetObserver(DataSetObserver observer)
        {
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer)
        {
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Refresh the list
        listAdapter.notifyDataSetChanged();
        mainList.invalidateViews();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        justCreated = false;

        // Remember the scroll position
        SkySafariActivity.lastSearchVisiblePos = mainList.getFirstVisiblePosition();
        View vw = mainList.getChildAt(0);
        SkySafariActivity.lastSearchTop = (vw == null) ? 0 : vw.getTop();
    }

    // Handle click on item in list
    @Override
    public void onItemClick(AdapterView<?> adapter, View v, int pos, long id)
    {
        // Ignores positions past the end of entries.
        if (pos < entries.size())
        {
            String title = entries.get(pos);
            // Headings are also disabled by isEnabled. A list row starts a new AsyncSearcher
            // carrying the title and the row, and the row becomes the SEARCH_ROW extra.
            if (!title.startsWith("!"))
            {
                // It's not a section heading, so load the list in the background
                AsyncSearcher async = new AsyncSearcher();
                async.title = title;
                async.row = pos;
                async.execute();
            }
        }
    }

    private void doSearch(String text)
    {
        if (text.length() == 0)
        {
            Utility.showAlert(this, "Not Found", "You must enter an object name to search for.", null);
        }
        else
        {
            SkyDatabase.setFindDuplicates(true);
            SkyDatabase.clearAllFilters();
            // Limits matches to satellites; both type bounds are TYPE_SATELLITE.
            SkyDatabase.setTypeFilter(SkyObject.TYPE_SATELLITE, SkyObject.TYPE_SATELLITE);
            SkyObjectID[] ids = ObjectListMgr.getSkyObjectIDs();
            int n = SkyDatabase.findSkyObjects(text, ids, ObjectListMgr.MAX_OBJECT_IDS);
            SkyChart.sortSearchResults(ids, n, SkyDatabase.kSortByNumberThenName);
            // Clears the satellite filter once the results are sorted, so later database queries
            // are not narrowed by it.
            SkyDatabase.clearAllFilters();

            if (n == 0)
            {
                Utility.showAlert(this, "Not Found", "No objects found matching search string.", null);
            }
            else if (n == 1)
            {
                showObjectInfo(ids[0]);
            }
            else
            {
                ObjectList list = new ObjectList();
                list.count = n;
                list.skyObjectIDs = ids;
                list.title = "Search Results";
                list.indexed = false;    // means there's no index to the list
                list.showCommonName = true;

                Intent intent = new Intent(getBaseContext(), ObjectListActivity.class);
                intent.putExtra("ObjectList", list);
                intent.putExtra("HideHighlight", true);
                startActivity(intent);
            }
        }
    }

    private void showObjectInfo(SkyObjectID skyID)
    {
        // The selection stored here is all ObjectInfoActivity gets, since its intent has no
        // extras.
        SkyChart.setSelectedObject(skyID);
        Settings.updateSelectedObjectInDefaults();
        Intent intent = new Intent(getBaseContext(), ObjectInfoActivity.class);
        startActivity(intent);
    }

    /**
     * Sends whatever data holds; it is called only from onPostExecute, after the load has
     * finished.
     */
    private void startObjectListActivity(int row)
    {
        Intent intent = new Intent(getBaseContext(), ObjectListActivity.class);
        intent.putExtra("ObjectList", data);
        intent.putExtra(SEARCH_ROW, row);
        startActivity(intent);
    }

    /**
     * Loads the chosen list in the background, then opens it. It writes to the intent field
     * data, which startObjectListActivity reads.
     */
    private class AsyncSearcher extends AsyncTask<Void, Void, Boolean>
    {
        public String title;
        public int row;

        @Override
        protected Boolean doInBackground(Void... params)
        {
            // Runs off the main thread with the settings read in onCreate, and hands the loaded
            // list over through the data field.
            data = ObjectListMgr.getList(title, settings);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            // Runs on the main thread after doInBackground returns, so data is set before the list
            // screen opens.
            progressDialog.hide();
            startObjectListActivity(row);
        }

        @Override
        protected void onPreExecute()
        {
            // Creates a new spinner on each run and shows it before the load starts. It cannot be
            // cancelled, so it stays up until onPostExecute hides it.
            progressDialog = new ProgressDialog(SearchActivitySat.this);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Searching...");
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }
    }
}
