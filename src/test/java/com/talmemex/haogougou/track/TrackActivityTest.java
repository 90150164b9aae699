/*
 * Exercises the tracker screen end to end against StandInServer. The screen is opened from the
 * health tab's track tile, a device id and phone are bound through the setup dialog, and date
 * ranges are picked and searched. The MapView's overlays are then read for the track line, the dog
 * markers and the centre. Bindings live in the good_doggy shared preferences, so a stored device
 * id lets a test skip the setup dialog. A search counts as done when its progress dialog closes.
 * The last test pauses and resumes the screen to check the user's place is added once, and not at
 * all after destroy.
 */
package com.talmemex.haogougou.track;

import static com.talmemex.haogougou.home.HomeScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.android.volley.NetworkDispatcher;
import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.talmemex.haogougou.R;
import com.talmemex.haogougou.dialogs.DoggyDatePickerDialog;
import com.talmemex.haogougou.home.HomeScreens;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TrackActivityTest {

	// the device the stand-in tracker has positions for (39.910,116.400 ... 39.915,116.404)
	static final String DEVICE = "1451233593";

	@Before
	public void setUp() {
		StandInServer.startOnce();
	}

	/** Opens the tracker from its tile on the health tab, a dog profile being set up. */
	private static TrackActivity open() {
		// commit() writes synchronously, so the name is in place before the health tab is built.
		RuntimeEnvironment.getApplication().getSharedPreferences("good_doggy", Context.MODE_PRIVATE)
				.edit().putString("dog_name", "豆包").commit();
		Fragment health = HomeScreens.mainTab(R.id.tab_health);
		health.getView().findViewById(R.id.btn_track).performClick();
		// The tile starts the tracker with startActivity, and that intent is replayed into a new
		// TrackActivity.
		Intent track = shadowOf(health.getActivity()).getNextStartedActivity();
		return Robolectric.buildActivity(TrackActivity.class, track).setup().get();
	}

	private static TrackActivity.DeviceSetupDialog deviceDialog(TrackActivity activity) {
		// The main looper is idled so pending fragment work runs before the dialog is looked up by
		// its class-name tag. A null result means no setup dialog was shown.
		shadowOf(Looper.getMainLooper()).idle();
		return (TrackActivity.DeviceSetupDialog) activity.getSupportFragmentManager()
				.findFragmentByTag(TrackActivity.DeviceSetupDialog.class.getName());
	}

	/**
	 * Sets both fields directly and clicks commit. An empty field makes the screen toast and keep
	 * the dialog open, as the first test checks.
	 */
	private static void commit(TrackActivity.DeviceSetupDialog dialog, String device, String phone) {
		dialog.deviceEdit.setText(device);
		dialog.phoneEdit.setText(phone);
		dialog.getDialog().findViewById(R.id.btn_commit).performClick();
	}

	/**
	 * The success toast appears only after the server answers, so an activity returned from here
	 * has GPS_DEVICE stored.
	 */
	private static TrackActivity registered() {
		TrackActivity activity = open();
		commit(deviceDialog(activity), DEVICE, "13800000000");
		waitFor(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
		return activity;
	}

	/**
	 * Opens the date picker for the from or to button, sets the day and confirms. Idling before
	 * and after lets the fragment show and lets the chosen date reach the screen.
	 */
	private static void pickDate(TrackActivity activity, int button, Calendar day) {
		activity.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DatePickerDialog picker = (DatePickerDialog) ((DoggyDatePickerDialog) activity
				.getSupportFragmentManager().findFragmentByTag(DoggyDatePickerDialog.class.getName()))
				.getDialog();
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The click shows a progress dialog, and its closing is taken as the search being finished.
	 * This relies on that dialog being the latest one.
	 */
	private static void search(TrackActivity activity, int button) {
		activity.findViewById(button).performClick();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * Returns the first overlay that is an instance of the given type, or null if there is none.
	 */
	private static <T> T overlay(MapView map, Class<T> type) {
		for (Overlay o : map.getOverlays()) {
			if (type.isInstance(o)) {
				return type.cast(o);
			}
		}
		return null;
	}

	/**
	 * The track is the geometry of the first graphic in the GraphicsOverlay. This throws if that
	 * overlay is absent, so overlay() is used where no track is expected.
	 */
	private static GeoPoint[] track(MapView map) {
		return overlay(map, GraphicsOverlay.class).getAllGraphics().get(0).getGeometry().getPoints();
	}

	/**
	 * Counts live threads that are Volley NetworkDispatcher instances.
	 */
	private static long dispatchers() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
	}

	/**
	 * GeoPoint holds micro-degrees, so dividing by 1e6 gives degrees: 39910000 becomes 39.910.
	 * Values are compared within 1e-5.
	 */
	private static void assertAt(double lat, double lng, GeoPoint p) {
		assertEquals(lat, p.getLatitudeE6() / 1e6, 1e-5);
		assertEquals(lng, p.getLongitudeE6() / 1e6, 1e-5);
	}

	@Test
	public void registersTheDeviceWithItsIdAndPhone() {
		TrackActivity activity = open();
		TrackActivity.DeviceSetupDialog dialog = deviceDialog(activity);
		commit(dialog, "", "13800000000");
		assertEquals("请填入完整的资料", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.getDialog().isShowing());

		commit(dialog, DEVICE, "13800000000");
		waitFor(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(DEVICE, activity.getSharedPreferences("good_doggy", Context.MODE_PRIVATE)
				.getString("GPS_DEVICE", null));

		activity.findViewById(R.id.btn_setting).performClick();
		TrackActivity.DeviceSetupDialog again = deviceDialog(activity);
		assertEquals(DEVICE, again.deviceEdit.getText().toString());
		assertEquals("13800000000", again.phoneEdit.getText().toString());
	}

	@Test
	public void reportedPositionsShowAsTheTrackWithinTheRange() {
		TrackActivity activity = registered();
		MapView map = (MapView) activity.findViewById(R.id.bmapView);
		// A range lying wholly three days back holds none of the device's positions, so no track
		// overlay appears.
		Calendar before = Calendar.getInstance();
		before.add(Calendar.DAY_OF_MONTH, -3);
		pickDate(activity, R.id.btn_from, before);
		pickDate(activity, R.id.btn_to, before);
		search(activity, R.id.btn_search);
		assertNull(overlay(map, GraphicsOverlay.class));
		// Counted after a first search has run, so the request threads already exist when the
		// count is taken.
		long dispatchers = dispatchers();

		// Moving the end of the range to today brings in the three reported positions.
		pickDate(activity, R.id.btn_to, Calendar.getInstance());
		search(activity, R.id.btn_search);
		GeoPoint[] track = track(map);
		assertEquals(3, track.length);
		assertAt(39.910, 116.400, track[0]);
		assertAt(39.915, 116.404, track[2]);
		// the dog at the first and the last position, the map centred between them
		List<OverlayItem> dogs = overlay(map, ItemizedOverlay.class).getAllItem();
		assertEquals(2, dogs.size());
		assertAt(39.910, 116.400, dogs.get(0).getPoint());
		assertAt(39.915, 116.404, dogs.get(1).getPoint());
		// The centre is the midpoint of the first and last points: (39.910+39.915)/2 = 39.9125 and
		// (116.400+116.404)/2 = 116.402.
		assertAt(39.9125, 116.402, map.getMapCenter());

		// now: only the latest position
		search(activity, R.id.btn_location);
		// The location search replaces the track with a single point and one marker, and centres
		// the map on it.
		assertEquals(1, track(map).length);
		assertAt(39.915, 116.404, track(map)[0]);
		assertEquals(1, overlay(map, ItemizedOverlay.class).getAllItem().size());
		assertAt(39.915, 116.404, map.getMapCenter());
		// the searches went through the same request threads
		assertEquals(dispatchers, dispatchers());
	}

	@Test
	public void aDeviceTheTrackerDoesNotKnowShowsNoTrack() {
		// A stored device id makes open() skip the setup dialog. The server has no positions for
		// 999, so the search draws nothing.
		RuntimeEnvironment.getApplication().getSharedPreferences("good_doggy", Context.MODE_PRIVATE)
				.edit().putString("GPS_DEVICE", "999").commit();
		TrackActivity activity = open();
		assertNull(deviceDialog(activity));

		search(activity, R.id.btn_search);
		assertNull(overlay((MapView) activity.findViewById(R.id.bmapView), GraphicsOverlay.class));
	}

	@Test
	public void theUsersPlaceShowsOnceHoweverOftenTheScreenComesBack() {
		ActivityController<TrackActivity> screen = Robolectric.buildActivity(TrackActivity.class).setup();
		MapView map = (MapView) screen.get().findViewById(R.id.bmapView);
		// Two seconds outlasts the 1.5 s delay, so each wait lets any pending move to the user
		// run.
		Duration later = Duration.ofSeconds(2);
		// back within the 1.5 s the map waits before moving to the user, then back once more later
		screen.pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(later);
		screen.pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(later);
		assertEquals(1, map.getOverlays().stream().filter(o -> o instanceof MyLocationOverlay).count());

		// left within the 1.5 s: nothing more is put on the destroyed map
		screen.pause().resume().pause().stop().destroy();
		// Even after waiting past the delay, the destroyed map holds no overlays at all.
		shadowOf(Looper.getMainLooper()).idleFor(later);
		assertTrue(map.getOverlays().isEmpty());
	}
}
