/*
 * Builds a search screen: a name search box plus a list whose rows run, in order, an optional
 * Advanced Search row, then a heading with the common object lists. Outside the Lite, SkyPortal
 * and Starry Night Edu builds, a heading, the user's observing lists and an optional create button
 * follow. getView, isEnabled and onItemClick each map a row position to one of these parts with
 * the same offsets, and onResume caches the observing lists' row range for the edit callbacks.
 * Delete and move set observingListsChanged, which onPause checks before saving. A search with one
 * hit opens that object's info; more hits open an ObjectList.
 */
package com.lorratia.skysafari;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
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
import android.widget.Toast;

import java.util.ArrayList;

/**
 * The activity is its own button, editor-action, row-click and list-edit listener, so every
 * handler here works from the same fields.
 */
public class SearchActivity extends CustomTitleActivity implements AdapterView.OnItemClickListener, View.OnClickListener, TextView.OnEditorActionListener, EditableListListener
{
    EditableListView editableList;
    ListView mainList;
    EditText searchTF;
    Button searchBtn;
    Button createNewListBtn;
    SearchListAdapter listAdapter;
    /**
     * Titles of the common object lists, read once in onCreate. Its length L fixes every later
     * offset: for example, the observing-list heading sits at row L+1, or L+2 with Advanced
     * Search.
     */
    String[] titlesOfLists;
    /**
     * Fetched in onCreate. getView reads names and counts from it, and the move callbacks reorder
     * it in place, so the displayed order follows this list.
     */
    ArrayList<ObservingListInfo> observingLists;
    boolean justCreated;
    /**
     * True for the builds that show an Advanced Search row at position 0; getView, isEnabled,
     * onItemClick and onResume then all shift positions by one more.
     */
    boolean doesAdvancedSearch;
    boolean observingListsChanged;
    /**
     * First list row index of the observing lists, and one past the last. Both are set in onResume
     * (the end also moves when a list is created or deleted) and used by delete, move and isEnabled.
     */
    int startOfObservingLists;
    int endOfObservingLists;
    Settings settings;

    /**
     * Intent extra key for the tapped row: the common-list index for a common list, the
     * observing-list index for an observing list.
     */
    public static final String SEARCH_ROW = "SearchRow";

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Decides once whether row 0 is the Advanced Search row.
        doesAdvancedSearch = SKY_SAFARI_PLUS || SKY_SAFARI_PRO || STARRY_NIGHT_COL || STAR_SEEK || STELLA_ACCESS;

        // Rescans before getObservingLists reads the lists below.
        ObservingListsMgr.scanForObservingLists();

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.search);
        observingLists = ObservingListsMgr.getObservingLists();
        titlesOfLists = ObjectListMgr.getTitlesOfLists();
        editableList = (EditableListView)findViewById(R.id.search_editableList);
        mainList = (ListView)editableList.findViewById(R.id.editableList_mainList);
        searchTF = (EditText)findViewById(R.id.search_searchTF);
        searchBtn = (Button)findViewById(R.id.search_searchBtn);

        // In the other builds createNewListBtn stays null, so getCount leaves out the create row
        // and the edit button is never wired up.
        if (SKY_SAFARI_PLUS || SKY_SAFARI_PRO || STAR_SEEK || STELLA_ACCESS)
        {
            editableList.setEditableListListener(this);
            editBtn.setVisibility(View.VISIBLE);
            editBtn.setOnClickListener(this);

            // Built in code rather than inflated; getView hands out this one instance as the last
            // row every time.
            createNewListBtn = new Button(this);
            Drawable d = getResources().getDrawable(R.drawable.btn);
            createNewListBtn.setBackgroundDrawable(d);
            createNewListBtn.setText("Create New Observing List");
            createNewListBtn.setTextColor(0xffffffff);
            createNewListBtn.setOnClickListener(this);
        }

        searchBtn.setOnClickListener(this);
        searchTF.setOnEditorActionListener(this);
        mainList.setOnItemClickListener(this);

        listAdapter = new SearchListAdapter();
        mainList.setAdapter(listAdapter);
        Utility.removeOverscroll(mainList);

        mainList.setDivider(null);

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

        // Only an Enter key-down searches. Editor action buttons pass a null event, which is left
        // unhandled and returns false.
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
        if (v == searchBtn)
        {
            this.doSearch(searchTF.getText().toString());
        }
        else if (v == createNewListBtn)
        {
            // Adds an untitled list and saves it at once, then extends the cached range by one so
            // the new row counts as an observing list for delete, move and isEnabled. It then
            // scrolls to the last row, the create button.
            ObservingListsMgr.createObservingListNamed("Untitled List", null);
            ObservingListsMgr.saveObservingLists();
            endOfObservingLists++;
            listAdapter.notifyDataSetChanged();
            mainList.invalidateViews();
            mainList.smoothScrollToPosition(listAdapter.getCount() - 1);
        }
        else if (v == editBtn)
        {
            // While editing, search and create are disabled. The observing-list heading is
            // scrolled to the top: with 10 common lists it is row 11, or row 12 with Advanced
            // Search.
            boolean editing = editBtn.isChecked();
            editableList.setEditing(editing);
            createNewListBtn.setEnabled(!editing);
            searchBtn.setEnabled(!editing);
            searchTF.setEnabled(!editing);
            if (editing)
            {
                int listLength = titlesOfLists.length;
                int i = (doesAdvancedSearch) ? listLength + 2:listLength + 1;
                mainList.smoothScrollToPositionFromTop(i, 0);
            }
        }
    }

    @Override
    public BaseAdapter getListAdapter()
    {
        return listAdapter;
    }

    @Override
    public boolean deleteItem(final int position)
    {
        // Only observing-list rows can be deleted; other positions do nothing. It returns false in
        // every case, since the removal itself happens later in the dialog callback, which reports
        // it through deletedItemAt.
        if (position >= startOfObservingLists && position < endOfObservingLists)
        {
            // Converts the row to a list index, kept final for the dialog callback: with
            // startOfObservingLists 13, row 15 is list 2.
            final int listIndex = position - startOfObservingLists;

            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int whichBtn)
                {
                    if (whichBtn == DialogInterface.BUTTON_POSITIVE)
                    {
                        // Do delete
                        ObservingListsMgr.deleteObservingListAt(listIndex);
                        // Marks the lists for saving in onPause and shrinks the cached range by
                        // one, so isEnabled and later edits stop treating the vacated last row as
                        // a list.
                        observingListsChanged = true;
                        endOfObservingLists--;
                        editableList.deletedItemAt(startOfObservingLists + listIndex);
                    }
                }
            };

            String msg = String.format("Are you sure you want to delete this observing list?");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Delete Observing List");
            builder.setMessage(msg);
            builder.setPositiveButton("Delete", listener);
            builder.setNegativeButton("Cancel", listener);
            AlertDialog dialog = builder.create();
            dialog.show();
            Utility.colorizeDialog(dialog);
        }
        return false;
    }

    @Override
    public boolean listItemMoveUp(int position)
    {
        boolean moved = false;
        // The first observing list cannot move up, so i-1 never drops below 0. Removing then
        // reinserting swaps neighbours: [A,B,C] with i=1 becomes [B,A,C].
        if (position >= startOfObservingLists+1 && position < endOfObservingLists)
        {
            // it's one of the observing lists
            // move it up by one
            int i = position - startOfObservingLists;
            ObservingListInfo info = observingLists.get(i);
            observingLists.remove(i);
            observingLists.add(i-1, info);
            moved = true;
            observingListsChanged = true;
        }
        return moved;
    }

    @Override
    public boolean listItemMoveDown(int position)
    {
        boolean moved = false;
        // The last observing list cannot move down, which keeps i+1 inside the list.
        if (position >= startOfObservingLists && position < endOfObservingLists-1)
        {
            // it's one of the observing lists
            // move it down by one
            int i = position - startOfObservingLists;
            ObservingListInfo info = observingLists.get(i);
            observingLists.remove(i);
            observingLists.add(i+1, info);
            moved = true;
            observingListsChanged = true;
        }
        return moved;
    }

    private class SearchListAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            int count;
            if (CommonActivity.SKY_SAFARI_LITE || CommonActivity.SKY_PORTAL || CommonActivity.STARRY_NIGHT_EDU)
            {
                // The Lite version gets the common object lists, preceded by a section heading,
                // and no Observing Lists at all
                count = titlesOfLists.length + 1;   // extra row for section heading
            }
            else
            {
                // The Plus version gets the common object lists, preceded by a section heading,
                // plus an "Advanced Search" row, and then followed by a section heading and
                // all the observation lists, if any, followed by a "Create New Observation List"
                count = titlesOfLists.length + 2      // 2 extra rows for section heading and advanced search
                    + 1 + observingLists.size()  // one extra row for section heading
                    + ((createNewListBtn != null) ? 1 : 0);    // add an option to create new observing list
            }
            // For example, 10 common lists, 3 observing lists and a create button give 10+2+1+3+1
            // = 17 rows.
            return count;
        }

        @Override
        public Object getItem(int pos)
        {
            // No item objects are kept; click handling works from positions alone.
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

            // Shifts the position so 0 is always the common-list heading, whichever build this is;
            // the Advanced Search row becomes -1.
            if (doesAdvancedSearch)
            {
                pos--;
            }

            LayoutInflater inflater = getLayoutInflater();

            int listLength = titlesOfLists.length;
            int i;

            if (pos < 0)
            {
                // convertView is ignored, so each call inflates a fresh row.
                view = inflater.inflate(R.layout.simple_disclosure_row, null, true);
                TextView mainTextView = (TextView)view.findViewById(R.id.simpleDisclosureRow_mainText);
                mainTextView.setText("Advanced Search");
            }
            else if (pos == 0)
            {
                view = inflater.inflate(R.layout.list_section_heading, null, true);
                TextView mainTextView = (TextView)view.findViewById(R.id.listSection_mainText);
                mainTextView.setText("Common Object Lists");
            }
            else if (pos < (1 + listLength))
            {
                view = inflater.inflate(R.layout.simple_disclosure_row, null, true);
                TextView mainTextView = (TextView)view.findViewById(R.id.simpleDisclosureRow_mainText);
                mainTextView.setText(titlesOfLists[pos-1]);
            }
            else if (pos == (1 + listLength))
            {
                view = inflater.inflate(R.layout.list_section_heading, null, true);
                TextView mainTextView = (TextView)view.findViewById(R.id.listSection_mainText);
                mainTextView.setText("Custom Observing Lists");
            }
            else if (pos < (1 + listLength + 1 + observingLists.size()))
            {
                view = inflater.inflate(R.layout.observing_lists_row, null, true);
                if (SkySafariActivity.isNightVision())
                {
                    view.setBackgroundResource(R.drawable.selected_bkg_night);
                }
                TextView mainTextView = (TextView)view.findViewById(R.id.observingListsRow_mainText);
                TextView numObjects = (TextView)view.findViewById(R.id.observingListsRow_numObjects);
                // pos-L-2 turns the shifted position into a list index: with 10 common lists,
                // shifted position 12 is observing list 0.
                i = (pos-1) - listLength - 1;
                ObservingListInfo info = observingLists.get(i);
                mainTextView.setText(info.name);
                numObjects.setText(info.numObjects + " Objects");
            }
            else
            {
                // Item is the 'Create New Observing List' button
                view = createNewListBtn;
            }

            // Every row, the shared create button included, is recoloured on each call.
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
            // IGNORE_ITEM_VIEW_TYPE tells the ListView not to recycle these rows, so the single
            // create button is never passed back as convertView for another position.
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
            // Reported non-empty, since at least the common-list heading row is always present.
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
            boolean enabled = true;
            // While editing, only rows inside the cached observing-list range can be tapped;
            // otherwise every row except the two section headings can.
            if (editableList.isEditing())
            {
                // All the observing lists are enabled
                // Everything else is disabled
                if (position < startOfObservingLists || position >= endOfObservingLists)
                {
                    enabled = false;
                }
            }
            else
            {
                if (doesAdvancedSearch)
                {
                    position--;
                }

                // After the shift, 0 is the common heading and L+1 the observing heading, matching
                // getView.
                if (position == 0 || position == titlesOfLists.length + 1)
                {
                    // It's one of the section headers
                    enabled = false;
                }
            }
            return enabled;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer)
        {
            super.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer)
        {
            super.unregisterDataSetObserver(observer);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Make sure the observing lists are up-to-date
        listAdapter.notifyDataSetChanged();
        mainList.invalidateViews();

        // Without Advanced Search the common heading is row 0, the lists are rows 1..L and the
        // observing heading is L+1, so observing lists start at L+2. With 10 common lists and 3
        // observing lists the range is 12 to 15, shifted to 13 to 16 below.
        startOfObservingLists = titlesOfLists.length + 1 + 1;
        endOfObservingLists = titlesOfLists.length + 1 + 1 + observingLists.size();

        if (doesAdvancedSearch)
        {
            startOfObservingLists++;
            endOfObservingLists++;
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        justCreated = false;

        // Remember the scroll position
        SkySafariActivity.lastSearchVisiblePos = mainList.getFirstVisiblePosition();
        View vw = mainList.getChildAt(0);
        // Stores the pixel offset of the top row, or 0 when no row is shown; onCreate passes both
        // values to setSelectionFromTop.
        SkySafariActivity.lastSearchTop = (vw == null) ? 0 : vw.getTop();

        // Saves once when leaving, rather than after each edit.
        if (observingListsChanged)
        {
            ObservingListsMgr.saveObservingLists();
        }
    }

    // Handle click on item in list
    @Override
    public void onItemClick(AdapterView<?> adapter, View v, int pos, long id)
    {
        // Subtracts the heading row, and the Advanced Search row below it, so listNum indexes
        // titlesOfLists. Headings are disabled by isEnabled and send no click; otherwise the
        // common heading would also map to -1 and open Advanced Search.
        int listNum = pos - 1;

        if (doesAdvancedSearch)
        {
            listNum--;
        }

        if (listNum < 0)
        {
            Intent intent = new Intent(getBaseContext(), AdvancedSearchActivity.class);
            startActivity(intent);
        }
        else if (listNum < titlesOfLists.length)
        {
            // Settings are reread from the defaults on every tap and passed to getList.
            settings = new Settings(this, false);
            settings.readFromDefaults();

            // One of the common object lists
            String title = titlesOfLists[listNum];
            ObjectList data = ObjectListMgr.getList(title, settings);
            // An empty list is not opened; a toast says so instead.
            if (data.count != 0)
            {
                Intent intent = new Intent(getBaseContext(), ObjectListActivity.class);
                intent.putExtra("ObjectList", data);
                intent.putExtra(SEARCH_ROW, listNum);
                intent.putExtra("ShowSettings", true);
                startActivity(intent);
            }
            else
            {
                Toast t = Toast.makeText(this, "No objects found to display", Toast.LENGTH_SHORT);
                t.show();
            }
        }
        else if (listNum < (titlesOfLists.length + 1 + observingLists.size()))
        {
            // One of the observing lists
            Intent intent = new Intent(getBaseContext(), ObservingListActivity.class);
            // listNum L is the observing heading, so L+1 is list 0: with 10 common lists, listNum
            // 11 opens observing list 0. The create row maps one past this branch and falls
            // through every case.
            intent.putExtra(ObservingListActivity.LIST_INDEX_KEY, listNum - titlesOfLists.length - 1);
            intent.putExtra(SEARCH_ROW, listNum - titlesOfLists.length - 1);
            startActivity(intent);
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
            // Duplicates are allowed and the filters are cleared, so no leftover filter narrows
            // the search. Matches fill the array from getSkyObjectIDs, up to MAX_OBJECT_IDS, and
            // only its first n entries are sorted.
            SkyDatabase.setFindDuplicates(true);
            SkyDatabase.clearAllFilters();
            SkyObjectID[] ids = ObjectListMgr.getSkyObjectIDs();
            int n = SkyDatabase.findSkyObjects(text, ids, ObjectListMgr.MAX_OBJECT_IDS);
            SkyChart.sortSearchResults(ids, n, SkyDatabase.kSortByNumberThenName);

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
                // The list holds the whole array; count limits it to the n matches.
                list.skyObjectIDs = ids;
                list.count = n;
                list.title = "Search Results";
                list.indexed = false;    // means there's no index to the list
                list.showCommonName = true;

                Intent intent = new Intent(getBaseContext(), ObjectListActivity.class);
                intent.putExtra("ObjectList", list);
                intent.putExtra("HideHighlight", true);
                intent.putExtra("ShowSettings", false);
                startActivity(intent);
            }
        }
    }

    private void showObjectInfo(SkyObjectID skyID)
    {
        // The intent carries no extras, so the selection stored in the chart and the defaults here
        // is what identifies the object.
        SkyChart.setSelectedObject(skyID);
        Settings.updateSelectedObjectInDefaults();
        Intent intent = new Intent(getBaseContext(), ObjectInfoActivity.class);
        startActivity(intent);
    }
}
