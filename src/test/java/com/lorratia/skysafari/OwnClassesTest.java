/*
 * Drives the app under Robolectric from the main chart into Settings to check two helpers by their
 * visible effects. The first is how saved settings entries turn display names into file names. The
 * second is how the location list search matches names. openSettingsRow returns the Settings
 * screen after a row tap, so each test picks up the row's own screen by calling Phone.nextScreen
 * on that result. search fills the search field of a location list screen and taps its button.
 */
package com.lorratia.skysafari;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import com.eldarix.stellaaccess.device.Phone;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The rules of the app's own helpers, through their callers: settings file names, location search. */
@RunWith(RobolectricTestRunner.class)
public class OwnClassesTest {

    /** Main chart > Settings > the row label. */
    private static Activity openSettingsRow(String label) throws Exception {
        // Each call starts from a freshly started main chart and opens Settings from its toolbar.
        SkySafariActivity main = Phone.startMainChart().get();
        main.findViewById(R.id.toolbar_settings).performClick();
        Activity settings = Phone.nextScreen(main).get();
        Phone.clickRow((ListView) settings.findViewById(R.id.mainSettings_mainList), label);
        // The Settings screen is returned, not the screen the row opened; the caller picks that
        // one up with nextScreen.
        return settings;
    }

    /** In the saved settings editor: Edit, a new name, Edit again to keep it. */
    private static void rename(Activity editor, String name) {
        // The first Edit tap shows the name field, and the second ends editing, which is what
        // keeps the typed name.
        editor.findViewById(R.id.doneTitleBar_editButton).performClick();
        ((EditText) editor.findViewById(R.id.savedSettingsEdit_name)).setText(name);
        editor.findViewById(R.id.doneTitleBar_editButton).performClick();
    }

    @Test
    public void savedSettingsGetFileNamesThatAreSafeAndUnique() throws Exception {
        Activity saved = Phone.nextScreen(openSettingsRow("Save and Restore Settings")).get();
        Phone.clickRow((ListView) saved.findViewById(R.id.editableList_mainList), "Default Settings");
        // The first rename targets the existing default entry, so its file has to take a new name.
        rename(Phone.nextScreen(saved).get(), "Sky/Night: M31?");
        saved.findViewById(R.id.savedSettings_saveNewBtn).performClick();
        // A second entry gets the same display name, which forces its file name to differ from the
        // first.
        rename(Phone.nextScreen(saved).get(), "Sky/Night: M31?");

        File dir = new File(Environment.getExternalStorageDirectory(), "Stella Access/Saved Settings");
        // Each of '/', ':' and '?' in "Sky/Night: M31?" becomes '_', giving "Sky_Night_ M31_",
        // while the space stays.
        assertTrue(new File(dir, "Sky_Night_ M31_.skyset").isFile());
        // The clash with the first file is settled by adding " 2" before the extension.
        assertTrue(new File(dir, "Sky_Night_ M31_ 2.skyset").isFile());
        assertFalse(new File(dir, "Default Settings.skyset").exists());
        assertEquals("Sky/Night: M31?", SavedSettingsMgr.getSavedSettingsList().get(1).name);
        // Index 1 is the second entry: it keeps the typed name unchanged while its file name
        // carries the suffix.
        assertEquals("Sky_Night_ M31_ 2.skyset", SavedSettingsMgr.getSavedSettingsList().get(1).filename);
    }

    private static void search(Activity list, String text) {
        ((EditText) list.findViewById(R.id.locationGroups_searchTF)).setText(text);
        list.findViewById(R.id.locationGroups_searchBtn).performClick();
    }

    @Test
    public void locationSearchIgnoresCaseAndListsSeveralMatchesByName() throws Exception {
        Activity location = Phone.nextScreen(openSettingsRow("Location")).get();
        location.findViewById(R.id.settingsLocation_chooseLocationFromList).performClick();
        Activity list = Phone.nextScreen(location).get();
        search(list, "Atlantis");
        // A name with no match leaves the list screen in place and raises an alert titled "Not
        // Found".
        assertEquals("Not Found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // Upper-case "SAN" matches mixed-case names, so matching ignores case.
        search(list, "SAN");
        // With more than one match, a results screen opens from the list.
        ListAdapter results = ((ListActivity) Phone.nextScreen(list).get()).getListAdapter();
        assertEquals(2, results.getCount());
        assertEquals("San Francisco", results.getItem(0));
        assertEquals("Santiago", results.getItem(1));
    }

    @Test
    public void aUserDefinedLocationSavedTwiceUnderOneNameIsFoundOnce() throws Exception {
        Activity location = Phone.nextScreen(openSettingsRow("Location")).get();
        ((EditText) location.findViewById(R.id.settingsLocation_name)).setText("Back Yard");
        location.findViewById(R.id.settingsLocation_saveUserDefinedLocation).performClick();
        assertEquals("Location Saved", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The second save uses the same name, "Back Yard".
        location.findViewById(R.id.settingsLocation_saveUserDefinedLocation).performClick();

        location.findViewById(R.id.settingsLocation_chooseLocationFromList).performClick();
        Activity list = Phone.nextScreen(location).get();
        search(list, "yard");
        // A single match finishes the list screen rather than opening a results screen, so
        // isFinishing shows the two saves did not yield two entries.
        assertTrue("not found once", list.isFinishing());
    }
}
