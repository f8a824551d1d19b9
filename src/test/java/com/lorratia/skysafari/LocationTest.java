/*
 * Robolectric tests of Settings > Location, using the screen helpers imported from
 * SettingsScreensTest and the Phone device helpers. The site can be typed in, taken from a
 * simulated GPS fix, picked from grouped lists by tapping, filtering or search, saved as a user
 * location and deleted, or long-pressed on a map screen. The map screen is a Google or Amazon
 * variant, and it refuses to open without a network. The results are checked through the SkyChart
 * getters, which give latitude and longitude in radians and the time zone as a fraction of a day.
 * Some checks read the texts the screen shows instead.
 */
package com.lorratia.skysafari;

import static com.lorratia.skysafari.SettingsScreensTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.eldarix.stellaaccess.device.Phone;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

/** Settings > Location: the observing site typed, taken from the GPS, the list or a map. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Formats the latest dialog as "Title: Message", the exact form that several assertions
        // compare.
        return shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage();
    }

    static LocationManager locationManager(Activity activity) {
        return (LocationManager) activity.getSystemService(LocationManager.class);
    }

    @Test
    public void locationTypedIntoTheScreen() throws Exception {
        SettingsMainActivity settings = startSettings();
        Activity location = openRow(settings, R.id.mainSettings_mainList, "Location");
        type(location, R.id.settingsLocation_name, "Observatory Hill");
        // Degrees and minutes are separated by a space. With South chosen, 33 51.5 becomes -(33 +
        // 51.5/60) = -33.8583, which is checked below.
        type(location, R.id.settingsLocation_latitude, "33 51.5");
        click(location, R.id.settingsLocation_latitudeDirectionSouth);
        // 151 12 is 151 + 12/60 = 151.2 east, shown as "151° 12.0'".
        type(location, R.id.settingsLocation_longitude, "151 12");
        click(location, R.id.settingsLocation_longitudeDirectionEast);
        type(location, R.id.settingsLocation_elevation, "43");
        type(location, R.id.settingsLocation_standardTimeZone, "10");
        assertEquals("33° 51.5'", text(location, R.id.settingsLocation_latitude));
        assertEquals("151° 12.0'", text(location, R.id.settingsLocation_longitude));
        back();
        assertEquals(-33.8583, Math.toDegrees(SkyChart.getLatitude()), 1e-4);
        assertEquals(151.2, Math.toDegrees(SkyChart.getLongitude()), 1e-4);
        assertEquals(43, SkyChart.getElevation(), 0);
        // getTimeZone is a fraction of a day: 10 hours is stored as 10/24, so multiplying by 24
        // gives back 10.
        assertEquals(10, SkyChart.getTimeZone() * 24, 1e-9);
        assertEquals("Observatory Hill", subtext(settings, "Location"));
        click(settings, R.id.doneTitleBar_doneButton);
        assertEquals("Observatory Hill", text(closed(), R.id.locationLabel));
    }

    @Test
    public void currentLocationTakesTheFixOfTheDevice() throws Exception {
        SettingsMainActivity settings = startSettings();
        Activity location = openRow(settings, R.id.mainSettings_mainList, "Location");
        // With no last known GPS location, the button has only the simulated fix below to use.
        shadowOf(locationManager(location)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        click(location, R.id.settingsLocation_currentLocation);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.68);
        fix.setLongitude(139.69);
        fix.setAltitude(40);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager(location)).simulateLocation(fix);
        idle();
        assertEquals(35.68, Math.toDegrees(SkyChart.getLatitude()), 1e-5);
        assertEquals(139.69, Math.toDegrees(SkyChart.getLongitude()), 1e-5);
        back();
        location = openRow(settings, R.id.mainSettings_mainList, "Location");
        assertEquals("Current Location", text(location, R.id.settingsLocation_name));
        // 0.68 of a degree is 40.8 minutes, so 35.68 is shown as "35° 40.8'". The fix's altitude
        // of 40 becomes the elevation.
        assertEquals("35° 40.8'", text(location, R.id.settingsLocation_latitude));
        assertEquals("40", text(location, R.id.settingsLocation_elevation));
    }

    @Test
    public void noFixGivesAnAlert() throws Exception {
        SettingsMainActivity settings = startSettings();
        Activity location = openRow(settings, R.id.mainSettings_mainList, "Location");
        shadowOf(locationManager(location)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        // Counting the dialogs first lets the test prove that no alert appears in the first four
        // seconds after the tap.
        int dialogs = ShadowAlertDialog.getShownDialogs().size();
        double latitude = SkyChart.getLatitude(), longitude = SkyChart.getLongitude();
        click(location, R.id.settingsLocation_currentLocation);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(dialogs, ShadowAlertDialog.getShownDialogs().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // The alert appears between four and eight seconds after the tap, and the coordinates stay
        // exactly as they were.
        assertTrue(alert(), alert().contains("Stella Access is unable to determine your current location."));
        assertEquals(latitude, SkyChart.getLatitude(), 0);
        assertEquals(longitude, SkyChart.getLongitude(), 0);
    }

    @Test
    public void locationFromTheListAndBySearch() throws Exception {
        SettingsMainActivity settings = startSettings();
        Activity location = openRow(settings, R.id.mainSettings_mainList, "Location");
        Activity groups = open(location.findViewById(R.id.settingsLocation_chooseLocationFromList));
        // The user-defined group is always listed first, at row 0.
        assertEquals("User-Defined Locations", rowText(((AdapterView<?>) groups.findViewById(R.id.locationGroups_mainList)).getAdapter(), 0));
        Activity sites = openRow(groups, R.id.locationGroups_mainList, "Australia and New Zealand");
        ((SettingsLocationGroupDetailsListActivity) sites).getListView().performItemClick(null, 5, 5);
        assertSame(location, closed());
        assertEquals("Sydney", text(location, R.id.settingsLocation_name));
        assertEquals("33° 52.2'", text(location, R.id.settingsLocation_latitude));
        assertTrue(((RadioButton) location.findViewById(R.id.settingsLocation_latitudeDirectionSouth)).isChecked());
        assertEquals("10.0", text(location, R.id.settingsLocation_standardTimeZone));
        // typed into the list to filter it, then the one row left tapped
        groups = open(location.findViewById(R.id.settingsLocation_chooseLocationFromList));
        sites = openRow(groups, R.id.locationGroups_mainList, "Australia and New Zealand");
        ListView rows = ((SettingsLocationGroupDetailsListActivity) sites).getListView();
        // Filtering finishes off the main thread, so the loop polls up to 500 times at 10 ms until
        // at most one row is left. Row 0 is tapped even if the filter never narrows the list.
        rows.setFilterText("Wel");
        for (int i = 0; i < 500 && rows.getAdapter().getCount() > 1; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        rows.performItemClick(null, 0, 0);
        assertSame(location, closed());
        assertEquals("Wellington", text(location, R.id.settingsLocation_name));
        groups = open(location.findViewById(R.id.settingsLocation_chooseLocationFromList));
        // A search for "tok" picks Tokyo directly and returns to the location screen without a
        // list.
        type(groups, R.id.locationGroups_searchTF, "tok");
        click(groups, R.id.locationGroups_searchBtn);
        assertSame(location, closed());
        assertEquals("Tokyo", text(location, R.id.settingsLocation_name));
        back();
        assertEquals("Tokyo", subtext(settings, "Location"));
    }

    @Test
    public void savingAUserLocationRefusesTheCurrentLocationsName() throws Exception {
        SettingsMainActivity settings = startSettings();
        Activity location = openRow(settings, R.id.mainSettings_mainList, "Location");
        // The default name, Current Location, cannot be saved, so a rename alert appears. The
        // failed attempt adds nothing, which is why the group later holds only Backyard.
        click(location, R.id.settingsLocation_saveUserDefinedLocation);
        assertEquals("Rename Current Location: Please rename your current location before saving it as a user-defined location.", alert());
        type(location, R.id.settingsLocation_name, "Backyard");
        click(location, R.id.settingsLocation_saveUserDefinedLocation);
        assertTrue(alert(), alert().startsWith("Location Saved: The location \"Backyard\" has been saved"));
        Activity groups = open(location.findViewById(R.id.settingsLocation_chooseLocationFromList));
        Activity sites = openRow(groups, R.id.locationGroups_mainList, "User-Defined Locations");
        AdapterView<?> rows = ((SettingsLocationGroupDetailsListActivity) sites).getListView();
        assertEquals(1, rows.getCount());
        assertEquals("Backyard", rowText(rows.getAdapter(), 0));
    }

    @Test
    public void userLocationsDeletedFromTheList() throws Exception {
        SettingsMainActivity settings = startSettings();
        Activity location = openRow(settings, R.id.mainSettings_mainList, "Location");
        // Each save takes the name typed just before it, giving three user locations.
        for (String name : new String[] { "Backyard", "Hilltop", "Beach" }) {
            type(location, R.id.settingsLocation_name, name);
            click(location, R.id.settingsLocation_saveUserDefinedLocation);
        }
        Activity groups = open(location.findViewById(R.id.settingsLocation_chooseLocationFromList));
        Activity sites = openRow(groups, R.id.locationGroups_mainList, "User-Defined Locations");
        AdapterView<?> rows = ((SettingsLocationGroupDetailsListActivity) sites).getListView();
        for (int i = 0; i < 2; i++) {
            // Row 1 is tapped and deleted twice, each time confirmed with "Delete Location". The
            // list view is fetched again after each deletion, and Backyard is the one left.
            rows.performItemClick(null, 1, 1);
            Phone.clickButton(ShadowAlertDialog.getLatestAlertDialog(), "Delete Location");
            rows = ((SettingsLocationGroupDetailsListActivity) sites).getListView();
        }
        assertEquals(1, rows.getCount());
        assertEquals("Backyard", rowText(rows.getAdapter(), 0));
    }

    @Test
    public void mapNeedsTheInternet() throws Exception {
        SettingsMainActivity settings = startSettings();
        // With no active network, the map button shows the alert and starts no activity.
        shadowOf((ConnectivityManager) settings.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Activity location = openRow(settings, R.id.mainSettings_mainList, "Location");
        // The screen's network check must finish before the map button is tapped.
        Phone.waitForBackgroundWork("network check");
        click(location, R.id.settingsLocation_chooseLocationFromMap);
        assertEquals("No Internet Connection: You must be connected to the Internet to use Maps.", alert());
        assertNull(shadowOf(location).getNextStartedActivity());
    }

    /** Presses the map at (dx, dy) pixels from its centre for a second. */
    static void longPress(View map, float dx, float dy) {
        // The press point is the view's centre plus the offsets. A negative dy lies above the
        // centre, which the map treats as north.
        float x = map.getWidth() / 2f + dx, y = map.getHeight() / 2f + dy;
        long t = SystemClock.uptimeMillis();
        // Down at t and up at t + 1000, with the looper advanced a second between them, makes a
        // press that lasts a second.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Long-presses the map 100 pixels east and 50 north of the current place, then leaves it. */
    static void pickOnTheMap(SettingsMainActivity settings, Class<?> mapScreen) throws Exception {
        Activity location = openRow(settings, R.id.mainSettings_mainList, "Location");
        Phone.waitForBackgroundWork("network check");
        Activity map = open(location.findViewById(R.id.settingsLocation_chooseLocationFromMap));
        assertEquals(mapScreen, map.getClass());
        longPress(map.getFragmentManager().findFragmentById(R.id.settings_locationMap).getView(), 100, -50);
        Phone.waitForBackgroundWork("address lookup");
        back();
        // Zoom 10: 360 / (256 * 2^10) degrees a pixel.
        double degrees = 360.0 / (256 * 1024);
        assertEquals(Phone.PHONE_LATITUDE + 50 * degrees, Math.toDegrees(SkyChart.getLatitude()), 1e-5);
        assertEquals(Phone.PHONE_LONGITUDE + 100 * degrees, Math.toDegrees(SkyChart.getLongitude()), 1e-5);
        // The name, time zone and elevation are checked on the location screen after the address
        // lookup and the return from the map.
        assertEquals("Choosen Location", text(location, R.id.settingsLocation_name));
        assertEquals("-5.0", text(location, R.id.settingsLocation_standardTimeZone));
        assertEquals("12", text(location, R.id.settingsLocation_elevation));
    }

    @Test
    public void locationPickedOnTheMap() throws Exception {
        SettingsMainActivity settings = startSettings();
        pickOnTheMap(settings, SettingsLocationMapActivity.class);
    }

    @Test
    public void locationPickedOnTheAmazonMap() throws Exception {
        // An Amazon device: the app tells it by the maker, once, when its classes are loaded.
        ShadowBuild.setManufacturer("Amazon");
        // The flag is set directly because the maker alone does not switch the screen here. It is
        // reset in finally, so later tests use the Google map screen.
        CommonActivity.FOR_KINDLE = true;
        try {
            pickOnTheMap(startSettings(), SettingsLocationMapAmazonActivity.class);
        } finally {
            CommonActivity.FOR_KINDLE = false;
        }
    }
}
