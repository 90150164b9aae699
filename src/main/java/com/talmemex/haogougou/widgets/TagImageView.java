/*
 * Draws an image and, when the tag flag is set, overlays a tag bitmap scaled to two fifths of the
 * view width. Setting the flag redraws the view.
 */
package com.talmemex.haogougou.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.talmemex.haogougou.R;

public class TagImageView extends ImageView {
	final Paint mPaint = new Paint();
	boolean mHasTag;
	final Bitmap mTagBitmap;
	final Matrix mMatrix;
	
	public TagImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setAntiAlias(true); // 抗锯齿
		mTagBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.liugou_tag);
		mMatrix = new Matrix();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(mHasTag){
			int width = getMeasuredWidth();
			// For a 540 px view the tag is 216 px wide, and the scale is that width divided by the
			// bitmap width.
			float scale = 1.0f*(width*2/5)/mTagBitmap.getWidth();
			mMatrix.setScale(scale, scale);
			canvas.save();
			// Both offsets come from the width, so a 540 px view puts the tag at (180, 340).
			canvas.translate(width/3, width*17/27);
			canvas.drawBitmap(mTagBitmap, mMatrix, mPaint);
			canvas.restore();
		}
	}

	public void setHasTag(boolean has){
		mHasTag = has;
		invalidate();
	}
}
