/*
 * Lists the known observing lists, one row each with its name and stored object count, so the user
 * can pick one. onCreate asks ObservingListsMgr to scan for lists before fetching them, and keeps
 * the soft keyboard hidden. A tap passes the row to ObservingListsMgr.observingListPicked, and the
 * activity finishes when that returns true.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class ObservingListPickerActivity extends CustomTitleActivity implements AdapterView.OnItemClickListener {

	ArrayList<ObservingListInfo> observingLists;
	ListView mainList;
	ObservingListAdapter listAdapter;
	public static final String INDEX_KEY = "Index";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Scanning comes before getObservingLists, which supplies every row the adapter draws.
		ObservingListsMgr.scanForObservingLists();
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.observing_list_picker);
		observingLists = ObservingListsMgr.getObservingLists();
		mainList = (ListView) findViewById(R.id.observingListPicker_mainList);
		mainList.setOnItemClickListener(this);

		listAdapter = new ObservingListAdapter(); 
		mainList.setAdapter(listAdapter);
		Utility.removeOverscroll(mainList);
		Utility.colorize(mainList.getRootView(), true, false);
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	public void onItemClick(AdapterView<?> list, View view, int row, long id) {
		// With no header row, the tapped row is the index into observingLists.
		if (ObservingListsMgr.observingListPicked(row, this)) finish();
	}

	private class ObservingListAdapter extends BaseAdapter {
		/**
		 * Observer registration is ignored; the adapter reads observingLists directly on each
		 * call, with the count taken from its size.
		 */
		public void registerDataSetObserver(DataSetObserver arg0) {}
		public void unregisterDataSetObserver(DataSetObserver arg0) {}
		public boolean isEnabled(int position) { return true; }
		/**
		 * Reports non-empty even when there are no lists.
		 */
		public boolean isEmpty() { return false; }
		public boolean areAllItemsEnabled() { return true; }
		public long getItemId(int position) { return position; }
		public boolean hasStableIds() { return false; }
		public int getItemViewType(int position) { return IGNORE_ITEM_VIEW_TYPE; }
		public int getViewTypeCount() { return 1; }
		public int getCount() { return observingLists.size(); }
		public Object getItem(int position) { return null; }

		/**
		 * Each row is inflated fresh with the disclosure arrow hidden; the count text, such as "3
		 * Objects", comes from the entry's stored numObjects and not from reading the list file.
		 */
		public View getView(int position, View v, ViewGroup parent) {

			LayoutInflater inflater = getLayoutInflater();
			v = inflater.inflate(R.layout.observing_lists_row, null, true);

			TextView mainTextView = (TextView)v.findViewById(R.id.observingListsRow_mainText);
			TextView numObjectsView = (TextView)v.findViewById(R.id.observingListsRow_numObjects);
			ImageView disclosure = (ImageView) v.findViewById(R.id.observingListsRow_disclosure);

			ObservingListInfo info = observingLists.get(position);
			mainTextView.setText(info.name);
			numObjectsView.setText(info.numObjects + " Objects");
			disclosure.setVisibility(View.GONE);

			Utility.colorize(v, true, false);
			return v;
		}

	}

}
