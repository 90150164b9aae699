package com.talmemex.haogougou;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.talmemex.haogougou.home.DogSetupActivity;
import com.talmemex.haogougou.spen.SpenGuideActivity;
import com.talmemex.haogougou.spen.SpenUtils;

/**
 * Launcher: shows the splash for a moment, then the S Pen guide on S Pen hardware, otherwise the
 * dog setup on the first run or the main screen.
 */
public class SplashActivity extends Activity {

	static final long SPLASH_TIME = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawableResource(R.drawable.splash);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				goOn();
			}
		}, SPLASH_TIME);
	}

	void goOn() {
		SharedPreferences sp = getSharedPreferences("good_doggy", MODE_PRIVATE);
		if (SpenUtils.isSPenSupported(this)) {
			// SpenGuideActivity decides between setup and main on FIRST_RUN itself.
			startActivity(new Intent(this, SpenGuideActivity.class));
		} else if (sp.getBoolean("FIRST_RUN", true)) {
			Intent setup = new Intent(this, DogSetupActivity.class);
			setup.putExtra(DogSetupActivity.PARAM_GOTO_MAIN, true);
			startActivity(setup);
			sp.edit().putBoolean("FIRST_RUN", false).commit();
		} else {
			startActivity(new Intent(this, DogMainActivity.class));
		}
		finish();
	}
}
