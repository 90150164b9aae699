/*
 * Keeps a checked flag that taps toggle and feeds it into the drawable state, so a state-list
 * picture can follow it. Real changes are reported to a single listener.
 */
package com.talmemex.haogougou.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

/**
 * An image switch: a tap flips it and tells the listener; its picture follows state_checked.
 * setCheckedState sets the state without telling the listener.
 */
public class CheckedImageView extends ImageView implements Checkable {

	public interface OnCheckedChangeListener {
		void onCheckedChanged(CheckedImageView button, boolean checked);
	}

	private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

	boolean mChecked;
	OnCheckedChangeListener mListener;

	public CheckedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		mListener = listener;
	}

	@Override
	public boolean performClick() {
		// Toggled before super.performClick, so a click listener already sees the new state.
		toggle();
		return super.performClick();
	}

	public void setCheckedState(boolean checked) {
		if (mChecked != checked) {
			mChecked = checked;
			// Makes onCreateDrawableState run again, so the picture shows the new state.
			refreshDrawableState();
		}
	}

	@Override
	public void setChecked(boolean checked) {
		// An unchanged value returns early, so the listener hears only real changes.
		if (mChecked != checked) {
			setCheckedState(checked);
			if (mListener != null) {
				mListener.onCheckedChanged(this, checked);
			}
		}
	}

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	@Override
	public void toggle() {
		setChecked(!mChecked);
	}

	@Override
	public int[] onCreateDrawableState(int extraSpace) {
		// One extra slot is kept for state_checked, which the merge fills only when checked.
		int[] state = super.onCreateDrawableState(extraSpace + 1);
		if (mChecked) {
			mergeDrawableStates(state, CHECKED_STATE_SET);
		}
		return state;
	}
}
