package com.ixtetra.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pull-to-refresh waterfall, as the layouts name it: a WaterfallView.
 */
public class PullToRefreshWaterfallView extends WaterfallView {

	/**
	 * Layouts inflate the view through this two-argument constructor.
	 */
	public PullToRefreshWaterfallView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
