package com.samsung.spensdk.applistener;

import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for Samsung S Pen SDK's SPenHoverListener: told of the pen hovering over a view
 * (MotionEvent.ACTION_HOVER_ENTER / _MOVE / _EXIT) and of its side button pressed and released
 * while hovering.
 */
public interface SPenHoverListener {

	boolean onHover(View view, MotionEvent event);

	void onHoverButtonDown(View view, MotionEvent event);

	void onHoverButtonUp(View view, MotionEvent event);
}
