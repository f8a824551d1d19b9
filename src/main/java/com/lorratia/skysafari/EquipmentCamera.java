/*
 * Camera equipment record that adds sensor width, height and X/Y offsets to the base Equipment
 * fields and can be passed as an Android Parcel. The base fields are written and read first,
 * followed by the four floats. CREATOR rebuilds instances through the Parcel constructor.
 */
package com.lorratia.skysafari;

import android.os.Parcel;
import android.os.Parcelable;

public class EquipmentCamera extends Equipment implements Parcelable {

    float sensorWidth;
    float sensorHeight;
    float sensorOffsetY;
    float sensorOffsetX;
    
    public EquipmentCamera() {
        super();
    }
    
    /**
     * Reads offset X before offset Y, matching writeToParcel rather than the order in which the
     * fields are declared.
     */
    public EquipmentCamera(Parcel in) {
        super(in);
        sensorWidth = in.readFloat();
        sensorHeight = in.readFloat();
        sensorOffsetX = in.readFloat();
        sensorOffsetY = in.readFloat();
    }
    
    public int describeContents() {
        return 0;
    }
    
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeFloat(sensorWidth);
        dest.writeFloat(sensorHeight);
        dest.writeFloat(sensorOffsetX);
        dest.writeFloat(sensorOffsetY);
    }
    
    public static final Parcelable.Creator<EquipmentCamera> CREATOR = new Parcelable.Creator<EquipmentCamera>() {

        @Override
        public EquipmentCamera createFromParcel(Parcel in) {
            return new EquipmentCamera(in);
        }

        @Override
        public EquipmentCamera[] newArray(int size) {
            return new EquipmentCamera[size];
        }
    };

}
