/*
 * Lays its children out left to right as squares in one row, sized so that four cells and five
 * margins fill the width exactly. onMeasure derives the cell size and measures every child to it,
 * and onLayout places the children with a margin before each one.
 */
package com.talmemex.haogougou.zhoubian;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class DogViewGroup extends ViewGroup{

	float mMargin = 5;
	
	public DogViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		// Converts 5 dp to whole pixels, rounded: at density 3 this is 15.
		mMargin = (int) (mMargin * density + 0.5f);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The children are placed on every pass, as a cell whose content changed asks for one
		// while the bounds stay.
		int left = (int) mMargin;
		int top = 0;
		// Children past the fourth keep going to the right, beyond the measured width.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int measuredWidth = child.getMeasuredWidth();
			child.layout(left, top, left + measuredWidth, top + child.getMeasuredHeight());
			left += mMargin + measuredWidth;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Four cells share what five margins leave: 1080 px wide with 15 px margins gives (1080 -
		// 75) / 4 = 251, which is also the row height.
		int height = (int) ((width - 5 * mMargin) / 4);
		
		setMeasuredDimension(width, height);
		
		// OR with EXACTLY makes an exact spec, because the size fits in the low bits.
		int childWidthMeasureSpec = height | MeasureSpec.EXACTLY;
		int childHeightMeasureSpec = height | MeasureSpec.EXACTLY;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
		}
	}
	
}
