/*
 * Shows one style's detail: a picture pager, prices, the designer text, and actions to like,
 * collect, share, dial the store or open the store page. onCreate reads the model id from the
 * intent, wires the views, then starts LoadingDetailTask. That task's onPostExecute fills urls,
 * mUrl, mMax, mPhone, mStoreId and the like and collect flags, which the click handlers read
 * later. Like and collect requests go out on plain background threads with no reply handled, and
 * the icons change at once. Until the load finishes the pager has no pages and the store id is 0.
 */
package com.talmemex.haogougou.fasion;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmemex.haogougou.R;
import com.talmemex.haogougou.base.BaseActivity;
import com.talmemex.haogougou.event.StoreDetailActivity;
import com.talmemex.haogougou.network.NetworkUtils;
import com.talmemex.haogougou.network.data.HttpResult;
import com.talmemex.haogougou.network.data.StyleDetailEntity;
import com.talmemex.haogougou.utils.FileUtils;
import com.talmemex.haogougou.utils.ImageDownloader;
import com.talmemex.haogougou.utils.L;
import com.talmemex.haogougou.utils.LoadingTask;
import com.talmemex.haogougou.utils.Utils;

/**
 * Acts as its own pager listener, keeping the "n/total" indicator current, and as click listener
 * for the store, phone, like, favorite and share views.
 */
public class StyleDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener{

	public static final String PARAM_MODEL_ID = "model_id";
	public static final String PARAM_MODEL_NAME = "model_name";
	/**
	 * Id of the style shown; 0 when the intent carries none, and then sent as is with every
	 * request.
	 */
	public long mModelId;
	ImagePagerAdapter mAdapter;
	ImageDownloader mImageDownloader;
	TextView mDotIndicator;
	TextView mNowText;
	TextView mOriginalText;
	TextView mContentText;
	ImageView fav;
	ImageView love;
	String mPhone;
	/**
	 * Picture URLs split from the detail reply; null until it loads, which keeps the pager empty.
	 */
	String[] urls;
	TextView mTitle;
	/**
	 * Store of this style, set by the detail load and passed to the store page and the more-styles
	 * page.
	 */
	long mStoreId;

	boolean isLike;
	boolean isCollect;
	/**
	 * Top picture URL from the reply; every pager page shows it, and share uses its cached file.
	 */
	private String mUrl;
	/**
	 * Total picture count, the denominator of the dot indicator.
	 */
	private int mMax;

	@Override
	protected void onCreate(Bundle savedBundleInstance) {
		super.onCreate(savedBundleInstance);
		setContentView(R.layout.activity_style_detail);
		mModelId = getIntent().getLongExtra(PARAM_MODEL_ID, 0L);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setOnPageChangeListener(this);
		mAdapter = new ImagePagerAdapter();
		pager.setAdapter(mAdapter);
		mDotIndicator = (TextView) findViewById(R.id.dot);
		mNowText = (TextView) findViewById(R.id.text_price_now);
		mOriginalText = (TextView) findViewById(R.id.text_price_orignal);
		mContentText = (TextView) findViewById(R.id.text_content);
		findViewById(R.id.text_store_detail).setOnClickListener(this);
		findViewById(R.id.text_store_phone).setOnClickListener(this);
		
		love = (ImageView) findViewById(R.id.image_like);
		fav = (ImageView) findViewById(R.id.image_favorite);
		love.setOnClickListener(this);
		fav.setOnClickListener(this);
		findViewById(R.id.image_share).setOnClickListener(this);

		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(getIntent().getStringExtra(PARAM_MODEL_NAME));

		mImageDownloader = new ImageDownloader();
		// Started after every view is found, because onPostExecute writes to them.
		new LoadingDetailTask(this).execute();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// 返回
		case R.id.btn_back:
			finish();
			break;

			// 联系电话
		case R.id.text_store_phone:
			// mPhone is null until the detail loads; there is no number to dial then.
			if (TextUtils.isEmpty(mPhone)) {
				break;
			}
			Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+mPhone));
			startActivity(i);
			break;

		case R.id.image_favorite:
			onFavorite();
			break;

		case R.id.image_share:
			onShare();
			break;

		case R.id.image_like:
			onLike();
			break;

			// 打开店家详情页
		case R.id.text_store_detail:
			Intent intent = new Intent(this,StoreDetailActivity.class);
			intent.putExtra("PARAM_STORE_ID", mStoreId);
			startActivity(intent);
			break;
		}
	}

	/** 喜欢 */
	private void onLike(){
		// A like can't be undone here: once isLike is set, further taps only show a toast.
		if(isLike){
			Toast.makeText(getApplicationContext(), "你已经喜欢过了", Toast.LENGTH_SHORT).show();
		}else{
			like();
			// The icon changes before the request ends; like() sends it on its own thread and
			// ignores the reply.
			love.setImageResource(R.drawable.style_like_a);
		}
	}

	/** 收藏 */
	private void onFavorite(){
		// Toggled first, so collect() sends the new state and the toast and icon match it.
		isCollect=!isCollect;
		if(isCollect){
			Toast.makeText(getApplicationContext(), "收藏成功", Toast.LENGTH_SHORT).show();
			fav.setImageResource(R.drawable.style_star_a);
		}else{
			Toast.makeText(getApplicationContext(), "取消收藏", Toast.LENGTH_SHORT).show();
			fav.setImageResource(R.drawable.style_star);
		}
		collect();
	}

	/** 分享 */
	private void onShare(){
		// Shares the current title together with the local cache file that FileUtils maps to the
		// top picture URL.
		Utils.share(getSupportFragmentManager(), mTitle.getText().toString(), FileUtils.getURLCache(getApplicationContext(),mUrl).getAbsolutePath());
	}

	private void like(){
		isLike=true;
		new Thread(){

			@Override
			public void run() {
				NetworkUtils.likeStyle(mModelId, 1);
			}
		}.start();
	}
	private void collect(){
		new Thread(){

			@Override
			public void run() {
				// Sends 1 when isCollect is true and 0 otherwise.
				NetworkUtils.collectStyle(mModelId,isCollect?1:0);
			}
		}.start();
	}

	/**
	 * Takes a View, the form used by a layout click handler; opens OtherStyleActivity with
	 * mStoreId, which is 0 before the detail loads.
	 */
	public void onMoreStyle(View v){
		Intent i = new Intent(this,OtherStyleActivity.class);
		i.putExtra("store_id", mStoreId);
		startActivity(i);
	}

	

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}


	@Override
	public void onPageSelected(int index) {
		// Pager indices start at 0, so index 2 with mMax 5 shows "3/5".
		mDotIndicator.setText(new StringBuilder(String.valueOf(index+1)).append("/").append(mMax).toString());
	}

	public class ImagePagerAdapter extends PagerAdapter implements View.OnClickListener {

		@Override
		public int getCount() {
			// Reports one page once urls is set, and none before.
			return urls==null?0:1;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView image = new ImageView(StyleDetailActivity.this);
			image.setOnClickListener(this);
			// The tag holds the page index that onClick reads to open StylePicActivity at that
			// picture.
			image.setTag(position);
			ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			container.addView(image, param);
			L.d(new StringBuilder(String.valueOf(urls[position])).append(" ").append(position).toString()); 
			// Each page loads mUrl, the top picture; urls[position] is only written to the log
			// above.
			mImageDownloader.download(mUrl, image);
			return image;
		}

		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			Intent i = new Intent(StyleDetailActivity.this, StylePicActivity.class);
			// Hands over the whole URL array and the tapped index, which StylePicActivity reads
			// back as "urls" and "index".
			i.putExtra("urls", urls);
			i.putExtra("index", position);
			startActivity(i);
		}
	}

	final class LoadingDetailTask extends LoadingTask<Void, HttpResult.StyleDetailResult>{
		public LoadingDetailTask(Context context) {
			super(context);
		}

		@Override
		protected HttpResult.StyleDetailResult doInBackground(Void... params) {
			return NetworkUtils.getStyleDetailResult(mModelId);
		}

		@Override
		protected void onPostExecute(HttpResult.StyleDetailResult result) {
			super.onPostExecute(result);
			if(HttpResult.isFailed(result)){
				Toast.makeText(getApplicationContext(), R.string.network_failed, Toast.LENGTH_SHORT).show();
			}else{
				// Full-width semicolons become ASCII ones before the split, so "a.jpg；b.jpg;c.jpg"
				// gives three URLs and mMax 3.
				String src =  result.data.picture_urls.replaceAll("；", ";");
				mUrl = result.data.picture_top_url;
				urls = src.split(";");
				mMax = urls.length;
				L.d("mMax" + mMax);
				// The indicator starts on page 1.
				mDotIndicator.setText("1/"+urls.length);
				mAdapter.notifyDataSetChanged();
				mPhone = result.data.phone;
				StringBuilder sb = new StringBuilder();
				sb.append("造型师简介：").append("\n");
				sb.append(result.data.designer_info).append("\n");
				sb.append("造型师创意：").append("\n");
				sb.append(result.data.description).append("\n");
				mContentText.setText(sb);
				// The int cast drops the fraction from each price: 128.9 shows as "¥128".
				mOriginalText.setText(new StringBuilder("¥").append(String.valueOf((int)result.data.original_price)));
				mNowText.setText(new StringBuilder("¥").append(String.valueOf((int)result.data.current_price)));
				mStoreId = result.data.store_id;
				isLike = result.data.is_like;
				isCollect = result.data.is_collect;
				// Icons are only set to the active drawable; a false flag leaves the layout's
				// default image.
				if(isLike){
					love.setImageResource(R.drawable.style_like_a);
				}
				if(isCollect){
					fav.setImageResource(R.drawable.style_star_a);
				}
			}
		}

	}

}
