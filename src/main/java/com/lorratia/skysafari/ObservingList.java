/*
 * Holds the objects of one observing list together with its sort order, and is passed between
 * components as a Parcelable. It is stored through native CSettings handles, which are long
 * pointers where 0 means failure. Reading requires the version key, parses the sort string, then
 * reads each "SkyObject" child and skips any entry that fails. Saving builds a root tagged "3.0"
 * with the sort string and one child per object, then writes it to the path. title and
 * showCommonName travel only through the Parcel, not the file.
 */
package com.lorratia.skysafari;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.ArrayList;

public class ObservingList extends CSettings implements Parcelable
{
	String filename;
	String title;
	ArrayList<SkyObjectID> list;
	int sortType;
	boolean showCommonName;

    private static final String OBSERVING_LIST_VERSION_KEY = "SkySafariObservingListVersion";
    private static final String LIST_SORTED_BY_KEY = "SortedBy";

	/**
	 * Reads fields in exactly the order writeToParcel writes them: filename, title, count,
	 * objects, sortType, then showCommonName as a byte.
	 */
	private ObservingList(Parcel in)
    {
    	filename = in.readString();
    	title = in.readString();
    	
    	int numObjects = in.readInt();
    	list = new ArrayList<SkyObjectID>();
    	
    	for (int i = 0; i < numObjects; i++)
    	{
    		SkyObjectID obj = in.readParcelable(SkyObjectID.class.getClassLoader());
    		list.add(obj);
    	}    	
    	
    	sortType = in.readInt();
    	showCommonName = in.readByte() > 0;
    }

	public static final Parcelable.Creator<ObservingList> CREATOR
	= new Parcelable.Creator<ObservingList>() 
	{
		public ObservingList createFromParcel(Parcel in)
		{
			return new ObservingList(in);
		}

		public ObservingList[] newArray(int size)
		{
			return new ObservingList[size];
		}
	};

	@Override
	public int describeContents() 
	{	
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) 
	{	
    	dest.writeString(filename);
    	dest.writeString(title);
    	
    	// The count is written before the objects so the Parcel constructor knows how many to
    	// read.
    	int numObjects = this.list.size();
    	dest.writeInt(numObjects);
    	
    	for (int i = 0; i < numObjects; i++)
    	{
    		SkyObjectID skyObj = list.get(i);
    		dest.writeParcelable(skyObj,  flags);
    	}    	
    	dest.writeInt(sortType);
    	dest.writeByte(this.showCommonName ? (byte) 1 : 0);
	}

	public ObservingList ()
    {
    	list = new ArrayList<SkyObjectID>();
    	filename = "";
    	title = "";
    }

	public static ObservingList readObservingListFromCSettingsFile(File f)
	{
		ObservingList observingList = new ObservingList();

		 long rootSettingsPtr = CSettings.readCSettingsFromPath(f.getAbsolutePath());
		 
		 // If parsing fails or the version key is missing, the result is an empty list with only
		 // filename set.
		 if (rootSettingsPtr != 0)
		 {
			 String version = getValue(rootSettingsPtr, OBSERVING_LIST_VERSION_KEY, 0);
			 
			 if (version != null)
			 {
				String sortStr = getValue(rootSettingsPtr, LIST_SORTED_BY_KEY, 0, "");
			    observingList.sortType = ListSettingsActivity.sortTypeForString(sortStr);
			    
	            int numObjects = countObjects(rootSettingsPtr, "SkyObject");
	            // The capacity is the child count, but entries that fail to read are skipped, so
	            // the list can end up shorter.
	            observingList.list = new ArrayList<SkyObjectID>(numObjects);
	            
	            for (int i = 0; i < numObjects; i++)
	            {
	                SkyObjectID skyObjectID = new SkyObjectID();
					 long objSettingsPtr = getObject(rootSettingsPtr, "SkyObject", i);
					 if (objSettingsPtr != 0)
					   if (skyObjectID.readFromCSettings(objSettingsPtr) == true)
					     observingList.list.add(skyObjectID);
	            }
	            
	       		CSettings.destroyCSettings(rootSettingsPtr);     
			 }
		 }  		 
		 // Only the bare file name is kept, not the directory.
		 observingList.filename = f.getName();		 
	 
		return observingList;
	}
	
	public static void saveObservingListToCSettingsFile(ObservingList observingList, File f)
	{
		 // The version value is written here; the reader checks only that the key is present.
		 long rootSettingsPtr = CSettings.createCSettings(OBSERVING_LIST_VERSION_KEY, "3.0"); 
		 if (rootSettingsPtr != 0)
		 {
			String sortStr = ListSettingsActivity.stringForSortType(observingList.sortType);
			CSettings.addValue(rootSettingsPtr, LIST_SORTED_BY_KEY, sortStr);
			
		    if (observingList.list != null)
		    {
			    for (SkyObjectID skyObjectID : observingList.list)
			    {
			        long  objectSettingsPtr = skyObjectID.saveToCSettings();
			        if (objectSettingsPtr != 0)
			        {
			        	CSettings.addObject(rootSettingsPtr, "SkyObject", objectSettingsPtr);			     
			        }
			    }
		    }
		 }	
		CSettings.writeCSettingsToPath(rootSettingsPtr, f.getAbsolutePath(), 1);
		CSettings.destroyCSettings(rootSettingsPtr);	 
	}
}
