package com.lorratia.skysafari;

import android.os.Parcel;
import android.os.Parcelable;

//This class represents an "object list" which may be assigned to a variety of
//search categories in which objects can be displayed in a list.
//
//It holds the list title, the object ids, the indexed search and
//"show common names" flags, the sort type and, optionally, a time for
//each object in the same order as the object ids.
//settingsSortTypeMethodName names the method of the Settings class that
//ObjectListActivity invokes to store the list's sort type.
class ObjectList implements Parcelable {
	String title;
	String settingsSortTypeMethodName;
	boolean indexed;
	int count;
	SkyObjectID[] skyObjectIDs;
	double[] objectTimes;
	boolean showCommonName;
	int sortType;
	boolean isHistory;
	
	// abstract method in Parcelable
	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<ObjectList> CREATOR = new Parcelable.Creator<ObjectList>()  {
		@Override
		public ObjectList createFromParcel(Parcel in) {
			return new ObjectList(in);
		}

		@Override
		public ObjectList[] newArray(int size) {
			return new ObjectList[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeInt(count);
		// The flag written is the array length, not a boolean: count when times exist and 0
		// otherwise. For each object an ID is written, followed by its time when the flag is
		// non-zero.
		int hasObjectTimes = 0;
		if(objectTimes != null) {
			hasObjectTimes = count;
		}
		dest.writeInt(hasObjectTimes);
		for(int i = 0; i < count; i++) {
			dest.writeParcelable(skyObjectIDs[i], flags);
			if(hasObjectTimes > 0) {
				dest.writeDouble(objectTimes[i]);
			}
		}
		dest.writeByte((byte)(indexed ? 1 : 0));
		dest.writeByte((byte)(showCommonName ? 1 : 0));
		dest.writeInt(sortType);
		dest.writeByte((byte)(isHistory ? 1 : 0));
		dest.writeString(settingsSortTypeMethodName);
	}
	
	/**
	 * Fields must be read in exactly the order writeToParcel writes them.
	 */
	private ObjectList(Parcel in) {
		title = in.readString();
		count = in.readInt();
		skyObjectIDs = new SkyObjectID[count];
		int hasObjectTimes = in.readInt();
		if(hasObjectTimes > 0) {
			// Times have the length of count, as written, so they index in step with skyObjectIDs.
			objectTimes = new double[hasObjectTimes];
		}
		for(int i = 0; i < count; i++) {
			skyObjectIDs[i] = in.readParcelable(SkyObjectID.class.getClassLoader());
			if(hasObjectTimes > 0) {
				objectTimes[i] = in.readDouble();
			}
		}
		indexed = in.readByte() > 0;
		showCommonName = in.readByte() > 0;
		sortType = in.readInt();
		isHistory = in.readByte() > 0;
		settingsSortTypeMethodName = in.readString();
	}

	public ObjectList() {

	}
}
