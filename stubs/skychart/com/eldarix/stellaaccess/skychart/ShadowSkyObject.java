package com.eldarix.stellaaccess.skychart;

import com.eldarix.stellaaccess.skychart.Catalog.Entry;
import com.lorratia.skysafari.MutableDouble;
import com.lorratia.skysafari.SkyObject;
import com.lorratia.skysafari.SkyObjectID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native engine library "skychart": the natives of com.lorratia.skysafari.SkyObject.
 *
 * A SkyObject's cSkyObjectPtr is the catalogue pointer of Catalog.pointer(Entry).
 */
@Implements(className = "com.lorratia.skysafari.SkyObject")
public class ShadowSkyObject {

    /** SkyObject.TYPE_* of the object, TYPE_UNKNOWN (0) for an unknown pointer. */
    @Implementation
    public int getType(long cSkyObjectPtr) {
        Entry e = Catalog.byPointer(cSkyObjectPtr);
        return e == null ? 0 : e.type;
    }

    /** Unit vector (x, y, z) towards the object, J2000 equatorial, at the chart's date. */
    @Implementation
    public void getDirection(long cSkyObjectPtr, MutableDouble ra, MutableDouble dec, MutableDouble distance) {
        Entry e = Catalog.byPointer(cSkyObjectPtr);
        if (e == null)
            return;
        double[] p = Catalog.raDec(e, Catalog.chartJulianDate());
        ra.value = Math.cos(p[1]) * Math.cos(p[0]);
        dec.value = Math.cos(p[1]) * Math.sin(p[0]);
        distance.value = Math.sin(p[1]);
    }

    /** The object's common name (useCommonName, when it has one) or its main designation. */
    @Implementation
    public static String nameForObject(long cUniverseDatabasePtr, SkyObjectID objectID, boolean useCommonName) {
        Entry e = Catalog.byId(objectID);
        if (e != null)
            return e.name(useCommonName);
        String name = objectID == null ? null : Catalog.idName(objectID);
        return name == null ? "" : name;
    }
}
