/*
 * Keeps the catalogue of observing lists as a static ArrayList of ObservingListInfo entries, each
 * holding a filename relative to the lists folder, a display name and an object count. The whole
 * ArrayList is serialized to an index file named ObservingLists in that folder, and each list's
 * objects live in their own .skylist file there. Most entry points call loadListIfNeeded first,
 * which fills the static list lazily. Adding the chart's selected object runs from
 * addToObservingList or createNewObservation into observingListPicked, which appends the object,
 * rewrites the list file, resaves the index and, in new-observation mode, opens the editor.
 * scanForObservingLists brings the index in line with files added, removed or given 36-character
 * dashed names outside the app.
 */
package com.lorratia.skysafari;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class ObservingListsMgr
{
    public static final String OBSERVING_LISTS_DIR = "Observing Lists";

    /**
     * Marks list files; insertAddedObservingLists ignores any file in the folder without this
     * suffix.
     */
    public static final String OBSERVING_LIST_EXT = ".skylist";

    private static final int OBS_LIST_PICKER_REQUEST_CODE = 10;

    /**
     * Null until loadObservingLists runs. getObservingLists hands out this same live object, so
     * callers share it.
     */
    private static ArrayList<ObservingListInfo> observingLists;

    /**
     * Mode read by observingListPicked. When false, duplicates are rejected. When true, the added
     * object is stamped as observed and the editor opens, and observingListPicked then clears the
     * flag.
     */
    private static boolean creatingNewObservation;

    /**
     * With no lists nothing happens. With exactly one list the object goes straight in, and a
     * confirmation alert follows success; a duplicate gets its own alert inside
     * observingListPicked instead. With two or more lists the chart is redrawn and the picker is
     * started.
     */
    static void addToObservingList(Activity activity)
    {
        creatingNewObservation = false;

        loadListIfNeeded();

        SkyObjectID selectedObject = SkyChart.getSelectedObjectID();

        ArrayList<ObservingListInfo> observingLists = getObservingLists();

        if (observingLists.size() == 0)
            return;

        if (observingLists.size() == 1)
        {
            ObservingListInfo selectedList = observingLists.get(0);

            if (observingListPicked(selectedList, activity))
            {
                String message;

                String selectedObjectName = SkyChart.getSkyObjectName(selectedObject, false);

                message = String.format("The object \"%s\" was added to the observing list \"%s\"", selectedObjectName, selectedList.name);

                Utility.showAlert(activity, "Add To Observing List", message, null);
            }
            return;
        }

        // Only the main chart activity has a chartView to redraw; other callers go straight to the
        // picker.
        if (activity instanceof SkySafariActivity) {
            SkySafariActivity ssActivity = (SkySafariActivity) activity;
            ssActivity.chartView.setNeedsDisplay();
        }

        Intent newIntent = new Intent(activity.getBaseContext(), ObservingListPickerActivity.class);
        activity.startActivityForResult(newIntent, OBS_LIST_PICKER_REQUEST_CODE);
    }

    /**
     * Same branching as addToObservingList but in new-observation mode, so with a single list
     * observingListPicked appends the object and opens the editor, with no alert here.
     */
    public static void createNewObservation(Activity activity)
    {
        creatingNewObservation = true;

        loadListIfNeeded();

        ArrayList<ObservingListInfo> observingLists = getObservingLists();

        if (observingLists.size() == 0)
            return;

        if (observingLists.size() == 1)
        {
            ObservingListInfo selectedList = observingLists.get(0);
            observingListPicked(selectedList, activity);
            return;
        }

        Intent newIntent = new Intent(activity.getBaseContext(), ObservingListPickerActivity.class);
        activity.startActivityForResult(newIntent, OBS_LIST_PICKER_REQUEST_CODE);
    }

    /**
     * The file name and the display name are made unique separately and can differ. If "Galaxies"
     * is already a display name, the title becomes "Galaxies 1", while the file keeps the safe
     * form of "Galaxies" plus .skylist unless makePathUnique finds that path taken. The index
     * changes only in memory; loadObservingLists saves it right after calling this.
     */
    static void createObservingListNamed(String fullName, ObservingList observingList)
    {
        loadListIfNeeded();

        if (observingList == null)
            observingList = new ObservingList();

        String fileName = Utility.makeNameFileSystemSafe(fullName);
        fileName += OBSERVING_LIST_EXT;
        fileName = Utility.makePathUnique(Utility.observingListsDir(), fileName);

        String listName = createUniqueListname(fullName);

        observingList.title = listName;

        writeObservingList(fileName, observingList);

        ObservingListInfo newList = new ObservingListInfo();
        newList.filename = fileName;
        newList.name = listName;
        newList.numObjects = observingList.list.size();
        observingLists.add(newList);
    }

    /**
     * Returns the name as given when it is free, otherwise the first free numbered form: if
     * "Galaxies" and "Galaxies 1" exist, the result is "Galaxies 2". If suffixes 1 to 999 are all
     * taken, the original name comes back unchanged.
     */
    static String createUniqueListname(String listName)
    {
        if (listNameInUse(listName))
        {
            for (int n = 1 ; n < 1000 ; n++)
            {
                String nextName = listName + " " + n;
                if (!listNameInUse(nextName))
                {
                    return nextName;
                }
            }
        }
        return listName;
    }

    /**
     * Deletes the file, drops the entry and saves the index. The lookup sits outside the try, so
     * an out-of-range itemIndex throws to the caller. The highlight preference is compared with
     * the filename, not the display name.
     */
    static void deleteObservingListAt(int itemIndex)
    {
        loadListIfNeeded();

        File listsDir = Utility.observingListsDir();

        ObservingListInfo observingListInfo = observingLists.get(itemIndex);

        File fileToDelete = new File(listsDir, observingListInfo.filename);

        try {
            fileToDelete.delete();

            observingLists.remove(itemIndex);

            saveObservingLists();

            // remove from highlighted list if needed
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(CommonActivity.currentActivity);
            String highListName = prefs.getString("HighlightedListName", "");
            if (highListName.equals(observingListInfo.filename)) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("HighlightedListName", "");
                editor.commit();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The editor addresses the object by its list's position in observingLists and its position
     * inside that list.
     */
    private static void editNewObservation(Context context, int listIndex, int objectIndex)
    {
        Intent intent = new Intent(context, ObservationEditActivity.class);
        intent.putExtra(ObservationEditActivity.LIST_INDEX_KEY, listIndex);
        intent.putExtra(ObservationEditActivity.OBJECT_INDEX_KEY, objectIndex);
        context.startActivity(intent);
    }

    /**
     * Reads every list file afresh and adds one Observation per occurrence of objectID, so an
     * object held in two lists, or twice in one, gives several results. With onlyObs set, only
     * entries with a positive jdObserved are kept.
     */
    public static ArrayList<Observation> findObservationsFor(SkyObjectID objectID, boolean onlyObs)
    {
        ArrayList<Observation> result = new ArrayList<>();

        ArrayList<ObservingListInfo> observingListInfos = getObservingLists();

        for (int listIndex = 0; listIndex < observingListInfos.size(); listIndex++)
        {
            ObservingListInfo info = observingListInfos.get(listIndex);
            ObservingList observingList = readObservingList(info.filename, info.name);

            for (int n = 0 ; n < observingList.list.size() ; n++)
            {
                SkyObjectID infoObject = observingList.list.get(n);
                if (objectID.equals(infoObject)) {
                    if (!onlyObs || infoObject.jdObserved > 0)
                        result.add(new Observation(observingList, listIndex, n));
                }
            }
        }

        return result;
    }

    static ArrayList<ObservingListInfo> getObservingLists()
    {
        loadListIfNeeded();

        return observingLists;
    }

    /**
     * Registers files the index lacks, using the base name as the display name. Unregistered files
     * with a 36-character base name and a dash at position 8 are deleted instead of imported. A
     * file that reads back with a null object list triggers a toast and is overwritten with an
     * empty list, so it is registered with zero objects.
     */
    private static void insertAddedObservingLists()
    {
        // Look for any new observing lists that were copied into the Observing Lists folder

        loadListIfNeeded();

        boolean needSave = false;

        File listsDir = Utility.observingListsDir();

        String[] fileNames = listsDir.list();

        if (fileNames != null)
        {
            for (int n = 0; n < fileNames.length; n++)
            {
                String fileName = fileNames[n];
                if (!fileName.endsWith(OBSERVING_LIST_EXT))
                    continue;

                int listCount = observingLists.size();

                boolean foundIt = false;

                for (int i = 0 ; i < listCount ; i++)
                {
                    ObservingListInfo listInfo = observingLists.get(i);
                    String listFilename = listInfo.filename;
                    // Matching is by exact filename; any difference, including case, counts as a
                    // new file.
                    if (fileName.equals(listFilename)) {
                        foundIt = true;
                        break;
                    }
                }

                if (!foundIt)
                {
                    // found a list file that we don't have in settings
                    String listName = Utility.removeExtention(fileName);

                    // remove names like "XXXXXXXX-XXXX-XXXX-XXXX-XXXXXXXXXXXX"
                    if (listName.length() == 36 && listName.charAt(8) == '-')
                    {
                        File fileToKill = new File(listsDir, fileName);
                        fileToKill.delete();
                        continue;
                    }

                    ObservingList observingList = readObservingList(fileName, listName);

                    if (observingList.list == null) {
                        // File could not be read, alert user
                        observingList = new ObservingList();

                        String text = String.format("Unable to import observing list \"%s\".", fileName);
                        Toast toast = Toast.makeText(CommonActivity.currentActivity, text, Toast.LENGTH_LONG);
                        toast.show();

                        // Write an empty list over it
                        writeObservingList(fileName, observingList);
                    }

                    ObservingListInfo listInfo = new ObservingListInfo();
                    listInfo.filename = fileName;
                    listInfo.name = listName;

                    listInfo.numObjects = observingList.list.size();

                    observingLists.add(listInfo);

                    needSave = true;
                }
            }
        }

        if (needSave)
            saveObservingLists();
    }

    /**
     * Does not load first, so observingLists must already be loaded. createObservingListNamed
     * ensures this before it calls createUniqueListname.
     */
    public static boolean listNameInUse(String listName)
    {
        for (ObservingListInfo listInfo : observingLists)
        {
            if (listInfo.name.equals(listName))
                return true;
        }

        return false;
    }

    /**
     * Once loadObservingLists has finished, the field is non-null in every branch.
     */
    private static void loadListIfNeeded()
    {
        if (observingLists == null)
            loadObservingLists();
    }

    /**
     * Only the editions flagged here read the index file. A missing file, a read failure or
     * non-ArrayList content leaves the field null, which starts a fresh index holding just the
     * default list. Other editions get an empty in-memory index.
     */
    static void loadObservingLists()
    {
        // Load in the settings for the observing list

        observingLists = null;

        if (CommonActivity.SKY_SAFARI_PLUS   || CommonActivity.SKY_SAFARI_PRO ||
                CommonActivity.STAR_SEEK || CommonActivity.STELLA_ACCESS)
        {
            try {
                File listsDir = Utility.observingListsDir();
                File propsFile = new File(listsDir, "ObservingLists");

                if (propsFile.exists())
                {
                    FileInputStream fis = new FileInputStream(propsFile);
                    ObjectInputStream is = new ObjectInputStream(fis);
                    Object obj = is.readObject();
                    if (obj instanceof ArrayList) {
                        observingLists = (ArrayList<ObservingListInfo>) obj;
                    }
                    is.close();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            if (observingLists == null)
            {
                // Must be assigned before createObservingListNamed runs, because that method calls
                // loadListIfNeeded and would otherwise re-enter this method.
                observingLists = new ArrayList<ObservingListInfo>();

                // Insert the default list first
                String listName = "My Favorites";
                File listFile = new File(Utility.observingListsDir(), listName + ObservingListsMgr.OBSERVING_LIST_EXT);
                // An existing default file is not registered here; only insertAddedObservingLists
                // would pick it up.
                if (!listFile.exists())
                    createObservingListNamed(listName, null);

                saveObservingLists();
            }
        }

        if (observingLists == null) {
            observingLists = new ArrayList<>();
        }
    }

    static boolean observingListNameStrInUse(String listNameStr)
    {
        loadListIfNeeded();

        for (int n = 0 ; n < observingLists.size() ; n++)
        {
            ObservingListInfo listInfo = observingLists.get(n);
            if (listInfo.name.equals(listNameStr))
                return true;
        }

        return false;
    }

    /**
     * listIndex must be a valid position in observingLists.
     */
    static boolean observingListPicked(int listIndex, Context context)
    {
        loadListIfNeeded();

        ObservingListInfo selectedList = observingLists.get(listIndex);

        return observingListPicked(selectedList, context);
    }

    /**
     * Returns true when the object was added. Outside new-observation mode, a duplicate is
     * reported and nothing is written. In new-observation mode duplicates are allowed, the object
     * gets the current UTC date and the last-used seeing, transparency, equipment and location,
     * and the editor opens on it.
     */
    static boolean observingListPicked(ObservingListInfo selectedList, Context context)
    {
        loadListIfNeeded();

        SkyObjectID selectedObject = SkyChart.getSelectedObjectID();

        // Read in the target list
        ObservingList selectedObservingList = readObservingList(selectedList.filename, selectedList.name);

        // Check to see if the object is already in this list, and complain if it is

        if (!creatingNewObservation && selectedObservingList.list.contains(selectedObject))
        {
            String message;

            String selectedObjectName = SkyChart.getSkyObjectName(selectedObject, false);

            message = String.format("The object \"%s\" is already in the observing list \"%s\"", selectedObjectName, selectedList.name);

            Utility.showAlert(context, "Add To Observing List", message, null);

            if (creatingNewObservation)
                creatingNewObservation = false;

            return false;   // do not launch edit observation activity
        }

        // Appended at the end, which is why the editor index below is size minus one.
        selectedObservingList.list.add(selectedObject);

        selectedObservingList.sortType = SkyDatabase.kSortByNone;     // manually sorted

        // Updates the shared index entry in place; saveObservingLists below persists the new
        // count.
        selectedList.numObjects = selectedObservingList.list.size();

        if (creatingNewObservation)
        {
            // These fields are set after the append but before the write. They are still saved,
            // because the list holds this same object.
            selectedObject.jdObserved = AstroLib.AACurrentUTC();

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(CommonActivity.currentActivity);
            selectedObject.seeing = prefs.getInt(ObservationEditActivity.LAST_OBS_SEEING_KEY, 0);
            selectedObject.transparency = prefs.getInt(ObservationEditActivity.LAST_OBS_TRANSPARENCY_KEY, 0);
            selectedObject.equipment = prefs.getString(ObservationEditActivity.LAST_OBS_EQUIPMENT_KEY, "");
            selectedObject.location = prefs.getString(ObservationEditActivity.LAST_OBS_LOCATION_KEY, "");
        }

        // Write out the modified list
        writeObservingList(selectedList.filename, selectedObservingList);

        // Write out the list infos, to update the object counts
        saveObservingLists();

        // if this list is highlighted, refresh the chart
        if (SkySafariActivity.isListHighlighted(selectedList.filename)) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(CommonActivity.currentActivity);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("CurrentHighlightedListName", "");
            editor.commit();
        }

        if (creatingNewObservation) {
            creatingNewObservation = false;
            // In both call paths shown, selectedList is taken from observingLists, so indexOf
            // finds its position.
            int listIndex = observingLists.indexOf(selectedList);
            int objectIndex = selectedObservingList.list.size() - 1;
            editNewObservation(context, listIndex, objectIndex);
        }

        return true;
    }

    /**
     * A missing file yields an empty list. The title and filename are set from the arguments in
     * both branches, so the display name comes from the index rather than the file.
     */
    static ObservingList readObservingList(String filename, String name)
    {
        loadListIfNeeded();

        File listsDir = Utility.observingListsDir();

        ObservingList observingList;

        File propsFile = new File(listsDir, filename);
        if (propsFile.exists()) {
            observingList = ObservingList.readObservingListFromCSettingsFile(propsFile);
        }
        else {
            observingList = new ObservingList();
        }

        observingList.title = name;
        observingList.filename = filename;

        return observingList;
    }

    /**
     * Walks backwards so that remove(n) never shifts entries still to be visited. Files with
     * dashed 36-character base names are renamed after their display name, made safe and unique,
     * and skip the existence check. A failed rename leaves the entry unchanged. If the folder
     * cannot be listed, nothing changes.
     */
    private static void removeDeletedObservingLists()
    {
        // Look for any observing lists that were deleted outside of SkySafari
        // (i.e. Deleted from the Observing Lists folder).

        loadListIfNeeded();

        boolean needSave = false;

        File listsDir = Utility.observingListsDir();

        String [] fileNames = listsDir.list();

        if (fileNames == null)
            return;

        for (int n = observingLists.size() - 1 ; n >= 0 ; n--)
        {
            ObservingListInfo listInfo = observingLists.get(n);

            String displayName = listInfo.name;
            String fileName = listInfo.filename;
            String baseName = Utility.removeExtention(fileName);

            if (baseName.length() == 36 && baseName.charAt(8) == '-')
            {
                // Rename the file after the display name
                String newFileName = Utility.makeNameFileSystemSafe(displayName);
                newFileName = newFileName + OBSERVING_LIST_EXT;

                newFileName = Utility.makePathUnique(listsDir, newFileName);

                File oldFile = new File(listsDir, fileName);
                File newFile = new File(listsDir, newFileName);

                if (oldFile.renameTo(newFile))
                {
                    listInfo.filename = newFileName;
                    needSave = true;
                }

                continue;
            }

            boolean foundIt = false;

            for (int i = 0 ; i < fileNames.length ; i++)
            {
                String listFilename = fileNames[i];

                if (listFilename.equals(fileName)) {
                    foundIt = true;
                    break;
                }
            }

            if (!foundIt)
            {
                observingLists.remove(n);
                needSave = true;
            }
        }

        if (needSave)
            saveObservingLists();
    }

    /**
     * Replaces the index file with a Java serialization of the whole ArrayList, which is the form
     * loadObservingLists reads back.
     */
    static void saveObservingLists()
    {
        loadListIfNeeded();

        // Write out the observing lists settings
        File listsDir = Utility.observingListsDir();

        File propsFile = new File(listsDir, "ObservingLists");

        try {
            FileOutputStream fos = new FileOutputStream(propsFile);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(observingLists);
            os.close();
        }
        catch (Exception e) {}
    }

    /**
     * Order matters here. insertAddedObservingLists runs first and deletes unregistered dashed-ID
     * files, while registered ones survive for removeDeletedObservingLists to rename.
     */
    static void scanForObservingLists()
    {
        loadListIfNeeded();

        if (CommonActivity.SKY_SAFARI_PLUS   ||
            CommonActivity.SKY_SAFARI_PRO    ||
            CommonActivity.STAR_SEEK     ||
            CommonActivity.STELLA_ACCESS)
        {
            insertAddedObservingLists();
            removeDeletedObservingLists();
        }
    }

    static void writeObservingList(String filename, ObservingList list)
    {
        loadListIfNeeded();

        File listsDir = Utility.observingListsDir();

        File listFile = new File(listsDir, filename);
        ObservingList.saveObservingListToCSettingsFile(list, listFile);
    }
}
