/*
 * Declares the Java side of a native settings store reached through JNI. Stores are identified by
 * long handles: createCSettings, readCSettingsFromPath, getSetting and getObject return them, and
 * every other method takes one as its first argument, so a handle must be obtained before any
 * other call. Values are addressed by a token plus an index, and the overloads differ only in the
 * value type passed in or the default type returned.
 */
package com.lorratia.skysafari;

public class CSettings {
	public native static long createCSettings(String path, String token);
	public native static void setValue(long settingPtr, String value);
	public native static void addValue(long settingPtr, String value, int index);
	public native static void addValue(long settingPtr, String value, long index);
	public native static void addValue(long settingPtr, String value, float index);
	public native static void addValue(long settingPtr, String value, double index);
	public native static void addValue(long settingPtr, String value, boolean index);
	public native static void addValue(long settingPtr, String value, String index);
	public native static void addObject(long settingPtr, String value, long index);
	/**
	 * The overload is picked at compile time by the static type of defaultValue, so passing 0
	 * calls the int version while 0L calls the long one.
	 */
	public native static int getValue(long settingPtr, String token, int index, int defaultValue);
	public native static long getValue(long settingPtr, String token, int index, long defaultValue);
	public native static float getValue(long settingPtr, String token, int index, float defaultValue);
	public native static double getValue(long settingPtr, String token, int index, double defaultValue);
	public native static boolean getValue(long settingPtr, String token, int index, boolean defaultValue);
	public native static String getValue(long settingPtr, String token, int index, String defaultValue);
	public native static String getValue(long settingPtr);
	public native static String getValue(long settingPtr, String token, int index);
	public native static long getSetting(long settingPtr, String token);
	public native static long getObject(long settingPtr, String token, int index);
	public native static int countObjects(long settingPtr, String token);
	public native static int countValues(long settingPtr, String token);
	public native static long readCSettingsFromPath(String path);
	public native static void destroyCSettings(long csettings);
	public native static void writeCSettingsToPath(long csettings, String token, int append);
	public native static void setObject(long csettings, long new_value);
}
