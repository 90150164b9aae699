/*
 * Tests the home tab and the screens it leads to: picking a city, searching stores, opening store
 * categories, adding a store, and the sizing of two home widgets. Each test builds an activity
 * with Robolectric, takes the intent it started to build the next screen, and where that screen
 * returns a result, hands the result back with receiveResult. setUp places the device at LAT and
 * LNG through HomeScreens, so the city shown and the distance order follow from that position. The
 * helpers below wrap the steps that several tests repeat and wait on the main looper for
 * background loads.
 */
package com.talmemex.haogougou.home;

import static com.talmemex.haogougou.home.HomeScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talmemex.haogougou.DogMainActivity;
import com.talmemex.haogougou.R;
import com.talmemex.haogougou.SplashActivity;
import com.talmemex.haogougou.dialogs.ChooseServiceTypeActivity;
import com.talmemex.haogougou.network.NetworkUtils;
import com.talmemex.haogougou.widgets.DotIndicator;
import com.talmemex.haogougou.widgets.HomeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Before
	public void setUp() {
		// Every test starts from the same fix, so the city shown and the nearest-first order do
		// not vary between runs.
		HomeScreens.setUp(HomeScreens.LAT, HomeScreens.LNG);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String cityRow(ListView list, int position) {
		// The row is built fresh through the adapter, so it can be read whether or not the list
		// has laid it out.
		View row = list.getAdapter().getView(position, null, list);
		String header = row.findViewById(R.id.title).getVisibility() == View.VISIBLE ? text(row, R.id.title) : "";
		String arrow = row.findViewById(R.id.image_arrow).getVisibility() == View.VISIBLE ? ">" : "";
		// The text joins the header letter (only when its view is visible), a ">" when the arrow
		// is visible, and the city name; for example, "B>北京" is a row under header B that carries
		// the arrow.
		return header + arrow + text(row, R.id.city_name);
	}

	/** The main screen, on its home tab. */
	static DogMainActivity home() {
		return home(new Intent());
	}

	static DogMainActivity home(Intent i) {
		// the love icon pulses without end; Robolectric's own animation runner would not stop
		ShadowView.setUseRealViewAnimations(true);
		// The activity is built with whatever intent is given, so a test can pass on the one the
		// splash started.
		final DogMainActivity a = Robolectric.buildActivity(DogMainActivity.class, i).setup().get();
		// The pager adds its first page after setup, so page() can still be null at first.
		waitFor(() -> page(a) != null);
		return a;
	}

	static View page(DogMainActivity a) {
		// A FragmentPagerAdapter tags each fragment "android:switcher:" plus the pager's id and
		// the position, so position 0 is the home page; the lookup gives null until the pager has
		// added it.
		Fragment f = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
		return f == null ? null : f.getView();
	}

	static CitySelectActivity pickCity(Intent i) {
		final CitySelectActivity a = Robolectric.buildActivity(CitySelectActivity.class, i).setup().get();
		// Three cities are loaded, so the wait ends once all of them are in the adapter.
		waitFor(() -> ((ListView) a.findViewById(R.id.list_city)).getAdapter().getCount() == 3);
		return a;
	}

	/** As the start command and screenshots run it: the home tab reads the (absent) portrait and draws. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void homeTabDrawsUnderNativeGraphics() {
		View page = page(home());
		// Drawing the page into a bitmap runs its draw code under native graphics; an exception
		// there fails the test before the city check.
		Bitmap shot = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
		page.draw(new Canvas(shot));
		assertEquals("北京", text(page, R.id.btn_city));
	}

	@Test
	public void citiesComeByPinyinUnderLetterHeadersAndTheChoiceIsKept() {
		DogMainActivity home = home();
		assertEquals("北京", text(page(home), R.id.btn_city));
		page(home).findViewById(R.id.btn_city).performClick();
		Intent pick = shadowOf(home).getNextStartedActivity();
		CitySelectActivity select = pickCity(pick);
		ListView list = (ListView) select.findViewById(R.id.list_city);
		// Only the first row carries the arrow, marking the city currently chosen; each row here
		// is the first under its letter, so all three show a header.
		assertEquals("B>北京 G广州 S上海", cityRow(list, 0) + " " + cityRow(list, 1) + " " + cityRow(list, 2));

		// Position 2 is the third city; the picker finishes at once, as the next line checks.
		list.performItemClick(null, 2, 2);
		assertTrue(select.isFinishing());
		// The picker's result intent carries the chosen city back to the main screen.
		shadowOf(home).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		assertEquals("上海", text(page(home), R.id.btn_city));

		// the next start shows it, and the picker marks it
		assertEquals("上海", text(page(home()), R.id.btn_city));
		// The old request intent is reused to build a second picker; the arrow has now moved to
		// the row of the city just picked.
		list = (ListView) pickCity(pick).findViewById(R.id.list_city);
		assertEquals("S>上海", cityRow(list, 2));
	}

	/** Types the word in the home tab's search box and sends it, as the keyboard's search key does. */
	static SearchResultActivity search(String word) {
		final DogMainActivity home = home();
		page(home).findViewById(R.id.search_text).performClick();
		// The search fragment is added after the click, so the test waits for it before casting.
		waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("SearchFragment") != null);
		SearchFragment f = (SearchFragment) home.getSupportFragmentManager().findFragmentByTag("SearchFragment");
		f.mEdit.setText(word);
		// Sending the search action on the edit field stands in for the keyboard's search key,
		// which is what starts the result screen.
		f.mEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Intent i = shadowOf(home).getNextStartedActivity();
		final SearchResultActivity a = Robolectric.buildActivity(SearchResultActivity.class, i).setup().get();
		// The wait ends on either outcome, rows or the no-result view, so the same helper serves
		// both kinds of search.
		waitFor(() -> a.mList.getCount() > 0 || a.findViewById(R.id.root_no_result).getVisibility() == View.VISIBLE);
		return a;
	}

	static void input(Activity a, int row, String text) {
		a.findViewById(row).performClick();
		// Idling lets the row's dialog show before the latest one is fetched.
		HomeScreens.idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.edit)).setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling again lets the confirmed value reach the row before the next step.
		HomeScreens.idle();
	}

	@Test
	public void searchFindsStoresByWordNearestFirst() {
		SearchResultActivity a = search("疫苗");
		// Two stores match the word, the one nearest LAT and LNG listed first.
		assertEquals(2, a.mStores.size());
		assertEquals("安康宠物医院", a.mStores.get(0).storeName);
		assertEquals("爱宠动物诊所", a.mStores.get(1).storeName);
		a.mList.performItemClick(null, 1, a.mList.getItemIdAtPosition(1));
		// Clicking the second row opens the detail of store id 2, which ties the listed order to
		// the ids sent on.
		assertEquals(2L, shadowOf(a).getNextStartedActivity().getLongExtra("PARAM_STORE_ID", 0));
	}

	@Test
	public void categoriesOpenTheirStores() {
		// a later start: the splash keeps the store categories on its way to the main screen
		RuntimeEnvironment.getApplication().getSharedPreferences("good_doggy", 0).edit().putBoolean("FIRST_RUN", false).commit();
		FeatureInfo touch = new FeatureInfo();
		touch.name = PackageManager.FEATURE_TOUCHSCREEN;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addSystemAvailableFeature(touch);
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Peeking leaves the started intent queued, so the next line can still take it.
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		DogMainActivity home = home(shadowOf(splash).getNextStartedActivity());
		page(home).findViewById(R.id.btn_beauty).performClick();
		Intent stores = shadowOf(home).getNextStartedActivity();
		// The category tile passes both its code and its display name to the store list screen.
		assertEquals("MEIRONG", stores.getStringExtra("store_code"));
		assertEquals("宠物美容", stores.getStringExtra("store_name"));

		// the others: the categories after the five on the home tab
		page(home).findViewById(R.id.btn_other).performClick();
		// The other-services screen lists the categories left over after the five tiles, two of
		// them here.
		OtherServiceActivity other = Robolectric.buildActivity(OtherServiceActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		ListView list = (ListView) other.findViewById(R.id.list);
		assertEquals(2, list.getCount());
		assertEquals("宠物训练", text(list.getAdapter().getView(1, null, list), android.R.id.text1));
		list.performItemClick(null, 1, 1);
		assertEquals("XUNLIAN", shadowOf(other).getNextStartedActivity().getStringExtra("store_code"));
	}

	@Test
	public void aStoreNotFoundCanBeAddedWithItsCategory() {
		SearchResultActivity none = search("小狗乐园");
		// With no match the list is hidden and a message naming the search word is shown in its
		// place.
		assertEquals(View.GONE, none.mList.getVisibility());
		assertEquals("没有与\"小狗乐园\"匹配信息", text(none.getWindow().getDecorView(), R.id.text_result));
		none.findViewById(R.id.btn_no_result).performClick();
		Intent i = shadowOf(none).getNextStartedActivity();
		final AddStoreActivity add = Robolectric.buildActivity(AddStoreActivity.class, i).setup().get();

		// no name, no request
		add.findViewById(R.id.btn_submit).performClick();
		assertEquals("商家不能为空", ShadowToast.getTextOfLatestToast());
		// The screen stays open, so no request was sent.
		assertFalse(add.isFinishing());

		input(add, R.id.root_store_name, "小狗乐园");
		input(add, R.id.root_store_phone, "010-88888888");
		input(add, R.id.root_store_address, "朝阳区望京路8号");
		add.findViewById(R.id.root_service_type).performClick();
		Intent pick = shadowOf(add).getNextStartedActivity();
		// The service type comes from a separate picker screen whose result is handed back below.
		final ChooseServiceTypeActivity choose = Robolectric.buildActivity(ChooseServiceTypeActivity.class, pick).setup().get();
		final ListView types = (ListView) choose.findViewById(R.id.dialog_lv);
		waitFor(() -> types.getCount() > 0);
		assertEquals("宠物寄养", text(types.getAdapter().getView(5, null, types), android.R.id.text1));
		// Position 5 is the boarding type, as the text check above shows.
		types.performItemClick(null, 5, types.getItemIdAtPosition(5));
		assertTrue(choose.isFinishing());
		shadowOf(add).receiveResult(pick, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
		assertEquals("宠物寄养", text(add.getWindow().getDecorView(), R.id.text_store_service_type));

		// no description, no request either: the one store found at the end is the one sent below
		add.findViewById(R.id.btn_submit).performClick();
		// A name alone is not enough; the description is checked next, and this toast shows the
		// submit stopped there.
		assertEquals("描述不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.store_description)).setText("寄养和遛狗");
		add.findViewById(R.id.btn_submit).performClick();
		waitFor(add::isFinishing);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		// One match now exists for the word that found none before, the store just sent.
		assertEquals(1, search("小狗乐园").mStores.size());
		// kept under the category picked
		assertEquals("小狗乐园", NetworkUtils.getArroundStore(0, "JIYANG", "110100", 1, 20, HomeScreens.LAT,
				HomeScreens.LNG).data.mStoreList.mStores.get(0).storeName);
	}

	@Test
	public void homeWidgetsTakeTheSizeOfWhatTheyShowOnceLaidOut() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		HomeLayout home = new HomeLayout(host, null);
		home.setBackgroundResource(R.drawable.home_bg_top);
		// Eight plain children come before the message view, presumably filling the layout's fixed
		// slots.
		for (int i = 0; i < 8; i++) {
			home.addView(new View(host));
		}
		TextView message = new TextView(host);
		message.setText("1");
		home.addView(message);
		DotIndicator dots = new DotIndicator(host, null);
		LinearLayout root = new LinearLayout(host);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(home);
		root.addView(dots);
		host.setContentView(root);
		// The first layout pass runs here, so the changes below test re-layout, not the first
		// measure.
		HomeScreens.idle();

		message.setText("1\n2\n3");
		dots.setDotCount(6);
		HomeScreens.idle();
		// Equal heights show the layout gave the message its new three-line size once laid out
		// again.
		assertEquals(message.getMeasuredHeight(), message.getHeight());
		// six dots and the five gaps between them, each one dot wide
		assertEquals(11 * BitmapFactory.decodeResource(host.getResources(), R.drawable.dot_white).getWidth(), dots.getWidth());
	}
}
