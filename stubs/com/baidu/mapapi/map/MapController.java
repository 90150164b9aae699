package com.baidu.mapapi.map;

import android.os.Message;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Stand-in for Baidu map SDK's MapController: sets its MapView's centre at once (no animation); the
 * zoom level is not kept, as nothing draws here.
 */
public class MapController {

	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void setZoom(int zoom) {
	}

	public void enableClick(boolean enable) {
	}

	/** Moves the centre to the point; the message, if any, is sent once the move is done. */
	public void animateTo(GeoPoint point, Message done) {
		mMapView.mCenter = point;
		if (done != null && done.getTarget() != null) {
			done.sendToTarget();
		}
	}
}
