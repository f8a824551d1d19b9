package com.lorratia.skysafari;

/**
 * One row of the Night Sky Network calendar: a date section heading, the credits row, or an event
 * with the details the feed gives for it. Type and title work as in the other help lists.
 */
public class NSNEvent extends ListEntry {

	/**
	 * Row type of the credits row, used beside ITEM_ENTRY.
	 */
	public static int CREDITS_ENTRY = 10;

	public String eventID;
	public String startDate;
	public String endDate;
	public String startTime;
	public String endTime;
	public String displayTitle;
	public String description;
	public String eventState;
	public String eventURL;
	public String clubName;
	public String clubShortName;
	public String clubPhone;
	public String locationName;
	public String locationAddress;
	public String locationCity;
	public String locationState;
	public String locationZip;
	public String locationPhone;
	public String locationURL;
	/**
	 * The coordinates stay as the text the feed gives and are never parsed here.
	 */
	public String locationLatitude;
	public String locationLongitude;

	public NSNEvent() {
		// A new event is an item row, and all of its fields start null.
		super(null, ITEM_ENTRY, null);
	}
}
