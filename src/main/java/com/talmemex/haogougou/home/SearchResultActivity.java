/*
 * Shows the stores that match a search keyword, nearest first. onCreate reads the keyword, builds
 * the list adapter (whose constructor also creates the shared mStores list) and starts SearchTask.
 * The task requests the first page of 30 stores for the keyword, the city code and the current
 * position. On success it replaces mStores with the results sorted by distance, and if the list is
 * still empty a no-result panel takes its place. Tapping a store opens StoreDetailActivity with
 * its store id, and the no-result button opens AddStoreActivity.
 */
package com.talmemex.haogougou.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talmemex.haogougou.R;
import com.talmemex.haogougou.base.BaseActivity;
import com.talmemex.haogougou.event.StoreDetailActivity;
import com.talmemex.haogougou.network.NetworkUtils;
import com.talmemex.haogougou.network.data.HttpResult;
import com.talmemex.haogougou.network.data.StoreListEntity.StoreEntity;
import com.talmemex.haogougou.utils.ImageDownloader;
import com.talmemex.haogougou.utils.LoadingTask;
import com.talmemex.haogougou.utils.Utils;
import com.talmemex.haogougou.widgets.StarView;
import com.google.api.client.util.Lists;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SearchResultActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	
	public static final String PARAM_SEARCH_KEYWORD = "PARAM_SEARCH_KEYWORD";
	
	StoreListAdapter mAdapter;
	ImageDownloader mImageDownloader;
	List<StoreEntity> mStores;
	String mSearchText;
	ListView mList;

	@Override
	protected void onCreate(Bundle savedBundleInstance) {
		super.onCreate(savedBundleInstance);
		setContentView(R.layout.activity_search_result);
		mSearchText = getIntent().getStringExtra(PARAM_SEARCH_KEYWORD);
		// This must be built before SearchTask runs, because its constructor creates mStores.
		mAdapter = new StoreListAdapter();
		ListView listview = (ListView) findViewById(R.id.list);
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(this);
		
		mList = listview;
		mImageDownloader = new ImageDownloader(R.drawable.store_default);
		findViewById(R.id.btn_no_result).setOnClickListener(this);
		SearchTask task = new SearchTask(this);
		task.execute();
	}
	
	private void sort() {
		Collections.sort(mStores, mDistanceComparator);
	}

	private Comparator<StoreEntity> mDistanceComparator = new Comparator<StoreEntity>() {
		@Override
		public int compare(StoreEntity lhs, StoreEntity rhs) {
			// Sorts in ascending order of distance: comparing 300 with 1200 gives -900, so the
			// store at 300 comes first.
			return lhs.distance - rhs.distance;
		}
	};

	final class SearchTask extends LoadingTask<Void, HttpResult.StoreListResult> {

		public SearchTask(Context context) {
			super(context);
		}

		@Override
		protected HttpResult.StoreListResult doInBackground(Void... params) {
			// Asks for page 1 with 30 results per page.
			return NetworkUtils.getSearchStoreListResult(mSearchText, mCityCode, 1,
					30, getLatitude(), getLongitude());
		}
		
		@Override
		protected void onPostExecute(HttpResult.StoreListResult result) {
			super.onPostExecute(result);
			if (!HttpResult.isFailed(result)) {
				// The list is changed here on the UI thread, where the adapter reads it.
				mStores.clear();
				mStores.addAll(result.data.mStoreList.mStores);
				sort();
			}
			// The adapter is notified even on failure, so a failed search ends in the no-result
			// panel because mStores is still empty.
			mAdapter.notifyDataSetChanged();
			if (mAdapter.getCount() == 0) {
				mList.setVisibility(View.GONE);
				((TextView) findViewById(R.id.text_result)).setText("没有与\"" + mSearchText + "\"匹配信息");
				findViewById(R.id.root_no_result).setVisibility(View.VISIBLE);
			}
		}
	}
	
	private class StoreListAdapter extends BaseAdapter {

		public StoreListAdapter() {
			mStores = Lists.newArrayList();
		}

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
			// The store id serves as the row id, which the list hands to onItemClick as its id
			// argument.
			return mStores.get(position).storeId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Child views are inflated and looked up only for a new row. Recycled rows reuse the
			// ViewHolder kept in their tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(SearchResultActivity.this).inflate(R.layout.list_item_store, parent,
						false);
				viewHolder = new ViewHolder();
				viewHolder.storeImage = (ImageView) convertView.findViewById(R.id.image_store);
				viewHolder.nameText = (TextView) convertView.findViewById(R.id.text_name);
				viewHolder.keywordText = (TextView) convertView.findViewById(R.id.text_keyword);
				viewHolder.infoText = (TextView) convertView.findViewById(R.id.text_info);
				viewHolder.distanceText = (TextView) convertView.findViewById(R.id.text_distance);
				viewHolder.starView = (StarView) convertView.findViewById(R.id.star);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			StoreEntity store = mStores.get(position);
			// The store's image path is appended to a fixed server base.
			mImageDownloader.download("https://www.petshop.example:8080" + store.storeImage, viewHolder.storeImage);
			viewHolder.nameText.setText(store.storeName);
			// The brief intro is shown wrapped in parentheses.
			viewHolder.infoText.setText("("+ store.briefIntro +")");
			viewHolder.keywordText.setText(getTag(store.tag));
			viewHolder.distanceText.setText(Utils.getDistance(store.distance));
			viewHolder.starView.setValue(store.score);
			return convertView;
		}
		
		/**
		 * Keeps at most the first three comma-separated tags, joins them with single spaces and
		 * cuts the trailing space. "a,b,c,d" gives "a b c", and an empty string gives an empty
		 * result.
		 */
		CharSequence getTag(String tags) {
			String[] tagArray = tags.split(",");
			StringBuilder sb = new StringBuilder();
			int count = 0;
			for (String tag : tagArray) {
				count++;
				sb.append(tag).append(' ');
				if (count == 3) {
					break;
				}
			}
			return sb.subSequence(0, sb.length() - 1);
		}
	}
	
	/**
	 * Holds the child views of one row, kept in the row's tag so getView skips findViewById when
	 * the row is recycled.
	 */
	static final class ViewHolder {
		ImageView storeImage;
		TextView nameText;
		TextView infoText;
		TextView keywordText;
		TextView distanceText;
		StarView starView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, StoreDetailActivity.class);
		// id is the storeId from getItemId, passed on as a long.
		intent.putExtra("PARAM_STORE_ID", id);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		//跳转添加商家页面
		Intent intent = new Intent(this, AddStoreActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Finishes the screen. It has the public void (View) form that a layout's onClick attribute
	 * calls.
	 */
	public void onClicBack(View v) {
		finish();
	}
}
