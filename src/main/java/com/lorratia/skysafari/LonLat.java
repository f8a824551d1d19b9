package com.lorratia.skysafari;

/**
 * A longitude/latitude pair filled in by SkyChart.chartHVToLonLat (the native side writes the
 * fields "lon" and "lat", so their names and types are fixed).
 */
public class LonLat {

	/**
	 * The native side finds these fields by name and type, so renaming or retyping them breaks its
	 * writes.
	 */
	public double lon;
	public double lat;
}
