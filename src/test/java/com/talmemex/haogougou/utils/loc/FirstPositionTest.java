/*
 * Checks that DoggyLocationListener uploads only the first fix of a process. After its flag is
 * reset, the first place reaches StandInServer under the app's UUID. A second place updates the
 * app's stored latitude but not the position the server holds.
 */
package com.talmemex.haogougou.utils.loc;

import static com.talmemex.haogougou.home.HomeScreens.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.talmemex.haogougou.DogApp;
import com.talmemex.haogougou.home.HomeScreens;
import com.talmemex.haogougou.network.NetworkUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Held;
import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FirstPositionTest {

	@Test
	public void theAppSendsItsFirstFixOnly() throws InterruptedException {
		StandInServer.startOnce();
		// a new process: the listener has sent nothing yet
		DoggyLocationListener.sFirstUpload = true;
		String uuid = NetworkUtils.getUUID();
		HomeScreens.place(39.95, 116.35);
		// Held reports a position for this UUID only once the upload has arrived.
		waitFor(() -> Held.position(uuid) != null);
		assertArrayEquals(new double[] { 39.95, 116.35 }, Held.position(uuid), 1e-9);

		HomeScreens.place(31.23, 121.47);
		DogApp app = (DogApp) RuntimeEnvironment.getApplication();
		// The app did take the second fix, so its absence on the server below is not because the
		// fix was missed.
		assertEquals(31.23, app.getLatitude(), 1e-9);
		// The one-second pause gives any second upload time to arrive before the held position is
		// checked.
		Thread.sleep(1000);
		assertArrayEquals(new double[] { 39.95, 116.35 }, Held.position(uuid), 1e-9);
	}
}
