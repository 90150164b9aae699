/*
 * Wraps android.util.Log under the single tag "dog" with five levels, each gated by its own flag,
 * all currently true. A null argument is logged as the text "null" instead of throwing; any other
 * object is logged through its toString.
 */
package com.talmemex.haogougou.utils;

import android.util.Log;

public class L {

	static final String TAG = "dog";
	static final boolean ERROR = true;
	static final boolean WARN  = true;
	static final boolean INFO  = true;
	static final boolean VERB  = true;
	/**
	 * These are compile-time constants, so setting one to false lets the compiler drop the body of
	 * that level's method.
	 */
	static final boolean DEBUG = true;
	
	
 
	public static void d(Object obj){
		if (DEBUG) {
		    if(obj != null){
                Log.d(TAG,obj.toString());     
            }else{
                Log.d(TAG,"null");
            }
		}
	}

	public static void v(Object obj){
		if (VERB) {
		    if(obj != null){
			   Log.v(TAG,obj.toString());
		    }else{
	           Log.v(TAG,"null");
		    }
		}
	}
	
	public static void i(Object obj){
		if (INFO) {
		    if(obj != null){
               Log.i(TAG,obj.toString());
		    }else{
               Log.i(TAG,"null");
		    }
		}
	}
	
	public static void e(Object obj){
		if (ERROR) {
		    if(obj != null){
		        Log.e(TAG,obj.toString());
		    }else{
		        Log.e(TAG,"null");
		    }
		}
	}

	public static void w(Object obj){
		if (WARN) {
		    if(obj != null){
		        Log.w(TAG,obj.toString());	
		    }else{
		        Log.w(TAG,"null");
		    }
		}
	}
	
}
