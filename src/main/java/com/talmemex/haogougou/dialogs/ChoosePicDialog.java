/*
 * Offers a choice of image source from the pic_from array. Item 0 opens a gallery picker that asks
 * for a 300x300 square crop returned in the result data. Item 1 opens the camera, which writes its
 * image to a "tmp" file in the external cache directory. Results are not handled here: the request
 * is started on the fragment given to setFragment, or on the host activity if none was set. That
 * caller's onActivityResult then gets REQUEST_TYPE_FILE or REQUEST_TYPE_CAMERA. mTitle is not
 * saved in arguments, so a dialog recreated through the no-argument constructor shows no title.
 */
package com.talmemex.haogougou.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import com.talmemex.haogougou.R;
import com.talmemex.haogougou.utils.FileUtils;
import com.talmemex.haogougou.utils.L;

import java.io.File;

@SuppressLint("ValidFragment")
public final class ChoosePicDialog extends DialogFragment {
	public static final int REQUEST_TYPE_CAMERA = 0;
	public static final int REQUEST_TYPE_FILE = 1;
	public static final int REQUEST_TYPE_CROP = 2;
	public static final int REQUEST_TYPE_SPEN = 3000;
	/**
	 * Pixel width and height requested from the picker's crop through outputX and outputY.
	 */
	public static final int ICON_SIZE = 300;
	
	String mTitle;
	
	Fragment mFragment;

	public ChoosePicDialog() {
	}

	public ChoosePicDialog(String title) {
		this.mTitle = title;
	}
	
	/**
	 * Must be called before the user picks an item for the result to go to this fragment rather
	 * than the activity.
	 */
	public void setFragment(Fragment fragment) {
		mFragment = fragment;
	}
	
	
	private void takePicture() {
		// The temporary capture file lives on external storage, so the camera is not launched
		// unless that storage is mounted.
		if (!Environment.getExternalStorageState().equalsIgnoreCase(
				Environment.MEDIA_MOUNTED)) {
			Toast.makeText(getActivity(), "Please insert the memory card.",
					Toast.LENGTH_LONG).show();
		} else {
			// The result handler must read the photo back from this same cache path and file name.
			File tmpFile = new File(
					FileUtils.getExternCacheDirectory(getActivity()), "tmp");
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri uri = Uri.fromFile(tmpFile);
			// With EXTRA_OUTPUT set, the camera writes the full image to the file instead of
			// returning a thumbnail in the result.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			
			if (mFragment == null) { 
				L.d("fragment is null");
				getActivity().startActivityForResult(intent,
						REQUEST_TYPE_CAMERA);
			} else {
				L.d("fragment is not null");
				mFragment.startActivityForResult(intent,
						REQUEST_TYPE_CAMERA);
			}
		}

	}

	protected void doPickPhotoFromGallery() {
		// An ActivityNotFoundException here means no installed app handles GET_CONTENT for images,
		// which is reported with a toast.
		try {
			Intent intent = getPhotoPickIntent();
			if (mFragment == null) { 
				getActivity().startActivityForResult(intent, REQUEST_TYPE_FILE);
			} else {
				mFragment.startActivityForResult(intent, REQUEST_TYPE_FILE);
			}
		} catch (ActivityNotFoundException e) {
			Toast.makeText(getActivity(), "Can't open gallery",
					Toast.LENGTH_LONG).show();
		}
	}

	public Intent getPhotoPickIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		// These crop extras are not part of the platform Intent API. Only picker apps that
		// recognize them crop the image; with return-data set, such apps return the bitmap in the
		// result extras.
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("scale", true);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("outputX", ICON_SIZE);
		intent.putExtra("outputY", ICON_SIZE);
		intent.putExtra("return-data", true);
		return intent;
	}

	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// The title is skipped when mTitle is null or empty.
		if (!TextUtils.isEmpty(mTitle)) {
			builder.setTitle(mTitle);
		}
		builder.setItems(R.array.pic_from, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the tapped index in R.array.pic_from: 0 is the gallery, 1 is the
				// camera, and any other index does nothing.
				switch (which) {
				case 0:
					doPickPhotoFromGallery();
					break;
				case 1:
					takePicture();
					break;
				default:
					break;
				}
			}

		});
		return builder.create();
	}
}
