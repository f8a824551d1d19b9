/*
 * Receives a fired alarm broadcast and removes the matching entry from AlertMgr using its time,
 * warning amount and message. It then launches AlarmDisplayer with the same extras.
 */
package com.lorratia.skysafari;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class AlarmHandler extends BroadcastReceiver
													implements	Constants {

	@Override
	public void onReceive(Context context, Intent intent) {

		System.out.println("AlarmHandler onReceive()");

		Bundle intentInfo = intent.getExtras();

		double jd = intentInfo.getDouble("com.lorratia.satellitesafari.AlarmJD");
		double warningTimeInMinutes = intentInfo.getDouble("com.lorratia.satellitesafari.AlarmWarningAmt");
		String message = intentInfo.getString("com.lorratia.satellitesafari.AlarmMessage");

		AlertMgr.deleteAlert(jd, warningTimeInMinutes, message);

		Intent alarmIntent = new Intent(context, AlarmDisplayer.class);

		alarmIntent.putExtras(intentInfo);
		// A receiver's context is not an Activity, so starting an activity from it requires
		// FLAG_ACTIVITY_NEW_TASK.
		alarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(alarmIntent);
	}
}
