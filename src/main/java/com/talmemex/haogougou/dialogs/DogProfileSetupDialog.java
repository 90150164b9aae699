/*
 * Confirmation dialog asking the user to set up the dog profile card first. The positive button
 * opens DogSetupActivity; the negative button has no listener and only dismisses the dialog.
 */
package com.talmemex.haogougou.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.talmemex.haogougou.home.DogSetupActivity;

public class DogProfileSetupDialog extends DialogFragment implements
		DialogInterface.OnClickListener {

	public static DogProfileSetupDialog newDogProfileSetupDialog() {
		// A bare instance with no arguments, because the dialog needs no state.
		return new DogProfileSetupDialog();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("请先设置狗狗名片，去设置");
		builder.setPositiveButton("确定", this);
		builder.setNegativeButton("取消", null);
		return builder.create();
	}

	/**
	 * Registered only for the positive button, so which needs no check.
	 */
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(getActivity(), DogSetupActivity.class);
		startActivity(intent);
	}

}
