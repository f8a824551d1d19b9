/*
 * getPlanet wraps a SkyObject as a Planet that shares its native pointer and buffered flag, but
 * only for types from TYPE_PLANET to TYPE_SATELLITE; otherwise it returns null.
 */
package com.lorratia.skysafari;

public class Planet extends SkyObject {

	public native double getAngularDiameter(long obj);

	public native double getDiameter(long obj);

	public native double getDistance(long obj);

	public native long getNumber(long obj);

	public native void getPosition(long obj, XYZ position);

	public native long getPrimaryPlanet(long obj);

	public static Planet getPlanet(SkyObject object) {
		if (object == null)
			return null;

		int objectType = object.getType(object.cSkyObjectPtr);

		if (objectType >= TYPE_PLANET && objectType <= TYPE_SATELLITE) {
			Planet newPlanet = new Planet();
			newPlanet.cSkyObjectPtr = object.cSkyObjectPtr;
			newPlanet.buffered = object.buffered;

			return newPlanet;
		}

		return null;
	}

	/**
	 * Only infinity or NaN count as unknown; zero and every other finite value count as known.
	 */
	public static boolean distanceUnknown(double distance) {
		return Double.isInfinite(distance) || Double.isNaN(distance);
	}
	
}
