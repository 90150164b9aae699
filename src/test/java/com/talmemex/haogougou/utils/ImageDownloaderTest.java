/*
 * Checks store pictures in search results. A seeded store's image moves off the store_default
 * placeholder once its picture loads. A store added with an empty picture field keeps the
 * placeholder, even after time is given for a load. The image's source is read as the resource id
 * recorded on the drawable's shadow.
 */
package com.talmemex.haogougou.utils;

import static com.talmemex.haogougou.home.HomeScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import com.talmemex.haogougou.R;
import com.talmemex.haogougou.home.HomeScreens;
import com.talmemex.haogougou.home.SearchResultActivity;
import com.talmemex.haogougou.network.NetworkUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageDownloaderTest {

	/**
	 * Gives the resource id the current drawable was created from. A picture loaded from the
	 * network reports something other than store_default.
	 */
	static int resId(ImageView image) {
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	/**
	 * Runs a keyword search in a new results screen and returns the first row's image once the
	 * list has a row.
	 */
	static ImageView firstStoreImage(String word) {
		Intent i = new Intent().putExtra(SearchResultActivity.PARAM_SEARCH_KEYWORD, word);
		final ListView list = (ListView) Robolectric.buildActivity(SearchResultActivity.class, i).setup().get()
				.findViewById(R.id.list);
		waitFor(() -> list.getChildCount() > 0);
		return (ImageView) list.getChildAt(0).findViewById(R.id.image_store);
	}

	/** A store's picture replaces the placeholder once loaded; a store whose picture can't be had keeps it. */
	@Test
	public void failedPictureLeavesPlaceholder() throws Exception {
		HomeScreens.setUp(HomeScreens.LAT, HomeScreens.LNG);
		final ImageView seeded = firstStoreImage("安康宠物医院");
		waitFor(() -> resId(seeded) != R.drawable.store_default);

		// added without a picture, in a category no seeded store has
		NetworkUtils.addStore("无图相亲角", "东城区1号", "010-1", "", "XIANGQIN");
		ImageView added = firstStoreImage("无图相亲角");
		assertEquals(R.drawable.store_default, resId(added));
		// The sleep and the idle give any load the row started time to land before the placeholder
		// is checked again.
		Thread.sleep(500);
		HomeScreens.idle();
		assertEquals(R.drawable.store_default, resId(added));
	}
}
