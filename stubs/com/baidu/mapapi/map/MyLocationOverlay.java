package com.baidu.mapapi.map;

/**
 * Stand-in for Baidu map SDK's MyLocationOverlay: keeps the user's position it is given.
 */
public class MyLocationOverlay extends Overlay {

	private LocationData mData;

	public MyLocationOverlay(MapView mapView) {
	}

	public void setData(LocationData data) {
		mData = data;
	}

	public LocationData getMyLocation() {
		return mData;
	}

	public boolean enableCompass() {
		return true;
	}
}
