package com.talmemex.haogougou.fasion;

import com.talmemex.haogougou.home.HomeScreens;

/** Lets the screens' loading threads run and their results reach the main looper. */
final class Wait {

	/** For what must not change: gives the threads time, then idles. */
	static void settle() {
		// Ten pauses of 20 ms give background threads about 200 ms, idling the main looper after
		// each.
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
		HomeScreens.idle();
	}
}
