package com.lorratia.skysafari;

/**
 * 
 * [label, value] pair.
 * 
 *
 */
public class SkyObjectInfoString {

    /**
     * The label.
     */
	String label;

    /**
     * The value.
     */
	String value;
}
