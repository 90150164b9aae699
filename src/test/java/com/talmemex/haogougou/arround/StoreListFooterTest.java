/*
 * Checks that the store list's footer pages through results and stops once a page comes back
 * short. The test tops up the XIANGQIN category to PAGE_SIZE + 5 stores and opens StoreActivity.
 * It expects a full first page with a load-more footer. Scrolling to the end must bring in the
 * last five stores and switch the footer to no-more text. A further scroll must not send another
 * request, which it checks through StoreFragment.mCurrentPage.
 */
package com.talmemex.haogougou.arround;

import static com.talmemex.haogougou.home.HomeScreens.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.talmemex.haogougou.R;
import com.talmemex.haogougou.widgets.PullToRefreshListView;
import com.talmemex.haogougou.home.HomeScreens;
import com.talmemex.haogougou.network.NetworkUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoreListFooterTest {

	static void toEnd(PullToRefreshListView list) {
		// Position of the last store row: the row count minus the footers minus one. Selecting it
		// brings the end of the list, footer included, into view.
		list.setSelection(list.getCount() - list.getFooterViewsCount() - 1);
		HomeScreens.idle();
	}

	static String footerText(PullToRefreshListView list) {
		// The footer is the adapter's last position. Building its view with a null convertView
		// gives text that reflects the current loading state.
		return ((TextView) list.getAdapter().getView(list.getCount() - 1, null, list)
				.findViewById(R.id.refresh_text)).getText().toString();
	}

	/** The store list's footer asks for the next page while pages come full, and not after a short one. */
	@Test
	public void footerAsksOnlyWhileThereIsANextPage() throws Exception {
		HomeScreens.setUp(HomeScreens.LAT, HomeScreens.LNG);
		// Asks for up to 100 stores at once to count what the category already holds near the test
		// location.
		int have = NetworkUtils.getArroundStore(0, "XIANGQIN", "110100", 1, 100, HomeScreens.LAT, HomeScreens.LNG)
				.data.mStoreList.mStores.size();
		// Tops the category up to PAGE_SIZE + 5 stores in all. If it already holds that many or
		// more, nothing is added.
		for (int i = have; i < StoreFragment.PAGE_SIZE + 5; i++) {
			NetworkUtils.addStore("相亲角" + i, "朝阳区" + i + "号", "010-2000000" + i, "相亲", "XIANGQIN");
		}
		Intent i = new Intent().putExtra("store_code", "XIANGQIN").putExtra("store_name", "宠物相亲");
		StoreActivity a = Robolectric.buildActivity(StoreActivity.class, i).setup().get();
		HomeScreens.idle();
		final PullToRefreshListView list = (PullToRefreshListView) a.findViewById(R.id.list);
		final StoreFragment f = (StoreFragment) a.getSupportFragmentManager().findFragmentById(android.R.id.content);
		waitFor(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + StoreFragment.PAGE_SIZE
				+ list.getFooterViewsCount());
		// A full first page means there may be more, so the footer offers to load more.
		assertEquals(a.getString(R.string.load_more), footerText(list));

		toEnd(list);
		waitFor(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + StoreFragment.PAGE_SIZE + 5
				+ list.getFooterViewsCount());
		// The second page holds only the five extra stores, fewer than PAGE_SIZE, so the footer
		// switches to the no-more text.
		waitFor(() -> a.getString(R.string.no_more).equals(footerText(list)));

		toEnd(list);
		// Gives any request started by this last scroll time to run before the counter is checked.
		Thread.sleep(300);
		HomeScreens.idle();
		// the page counter moves on with each request
		assertEquals(2, f.mCurrentPage);
	}
}
