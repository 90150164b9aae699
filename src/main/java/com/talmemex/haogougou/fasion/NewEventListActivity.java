/*
 * Lists comment and like notifications newer than the stored LAST_COMMENT_TIME preference and
 * opens a work's event screen on tap. onCreate starts LoadEventTask, which reads that time on the
 * worker thread. In its post step it resets the app's notification count, appends and sorts the
 * entries, then saves the first entry's comment time as the new mark. A failed load shows a toast
 * and closes the screen. The adapter binds each NewEntity to a row, showing a heart for likes and
 * the comment text otherwise.
 */
package com.talmemex.haogougou.fasion;

import static com.talmemex.haogougou.network.data.HttpResult.isFailed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmemex.haogougou.DogApp;
import com.talmemex.haogougou.R;
import com.talmemex.haogougou.network.NetworkUtils;
import com.talmemex.haogougou.network.data.HttpResult.NewNotiListResult;
import com.talmemex.haogougou.network.data.NewListEntity.NewEntity;
import com.talmemex.haogougou.utils.ImageDownloader;
import com.talmemex.haogougou.utils.LoadingTask;
import com.talmemex.haogougou.utils.Utils;
import com.google.api.client.util.Lists;

import java.util.Collections;
import java.util.List;

public class NewEventListActivity extends Activity implements OnItemClickListener{
	/**
	 * Filled only by LoadEventTask and sorted after each load; the adapter and onItemClick index
	 * into it directly.
	 */
	public List<NewEntity> items;
	NewEventAdapter mNewEventAdapter;
	ImageDownloader mImageDownloader;
	int mPage=1;
	static final int SIZE = 50;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_event_list);
		items = Lists.newArrayList();
		mImageDownloader = new ImageDownloader(R.drawable.dog_portrait_default);
		ListView list = (ListView) findViewById(R.id.list);
		mNewEventAdapter = new NewEventAdapter();
		list.setAdapter(mNewEventAdapter);
		list.setOnItemClickListener(this);
		new LoadEventTask(this).execute();
		findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, FasionEventActivity.class);
		// The work id comes from the entity, because the adapter's getItemId always returns 0.
		intent.putExtra("PARAM_WORK_ID", items.get(position).work_id);
		startActivity(intent);
	}
	
	
	final class LoadEventTask extends
	LoadingTask<Void, NewNotiListResult>{
		public LoadEventTask(Context context) {
			super(context);
		}
		@Override
		protected NewNotiListResult doInBackground(Void... params) {
			SharedPreferences sp = getSharedPreferences("good_doggy", MODE_PRIVATE);
			// With no stored mark, the time from Utils.getDefaultCommentTime is used, formatted to
			// a string for the request.
			long time = sp.getLong("LAST_COMMENT_TIME", Utils.getDefaultCommentTime());
			String timeStr = Utils.time2string(time);
			return NetworkUtils.getNotiDetail(timeStr,mPage,SIZE);
		}
		@Override
		protected void onPostExecute(NewNotiListResult result) {
			super.onPostExecute(result);
			if (isFailed(result)) {
				Toast.makeText(getApplicationContext(), R.string.network_failed, Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			SharedPreferences sp = getSharedPreferences("good_doggy", MODE_PRIVATE);
			((DogApp)getApplication()).mNotiCount=0;
			items.addAll(result.data.items);
			// Sorted by NewEntity's own ordering; the saved mark is whichever entry lands first.
			Collections.sort(items);
			if (!items.isEmpty()) {
				// With no entries the old mark is kept. commit writes synchronously, so the next
				// load reads the updated mark.
				sp.edit().putLong("LAST_COMMENT_TIME", Utils.getTime(items.get(0).comment_time)).commit();
			}
			mNewEventAdapter.notifyDataSetChanged();
		}
	}
	
	class NewEventAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return items.size();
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
			if (convertView==null) {
				convertView = getLayoutInflater().inflate(R.layout.list_item_new_event, parent, false);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.image_portrait);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			TextView comment = (TextView) convertView.findViewById(R.id.comment);
			TextView time = (TextView) convertView.findViewById(R.id.time);
			ImageView imageWork = (ImageView) convertView.findViewById(R.id.image_work);
			NewEntity entity = items.get(position);
			mImageDownloader.download("https://www.dogapp.example:8080"+entity.dog_pic_url, image);
			name.setText(entity.dog_name);
			time.setText(Utils.getTimeInterval(entity.comment_time));
			mImageDownloader.download("https://www.dogapp.example:8080"+entity.work_pic_url, imageWork);
			// Both branches set both the text and the drawable, since a recycled row may still
			// carry the other kind's state. Likes show only the heart icon and comments only their
			// text.
			if (entity.is_like) {
				comment.setText(null);
				comment.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fasion_living_love, 0, 0, 0);
			}else {
				comment.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				comment.setText(entity.content);
			}
			return convertView;
		}
		
	}
}
