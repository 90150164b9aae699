/*
 * Lists nearby stores for the store code passed in the arguments, fetched PAGE_SIZE at a time and
 * sorted on the device by the chosen order. Every load has two steps. updateStoreList fetches into
 * mLoaded off the UI thread, then showStoreList merges that into mStores and updateListView
 * refreshes the adapter and the footer. Loads come from LoadStoreTask (first load, sort change,
 * footer click), pull-down refresh and pull-up. They share mCurrentPage, mMaxPage and mSortType.
 * onCreateView must run before onActivityCreated, because it sets mList.
 */
package com.talmemex.haogougou.arround;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talmemex.haogougou.R;
import com.talmemex.haogougou.base.BaseFragment;
import com.talmemex.haogougou.event.StoreDetailActivity;
import com.talmemex.haogougou.network.NetworkUtils;
import com.talmemex.haogougou.network.data.HttpResult;
import com.talmemex.haogougou.network.data.StoreListEntity;
import com.talmemex.haogougou.utils.ImageDownloader;
import com.talmemex.haogougou.utils.LoadingTask;
import com.talmemex.haogougou.utils.Utils;
import com.talmemex.haogougou.widgets.PullToRefreshListView;
import com.talmemex.haogougou.widgets.StarView;
import com.ixtetra.widget.RefreshableListView;
import com.google.api.client.util.Lists;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StoreFragment extends BaseFragment implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener, RefreshableListView.OnUpdateTask, AdapterView.OnItemClickListener {

	static final int PAGE_SIZE = 20;

	PullToRefreshListView mList;
	View mFooterView;
	String mStoreCode;
	String mStoreName;
	StoreListAdapter mStoreListAdapter;
	List<StoreListEntity.StoreEntity> mStores;
	/**
	 * 0 sorts by distance, 1 by score, 2 by event first. The same value is sent with the request
	 * and used by sort().
	 */
	int mSortType = 0;
	/**
	 * Pages are 1-based. Page 1 replaces the list and later pages are appended.
	 */
	int mCurrentPage = 1;
	/**
	 * The total page count from the last good result, or 0 when it is not known.
	 */
	int mMaxPage = 0;
	boolean mNeedsGotoTop = false;

	ImageDownloader mImageDownloader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// The fragment must be created with arguments that hold store_code and store_name.
		mStoreCode = args.getString("store_code");
		mStoreName = args.getString("store_name");
		// This list object is kept for the fragment's lifetime, and the adapter reads it on each
		// redraw.
		mStores = Lists.newArrayList();
		mImageDownloader = new ImageDownloader(R.drawable.store_default);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mStoreListAdapter = new StoreListAdapter();
		mList.setAdapter(mStoreListAdapter);
		mList.setOnItemClickListener(this);
		startLoadStoreTask();
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		mImageDownloader.clearCache();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_store_list, container,
				false);

		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText(getString(R.string.arround) + mStoreName);

		view.findViewById(R.id.btn_back).setOnClickListener(this);
		
		mList = (PullToRefreshListView) view.findViewById(R.id.list);
		mList.setOnUpdateTask(this);
		// Pull-up moves to the next page before fetching, so showStoreList appends that page
		// rather than replacing the list.
		mList.setOnPullUpUpdateTask(new RefreshableListView.OnPullUpUpdateTask() {
			
			@Override
			public void updateUI() {
				showStoreList();
			}
			
			@Override
			public void updateBackground() {
				mCurrentPage++;
				updateStoreList();
			}
			
			@Override
			public void onUpdateStart() {
				
			}
		});

		RadioGroup order = (RadioGroup) view.findViewById(R.id.radio_order);
		order.setOnCheckedChangeListener(this);

		return view;
	}

	@Override
	public void onClick(View v) {
		// Only the back button is given this listener, so any click closes the activity.
		getActivity().finish();
	}

	/**
	 * Hands the fetched page from the background step to the UI step. Each fetch overwrites it.
	 */
	HttpResult.StoreListResult mLoaded;

	/**
	 * Runs on a background thread and only fetches the page; showStoreList puts it into mStores on
	 * the UI thread, where the adapter reads it.
	 */
	private void updateStoreList() {
		mLoaded = NetworkUtils.getArroundStore(mSortType,
				mStoreCode, mCityCode, mCurrentPage, PAGE_SIZE,
				getLatitude(), getLongitude());
	}

	private void showStoreList() {
		HttpResult.StoreListResult result = mLoaded;
		if (!HttpResult.isFailed(result)) {
			mMaxPage = result.data.mStoreList.totalPage;

			// Page 1 comes from a first load, a refresh or a sort change, so the old entries are
			// dropped.
			if (mCurrentPage == 1) {
				mStores.clear();
			}
			mStores.addAll(result.data.mStoreList.mStores);
			// The whole list is sorted again, not just the new page. A store on page 2 that is
			// nearer than some stores on page 1 moves above them.
			sort();
		} else if (mCurrentPage > 1) {
			// a next page that failed is asked for again by the next load
			mCurrentPage--;
		}
	}

	private void updateListView() {
		// Store list

		mStoreListAdapter.notifyDataSetChanged();

		// With mMaxPage 3, page 1 adds the footer, page 2 keeps it and page 3 removes it. The
		// footer is added as selectable so that a tap on it reaches onItemClick.
		if (mCurrentPage == 1 && mMaxPage > 1
				&& mList.getFooterViewsCount() == 0) {
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_store_bottom, mList, false);
			mFooterView = view;
			mList.addFooterView(view, null, true);
		} else if ((mMaxPage == 0 || mMaxPage == mCurrentPage)
				&& mList.getFooterViewsCount() > 0) {
			mList.removeFooterView(mFooterView);
		}

		// This is set only by a sort change, so a refresh or an added page keeps the scroll
		// position.
		if (mNeedsGotoTop) {
			mList.setSelectionFromTop(0, 0);
			mNeedsGotoTop = false;
		}

	}

	/**
	 * Any other mSortType leaves the order as received.
	 */
	private void sort() {
		if (mSortType == 0) {
			Collections.sort(mStores, mDistanceComparator);
		} else if (mSortType == 1) {
			Collections.sort(mStores, mCommentComparator);
		} else if (mSortType == 2) {
			Collections.sort(mStores, mYouhuiComparator);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The sort order is part of the request, so a change starts again from page 1.
		mCurrentPage = 1;
		mNeedsGotoTop = true;
		if (checkedId == R.id.radio_distance) {
			mSortType = 0;
			
		} else if (checkedId == R.id.radio_comment) {
			mSortType = 1;
		} else if (checkedId == R.id.radio_youhui) {
			mSortType = 2;
		}
		startLoadStoreTask();
	}

	LoadStoreTask mLoadStoreTask;

	private void startLoadStoreTask() {
		// Cancelling the earlier task stops two loads from both writing mLoaded and mCurrentPage.
		if (mLoadStoreTask != null) {
			mLoadStoreTask.cancel();
		}
		mLoadStoreTask = new LoadStoreTask(mContext);
		mLoadStoreTask.execute();
	}

	private class LoadStoreTask extends LoadingTask<Void, Void> {

		public LoadStoreTask(Context context) {
			super(context);
		}

		@Override
		protected Void doInBackground(Void... params) {

			updateStoreList();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// showStoreList must run first, because updateListView decides on the footer from the
			// mMaxPage it sets.
			showStoreList();
			updateListView();
		}
	}

	/**
	 * Stores with a non-empty eventName come first, and ties go by nearer distance. With A (no
	 * event, 100) and B (event, 500), lhs A is empty, so compare returns 1 and B is placed first.
	 */
	private Comparator<StoreListEntity.StoreEntity> mYouhuiComparator = new Comparator<StoreListEntity.StoreEntity>() {

		@Override
		public int compare(StoreListEntity.StoreEntity lhs, StoreListEntity.StoreEntity rhs) {
			if ((TextUtils.isEmpty(lhs.eventName) && TextUtils.isEmpty(rhs.eventName)) ||
					(!TextUtils.isEmpty(lhs.eventName) && !TextUtils.isEmpty(rhs.eventName))){
				return lhs.distance - rhs.distance;
			} else if(TextUtils.isEmpty(lhs.eventName)) {
				return 1;
			} else if(TextUtils.isEmpty(rhs.eventName)) {
				return -1;
			}
			
			return 0;
		}
	};

	private Comparator<StoreListEntity.StoreEntity> mDistanceComparator = new Comparator<StoreListEntity.StoreEntity>() {

		@Override
		public int compare(StoreListEntity.StoreEntity lhs, StoreListEntity.StoreEntity rhs) {
			// Ascending distance puts the nearest store first.
			return lhs.distance - rhs.distance;
		}
	};

	private Comparator<StoreListEntity.StoreEntity> mCommentComparator = new Comparator<StoreListEntity.StoreEntity>() {

		@Override
		public int compare(StoreListEntity.StoreEntity lhs, StoreListEntity.StoreEntity rhs) {
			// Descending by score, so the best-rated store is listed first.
			return rhs.score - lhs.score;
		}
	};

	@Override
	public void onUpdateStart() {
		mCurrentPage = 1;
		mMaxPage = 0;
		
	}

	@Override
	public void updateBackground() {
		updateStoreList();
	}

	@Override
	public void updateUI() {
		showStoreList();
		updateListView();		
	}

	@Override
	public void onItemClick(AdapterView<?> av, View view, int position, long id) {
		// The footer has no adapter item, so ListView reports its id as -1, and a tap there loads
		// the next page.
		if (id == -1) {
			mCurrentPage++;
			startLoadStoreTask();
		} else {
			Intent i = new Intent(mContext, StoreDetailActivity.class);
			i.putExtra("PARAM_STORE_ID", id);
			// position counts header views, so they are subtracted to index mStores.
			i.putExtra("PARAM_DISTANCE", mStores.get(position - mList.getHeaderViewsCount()).distance);
			startActivity(i);
		}
	}

	private class StoreListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mStores.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			// The store id becomes the row id, which onItemClick passes on as PARAM_STORE_ID.
			return mStores.get(position).storeId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when no recycled view is given, and its views are cached
			// in a ViewHolder tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.list_item_store, parent, false);
				holder = new ViewHolder();
				holder.storeImage = (ImageView) convertView
						.findViewById(R.id.image_store);
				holder.nameText = (TextView) convertView
						.findViewById(R.id.text_name);
				holder.keywordText = (TextView) convertView
						.findViewById(R.id.text_keyword);
				holder.infoText = (TextView) convertView
						.findViewById(R.id.text_info);
				holder.distanceText = (TextView) convertView
						.findViewById(R.id.text_distance);
				holder.starView = (StarView) convertView
						.findViewById(R.id.star);
				holder.eventText = (TextView) convertView
						.findViewById(R.id.text_event);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			StoreListEntity.StoreEntity entity = mStores.get(position);
			// The entity holds only an image path, which is appended to a fixed server base.
			mImageDownloader.download("https://www.server.example:8080"
					+ entity.storeImage, holder.storeImage);
			holder.nameText.setText(entity.storeName);
			holder.infoText.setText("(" + entity.briefIntro + ")");
			holder.keywordText.setText(getTag(entity.tag));
			holder.distanceText.setText(Utils.getDistance(entity.distance));
			holder.starView.setValue(entity.score);
			holder.eventText.setText(entity.eventName);
			return convertView;
		}
		
		/**
		 * Keeps the first three comma-separated tags, joined by spaces, and drops the trailing
		 * space. "a,b,c,d" gives "a b c", and an empty tag gives "".
		 */
		CharSequence getTag(String tag) {
			String[] tags = tag.split(",");
			StringBuilder sb = new StringBuilder();
			int i = 0;
			for(String str : tags) {
				i++;
				sb.append(str).append(' ');
				if(i==3) break;
			}
			return sb.subSequence(0, sb.length()-1);
		}
	}

	static final class ViewHolder {
		ImageView storeImage;
		TextView nameText;
		TextView keywordText;
		TextView infoText;
		TextView distanceText;
		StarView starView;
		TextView eventText;
	}
}
