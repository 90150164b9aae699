/*
 * Shows the discovery list in a pull-to-refresh waterfall grid, loaded in pages of SIZE items.
 * DiscoveryTask fetches page mPage. When it succeeds it clears the list for page 1, appends the
 * new items, and records the total page count and whether more pages remain. onScroll increments
 * mPage and starts another task once the last item is visible. Pull-to-refresh reuses the same
 * task through the OnUpdateTask callbacks in this order: onUpdateStart, updateBackground,
 * updateUI. Scroll direction also calls show or hide on the host DogMainActivity, and tapping an
 * item opens FindDetailActivity with that item's id and title.
 */
package com.talmemex.haogougou.find;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.talmemex.haogougou.DogMainActivity;
import com.talmemex.haogougou.R;
import com.talmemex.haogougou.base.BaseFragment;
import com.talmemex.haogougou.network.NetworkUtils;
import com.talmemex.haogougou.network.data.DiscoveryListEntity;
import com.talmemex.haogougou.network.data.HttpResult;
import com.talmemex.haogougou.utils.DogEventUtils;
import com.talmemex.haogougou.utils.ImageDownloader;
import com.talmemex.haogougou.utils.L;
import com.talmemex.haogougou.utils.LoadingTask;
import com.talmemex.haogougou.utils.Utils;
import com.ixtetra.widget.FixRateImageView;
import com.ixtetra.widget.PullToRefreshWaterfallView;
import com.ixtetra.widget.WaterfallView;
import com.google.api.client.util.Lists;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;

import java.util.List;

public class FindFragment extends BaseFragment implements
		PLA_AdapterView.OnItemClickListener, PLA_AbsListView.OnScrollListener,
		WaterfallView.OnUpdateTask {
	static final int SIZE = 20;
	/**
	 * Page numbers start at 1, and a result for page 1 replaces the list instead of appending to
	 * it.
	 */
	int mPage = 1;
	List<DiscoveryListEntity.DiscoveryEntity> mEntities;
	PullToRefreshWaterfallView mPullToRefreshWaterfallView;
	FindAdapter mFindAdapter;
	DiscoveryTask mDiscoveryTask;
	/**
	 * A value of -1 means no scroll baseline has been recorded yet; it is reset whenever scrolling
	 * goes idle.
	 */
	int lastItem = -1;
	int lastTop = 0;
	ImageDownloader mImageDownloader;
	private int mMaxPage;
	private boolean mHasMorePage;
	/**
	 * Blocks a second scroll-triggered load while a page is still loading.
	 */
	private boolean mUpdating = false;
	HttpResult.DiscoveryListEntityResult mDiscoveryListEntityResult;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_find, container, false);
		mPullToRefreshWaterfallView = (PullToRefreshWaterfallView) view
				.findViewById(R.id.waterfall);
		mPullToRefreshWaterfallView.setOnItemClickListener(this);
		mPullToRefreshWaterfallView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mPullToRefreshWaterfallView.setOnScrollListener(this);
		mPullToRefreshWaterfallView.setOnUpdateTask(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		new DiscoveryTask(mContext).execute();
		mEntities = Lists.newArrayList();
		mFindAdapter = new FindAdapter();
		mImageDownloader = new ImageDownloader();
		mPullToRefreshWaterfallView.setAdapter(mFindAdapter);

		DogEventUtils.onEvent(mContext, "DOG_DISCOVRY_ANDROID");
	}

	@Override
	public void onItemClick(PLA_AdapterView<?> parent, View view, int position,
			long id) {
		Intent i = new Intent(mContext, FindDetailActivity.class);
		i.putExtra(FindDetailActivity.PARAM_ID,
				mEntities.get(position - 1).discover_id);
		i.putExtra(FindDetailActivity.PARAM_TITLE,
				mEntities.get(position - 1).discover_title);
		startActivity(i);
	}

	@Override
	public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
		if (scrollState == PLA_AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			lastItem = -1;
			lastTop = 0;
		}

	}

	@Override
	public void onScroll(PLA_AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// Skips empty lists, because the steps below read a visible child view.
		if (totalItemCount != 0) {
			L.d("firstVisibleItem" + firstVisibleItem + "  "
					+ visibleItemCount + "  " + totalItemCount);
			// The first callback after going idle only records the current first row and its top
			// offset, and does not show or hide.
			if (lastItem == -1) {
				lastItem = firstVisibleItem;
				L.d("firstVisibleItem" + firstVisibleItem + " "
						+ totalItemCount);
				lastTop = view.getChildAt(
						firstVisibleItem - view.getFirstVisiblePosition())
						.getTop();
			} else {
				// If the first visible row index dropped, the user scrolled back up, so show is
				// called; if it grew, hide is called. When the row is the same, the pixel tops are
				// compared instead: for example, lastTop -10 and currentTop -4 means the content
				// moved down, so show is called.
				if (lastItem > firstVisibleItem) {
					((DogMainActivity) getActivity()).show();
				} else if (lastItem < firstVisibleItem) {
					((DogMainActivity) getActivity()).hide();
				} else {
					int currentTop = view.getChildAt(
							lastItem - view.getFirstVisiblePosition()).getTop();
					if (currentTop > lastTop) {
						((DogMainActivity) getActivity()).show();
					} else if (currentTop < lastTop) {
						((DogMainActivity) getActivity()).hide();
					}
				}
				// Replaces the baseline on every callback, so each direction check is relative to
				// the previous scroll event.
				lastItem = firstVisibleItem;
				lastTop = view.getChildAt(
						lastItem - view.getFirstVisiblePosition()).getTop();

				// Loads more once the last row is visible: for example, first 15 + visible 5 ==
				// total 20. mUpdating is also set here so that scroll events arriving before the
				// task starts cannot trigger another load.
				if (firstVisibleItem + visibleItemCount == totalItemCount
						&& mHasMorePage && !mUpdating && mPage <= mMaxPage) {
					mPage++;
					mUpdating = true;
					new DiscoveryTask(mContext).execute();
				}
			}
		}

	}

	class FindAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mEntities.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup root) {
			// Reuses a recycled row view when one is given and inflates a new one only when none
			// is.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_find, root, false);
			}
			DiscoveryListEntity.DiscoveryEntity entity = mEntities.get(position);
			FixRateImageView image = (FixRateImageView) convertView
					.findViewById(R.id.image);
			// Sets the cell's aspect ratio from the entity's picture size before the image
			// arrives.
			image.setWidthAndHeight(entity.pic_width, entity.pic_height);
			// The entity's picture path is appended to a fixed image host.
			mImageDownloader.download("https://images.example:8080"
					+ entity.discover_pic_url, image);
			TextView content = (TextView) convertView
					.findViewById(R.id.text_content);
			content.setText(entity.discover_title);
			TextView count = (TextView) convertView
					.findViewById(R.id.text_count);
			count.setText(String.valueOf(entity.like_count));
			TextView time = (TextView) convertView.findViewById(R.id.text_time);
			time.setText(Utils.getTimeInterval(entity.created_time));
			return convertView;
		}
	}

	class DiscoveryTask extends
			LoadingTask<Void, HttpResult.DiscoveryListEntityResult> {

		public DiscoveryTask(Context context) {
			super(context);
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			mUpdating = true;
		}

		@Override
		protected HttpResult.DiscoveryListEntityResult doInBackground(
				Void... params) {
			return NetworkUtils
					.getDiscoveryListEntity(mPage, SIZE);
		}

		@Override
		protected void onPostExecute(
				HttpResult.DiscoveryListEntityResult result) {
			super.onPostExecute(result);
			// On failure, a toast is shown and the list is left unchanged.
			if (HttpResult.isFailed(result)) {
				Toast.makeText(getApplicationContext(),
						R.string.network_failed, Toast.LENGTH_SHORT).show();
			} else {
				// Page 1 comes from the first load or from a refresh, so the old items are
				// dropped.
				if (mPage == 1) {
					mEntities.clear();
				}
				L.d("current page:" + result.data.current_page + "  "
						+ result.data.total_page);
				mMaxPage = result.data.total_page;
				// The last page is reached when current equals total: for example, current 3 of
				// total 3 sets mHasMorePage to false.
				if (result.data.current_page == result.data.total_page) {
					mHasMorePage = false;
				} else {
					mHasMorePage = true;
				}
				mEntities.addAll(result.data.mItems);

				mFindAdapter.notifyDataSetChanged();
				mUpdating = false;
			}
		}

	}

	@Override
	public void onUpdateStart() {
		// A refresh starts again from page 1, so its result replaces the list.
		mPage = 1;
		mDiscoveryTask = new DiscoveryTask(mContext);
	}

	@Override
	public void updateBackground() {
		// Calls doInBackground directly instead of through execute, so onPreExecute does not run
		// and mUpdating is not set for a refresh.
		mDiscoveryListEntityResult = mDiscoveryTask.doInBackground();
	}

	@Override
	public void updateUI() {
		// Skips the update when no task was created or the fetch returned null.
		if (mDiscoveryTask != null && mDiscoveryListEntityResult != null) {
			mDiscoveryTask.onPostExecute(mDiscoveryListEntityResult);
		}
	}
}
