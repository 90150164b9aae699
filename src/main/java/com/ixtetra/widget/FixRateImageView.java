/*
 * An image view whose measured height follows a stored width-to-height ratio. setWidthAndHeight
 * stores the pair and requests a new layout; onMeasure then takes the width it is offered and
 * scales the height to match. While either stored value is zero, it measures like a normal
 * ImageView.
 */
package com.ixtetra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class FixRateImageView extends ImageView {

    public int mWidth, mHeight;

    public FixRateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixRateImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    void initialize(){
        setScaleType(ScaleType.FIT_XY);
    }
    
    public void setWidthAndHeight(int width, int height){
        mWidth = width;
        mHeight = height;
        requestLayout();
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mWidth == 0 || mHeight == 0){
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // keep the given aspect ratio for the available width
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        // E.g. a pair of 100x150 at a width of 300 px gives 150*300/100 = 450; multiplying before
        // dividing keeps integer precision.
        int height = mHeight * width / mWidth;
        setMeasuredDimension(width, height);
    }
}
