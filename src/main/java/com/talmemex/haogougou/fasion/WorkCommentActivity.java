/*
 * Lists the comments on one work and lets the user post a new one. onCreate checks the work id,
 * builds the list and adapter, starts LoadCommentsTask for the first page, and makes a round
 * default portrait. Both tasks append to mEntities, which the adapter reads; a posted comment is
 * added locally, with the saved name, the current time and the device UUID, instead of reloading
 * the list. Leaving through back or the back button returns the number of listed comments as the
 * "count" result extra.
 */
package com.talmemex.haogougou.fasion;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.talmemex.haogougou.base.BaseActivity;
import com.talmemex.haogougou.network.NetworkUtils;
import com.talmemex.haogougou.network.data.HttpResult;
import com.talmemex.haogougou.network.data.WorkCommentListEntity;
import com.talmemex.haogougou.utils.CircleBitmapMaker;
import com.talmemex.haogougou.utils.FileUtils;
import com.talmemex.haogougou.utils.ImageDownloader;
import com.talmemex.haogougou.utils.LoadingTask;
import com.talmemex.haogougou.utils.Utils;
import com.google.api.client.util.Lists;

import java.util.Calendar;
import java.util.List;

/**
 * Also handles clicks on the back and send buttons.
 */
public class WorkCommentActivity extends BaseActivity implements View.OnClickListener{

	public static final String PARAM_WORK_ID = "PARAM_WORK_ID";
	public long mWorkId;
	private static final int PAGE_SIZE = 20;
	/**
	 * Page number sent with PAGE_SIZE; nothing here changes it, so only page 1 is requested.
	 */
	private int mPage = 1;
	WorkCommentAdapter mWorkCommentAdapter;
	ImageDownloader mImageDownloader;
	List<WorkCommentListEntity.WorkCommentEntity> mEntities;
	/**
	 * Round default portrait shared by every row and recycled in onDestroy.
	 */
	Bitmap mPortraitBitmap;
	EditText mEdit;

	@Override
	protected void onCreate(Bundle savedBundleInstance) {
		super.onCreate(savedBundleInstance);
		setContentView(R.layout.activity_work_comment);
		mWorkId = getIntent().getLongExtra(PARAM_WORK_ID, 0L);
		// A missing id reads as 0; the activity then closes before any views or tasks are set up.
		if(mWorkId==0){
			Toast.makeText(this, "work id is NULL", Toast.LENGTH_SHORT).show();
			finish();
		}else{

			mImageDownloader = new ImageDownloader();
			mEntities = Lists.newArrayList();
			mWorkCommentAdapter = new WorkCommentAdapter();
			ListView list = (ListView) findViewById(R.id.list);
			list.setAdapter(mWorkCommentAdapter);

			findViewById(R.id.btn_back).setOnClickListener(this);
			findViewById(R.id.btn_comment).setOnClickListener(this);
			mEdit = (EditText) findViewById(R.id.edit_comment);


			new LoadCommentsTask(this).execute();

			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dog_portrait_default);
			mPortraitBitmap = CircleBitmapMaker.getCircleBitmap(this, bitmap);
			// The square source is freed once its circular copy exists.
			bitmap.recycle();
		}
	}

	@Override
	public void onBackPressed() {
		// Does not call super; setupResult finishes the activity itself after setting the result.
		setupResult();
	}

	private void setupResult(){
		Intent i = new Intent();
		// The count covers comments loaded from the server and any posted in this session.
		i.putExtra("count", mWorkCommentAdapter.getCount());
		setResult(RESULT_OK, i);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mPortraitBitmap != null) {
			mPortraitBitmap.recycle();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			setupResult();
			break;

		case R.id.btn_comment:
			onComment();
			break;
		}
	}

	private void onComment(){
		new CommentTask(this).execute();
	}

	/**
	 * Posts mText for mWorkId in the background and, on success, adds a local row instead of
	 * reloading the list.
	 */
	class CommentTask extends LoadingTask<Void, HttpResult.StringResult>{
		// Read when the comment is sent; the user may type on while the request is out.
		final String mText = mEdit.getText().toString();

		public CommentTask(Context context) {
			super(context);
		}

		@Override
		protected HttpResult.StringResult doInBackground(Void... params) {
			return NetworkUtils.createWorkComment(mWorkId, mText);
		}

		@Override
		protected void onPostExecute(HttpResult.StringResult result) {
			super.onPostExecute(result);
			if (HttpResult.isFailed(result)) {
				Toast.makeText(getApplicationContext(), R.string.network_failed, Toast.LENGTH_SHORT).show();
			} else {
				WorkCommentListEntity.WorkCommentEntity entity = new WorkCommentListEntity.WorkCommentEntity();
				SharedPreferences sp = getApplicationContext().getSharedPreferences("good_doggy", MODE_PRIVATE);
				// The new row's name is the dog name saved on the device, or null if none was
				// saved.
				entity.dogName = sp.getString("dog_name", null);
				// Stored as epoch milliseconds, so getView sees only digits and uses
				// Utils.getInterval.
				entity.commentTime = String.valueOf(Calendar.getInstance().getTimeInMillis());
				// The list shows the text sent; what was typed after it stays in the box.
				entity.content = mText;
				String typed = mEdit.getText().toString();
				// For example, with "nice" sent and "nice dog" now in the box, " dog" stays; if
				// the box no longer starts with the sent text, it is left as is.
				mEdit.setText(typed.startsWith(mText) ? typed.substring(mText.length()) : typed);
				// The device UUID lets getView match this row to the user and show the local
				// portrait.
				entity.uuid = NetworkUtils.getUUID();
				InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(mEdit.getWindowToken(), 0);
				mEntities.add(entity);
				mWorkCommentAdapter.notifyDataSetChanged();
			}
		}
	}

	final class LoadCommentsTask extends LoadingTask<Void, HttpResult.WorkCommentListResult>{


		public LoadCommentsTask(Context context) {
			super(context);
		}


		@Override
		protected HttpResult.WorkCommentListResult doInBackground(Void... params) {
			return NetworkUtils.getWorkCommentList(mWorkId, mPage, PAGE_SIZE);
		}

		@Override
		protected void onPostExecute(HttpResult.WorkCommentListResult result) {
			super.onPostExecute(result);
			if (HttpResult.isFailed(result)) {
				Toast.makeText(getApplicationContext(), R.string.network_failed, Toast.LENGTH_SHORT).show();
			} else {
				// Appended to whatever is already listed.
				mEntities.addAll(result.data.items);
				mWorkCommentAdapter.notifyDataSetChanged();
			}
		}
	}

	final class WorkCommentAdapter extends BaseAdapter{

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
				convertView = getLayoutInflater().inflate(R.layout.list_item_work_comment, parent, false);
			}
			WorkCommentListEntity.WorkCommentEntity entity = mEntities.get(position);
			ImageView image = (ImageView) convertView.findViewById(R.id.image_portrait);
			TextView textName = (TextView) convertView.findViewById(R.id.text_name);
			TextView textContent = (TextView) convertView.findViewById(R.id.text_content);
			TextView textTime = (TextView) convertView.findViewById(R.id.text_time);

			// The default is set first, so a reused row never keeps the previous row's portrait
			// while a download runs or when no picture applies.
			image.setImageBitmap(mPortraitBitmap);
			// A server picture path comes first; failing that, the user's own rows, matched by
			// UUID, use the local portrait file, and all other rows keep the default.
			if (!TextUtils.isEmpty(entity.dogPicUrl)) {
				mImageDownloader.downloadWithCircle("https://files.example:8080"+entity.dogPicUrl, image);
			}else if(NetworkUtils.getUUID().equals(entity.uuid)){
				// Decoded on every bind; a missing or unreadable file gives null, and the default
				// stays.
				Bitmap bitmap = BitmapFactory.decodeFile(FileUtils.getPortraitFile(getApplicationContext()).getAbsolutePath());
				if(bitmap!=null){
					Bitmap circleBitmap =  CircleBitmapMaker.getCircleBitmap(getApplicationContext(), bitmap);
					image.setImageBitmap(circleBitmap);
					bitmap.recycle();
				}
			}
			textName.setText(entity.dogName);
			textContent.setText(entity.content);
			
			// Locally posted rows hold millisecond digits; any other value goes to
			// Utils.getTimeInterval.
			if(TextUtils.isDigitsOnly(entity.commentTime)){
				textTime.setText(Utils.getInterval(Long.parseLong(entity.commentTime)));
			}else{
				textTime.setText(Utils.getTimeInterval(entity.commentTime));
			}

			return convertView;
		}

	}
}
