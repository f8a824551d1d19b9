/*
 * A Robolectric test that reads every activity declared in the package's manifest and builds each
 * one through create(), giving it the extras its callers supply. The main chart, a saved "Tonight"
 * observing list and, for one screen, an open telescope are set up before the loop. Failures are
 * gathered as text instead of being thrown, so a single run reports every broken screen.
 */
package com.lorratia.skysafari;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import com.eldarix.stellaaccess.device.Phone;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every screen of the manifest: it can be created, and its title is not its class name. */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {

    /** What the screen's callers hand it, as they do. */
    private static void addWhatCallersPass(Intent intent, String screen, Settings settings) {
        // The switch is keyed on the simple class name. Screens without a case here get a bare
        // intent that names only their class.
        switch (screen) {
            case "AlarmDisplayer":
                intent.putExtra("com.lorratia.satellitesafari.AlarmJD", AstroLib.AACurrentUTC());
                intent.putExtra("com.lorratia.satellitesafari.AlarmMessage", "Saturn rises");
                break;
            case "ImageViewActivity":
                intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse("SkyInfo/images/Saturn.jpg"));
                break;
            case "ListSettingsActivity":
                // This reads "Tonight.skylist" from disk, which the test saves before the loop
                // runs.
                intent.putExtra("ListTitle", "Tonight").putExtra("ObservingList", ObservingListsMgr.readObservingList("Tonight.skylist", "Tonight"));
                break;
            case "LiveAdjustActivity":
                intent.putExtra("propertyName", "fieldWidth").putExtra("title", "Field Width");
                break;
            case "ObjectDescriptionActivity":
                intent.putExtra("URL", "file:///zip_asset/SkyInfo/SolarSystem/Saturn.html");
                break;
            case "ObjectListActivity":
                // This uses the first title that getTitlesOfLists returns, so at least one
                // built-in list must exist.
                intent.putExtra("ObjectList", ObjectListMgr.getList(ObjectListMgr.getTitlesOfLists()[0], settings)).putExtra("ShowSettings", true);
                break;
            case "ObservationEditActivity":
            case "ObservingListActivity":
                // This picks the last observing list and its first object. ObjectIndex 0 needs
                // that list to hold at least one entry.
                intent.putExtra("ListIndex", ObservingListsMgr.getObservingLists().size() - 1).putExtra("ObjectIndex", 0);
                break;
            case "SettingsLocationGroupDetailsListActivity":
                intent.putExtra("GroupID", 1).putExtra("Title", LocationData.getLocationGroupName(1));
                break;
            case "SettingsCEScopeSetupAndControlActivity":
                // opened only while a Celestron AUX mount is connected: the phone's Wi-Fi scope
                Telescope.setTelescopeType(com.lorratia.skysafari.scope.ScopeType.CELESTRON_AUX);
                // The address is given as a packed long, not a dotted string. Together with the
                // port and openTelescope, it leaves a telescope open before the screen's onCreate
                // runs.
                Telescope.setTelescopeIPAddress(0x7f000001L);
                Telescope.setTelescopePort(2000);
                Telescope.openTelescope("");
                break;
            case "WebViewActivity":
                intent.putExtra("URL", "file:///zip_asset/Help/Introduction.html").putExtra("TITLE", "Introduction");
                break;
        }
    }

    @Test
    public void everyDeclaredActivityCanBeCreatedOnceTheChartRuns() throws Exception {
        // The chart has to run first, because the extras built above read its settings and the
        // observing and object list managers.
        SkySafariActivity main = Phone.startMainChart().get();
        ObservingList tonight = new ObservingList();
        // Putting the selected object in the list means ObjectIndex 0 refers to a real entry.
        tonight.list.add(SkyChart.getSelectedObjectID());
        ObservingListsMgr.createObservingListNamed("Tonight", tonight);
        ObservingListsMgr.saveObservingLists();
        Application app = RuntimeEnvironment.getApplication();
        // GET_ACTIVITIES fills the activities array with every activity the manifest declares.
        ActivityInfo[] activities = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        List<String> failed = new ArrayList<>();
        for (ActivityInfo a : activities) {
            Intent intent = new Intent().setClassName(app, a.name);
            // Stripping everything up to the last dot turns "com.x.ImageViewActivity" into
            // "ImageViewActivity", which the switch matches.
            addWhatCallersPass(intent, a.name.substring(a.name.lastIndexOf('.') + 1), main.settings);
            try {
                // Only create() runs, so a screen that fails later in start or resume is not
                // caught here.
                Activity screen = Robolectric.buildActivity(Phone.activityClass(intent), intent).create().get();
                // A title equal to the fully qualified class name is counted as a failure.
                if (a.name.equals(String.valueOf(screen.getTitle()))) failed.add(a.name + ": titled with its class name");
            } catch (RuntimeException e) {
                // Catching the exception lets the loop carry on to the remaining screens.
                failed.add(a.name + ": " + e);
            }
        }
        // Comparing with an empty list means a failure message prints every collected entry.
        assertEquals(new ArrayList<String>(), failed);
    }
}
