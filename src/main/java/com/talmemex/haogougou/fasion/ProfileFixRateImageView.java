/*
 * An ImageView that center-crops its picture and takes its height from the width it is given,
 * whatever the parent asks: a width of 300 pixels yields an exact height of 200.
 */
package com.talmemex.haogougou.fasion;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ProfileFixRateImageView extends ImageView {

	public ProfileFixRateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.CENTER_CROP);
	}

	// height is fixed at two thirds of the width
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int w = MeasureSpec.getSize(widthMeasureSpec);
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(w * 2 / 3, MeasureSpec.EXACTLY));
	}

}
