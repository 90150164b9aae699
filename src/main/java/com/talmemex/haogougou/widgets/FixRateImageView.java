/*
 * Measures the image view at the offered width and exactly half that height, stretching the image
 * to fill. A 1080 px width gives 540 px.
 */
package com.talmemex.haogougou.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class FixRateImageView extends ImageView{
	public FixRateImageView(Context context, AttributeSet attrs){
		super(context, attrs);
		setScaleType(ImageView.ScaleType.FIT_XY);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(width/2, MeasureSpec.EXACTLY));
	}
}
