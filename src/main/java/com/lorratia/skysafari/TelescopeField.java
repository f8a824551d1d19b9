package com.lorratia.skysafari;

/**
 * Describes one telescope field of view overlay, as passed to setTelescopeField.
 */
public class TelescopeField {

	// Sky offset from center of view.
	float offsetX;
	float offsetY;
	
	// Telescope field size.
	float width;
	float height;
	
	String name;
	
}
