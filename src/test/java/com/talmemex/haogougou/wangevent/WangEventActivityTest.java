/*
 * Drives the wang-event screens against StandInServer. WangEventActivity shows one event held from
 * another user, the user's own events, or a message pane, and hands off to comment, compose and
 * detail screens whose results are fed back through the shadow. The server hands events out per
 * user and takes them back. tearDown returns whatever this run still holds, and handedToAnother()
 * finds which events are free by taking them all under a fresh uuid and returning them. Own events
 * and free events live on the server, so tests see each other's effects.
 */
package com.talmemex.haogougou.wangevent;

import static com.talmemex.haogougou.home.HomeScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talmemex.haogougou.DogMainActivity;
import com.talmemex.haogougou.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talmemex.haogougou.network.NetworkUtils;
import com.talmemex.haogougou.network.data.HttpResult.WangEventResult;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WangEventActivityTest {

	/**
	 * Controller and activity of the screen opened last. tearDown reads mActivity, so a test that
	 * has already released its event sets it to null.
	 */
	ActivityController<WangEventActivity> mController;
	WangEventActivity mActivity;

	@Before
	public void setUp() {
		StandInServer.startOnce();
	}

	@After
	public void tearDown() {
		// give back the event this run's user holds, so the next run gets the same one
		if (mActivity != null && mActivity.mWangEventResult != null) {
			// Gives the held event back to the server by its id.
			NetworkUtils.releaseWangEvent(mActivity.mWangEventResult.data.wang_id);
		}
	}

	/**
	 * Reads a server path as a UTF-8 string. Any IOException fails the test as an AssertionError.
	 */
	static String get(String path) {
		try (InputStream in = new URL("https://api.petnearby.example:8080" + path).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** The events a new user is handed now (given back at once). */
	static List<Long> handedToAnother() {
		// A uuid built from nanoTime starts out holding nothing.
		String probe = "probe-" + System.nanoTime();
		List<Long> ids = new ArrayList<Long>();
		// Keeps asking until ret is nonzero and collects each wang_id handed out. Every id taken
		// is returned afterwards, so the pool is left as it was found.
		for (JsonObject a; (a = JsonParser.parseString(get("/api/v2/wang/get?uuid=" + probe)).getAsJsonObject()).get("ret").getAsInt() == 0;) {
			ids.add(a.getAsJsonObject("data").get("wang_id").getAsLong());
		}
		for (long id : ids) {
			get("/api/v2/wang/return?uuid=" + probe + "&wang_id=" + id);
		}
		return ids;
	}

	void open() {
		open(null);
	}

	void open(Intent intent) {
		mController = Robolectric.buildActivity(WangEventActivity.class, intent).setup();
		mActivity = mController.get();
		// Either condition means the first fetch has finished: an event is held, or the message
		// pane is up.
		waitFor(() -> mActivity.mWangEventResult != null || mActivity.mRootNoThing.getVisibility() == View.VISIBLE);
	}

	/**
	 * Names each visible pane: "held", "mine", or the message pane's text. More than one visible
	 * pane gives several words, so a single name proves only one pane shows.
	 */
	String shownPane() {
		String shown = "";
		if (mActivity.mRootList.getVisibility() == View.VISIBLE) shown += "held ";
		if (mActivity.mMyList.getVisibility() == View.VISIBLE) shown += "mine ";
		if (mActivity.mRootNoThing.getVisibility() == View.VISIBLE) shown += mActivity.mNothing.getText();
		return shown.trim();
	}

	void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Idling runs what the click posted, such as showing a dialog or a started screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void heldEventIsShownCommentedOnAndReleasedOnLeaving() throws Exception {
		// the home tab's wang-event entry
		ShadowView.setUseRealViewAnimations(true);
		DogMainActivity main = Robolectric.buildActivity(DogMainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.btn_wangevent).performClick();
		Intent entry = shadowOf(main).getNextStartedActivity();
		assertEquals(WangEventActivity.class.getName(), entry.getComponent().getClassName());
		open(entry);
		WangEventResult held = mActivity.mWangEventResult;
		long wangId = held.data.wang_id;
		assertEquals("held", shownPane());
		assertEquals("来自：" + held.data.dog_name, mActivity.mFromText.getText().toString());
		// The shown text is compared with the server's detail for the same id.
		assertEquals(NetworkUtils.getWangDetailEntity(wangId).data.description, mActivity.mContentText.getText().toString());
		// Comments load after the event, so the test waits until the adapter holds comment_count
		// entries.
		waitFor(() -> mActivity.mWangCommentAdapter.getCount() == held.data.comment_count);
		int comments = held.data.comment_count;

		click(mActivity, R.id.btn_wang);
		IntentForResult forComment = shadowOf(mActivity).getNextStartedActivityForResult();
		assertEquals(CommentWangActivity.class.getName(), forComment.intent.getComponent().getClassName());
		assertEquals(wangId, forComment.intent.getLongExtra(CommentWangActivity.PARAM_WANG_ID, 0));
		CommentWangActivity comment = Robolectric.buildActivity(CommentWangActivity.class, forComment.intent).setup().get();
		((EditText) comment.findViewById(R.id.edit_comment)).setText("汪汪，好棒");
		click(comment, R.id.btn_comment);
		waitFor(comment::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(comment).getResultCode());
		// Fed back, the result adds the new comment at index comments, after the existing ones.
		shadowOf(mActivity).receiveResult(forComment.intent, Activity.RESULT_OK, shadowOf(comment).getResultIntent());
		assertEquals(comments + 1, mActivity.mWangCommentAdapter.getCount());
		assertEquals("汪汪，好棒", mActivity.mEntities.get(comments).comment);

		// the comment is on the server: the comment screen lists it when opened again
		CommentWangActivity again = Robolectric.buildActivity(CommentWangActivity.class, forComment.intent).setup().get();
		waitFor(() -> again.mEntities.stream().anyMatch(c -> "汪汪，好棒".equals(c.comment)));

		// leaving the screen gives the held event back: another user is handed it
		mController.pause().stop().destroy();
		// The release may land some time after destroy, so the probe is repeated until the id is
		// handed out.
		waitFor(() -> handedToAnother().contains(wangId));
		// Cleared so tearDown does not release the same event again.
		mActivity = null;
	}

	@Test
	public void composedEventWithAPictureIsListedAndOpensItsDetail() throws Exception {
		// no S Pen here, so the picked picture is taken as it is (the S Pen editor's test goes
		// through the editor)
		FeatureInfo touch = new FeatureInfo();
		touch.name = "android.hardware.touchscreen";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addSystemAvailableFeature(touch);
		open();
		click(mActivity, R.id.btn_compose);
		IntentForResult forCompose = shadowOf(mActivity).getNextStartedActivityForResult();
		// This request code is how the compose result finds its way back to the list screen.
		assertEquals(WangEventActivity.REQUEST_COMPOSE, forCompose.requestCode);
		ComposeWangEventActivity compose = Robolectric.buildActivity(ComposeWangEventActivity.class, forCompose.intent).setup().get();
		compose.mContentEdit.setText("今天学会了握手");
		click(compose, R.id.image_work);
		// Item 0 of the chooser starts an ACTION_GET_CONTENT pick. Without the pen feature, the
		// returned bitmap is kept as it is, so mBitmap is set.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
		IntentForResult forPick = shadowOf(compose).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, forPick.intent.getAction());
		Bitmap picked = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
		shadowOf(compose).receiveResult(forPick.intent, Activity.RESULT_OK, new Intent().putExtra("data", picked));
		assertNotNull(compose.mBitmap);

		click(compose, R.id.btn_ok);
		waitFor(compose::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(compose).getResultCode());
		// No data intent is passed. On this result alone the list screen loads the own events,
		// which now include the new one.
		shadowOf(mActivity).receiveResult(forCompose.intent, Activity.RESULT_OK, null);
		waitFor(() -> mActivity.mMyList.getAdapter().getCount() == 1);
		assertEquals("mine", shownPane());
		View row = mActivity.mMyList.getAdapter().getView(0, null, mActivity.mMyList);
		assertEquals("今天学会了握手", ((TextView) row.findViewById(R.id.text_content)).getText().toString());
		assertEquals("共0条汪", ((TextView) row.findViewById(R.id.text_count)).getText().toString());

		ListView mine = mActivity.mMyList;
		// Clicking row 0 starts the detail screen for that event.
		mine.performItemClick(row, 0, mine.getAdapter().getItemId(0));
		Intent forDetail = shadowOf(mActivity).getNextStartedActivity();
		WangEventDetailActivity detail = Robolectric.buildActivity(WangEventDetailActivity.class, forDetail).setup().get();
		waitFor(() -> "今天学会了握手".equals(detail.mContent.getText().toString()));
		assertEquals("（共0汪）", detail.mCount.getText().toString());
		// the picture went up with it
		assertEquals(View.VISIBLE, detail.mRoot.getVisibility());
	}

	@Test
	public void ownEventIsDeletedAfterConfirming() throws Exception {
		// Creates an own event with no picture before the screen opens. A return of 0 is what this
		// test treats as success.
		assertEquals(0, NetworkUtils.createWangWork("要删掉的心事", null));
		open();
		click(mActivity, R.id.btn_wang_event);
		waitFor(() -> mActivity.mMyList.getAdapter().getCount() == 1);
		ListView mine = mActivity.mMyList;
		// The long-click listener is called directly with a null view, since only the position and
		// id are given.
		mine.getOnItemLongClickListener().onItemLongClick(mine, null, 0, mine.getAdapter().getItemId(0));
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("删除？", shadowOf(confirm).getTitle().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> mActivity.mMyList.getAdapter().getCount() == 0);
		// The server's own list, read as page 1 of size 10, is empty too, so the delete reached
		// the server.
		assertTrue(NetworkUtils.getMyWangEventListEntity("", 1, 10).data.items.isEmpty());
	}

	@Test
	public void onlyOnePaneShowsAtATime() throws Exception {
		open();
		assertEquals("held", shownPane());
		// no own events yet
		click(mActivity, R.id.btn_wang_event);
		waitFor(() -> mActivity.mRootNoThing.getVisibility() == View.VISIBLE);
		assertEquals("快去发你的第一条汪心事...", shownPane());
		// looking on until no event is left for today
		for (int i = 0; i < 20 && mActivity.mWangEventResult != null; i++) {
			long held = mActivity.mWangEventResult.data.wang_id;
			mActivity.findViewById(R.id.btn_tantan).performClick();
			assertEquals("held", shownPane());
			waitFor(() -> mActivity.mWangEventResult == null || mActivity.mWangEventResult.data.wang_id != held);
		}
		assertEquals("今天心事探完了，明日再来...", shownPane());
		// Running out of events stores LOVE_DATE in good_doggy.
		assertNotNull(mActivity.getSharedPreferences("good_doggy", 0).getString("LOVE_DATE", null));
		click(mActivity, R.id.btn_wang);
		// With no held event, btn_wang shows the message pane instead of finishing the screen.
		assertEquals("没有被评论的心事", shownPane());
		assertFalse(mActivity.isFinishing());
	}

	@Test
	public void lookingOnTwiceQuicklyHoldsOnlyTheEventShown() throws Exception {
		// one more event of another dog, so each of two fetches would find one
		get("/api/v2/wang/create?uuid=another-dog-" + System.nanoTime() + "&description=%E6%B1%AA");
		open();
		long first = mActivity.mWangEventResult.data.wang_id;
		// Taken before the clicks: the events free at that moment.
		List<Long> free = handedToAnother();
		mActivity.findViewById(R.id.btn_tantan).performClick();
		mActivity.findViewById(R.id.btn_tantan).performClick();
		// Both clicks start background fetches on threads whose class name begins with
		// WangEventActivity's. Joining every such thread lets both fetches finish before the
		// check.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().startsWith(WangEventActivity.class.getName())) {
				t.join();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		// the first event is given back, and of the others the user holds only the one shown
		free.add(first);
		if (mActivity.mWangEventResult != null) {
			free.remove(Long.valueOf(mActivity.mWangEventResult.data.wang_id));
		}
		// The expected free set is those free before, plus the first event, minus the one now
		// shown. Any event held by a fetch whose result was dropped would be missing from the
		// probe.
		assertEquals(new HashSet<Long>(free), new HashSet<Long>(handedToAnother()));
	}

	@Test
	public void emptyEventIsRefused() {
		ComposeWangEventActivity compose = Robolectric.buildActivity(ComposeWangEventActivity.class).setup().get();
		click(compose, R.id.btn_ok);
		// With no text and no bitmap, compose refuses with a toast and stays open.
		assertEquals("图片和文字都为空，发布汪心事失败。", ShadowToast.getTextOfLatestToast());
		assertFalse(compose.isFinishing());
	}
}
