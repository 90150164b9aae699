package com.talmemex.haogougou.fasion;

import static com.talmemex.haogougou.home.HomeScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.graphics.Bitmap;

import com.talmemex.haogougou.R;
import com.talmemex.haogougou.network.NetworkUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StandInServer;

/** A theme: join it with a picture, then find the work in the theme and on one's profile. */
@RunWith(RobolectricTestRunner.class)
public class FasionDetailActivityTest {

	@Before
	public void setUp() {
		StandInServer.startOnce();
	}

	@Test
	public void joinAThemeThenFindTheWorkInItAndOnOnesProfile() {
		// a dog set up before: named on the server and in the app's settings
		NetworkUtils.updateProfile("小白", 1, "2013-05-01", 1);
		RuntimeEnvironment.getApplication().getSharedPreferences("good_doggy", 0).edit()
				.putString("dog_name", "小白").commit();
		// a device without S Pen (it lists its features)
		FeatureInfo touch = new FeatureInfo();
		touch.name = "android.hardware.touchscreen";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addSystemAvailableFeature(touch);
		Intent intent = new Intent().putExtra(FasionDetailActivity.PARAM_TOPIC_ID, 1L)
				.putExtra(FasionDetailActivity.PARAM_TOPIC_NAME, "夏日清凉装");
		final FasionDetailActivity theme = Robolectric.buildActivity(FasionDetailActivity.class, intent).setup().get();
		waitFor(() -> theme.mFasionThemeDetailResult != null);
		final int before = theme.mWorkEntities.size();

		theme.findViewById(R.id.btn_camera).performClick();
		Wait.pause();
		shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		IntentForResult pick = shadowOf(theme).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		Bitmap picture = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
		shadowOf(theme).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));

		IntentForResult create = shadowOf(theme).getNextStartedActivityForResult();
		final CreateWorkActivity work = Robolectric.buildActivity(CreateWorkActivity.class, create.intent).setup().get();
		work.mEdit.setText("清凉小背心");
		work.findViewById(R.id.btn_ok).performClick();
		waitFor(work::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(work).getResultCode());

		// back on the theme the list starts again at page 1, newest first
		shadowOf(theme).receiveResult(create.intent, Activity.RESULT_OK, null);
		waitFor(() -> theme.mWorkEntities.size() == before + 1);
		long id = theme.mWorkEntities.get(0).workId;

		Intent own = new Intent().putExtra(ProfileActivity.PARAM_DOG_UUID, NetworkUtils.getUUID());
		final ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, own).setup().get();
		waitFor(() -> profile.mWorks.size() == 1);
		assertEquals(id, profile.mWorks.get(0).workId);
		assertEquals("小白", profile.mTextName.getText().toString());
	}

	@Test
	public void aThemeChosenAfterTurningTheDeviceGoesWithTheWork() {
		// a picture to send without a theme given: the user checks the box and picks one
		Intent intent = new Intent().putExtra("data", Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888));
		ActivityController<CreateWorkActivity> controller = Robolectric.buildActivity(CreateWorkActivity.class, intent).setup();
		final CreateWorkActivity first = controller.get();
		first.mThemeCheck.performClick();
		waitFor(() -> first.mThemes != null);
		Wait.pause();

		// the device turns while the themes are shown
		CreateWorkActivity work = controller.recreate().get();
		Wait.pause();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(NetworkUtils.getFasionThemeList(1, 50).data.mFasionThemeList.get(1).topicId, work.mTopicId);
		Wait.pause();
		// one chooser was shown, and it is gone
		assertNull(work.getSupportFragmentManager().findFragmentByTag("ThemeDialog"));
	}
}
