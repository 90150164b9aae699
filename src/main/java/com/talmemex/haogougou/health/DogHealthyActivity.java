/*
 * Shows the dog-health hub screen, which routes each tile or button tap through one click handler.
 * Most taps open another health screen. The weight button opens a numeric input dialog whose
 * result is written back into the weight label. The status button opens a list dialog that writes
 * the chosen entry straight into this activity's status label.
 */
package com.talmemex.haogougou.health;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talmemex.haogougou.R;
import com.talmemex.haogougou.base.BaseActivity;
import com.talmemex.haogougou.dialogs.InputDialog;

public class DogHealthyActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Shows either the entered weight or the placeholder label; the weight handler and its input
	 * callback both depend on that placeholder text matching exactly.
	 */
	TextView mWeightText;
	/**
	 * Written only by StatusSelectionDialog, which reaches it through the hosting activity.
	 */
	TextView mStatusText;

	@Override
	protected void onCreate(Bundle savedBundleInstance) {
		super.onCreate(savedBundleInstance);
		setContentView(R.layout.activity_dog_health);

		// Only views listed here get this activity as their click listener, so a new button needs
		// its id added here and a case in onClick.
		int[] ids = new int[] { R.id.image_dog_food, R.id.image_dog_exam,
				R.id.image_dog_remind, R.id.image_dog_snack, R.id.btn_status,
				R.id.btn_weight, R.id.btn_dietary, R.id.btn_fat,
				R.id.btn_back,
		};

		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}

		mWeightText = (TextView) findViewById(R.id.text_weight);
		mStatusText = (TextView) findViewById(R.id.text_status);

		ScrollView scrollView = (ScrollView) findViewById(R.id.scroll);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.image_dog_food: {
			Intent dogMainFoodIntent = new Intent(this,
					DogMainFoodActivity.class);
			startActivity(dogMainFoodIntent);
		}
			break;
		case R.id.image_dog_exam: {
			Intent healthCheckIntent = new Intent(this,
					HealthCheckActivity.class);
			startActivity(healthCheckIntent);
		}
			break;
		case R.id.image_dog_remind: {
			Intent remindIntent = new Intent(this, RemindActivity.class);
			startActivity(remindIntent);
		}
			break;
		case R.id.image_dog_snack: {
			Intent snackIntent = new Intent(this, SnackActivity.class);
			startActivity(snackIntent);
		}
			break;
		case R.id.btn_status: {
			StatusSelectionDialog dialog = new StatusSelectionDialog();
			dialog.show(getSupportFragmentManager(),
					StatusSelectionDialog.class.getSimpleName());
		}
			break;
		case R.id.btn_weight: {
			String oldText = mWeightText.getText().toString();
			// The placeholder is swapped for an empty string so the dialog does not open prefilled
			// with the label text.
			if (oldText.equals("输入体重")) {
				oldText = "";
			}

			InputDialog inputDialog = InputDialog.newInputDialog(
					getString(R.string.input_dog_weight), oldText,
					InputType.TYPE_CLASS_NUMBER);
			inputDialog.setOnInputResultListener(new InputDialog.OnInputResultListener() {

				@Override
				public void onInputText(String text) {
					// Empty input puts the placeholder back, so the label never goes blank and the
					// next open again starts with an empty field.
					if(TextUtils.isEmpty(text)){
						mWeightText.setText("输入体重");
					} else {
						mWeightText.setText(text);
					}
				}
			});
			inputDialog.show(getSupportFragmentManager(),
					InputDialog.class.getSimpleName());
		}
			break;
		case R.id.btn_fat: {
			// 肥胖性评估
			Intent fatIntent = new Intent(DogHealthyActivity.this,
					FatActivity.class);
			startActivity(fatIntent);
		}
			break;
		case R.id.btn_dietary: {
			// 日常饮食
			Intent dietaryIntent = new Intent(DogHealthyActivity.this,
					DogDietaryActivity.class);
			startActivity(dietaryIntent);
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Declared static so the fragment manager can recreate it; it casts getActivity() to
	 * DogHealthyActivity, so it works only when shown from this activity.
	 */
	public static final class StatusSelectionDialog extends DialogFragment
			implements DialogInterface.OnClickListener {

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			return new AlertDialog.Builder(getActivity())
					.setItems(R.array.dog_status, this).create();
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {

			// The list comes from the same array resource used in onCreateDialog, so which indexes
			// it directly; tapping the third item gives which = 2, and strs[2] becomes the status
			// text.
			String[] strs = getActivity().getResources().getStringArray(
					R.array.dog_status);

			((DogHealthyActivity) getActivity()).mStatusText
					.setText(strs[which]);
		}
	}
}
