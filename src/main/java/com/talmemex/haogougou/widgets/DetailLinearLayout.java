/*
 * A LinearLayout with its two usual constructors and no added behavior, so it lays out exactly
 * like its parent.
 */
package com.talmemex.haogougou.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class DetailLinearLayout extends LinearLayout {
	public DetailLinearLayout(Context context) {
		super(context);
	}
	

	public DetailLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
