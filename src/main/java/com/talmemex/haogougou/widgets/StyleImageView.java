/*
 * Makes the image view square at the width the parent offers, ignoring the height spec. The image
 * is center-cropped into that square.
 */
package com.talmemex.haogougou.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class StyleImageView extends ImageView {
	public StyleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ImageView.ScaleType.CENTER_CROP);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		super.setMeasuredDimension(width, width);
	}
}
