/*
 * Base screen for the app's activities. On creation it loads the saved city code from the private
 * "good_doggy" preferences into mCityCode and sets the StatService session timeout. Pause and
 * resume are forwarded to StatService so each visible period is recorded, and latitude and
 * longitude are read from the DogApp application object.
 */
package com.talmemex.haogougou.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.baidu.mobstat.StatService;
import com.talmemex.haogougou.DogApp;
import com.talmemex.haogougou.R;

public class BaseActivity extends FragmentActivity {

    protected String mCityCode;

    @Override
    protected void onCreate(Bundle savedBundleInstance) {
        super.onCreate(savedBundleInstance);
        SharedPreferences sp = getSharedPreferences(
                "good_doggy", Context.MODE_PRIVATE);
        // Falls back to the default_city_code string resource when no "city_code" has been stored
        // yet.
        mCityCode = sp.getString("city_code", getString(R.string.default_city_code));
        StatService.setSessionTimeOut(30);
    }

    protected double getLatitude() {
        // The cast requires the manifest's application class to be DogApp; otherwise a
        // ClassCastException is thrown.
        return ((DogApp) getApplication()).getLatitude();
    }

    protected double getLongitude() {
        return ((DogApp) getApplication()).getLongitude();
    }

    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }
}
