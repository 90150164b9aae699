package com.talmemex.haogougou.fasion;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Lets the screens' loading threads run and their results reach the main looper. */
final class Wait {

	static void until(BooleanSupplier done) {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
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
		shadowOf(Looper.getMainLooper()).idle();
	}
}
