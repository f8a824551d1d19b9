/*
 * Eyepiece equipment record that adds apparent field of view and focal length to the base
 * Equipment fields and can be passed as an Android Parcel. The Parcel constructor reads the base
 * fields, then apparent FOV before focal length, which is the order writeToParcel writes them.
 * CREATOR builds instances through that constructor.
 */
package com.lorratia.skysafari;

import android.os.Parcel;
import android.os.Parcelable;

public class EquipmentEyepiece extends Equipment implements Parcelable {

    float apparentFOV;
    float focalLength;
    public EquipmentEyepiece(Parcel in) {
        super(in);
        apparentFOV = in.readFloat();
        focalLength = in.readFloat();
    }
    
    public EquipmentEyepiece() {
        super();
    }
    
    public int describeContents() {
        return 0;
    }
    
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeFloat(apparentFOV);
        dest.writeFloat(focalLength);
    }
    
    public static final Parcelable.Creator<EquipmentEyepiece> CREATOR = new Parcelable.Creator<EquipmentEyepiece>() {

        @Override
        public EquipmentEyepiece createFromParcel(Parcel in) {
            return new EquipmentEyepiece(in);
        }

        @Override
        public EquipmentEyepiece[] newArray(int size) {
            return new EquipmentEyepiece[size];
        }
    };
    

}
