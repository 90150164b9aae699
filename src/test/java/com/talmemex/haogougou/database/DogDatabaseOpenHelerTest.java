/*
 * Opens DogDatabaseOpenHeler on a fresh database and reads the table names from sqlite_master. It
 * expects exactly the five tables named in Tables, in alphabetical order, at schema version 2.
 */
package com.talmemex.haogougou.database;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Config's application = Application.class replaces the app's own Application class, so that
 * class's startup code does not run here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DogDatabaseOpenHelerTest {

	@Test
	public void freshInstallHasTheFiveTablesTheFavouriteScreensRead() {
		SQLiteDatabase db = new DogDatabaseOpenHeler(RuntimeEnvironment.getApplication()).getWritableDatabase();
		// Leaves out SQLite's internal tables and the android_metadata table Android adds. ORDER
		// BY gives a fixed order to compare against.
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite%' AND name != 'android_metadata' ORDER BY name", null);
		List<String> names = new ArrayList<String>();
		while (c.moveToNext()) {
			names.add(c.getString(0));
		}
		c.close();
		// The expected string only matches if the Tables names sort in the order written here.
		assertEquals("[" + Tables.DOG_SEARCH_HISTORY + ", " + Tables.EVENT_FAVORITE + ", " + Tables.SEARCH_HISTORY + ", "
				+ Tables.STORE_CATEGORY + ", " + Tables.STORE_FAVORITE + "]", names.toString());
		assertEquals(2, db.getVersion());
		db.close();
	}
}
