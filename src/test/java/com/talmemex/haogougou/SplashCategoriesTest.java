/*
 * Checks that starting the app copies the server's store categories into the local store_category
 * table, one row for each, and that starting again leaves the same count.
 */
package com.talmemex.haogougou;

import static com.talmemex.haogougou.home.HomeScreens.waitFor;
import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talmemex.haogougou.database.DogDatabaseOpenHeler;
import com.talmemex.haogougou.network.NetworkUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashCategoriesTest {

	@BeforeClass
	public static void server() {
		stubserver.StandInServer.startOnce();
	}

	static int localCategories(String code) {
		SQLiteDatabase db = new DogDatabaseOpenHeler(RuntimeEnvironment.getApplication()).getReadableDatabase();
		// LIKE with "%" counts every row. Without a wildcard, as with "YIYUAN", it counts only the
		// rows whose code matches that text.
		Cursor c = db.rawQuery("SELECT count(*) FROM store_category WHERE code LIKE ?", new String[] { code });
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		db.close();
		return n;
	}

	@Test
	public void theSplashKeepsTheServersStoreCategoriesForTheHomeButtons() throws Exception {
		int onServer = NetworkUtils.getStoreCategoryList(0).data.getStoreCategoryList().size();
		StartTest.startFromLauncher();
		waitFor(() -> localCategories("%") == onServer);
		assertEquals(1, localCategories("YIYUAN"));
		// A second start replaces the rows rather than adding to them.
		StartTest.startFromLauncher();
		// Gives the second start's load time to begin, so the wait below is not met by the first
		// start's rows alone.
		Thread.sleep(500);
		waitFor(() -> localCategories("%") == onServer);
	}
}
