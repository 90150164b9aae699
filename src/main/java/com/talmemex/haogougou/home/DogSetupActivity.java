/*
 * Lets the user edit a dog's profile (nickname, gender, birthday, breed and portrait) and submit
 * it. onCreate fills the fields from the "good_doggy" preferences and from the portrait file given
 * by FileUtils. Each click opens a dialog or activity, and its result lands back in the m* fields
 * and their TextViews. New pictures arrive through onActivityResult, on S Pen devices by way of
 * the editor, and are written as JPEG into that same portrait file. onSubmit checks the required
 * fields; SubmitTask then sends profile and portrait in the background and saves the fields to
 * preferences only on success.
 */
package com.talmemex.haogougou.home;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmemex.haogougou.DogMainActivity;
import com.talmemex.haogougou.R;
import com.talmemex.haogougou.base.BaseActivity;
import com.talmemex.haogougou.dialogs.ChoosePicDialog;
import com.talmemex.haogougou.dialogs.ChoosePicUtils;
import com.talmemex.haogougou.dialogs.DoggyDatePickerDialog;
import com.talmemex.haogougou.dialogs.InputDialog;
import com.talmemex.haogougou.network.NetworkUtils;
import com.talmemex.haogougou.network.data.HttpResult;
import com.talmemex.haogougou.spen.SpenImageEditorActivity;
import com.talmemex.haogougou.spen.SpenUtils;
import com.talmemex.haogougou.utils.FileUtils;
import com.talmemex.haogougou.utils.LoadingTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class DogSetupActivity extends  BaseActivity implements
		View.OnClickListener {
	
	/**
	 * Intent extra. When true, cancel shows a skip image, and both skip and a successful submit
	 * start DogMainActivity before this screen finishes.
	 */
	public static final String PARAM_GOTO_MAIN = "PARAM_GOTO_MAIN";
	/**
	 * Request code for ChooseTypeActivity, handled in the same onActivityResult switch as
	 * ChoosePicDialog's request codes.
	 */
	final static int REQUEST_CHOOSE_TYPE = 1000;
	private TextView mNickNameText;
	private TextView mBirthdayText;
	private TextView mGenderText;
	private TextView mTypeText;
	
	/**
	 * Portrait file from FileUtils.getPortraitFile. It is loaded in onCreate, overwritten whenever
	 * a new picture arrives, and uploaded by SubmitTask if it exists.
	 */
	File mPortraitFile;
	
	boolean mGotoMain;
	
	String mName;
	/**
	 * Stored sex code: 1 stands for the first entry of mGenders (male) and 0 for the second
	 * (female). See setGender and the mapping in onCreate.
	 */
	int mSex;
	String mBirthday;
	String mBreedName;
	/**
	 * Breed id from ChooseTypeActivity. It is 0 when nothing is stored or the result carries no
	 * id.
	 */
	int mBreedId;
	
	private ImageView mPortraitImage;
	
	/**
	 * Display names indexed by dialog position: 0 is male, 1 is female. GenderChooseDialog reads
	 * this array directly.
	 */
	String [] mGenders;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_setup_dog);
		
		mGotoMain = getIntent().getBooleanExtra(PARAM_GOTO_MAIN, false);
		mPortraitImage=(ImageView)findViewById(R.id.image_portrait);
		mPortraitImage.setOnClickListener(this);
		
		mNickNameText=(TextView)findViewById(R.id.edit_nick_name);
		mNickNameText.setOnClickListener(this);
		
		mBirthdayText=(TextView)findViewById(R.id.text_birthday);
		mBirthdayText.setOnClickListener(this);
		
		
		mGenderText=(TextView)findViewById(R.id.text_gender);
		mGenderText.setOnClickListener(this);
		
		mTypeText=(TextView)findViewById(R.id.text_dog_type);
		mTypeText.setOnClickListener(this);
		
		mGenders = new String[]{
				getString(R.string.male), getString(R.string.female)
		};
		
		findViewById(R.id.btn_submit).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		
		if(mGotoMain) {
			ImageView cancelButton = (ImageView)findViewById(R.id.btn_cancel);
			cancelButton.setImageResource(R.drawable.selector_skip);
		}
		
		// Reads the values written by savePreferences. With no saved profile, name, birthday and
		// breed stay null, so their views are empty, and the sex defaults to 1, shown as male.
		SharedPreferences sp = getSharedPreferences("good_doggy", MODE_PRIVATE);
		mName = sp.getString("dog_name", null);
		mNickNameText.setText(mName);
		mSex = sp.getInt("dog_sex", 1);
		// Maps the stored code to a display index. For example, mSex 0 gives index 1 (female), and
		// 1 or any other value gives index 0 (male).
		mGenderText.setText(mGenders[mSex == 0 ? 1 : 0]);
		mBirthday = sp.getString("dog_birthday", null);
		mBirthdayText.setText(mBirthday);
		mBreedName = sp.getString("dog_type_name", null);
		mTypeText.setText(mBreedName);
		mBreedId = sp.getInt("dog_type_id",0 );
		mPortraitFile = FileUtils.getPortraitFile(this);
		// A missing portrait file raises FileNotFoundException, which is an IOException, so the
		// layout's own image stays.
		try {
			FileInputStream in = new FileInputStream(mPortraitFile);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			mPortraitImage.setImageBitmap(bitmap);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_submit:
			onSubmit();
			break;
		case R.id.edit_nick_name:
			setupNickName();
			break;
		case R.id.text_gender:
			setupGender();
			break;
		case R.id.text_dog_type:
			setupDogType();
			break;
		case R.id.image_portrait:
			setupPortrait();
			break;
		case R.id.text_birthday:
			setupBirthday();
			break;
		case R.id.btn_cancel:
			// In goto-main mode skipping still leads to DogMainActivity. Otherwise cancel just
			// closes the screen, and nothing edited here is saved.
			if(mGotoMain) {
				Intent i = new Intent(this, DogMainActivity.class);
				startActivity(i);
			}
			finish();
			break;
		}
	}
	
	private void setupDogType() {
		// The chosen breed comes back under REQUEST_CHOOSE_TYPE in onActivityResult.
		Intent i = new Intent(this, ChooseTypeActivity.class);
		startActivityForResult(i, REQUEST_CHOOSE_TYPE);
	}

	private void setupNickName() {
		// The nickname only updates mName and the view. Nothing is stored until a submit succeeds.
		InputDialog dialog = InputDialog.newInputDialog( getString(R.string.input_nick_name));
		dialog.setOnInputResultListener(new InputDialog.OnInputResultListener() {
			
			@Override
			public void onInputText(String result) {
				mName = result;
				mNickNameText.setText(result);
			}
		});
		dialog.show(getSupportFragmentManager(), InputDialog.class.getSimpleName());
	}

	private void setupBirthday() {
		DoggyDatePickerDialog picker = new DoggyDatePickerDialog();
		picker.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
					// monthOfYear is zero-based, so 1 is added. Parts are zero-padded, as the
					// server's dates: monthOfYear 0 and dayOfMonth 5 give "<year>-01-05".
					mBirthdayText.setText(new StringBuilder(String.valueOf(year)).append("-")
							.append(monthOfYear < 9 ? "0" : "").append(monthOfYear + 1).append("-")
							.append(dayOfMonth < 10 ? "0" : "").append(dayOfMonth));
					// mBirthday keeps exactly the text shown, so onSubmit's empty check and the
					// upload both use the formatted date.
					mBirthday=mBirthdayText.getText().toString();
			}
		});
		picker.show(getSupportFragmentManager(), DoggyDatePickerDialog.class.getSimpleName());
	}

	private void setupGender() {
		GenderChooseDialog dialog = new GenderChooseDialog();
		dialog.show(getSupportFragmentManager(), GenderChooseDialog.class.getSimpleName());
	}

	private void setupPortrait() {
		ChoosePicDialog dialog = new ChoosePicDialog();
		dialog.show(getSupportFragmentManager(), ChoosePicDialog.class.getSimpleName());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed result is ignored, so the current fields and portrait stay as they
		// were.
		if(resultCode != RESULT_OK) return;
		switch (requestCode) {
		// The camera's photo goes on to the crop step in ChoosePicUtils. A gallery pick and a crop
		// carry the resulting Bitmap in the "data" extra.
		case ChoosePicDialog.REQUEST_TYPE_CAMERA:
			ChoosePicUtils.doCropPhoto(this);
			break;
		case ChoosePicDialog.REQUEST_TYPE_FILE:
		case ChoosePicDialog.REQUEST_TYPE_CROP: {
			// On S Pen devices the photo first goes through SpenImageEditorActivity, which comes
			// back under REQUEST_TYPE_SPEN. Elsewhere it is shown and saved at once.
			if(SpenUtils.isSPenSupported(getApplicationContext()) ) {
				Bitmap photo = (Bitmap) data.getParcelableExtra("data");
				Intent i = new Intent(this, SpenImageEditorActivity.class);
				i.putExtra("data", photo);
				startActivityForResult(i, ChoosePicDialog.REQUEST_TYPE_SPEN);
			} else {
				// The picture is shown as is and written at JPEG quality 100, replacing the
				// previous portrait file. A write failure is only logged.
				Bitmap photo = (Bitmap) data.getParcelableExtra("data");
				mPortraitImage.setImageBitmap(photo);
				try {
					FileOutputStream out = new FileOutputStream(mPortraitFile);
					photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			break;
			}
		case ChoosePicDialog.REQUEST_TYPE_SPEN: {
			// Result of the S Pen editor, shown and saved the same way as in the branch without S
			// Pen.
			Bitmap photo = (Bitmap) data.getParcelableExtra("data");
			mPortraitImage.setImageBitmap(photo);
			try {
				FileOutputStream out = new FileOutputStream(mPortraitFile);
				photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		}
		case REQUEST_CHOOSE_TYPE:
			// RESULT_ID falls back to 0 when absent. Only the name is checked by onSubmit.
			mBreedId=data.getIntExtra("RESULT_ID", 0);
			mBreedName = data.getStringExtra("RESULT_NAME");
			mTypeText.setText(mBreedName);
			break;
		}
		
	}

	/**
	 * As a static nested DialogFragment, the fragment manager can re-create it. It reaches the
	 * fields by casting its host, so it works only when shown by DogSetupActivity.
	 */
	public static class GenderChooseDialog extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			// which is the tapped item's index into mGenders.
			builder.setItems(((DogSetupActivity)getActivity()).mGenders, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					((DogSetupActivity)getActivity()).setGender(which);
				}
			});
			return builder.create();
		}
	}

	/**
	 * Inverse of the mapping in onCreate: index 0 (male) stores 1 and index 1 (female) stores 0,
	 * so saving and reloading shows the same entry.
	 */
	final void setGender(int index) {
		mGenderText.setText(mGenders[index]);
		mSex = index == 1 ? 0 : 1;
	}
	
	private void onSubmit() {
		// Name, birthday and breed name are checked in that order, and the first empty one shows a
		// toast and stops. The sex always has a value, and the portrait is optional.
		if(TextUtils.isEmpty(mName)) {
			Toast.makeText(this, "名字不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(mBirthday)){
			Toast.makeText(this, "生日不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(mBreedName)){
			Toast.makeText(this, "品种不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		SubmitTask task = new SubmitTask(this);
		task.execute();
	}
	
	private void savePreferences() {
		SharedPreferences sp = this.getSharedPreferences("good_doggy", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("dog_name", mName);
		editor.putInt("dog_sex", mSex);
		editor.putString("dog_birthday", mBirthday);
		editor.putString("dog_type_name", mBreedName);
		editor.putInt("dog_type_id", mBreedId);
		// commit writes synchronously, so the values are stored before SubmitTask finishes the
		// activity.
		editor.commit();
		
	}
	
	/**
	 * Runs through LoadingTask and reads the activity's fields directly, taking whatever values
	 * they hold when doInBackground runs.
	 */
	final class SubmitTask extends LoadingTask<Void, HttpResult.StringResult> {
		public SubmitTask(Context context) {
			super(context);
		}
		@Override
		protected HttpResult.StringResult doInBackground(Void... params) {
			HttpResult.StringResult result = NetworkUtils.updateProfile(mName, mSex, mBirthday, mBreedId);
			// The portrait upload runs after the profile update whatever its outcome. Only the
			// profile update's result goes on to onPostExecute.
			if(mPortraitFile.exists()) {
				NetworkUtils.setupDogPortrait(mPortraitFile);
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(HttpResult.StringResult result) {
			super.onPostExecute(result);
			// On failure nothing is saved and the screen stays open, so the user can submit again.
			if(HttpResult.isFailed(result)) {
				Toast.makeText(getApplicationContext(), R.string.network_failed, Toast.LENGTH_SHORT).show();
			} else {
				// Preferences are written only after the server accepted the profile, so the
				// stored values match what was sent.
				savePreferences();
				Toast.makeText(getApplicationContext(), "提交成功", Toast.LENGTH_SHORT).show();
				finish();
				if(mGotoMain) {
					Intent i = new Intent(DogSetupActivity.this, DogMainActivity.class);
					startActivity(i);
				}
			}
			
		}
		
	}
	
}
