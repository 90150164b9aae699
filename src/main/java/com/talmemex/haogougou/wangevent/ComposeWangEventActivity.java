/*
 * Lets the user compose a new "wang" post from text and an optional picture. Tapping the picture
 * opens ChoosePicDialog, and its results come back through onActivityResult: a camera shot is
 * cropped first, and a picked or cropped picture goes through the S Pen editor when the device
 * supports it. The OK button starts CreateWangTask, which writes any picture to a JPEG file and
 * uploads it with the text. A result of 0 closes the screen with RESULT_OK.
 */
package com.talmemex.haogougou.wangevent;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.talmemex.haogougou.R;
import com.talmemex.haogougou.dialogs.ChoosePicDialog;
import com.talmemex.haogougou.dialogs.ChoosePicUtils;
import com.talmemex.haogougou.network.NetworkUtils;
import com.talmemex.haogougou.spen.SpenImageEditorActivity;
import com.talmemex.haogougou.spen.SpenUtils;
import com.talmemex.haogougou.utils.LoadingTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ComposeWangEventActivity extends FragmentActivity implements
		android.view.View.OnClickListener {

	ImageView mPictureImage;
	EditText mContentEdit;

	/**
	 * The picture finally chosen. null means the post is sent with text only.
	 */
	Bitmap mBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_compose_wangevent);
		mPictureImage = (ImageView) findViewById(R.id.image_work);
		mPictureImage.setOnClickListener(this);
		mContentEdit = (EditText) findViewById(R.id.edit_description);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_work:
			choosePicture();
			break;
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_ok:
			// Text-only and picture-only posts are both allowed. Only an empty text box with no
			// picture is refused.
			if (mBitmap==null && TextUtils.isEmpty(mContentEdit.getText())) {
				Toast.makeText(this, "图片和文字都为空，发布汪心事失败。", Toast.LENGTH_SHORT).show();
			} else {
				new CreateWangTask(this).execute();
			}
			break;
		default:
			break;
		}
	}

	private void choosePicture() {
		ChoosePicDialog dialog = new ChoosePicDialog();
		dialog.show(getSupportFragmentManager(), ChoosePicDialog.class
				.getSimpleName());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored, so any earlier picture is kept.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// A taken photo is sent on to cropping before it is used.
			case ChoosePicDialog.REQUEST_TYPE_CAMERA:
				ChoosePicUtils.doCropPhoto(this);
				break;
			case ChoosePicDialog.REQUEST_TYPE_FILE:
			// A picked or cropped picture falls through to REQUEST_TYPE_SPEN when S Pen is not
			// supported, so the bitmap is used directly; otherwise it is sent to the editor first,
			// which returns with REQUEST_TYPE_SPEN.
			case ChoosePicDialog.REQUEST_TYPE_CROP:
				if (SpenUtils.isSPenSupported(getApplicationContext())) {
					// The bitmap itself travels to the editor inside the intent extras.
					Bitmap bitmap = data.getParcelableExtra("data");
					Intent intent = new Intent(this, SpenImageEditorActivity.class);
					intent.putExtra("data", bitmap);
					startActivityForResult(intent, ChoosePicDialog.REQUEST_TYPE_SPEN);
					break;
				}
			case ChoosePicDialog.REQUEST_TYPE_SPEN:
				// All three sources put their bitmap under the same "data" key, so one branch
				// serves them all.
				Bitmap bitmap = data.getParcelableExtra("data");
				mPictureImage.setImageBitmap(bitmap);
				mBitmap = bitmap;
				break;
			}
		}
	}
	
	class CreateWangTask extends LoadingTask<Void, Integer> {

		public CreateWangTask(Context context) {
			super(context);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// tmp stays null when there is no picture or when writing the file fails, and the
			// upload then goes ahead with text only.
			File tmp = null;
			if (mBitmap != null) {
				try {
					// The same file name is written over on every post. JPEG quality 100 keeps the
					// most detail.
					tmp = new File(Environment.getExternalStorageDirectory(), "tmp.jpg");
					FileOutputStream out = new FileOutputStream(tmp);
					mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
					tmp=null;
				}
			}
			// Returns the status code from the network layer. onPostExecute takes 0 as success.
			return NetworkUtils.createWangWork(mContentEdit.getText().toString(), tmp);
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Any code other than 0 shows the network-failure toast and leaves the screen open, so
			// the user can try again.
			if (result==0) {
				setResult(RESULT_OK);
				finish();
			} else {
				Toast.makeText(getApplicationContext(),
						R.string.network_failed, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
