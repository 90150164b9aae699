package com.huewu.pla.lib.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * Stand-in for PLA_AdapterView of the PinterestLikeAdapterView library (com.huewu.pla), which is
 * not on the registry: only what FindFragment and com.ixtetra.widget.WaterfallView use, namely
 * the item click listener and the first visible position. Positions count header views.
 */
public abstract class PLA_AdapterView<T extends Adapter> extends ViewGroup {

	public interface OnItemClickListener {
		void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id);
	}

	OnItemClickListener mOnItemClickListener;

	/**
	 * Position of the first child view; a subclass sets it when it lays out its children.
	 */
	protected int mFirstPosition;

	public PLA_AdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public abstract T getAdapter();

	public abstract void setAdapter(T adapter);

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public boolean performItemClick(View view, int position, long id) {
		if (mOnItemClickListener == null) {
			return false;
		}
		playSoundEffect(android.view.SoundEffectConstants.CLICK);
		mOnItemClickListener.onItemClick(this, view, position, id);
		return true;
	}

	public int getFirstVisiblePosition() {
		return mFirstPosition;
	}
}
