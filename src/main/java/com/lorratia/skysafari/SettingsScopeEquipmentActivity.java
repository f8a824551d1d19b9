/*
 * Shows the user's telescopes, eyepieces, binoculars or finders and cameras as one sectioned list,
 * and lets the user add, delete, reorder and open entries for editing. reloadData flattens the
 * four Settings lists into items as a heading, then that category's entries, then an add-button
 * row, and records where each category's entries start. Every edit, move and click turns a flat
 * list position back into an index within its category by subtracting that start. The
 * EditableListView calls deleteItem and the move methods while editing; Settings is reread on each
 * resume and saved on each pause.
 */
package com.lorratia.skysafari;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

public class SettingsScopeEquipmentActivity extends CustomTitleActivity implements AdapterView.OnItemClickListener, View.OnClickListener, EditableListListener {

    private EditableListView	editableList;
    private ListView			mainList;
    private View				addTelescopeCell, addEyepieceCell, addBinocularOrFinderCell, addCameraCell;
    private Button				addTelescopeBtn, addEyepieceBtn, addBinocularOrFinderBtn, addCameraBtn;

    /**
     * Flat backing list for the adapter: a String is a section heading, an Equipment subclass is
     * an entry, and a View is an add-button row. Example with two scopes and one eyepiece: 0
     * "Telescopes", 1-2 scopes, 3 add-telescope cell, 4 "Eyepieces", 5 eyepiece, 6 add-eyepiece
     * cell, then the binocular section from 7.
     */
    private ArrayList<Object>	items = new ArrayList<>();
    private ItemListAdapter		listAdapter;

    private Settings			settings;

    /**
     * Position in items of each category's first entry, set by reloadData. For an empty category
     * it points at that category's add cell. The values only match the Settings lists until those
     * lists change again.
     */
    private int					startOfScopes, startOfEyepieces, startOfBinoculars, startOfCameras;

    /**
     * Removes the entry at flat position index from its Settings list, after converting index to a
     * position within its category; index must point at an equipment row. Rebuilds items, then
     * passes the removed equipment to each of the NUM_FOVS field-of-view slots through
     * equipmentDeleted. Returns true in every case.
     */
    public boolean deleteItem(int index) {
        Object item = items.get(index);
        if (item instanceof EquipmentTelescope) {
            index -= startOfScopes;
            ArrayList<EquipmentTelescope> listOfEquip = settings.getScopes();
            listOfEquip.remove(index);
        } else if (item instanceof EquipmentEyepiece) {
            index -= startOfEyepieces;
            ArrayList<EquipmentEyepiece> listOfEquip = settings.getEyepieces();
            listOfEquip.remove(index);
        } else if (item instanceof EquipmentBinocular) {
            index -= startOfBinoculars;
            ArrayList<EquipmentBinocular> listOfEquip = settings.getBinoculars();
            listOfEquip.remove(index);
        } else if (item instanceof EquipmentCamera) {
            index -= startOfCameras;
            ArrayList<EquipmentCamera> listOfEquip = settings.getCameras();
            listOfEquip.remove(index);
        }
        // The rebuild happens before the FOV loop, while item still holds the removed object that
        // equipmentDeleted receives.
        reloadData();

        for (int i = 0; i < Settings.NUM_FOVS; i += 1) {
            FOVInfo fov = settings.getFOV(i);
            fov.equipmentDeleted((Equipment) item, settings);
        }

        return true;
    }

    public BaseAdapter getListAdapter() {
        return listAdapter;
    }

    /**
     * Moves an entry one place down, but only within its own category. The class check keeps the
     * last entry of a category in place, because the row below it is the add cell View. A heading
     * never passes the check either, since the row after it is an entry or an add cell. Example:
     * with scopes at 1..3, index 2 becomes in-category 1; that scope is removed and reinserted at
     * 2. Returns false when nothing moved.
     */
    public boolean listItemMoveDown(int index) {
        if (index < items.size() - 1) {
            Object item = items.get(index);
            Object nextItem = items.get(index + 1);
            if (item.getClass().equals(nextItem.getClass())) {
                if (item instanceof EquipmentTelescope) {
                    index -= startOfScopes;
                    ArrayList<EquipmentTelescope> listOfEquip = settings.getScopes();
                    listOfEquip.remove(index);
                    listOfEquip.add(index + 1, (EquipmentTelescope) item);
                } else if (item instanceof EquipmentEyepiece) {
                    index -= startOfEyepieces;
                    ArrayList<EquipmentEyepiece> listOfEquip = settings.getEyepieces();
                    listOfEquip.remove(index);
                    listOfEquip.add(index + 1, (EquipmentEyepiece) item);
                } else if (item instanceof EquipmentBinocular) {
                    index -= startOfBinoculars;
                    ArrayList<EquipmentBinocular> listOfEquip = settings.getBinoculars();
                    listOfEquip.remove(index);
                    listOfEquip.add(index + 1, (EquipmentBinocular) item);
                } else if (item instanceof EquipmentCamera) {
                    index -= startOfCameras;
                    ArrayList<EquipmentCamera> listOfEquip = settings.getCameras();
                    listOfEquip.remove(index);
                    listOfEquip.add(index + 1, (EquipmentCamera) item);
                }
                reloadData();
                return true;
            }
        }

        return false;
    }

    /**
     * Mirror of listItemMoveDown. The first entry of a category can't move up, because the row
     * above it is the category's heading String.
     */
    public boolean listItemMoveUp(int index) {
        if (index > 0) {
            Object item = items.get(index);
            Object prevItem = items.get(index - 1);
            if (item.getClass().equals(prevItem.getClass())) {
                if (item instanceof EquipmentTelescope) {
                    index -= startOfScopes;
                    ArrayList<EquipmentTelescope> listOfEquip = settings.getScopes();
                    listOfEquip.remove(index);
                    listOfEquip.add(index - 1, (EquipmentTelescope) item);
                } else if (item instanceof EquipmentEyepiece) {
                    index -= startOfEyepieces;
                    ArrayList<EquipmentEyepiece> listOfEquip = settings.getEyepieces();
                    listOfEquip.remove(index);
                    listOfEquip.add(index - 1, (EquipmentEyepiece) item);
                } else if (item instanceof EquipmentBinocular) {
                    index -= startOfBinoculars;
                    ArrayList<EquipmentBinocular> listOfEquip = settings.getBinoculars();
                    listOfEquip.remove(index);
                    listOfEquip.add(index - 1, (EquipmentBinocular) item);
                } else if (item instanceof EquipmentCamera) {
                    index -= startOfCameras;
                    ArrayList<EquipmentCamera> listOfEquip = settings.getCameras();
                    listOfEquip.remove(index);
                    listOfEquip.add(index - 1, (EquipmentCamera) item);
                }

                reloadData();
                return true;
            }
        }

        return false;
    }

    /**
     * Handles the four add buttons and the edit toggle. Each add button appends an entry with
     * placeholder values and justCreated set, rebuilds items, and schedules the editor for the new
     * entry 500 ms later.
     */
    public void onClick(View view) {
        Runnable r = null;

        if (view == addTelescopeBtn) {
            EquipmentTelescope scope = new EquipmentTelescope();
            scope.name = "Untitled Telescope";
            scope.aperture = 200.0f;
            scope.focalLength = 1200.0f;
            // The flag lets removeJustCreated drop this entry on a later resume if it is still set
            // by then.
            scope.justCreated = true;
            settings.getScopes().add(scope);
            reloadData();

            r = new Runnable() {
                public void run() {
                    // The position is computed when the runnable runs, from the fields that
                    // reloadData has just set. Example: with two scopes before the click, size is
                    // 3 and startOfScopes is 1, which gives position 3, the new last scope.
                    onItemClick(null, null, startOfScopes + settings.getScopes().size() - 1, 0);
                }
            };
        } else if (view == addEyepieceBtn) {
            EquipmentEyepiece eyepiece = new EquipmentEyepiece();
            eyepiece.name = "Untitled Eyepiece";
            eyepiece.focalLength = 10.0f;
            eyepiece.apparentFOV = 70.0f;
            eyepiece.justCreated = true;
            settings.getEyepieces().add(eyepiece);
            reloadData();

            r = new Runnable() {
                public void run() {
                    onItemClick(null, null, startOfEyepieces + settings.getEyepieces().size() - 1, 0);
                }
            };
        } else if (view == addBinocularOrFinderBtn) {
            EquipmentBinocular binocular = new EquipmentBinocular();
            binocular.name = "Untitled Binocular or Finder";
            binocular.aperture = 50.0f;
            binocular.magnification = 10.0f;
            binocular.fieldOfView = 6.0f;
            binocular.justCreated = true;
            settings.getBinoculars().add(binocular);
            reloadData();

            r = new Runnable() {
                public void run() {
                    onItemClick(null, null, startOfBinoculars + settings.getBinoculars().size() - 1, 0);
                }
            };
        } else if (view == addCameraBtn) {
            EquipmentCamera camera = new EquipmentCamera();
            camera.name = "Untitled Camera";
            camera.sensorWidth = 20.0f;
            camera.sensorHeight = 10.0f;
            camera.justCreated = true;
            settings.getCameras().add(camera);
            reloadData();

            r = new Runnable() {
                public void run() {
                    onItemClick(null, null, startOfCameras + settings.getCameras().size() - 1, 0);
                }
            };
        } else if (view == editBtn) {
            // New entries can't be added while the list is in edit mode.
            boolean editing = editBtn.isChecked();
            editableList.setEditing(editing);
            addTelescopeBtn.setEnabled(!editing);
            addEyepieceBtn.setEnabled(!editing);
            addBinocularOrFinderBtn.setEnabled(!editing);
            addCameraBtn.setEnabled(!editing);
        }

        if (r != null) {
            Utility.runAfterDelay(r, 500);
        }
    }

    /**
     * Builds the screen, then takes the four add-button cells out of the layout so the adapter can
     * give them to the ListView as rows.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.settings_equipment_list);

        editableList = (EditableListView)findViewById(R.id.settingsEquipment_editableList);
        mainList = (ListView)editableList.findViewById(R.id.editableList_mainList);
        addTelescopeCell = findViewById(R.id.settingsEquipment_addTelescopeCell);
        addEyepieceCell = findViewById(R.id.settingsEquipment_addEyepieceCell);
        addBinocularOrFinderCell = findViewById(R.id.settingsEquipment_addBinocularOrFinderCell);
        addCameraCell = findViewById(R.id.settingsEquipment_addCameraCell);
        addTelescopeBtn = (Button)findViewById(R.id.settingsEquipment_addTelescopeBtn);
        addEyepieceBtn = (Button)findViewById(R.id.settingsEquipment_addEyepieceBtn);
        addBinocularOrFinderBtn = (Button)findViewById(R.id.settingsEquipment_addBinocularOrFinderBtn);
        addCameraBtn = (Button)findViewById(R.id.settingsEquipment_addCameraBtn);

        editableList.setEditableListListener(this);

        editBtn.setVisibility(View.VISIBLE);
        editBtn.setOnClickListener(this);

        // A view can have only one parent, so each cell must be detached before the ListView can
        // hold it.
        ViewGroup parent = (ViewGroup)addTelescopeCell.getParent();
        parent.removeView(addTelescopeCell);
        parent.removeView(addEyepieceCell);
        parent.removeView(addBinocularOrFinderCell);
        parent.removeView(addCameraCell);

        // Rows of a ListView need AbsListView.LayoutParams. The next three lines copy the
        // telescope cell's params after this line has converted them, so all four cells get the
        // telescope cell's size.
        addTelescopeCell.setLayoutParams(new AbsListView.LayoutParams(addTelescopeCell.getLayoutParams()));
        addEyepieceCell.setLayoutParams(new AbsListView.LayoutParams(addTelescopeCell.getLayoutParams()));
        addBinocularOrFinderCell.setLayoutParams(new AbsListView.LayoutParams(addTelescopeCell.getLayoutParams()));
        addCameraCell.setLayoutParams(new AbsListView.LayoutParams(addTelescopeCell.getLayoutParams()));

        addTelescopeBtn.setOnClickListener(this);
        addEyepieceBtn.setOnClickListener(this);
        addBinocularOrFinderBtn.setOnClickListener(this);
        addCameraBtn.setOnClickListener(this);

        mainList.setOnItemClickListener(this);
        // The adapter must exist before reloadData runs in onResume, which comes after onCreate,
        // because reloadData calls notifyDataSetChanged on it.
        listAdapter = new ItemListAdapter();
        mainList.setAdapter(listAdapter);
        mainList.setDivider(null);

        Utility.removeOverscroll(mainList);
        Utility.colorize(mainList.getRootView(), true, false);
    }

    /**
     * Opens EquipmentEditActivity for an equipment row. It passes the index within the category
     * and a type code: 1 telescope, 2 eyepiece, 3 binocular, 4 camera. Heading and add-cell rows
     * do nothing here. onClick also calls this directly with a null parent and view, which this
     * method never reads.
     */
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
        Object item = items.get(index);
        if (item instanceof Equipment) {
            Equipment equip = (Equipment)item;
            Intent intent = new Intent(getBaseContext(), EquipmentEditActivity.class);
            if (equip instanceof EquipmentTelescope) {
                intent.putExtra("EquipmentIndex", index - startOfScopes);
                intent.putExtra("EquipmentType", 1);
            } else if (equip instanceof EquipmentEyepiece) {
                intent.putExtra("EquipmentIndex", index - startOfEyepieces);
                intent.putExtra("EquipmentType", 2);
            } else if (equip instanceof EquipmentBinocular) {
                intent.putExtra("EquipmentIndex", index - startOfBinoculars);
                intent.putExtra("EquipmentType", 3);
            } else if (equip instanceof EquipmentCamera) {
                intent.putExtra("EquipmentIndex", index - startOfCameras);
                intent.putExtra("EquipmentType", 4);
            }
            startActivity(intent);
        }
    }

    public void onPause() {
        super.onPause();
        // Saves the adds, deletes and reorders made on this screen.
        settings.saveToDefaults();
    }

    public void onResume() {
        super.onResume();

        // A new Settings is read on each resume, so changes saved by the editor activity appear
        // here. Because the removal below is scheduled on every resume, an entry still flagged
        // justCreated when the user returns is deleted 500 ms later.
        settings = new Settings(this, false);
        settings.readFromDefaults();

        reloadData();

        Utility.runAfterDelay(new Runnable() {
            public void run() {
                removeJustCreated();
            }
        }, 500);
    }

    /**
     * Rebuilds items from settings in a fixed order (telescopes, eyepieces, binoculars, cameras)
     * and sets each startOf field on the way. Must run after any change to the Settings lists,
     * because every index mapping in this class reads those fields.
     */
    private void reloadData() {
        items.clear();

        //
        // Scopes
        //

        items.add("Telescopes");

        // The heading sits at position 0, so startOfScopes is always 1.
        startOfScopes = items.size();
        ArrayList<EquipmentTelescope> scopes = settings.getScopes();
        for (int i = 0; i < scopes.size(); i += 1) {
            items.add(scopes.get(i));
        }
        items.add(addTelescopeCell);

        //
        // Eyepieces
        //

        items.add("Eyepieces");

        startOfEyepieces = items.size();
        ArrayList<EquipmentEyepiece> eyepieces = settings.getEyepieces();
        for (int i = 0; i < eyepieces.size(); i += 1) {
            items.add(eyepieces.get(i));
        }
        items.add(addEyepieceCell);

        //
        // Binoculars and Finders
        //

        items.add("Binoculars and Finders");

        startOfBinoculars = items.size();
        ArrayList<EquipmentBinocular> binoculars = settings.getBinoculars();
        for (int i = 0; i < binoculars.size(); i += 1) {
            items.add(binoculars.get(i));
        }
        items.add(addBinocularOrFinderCell);

        //
        // Cameras
        //

        items.add("Cameras");

        startOfCameras = items.size();
        ArrayList<EquipmentCamera> cameras = settings.getCameras();
        for (int i = 0; i < cameras.size(); i += 1) {
            items.add(cameras.get(i));
        }
        items.add(addCameraCell);

        listAdapter.notifyDataSetChanged();

        // invalidateViews makes the ListView rebuild every visible row from items.
        mainList.invalidateViews();
    }

    /**
     * Removes every entry in all four lists whose justCreated flag is still set. It uses the
     * iterator so that entries can be removed during the walk, and rebuilds items only if
     * something was removed.
     */
    private void removeJustCreated() {
        boolean deleted = false;

        ArrayList<EquipmentTelescope> equipment = settings.getScopes();
        for (Iterator<EquipmentTelescope> it = equipment.iterator(); it.hasNext(); ) {
            Equipment item = it.next();
            if (item.justCreated) {
                it.remove();
                deleted = true;
            }
        }

        ArrayList<EquipmentEyepiece> equipment1 = settings.getEyepieces();
        for (Iterator<EquipmentEyepiece> it = equipment1.iterator(); it.hasNext(); ) {
            Equipment item = it.next();
            if (item.justCreated) {
                it.remove();
                deleted = true;
            }
        }

        ArrayList<EquipmentBinocular> equipment2 = settings.getBinoculars();
        for (Iterator<EquipmentBinocular> it = equipment2.iterator(); it.hasNext(); ) {
            Equipment item = it.next();
            if (item.justCreated) {
                it.remove();
                deleted = true;
            }
        }

        ArrayList<EquipmentCamera> equipment3 = settings.getCameras();
        for (Iterator<EquipmentCamera> it = equipment3.iterator(); it.hasNext(); ) {
            Equipment item = it.next();
            if (item.justCreated) {
                it.remove();
                deleted = true;
            }
        }

        if (deleted) {
            reloadData();
        }
    }

    /**
     * Adapter over items that builds a new row on each getView call.
     */
    private class ItemListAdapter extends BaseAdapter {

        public ItemListAdapter() {

        }

        public boolean areAllItemsEnabled() {
            return true;
        }

        public int getCount() {
            return items.size();
        }

        /**
         * Returns null; this class reads rows from items directly.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * -1 is AdapterView.ITEM_VIEW_TYPE_IGNORE, so the ListView never recycles these rows. That
         * matters here, because getView ignores convertView and each add cell is a single shared
         * View that must not be reused at another position.
         */
        public int getItemViewType(int position) {
            return -1;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = null;
            Object item = items.get(position);
            LayoutInflater inflater = getLayoutInflater();

            if (item instanceof String) {
                rowView = inflater.inflate(R.layout.list_section_heading, null, true);
                TextView mainTextView = (TextView)rowView.findViewById(R.id.listSection_mainText);
                mainTextView.setText((String)item);
            } else if (item instanceof Equipment) {
                Equipment equip = (Equipment)item;

                rowView = inflater.inflate(R.layout.equipment_settings_row, null, true);
                // In night-vision mode the row gets a different selection background.
                if (SkySafariActivity.isNightVision()) {
                    rowView.setBackgroundResource(R.drawable.selected_bkg_night);
                }
                TextView mainTextView = (TextView)rowView.findViewById(R.id.equipmentSettingsRow_mainText);
                mainTextView.setText(equip.name);

                String	subTitle = "";

                if (equip instanceof EquipmentTelescope) {
                    EquipmentTelescope scope = (EquipmentTelescope)equip;
                    // Example: aperture 200 and focal length 1200 give "Aperture = 200.0 mm, FL =
                    // 1200.0 mm".
                    subTitle = String.format("Aperture = %.1f mm, FL = %.1f mm", scope.aperture, scope.focalLength);
                } else if (equip instanceof EquipmentEyepiece) {
                    EquipmentEyepiece eyepiece = (EquipmentEyepiece)equip;
                    subTitle = String.format("AFOV = %.0fº, FL = %.1f mm", eyepiece.apparentFOV, eyepiece.focalLength);
                } else if (equip instanceof EquipmentBinocular) {
                    EquipmentBinocular binoc = (EquipmentBinocular)equip;
                    subTitle = String.format("Aperture = %.1f mm, Mag = %.1fx", binoc.aperture, binoc.magnification);
                } else if (equip instanceof EquipmentCamera) {
                    EquipmentCamera camera = (EquipmentCamera)equip;
                    subTitle = String.format("%.0f x %.0f mm", camera.sensorWidth, camera.sensorHeight);
                }

                TextView subTextView = (TextView)rowView.findViewById(R.id.equipmentSettingsRow_subText);
                subTextView.setText(subTitle);

            } else if (item instanceof View) {
                // The add cells are returned as the same instance each time.
                rowView = (View)item;
            }

            Utility.colorize(rowView, true, false);
            return rowView;
        }

        public int getViewTypeCount() {
            return 1;
        }

        public boolean hasStableIds() {
            return false;
        }

        public boolean isEmpty() {
            return false;
        }

        /**
         * Headings can't be selected or clicked; entries and add cells can.
         */
        public boolean isEnabled(int position) {
            return !(items.get(position) instanceof String);
        }

        /**
         * Observers are not kept, so notifyDataSetChanged reaches none; reloadData redraws through
         * invalidateViews.
         */
        public void registerDataSetObserver(DataSetObserver observer) {
        }

        public void unregisterDataSetObserver(DataSetObserver observer) {
        }
    }
}
