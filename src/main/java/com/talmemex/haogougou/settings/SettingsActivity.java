/*
 * Runs the settings screen: onCreate puts one click listener on eight rows and the back button,
 * and onClick maps each row to the screen it starts. On every resume, loadDefault refreshes the
 * store and event favorite counts from the local database and the city name from shared
 * preferences. Because this happens in onResume, the counts and city are current again after
 * returning from the starred or city screens.
 */
package com.talmemex.haogougou.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talmemex.haogougou.R;
import com.talmemex.haogougou.base.BaseActivity;
import com.talmemex.haogougou.database.DogDatabaseOpenHeler;
import com.talmemex.haogougou.event.CorrectActivity;
import com.talmemex.haogougou.home.AddStoreActivity;
import com.talmemex.haogougou.home.CitySelectActivity;

public class SettingsActivity extends BaseActivity implements
		View.OnClickListener {
	TextView storeCountText, eventCountText, cityText;

	@Override
	protected void onCreate(Bundle savedBundleInstance) {
		super.onCreate(savedBundleInstance);
		setContentView(R.layout.activity_settings);
		// Every id must exist in the current layout, or findViewById returns null and the loop
		// throws NullPointerException.
		int[] ids = new int[] { R.id.root_0, R.id.root_1, R.id.root_2,
				R.id.root_3, R.id.root_4, R.id.root_5, R.id.root_8,
				R.id.btn_back, R.id.root_6 };
		for (int i = 0; i < ids.length; i++) {
			findViewById(ids[i]).setOnClickListener(this);
		}
	}

	@Override
	protected void onResume() {
		// Reloads before super.onResume, so each return to this screen shows the current counts
		// and city.
		loadDefault();
		super.onResume();
	}

	private void loadDefault() {
		storeCountText = (TextView) findViewById(R.id.text_1);
		eventCountText = (TextView) findViewById(R.id.text_2);
		cityText = (TextView) findViewById(R.id.text_4);

		int[] counts = getCounts();
		// Wraps each count in a Chinese phrase, e.g. 3 store favorites gives 共3条.
		storeCountText.setText("共" + counts[0] + "条");
		eventCountText.setText("共" + counts[1] + "条");
		// Reads city_name from the good_doggy preferences, falling back to the default_city_name
		// string resource when nothing is saved.
		SharedPreferences sp = getSharedPreferences("good_doggy",
				MODE_PRIVATE);
		String city = sp.getString("city_name",
				getString(R.string.default_city_name));
		cityText.setText(city);
	}
	
	/**
	 * Returns {store favorite rows, event favorite rows} by querying every column of each table
	 * and counting cursor rows; each cursor and the database are closed before returning.
	 */
	private int[] getCounts() {
		DogDatabaseOpenHeler helper = new DogDatabaseOpenHeler(this);
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = db.query("store_favorite", null, null, null, null, null,
				null);
		int count = cursor.getCount();
		cursor.close();
		
		int[] result = new int[2];
		result[0] = count;
		
		cursor = db.query("event_favorite", null, null, null, null, null,
				null);
		count = cursor.getCount();
		result[1] = count;
		cursor.close();
		db.close();
		
		return result;
	}

	@Override
	public void onClick(View v) {
		// Back finishes directly and leaves i null; an id not listed also leaves i null, so
		// nothing is started.
		Intent i = null;
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.root_6:
			i = new Intent(this, StarredInfoActivity.class);
			break;
		case R.id.root_1:
			i = new Intent(this, StarredStoreActivity.class);
			break;
		case R.id.root_2:
			i = new Intent(this, StarredEventActivity.class);
			break;
		case R.id.root_3:
			i = new Intent(this, AddStoreActivity.class);
			break;
		case R.id.root_4:
			i = new Intent(this, CitySelectActivity.class);
			break;
		case R.id.root_5:
			i = new Intent(this, CorrectActivity.class);
			break;
		case R.id.root_8:
			i = new Intent(this, AboutActivity.class);
			break;
		case R.id.root_0:
			i = new Intent(this, StarredDogActivity.class);
			break;
		}
		if (i != null) {
			startActivity(i);
		}
	}
}
