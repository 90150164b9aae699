package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Stand-in for Baidu map SDK's Geometry: the points of a polyline.
 */
public class Geometry {

	private GeoPoint[] mPoints;

	public void setPolyLine(GeoPoint[] points) {
		mPoints = points;
	}

	public GeoPoint[] getPoints() {
		return mPoints;
	}
}
