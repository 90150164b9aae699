/*
 * Walks through StyleDetailActivity for style 1. It waits until the picture urls are loaded, then
 * checks the page indicator and the price. It opens the gallery, StylePicActivity, and the store's
 * other styles, OtherStyleActivity, from the Intents the screen starts. Then it taps like and
 * favourite: each icon is checked right after the tap, while the server's flags, read through
 * NetworkUtils.getStyleDetailResult, are waited on. icon() reads the resource id an ImageView's
 * drawable was created from.
 */
package com.talmemex.haogougou.fasion;

import static com.talmemex.haogougou.home.HomeScreens.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.talmemex.haogougou.R;
import com.talmemex.haogougou.network.NetworkUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;

/** A style: its pictures, prices, other styles of the store, like and favourite. */
@RunWith(RobolectricTestRunner.class)
public class StyleDetailActivityTest {

	@Before
	public void setUp() {
		StandInServer.startOnce();
	}

	static int icon(StyleDetailActivity style, int id) {
		return shadowOf(((android.widget.ImageView) style.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void picturesOtherStylesLikeOnceAndFavouriteToggles() {
		Intent intent = new Intent().putExtra(StyleDetailActivity.PARAM_MODEL_ID, 1L)
				.putExtra(StyleDetailActivity.PARAM_MODEL_NAME, "夏日短发");
		final StyleDetailActivity style = Robolectric.buildActivity(StyleDetailActivity.class, intent).setup().get();
		waitFor(() -> style.urls != null);
		// "1/2" shows the first of two pictures, which matches the gallery's count of 2 below.
		assertEquals("1/2", style.mDotIndicator.getText().toString());
		assertEquals("¥99", style.mNowText.getText().toString());

		// the picture opens the gallery of all pictures
		final ViewPager pager = (ViewPager) style.findViewById(R.id.pager);
		// The pager's page view must be attached before it can be clicked.
		waitFor(() -> pager.getChildCount() == 1);
		pager.getChildAt(0).performClick();
		Intent gallery = shadowOf(style).getNextStartedActivity();
		// The gallery gets the very url array the detail screen loaded.
		assertArrayEquals(style.urls, gallery.getStringArrayExtra("urls"));
		StylePicActivity pics = Robolectric.buildActivity(StylePicActivity.class, gallery).setup().get();
		assertEquals(2, pics.mAdapter.getCount());

		style.findViewById(R.id.text_more_style).performClick();
		final OtherStyleActivity others = Robolectric.buildActivity(OtherStyleActivity.class,
				shadowOf(style).getNextStartedActivity()).setup().get();
		waitFor(() -> others.mEntities.size() == 2);
		assertEquals("泰迪熊造型", others.mEntities.get(1).model_name);

		style.findViewById(R.id.image_like).performClick();
		// The icon changes at once, before the server answers, which is why the server's flag is
		// waited for on the next line.
		assertEquals(R.drawable.style_like_a, icon(style, R.id.image_like));
		waitFor(() -> NetworkUtils.getStyleDetailResult(1).data.is_like);
		style.findViewById(R.id.image_like).performClick();
		// A like cannot be undone: a second tap only shows this toast. Favourite, by contrast,
		// toggles back below.
		assertEquals("你已经喜欢过了", ShadowToast.getTextOfLatestToast());

		style.findViewById(R.id.image_favorite).performClick();
		assertEquals(R.drawable.style_star_a, icon(style, R.id.image_favorite));
		waitFor(() -> NetworkUtils.getStyleDetailResult(1).data.is_collect);
		style.findViewById(R.id.image_favorite).performClick();
		assertEquals(R.drawable.style_star, icon(style, R.id.image_favorite));
		waitFor(() -> !NetworkUtils.getStyleDetailResult(1).data.is_collect);

		style.findViewById(R.id.text_store_phone).performClick();
		// The store phone number goes out as the tel: URI data of the started Intent.
		assertEquals("tel:010-64000003", shadowOf(style).getNextStartedActivity().getDataString());
	}
}
