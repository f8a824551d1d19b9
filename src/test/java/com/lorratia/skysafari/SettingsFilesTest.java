/*
 * Checks how the saved settings folder on external storage and the current settings behave across
 * app starts. The first test changes the folder's files behind the app's back, then reads what the
 * Save and Restore Settings list shows. The second ends one main chart and starts another to see a
 * toolbar change come back.
 */
package com.lorratia.skysafari;

import static org.junit.Assert.*;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.eldarix.stellaaccess.device.Phone;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The settings files: the saved settings list and the current settings kept between starts. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFilesTest {

    private static File savedSettings(String name) {
        // Every name is resolved inside the same Saved Settings folder under the external storage
        // root.
        return new File(Environment.getExternalStorageDirectory(), "Stella Access/Saved Settings/" + name);
    }

    @Test
    public void savedSettingsListFollowsWhatIsInTheFolder() throws Exception {
        ActivityController<SkySafariActivity> main = Phone.startMainChart();
        File first = savedSettings("Default Settings.skyset");
        // Starting the main chart has already written a file named SavedSettings, with no
        // extension, into the folder.
        assertTrue(savedSettings("SavedSettings").isFile());
        File guid = savedSettings("0f8e2b6a-7c1d-4e5f-9a0b-1c2d3e4f5a6b.skyset");
        Files.copy(first.toPath(), savedSettings("Dropped In.skyset").toPath());
        Files.copy(first.toPath(), guid.toPath());
        Files.copy(first.toPath(), savedSettings("[CurrentSettings].skyset").toPath());
        // The default file is deleted after the copies, so only the three copies remain with that
        // extension.
        first.delete();

        main.get().findViewById(R.id.toolbar_settings).performClick();
        Activity settings = Phone.nextScreen(main.get()).get();
        Phone.clickRow((ListView) settings.findViewById(R.id.mainSettings_mainList), "Save and Restore Settings");
        Activity saved = Phone.nextScreen(settings).get();
        ListView list = saved.findViewById(R.id.editableList_mainList);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is a plain TextView holding just the name, without the extension.
            rows.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        // Only "Dropped In" is listed; the other two copies are not shown.
        assertEquals(List.of("Dropped In"), rows);
        // The copy stored under the long name is gone from the folder once the list has been read.
        assertFalse(guid.exists());
    }

    @Test
    public void currentSettingsComeBackOnTheNextStart() throws Exception {
        ActivityController<SkySafariActivity> first = Phone.startMainChart();
        first.get().findViewById(R.id.toolbar_timeflow).performClick();
        // The first main chart is fully torn down before the second one starts.
        first.pause().stop().destroy();
        SkySafariActivity second = Phone.startMainChart().get();
        // The time flow view that the first chart turned on is visible again on the second start.
        assertEquals(View.VISIBLE, second.findViewById(R.id.timeFlowView).getVisibility());
    }
}
