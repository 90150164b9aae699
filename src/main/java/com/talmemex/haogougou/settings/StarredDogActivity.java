/*
 * Lists the starred dogs: onCreate sets up an empty list and adapter, starts LoadStarredDogTask
 * and prepares a circular default portrait. The task's doInBackground fetches a page from the
 * network; its onPostExecute either replaces the items and refreshes the adapter or shows a toast
 * and closes the screen. Tapping a row, or the portrait inside it, opens ProfileActivity with that
 * dog's uuid and name. The adapter reads the shared items list directly, so both list and adapter
 * must change together.
 */
package com.talmemex.haogougou.settings;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmemex.haogougou.R;
import com.talmemex.haogougou.base.BaseActivity;
import com.talmemex.haogougou.fasion.ProfileActivity;
import com.talmemex.haogougou.network.NetworkUtils;
import com.talmemex.haogougou.network.data.HttpResult;
import com.talmemex.haogougou.network.data.StarredDogListEntity;
import com.talmemex.haogougou.utils.CircleBitmapMaker;
import com.talmemex.haogougou.utils.ImageDownloader;
import com.talmemex.haogougou.utils.LoadingTask;
import com.talmemex.haogougou.utils.Utils;
import com.google.api.client.util.Lists;

import java.util.List;

public class StarredDogActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	ListView mListView;
	/**
	 * The adapter's backing list; only onPostExecute changes it, by clearing and refilling it.
	 */
	public List<StarredDogListEntity.StarredDogEntity> items;
	StarredDogAdapter mStarredDogAdapter;
	static final int PAGE_SIZE = 20;
	/**
	 * mPage is only read, so the task always asks for page 1 with a page size of PAGE_SIZE, 20.
	 */
	private int mPage = 1;
	/**
	 * Circular default portrait shown for rows whose picUrl is empty or null.
	 */
	Bitmap mBitmap;
	ImageDownloader mImageDownloader;

	@Override
	protected void onCreate(Bundle savedBundleInstance) {
		super.onCreate(savedBundleInstance);
		setContentView(R.layout.activity_starred);
		items = Lists.newArrayList();
		mStarredDogAdapter = new StarredDogAdapter();
		mListView = (ListView) findViewById(R.id.list_view);
		mListView.setAdapter(mStarredDogAdapter);
		mListView.setOnItemClickListener(this);
		new LoadStarredDogTask(this).execute();

		Bitmap src = BitmapFactory.decodeResource(getResources(),
				R.drawable.dog_portrait_default);
		mBitmap = CircleBitmapMaker.getCircleBitmap(
				getApplicationContext(), src);
		// The source is recycled right after conversion, so getCircleBitmap has to hand back a
		// separate bitmap for mBitmap to stay usable.
		src.recycle();
		mImageDownloader = new ImageDownloader();
		findViewById(R.id.btn_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Uses the same extras, PARAM_DOG_UUID and PARAM_DOG_NAME, as the portrait click in
		// getView, so both taps open the same profile.
		StarredDogListEntity.StarredDogEntity entity = mStarredDogAdapter
				.getItem(position);
		Intent i = new Intent(this, ProfileActivity.class);
		i.putExtra("PARAM_DOG_UUID", entity.dogUUID);
		i.putExtra("PARAM_DOG_NAME",
				entity.dogName);
		startActivity(i);
	}

	final class LoadStarredDogTask
			extends
			LoadingTask<Void, HttpResult.StarredDogListEntityResult> {
		public LoadStarredDogTask(Context context) {
			super(context);
		}

		@Override
		protected HttpResult.StarredDogListEntityResult doInBackground(Void... params) {
			return NetworkUtils
					.getStarredDogList(mPage, PAGE_SIZE);
		}

		@Override
		protected void onPostExecute(
				HttpResult.StarredDogListEntityResult result) {
			super.onPostExecute(result);
			// On failure a toast is shown and the screen closes, rather than staying open with an
			// empty list.
			if (HttpResult.isFailed(result)) {
				Toast.makeText(StarredDogActivity.this.getApplicationContext(),
						R.string.network_failed, Toast.LENGTH_SHORT).show();
				StarredDogActivity.this.finish();
				return;
			}
			// Clears first so a repeated load replaces the list rather than appending;
			// result.data.items must be non-null, or ArrayList.addAll throws NullPointerException.
			items.clear();
			items.addAll(result.data.items);
			mStarredDogAdapter.notifyDataSetChanged();
		}
	}

	class StarredDogAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public StarredDogListEntity.StarredDogEntity getItem(
				int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; onItemClick looks entries up by position, not by id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row view when the list passes one; every view in the row is set
			// again below for the current position.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.list_item_starred_dog, parent, false);
			}
			ImageView image = (ImageView) convertView
					.findViewById(R.id.image_portrait);
			final StarredDogListEntity.StarredDogEntity entity = items.get(position);
			if (!TextUtils.isEmpty(entity.picUrl)) {
				// The relative picUrl is appended to the fixed server base, e.g. a picUrl of
				// /a.png becomes the host and port followed by /a.png.
				mImageDownloader.downloadWithCircle(
						"https://www.petserver.example:8080" + (entity.picUrl), image);
			} else {
				image.setImageBitmap(mBitmap);
			}
			// A new listener is attached on each bind, so a reused row opens the dog now at this
			// position, not the one it first showed.
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(StarredDogActivity.this,
							ProfileActivity.class);
					i.putExtra("PARAM_DOG_UUID",
							entity.dogUUID);
					i.putExtra("PARAM_DOG_NAME",
							entity.dogName);
					startActivity(i);
				}
			});
			TextView name = (TextView) convertView
					.findViewById(R.id.text_name);
			// Shows the name followed by the age from Utils.getAge in full-width parentheses, e.g.
			// a dog named Max gives Max（age）.
			name.setText(entity.dogName + "（"
					+ Utils.getAge(entity.dogBirthday) + "）");
			TextView breed = (TextView) convertView
					.findViewById(R.id.text_breed);
			breed.setText(entity.dogBreed);
			return convertView;
		}
	}
}
