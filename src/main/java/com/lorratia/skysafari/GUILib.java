/*
 * Declares a single native method that takes a host name and returns a long.
 */
package com.lorratia.skysafari;

public class GUILib
	{
	public static native long GHostNameToIPAddress (String hostName);
	}
