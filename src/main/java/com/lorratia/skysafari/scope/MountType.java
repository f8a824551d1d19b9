/*
 * Pairs a mount type code with its display name; the static codes run 0 to 5, matching the order
 * of ScopeData's mountTypes table.
 */
package com.lorratia.skysafari.scope;

public class MountType {
	  public MountType(int type, String name) {
		    this.type = type;
		    this.name = name;
		  }

		  public int type;
		  public String name;

		  // Mount type values, in order.
		  public static int EQUATORIAL_PUSH_MOUNT = 0;
		  public static int EQUATORIAL_FORK_MOUNT = 1;
		  public static int GERMAN_EQUATORIAL_MOUNT = 2;
		  public static int EQUATORIAL_PLATFORM_MOUNT = 3;
		  public static int ALTAZ_FORK_MOUNT = 4;
		  public static int ALTAZ_GOTO_MOUNT = 5;
}
