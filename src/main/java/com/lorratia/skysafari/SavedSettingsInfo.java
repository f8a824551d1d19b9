/*
 * Pairs a display name with its file name; instances are Java-serialized inside the stored list.
 */
package com.lorratia.skysafari;

import java.io.Serializable;

public class SavedSettingsInfo implements Serializable
{
	private static final long serialVersionUID = -1831363524106532961L;
	
	String name;
    String filename;
    
    public String toString() {
    	return this.name;
    }
}
