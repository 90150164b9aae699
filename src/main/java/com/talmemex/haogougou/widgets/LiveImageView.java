/*
 * Keeps the image view at a 3:2 shape: the height is exactly two thirds of the offered width, so
 * 1080 px gives 720. The image is center-cropped into that area.
 */
package com.talmemex.haogougou.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class LiveImageView extends ImageView{
	public LiveImageView(Context context, AttributeSet attrs){
		super(context, attrs);
		setScaleType(ImageView.ScaleType.CENTER_CROP);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(width*2/3, MeasureSpec.EXACTLY));
	}
}
