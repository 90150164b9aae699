/*
 * Checks the store detail screen and the screens it leads to: pictures, event, map, website,
 * favourite, comments and corrections. The helpers are shared with EventTest. openStore builds the
 * detail screen for an id and waits for its data. next consumes the last started intent, keeps it
 * in sStarted, checks its target and builds that activity. text reads a TextView from a window or
 * a row. The comment test chains the list, the compose screen and the list again, delivering each
 * result by hand.
 */
package com.talmemex.haogougou.event;

import static com.talmemex.haogougou.home.HomeScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.talmemex.haogougou.R;
import com.talmemex.haogougou.home.HomeScreens;
import com.talmemex.haogougou.home.MapActivity;
import com.talmemex.haogougou.network.NetworkUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import stubserver.Held;

@RunWith(RobolectricTestRunner.class)
public class StoreDetailTest {

	@Before
	public void setUp() {
		HomeScreens.setUp(HomeScreens.LAT, HomeScreens.LNG);
	}

	/**
	 * Returns only once the store detail has loaded, so callers can read mStoreDetail and the
	 * views filled from it.
	 */
	static StoreDetailActivity openStore(long id) {
		Intent i = new Intent().putExtra(StoreDetailActivity.PARAM_STORE_ID, id);
		final StoreDetailActivity a = Robolectric.buildActivity(StoreDetailActivity.class, i).setup().get();
		waitFor(() -> a.mStoreDetail != null);
		return a;
	}

	/**
	 * The intent most recently taken by next, kept for a later receiveResult. It is static, so
	 * every call to next overwrites it.
	 */
	static Intent sStarted;

	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent i = sStarted = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(type, i).setup().get();
	}

	static String text(Activity a, int id) {
		// Searching from the decor view covers the whole window.
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void detailsPicturesEventsAndMap() {
		StoreDetailActivity a = openStore(1);
		assertEquals("安康宠物医院", text(a, R.id.text_store_name));
		assertEquals("(24小时急诊)", text(a, R.id.text_info));
		// the comments' mean ratings in words: service 80 of 100 is fair
		assertEquals("服务：一般", text(a, R.id.text_service));
		LinearLayout events = (LinearLayout) a.findViewById(R.id.root_event);
		// Store 1 lists exactly one event.
		assertEquals(1, events.getChildCount());
		assertEquals("疫苗八折", ((TextView) events.getChildAt(0).findViewById(R.id.text_event)).getText().toString());

		// a VIP store's picture opens its other pictures
		a.findViewById(R.id.image_store).performClick();
		final StorePicsActivity pics = next(a, StorePicsActivity.class);
		final ViewPager pager = (ViewPager) pics.findViewById(R.id.pager);
		// The pictures screen fills its pager in the background, with two pictures expected.
		waitFor(() -> pager.getAdapter().getCount() == 2);

		events.getChildAt(0).performClick();
		Intent event = shadowOf(a).getNextStartedActivity();
		assertEquals(EventDetailActivity.class.getName(), event.getComponent().getClassName());
		// Tapping the event row opens the detail for event 1.
		assertEquals(1L, event.getLongExtra(EventDetailActivity.PARAM_EVENT_ID, 0));

		((View) a.findViewById(R.id.text_position).getParent()).performClick();
		MapActivity map = next(a, MapActivity.class);
		// One second of looper time lets the map finish placing its center and overlay.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		MapView mapView = (MapView) map.findViewById(R.id.bmapView);
		// Coordinates are given in millionths of a degree: 39915000 is 39.915, the same latitude
		// the event list passes. 116404000 below is 116.404.
		assertEquals(39915000, mapView.getMapCenter().getLatitudeE6());
		OverlayItem pin = ((ItemizedOverlay<?>) mapView.getOverlays().get(0)).getAllItem().get(0);
		assertEquals("安康宠物医院", pin.getTitle());
		assertEquals(116404000, pin.getPoint().getLongitudeE6());
	}

	@Test
	public void aWebsiteTypedWithoutSchemeOpensAsAWebAddress() {
		// addStore returns the new store's id as a string in data.
		long id = Long.parseLong(NetworkUtils.addStore("汪汪网店", "朝阳区望京5号", "010-64000005", "网店", "YONGPING").data);
		Held.website(id, "www.wangwang.example");
		StoreDetailActivity a = openStore(id);
		a.findViewById(R.id.root_website).performClick();
		assertEquals("http://www.wangwang.example", shadowOf(a).getNextStartedActivity().getDataString());
	}

	@Test
	public void favouriteIsKeptAcrossARestart() {
		openStore(2).findViewById(R.id.image_favorite).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());

		// A newly built screen already shows the cancel-favourite drawable, so the favourite was
		// stored outside the activity.
		ImageView star = (ImageView) openStore(2).findViewById(R.id.image_favorite);
		assertEquals(R.drawable.selector_cancel_favorite, shadowOf(star.getDrawable()).getCreatedFromResId());
		star.performClick();
		assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.selector_favorite, shadowOf(star.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void commentIsListedCountedAndOnlyOwnCanBeDeleted() {
		StoreDetailActivity detail = openStore(4);
		// The comment count before anything is added; the list must show this many rows.
		int count = detail.mStoreDetail.commentCount;
		detail.findViewById(R.id.root_comment).performClick();
		final CommentListActivity list = next(detail, CommentListActivity.class);
		final ListView listView = (ListView) list.findViewById(R.id.list);
		waitFor(() -> listView.getAdapter().getCount() == count);

		list.findViewById(R.id.btn_comment).performClick();
		final CommentActivity comment = next(list, CommentActivity.class);
		// The compose screen shows the store's name.
		assertEquals("汪星人用品店", text(comment, R.id.text_store_name));
		((SeekBar) comment.findViewById(R.id.seek_bar_service)).setProgress(90);
		((SeekBar) comment.findViewById(R.id.seek_bar_env)).setProgress(80);
		((SeekBar) comment.findViewById(R.id.seek_bar_price)).setProgress(70);
		((EditText) comment.findViewById(R.id.text_comment)).setText("狗粮很新鲜");
		comment.findViewById(R.id.btn_submit).performClick();
		// Submitting works in the background, then the screen finishes with RESULT_OK.
		waitFor(comment::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(comment).getResultCode());

		// next set sStarted to the compose screen's intent, which is passed here along with
		// RESULT_OK.
		shadowOf(list).receiveResult(sStarted, Activity.RESULT_OK, null);
		waitFor(() -> listView.getAdapter().getCount() == count + 1);
		// The new comment is listed first and carries this device's UUID.
		assertEquals("狗粮很新鲜", list.mEntities.get(0).comment);
		assertEquals(NetworkUtils.getUUID(), list.mEntities.get(0).userUUID);

		// the store detail counts it when the list closes
		assertEquals("共" + (count + 1) + "条", closeList(detail, list));

		// a long press on one's own comment offers to delete it
		detail.findViewById(R.id.root_comment).performClick();
		final CommentListActivity again = next(detail, CommentListActivity.class);
		final ListView againView = (ListView) again.findViewById(R.id.list);
		waitFor(() -> againView.getAdapter().getCount() == count + 1);
		// A long press on row 0, the user's own comment, is consumed and opens a confirmation
		// dialog.
		assertTrue(againView.getOnItemLongClickListener().onItemLongClick(againView, null, 0, 0));
		HomeScreens.idle();
		// Confirming deletes the comment, and the list drops back to the old count.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> againView.getAdapter().getCount() == count);
		assertEquals("共" + count + "条", closeList(detail, again));
	}

	static String closeList(StoreDetailActivity detail, CommentListActivity list) {
		// Pressing back sets the list's result, which is then delivered to the detail screen,
		// refreshing its count text.
		list.onBackPressed();
		shadowOf(detail).receiveResult(sStarted, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		return text(detail, R.id.text_count);
	}

	@Test
	public void othersCommentsCannotBeDeleted() {
		// The comment list is opened directly with store 3's id and name.
		Intent i = new Intent().putExtra("store_id", 3L).putExtra("store_name", "萌宠美容坊");
		final CommentListActivity list = Robolectric.buildActivity(CommentListActivity.class, i).setup().get();
		final ListView listView = (ListView) list.findViewById(R.id.list);
		waitFor(() -> listView.getAdapter().getCount() > 0);
		// A long press on another user's comment is not consumed. The latest dialog is still a
		// progress dialog, not a delete prompt.
		assertFalse(listView.getOnItemLongClickListener().onItemLongClick(listView, null, 0, 0));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
	}

	@Test
	public void aRowReusedForACommentWithoutPortraitShowsNone() {
		// the user's dog has no portrait; 花花, who wrote the store's first comment, has one
		NetworkUtils.commentResult(3, 80, 80, 80, "修剪得整齐");
		Intent i = new Intent().putExtra("store_id", 3L).putExtra("store_name", "萌宠美容坊");
		final CommentListActivity list = Robolectric.buildActivity(CommentListActivity.class, i).setup().get();
		final ListView listView = (ListView) list.findViewById(R.id.list);
		waitFor(() -> listView.getAdapter().getCount() > 1);
		// Builds the last row and waits until its portrait has loaded.
		View row = listView.getAdapter().getView(listView.getAdapter().getCount() - 1, null, listView);
		final ImageView portrait = (ImageView) row.findViewById(R.id.image_portrait);
		waitFor(() -> portrait.getDrawable() != null);
		// Passing that row back as convertView for position 0 reuses the same view object.
		// Position 0 is the user's comment without a portrait, so the old picture must be cleared.
		assertSame(row, listView.getAdapter().getView(0, row, listView));
		assertNull(portrait.getDrawable());
	}

	@Test
	public void correctionIsSentWithTheStoreName() {
		StoreDetailActivity a = openStore(1);
		// a quick correction is sent at once
		a.findViewById(R.id.btn_correct).performClick();
		HomeScreens.idle();
		// Item 0 sends its correction at once. The server records it as the store name, a colon,
		// and the item's text.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The wait ends on this toast, which confirms the quick correction went out.
		waitFor(() -> "谢谢你的反馈".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(Held.feedback(NetworkUtils.getUUID()).contains("安康宠物医院:电话错误"));

		a.findViewById(R.id.btn_correct).performClick();
		HomeScreens.idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		CorrectActivity correct = next(a, CorrectActivity.class);
		EditText edit = (EditText) correct.findViewById(R.id.edit);
		// Item 3 opens a free-text screen prefilled with the store name and a colon.
		assertEquals("安康宠物医院:", edit.getText().toString());
		// an emptied text is refused by the server: the screen says so and stays open
		edit.setText("");
		// Clearing the toasts lets the wait below see only the toast from this submit.
		ShadowToast.reset();
		correct.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
		assertFalse(correct.isFinishing());
		edit.setText("安康宠物医院:电话已经换了");
		correct.findViewById(R.id.btn_submit).performClick();
		// A non-empty text is accepted, and the screen closes with a thank-you toast.
		waitFor(correct::isFinishing);
		assertEquals("谢谢您的反馈", ShadowToast.getTextOfLatestToast());
	}
}
