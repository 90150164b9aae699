/*
 * Lets the user pick a store category. onCreate binds a ListView to an empty mStoreCategories list
 * and starts a LoadingTask that fetches the categories through NetworkUtils. On success,
 * onPostExecute replaces the list contents and refreshes the adapter. On failure it shows a toast
 * and closes without a result, so the caller gets the default canceled result. Tapping a row
 * returns that category's code and name with RESULT_OK. The list is shared by the task, the
 * adapter and the click handler.
 */
package com.talmemex.haogougou.dialogs;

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
import com.talmemex.haogougou.network.NetworkUtils;
import com.talmemex.haogougou.network.data.HttpResult;
import com.talmemex.haogougou.network.data.StoreCategoryListEntity;
import com.talmemex.haogougou.utils.LoadingTask;
import com.google.api.client.util.Lists;

import java.util.List;

public class ChooseServiceTypeActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	public static final String RESULT_CATEGORY_CODE = "RESULT_CATEGORY_CODE";
	public static final String RESULT_CATEGORY_NAME = "RESULT_CATEGORY_NAME";
	List<StoreCategoryListEntity.StoreCategoryEntity> mStoreCategories;
	ServiceAdapter mServiceAdapter;

	protected void onCreate(Bundle savedBundleInstance) {
		super.onCreate(savedBundleInstance);
		setContentView(R.layout.activity_chooose_service_type);
		// Created before the adapter and task, because both read this list directly.
		mStoreCategories = Lists.newArrayList();
		mServiceAdapter = new ServiceAdapter();
		ListView list = ((ListView) findViewById(R.id.dialog_lv));
		list.setAdapter(mServiceAdapter);
		list.setOnItemClickListener(this);
		LoadServiceTypeTask task = new LoadServiceTypeTask(this);
		task.execute();
	}

	@Override
	public void onItemClick(AdapterView<?> av, View view, int position, long id) {
		Intent i = new Intent();
		// position indexes mStoreCategories directly, which holds because the adapter's count is
		// exactly that list's size.
		i.putExtra(RESULT_CATEGORY_CODE,
				mStoreCategories.get(position).code);
		i.putExtra(RESULT_CATEGORY_NAME,
				mStoreCategories.get(position).name);
		setResult(android.app.Activity.RESULT_OK, i);
		finish();
	}

	class LoadServiceTypeTask extends LoadingTask<Void, HttpResult.StoreCategoryListResult> {

		public LoadServiceTypeTask(Context context) {
			super(context);
		}

		@Override
		protected HttpResult.StoreCategoryListResult doInBackground(Void... params) {
			return NetworkUtils.getStoreCategoryList(0);
		}

		@Override
		protected void onPostExecute(HttpResult.StoreCategoryListResult result) {
			super.onPostExecute(result);
			// finish() here is called without setResult, so the caller sees the activity as
			// canceled.
			if (HttpResult.isFailed(result)) {
				Toast.makeText(getApplicationContext(), R.string.network_failed,
						Toast.LENGTH_SHORT).show();
				finish();
			} else {
				// Clearing before addAll keeps a second load from duplicating rows.
				mStoreCategories.clear();
				// The categories sit two levels down in the response, under
				// data.mStoreCategories.mStoreCategories.
				mStoreCategories.addAll(result.data.mStoreCategories.mStoreCategories);
				mServiceAdapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * Lists the names of the store categories.
	 */
	class ServiceAdapter extends BaseAdapter {

		public int getCount() {
			return mStoreCategories.size();
		}

		public Object getItem(int position) {
			// Always null; callers read categories from mStoreCategories by position instead.
			return null;
		}

		public long getItemId(int position) {
			// The adapter id is the category's id field, passed to onItemClick as its id argument.
			return mStoreCategories.get(position).id;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Each row uses the platform's simple_list_item_1 layout, whose single TextView text1
			// shows the category name.
			View v = getLayoutInflater().inflate(
					android.R.layout.simple_list_item_1, parent, false);
			TextView text = (TextView) v.findViewById(android.R.id.text1);
			text.setText(mStoreCategories.get(position).name);
			return v;
		}

	}
}
