/*
 * Lays out adapter items in COLUMNS columns under the shared RefreshHeader, each new item going to
 * the column with the lowest bottom. Every path ends in layoutItems: onLayout, scrollContent
 * (drags) and computeScroll (flings) all go through it. It measures further items as mScroll
 * grows, records their column, top and height in mBounds, attaches the visible ones and moves the
 * rest to mScrap for obtainView to reuse. Any adapter change calls reset, so every item is
 * measured again at the next layout.
 */
package com.ixtetra.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import com.huewu.pla.lib.internal.PLA_AbsListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Items of different heights in COLUMNS columns, each item going to the column that is shortest
 * so far, under a pull-to-refresh header (position 0; adapter items follow from position 1).
 * Items are measured as far as the view is scrolled, and only those in sight are attached.
 * Pulled down at its top it refreshes through its OnUpdateTask.
 */
public class WaterfallView extends PLA_AbsListView {

	/**
	 * Extends the list's task type so RefreshHeader.release and run accept it unchanged.
	 */
	public interface OnUpdateTask extends RefreshableListView.OnUpdateTask {
	}

	/**
	 * Column width is the inner width divided by this, rounded down: an inner width of 721 gives
	 * two 360-pixel columns and leaves 1 pixel unused at the right.
	 */
	static final int COLUMNS = 2;

	final RefreshHeader mHeader;
	OnUpdateTask mOnUpdateTask;
	ListAdapter mAdapter;
	/**
	 * Any change may alter item heights, so the bounds are dropped; mScroll is kept and is clamped
	 * again once every item has been measured.
	 */
	final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			reset();
		}

		@Override
		public void onInvalidated() {
			reset();
		}
	};

	/**
	 * Column, top (below the header) and height of each item measured so far.
	 */
	final List<int[]> mBounds = new ArrayList<int[]>();
	/**
	 * Running bottom of each column below the header, so the header's height is added only when
	 * placing.
	 */
	int[] mColumnBottoms = new int[COLUMNS];
	/**
	 * Views keyed by adapter index; it briefly holds views measured off screen until layoutItems
	 * moves them to mScrap.
	 */
	final SparseArray<View> mActive = new SparseArray<View>();
	/**
	 * Detached views, handed to getView as the view to convert.
	 */
	final List<View> mScrap = new ArrayList<View>();
	/**
	 * How far the content is scrolled up, in pixels.
	 */
	int mScroll;

	final int mTouchSlop;
	final OverScroller mScroller;
	VelocityTracker mVelocityTracker;
	float mDownY, mLastY;
	boolean mDragging;
	boolean mPulling;
	float mPullStartY;

	public WaterfallView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeader = new RefreshHeader(context, this);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mScroller = new OverScroller(context);
	}

	public void setOnUpdateTask(OnUpdateTask task) {
		mOnUpdateTask = task;
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		// A new adapter starts at the top, unlike a change in the same adapter.
		mScroll = 0;
		reset();
	}

	int getItemsCount() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	/**
	 * Drops the measured items; all are bound again at the next layout.
	 */
	void reset() {
		// Views go to the scrap before being removed so the next layout can reuse them.
		for (int i = 0; i < mActive.size(); i++) {
			mScrap.add(mActive.valueAt(i));
		}
		mActive.clear();
		removeAllViewsInLayout();
		mBounds.clear();
		mColumnBottoms = new int[COLUMNS];
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		layoutItems();
	}

	int getColumnWidth() {
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / COLUMNS;
	}

	/**
	 * Only called for indices below the item count, so mAdapter is set whenever this runs.
	 */
	View obtainView(int index) {
		View view = mActive.get(index);
		if (view == null) {
			View scrap = mScrap.isEmpty() ? null : mScrap.remove(mScrap.size() - 1);
			view = mAdapter.getView(index, scrap, this);
			if (view.getLayoutParams() == null) {
				view.setLayoutParams(generateDefaultLayoutParams());
			}
		}
		return view;
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	int getMaxColumnBottom() {
		int max = 0;
		for (int bottom : mColumnBottoms) {
			max = Math.max(max, bottom);
		}
		return max;
	}

	int getMinColumn() {
		int column = 0;
		for (int i = 1; i < COLUMNS; i++) {
			// Ties go to the lower index: bottoms of 100 and 100 give column 0.
			if (mColumnBottoms[i] < mColumnBottoms[column]) {
				column = i;
			}
		}
		return column;
	}

	/**
	 * Measures items down to the bottom of the view, attaches those in sight (the header first,
	 * then the items in order), places them and tells the scroll listener.
	 */
	void layoutItems() {
		// Before the first layout the width is 0; placing now would give zero-width columns.
		if (getWidth() == 0) {
			return;
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int columnWidth = getColumnWidth();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		View header = mHeader.mView;
		if (header.getLayoutParams() == null) {
			header.setLayoutParams(generateDefaultLayoutParams());
		}
		header.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// The header's height follows the top padding that setPull sets, so items move down with
		// the pull.
		int headerHeight = header.getMeasuredHeight();
		int count = getItemsCount();

		// measure as many items as it takes to fill the view
		while (mBounds.size() < count && mColumnBottoms[getMinColumn()] + headerHeight < mScroll + height) {
			int index = mBounds.size();
			View view = obtainView(index);
			view.measure(MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int column = getMinColumn();
			mBounds.add(new int[] { column, mColumnBottoms[column], view.getMeasuredHeight() });
			mColumnBottoms[column] += view.getMeasuredHeight();
			// An index that already has a view keeps it.
			if (mActive.get(index) == null) {
				mActive.put(index, view);
			}
		}
		// Only once every item is measured is the content's end known: a tallest column of 1000,
		// no header and a height of 800 cap mScroll at 200, and content shorter than the view caps
		// it at 0.
		if (mBounds.size() == count) {
			mScroll = Math.min(mScroll, Math.max(0, headerHeight + getMaxColumnBottom() - height));
		}

		int first = -1, last = -1;
		// Every index from first to last is attached, including any that lie outside the window in
		// the other column.
		for (int i = 0; i < mBounds.size(); i++) {
			int[] bounds = mBounds.get(i);
			int top = headerHeight + bounds[1];
			if (top < mScroll + height && top + bounds[2] > mScroll) {
				if (first < 0) {
					first = i;
				}
				last = i;
			}
		}

		// Walks backwards because removeAt shifts the later entries.
		for (int i = mActive.size() - 1; i >= 0; i--) {
			int index = mActive.keyAt(i);
			if (index < first || index > last) {
				mScrap.add(mActive.valueAt(i));
				mActive.removeAt(i);
			}
		}
		// The mScroll == 0 test keeps the header when its height is 0.
		boolean headerShown = mScroll == 0 || mScroll < headerHeight;
		List<View> shown = new ArrayList<View>();
		if (headerShown) {
			shown.add(header);
		}
		for (int index = first; index <= last && index >= 0; index++) {
			View view = obtainView(index);
			mActive.put(index, view);
			shown.add(view);
		}
		// children in order of position; they are attached again only when the set changes
		boolean same = shown.size() == getChildCount();
		for (int i = 0; same && i < shown.size(); i++) {
			same = getChildAt(i) == shown.get(i);
		}
		if (!same) {
			removeAllViewsInLayout();
			for (View view : shown) {
				addViewInLayout(view, -1, view.getLayoutParams(), true);
			}
		}
		// Position 0 is the header, so item index i is position i + 1.
		mFirstPosition = headerShown ? 0 : first + 1;
		if (headerShown) {
			int top = getPaddingTop() - mScroll;
			header.layout(getPaddingLeft(), top, getPaddingLeft() + width, top + headerHeight);
		}
		for (int index = first; index <= last && index >= 0; index++) {
			View view = mActive.get(index);
			int[] bounds = mBounds.get(index);
			// A reused view may have been measured for another item; it is measured again to the
			// recorded height so the layout matches mBounds.
			if (view.getMeasuredWidth() != columnWidth || view.getMeasuredHeight() != bounds[2]) {
				view.measure(MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(bounds[2], MeasureSpec.EXACTLY));
			}
			int left = getPaddingLeft() + bounds[0] * columnWidth;
			// With no padding, a header of 80, a recorded top of 300 and mScroll 100, the item's
			// top is at 280.
			int top = getPaddingTop() + headerHeight + bounds[1] - mScroll;
			view.layout(left, top, left + columnWidth, top + bounds[2]);
		}
		invalidate();
		// Counts the header as one of the positions.
		reportScroll(1 + count);
	}

	void scrollContent(int dy) {
		// Only the lower limit is kept here; layoutItems caps the upper one.
		mScroll = Math.max(0, mScroll + dy);
		layoutItems();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = mLastY = ev.getY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Children receive the down; once the finger passes the touch slop, the gesture is
			// taken from them.
			if (Math.abs(ev.getY() - mDownY) > mTouchSlop) {
				startDrag(ev);
				return true;
			}
			break;
		}
		return false;
	}

	void startDrag(MotionEvent ev) {
		mDragging = true;
		mLastY = ev.getY();
		mScroller.forceFinished(true);
		reportScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = mLastY = ev.getY();
			mDragging = false;
			mScroller.forceFinished(true);
			return true;
		case MotionEvent.ACTION_MOVE: {
			if (!mDragging) {
				if (Math.abs(ev.getY() - mDownY) <= mTouchSlop) {
					return true;
				}
				startDrag(ev);
			}
			float y = ev.getY();
			int dy = (int) (mLastY - y);
			// A pull starts only at the top with the finger moving down (dy < 0) and then goes on
			// in either direction until it is undone.
			if (!mHeader.isRefreshing() && mScroll == 0 && (mPulling || dy < 0)) {
				if (!mPulling) {
					mPulling = true;
					// Starting from the previous point lets this first move already count.
					mPullStartY = mLastY;
				}
				// the header follows half the finger's way down
				int distance = (int) (y - mPullStartY) / 2;
				mHeader.setPull(Math.max(0, distance));
				// Moving back above the start ends the pull, so later moves scroll the content.
				if (distance <= 0) {
					mPulling = false;
				}
				requestLayout();
			} else {
				scrollContent(dy);
			}
			mLastY = y;
			return true;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			if (mPulling) {
				mPulling = false;
				// Refreshes when the header was pulled out in full and a task is set; the callback
				// lays out again after the header folds.
				mHeader.release(mOnUpdateTask, new Runnable() {
					public void run() {
						requestLayout();
					}
				});
				requestLayout();
				reportScrollState(OnScrollListener.SCROLL_STATE_IDLE);
			} else if (mDragging) {
				mVelocityTracker.computeCurrentVelocity(1000);
				// An upward finger gives a negative velocity, which must raise mScroll; the
				// fling's open upper limit is capped by layoutItems.
				int velocity = (int) -mVelocityTracker.getYVelocity();
				if (Math.abs(velocity) > ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity()) {
					mScroller.fling(0, mScroll, 0, velocity, 0, 0, 0, Integer.MAX_VALUE);
					reportScrollState(OnScrollListener.SCROLL_STATE_FLING);
					postInvalidateOnAnimation();
				} else {
					reportScrollState(OnScrollListener.SCROLL_STATE_IDLE);
				}
			} else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
				clickAt(ev.getX(), ev.getY());
			}
			mDragging = false;
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			return true;
		}
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			int before = mScroll;
			scrollContent(mScroller.getCurrY() - mScroll);
			// When layoutItems clamps mScroll below where the scroller wants it, the fling has
			// reached an end: clamped at 200 while the scroller says 260, it stops.
			if (mScroll == before && mScroller.getCurrY() != before) {
				mScroller.forceFinished(true);
			} else {
				postInvalidateOnAnimation();
				return;
			}
		}
		// Reports the end of a fling once, after the scroller has finished.
		if (mScrollState == OnScrollListener.SCROLL_STATE_FLING) {
			reportScrollState(OnScrollListener.SCROLL_STATE_IDLE);
		}
	}

	void clickAt(float x, float y) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != mHeader.mView && x >= child.getLeft() && x < child.getRight()
					&& y >= child.getTop() && y < child.getBottom()) {
				// Every child but the header comes from mActive, so the lookup finds it; index + 1
				// skips the header's position.
				int index = mActive.keyAt(mActive.indexOfValue(child));
				performItemClick(child, index + 1, mAdapter.getItemId(index));
				return;
			}
		}
	}
}
