/*
 * Shows the comments on one "wang" item, whose id comes from the intent, and lets the user post a
 * new comment. onCreate reads the id, binds an adapter over mEntities and starts LoadCommentsTask
 * for one page. The adapter draws each entity with a circular portrait taken from the server, from
 * the local file, or from the default picture. CommentTask sends the typed text, appends a locally
 * built entity and returns it as the result before closing the screen.
 */
package com.talmemex.haogougou.wangevent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmemex.haogougou.R;
import com.talmemex.haogougou.network.NetworkUtils;
import com.talmemex.haogougou.network.data.HttpResult;
import com.talmemex.haogougou.network.data.HttpResult.StringResult;
import com.talmemex.haogougou.network.data.HttpResult.WangCommentListEntityResult;
import com.talmemex.haogougou.network.data.WangCommentListEntity.WangCommentEntity;
import com.talmemex.haogougou.utils.CircleBitmapMaker;
import com.talmemex.haogougou.utils.FileUtils;
import com.talmemex.haogougou.utils.ImageDownloader;
import com.talmemex.haogougou.utils.LoadingTask;
import com.talmemex.haogougou.utils.Utils;
import com.google.api.client.util.Lists;

import java.util.Calendar;
import java.util.List;

public class CommentWangActivity extends Activity implements
		android.view.View.OnClickListener {

	/**
	 * Intent extra key holding the item id as a long.
	 */
	public static final String PARAM_WANG_ID = "PARAM_WANG_ID";

	public long mWangId;

	private static final int PAGE_SIZE = 20;
	/**
	 * Page number sent with the list request. Nothing in this class changes it, so page 1 of
	 * PAGE_SIZE (20) is what gets loaded.
	 */
	private int mPage = 1;

	/**
	 * Backing list for the adapter. Both tasks add to it in onPostExecute, on the main thread.
	 */
	List<WangCommentEntity> mEntities;

	WangCommentAdapter mWangCommentAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_wang);
		mWangId = getIntent().getLongExtra(PARAM_WANG_ID, 0);
		// 0 is also the getLongExtra default, so a missing extra and an explicit 0 both close the
		// screen.
		if (mWangId == 0) {
			Toast.makeText(this, "wong id is NULL", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			mImageDownloader = new ImageDownloader();

			mEntities = Lists.newArrayList();
			mWangCommentAdapter = new WangCommentAdapter();
			ListView list = (ListView) findViewById(R.id.list);
			list.setAdapter(mWangCommentAdapter);
			findViewById(R.id.btn_back).setOnClickListener(this);
			findViewById(R.id.btn_comment).setOnClickListener(this);
			mEdit = (EditText) findViewById(R.id.edit_comment);
			new LoadCommentsTask(this).execute();

			// Preparing the default portrait after the load has started still works: onPostExecute
			// runs on the main thread, so it cannot come before onCreate returns. The source
			// bitmap is recycled once the circular copy exists.
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.dog_portrait_default);
			mPortraitBitmap = CircleBitmapMaker.getCircleBitmap(this, bitmap);
			bitmap.recycle();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_comment:
			onComment();
			break;
		default:
			break;
		}
	}

	/**
	 * Returns the number of comments shown, as the "count" extra with RESULT_OK, and closes the
	 * screen.
	 */
	private void setupResult() {
		Intent i = new Intent();
		i.putExtra("count", mWangCommentAdapter.getCount());
		setResult(RESULT_OK, i);
		finish();
	}

	/**
	 * getItem and getItemId return null and 0, so rows are drawn straight from mEntities by
	 * position.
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
			// Reuses the recycled row when there is one. The four child views are looked up again
			// on every call.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.list_item_work_comment, parent, false);
			}
			WangCommentEntity entity = mEntities.get(position);
			ImageView image = (ImageView) convertView
					.findViewById(R.id.image_portrait);
			TextView textName = (TextView) convertView
					.findViewById(R.id.text_name);
			TextView textContent = (TextView) convertView
					.findViewById(R.id.text_content);
			TextView textTime = (TextView) convertView
					.findViewById(R.id.text_time);
			// The default portrait is set first, so a reused row does not keep the previous row's
			// picture while a download runs or when no picture applies.
			image.setImageBitmap(mPortraitBitmap);
			if (!TextUtils.isEmpty(entity.dog_pic_url)) {
				// The server gives a relative path, which is prefixed with the host. The
				// downloader fills the view with a circular crop.
				mImageDownloader.downloadWithCircle(
						"https://www.petapp.example:8080" + entity.dog_pic_url, image);
			} else {
				// 首先判断是不是自己，然后从本地读取Dog Portrait
				if (NetworkUtils.getUUID().equals(entity.uuid)) {
					// Decoded on the main thread. If the file is missing or unreadable the decode
					// returns null and the default portrait stays.
					Bitmap bitmap = BitmapFactory.decodeFile((FileUtils
							.getPortraitFile(getApplicationContext()))
							.getAbsolutePath());
					if (bitmap != null) {
						image.setImageBitmap(CircleBitmapMaker.getCircleBitmap(
								getApplicationContext(), bitmap));
						bitmap.recycle();
					}
				}
			}
			textName.setText(entity.dog_name);
			textContent.setText(entity.comment);
			// Comments made on this screen store epoch milliseconds as digits and go to
			// getInterval. Any other text is handed to getTimeInterval as is.
			if (TextUtils.isDigitsOnly(entity.comment_time)) {
				textTime.setText(Utils.getInterval(Long
						.parseLong(entity.comment_time)));
			} else {
				textTime.setText(Utils.getTimeInterval(entity.comment_time));
			}
			return convertView;
		}

	}

	final class LoadCommentsTask extends
			LoadingTask<Void, WangCommentListEntityResult> {

		public LoadCommentsTask(Context context) {
			super(context);
		}

		@Override
		protected WangCommentListEntityResult doInBackground(Void... params) {
			return NetworkUtils
					.getWangCommentList(mWangId, mPage, PAGE_SIZE);
		}

		@Override
		protected void onPostExecute(WangCommentListEntityResult result) {
			super.onPostExecute(result);
			// On failure the list keeps what it had. On success the page's items are appended, not
			// swapped in.
			if (HttpResult.isFailed(result)) {
				Toast.makeText(getApplicationContext(),
						R.string.network_failed, Toast.LENGTH_SHORT).show();
			} else {
				mEntities.addAll(result.data.items);
				mWangCommentAdapter.notifyDataSetChanged();
			}
		}
	}

	private void onComment() {
		new CommentTask(this).execute();
	}

	EditText mEdit;

	Bitmap mPortraitBitmap;

	ImageDownloader mImageDownloader;

	/**
	 * Posts the typed text as a new comment. On success it builds a matching entity locally
	 * instead of reloading the list.
	 */
	class CommentTask extends LoadingTask<Void, StringResult> {
		// Read when the comment is sent; the user may type on while the request is out.
		final String mText = mEdit.getText().toString();

		public CommentTask(Context context) {
			super(context);
		}

		@Override
		protected StringResult doInBackground(Void... params) {
			return NetworkUtils.createWangComment(mWangId, mText);
		}

		@Override
		protected void onPostExecute(StringResult result) {
			super.onPostExecute(result);
			if (HttpResult.isFailed(result)) {
				Toast.makeText(getApplicationContext(),
						R.string.network_failed, Toast.LENGTH_SHORT).show();
			} else {
				WangCommentEntity entity = new WangCommentEntity();

				// The name comes from the "good_doggy" preferences. It is null if no dog name was
				// ever saved.
				entity.dog_name = getApplicationContext()
						.getSharedPreferences("good_doggy",
								Context.MODE_PRIVATE).getString("dog_name",
								null);
				// Stored as a millisecond string, so the adapter takes its digits-only branch when
				// it formats the time.
				entity.comment_time = String.valueOf(Calendar.getInstance()
						.getTimeInMillis());
				// the comment handed back is the text sent
				entity.comment = mText;
				// The box is cleared only after a successful post, so after a failure the text
				// stays for another try.
				mEdit.setText("");
				entity.uuid = NetworkUtils.getUUID();

				InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(mEdit.getWindowToken(),
						InputMethodManager.HIDE_IMPLICIT_ONLY);

				// The entity also goes back to the caller under "data" with RESULT_OK, so the
				// caller can show the comment without fetching the list again.
				mEntities.add(entity);
				mWangCommentAdapter.notifyDataSetChanged();
				Intent data = new Intent();
				data.putExtra("data", entity);
				setResult(RESULT_OK, data);
				finish();
			}
		}
	}
}
