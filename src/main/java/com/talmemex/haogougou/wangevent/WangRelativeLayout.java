package com.talmemex.haogougou.wangevent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.talmemex.haogougou.R;

/**
 * Draws envelope decoration over its children: a divider bitmap along the top and bottom edges,
 * and left and right corner pieces near the top. The three bitmaps are decoded once in the
 * constructor and reused on every draw.
 */
public class WangRelativeLayout extends RelativeLayout {
	Bitmap mDivider;
	Bitmap mLeft;
	Bitmap mRight;
	int mPixel;
	Paint mPaint;

	public WangRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDivider = BitmapFactory.decodeResource(getResources(),
				R.drawable.envelope_divider);
		mLeft = BitmapFactory.decodeResource(getResources(),
				R.drawable.envelope_left);
		mRight = BitmapFactory.decodeResource(getResources(),
				R.drawable.envelope_right);
		mPaint = new Paint();
		// One dp rounded to pixels. For example, density 2.0 gives (int)(2.0 + 0.5) = 2, and
		// density 1.5 gives 2.
		mPixel = (int) (context.getResources().getDisplayMetrics().density * 1f + 0.5f);
		// Clears the skip-drawing flag that ViewGroups set by default.
		setWillNotDraw(false);
	}

	@Override
	public void draw(Canvas canvas) {
		// The children are drawn first, so the decoration is painted on top of them.
		super.draw(canvas);
		canvas.drawBitmap(mDivider, 0, 0, mPaint);
		canvas.drawBitmap(mDivider, 0, getMeasuredHeight() - mDivider.getHeight(),
				mPaint);
		// A second copy is drawn beside the first when the divider is narrower than the layout.
		// For example, a 400px divider on a 720px layout covers 0–800, and the overflow is
		// clipped.
		if(mDivider.getWidth() < getMeasuredWidth()){
			canvas.drawBitmap(mDivider, mDivider.getWidth(), 0, mPaint);
			canvas.drawBitmap(mDivider, mDivider.getWidth(), getMeasuredHeight() - mDivider.getHeight(),
					mPaint);
		}
		canvas.drawBitmap(mLeft, 0, mPixel, mPaint);
		canvas.drawBitmap(mRight, getMeasuredWidth() - mRight.getWidth(), mPixel, mPaint);
	}
}
