package com.talmemex.haogougou.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.Calendar;

/**
 * A date picker opening on today. The chosen date goes to the listener set before show; the
 * listener is kept in a field, so it is lost if the system recreates the dialog.
 */
public class DoggyDatePickerDialog extends DialogFragment {

	DatePickerDialog.OnDateSetListener mListener;

	public void setOnDateSetListener(DatePickerDialog.OnDateSetListener listener) {
		mListener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Calendar.MONTH counts from 0 for January, as DatePickerDialog expects, so it passes
		// through unchanged.
		Calendar c = Calendar.getInstance();
		return new DatePickerDialog(getActivity(), mListener, c.get(Calendar.YEAR),
				c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}
}
