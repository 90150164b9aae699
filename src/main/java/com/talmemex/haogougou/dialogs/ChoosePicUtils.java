package com.talmemex.haogougou.dialogs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.talmemex.haogougou.utils.FileUtils;

import java.io.File;

/**
 * The crop step after ChoosePicDialog's camera capture (request code REQUEST_TYPE_CAMERA).
 */
public class ChoosePicUtils {

	/**
	 * Crops the photo that the camera wrote to the "tmp" file of the external cache directory to
	 * the same square as a gallery pick. The bitmap comes back to the activity's onActivityResult
	 * under REQUEST_TYPE_CROP, in the "data" extra.
	 */
	public static void doCropPhoto(Activity activity) {
		File tmpFile = new File(FileUtils.getExternCacheDirectory(activity), "tmp");
		Intent intent = new Intent("com.android.camera.action.CROP");
		// This must be the same file that ChoosePicDialog gave the camera as its output.
		intent.setDataAndType(Uri.fromFile(tmpFile), "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("scale", true);
		intent.putExtra("noFaceDetection", true);
		// Both sides are ICON_SIZE and the aspect is 1:1, so the crop is square.
		intent.putExtra("outputX", ChoosePicDialog.ICON_SIZE);
		intent.putExtra("outputY", ChoosePicDialog.ICON_SIZE);
		// The bitmap comes back inline in the result intent rather than as a file.
		intent.putExtra("return-data", true);
		try {
			activity.startActivityForResult(intent, ChoosePicDialog.REQUEST_TYPE_CROP);
		} catch (ActivityNotFoundException e) {
			// Without a crop app the photo stays uncropped and onActivityResult gets nothing for
			// REQUEST_TYPE_CROP.
			Toast.makeText(activity, "Can't crop the photo", Toast.LENGTH_LONG).show();
		}
	}
}
