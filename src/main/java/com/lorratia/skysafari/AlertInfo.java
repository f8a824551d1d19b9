/*
 * Holds one scheduled alert's time, warning lead in minutes and message. Alerts are ordered by
 * time alone, so sorting lists them earliest first.
 */
package com.lorratia.skysafari;

class AlertInfo implements Comparable<AlertInfo> {

	double jd;
	double warningTimeInMinutes;
	String message;

	 //*******************************************************************
	AlertInfo() {
		super();
	}

	 //*******************************************************************
	AlertInfo(double jdIn, double warningTime, String messageIn) {
		super();

		jd = jdIn;
		warningTimeInMinutes = warningTime;
		message = messageIn;
	}

	//*******************************************************************
		public int compareTo(AlertInfo other) {
		// Equal times compare as 0 even when the messages differ.
		return((this.jd > other.jd) ? 1 : (this.jd == other.jd) ? 0 : -1);
	}
}
