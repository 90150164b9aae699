package com.talmemex.haogougou.spen;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.samsung.spensdk.SCanvasView;

/**
 * The editor's drawing area: an S Pen canvas filling this frame, showing the picture being edited.
 * The canvas adds its settings view to this frame.
 */
public class SpenImageEditor extends FrameLayout {

	private SCanvasView mSCanvasView;

	public SpenImageEditor(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSCanvasView = new SCanvasView(context);
		// MATCH_PARENT both ways makes the canvas cover the whole frame.
		addView(mSCanvasView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setImageBitmap(Bitmap bitmap) {
		mSCanvasView.setBackgroundImage(bitmap);
	}

	public SCanvasView getSCanvasView() {
		return mSCanvasView;
	}
}
