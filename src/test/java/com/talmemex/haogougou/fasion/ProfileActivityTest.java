/*
 * Tests ProfileActivity, which is opened by a dog's uuid. open() waits until the name text is
 * filled, and star() compares the star icon by the resource id its drawable was created from. One
 * test views the dog "dog-huahua" as a guest: it stars the profile, checks the server's
 * isCollected flag, then reopens the profile to see the star and the visit. The other opens the
 * device's own uuid from NetworkUtils.getUUID() to get the owner's view.
 */
package com.talmemex.haogougou.fasion;

import static com.talmemex.haogougou.home.HomeScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.talmemex.haogougou.R;
import com.talmemex.haogougou.network.NetworkUtils;
import com.talmemex.haogougou.settings.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StandInServer;

/** A dog's profile: guest view with a star against the owner's view, told apart by uuid. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

	@Before
	public void setUp() {
		StandInServer.startOnce();
	}

	static ProfileActivity open(String uuid) {
		Intent intent = new Intent().putExtra(ProfileActivity.PARAM_DOG_UUID, uuid);
		final ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
		// The name text is the sign that the profile has loaded, so tests never read a half-filled
		// screen.
		waitFor(() -> profile.mTextName.getText().length() > 0);
		return profile;
	}

	static int star(ProfileActivity profile) {
		return shadowOf(profile.mStarImage.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void aGuestStarsAnotherDogAndIsListedAsItsGuest() {
		final ProfileActivity profile = open("dog-huahua");
		assertEquals("花花", profile.mTextName.getText().toString());
		assertEquals(View.GONE, profile.findViewById(R.id.btn_settings).getVisibility());
		assertEquals(R.drawable.profile_love, star(profile));

		profile.mStarImage.performClick();
		waitFor(() -> star(profile) == R.drawable.profile_love_a);
		// The star must be saved on the server, not just drawn.
		assertTrue(NetworkUtils.getDogProfile("dog-huahua").data.isCollected);

		// opened again: still starred, and the visit shows in the guest row
		ProfileActivity again = open("dog-huahua");
		assertEquals(R.drawable.profile_love_a, star(again));
		// The first child of the guest row holds this device's visit, and its tag carries the
		// visitor's uuid.
		View guest = ((ViewGroup) again.findViewById(R.id.root_images)).getChildAt(0);
		assertEquals(View.VISIBLE, guest.getVisibility());
		assertEquals(NetworkUtils.getUUID(), guest.getTag());
	}

	@Test
	public void theOwnerSeesSettingsAndAFilledStarThatDoesNothing() {
		// The own dog is given a name first, since open() waits until the name text is non-empty.
		NetworkUtils.updateProfile("小白", 1, "2013-05-01", 1);
		ProfileActivity profile = open(NetworkUtils.getUUID());
		assertEquals(R.drawable.profile_love_a, star(profile));
		// The owner's star has no click listener at all, not just one that ignores taps.
		assertFalse(profile.mStarImage.hasOnClickListeners());
		profile.findViewById(R.id.btn_settings).performClick();
		assertEquals(SettingsActivity.class.getName(),
				shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
	}
}
