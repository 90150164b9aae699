/*
 * Drives the first-run flow and the main screens through Robolectric, checking both what the user
 * sees and what the server ends up holding. startFromLauncher is the shared entry point: it
 * declares a touchscreen, runs the splash for two seconds of main-looper time and returns the
 * intent the splash started. Each test then passes such intents to Robolectric.buildActivity to
 * move from screen to screen. Results from screens opened for a result are handed back by hand
 * with receiveResult. Background work is awaited with HomeScreens.idle and waitFor. The first test
 * depends on setup storing a profile, so that a later launch goes straight to the main screen.
 */
package com.talmemex.haogougou;

import static com.talmemex.haogougou.home.HomeScreens.idle;
import static com.talmemex.haogougou.home.HomeScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.talmemex.haogougou.fasion.NewEventListActivity;
import com.talmemex.haogougou.home.ChooseTypeActivity;
import com.talmemex.haogougou.home.DogSetupActivity;
import com.talmemex.haogougou.network.NetworkUtils;
import com.talmemex.haogougou.network.data.DogProfileEntity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@BeforeClass
	public static void server() {
		// Runs before any test in this class, because both the screens and the tests' own
		// NetworkUtils read-backs send requests.
		stubserver.StandInServer.startOnce();
	}

	@Before
	public void animations() {
		// the home tab's love icon pulses without end; Robolectric's own animation runner would not stop
		ShadowView.setUseRealViewAnimations(true);
	}

	/** Starts the launcher activity and returns where it goes after the splash. */
	static Intent startFromLauncher() {
		// A device lists its features; Robolectric's package manager answers null for none.
		FeatureInfo touch = new FeatureInfo();
		touch.name = PackageManager.FEATURE_TOUCHSCREEN;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addSystemAvailableFeature(touch);
		// setup() takes the splash through create, start and resume. Whatever it posts with a
		// delay of up to two seconds only runs during the idleFor that follows.
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(splash.isFinishing());
		// getNextStartedActivity removes the intent from the shadow's queue, so a second call
		// would return the next intent, or null.
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void firstStartSetsUpTheDogThenSecondStartGoesToMain() throws Exception {
		Intent next = startFromLauncher();
		// With no profile yet, the splash routes to setup; building setup from that same intent
		// keeps any extras the splash added.
		assertEquals(DogSetupActivity.class.getName(), next.getComponent().getClassName());
		final DogSetupActivity setup = Robolectric.buildActivity(DogSetupActivity.class, next).setup().get();

		setup.findViewById(R.id.edit_nick_name).performClick();
		idle();
		// The nickname row opens an AlertDialog. idle() lets it show first, so getLatestDialog
		// returns that dialog and not an older one.
		AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) input.findViewById(R.id.edit)).setText("旺财");
		input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		setup.findViewById(R.id.text_gender).performClick();
		idle();
		// Picks the gender at index 1, the second choice in the list.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		setup.findViewById(R.id.text_birthday).performClick();
		idle();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months are zero-based, so month 2 is March; the stored birthday is
		// later expected as 2020-03-05.
		date.updateDate(2020, 2, 5);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		setup.findViewById(R.id.text_dog_type).performClick();
		// The breed picker is started for a result; its intent is kept as choose so the result can
		// be matched to it further down.
		Intent choose = shadowOf(setup).getNextStartedActivity();
		ChooseTypeActivity types = Robolectric.buildActivity(ChooseTypeActivity.class, choose).setup().get();
		final ListView list = (ListView) types.findViewById(R.id.list);
		// The breed list fills in the background, so the click waits until there is at least one
		// row to pick.
		waitFor(() -> list.getAdapter().getCount() > 0);
		shadowOf(list).performItemClick(0);
		assertTrue(types.isFinishing());
		Intent breed = shadowOf(types).getResultIntent();
		// The picker and setup were built as separate activities, so the picker's result intent is
		// delivered to setup by hand with RESULT_OK.
		shadowOf(setup).receiveResult(choose, Activity.RESULT_OK, breed);

		setup.findViewById(R.id.btn_submit).performClick();
		// Submitting works in the background. peekNextStartedActivity checks for the started
		// intent without consuming it, leaving it for the next line.
		waitFor(() -> shadowOf(setup).peekNextStartedActivity() != null);
		Intent main = shadowOf(setup).getNextStartedActivity();
		assertEquals(DogMainActivity.class.getName(), main.getComponent().getClassName());
		// Reads the profile back from the server under this device's UUID, so the checks cover
		// what was sent and not just what was displayed.
		DogProfileEntity profile = NetworkUtils.getDogProfile(NetworkUtils.getUUID()).data;
		assertEquals("旺财", profile.dogName);
		assertEquals("2020-03-05", profile.dogBirthday);
		// The stored breed must equal the name the picker returned in RESULT_NAME.
		assertEquals(breed.getStringExtra(ChooseTypeActivity.RESULT_NAME), profile.dogBreed);

		DogMainActivity mainActivity = Robolectric.buildActivity(DogMainActivity.class, main).setup().get();
		assertTrue(mainActivity.findViewById(R.id.tabs).isShown());
		assertTrue(((RadioButton) mainActivity.findViewById(R.id.tab_home)).isChecked());

		// A second launch, now that a profile exists, skips setup and lands on the main screen.
		next = startFromLauncher();
		assertEquals(DogMainActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void tabsShowTheirPages() {
		// Built with no intent, the main screen opens on the home tab, so the hospital button is
		// showing. isShown needs every ancestor to be visible.
		DogMainActivity main = Robolectric.buildActivity(DogMainActivity.class).setup().get();
		idle();
		assertTrue(main.findViewById(R.id.btn_hospital).isShown());
		main.findViewById(R.id.tab_fasion).performClick();
		idle();
		assertTrue(main.findViewById(R.id.radio_fasion).isShown());
		// Switching tabs must hide the previous page's views, not just show the new page.
		assertFalse(main.findViewById(R.id.btn_hospital).isShown());
		main.findViewById(R.id.tab_find).performClick();
		idle();
		assertTrue(main.findViewById(R.id.waterfall).isShown());
		main.findViewById(R.id.tab_health).performClick();
		idle();
		assertTrue(main.findViewById(R.id.btn_health_card).isShown());
		assertFalse(main.findViewById(R.id.waterfall).isShown());
	}

	@Test
	public void newCommentsOnMyWorkShowUntilTheirListIsSeen() throws Exception {
		File pic = File.createTempFile("work", ".jpg");
		// Three bytes are enough content for the upload. The assertion below expects createWork to
		// return 0.
		Files.write(pic.toPath(), new byte[] { 1, 2, 3 });
		assertEquals(0, NetworkUtils.createWork(1, "我的新装", pic));
		// Takes the first work on page 1 of this device's works, with a page size of 10.
		long work = NetworkUtils.getDogWorkList(NetworkUtils.getUUID(), 1, 10).data.mItems.get(0).workId;
		// another dog's phone comments on it
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE));
		// Only the comment request runs under a different device id. Clearing it back to null
		// right after returns the rest of the test to the default device.
		phone.setDeviceId("another-dog");
		NetworkUtils.createWorkComment(work, "真帅");
		phone.setDeviceId(null);

		ActivityController<DogMainActivity> controller = Robolectric.buildActivity(DogMainActivity.class).setup();
		final TextView count = (TextView) controller.get().findViewById(R.id.noti_count);
		// The badge appears only after the notification count comes back in the background. It
		// should read 1, for the one comment.
		waitFor(() -> count.isShown());
		assertEquals("1", count.getText().toString());
		count.performClick();
		Intent list = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(NewEventListActivity.class.getName(), list.getComponent().getClassName());
		final DogApp app = (DogApp) controller.get().getApplication();
		Robolectric.buildActivity(NewEventListActivity.class, list).setup();
		// Opening the event list clears the count held app-wide in DogApp. The wait covers that
		// clearing finishing off the main thread.
		waitFor(() -> app.mNotiCount == 0);
		// pause then resume makes the main screen read the count again; at zero the badge hides.
		controller.pause().resume();
		assertFalse(count.isShown());
	}

	@Test
	public void emptyNameIsRefused() {
		// Built with no intent and with no name typed in. Submitting must only toast: no next
		// screen is started and setup does not finish.
		DogSetupActivity setup = Robolectric.buildActivity(DogSetupActivity.class).setup().get();
		setup.findViewById(R.id.btn_submit).performClick();
		assertEquals("名字不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(setup).getNextStartedActivity());
		assertFalse(setup.isFinishing());
	}
}
