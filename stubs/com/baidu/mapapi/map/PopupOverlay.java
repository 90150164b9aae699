package com.baidu.mapapi.map;

import android.graphics.Bitmap;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Stand-in for Baidu map SDK's PopupOverlay: keeps the bitmap and point of the popup shown, until
 * it is hidden. Clicks on it come only where a caller sends them.
 */
public class PopupOverlay extends Overlay {

	private Bitmap mBitmap;
	private GeoPoint mPoint;

	public PopupOverlay(MapView mapView, PopupClickListener listener) {
	}

	public void showPopup(Bitmap bitmap, GeoPoint point, int yOffset) {
		mBitmap = bitmap;
		mPoint = point;
	}

	public void hidePop() {
		mBitmap = null;
		mPoint = null;
	}

	/** The bitmap shown, null while hidden. */
	public Bitmap getBitmap() {
		return mBitmap;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}
}
