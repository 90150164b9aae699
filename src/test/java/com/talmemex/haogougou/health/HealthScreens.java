package com.talmemex.haogougou.health;

import static com.talmemex.haogougou.home.HomeScreens.idle;
import static com.talmemex.haogougou.home.HomeScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talmemex.haogougou.R;
import com.talmemex.haogougou.home.HomeScreens;
import com.talmemex.haogougou.network.NetworkUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StandInServer;

/** What the health and food screen tests share: the server, the dog profile, going from screen to screen. */
final class HealthScreens {

	private HealthScreens() {
	}

	static void setUp() {
		StandInServer.startOnce();
	}

	/** The profile that the first-run setup keeps and sends to the server. */
	static void profile(String name, int breed, String breedName) {
		// commit() writes synchronously, so the values are on disk before any screen built next
		// reads them.
		RuntimeEnvironment.getApplication().getSharedPreferences("good_doggy", Context.MODE_PRIVATE).edit()
				.putString("dog_name", name).putInt("dog_type_id", breed).putString("dog_type_name", breedName)
				.commit();
		// The server keeps its own copy of the profile, so it is sent here as well, since the
		// tests skip the setup screens.
		NetworkUtils.updateProfile(name, 1, "2013-05-01", breed);
	}

	/** The main screen's health tab. */
	static DogHealthFragment healthTab() {
		return (DogHealthFragment) HomeScreens.mainTab(R.id.tab_health);
	}

	/** Opens a screen from its tile on the health tab. */
	static <T extends Activity> ActivityController<T> open(int tile, Class<T> type) {
		DogHealthFragment health = healthTab();
		health.getView().findViewById(tile).performClick();
		// getNextStartedActivity takes the intent off the queue, so a second call returns the next
		// one started, or null.
		Intent i = shadowOf(health.getActivity()).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(type, i).setup();
	}

	/** Builds the screen that the given one started last. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(type, i).setup().get();
	}

	/** Rows of a list, without its header and footer rows. */
	static int count(ListView list) {
		// The adapter counts headers and footers too: 22 with one header and one footer gives 20
		// data rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	static ListView list(Activity a, int id) {
		return list(a.getWindow().getDecorView(), id);
	}

	static ListView list(View v, int id) {
		final ListView list = (ListView) v.findViewById(id);
		// Returns only once at least one data row has loaded; a list that stays empty fails on the
		// wait's time limit.
		waitFor(() -> count(list) > 0);
		return list;
	}

	/** The shown view of the i-th row. */
	static View row(ListView list, int i) {
		idle();
		// getChildAt indexes only the views on screen: row 7 with one header and first visible
		// position 5 is child 7 + 1 - 5 = 3, and a row off screen gives null.
		return list.getChildAt(i + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	static void click(ListView list, int i) {
		int position = i + list.getHeaderViewsCount();
		list.performItemClick(row(list, i), position, list.getAdapter().getItemId(position));
	}

	/** Waits until the screen's loading dialog has come and gone. */
	static void loaded() {
		// Both must hold: before any dialog has been shown the latest is null, so a dialog has to
		// appear and then close.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Waits until no loading dialog has come or shown for half a second (the lists load more on their own). */
	static void settled() {
		// Arrays, since the lambda cannot assign locals: [0] is when the current quiet spell
		// began, [1] the dialog count last seen; -1 forces a reset on the first pass.
		final long[] quiet = { 0, -1 };
		waitFor(() -> {
			long shown = ShadowDialog.getShownDialogs().size();
			if (shown != quiet[1] || ShadowDialog.getLatestDialog().isShowing()) {
				quiet[0] = System.currentTimeMillis();
				quiet[1] = shown;
			}
			// Half a second of wall time with no new dialog and none showing.
			return System.currentTimeMillis() - quiet[0] > 500;
		});
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}
}
