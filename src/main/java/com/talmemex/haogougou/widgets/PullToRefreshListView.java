package com.talmemex.haogougou.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.ixtetra.widget.RefreshableListView;

/**
 * The app's pull-to-refresh list, as its layouts name it: a RefreshableListView.
 */
public class PullToRefreshListView extends RefreshableListView {

	/**
	 * Only the XML constructor exists: layouts inflate the list by this class name.
	 */
	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
