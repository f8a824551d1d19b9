/*
 * Drives the search screen reached from the main chart's toolbar: name search, the built-in object
 * lists, list sorting, advanced search and history. Screens are followed by hand. opened idles the
 * main looper, takes the last intent the given activity started, and builds and sets up that
 * activity. It returns null when nothing was started, so a null result means a search opened no
 * screen. rowText flattens a list row into the visible texts of its views, each followed by " | ",
 * and every expected row string in these tests uses that form.
 */
package com.lorratia.skysafari;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.eldarix.stellaaccess.device.Phone;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /** The screen the activity started last, built and shown; null if it started none. */
    static <T extends Activity> ActivityController<T> opened(Activity from) throws Exception {
        // Idling first lets a start that was posted, rather than made at once, reach the shadow's
        // list of started intents.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null)
            return null;
        @SuppressWarnings("unchecked")
        Class<T> c = (Class<T>) Phone.activityClass(next);
        // setup takes the new activity through create, start and resume; the activity that started
        // it is neither paused nor stopped here.
        return Robolectric.buildActivity(c, next).setup();
    }

    static SearchActivity openSearch(SkySafariActivity main) throws Exception {
        main.findViewById(R.id.toolbar_search).performClick();
        // The explicit type argument lets the result be returned as a SearchActivity directly.
        return SearchTest.<SearchActivity>opened(main).get();
    }

    static <T extends Activity> ActivityController<T> search(SearchActivity search, String text) throws Exception {
        ((EditText) search.findViewById(R.id.search_searchTF)).setText(text);
        search.findViewById(R.id.search_searchBtn).performClick();
        // The returned controller is null when the search opened no screen, as when it only raised
        // an alert.
        return opened(search);
    }

    static <T extends Activity> ActivityController<T> tapRow(Activity screen, ListView list, int row) throws Exception {
        // The row view is built from the adapter so the click handler gets a real view; the
        // position is also passed as the row id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return opened(screen);
    }

    /** The texts of a list row (main text, then sub text). */
    static String rowText(ListView list, int row) {
        StringBuilder b = new StringBuilder();
        collect(list.getAdapter().getView(row, null, list), b);
        // trim removes only the trailing space, so a row with a main text and a sub text reads
        // like "Vega | Star in Lyra |".
        return b.toString().trim();
    }

    private static void collect(View v, StringBuilder b) {
        // Only visible text views count, so a hidden sub text is left out; groups are walked depth
        // first in child order.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE)
            b.append(((TextView) v).getText()).append(" | ");
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                collect(((android.view.ViewGroup) v).getChildAt(i), b);
    }

    static ListView objectRows(Activity objectList) {
        return (ListView) objectList.findViewById(R.id.objectList_mainList);
    }

    static String alertMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no alert dialog has been shown yet; otherwise it returns the message
        // of the latest one.
        return d == null ? null : shadowOf(d).getMessage().toString();
    }

    @Test
    public void searchButtonShowsTheListsOfLists() throws Exception {
        SearchActivity search = openSearch(Phone.startMainChart().get());
        ListView list = (ListView) search.findViewById(R.id.editableList_mainList);
        // Rows 1 and 20 are section headings, and the assertions below check that they are
        // disabled.
        assertEquals(23, list.getAdapter().getCount());
        assertEquals("Advanced Search |", rowText(list, 0));
        assertEquals("Common Object Lists |", rowText(list, 1));
        assertEquals("History |", rowText(list, 2));
        assertEquals("Meteor Showers |", rowText(list, 19));
        assertEquals("Custom Observing Lists |", rowText(list, 20));
        // This is the only row with a sub text, the object count.
        assertEquals("My Favorites | 0 Objects |", rowText(list, 21));
        assertEquals("Create New Observing List |", rowText(list, 22));
        assertFalse(list.getAdapter().isEnabled(1));
        assertFalse(list.getAdapter().isEnabled(20));
    }

    @Test
    public void nameSearchWithOneHitOpensObjectInfo() throws Exception {
        SearchActivity search = openSearch(Phone.startMainChart().get());
        // A single match goes straight to object info and selects that object.
        ActivityController<Activity> info = search(search, "alpha lyr");
        assertTrue(info.get() instanceof ObjectInfoActivity);
        assertEquals("Vega", SkyChart.getSelectedObjectID().name);
        // Phone.showScreen is handed the info screen under a label; the test asserts nothing about
        // it.
        Phone.showScreen("Object Info", info.get());
    }

    @Test
    public void nameSearchWithSeveralHitsOpensAList() throws Exception {
        SearchActivity search = openSearch(Phone.startMainChart().get());
        // "Alpha C" matches several objects, so a list opens instead of object info.
        ActivityController<Activity> results = search(search, "Alpha C");
        assertTrue(results.get() instanceof ObjectListActivity);
        ListView rows = objectRows(results.get());
        // no settings row; the last row is "Make Into Observing List"
        List<String> names = new ArrayList<>();
        // The loop stops one short of the count to skip the last row, and each name is cut at the
        // first " |".
        for (int r = 0; r < rows.getAdapter().getCount() - 1; r++)
            names.add(rowText(rows, r).split(" \\|")[0]);
        assertTrue(names.toString(), names.size() > 1 && names.contains("Sirius") && names.contains("Deneb"));
    }

    @Test
    public void nameSearchWithNoHitShowsAnAlert() throws Exception {
        SearchActivity search = openSearch(Phone.startMainChart().get());
        // Neither an unknown name nor an empty field opens a screen, and each gives its own alert.
        assertNull(search(search, "Xyzzy"));
        assertEquals("No objects found matching search string.", alertMessage());
        assertNull(search(search, ""));
        assertEquals("You must enter an object name to search for.", alertMessage());
    }

    @Test
    public void everyCommonListOpensWithRows() throws Exception {
        SearchActivity search = openSearch(Phone.startMainChart().get());
        // The result screen is not used; the search only puts an object into History.
        search(search, "Polaris");      // something seen, for the History list
        ListView list = (ListView) search.findViewById(R.id.editableList_mainList);
        // Rows 2 to 19 are the lists between the two headings at rows 1 and 20.
        for (int row = 2; row < 20; row++) {
            ActivityController<Activity> objects = tapRow(search, list, row);
            assertNotNull(rowText(list, row) + " opened nothing: " + ShadowToast.getTextOfLatestToast(), objects);
            ListView rows = objectRows(objects.get());
            // The opened list's title must equal the main text of the row that opened it.
            assertEquals(rowText(list, row).split(" \\|")[0],
                    ((TextView) objects.get().findViewById(R.id.doneTitleBar_title)).getText().toString());
            // The other lists start with a List Settings row, so their first object is row 1.
            int first = row == 2 ? 0 : 1;   // the History list has no "List Settings" row
            System.out.println(rowText(list, row) + " " + rowText(rows, first));
            // Splitting "Name | Sub |" on " | " gives "Name" and "Sub |", two parts, so each
            // list's first object row must show both texts.
            assertTrue(rowText(rows, first).split(" \\| ").length == 2);
        }
    }

    @Test
    public void objectListRowOpensObjectInfo() throws Exception {
        SearchActivity search = openSearch(Phone.startMainChart().get());
        ListView list = (ListView) search.findViewById(R.id.editableList_mainList);
        Activity messier = tapRow(search, list, 15).get();
        ListView rows = objectRows(messier);
        // Row 0 is the List Settings row, and its sub text shows the current sort.
        assertEquals("List Settings | Sorted by Catalog Number |", rowText(rows, 0));
        assertEquals("M 1 | Bright Nebula in Taurus |", rowText(rows, 1));
        // The last row is the Make Into Observing List action, not an object.
        assertTrue(rowText(rows, rows.getAdapter().getCount() - 1).startsWith("Make Into Observing List"));
        Activity info = tapRow(messier, rows, 1).get();
        assertTrue(info instanceof ObjectInfoActivity);
        // Tapping row 1, "M 1", selects that object, which is then reported under its own name.
        assertEquals("Crab Nebula", SkyChart.getSelectedObjectID().name);
    }

    @Test
    public void listSettingsSortTheListAndAreKept() throws Exception {
        SearchActivity search = openSearch(Phone.startMainChart().get());
        ListView list = (ListView) search.findViewById(R.id.editableList_mainList);
        // Row 10's first object row is checked before and after the sort change.
        ActivityController<Activity> brightest = tapRow(search, list, 10);
        ListView rows = objectRows(brightest.get());
        assertEquals("Sirius | Star in Canis Major |", rowText(rows, 1));
        // Tapping row 0 opens the list settings screen over the list.
        ActivityController<Activity> settings = tapRow(brightest.get(), rows, 0);
        // The list is paused first, as it would be while another screen covers it.
        brightest.pause();
        settings.get().findViewById(R.id.objectListSettings_properNameRB).performClick();
        settings.get().finish();
        // The result is handed back through receiveResult, with the intent that started the
        // settings screen and the result intent it set before finishing.
        shadowOf(brightest.get()).receiveResult(settings.getIntent(), Activity.RESULT_OK,
                shadowOf(settings.get()).getResultIntent());
        brightest.resume();
        // On resume the list has re-sorted by proper name, so Achernar now comes before Sirius.
        assertEquals("List Settings | Sorted by Proper Name |", rowText(rows, 0));
        assertEquals("Achernar | Star in Eridanus |", rowText(rows, 1));
        brightest.pause().stop().destroy();
        // The list is destroyed and opened again from row 10, and it still sorts by proper name,
        // so the choice outlives the screen.
        rows = objectRows(tapRow(search, list, 10).get());
        assertEquals("Achernar | Star in Eridanus |", rowText(rows, 1));
    }

    @Test
    public void advancedSearchFindsObjectsByTypeAndRange() throws Exception {
        SearchActivity search = openSearch(Phone.startMainChart().get());
        Activity advanced = tapRow(search, (ListView) search.findViewById(R.id.editableList_mainList), 0).get();
        ((CheckBox) advanced.findViewById(R.id.advancedSearch_starsCB)).setChecked(true);
        ((EditText) advanced.findViewById(R.id.advancedSearch_magRange).findViewById(R.id.searchRangeRow_maxTF)).setText("0.5");
        ((EditText) advanced.findViewById(R.id.advancedSearch_decRange).findViewById(R.id.searchRangeRow_minTF)).setText("0");
        // Only stars are picked, with magnitude at most 0.5 and declination at least 0; the other
        // range fields stay blank.
        advanced.findViewById(R.id.advancedSearch_doSearchBtn).performClick();
        ListView rows = objectRows(SearchTest.opened(advanced).get());
        List<String> names = new ArrayList<>();
        for (int r = 0; r < rows.getAdapter().getCount() - 1; r++)
            names.add(rowText(rows, r).split(" \\|")[0]);
        // The whole result list is compared, so both which stars match and their order are fixed.
        assertEquals("[Arcturus, Vega, Capella, Procyon, Betelgeuse]", names.toString());
    }

    @Test
    public void advancedSearchRejectsABadNumberOrNoType() throws Exception {
        SearchActivity search = openSearch(Phone.startMainChart().get());
        Activity advanced = tapRow(search, (ListView) search.findViewById(R.id.editableList_mainList), 0).get();
        // With no type checked, the search does not run and an alert gives the cause.
        advanced.findViewById(R.id.advancedSearch_doSearchBtn).performClick();
        assertEquals("No object types were selected for the search.", alertMessage());
        advanced.findViewById(R.id.advancedSearch_selectAllBtn).performClick();
        ((EditText) advanced.findViewById(R.id.advancedSearch_sizeRange).findViewById(R.id.searchRangeRow_minTF)).setText("big");
        // A range field that is not a number is named in the alert, in quotes.
        advanced.findViewById(R.id.advancedSearch_doSearchBtn).performClick();
        assertEquals("Bad range value: \"big\"", alertMessage());
        // Neither failed search opened a screen.
        assertNull(SearchTest.opened(advanced));
    }

    @Test
    public void historyListsTheObjectsSeenLatestFirst() throws Exception {
        SearchActivity search = openSearch(Phone.startMainChart().get());
        search(search, "Vega");
        // "M 31" is searched after "Vega", so it is the latest.
        search(search, "M 31");
        ListView list = (ListView) search.findViewById(R.id.editableList_mainList);
        // Row 2 is History, which has no List Settings row, so its objects start at row 0.
        ListView rows = objectRows(tapRow(search, list, 2).get());
        assertEquals("Andromeda Galaxy | Spiral Galaxy in Andromeda |", rowText(rows, 0));
        assertEquals("Vega | Star in Lyra |", rowText(rows, 1));
    }
}
