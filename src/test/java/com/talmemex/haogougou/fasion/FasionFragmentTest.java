/*
 * Tests the fashion tab fragment that HomeScreens.mainTab returns. The radio buttons radio_theme,
 * radio_live and radio_style switch which feed the single ListView shows. Each feed keeps its own
 * item list and page counter, such as mThemePage and mLivePage. setUp fills the shared fields
 * main, fasion and list, and waits for the theme feed's first rows, so every test starts from
 * loaded data. Rows are clicked through performItemClick on the list. Live rows are instead built
 * through the adapter, so the buttons inside them can be clicked.
 */
package com.talmemex.haogougou.fasion;

import static com.talmemex.haogougou.home.HomeScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.talmemex.haogougou.DogMainActivity;
import com.talmemex.haogougou.R;
import com.talmemex.haogougou.home.HomeScreens;
import com.talmemex.haogougou.network.NetworkUtils;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StandInServer;

/** The fashion tab of the main screen: three feeds, each paged on its own. */
@RunWith(RobolectricTestRunner.class)
public class FasionFragmentTest {

	DogMainActivity main;
	FasionFragment fasion;
	ListView list;

	@Before
	public void setUp() {
		StandInServer.startOnce();
		fasion = (FasionFragment) HomeScreens.mainTab(R.id.tab_fasion);
		main = (DogMainActivity) fasion.getActivity();
		list = fasion.mListView;
		// Every test relies on this first load of the theme feed having finished.
		waitFor(() -> list.getCount() == 4);
	}

	/** The live feed's row of item i, as the list gets it. */
	View liveRow(int i) {
		// A null convertView makes the adapter build a row bound to item i instead of reusing one.
		// Clicks on that row's inner views run the adapter's listeners for that item.
		return fasion.mLiveAdapter.getView(i, null, list);
	}

	/** Scrolls to the list's end, where its footer asks for the next page. */
	void pullUpUntil(BooleanSupplier paged) {
		// The scroll sits inside the waited condition, so it is repeated on every check. The
		// footer keeps being reached until the feed's page counter moves.
		waitFor(() -> {
			list.scrollListBy(10000);
			return paged.getAsBoolean();
		});
	}

	@Test
	public void eachFeedPagesOnAndKeepsItsPageWhenSwitching() {
		pullUpUntil(() -> fasion.mThemePage == 2);
		main.findViewById(R.id.radio_live).performClick();
		waitFor(() -> fasion.mLiveList.size() > 0);
		pullUpUntil(() -> fasion.mLivePage == 2);
		int works = fasion.mLiveList.size();
		main.findViewById(R.id.radio_style).performClick();
		waitFor(() -> fasion.mStyleList.size() == 2);
		assertEquals("夏日短发", fasion.mStyleList.get(0).model_name);

		// back on a feed: its items and page as they were, nothing loaded again
		main.findViewById(R.id.radio_theme).performClick();
		Wait.settle();
		// The page is still 2 and the list size is unchanged, so switching feeds kept the counter
		// and did not reload the theme feed.
		assertEquals(2, fasion.mThemePage);
		assertEquals(2, fasion.mThemeList.size());
		main.findViewById(R.id.radio_live).performClick();
		Wait.settle();
		assertEquals(2, fasion.mLivePage);
		assertEquals(works, fasion.mLiveList.size());
	}

	@Test
	public void rowsOpenTheirThemeWorkAndStyle() {
		// Position 1 is the first theme, mThemeList.get(0), because position 0 is a header row.
		list.performItemClick(null, 1, list.getItemIdAtPosition(1));
		Intent theme = shadowOf(main).getNextStartedActivity();
		assertEquals(FasionDetailActivity.class.getName(), theme.getComponent().getClassName());
		assertEquals(fasion.mThemeList.get(0).topicId, theme.getLongExtra("PARAM_TOPIC_ID", 0));
		assertEquals(fasion.mThemeList.get(0).topicName, theme.getStringExtra("PARAM_TOPIC_NAME"));

		main.findViewById(R.id.radio_live).performClick();
		waitFor(() -> fasion.mLiveList.size() > 0);
		liveRow(0).findViewById(R.id.image_comment).performClick();
		assertEquals(fasion.mLiveList.get(0).workId,
				shadowOf(main).getNextStartedActivity().getLongExtra("PARAM_WORK_ID", 0));

		main.findViewById(R.id.radio_style).performClick();
		waitFor(() -> fasion.mStyleList.size() == 2);
		// The same one-row offset applies to the style feed: position 2 maps to mStyleList.get(1).
		list.performItemClick(null, 2, list.getItemIdAtPosition(2));
		Intent style = shadowOf(main).getNextStartedActivity();
		assertEquals(StyleDetailActivity.class.getName(), style.getComponent().getClassName());
		assertEquals(fasion.mStyleList.get(1).model_id, style.getLongExtra("model_id", 0));
		assertEquals(fasion.mStyleList.get(1).model_name, style.getStringExtra("model_name"));
	}

	@Test
	public void aLikeInTheLiveFeedFillsTheHeart() {
		main.findViewById(R.id.radio_live).performClick();
		waitFor(() -> fasion.mLiveList.size() > 0);
		final long work = fasion.mLiveList.get(0).workId;
		final boolean liked = fasion.mLiveList.get(0).isLike;
		liveRow(0).findViewById(R.id.image_love).performClick();
		// The wait ends when the item's isLike flag flips. The next line checks that the server's
		// flag flipped too.
		waitFor(() -> fasion.mLiveList.get(0).isLike != liked);
		assertEquals(!liked, NetworkUtils.getWorkDetail(work).data.isLike);
		int heart = shadowOf(((android.widget.ImageView) liveRow(0).findViewById(R.id.image_love)).getDrawable())
				.getCreatedFromResId();
		// The expected resource is chosen from the starting state: when liked was true, the row
		// must now show item_love_a, and when it was false, item_love.
		assertEquals(liked ? R.drawable.item_love_a : R.drawable.item_love, heart);
	}
}
