package com.talmemex.haogougou;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;

import com.talmemex.haogougou.database.DogDatabaseOpenHeler;
import com.talmemex.haogougou.database.Tables;
import com.talmemex.haogougou.database.Tables.StoreCategoryColumns;
import com.talmemex.haogougou.home.DogSetupActivity;
import com.talmemex.haogougou.network.NetworkUtils;
import com.talmemex.haogougou.network.data.HttpResult;
import com.talmemex.haogougou.network.data.StoreCategoryListEntity.StoreCategoryEntity;
import com.talmemex.haogougou.spen.SpenGuideActivity;
import com.talmemex.haogougou.spen.SpenUtils;

/**
 * Launcher: shows the splash for a moment, then the S Pen guide on S Pen hardware, otherwise the
 * dog setup on the first run or the main screen. Meanwhile it refreshes the store categories that
 * the home page's buttons look up in the store_category table.
 */
public class SplashActivity extends Activity {

	static final long SPLASH_TIME = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawableResource(R.drawable.splash);
		// The network request and database writes run off the UI thread. The splash timer does not
		// wait for them.
		new Thread() {
			public void run() {
				syncStoreCategories();
			}
		}.start();
		// This handler is created on the UI thread, so goOn runs there.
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
			// This tells the setup screen to continue to the main screen when done.
			setup.putExtra(DogSetupActivity.PARAM_GOTO_MAIN, true);
			startActivity(setup);
			// The flag is cleared as soon as setup opens. A later launch goes to the main screen
			// even if setup was left unfinished.
			sp.edit().putBoolean("FIRST_RUN", false).commit();
		} else {
			startActivity(new Intent(this, DogMainActivity.class));
		}
		// Finishing the splash keeps Back from returning to it.
		finish();
	}

	/** Replaces the local store categories with the server's; keeps the old ones on failure. */
	void syncStoreCategories() {
		HttpResult.StoreCategoryListResult result = NetworkUtils.getStoreCategoryList(0);
		// A missing list counts as a failure and leaves the table untouched.
		if (HttpResult.isFailed(result) || result.data.getStoreCategoryList() == null) {
			return;
		}
		SQLiteDatabase db = new DogDatabaseOpenHeler(this).getWritableDatabase();
		// Delete and inserts share one transaction. Without setTransactionSuccessful an exception
		// rolls back to the old rows, and the database is always closed.
		db.beginTransaction();
		try {
			db.delete(Tables.STORE_CATEGORY, null, null);
			for (StoreCategoryEntity category : result.data.getStoreCategoryList()) {
				ContentValues values = new ContentValues();
				values.put(StoreCategoryColumns.NAME, category.name);
				values.put(StoreCategoryColumns.CODE, category.code);
				values.put(StoreCategoryColumns.ID, category.id);
				values.put(StoreCategoryColumns.CREATED_AT, category.createdAt);
				values.put(StoreCategoryColumns.UPDATED_AT, category.updatedAt);
				db.insert(Tables.STORE_CATEGORY, null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
	}
}
