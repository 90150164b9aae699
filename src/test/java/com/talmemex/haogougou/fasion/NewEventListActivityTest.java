package com.talmemex.haogougou.fasion;

import static com.talmemex.haogougou.home.HomeScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talmemex.haogougou.DogApp;
import com.talmemex.haogougou.DogMainActivity;
import com.talmemex.haogougou.R;
import com.talmemex.haogougou.network.NetworkUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StandInServer;

/** New comments and likes on one's works: seen once, then cleared. */
@RunWith(RobolectricTestRunner.class)
public class NewEventListActivityTest {

	@Before
	public void setUp() {
		StandInServer.startOnce();
		// the home tab's love icon pulses without end; Robolectric's own animation runner would not stop
		org.robolectric.shadows.ShadowView.setUseRealViewAnimations(true);
	}

	/** What the app sends goes out under this device id. */
	static void actAs(String uuid) {
		RuntimeEnvironment.getApplication().getSharedPreferences("dog_device", Context.MODE_PRIVATE).edit()
				.putString("device_id", uuid).commit();
	}

	@Test
	public void newCommentsAndLikesShowOnceThenAreCleared() throws Exception {
		String me = NetworkUtils.getUUID();
		File pic = File.createTempFile("work", ".jpg");
		Files.write(pic.toPath(), new byte[] { 1, 2, 3 });
		NetworkUtils.createWork(0, "新作品", pic);
		long work = NetworkUtils.getDogWorkList(me, 1, 20).data.mItems.get(0).workId;
		actAs("dog-doudou");
		NetworkUtils.createWorkComment(work, "好可爱");
		actAs("dog-huahua");
		NetworkUtils.likeWork(work, 1);
		NetworkUtils.createWorkComment(work, "赞");
		actAs(me);
		// the main screen counts them and opens their list
		ActivityController<DogMainActivity> controller = Robolectric.buildActivity(DogMainActivity.class).setup();
		final DogMainActivity main = controller.get();
		final TextView count = (TextView) main.findViewById(R.id.noti_count);
		waitFor(() -> count.getVisibility() == View.VISIBLE);
		assertEquals("3", count.getText().toString());
		count.performClick();
		final NewEventListActivity list = Robolectric.buildActivity(NewEventListActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		waitFor(() -> list.items.size() == 3);
		controller.pause().resume();
		assertEquals(View.GONE, count.getVisibility());
		// newest first; 花花's like is an entry of its own, a heart with no text, and her comment shows its text
		final ListView view = (ListView) list.findViewById(R.id.list);
		waitFor(() -> view.getChildCount() == 3);
		TextView comment = (TextView) view.getChildAt(0).findViewById(R.id.comment),
				like = (TextView) view.getChildAt(1).findViewById(R.id.comment);
		assertEquals("赞", comment.getText().toString());
		assertNull(comment.getCompoundDrawables()[0]);
		assertEquals("花花", list.items.get(1).dog_name);
		assertEquals("", like.getText().toString());
		assertNotNull(like.getCompoundDrawables()[0]);
		assertEquals("好可爱", ((TextView) view.getChildAt(2).findViewById(R.id.comment)).getText().toString());
		view.performItemClick(view.getChildAt(2), 2, 0);
		assertEquals(work, shadowOf(list).getNextStartedActivity().getLongExtra("PARAM_WORK_ID", 0));

		// seen: after a restart the server counts nothing new
		final DogApp app = (DogApp) RuntimeEnvironment.getApplication();
		app.mNotiCount = 9;
		Robolectric.buildActivity(DogMainActivity.class).setup();
		waitFor(() -> app.mNotiCount == 0);
	}
}
