package com.samsung.spen.settings;

/**
 * Stand-in for Samsung S Pen SDK's SettingStrokeInfo: the style, colour and width of a stroke.
 */
public class SettingStrokeInfo {

	private int mStyle;
	private int mColor;
	private float mWidth;

	public void setStrokeStyle(int style) {
		mStyle = style;
	}

	public void setStrokeColor(int color) {
		mColor = color;
	}

	public void setStrokeWidth(float width) {
		mWidth = width;
	}
}
