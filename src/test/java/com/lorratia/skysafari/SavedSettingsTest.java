/*
 * Tests the Save and Restore Settings screens by walking them with the static helpers of
 * SettingsScreensTest, so these tests share its screens deque of open screens. startSettings
 * resets that deque, openRow and open push the screen a tap starts, and back and closed pop
 * finished screens. Results are read from the lists, from the files in Utility.savedSettingsDir
 * and from SkyChart getters. Stars are toggled because that setting differs from the saved
 * default, so applying or viewing a file shows up in SkyChart.getDrawStars.
 */
package com.lorratia.skysafari;

import static com.lorratia.skysafari.SettingsScreensTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Settings > Save and Restore Settings: the saved settings files and what can be done with one. */
@RunWith(RobolectricTestRunner.class)
public class SavedSettingsTest {

    /**
     * Row text comes from SettingsScreensTest.rowText, which puts a line break between the texts
     * of one row, and each row is followed by ';'. A single default entry therefore reads "Default
     * Settings;".
     */
    static String names(Activity savedSettings) {
        AdapterView<?> rows = savedSettings.findViewById(R.id.editableList_mainList);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < rows.getAdapter().getCount(); i++)
            names.append(rowText(rows.getAdapter(), i)).append(';');
        return names.toString();
    }

    /**
     * The show-stars control is a toggle, so this turns stars off only when they are on. It closes
     * the Stars screen again and leaves Settings on top.
     */
    static void turnStarsOff(SettingsMainActivity settings) throws Exception {
        click(openRow(settings, R.id.mainSettings_mainList, "Stars"), R.id.settingsStars_showStars);
        back();
    }

    @Test
    public void saveCurrentSettingsAndDeleteThem() throws Exception {
        SettingsMainActivity settings = startSettings();
        Activity saved = openRow(settings, R.id.mainSettings_mainList, "Save and Restore Settings");
        assertEquals("Default Settings;", names(saved));
        Activity entry = open(saved.findViewById(R.id.savedSettings_saveNewBtn));
        // Saving a new entry opens its editor at once, under the name "Current Settings".
        assertEquals("Current Settings", text(entry, R.id.savedSettingsEdit_nameDisplay));
        assertTrue(text(entry, R.id.savedSettingsEdit_descriptionDisplay).startsWith("This settings file shows the sky from your current location, at the current date and time, looking "));
        // Leaving the editor returns to the list, which now has the new entry second, and its file
        // already exists.
        back();
        assertEquals("Default Settings;Current Settings;", names(saved));
        assertTrue(new File(Utility.savedSettingsDir(), "Current Settings.skyset").isFile());
        back();
        // Back on Settings, the row's sub text counts the entries: the default one plus the new
        // one.
        assertEquals("2 Saved Settings", subtext(settings, "Save and Restore Settings"));
        saved = openRow(settings, R.id.mainSettings_mainList, "Save and Restore Settings");
        // Edit mode is needed before a row tap selects a row for the trash button; position 1 is
        // the second row, "Current Settings".
        click(saved, R.id.doneTitleBar_editButton);
        ((AdapterView<?>) saved.findViewById(R.id.editableList_mainList)).performItemClick(null, 1, 1);
        click(saved, R.id.editableList_trashBtn);
        assertEquals("Default Settings;", names(saved));
        assertFalse(new File(Utility.savedSettingsDir(), "Current Settings.skyset").exists());
    }

    @Test
    public void applyAndUpdate() throws Exception {
        SettingsMainActivity settings = startSettings();
        turnStarsOff(settings);
        Activity saved = openRow(settings, R.id.mainSettings_mainList, "Save and Restore Settings");
        // Default Settings has stars on, so applying it undoes the turnStarsOff above.
        click(openRow(saved, R.id.editableList_mainList, "Default Settings"), R.id.savedSettingsEdit_apply);
        // Apply finishes the entry, list and Settings screens, and closed keeps popping finishing
        // screens until the main chart is on top.
        assertTrue(closed() instanceof SkySafariActivity);
        assertTrue(SkyChart.getDrawStars());
        // The main chart is the only screen left in the deque, so its toolbar is used to open
        // Settings again.
        settings = open(screens.peek().get().findViewById(R.id.toolbar_settings));
        assertEquals("Mag 4.8", subtext(settings, "Stars"));
        turnStarsOff(settings);
        saved = openRow(settings, R.id.mainSettings_mainList, "Save and Restore Settings");
        Activity entry = openRow(saved, R.id.editableList_mainList, "Default Settings");
        // Update writes the current settings, with stars off, into the Default Settings file.
        click(entry, R.id.savedSettingsEdit_update);
        assertEquals("Settings Updated.", ShadowToast.getTextOfLatestToast());
        back();
        back();
        // Stars go back on here so that the next apply has something to change.
        click(openRow(settings, R.id.mainSettings_mainList, "Stars"), R.id.settingsStars_showStars);
        back();
        saved = openRow(settings, R.id.mainSettings_mainList, "Save and Restore Settings");
        click(openRow(saved, R.id.editableList_mainList, "Default Settings"), R.id.savedSettingsEdit_apply);
        closed();
        // The file now holds stars off, and the apply brings that back.
        assertFalse(SkyChart.getDrawStars());
    }

    @Test
    public void viewShowsTheSavedSettingsWithoutTakingThem() throws Exception {
        SettingsMainActivity settings = startSettings();
        turnStarsOff(settings);
        Activity saved = openRow(settings, R.id.mainSettings_mainList, "Save and Restore Settings");
        Activity entry = openRow(saved, R.id.editableList_mainList, "Default Settings");
        // View opens the file in a new chart screen instead of applying it.
        Activity view = open(entry.findViewById(R.id.savedSettingsEdit_view));
        assertEquals(Intent.ACTION_VIEW, view.getIntent().getAction());
        assertEquals(Uri.fromFile(new File(Utility.savedSettingsDir(), "Default Settings.skyset")), view.getIntent().getData());
        // The viewer shows the file's stars even though the current settings have them off.
        assertTrue(SkyChart.getDrawStars());
        // The viewer hides the main toolbar content.
        assertEquals(View.GONE, view.findViewById(R.id.main_toolbar_content).getVisibility());
        back();
        back();
        back();
        // After three Backs (viewer, entry, list), the current settings still have stars off.
        assertEquals("Off", subtext(settings, "Stars"));
    }

    @Test
    public void renameDescribeAndEmail() throws Exception {
        SettingsMainActivity settings = startSettings();
        Activity saved = openRow(settings, R.id.mainSettings_mainList, "Save and Restore Settings");
        Activity entry = openRow(saved, R.id.editableList_mainList, "Default Settings");
        click(entry, R.id.doneTitleBar_editButton);
        type(entry, R.id.savedSettingsEdit_name, "Dark Site");
        type(entry, R.id.savedSettingsEdit_description, "Stars to magnitude 7");
        click(entry, R.id.doneTitleBar_editButton);
        // Runs main-looper work posted up to one second ahead before the editor's state is
        // checked.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, entry.findViewById(R.id.savedSettingsEdit_editViews).getVisibility());
        assertEquals("Dark Site", text(entry, R.id.savedSettingsEdit_nameDisplay));
        File renamed = new File(Utility.savedSettingsDir(), "Dark Site.skyset");
        assertEquals("Stars to magnitude 7", Settings.readDescriptionFromFile(renamed));
        // Renaming moves the file: the old name is gone and the new file holds the description.
        assertFalse(new File(Utility.savedSettingsDir(), "Default Settings.skyset").exists());
        click(entry, R.id.savedSettingsEdit_email);
        Intent chooser = shadowOf(entry).getNextStartedActivity();
        // The started intent is a chooser, and the send intent sits inside it as EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("application/x-skysafari_settings", mail.getType());
        assertEquals("SkySafari Settings: Dark Site", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        File attached = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals("Dark Site.skyset", attached.getName());
        // The attachment holds exactly the same bytes as the renamed file.
        assertArrayEquals(Files.readAllBytes(renamed.toPath()), Files.readAllBytes(attached.toPath()));
        back();
        assertEquals("Dark Site;", names(saved));
    }
}
