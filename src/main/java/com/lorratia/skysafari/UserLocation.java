package com.lorratia.skysafari;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An observing site: name, latitude and longitude in degrees (north and east positive), altitude
 * in metres, standard time zone in hours, and the location group it belongs to. Locations sort by
 * name.
 */
public class UserLocation implements Parcelable, Comparable<UserLocation> {

    public String locationName;
    public String group;
    public double latitude;
    public double longitude;
    public double altitude;
    public double timeZone;

    public UserLocation() {
    }

    /**
     * Reads in writeToParcel's order; the two must change together.
     */
    public UserLocation(Parcel in) {
        locationName = in.readString();
        group = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        altitude = in.readDouble();
        timeZone = in.readDouble();
    }

    public int compareTo(UserLocation other) {
        // Case does not affect the order, and both names must be non-null.
        return locationName.compareToIgnoreCase(other.locationName);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(locationName);
        dest.writeString(group);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeDouble(altitude);
        dest.writeDouble(timeZone);
    }

    /**
     * Android unparcels through a public static field with exactly this name.
     */
    public static final Parcelable.Creator<UserLocation> CREATOR = new Parcelable.Creator<UserLocation>() {

        @Override
        public UserLocation createFromParcel(Parcel in) {
            return new UserLocation(in);
        }

        @Override
        public UserLocation[] newArray(int size) {
            return new UserLocation[size];
        }
    };
}
