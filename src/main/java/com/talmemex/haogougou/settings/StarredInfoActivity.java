/*
 * Fetches one page of the user's starred information off the main thread and lists it, each row
 * giving a title and a like count. onCreate builds the list over the shared items list and then
 * starts LoadStarredInfoTask. The task's result replaces items and notifies StarredInfoAdapter,
 * which reads items directly. A tapped row passes its discover id and title to FindDetailActivity.
 */
package com.talmemex.haogougou.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmemex.haogougou.R;
import com.talmemex.haogougou.base.BaseActivity;
import com.talmemex.haogougou.find.FindDetailActivity;
import com.talmemex.haogougou.network.NetworkUtils;
import com.talmemex.haogougou.network.data.HttpResult;
import com.talmemex.haogougou.network.data.StarredInfoListEntity;
import com.talmemex.haogougou.utils.LoadingTask;
import com.google.api.client.util.Lists;

import java.util.List;

/**
 * Shows the starred information fetched from the server; a row opens the discovery item.
 */
public class StarredInfoActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * Shared by the adapter, the task and the click handler. Only the task fills it, on the main
	 * thread, so it stays empty until the first result arrives.
	 */
	List<StarredInfoListEntity.StarredInfoEntity> items;
	StarredInfoAdapter mAdapter;
	static final int PAGE_SIZE = 20;
	/**
	 * Sent with PAGE_SIZE on each load; as set here, the request asks for page 1 of 20 rows.
	 */
	private int mPage = 1;

	@Override
	protected void onCreate(Bundle savedBundleInstance) {
		super.onCreate(savedBundleInstance);
		setContentView(R.layout.activity_starred_info);
		items = Lists.newArrayList();
		mAdapter = new StarredInfoAdapter();
		ListView list = (ListView) findViewById(R.id.list_view);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		new LoadStarredInfoTask(this).execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list has no header, so position indexes items directly.
		StarredInfoListEntity.StarredInfoEntity entity = items.get(position);
		Intent i = new Intent(this, FindDetailActivity.class);
		i.putExtra(FindDetailActivity.PARAM_ID, entity.discover_id);
		i.putExtra(FindDetailActivity.PARAM_TITLE, entity.discover_title);
		startActivity(i);
	}

	final class LoadStarredInfoTask extends
			LoadingTask<Void, HttpResult.StarredInfoEntityListResult> {
		public LoadStarredInfoTask(Context context) {
			super(context);
		}

		@Override
		protected HttpResult.StarredInfoEntityListResult doInBackground(Void... params) {
			return NetworkUtils.getStarredInfo(mPage, PAGE_SIZE);
		}

		@Override
		protected void onPostExecute(HttpResult.StarredInfoEntityListResult result) {
			super.onPostExecute(result);
			// On failure a toast is shown and the rows already listed stay as they were.
			if (HttpResult.isFailed(result)) {
				Toast.makeText(getApplicationContext(), R.string.network_failed,
						Toast.LENGTH_SHORT).show();
				return;
			}
			// Replaces rather than appends, so a reload shows only the newest page.
			items.clear();
			items.addAll(result.data.items);
			mAdapter.notifyDataSetChanged();
		}
	}

	class StarredInfoAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is the discover id, so it matches the id that onItemClick sends to the
			// detail screen.
			return items.get(position).discover_id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and only their two texts are reset.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.list_item_star_info, parent, false);
			}
			StarredInfoListEntity.StarredInfoEntity entity = items.get(position);
			((TextView) convertView.findViewById(R.id.text_title))
					.setText(entity.discover_title);
			((TextView) convertView.findViewById(R.id.text_like_count))
					.setText(String.valueOf(entity.like_count));
			return convertView;
		}
	}
}
