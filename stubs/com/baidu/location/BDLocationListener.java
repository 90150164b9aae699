package com.baidu.location;

/**
 * Stand-in for Baidu location SDK's BDLocationListener: told each position the client gets.
 */
public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation location);
}
