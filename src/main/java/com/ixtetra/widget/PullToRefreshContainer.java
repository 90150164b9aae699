/*
 * Wraps a ScrollView between a header and a footer and lets the user drag past either end to start
 * an update. Dragging changes this view's own scrollY, so the header (child 0) or the footer
 * (child 2) slides into view around the scroll view (child 1). onInterceptTouchEvent arms a pull
 * when the scroll view is at its top or bottom, and onTouchEvent moves the content. On release the
 * view either springs back or holds the header or footer open while the listener's onUpdate runs
 * on a worker thread. mUpdating makes both touch handlers ignore touches until the reset is done.
 */
package com.ixtetra.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ScrollView;
import android.widget.Scroller;

public class PullToRefreshContainer extends ViewGroup {

	Scroller mScroller;
	 /**
	  * Insets that onLayout applies to the scroll view's top and bottom edges while an update
	  * holds a pull open; both go back to 0 once the update ends.
	  */
	 int mBottom, mTop;
	/**
	 * Negative states belong to pull-down and positive ones to pull-up; the _PRE states mean a
	 * pull is armed but the finger has not yet moved past the touch slop.
	 */
	static final int SCROLL_STATE_DOWN = -1;
	static final int SCROLL_STATE_DOWN_PRE = -2;
	static final int SCROLL_STATE_UP = 1;
	static final int SCROLL_STATE_UP_PRE = 2;
	static final int SCROLL_STATE_NORMAL = 0;
	private int mScrollState = SCROLL_STATE_NORMAL;
	int mTouchSlop;
	private float mInitY;
	private float mLastY;
	private int mDownUpdateHeight = 0;
	private int mUpUpdateHeight = 0;
	
	OnUpdateListener mOnUpdateListener;
	public interface OnUpdateListener {
		public void onTextDownTrigger(boolean isTrigger);
		public void onTextUpTrigger(boolean isTrigger);
		public void onUpdate(boolean isDown);
		public void onUpdateFinished(boolean isDown);
	}
	
	private boolean mUpdating = false;
	
	public PullToRefreshContainer(Context context) {
		super(context);
		init();
	}

	public PullToRefreshContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public void setOnUpdateListener(OnUpdateListener lis) {
		mOnUpdateListener = lis;
	}

	private void init() {
		mScroller = new Scroller(getContext(), new DecelerateInterpolator());
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View topView = getChildAt(0);
		// The header sits fully above y=0, so it shows only when scrollY is negative; the footer
		// starts at this view's bottom and shows only when scrollY is positive.
		topView.layout(0, -topView.getMeasuredHeight(), topView.getMeasuredWidth(), 0);
		View childView = getChildAt(1);
		childView.layout(0, mTop, childView.getMeasuredWidth(), childView.getMeasuredHeight() - mBottom);
		View  bottomView = getChildAt(2);
		bottomView.layout(0, getMeasuredHeight(), bottomView.getMeasuredWidth(), bottomView.getMeasuredHeight() + getMeasuredHeight()); 
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		// The header and footer heights are the drag distances needed to trigger an update.
		mDownUpdateHeight = getChildAt(0).getMeasuredHeight();
		mUpUpdateHeight = getChildAt(2).getMeasuredHeight();
	}
	
	ScrollView getScrollView(){
		return (ScrollView) getChildAt(1);
	}

	boolean isScrollViewTop(){
		ScrollView sv = (ScrollView) getChildAt(1);
		return sv.getScrollY() == 0;
	}
	
	boolean isScrollViewBottom(){
		ScrollView sv = (ScrollView) getChildAt(1);
		// The scroll view is at its bottom when the content height equals the viewport height plus
		// the scroll offset, e.g. 1500 = 800 + 700.
		return sv.getChildAt(0).getMeasuredHeight() == sv.getMeasuredHeight() + sv.getScrollY();
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While an update is running, no new pull is armed or intercepted.
		if (mUpdating)
			return super.onInterceptTouchEvent(ev);
		int action = MotionEventCompat.getActionMasked(ev);
		switch(action){
		case MotionEvent.ACTION_DOWN:{
			mInitY = ev.getY();
			mLastY = ev.getY();
			mTriggerDown = false;
			mTriggerUp = false;
			// Top is checked first, so a scroll view that is at both ends can only be pulled down.
			if (isScrollViewTop()) {
				mScrollState = SCROLL_STATE_DOWN_PRE;
			}
			else if (isScrollViewBottom()){
				mScrollState = SCROLL_STATE_UP_PRE;
			}
			else mScrollState = SCROLL_STATE_NORMAL;
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mScrollState = SCROLL_STATE_NORMAL;
			break;
		case MotionEvent.ACTION_MOVE:
			float currentY = ev.getY();
			float dy = currentY - mInitY;
			if (mScrollState == SCROLL_STATE_DOWN_PRE
					) {
				if (dy > mTouchSlop) {
					mScrollState = SCROLL_STATE_DOWN;
				}
			} else if (mScrollState == SCROLL_STATE_UP_PRE) {
				if (dy < -mTouchSlop){
					mScrollState = SCROLL_STATE_UP;
				}
			}
			mLastY = currentY;
			break;
		}
		// Returning true takes over the rest of the gesture, so the following moves go to
		// onTouchEvent.
		if (mScrollState == SCROLL_STATE_DOWN || mScrollState == SCROLL_STATE_UP) {
			return true;
		}
		
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if(mUpdating)
			return super.onTouchEvent(ev);
		int action = MotionEventCompat.getActionMasked(ev);
		switch(action){
		case MotionEvent.ACTION_DOWN:{
			mLastY = ev.getY();
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:{
			if (mScrollState == SCROLL_STATE_UP) {
				// On a pull-up release past the footer height, it scrolls back to exactly the
				// footer height and starts the update; otherwise it scrolls back to 0.
				if (getScrollY() > mUpUpdateHeight){
					mTop = mUpUpdateHeight;
					requestLayout();
					// E.g. scrollY 180 with a 120 px footer: dy = 120 - 180 = -60, so the scroll
					// ends at 120.
					mScroller.startScroll(0, getScrollY(), 0, mUpUpdateHeight + -getScrollY(), 200);
					startUpdate(false);
				}
				else mScroller.startScroll(0, getScrollY(), 0, -getScrollY(), 250);
				invalidate();
			}
			else if (mScrollState == SCROLL_STATE_DOWN) {
				// E.g. scrollY -200 with a 150 px header: dy = 200 - 150 = 50, so the scroll ends
				// at -150 with the header fully shown.
				if (-getScrollY() > mDownUpdateHeight){
					mBottom = mDownUpdateHeight;
					requestLayout();
					mScroller.startScroll(0, getScrollY(), 0, -getScrollY() - mDownUpdateHeight, 200);
					startUpdate(true);
				}
				else mScroller.startScroll(0, getScrollY(), 0, -getScrollY(), 250);
				invalidate();
			}
			mScrollState = SCROLL_STATE_NORMAL;
			break;
		}
		case MotionEvent.ACTION_MOVE:
			float currentY = ev.getY();
			float dy = currentY - mInitY;
			if (mScrollState == SCROLL_STATE_DOWN_PRE
					) {
				if (dy > mTouchSlop) {
					mScrollState = SCROLL_STATE_DOWN;
					//这里不return,onTouchEvent可多次调用这个避免再调onInterceptTouch。
				}
			}
			else if (mScrollState == SCROLL_STATE_UP_PRE) {
				if (dy < -mTouchSlop){
					mScrollState = SCROLL_STATE_UP;
					//这里不return
				}
			}
			// The state may have switched just above, so this same move already scrolls the view.
			if (mScrollState == SCROLL_STATE_DOWN) {
				int moveY = (int) (currentY - mLastY);
				// The drag is damped to two thirds and truncated, e.g. a 31 px finger move scrolls
				// 20 px.
				moveY = moveY * 2 / 3;
				int newScrollY = getScrollY() - moveY;
				// This clamp stops a pull-down from scrolling past 0: moving by the current
				// scrollY lands exactly on 0.
				if (newScrollY > 0)
					moveY = getScrollY();
				scrollBy(0, -moveY);
				// The trigger flag means the listener hears only threshold crossings, once in each
				// direction, not every move.
				if (-newScrollY > mDownUpdateHeight) {
					if (mTriggerDown == false) {
						mTriggerDown = !mTriggerDown;
						if (mOnUpdateListener != null)
							mOnUpdateListener.onTextDownTrigger(true);
					}
				} else if (mTriggerDown == true) {
					mTriggerDown = !mTriggerDown;
					if (mOnUpdateListener != null)
						mOnUpdateListener.onTextDownTrigger(false);
				}
				
			} else if (mScrollState == SCROLL_STATE_UP) {
				int moveY = (int) (currentY - mLastY);
				moveY = moveY * 2 / 3;
				int newScrollY = getScrollY() - moveY;
				// The same clamp for pull-up, so scrollY never goes below 0.
				if (newScrollY < 0)
					moveY = getScrollY();
				scrollBy(0, -moveY);
				if (newScrollY > mUpUpdateHeight) {
					if (mTriggerUp == false) {
						mTriggerUp = !mTriggerUp;
						if (mOnUpdateListener != null)
							mOnUpdateListener.onTextUpTrigger(true);
					}
				} else if (mTriggerUp == true) {
					mTriggerUp = !mTriggerUp;
					if (mOnUpdateListener != null)
						mOnUpdateListener.onTextUpTrigger(false);
				}
			}
			mLastY = currentY;
			break;
		}
		
		return true;
	}
	
	boolean mTriggerDown = false;
	boolean mTriggerUp = false;
	Handler mHandler = new Handler();
	
	/**
	 * Runs onUpdate on a new thread so the listener can block. Afterwards it posts through
	 * mHandler a 150 ms scroll back to 0 with both insets cleared. A second post, delayed by the
	 * same 150 ms, clears mUpdating and calls onUpdateFinished, so touches stay ignored until the
	 * reset animation has had its time.
	 */
	void startUpdate(final boolean isDown){
		mUpdating = true;
		new Thread(){
			@Override
			public void run() {
				if (mOnUpdateListener != null){
					mOnUpdateListener.onUpdate(isDown);
				}
				mHandler.post(new Runnable() {
					public void run() {
						mTop = 0;
						mBottom = 0;
						requestLayout();
						mScroller.startScroll(0, getScrollY(), 0, -getScrollY(), 150);
						invalidate();
					}
				});
				mHandler.postDelayed(new Runnable() {
					public void run() {
						mUpdating = false;
						if (mOnUpdateListener != null){
							mOnUpdateListener.onUpdateFinished(isDown);
						}
					}
				}, 150);
			}
		}.start();
	}
	
	@Override
	public void computeScroll() {
		// Drawing calls this method; scrollTo invalidates the view, so each frame steps the
		// scroller until it finishes.
		if (!mScroller.isFinished()){
			if (mScroller.computeScrollOffset()){
				scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			}
		}
	}
}
