/*
 * Full-screen viewer that pages through the picture URLs passed in the intent, starting at the
 * passed index. Each page is an ImageView that ImageDownloader fills from urls[position]; with no
 * "urls" extra the pager has no pages.
 */
package com.talmemex.haogougou.fasion;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talmemex.haogougou.R;
import com.talmemex.haogougou.base.BaseActivity;
import com.talmemex.haogougou.utils.ImageDownloader;

public class StylePicActivity extends BaseActivity{
	
    ImagePagerAdapter mAdapter;
    ImageDownloader mImageDownloader;
    String[] urls;
    
	@Override
	protected void onCreate(Bundle savedBundleInstance) {
		super.onCreate(savedBundleInstance);
		setContentView(R.layout.activity_style_pic);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		mImageDownloader = new ImageDownloader();
		urls = getIntent().getStringArrayExtra("urls");
		// Falls back to the first picture when no index is given.
		int position = getIntent().getIntExtra("index", 0);
		mAdapter = new ImagePagerAdapter();
		pager.setAdapter(mAdapter);
		// Called after the adapter is set, so the pager already has pages to move to.
		pager.setCurrentItem(position);
	}

	public class ImagePagerAdapter extends PagerAdapter implements View.OnClickListener {

		@Override
		public int getCount() {
			return urls==null?0:urls.length;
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
			ImageView image = new ImageView(StylePicActivity.this);
			image.setOnClickListener(this);
			ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			// FIT_CENTER shows the whole picture, where the detail pager crops it.
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			container.addView(image, param);
			mImageDownloader.download(urls[position], image);
			return image;
		}

		@Override
		public void onClick(View v) {
			
		}
	}
	
	
}
