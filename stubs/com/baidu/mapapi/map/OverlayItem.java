package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Stand-in for Baidu map SDK's OverlayItem: a marked point with a title (the snippet and marker
 * are not kept, as nothing draws here).
 */
public class OverlayItem {

	private final GeoPoint mPoint;
	private final String mTitle;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
		mTitle = title;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setMarker(Drawable marker) {
	}
}
