/*
 * Lists the styles offered by one store, whose id comes from the "store_id" intent extra. onCreate
 * binds an adapter to an initially empty list and starts one background load. That load's result
 * replaces the list contents on the UI thread and tells the adapter to redraw, or shows a
 * network-failure toast and leaves the list as it was. Each row downloads a picture and shows the
 * name, the city, the current and original prices and a discount figure.
 */
package com.talmemex.haogougou.fasion;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmemex.haogougou.R;
import com.talmemex.haogougou.base.BaseActivity;
import com.talmemex.haogougou.network.NetworkUtils;
import com.talmemex.haogougou.network.data.HttpResult;
import com.talmemex.haogougou.network.data.OtherStyleListEntity;
import com.talmemex.haogougou.utils.ImageDownloader;
import com.talmemex.haogougou.utils.LoadingTask;
import com.talmemex.haogougou.widgets.LineTextView;
import com.google.api.client.util.Lists;

import java.util.List;

public class OtherStyleActivity extends BaseActivity {

	/**
	 * Shared by the adapter, which reads it for its count and rows, and by the load task, which
	 * refills it. It is created in onCreate before the adapter is attached, so getCount never sees
	 * null.
	 */
	List<OtherStyleListEntity.OtherStyleEntity> mEntities;
	long mStoreId;
	ImageDownloader mDownloader;
	OtherStyleAdapter mOtherStyleAdapter;

	protected void onCreate(Bundle savedBundleInstance) {
		super.onCreate(savedBundleInstance);
		setContentView(R.layout.activity_other_style);
		mEntities = Lists.newArrayList();

		// A missing extra gives 0, which is still sent to the server as the store id.
		mStoreId = getIntent().getLongExtra("store_id", 0L);

		mDownloader = new ImageDownloader();
		mOtherStyleAdapter = new OtherStyleAdapter();
		ListView listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(mOtherStyleAdapter);

		LoadOtherStyleTask loadOtherStyleTask = new LoadOtherStyleTask(this);
		loadOtherStyleTask.execute();
	}

	public void onBack(View v) {
		finish();
	}

	final class OtherStyleAdapter extends BaseAdapter {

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
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.list_item_other_style, parent, false);
			}

			ImageView portrait = (ImageView) convertView.findViewById(R.id.image_portrait);
			TextView name = (TextView) convertView.findViewById(R.id.text_name);
			TextView loc = (TextView) convertView.findViewById(R.id.text_loc);
			TextView priceNow = (TextView) convertView.findViewById(R.id.text_price_now);
			LineTextView priceOriginal = (LineTextView) convertView.findViewById(R.id.text_price_origin);
			priceOriginal.setLineColor(0xFFA3A2A0);
			TextView zhekou = (TextView) convertView.findViewById(R.id.text_price_zhekou);

			OtherStyleListEntity.OtherStyleEntity item = mEntities.get(position);
			mDownloader.download(item.picture_top_url, portrait);
			name.setText(item.model_name);
			loc.setText("地点：" + item.city_name);
			// Both prices are cast to int, which truncates, so 59.9 shows as 59. For the discount,
			// a current price of 60 and an original of 80 give 10*60/80 = 7.5, shown as 7折.
			priceNow.setText(String.valueOf((int) item.current_price));
			priceOriginal.setText(String.valueOf((int) item.original_price));
			// discount expressed in tenths of the original price
			zhekou.setText(String.valueOf((int) (10*item.current_price/item.original_price))+"折");
			return convertView;
		}

	}

	final class LoadOtherStyleTask extends LoadingTask<Void, HttpResult.OtherStyleListResult> {

		public LoadOtherStyleTask(Context context) {
			super(context);
		}

		@Override
		protected HttpResult.OtherStyleListResult doInBackground(Void... params) {
			return NetworkUtils.getOtherStyleListResult(mStoreId);
		}

		@Override
		protected void onPostExecute(HttpResult.OtherStyleListResult result) {
			super.onPostExecute(result);
			if (HttpResult.isFailed(result)) {
				Toast.makeText(getApplicationContext(), R.string.network_failed, Toast.LENGTH_SHORT).show();
			} else {
				// Clearing first makes each successful load replace the list rather than append to
				// it.
				mEntities.clear();
				mEntities.addAll(result.data.items);
				mOtherStyleAdapter.notifyDataSetChanged();
			}
		}
	}

}
