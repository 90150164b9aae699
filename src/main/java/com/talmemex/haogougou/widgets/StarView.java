/*
 * Shows a five-star rating in half-star steps, drawn from an on and an off star bitmap. A value
 * passed in is reduced to a step from 0 to 9. Each draw pass turns that step into filled, half and
 * empty stars, with a fixed dp gap between them. The view's size comes only from the bitmaps and
 * the gap.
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
import com.talmemex.haogougou.utils.Utils;

public class StarView extends View {

	static final int STAR_COUNT = 5;
	static final int INTERVAL = 6;
	Bitmap mStarOn;
	Bitmap mStarOff;
	int mStarInterval;
	int mStarWidth;
	int mStarHeight;
	public int mValue = 5;
	Paint mPaint;

	public StarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mStarOn = BitmapFactory
				.decodeResource(getResources(), R.drawable.star_on);

		mStarOff = BitmapFactory.decodeResource(getResources(),
				R.drawable.star_off);

		mStarWidth = mStarOn.getWidth();
		mStarHeight = mStarOn.getHeight();

		mStarInterval = Utils.getPixelFromDp(context, INTERVAL);
		mPaint = new Paint();
	}

	public void setValue(int value) {
		// Takes the tens of the value and clamps them to 0..9, so 73 becomes 7 and 120 becomes 9.
		int temp = value / 10;
		if (temp < 0) {
			temp = 0;
		} else if (temp > 9) {
			temp = 9;
		}
		mValue = temp;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Five star widths plus four gaps. The parent's specs are not read.
		int width = mStarWidth * STAR_COUNT + mStarInterval * (STAR_COUNT - 1);
		int height = mStarHeight;

		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int left = 0;
		// Step 7 gives 3.5, so stars 0 to 2 are on, star 3 is half and star 4 is off.
		float count = mValue / 2.0f;
		for (int i = 0; i < STAR_COUNT; i++) {
			if (i < count) {
				// The fraction lands in this star. Its left half is clipped from the on bitmap,
				// and the rest of the row is clipped from the off bitmap.
				if (count < i + 1) {
					canvas.save();
					canvas.clipRect(0, 0, mStarWidth / 2 + left, mStarHeight);
					canvas.drawBitmap(mStarOn, left, 0, mPaint);
					canvas.restore();

					canvas.save();
					canvas.clipRect(mStarWidth / 2 + left, 0,
							getMeasuredWidth(), mStarHeight);
					canvas.drawBitmap(mStarOff, left, 0, mPaint);
					canvas.restore();
				} else {
					canvas.drawBitmap(mStarOn, left, 0, mPaint);
				}
			} else {
				canvas.drawBitmap(mStarOff, left, 0, mPaint);
			}
			left += mStarWidth + mStarInterval;
		}
	}
}
