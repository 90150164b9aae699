/*
 * Drives a launch the way the launcher would: it resolves the package's launcher activity, runs
 * it, follows the intent it starts, and lets that screen settle before reading its views. The view
 * tree is then walked for visible texts and drawn into a PNG.
 */
package com.talmemex.haogougou;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start command, not part of the test run (surefire picks only *Test classes):
 * starts the stand-in server, launches the manifest's launcher activity, goes past the splash,
 * prints the screen that shows with its visible texts and saves a screenshot under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		stubserver.StandInServer.startOnce();
		// A device lists its features; Robolectric's package manager answers null for none.
		FeatureInfo touch = new FeatureInfo();
		touch.name = PackageManager.FEATURE_TOUCHSCREEN;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addSystemAvailableFeature(touch);
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The launcher intent is limited to this package, so resolveActivity returns the
		// manifest's own launcher entry.
		ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(launcher, 0).activityInfo;
		// The intent handed to the activity then names its component, as a real launch would.
		launcher.setClassName(info.packageName, info.name);
		Activity splash = Robolectric.buildActivity(activityClass(info.name), launcher).setup().get();
		// Three seconds of main-looper time run the splash's delayed work. If the splash has
		// started nothing by then, next is null and the test fails.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(splash).getNextStartedActivity();
		Class<? extends Activity> screen = activityClass(next.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(screen, next).setup().get();
		// About two seconds in total, idling the main looper each time, so results posted from
		// background threads reach the screen before it is read.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("Screen: " + screen.getName());
		View root = activity.getWindow().getDecorView();
		printTexts(root);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		File file = new File("target", "start-screen.png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}

	static Class<? extends Activity> activityClass(String name) throws ClassNotFoundException {
		// asSubclass throws ClassCastException when the named class is not an Activity.
		return Class.forName(name).asSubclass(Activity.class);
	}

	static void printTexts(View v) {
		// A hidden view's whole subtree is skipped. Texts print depth first in child order, and
		// empty ones are left out.
		if (!v.isShown()) return;
		if (v instanceof TextView) {
			CharSequence text = ((TextView) v).getText();
			if (text.length() > 0) System.out.println("  " + text);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
		}
	}
}
