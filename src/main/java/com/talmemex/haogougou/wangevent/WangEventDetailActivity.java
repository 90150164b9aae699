/*
 * Loads one event by the id passed in the intent and shows its text, picture, comment count and
 * age. onCreate binds the views and starts LoadWangTask, which fetches off the main thread. On
 * success it calls setupWangDetail; on failure it shows a toast.
 */
package com.talmemex.haogougou.wangevent;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmemex.haogougou.R;
import com.talmemex.haogougou.network.NetworkUtils;
import com.talmemex.haogougou.network.data.HttpResult;
import com.talmemex.haogougou.network.data.HttpResult.WangDetailEntityResult;
import com.talmemex.haogougou.utils.ImageDownloader;
import com.talmemex.haogougou.utils.L;
import com.talmemex.haogougou.utils.LoadingTask;
import com.talmemex.haogougou.utils.Utils;

public class WangEventDetailActivity extends Activity {
	/**
	 * Extra key under which the caller passes the event id as a long, as
	 * WangEventActivity.onItemClick does.
	 */
	public static final String PARAM_WANG_ID = "PARAM_WANG_ID";
	public long mWangId;
	TextView mContent;
	TextView mCount;
	TextView mTime;
	ImageDownloader mImageDownloader;
	ImageView mPicture;
	View mRoot;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wang_event_detail);
		mContent = (TextView) findViewById(R.id.text_content);
		mPicture = (ImageView) findViewById(R.id.image_pic);
		mCount = (TextView) findViewById(R.id.count);
		mTime = (TextView) findViewById(R.id.time);
		mRoot = findViewById(R.id.root_pic);
		// Defaults to 0 when the extra is absent.
		mWangId = getIntent().getLongExtra(PARAM_WANG_ID, 0);
		mImageDownloader = new ImageDownloader();
		@SuppressWarnings("unchecked")
		LoadWangTask task = new LoadWangTask(this);
		findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The task runs last, after every view is bound, so onPostExecute can fill them.
		task.execute();
	}

	/**
	 * Needs a result that is not failed. The picture path is appended to the server host. Without
	 * a picture, the whole picture container is hidden, not just the image.
	 */
	private void setupWangDetail(WangDetailEntityResult result) {
		L.d(result.data.description);
		mContent.setText(result.data.description);
		L.d(result.data.pic);
		if(!TextUtils.isEmpty(result.data.pic)){
			mImageDownloader.download("https://www.dogapp.example:8080"+result.data.pic, mPicture);
		}else{
			mRoot.setVisibility(View.GONE);
		}
		mCount.setText("（共" + result.data.comment_count + "汪）");
		mTime.setText(Utils.getTimeInterval(result.data.created_time));
	}

	class LoadWangTask extends LoadingTask<Void, WangDetailEntityResult> {

		public LoadWangTask(Context context) {
			super(context);
		}

		@Override
		protected WangDetailEntityResult doInBackground(Void... params) {
			return NetworkUtils.getWangDetailEntity(
					mWangId);
		}

		@Override
		protected void onPostExecute(WangDetailEntityResult result) {
			super.onPostExecute(result);
			if (HttpResult.isFailed(result)) {
				Toast.makeText(getApplicationContext(),
						R.string.network_failed, Toast.LENGTH_SHORT).show();
			} else {
				setupWangDetail(result);
			}
		}
	}
}
