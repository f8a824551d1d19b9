/*
 * Pairs an updates-per-second rate with its display name.
 */
package com.lorratia.skysafari.scope;

public class ReadoutRate {
	public ReadoutRate(int rate, String name) {
	    this.rate = rate;
	    this.name = name;
	  }

	  // Updates per second.
	  public int rate;
	  public String name;
}
