package com.ixtetra.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talmemex.haogougou.R;

/**
 * The pull-to-refresh header that RefreshableListView and WaterfallView put above their items,
 * and the way both run an update: onUpdateStart on the UI thread, updateBackground on a thread
 * of its own, then updateUI back on the UI thread.
 */
class RefreshHeader {

	static final int STATE_PULL = 0;
	static final int STATE_RELEASE = 1;
	static final int STATE_REFRESHING = 2;

	/**
	 * This handler is bound to the main looper, so updateUI and done run on the UI thread
	 * whichever thread posts them.
	 */
	private static final Handler sHandler = new Handler(Looper.getMainLooper());

	final View mView;
	final TextView mText;
	final View mIcon;
	final View mLoading;
	final int mHeight;
	int mState = STATE_PULL;

	RefreshHeader(Context context, ViewGroup parent) {
		mView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh, parent, false);
		mText = (TextView) mView.findViewById(R.id.refresh_text);
		mIcon = mView.findViewById(R.id.refresh_icon);
		mLoading = mView.findViewById(R.id.refresh_loading);
		// The header is measured once, unconstrained, while still unpadded. mHeight is its full
		// height and never changes.
		mView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		mHeight = mView.getMeasuredHeight();
		setPull(0);
	}

	boolean isRefreshing() {
		return mState == STATE_REFRESHING;
	}

	/**
	 * Shows distance pixels of the header; past its full height a release refreshes.
	 */
	void setPull(int distance) {
		// The negative top padding slides the header out of sight. Distance 0 gives padding
		// -mHeight and hides it. Distance mHeight gives padding 0 and shows it in full.
		mView.setPadding(0, distance - mHeight, 0, 0);
		int state = distance >= mHeight ? STATE_RELEASE : STATE_PULL;
		// A return to zero always restores the pull text and the icon, even when the state is
		// unchanged. This also clears the loading look.
		if (state != mState || distance == 0) {
			mState = state;
			mText.setText(state == STATE_RELEASE ? R.string.refresh_release : R.string.refresh_pull_down);
			mIcon.setVisibility(View.VISIBLE);
			mLoading.setVisibility(View.GONE);
		}
	}

	/**
	 * Ends a pull: refreshes when the header was pulled out in full and there is a task, else hides
	 * the header. done runs on the UI thread after the task's updateUI.
	 */
	void release(RefreshableListView.OnUpdateTask task, final Runnable done) {
		// A partial pull, or a pull with no task, only folds the header away.
		if (mState != STATE_RELEASE || task == null) {
			setPull(0);
			return;
		}
		mState = STATE_REFRESHING;
		mView.setPadding(0, 0, 0, 0);
		mText.setText(R.string.loading);
		mIcon.setVisibility(View.GONE);
		mLoading.setVisibility(View.VISIBLE);
		run(task, new Runnable() {
			public void run() {
				setPull(0);
				done.run();
			}
		});
	}

	static void run(final RefreshableListView.OnUpdateTask task, final Runnable done) {
		task.onUpdateStart();
		// Every update gets a new thread. done runs only after updateBackground has returned and
		// updateUI has run.
		new Thread() {
			@Override
			public void run() {
				task.updateBackground();
				sHandler.post(new Runnable() {
					public void run() {
						task.updateUI();
						done.run();
					}
				});
			}
		}.start();
	}
}
