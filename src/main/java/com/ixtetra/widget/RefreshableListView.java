package com.ixtetra.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talmemex.haogougou.R;

/**
 * A ListView that refreshes when pulled down at its top (OnUpdateTask) and, once an
 * OnPullUpUpdateTask is set, has a footer that asks for more when it scrolls into view. The footer
 * asks again only while there may be a next page: the last request brought a full page (as many
 * items as the first page had). A request that brought fewer or none means there is no next page,
 * until a refresh starts over. After either task the adapter is told its data changed.
 */
public class RefreshableListView extends ListView {

	/**
	 * onUpdateStart and updateUI run on the UI thread, updateBackground on a thread of its own in
	 * between.
	 */
	public interface OnUpdateTask {
		void onUpdateStart();

		void updateBackground();

		void updateUI();
	}

	public interface OnPullUpUpdateTask extends OnUpdateTask {
	}

	final RefreshHeader mHeader;
	OnUpdateTask mOnUpdateTask;
	OnPullUpUpdateTask mOnPullUpUpdateTask;
	OnScrollListener mOnScrollListener;
	View mFooter;
	TextView mFooterText;
	float mDownY = -1;
	boolean mPulling;
	boolean mLoadingMore;
	/**
	 * Items there were when the footer last asked for more, and when it first did (a page).
	 */
	int mAskedCount, mPageSize;
	ListAdapter mAdapter;

	public RefreshableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeader = new RefreshHeader(context, this);
		// The header is not selectable and counts in getHeaderViewsCount, which isAtTop relies on.
		addHeaderView(mHeader.mView, null, false);
		// The internal listener goes through super. The overridden setter below only stores the
		// caller's listener, so both get every event.
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (mOnScrollListener != null) {
					mOnScrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				if (mOnScrollListener != null) {
					mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
				// ListView counts the header and footer in totalItemCount. Reaching the last of
				// them asks for more.
				if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
					loadMore();
				}
			}
		});
	}

	public void setOnUpdateTask(OnUpdateTask task) {
		mOnUpdateTask = task;
	}

	public void setOnPullUpUpdateTask(OnPullUpUpdateTask task) {
		mOnPullUpUpdateTask = task;
		// The footer is added only once. Later calls only swap the task.
		if (mFooter == null) {
			mFooter = LayoutInflater.from(getContext()).inflate(R.layout.pull_to_refresh_bottom, this, false);
			mFooterText = (TextView) mFooter.findViewById(R.id.refresh_text);
			addFooterView(mFooter, null, false);
			updateFooter();
		}
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mOnScrollListener = l;
	}

	final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			updateFooter();
		}
	};

	/**
	 * Another adapter is another list: the footer starts over with it.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		// A new adapter forgets the page size, so the next request measures it again.
		mAskedCount = 0;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		super.setAdapter(adapter);
		updateFooter();
	}

	int getItemsCount() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	boolean hasMore() {
		int count = getItemsCount();
		// Example: the first request at 20 items sets mPageSize to 20. If the list grows to 40, 40
		// - 20 >= 20 and there is more. If it grows only to 50 after a request at 40, 50 - 40 < 20
		// and there is no more.
		return mAskedCount == 0 ? count > 0 : count - mAskedCount >= mPageSize;
	}

	void loadMore() {
		// The footer never asks while a request is running or a refresh is in progress.
		if (mOnPullUpUpdateTask == null || mLoadingMore || mHeader.isRefreshing() || !hasMore()) {
			return;
		}
		// The page size is set only by the first request after a reset.
		if (mAskedCount == 0) {
			mPageSize = getItemsCount();
		}
		mAskedCount = getItemsCount();
		mLoadingMore = true;
		updateFooter();
		RefreshHeader.run(mOnPullUpUpdateTask, new Runnable() {
			public void run() {
				mLoadingMore = false;
				updated();
			}
		});
	}

	void updateFooter() {
		if (mFooterText == null) {
			return;
		}
		mFooter.findViewById(R.id.refresh_loading).setVisibility(mLoadingMore ? View.VISIBLE : View.GONE);
		if (mLoadingMore) {
			mFooterText.setText(R.string.loading);
		} else if (mAskedCount > 0 && !hasMore()) {
			mFooterText.setText(R.string.no_more);
		} else {
			mFooterText.setText(R.string.load_more);
		}
	}

	void updated() {
		ListAdapter adapter = getAdapter();
		// Once a header or footer exists, getAdapter returns the wrapper. Only the caller's own
		// adapter can notify its change.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		if (adapter instanceof BaseAdapter) {
			((BaseAdapter) adapter).notifyDataSetChanged();
		}
		updateFooter();
	}

	/**
	 * The folded header has no height, so the first row at the top counts too.
	 */
	boolean isAtTop() {
		return getFirstVisiblePosition() <= getHeaderViewsCount()
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mHeader.isRefreshing()) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// -1 marks a touch that began away from the top, so no pull counts from it.
			mDownY = isAtTop() ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag that scrolls the list up to its top starts the pull from that point.
			if (mDownY < 0 && isAtTop()) {
				mDownY = ev.getY();
			}
			// the header follows half the finger's way down
			int distance = mDownY < 0 ? 0 : (int) (ev.getY() - mDownY) / 2;
			// Returning true keeps the list from scrolling while the header follows the finger.
			if (distance > 0) {
				mPulling = true;
				mHeader.setPull(distance);
				return true;
			} else if (mPulling) {
				mPulling = false;
				mHeader.setPull(0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDownY = -1;
			if (mPulling) {
				mPulling = false;
				// the list itself saw no drag, so it must not take the lift as a click
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				mHeader.release(mOnUpdateTask, new Runnable() {
					public void run() {
						// A refresh starts over, so the footer may ask for pages again.
						mAskedCount = 0;
						updated();
					}
				});
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
