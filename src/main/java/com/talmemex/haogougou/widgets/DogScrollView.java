/*
 * Reports the vertical direction of scrolling to a single listener. On every draw pass it compares
 * the current scroll offset, clamped to the scrollable range, with the offset seen on the previous
 * pass. A larger offset sends DOWN and a smaller one sends UP. Equal offsets send nothing.
 */
package com.talmemex.haogougou.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class DogScrollView extends ScrollView {
	private int mLastScrollY;
	OnScrollListener mOnScrollListener;

	public DogScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int y = getRealLastScrollY();
		if (y > mLastScrollY) {
			if (mOnScrollListener != null) {
				mOnScrollListener.onScroll(OnScrollListener.DOWN);
			}
		} else if (y < mLastScrollY) {
			if (mOnScrollListener != null) {
				mOnScrollListener.onScroll(OnScrollListener.UP);
			}
		}
		mLastScrollY = y;
	}

	private int getRealLastScrollY() {
		// Clamps to the range 0..(child height - view height). With a 2000 px child in an 800 px
		// view, an overscrolled 1250 becomes 1200. This needs a child at index 0.
		return getScrollY() < 0 ? 0 : getScrollY() > (getChildAt(0).getMeasuredHeight() - getMeasuredHeight()) ? getChildAt(
				0).getMeasuredHeight() - getMeasuredHeight() : getScrollY();
	}

	/**
	 * Replaces any earlier listener. Null stops the callbacks.
	 */
	public void setOnScrollListener(OnScrollListener listener) {
		this.mOnScrollListener = listener;
	}

	public interface OnScrollListener {
		public static final int UP = 0;
		public static final int DOWN = 1;

		void onScroll(int direction);
	}
}
