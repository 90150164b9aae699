/*
 * Draws a line through the middle of its text, after the text so the line lies on top.
 */
package com.talmemex.haogougou.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text struck through by a line across its middle, as for an original price.
 */
public class LineTextView extends TextView {

	final Paint mLinePaint = new Paint();

	public LineTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Taken from the text colour only once; later text colour changes don't reach the line,
		// but setLineColor does.
		mLinePaint.setColor(getCurrentTextColor());
		// 1.5 dp, so at density 2 the line is 3 px wide.
		mLinePaint.setStrokeWidth(1.5f * getResources().getDisplayMetrics().density);
	}

	public void setLineColor(int color) {
		mLinePaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float y = getHeight() / 2f;
		canvas.drawLine(getPaddingLeft(), y, getWidth() - getPaddingRight(), y, mLinePaint);
	}
}
