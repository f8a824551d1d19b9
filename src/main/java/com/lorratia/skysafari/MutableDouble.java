package com.lorratia.skysafari;

/**
 * A double that a called method fills in: the out-parameter of the native chart, astronomy and
 * telescope calls (the native side writes the field "value", so its name and type are fixed).
 */
public class MutableDouble {

	/**
	 * The native side finds this field by name and type, so renaming or retyping it breaks its
	 * writes.
	 */
	public double value;
}
