/*
 * Lays out exactly four children in a 2x2 grid with a 5dp gap. It scales every child by one
 * factor, so the first child is as wide as half the width minus the gap, and each child keeps its
 * own aspect ratio.
 */
package com.talmemex.haogougou.health;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.talmemex.haogougou.utils.Utils;

public class DogHealthPad extends ViewGroup {
    private final static float MARGIN = 5;

    private int mMargin;

    public DogHealthPad(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The gap, 5dp, converted to pixels once when the view is built.
        mMargin = Utils.getPixelFromDp(context, MARGIN);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // LeftTop
        View child = getChildAt(0);
        // Positions come from measured sizes alone. The right column starts at child 0's width
        // plus the gap. Child 2 starts below child 0, and child 3 starts below child 1.
        int cl = 0;
        int ct = 0;
        int cr = cl + child.getMeasuredWidth();
        int cb = ct + child.getMeasuredHeight();
        child.layout(cl, ct, cr, cb);

        // Top Right
        cl = child.getMeasuredWidth() + mMargin;
        ct = 0;
        child = getChildAt(1);
        cr = cl + child.getMeasuredWidth();
        cb = ct + child.getMeasuredHeight();
        child.layout(cl, ct, cr, cb);

        // Left Bottom
        cl = 0;
        ct = getChildAt(0).getMeasuredHeight() + mMargin;
        child = getChildAt(2);
        cr = cl + child.getMeasuredWidth();
        cb = ct + child.getMeasuredHeight();
        child.layout(cl, ct, cr, cb);

        // Right Bottom
        cl = getChildAt(0).getMeasuredWidth() + mMargin;
        ct = getChildAt(1).getMeasuredHeight() + mMargin;
        child = getChildAt(3);
        cr = cl + child.getMeasuredWidth();
        cb = ct + child.getMeasuredHeight();
        child.layout(cl, ct, cr, cb);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);

        // For example, width 1000 and a gap of 10 give 495.
        final int childWidth = (width - mMargin) / 2;

        measureChildren(widthMeasureSpec, heightMeasureSpec);

        // The scale is taken from child 0 alone. For example, a natural width of 600 against 495
        // gives a rate of about 1.21, and every child is then divided by it.
        final float rate = getChildAt(0).getMeasuredWidth() * 1.0f / childWidth;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(
                MeasureSpec.EXACTLY | (int)(child.getMeasuredWidth() * 1.0f / rate), 
                MeasureSpec.EXACTLY | (int)(child.getMeasuredHeight() / rate));
        }

        // The height counts only the left column, child 0 plus child 2 plus the gap, so a taller
        // right column is not included.
        final int height = getChildAt(0).getMeasuredHeight() + getChildAt(2).getMeasuredHeight() + mMargin;

        setMeasuredDimension(width, height);
    }

}
