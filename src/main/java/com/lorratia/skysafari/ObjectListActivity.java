/*
 * Lists the objects of an ObjectList passed in as a parcel, with an optional settings row on top
 * and, in some editions, a closing button that saves the objects as an observing list. Tapping the
 * settings row starts ListSettingsActivity for a result. onActivityResult stores the new sort
 * type, and onResume re-sorts through SkyChart only when it differs from originalSortType,
 * persisting it through a Settings setter named by the list. The scroll position is saved per
 * search row in onPause and restored in onCreate.
 */
package com.lorratia.skysafari;

import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class ObjectListActivity extends CustomTitleActivity
					   implements AdapterView.OnItemClickListener, View.OnClickListener, Constants {
	public static final String OBJECT_LIST = "ObjectList";
	public static final String SHOW_SETTINGS = "ShowSettings";
	public static final String SHOW_COMMON_NAME = "ShowCommonName";
	public static final String INDEXED_FLAG = "IndexedFlag";
	public static final String HIDE_HIGHLIGHT = "HideHighlight";
	public static ObjectList initialObjectList;

	ObjectList objectList;
	int searchRow;
	String title;
	boolean hasSettings;
	int numObjects;
	/**
	 * These are the same arrays objectList holds, not copies, so the in-place sort also reorders
	 * what the adapter reads.
	 */
	SkyObjectID[] objectIDs;
	double[] objectTimes;
	boolean showCommonName;
	boolean indexed;
	/**
	 * The sort type the list was last drawn with; onResume compares it with objectList.sortType to
	 * detect a change.
	 */
	int originalSortType;

	ListView mainList;
	View settingsRowView;
	Button makeObservingListBtn;
	ObjectListAdapter listAdapter;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Bundle extras = getIntent().getExtras();

		objectList = extras.getParcelable(OBJECT_LIST);
		searchRow = extras.getInt("SearchRow");
		hasSettings = extras.getBoolean(SHOW_SETTINGS);
		this.numObjects = objectList.count;
		this.objectIDs = objectList.skyObjectIDs;
		this.objectTimes = objectList.objectTimes;
		this.title = objectList.title;
		this.indexed = objectList.indexed;
		showCommonName = objectList.showCommonName;
		originalSortType = objectList.sortType;

		setTitle(title);

		setContentView(R.layout.object_list);

		// Editions outside these four, and history lists below, never get the settings row.
		if (!(SKY_SAFARI_PLUS || SKY_SAFARI_PRO || STAR_SEEK || STELLA_ACCESS)) {
			hasSettings = false;
		}

		if(objectList.isHistory) {
			hasSettings = false;
		}

		mainList = ((ListView)findViewById(R.id.objectList_mainList));

		if (numObjects > 100) {
			mainList.setFastScrollEnabled(true);
		}

		mainList.setOnItemClickListener(this);
		listAdapter = new ObjectListAdapter();
		mainList.setAdapter(listAdapter);
		Utility.removeOverscroll(mainList);

		LayoutInflater inflater = getLayoutInflater();

		settingsRowView = inflater.inflate(R.layout.object_list_row_settings, null, true);
		adjustSettingsRowView();

		Utility.colorize(settingsRowView, true, false);
		Utility.colorize(mainList.getRootView(), true, false);
		// Restores the first visible row and its pixel offset, as saved by onPause for this search
		// row.
		mainList.setSelectionFromTop(SkySafariActivity.getLastSubSearchVisiblePos(searchRow, kListTypeBuiltInList), SkySafariActivity.getLastSubSearchTop(searchRow, kListTypeBuiltInList));
	}

	private void adjustSettingsRowView() {
		TextView mainTextView = ((TextView)settingsRowView.findViewById(R.id.objectList_settingsRow_mainText));
		TextView subTextView = ((TextView)settingsRowView.findViewById(R.id.objectList_settingsRow_subText));

		mainTextView.setText("List Settings");
		String subTextStr = "Sorted by " + ListSettingsActivity.stringForSortType(objectList.sortType);

		subTextView.setText(subTextStr);
	}

	//called when the user taps the "Make Into Observing List" button
	@Override
	public void onClick(final View v) {
		if (v == makeObservingListBtn) {
			ObservingList observingList = new ObservingList();
			observingList.sortType = objectList.sortType;
			observingList.list = new ArrayList<SkyObjectID>();

			// Objects are copied in their current order, so a re-sorted list is saved as it is
			// shown.
			for (int i = 0; i < numObjects; i++) {
				observingList.list.add(objectIDs[i]);
			}

			ObservingListsMgr.createObservingListNamed(title, observingList);
			ObservingListsMgr.saveObservingLists();

			String msg = String.format("The observing list \"%s\" has been succesfully created.  You can find it under \"Custom Observing Lists\" in the Search view.", observingList.title);
			Utility.showAlert(this, "Observing List Created", msg, null);
		}
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, int position, final long id) {
		if (hasSettings) {
			// Adapter positions include the settings row, so shifting by one turns it into -1 and
			// object rows start at 0: with settings on, position 3 opens objectIDs[2].
			position--;
		}

		if(position < 0) {
			// Records the sort type before leaving, so onResume can tell whether
			// ListSettingsActivity changed it.
			originalSortType = objectList.sortType;
			Intent intent = new Intent (getBaseContext(), ListSettingsActivity.class);
			intent.putExtra(OBJECT_LIST, objectList);
			intent.putExtra("ListTitle", title);
			startActivityForResult(intent, 1);
		} else {
			SkyChart.setSelectedObject(objectIDs[position]);
			Settings.updateSelectedObjectInDefaults();
			Intent intent = new Intent (getBaseContext(), ObjectInfoActivity.class);
			startActivity(intent);
		}
	}

	// onActivityResult is called before onResume!
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == 1 && data.hasExtra("SortType")) {
			objectList.sortType = data.getIntExtra("SortType", 0);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		SkySafariActivity.setLastSubSearchVisiblePos(searchRow, mainList.getFirstVisiblePosition(), kListTypeBuiltInList);

		View v =  mainList.getChildAt(0);
    	// Saving the child's offset along with its position lets the list return to the exact
    	// pixel scroll and not just the row; an empty list saves 0.
    	int top = (v == null) ? 0 : v.getTop();

    	SkySafariActivity.setLastSubSearchTop(searchRow, top, kListTypeBuiltInList);
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Runs after onActivityResult, so a sort type changed in settings is applied here;
		// originalSortType is then reset so the next resume does not sort again.
		if(objectList.sortType != originalSortType) {
			sortObjectList();
			listAdapter.notifyDataSetChanged();
			// Needed because registerDataSetObserver discards observers, so notifyDataSetChanged
			// alone never reaches the ListView.
			mainList.invalidateViews();
			adjustSettingsRowView();
			originalSortType = objectList.sortType;
		}
	}

	private void sortObjectList() {
		int sortType = objectList.sortType;
		// A fresh Settings is read from the stored defaults, updated by the named setter and saved
		// back at the end.
		Settings settings = new Settings(this, false);
		settings.readFromDefaults();

		try
		{
		    Class<?> settingsClass = settings.getClass();
		    Method m = settingsClass.getMethod(objectList.settingsSortTypeMethodName, new Class[] { int.class });
		    // Any reflection failure is only printed; the sort below still runs, but the stored
		    // sort type does not change.
		    m.invoke(settings, objectList.sortType);
		}
		catch (NoSuchMethodException e) // No such method
		{
			System.out.println("Could not look up Settings method: " + objectList.settingsSortTypeMethodName);
		}
		catch (IllegalArgumentException e) // Invalid argument
		{
			System.out.println("IllegalArgumentException invoking settingsSortTypeMethod");
		}
		catch (IllegalAccessException e) // Lacked privileges
		{
			System.out.println("IllegalAccessException invoking settingsSortTypeMethod");
		}
		catch (InvocationTargetException e) // The invoked method threw an exception
		{
			System.out.println("InvocationTargetException invoking settingsSortTypeMethod");
		}

		// Only an RA sort of the tonight's best list gives the native sort the sun's RA, after
		// computing its rise and set times at the -18 degree twilight altitude; every other sort
		// gets 0.
		if (sortType == SkyDatabase.kSortByRA && objectList.settingsSortTypeMethodName.equals("setTonightsBestSort")) {
			Planet sun = SkyDatabase.getPlanet(0, SkyChart.getCSkyChartPtr());

			SkyChart.computeObjectRiseSetTime(sun.cSkyObjectPtr, (short)-1, AstroLib.DEG_TO_RAD(-18.0));
			SkyChart.computeObjectRiseSetTime(sun.cSkyObjectPtr, (short)1, AstroLib.DEG_TO_RAD(-18.0));

			MutableDouble raObj = new MutableDouble();
			MutableDouble decObj = new MutableDouble();

	        if (SkyChart.getObjectCoordinates(sun.cSkyObjectPtr, 0, raObj, decObj)) {
			    SkyChart.setGSunRA(raObj.value);
	        }
		} else {
		    SkyChart.setGSunRA(0);
		}

		SkyObjectID[] unsortedIDs = null;
		// IDs are copied before the in-place sort only when times exist, because the copy is
		// needed to move each time along with its object.
		if (objectTimes != null) {
			unsortedIDs = objectList.skyObjectIDs.clone();
		}

		SkyChart.sortSearchResults(objectList.skyObjectIDs, objectList.count, objectList.sortType);
		// Reset after sorting so the sun's RA does not carry into later sorts.
		SkyChart.setGSunRA(0);

		if (unsortedIDs != null) {
			reorderObjectTimes(unsortedIDs);
		}

		if (settings != null) {
			settings.saveToDefaults();
		}
	}

	/**
	 * Moves each time in objectTimes to the position its object now has in the sorted ID array.
	 */
	private void reorderObjectTimes(SkyObjectID[] unsortedIDs) {
		double[] unsortedTimes = objectTimes.clone();
		// Marks original slots that are already matched, so duplicate IDs take distinct times in
		// their original relative order.
		boolean[] used = new boolean[numObjects];

		for (int i = 0; i < numObjects; i++) {
			for (int j = 0; j < numObjects; j++) {
				// Example: unsorted [A, B] with times [t1, t2], sorted to [B, A]; i = 0 matches j
				// = 1 and takes t2, and i = 1 matches j = 0 and takes t1.
				if (!used[j] && unsortedIDs[j].equals(objectIDs[i])) {
					used[j] = true;
					objectTimes[i] = unsortedTimes[j];
					break;
				}
			}
		}
	}

	private class ObjectListAdapter extends BaseAdapter {

		/**
		 * One view type with IGNORE_ITEM_VIEW_TYPE keeps the ListView from recycling rows, so the
		 * shared settings row and the button are never passed back as convertView.
		 */
		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public int getItemViewType(int position) {
			return IGNORE_ITEM_VIEW_TYPE;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public int getCount() {
			// Example: 5 objects with settings on and not a history list give 7 rows, with
			// settings at 0, objects at 1 to 5 and the button at 6.
			int count = numObjects;

			if(!SKY_SAFARI_LITE && !SKY_PORTAL && !IS_SAT_APP) {
				if(hasSettings) {
					count++;
				}

				if(!objectList.isHistory) {
					count++;
				}
			}

			return count;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(hasSettings) {
				position--;
			}

			View rowView;

			// Negative means the settings row, a single view inflated in onCreate and reused;
			// positions past the objects get the button.
			if(position < 0) {
				rowView = settingsRowView;
			} else if (position < numObjects) {
				LayoutInflater inflater = getLayoutInflater();
				rowView = inflater.inflate(R.layout.object_list_row, null, true);

				TextView mainTextView = ((TextView)rowView.findViewById(R.id.objectListRow_mainText));
				TextView subTextView = ((TextView)rowView.findViewById(R.id.objectListRow_subText));
				String mainTextStr = SkyObject.nameForObject(SkyChart.getCSkyChartPtr(), objectIDs[position], showCommonName);
				String subTextStr[] = new String[1];
				boolean getMagnitude = CommonActivity.IS_SAT_APP;
				boolean isVisible = SkyChart.getSkyObjectDescription(objectIDs[position], subTextStr, getMagnitude, false, false);

				if(!isVisible) {
					((TextView)rowView.findViewById(R.id.objectListRow_mainText)).setEnabled(false);
					((TextView)rowView.findViewById(R.id.objectListRow_subText)).setTextColor(getResources().getColor(R.color.disabled_subtext));
				}

				mainTextView.setText(mainTextStr);

				// When times exist, the time at the same index, formatted as a local date and
				// time, replaces the description.
				if (objectTimes == null) {
					subTextView.setText(subTextStr[0]);
				} else {
					String formatString = "Visible at %I:%M %p on %a %b %d";
					subTextView.setText(SkyChart.formatLocalDateTime(formatString, objectTimes[position]));
				}
			} else {
				makeObservingListBtn = new Button(ObjectListActivity.this);
				Drawable d = getResources().getDrawable(R.drawable.btn);
				makeObservingListBtn.setBackgroundDrawable(d);
				makeObservingListBtn.setText("Make Into Observing List");
				makeObservingListBtn.setTextColor(Color.WHITE);
				makeObservingListBtn.setOnClickListener(ObjectListActivity.this);
				rowView = makeObservingListBtn;
			}

			if(position >= 0) {
				Utility.colorize(rowView, true, false);
			}
			return rowView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isEmpty() {
			return numObjects == 0;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
		}
	}
}
