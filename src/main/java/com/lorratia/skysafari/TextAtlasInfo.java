/*
 * Groups font metrics, texture size and parallel per-character size and position arrays.
 */
package com.lorratia.skysafari;

public class TextAtlasInfo {
	
	float fontDescent;
	float fontAscent;
	
	int textureID;
	int textureWidth;
	int textureHeight;
	int width;
	int height;
	float[] charWidths;
	float[] charHeights;
	float[] charXs;
	float[] charYs;
	
}
