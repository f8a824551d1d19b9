/*
 * Holds one battery reading, a voltage plus integer level and status codes, with named constants
 * for the backup modes and the level approximations.
 */
package com.lorratia.skysafari.scope;

public class CEVOScopeStatus {
	
	// Battery backup modes.
  public static final int kDischarging = 0;
  public static final int kCharging = 1;
  public static final int kCharged = 2;
  public static final int kFault = 3;

  // Battery level approximations.
  public static final int kLvlLow = 0;
  public static final int kLvlMed = 1;
  public static final int kLvlHigh = 2;

  public float batteryVoltage;
  public int batteryLevel;
  public int batteryStatus;

}
