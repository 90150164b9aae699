package com.talmemex.haogougou;

import android.app.Application;

import com.baidu.location.LocationClient;
import com.talmemex.haogougou.network.NetworkUtils;
import com.talmemex.haogougou.track.TrackNetworkUtils;
import com.talmemex.haogougou.utils.ThreadAsyncTask;
import com.talmemex.haogougou.utils.loc.DoggyLocationListener;

/**
 * The application: sets up the tasks' handler, hands its context to the network helpers, follows
 * the position through the location client and keeps the count of new comments and likes for the
 * main screen.
 */
public class DogApp extends Application {

	/**
	 * DogMainActivity sets and shows this count. It outlives the activities.
	 */
	public int mNotiCount;

	LocationClient mLocationClient;
	DoggyLocationListener mLocationListener = new DoggyLocationListener();

	@Override
	public void onCreate() {
		super.onCreate();
		// The app's tasks post their results through this handler on the main thread.
		ThreadAsyncTask.initHandler();
		// Application.onCreate runs before any activity, so the helpers have their context before
		// the first request.
		NetworkUtils.initContext(this);
		TrackNetworkUtils.init(this);
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(mLocationListener);
		mLocationClient.start();
	}

	/**
	 * This returns whatever the listener last received from the location client.
	 */
	public double getLatitude() {
		return mLocationListener.getLatitude();
	}

	public double getLongitude() {
		return mLocationListener.getLongitude();
	}
}
