/*
 * Draws a row of page dots from two bitmaps: the dot at the current index uses the white image and
 * the rest use the black one. Setting the count remeasures and redraws, while setting the index
 * only redraws.
 */
package com.talmemex.haogougou.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.talmemex.haogougou.R;

public class DotIndicator extends View {

	Bitmap mWhite;
	Bitmap mBlack;
	Paint mPaint;
	public int mCurrentDotIndex;
	public int mDotCount = 4;

	public DotIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mWhite = BitmapFactory.decodeResource(getResources(),
				R.drawable.dot_white);
		mBlack = BitmapFactory.decodeResource(getResources(),
				R.drawable.dot_black);
		mPaint = new Paint();
	}

	public void setDotCount(int count) {
		mDotCount = count;
		// the width follows the count
		requestLayout();
		invalidate();
	}

	public void setDotIndex(int index) {
		mCurrentDotIndex = index;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = mWhite.getHeight();

		int spaceCount = mDotCount - 1;
		// Dots and gaps are each one dot wide, so n dots take 2n - 1 widths; 4 dots of 10 px give
		// 70 px. The height is the dot height, and the parent's specs are not read.
		int width = spaceCount * mWhite.getWidth() + mDotCount
				* mWhite.getWidth();

		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int left = 0;

		for (int i = 0; i < mDotCount; i++) {
			// An index outside 0..count-1 leaves every dot black.
			if (i == mCurrentDotIndex) {
				canvas.drawBitmap(mWhite, left, 0, mPaint);
			} else {
				canvas.drawBitmap(mBlack, left, 0, mPaint);
			}
			// Steps over one dot plus one equal gap, giving lefts of 0, 20, 40 and 60 for 10 px
			// dots.
			left += 2 * mWhite.getWidth();
		}
	}
}
