package com.talmemex.haogougou.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.talmemex.haogougou.R;

/**
 * Asks for one line of text under a title. OK hands the text, which may be empty, to the listener;
 * callers decide what an empty text means. The listener is kept in a field, so it is lost if the
 * system recreates the dialog.
 */
public class InputDialog extends DialogFragment {

	public interface OnInputResultListener {
		void onInputText(String result);
	}

	OnInputResultListener mListener;

	public static InputDialog newInputDialog(String title) {
		return newInputDialog(title, "");
	}

	/**
	 * An empty text leaves the field blank. inputType takes InputType flags, and the shorter
	 * factories use TYPE_CLASS_TEXT for plain text.
	 */
	public static InputDialog newInputDialog(String title, String text) {
		return newInputDialog(title, text, InputType.TYPE_CLASS_TEXT);
	}

	public static InputDialog newInputDialog(String title, String text, int inputType) {
		InputDialog dialog = new InputDialog();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("text", text);
		args.putInt("input_type", inputType);
		dialog.setArguments(args);
		return dialog;
	}

	public void setOnInputResultListener(OnInputResultListener listener) {
		mListener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_input, null);
		final EditText edit = (EditText) view.findViewById(R.id.edit);
		// Every factory stores input_type, so the field always gets the caller's type rather than
		// getInt's default of 0.
		edit.setInputType(args.getInt("input_type"));
		String text = args.getString("text");
		// Puts the cursor after the given text, so typing adds to it instead of starting in front
		// of it.
		if (text != null) {
			edit.setText(text);
			edit.setSelection(text.length());
		}
		return new AlertDialog.Builder(getActivity())
				.setTitle(args.getString("title"))
				.setView(view)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// With no listener set, OK only closes the dialog.
						if (mListener != null) {
							mListener.onInputText(edit.getText().toString());
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.create();
	}
}
