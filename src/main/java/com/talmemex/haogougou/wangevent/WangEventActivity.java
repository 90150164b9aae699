/*
 * Shows one event fetched from the server together with its comments, and a second pane that lists
 * the user's own events. loadWangEvent gives back the event held so far and fetches another on a
 * background thread, then on the main thread fills the list header and starts LoadCommentsTask,
 * which reads mWangEventResult. Three panes (mRootList, mMyList, mRootNoThing) share the screen,
 * and each switch shows one of them and hides the others. Commenting, composing and deleting
 * return through onActivityResult or a task, which updates mEntities or mWangEventList and
 * notifies that list's adapter.
 */
package com.talmemex.haogougou.wangevent;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmemex.haogougou.R;
import com.talmemex.haogougou.fasion.ProfileActivity;
import com.talmemex.haogougou.network.NetworkUtils;
import com.talmemex.haogougou.network.data.HttpResult;
import com.talmemex.haogougou.network.data.HttpResult.GetMyWangEventListResult;
import com.talmemex.haogougou.network.data.HttpResult.StringResult;
import com.talmemex.haogougou.network.data.HttpResult.WangCommentListEntityResult;
import com.talmemex.haogougou.network.data.HttpResult.WangEventResult;
import com.talmemex.haogougou.network.data.MyWangEventListEntity;
import com.talmemex.haogougou.network.data.MyWangEventListEntity.MyWangEventEntity;
import com.talmemex.haogougou.network.data.WangCommentListEntity.WangCommentEntity;
import com.talmemex.haogougou.utils.CircleBitmapMaker;
import com.talmemex.haogougou.utils.FileUtils;
import com.talmemex.haogougou.utils.ImageDownloader;
import com.talmemex.haogougou.utils.L;
import com.talmemex.haogougou.utils.LoadingTask;
import com.talmemex.haogougou.utils.Utils;
import com.google.api.client.util.Lists;

import java.util.List;

public class WangEventActivity extends FragmentActivity implements
		OnClickListener, OnItemClickListener, OnItemLongClickListener {
	TextView mFromText;
	TextView mContentText;
	TextView mNothing;
	ListView mList;
	ListView mMyList;
	View mRootList;
	View mRootNoThing;
	ImageView mPicture;
	ImageDownloader mImageDownloader = new ImageDownloader();
	/**
	 * The event currently held. It is null before the first fetch and after a ret == 2 reply.
	 * loadWangEvent and onDestroy give it back, and wang and LoadCommentsTask read its wang_id.
	 */
	WangEventResult mWangEventResult;
	WangCommentAdapter mWangCommentAdapter;
	MyWangAdapter mMyWangAdapter;
	/**
	 * Comment rows for the header event. Each new fetch clears them, and LoadCommentsTask and
	 * returned comments append to them.
	 */
	List<WangCommentEntity> mEntities;
	/**
	 * The user's own events, without entries whose status is -1.
	 */
	List<MyWangEventListEntity.MyWangEventEntity> mWangEventList;
	Handler mHandler;
	/**
	 * Circular default portrait, set on every comment row before its real portrait, if any,
	 * replaces it.
	 */
	Bitmap mPortraitBitmap;
	/**
	 * Page asked for by LoadWangEventTask. When it is 1, the reply replaces mWangEventList instead
	 * of extending it.
	 */
	int mPage = 1;
	int mCommentPage = 1;
	static final int REQUEST_COMPOSE = 1000;
	static final int REQUEST_COMMENT = 2000;
	/**
	 * Page size for both the comment list and the own-event list.
	 */
	static final int SIZE = 40;
	/**
	 * Set while loadWangEvent's thread runs. It is cleared on the main thread once the reply
	 * arrives.
	 */
	boolean mFetching;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wangevent);
		mList = (ListView) findViewById(R.id.list_wang_event);
		// The header is inflated against mList without being attached, so addHeaderView can place
		// it above the comments. loadWangEvent fills its text and picture.
		View view = LayoutInflater.from(this).inflate(
				R.layout.item_wang_event, mList, false);
		mFromText = (TextView) view.findViewById(R.id.from);
		mContentText = (TextView) view.findViewById(R.id.text_content);
		mPicture = (ImageView) view.findViewById(R.id.image_youpiao);
		mRootList = findViewById(R.id.root_wang_event_list);
		mMyList = (ListView) findViewById(R.id.list_my_wang_event);
		mRootNoThing = findViewById(R.id.root_nothing);
		mNothing = (TextView) findViewById(R.id.text_almost_no);
		findViewById(R.id.btn_wang).setOnClickListener(this);
		findViewById(R.id.btn_tantan).setOnClickListener(this);
		findViewById(R.id.btn_wang_event).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_compose).setOnClickListener(this);

		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.dog_portrait_default);
		mPortraitBitmap = CircleBitmapMaker.getCircleBitmap(this, bitmap);
		bitmap.recycle();
		mEntities = Lists.newArrayList();
		// addHeaderView comes before setAdapter, which older Android versions require.
		mList.addHeaderView(view, null, true);
		mWangCommentAdapter = new WangCommentAdapter();
		mList.setAdapter(mWangCommentAdapter);

		mWangEventList = Lists.newArrayList();
		mMyWangAdapter = new MyWangAdapter();
		mMyList.setAdapter(mMyWangAdapter);
		mMyList.setOnItemClickListener(this);
		mMyList.setOnItemLongClickListener(this);

		mHandler = new Handler();
		loadWangEvent();
	}

	/**
	 * Shown when the server answers ret == 2, meaning no more events for today.
	 */
	private void showNoMore() {
		mRootList.setVisibility(View.GONE);
		mMyList.setVisibility(View.GONE);
		mRootNoThing.setVisibility(View.VISIBLE);
		mNothing.setText("今天心事探完了，明日再来...");
	}

	/**
	 * Shown when wang is tapped while no event is held.
	 */
	private void canNotWang() {
		mRootList.setVisibility(View.GONE);
		mMyList.setVisibility(View.GONE);
		mRootNoThing.setVisibility(View.VISIBLE);
		mNothing.setText("没有被评论的心事");
	}

	/**
	 * Shown when a load of the user's own events leaves the list empty. Hiding mMyList here lets
	 * the next wangxinshi tap reload.
	 */
	private void noWangEvent() {
		mRootList.setVisibility(View.GONE);
		mMyList.setVisibility(View.GONE);
		mRootNoThing.setVisibility(View.VISIBLE);
		mNothing.setText("快去发你的第一条汪心事...");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Gives back the event still held, off the main thread. An event from a fetch still in
		// flight is handled by the isFinishing branch in loadWangEvent.
		if (mWangEventResult != null) {
			new Thread() {
				public void run() {
					NetworkUtils.releaseWangEvent(mWangEventResult.data.wang_id);
				}
			}.start();
		}
	}

	private void loadWangEvent() {
		// One fetch at a time: two would both give back the same event and hold two new ones, one
		// of them never shown nor given back.
		if (mFetching) {
			return;
		}
		mFetching = true;
		// The old event's comments disappear at once, before the new header arrives.
		mEntities.clear();
		mWangCommentAdapter.notifyDataSetChanged();
		new Thread() {
			public void run() {
				// release the currently held event before fetching a new one
				if (mWangEventResult != null) {
					NetworkUtils.releaseWangEvent(mWangEventResult.data.wang_id);
				}
				final WangEventResult result = NetworkUtils.getWangEvent("");
				// mHandler was created on the main thread in onCreate, so this block can touch
				// views.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mFetching = false;
						// The screen is being left: onDestroy gives back the event held before, not
						// this one just handed out, so it is given back here.
						if (isFinishing() && result != null && result.ret != 2) {
							new Thread() {
								public void run() {
									NetworkUtils.releaseWangEvent(result.data.wang_id);
								}
							}.start();
							return;
						}
						// A null reply is treated as a network failure, and the screen closes.
						if (result == null) {
							Toast.makeText(getApplicationContext(),
									R.string.network_failed, Toast.LENGTH_SHORT)
									.show();
							finish();
						} else {
							if (result.ret == 2) {
								showNoMore();
								// With nothing held, wang shows canNotWang and onDestroy gives
								// nothing back. The current date is stored under LOVE_DATE in the
								// good_doggy preferences.
								mWangEventResult = null;
								SharedPreferences preferences = getSharedPreferences(
										"good_doggy", MODE_PRIVATE);
								Editor editor = preferences.edit();
								editor.putString("LOVE_DATE",
										Utils.getCurrentDate()).commit();
							} else {
								mWangEventResult = result;
								mFromText.setText("来自："
										+ result.data.dog_name);
								mContentText.setText(result.data.description);
								L.d(result.data.pic);
								// An event without a picture hides the image view, so a picture
								// from the previous event does not stay on screen.
								if (!TextUtils.isEmpty(result.data.pic)) {
									mImageDownloader.download(result.data.pic,
											mPicture);
									mPicture.setVisibility(View.VISIBLE);
								} else {
									mPicture.setVisibility(View.GONE);
								}
								// Comments are requested only after mWangEventResult is set,
								// because LoadCommentsTask reads its wang_id.
								@SuppressWarnings("unchecked")
								LoadCommentsTask task = new LoadCommentsTask(
										getApplicationContext());
								task.execute();
							}
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Opens the comment screen for the held event. A new comment comes back through
	 * onActivityResult under REQUEST_COMMENT.
	 */
	private void wang() {
		if (mWangEventResult == null) {
			canNotWang();
		} else {
			L.d("wang id:" + mWangEventResult.data.wang_id);
			Intent i = new Intent(this, CommentWangActivity.class);
			i.putExtra("PARAM_WANG_ID",
					mWangEventResult.data.wang_id);
			startActivityForResult(i, REQUEST_COMMENT);
		}
	}

	/**
	 * Switches to the event pane and fetches a new event. Taps made while a fetch runs are dropped
	 * by mFetching.
	 */
	private void tantan() {
		mRootNoThing.setVisibility(View.GONE);
		mMyList.setVisibility(View.GONE);
		mRootList.setVisibility(View.VISIBLE);
		loadWangEvent();
	}

	/**
	 * Does nothing when the own-event pane is already showing, which also covers a load that is
	 * still running.
	 */
	private void wangxinshi() {
		if(mMyList.getVisibility() ==View.VISIBLE){
			return;
		}
		@SuppressWarnings("unchecked")
		LoadWangEventTask task = new LoadWangEventTask(this);
		task.execute();
	}

	private void compose() {
		Intent i = new Intent(this, ComposeWangEventActivity.class);
		startActivityForResult(i, REQUEST_COMPOSE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_compose:
			compose();
			break;
		case R.id.btn_wang:
			wang();
			break;
		case R.id.btn_tantan:
			tantan();
			break;
		case R.id.btn_wang_event:
			wangxinshi();
			break;
		default:
			break;
		}
	}

	/**
	 * Only RESULT_OK replies are handled, so a cancelled compose or comment changes nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_COMPOSE:
				// After composing, the own list is rebuilt from page 1, so the new event appears.
				mPage = 1;
				@SuppressWarnings("unchecked")
				LoadWangEventTask task = new LoadWangEventTask(this);
				task.execute();
				break;
			case REQUEST_COMMENT:
				// The new comment is appended locally from the returned extra instead of reloading
				// comments from the server.
				WangCommentEntity entity = (WangCommentEntity) data
						.getSerializableExtra("data");
				mEntities.add(entity);
				mWangCommentAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Row adapter for the comments under the header. ListView counts the header separately, so
	 * positions here index mEntities from 0. getItem and getItemId return fixed values because
	 * mList has no item listeners.
	 */
	final class WangCommentAdapter extends BaseAdapter {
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
				convertView = getLayoutInflater().inflate(
						R.layout.list_item_work_comment, parent, false);

			}
			final WangCommentEntity entity = mEntities.get(position);
			ImageView image = (ImageView) convertView
					.findViewById(R.id.image_portrait);
			TextView textName = (TextView) convertView
					.findViewById(R.id.text_name);
			TextView textContent = (TextView) convertView
					.findViewById(R.id.text_content);
			TextView textTime = (TextView) convertView
					.findViewById(R.id.text_time);
			// The placeholder is set first so a reused row never keeps the previous comment's
			// portrait.
			image.setImageBitmap(mPortraitBitmap);
			if (!TextUtils.isEmpty(entity.dog_pic_url)) {
				mImageDownloader.downloadWithCircle("https://www.dogapp.example:8080"
						+ entity.dog_pic_url, image);
			} else {
				// A comment without a picture URL gets the locally stored portrait only if it is
				// the user's own, matched by UUID. If decodeFile returns null, the placeholder
				// stays.
				if (NetworkUtils.getUUID().equals(entity.uuid)) {
					Bitmap bitmap = BitmapFactory.decodeFile(FileUtils
							.getPortraitFile(getApplicationContext())
							.getAbsolutePath());
					if (bitmap != null) {
						Bitmap circleBitmap = CircleBitmapMaker
								.getCircleBitmap(getApplicationContext(),
										bitmap);
						image.setImageBitmap(circleBitmap);
						bitmap.recycle();
					}
				}
			}
			// Tapping a portrait opens that commenter's profile by name and UUID.
			image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(WangEventActivity.this,
							ProfileActivity.class);
					i.putExtra("PARAM_DOG_NAME", entity.dog_name);
					i.putExtra("PARAM_DOG_UUID", entity.uuid);
					startActivity(i);
				}
			});

			textName.setText(entity.dog_name);
			textContent.setText(entity.comment);
			// comment_time comes either as a number, which is parsed to a long for getInterval, or
			// as a formatted string for getTimeInterval.
			if (TextUtils.isDigitsOnly(entity.comment_time)) {
				textTime.setText(Utils.getInterval(Long
						.parseLong(entity.comment_time)));
			} else {
				textTime.setText(Utils.getTimeInterval(entity.comment_time));
			}

			return convertView;
		}
	}

	/**
	 * Fetches up to SIZE (40) comments of the held event, page mCommentPage, and appends them to
	 * mEntities. loadWangEvent has already cleared the list.
	 */
	final class LoadCommentsTask extends
			LoadingTask<Void, WangCommentListEntityResult> {
		public LoadCommentsTask(Context context) {
			super(context);
		}

		@Override
		protected WangCommentListEntityResult doInBackground(Void... params) {
			return NetworkUtils
					.getWangCommentList(mWangEventResult.data.wang_id,
							mCommentPage, SIZE);
		}

		@Override
		protected void onPostExecute(WangCommentListEntityResult result) {
			super.onPostExecute(result);
			if (HttpResult.isFailed(result)) {
				Toast.makeText(getApplicationContext(),
						R.string.network_failed, Toast.LENGTH_SHORT).show();
			} else {
				mEntities.addAll(result.data.items);
				mWangCommentAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * id is the wang_id from MyWangAdapter.getItemId, so the detail screen gets the event's id
	 * directly and position is not needed.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent i = new Intent(this, WangEventDetailActivity.class);
		i.putExtra(WangEventDetailActivity.PARAM_WANG_ID, id);
		startActivity(i);
	}

	/**
	 * Asks for confirmation before deleting. Returning true consumes the long press, so
	 * onItemClick does not also fire.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> av, View view, int position,
			long id) {
		DeleteDialog dialog = DeleteDialog.newDeleteDialog(id);
		dialog.show(getSupportFragmentManager(), DeleteDialog.class
				.getSimpleName());
		return true;
	}

	/**
	 * Called by DeleteDialog's confirm button with the wang_id it was created for.
	 */
	public void deleteTask(long id) {
		@SuppressWarnings("unchecked")
		DeletingTask t = new DeletingTask(this);
		t.execute(id);
	}

	/**
	 * The id is kept in the fragment arguments, so it is still there when the system recreates the
	 * dialog. The confirm handler casts getActivity(), so this dialog must be shown from
	 * WangEventActivity.
	 */
	public static final class DeleteDialog extends DialogFragment {
		public static DeleteDialog newDeleteDialog(long id) {
			DeleteDialog dialog = new DeleteDialog();
			Bundle args = new Bundle();
			args.putLong("id", id);
			dialog.setArguments(args);
			return dialog;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final long id = getArguments().getLong("id");
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("删除？");
			builder.setNegativeButton("取消", null);
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							((WangEventActivity) getActivity())
									.deleteTask(id);
						}
					});
			return builder.create();
		}
	}

	final class DeletingTask extends LoadingTask<Long, StringResult> {

		/**
		 * Saved in doInBackground so onPostExecute knows which row to remove.
		 */
		long mWangId;

		public DeletingTask(Context context) {
			super(context);
		}

		@Override
		protected StringResult doInBackground(Long... params) {
			mWangId = params[0];
			return NetworkUtils.deleteWangEvent(params[0]);
		}

		@Override
		protected void onPostExecute(StringResult result) {
			super.onPostExecute(result);
			if (!HttpResult.isFailed(result)) {
				// Removes the first entry with that wang_id and stops. On failure the list is left
				// as it was.
				for (int i = 0; i < mWangEventList.size(); i++) {
					if (mWangEventList.get(i).wang_id == mWangId) {
						mWangEventList.remove(i);
						break;
					}
				}
				mMyWangAdapter.notifyDataSetChanged();
			} else {
				Toast.makeText(getApplicationContext(),
						R.string.network_failed, Toast.LENGTH_SHORT).show();
			}
		}
	}

	class LoadWangEventTask extends
			LoadingTask<Void, GetMyWangEventListResult> {

		public LoadWangEventTask(Context context) {
			super(context);
		}

		@Override
		protected GetMyWangEventListResult doInBackground(Void... params) {
			return NetworkUtils
					.getMyWangEventListEntity(
							Utils.time2string(System.currentTimeMillis()),
							mPage, SIZE);
		}

		@Override
		protected void onPostExecute(GetMyWangEventListResult result) {
			super.onPostExecute(result);
			if (!HttpResult.isFailed(result)) {
				if (mPage == 1) {
					mWangEventList.clear();
				}
				for (MyWangEventEntity entity : result.data.items) {
					// Entries with status -1 are left out. For example, a page of 40 with 3 such
					// entries adds 37 rows.
					if (entity.status != -1) {
						mWangEventList.add(entity);
					}
				}
				mMyWangAdapter.notifyDataSetChanged();
				if (mWangEventList.size() == 0) {
					noWangEvent();
				}
			} else {
				Toast.makeText(getApplicationContext(),
						R.string.network_failed, Toast.LENGTH_SHORT).show();
				// hidden again, so a later tap can retry
				mMyList.setVisibility(View.GONE);
			}
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// The list pane is made visible before loading, so wangxinshi's visibility check
			// blocks reentry while a load runs; a failed load hides it again.
			mRootNoThing.setVisibility(View.GONE);
			mMyList.setVisibility(View.VISIBLE);
			mRootList.setVisibility(View.GONE);
		}
	}

	/**
	 * Lists the user's own events. getItemId returns the wang_id, which both the click and
	 * long-click handlers rely on.
	 */
	private class MyWangAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mWangEventList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return mWangEventList.get(position).wang_id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_my_wang_event, parent, false);
			}
			TextView content = (TextView) convertView
					.findViewById(R.id.text_content);
			TextView time = (TextView) convertView.findViewById(R.id.text_time);
			TextView count = (TextView) convertView
					.findViewById(R.id.text_count);
			MyWangEventListEntity.MyWangEventEntity entity = mWangEventList
					.get(position);
			content.setText(entity.description);
			time.setText(Utils.getTimeInterval(entity.created_time));
			count.setText("共" + entity.count + "条汪");
			return convertView;
		}
	}
}
