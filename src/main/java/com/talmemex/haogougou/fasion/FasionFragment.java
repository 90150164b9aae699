/*
 * Shows three paged feeds (themes, live works and styles) in one list view, swapping the adapter
 * when a radio tab is picked. Each feed keeps its own entity list and page counter. A load task
 * fetches page N of SIZE rows off the UI thread, then in its post step clears the list when N is 1
 * or appends otherwise, and notifies the adapter. Pulling up bumps the shown feed's page, and row
 * taps open detail screens using the ids the adapters report. Scroll direction drives the host
 * activity's show and hide of its bars, and live rows toggle a like on a background thread.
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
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

import com.talmemex.haogougou.DogMainActivity;
import com.talmemex.haogougou.R;
import com.talmemex.haogougou.base.BaseFragment;
import com.talmemex.haogougou.network.NetworkUtils;
import com.talmemex.haogougou.network.data.FasionStyleListEntity.FasionStyleEntity;
import com.talmemex.haogougou.network.data.FasionThemeListEntity.FasionThemeEntity;
import com.talmemex.haogougou.network.data.HttpResult.FasionStyleListResult;
import com.talmemex.haogougou.network.data.HttpResult.FasionThemeListResult;
import com.talmemex.haogougou.network.data.HttpResult.LiveWorkListResult;
import com.talmemex.haogougou.network.data.HttpResult.StringResult;
import com.talmemex.haogougou.network.data.LiveWorkListEntity.LiveWorkEntity;
import com.talmemex.haogougou.utils.CircleBitmapMaker;
import com.talmemex.haogougou.utils.DogEventUtils;
import com.talmemex.haogougou.utils.ImageDownloader;
import com.talmemex.haogougou.utils.L;
import com.talmemex.haogougou.utils.LoadingTask;
import com.talmemex.haogougou.utils.Utils;
import com.talmemex.haogougou.widgets.PullToRefreshListView;
import com.ixtetra.widget.RefreshableListView;
import com.google.api.client.util.Lists;
import com.samsung.spen.lib.input.SPenEventLibrary;
import com.samsung.spensdk.applistener.SPenHoverListener;

import java.util.List;

public class FasionFragment extends BaseFragment implements OnClickListener,
		OnCheckedChangeListener, OnItemClickListener, OnScrollListener {
	LoadingTask mLoadingTask;
	ThemeAdapter mThemeAdapter;
	LiveAdapter mLiveAdapter;
	StyleAdapter mStyleAdapter;
	List<FasionThemeEntity> mThemeList;
	List<LiveWorkEntity> mLiveList;
	List<FasionStyleEntity> mStyleList;
	/**
	 * Page counters start at 1 and go back to 1 only when a tab's list is empty. The load tasks
	 * read them at fetch time, so each must be set before its task starts.
	 */
	int mThemePage = 1;
	int mLivePage = 1;
	int mStylePage = 1;
	ListView mListView;
	/**
	 * Circular default avatar for live rows whose dog picture URL is empty, built once in
	 * onActivityCreated.
	 */
	Bitmap mDefaultCirclePortrait;
	ImageDownloader mImageDownloader;

	/**
	 * Rows requested per page by every feed.
	 */
	static final int SIZE = 20;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		btnBack.setVisibility(View.GONE);
		RadioGroup radio = (RadioGroup) findViewById(R.id.radio_fasion);
		radio.setOnCheckedChangeListener(this);
		mLiveAdapter = new LiveAdapter();
		mThemeAdapter = new ThemeAdapter();
		mStyleAdapter = new StyleAdapter();
		mThemeList = Lists.newArrayList();
		mLiveList = Lists.newArrayList();
		mStyleList = Lists.newArrayList();
		mListView = (ListView) findViewById(R.id.list);
		// The theme feed is shown first, matching the theme load started below.
		mListView.setAdapter(mThemeAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(this);
		// This cast only holds if the layout's list is a PullToRefreshListView; a plain ListView
		// would throw here.
		PullToRefreshListView plist = (PullToRefreshListView) mListView;
		plist.setOnPullUpUpdateTask(new RefreshableListView.OnPullUpUpdateTask() {

			@Override
			public void updateUI() {
			}

			// Pulling up loads the next page of whichever feed is shown, run on this thread, the
			// list's own, so the list waits until the page is in.
			@Override
			public void updateBackground() {
				if (isCurrentListAdapter(mLiveAdapter)) {
					mLivePage++;
					new LoadLiveTask(mContext).run();
				} else if (isCurrentListAdapter(mStyleAdapter)) {
					mStylePage++;
					new LoadStyleTask(mContext).run();
				} else {
					mThemePage++;
					new LoadThemeTask(mContext).run();
				}
			}

			@Override
			public void onUpdateStart() {

			}
		});
		// Loads the first page of themes; mThemePage is still 1, so the result replaces the list.
		new LoadThemeTask(mContext).execute();
		Bitmap defaultPortrait = BitmapFactory.decodeResource(getResources(),
				R.drawable.dog_portrait_default);
		// The circle is drawn from the decoded resource, which is then recycled, since only the
		// circular copy is kept.
		mDefaultCirclePortrait = CircleBitmapMaker.getCircleBitmap(
				mContext.getApplicationContext(), defaultPortrait);
		defaultPortrait.recycle();
		mImageDownloader = new ImageDownloader();
		DogEventUtils.onEvent(mContext, "DOG_EVENT_DOG_FASION_ANDROID");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_fasion, container, false);
	}

	@Override
	public void onClick(View v) {
		// Closes the whole host activity, not just this fragment.
		switch (v.getId()) {
		case R.id.btn_back:
			getActivity().finish();
			break;
		}
	}

	/**
	 * Runs on the worker thread; the list the adapter shows changes only on the UI thread.
	 */
	private FasionThemeListResult loadThemeInBackground() {
		return NetworkUtils.getFasionThemeList(
				mThemePage, SIZE);
	}

	/**
	 * Page 1 replaces the list, so a refresh does not stack duplicates. Later pages append. On
	 * failure the list stays as it was.
	 */
	private void updateThemeUI(FasionThemeListResult result) {
		if (!isFailed(result)) {
			if (mThemePage == 1) {
				mThemeList.clear();
			}
			mThemeList.addAll(result.data.mFasionThemeList);
		}
		mThemeAdapter.notifyDataSetChanged();
	}

	/**
	 * Fetches mThemePage in doInBackground and applies it through updateThemeUI after
	 * LoadingTask's own post step.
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
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkId) {
		// A feed is fetched only while its list is empty; a feed with rows keeps its page counter
		// and content. Example: picking live with no rows sets mLivePage to 1 and starts a load,
		// but the adapter swap happens at once, so the list stays empty until the page arrives.
		switch (checkId) {
		case R.id.radio_theme:
			if (mThemeList.size() == 0) {
				mThemePage = 1;
				new LoadThemeTask(mContext).execute();
			}
			setThemeAdapter();
			DogEventUtils.onEvent(getApplicationContext(), "DOG_FASION_THEME_ANDROID");
			break;
		case R.id.radio_live:
			if (mLiveList.size() == 0) {
				mLivePage = 1;
				new LoadLiveTask(mContext).execute();
			}
			setLiveAdapter();
			break;
		case R.id.radio_style:
			if (mStyleList.size() == 0) {
				mStylePage = 1;
				new LoadStyleTask(mContext).execute();
			}
			setStyleAdapter();
			break;
		}
	}

	/**
	 * Like setLiveAdapter and setThemeAdapter, this swaps in the adapter and its divider style
	 * only when that adapter isn't already shown. Re-picking the current tab therefore doesn't
	 * reset the list.
	 */
	private void setStyleAdapter() {
		if (!isCurrentListAdapter(mStyleAdapter)) {
			mListView.setAdapter(mStyleAdapter);
			mListView.setDivider(new ColorDrawable(Color.TRANSPARENT));
			mListView.setDividerHeight(Utils.getPixelFromDp(mContext, 14));
		}
	}

	private void setLiveAdapter() {
		if (!isCurrentListAdapter(mLiveAdapter)) {
			mListView.setAdapter(mLiveAdapter);
			// Live rows are split by a light grey 14dp gap; themes use 10dp and styles 14dp, both
			// transparent.
			mListView.setDivider(new ColorDrawable(0xfff3f3f3));
			mListView.setDividerHeight(Utils.getPixelFromDp(mContext, 14));
		}
	}

	private void setThemeAdapter() {
		if (!isCurrentListAdapter(mThemeAdapter)) {
			mListView.setAdapter(mThemeAdapter);
			mListView.setDivider(new ColorDrawable(Color.TRANSPARENT));
			mListView.setDividerHeight(Utils.getPixelFromDp(mContext, 10));
		}
	}

	/**
	 * ListView wraps its adapter when header or footer views are present, so the wrapper is
	 * unwrapped before comparing by identity. Without this, every check would fail, and taps and
	 * pull-ups would fall through to the last branch.
	 */
	private boolean isCurrentListAdapter(ListAdapter adapter) {
		ListAdapter currentListAdapter = mListView.getAdapter();
		ListAdapter currentRealAdapter = null;
		if (currentListAdapter instanceof WrapperListAdapter) {
			currentRealAdapter = ((WrapperListAdapter) currentListAdapter)
					.getWrappedAdapter();
		} else {
			currentRealAdapter = currentListAdapter;
		}
		return currentRealAdapter == adapter;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The id is whatever the shown adapter's getItemId returns: topicId, workId or model_id.
		if (isCurrentListAdapter(mThemeAdapter)) {
			Intent intent = new Intent(mContext, FasionDetailActivity.class);
			intent.putExtra("PARAM_TOPIC_ID", id);
			// Reads the topic name at position - 1, so this assumes the click position is one
			// ahead of the matching list entry.
			intent.putExtra("PARAM_TOPIC_NAME",
					mThemeList.get(position - 1).topicName);
			startActivity(intent);
		}else if (isCurrentListAdapter(mLiveAdapter)) {
			// An id of -1 loads the next live page instead of opening a work.
			if (id==-1) {
				mLivePage++;
				new LoadLiveTask(mContext).execute();
			}else {
				Intent intent = new Intent(mContext, FasionEventActivity.class);
				intent.putExtra("PARAM_WORK_ID", id);
				startActivity(intent);
			}
		} else {
			// Any adapter other than theme or live is taken to be the style feed.
			Intent intent = new Intent(mContext, StyleDetailActivity.class);
			intent.putExtra("model_id", id);
			intent.putExtra("model_name",
					mStyleList.get(position - 1).model_name);
			startActivity(intent);
		}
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
			// picUrl is a path appended to a fixed server prefix; the downloader fills the reused
			// image view.
			mImageDownloader.download("https://www.dogapp.example:8080" + entity.picUrl,
					image);
			description.setText(entity.topicName);
			time.setText(entity.releaseAt);
			// The participant count is formatted with %d and followed by a fixed suffix.
			number.setText(String.format("%d人", entity.number));
			return convertView;
		}
	}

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
			return mLiveList.get(position).workId;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.list_item_live, parent, false);
			}
			ImageView image = (ImageView) convertView
					.findViewById(R.id.image_portrait);
			TextView name = (TextView) convertView.findViewById(R.id.text_name);
			TextView event = (TextView) convertView
					.findViewById(R.id.text_event);
			ImageView workImage = (ImageView) convertView.findViewById(R.id.image_work);
			TextView descriptionText = (TextView) convertView.findViewById(R.id.text_description);
			TextView time = (TextView) convertView.findViewById(R.id.text_time);
			ImageView commentImage = (ImageView) convertView.findViewById(R.id.image_comment);
			// The listeners below are set again on every bind, so a recycled row's buttons always
			// act on the entity it currently shows.
			final LiveWorkEntity entity = mLiveList.get(position);
			commentImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, WorkCommentActivity.class);
					intent.putExtra("PARAM_WORK_ID", entity.workId);
					startActivity(intent);
				}
			});
			ImageView loveImage = (ImageView) convertView.findViewById(R.id.image_love);
			loveImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Requests the opposite of the current like state. The icon changes only after
					// the server call succeeds.
					new LikeWorkThread(entity, entity.workId, !entity.isLike).start();
				}
			});
			// item_love marks a liked work and item_love_a an unliked one.
			if (entity.isLike) {
				loveImage.setImageResource(R.drawable.item_love);
			}else {
				loveImage.setImageResource(R.drawable.item_love_a);
			}
			// An empty dog picture URL falls back to the circular default portrait instead of a
			// network load.
			if (!TextUtils.isEmpty(entity.dogPicUrl)) {
				mImageDownloader.downloadWithCircle("https://www.dogapp.example:8080"
						+ entity.dogPicUrl, image);
			} else {
				image.setImageBitmap(mDefaultCirclePortrait);
			}
			name.setText(entity.dogName);
			event.setText(entity.topicName);
			mImageDownloader.download("https://www.dogapp.example:8080"+entity.workPicUrl, workImage);
			descriptionText.setText(entity.workDescription);
			time.setText(Utils.getTimeInterval(entity.createdAt));
			// A new hover listener is attached to the work image on every bind.
			SPenEventLibrary sPenEventLibrary = new SPenEventLibrary();
			sPenEventLibrary.setSPenHoverListener(workImage, new SPenHoverListener() {
				
				@Override
				public void onHoverButtonUp(View view, MotionEvent event) {
					
				}
				
				@Override
				public void onHoverButtonDown(View view, MotionEvent event) {
					
				}
				
				@Override
				public boolean onHover(View view, MotionEvent event) {
					// On hover enter, the activity's overlay image copies this work image's
					// drawable and animates in; on exit it hides. Returning true consumes every
					// hover event, and the cast requires a DogMainActivity host.
					ImageView spenImage = ((DogMainActivity)getActivity()).getSpenImage();
					if (event.getAction()==MotionEvent.ACTION_HOVER_ENTER) {
						spenImage.setImageDrawable(((ImageView)view).getDrawable());
						spenImage.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.spen_anim));
						spenImage.setVisibility(View.VISIBLE);
					}else if (event.getAction()==MotionEvent.ACTION_HOVER_EXIT) {
						spenImage.setVisibility(View.GONE);
					}
					return true;
				}
			});
			return convertView;
		}
	}

	final class StyleAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mStyleList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return mStyleList.get(position).model_id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.list_item_dog_style, parent, false);
			}
			ImageView image = (ImageView) convertView
					.findViewById(R.id.image_px);
			TextView content = (TextView) convertView
					.findViewById(R.id.text_content);
			TextView locText = (TextView) convertView
					.findViewById(R.id.text_loc);
			TextView starCount = (TextView) convertView
					.findViewById(R.id.text_star);
			TextView loveCount = (TextView) convertView
					.findViewById(R.id.text_love);
			FasionStyleEntity entity = mStyleList.get(position);
			// picture_top_url is used as a full URL, unlike the other feeds, which prefix a server
			// address.
			mImageDownloader.download(entity.picture_top_url, image);
			// Breed and name are joined by a full-width colon.
			content.setText(new StringBuilder().append(entity.model_breed)
					.append("：").append(entity.model_name).toString());
			locText.setText(entity.city_name);
			starCount.setText(String.valueOf(entity.collect_count));
			loveCount.setText(String.valueOf(entity.like_count));
			return convertView;
		}

	}

	/**
	 * lastItem of -1 marks the start of a gesture. onScrollStateChanged resets it when scrolling
	 * goes idle, so each new gesture first records a baseline.
	 */
	int lastItem=-1;
	int lastTop;
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState==SCROLL_STATE_IDLE) {
			lastItem = -1;
			lastTop=0;
		}
	}

	// Shows the main bars when scrolling up and hides them when scrolling down.
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		// Nothing happens while the list reports a single item.
		if (totalItemCount==1) {
			return;
		}
		L.d("firstVisibleItem"+firstVisibleItem+"  "+visibleItemCount+"  " +totalItemCount);
		// The first callback of a gesture only records where the list is: its first row and top.
		if (lastItem==-1) {
			lastItem = firstVisibleItem;
			// getChildAt takes an index among the visible children, so the adapter position is
			// offset by getFirstVisiblePosition; here that yields the first visible row.
			lastTop = view.getChildAt(lastItem-view.getFirstVisiblePosition()).getTop();
			L.d("firstVisibleItem"+firstVisibleItem+" "+totalItemCount);
			return;
		}
		// A smaller first row means the list moved toward its start, so the bars are shown, and a
		// larger one hides them. Example: lastItem 5 followed by firstVisibleItem 3 calls show.
		if (lastItem>firstVisibleItem) {
			((DogMainActivity)getActivity()).show();
		}else if (lastItem<firstVisibleItem) {
			((DogMainActivity)getActivity()).hide();
		}else {
			// With the same first row, the direction comes from its top edge. A top moving down,
			// say from -40 to -10, means scrolling toward the start, so the bars show; a top
			// moving up hides them.
			int currentTop = view.getChildAt(lastItem-view.getFirstVisiblePosition()).getTop();
			if (currentTop>lastTop) {
				((DogMainActivity)getActivity()).show();
			}else if (currentTop<lastTop) {
				((DogMainActivity)getActivity()).hide();
			}
		}
		// The baseline moves on every callback, so each comparison is between consecutive scroll
		// events.
		lastItem = firstVisibleItem;
		lastTop = view.getChildAt(lastItem-view.getFirstVisiblePosition()).getTop();
		return;
	}
	/**
	 * Created when the fragment is built, so posted work runs on that thread's looper.
	 * LikeWorkThread uses it to change the list off its worker thread.
	 */
	Handler handler = new Handler();
	public class LikeWorkThread extends Thread{
		long mWorkId;
		LiveWorkEntity mEntity;
		int mIsLike;
		public LikeWorkThread(LiveWorkEntity entity,long workId,boolean isLike) {
			this.mEntity = entity;
			this.mWorkId = workId;
			// The server takes the like flag as 1 or 0.
			this.mIsLike = isLike?1:0;
		}
		@Override
		public void run() {
			StringResult result = NetworkUtils.likeWork(mWorkId, mIsLike);
			// On failure nothing is posted, so the icon keeps its old state.
			if (!isFailed(result)) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The work tapped, also when the list was reloaded meanwhile.
						mEntity.isLike = (mIsLike==1);
						mLiveAdapter.notifyDataSetChanged();
					}
				});
			}
		}
	}
	
	final class LoadStyleTask extends LoadingTask<Void, FasionStyleListResult> {
		public LoadStyleTask(Context context) {
			super(context);
		}
		@Override
		protected FasionStyleListResult doInBackground(Void... params) {
			// Style pages are requested with the location from getLatitude and getLongitude.
			return NetworkUtils.getFasionStyleList(getLatitude(), getLongitude(), mStylePage, SIZE);
		}
		@Override
		protected void onPostExecute(FasionStyleListResult result) {
			super.onPostExecute(result);
			// Unlike the theme feed, a failed page skips the adapter notify.
			if (isFailed(result)) {
				return;
			}
			if (mStylePage==1) {
				mStyleList.clear();
			}
			mStyleList.addAll(result.data.items);
			mStyleAdapter.notifyDataSetChanged();
		}
	}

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
			if (isFailed(result)) {
				return;
			}
			if (mLivePage==1) {
				mLiveList.clear();
			}
			mLiveList.addAll(result.data.mItems);
			// Switches the list to the live feed even if another tab was picked while this page
			// loaded, then refreshes it.
			setLiveAdapter();
			mLiveAdapter.notifyDataSetChanged();
		}
	}

}
