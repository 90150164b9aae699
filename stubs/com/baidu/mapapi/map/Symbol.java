package com.baidu.mapapi.map;

/**
 * Stand-in for Baidu map SDK's Symbol: the colour and width a line would be drawn with, not kept,
 * as nothing draws here.
 */
public class Symbol {

	public void setLineSymbol(Color color, int width) {
	}

	/** An RGBA colour, each part 0-255. */
	public class Color {
		public int red;
		public int green;
		public int blue;
		public int alpha;
	}
}
