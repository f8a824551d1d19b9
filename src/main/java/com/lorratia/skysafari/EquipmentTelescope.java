/*
 * A telescope record that adds aperture and focal length to the base Equipment fields and can
 * travel in a Parcel, for example inside FOVInfo.
 */
package com.lorratia.skysafari;

import android.os.Parcel;
import android.os.Parcelable;

//===============================================================================
public class EquipmentTelescope extends Equipment implements Parcelable
	{
	float aperture;
	float focalLength;

	//----------------------------------------------------------------------------------
	public EquipmentTelescope(Parcel in)
		{
		// Base fields are read first, matching writeToParcel, which writes them before the two
		// floats; both orders must stay in step.
		super(in);
		aperture = in.readFloat();
		focalLength = in.readFloat();
		}

	//----------------------------------------------------------------------------------
	public EquipmentTelescope()
		{
		}

	//----------------------------------------------------------------------------------
	@Override
	public int describeContents()
		{
		return 0;
		}

	@Override
	public void writeToParcel(Parcel dest, int flags)
		{
		super.writeToParcel(dest, flags);
		dest.writeFloat(aperture);
		dest.writeFloat(focalLength);
		}

	/**
	 * Parcel.readParcelable uses this to rebuild telescopes, for example when a FOVInfo is
	 * unparcelled.
	 */
	public static final Parcelable.Creator<EquipmentTelescope> CREATOR = new Parcelable.Creator<EquipmentTelescope>()
		{
		public EquipmentTelescope createFromParcel(Parcel in)
			{
			return new EquipmentTelescope(in);
			}

		public EquipmentTelescope[] newArray(int size)
			{
			return new EquipmentTelescope[size];
			}
		};
	};

//===============================================================================
