/*
 * Collects a new snack's name, five usage ticks and a like choice, and submits them. OK checks
 * that the name is not empty, then runs CreateSnackTask. The task reads the widgets and sends them
 * to NetworkUtils.createSnack with a fixed status, weight and age. On success the screen returns
 * RESULT_OK and closes; on failure it shows a toast and stays open so the user can retry.
 */
package com.talmemex.haogougou.health;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.talmemex.haogougou.R;
import com.talmemex.haogougou.base.BaseActivity;
import com.talmemex.haogougou.network.NetworkUtils;
import com.talmemex.haogougou.network.data.HttpResult;
import com.talmemex.haogougou.network.data.HttpResult.StringResult;
import com.talmemex.haogougou.utils.LoadingTask;
import com.talmemex.haogougou.widgets.CheckedTextView;

public class ShowSnackActivity extends BaseActivity implements OnClickListener {
	
	CheckedTextView[] mUsageCheckedText;
	EditText mSnackEdit;
	
	RadioGroup mRadio;
	
	@Override
	protected void onCreate(Bundle savedBundleInstance) {
		super.onCreate(savedBundleInstance);
		setContentView(R.layout.activity_show_snack);
		
		int[] checkedIds = new int[] {R.id.check_meirong, R.id.check_stomach, R.id.check_bugai, R.id.check_kouqiang, R.id.check_other};
		// Array order follows checkedIds and is the order of the five usage flags passed to
		// createSnack.
		mUsageCheckedText = new CheckedTextView[5];

		for(int i = 0; i < checkedIds.length; i++) {
			mUsageCheckedText[i] = (CheckedTextView) findViewById(checkedIds[i]);
		}
		
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		
		mSnackEdit = (EditText) findViewById(R.id.edit_name);
		mRadio = (RadioGroup) findViewById(R.id.radio_group_like);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_ok:
			createSnack();
			break;
		}
	}

	private void createSnack() {
		String snack = mSnackEdit.getText().toString();
		// An empty name only shows a hint, and no request is sent.
		if(TextUtils.isEmpty(snack)) {
			Toast.makeText(this, "请输入零食名称", Toast.LENGTH_SHORT).show();
		} else {
			CreateSnackTask task = new CreateSnackTask(this);
			task.execute(snack);
		}
	}
	
	/**
	 * Turns a checkbox state into the 0/1 flag that the request takes.
	 */
	static int bool2int(boolean input) {
		return input ? 1 : 0;
	}

	final class CreateSnackTask extends LoadingTask<String, StringResult> {

		public CreateSnackTask(Context context) {
			super(context);
		}

		@Override
		protected StringResult doInBackground(String... params) {
			// Weight, age and status are fixed values and are not read from the screen.
			int dogWeight = 1;
			int dogAge = 1;
			String dogStatus = "正常";
			
			// isLove is 1 only when radio_like is checked; no selection or any other choice sends
			// 0.
			int isLove = 0;
			if(mRadio.getCheckedRadioButtonId() == R.id.radio_like) {
				isLove = 1;
			}
			return NetworkUtils.createSnack(params[0], isLove, bool2int(mUsageCheckedText[0].isChecked()), bool2int(mUsageCheckedText[1].isChecked()), bool2int(mUsageCheckedText[2].isChecked()), bool2int(mUsageCheckedText[3].isChecked()), bool2int(mUsageCheckedText[4].isChecked()), dogStatus, dogWeight, dogAge);
		}

		@Override
		protected void onPostExecute(StringResult result) {
			super.onPostExecute(result);
			if(HttpResult.isFailed(result)) {
				Toast.makeText(getApplicationContext(), R.string.network_failed, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), "提交成功", Toast.LENGTH_SHORT).show();
				// RESULT_OK tells the calling screen that a snack was created.
				setResult(Activity.RESULT_OK);
				finish();
			}
		}
		
	}
}
