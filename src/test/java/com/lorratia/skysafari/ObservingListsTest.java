/*
 * Robolectric tests for custom observing lists: their rows on the Search screen from row 21 on,
 * their .skylist files and index in Utility.observingListsDir(), and their list screen with its
 * renaming, sorting and emailing. They also cover Add To Observing List and Create New Observation
 * from Object Info's Observe menu, the observation editor, and saving across a restart. Most tests
 * call startSearch() first, since it fills the chart and Search fields that searchRows(),
 * listRows() and observe() read. Results are checked both in the UI rows and in the files, read
 * back through ObservingListsMgr.readObservingList. One test instead walks a stack of screens with
 * the helpers imported from SettingsScreensTest.
 */
package com.lorratia.skysafari;

import static com.lorratia.skysafari.SearchTest.alertMessage;
import static com.lorratia.skysafari.SearchTest.opened;
import static com.lorratia.skysafari.SearchTest.rowText;
import static com.lorratia.skysafari.SearchTest.search;
import static com.lorratia.skysafari.SearchTest.tapRow;
import static com.lorratia.skysafari.SettingsScreensTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;
import com.eldarix.stellaaccess.device.Phone;
import com.eldarix.stellaaccess.skychart.ShadowSkyChart;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class ObservingListsTest {

    /**
     * Positions of the Observe popup's items, in the order ObjectInfoTest asserts: Show
     * Observations, Create New Observation, Add To Observing List.
     */
    private static final int SHOW_OBSERVATIONS = 0, CREATE_NEW_OBSERVATION = 1, ADD_TO_LIST = 2;

    private ActivityController<SkySafariActivity> main;
    private ActivityController<SearchActivity> search;

    /** Starts the app and opens Search, the main chart paused below it. */
    private SearchActivity startSearch() throws Exception {
        // Always a new chart, replacing whatever the fields held.
        main = Phone.startMainChart();
        main.get().findViewById(R.id.toolbar_search).performClick();
        search = opened(main.get());
        main.pause();
        return search.get();
    }

    private ListView searchRows() {
        return (ListView) search.get().findViewById(R.id.editableList_mainList);
    }

    /** The row texts of the custom observing lists on the Search screen (from row 21). */
    private List<String> listRows() {
        List<String> rows = new ArrayList<>();
        // The loop stops before the last adapter row, which holds the create-list button. With
        // only My Favorites there are 23 rows, so row 21 is read and the button is row 22; after
        // one list is created the button moves to row 23.
        for (int r = 21; r < searchRows().getAdapter().getCount() - 1; r++)
            rows.add(rowText(searchRows(), r));
        return rows;
    }

    /** Chooses an item of the Observe menu of an object's info screen; returns the screen it opens. */
    private <T extends Activity> ActivityController<T> observe(String object, int item) throws Exception {
        // Searching for the object opens its Object Info screen, whose Observe button shows the
        // popup.
        Activity info = search(search.get(), object).get();
        info.findViewById(R.id.objectInfo_observeBtn).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The item is picked by position, so the index constants must follow the menu's order.
        menu.getMenu().performIdentifierAction(menu.getMenu().getItem(item).getItemId(), 0);
        // Null when the item started no screen, as when a single list takes the object and only an
        // alert is shown.
        return opened(info);
    }

    private static File listsDir() {
        return Utility.observingListsDir();
    }

    /**
     * Object names in a list file, in file order, for comparing with expected lists.
     */
    private static List<String> namesIn(String filename) {
        List<String> names = new ArrayList<>();
        for (SkyObjectID id : ObservingListsMgr.readObservingList(filename, "").list)
            names.add(id.name);
        return names;
    }

    @Test
    public void firstStartMakesMyFavoritesAndDroppedListsAreImported() throws Exception {
        main = Phone.startMainChart();
        // The first start alone creates My Favorites and the index file named ObservingLists.
        assertTrue(new File(listsDir(), "My Favorites.skylist").isFile());
        assertTrue(new File(listsDir(), "ObservingLists").isFile());
        // lists copied into the folder: one made on another device, one unreadable (taken as empty),
        // one named by a GUID (left over from a sync: deleted)
        ObservingList marathon = new ObservingList();
        marathon.list = new ArrayList<>();
        SkyObjectID[] ids = new SkyObjectID[2];
        // Only the first match for M 13 is taken and put in the list.
        SkyDatabase.findSkyObjects("M 13", ids, 1);
        marathon.list.add(ids[0]);
        // Written in the list file format, as another device would produce it.
        ObservingList.saveObservingListToCSettingsFile(marathon, new File(listsDir(), "Marathon.skylist"));
        // Three bytes that don't parse as a list; the list is still shown, as empty.
        Files.write(new File(listsDir(), "Broken.skylist").toPath(), new byte[] { 0, 1, 2 });
        File guid = new File(listsDir(), "0A1B2C3D-0000-4000-8000-0123456789AB.skylist");
        // An empty file with a GUID-style name, which the import deletes rather than listing.
        Files.write(guid.toPath(), new byte[0]);

        main.get().findViewById(R.id.toolbar_search).performClick();
        search = opened(main.get());
        assertTrue(listRows().containsAll(Arrays.asList("My Favorites | 0 Objects |", "Marathon | 1 Objects |",
                "Broken | 0 Objects |")));
        // Exactly three lists: the GUID file is not among them.
        assertEquals(3, listRows().size());
        assertFalse(guid.exists());
    }

    @Test
    public void createButtonAddsAnUntitledList() throws Exception {
        startSearch();
        // Row 22 is the create button while only My Favorites exists; once Untitled List is added
        // the button is row 23, so the two clicks make two lists and the second gets a numbered
        // name.
        ListView rows = searchRows();
        ((android.widget.Button) rows.getAdapter().getView(22, null, rows)).performClick();
        ((android.widget.Button) rows.getAdapter().getView(23, null, rows)).performClick();
        assertEquals(Arrays.asList("My Favorites | 0 Objects |", "Untitled List | 0 Objects |",
                "Untitled List 1 | 0 Objects |"), listRows());
        assertTrue(new File(listsDir(), "Untitled List.skylist").isFile());
        // Reloading reads the saved index, so the third entry shows the new lists were written to
        // it in order.
        ObservingListsMgr.loadObservingLists();     // the saved index, as the next start reads it
        assertEquals("Untitled List 1", ObservingListsMgr.getObservingLists().get(2).name);
    }

    @Test
    public void editModeMovesAndDeletesLists() throws Exception {
        startSearch();
        ListView rows = searchRows();
        ((android.widget.Button) rows.getAdapter().getView(22, null, rows)).performClick();
        // In edit mode, tapping a row selects it for the up and trash buttons instead of opening
        // it.
        search.get().editBtn.performClick();
        // Row 22 is the second custom list, Untitled List; moving it up puts it above My
        // Favorites.
        rows.performItemClick(null, 22, 22);
        search.get().findViewById(R.id.editableList_upBtn).performClick();
        assertEquals(Arrays.asList("Untitled List | 0 Objects |", "My Favorites | 0 Objects |"), listRows());
        // After the move row 22 is My Favorites, which is deleted once confirmed, file included.
        rows.performItemClick(null, 22, 22);
        search.get().findViewById(R.id.editableList_trashBtn).performClick();
        assertEquals("Are you sure you want to delete this observing list?", alertMessage());
        Phone.clickButton(ShadowAlertDialog.getLatestAlertDialog(), "Delete");
        assertEquals(Arrays.asList("Untitled List | 0 Objects |"), listRows());
        assertFalse(new File(listsDir(), "My Favorites.skylist").exists());
        // The index is reloaded after Search pauses, so only one list remains in it.
        search.pause();
        ObservingListsMgr.loadObservingLists();
        assertEquals(1, ObservingListsMgr.getObservingLists().size());
    }

    @Test
    public void observingListScreenShowsRenamesAndOpensItsObjects() throws Exception {
        startSearch();
        // With My Favorites the only list, both adds go straight into it with no picker.
        observe("Vega", ADD_TO_LIST);
        observe("M 31", ADD_TO_LIST);
        // Row 21 is the first custom list, My Favorites.
        ActivityController<ObservingListActivity> screen = tapRow(search.get(), searchRows(), 21);
        ObservingListActivity list = screen.get();
        ListView rows = (ListView) list.findViewById(R.id.editableList_mainList);
        assertEquals("My Favorites", ((EditText) list.findViewById(R.id.observingList_nameTF)).getText().toString());
        // Row 0 is the settings row; the objects follow from row 1 in the order added.
        assertEquals("List Settings |  |", rowText(rows, 0));
        assertEquals("Vega | Star in Lyra |", rowText(rows, 1));
        assertEquals("Andromeda Galaxy | Spiral Galaxy in Andromeda |", rowText(rows, 2));

        // Tapping an object shows an alert with its description and buttons such as Show Info and
        // Edit.
        rows.performItemClick(null, 1, 1);
        assertEquals("Star in Lyra", alertMessage());
        Phone.clickButton(ShadowAlertDialog.getLatestAlertDialog(), "Show Info");
        assertTrue(opened(list).get() instanceof ObjectInfoActivity);
        assertEquals("Vega", SkyChart.getSelectedObjectID().name);

        ((EditText) list.findViewById(R.id.observingList_nameTF)).setText("Autumn Sky");
        // The new name is applied on pause: the file is saved under the new name and the old file
        // is gone.
        screen.pause();
        assertEquals(Arrays.asList("Vega", "Andromeda Galaxy"), namesIn("Autumn Sky.skylist"));
        assertFalse(new File(listsDir(), "My Favorites.skylist").exists());
        // A second pause with no change must keep the entries in the renamed file.
        screen.resume().pause();
        assertEquals(Arrays.asList("Vega", "Andromeda Galaxy"), namesIn("Autumn Sky.skylist"));
    }

    @Test
    public void observingListSettingsSortTheList() throws Exception {
        startSearch();
        observe("Vega", ADD_TO_LIST);
        observe("M 31", ADD_TO_LIST);
        ActivityController<ObservingListActivity> screen = tapRow(search.get(), searchRows(), 21);
        ListView rows = (ListView) screen.get().findViewById(R.id.editableList_mainList);
        ActivityController<ListSettingsActivity> settings = tapRow(screen.get(), rows, 0);
        // The list screen is paused as it would be under Settings. Finishing Settings doesn't hand
        // its result back here, so receiveResult delivers the result intent by hand before the
        // screen resumes.
        screen.pause();
        settings.get().findViewById(R.id.objectListSettings_properNameRB).performClick();
        settings.get().finish();
        shadowOf(screen.get()).receiveResult(settings.getIntent(), Activity.RESULT_OK, shadowOf(settings.get()).getResultIntent());
        screen.resume();
        assertEquals("List Settings | Sorted by Proper Name |", rowText(rows, 0));
        // Sorted by proper name, Andromeda Galaxy now comes before Vega, on screen and in the
        // saved file.
        assertEquals("Andromeda Galaxy | Spiral Galaxy in Andromeda |", rowText(rows, 1));
        assertEquals(Arrays.asList("Andromeda Galaxy", "Vega"), namesIn("My Favorites.skylist"));
    }

    @Test
    public void emailButtonSendsTheListAsAFile() throws Exception {
        startSearch();
        observe("Vega", ADD_TO_LIST);
        Activity list = tapRow(search.get(), searchRows(), 21).get();
        list.findViewById(R.id.observingList_emailBtn).performClick();
        // Email starts a chooser that wraps the ACTION_SEND intent.
        Intent chooser = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/x-skysafari_list", send.getType());
        assertEquals("SkySafari List: My Favorites", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The stream URI's path is read back as a list file to check the attachment's content.
        File sent = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals("Vega", ObservingList.readObservingListFromCSettingsFile(sent).list.get(0).name);
    }

    @Test
    public void addToListAddsOnceAndAsksWhichListWhenThereAreSeveral() throws Exception {
        startSearch();
        // A direct add opens no screen and reports through an alert.
        assertNull(observe("Vega", ADD_TO_LIST));
        assertEquals("The object \"Vega\" was added to the observing list \"My Favorites\"", alertMessage());
        // Adding the same object twice leaves a single entry and a different alert.
        observe("Vega", ADD_TO_LIST);
        assertEquals("The object \"Vega\" is already in the observing list \"My Favorites\"", alertMessage());
        assertEquals(Arrays.asList("Vega"), namesIn("My Favorites.skylist"));

        ((android.widget.Button) searchRows().getAdapter().getView(22, null, searchRows())).performClick();
        // With two lists now, an observation editor is opened and cancelled for Alcor; the counts
        // in the picker below show it added nothing to either list.
        ActivityController<Activity> cancelled = observe("Alcor", CREATE_NEW_OBSERVATION);
        cancelled.get().onBackPressed();
        cancelled.pause().stop().destroy();
        ActivityController<Activity> picker = observe("Deneb", ADD_TO_LIST);
        // With several lists the picker shows each with its object count.
        ListView rows = (ListView) picker.get().findViewById(R.id.observingListPicker_mainList);
        assertEquals("My Favorites | 1 Objects |", rowText(rows, 0));
        assertEquals("Untitled List | 0 Objects |", rowText(rows, 1));
        rows.performItemClick(null, 1, 1);
        assertTrue(picker.get().isFinishing());
        assertNull(opened(picker.get()));   // a plain add: no editor, the object unobserved
        assertEquals(Arrays.asList("Deneb"), namesIn("Untitled List.skylist"));
        // jdObserved of 0 marks an entry as unobserved.
        assertEquals(0.0, ObservingListsMgr.readObservingList("Untitled List.skylist", "").list.get(0).jdObserved, 0);
    }

    @Test
    public void newObservationIsStampedAndOpensForEditing() throws Exception {
        startSearch();
        // With one list, Create New Observation adds the object and opens the editor at once.
        ActivityController<Activity> edit = observe("Vega", CREATE_NEW_OBSERVATION);
        assertTrue(edit.get() instanceof ObservationEditActivity);
        assertEquals("Vega (Star in Lyra)", ((TextView) edit.get().findViewById(R.id.doneTitleBar_title)).getText().toString());
        assertTrue(((CheckBox) edit.get().findViewById(R.id.observatioEdit_observedCB)).isChecked());
        SkyObjectID vega = ObservingListsMgr.readObservingList("My Favorites.skylist", "").list.get(0);
        assertEquals("Vega", vega.name);
        // jdObserved is a Julian date, so 1.0 / 24 allows one hour either side of now.
        assertEquals(AstroLib.AACurrentUTC(), vega.jdObserved, 1.0 / 24);
    }

    @Test
    public void checkingAnObjectObservedThenSettingTheTimeKeepsTodaysDate() throws Exception {
        startSearch();
        observe("Vega", ADD_TO_LIST);
        ActivityController<ObservingListActivity> screen = tapRow(search.get(), searchRows(), 21);
        ((ListView) screen.get().findViewById(R.id.editableList_mainList)).performItemClick(null, 1, 1);
        // Before the editor opens, the chart is moved out of real time to ten days ago and saved,
        // so the check below shows the observed date still lands within a day of now.
        main.get().settings.setRealTime(false);
        SkyChart.setJulianDate(AstroLib.AACurrentUTC() - 10);
        main.get().settings.saveToDefaults();
        Phone.clickButton(ShadowAlertDialog.getLatestAlertDialog(), "Edit");
        ActivityController<Activity> edit = opened(screen.get());
        edit.get().findViewById(R.id.observatioEdit_observedCB).performClick();
        edit.get().findViewById(R.id.observationEdit_setTime).performClick();
        // OK on the time dialog sets the time and keeps the date.
        Phone.clickButton((AlertDialog) ShadowDialog.getLatestDialog(), "OK");
        // Pausing the editor saves the entry to the list file.
        edit.pause();
        double observed = ObservingListsMgr.readObservingList("My Favorites.skylist", "").list.get(0).jdObserved;
        assertEquals(AstroLib.AACurrentUTC(), observed, 1);
    }

    @Test
    public void backFromTheLocationChooserKeepsTheTypedLocationAndSettingsStillChooseTheSite() throws Exception {
        // The shared screen stack is cleared and seeded with a fresh chart before the imported
        // helpers walk it.
        screens.clear();
        screens.push(Phone.startMainChart());
        SearchActivity searchScreen = open(screens.peek().get().findViewById(R.id.toolbar_search));
        type(searchScreen, R.id.search_searchTF, "Vega");
        Activity info = open(searchScreen.findViewById(R.id.search_searchBtn));
        info.findViewById(R.id.objectInfo_observeBtn).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        menu.getMenu().performIdentifierAction(menu.getMenu().getItem(CREATE_NEW_OBSERVATION).getItemId(), 0);
        Activity edit = openStarted();
        type(edit, R.id.observationEdit_locationTF, "Backyard");
        Activity groups = open(edit.findViewById(R.id.observationEdit_setLocationBtn));
        openRow(groups, R.id.locationGroups_mainList, "Australia and New Zealand");
        back();
        // The second back lands on the same editor instance, which still holds the typed location.
        assertSame(edit, back());
        assertEquals("Backyard", text(edit, R.id.observationEdit_locationTF));
        back();
        // The typed location is what is saved with the entry after leaving the editor.
        assertEquals("Backyard", ObservingListsMgr.readObservingList("My Favorites.skylist", "").list.get(0).location);
        back();
        back();

        SettingsMainActivity settings = open(screens.peek().get().findViewById(R.id.toolbar_settings));
        Activity location = openRow(settings, R.id.mainSettings_mainList, "Location");
        groups = open(location.findViewById(R.id.settingsLocation_chooseLocationFromList));
        // Opened from Settings, the location chooser shows its Done button.
        assertTrue(groups.findViewById(R.id.doneTitleBar_doneButton).isShown());
        type(groups, R.id.locationGroups_searchTF, "Denver");
        click(groups, R.id.locationGroups_searchBtn);
        // Searching for Denver picks the site and closes the chooser back to the Location screen;
        // SkyChart returns radians, hence the conversion.
        assertSame(location, closed());
        assertEquals(39.74, Math.toDegrees(SkyChart.getLatitude()), 0.01);
        assertEquals(-104.99, Math.toDegrees(SkyChart.getLongitude()), 0.01);
    }

    @Test
    public void editedObservationIsSavedWithTheList() throws Exception {
        startSearch();
        ActivityController<Activity> edit = observe("Vega", CREATE_NEW_OBSERVATION);
        ((EditText) edit.get().findViewById(R.id.observationEdit_descriptionTF)).setText("Blue-white, steady");
        ((EditText) edit.get().findViewById(R.id.observationEdit_equipmentTF)).setText("8 inch Dobsonian");
        ((SeekBar) edit.get().findViewById(R.id.observationEdit_seeingSeekBar)).setProgress(3);
        // Pausing saves the description, equipment and seeing (here 3) into the entry.
        edit.pause();
        SkyObjectID vega = ObservingListsMgr.readObservingList("My Favorites.skylist", "").list.get(0);
        assertEquals("Blue-white, steady", vega.comment);
        assertEquals("8 inch Dobsonian", vega.equipment);
        assertEquals(3, vega.seeing);

        edit.resume();
        // Unchecking Observed resets jdObserved to 0 at the next save.
        edit.get().findViewById(R.id.observatioEdit_observedCB).performClick();
        edit.pause();
        assertEquals(0.0, ObservingListsMgr.readObservingList("My Favorites.skylist", "").list.get(0).jdObserved, 0);
    }

    @Test
    public void allObservationsListsEachObservationAndOpensIt() throws Exception {
        startSearch();
        observe("Vega", ADD_TO_LIST);
        // Vega ends up twice in My Favorites: an unobserved entry from the add and an observed one
        // from the editor, paused so it is saved.
        observe("Vega", CREATE_NEW_OBSERVATION).pause();
        Activity all = observe("Vega", SHOW_OBSERVATIONS).get();
        ListView rows = (ListView) all.findViewById(R.id.objectList_mainList);
        // Row 0 is the object header; the unobserved entry follows, then the observed one with its
        // time.
        assertEquals("Vega |", rowText(rows, 0));
        assertEquals("Unobserved | In My Favorites List |", rowText(rows, 1));
        assertTrue(rowText(rows, 2).matches(".* \\d\\d:\\d\\d [AP]M \\| In My Favorites List \\|"));
        ActivityController<Activity> edit = tapRow(all, rows, 2);
        assertTrue(edit.get() instanceof ObservationEditActivity);
        assertTrue(((CheckBox) edit.get().findViewById(R.id.observatioEdit_observedCB)).isChecked());
    }

    @Test
    public void objectListIsMadeIntoAnObservingList() throws Exception {
        startSearch();
        // Row 15 of Search opens the Messier Objects list.
        Activity messier = tapRow(search.get(), searchRows(), 15).get();
        ListView rows = (ListView) messier.findViewById(R.id.objectList_mainList);
        // Minus two for the settings row at 0 and the make-list button in the last row, which the
        // next line clicks.
        int count = rows.getAdapter().getCount() - 2;
        rows.getAdapter().getView(count + 1, null, rows).performClick();
        assertTrue(alertMessage().startsWith("The observing list \"Messier Objects\" has been succesfully created."));
        // Cycling Search refreshes its rows, where the new list follows My Favorites.
        search.pause().resume();
        assertEquals("Messier Objects | " + count + " Objects |", listRows().get(1));
        assertEquals("M 1", SkyObject.nameForObject(0, ObservingListsMgr.readObservingList("Messier Objects.skylist", "").list.get(0), false));
    }

    @Test
    public void highlightedListIsMarkedOnTheChart() throws Exception {
        startSearch();
        ActivityController<Activity> messier = tapRow(search.get(), searchRows(), 15);
        ListView rows = (ListView) messier.get().findViewById(R.id.objectList_mainList);
        int count = rows.getAdapter().getCount() - 2;
        Activity settings = tapRow(messier.get(), rows, 0).get();
        // Ticking Highlight List in the list settings marks the list's objects on the chart once
        // the chart resumes.
        settings.findViewById(R.id.objectListSettings_highlightListCB).performClick();
        settings.finish();
        main.resume();
        // ShadowSkyChart records the objects passed for highlighting, so all count Messier objects
        // must be there, M 1 first.
        assertEquals(count, ShadowSkyChart.hilitedObjects.size());
        assertEquals("M 1", SkyObject.nameForObject(0, ShadowSkyChart.hilitedObjects.get(0), false));
        // A highlighted list shows the chart's current-list button, which reopens that list with M
        // 1 in row 1.
        assertEquals(android.view.View.VISIBLE, main.get().findViewById(R.id.currentListButton).getVisibility());
        main.get().findViewById(R.id.currentListButton).performClick();
        ActivityController<Activity> shown = opened(main.get());
        assertEquals("M 1 | Bright Nebula in Taurus |", rowText((ListView) shown.get().findViewById(R.id.objectList_mainList), 1));
    }

    @Test
    public void listsObservationsAndHistorySurviveARestart() throws Exception {
        startSearch();
        // An observation, a history entry for M 31 and a second list are made, then Search and the
        // chart are torn down as at process exit.
        observe("Vega", CREATE_NEW_OBSERVATION).pause();
        search(search.get(), "M 31");
        ((android.widget.Button) searchRows().getAdapter().getView(22, null, searchRows())).performClick();
        search.pause().stop().destroy();
        main.resume();
        main.pause().stop().destroy();

        // a new process starts with nothing in memory: no history until the start reads it
        Field historySize = ObjectListMgr.class.getDeclaredField("historySize");
        historySize.setAccessible(true);
        historySize.setInt(null, 0);
        assertTrue(new File(new File(Environment.getExternalStorageDirectory(), SkySafariActivity.appExternalStorageName()),
                ObjectListMgr.HISTORY_NAME).isFile());

        // After the restart, lists, history (Search row 2, newest first) and the saved observation
        // all come back from disk.
        startSearch();
        assertEquals(Arrays.asList("My Favorites | 1 Objects |", "Untitled List | 0 Objects |"), listRows());
        ListView history = (ListView) tapRow(search.get(), searchRows(), 2).get().findViewById(R.id.objectList_mainList);
        assertEquals("Andromeda Galaxy | Spiral Galaxy in Andromeda |", rowText(history, 0));
        assertEquals("Vega | Star in Lyra |", rowText(history, 1));
        ListView all = (ListView) observe("Vega", SHOW_OBSERVATIONS).get().findViewById(R.id.objectList_mainList);
        assertTrue(rowText(all, 1).matches(".* \\d\\d:\\d\\d [AP]M \\| In My Favorites List \\|"));
    }
}
