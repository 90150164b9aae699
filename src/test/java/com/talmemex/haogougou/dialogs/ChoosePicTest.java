/*
 * Walks the picture picker on the event compose screen along the camera path. A camera feature and
 * a mounted card are declared, and MediaScanner is registered under the MediaStore authority. The
 * test picks the camera item and returns a camera result. It then checks that a crop request
 * follows for the written file. Finally it returns a square bitmap and checks that the screen's
 * image shows that very bitmap.
 */
package com.talmemex.haogougou.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.talmemex.haogougou.R;
import com.talmemex.haogougou.wangevent.ComposeWangEventActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChoosePicTest {

	/**
	 * The device's media scanner: Android hands the camera a content uri for the app's file uri
	 * (targetSdk 19), which it asks the media provider for.
	 */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String authority, String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable("uri", Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		/**
		 * Returning true tells Android the provider loaded successfully.
		 */
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** A camera photo goes on to the crop step, whose square picture the screen then shows. */
	@Test
	public void cameraPhotoIsCroppedAndHandedBack() {
		// a device with a camera and its memory card in, no S Pen
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		// Declares a camera so the picker offers the camera choice.
		FeatureInfo camera0 = new FeatureInfo();
		camera0.name = "android.hardware.camera";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addSystemAvailableFeature(camera0);
		// Routes requests for the MediaStore authority to MediaScanner.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		ComposeWangEventActivity a = Robolectric.buildActivity(ComposeWangEventActivity.class).setup().get();
		a.findViewById(R.id.image_work).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 is the camera choice, as the ACTION_IMAGE_CAPTURE check below confirms.
		shadowOf(dialog).clickOnItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertEquals(ChoosePicDialog.REQUEST_TYPE_CAMERA, camera.requestCode);

		// The camera hands back an empty intent, since the photo is already in the file the screen
		// named. The result is delivered by hand.
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// the photo file the camera was asked to write
		assertEquals("tmp", crop.intent.getData().getLastPathSegment());
		assertEquals(ChoosePicDialog.REQUEST_TYPE_CROP, crop.requestCode);
		// The crop is asked for an output width of ICON_SIZE pixels.
		assertEquals(ChoosePicDialog.ICON_SIZE, crop.intent.getIntExtra("outputX", 0));

		Bitmap square = Bitmap.createBitmap(ChoosePicDialog.ICON_SIZE, ChoosePicDialog.ICON_SIZE, Bitmap.Config.ARGB_8888);
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", square));
		ImageView image = (ImageView) a.findViewById(R.id.image_work);
		// assertSame shows the bitmap from the crop result reaches the ImageView as the same
		// object.
		assertSame(square, ((BitmapDrawable) image.getDrawable()).getBitmap());
	}
}
