/*
 * One text line to draw, with its offset and optional colour data.
 */
package com.taltavik.core;

class GlyphData {

	int offsetX = 0, offsetY = 0;
	String name;
	int[] pixels;
}
