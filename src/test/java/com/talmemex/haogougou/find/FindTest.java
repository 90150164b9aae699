package com.talmemex.haogougou.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.talmemex.haogougou.R;
import com.talmemex.haogougou.network.NetworkUtils;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FindTest {

	@Before
	public void setUp() {
		StandInServer.startOnce();
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** The detail shows the item's page; a like is sent once, a second tap only says so. */
	@Test
	public void detailShowsPageAndCountsLikeOnce() throws Exception {
		final long id = 2;
		final int likes = NetworkUtils.getDiscoveryDetail(id).likeCount;
		Intent i = new Intent().putExtra(FindDetailActivity.PARAM_ID, id)
				.putExtra(FindDetailActivity.PARAM_TITLE, "title");
		FindDetailActivity activity = Robolectric.buildActivity(FindDetailActivity.class, i).setup().get();
		final WebView web = (WebView) activity.findViewById(R.id.web);
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertEquals(NetworkUtils.getDiscoveryDetail(id).content, shadowOf(web).getLastLoadDataWithBaseURL().data);

		View like = activity.findViewById(R.id.image_like);
		like.performClick();
		waitFor(() -> NetworkUtils.getDiscoveryDetail(id).likeCount == likes + 1);
		like.performClick();
		assertEquals("你已经喜欢过了", ShadowToast.getTextOfLatestToast());
		Thread.sleep(200);
		assertEquals(likes + 1, NetworkUtils.getDiscoveryDetail(id).likeCount);
		assertTrue(NetworkUtils.getDiscoveryDetail(id).is_like);
	}
}
