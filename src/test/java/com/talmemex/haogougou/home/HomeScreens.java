package com.talmemex.haogougou.home;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.talmemex.haogougou.DogMainActivity;
import com.talmemex.haogougou.network.NetworkUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowView;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StandInServer;

/**
 * What the home, store and event screen tests share: the stand-in server, the user's position and
 * waiting for the screens' background loads (the other screens' tests wait with it too).
 */
public final class HomeScreens {

	/** Near 安康宠物医院 in Beijing. */
	public static final double LAT = 39.914, LNG = 116.403;

	private HomeScreens() {
	}

	/** Starts the server and puts the device at the given place, as its location provider would. */
	public static void setUp(double lat, double lng) {
		StandInServer.startOnce();
		place(lat, lng);
		// the app tells the server where the user is on its first fix, once a process
		NetworkUtils.uploadPosition(lat, lng);
	}

	/** A fix at the given place from the device's GPS, as its location provider would report it. */
	public static void place(double lat, double lng) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).simulateLocation(l);
		// Lets the location listeners posted to the main looper run before the caller goes on.
		idle();
	}

	/** The main screen with the given tab (R.id.tab_*) picked: the tab's fragment, kept under the tab's id. */
	public static Fragment mainTab(int tab) {
		// the home tab's love icon pulses without end; Robolectric's own animation runner would not stop
		ShadowView.setUseRealViewAnimations(true);
		DogMainActivity main = Robolectric.buildActivity(DogMainActivity.class).setup().get();
		main.findViewById(tab).performClick();
		idle();
		return main.getSupportFragmentManager().findFragmentByTag(String.valueOf(tab));
	}

	/** Runs what is due, letting the clock on a frame for layout passes (they hold back posts). */
	public static void idle() {
		// idleFor moves the paused clock on 20 ms and runs what falls due, so delayed posts run as
		// well.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	/** Runs the main looper until the condition holds (background loads post their results). */
	public static void waitFor(Callable<Boolean> condition) {
		// a busy machine may take long, so the limit is wall time
		long end = System.currentTimeMillis() + 60000;
		try {
			// Each pass moves the looper clock 20 ms and then sleeps 20 ms, so background threads
			// get real time to finish.
			while (System.currentTimeMillis() < end) {
				idle();
				if (condition.call()) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			// An exception from the condition fails at once rather than being retried, so
			// conditions must null-check rows not yet shown.
			throw new AssertionError(e);
		}
		// Reached only after 60 seconds with the condition never true.
		fail("timed out waiting");
	}
}
