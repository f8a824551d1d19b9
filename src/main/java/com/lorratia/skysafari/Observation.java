/*
 * Bundles an observing list with a list index and an object index, all stored unchanged by the
 * constructor.
 */
package com.lorratia.skysafari;

public class Observation {
	public ObservingList observingList;
	public int listIndex;
	public int objectIndex;
	
	public Observation(final ObservingList observingList, final int listIndex, final int objectIndex) {
		this.observingList = observingList;
		this.listIndex = listIndex;
		this.objectIndex = objectIndex;
	}

}
