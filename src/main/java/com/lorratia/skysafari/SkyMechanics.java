/*
 * Short event codes: rise is -1, transit 0, set 1.
 */
package com.lorratia.skysafari;

public class SkyMechanics {

	public static final short RTS_RISE = -1;
	public static final short RTS_TRANSIT = 0;
	public static final short RTS_SET = 1;
}
