/*
 * Identifies a database object by its file, region and index, carrying catalogue number, name and
 * observation-log fields (date, comment, location, equipment, seeing, transparency) alongside.
 * Equality, hashing and the null and Sun tests look only at the identifying fields, with -1 in any
 * of them marking the null ID. The object is persisted to a native settings tree: SkyDatabase
 * writes or reads the identity, and the log fields go under their own keys. It also crosses
 * Android component boundaries as a Parcel, whose write and read orders must stay in step.
 */
package com.lorratia.skysafari;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/*
 * The class identifies an object in the SkyDatabase through its file, region, and index.
 * The catnum and the name of the object are stored alongside.
 */

public class SkyObjectID extends CSettings implements Serializable, Parcelable {

    /**
     * Changing this value makes earlier serialized instances unreadable.
     */
    private static final long serialVersionUID = 4465333299350871025L;

    /**
     * Keys under which the log fields are stored in the settings tree; saveToCSettings and
     * readFromCSettings must use the same key for each field.
     */
    private static final String SKY_OBJECT_COMMENT_KEY              = "Comment";
    private static final String SKY_OBJECT_EQUIPMENT_KEY            = "Equipment";
    public static final String  SKY_OBJECT_KEY                      = "SkyObject";
    private static final String SKY_OBJECT_LOCATION_KEY             = "Location";
    private static final String SKY_OBJECT_OBSERVED_KEY             = "DateObserved";
    private static final String SKY_OBJECT_SEEING_KEY               = "Seeing";
    private static final String SKY_OBJECT_TRANSPARENCY_KEY         = "Transparency";

    /**
     * Only file, region and index identify the object; catnum and name are carried along and
     * ignored by every comparison here.
     */
    long file, region, index, catnum;

    String name;

    // Extended fields

    double jdObserved;
    String comment;
    String location;
    String equipment;
    /**
     * Saved only when positive, so 0 means "not recorded".
     */
    int seeing, transparency;

    /**
     * Null when the reference is null or any one of the three identifying fields is -1; for
     * example (1, -1, 5) counts as null.
     */
    public static boolean isNullSkyObjectID(SkyObjectID skyObjectID) {
        return (skyObjectID == null || skyObjectID.file == -1 || skyObjectID.region == -1 || skyObjectID.index
                == -1);
    }

    /**
     * IsSunSkyObjectID - check if ID is for the Sun.
     *
     * @param skyObjectID the object ID to check.
     * @return true if it is the Sun.
     */
    public static boolean isSunSkyObjectID(SkyObjectID skyObjectID) {

        // Region is not checked, so (file 1, region 7, index 0) also tests as the Sun.
        return (skyObjectID != null && skyObjectID.file == 1 && skyObjectID.index == 0);
    }

    /**
     *
     * @param skyObjectID the SkyObjectID the set to be earth.
     */
    public static void setEarthSkyObjectID(SkyObjectID skyObjectID) {
        // Sets identity, catnum and name only; the log fields keep whatever they held.
        if (skyObjectID != null) {
            skyObjectID.file = 1;
            skyObjectID.region = 0;
            skyObjectID.index = 3;
            skyObjectID.catnum = 3;
            skyObjectID.name = "Earth";
        }
    }

    /**
     *
     * @param skyObjectID the SkyObjectID the set to be null.
     */
    public static void setNullSkyObjectID(SkyObjectID skyObjectID) {
        if (skyObjectID != null) {
            // These -1 values are what isNullSkyObjectID tests for; the log fields are not reset.
            skyObjectID.file = -1;
            skyObjectID.region = -1;
            skyObjectID.index = -1;
            skyObjectID.catnum = 0;
            skyObjectID.name = "";
        }
    }

    /**
     *
     * @param skyObjectID the SkyObjectID the set to be the Sun.
     */
    public static void setSunSkyObjectID(SkyObjectID skyObjectID) {
        // Matches isSunSkyObjectID, which checks file 1 and index 0.
        if (skyObjectID != null) {
            skyObjectID.file = 1;
            skyObjectID.region = 0;
            skyObjectID.index = 0;
            skyObjectID.catnum = 0;
            skyObjectID.name = "Sun";
        }
    }

    /**
     *
     * @param id1 one of the IDs to compare.
     * @param id2 the other ID to compare.
     * @return true if the both SkyObjectIDs are the same.
     */
    public static boolean skyObjectIDsEqual(SkyObjectID id1, SkyObjectID id2) {

        // Unlike equals, this returns false when either ID is null, so two nulls are not equal
        // here.
        return (id1 != null && id2 != null && id1.file == id2.file && id1.region == id2.region && id1.index == id2
                .index);
    }

    public SkyObjectID() {

        // A new ID starts as the null ID; the log fields keep their defaults of 0 and null.
        SkyObjectID.setNullSkyObjectID(this);
    }


    public SkyObjectID(long file, long region, long index, long catnum, String name) {
        super();

        // The log fields are left at their defaults.
        this.file = file;
        this.region = region;
        this.index = index;
        this.catnum = catnum;
        this.name = name;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written to the parcel, so no content flags are reported.
        return 0;
    }

    /*
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        boolean isEqual = false;
        if (obj instanceof SkyObjectID) {
            SkyObjectID objID = (SkyObjectID) obj;
            // Uses the same three fields as hashCode, so equal IDs hash alike.
            isEqual = (file == objID.file && region == objID.region && index == objID.index);
        }
        return isEqual;
    }

    @Override
    public int hashCode() {
        // Combines fields as result*31 + field, truncating to int; for Earth (1, 0, 3): 31+1 = 32,
        // 32*31+0 = 992, 992*31+3 = 30755.
        final int prime = 31;
        int result = 1;
        result = (int) (prime * result + file);
        result = (int) (prime * result + region);
        result = (int) (prime * result + index);

        return result;
    }

    public boolean readFromCSettings(long rootSettingsPtr) {
        // The log fields are read only after the identity loads; on failure they keep their
        // previous values.
        boolean success = SkyDatabase.readSkyObjectIDFromCSettings(this, rootSettingsPtr);

        if (success) {
            // Extended fields

            jdObserved = getValue(rootSettingsPtr, SKY_OBJECT_OBSERVED_KEY, 0, 0.0);
            comment = getValue(rootSettingsPtr, SKY_OBJECT_COMMENT_KEY, 0, "");
            location = getValue(rootSettingsPtr, SKY_OBJECT_LOCATION_KEY, 0, "");
            equipment = getValue(rootSettingsPtr, SKY_OBJECT_EQUIPMENT_KEY, 0, "");
            seeing = getValue(rootSettingsPtr, SKY_OBJECT_SEEING_KEY, 0, 0);
            transparency = getValue(rootSettingsPtr, SKY_OBJECT_TRANSPARENCY_KEY, 0, 0);
        }

        return success;
    }

    public long saveToCSettings() {
        // SkyDatabase creates the settings node holding the identity, and its pointer is returned
        // to the caller.
        long rootSettingsPtr = SkyDatabase.writeSkyObjectIDToCSettings(this);

        // Only non-default log fields are added, so an unset field is absent from the tree.
        if (jdObserved != 0)
            addValue(rootSettingsPtr, SKY_OBJECT_OBSERVED_KEY, jdObserved);

        if (comment != null && comment.length() > 0)
            addValue(rootSettingsPtr, SKY_OBJECT_COMMENT_KEY, comment);

        if (location != null && location.length() > 0)
            addValue(rootSettingsPtr, SKY_OBJECT_LOCATION_KEY, location);

        if (equipment != null && equipment.length() > 0)
            addValue(rootSettingsPtr, SKY_OBJECT_EQUIPMENT_KEY, equipment);

        if (seeing > 0)
            addValue(rootSettingsPtr, SKY_OBJECT_SEEING_KEY, seeing);

        if (transparency > 0)
            addValue(rootSettingsPtr, SKY_OBJECT_TRANSPARENCY_KEY, transparency);

        return rootSettingsPtr;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order must match the Parcel constructor exactly; a new field has to be added at
        // the same position in both.
        dest.writeLong(this.file);
        dest.writeLong(this.region);
        dest.writeLong(this.index);
        dest.writeLong(this.catnum);
        dest.writeString(this.name);
        dest.writeDouble(this.jdObserved);
        dest.writeString(this.comment);
        dest.writeString(this.location);
        dest.writeString(this.equipment);
        dest.writeInt(this.seeing);
        dest.writeInt(this.transparency);
    }

    /**
     * Android uses this static CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<SkyObjectID> CREATOR = new Parcelable.Creator<SkyObjectID>() {
        public SkyObjectID createFromParcel(Parcel in) {
            return new SkyObjectID(in);
        }

        public SkyObjectID[] newArray(int size) {
            return new SkyObjectID[size];
        }
    };

    private SkyObjectID(Parcel in) {
        // Reads back in writeToParcel's order.
        this.file = in.readLong();
        this.region = in.readLong();
        this.index = in.readLong();
        this.catnum = in.readLong();
        this.name = in.readString();
        this.jdObserved = in.readDouble();
        this.comment = in.readString();
        this.location = in.readString();
        this.equipment = in.readString();
        this.seeing = in.readInt();
        this.transparency = in.readInt();
    }
}
