/*
 * Lays out nine children over a background image at fixed fractions of this view's size, scaling
 * each child by how far the background was stretched. The constructor records the width of the
 * decoded background resource. Measuring sizes the view from the background's aspect ratio, stores
 * the stretch ratio and measures the children through the scaling override. Layout then places
 * each child by its index, so child order must match the index constants.
 */
package com.talmemex.haogougou.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.talmemex.haogougou.R;

public class HomeLayout extends ViewGroup {

	/**
	 * These are the child indices used by the layout methods, so the first nine children must
	 * appear in this order.
	 */
	static final int VIEW_BEAUTY = 0;
	static final int VIEW_HOSPITAL = 1;
	static final int VIEW_SHOPPING = 2;
	static final int VIEW_PHOTOGRAPHY = 3;
	static final int VIEW_DATING = 4;

	static final int VIEW_OTHER = 5;// 这宝那宝

	static final int VIEW_PORTRAIT = 6;
	static final int VIEW_TAG = 7;
	static final int VIEW_MESSAGE = 8;

	/**
	 * The measured width divided by the decoded background width, used to scale every child.
	 */
	float mRate;
	int mBgOriginalWidth;

	public HomeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		Bitmap bgBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.home_bg_top);
		// Only the width is kept. The bitmap is released right after, except in the layout editor.
		mBgOriginalWidth = bgBitmap.getWidth();
		if (!isInEditMode()) {
			bgBitmap.recycle();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable bg = getBackground();
		if (bg == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// The height keeps the background's aspect ratio in integer math. A 1080 px width with
			// a 720x600 background gives 900.
			int height = width * bg.getIntrinsicHeight() / bg.getIntrinsicWidth();
			// The same 1080 px width against a 720 px decoded background gives 1.5.
			mRate = 1.0f*width/mBgOriginalWidth;
			super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		// Children get the original specs, and the measureChild override below rescales each one.
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children are placed on every pass, also when a child that changed asks for one while
		// this view's own bounds stay.
		layoutBeauty();
		layoutHospital();
		layoutShopping();
		layoutPhotography();
		layoutDating();
		layoutOther();
		layoutPortrait();
		layoutPortraitTag();
		layoutMessage();
	}

	/**
	 * Each layout method places one child at its measured size, with the top-left corner at fixed
	 * fractions of this view's measured size. For a 1000x800 view the beauty child sits at (365,
	 * 96).
	 */
	private void layoutBeauty() {
		View beauty = getChildAt(VIEW_BEAUTY);
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		int left = (int) (width * 0.365f);
		int top = (int) (height * 0.12f);
		beauty.layout(left, top, left + beauty.getMeasuredWidth(), top
				+ beauty.getMeasuredHeight());
	}

	private void layoutHospital() {
		View hospital = getChildAt(VIEW_HOSPITAL);
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		int left = (int) (width * 0.560f);
		int top = (int) (height * 0.232f);
		hospital.layout(left, top, left + hospital.getMeasuredWidth(), top
				+ hospital.getMeasuredHeight());
	}

	private void layoutShopping() {
		View shop = getChildAt(VIEW_SHOPPING);
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		int left = (int) (width * 0.676f);
		int top = (int) (height * 0.407f);
		shop.layout(left, top, left + shop.getMeasuredWidth(), top
				+ shop.getMeasuredHeight());
	}

	private void layoutPhotography() {
		View child = getChildAt(VIEW_PHOTOGRAPHY);
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		int left = (int) (width * 0.675f);
		int top = (int) (height * 0.626f);
		child.layout(left, top, left + child.getMeasuredWidth(), top
				+ child.getMeasuredHeight());
	}

	private void layoutDating() {
		View child = getChildAt(VIEW_DATING);
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		int left = (int) (width * 0.563f);
		int top = (int) (height * 0.792f);
		child.layout(left, top, left + child.getMeasuredWidth(), top
				+ child.getMeasuredHeight());
	}

	private void layoutOther() {
		View child = getChildAt(VIEW_OTHER);
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		int left = (int) (width * 0.368f);
		int top = (int) (height * 0.876f);
		child.layout(left, top, left + child.getMeasuredWidth(), top
				+ child.getMeasuredHeight());
	}

	private void layoutPortrait() {
		View child = getChildAt(VIEW_PORTRAIT);
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		int left = (int) (width * 0.051f);
		int top = (int) (height * 0.317f);
		child.layout(left, top, left + child.getMeasuredWidth(), top
				+ child.getMeasuredHeight());
	}

	private void layoutPortraitTag() {
		View child = getChildAt(VIEW_TAG);
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		int left = (int) (width * 0.246f);
		int top = (int) (height * 0.669f);
		child.layout(left, top, left + child.getMeasuredWidth(), top
				+ child.getMeasuredHeight());
	}

	private void layoutMessage() {
		View child = getChildAt(VIEW_MESSAGE);
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		int left = (int) (width * 0.110f);
		int top = (int) (height * 0.121f);
		child.layout(left, top, left + child.getMeasuredWidth(), top
				+ child.getMeasuredHeight());
	}

	@Override
	protected void measureChild(View child, int parentWidthMeasureSpec,
			int parentHeightMeasureSpec) {
		// A normal measure first gives the child's natural size.
		super.measureChild(child, parentWidthMeasureSpec,
				parentHeightMeasureSpec);
		// In the layout editor, children keep their natural measured size.
		if (!isInEditMode()) {
			int width = child.getMeasuredWidth();
			int height = child.getMeasuredHeight();
			// The compound assignment truncates, so at rate 1.5 a 100x41 child becomes 150x61.
			width *= mRate;
			height *= mRate;
			// OR-ing EXACTLY onto the size forms the same spec as makeMeasureSpec, so the child
			// takes the scaled size exactly.
			child.measure(width | MeasureSpec.EXACTLY, height | MeasureSpec.EXACTLY);
		}
	}
}
