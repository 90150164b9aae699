/*
 * Tests the work screen, FasionEventActivity, and the comment screen, WorkCommentActivity, against
 * the server that setUp starts. open() builds the screen for one work id and waits until its like
 * count text is filled. likes() reads that number back. Each test clicks the way a user would,
 * then checks both the screen and the server's copy through NetworkUtils calls. Opening a second
 * screen for the same work is how a test proves a change reached the server.
 */
package com.talmemex.haogougou.fasion;

import static com.talmemex.haogougou.home.HomeScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.talmemex.haogougou.R;
import com.talmemex.haogougou.network.NetworkUtils;
import com.talmemex.haogougou.network.data.HttpResult;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StandInServer;

/** One work: like it, comment on it, delete it when it is one's own. */
@RunWith(RobolectricTestRunner.class)
public class FasionEventActivityTest {

	@Before
	public void setUp() {
		StandInServer.startOnce();
	}

	/**
	 * A filled like count marks the work's details as loaded; without this wait, likes() would
	 * parse an empty string and throw NumberFormatException.
	 */
	static FasionEventActivity open(long workId) {
		Intent intent = new Intent().putExtra(FasionEventActivity.PARAM_WORK_ID, workId);
		final FasionEventActivity work = Robolectric.buildActivity(FasionEventActivity.class, intent).setup().get();
		waitFor(() -> work.mLikeCountText.getText().length() > 0);
		return work;
	}

	/**
	 * Integer.parseInt throws on any text that is not a plain integer, so callers go through
	 * open() first.
	 */
	static int likes(FasionEventActivity work) {
		return Integer.parseInt(work.mLikeCountText.getText().toString());
	}

	@Test
	public void likeCountsOnceAndATapMoreTakesItBack() {
		FasionEventActivity work = open(2);
		final int before = likes(work);
		work.mLikeCountText.performClick();
		waitFor(() -> likes(work) == before + 1);

		// opened again it shows the server's count: the like counted once
		FasionEventActivity again = open(2);
		assertEquals(before + 1, likes(again));
		again.mLikeCountText.performClick();
		waitFor(() -> likes(again) == before);
	}

	@Test
	public void commentShowsInTheListAndItsCountGoesBack() {
		// The count comes straight from the server before the screen opens, so the adapter's count
		// has a known baseline.
		final int before = NetworkUtils.getWorkDetail(3).data.commentCount;
		Intent intent = new Intent().putExtra(WorkCommentActivity.PARAM_WORK_ID, 3L);
		final WorkCommentActivity comments = Robolectric.buildActivity(WorkCommentActivity.class, intent).setup().get();
		waitFor(() -> comments.mWorkCommentAdapter.getCount() == before);

		comments.mEdit.setText("真精神");
		comments.findViewById(R.id.btn_comment).performClick();
		waitFor(() -> comments.mWorkCommentAdapter.getCount() == before + 1);
		comments.findViewById(R.id.btn_back).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(comments).getResultCode());
		// A default of -1 can never equal a real count, so a missing "count" extra fails the
		// check.
		assertEquals(before + 1, shadowOf(comments).getResultIntent().getIntExtra("count", -1));

		// the work's own screen lists it too
		final FasionEventActivity work = open(3);
		waitFor(() -> work.mEntities.size() == before + 1);
		// The new comment is at index 0, so the work screen lists the newest comment first.
		assertEquals("真精神", work.mEntities.get(0).content);
	}

	@Test
	public void onlyTheOwnerMayDeleteAWork() throws Exception {
		// someone else's work: no delete
		assertEquals(View.GONE, open(1).mDeleteButton.getVisibility());

		// A three-byte temp file stands in as the picture for createWork. A return of 0 is treated
		// as success, and the new work is read as the first item of this device's own work list,
		// page 1.
		File pic = File.createTempFile("work", ".jpg");
		Files.write(pic.toPath(), new byte[] { 1, 2, 3 });
		assertEquals(0, NetworkUtils.createWork(0, "我的作品", pic));
		long mine = NetworkUtils.getDogWorkList(NetworkUtils.getUUID(), 1, 20).data.mItems.get(0).workId;

		FasionEventActivity work = open(mine);
		assertEquals(View.VISIBLE, work.mDeleteButton.getVisibility());
		work.mDeleteButton.performClick();
		waitFor(work::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(work).getResultCode());
		// Once the work is deleted, fetching its details must come back as a failed HttpResult.
		assertTrue(HttpResult.isFailed(NetworkUtils.getWorkDetail(mine)));
	}
}
