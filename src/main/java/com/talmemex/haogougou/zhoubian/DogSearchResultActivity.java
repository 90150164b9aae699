/*
 * Shows the dogs that match a keyword from the intent, ordered by distance. onCreate builds the
 * adapter, which also creates the empty mDogs list, and starts SearchTask. The task's background
 * step fetches the results, and onPostExecute replaces mDogs, sorts it and refreshes the list, or
 * shows a no-result message when the list is empty. Tapping a row or its portrait opens
 * ProfileActivity for that dog's uuid and name.
 */
package com.talmemex.haogougou.zhoubian;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talmemex.haogougou.R;
import com.talmemex.haogougou.base.BaseActivity;
import com.talmemex.haogougou.fasion.ProfileActivity;
import com.talmemex.haogougou.network.NetworkUtils;
import com.talmemex.haogougou.network.data.HttpResult;
import com.talmemex.haogougou.network.data.HttpResult.GetZhoubianDogListResult;
import com.talmemex.haogougou.network.data.ZhoubianDogListEntity;
import com.talmemex.haogougou.network.data.ZhoubianDogListEntity.ZhoubianDogEntity;
import com.talmemex.haogougou.utils.ImageDownloader;
import com.talmemex.haogougou.utils.LoadingTask;
import com.talmemex.haogougou.utils.Utils;
import com.google.api.client.util.Lists;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DogSearchResultActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener{

	public static final String PARAM_SEARCH_KEYWORD = "PARAM_SEARCH_KEYWORD";

	/**
	 * Keyword from PARAM_SEARCH_KEYWORD, used both for the request and for the no-result message.
	 */
	String mSearchText;
	
	/**
	 * Backing list for the adapter; it is created in DogListAdapter's constructor, so the adapter
	 * must exist before anything reads it.
	 */
	List<ZhoubianDogEntity> mDogs;
	DogListAdapter mAdapter;
	ListView mList;
	ImageDownloader mImageDownloader;
	
	@Override
	protected void onCreate(Bundle savedBundleInstance) {
		super.onCreate(savedBundleInstance);
		
		setContentView(R.layout.dog_search_result);
		
		mSearchText = getIntent().getStringExtra(PARAM_SEARCH_KEYWORD);
		mAdapter = new DogListAdapter();
		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(this);
		mList = list;
		
		mImageDownloader = new ImageDownloader(R.drawable.bg_dog_heard);
		
		SearchTask task = new SearchTask(this);
		task.execute();
	}

	private class DogListAdapter extends BaseAdapter{
		
		public DogListAdapter() {
			mDogs = Lists.newArrayList();
		}
		
		public int getCount() {
			return mDogs.size();
		}

		/**
		 * Returns no item; the click handlers read mDogs by position instead.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position; 
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every view in the row is overwritten below, including the
			// portrait's click listener.
			convertView = convertView == null ? getLayoutInflater().inflate(R.layout.list_item_starred_dog, parent, false) : convertView;
			
			ImageView image = (ImageView) convertView.findViewById(R.id.image_portrait);
			final ZhoubianDogEntity entity = mDogs.get(position);
			// pic_url is a path appended to a fixed server base.
			mImageDownloader.download("https://www.petservice.example:8080" + entity.pic_url, image);
			
			image.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					
					Intent intent = new Intent(DogSearchResultActivity.this, ProfileActivity.class);
					intent.putExtra("PARAM_DOG_UUID", entity.uuid);
					intent.putExtra("PARAM_DOG_NAME", entity.name);
					startActivity(intent);
				}
			});
			
			TextView text = (TextView) convertView.findViewById(R.id.text_name);
			// Shows the name followed by the age from Utils.getAge in full-width parentheses.
			text.setText(entity.name + "（" + Utils.getAge(entity.birthday) + "）");
			
			text = (TextView) convertView.findViewById(R.id.text_breed);
			text.setText(entity.breed);
			
			return convertView;
		}
		
		/**
		 * Joins at most the first three comma-separated tags with spaces and drops the trailing
		 * space: "a,b,c,d" gives "a b c", and "" gives "".
		 */
		CharSequence getTag(String tags){
			String[] ss = tags.split(",");
			StringBuilder sb = new StringBuilder();
			int i = 0;
			for (String string : ss) {
				i++;
				sb.append(string).append(' ');
				if ( i == 3) {
					break;
				}
			}
			return sb.subSequence(0, sb.length() - 1);
		}
	}
	
	private Comparator<ZhoubianDogEntity> mDistanceComparator = new Comparator<ZhoubianDogListEntity.ZhoubianDogEntity>() {
		
		public int compare(ZhoubianDogEntity lhs, ZhoubianDogEntity rhs) {
			// Negative when lhs is nearer, which gives ascending distance.
			return lhs.distance - rhs.distance;
		}
	};
	
	private void sort(){
		// Collections.sort is stable, so dogs at equal distance keep the order the server returned
		// them in.
		Collections.sort(mDogs, mDistanceComparator);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, ProfileActivity.class);
		intent.putExtra("PARAM_DOG_UUID", mDogs.get(position).uuid);
		intent.putExtra("PARAM_DOG_NAME", mDogs.get(position).name);
		startActivity(intent);
	}
	
	final class SearchTask extends LoadingTask<Void, Void>{

		@SuppressWarnings("unchecked")
		public SearchTask(Context context) {
			super(context);
		}

		/**
		 * Written on the background thread and read in onPostExecute.
		 */
		GetZhoubianDogListResult mResult;

		@Override
		protected Void doInBackground(Void... params) {
			// This asks for page 1 with up to 100 dogs around the current location; onPostExecute
			// puts them into the list.
			mResult = NetworkUtils.getSearchDogListResult(mSearchText, 1, 100, getLatitude(), getLongitude());
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// This runs on the UI thread, where the adapter reads the list, so the list is changed
			// and the adapter notified here. On failure the previous list is kept.
			if (!HttpResult.isFailed(mResult)) {
				mDogs.clear();
				mDogs.addAll(mResult.data.items);
				sort();
			}
			mAdapter.notifyDataSetChanged();
			
			// An empty list, whether after a successful search or after a failure with nothing
			// loaded before, swaps the list for the no-result panel that names the keyword.
			if (mAdapter.getCount() == 0) {
				mList.setVisibility(View.GONE);
				TextView textView = (TextView) findViewById(R.id.text_result);
				textView.setText("没有与\"" +  mSearchText + "\"匹配信息");
				findViewById(R.id.root_no_result).setVisibility(View.VISIBLE);
			}
			
		}
		
	}
	
	public void onClick(View v) {
		
	}
		
	public void onClicBack(View view){
		finish();
	}

}
