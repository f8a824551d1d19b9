/*
 * Groups a width, height and byte buffer as package-private fields.
 */
package com.lorratia.skysafari;

import java.nio.ByteBuffer;

public class BitmapData
{
	int width;
	int height;
	ByteBuffer bytes;
}
