package com.samsung.spen.lib.input;

import android.view.MotionEvent;
import android.view.View;

import com.samsung.spensdk.applistener.SPenHoverListener;

/**
 * Stand-in for Samsung S Pen SDK's SPenEventLibrary (the pen is a device): passes the hover events
 * a view receives to an SPenHoverListener. A hover whose button state gains or loses
 * MotionEvent.BUTTON_STYLUS_PRIMARY is also reported as the side button going down or up.
 */
public class SPenEventLibrary {

	public void setSPenHoverListener(View view, final SPenHoverListener listener) {
		view.setOnHoverListener(new View.OnHoverListener() {
			private boolean mButtonDown;

			@Override
			public boolean onHover(View v, MotionEvent event) {
				boolean down = (event.getButtonState() & MotionEvent.BUTTON_STYLUS_PRIMARY) != 0;
				if (down != mButtonDown) {
					mButtonDown = down;
					if (down) {
						listener.onHoverButtonDown(v, event);
					} else {
						listener.onHoverButtonUp(v, event);
					}
				}
				return listener.onHover(v, event);
			}
		});
	}
}
