/*
 * Decides whether the device has an S Pen by checking, in order, a declared system feature, a
 * model name beginning with GT-N, and Samsung models whose name contains a listed number.
 */
package com.talmemex.haogougou.spen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.FeatureInfo;
import android.os.Build;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SpenUtils {

	public interface OnSpenActiveListener {
		void onSpenActive(View v);
	}
	
	private static final String SAMSUNG = "SAMSUNG";
    private static final String NOTE = "GT-N";

    private static final String SPEN_FEATURE = "com.sec.feature.spen_usp";

    private static final List<String> SPEN_DEVICES;
    static {
        SPEN_DEVICES = new ArrayList<String>();
        SPEN_DEVICES.add("9220");
        SPEN_DEVICES.add("9228");
    }
    
    @SuppressLint("DefaultLocale")
    public static boolean isSPenSupported(Context ctx) {
    	
    	FeatureInfo[] features = ctx.getPackageManager().getSystemAvailableFeatures();
        // A device that declares the feature counts as supported whatever its model.
        for (FeatureInfo info : features) {
            if (SPEN_FEATURE.equalsIgnoreCase(info.name)) {
                return true;
            }
        }

        // Locale.ENGLISH keeps the upper-casing independent of the device locale, and any model
        // starting with GT-N counts as supported.
        if (!Build.MODEL.toUpperCase(Locale.ENGLISH).startsWith(NOTE)) {
            Log.d("spen", Build.MODEL + " " + Build.MANUFACTURER + Build.BRAND);
            if (SAMSUNG.equalsIgnoreCase(Build.MANUFACTURER)) {
				// A Samsung model such as GT-I9220 fails the prefix test but matches 9220 here and
				// returns true.
				for (String model : SPEN_DEVICES) {
					if (Build.MODEL.toLowerCase().contains(model.toLowerCase())) {
						return true;
                    }
                }
            }
            return false;
        }

        return true;
    }
	
}
