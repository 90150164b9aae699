package com.ixtetra.waterfalldemo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.talmemex.haogougou.R;
import com.ixtetra.widget.RefreshableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Demo of RefreshableListView: numbered rows, PAGE a time up to PAGES pages. Pulling down starts
 * over at the first page, the footer adds the next.
 */
public class RefreshListActivity extends Activity {

	/**
	 * The demo has 60 rows in all: three pages of 20.
	 */
	static final int PAGE = 20;
	static final int PAGES = 3;

	final List<String> mItems = new ArrayList<String>();
	final List<String> mLoaded = new ArrayList<String>();
	ArrayAdapter<String> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refresh_list);
		RefreshableListView list = (RefreshableListView) findViewById(R.id.list);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mItems);
		list.setOnUpdateTask(new RefreshableListView.OnUpdateTask() {
			public void onUpdateStart() {
			}

			public void updateBackground() {
				load(0);
			}

			public void updateUI() {
				show(true);
			}
		});
		list.setOnPullUpUpdateTask(new RefreshableListView.OnPullUpUpdateTask() {
			int mFrom;

			public void onUpdateStart() {
				// The start row is read here on the UI thread, which is the only thread that
				// changes mItems. The background load then gets a fixed number.
				mFrom = mItems.size();
			}

			public void updateBackground() {
				load(mFrom);
			}

			public void updateUI() {
				show(false);
			}
		});
		list.setAdapter(mAdapter);
		load(0);
		show(true);
	}

	/**
	 * Makes the page of rows that starts at row from; none past the last page.
	 */
	void load(int from) {
		// The worker thread fills mLoaded and show reads it on the UI thread. The shared lock
		// keeps addAll from seeing a half-built page.
		synchronized (mLoaded) {
			mLoaded.clear();
			// From 40 this makes "Item 41" to "Item 60". From 60 or beyond it makes nothing, so
			// mLoaded ends up empty.
			for (int i = from; i < from + PAGE && i < PAGE * PAGES; i++) {
				mLoaded.add("Item " + (i + 1));
			}
		}
	}

	void show(boolean replace) {
		if (replace) {
			mItems.clear();
		}
		synchronized (mLoaded) {
			mItems.addAll(mLoaded);
		}
		mAdapter.notifyDataSetChanged();
	}
}
