/*
 * Robolectric tests of the satellite alert flow. They cover stored alerts, a broadcast to
 * AlarmHandler that drops the fired alert and starts AlarmDisplayer, a boot broadcast that empties
 * the store, the alerts list screen, and setting alerts from Object Info's pass events. Every test
 * starts the main chart first and reads alerts back through readFromDefaults, so the stored list
 * is what gets checked. Broadcasts are delivered only when the main looper is idled, which is why
 * both sendBroadcast calls are followed by idle().
 */
package com.lorratia.skysafari;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.eldarix.stellaaccess.device.Phone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

/** The satellite edition's alerts: stored alerts, the alarm that fires, the reboot that purges them. */
@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {
    /**
     * These extra keys must match the ones the app's alarm intents carry. The last test reads the
     * same keys back from a scheduled alarm's intent.
     */
    private static final String JD = "com.lorratia.satellitesafari.AlarmJD";
    private static final String WARN = "com.lorratia.satellitesafari.AlarmWarningAmt";
    private static final String MESSAGE = "com.lorratia.satellitesafari.AlarmMessage";
    /** 2030 Jul 4, 16:00 UT. */
    private static final double JULY_4_2030 = 2462687.1666666665;

    /** AL.handler, then AlarmDisplayer: the fired alarm's alert leaves the list and its message is shown. */
    @Test
    public void firedAlarmDropsItsAlertAndShowsIt() throws Exception {
        Phone.startMainChart();
        AlertMgr.addAlert(JULY_4_2030, 5, "ISS Rises");
        // 0.004 days is 0.004 × 1440 ≈ 5.76 minutes, so the second alert follows the first by just
        // under six minutes.
        AlertMgr.addAlert(JULY_4_2030 + 0.004, 5, "ISS Sets");
        Application app = RuntimeEnvironment.getApplication();
        // This hand-built intent carries the same extras a scheduled alarm would, describing the
        // first alert.
        Intent fired = new Intent(app, AlarmHandler.class)
                .putExtra(JD, JULY_4_2030).putExtra(WARN, 5.0).putExtra(MESSAGE, "ISS Rises");
        app.sendBroadcast(fired);
        shadowOf(Looper.getMainLooper()).idle();
        // Of the two alerts, only the one the intent describes is gone.
        assertEquals(1, AlertMgr.readFromDefaults().size());
        assertEquals("ISS Sets", AlertMgr.readFromDefaults().get(0).message);

        // The activity that AlarmHandler started is read from the shadow application and then
        // built for real.
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmDisplayer.class.getName(), shown.getComponent().getClassName());
        // setup() runs create, start and resume, so the sound is playing and the dialog is showing
        // when the checks run.
        ActivityController<AlarmDisplayer> displayer = Robolectric.buildActivity(AlarmDisplayer.class, shown).setup();
        assertTrue(displayer.get().player.isPlaying());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        // The message starts with the alert text and a space, and contains the alarm's year.
        assertTrue(message, message.startsWith("ISS Rises ") && message.contains("2030"));
        Phone.clickButton(dialog, "OK");
        // Pressing OK finishes the displayer.
        assertTrue(displayer.get().isFinishing());
        displayer.pause().stop();
        // Pausing and stopping the activity must stop the sound.
        assertFalse(displayer.get().player.isPlaying());
    }

    /** RebootHandler: after a restart of the phone no alarm is set any more, so every alert goes. */
    @Test
    public void rebootPurgesAllAlerts() throws Exception {
        Phone.startMainChart();
        AlertMgr.addAlert(JULY_4_2030, 5, "ISS Rises");
        AlertMgr.addAlert(JULY_4_2030 + 1, 1, "Tiangong Rises");
        // The intent names no component, so it reaches the receivers registered for the
        // boot-completed action.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AlertMgr.readFromDefaults().isEmpty());
    }

    /** AL.x.alertsView: the scheduled alerts are listed with their times; a delete button removes one. */
    @Test
    public void alertsListDeletesAnAlert() throws Exception {
        Phone.startMainChart();
        AlertMgr.addAlert(JULY_4_2030, 1, "ISS Rises");
        // Warnings of 1 and 15 minutes. The first row's text checks the singular "1 minute".
        AlertMgr.addAlert(JULY_4_2030 + 1, 15, "Tiangong Rises");
        SettingsAlertsViewActivity screen = Robolectric.buildActivity(SettingsAlertsViewActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.settingsAlertsView_mainList);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("ISS Rises", ((TextView) row.findViewById(R.id.settingsAlertsViewRow_mainText)).getText().toString());
        String when = ((TextView) row.findViewById(R.id.settingsAlertsViewRow_subText)).getText().toString();
        assertTrue(when, when.contains("2030") && when.endsWith("(warn 1 minute before)"));

        // One delete click updates both the adapter and the stored alerts.
        row.findViewById(R.id.settingsAlertsViewRow_deleteBtn).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Tiangong Rises", AlertMgr.readFromDefaults().get(0).message);
    }

    /**
     * O.x.alarm: in the satellite edition Object Info gives a satellite's next pass; the event button
     * of "Rises" sets an alert for it: an alarm to AlarmHandler the warning time before, and the
     * stored alert.
     */
    @Test
    public void passEventButtonSetsAnAlert() throws Exception {
        SkySafariActivity main = Phone.startMainChart().get();
        SearchActivity search = SearchTest.openSearch(main);
        ((TextView) search.findViewById(R.id.search_searchTF)).setText("ISS");
        search.findViewById(R.id.search_searchBtn).performClick();
        // The flag is set after the search and before Object Info opens, so Object Info builds
        // satellite pass rows. It is a static field, so the finally block resets it for the other
        // tests.
        CommonActivity.IS_SAT_APP = true;
        try {
            ObjectInfoActivity info = SearchTest.<ObjectInfoActivity>opened(search).get();
            ListView rows = info.findViewById(R.id.objectInfo_mainList);
            for (String eventName : new String[] { "Rises", "Sets" }) {
                // Each pass scans all rows for the label, because the event rows can sit at any
                // position.
                for (int r = 0; r < rows.getAdapter().getCount(); r++) {
                    View row = rows.getAdapter().getView(r, null, rows);
                    TextView label = row.findViewById(R.id.objectInfo_label);
                    if (label != null && label.getText().toString().equals(eventName))
                        row.findViewById(R.id.objectInfo_event_btn).performClick();
                }
                // Idling lets the event dialog opened by the click appear before it is read.
                shadowOf(Looper.getMainLooper()).idle();
                AlertDialog event = ShadowAlertDialog.getLatestAlertDialog();
                String title = shadowOf(event).getTitle().toString();
                assertTrue(title, title.startsWith("ISS (ZARYA) " + eventName + " @ "));
                Phone.clickButton(event, "Set Alert For Event");
            }
        } finally {
            CommonActivity.IS_SAT_APP = false;
        }
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Application.ALARM_SERVICE));
        // One alarm per event: Rises and Sets.
        assertEquals(2, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        Intent fires = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmHandler.class.getName(), fires.getComponent().getClassName());
        // The message check shows that the next scheduled alarm is the Rises one.
        assertEquals("ISS (ZARYA) Rises", fires.getStringExtra(MESSAGE));
        double jd = fires.getDoubleExtra(JD, 0), warn = fires.getDoubleExtra(WARN, -1);
        double now = AstroLib.AACurrentUTC();
        // The event must fall within one day after now.
        assertTrue(jd > now && jd < now + 1);
        // (jd − 2440587.5) × 86400000 turns a Julian date into milliseconds since the Unix epoch,
        // and warn × 60000 moves the alarm earlier by the warning minutes. For example, a warning
        // of 5 gives 300000 ms earlier. The tolerance is 2 seconds.
        assertEquals((jd - 2440587.5) * 86400000 - warn * 60000, alarm.getTriggerAtMs(), 2000);
        AlertInfo alert = AlertMgr.readFromDefaults().get(0);
        assertEquals("ISS (ZARYA) Rises", alert.message);
        // The stored alert keeps the same Julian date as the alarm's intent.
        assertEquals(jd, alert.jd, 1e-9);
    }
}
