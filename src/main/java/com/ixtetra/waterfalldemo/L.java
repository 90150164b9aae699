/*
 * Logs an object's text at debug level under one tag, or "null".
 */
package com.ixtetra.waterfalldemo;

import android.util.Log;

public class L {
	
	final static String TAG = "scroll";
	
	public static void d(Object obj){
		if (obj == null)
			Log.d(TAG, "null");
		else {
			Log.d(TAG, obj.toString());
		}
	}

}
