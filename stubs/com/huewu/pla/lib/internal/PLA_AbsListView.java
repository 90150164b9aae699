package com.huewu.pla.lib.internal;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ListAdapter;

/**
 * Stand-in for PLA_AbsListView of the PinterestLikeAdapterView library (com.huewu.pla), which is
 * not on the registry: only what FindFragment and com.ixtetra.widget.WaterfallView use, namely the
 * scroll listener, its states and the selector. The subclass lays out and scrolls its children and
 * reports through reportScroll and reportScrollState.
 */
public abstract class PLA_AbsListView extends PLA_AdapterView<ListAdapter> {

	public interface OnScrollListener {
		int SCROLL_STATE_IDLE = 0;
		int SCROLL_STATE_TOUCH_SCROLL = 1;
		int SCROLL_STATE_FLING = 2;

		void onScrollStateChanged(PLA_AbsListView view, int scrollState);

		void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	OnScrollListener mOnScrollListener;
	protected int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;
	/**
	 * Kept only: the stand-in draws no selection.
	 */
	Drawable mSelector;

	public PLA_AbsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollListener listener) {
		mOnScrollListener = listener;
	}

	public void setSelector(Drawable selector) {
		mSelector = selector;
	}

	protected void reportScroll(int totalItemCount) {
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(this, mFirstPosition, getChildCount(), totalItemCount);
		}
	}

	protected void reportScrollState(int state) {
		if (state != mScrollState) {
			mScrollState = state;
			if (mOnScrollListener != null) {
				mOnScrollListener.onScrollStateChanged(this, state);
			}
		}
	}
}
