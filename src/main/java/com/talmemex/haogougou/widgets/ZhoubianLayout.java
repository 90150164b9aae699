/*
 * Sizes itself to the background's aspect ratio and scales each child by how much the background
 * was stretched. The constructor records the decoded width of liugou_bg. onMeasure turns the
 * available width into an exact height and the scale factor mRate, and measureChild multiplies
 * each child's own measured size by mRate. onLayout then pins each child's top-left corner at a
 * fixed fraction of the measured size, so a measure pass must come first for mRate and the child
 * sizes to be current.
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

/**
 * Places its eight children at fixed fractions of the background's size:
 * six views along an arc, then the portrait and the portrait tag.
 * Children are scaled by the ratio of the measured width to the background's original width.
 */
public class ZhoubianLayout extends ViewGroup { 

	/**
	 * Child indices in declaration order; each layout method reads exactly one of these positions,
	 * so the children must be declared in this order.
	 */
	static final int VIEW_0 = 0;
	static final int VIEW_1 = 1;
	static final int VIEW_2 = 2;
	static final int VIEW_3 = 3;
	static final int VIEW_4 = 4;
	static final int VIEW_5 = 5;
	
	static final int VIEW_PORTRAIT = 6;
	static final int VIEW_PORTRAIT_TAG = 7;

	/**
	 * Factor from the background's decoded width to the measured width, set in onMeasure before
	 * the children are measured; when there is no background it keeps its last value, which is 0
	 * before any pass with one.
	 */
	float mRate;
	

	public ZhoubianLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Decoding the resource gives its width in pixels for this screen's density; the bitmap is
		// needed only for that number and is then recycled, except in the layout editor.
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.liugou_bg);
		mBgOriginalWidth = bmp.getWidth();
		if (!isInEditMode()) {
			bmp.recycle();
		}
	}
	
	/**
	 * Decoded pixel width of liugou_bg, the divisor for mRate.
	 */
	int mBgOriginalWidth;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable background = getBackground();

		if (background == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			int originalWidth = background.getIntrinsicWidth();
			int originalHeight = background.getIntrinsicHeight();
			int entireWidth = MeasureSpec.getSize(widthMeasureSpec);
			// The height keeps the background's aspect ratio: a 720x960 drawable at 1080 px wide
			// gives 1080 * 960 / 720 = 1440, and multiplying first means the result is truncated
			// only once.
			int entireHeight = entireWidth * originalHeight / originalWidth;

			int widthSpec = MeasureSpec.makeMeasureSpec(entireWidth,
					MeasureSpec.EXACTLY);
			int heightSpec = MeasureSpec.makeMeasureSpec(entireHeight,
					MeasureSpec.EXACTLY);
			// Continuing the example with a decoded width of 720, mRate is 1080 / 720 = 1.5.
			mRate = 1.0f * entireWidth / mBgOriginalWidth;
			super.onMeasure(widthSpec, heightSpec);
			
		}
		
		// Children get the original specs, not the exact ones built above; the scaling is applied
		// per child in measureChild.
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children are placed on every pass, as a child that changed its size asks for one while
		// the bounds stay. The calls rely on exactly eight children in VIEW_0..VIEW_PORTRAIT_TAG
		// order.
		layoutView0();
		layoutView1();
		layoutView2();
		layoutView3();
		layoutView4();
		layoutView5();
		layoutPortrait();
		layoutPortraitTag();
	}
	
	private void layoutView0(){
		View child = getChildAt(VIEW_0);
		int entireWidth = getMeasuredWidth();
		int entireHeight = getMeasuredHeight();
		
		// The child's left edge is 25.7% of the width and its top edge 7% of the height.
		int t = (int) (entireHeight * 0.070f);
		int l = (int) (entireWidth * 0.257f);
		int r = l + child.getMeasuredWidth();
		int b = t + child.getMeasuredHeight();
		child.layout(l, t, r, b);
	}

	private void layoutView1() {
		View child = getChildAt(VIEW_1);
		int entireWidth = getMeasuredWidth();
		int entireHeight = getMeasuredHeight();
		
		// With a 1080x1440 layout this child starts at (555, 224), both products truncated toward
		// zero.
		int l = (int) (entireWidth * 0.514f);
		int t = (int) (entireHeight  * 0.156f);
		int r = l + child.getMeasuredWidth();
		int b = t+ child.getMeasuredHeight();
		child.layout(l, t, r, b);
	}

	private void layoutView2() {
		View child = getChildAt(VIEW_2);
		int entireWidth = getMeasuredWidth();
		int entireHeight = getMeasuredHeight();

		int l = (int) (entireWidth * 0.707f);
		int t = (int) (entireHeight * 0.338f);
		int r = l + child.getMeasuredWidth();
		int b = t + child.getMeasuredHeight();
		child.layout(l, t, r, b);
	}

	private void layoutView3() {
		View child = getChildAt(VIEW_3);
		int entireWidth = getMeasuredWidth();
		int entireHeight = getMeasuredHeight();

		int l = (int) (entireWidth * 0.706f);
		int t = (int) (entireHeight * 0.582f);
		int r = l + child.getMeasuredWidth();
		int b = t + child.getMeasuredHeight();
		child.layout(l, t, r, b);
	}

	private void layoutView4() {
		View child = getChildAt(VIEW_4);
		int entireWidth = getMeasuredWidth();
		int entireHeight = getMeasuredHeight();

		int l = (int) (entireWidth * 0.516f);
		int t = (int) (entireHeight * 0.725f);
		int r = l + child.getMeasuredWidth();
		int b = t + child.getMeasuredHeight();
		child.layout(l, t, r, b);
	}

	private void layoutView5() {
		View child = getChildAt(VIEW_5);
		int entireWidth = getMeasuredWidth();
		int entireHeight = getMeasuredHeight();

		int l = (int) (entireWidth * 0.258f);
		int t = (int) (entireHeight * 0.813f);
		int r = l + child.getMeasuredWidth();
		int b = t + child.getMeasuredHeight();
		child.layout(l, t, r, b);
	}
	
	private void layoutPortrait() {
		View child = getChildAt(VIEW_PORTRAIT);
		int entireWidth = getMeasuredWidth();
		int entireHeight = getMeasuredHeight();

		int l = (int) (entireWidth * 0.049f);
		int t = (int) (entireHeight * 0.296f);
		int r = l + child.getMeasuredWidth();
		int b = t + child.getMeasuredHeight();
		child.layout(l, t, r, b);
	}

	private void layoutPortraitTag() {
		View child = getChildAt(VIEW_PORTRAIT_TAG);
		int entireWidth = getMeasuredWidth();
		int entireHeight = getMeasuredHeight();

		int l = (int) (entireWidth * 0.246f);
		int t = (int) (entireHeight * 0.613f);
		int r = l + child.getMeasuredWidth();
		int b = t + child.getMeasuredHeight();
		child.layout(l, t, r, b);
	}

	@Override
	protected void measureChild(View child, int parentWidthMeasureSpec,
			int parentHeightMeasureSpec) {
		// The child first measures against the parent's specs, and that natural size is the one
		// that gets scaled.
		super.measureChild(child, parentWidthMeasureSpec, parentHeightMeasureSpec);
		
		// In the layout editor, children keep their natural size.
		if (!isInEditMode()) {
			
			int width = child.getMeasuredWidth();
			// The compound assignment truncates: 101 px at mRate 1.5 becomes 151, not 151.5.
			width *= mRate;
			// OR-ing in EXACTLY builds an exact measure spec, which works because the size fits in
			// the low bits.
			width |= MeasureSpec.EXACTLY;

			int height = child.getMeasuredHeight();
			height *= mRate;
			height |= MeasureSpec.EXACTLY;
			
			child.measure(width, height);
		}
	}

}
