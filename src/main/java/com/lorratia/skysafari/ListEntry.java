/*
 * Holds one list row as a display title, a type code and a URL string, all in public mutable
 * fields. The type codes are public static ints; the link list uses ITEM_ENTRY for tappable rows
 * and SECTION_ENTRY for disabled headings.
 */
package com.lorratia.skysafari;

public class ListEntry {

	public static int ITEM_ENTRY                = 1;
	public static int SECTION_ENTRY             = 2;
	public static int BASIC_CONCEPTS_ENTRY      = 3;
	public static int LINKS_ENTRY               = 4;
	public static int SETTINGS_ENTRY            = 5;
	public static int NIGHT_SKY_NETWORK_ENTRY   = 6;
	public static int EMAIL_LOG_FILE_ENTRY      = 7;
	public static int RATE_ON_GOOGLE_PLAY_ENTRY = 8;
	public static int PLUS_ONE_ENTRY            = 9;

	public String title;
	public int type;
	public String urlStr;

	public ListEntry(String title, int type, String urlStr) {
		this.title = title;
		this.type = type;
		this.urlStr = urlStr;
	}

}
