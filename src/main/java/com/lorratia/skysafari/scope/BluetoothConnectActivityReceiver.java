package com.lorratia.skysafari.scope;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Receives the device the user picked in the system Bluetooth device picker and remembers its
 * name and address, which BluetoothConnection then connects to and the scope setup screen shows.
 * The setup screen registers one receiver for all its picks and unregisters it when destroyed.
 */
public class BluetoothConnectActivityReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		if (device != null) {
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			editor.putString(BluetoothConnection.BT_ADAPTER_NAME_KEY, device.getName());
			editor.putString(BluetoothConnection.BT_ADAPTER_ADDR_KEY, device.getAddress());
			editor.commit();
		}
	}
}
