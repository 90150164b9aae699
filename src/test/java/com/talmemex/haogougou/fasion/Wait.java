package com.talmemex.haogougou.fasion;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Lets the screens' loading threads run and their results reach the main looper. */
final class Wait {

	static void until(BooleanSupplier done) {
		// a busy machine may take long, so the limit is wall time
		long end = System.currentTimeMillis() + 60000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			pause();
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	/** For what must not change: gives the threads time, then idles. */
	static void settle() {
		for (int i = 0; i < 10; i++) {
			pause();
		}
	}

	static void pause() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		// the clock moves on too, so that layout passes (frames) run
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}
}
