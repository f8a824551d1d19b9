/*
 * Robolectric tests of importing shared .skyset settings files and .skylist observing lists. A web
 * link resolves to ImportActivity, which downloads and saves the file. A file URI opened in
 * ImportActivity or SkySafariActivity is saved or applied directly. The saved bytes are compared
 * with the files under SHARED, and the outcome is read from the latest dialog with a given title.
 * received copies a SHARED file into the Download folder, and open starts an activity on that file
 * with a VIEW intent.
 */
package com.lorratia.skysafari;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;
import com.eldarix.stellaaccess.device.Phone;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImportTest {
    /** The club's shared files, as the server stand-in serves them. */
    static final File SHARED = new File("stubs/server/files/www.astronomy-club.example/shared");

    @Test
    public void linkToASettingsFileIsDownloadedAndSaved() throws Exception {
        SkySafariActivity main = Phone.startMainChart().get();
        // The %20 in the link becomes a space in the saved file's name, "Star Party.skyset".
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.astronomy-club.example/shared/Star%20Party.skyset"));
        // The package manager resolves this link to ImportActivity.
        assertEquals(ImportActivity.class.getName(), main.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        ImportActivity importer = Robolectric.buildActivity(ImportActivity.class, link).setup().get();
        Phone.waitForBackgroundWork("settings file download");

        AlertDialog imported = NetworkTest.latestWithTitle("Settings Imported");
        File saved = new File(Utility.savedSettingsDir(), "Star Party.skyset");
        // The saved file must be byte for byte the same as the shared one.
        assertArrayEquals(Files.readAllBytes(new File(SHARED, "Star Party.skyset").toPath()), Files.readAllBytes(saved.toPath()));
        // "View" starts the main chart on the saved file in view-settings mode and finishes the
        // importer.
        Phone.clickButton(imported, "View");
        Intent view = shadowOf(importer).getNextStartedActivity();
        assertEquals(SkySafariActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(Uri.fromFile(saved), view.getData());
        assertTrue(view.getBooleanExtra("ViewSettingsMode", false));
        assertTrue(importer.isFinishing());
    }

    @Test
    public void listFileIsSavedAndOtherFilesAreRefused() throws Exception {
        Phone.startMainChart();
        open(ImportActivity.class, received("Winter Sky.skylist"));
        // The message names the imported list in quotes.
        assertTrue(shadowOf(NetworkTest.latestWithTitle("Observing List Imported")).getMessage().toString().contains("\"Winter Sky\""));
        assertArrayEquals(Files.readAllBytes(new File(SHARED, "Winter Sky.skylist").toPath()),
                Files.readAllBytes(new File(Utility.observingListsDir(), "Winter Sky.skylist").toPath()));

        File notes = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "notes.skylist");
        // The file has the .skylist ending but plain text content, and both activities refuse it
        // with the same message. The Download folder already exists here because received created
        // it above.
        Files.write(notes.toPath(), "Clear skies tonight.\n".getBytes());
        open(ImportActivity.class, notes);
        assertEquals("Unrecognized file type.", shadowOf(NetworkTest.latestWithTitle("Import Data")).getMessage().toString());
        open(SkySafariActivity.class, notes);
        assertEquals("Unrecognized file type.", shadowOf(NetworkTest.latestWithTitle("Import Data")).getMessage().toString());
    }

    @Test
    public void mainChartOpensASettingsFileAndAListFile() throws Exception {
        Phone.startMainChart();
        SkySafariActivity main = open(SkySafariActivity.class, received("Star Party.skyset"));
        Phone.waitForBackgroundWork("main chart on the settings file");
        // Opening the settings file applies its location, so the chart's location label changes.
        assertEquals("Mauna Kea", ((TextView) main.findViewById(R.id.locationLabel)).getText().toString());

        open(SkySafariActivity.class, received("Winter Sky.skylist"));
        assertTrue(shadowOf(NetworkTest.latestWithTitle("Observing List Imported")).getMessage().toString().contains("\"Winter Sky\""));
        ObservingListInfo list = null;
        // If no list is named "Winter Sky", list stays null and the count check below throws
        // NullPointerException.
        for (ObservingListInfo info : ObservingListsMgr.getObservingLists()) {
            if (info.name.equals("Winter Sky")) list = info;
        }
        assertEquals(2, list.numObjects);
    }

    /** A copy of the club's shared file, as received in the phone's Download folder. */
    static File received(String name) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Files.copy without REPLACE_EXISTING throws FileAlreadyExistsException if the target
        // exists, so each name can be received only once while the folder keeps it.
        dir.mkdirs();
        File file = new File(dir, name);
        Files.copy(new File(SHARED, name).toPath(), file.toPath());
        return file;
    }

    /** Opens the file with the activity, as a file manager does. */
    static <T extends android.app.Activity> T open(Class<T> activity, File file) {
        // setup runs the activity through create, start and resume, and idling lets work that it
        // posts finish before the caller checks dialogs.
        T a = Robolectric.buildActivity(activity, new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup().get();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        return a;
    }
}
