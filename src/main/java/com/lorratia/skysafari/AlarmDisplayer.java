/*
 * Alerts the user to a fired alarm. On creation it plays the default alarm sound and shows a
 * dialog with the stored message and the alarm time, formatted by SkyChart.formatLocalDateTime.
 * Tapping OK finishes the activity, and onStop silences the player. Its extras come from
 * AlarmHandler, which forwards them unchanged.
 */
package com.lorratia.skysafari;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;

public class AlarmDisplayer extends Activity
														implements DialogInterface.OnClickListener,
																			 Constants {

	MediaPlayer				player;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// make an alarm sound
		player = MediaPlayer.create(this, android.provider.Settings.System.DEFAULT_ALARM_ALERT_URI);
		// MediaPlayer.create returns null when it cannot prepare the sound, so both playback and
		// stopping are guarded.
		if (player != null)
			player.start();

		// display the alarm message
		Bundle intentInfo = getIntent().getExtras();

		double jd = intentInfo.getDouble("com.lorratia.satellitesafari.AlarmJD");
		String message = intentInfo.getString("com.lorratia.satellitesafari.AlarmMessage");

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String dateTimeStr = SkyChart.formatLocalDateTime(jd);

		builder.setTitle("Satellite Safari");
		builder.setMessage(message + " " + dateTimeStr);
		builder.setNeutralButton("OK", this);

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	//*******************************************************************
	public void onClick(DialogInterface dialog, int which) {
		finish();
	}

	//*******************************************************************
	protected void onStop() {
		// Stops the sound whenever the activity leaves view, not only after OK is tapped.
		if (player != null)
			player.stop();
		super.onStop();
	}
}
