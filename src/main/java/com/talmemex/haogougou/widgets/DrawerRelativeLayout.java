/*
 * A LinearLayout whose open() starts a 300 ms countdown that ticks every 20 ms.
 */
package com.talmemex.haogougou.widgets;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.talmemex.haogougou.utils.L;

public class DrawerRelativeLayout extends LinearLayout {
	public DrawerRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void open() {
		getChildAt(1);
		OpenTimer timer = new OpenTimer();
		timer.start();
	}

	public void close() {
		getChildAt(1);
	}

	class OpenTimer extends CountDownTimer {

		public OpenTimer() {
			// The total duration and the tick interval, both in milliseconds.
			super(300, 20);
		}

		@Override
		public void onFinish() {
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Each tick passes the milliseconds left to L.d.
			L.d(millisUntilFinished);
		}

	}
}
