/*
 * Robolectric tests of the chart's telescope panel against a simulated mount, together with static
 * helpers that the setup tests import. The helpers tap views and then run the main looper, so that
 * posted work is done before any assertion. They also move the looper clock forward to let timers
 * and slews run, wait in real time for the connecting thread, and build each newly opened screen
 * from the intent that started it. Settings screens are run while the main chart is paused, and
 * they are paused or destroyed so their choices are stored before the chart resumes. The mount's
 * position, read through Telescope and the panel's labels, is checked against the stars' J2000
 * coordinates.
 */
package com.lorratia.skysafari;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import com.eldarix.stellaaccess.device.Phone;
import com.lorratia.skysafari.scope.ScopeType;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The telescope control panel of the main chart, on the simulated mount. */
@RunWith(RobolectricTestRunner.class)
public class TelescopeTest {

    /**
     * Runs every main-looper task that is due now, without moving the looper clock.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles after the click, so any work the click posts is done before the caller looks at the
     * screen.
     */
    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Lets the device clock run on, the panel's read-out timer with it. */
    static void wait(int seconds) {
        // idleFor moves the looper clock forward and runs every task due in that span, so wait(60)
        // covers a whole slew without a real delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The main chart with the scope panel shown (toolbar "Scope"). */
    static SkySafariActivity openPanel() throws Exception {
        SkySafariActivity main = Phone.startMainChart().get();
        // The same toolbar button toggles the panel, so a second tap hides it again.
        tap(main, R.id.toolbar_scope);
        return main;
    }

    /** Taps Connect (or Disconnect) and waits for the connecting thread to finish. */
    static void connect(SkySafariActivity main) throws Exception {
        connect(main, R.id.scopeControl_connect);
    }

    static void connect(SkySafariActivity main, int button) throws Exception {
        // The tap starts a connecting thread that runs in real time, not on the looper clock.
        tap(main, button);
        // Real time is polled every 20 ms for up to 20 s, idling each time so that results the
        // thread posts to the main looper are handled and the flag can clear.
        long end = System.currentTimeMillis() + 20000;
        while (main.connectingScope && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle();
        }
        // If the thread has not finished within those 20 s, the test fails here.
        assertFalse("still connecting", main.connectingScope);
    }

    /** Selects an object, as picking it from a search does. */
    static void select(SkySafariActivity main, String name) {
        // findSkyObjects fills the array with up to 10 matches and returns how many it found; the
        // first match is the one centred.
        SkyObjectID[] ids = ObjectListMgr.getSkyObjectIDs();
        assertTrue(name, SkyDatabase.findSkyObjects(name, ids, 10) > 0);
        main.centerObject(ids[0], false);
        idle();
    }

    /** The screen that this one opened last, started as the system would. */
    static <T extends Activity> ActivityController<T> opened(Activity from, Class<T> screen) {
        // Each call takes the oldest started intent that has not yet been taken, and the intent's
        // class name must match the expected screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Building the screen from that intent passes its extras and data on to the screen.
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Taps the row with this text in a list of radio buttons. */
    static void tapRow(Activity screen, int group, String name) {
        RadioGroup rows = screen.findViewById(group);
        // Every child is read as a TextView; the first exact match is clicked, and if none matches
        // the test fails.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((TextView) rows.getChildAt(i)).getText().toString().equals(name)) {
                rows.getChildAt(i).performClick();
                return;
            }
        }
        fail("no row " + name);
    }

    /** Settings > Telescope > Setup > Scope Type: taps the named type. */
    static void chooseScopeType(String name) {
        ActivityController<SettingsScopeTypeActivity> types = Robolectric.buildActivity(SettingsScopeTypeActivity.class).setup();
        tapRow(types.get(), R.id.settingsScopeType_scopeTypeGroup, name);
        // The screen is taken down fully after the tap, so its choice is stored and no type screen
        // stays behind.
        types.pause().stop().destroy();
    }

    /**
     * Settings with the Celestron AUX scope type (not in this build's list), as a settings file
     * can carry it; its Wi-Fi module reached directly, or as an access point on this machine.
     */
    static void useCelestronAux(Activity activity, boolean accessPointHere) {
        // The stored settings are read, changed and written back, so every other stored value
        // stays as it was.
        Settings settings = new Settings(activity, false);
        settings.readFromDefaults();
        settings.setScopeType(ScopeType.CELESTRON_AUX);
        settings.setScopeSkyQUseAccessPoint(accessPointHere);
        // Without the access point, the address is stored empty.
        settings.setScopeSkyQIPAddress(accessPointHere ? "127.0.0.1" : "");
        settings.saveToDefaults();
    }

    /** Settings > Telescope > Setup: Wi-Fi, the scope at this machine's address. */
    static void useWiFiHere() {
        ActivityController<SettingsScopeSetupActivity> setup = Robolectric.buildActivity(SettingsScopeSetupActivity.class).setup();
        // Tapping Wi-Fi shows the address field; the screen is then taken down so the typed
        // address is stored.
        tap(setup.get(), R.id.settingsScopeSetup_useWiFiRB);
        ((EditText) setup.get().findViewById(R.id.settingsScopeSetup_ipAddressTF)).setText("127.0.0.1");
        setup.pause().stop().destroy();
    }

    private static long pickerReceivers() {
        // Counts the receivers registered with the application for the picker's device-selected
        // action. The Bluetooth test expects one while the setup screen lives and none after it is
        // destroyed.
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(r -> r.getIntentFilter().hasAction("android.bluetooth.devicepicker.action.DEVICE_SELECTED")).count();
    }

    static AlertDialog latestAlert(String title) {
        // Checks the title of the latest alert and returns the alert, so the caller can click its
        // buttons.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(alert).getTitle().toString());
        return alert;
    }

    @Test
    public void scopeButtonShowsThePanelWithItsCommandsOffUntilConnected() throws Exception {
        SkySafariActivity main = openPanel();
        assertEquals(View.VISIBLE, main.findViewById(R.id.scopeControlView).getVisibility());
        assertEquals("Connect", text(main, R.id.scopeControl_connect));
        // nothing connected: GoTo, Align and Lock can't be used
        assertFalse(main.findViewById(R.id.scopeControl_goTo).isEnabled());
        assertFalse(main.findViewById(R.id.scopeControl_align).isEnabled());
        assertFalse(main.findViewById(R.id.scopeControl_lock).isEnabled());
        // A second tap on the toolbar button hides the panel again.
        tap(main, R.id.toolbar_scope);
        assertNotEquals(View.VISIBLE, main.findViewById(R.id.scopeControlView).getVisibility());
    }

    @Test
    public void demoMountConnectsPointingAtTheZenithAndDisconnects() throws Exception {
        SkySafariActivity main = openPanel();
        // connect taps the same button both times: it reads Connect first and Disconnect second.
        connect(main);
        assertEquals("Disconnect", text(main, R.id.scopeControl_connect));
        assertTrue(main.findViewById(R.id.scopeControl_goTo).isEnabled());
        // a mount switched on for the first time points up: its Dec is the latitude
        assertEquals("Dec:", text(main, R.id.scopeControl_decAltTitleLabelPhone));
        // Only the degrees and the first digit of the minutes are compared, so the seconds need
        // not match.
        assertTrue(text(main, R.id.scopeControl_decAltLabelPhone).startsWith("+39° 5"));
        connect(main);
        assertEquals("Connect", text(main, R.id.scopeControl_connect));
        assertFalse(Telescope.isTelescopeOpen());
    }

    @Test
    public void goToSlewsTheMountToTheSelectedStarAndStopsOnTap() throws Exception {
        SkySafariActivity main = openPanel();
        connect(main);
        select(main, "Polaris");
        tap(main, R.id.scopeControl_goTo);
        // After one second of looper time the slew is still running, so the button reads Stop, and
        // tapping it halts the mount short of the target.
        wait(1);
        assertEquals("Stop", text(main, R.id.scopeControl_goTo));
        tap(main, R.id.scopeControl_goTo);
        assertFalse(Telescope.isTelescopeSlewing());
        double stoppedDec = Math.toDegrees(Telescope.getTelescopeDec());
        // A Dec below 85° shows that the mount stopped well before Polaris, which is near +89°.
        assertTrue(stoppedDec < 85);
        tap(main, R.id.scopeControl_goTo);
        // A new GoTo gets 60 s of looper time to finish, after which the button reads GoTo again.
        wait(60);
        assertEquals("GoTo", text(main, R.id.scopeControl_goTo));
        // Polaris, J2000 Dec +89° 15' 51"
        assertEquals(89.264, Math.toDegrees(Telescope.getTelescopeDec()), 0.001);
        assertTrue(text(main, R.id.scopeControl_decAltLabelPhone).startsWith("+89°"));
    }

    @Test
    public void goToWarnsAboutTheSunAndRefusesTargetsBelowTheHorizon() throws Exception {
        SkySafariActivity main = openPanel();
        connect(main);
        select(main, "Sun");
        tap(main, R.id.scopeControl_goTo);
        // A GoTo on the Sun stops at a warning first, and Cancel leaves the mount still.
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("WARNING", shadowOf(warning).getTitle().toString());
        Phone.clickButton(warning, "Cancel");
        assertFalse(Telescope.isTelescopeSlewing());
        // Rigil Kentaurus (Dec -60.8°) never rises at Philadelphia
        select(main, "Rigil Kentaurus");
        tap(main, R.id.scopeControl_goTo);
        // A GoTo on a star that is below the horizon fails with a dialog instead of slewing.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Command Failure", shadowOf(alert).getTitle().toString());
        assertTrue(shadowOf(alert).getMessage().toString().contains("below the horizon"));
        assertFalse(Telescope.isTelescopeSlewing());
    }

    @Test
    public void alignSyncsTheMountOnTheSelectedStarAfterConfirming() throws Exception {
        SkySafariActivity main = openPanel();
        connect(main);
        select(main, "Vega");
        tap(main, R.id.scopeControl_align);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation puts the star's name on a line of its own.
        assertEquals("Are you sure you want to align on\nVega?", shadowOf(confirm).getMessage().toString());
        Phone.clickButton(confirm, "Align");
        // One second of looper time lets the sync reach the mount's position.
        wait(1);
        // Vega, J2000 18h 36m 56.3s +38° 47' 01"
        assertEquals(18.6156, Math.toDegrees(Telescope.getTelescopeRA()) / 15, 0.0002);
        assertEquals(38.7836, Math.toDegrees(Telescope.getTelescopeDec()), 0.0002);
    }

    @Test
    public void encoderSystemAlignsWithoutGoToAndCanRestartItsAlignment() throws Exception {
        ActivityController<SkySafariActivity> mc = Phone.startMainChart();
        // The chart is paused while the scope type and the Wi-Fi address change, then resumed so
        // that the panel connects with them.
        mc.pause();
        chooseScopeType("Basic Encoder System");
        useWiFiHere();
        SkySafariActivity main = mc.resume().get();
        tap(main, R.id.toolbar_scope);
        connect(main);
        // digital setting circles: no motors to slew or move with
        assertFalse(main.findViewById(R.id.scopeControl_goTo).isEnabled());
        assertNotEquals(View.VISIBLE, main.findViewById(R.id.scopeSlewPadHolder).getVisibility());
        select(main, "Vega");
        tap(main, R.id.scopeControl_align);
        // The first Align adds Vega as one alignment star.
        Phone.clickButton(latestAlert("Align Telescope?"), "Align");
        assertEquals(1, Telescope.getEncoderAlignmentStarCount());
        select(main, "Deneb");
        tap(main, R.id.scopeControl_align);
        // Restart Alignment drops the earlier star and starts over from Deneb, so the count is 1
        // again rather than 2.
        Phone.clickButton(latestAlert("Align Telescope?"), "Restart Alignment");
        assertEquals(1, Telescope.getEncoderAlignmentStarCount());
    }

    static MotionEvent touch(int action, View pad) {
        // The touch lands 10 px from the pad's left edge and a quarter of its height from the top,
        // in the upper part of the pad; its down time and event time are both now.
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, pad.getHeight() / 4f, 0);
    }

    @Test
    public void slewPadMovesTheMountNorthAtTheSliderRate() throws Exception {
        SkySafariActivity main = openPanel();
        connect(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.scopeSlewPadHolder).getVisibility());
        SeekBar rate = main.findViewById(R.id.scopeControl_rateSeekBar);
        rate.setProgress(8);
        // setProgress by itself reports no user change, so the listener is called directly with
        // fromUser set to true.
        shadowOf(rate).getOnSeekBarChangeListener().onProgressChanged(rate, 8, true);   // dragged to the top: 4°/s
        View pad = main.findViewById(R.id.scopeRightSlewPad);
        double dec = Math.toDegrees(Telescope.getTelescopeDec());
        pad.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, pad));
        // Held down for five seconds at 4°/s, the mount moves 4 × 5 = 20° north. The release and
        // one more second let it stop before Dec is read, to within 0.5°.
        wait(5);
        pad.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, pad));
        wait(1);
        assertEquals(20, Math.toDegrees(Telescope.getTelescopeDec()) - dec, 0.5);
        // Slider position 8 is stored as motion rate 9.
        assertEquals(9, main.settings.getScopeMotionRate());
    }

    @Test
    public void lockKeepsTheChartCentredOnTheMount() throws Exception {
        SkySafariActivity main = openPanel();
        connect(main);
        wait(2);
        // after connecting, the chart pans to the mount (at the zenith) and locks on it
        assertEquals("Unlock", text(main, R.id.scopeControl_lock));
        tap(main, R.id.scopeControl_lock);
        assertFalse(SkyChart.getTelescopeLocked());
        assertEquals("Lock", text(main, R.id.scopeControl_lock));
        select(main, "Polaris");
        // With the lock off, selecting Polaris centres the chart there, at about the latitude's
        // altitude, 39 or 40 degrees.
        assertTrue(text(main, R.id.centerCoordsLabel).matches(".*Alt (39|40)\\..*"));
        tap(main, R.id.scopeControl_lock);
        wait(2);
        assertTrue(SkyChart.getTelescopeLocked());
        // Two seconds after locking again, the chart is back on the mount at the zenith, between
        // 89.8 and 90.0 degrees of altitude.
        assertTrue(text(main, R.id.centerCoordsLabel).matches(".*Alt (89\\.[89]|90\\.0).*"));
    }

    @Test
    public void readOutFollowsTheMountInAzimuthAndAltitude() throws Exception {
        ActivityController<SkySafariActivity> mc = Phone.startMainChart();
        mc.pause();
        // Settings > Telescope > Display: horizon coordinates
        ActivityController<SettingsScopeDisplayActivity> display = Robolectric.buildActivity(SettingsScopeDisplayActivity.class).setup();
        // The horizon option makes the read-out show azimuth and altitude, and pausing the display
        // screen stores the choice.
        tap(display.get(), R.id.settingsScopeDisplay_horizonCoords);
        display.pause();
        mc.resume();
        SkySafariActivity main = mc.get();
        tap(main, R.id.toolbar_scope);
        connect(main);
        select(main, "Polaris");
        tap(main, R.id.scopeControl_goTo);
        wait(60);
        // Polaris, 0.7° from the pole, stands near the north point at the latitude's height
        assertEquals("Azm:", text(main, R.id.scopeControl_raAzTitleLabelPhone));
        // An azimuth near north reads either just above 0 or just below 360, so both are accepted.
        assertTrue(text(main, R.id.scopeControl_raAzLabelPhone).matches("(00|359)° .*"));
        assertEquals("Alt:", text(main, R.id.scopeControl_decAltTitleLabelPhone));
        assertTrue(text(main, R.id.scopeControl_decAltLabelPhone).matches("\\+(39|40)° .*"));
        // and the chart's scope marker is where the mount is
        assertEquals(Telescope.getTelescopeDec(), SkyChart.getTelescopeDec(), 0);
    }

    @Test
    public void wiFiScopeAnswersAtThisMachinesAddress() throws Exception {
        ActivityController<SkySafariActivity> mc = Phone.startMainChart();
        mc.pause();
        // A Wi-Fi scope type is chosen and Wi-Fi is selected while the chart is paused; the
        // address stays at its default.
        chooseScopeType("Eldarix LX-200 GPS");
        ActivityController<SettingsScopeSetupActivity> setup = Robolectric.buildActivity(SettingsScopeSetupActivity.class).setup();
        tap(setup.get(), R.id.settingsScopeSetup_useWiFiRB);
        setup.pause().stop().destroy();
        mc.resume();
        SkySafariActivity main = mc.get();
        tap(main, R.id.toolbar_scope);
        // at the default address, 10.0.0.1, no scope answers
        connect(main);
        // The failed attempt raises a Connection Failure alert and leaves the button at Connect.
        assertTrue(shadowOf(latestAlert("Connection Failure")).getMessage().toString().contains("can't make a wireless connection"));
        assertEquals("Connect", text(main, R.id.scopeControl_connect));
        mc.pause();
        setup = Robolectric.buildActivity(SettingsScopeSetupActivity.class).setup();
        ((EditText) setup.get().findViewById(R.id.settingsScopeSetup_ipAddressTF)).setText("127.0.0.1");
        setup.pause().stop().destroy();
        mc.resume();
        connect(main);
        assertEquals("Disconnect", text(main, R.id.scopeControl_connect));
        // At the loopback address the connection succeeds, and the read-out shows the mount at the
        // zenith.
        assertTrue(text(main, R.id.scopeControl_decAltLabelPhone).startsWith("+39° 5"));
    }

    @Test
    public void bluetoothScopeConnectsThroughTheAdapterPickedInSetup() throws Exception {
        ActivityController<SkySafariActivity> mc = Phone.startMainChart();
        mc.pause();
        chooseScopeType("Eldarix LX-200 GPS");
        ActivityController<SettingsScopeSetupActivity> setup = Robolectric.buildActivity(SettingsScopeSetupActivity.class).setup();
        // Bluetooth is chosen already: tapping it again opens the system's device picker
        tap(setup.get(), R.id.settingsScopeSetup_useBluetoothRB);
        assertEquals("android.bluetooth.devicepicker.action.LAUNCH", shadowOf(setup.get()).getNextStartedActivity().getAction());
        // the first picker is backed out of, and Bluetooth tapped again: still one receiver waits
        tap(setup.get(), R.id.settingsScopeSetup_useBluetoothRB);
        assertEquals(1, pickerReceivers());
        setup.pause();
        // where the user picks the scope's serial adapter
        BluetoothDevice adapter = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:12:6F:00:00:01");
        shadowOf(adapter).setName("Scope Adapter");
        // This is the broadcast the picker sends on a choice. The receiver that the setup screen
        // registered stores the device's name and address, and the resumed screen shows the name
        // in its Bluetooth label.
        setup.get().sendBroadcast(new Intent("android.bluetooth.devicepicker.action.DEVICE_SELECTED")
                .putExtra(BluetoothDevice.EXTRA_DEVICE, adapter));
        idle();
        setup.resume();
        assertEquals("Bluetooth (Scope Adapter)", text(setup.get(), R.id.settingsScopeSetup_useBluetoothRB));
        setup.pause().stop().destroy();
        // Destroying the setup screen unregisters its receiver.
        assertEquals(0, pickerReceivers());
        mc.resume();
        SkySafariActivity main = mc.get();
        tap(main, R.id.toolbar_scope);
        connect(main);
        assertEquals("Disconnect", text(main, R.id.scopeControl_connect));
        // every command goes over the link: the read-out, and a GoTo
        select(main, "Polaris");
        tap(main, R.id.scopeControl_goTo);
        wait(60);
        assertTrue(text(main, R.id.scopeControl_decAltLabelPhone).startsWith("+89°"));
        // The last call taps Disconnect.
        connect(main);
        assertEquals("Connect", text(main, R.id.scopeControl_connect));
    }

    @Test
    public void celestronAuxMountConnectsAndAlignsOnThreeStars() throws Exception {
        ActivityController<SkySafariActivity> mc = Phone.startMainChart();
        mc.pause();
        useCelestronAux(mc.get(), true);
        mc.resume();
        SkySafariActivity main = mc.get();
        tap(main, R.id.toolbar_scope);
        assertEquals(View.VISIBLE, main.findViewById(R.id.scopeControl_ceConnectView).getVisibility());
        // Connect and Align connects first, then shows the alignment view with no stars aligned
        // yet.
        connect(main, R.id.scopeControl_ceConnectAndAlign);
        assertEquals(View.VISIBLE, main.findViewById(R.id.scopeControl_ceAlignView).getVisibility());
        assertEquals("0 of 3 Stars Aligned", text(main, R.id.scopeControl_ceAlignStatusLabel));
        for (String star : new String[] {"Vega", "Deneb", "Altair"}) {
            tap(main, R.id.scopeControl_ceAlignEnter);      // the finder is on a bright star: Enter
            select(main, star);
            tap(main, R.id.scopeControl_ceAlignEnter);      // centred in the eyepiece: Align
        }
        // One second of looper time lets the alignment finish.
        wait(1);
        assertEquals("Alignment Succeeded", text(main, R.id.scopeControl_ceAlignStatusLabel));
        assertEquals("Matched: Vega, Deneb, Altair.\nTap Done to begin using your telescope.",
                text(main, R.id.scopeControl_ceAlignMessageLabel));
        tap(main, R.id.scopeControl_ceAlignCancel);         // Done
        // Done brings back the main panel.
        assertEquals(View.VISIBLE, main.findViewById(R.id.scopeControl_mainView).getVisibility());
        File saved = new File(Utility.getDocsDir(), "Celestron.dat");
        // The alignment is kept in a file in the docs directory, and that file holds the star
        // count, 3.
        assertEquals("3", new String(Files.readAllBytes(saved.toPath())).trim());
    }
}
