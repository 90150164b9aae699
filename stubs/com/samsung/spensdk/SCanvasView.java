package com.samsung.spensdk;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.spen.lib.input.SPenEventLibrary;
import com.samsung.spensdk.applistener.SPenHoverListener;

/**
 * Stand-in for Samsung S Pen SDK's SCanvasView (the pen is a device): a view to draw on with touch
 * events. It keeps the background bitmap it is given and the strokes drawn, on a layer of the
 * view's size, and returns them merged or the strokes alone. Canvas mode 10 draws, 11 erases.
 */
public class SCanvasView extends View {

	private Bitmap mBackground;
	private Bitmap mStrokes;
	private Canvas mStrokeCanvas;
	private final Paint mPen = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mEraser = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mMode = 10;
	private Path mPath;
	private View mSettingView;

	public SCanvasView(Context context) {
		this(context, null);
	}

	public SCanvasView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPen.setStyle(Paint.Style.STROKE);
		mPen.setStrokeCap(Paint.Cap.ROUND);
		mPen.setColor(Color.BLACK);
		mPen.setStrokeWidth(10f);
		mEraser.set(mPen);
		mEraser.setStrokeWidth(40f);
		mEraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}

	public void setBackgroundImage(Bitmap bitmap) {
		mBackground = bitmap;
		invalidate();
	}

	/**
	 * Adds a hidden settings view to parent: one title for each setting named in titles (a string
	 * resource; an entry NAME_description is the spoken description of title NAME) with the hint
	 * that hints holds for that name.
	 */
	public void createSettingView(ViewGroup parent, HashMap<String, Integer> titles,
			HashMap<String, String> hints) {
		LinearLayout panel = new LinearLayout(getContext());
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setBackgroundColor(Color.WHITE);
		for (Map.Entry<String, Integer> e : titles.entrySet()) {
			if (e.getKey().endsWith("_description")) {
				continue;
			}
			TextView title = new TextView(getContext());
			title.setTextColor(Color.BLACK);
			title.setText(e.getValue());
			Integer description = titles.get(e.getKey() + "_description");
			if (description != null) {
				title.setContentDescription(getContext().getString(description));
			}
			panel.addView(title);
			if (hints.containsKey(e.getKey())) {
				TextView hint = new TextView(getContext());
				hint.setTextColor(Color.DKGRAY);
				hint.setText(hints.get(e.getKey()));
				panel.addView(hint);
			}
		}
		panel.setVisibility(View.GONE);
		parent.addView(panel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mSettingView = panel;
	}

	/** Shows the settings view if hidden, hides it if shown. */
	public void toggleShowSettingView(int which) {
		if (mSettingView != null) {
			mSettingView.setVisibility(mSettingView.getVisibility() == View.VISIBLE ? View.GONE
					: View.VISIBLE);
		}
	}

	public void setSCanvasHoverPointerStyle(int style) {
	}

	public void setSPenHoverListener(SPenHoverListener listener) {
		new SPenEventLibrary().setSPenHoverListener(this, listener);
	}

	public void setCanvasMode(int mode) {
		mMode = mode;
	}

	/** The background with the strokes over it, or the strokes alone; both of the view's size. */
	public Bitmap getBitmap(boolean withBackground) {
		layer();
		if (!withBackground) {
			return mStrokes;
		}
		Bitmap merged = Bitmap.createBitmap(mStrokes.getWidth(), mStrokes.getHeight(),
				Bitmap.Config.ARGB_8888);
		drawLayers(new Canvas(merged), merged.getWidth(), merged.getHeight());
		return merged;
	}

	private void layer() {
		int w = Math.max(1, getWidth());
		int h = Math.max(1, getHeight());
		if (mStrokes == null || mStrokes.getWidth() != w || mStrokes.getHeight() != h) {
			Bitmap old = mStrokes;
			mStrokes = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			mStrokeCanvas = new Canvas(mStrokes);
			if (old != null) {
				mStrokeCanvas.drawBitmap(old, 0, 0, null);
			}
		}
	}

	private void drawLayers(Canvas canvas, int w, int h) {
		if (mBackground != null) {
			canvas.drawBitmap(mBackground, null, new Rect(0, 0, w, h), null);
		}
		canvas.drawBitmap(mStrokes, 0, 0, null);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		layer();
		drawLayers(canvas, getWidth(), getHeight());
		if (mPath != null && mMode == 10) {
			canvas.drawPath(mPath, mPen);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		layer();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mPath = new Path();
			mPath.moveTo(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			if (mPath != null) {
				mPath.lineTo(event.getX(), event.getY());
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mPath != null) {
				mPath.lineTo(event.getX(), event.getY());
				mStrokeCanvas.drawPath(mPath, mMode == 11 ? mEraser : mPen);
				mPath = null;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mPath = null;
			break;
		}
		invalidate();
		return true;
	}
}
