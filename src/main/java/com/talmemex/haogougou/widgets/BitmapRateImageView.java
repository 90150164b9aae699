/*
 * Sizes an image view so its height follows the drawable's aspect ratio at the width the parent
 * offers. The image is stretched to fill those bounds.
 */
package com.talmemex.haogougou.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BitmapRateImageView extends ImageView {
	public BitmapRateImageView(Context context, AttributeSet attrs){
		super(context, attrs);
		setScaleType(ImageView.ScaleType.FIT_XY);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable bitmap = getDrawable();
		if(bitmap == null){
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}else{
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// This is width over height of the drawable. For a 400x200 image it is 2.0, so a 1080
			// px width gives a 540 px height.
			float rate = 1.0f * bitmap.getIntrinsicWidth() / bitmap.getIntrinsicHeight();
			int height = (int) (width / rate);
			// A height that rounds down to zero falls back to normal measuring.
			if(height == 0){
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}else{
				super.onMeasure(widthMeasureSpec, MeasureSpec.EXACTLY | height);
			}
		}
	}
}
