/*
 * Lists the saved settings entries and lets the user open, add, delete and reorder them. The list
 * shown is the same ArrayList object that SavedSettingsMgr returned when onCreate ran, so entries
 * the manager adds, or names the edit activity changes, appear here once the adapter is told the
 * data changed. Tapping a row or adding an entry starts SavedSettingsEditActivity with the row's
 * position as INFO_INDEX. The edit toggle switches the EditableListView into its delete and move
 * mode.
 */
package com.lorratia.skysafari;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class SavedSettingsActivity extends CustomTitleActivity 
implements AdapterView.OnItemClickListener, View.OnClickListener, EditableListListener {
        
    Button saveNewButton;
    EditableListView editableList;
    ViewGroup contentView;
    ListView mainList;
    ArrayList<SavedSettingsInfo> savedSettingsList;
    /**
     * Cached entry count, refreshed in onResume and decremented on delete; the move bounds and the
     * adapter's isEmpty read it instead of the live list size.
     */
    int numObjects;  
    SavedSettingsListAdapter arrayAdapter;
    
    //
    // EditableListListener Methods
    //
    
	@Override
	public boolean deleteItem(int index) {
		// Deletes the entry's file, drops it from the list and writes the list back at once; the
		// method returns true even when the file delete fails.
		SavedSettingsInfo info = savedSettingsList.get(index);
		File userDir = Utility.savedSettingsDir();		
		File in = new File(userDir, info.filename);
		in.delete();
		savedSettingsList.remove(index);
		SavedSettingsMgr.saveSavedSettingsList();
        --numObjects;
		return true;
	}

	@Override
	public BaseAdapter getListAdapter() {
		return arrayAdapter;
	}

	/**
	 * Moves the entry down when a later one exists: with numObjects 3, index 1 moves to 2, while
	 * index 2 returns false. The new order reaches storage with the next saveSavedSettingsList
	 * call, because this list is the manager's own object.
	 */
	@Override
	public boolean listItemMoveDown(int index) {
		boolean result = false;
		if(index < numObjects - 1){
			SavedSettingsInfo info = savedSettingsList.get(index);
			savedSettingsList.remove(index);
			savedSettingsList.add(index+1, info);
			result = true;
		}
		return result;
	}

	/**
	 * Moves the entry up: index 0 returns false, and index 2 moves to 1.
	 */
	@Override
	public boolean listItemMoveUp(int index) {
		boolean result = false;
		if(index > 0){
			SavedSettingsInfo info = savedSettingsList.get(index);
			savedSettingsList.remove(index);
			savedSettingsList.add(index-1, info);
			result = true;
		}
		return result;
	}
        
    //
    // Methods
    //
    
	@Override
	public void onClick(View v) {		 
        if(v == saveNewButton){
            // Read the current settings
            Settings settings = new Settings(this, false);
            settings.readFromDefaults();
            
            // Create a saved settings entry
            SavedSettingsMgr.createSavedSettings(settings.generateDefaultName(), settings);
            // Persists the list, now holding the new entry, before the edit screen opens.
            SavedSettingsMgr.saveSavedSettingsList();
                        
            // Update the display
            arrayAdapter.notifyDataSetChanged();
            // createSavedSettings appends to the end of the shared list, so size minus one is the
            // new entry's position: with 3 entries before, it sits at index 3.
            int index = savedSettingsList.size() - 1;

            // Scroll to the new entry
            mainList.smoothScrollToPosition(index);
            
            Intent intent = new Intent(getBaseContext(), SavedSettingsEditActivity.class);
            intent.putExtra(SavedSettingsEditActivity.INFO_INDEX, index);
            startActivity(intent);                	
        } else if (v == editBtn) {
            boolean editing = editBtn.isChecked();
            editableList.setEditing(editing);   
            // Adding is disabled while the list is in edit mode and enabled again when it leaves.
            saveNewButton.setEnabled(editing == false);
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.saved_settings_list);                  
        contentView = (ViewGroup)findViewById(R.id.savedSettings_contentView);
        saveNewButton = (Button)findViewById(R.id.savedSettings_saveNewBtn);
        editableList = (EditableListView)findViewById(R.id.savedSettings_editableList);
        mainList = (ListView)editableList.findViewById(R.id.editableList_mainList);        
        editableList.setEditableListListener(this);
        
        editBtn.setVisibility(View.VISIBLE);
        editBtn.setOnClickListener(this);

        // Holds a reference to the manager's list, not a copy, so every change made here changes
        // the manager's data.
        savedSettingsList = SavedSettingsMgr.getSavedSettingsList();
        
        saveNewButton.setOnClickListener(this);
        arrayAdapter = new SavedSettingsListAdapter();
        mainList.setAdapter(arrayAdapter);
        Utility.removeOverscroll(mainList);
        mainList.setOnItemClickListener(this);

        // Make sure the colors are as expected.
        Utility.colorize(contentView.getRootView(), true, false);             
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
        // The row position is passed as INFO_INDEX; it equals the list index because the adapter
        // builds its rows in list order.
        Intent intent = new Intent(getBaseContext(), SavedSettingsEditActivity.class);
        intent.putExtra(SavedSettingsEditActivity.INFO_INDEX, index);
        startActivity(intent);        
    }            
    
    @Override
    protected void onResume() {
    	super.onResume();

        // Rows are redrawn on return because the edit activity changes entry names in place in the
        // shared list. The count is reset because entries may have been added since onCreate.
        arrayAdapter.notifyDataSetChanged();
        mainList.invalidateViews();
        
        numObjects = savedSettingsList.size();
    }
       
    /**
     * Supplies one text row per entry straight from savedSettingsList; getItem returns null, so
     * rows are tied to entries only through their index.
     */
    private class SavedSettingsListAdapter extends BaseAdapter {
        
        //
        // Adapter Methods
        //
        
        public boolean areAllItemsEnabled(){
            return true;
        }
        
        public int getCount() {
            return savedSettingsList.size();
        }
        
        public Object getItem(int index) {
            return null;
        }

        public long getItemId(int index) {
            return index;
        }
        
        public int getItemViewType(int index){
            return IGNORE_ITEM_VIEW_TYPE;
        }
        
        /**
         * Ignores the recycled view and inflates a fresh row on every call, choosing the night or
         * normal layout from the current night-vision flag.
         */
        public View getView(int index, View reuse, ViewGroup group) {
            TextView view;
            int layoutStyle = (SkySafariActivity.isNightVision() ? R.layout.simple_list_item_night : R.layout.simple_list_item);
            view = (TextView) getLayoutInflater().inflate(layoutStyle, null, true);    
            SavedSettingsInfo info = savedSettingsList.get(index);
            view.setText(info.name);
            return view;
        }
        
        public int getViewTypeCount(){
            return 1;
        }
        
        public boolean hasStableIds(){
            return false;
        }
        
        public boolean isEmpty(){
            // Reads the cached numObjects, not the live list size.
            return numObjects == 0;
        }
        
        public boolean isEnabled(int index){
            return true;
        }
        
        /**
         * Observers are registered with the base adapter, so notifyDataSetChanged reaches the list;
         * the activity calls invalidateViews as well in onResume.
         */
        public void registerDataSetObserver(DataSetObserver observer){
            super.registerDataSetObserver(observer);
        }
        public void unregisterDataSetObserver(DataSetObserver observer){        
            super.unregisterDataSetObserver(observer);
        }             
    }
}
