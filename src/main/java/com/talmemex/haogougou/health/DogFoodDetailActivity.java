/*
 * Shows feedback for one dog food, chosen by the id and name passed in the intent: six counters at
 * the top and a list of dogs that eat it. On creation a loading task fetches page mPage with SIZE
 * entries. On success it fills the counters and the list, replacing the list contents on page 1
 * and appending on later pages. On failure it shows a toast and closes the screen. Each row's
 * portrait is loaded through an ImageDownloader that has a default portrait image.
 */
package com.talmemex.haogougou.health;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmemex.haogougou.R;
import com.talmemex.haogougou.base.BaseActivity;
import com.talmemex.haogougou.network.NetworkUtils;
import com.talmemex.haogougou.network.data.FoodEatDogListEntity;
import com.talmemex.haogougou.network.data.HttpResult;
import com.talmemex.haogougou.utils.ImageDownloader;
import com.talmemex.haogougou.utils.LoadingTask;
import com.google.api.client.util.Lists;

import java.util.List;

public class DogFoodDetailActivity extends BaseActivity {
    /**
     * Read from the PARAM_FOOD_ID extra, with 0 when the extra is absent, and sent with every list
     * request.
     */
    long mFoodId;
    public static final String PARAM_FOOD_ID = "PARAM_FOOD_ID";
    public static final String PARAM_FOOD_NAME = "PARAM_FOOD_NAME";

    String mFoodName;
    ImageDownloader mImageDownloader;
    /**
     * Page number sent to the server, starting at 1. On success, page 1 replaces the list and any
     * other page is appended to it.
     */
    int mPage = 1;
    static final int SIZE = 20;
    /**
     * The six counter views, in the order of the ids below. onPostExecute writes indexes 0 to 5 by
     * position, so the two orders must match.
     */
    TextView[] mTexts;
    DogFoodDetailAdapter mAdapter;
    List<FoodEatDogListEntity.FoodEatDogEntity> mFoodEatDogEntityList;

    @Override
    protected void onCreate(Bundle savedBundleInstance) {
        super.onCreate(savedBundleInstance);
        setContentView(R.layout.activity_dog_food_detail);
        mFoodId = getIntent().getLongExtra(PARAM_FOOD_ID, 0);
        mFoodName = getIntent().getStringExtra(PARAM_FOOD_NAME);
        mImageDownloader = new ImageDownloader(R.drawable.dog_portrait_default);
        mFoodEatDogEntityList = Lists.newArrayList();
        mAdapter = new DogFoodDetailAdapter();
        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(mAdapter);

        TextView name = (TextView) findViewById(R.id.text_dog_food_name);
        name.setText(mFoodName);

        int[] ids = new int[] {R.id.text_0, R.id.text_1, R.id.text_2, R.id.text_3, R.id.text_4, R.id.text_5};
        mTexts = new TextView[ids.length];
        for (int i = 0; i < ids.length; ++i) {
            mTexts[i] = (TextView) findViewById(ids[i]);
        }
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        LoadDogFoodTask task = new LoadDogFoodTask(this);
        task.execute();
    }

    final class DogFoodDetailAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mFoodEatDogEntityList.size();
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
                convertView = getLayoutInflater().inflate(R.layout.list_item_dog_detail, parent, false);
            }
            ImageView img = (ImageView) convertView.findViewById(R.id.image_portrait);
            TextView name = (TextView) convertView.findViewById(R.id.text_name);
            TextView breed = (TextView) convertView.findViewById(R.id.text_breed);
            TextView status = (TextView) convertView.findViewById(R.id.text_status);
            FoodEatDogListEntity.FoodEatDogEntity entity = mFoodEatDogEntityList.get(position);
            // picUrl is joined directly to the fixed host prefix with no separator added, so it
            // must begin with its own path separator.
            mImageDownloader.download(
                    "https://www.dogfood-app.example:8080" + entity.picUrl, img);
            name.setText(entity.name);
            breed.setText(entity.breed);
            status.setText(entity.dogStatus);
            return convertView;
        }

    }


    class LoadDogFoodTask extends LoadingTask<Void, HttpResult.FoodEatDogListResult> {
        public LoadDogFoodTask(Context context) {
            super(context);
        }

        @Override
        protected HttpResult.FoodEatDogListResult doInBackground(Void... params) {
            // Runs off the UI thread and reads mFoodId and mPage as they are when it runs.
            return NetworkUtils.getFoodEatDogList(mFoodId, mPage, SIZE);
        }

        @Override
        protected void onPostExecute(HttpResult.FoodEatDogListResult result) {
            super.onPostExecute(result);
            if (HttpResult.isFailed(result)) {
                Toast.makeText(getApplicationContext(),
                        R.string.network_failed, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                // The counters are rewritten on every successful load, whatever the page.
                mTexts[0].setText("喜欢吃：" + result.data.loveCount);
                mTexts[1].setText("不喜欢吃：" + result.data.hateCount);
                mTexts[2].setText("毛皮发亮：" + result.data.hairCount);
                mTexts[3].setText("有口臭：" + result.data.badBreathCount);
                mTexts[4].setText("便便稀：" + result.data.fecesDiluteCount);
                mTexts[5].setText("便便臭：" + result.data.fecesStinkCount);

                // Page 1 drops what was shown before. For later pages the new items go after the
                // existing ones.
                if (mPage == 1) {
                    mFoodEatDogEntityList.clear();
                }

                mFoodEatDogEntityList.addAll(result.data.mItems);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

}
