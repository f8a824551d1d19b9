package com.lorratia.skysafari;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

//
//  RebootHandler.java : Simple BroadcastReceiver that purges all alerts when it receives a broadcast
//
public class RebootHandler extends BroadcastReceiver {
	static {
        // Loaded once when the class is first used, so the native AlertMgr call below can resolve
        // even if the receiver is the first code to run in the process.
        System.out.println("loading skychart shared library.");
        System.loadLibrary("skychart");
	}

	public void onReceive(Context context, Intent intent) {
		System.out.println("!!!!!!!!!!!!!!!! Satellite Safari RebootHandler: onReceive() !!!!!!!!!!!!!!!!!!!");
		
		// Every alert is dropped on any broadcast received; the intent is never inspected.
		AlertMgr.purgeAllAlerts();
	}

}
