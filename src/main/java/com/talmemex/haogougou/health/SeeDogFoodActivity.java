/*
 * Shows a paged list of dog food products, either for the breed id saved in the "good_doggy"
 * preferences or for all breeds, sorted by latest or hot. onCreate reads the breed id, wires the
 * list, adapter and back button, and starts the first load. LoadDogFoodTask fetches page mPage
 * with the current mSortType, then fills the shared entity list and shows or hides a load-more
 * footer. Tapping the footer raises mPage and loads again, changing the sort radio restarts at
 * page 1, and tapping a product opens its detail screen.
 */
package com.talmemex.haogougou.health;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.talmemex.haogougou.R;
import com.talmemex.haogougou.base.BaseActivity;
import com.talmemex.haogougou.network.NetworkUtils;
import com.talmemex.haogougou.network.data.HttpResult;
import com.talmemex.haogougou.network.data.HttpResult.OtherDogFoodProductListResult;
import com.talmemex.haogougou.network.data.OtherDogFoodProductListEntity.OtherDogFoodProductEntity;
import com.talmemex.haogougou.utils.LoadingTask;
import com.google.api.client.util.Lists;

import java.util.List;

public class SeeDogFoodActivity extends BaseActivity implements
		ListView.OnItemClickListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	/**
	 * Intent extra choosing DOG_TYPE_SAME or DOG_TYPE_OTHER; without it the screen runs in
	 * DOG_TYPE_OTHER mode.
	 */
	public static final String PARAM_DOG_TYPE = "PARAM_DOG_TYPE";
	public static final int DOG_TYPE_SAME = 0;
	public static final int DOG_TYPE_OTHER = 1;

	private int mType;
	private int mBreedId;
	private String mDogName;

	ListView mListView;
	View mFooter;

	List<OtherDogFoodProductEntity> mOtherDogFoodProductEntityList;
	DogFoodAdapter mDogFoodAdapter;
	
	/**
	 * LATEST and HOT are sent as the sort argument of the request, and SIZE is the page size asked
	 * for.
	 */
	static final int LATEST = 0;
	static final int HOT = 1;
	static final int SIZE = 20;
	
	/**
	 * Page of the next load, starting at 1; a page-1 result replaces the list and later pages
	 * append to it.
	 */
	int mPage = 1;
	private int mSortType;

	@Override
	protected void onCreate(Bundle savedBundleInstance) {
		super.onCreate(savedBundleInstance);
		setContentView(R.layout.activity_see_dog_food);

		mType = getIntent().getIntExtra(PARAM_DOG_TYPE, DOG_TYPE_OTHER);
		
		mOtherDogFoodProductEntityList = Lists.newArrayList();

		SharedPreferences sp = getSharedPreferences(
				"good_doggy", MODE_PRIVATE);
		// -1 means no breed is saved, and the screen closes before any view is wired or any load
		// starts.
		mBreedId = sp.getInt("dog_type_id", -1);
		if (mBreedId == -1) {
			Toast.makeText(this, "无效的狗名字", Toast.LENGTH_SHORT).show();
			finish();
		} else {

			// Only same-breed mode retitles the screen with the saved breed name, for example name
			// + "在吃狗粮".
			if (mType == DOG_TYPE_SAME) {
				mDogName = sp.getString("dog_type_name", null);
				TextView title = (TextView) findViewById(R.id.title);
				title.setText(mDogName + "在吃狗粮");
			}

			ListView list = (ListView) findViewById(R.id.list_dog_food);
			mListView = list;

			mDogFoodAdapter = new DogFoodAdapter();
			list.setAdapter(mDogFoodAdapter);
			list.setOnItemClickListener(this);

			findViewById(R.id.btn_back).setOnClickListener(this);

			// The first load runs with page 1 and sort LATEST, because mSortType starts at 0.
			LoadDogFoodTask task = new LoadDogFoodTask(this);
			task.execute();
			
			RadioGroup rg = (RadioGroup) findViewById(R.id.radio_food);
			// Each later radio change reloads from page 1 through onCheckedChanged.
			rg.setOnCheckedChangeListener(this);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// the "load more" footer has id -1
		if (id == -1) {
			mPage++;
			LoadDogFoodTask task = new LoadDogFoodTask(this);
			task.execute();
		} else {
			Intent intent = new Intent(this, DogFoodDetailActivity.class);
			// The click position includes header views, so they are subtracted to index the entity
			// list; the id sent on is the foodId from getItemId.
			OtherDogFoodProductEntity entity = mOtherDogFoodProductEntityList
					.get(position - mListView.getHeaderViewsCount());
			intent.putExtra(DogFoodDetailActivity.PARAM_FOOD_ID, id);
			intent.putExtra(DogFoodDetailActivity.PARAM_FOOD_NAME, entity.brandName+""+entity.foodName);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}

	/**
	 * Reads the activity's entity list directly, so rows change only after notifyDataSetChanged;
	 * getItemId yields foodId, which onItemClick passes on as the food id.
	 */
	private class DogFoodAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mOtherDogFoodProductEntityList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return mOtherDogFoodProductEntityList.get(position).foodId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.list_item_other_dog_food, parent, false);
			}

			TextView name = (TextView) convertView
					.findViewById(R.id.text_dog_food);
			TextView count = (TextView) convertView
					.findViewById(R.id.text_number);

			OtherDogFoodProductEntity entity = mOtherDogFoodProductEntityList
					.get(position);

			name.setText(entity.brandName+""+entity.foodName);
			// A count of 12 shows as "12个在吃".
			count.setText(entity.count + "个在吃");

			return convertView;
		}

	}

	private class LoadDogFoodTask extends
			LoadingTask<Void, OtherDogFoodProductListResult> {

		public LoadDogFoodTask(Context context) {
			super(context);
		}

		@Override
		protected OtherDogFoodProductListResult doInBackground(Void... params) {
			// Same-breed mode filters by the saved breed id; other mode sends 0 as the breed.
			if(mType == DOG_TYPE_SAME) {
				return NetworkUtils.getOtherDogFoodList(mBreedId, mPage, SIZE, mSortType);
			} else {
				return NetworkUtils.getOtherDogFoodList(0, mPage, SIZE, mSortType);
			}
		}

		@Override
		protected void onPostExecute(OtherDogFoodProductListResult result) {
			super.onPostExecute(result);
			// A failed request closes the screen even when rows are already shown.
			if (HttpResult.isFailed(result)) {
				finish();
				Toast.makeText(getApplicationContext(),
						R.string.network_failed, Toast.LENGTH_SHORT).show();
			} else {
				// Page 1 is a new query (first load or sort change), so old rows are dropped
				// before new ones are appended.
				if (mPage == 1) {
					mOtherDogFoodProductEntityList.clear();
				} 

				// The footer stays only while pages remain: on page 2 of 3 it is kept, on page 3
				// it is removed. A null mFooter means no footer is attached, so it is added at
				// most once.
				if (mPage < result.data.totalPage) {
					if (mFooter == null) {
						mFooter = getLayoutInflater().inflate(
								R.layout.bottom_load_more, mListView, false);
						mListView.addFooterView(mFooter, null, true);
					}
				} else {
					if (mFooter != null) {
						mListView.removeFooterView(mFooter);
						mFooter = null;
					}
				}

				mOtherDogFoodProductEntityList.addAll(result.data.mDatas);

				mDogFoodAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Resetting to page 1 makes onPostExecute clear the old rows for the new sort. A checked
		// id other than the two radios keeps the old sort but still reloads.
		mPage = 1;
		if(checkedId == R.id.radio_latest) {
			mSortType = LATEST;
		} else if(checkedId == R.id.radio_hot) {
			mSortType = HOT;
		}
		LoadDogFoodTask task = new LoadDogFoodTask(this);
		task.execute();
	}
}
