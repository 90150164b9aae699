package com.baidu.mapapi.map;

import java.util.ArrayList;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Stand-in for Baidu map SDK's ItemizedOverlay: keeps the items added to it. Taps reach it only
 * where a caller sends them.
 */
public class ItemizedOverlay<T extends OverlayItem> extends Overlay {

	private final ArrayList<T> mItems = new ArrayList<T>();

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
	}

	public void addItem(T item) {
		mItems.add(item);
	}

	public boolean removeAll() {
		mItems.clear();
		return true;
	}

	public ArrayList<T> getAllItem() {
		return mItems;
	}

	/** A tap on the item at index. */
	protected boolean onTap(int index) {
		return false;
	}

	/** A tap on the map at point. */
	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}
