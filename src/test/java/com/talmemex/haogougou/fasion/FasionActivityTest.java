/*
 * Builds FasionActivity with Robolectric against the server started by StandInServer.startOnce(),
 * and waits until its list holds a header row and two theme rows. It checks the date shown in the
 * first theme's row, then clicks the second theme and reads the Intent the activity started. List
 * positions sit one ahead of mThemeList indexes because of the header, so position 2 is checked
 * against mThemeList.get(1).
 */
package com.talmemex.haogougou.fasion;

import static com.talmemex.haogougou.home.HomeScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.talmemex.haogougou.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StandInServer;

/** The fashion screen the home page opens: its rows open their theme, past the list's header row. */
@RunWith(RobolectricTestRunner.class)
public class FasionActivityTest {

	@Before
	public void setUp() {
		StandInServer.startOnce();
	}

	@Test
	public void aThemeRowOpensThatTheme() {
		final FasionActivity fasion = Robolectric.buildActivity(FasionActivity.class).setup().get();
		// the pull-to-refresh header, then the two themes
		waitFor(() -> fasion.mListView.getCount() == 3);
		// The adapter's own index 0 is the first theme; the header belongs to the ListView and not
		// to the adapter.
		assertEquals("2014-06-01", ((TextView) fasion.mThemeAdapter.getView(0, null, fasion.mListView)
				.findViewById(R.id.text_time)).getText().toString());
		fasion.mListView.performItemClick(null, 2, fasion.mListView.getItemIdAtPosition(2));
		Intent theme = shadowOf(fasion).getNextStartedActivity();
		// A default of 0 makes a missing extra fail unless the theme id really is 0.
		assertEquals(fasion.mThemeList.get(1).topicId, theme.getLongExtra("PARAM_TOPIC_ID", 0));
		assertEquals(fasion.mThemeList.get(1).topicName, theme.getStringExtra("PARAM_TOPIC_NAME"));
	}
}
