package com.lorratia.skysafari;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What every piece of equipment (telescope, eyepiece, binocular, camera) has: its name and
 * whether it was just added and not yet edited. Subclasses parcel their own fields after these.
 */
public abstract class Equipment implements Parcelable {

    public String name;
    public boolean justCreated;

    public Equipment() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them; a subclass must call this before
     * reading its own fields.
     */
    public Equipment(Parcel in) {
        name = in.readString();
        justCreated = in.readInt() != 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(justCreated ? 1 : 0);
    }
}
