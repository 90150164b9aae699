/*
 * Checks the nearby-event list and the event detail screen reached from it, using the test
 * location set before each test. It waits for the EventFragment's list to load, then builds a
 * row's view directly to check its store and its address link to the map. Clicking that row opens
 * EventDetailActivity through StoreDetailTest.next. Once the detail has loaded, the test checks
 * its text and the store and map screens it opens.
 */
package com.talmemex.haogougou.event;

import static com.talmemex.haogougou.home.HomeScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.talmemex.haogougou.R;
import com.talmemex.haogougou.home.HomeScreens;
import com.talmemex.haogougou.home.MapActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventTest {

	@Before
	public void setUp() {
		HomeScreens.setUp(HomeScreens.LAT, HomeScreens.LNG);
	}

	@Test
	public void eventsNearbyAreListedAndOpen() {
		EventActivity a = Robolectric.buildActivity(EventActivity.class).setup().get();
		HomeScreens.idle();
		final EventFragment f = (EventFragment) a.getSupportFragmentManager().findFragmentById(android.R.id.content);
		// Two events are expected near the test location, in this order.
		waitFor(() -> f.mEventList.size() == 2);
		assertEquals("疫苗八折", f.mEventList.get(0).eventName);
		assertEquals("洗澡送修甲", f.mEventList.get(1).eventName);

		ListView list = f.mEventListView;
		int first = list.getHeaderViewsCount();
		// The first event's row view is built straight from the adapter so its address link can be
		// clicked.
		View row = list.getAdapter().getView(first, null, list);
		assertEquals("安康宠物医院", StoreDetailTest.text(row, R.id.text_name));
		row.findViewById(R.id.root_address).performClick();
		Intent map = shadowOf(a).getNextStartedActivity();
		assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
		// The map receives the store's latitude, compared within 1e-9.
		assertEquals(39.915, map.getDoubleExtra(MapActivity.PARAM_LAT, 0), 1e-9);

		// Clicking the row opens the event's detail; next checks the target screen and builds it.
		list.performItemClick(row, first, list.getItemIdAtPosition(first));
		EventDetailActivity detail = StoreDetailTest.next(a, EventDetailActivity.class);
		// The detail loads in the background and is ready once mEventDetail is set.
		waitFor(() -> detail.mEventDetail != null);
		assertEquals("疫苗八折", StoreDetailTest.text(detail, R.id.text_title));
		assertEquals("2014-05-01 至 2015-05-01", StoreDetailTest.text(detail, R.id.text_duration));
		assertEquals("需预约", StoreDetailTest.text(detail, R.id.text_note));
		// The scroll view is visible once the detail has loaded.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.scroll_view).getVisibility());

		detail.findViewById(R.id.root_store_name).performClick();
		// The store row opens store 1.
		assertEquals(1L, shadowOf(detail).getNextStartedActivity().getLongExtra(StoreDetailActivity.PARAM_STORE_ID, 0));
		detail.findViewById(R.id.root_position).performClick();
		// The position row opens the map with the store's name.
		assertEquals("安康宠物医院", shadowOf(detail).getNextStartedActivity().getStringExtra(MapActivity.PARAM_STORE_NAME));
	}
}
