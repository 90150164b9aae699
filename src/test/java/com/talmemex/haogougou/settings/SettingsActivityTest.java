/*
 * Tests the settings screen reached from the user's own profile: each row must start its screen,
 * and a store, event, dog or article favourited on its own screen must then show up in the counts
 * and starred lists. mSettings keeps the controller from openSettings so back() can pause and
 * resume that same screen, which is how a count is checked after returning from another screen.
 * started() takes the next started intent and checks its target class, and open() builds an
 * activity from an intent.
 */
package com.talmemex.haogougou.settings;

import static com.talmemex.haogougou.home.HomeScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talmemex.haogougou.R;
import com.talmemex.haogougou.event.CorrectActivity;
import com.talmemex.haogougou.event.EventDetailActivity;
import com.talmemex.haogougou.event.StoreDetailActivity;
import com.talmemex.haogougou.fasion.ProfileActivity;
import com.talmemex.haogougou.find.FindDetailActivity;
import com.talmemex.haogougou.home.AddStoreActivity;
import com.talmemex.haogougou.home.CitySelectActivity;
import com.talmemex.haogougou.network.NetworkUtils;
import com.talmemex.haogougou.share.ShareDialogFragment;
import com.talmemex.haogougou.utils.FileUtils;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	/**
	 * Set by openSettings; back() needs it, so openSettings must run first in each test that uses
	 * back().
	 */
	ActivityController<SettingsActivity> mSettings;

	@Before
	public void setUp() {
		StandInServer.startOnce();
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		// The intent may be null, as for the About screen below.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static Intent started(Activity from, Class<?> type) {
		// This takes the intent off the queue, so each call checks the next screen started, in
		// order.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The settings entry of the user's own profile. */
	SettingsActivity openSettings() {
		// The profile counts as the user's own when its dog UUID is this device's UUID, which is
		// the profile the settings button is checked on.
		Intent own = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class)
				.putExtra("PARAM_DOG_UUID", NetworkUtils.getUUID());
		ProfileActivity profile = open(ProfileActivity.class, own);
		profile.findViewById(R.id.btn_settings).performClick();
		mSettings = Robolectric.buildActivity(SettingsActivity.class, started(profile, SettingsActivity.class)).setup();
		return mSettings.get();
	}

	/** Back from another screen. */
	SettingsActivity back() {
		// Pausing then resuming is what returning to the screen does, and the counts checked after
		// it are what the resumed screen shows.
		return mSettings.pause().resume().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.list_view);
	}

	static String rowText(ListView list, int position, int id) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void rowsOpenTheirScreens() {
		SettingsActivity settings = openSettings();
		assertEquals("北京", text(settings, R.id.text_4));
		// Rows and screens pair up by index, so both arrays must keep the same order, which is not
		// the order of the row ids.
		int[] rows = { R.id.root_0, R.id.root_1, R.id.root_2, R.id.root_6, R.id.root_3, R.id.root_4, R.id.root_5, R.id.root_8 };
		Class<?>[] screens = { StarredDogActivity.class, StarredStoreActivity.class, StarredEventActivity.class,
				StarredInfoActivity.class, AddStoreActivity.class, CitySelectActivity.class, CorrectActivity.class,
				AboutActivity.class };
		for (int i = 0; i < rows.length; i++) {
			settings.findViewById(rows[i]).performClick();
			started(settings, screens[i]);
		}
		// About is built here with no intent, its website row then checked on its own.
		AboutActivity about = open(AboutActivity.class, null);
		about.findViewById(R.id.text_website).performClick();
		Intent web = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		// The website row starts a plain VIEW intent for the site's address.
		assertEquals(Uri.parse("http://www.petsite.example"), web.getData());
		settings.findViewById(R.id.btn_back).performClick();
		assertTrue(settings.isFinishing());
	}

	@Test
	public void storeFavouritedOnItsDetailIsCountedAndListed() throws Exception {
		SettingsActivity settings = openSettings();
		// No store has been favourited yet, so the count starts at zero.
		assertEquals("共0条", text(settings, R.id.text_1));
		Intent intent = new Intent(settings, StoreDetailActivity.class).putExtra(StoreDetailActivity.PARAM_STORE_ID, 1L);
		StoreDetailActivity detail = open(StoreDetailActivity.class, intent);
		// The test waits for the store's details to load before tapping favourite.
		waitFor(() -> text(detail, R.id.text_store_name).length() > 0);
		detail.findViewById(R.id.image_favorite).performClick();
		assertEquals("共1条", text(back(), R.id.text_1));

		settings.findViewById(R.id.root_1).performClick();
		StarredStoreActivity stores = open(StarredStoreActivity.class, started(settings, StarredStoreActivity.class));
		ListView list = list(stores);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("安康宠物医院", rowText(list, 0, R.id.text_store_name));
		assertEquals("010-65000001", rowText(list, 0, R.id.text_phone));
		// The starred row opens the same store's detail, by the id it was favourited under.
		list.performItemClick(null, 0, list.getAdapter().getItemId(0));
		assertEquals(1L, started(stores, StoreDetailActivity.class).getLongExtra(StoreDetailActivity.PARAM_STORE_ID, 0));
	}

	@Test
	public void eventFavouritedOnItsDetailIsCountedAndListed() throws Exception {
		SettingsActivity settings = openSettings();
		assertEquals("共0条", text(settings, R.id.text_2));
		// Event 2 is the one whose name and store are checked in the list below.
		Intent intent = new Intent(settings, EventDetailActivity.class).putExtra(EventDetailActivity.PARAM_EVENT_ID, 2L);
		EventDetailActivity detail = open(EventDetailActivity.class, intent);
		waitFor(() -> text(detail, R.id.text_title).length() > 0);
		detail.findViewById(R.id.image_favorite).performClick();
		assertEquals("共1条", text(back(), R.id.text_2));

		settings.findViewById(R.id.root_2).performClick();
		StarredEventActivity events = open(StarredEventActivity.class, started(settings, StarredEventActivity.class));
		ListView list = list(events);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("洗澡送修甲", rowText(list, 0, R.id.text_event_name));
		assertEquals("萌宠美容坊", rowText(list, 0, R.id.text_store_name));
		list.performItemClick(null, 0, list.getAdapter().getItemId(0));
		assertEquals(2L, started(events, EventDetailActivity.class).getLongExtra(EventDetailActivity.PARAM_EVENT_ID, 0));
	}

	@Test
	public void starredDogsComeFromTheServer() throws Exception {
		Intent other = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class)
				.putExtra("PARAM_DOG_UUID", "dog-huahua").putExtra("PARAM_DOG_NAME", "花花");
		ProfileActivity profile = open(ProfileActivity.class, other);
		profile.findViewById(R.id.image_star).performClick();
		// Starred dogs are read from the server, so the test waits until the star has reached it
		// before opening the list.
		waitFor(() -> !NetworkUtils.getStarredDogList(1, 20).data.items.isEmpty());

		SettingsActivity settings = openSettings();
		settings.findViewById(R.id.root_0).performClick();
		StarredDogActivity dogs = open(StarredDogActivity.class, started(settings, StarredDogActivity.class));
		ListView list = list(dogs);
		waitFor(() -> list.getAdapter().getCount() == 1);
		// The name is followed by an age in brackets whose value is not checked, so only the start
		// is compared.
		assertTrue(rowText(list, 0, R.id.text_name).startsWith("花花（"));
		assertEquals("泰迪", rowText(list, 0, R.id.text_breed));
		list.performItemClick(null, 0, 0);
		assertEquals("dog-huahua", started(dogs, ProfileActivity.class).getStringExtra("PARAM_DOG_UUID"));
	}

	@Test
	public void starredInformationComesFromTheServer() throws Exception {
		Intent find = new Intent(RuntimeEnvironment.getApplication(), FindDetailActivity.class)
				.putExtra(FindDetailActivity.PARAM_ID, 2L).putExtra(FindDetailActivity.PARAM_TITLE, "带狗狗旅行的准备");
		FindDetailActivity detail = open(FindDetailActivity.class, find);
		View favourite = detail.findViewById(R.id.image_favorite);
		// The favourite view only takes clicks once the detail has loaded, so the test waits for
		// its listener.
		waitFor(favourite::hasOnClickListeners);
		favourite.performClick();
		waitFor(() -> !NetworkUtils.getStarredInfo(1, 20).data.items.isEmpty());

		SettingsActivity settings = openSettings();
		settings.findViewById(R.id.root_6).performClick();
		StarredInfoActivity info = open(StarredInfoActivity.class, started(settings, StarredInfoActivity.class));
		ListView list = list(info);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("带狗狗旅行的准备", rowText(list, 0, R.id.text_title));
		list.performItemClick(null, 0, 0);
		Intent opened = started(info, FindDetailActivity.class);
		assertEquals(2L, opened.getLongExtra(FindDetailActivity.PARAM_ID, 0));
		assertEquals("带狗狗旅行的准备", opened.getStringExtra(FindDetailActivity.PARAM_TITLE));
	}

	@Test
	public void shareHandsTextAndPictureToAndroid() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreDetailActivity.class)
				.putExtra(StoreDetailActivity.PARAM_STORE_ID, 1L);
		StoreDetailActivity detail = open(StoreDetailActivity.class, intent);
		// The shared picture is the store's image from the file cache, so the test waits for that
		// file before sharing.
		File picture = FileUtils.getURLCache(detail, "https://www.petstore.example:8080/files/seed/store1.png");
		waitFor(() -> text(detail, R.id.text_store_name).length() > 0 && picture.exists());
		detail.findViewById(R.id.image_share).performClick();
		// Idling lets the share dialog's fragment be added before it is looked up by its tag.
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment share = (DialogFragment) detail.getSupportFragmentManager()
				.findFragmentByTag(ShareDialogFragment.class.getSimpleName());
		share.getView().findViewById(R.id.btnSend).performClick();
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("#好狗狗身边# 安康宠物医院，"));
		// The SEND intent wrapped in the chooser carries the store text and the cached file's URI.
		assertEquals(Uri.fromFile(picture), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
