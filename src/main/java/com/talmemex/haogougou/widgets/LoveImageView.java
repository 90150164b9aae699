/*
 * Overlays a row of up to five heart icons at the bottom-left of an image. A count set from
 * outside is turned into a number of hearts. The draw pass then paints that many copies of one
 * bitmap, shared by all instances, on top of the image.
 */
package com.talmemex.haogougou.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.talmemex.haogougou.R;

public class LoveImageView extends ImageView {

	static Bitmap sLoveBitmap;
	Paint mPaint;
	int mMargin;
	public int mLoveCount = 0;

	public LoveImageView(Context context) {
		super(context);
		initBitmap(context);
	}

	public LoveImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initBitmap(context);
	}

	public LoveImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initBitmap(context);
	}

	public void setLoveCount(int loveCount) {
		// Gives one heart per started ten: 1 to 9 give 1, 23 gives 3, and 40 or more is capped at
		// 5. Zero or a negative count gives none.
		int temp = loveCount > 0 ? ((loveCount / 10) + 1) : 0;
		mLoveCount = temp > 5 ? 5 : temp;
		invalidate();
	}

	private void initBitmap(Context context) {
		if (sLoveBitmap == null) {
			// The bitmap is decoded only for the first instance, and later instances reuse the
			// static copy.
			sLoveBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.love);
		}
		// 2 dp rounded to whole pixels, used both as the edge inset and as the gap between hearts.
		mMargin = (int) (2 * context.getResources().getDisplayMetrics().density + 0.5f);
		mPaint = new Paint();
	}

	@Override
	public void draw(Canvas canvas) {
		// Drawing after super.draw puts the hearts above everything the image view itself draws.
		super.draw(canvas);
		if (mLoveCount != 0 && sLoveBitmap != null) {
			int startLeft = mMargin;
			int startTop = getHeight() - mMargin - sLoveBitmap.getHeight();
			for (int i = 0; i < mLoveCount; i++) {
				canvas.drawBitmap(sLoveBitmap, startLeft, startTop, mPaint);
				startLeft += mMargin + sLoveBitmap.getWidth();
			}
		}
	}
}
