package com.baidu.mapapi.map;

/**
 * Stand-in for Baidu map SDK's MyLocationOverlay: the user's position it is given is not kept, as
 * nothing draws here.
 */
public class MyLocationOverlay extends Overlay {

	public MyLocationOverlay(MapView mapView) {
	}

	public void setData(LocationData data) {
	}

	public boolean enableCompass() {
		return true;
	}
}
