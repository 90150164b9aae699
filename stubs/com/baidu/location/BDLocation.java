package com.baidu.location;

/**
 * Stand-in for Baidu location SDK's BDLocation (a device position): latitude and longitude of one fix.
 */
public class BDLocation {

	private double mLatitude;
	private double mLongitude;

	public BDLocation(double latitude, double longitude) {
		mLatitude = latitude;
		mLongitude = longitude;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}
}
