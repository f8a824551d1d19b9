package com.lorratia.skysafari;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.shadows.ShadowAlertDialog;

/** The satellite edition's alerts: stored alerts, the alarm that fires, the reboot that purges them. */
@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {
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
        AlertMgr.addAlert(JULY_4_2030 + 0.004, 5, "ISS Sets");
        Application app = RuntimeEnvironment.getApplication();
        Intent fired = new Intent(app, AlarmHandler.class)
                .putExtra(JD, JULY_4_2030).putExtra(WARN, 5.0).putExtra(MESSAGE, "ISS Rises");
        app.sendBroadcast(fired);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, AlertMgr.readFromDefaults().size());
        assertEquals("ISS Sets", AlertMgr.readFromDefaults().get(0).message);

        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmDisplayer.class.getName(), shown.getComponent().getClassName());
        ActivityController<AlarmDisplayer> displayer = Robolectric.buildActivity(AlarmDisplayer.class, shown).setup();
        assertTrue(displayer.get().player.isPlaying());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        assertTrue(message, message.startsWith("ISS Rises ") && message.contains("2030"));
        Phone.clickButton(dialog, "OK");
        assertTrue(displayer.get().isFinishing());
        displayer.pause().stop();
        assertFalse(displayer.get().player.isPlaying());
    }

    /** RebootHandler: after a restart of the phone no alarm is set any more, so every alert goes. */
    @Test
    public void rebootPurgesAllAlerts() throws Exception {
        Phone.startMainChart();
        AlertMgr.addAlert(JULY_4_2030, 5, "ISS Rises");
        AlertMgr.addAlert(JULY_4_2030 + 1, 1, "Tiangong Rises");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AlertMgr.readFromDefaults().isEmpty());
    }

    /** AL.x.alertsView: the scheduled alerts are listed with their times; a delete button removes one. */
    @Test
    public void alertsListDeletesAnAlert() throws Exception {
        Phone.startMainChart();
        AlertMgr.addAlert(JULY_4_2030, 1, "ISS Rises");
        AlertMgr.addAlert(JULY_4_2030 + 1, 15, "Tiangong Rises");
        SettingsAlertsViewActivity screen = Robolectric.buildActivity(SettingsAlertsViewActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.settingsAlertsView_mainList);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("ISS Rises", ((TextView) row.findViewById(R.id.settingsAlertsViewRow_mainText)).getText().toString());
        String when = ((TextView) row.findViewById(R.id.settingsAlertsViewRow_subText)).getText().toString();
        assertTrue(when, when.contains("2030") && when.endsWith("(warn 1 minute before)"));

        row.findViewById(R.id.settingsAlertsViewRow_deleteBtn).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Tiangong Rises", AlertMgr.readFromDefaults().get(0).message);
    }
}
