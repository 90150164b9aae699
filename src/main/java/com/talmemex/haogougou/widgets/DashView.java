/*
 * Draws a gray dashed horizontal line across a view that is always measured one pixel tall. Every
 * constructor sets up one paint that holds the dash pattern. Each draw pass strokes the line
 * across the measured width.
 */
package com.talmemex.haogougou.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class DashView extends View {
	Paint mPaint;

	public DashView(Context context) {
		super(context);
		initPaint();
	}
	
	public DashView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}
	
	public DashView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initPaint() {
		// On API levels above Honeycomb the view is moved onto a software layer before the dashed
		// paint is used.
		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.HONEYCOMB){
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		mPaint = new Paint();
		mPaint.setColor(0xff666666);
		mPaint.setStyle(Paint.Style.STROKE);
		DisplayMetrics metric = getResources().getDisplayMetrics();
		// Dash and gap are each 2 dp, starting at phase 0. At density 3 that is 6 px on and 6 px
		// off.
		mPaint.setPathEffect(new DashPathEffect(new float[]{metric.density*2,metric.density*2},0));
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height is forced to exactly 1 px whatever the parent asks, while the width spec
		// passes through unchanged.
		super.onMeasure(widthMeasureSpec, MeasureSpec.EXACTLY | 1);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawLine(0, 0, getMeasuredWidth(), 0, mPaint);
		canvas.drawLine(0, 1, getMeasuredWidth(), 1, mPaint);
	}
}
