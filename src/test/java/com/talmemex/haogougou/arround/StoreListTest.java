/*
 * Checks the nearby-store list for one category: how it sorts, what a tapped row opens, and how a
 * pull-to-refresh reloads. Every test first sets the location with HomeScreens.setUp. open builds
 * StoreActivity from a category code and name and returns the StoreFragment it hosts. pull sends a
 * touch gesture straight to the list. Background loads are awaited either through the fragment's
 * own fields or through its load task's thread.
 */
package com.talmemex.haogougou.arround;

import static com.talmemex.haogougou.home.HomeScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.talmemex.haogougou.R;
import com.talmemex.haogougou.event.StoreDetailActivity;
import com.talmemex.haogougou.home.HomeScreens;
import com.talmemex.haogougou.network.NetworkUtils;
import com.talmemex.haogougou.widgets.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoreListTest {

	@Before
	public void setUp() {
		HomeScreens.setUp(HomeScreens.LAT, HomeScreens.LNG);
	}

	static StoreFragment open(String code, String name) {
		Intent i = new Intent().putExtra("store_code", code).putExtra("store_name", name);
		StoreActivity a = Robolectric.buildActivity(StoreActivity.class, i).setup().get();
		HomeScreens.idle();
		// StoreActivity places its StoreFragment in android.R.id.content.
		return (StoreFragment) a.getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	static void pull(PullToRefreshListView list) {
		long t = SystemClock.uptimeMillis();
		// One downward drag along x = 100: the finger goes down at y = 10, moves to y = 400 and
		// lifts there, 390 pixels in all, with events 100 ms apart.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 400, 0));
	}

	@Test
	public void nearestComeFirstAndOpenTheirDetail() {
		final StoreFragment f = open("YIYUAN", "宠物医院");
		// Two hospital stores are expected near the test location.
		waitFor(() -> f.mStores.size() == 2);
		assertEquals("周边宠物医院", ((TextView) f.getView().findViewById(R.id.title)).getText().toString());
		assertEquals("安康宠物医院", f.mStores.get(0).storeName);
		assertEquals("爱宠动物诊所", f.mStores.get(1).storeName);
		// The default order is by distance, nearest first.
		assertTrue(f.mStores.get(0).distance < f.mStores.get(1).distance);

		// Header rows come before the data, so the first store is at the header count.
		int first = f.mList.getHeaderViewsCount();
		f.mList.performItemClick(null, first, f.mList.getItemIdAtPosition(first));
		Intent detail = shadowOf(f.getActivity()).getNextStartedActivity();
		assertEquals(StoreDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail screen gets the store's id as a long extra and its distance as an int extra.
		assertEquals(1L, detail.getLongExtra(StoreDetailActivity.PARAM_STORE_ID, 0));
		assertEquals(f.mStores.get(0).distance, detail.getIntExtra(StoreDetailActivity.PARAM_DISTANCE, -1));
	}

	@Test
	public void byRatingTheBestComeFirst() {
		final StoreFragment f = open("YIYUAN", "宠物医院");
		waitFor(() -> f.mStores.size() == 2);
		// Switching to rating order reloads the list. The wait that follows ends once the load
		// thread has died, and idle then runs the update it posted.
		f.getView().findViewById(R.id.radio_comment).performClick();
		// The cast through Object compiles whatever mLoadStoreTask is declared as; at runtime it
		// must actually be a Thread.
		waitFor(() -> !((Thread) (Object) f.mLoadStoreTask).isAlive());
		HomeScreens.idle();
		assertEquals("安康宠物医院", f.mStores.get(0).storeName);
		assertTrue(f.mStores.get(0).score > f.mStores.get(1).score);
	}

	@Test
	public void pullingDownLoadsAgain() {
		final StoreFragment f = open("SHEYING", "宠物摄影");
		waitFor(() -> !((Thread) (Object) f.mLoadStoreTask).isAlive());
		HomeScreens.idle();
		// The photography category starts out with no stores.
		assertEquals(0, f.mStores.size());
		NetworkUtils.addStore("望京宠物写真", "朝阳区望京1号", "010-64000009", "写真", "SHEYING");
		pull(f.mList);
		// After the pull, one new row is expected on top of the header and footer rows.
		waitFor(() -> f.mList.getAdapter().getCount() == f.mList.getHeaderViewsCount()
				+ f.mList.getFooterViewsCount() + 1);
		assertEquals("望京宠物写真", f.mStores.get(0).storeName);
	}
}
