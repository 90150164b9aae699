/*
 * Receives location fixes from the Baidu location SDK and keeps the latest latitude and longitude
 * for the getters. The first non-null fix also starts a background thread that sends the position
 * to the server once.
 */
package com.talmemex.haogougou.utils.loc;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.talmemex.haogougou.network.NetworkUtils;
import com.talmemex.haogougou.utils.L;

public class DoggyLocationListener implements BDLocationListener {
	public double mLatitude;
	public double mLongitude;
	/**
	 * Static, so the one-time upload is shared by every instance in the process: after any
	 * listener uploads, none uploads again.
	 */
	static boolean sFirstUpload = true;

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location != null) {
			mLatitude = location.getLatitude();
			mLongitude = location.getLongitude();
			L.d("location updated!" + mLatitude + "   " +mLongitude);
			// Upload the position only for the first received location
			if (sFirstUpload) {
				// Cleared before the upload starts, so later fixes skip it.
				sFirstUpload = !sFirstUpload;
				uploadPosition();
			}
		}
	}

	@Override
	public void onReceivePoi(BDLocation location) {

	}
	/**
	 * Runs the network call off the SDK's callback thread. Nothing checks its result.
	 */
	private void uploadPosition() {
		new Thread(){
			public void run() {
				// The fields are read when the thread runs, so a fix that arrives in between is
				// the one sent.
				NetworkUtils.uploadPosition(mLatitude, mLongitude);
			};
		}.start();
	}
}
