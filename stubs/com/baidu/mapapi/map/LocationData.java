package com.baidu.mapapi.map;

/**
 * Stand-in for Baidu map SDK's LocationData: the position shown by a MyLocationOverlay, in degrees.
 */
public class LocationData {

	public double latitude;
	public double longitude;
}
