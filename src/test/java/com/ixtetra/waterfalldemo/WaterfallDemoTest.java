package com.ixtetra.waterfalldemo;

import static com.talmemex.haogougou.home.HomeScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.talmemex.haogougou.R;
import com.talmemex.haogougou.home.HomeScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WaterfallDemoTest {

	/**
	 * Sends a touch at x=50 and the given y, with its down time and event time both set to now.
	 */
	static void touch(ListView list, int action, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent ev = MotionEvent.obtain(t, t, action, 50, y, 0);
		list.dispatchTouchEvent(ev);
		ev.recycle();
	}

	/** The demo's main screen forwards to the list and closes. */
	@Test
	public void mainForwardsToList() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(RefreshListActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		org.junit.Assert.assertTrue(main.isFinishing());
	}

	/** The pull-to-refresh demo shows the asset's text between its two labels. */
	@Test
	public void pullToRefreshShowsText() {
		PullToRefreshActivity activity = Robolectric.buildActivity(PullToRefreshActivity.class).setup().get();
		String text = ((TextView) activity.findViewById(R.id.text)).getText().toString();
		org.junit.Assert.assertTrue(text.startsWith("Pull down from the top"));
		assertEquals("pull to refresh", ((TextView) activity.findViewById(R.id.text_down)).getText().toString());
		assertEquals("pull to refresh", ((TextView) activity.findViewById(R.id.text_up)).getText().toString());
	}

	/** Items show; the footer adds pages while there are more, then says there are none; a pull from the top starts over. */
	@Test
	public void showsPagesAndRefreshes() throws Exception {
		RefreshListActivity activity = Robolectric.buildActivity(RefreshListActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.list);
		// Counts the adapter, not the list, because list.getCount also counts the header and
		// footer rows.
		final android.widget.ListAdapter items = activity.mAdapter;
		assertEquals(20, items.getCount());
		assertEquals("Item 1", items.getItem(0));
		// the header has a refresh_text too; the footer is the list's last row
		final java.util.concurrent.Callable<String> footer = () -> ((TextView) list.getAdapter()
				.getView(list.getCount() - 1, null, list).findViewById(R.id.refresh_text)).getText().toString();
		final String noMore = activity.getString(R.string.no_more);
		for (int page = 2; page <= 4; page++) {
			// Scrolling to the rows just above the footer is what asks for the next page.
			list.setSelection(list.getCount() - 2);
			HomeScreens.idle();
			// Pages hold 20 items and the demo has 3 of them: page 2 gives 40, page 3 gives 60,
			// and page 4 stays at 60.
			final int expected = Math.min(page, 3) * 20;
			// asked past the last page, the footer says there are no more
			final boolean past = page > 3;
			waitFor(() -> items.getCount() == expected && (!past || noMore.equals(footer.call())));
			assertEquals(expected, items.getCount());
		}
		assertEquals(noMore, footer.call());

		list.setSelection(0);
		HomeScreens.idle();
		// A press near the top, then a drag 390 pixels down, pulls the header far enough to
		// refresh, which drops the list back to the first 20 items.
		touch(list, MotionEvent.ACTION_DOWN, 10);
		touch(list, MotionEvent.ACTION_MOVE, 100);
		touch(list, MotionEvent.ACTION_MOVE, 400);
		touch(list, MotionEvent.ACTION_UP, 400);
		waitFor(() -> items.getCount() == 20);
		assertEquals(20, items.getCount());
	}
}
