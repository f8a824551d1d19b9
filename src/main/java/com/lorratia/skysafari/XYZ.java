/*
 * Plain holder for three double coordinates, package-visible, no methods.
 */
package com.lorratia.skysafari;

public class XYZ {
	
	double x;
	double y;
	double z;
}
