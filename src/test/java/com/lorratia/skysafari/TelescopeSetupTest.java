/*
 * Robolectric tests that drive the telescope setup screen and the screens it opens, using the
 * helpers imported from TelescopeTest. Each following screen is built from the intent its opener
 * started, as the system would do. Where possible a change is checked twice: the screen is paused
 * so that it stores its settings, the stored values are read into a fresh Settings, and a newly
 * built setup screen then shows the choice. Scope types that the list does not offer are written
 * into the stored settings directly by a helper. Two tests end by connecting the chart, to show
 * that the stored choice takes effect.
 */
package com.lorratia.skysafari;

import static com.lorratia.skysafari.TelescopeTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.eldarix.stellaaccess.device.Phone;
import com.lorratia.skysafari.scope.MountType;
import com.lorratia.skysafari.scope.ScopeType;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Settings > Telescope > Setup and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class TelescopeSetupTest {

    /**
     * Each call builds a new setup screen, which reads the stored settings afresh; tests use this
     * to see a saved choice in a button label.
     */
    static ActivityController<SettingsScopeSetupActivity> openSetup() {
        return Robolectric.buildActivity(SettingsScopeSetupActivity.class).setup();
    }

    /** The settings as the app reads them next. */
    static Settings saved(ActivityController<?> screen) {
        // The values are read only after the pause has stored the screen's entries, so they match
        // what the next screen would get.
        screen.pause();
        Settings settings = new Settings(screen.get(), false);
        settings.readFromDefaults();
        return settings;
    }

    @Test
    public void setupSavesTheWiFiLinkAndTheLogFileOption() throws Exception {
        // The main chart stays underneath, paused while the settings screens are on top, and is
        // resumed at the end to connect.
        ActivityController<SkySafariActivity> mc = Phone.startMainChart();
        // toolbar Settings, then Telescope: Setup
        tap(mc.get(), R.id.toolbar_settings);
        // opened() takes the intent the chart just started and builds the settings list from it.
        SettingsMainActivity list = opened(mc.get(), SettingsMainActivity.class).get();
        mc.pause();
        ListView rows = list.findViewById(R.id.mainSettings_mainList);
        // Each row's view is built from the adapter and its main text compared, so the row is
        // found by its title rather than by its position.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            TextView name = row.findViewById(R.id.mainSettingsRow_mainText);
            if (name != null && name.getText().toString().equals("Setup"))
                rows.performItemClick(row, i, i);
        }
        ActivityController<SettingsScopeSetupActivity> setup = opened(list, SettingsScopeSetupActivity.class);
        SettingsScopeSetupActivity screen = setup.get();
        // With nothing set up, the type label shows the demo interface, and the Wi-Fi block stays
        // hidden until Wi-Fi is chosen.
        assertEquals("Scope Type -- Demo Interface", text(screen, R.id.settingsScopeSetup_setScopeType));
        assertEquals(View.GONE, screen.findViewById(R.id.settingsScopeSetup_skyFiSettings).getVisibility());
        tap(screen, R.id.settingsScopeSetup_useWiFiRB);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.settingsScopeSetup_skyFiSettings).getVisibility());
        // Choosing Wi-Fi shows the default address and port.
        assertEquals("10.0.0.1", text(screen, R.id.settingsScopeSetup_ipAddressTF));
        assertEquals("4030", text(screen, R.id.settingsScopeSetup_portNumberTF));
        // auto-detect asks for the adapter's name; none answers here
        tap(screen, R.id.settingsScopeSetup_autoDetectSkyFiCB);
        // Gives the detection 200 ms of looper time before its labels are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // While auto-detect is on, the address field asks for the adapter's name, and the check
        // box reports that none was found.
        assertEquals("Stella Name", text(screen, R.id.settingsScopeSetup_ipAddressLabel));
        assertEquals("Auto-Detect Stella  (Not detected)", text(screen, R.id.settingsScopeSetup_autoDetectSkyFiCB));
        // A second tap turns auto-detect off again, so the field takes a plain address.
        tap(screen, R.id.settingsScopeSetup_autoDetectSkyFiCB);
        ((EditText) screen.findViewById(R.id.settingsScopeSetup_ipAddressTF)).setText("127.0.0.1");
        tap(screen, R.id.settingsScopeSetup_saveLogFile);
        Settings settings = saved(setup);
        // Wi-Fi is stored as communication method 1.
        assertEquals(1, settings.getScopeCommMethod());
        assertEquals("127.0.0.1", settings.getScopeCommIPAddress());
        assertTrue(settings.isScopeSaveLogFile());
        // the next connection writes its log
        SkySafariActivity main = mc.resume().get();
        tap(main, R.id.toolbar_scope);
        connect(main);
        // Logs are looked up in the docs directory by their name prefix. Exactly one is expected,
        // and it must contain a command string followed by " -> ".
        File[] logs = new File(Utility.getDocsDir()).listFiles((dir, name) -> name.startsWith("SkySafariScopeLog-"));
        assertEquals(1, logs.length);
        assertTrue(new String(Files.readAllBytes(logs[0].toPath())).contains(":GR# -> "));
    }

    @Test
    public void scopeTypeListOffersThisBuildsScopesAndSavesTheChoice() throws Exception {
        Phone.startMainChart();
        SettingsScopeSetupActivity setup = openSetup().get();
        tap(setup, R.id.settingsScopeSetup_setScopeType);
        ActivityController<SettingsScopeTypeActivity> types = opened(setup, SettingsScopeTypeActivity.class);
        RadioGroup rows = types.get().findViewById(R.id.settingsScopeType_scopeTypeGroup);
        // The demo interface heads the list, and a Wi-Fi type that this build leaves out must not
        // appear among the rows.
        assertEquals("Demo Interface", ((TextView) rows.getChildAt(0)).getText().toString());
        for (int i = 0; i < rows.getChildCount(); i++)
            assertNotEquals("Celestron WiFi", ((TextView) rows.getChildAt(i)).getText().toString());
        tapRow(types.get(), R.id.settingsScopeType_scopeTypeGroup, "Celestron NexStar GPS/SLT/SE");
        // saved() pauses the type list, so the choice is stored before it is read; a new setup
        // screen then shows it in its label.
        assertEquals(ScopeType.CELESTRON_NEXSTAR_GPS, saved(types).getScopeType());
        assertEquals("Scope Type -- Celestron NexStar GPS/SLT/SE", text(openSetup().get(), R.id.settingsScopeSetup_setScopeType));
    }

    @Test
    public void mountTypeScreenTakesEncoderStepsForEncoderSystems() throws Exception {
        Phone.startMainChart();
        SettingsScopeSetupActivity setup = openSetup().get();
        tap(setup, R.id.settingsScopeSetup_setMountType);
        ActivityController<SettingsScopeMountTypeActivity> mounts = opened(setup, SettingsScopeMountTypeActivity.class);
        // not an encoder system: no steps to enter
        assertEquals(View.INVISIBLE, mounts.get().findViewById(R.id.settingsScopeMountType_encoderResolutionView).getVisibility());
        // For a scope without encoders, the mount choice is stored only as the mount type.
        tapRow(mounts.get(), R.id.settingsScopeMountType_scopeMountTypeGroup, "Equatorial GoTo (German)");
        assertEquals(MountType.GERMAN_EQUATORIAL_MOUNT, saved(mounts).getScopeMountType());
        // After the switch to the encoder type, a new mount screen is built so that it reads the
        // new type and shows the step fields, which start at +8192.
        chooseScopeType("Basic Encoder System");
        mounts = Robolectric.buildActivity(SettingsScopeMountTypeActivity.class).setup();
        SettingsScopeMountTypeActivity screen = mounts.get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.settingsScopeMountType_encoderResolutionView).getVisibility());
        assertEquals("+8192", text(screen, R.id.settingsScopeMountType_raAzmResolutionTF));
        // After this tap the automatic reading is off, as the saved flag later shows, and the step
        // fields can be edited.
        tap(screen, R.id.settingsScopeMountType_getAutomaticallyCB);
        assertTrue(screen.findViewById(R.id.settingsScopeMountType_raAzmResolutionTF).isEnabled());
        ((EditText) screen.findViewById(R.id.settingsScopeMountType_raAzmResolutionTF)).setText("+4000");
        ((EditText) screen.findViewById(R.id.settingsScopeMountType_decAltResolutionTF)).setText("-4000");
        // The steps are typed with explicit signs, and the stored counts keep them: +4000 is read
        // back as 4000 and -4000 as -4000.
        Settings settings = saved(mounts);
        assertFalse(settings.isScopeQueryEncoderTicks());
        assertEquals(4000, settings.getScopeRAEncoderTicksPerRev());
        assertEquals(-4000, settings.getScopeDecEncoderTicksPerRev());
    }

    @Test
    public void readoutRateScreenSavesTheRate() throws Exception {
        Phone.startMainChart();
        SettingsScopeSetupActivity setup = openSetup().get();
        tap(setup, R.id.settingsScopeSetup_setReadoutRate);
        ActivityController<SettingsScopeReadoutRateActivity> rates = opened(setup, SettingsScopeReadoutRateActivity.class);
        tapRow(rates.get(), R.id.settingsScopeReadoutRate_scopeReadoutRateGroup, "10 per second");
        // The row "10 per second" is stored as 10 and shown again in the setup screen's button.
        assertEquals(10, saved(rates).getScopeReadoutRate());
        assertEquals("Readout Rate -- 10 per second", text(openSetup().get(), R.id.settingsScopeSetup_setReadoutRate));
    }

    @Test
    public void webPageButtonShowsTheAdaptersPageAtItsAddress() throws Exception {
        Phone.startMainChart();
        ActivityController<SettingsScopeSetupActivity> setup = openSetup();
        SettingsScopeSetupActivity screen = setup.get();
        // Choosing Wi-Fi first shows the block that holds the address field.
        tap(screen, R.id.settingsScopeSetup_useWiFiRB);
        ((EditText) screen.findViewById(R.id.settingsScopeSetup_ipAddressTF)).setText("127.0.0.1");
        tap(screen, R.id.settingsScopeSetup_skyFiWebPage);
        // The setup screen is paused before the web screen is built, as the system would do, so
        // the typed address is stored before the web screen reads it.
        setup.pause();
        SettingsSkyFiWebViewActivity web = opened(screen, SettingsSkyFiWebViewActivity.class).get();
        // The web view has no id of its own; it is the first child of the screen's content frame.
        WebView view = (WebView) ((android.view.ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        // The page is addressed with http and the typed address alone, without the port.
        assertEquals("http://127.0.0.1", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void portNumberThatIsNoNumberIsRefused() throws Exception {
        Phone.startMainChart();
        SettingsScopeSetupActivity screen = openSetup().get();
        tap(screen, R.id.settingsScopeSetup_useWiFiRB);
        EditText port = screen.findViewById(R.id.settingsScopeSetup_portNumberTF);
        // Focus is put on the port field and then moved away, because leaving the field is what
        // checks it; text that is not a number is replaced by the previous value, 4030.
        port.requestFocus();
        port.setText("40x0");
        screen.findViewById(R.id.settingsScopeSetup_ipAddressTF).requestFocus();
        assertEquals("4030", port.getText().toString());
    }

    @Test
    public void celestronCommunicationScreenSwitchesToAccessPoint() throws Exception {
        // The AUX type is reached directly, not through an access point; this type hides the
        // standard settings and shows its own communication button.
        useCelestronAux(Phone.startMainChart().get(), false);
        SettingsScopeSetupActivity screen = openSetup().get();
        assertEquals(View.GONE, screen.findViewById(R.id.settingsScopeSetup_standardSettings).getVisibility());
        assertEquals("Communication -- Direct Connect", text(screen, R.id.settingsScopeSetup_celestronAuxCommunicationBtn));
        tap(screen, R.id.settingsScopeSetup_celestronAuxCommunicationBtn);
        ActivityController<SettingsCEVOCommunicationActivity> comm = opened(screen, SettingsCEVOCommunicationActivity.class);
        tap(comm.get(), R.id.settingsCEVOCommunication_useAccessPointRB);
        // Choosing access-point mode raises an alert with that title, disables the configure
        // button and stores the mode.
        latestAlert("Access Point");
        assertFalse(comm.get().findViewById(R.id.settingsCEVOCommunication_configureAccessPointBtn).isEnabled());
        assertTrue(saved(comm).isScopeSkyQUseAccessPoint());
    }

    @Test
    public void accessPointSetupSendsTheNetworkToTheWiFiModule() throws Exception {
        useCelestronAux(Phone.startMainChart().get(), false);
        SettingsCEVOCommunicationActivity comm = Robolectric.buildActivity(SettingsCEVOCommunicationActivity.class).setup().get();
        // The configure screen is opened from the communication screen while direct connect is
        // still stored.
        tap(comm, R.id.settingsCEVOCommunication_configureAccessPointBtn);
        ActivityController<SettingsConfigureAccessActivity> ap = opened(comm, SettingsConfigureAccessActivity.class);
        SettingsConfigureAccessActivity screen = ap.get();
        tap(screen, R.id.settingsConfigureAccess_dhcpClientCB);        // a fixed address
        assertEquals(View.VISIBLE, screen.findViewById(R.id.settingsConfigureAccess_nonDHCPView).getVisibility());
        ((EditText) screen.findViewById(R.id.settingsConfigureAccess_ssid_TF)).setText("Backyard");
        ((EditText) screen.findViewById(R.id.settingsConfigureAccess_passphraseTF)).setText("orion-nebula");
        ((EditText) screen.findViewById(R.id.settingsConfigureAccess_ipAddressTF)).setText("127.0.0.1");
        tap(screen, R.id.settingsConfigureAccess_securityWPARB);
        // Sending the configuration is answered with a success alert, and the SSID, the address
        // and WPA (stored as security 3) are saved once the screen pauses.
        tap(screen, R.id.settingsConfigureAccess_sendConfigBtn);
        latestAlert("WiFi module Configured Successfully");
        Settings settings = saved(ap);
        assertEquals("Backyard", settings.getScopeSkyQSSID());
        assertEquals("127.0.0.1", settings.getScopeSkyQIPAddress());
        assertEquals(3, settings.getScopeSkyQSecurity());
        // the module keeps it: the screen reads it back
        screen = Robolectric.buildActivity(SettingsConfigureAccessActivity.class).setup().get();
        assertEquals("Backyard", text(screen, R.id.settingsConfigureAccess_ssid_TF));
        // The DHCP box reads back unticked, matching the fixed address that was sent.
        assertFalse(((CheckBox) screen.findViewById(R.id.settingsConfigureAccess_dhcpClientCB)).isChecked());
    }

    @Test
    public void celestronSetupAndControlSlewsTheConnectedMount() throws Exception {
        ActivityController<SkySafariActivity> mc = Phone.startMainChart();
        // The chart is paused while the stored settings change and resumed afterwards, as when
        // coming back from another screen, so the panel uses the AUX type with the loopback access
        // point.
        mc.pause();
        useCelestronAux(mc.get(), true);
        SkySafariActivity main = mc.resume().get();
        tap(main, R.id.toolbar_scope);
        // before connecting, the panel's settings button only says why the screen can't open
        tap(main, R.id.scopeControl_settingsBtn);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("You must be connected to your scope to view or change its settings.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The AUX type connects through its own button, not the standard Connect.
        connect(main, R.id.scopeControl_ceConnect);
        tap(main, R.id.scopeControl_settingsBtn);
        ActivityController<SettingsCEScopeSetupAndControlActivity> ce = opened(main, SettingsCEScopeSetupAndControlActivity.class);
        SettingsCEScopeSetupAndControlActivity screen = ce.get();
        // The battery line is read from the connected mount.
        assertEquals("Discharging - 12.40V (High)", text(screen, R.id.settingsCESetupAndControl_batteryStatusTV));
        tap(screen, R.id.settingsCESetupAndControl_trackingRateSolarRB);
        ((EditText) screen.findViewById(R.id.settingsCESetupAndControl_goToRATextField)).setText("2 31 49");
        ((EditText) screen.findViewById(R.id.settingsCESetupAndControl_goToDecTextField)).setText("89 15 51");
        tap(screen, R.id.settingsCESetupAndControl_goToBtn);
        // GoTo closes the screen and sets the mount slewing, and the solar tracking choice is
        // stored as rate 2.
        assertTrue(screen.isFinishing());
        assertTrue(Telescope.isTelescopeSlewing());
        assertEquals(2, saved(ce).getScopeCETrackingRate());
    }
}
