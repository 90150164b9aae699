package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Stand-in for Baidu location SDK's LocationClient (the device's positioning): hands its listeners
 * the position Android's LocationManager knows. start() passes on the last known position and
 * each update the LocationManager reports until stop(); requestLocation() passes on the last
 * known position again.
 */
public class LocationClient {

	private final LocationManager mManager;
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private boolean mStarted;

	private final LocationListener mUpdates = new LocationListener() {
		public void onLocationChanged(Location location) {
			deliver(location);
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};

	public LocationClient(Context context) {
		mManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void start() {
		if (mStarted) {
			return;
		}
		mStarted = true;
		for (String provider : mManager.getProviders(true)) {
			mManager.requestLocationUpdates(provider, 0, 0, mUpdates, Looper.getMainLooper());
		}
		requestLocation();
	}

	public void stop() {
		mStarted = false;
		mManager.removeUpdates(mUpdates);
	}

	/** Passes on the newest last known position of the enabled providers, if there is one. */
	public void requestLocation() {
		if (!mStarted) {
			return;
		}
		Location best = null;
		for (String provider : mManager.getProviders(true)) {
			Location l = mManager.getLastKnownLocation(provider);
			if (l != null && (best == null || l.getTime() > best.getTime())) {
				best = l;
			}
		}
		if (best != null) {
			deliver(best);
		}
	}

	private void deliver(Location location) {
		BDLocation bd = new BDLocation(location.getLatitude(), location.getLongitude());
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
			listener.onReceiveLocation(bd);
		}
	}
}
