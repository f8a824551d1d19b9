package com.lorratia.skysafari;

import java.io.Serializable;

//This struct contains just the info on a list needed to
//display it in a list of lists

public class ObservingListInfo implements Serializable {
	/**
	 * Fixed so serialized instances stay readable across builds of the class.
	 */
	private static final long serialVersionUID = 4874644841804990052L;
	
	/**
	 * Display name; toString returns it so adapters and dialogs can show the list by name.
	 */
	String name;
	String filename;
	int numObjects;
	
	public String toString() {
		return name;
	}
}
