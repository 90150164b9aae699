package com.baidu.mapapi.map;

/**
 * Stand-in for Baidu map SDK's Symbol: the colour and width a line is drawn with.
 */
public class Symbol {

	private Color mLineColor;
	private int mLineWidth;

	public void setLineSymbol(Color color, int width) {
		mLineColor = color;
		mLineWidth = width;
	}

	public Color getLineColor() {
		return mLineColor;
	}

	public int getLineWidth() {
		return mLineWidth;
	}

	/** An RGBA colour, each part 0-255. */
	public class Color {
		public int red;
		public int green;
		public int blue;
		public int alpha;
	}
}
