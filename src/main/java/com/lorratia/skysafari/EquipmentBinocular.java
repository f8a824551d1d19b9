/*
 * Binocular or finder equipment record that adds aperture, magnification and field of view to the
 * base Equipment fields and can be passed as an Android Parcel. The Parcel constructor reads the
 * base fields first, then the three floats in the same order that writeToParcel writes them.
 * CREATOR rebuilds instances through that constructor.
 */
package com.lorratia.skysafari;

import android.os.Parcel;
import android.os.Parcelable;

public class EquipmentBinocular extends Equipment implements Parcelable {

    float aperture;
    float magnification;
    float fieldOfView;
    
    /**
     * Leaves aperture, magnification and field of view at 0.
     */
    public EquipmentBinocular() {
        super();
    }
    
    public EquipmentBinocular(Parcel in) {
        super(in);
        aperture = in.readFloat();
        magnification = in.readFloat();
        fieldOfView = in.readFloat();
    }
    
    public int describeContents() {
        return 0;
    }
    
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeFloat(aperture);
        dest.writeFloat(magnification);
        dest.writeFloat(fieldOfView);
    }
    
    public static final Parcelable.Creator<EquipmentBinocular> CREATOR = new Parcelable.Creator<EquipmentBinocular>() {

        @Override
        public EquipmentBinocular createFromParcel(Parcel in) {
            return new EquipmentBinocular(in);
        }

        @Override
        public EquipmentBinocular[] newArray(int size) {
            return new EquipmentBinocular[size];
        }
    };
        

}
