/*
 * Shows a store's pictures in a swipeable pager. onCreate reads the store id from the intent,
 * attaches an empty ImagePagerAdapter and starts LoadPicsTask. When the task's result succeeds and
 * is nonempty, it copies the picture urls into the shared urls field and notifies the adapter. The
 * adapter then builds one full-screen ImageView per page and hands it to ImageDownloader. The
 * adapter and the task reach urls, mImageDownloader and mStoreId through the enclosing activity,
 * and urls stays null after a failed or empty result.
 */
package com.talmemex.haogougou.event;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.talmemex.haogougou.R;
import com.talmemex.haogougou.base.BaseActivity;
import com.talmemex.haogougou.network.NetworkUtils;
import com.talmemex.haogougou.network.data.HttpResult;
import com.talmemex.haogougou.utils.ImageDownloader;
import com.talmemex.haogougou.utils.L;
import com.talmemex.haogougou.utils.LoadingTask;

public class StorePicsActivity extends BaseActivity {

    /**
     * Intent extra key for the store id; when it is missing, onCreate falls back to 0.
     */
    public static final String PARAM_STORE_ID = "PARAM_STORE_ID";

    /**
     * Inner, not static, so that it can read the activity's urls and mImageDownloader; pages are
     * created on demand by instantiateItem and removed again by destroyItem.
     */
    public class ImagePagerAdapter extends PagerAdapter implements View.OnClickListener {

        @Override
        public int getCount() {
            // Until LoadPicsTask fills urls the pager reports zero pages, so it is safe to attach
            // the adapter before any data arrives.
            // The first url is the store picture shown on the detail screen; pages show the rest.
            return null == urls ? 0 : urls.length - 1;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the ImageView itself as the page object, so identity
            // comparison is enough to match a page to its view.
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView iv = new ImageView(StorePicsActivity.this);
            iv.setOnClickListener(this);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            container.addView(iv, params);
            // Pages are shifted by one against urls: with total_count 4, page 0 loads urls[1] and
            // the last page, position 2, loads urls[3]; each url is a path appended to a fixed
            // host.
            mImageDownloader.download("https://www.dogpics.example:8080" + urls[position + 1], iv);
            return iv;
        }

        @Override
        public void onClick(View view) {

        }
    }

    long mStoreId;
    ImageDownloader mImageDownloader;
    ImagePagerAdapter mAdapter;
    /**
     * Written only in LoadPicsTask.onPostExecute and read by getCount and instantiateItem.
     */
    String[] urls;

    @Override
    protected void onCreate(Bundle savedBundleInstance) {
        super.onCreate(savedBundleInstance);
        setContentView(R.layout.activity_style_pic);

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        mStoreId = getIntent().getLongExtra(PARAM_STORE_ID, 0);
        mImageDownloader = new ImageDownloader();
        mAdapter = new ImagePagerAdapter();
        pager.setAdapter(mAdapter);

        // Started after the adapter is attached, so notifyDataSetChanged in onPostExecute reaches
        // a pager that is already bound.
        LoadPicsTask task = new LoadPicsTask(this);
        task.execute();

        L.d("storeid:" + mStoreId);
    }

    /**
     * Fetches the picture list for mStoreId in doInBackground and applies it to the pager in
     * onPostExecute.
     */
    class LoadPicsTask extends LoadingTask<Void, HttpResult.StorePicsResult> {

        public LoadPicsTask(Context context) {
            super(context);
        }

        @Override
        protected HttpResult.StorePicsResult doInBackground(Void... args) {
            return NetworkUtils.getStorePicResult(mStoreId);
        }

        @Override
        protected void onPostExecute(HttpResult.StorePicsResult result) {
            super.onPostExecute(result);
            if (HttpResult.isFailed(result)) {
                Toast.makeText(getApplicationContext(), R.string.network_failed, Toast.LENGTH_SHORT).show();
            } else {
                // A zero count leaves urls null and the pager empty; a count of 1 also gives no
                // pages, since getCount subtracts the first url.
                if (0 == result.data.images.total_count) {
                    return;
                }

                // The array is sized by total_count rather than by the list, so the url list must
                // hold at least total_count entries.
                urls = new String[result.data.images.total_count];
                for (int i = 0; i < urls.length; ++i) {
                    urls[i] = result.data.images.url.get(i);
                }
                // Makes the pager query getCount again, e.g. total_count 4 now gives 3 pages.
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
