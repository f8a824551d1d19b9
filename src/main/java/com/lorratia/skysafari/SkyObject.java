/*
 * Wraps a native sky object held by the address in cSkyObjectPtr, reading its name, type and
 * direction through native calls that take that address as an argument. The integer TYPE_ codes
 * classify objects, with gaps left in the numbering between groups. Two wrappers are equal when
 * they hold the same native address, and unless buffered is set, the native object is passed to
 * nativeDone when the wrapper is finalized.
 */
package com.lorratia.skysafari;

public class SkyObject {

    /**
     * Stars are numbered below 9, deep-sky kinds 10 to 23, solar-system bodies 30 to 35, and sky
     * figures 40 to 42.
     */
    public static int TYPE_UNKNOWN             =   0;
    public static int TYPE_SINGLE_STAR         =   1;
    public static int TYPE_DOUBLE_STAR         =   2;
    public static int TYPE_BINARY_STAR         =   3;
    public static int TYPE_VARIABLE_STAR       =   4;
    public static int TYPE_DBL_VAR_STAR        =   6;
    public static int TYPE_BIN_VAR_STAR        =   7;
    public static int TYPE_NON_STAR            =   9;
    public static int TYPE_DEEP_STAR           =  10;
    public static int TYPE_OPEN_CLUSTER        =  11;
    public static int TYPE_GLOBULAR_CLUSTER    =  12;
    public static int TYPE_BRIGHT_NEBULA       =  13;
    public static int TYPE_DARK_NEBULA         =  14;
    public static int TYPE_PLANETARY_NEBULA    =  15;
    public static int TYPE_GALAXY              =  16;
    public static int TYPE_SPIRAL_GALAXY       =  17;
    public static int TYPE_ELLIPTICAL_GALAXY   =  18;
    public static int TYPE_IRREGULAR_GALAXY    =  19;
    public static int TYPE_QUASAR              =  20;
    public static int TYPE_RADIO_SOURCE        =  21;
    public static int TYPE_XRAY_SOURCE         =  22;
    public static int TYPE_GAMMA_SOURCE        =  23;
    public static int TYPE_NON_DEEP_SKY        =  29;
    public static int TYPE_PLANET              =  30;
    public static int TYPE_MOON                =  31;
    public static int TYPE_SPACECRAFT          =  32;
    public static int TYPE_ASTEROID            =  33;
    public static int TYPE_COMET               =  34;
    public static int TYPE_SATELLITE           =  35;
    public static int TYPE_CONSTELLATION       =  40;
    public static int TYPE_ASTERISM            =  41;
    public static int TYPE_METEOR_SHOWER       =  42;
    public static int TYPE_TELESCOPE           =  50;

    /**
     * The native methods below take this address as a parameter rather than reading the field, so
     * callers pass it themselves.
     */
    long cSkyObjectPtr;
    /**
     * When true, finalize skips nativeDone for this address.
     */
    boolean buffered;

    public native String getName(long cSkyObjectPtr);
    public native int getType(long cSkyObjectPtr);
    public native void getDirection(long cSkyObjectPtr, MutableDouble ra, MutableDouble dec, MutableDouble distance);
    public native void nativeDone(long cSkyObjectPtr);


    @Override
    public void finalize() {
        if (!buffered)
            nativeDone(cSkyObjectPtr);
    }

    public static native String nameForObject(long cUniverseDatabasePtr, SkyObjectID objectID, boolean useCommonName);

    public static native Planet GetPlanetPtr(long planetID);

    /**
     * Null-tolerant: two nulls are equal, and null against non-null is not. Both parameters are
     * declared SkyObject, so the call binds to the equals(SkyObject) overload below.
     */
    public static boolean equals(SkyObject obj1, SkyObject obj2) {
        return obj1 == null ? obj2 == null : obj1.equals(obj2);
    }

    /**
     * Compares native addresses, so two distinct Java wrappers around one native object count as
     * equal.
     */
    public boolean equals(SkyObject otherObject) {
        return otherObject != null && this.cSkyObjectPtr == otherObject.cSkyObjectPtr;
    }
}
