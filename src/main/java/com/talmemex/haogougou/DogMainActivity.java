package com.talmemex.haogougou;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talmemex.haogougou.base.BaseActivity;
import com.talmemex.haogougou.fasion.FasionFragment;
import com.talmemex.haogougou.fasion.NewEventListActivity;
import com.talmemex.haogougou.find.FindFragment;
import com.talmemex.haogougou.health.DogHealthFragment;
import com.talmemex.haogougou.network.NetworkUtils;
import com.talmemex.haogougou.network.data.HttpResult;
import com.talmemex.haogougou.utils.ThreadAsyncTask;
import com.talmemex.haogougou.utils.Utils;
import com.talmemex.haogougou.zhoubian.HomeContainerFragment;

/**
 * The main screen: a tab bar switching between the home, fashion, discovery and health pages,
 * and the count of new comments and likes, which opens their list.
 */
public class DogMainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

	View mRootTabs;
	TextView mNotiCountText;
	ImageView mSpenImage;
	Fragment mCurrent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dog_main);
		mRootTabs = findViewById(R.id.root_tabs);
		mSpenImage = (ImageView) findViewById(R.id.spen_image);
		mNotiCountText = (TextView) findViewById(R.id.noti_count);
		mNotiCountText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// That screen also sets mNotiCount back, and onResume then shows it.
				startActivity(new Intent(DogMainActivity.this, NewEventListActivity.class));
			}
		});
		RadioGroup tabs = (RadioGroup) findViewById(R.id.tabs);
		tabs.setOnCheckedChangeListener(this);
		// check() fires onCheckedChanged, which adds the home page.
		tabs.check(R.id.tab_home);
		new NotiCountTask().execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// NewEventListActivity clears the count once the new items have been seen.
		showNotiCount();
	}

	void showNotiCount() {
		int count = ((DogApp) getApplication()).mNotiCount;
		mNotiCountText.setText(String.valueOf(count));
		mNotiCountText.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each page is added once and then only hidden and shown, so it keeps its state.
		FragmentManager fm = getSupportFragmentManager();
		// The tab id is the tag, so each tab has exactly one fragment.
		String tag = String.valueOf(checkedId);
		Fragment fragment = fm.findFragmentByTag(tag);
		// RadioGroup.check() reports the same tab twice.
		if (fragment != null && fragment == mCurrent) {
			return;
		}
		FragmentTransaction ft = fm.beginTransaction();
		if (mCurrent != null) {
			ft.hide(mCurrent);
		}
		if (fragment == null) {
			fragment = newTabFragment(checkedId);
			ft.add(R.id.content, fragment, tag);
		} else {
			ft.show(fragment);
		}
		ft.commit();
		// The transaction runs at once, so the repeated callback from check() finds the page just
		// added and does not add a second one.
		fm.executePendingTransactions();
		mCurrent = fragment;
	}

	static Fragment newTabFragment(int tabId) {
		switch (tabId) {
		case R.id.tab_find:
			return new FindFragment();
		case R.id.tab_health:
			return new DogHealthFragment();
		case R.id.tab_fasion:
			return new FasionFragment();
		// Any id not listed gets the home page.
		default:
			return new HomeContainerFragment();
		}
	}

	/** Shows the tab bar; the pages call it when their list scrolls back up. */
	public void show() {
		mRootTabs.setVisibility(View.VISIBLE);
	}

	/** Hides the tab bar while a page's list scrolls down. */
	public void hide() {
		mRootTabs.setVisibility(View.GONE);
	}

	/** The image over the pages that shows S Pen hover previews. */
	public ImageView getSpenImage() {
		return mSpenImage;
	}

	final class NotiCountTask extends ThreadAsyncTask<Void, HttpResult.NotiCountResult> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected HttpResult.NotiCountResult doInBackground(Void... params) {
			SharedPreferences sp = getSharedPreferences("good_doggy", MODE_PRIVATE);
			// The count covers comments and likes since the last stored time, or since the default
			// time when none is stored.
			long time = sp.getLong("LAST_COMMENT_TIME", Utils.getDefaultCommentTime());
			return NetworkUtils.getNotiCount(Utils.time2string(time));
		}

		@Override
		protected void onPostExecute(HttpResult.NotiCountResult result) {
			// A failed request leaves the count shown before unchanged.
			if (!HttpResult.isFailed(result)) {
				((DogApp) getApplication()).mNotiCount = result.count;
				showNotiCount();
			}
		}
	}
}
