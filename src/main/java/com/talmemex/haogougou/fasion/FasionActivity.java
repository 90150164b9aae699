/*
 * Shows two tabs in one ListView: a theme list loaded once in onCreate, and a paged live-work feed
 * with a load-more footer. The radio group swaps which adapter the list shows. Background tasks
 * fetch data and apply it on the UI thread, and a load result is dropped if its tab is no longer
 * shown, which is checked through isCurrentListAdapter. Likes run on a plain thread and post their
 * result back through the activity's Handler. mLiveList, mLivePage and mFooter are shared between
 * the tab switch, the item clicks and LoadLiveTask.
 */
package com.talmemex.haogougou.fasion;

import static com.talmemex.haogougou.network.data.HttpResult.isFailed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.talmemex.haogougou.R;
import com.talmemex.haogougou.base.BaseActivity;
import com.talmemex.haogougou.network.NetworkUtils;
import com.talmemex.haogougou.network.data.FasionThemeListEntity.FasionThemeEntity;
import com.talmemex.haogougou.network.data.HttpResult.FasionThemeListResult;
import com.talmemex.haogougou.network.data.HttpResult.LiveWorkListResult;
import com.talmemex.haogougou.network.data.HttpResult.StringResult;
import com.talmemex.haogougou.network.data.LiveWorkListEntity.LiveWorkEntity;
import com.talmemex.haogougou.utils.CircleBitmapMaker;
import com.talmemex.haogougou.utils.DogEventUtils;
import com.talmemex.haogougou.utils.ImageDownloader;
import com.talmemex.haogougou.utils.LoadingTask;
import com.talmemex.haogougou.utils.Utils;
import com.google.api.client.util.Lists;

import java.util.List;

public class FasionActivity extends BaseActivity implements OnClickListener,
		OnCheckedChangeListener, OnItemClickListener {
	ImageDownloader mImageDownloader;
	Bitmap mDefaultCirclePortrait;
	int mThemePage = 1;
	/**
	 * Set to 1 each time the live tab is picked, raised by a footer tap, and lowered again when
	 * that page fails to load.
	 */
	int mLivePage = 1;
	/**
	 * Page size sent with every theme and live request.
	 */
	static final int SIZE = 20;
	LoadingTask mLoadingTask;
	ThemeAdapter mThemeAdapter;
	LiveAdapter mLiveAdapter;
	List<FasionThemeEntity> mThemeList;
	List<LiveWorkEntity> mLiveList;
	ListView mListView;
	/**
	 * Null whenever no footer is attached, so each add or remove checks it first and a second
	 * footer is never added.
	 */
	View mFooter;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it run
	 * on the UI thread.
	 */
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedBundleInstance) {
		super.onCreate(savedBundleInstance);
		setContentView(R.layout.activity_fasion);
		ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		RadioGroup radio = (RadioGroup) findViewById(R.id.radio_fasion);
		radio.setOnCheckedChangeListener(this);
		mLiveAdapter = new LiveAdapter();
		mThemeAdapter = new ThemeAdapter();
		mThemeList = Lists.newArrayList();
		mLiveList = Lists.newArrayList();

		mListView = (ListView) findViewById(R.id.list);
		mListView.setAdapter(mThemeAdapter);
		mListView.setOnItemClickListener(this);
		mLoadingTask = new LoadThemeTask(this);
		((LoadThemeTask) mLoadingTask).execute();

		// The source bitmap is recycled once it has been converted; rows only use the circular
		// copy kept in mDefaultCirclePortrait.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.dog_portrait_default);
		mDefaultCirclePortrait = CircleBitmapMaker.getCircleBitmap(
				getApplicationContext(), bitmap);
		bitmap.recycle();

		mImageDownloader = new ImageDownloader();
		DogEventUtils.onEvent(this, "DOG_EVENT_DOG_FASION_ANDROID");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Runs on LoadThemeTask's background thread and only reads fields, leaving the UI untouched.
	 */
	private FasionThemeListResult loadThemeInBackground() {
		return NetworkUtils.getFasionThemeList(
				mThemePage, SIZE);
	}

	// The shown list changes on the UI thread only.
	private void updateThemeUI(FasionThemeListResult result) {
		// On failure the old items stay, but the adapter is still notified.
		if (!isFailed(result)) {
			mThemeList.clear();
			mThemeList.addAll(result.data.mFasionThemeList);
		}
		mThemeAdapter.notifyDataSetChanged();
	}

	final class ThemeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mThemeList.size();
		}

		@Override
		public FasionThemeEntity getItem(int position) {
			return mThemeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// This topicId is the id that onItemClick passes on as PARAM_TOPIC_ID.
			return mThemeList.get(position).topicId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.list_item_fasion_theme, parent, false);
			}
			ImageView image = (ImageView) convertView
					.findViewById(R.id.image_theme);
			TextView description = (TextView) convertView
					.findViewById(R.id.text_description);
			TextView time = (TextView) convertView.findViewById(R.id.text_time);
			TextView number = (TextView) convertView
					.findViewById(R.id.text_number);

			FasionThemeEntity entity = mThemeList.get(position);
			// picUrl is a server-relative path, so the host is prefixed to it.
			mImageDownloader.download("https://www.petshow.example:8080"
					+ entity.picUrl, image);
			description.setText(entity.topicName);
			time.setText(entity.releaseAt);
			// A count of 12 shows as "12人".
			number.setText(String.format("%d人", entity.number));
			return convertView;
		}

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The theme tab only swaps the adapter back and drops the live footer, with no reload. The
		// live tab restarts at page 1. setLiveAdapter runs in this same UI-thread call, so it
		// completes before the task's onPostExecute can run, and that method's adapter check
		// passes.
		switch (checkedId) {
		case R.id.radio_theme:
			setThemeAdapter();
			if (mFooter != null) {
				mListView.removeFooterView(mFooter);
				mFooter = null;
			}
			break;
		case R.id.radio_live:
			mLivePage = 1;
			new LoadLiveTask(this).execute();
			setLiveAdapter();
			break;
		default:
			break;
		}
	}

	private void setLiveAdapter() {
		// Skipped when the adapter is already current, because onPostExecute calls this after
		// every page load.
		if (!isCurrentListAdapter(mLiveAdapter)) {
			mListView.setAdapter(mLiveAdapter);
			// Live cards are separated by a 14dp light grey gap, and themes by a transparent 10dp
			// gap.
			mListView.setDivider(new ColorDrawable(0xfff3f3f3));
			mListView.setDividerHeight(Utils.getPixelFromDp(this, 14));
		}
	}

	private void setThemeAdapter() {
		if (!isCurrentListAdapter(mThemeAdapter)) {
			mListView.setAdapter(mThemeAdapter);
			mListView.setDivider(new ColorDrawable(Color.TRANSPARENT));
			mListView.setDividerHeight(Utils.getPixelFromDp(this, 10));
		}
	}

	private boolean isCurrentListAdapter(ListAdapter adapter) {
		ListAdapter currentListAdapter = mListView.getAdapter();
		ListAdapter currentRealAdapter;
		// After addFooterView, ListView wraps its adapter in a WrapperListAdapter, so the inner
		// adapter is unwrapped before the identity comparison. Without this, the live tab would
		// not be recognised once a footer is attached.
		if (currentListAdapter instanceof WrapperListAdapter) {
			currentRealAdapter = ((WrapperListAdapter) currentListAdapter)
					.getWrappedAdapter();
		} else {
			currentRealAdapter = currentListAdapter;
		}
		return currentRealAdapter == adapter;
	}

	@Override
	public void onItemClick(AdapterView<?> av, View view, int position,
			long id) {
		if (isCurrentListAdapter(mThemeAdapter)) {
			Intent i = new Intent(this, FasionDetailActivity.class);
			i.putExtra("PARAM_TOPIC_ID", id);
			i.putExtra("PARAM_TOPIC_NAME",
					mThemeList.get(position - 1).topicName);
			startActivity(i);
		} else {
			// the "load more" footer reports id -1
			if (id == -1) {
				// Incremented before the task starts because doInBackground reads mLivePage when
				// it runs.
				mLivePage++;
				new LoadLiveTask(this).execute();
			} else {
				Intent i = new Intent(this, FasionEventActivity.class);
				i.putExtra("PARAM_WORK_ID", id);
				startActivity(i);
			}
		}
	}

	/**
	 * Fetches page mLivePage of the live feed, and on success replaces the list (page 1) or
	 * appends to it.
	 */
	final class LoadLiveTask extends LoadingTask<Void, LiveWorkListResult> {

		public LoadLiveTask(Context context) {
			super(context);
		}

		@Override
		protected LiveWorkListResult doInBackground(Void... params) {
			return NetworkUtils.getLiveWorkList(mLivePage,
					SIZE);
		}

		@Override
		protected void onPostExecute(LiveWorkListResult result) {
			super.onPostExecute(result);
			// Left for the theme tab meanwhile: the list and footer stay as that tab has them, and
			// going back to the live tab loads its first page again.
			if (!isCurrentListAdapter(mLiveAdapter)) {
				return;
			}
			if (!isFailed(result)) {
				// Page 1 replaces what the list held; later pages add to it.
				if (mLivePage == 1) {
					mLiveList.clear();
				}
				// With totalPage 3, pages 1 and 2 keep or add the footer, and page 3 fails 3 < 3,
				// so the footer is removed.
				if (mLivePage < result.data.totalPage) {
					if (mFooter == null) {
						mFooter = getLayoutInflater().inflate(
								R.layout.bottom_load_more, mListView, false);
						// isSelectable is true, so footer taps reach onItemClick, where they
						// arrive with id -1.
						mListView.addFooterView(mFooter, null, true);
					}
				} else {
					if (mFooter != null) {
						mListView.removeFooterView(mFooter);
						mFooter = null;
					}
				}
				// Items are appended after the footer decision, to the live list still shown.
				mLiveList.addAll(result.data.mItems);
				setLiveAdapter();
				mLiveAdapter.notifyDataSetChanged();
			} else if (mLivePage > 1) {
				// The footer tap advanced the page; the failed page is asked for again on the next tap.
				mLivePage--;
			}
		}
	};

	/**
	 * Delegates to loadThemeInBackground and updateThemeUI, so both run only through this task.
	 */
	final class LoadThemeTask extends LoadingTask<Void, FasionThemeListResult> {

		public LoadThemeTask(Context context) {
			super(context);
		}

		@Override
		protected FasionThemeListResult doInBackground(Void... params) {
			return loadThemeInBackground();
		}

		@Override
		protected void onPostExecute(FasionThemeListResult result) {
			super.onPostExecute(result);
			updateThemeUI(result);
		}

	};

	final class LiveAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mLiveList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			// This workId is the id onItemClick passes on as PARAM_WORK_ID.
			return mLiveList.get(position).workId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.list_item_live, parent, false);
			}
			ImageView image = (ImageView) convertView
					.findViewById(R.id.image_portrait);
			TextView name = (TextView) convertView.findViewById(R.id.text_name);
			TextView event = (TextView) convertView
					.findViewById(R.id.text_event);
			ImageView workImage = (ImageView) convertView
					.findViewById(R.id.image_work);
			TextView descriptionText = (TextView) convertView
					.findViewById(R.id.text_description);
			TextView time = (TextView) convertView.findViewById(R.id.text_time);
			ImageView commentImage = (ImageView) convertView
					.findViewById(R.id.image_comment);
			final LiveWorkEntity entity = mLiveList.get(position);
			// The listener is set again on every bind, so a recycled row opens the comments of the
			// entity it now shows.
			commentImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(FasionActivity.this,
							WorkCommentActivity.class);
					i.putExtra("PARAM_WORK_ID", entity.workId);
					startActivity(i);
				}
			});
			ImageView loveImage = (ImageView) convertView
					.findViewById(R.id.image_love);
			// The row's entity is captured when the row is bound; the reply updates that entity, so
			// a list reloaded before the like request returns keeps its rows as loaded.
			loveImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Asks the server for the opposite of the row's current like state.
					new LikeWorkThread(entity,
							entity.workId, !entity.isLike).start();
				}
			});
			// item_love marks a liked work, item_love_a one that is not liked.
			if (entity.isLike) {
				loveImage.setImageResource(R.drawable.item_love);
			} else {
				loveImage.setImageResource(R.drawable.item_love_a);
			}

			// Works with no portrait URL use the shared default circle bitmap.
			if (!TextUtils.isEmpty(entity.dogPicUrl)) {
				mImageDownloader.downloadWithCircle(
						"https://www.petshow.example:8080" + entity.dogPicUrl, image);
			} else {
				image.setImageBitmap(mDefaultCirclePortrait);
			}
			name.setText(entity.dogName);
			event.setText(entity.topicName);
			mImageDownloader.download("https://www.petshow.example:8080"
					+ entity.workPicUrl, workImage);
			descriptionText.setText(entity.workDescription);
			time.setText(Utils.getTimeInterval(entity.createdAt));
			return convertView;
		}

	};

	/**
	 * Sends one like or unlike request off the UI thread, with the boolean encoded as 1 or 0 for
	 * likeWork. On failure nothing is posted, so the icon stays as it was.
	 */
	public class LikeWorkThread extends Thread {
		LiveWorkEntity mEntity;
		long mWorkId;
		int mIsLike;

		public LikeWorkThread(LiveWorkEntity entity, long workId, boolean isLike) {
			mEntity = entity;
			mWorkId = workId;
			mIsLike = isLike ? 1 : 0;
		}

		@Override
		public void run() {
			StringResult result = NetworkUtils.likeWork(mWorkId, mIsLike);
			if (!isFailed(result)) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The entity changes only after the server accepts the request. It is
						// changed on the UI thread because getView reads it there.
						mEntity.isLike = mIsLike == 1;
						mLiveAdapter.notifyDataSetChanged();
					}
				});
			}
		}
	}
}
