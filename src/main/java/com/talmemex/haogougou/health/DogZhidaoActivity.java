/*
 * Lists the knowledge articles of one category ten at a time and opens a tapped article in
 * DogZhidaoDetailActivity. The caller passes the category and the screen title through the
 * ZHIDAO_TYPE and ZHIDAO_NAME extras. onCreate loads the first page in the background, and a
 * pull-up raises mPage and loads the next page on the list's own thread.
 * LoadZhidaoTask.onPostExecute replaces mEntities for page 1 and appends to it for later pages. A
 * failed load closes the screen.
 */
package com.talmemex.haogougou.health;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmemex.haogougou.R;
import com.talmemex.haogougou.base.BaseActivity;
import com.talmemex.haogougou.network.NetworkUtils;
import com.talmemex.haogougou.network.data.HttpResult;
import com.talmemex.haogougou.network.data.ZhidaoListEntity;
import com.talmemex.haogougou.utils.LoadingTask;
import com.talmemex.haogougou.widgets.PullToRefreshListView;
import com.ixtetra.widget.RefreshableListView;
import com.google.common.collect.Lists;

import java.util.List;

public class DogZhidaoActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    static final int PAGE_SIZE = 10;
    int mPage = 1;
    /**
     * The category from ZHIDAO_TYPE, passed unchanged to every request; it is null when the extra
     * is missing.
     */
    String mType;
    ZhidaoAdapter mZhidaoAdapter;
    /**
     * Backs ZhidaoAdapter and supplies the entity that each tap sends to the detail screen.
     */
    public List<ZhidaoListEntity.ZhidaoEntity> mEntities;

    /**
     * Intent extra keys for the category and the title that callers must set.
     */
    public static final String ZHIDAO_TYPE = "ZHIDAO_TYPE";
    public static final String ZHIDAO_NAME = "ZHIDAO_NAME";
    @Override
    protected void onCreate(Bundle savedBundleInstance) {
        super.onCreate(savedBundleInstance);
        setContentView(R.layout.activity_zhidao);
        mEntities = Lists.newArrayList();
        mType = getIntent().getStringExtra(ZHIDAO_TYPE);
        String title = getIntent().getStringExtra(ZHIDAO_NAME);
        TextView t = (TextView) findViewById(R.id.title);
        t.setText(title);
        ListView list = (ListView) findViewById(R.id.list);
        list.setOnItemClickListener(this);

        ((PullToRefreshListView) list).setOnPullUpUpdateTask(new RefreshableListView.OnPullUpUpdateTask() {
            @Override
            public void onUpdateStart() {

            }

            @Override
            public void updateBackground() {
                // The page is raised before the load and not taken back, because a failure closes
                // the screen.
                ++mPage;
                // Run on this thread, the list's own, so the list waits until the page is in.
                LoadZhidaoTask f = new LoadZhidaoTask(DogZhidaoActivity.this);
                f.run();
            }

            @Override
            public void updateUI() {

            }
        });
        mZhidaoAdapter = new ZhidaoAdapter();
        list.setAdapter(mZhidaoAdapter);

        LoadZhidaoTask f = new LoadZhidaoTask(DogZhidaoActivity.this);
        f.execute();

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    class LoadZhidaoTask extends LoadingTask<Void, HttpResult.ZhidaoListEntityResult> {
        public LoadZhidaoTask(Context context) {
            super(context);
        }

        @Override
        protected HttpResult.ZhidaoListEntityResult doInBackground(Void... params) {
            // Reads mType and mPage as they are when the task runs.
            return NetworkUtils.getZhidao(mType, mPage, PAGE_SIZE);
        }

        @Override
        protected void onPostExecute(HttpResult.ZhidaoListEntityResult entity) {
            super.onPostExecute(entity);
            // Any failed load shows a toast and closes the screen.
            if (HttpResult.isFailed(entity)) {
                Toast.makeText(getApplicationContext(), R.string.network_failed, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                // Page 1 replaces the list and later pages append to it, at most ten per page.
                if (mPage == 1) {
                    mEntities.clear();
                }
                mEntities.addAll(entity.data.mEntities);
                mZhidaoAdapter.notifyDataSetChanged();
            }
        }
    }

    final class ZhidaoAdapter extends BaseAdapter {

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
                convertView = getLayoutInflater().inflate(R.layout.list_item_zhidao, parent, false);
            }
            TextView title = (TextView) convertView.findViewById(R.id.text_title);
            TextView content = (TextView) convertView.findViewById(R.id.text_content);

            // position indexes mEntities directly, so the list must only change on the UI thread
            // just before notifyDataSetChanged.
            ZhidaoListEntity.ZhidaoEntity e = mEntities.get(position);

            title.setText(e.title);
            content.setText(e.summary);

            return convertView;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent i = new Intent(this, DogZhidaoDetailActivity.class);
        // The list's position counts header views, so they are subtracted; with one header,
        // tapping position 3 opens mEntities.get(2).
        i.putExtra(DogZhidaoDetailActivity.PARAM_ENTITY, mEntities.get(position - ((ListView) parent).getHeaderViewsCount()));
        startActivity(i);
    }
}
