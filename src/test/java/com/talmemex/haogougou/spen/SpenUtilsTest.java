/*
 * Checks how SpenUtils.isSPenSupported decides pen support: from a declared system feature, or
 * else from the manufacturer and model set on the shadowed Build. Features added to the shadowed
 * package manager stay for the rest of a test, so each test declares them in the order its checks
 * need.
 */
package com.talmemex.haogougou.spen;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.FeatureInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class SpenUtilsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private void declareFeature(String name) {
		FeatureInfo feature = new FeatureInfo();
		feature.name = name;
		shadowOf(context.getPackageManager()).addSystemAvailableFeature(feature);
	}

	private boolean supported(String manufacturer, String model) {
		ShadowBuild.setManufacturer(manufacturer);
		ShadowBuild.setModel(model);
		return SpenUtils.isSPenSupported(context);
	}

	@Test
	public void sPenFromTheDeclaredFeature() {
		declareFeature("android.hardware.touchscreen");
		// With only the touchscreen feature, an ordinary model is refused until the pen feature is
		// added.
		assertFalse(supported("samsung", "SM-G900"));
		declareFeature("com.sec.feature.spen_usp");
		assertTrue(supported("samsung", "SM-G900"));
	}

	@Test
	public void sPenFromTheDeviceModel() {
		declareFeature("android.hardware.touchscreen");
		// gt-n7100 passes even with manufacturer "unknown". GT-I9220 passes with one maker and
		// fails with "other", so for some models the manufacturer counts too. Letter case does not
		// matter, and "SCH-i9228x" shows that a trailing suffix is accepted.
		assertTrue(supported("unknown", "gt-n7100"));
		assertTrue(supported("SAMSUNG", "GT-I9220"));
		assertTrue(supported("samsung", "SCH-i9228x"));
		assertFalse(supported("other", "GT-I9220"));
		assertFalse(supported("samsung", "GT-I9300"));
	}
}
