/*
 * Shows one saved observing list for viewing and editing. On create it takes the list's entry from
 * ObservingListsMgr, reads the list file and feeds the objects to a custom adapter that may put a
 * "List Settings" row first. Tapping the settings row opens ListSettingsActivity for a result, and
 * onResume applies the sort type it returns; tapping an object offers info or observation editing,
 * and coming back from editing rereads the file. Reordering and deletion arrive through
 * EditableListListener callbacks, while name edits set textHasChanged. onPause saves the scroll
 * position for searchRow, renames the list file to match a new name and writes pending list
 * changes.
 */
package com.lorratia.skysafari;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class ObservingListActivity extends CustomTitleActivity 
  implements AdapterView.OnItemClickListener, View.OnClickListener, TextWatcher,
EditableListListener {

	EditableListView editableList;
	ListView mainList;
	ObjectListAdapter listAdapter;
	/**
	 * Passed to SkyObject.nameForObject for both row text and dialog titles.
	 */
	boolean showCommonName = true;
	ArrayList<ObservingListInfo> observingLists;
	int listIndex;
	View settingsRowView;
	ObservingListInfo info;
	EditText nameTF;
	TextView addHint;
	/**
	 * Cached size of observingList.list that drives getCount, the empty-list hint and hasSettings;
	 * it is refreshed after each removal or reread.
	 */
	int numObjects;
	boolean textHasChanged;
	boolean listHasChanged;
	ObservingList observingList;
	/**
	 * Sort type at the last time it was applied; onResume compares the current sort type against
	 * it to detect a change made in ListSettingsActivity.
	 */
	int originalSortType;
	Button emailBtn;
	/**
	 * Set when ObservationEditActivity is launched, so onResume rereads the list file and picks up
	 * edits saved there.
	 */
	boolean editingObject;
	int searchRow;
	/**
	 * True when a settings row takes adapter position 0, which shifts every object position by
	 * one; it is recomputed in onResume and deleteItem.
	 */
	boolean hasSettings;
	public static String LIST_INDEX_KEY = "ListIndex";

	private class ObjectListAdapter extends BaseAdapter {
		/**
		 * Observer registration is ignored, so notifyDataSetChanged reaches no ListView observer;
		 * callers therefore also call invalidateViews to redraw.
		 */
		public void registerDataSetObserver(DataSetObserver arg0) {}

		public void unregisterDataSetObserver(DataSetObserver arg0) {}

		public boolean isEnabled(int position) {
			// While editing, the settings row is disabled: with hasSettings, position 0 maps to
			// -1. Outside editing every row is enabled.
			return editableList.isEditing() ? (hasSettings ? position - 1 :position) >= 0 : true; 
		}

		public boolean isEmpty() {
			return numObjects == 0; 
		}

		public boolean areAllItemsEnabled() {
			return false;
		}

		public long getItemId(int position) {
			return position;
		}

		public boolean hasStableIds() {
			return false;
		}

		public View getView(int position, View v, ViewGroup parent) {

			// Converts the adapter position to a list index: with a settings row, position 3 maps
			// to object 2, and position 0 maps to -1, which returns the shared settingsRowView.
			if (hasSettings) position--;
			if (position < 0) return settingsRowView;
			LayoutInflater inflater = getLayoutInflater();
			// A fresh row is inflated on each call and the recycled view is ignored, so disabled
			// text or a hidden checkmark from another object can't carry over.
			v = inflater.inflate(R.layout.observing_list_row, null, true);
			if (SkySafariActivity.isNightVision()) 
				v.setBackgroundResource(R.drawable.selected_bkg_night);
			
			TextView mainTextView = (TextView)v.findViewById(R.id.observingListRow_mainText);
			TextView subTextView = (TextView)v.findViewById(R.id.observingListRow_subText);

			String[] descriptions = new String[1];
			SkyObjectID skyObjectID = observingList.list.get(position);
			// Fills descriptions[0] with the subtitle and returns visibility; for objects that
			// aren't visible, the main text is greyed.
			boolean visible = SkyChart.getSkyObjectDescription(skyObjectID, descriptions);
			String name = SkyObject.nameForObject(SkyChart.getCSkyChartPtr(), skyObjectID, showCommonName);

			mainTextView.setText(name);
			if (!visible)
				mainTextView.setEnabled(false);
			subTextView.setText(descriptions[0]);

			// A zero jdObserved hides the checkmark; any other value leaves it shown.
			if (skyObjectID.jdObserved == 0.0) {
				ImageView ckMark = (ImageView) v.findViewById(R.id.observingListRow_checkmark);
				ckMark.setVisibility(View.INVISIBLE);
			}
			Utility.colorize(v, true, false);

			return v;
		}

		public int getItemViewType(int position) {
			return IGNORE_ITEM_VIEW_TYPE;
		}

		public int getViewTypeCount() {
			return 1;
		}

		public int getCount() {
			// One extra row for the settings entry.
			return hasSettings ? numObjects + 1 : numObjects;
		}

		public Object getItem(int position) {
			return null;
		}

	}

	/**
	 * The subtitle combines highlight state and sort name: highlighted with a sort name gives
	 * "Highlighted, Sorted by " plus the name, while no sort name and no highlight leave it blank.
	 */
	private void adjustSettingsRowView() {
		TextView mainTextView = (TextView)settingsRowView.findViewById(R.id.objectList_settingsRow_mainText);
		TextView subTextView = (TextView)settingsRowView.findViewById(R.id.objectList_settingsRow_subText);
		mainTextView.setText("List Settings");
		boolean highlit = SkySafariActivity.isListHighlighted(observingList.filename);
		String sortStr = ListSettingsActivity.stringForSortType(observingList.sortType);
		if (sortStr.length() > 0) {
			String prefix = highlit ? "Highlighted, " : "";
			subTextView.setText(prefix + "Sorted by " + sortStr);
		} else subTextView.setText(highlit ? "Highlighted" : "");
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.observing_list);

		Bundle extras = getIntent().getExtras();
		// The launching intent must carry extras: LIST_INDEX_KEY selects the entry in the shared
		// observingLists, and SearchRow keys the saved scroll position (getInt gives 0 when a key
		// is absent).
		listIndex = extras.getInt(LIST_INDEX_KEY);
		searchRow = extras.getInt("SearchRow");

		observingLists = ObservingListsMgr.getObservingLists();
		info = observingLists.get(listIndex);
		observingList = ObservingListsMgr.readObservingList(info.filename, info.name);

		numObjects = observingList.list.size();  
		originalSortType = observingList.sortType;
		// The object count kept in the entry is resynced from the file, and the list index is
		// saved only when the two differ.
		if (numObjects != info.numObjects) {
			info.numObjects = numObjects;
			ObservingListsMgr.saveObservingLists();
		}

		nameTF = (EditText)findViewById(R.id.observingList_nameTF);
		addHint = (TextView)findViewById(R.id.observingList_addObjectHint);
		editableList = (EditableListView)findViewById(R.id.observingList_editableList);
		mainList = (ListView) editableList.findViewById(R.id.editableList_mainList);
		emailBtn = (Button)findViewById(R.id.observingList_emailBtn);
		editableList.setEditableListListener(this);
		editBtn = getEditButton();
		editBtn.setVisibility(View.VISIBLE);
		editBtn.setOnClickListener(this);

		nameTF.setText(info.name);
		nameTF.addTextChangedListener(this);	
		// Fast scroll is turned on only for lists of more than 100 objects.
		if (numObjects > 100) mainList.setFastScrollEnabled(true);
		mainList.setOnItemClickListener(this);
		editBtn.setOnClickListener(this);
		emailBtn.setOnClickListener(this);

		LayoutInflater inflater = getLayoutInflater();
		settingsRowView = inflater.inflate(R.layout.object_list_row_settings, null, true);
		Utility.colorize(settingsRowView, true, false);

		listAdapter = new ObjectListAdapter(); 
		mainList.setAdapter(listAdapter);
		Utility.removeOverscroll(mainList);
		Utility.colorize(mainList.getRootView(), true, false);
		
		// An empty list starts with focus on the name field.
		if (observingList.list.size() == 0) nameTF.requestFocus();
		// Restores the first visible row and its pixel offset that onPause saved for this
		// searchRow.
		mainList.setSelectionFromTop(
				SkySafariActivity.getLastSubSearchVisiblePos(searchRow, kListTypeObservingList),
				SkySafariActivity.getLastSubSearchTop(searchRow, kListTypeObservingList));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The scroll position is saved as the first visible position plus the top offset of the
		// first child, or 0 when no child exists.
		SkySafariActivity.setLastSubSearchVisiblePos(searchRow, mainList.getFirstVisiblePosition(), kListTypeObservingList);
		View v = mainList.getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SkySafariActivity.setLastSubSearchTop(searchRow, top, kListTypeObservingList);
		// The new name is made file-system safe, given ".skylist" and made unique in the lists
		// directory; the entry's filename changes only if the rename succeeds, otherwise it keeps
		// the old file under the new display name.
		if (textHasChanged) {
			ObservingListInfo info = observingLists.get(listIndex);
			info.name = nameTF.getText().toString();
			String newResourceName = Utility.makeNameFileSystemSafe(info.name);
			newResourceName += ".skylist";
			newResourceName = Utility.makePathUnique(Utility.observingListsDir(), newResourceName);
			File src = new File(Utility.observingListsDir(), info.filename);
			File dst = new File(Utility.observingListsDir(), newResourceName);
			if (src.renameTo(dst)) info.filename = newResourceName;
			ObservingListsMgr.saveObservingLists();
			textHasChanged = false;
		}
		// Reorders and deletions are written here; listHasChanged stays set after the write, so
		// each later pause rewrites the file too.
		if (listHasChanged)
			ObservingListsMgr.writeObservingList(info.filename, observingList);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A sort type set by onActivityResult, which runs before onResume, is applied once here:
		// sort, write, redraw, then rebase originalSortType so it won't sort again.
		if (observingList.sortType != originalSortType) {
			SkyChart.sortObservingList(observingList.list, observingList.list.size(), observingList.sortType);
			ObservingListsMgr.writeObservingList(info.filename, observingList);
			listAdapter.notifyDataSetChanged();
			mainList.invalidateViews();
			originalSortType = observingList.sortType;
		} else if (editingObject) {
			observingList = ObservingListsMgr.readObservingList(info.filename, info.name);
			numObjects = observingList.list.size();  
			listAdapter.notifyDataSetChanged();
			mainList.invalidateViews();
			editingObject = false;
		}
		adjustSettingsRowView();
		addHint.setVisibility((numObjects == 0) ? View.VISIBLE : View.GONE);

		// The settings row appears only for non-empty lists when one of these flags is set.
		hasSettings = (numObjects > 0 && (SKY_SAFARI_PLUS || SKY_SAFARI_PRO || STAR_SEEK || STELLA_ACCESS));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the ListSettingsActivity launch from onItemClick; only the sort type
		// is read back here and applied in onResume.
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				if (data.hasExtra("SortType")) 
					observingList.sortType = data.getIntExtra("SortType", 0);
			}
		}
	}

	/**
	 * Any edit, even one that restores the original text, makes onPause rename the file.
	 */
	public void afterTextChanged(Editable s) { textHasChanged = true; }

	public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}

	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	public void onItemClick(AdapterView<?> l, View v, int initialPos, long id) {
		// A negative index means the settings row was tapped.
		final int index = hasSettings ? initialPos - 1 :initialPos;
		
		if (index < 0) {
			// Snapshots the current sort type so onResume can tell whether the settings screen
			// changed it.
			originalSortType = observingList.sortType;
			Intent intent = new Intent(getBaseContext(), ListSettingsActivity.class);
			intent.putExtra("ObservingList", observingList);
			intent.putExtra("ListTitle", observingList.title);
			startActivityForResult(intent, 1);
		} else {
			// Show Info selects the object and opens ObjectInfoActivity; Edit opens
			// ObservationEditActivity for this list and object index with its delete button
			// hidden, and flags editingObject so the list is reread on return.
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichBtn) {
					Intent intent;
					switch (whichBtn) {
					case DialogInterface.BUTTON_POSITIVE:
						SkyChart.setSelectedObject(observingList.list.get(index));
						Settings.updateSelectedObjectInDefaults();
						intent = new Intent(getBaseContext(), ObjectInfoActivity.class);
						startActivity(intent);
						break;
					case DialogInterface.BUTTON_NEUTRAL:
						intent = new Intent(getBaseContext(), ObservationEditActivity.class);
						intent.putExtra(ObservationEditActivity.LIST_INDEX_KEY, listIndex);
						intent.putExtra(ObservationEditActivity.OBJECT_INDEX_KEY, index);
						intent.putExtra(ObservationEditActivity.HIDE_DELETE_BTN_KEY, true);
						startActivity(intent);
						editingObject = true;
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						break;
					}
				}
			};
			String[] descriptions = new String[1];
			SkyObjectID skyObjectID = observingList.list.get(index);
			SkyChart.getSkyObjectDescription(skyObjectID, descriptions);
			String name = SkyObject.nameForObject(SkyChart.getCSkyChartPtr(), skyObjectID, showCommonName);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(name);
			builder.setMessage(descriptions[0]);
			builder.setPositiveButton("Show Info", listener);
			builder.setNeutralButton("Edit", listener);
			builder.setNegativeButton("Cancel", listener);
			AlertDialog dialog = builder.create();
			dialog.show();
			Utility.colorizeDialog(dialog);
			// Button colours are set after show(), once getButton returns the created buttons.
			if (SkySafariActivity.isNightVision()) {
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK);
				dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
				dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(Color.BLACK);
			}
		}
	}

	public void onClick(View v) {
		if (v == emailBtn) {
			// The export file is named from the stored info.name, while the subject uses the name
			// field's current text; the chooser opens only if the file was written.
			File out = new File(getExternalCacheDir(), info.name + ".skylist");
			ObservingList.saveObservingListToCSettingsFile(observingList, out);

			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);  
			emailIntent.setType("application/x-skysafari_list");
			String subject = String.format("SkySafari List: %s",nameTF.getText().toString());
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Open the .skylist item below to import it into SkySafari.");

			if (out.exists()) {
				Uri uri = Uri.fromFile(out);
				emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
				startActivity(Intent.createChooser(emailIntent, "Send Settings..."));
			}
		} else if (v == editBtn) { 
			// The edit toggle sets editing mode, and focus moves to the name field while editing,
			// back to the list otherwise.
			boolean editing = editBtn.isChecked();
			editableList.setEditing(editing);
			if (editing)
				nameTF.requestFocus();
			else editableList.requestFocus();
		}
	}

	@Override
	public boolean deleteItem(int position) {
		// Deletion is saved at once to both the list file and the list index, and the result is
		// true in every case.
		int index = hasSettings ? position - 1 : position;
		observingList.list.remove(index);
		numObjects = observingList.list.size();
		info.numObjects = numObjects;
		ObservingListsMgr.writeObservingList(info.filename, observingList);
		ObservingListsMgr.saveObservingLists();
		adjustSettingsRowView();
		addHint.setVisibility((numObjects == 0) ? View.VISIBLE : View.GONE);
		hasSettings = (numObjects > 0 && (SKY_SAFARI_PLUS || SKY_SAFARI_PRO || STAR_SEEK || STELLA_ACCESS));
		
		// If this list is the highlighted one, the stored highlighted-list name is cleared.
		if (SkySafariActivity.isListHighlighted(info.filename)) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(CommonActivity.currentActivity);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("CurrentHighlightedListName", "");
			editor.commit();		
		}
		
		listHasChanged = true;		
		return true;
	}

	@Override
	public boolean listItemMoveDown(int position) {
		int index = hasSettings ? position - 1 : position;
		boolean moved = false;
		// The last object can't move down: with 5 objects, index 4 fails the test and false is
		// returned. A manual move resets the sort to none, and the file is written on pause.
		if (index < numObjects - 1) {
			SkyObjectID obs = observingList.list.get(index);
			observingList.list.remove(index); //Erase original object
			observingList.list.add(index + 1, obs);
			observingList.sortType = SkyDatabase.kSortByNone;
			adjustSettingsRowView();
			listHasChanged = true;
			moved = true;
		}
		return moved;
	}

	@Override
	public boolean listItemMoveUp(int position) {
		int index = hasSettings ? position - 1 : position;
		boolean moved = false;
		// Index 0 can't move up; as with moving down, the sort type becomes none and saving waits
		// for onPause.
		if (index > 0) {
			SkyObjectID obs = observingList.list.get(index);
			observingList.list.remove(index); //Erase original object
			observingList.list.add(index - 1, obs);
			observingList.sortType = SkyDatabase.kSortByNone;
			adjustSettingsRowView();
			listHasChanged = true;
			moved = true;
		}
		return moved;
	}

	@Override
	public BaseAdapter getListAdapter() {
		return listAdapter;
	}
}
