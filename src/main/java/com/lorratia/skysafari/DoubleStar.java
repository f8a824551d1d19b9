/*
 * Plain record pairing a name with two integer catalog numbers.
 */
package com.lorratia.skysafari;

public class DoubleStar
{
	String name;
	int catnum1;
	int catnum2;
}
