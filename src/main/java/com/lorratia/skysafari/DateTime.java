/*
 * Holds broken-down calendar fields and prints them as "year-MM-DD, hh:mm:ss", truncating
 * fractional day and second, so day 5.75 prints as "05".
 */
package com.lorratia.skysafari;

public class DateTime {
  long year;
  short month;
  short hour;
  short minute;
  double day;
  double second;

	private String pad(int n){
		return (n < 10) ? "0" + n : "" + n;
	}

  public String toString() {
    return year + "-" + pad(month) + "-" + pad((int)day) + ", " + pad(hour) + ":" + pad(minute) + ":" + pad((int)second);
  }
};
