/*
 * Connects to a telescope controller over Bluetooth and exchanges commands with it through one
 * static socket, btSock. openConnection picks the device: a saved address from the default shared
 * preferences, or else each bonded device in turn. openSocket then connects that device or leaves
 * btSock null. doTelescopeCommand writes a command and reads a reply over btSock, so
 * openConnection must succeed first, and closeConnection closes the streams and the socket.
 */
package com.lorratia.skysafari.scope;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lorratia.skysafari.SkySafariActivity;
import com.lorratia.skysafari.Telescope;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

public class BluetoothConnection {

	public static String BT_ADAPTER_NAME_KEY = "BTAdapterName";
	public static String BT_ADAPTER_ADDR_KEY = "BTAdapterAddr";
	
	static BluetoothSocket btSock = null;

	public static BluetoothSocket openConnection() {
		BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
		if (btAdapter != null) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentActivity);
			String addrStr = prefs.getString(BT_ADAPTER_ADDR_KEY, null);
			// A saved address means only that device is tried; otherwise bonded devices are tried
			// until btSock is non-null.
			if (addrStr != null) {
				BluetoothDevice btDevice = btAdapter.getRemoteDevice(addrStr);
				openSocket(btDevice);
			}
			else {
				Set<BluetoothDevice> btDevices = btAdapter.getBondedDevices();
				Iterator<BluetoothDevice> btIterator = btDevices.iterator();
				while (btSock == null && btIterator.hasNext()) {
					BluetoothDevice btDevice = btIterator.next();
					openSocket(btDevice);
				}
			}
		}
		return btSock;
	}
	
	/**
	 * Tries a socket built from the fixed service UUID; if that throws, retries with
	 * createRfcommSocket, found by reflection and called with the argument 1. Any failure leaves
	 * btSock null, which moves openConnection's loop on to the next device.
	 */
	private static void openSocket(BluetoothDevice btDevice) {
		try {
			btSock = btDevice.createRfcommSocketToServiceRecord(UUID
	            .fromString("00001101-0000-1000-8000-00805F9B34FB"));
	        if (btSock != null)
	        	btSock.connect();
	 	} catch(Exception e) {
	 		btSock = null;
	 		e.printStackTrace();
	 		try {		
		 		Method m = btDevice.getClass().getMethod("createRfcommSocket", new Class[] {int.class});
		        btSock = (BluetoothSocket) m.invoke(btDevice, Integer.valueOf(1));
		        if (btSock != null)
		        	btSock.connect();
	 		} catch(Exception e2) {
	 			btSock = null;
	 			e2.printStackTrace();
	 		}
        }
	}
	
    /**
     * Returns a Telescope code. result is set before each stage, so an exception, swallowed below,
     * reports the stage it hit. reply gets a 0 byte after the last byte read, so it needs room
     * past replySize. A term of 0 means reading goes on until replySize bytes arrive or the
     * timeout passes.
     */
    public static int doTelescopeCommand(byte [] command, int commandSize, byte [] reply, 
                                  int replySize, byte term, int timeout) {
        OutputStream btOutStream = null;
        InputStream btInStream = null;
        byte [] junk = new byte[256];
        // Error codes: -8 no response, -9 command error, -13 timeout, 0 success.
        int result = Telescope.TEL_SERIAL_READ_ERROR;

        try {
            btOutStream = btSock.getOutputStream();
            btInStream = btSock.getInputStream();
            
           /* Read any lingering data.
          */
          while (command != null) {
            int bytes = btInStream.available();
       
            if (bytes < 1)
              break;
            btInStream.read(junk, 0, Math.min(bytes, 256));
          }

          result = Telescope.TEL_SERIAL_WRITE_ERROR;
          if (commandSize > 0 && command != null) {
            btOutStream.write(command, 0, commandSize);
            btOutStream.flush();
          }

          if (replySize < 1) {
            result = Telescope.TEL_NO_ERROR;
          }
          else {
            /* We will timeout if not satisified within "timeout"
            * of the *last character read*.
            */
        	long tickout = System.currentTimeMillis() + timeout;
      	
            result = Telescope.TEL_SERIAL_READ_ERROR;
            int length = 0;
            
          /* Read, but don't overrun buffer.
             */
            while (true) {
              if (System.currentTimeMillis() >= tickout) {
                result = Telescope.TEL_TIMEOUT_ERROR;
                break;
              }
              if (btInStream.available() < 1) {
                Thread.sleep(1);
              }
              else {
            	  // Reads one byte at a time so each can be checked against term, and each byte
            	  // pushes the deadline back. Example: term '#', replySize 10, bytes '1','2','#'
            	  // give length 3, reply[3] = 0 and TEL_NO_ERROR.
            	  length += btInStream.read(reply, length, 1);
            	  tickout = System.currentTimeMillis() + timeout;
                  if (length >= replySize || (term != 0 && reply[length-1] == term))
                    break;
              }
            }

            reply[length] = 0;
            if (result != Telescope.TEL_TIMEOUT_ERROR)
              result = Telescope.TEL_NO_ERROR;
          }
        } catch (Exception e) {
        }
        return result;
    }

	public static void closeConnection() {
		if (btSock != null) {
			InputStream btInStream = null;
			OutputStream btOutStream = null;
			try {
				btInStream = btSock.getInputStream();
				btInStream.close();

				btOutStream = btSock.getOutputStream();
				btOutStream.close();

				btSock.close();
				btSock = null;
			} catch (IOException e) {	
			}
		}
	}
}
