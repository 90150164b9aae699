/*
 * Builds the tracker service's two Volley requests: a form POST that binds a device id and phone
 * to the user's uuid, and a GET that returns positions for a date range. Both go through one queue
 * that is created lazily from the context given to init, so init must run before the first
 * request.
 */
package com.talmemex.haogougou.track;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.talmemex.haogougou.network.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TrackNetworkUtils {
	final static String DEVICE_CREATE_URL = "https://api.dogtrack.example:8080/api/v2/devices/create";
	final static String DEVICE_GET_URL = "https://api.dogtrack.example:8080/api/v2/devices/positions";
	
	static Context sContext = null;
	// one queue, and its dispatcher threads, for all the tracker's requests
	static RequestQueue sQueue = null;
	public static void init(Context c) {
		sContext = c;
	}

	/**
	 * Created on the first request and reused afterwards, so every call shares one cache and one
	 * set of dispatcher threads.
	 */
	static RequestQueue queue() {
		if (sQueue == null) {
			sQueue = Volley.newRequestQueue(sContext);
		}
		return sQueue;
	}
	
	public static void createDevice(final String deviceId, final String phone, 
			Response.Listener<String> listener, Response.ErrorListener errorListener) {
		RequestQueue queue = queue();
		StringRequest postRequest = new StringRequest(Request.Method.POST, DEVICE_CREATE_URL, listener, errorListener) {  
            @Override  
            protected Map<String, String> getParams() throws AuthFailureError { 
                Map<String, String> params = new HashMap<String, String>();
                params.put("uuid", getUUID());
                params.put("device_id", deviceId);
                params.put("phone", phone);
                return params;  
            }  
};
	      queue.add(postRequest);
	}
	
	/**
	 * get dog's location
	 */
	public static void getDeviceLoc(final String deviceId, String from, String to, boolean isNow,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		RequestQueue queue = queue();
		// The id and dates pass through Uri.encode; is_now is sent as 1 or 0.
		String url = DEVICE_GET_URL + "?uuid=" + NetworkUtils.getUUID() + "&" + "device_id=" + Uri.encode(deviceId) +
				"&" + "start_time=" + Uri.encode(from) + "&" + "end_time=" + Uri.encode(to) + "&" + "is_now=" + (isNow ? 1 : 0);
		Log.d("demo", url);
		// A null body makes this a plain GET, and Volley parses the reply into a JSONObject for
		// the listener.
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, 
				null, listener, errorListener);
	      queue.add(request);
	}
	
	/**
	 * get user's uuid
	 */
	static String getUUID() {
		return NetworkUtils.getUUID();
	}
}
