/*
 * Checks the text-input dialog through the store name field on AddStoreActivity. open taps the
 * name row and returns the dialog's EditText; ok presses the dialog's positive button. Between
 * them, each idles the main looper so the dialog and its effects are in place before the next
 * step.
 */
package com.talmemex.haogougou.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.talmemex.haogougou.R;
import com.talmemex.haogougou.home.AddStoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InputDialogTest {

	static EditText open(AddStoreActivity a) {
		a.findViewById(R.id.root_store_name).performClick();
		// Idling lets the dialog show, so the latest AlertDialog is this one.
		shadowOf(Looper.getMainLooper()).idle();
		return (EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.edit);
	}

	static void ok() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The dialog opens on the current text and hands back what is left, even nothing; the form then refuses to submit. */
	@Test
	public void erasedNameIsHandedBackAndRefused() {
		AddStoreActivity a = Robolectric.buildActivity(AddStoreActivity.class).setup().get();
		TextView name = (TextView) a.findViewById(R.id.text_store_name);
		open(a).setText("小狗乐园");
		ok();
		assertEquals("小狗乐园", name.getText().toString());

		EditText edit = open(a);
		// Reopening the dialog starts from the text already shown on the form.
		assertEquals("小狗乐园", edit.getText().toString());
		edit.setText("");
		ok();
		// Even an empty entry is copied back to the form.
		assertEquals("", name.getText().toString());
		a.findViewById(R.id.btn_submit).performClick();
		// Submitting with an empty store name shows a toast and leaves the screen open.
		assertEquals("商家不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}
}
