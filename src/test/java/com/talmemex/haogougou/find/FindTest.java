/*
 * Drives the find tab's waterfall feed and the find detail screen under Robolectric, with
 * StandInServer started before every test. NetworkUtils is called directly to read or change
 * server data, so screen contents can be compared with it or a change can be made that only a
 * reload would show. Feed tests open the tab through HomeScreens and wait until the loading
 * threads have filled mEntities and laid out rows. They then send synthetic touches with touch and
 * drag, and each touch idles the main looper so click and scroll handlers run before the next
 * assertion. Detail tests build FindDetailActivity from an intent carrying PARAM_ID and
 * PARAM_TITLE.
 */
package com.talmemex.haogougou.find;

import static com.talmemex.haogougou.home.HomeScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixtetra.widget.PullToRefreshWaterfallView;
import com.talmemex.haogougou.R;
import com.talmemex.haogougou.home.HomeScreens;
import com.talmemex.haogougou.network.NetworkUtils;
import com.talmemex.haogougou.network.data.DiscoveryListEntity;
import com.talmemex.haogougou.share.ShareDialogFragment;

import java.util.List;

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
		// The feed and detail screens fetch from this server as soon as they open, so it has to be
		// running before any screen is created.
		StandInServer.startOnce();
	}

	/** The find tab of the main screen. */
	static FindFragment openFind() {
		// The cast throws ClassCastException if the fragment shown for R.id.tab_find is not a
		// FindFragment.
		return (FindFragment) HomeScreens.mainTab(R.id.tab_find);
	}

	static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are the same instant, and meta state is 0.
		MotionEvent ev = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(ev);
		ev.recycle();
		// A view performs a tap's click by posting it, so idling here lets that click run before
		// the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Drags the finger from y to toY in small steps. */
	static void drag(View v, float y, float toY) {
		touch(v, MotionEvent.ACTION_DOWN, 100, y);
		for (int i = 1; i <= 20; i++) {
			// The 20 moves are spaced evenly in float arithmetic; for drag(v, 10, 300) the first
			// move lands at 10 + 290 * 1 / 20 = 24.5 and the twentieth at 300.
			touch(v, MotionEvent.ACTION_MOVE, 100, y + (toY - y) * i / 20);
		}
		touch(v, MotionEvent.ACTION_UP, 100, toY);
	}

	/** The feed shows the items in two columns, newest first; a tap opens the item's detail; a pull from the top loads it again. */
	@Test
	public void feedLoadsOpensAndRefreshes() throws Exception {
		final FindFragment find = openFind();
		final PullToRefreshWaterfallView waterfall = find.mPullToRefreshWaterfallView;
		// The test reads items from child 1 onward, so it needs more than 3 children and a full
		// first page before looking.
		waitFor(() -> find.mEntities.size() == FindFragment.SIZE && waterfall.getChildCount() > 3);
		DiscoveryListEntity.DiscoveryEntity newest = find.mEntities.get(0);
		assertEquals(3, newest.discover_id);
		// Child 1 holds mEntities.get(0), as the title check on the next line confirms.
		View first = waterfall.getChildAt(1), second = waterfall.getChildAt(2), third = waterfall.getChildAt(3);
		assertEquals(newest.discover_title, ((TextView) first.findViewById(R.id.text_content)).getText().toString());
		// side by side, the third under the shorter one
		assertEquals(first.getTop(), second.getTop());
		assertTrue(first.getLeft() < second.getLeft());
		View shorter = first.getHeight() <= second.getHeight() ? first : second;
		assertEquals(shorter.getLeft(), third.getLeft());
		// The third item's left matches the shorter column and its top is that column's bottom, so
		// it fills the column that ends higher.
		assertEquals(shorter.getBottom(), third.getTop());

		// A down and an up at the same point make a tap, here on the second item.
		touch(waterfall, MotionEvent.ACTION_DOWN, second.getLeft() + 10, second.getTop() + 10);
		touch(waterfall, MotionEvent.ACTION_UP, second.getLeft() + 10, second.getTop() + 10);
		Intent detail = shadowOf(find.getActivity()).getNextStartedActivity();
		assertEquals(FindDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The second child belongs to mEntities index 1, so the started intent has to carry that
		// entry's id and title.
		assertEquals(find.mEntities.get(1).discover_id, detail.getLongExtra(FindDetailActivity.PARAM_ID, 0));
		assertEquals(find.mEntities.get(1).discover_title, detail.getStringExtra(FindDetailActivity.PARAM_TITLE));

		final int likes = newest.like_count;
		// Only the server changes here, so the new count can reach the screen only through a
		// reload.
		NetworkUtils.likeDiscovery(newest.discover_id);
		// Dragging downward from near the top, from 10 to 300, is the pull that triggers a
		// refresh.
		drag(waterfall, 10, 300);
		// A size of exactly SIZE shows the refresh replaced the list rather than adding to it.
		waitFor(() -> find.mEntities.size() == FindFragment.SIZE && find.mEntities.get(0).like_count == likes + 1);
		waitFor(() -> String.valueOf(likes + 1).equals(
				((TextView) waterfall.getChildAt(1).findViewById(R.id.text_count)).getText().toString()));
	}

	/** Scrolling to the end of the first page appends the next one; after the last page nothing more is asked for. */
	@Test
	public void feedPagesOnAtTheEnd() throws Exception {
		final FindFragment find = openFind();
		final PullToRefreshWaterfallView waterfall = find.mPullToRefreshWaterfallView;
		waitFor(() -> find.mEntities.size() == FindFragment.SIZE && waterfall.getChildCount() > 3);
		// Page 2 is read from the server directly so the appended entries can be checked against
		// it.
		List<DiscoveryListEntity.DiscoveryEntity> next = NetworkUtils.getDiscoveryListEntity(2, FindFragment.SIZE).data.mItems;
		// Each upward drag scrolls toward the end, and the 50 ms sleep lets the loading thread
		// answer. The loop ends as soon as the size changes, or after 30 tries.
		for (int i = 0; i < 30 && find.mEntities.size() == FindFragment.SIZE; i++) {
			drag(waterfall, 400, 10);
			Thread.sleep(50);
		}
		waitFor(() -> find.mEntities.size() == FindFragment.SIZE + next.size());
		// The first appended entry sits at index SIZE and must be page 2's first item.
		assertEquals(next.get(0).discover_id, find.mEntities.get(FindFragment.SIZE).discover_id);
		// One more scroll to the end after page 2. The 300 ms sleep followed by an idle gives any
		// further load time to arrive, and the size and mPage must stay as they are.
		drag(waterfall, 400, 10);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(FindFragment.SIZE + next.size(), find.mEntities.size());
		assertEquals(2, find.mPage);
	}

	/** Sharing from the detail shows the item's link in the share dialog and sends it with Android's share. */
	@Test
	public void detailSharesItsLink() throws Exception {
		Intent i = new Intent().putExtra(FindDetailActivity.PARAM_ID, 1L).putExtra(FindDetailActivity.PARAM_TITLE, "title");
		final FindDetailActivity activity = Robolectric.buildActivity(FindDetailActivity.class, i).setup().get();
		final WebView web = (WebView) activity.findViewById(R.id.web);
		// The detail page counts as loaded once the web view has received content through
		// loadDataWithBaseURL.
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		activity.findViewById(R.id.image_share).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The share dialog is looked up under its class's simple name as the fragment tag.
		DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
				.findFragmentByTag(ShareDialogFragment.class.getSimpleName());
		// The expected text is built from the detail_url the server reports for item 1.
		String text = "#好狗狗身边# " + NetworkUtils.getDiscoveryDetail(1).detail_url + " http://www.haogougou.cn";
		View view = dialog.getView();
		assertEquals(text, ((TextView) view.findViewById(R.id.etEdit)).getText().toString());
		view.findViewById(R.id.btnSend).performClick();
		// The send button starts a chooser that wraps an ACTION_SEND intent carrying the same text
		// as the dialog's edit field.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** The detail shows the item's page; a like is sent once, a second tap only says so. */
	@Test
	public void detailShowsPageAndCountsLikeOnce() throws Exception {
		final long id = 2;
		// The starting like count is read from the server before the screen sends anything.
		final int likes = NetworkUtils.getDiscoveryDetail(id).likeCount;
		Intent i = new Intent().putExtra(FindDetailActivity.PARAM_ID, id)
				.putExtra(FindDetailActivity.PARAM_TITLE, "title");
		FindDetailActivity activity = Robolectric.buildActivity(FindDetailActivity.class, i).setup().get();
		final WebView web = (WebView) activity.findViewById(R.id.web);
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		// The web view is given the detail's content as data, not loaded from a URL.
		assertEquals(NetworkUtils.getDiscoveryDetail(id).content, shadowOf(web).getLastLoadDataWithBaseURL().data);

		View like = activity.findViewById(R.id.image_like);
		like.performClick();
		// Waits until the first tap's like has reached the server.
		waitFor(() -> NetworkUtils.getDiscoveryDetail(id).likeCount == likes + 1);
		like.performClick();
		// The second tap is answered by a toast right away, with no wait.
		assertEquals("你已经喜欢过了", ShadowToast.getTextOfLatestToast());
		// The sleep gives any request from the second tap time to arrive; the count must still be
		// up by exactly one.
		Thread.sleep(200);
		assertEquals(likes + 1, NetworkUtils.getDiscoveryDetail(id).likeCount);
		assertTrue(NetworkUtils.getDiscoveryDetail(id).is_like);
	}
}
