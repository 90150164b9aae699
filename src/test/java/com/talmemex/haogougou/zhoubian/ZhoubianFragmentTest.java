package com.talmemex.haogougou.zhoubian;

import static com.talmemex.haogougou.home.HomeScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talmemex.haogougou.DogMainActivity;
import com.talmemex.haogougou.R;
import com.talmemex.haogougou.fasion.ProfileActivity;
import com.talmemex.haogougou.home.DogSetupActivity;
import com.talmemex.haogougou.home.HomeScreens;
import com.talmemex.haogougou.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowView;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ZhoubianFragmentTest {

	// out at sea, so no other dog is nearer than the seven put around it
	static final double LAT = 10.0, LNG = 150.0;

	/**
	 * Set only by openNearbyPage; null in a test that builds its activity directly.
	 */
	DogMainActivity mMain;
	ZhoubianFragment mPage;

	@Before
	public void setUp() throws Exception {
		// The seeding requests below go out through get, so the server has to be up before them.
		StandInServer.startOnce();
		// the home page's love icon pulses without end; Robolectric's own animation runner would not stop
		ShadowView.setUseRealViewAnimations(true);
		// A system property outlives each test's setUp within one JVM, so the seven dogs are
		// posted only on the first setUp even though it runs before every test.
		if (System.getProperty("zhoubian.dogs") == null) {
			// seven other dogs, "near-dog-1" nearest
			for (int i = 1; i <= 7; i++) {
				String uuid = "near-dog-" + i;
				get("/api/v1/dogs/update?uuid=" + uuid + "&name=%E8%BF%91%E9%82%BB%E7%8A%AC" + i + "&sex=1&breed=1&birthday=2013-01-01");
				get("/api/v2/dogs/position?uuid=" + uuid + "&latitude=" + (LAT + i * 0.001) + "&longitude=" + LNG);
			}
			System.setProperty("zhoubian.dogs", "added");
		}
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(LAT);
		here.setLongitude(LNG);
		// The time matters: LocationClient.requestLocation keeps the fix with the newest getTime
		// across enabled providers.
		here.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(here);
		// Runs the main-looper work queued by the simulated fix before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Fails the calling setup unless the reply body contains "ret":0.
	 */
	static void get(String path) throws Exception {
		try (InputStream in = new URL("https://api.petnearby.example:8080" + path).openStream()) {
			assertTrue(new String(in.readAllBytes(), "UTF-8").contains("\"ret\":0"));
		}
	}

	/** The home tab's second page. */
	void openNearbyPage() {
		mMain = Robolectric.buildActivity(DogMainActivity.class).setup().get();
		// setup() runs the activity through resume; idling lets the pager build its first page.
		shadowOf(Looper.getMainLooper()).idle();
		((ViewPager) mMain.findViewById(R.id.pager)).setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		// FragmentPagerAdapter tags each page's fragment "android:switcher:<pager id>:<position>",
		// so this finds page 1's fragment.
		mPage = (ZhoubianFragment) mMain.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
	}

	/**
	 * Checks that the intent targets ProfileActivity with the seeded uuid and name of dog number
	 * dog, e.g. 2 gives "near-dog-2".
	 */
	void assertOpensProfile(Intent intent, int dog) {
		assertEquals(ProfileActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("near-dog-" + dog, intent.getStringExtra("PARAM_DOG_UUID"));
		assertEquals("近邻犬" + dog, intent.getStringExtra("PARAM_DOG_NAME"));
	}

	@Test
	public void sixNearestDogsSurroundThePortraitNearestFirst() throws Exception {
		File portrait = FileUtils.getPortraitFile(RuntimeEnvironment.getApplication());
		portrait.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(portrait)) {
			// A blank 40x40 PNG at the portrait path, so the page has a saved portrait to load.
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		openNearbyPage();
		ImageView me = (ImageView) mPage.getView().findViewById(R.id.image_portrait);
		// the saved portrait, no longer the layout's placeholder resource
		assertEquals(-1, shadowOf(me.getDrawable()).getCreatedFromResId());
		me.performClick();
		// Robolectric records a started activity instead of launching it; the portrait click must
		// have started DogSetupActivity.
		assertEquals(DogSetupActivity.class.getName(), shadowOf(mMain).getNextStartedActivity().getComponent().getClassName());
		// a child that grows is placed anew, though the layout around it keeps its bounds
		View tag = mPage.getView().findViewById(R.id.image_portrait_tag);
		tag.getLayoutParams().width *= 2;
		tag.requestLayout();
		HomeScreens.idle();
		assertEquals(tag.getMeasuredWidth(), tag.getWidth());
		// The sixth slot holding a tag shows that the nearby list has been filled in.
		waitFor(() -> mPage.images[5].getTag() != null);
		// Slots 0 to 5 hold dogs 1 to 6 by rising distance; dog 7 gets no slot.
		for (int i = 0; i < 6; i++) {
			assertEquals("near-dog-" + (i + 1), mPage.images[i].getTag());
		}
		mPage.images[1].performClick();
		assertOpensProfile(shadowOf(mMain).getNextStartedActivity(), 2);
	}

	@Test
	public void allNearbyDogsShowFourToARow() throws Exception {
		openNearbyPage();
		mPage.getView().findViewById(R.id.btn_zhoubian).performClick();
		Intent intent = shadowOf(mMain).getNextStartedActivity();
		// Only the recorded intent exists, so the test builds the activity from it itself.
		ZhoubianDogActivity all = Robolectric.buildActivity(ZhoubianDogActivity.class, intent).setup().get();
		// At least the seven seeded dogs must have loaded.
		waitFor(() -> all.mEntities.size() >= 7);
		ListView list = (ListView) all.findViewById(R.id.list);
		ListAdapter rows = list.getAdapter();
		// a cell whose text grows is laid out anew, though its row keeps its bounds
		HomeScreens.idle();
		TextView distance = (TextView) list.getChildAt(0).findViewById(R.id.item0).findViewById(R.id.text_distance);
		distance.setText(distance.getText() + "\n" + distance.getText());
		HomeScreens.idle();
		assertEquals(distance.getMeasuredHeight(), distance.getHeight());
		int dogs = all.mEntities.size();
		// One row per four dogs, rounded up: 7 dogs give (7 + 3) / 4 = 2 rows.
		assertEquals((dogs + 3) / 4, rows.getCount());
		View second = rows.getView(1, null, list);
		// Row 1's first cell is dog index 4, the fifth nearest.
		View fifth = second.findViewById(R.id.item0);
		assertEquals(View.VISIBLE, fifth.getVisibility());
		assertEquals("near-dog-5", all.mEntities.get(4).uuid);
		fifth.findViewById(R.id.image).performClick();
		assertOpensProfile(shadowOf(all).getNextStartedActivity(), 5);
		// a last row that is not full keeps its empty cells' places
		View last = rows.getView(rows.getCount() - 1, null, list);
		int[] cells = { R.id.item0, R.id.item1, R.id.item2, R.id.item3 };
		// With 7 dogs, 7 % 4 = 3 cells show and the fourth is INVISIBLE; with 8, all four show.
		int inLast = dogs % 4 == 0 ? 4 : dogs % 4;
		for (int i = 0; i < 4; i++) {
			assertEquals(i < inLast ? View.VISIBLE : View.INVISIBLE, last.findViewById(cells[i]).getVisibility());
		}
	}

	@Test
	public void dogsFoundByAWordAreListedNearestFirst() throws Exception {
		openNearbyPage();
		mPage.getView().findViewById(R.id.search_text).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		EditText edit = (EditText) mMain.findViewById(R.id.search_edit);
		edit.setText("近邻犬");
		// The search action starts DogSearchResultActivity with the typed word as its keyword.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Intent intent = shadowOf(mMain).getNextStartedActivity();
		assertEquals("近邻犬", intent.getStringExtra(DogSearchResultActivity.PARAM_SEARCH_KEYWORD));
		// Only create() runs here, which is enough to start the search threads that the loop below
		// joins.
		ActivityController<DogSearchResultActivity> search = Robolectric.buildActivity(DogSearchResultActivity.class, intent).create();
		// Joining every SearchTask thread ensures the background search has finished before the
		// adapter is checked.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof DogSearchResultActivity.SearchTask) {
				t.join();
			}
		}
		// the dogs found go into the list on the UI thread, where the list reads them
		assertEquals(0, search.get().mList.getAdapter().getCount());
		// The rest of the lifecycle lets the main looper run, so the found dogs can reach the
		// adapter.
		DogSearchResultActivity result = search.start().postCreate(null).resume().visible().get();
		ListView list = (ListView) result.findViewById(R.id.list);
		waitFor(() -> list.getAdapter().getCount() == 7);
		for (int i = 0; i < 7; i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Row i must name dog i + 1, nearest first.
			assertTrue(((TextView) row.findViewById(R.id.text_name)).getText().toString().startsWith("近邻犬" + (i + 1) + "（"));
		}
		// Position 2 is the third row, so dog 3.
		list.performItemClick(null, 2, 2);
		assertOpensProfile(shadowOf(result).getNextStartedActivity(), 3);
	}

	@Test
	public void searchWithNoMatchSaysSo() throws Exception {
		// The result activity is built straight from an intent, without the main activity.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DogSearchResultActivity.class)
				.putExtra(DogSearchResultActivity.PARAM_SEARCH_KEYWORD, "没有这只狗");
		DogSearchResultActivity result = Robolectric.buildActivity(DogSearchResultActivity.class, intent).setup().get();
		View none = result.findViewById(R.id.root_no_result);
		waitFor(() -> none.getVisibility() == View.VISIBLE);
		assertEquals("没有与\"没有这只狗\"匹配信息", ((TextView) result.findViewById(R.id.text_result)).getText().toString());
		// With no match the list is GONE and only the no-result view shows.
		assertEquals(View.GONE, result.findViewById(R.id.list).getVisibility());
	}

	@Test
	public void portraitTagsShowWhileTheDogIsOut() throws Exception {
		openNearbyPage();
		// Page 0 is the home page; both pages carry a portrait tag.
		View home = mMain.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0").getView();
		View[] tags = { home.findViewById(R.id.image_portrait_tag), mPage.getView().findViewById(R.id.image_portrait_tag) };
		LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(mMain);
		// Parallel arrays: step 0 sends nothing and expects INVISIBLE, then go-out expects VISIBLE
		// and back expects INVISIBLE again.
		String[] sent = { null, "ACTION_SENSOR_GOOUT", "ACTION_SENSOR_BACK" };
		int[] shown = { View.INVISIBLE, View.VISIBLE, View.INVISIBLE };
		for (int i = 0; i < sent.length; i++) {
			if (sent[i] != null) {
				broadcasts.sendBroadcast(new Intent(sent[i]));
				shadowOf(Looper.getMainLooper()).idle();
			}
			for (View tag : tags) {
				// The action sent is the failure message, so a failure names the step; it is null
				// for the first step.
				assertEquals(sent[i], shown[i], tag.getVisibility());
			}
		}
	}
}
