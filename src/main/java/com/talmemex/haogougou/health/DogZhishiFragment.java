/*
 * Shows the same paged article list as DogZhidaoActivity, but as a fragment with the category
 * fixed to "other" and twenty items per page. onCreateView inflates the layout, and
 * onActivityCreated then finds the list in it, attaches the adapter and pull-up handler, and loads
 * page 1 in the background. Pull-ups raise mPage and load on the list's own thread.
 * LoadZhidaoTask.onPostExecute replaces the list for page 1 and appends for later pages; a failed
 * load keeps the fragment open and moves the page back. Tapping a row opens
 * DogZhidaoDetailActivity with that entity.
 */
package com.talmemex.haogougou.health;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmemex.haogougou.R;
import com.talmemex.haogougou.base.BaseFragment;
import com.talmemex.haogougou.network.NetworkUtils;
import com.talmemex.haogougou.network.data.HttpResult;
import com.talmemex.haogougou.network.data.ZhidaoListEntity;
import com.talmemex.haogougou.utils.LoadingTask;
import com.talmemex.haogougou.widgets.PullToRefreshListView;
import com.ixtetra.widget.RefreshableListView;
import com.google.common.collect.Lists;

import java.util.List;

public class DogZhishiFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Twenty per page, twice the page size the activity version uses.
     */
    static final int PAGE_SIZE = 20;
    int mPage = 1;
    String mType;
    ZhidaoAdapter mZhidaoAdapter;
    /**
     * Backs ZhidaoAdapter and supplies the entity each tap sends to the detail screen.
     */
    public List<ZhidaoListEntity.ZhidaoEntity> mEntities;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mEntities = Lists.newArrayList();
        // The category is fixed here rather than taken from arguments.
        mType = "other";
        ListView list = (ListView) findViewById(R.id.list);
        list.setOnItemClickListener(this);

        ((PullToRefreshListView) list).setOnPullUpUpdateTask(new RefreshableListView.OnPullUpUpdateTask() {
            @Override
            public void onUpdateStart() {

            }

            @Override
            public void updateBackground() {
                // The page is raised before the load; a failed page is taken back, so the next
                // pull-up asks for it again.
                ++mPage;
                // Run on this thread, the list's own, so the list waits until the page is in.
                LoadZhidaoTask f = new LoadZhidaoTask(mContext);
                f.run();
            }

            @Override
            public void updateUI() {

            }
        });
        mZhidaoAdapter = new ZhidaoAdapter();
        list.setAdapter(mZhidaoAdapter);

        // Runs only after the list and adapter are set up, so the result always has an adapter to
        // notify.
        LoadZhidaoTask f = new LoadZhidaoTask(mContext);
        f.execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_zhishi, container, false);
    }

    class LoadZhidaoTask extends LoadingTask<Void, HttpResult.ZhidaoListEntityResult> {
        public LoadZhidaoTask(Context context) {
            super(context);
        }

        @Override
        protected HttpResult.ZhidaoListEntityResult doInBackground(Void... params) {
            // Reads mPage at run time, so the pull-up handler's increment is the page that gets
            // loaded.
            return NetworkUtils.getZhidao(mType, mPage, PAGE_SIZE);
        }

        @Override
        protected void onPostExecute(HttpResult.ZhidaoListEntityResult entity) {
            super.onPostExecute(entity);
            // On failure the fragment stays open. If a pull-up from page 2 to 3 fails, mPage drops
            // back to 2, and the next pull-up asks for 3 again; a failed page 1 stays at 1.
            if (HttpResult.isFailed(entity)) {
                Toast.makeText(getApplicationContext(), R.string.network_failed, Toast.LENGTH_SHORT).show();
                if (mPage > 1) {
                    mPage--;
                }

            } else {
                // Page 1 replaces the list and later pages append to it; after three pages it
                // holds up to 60 items.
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
        Intent i = new Intent(mContext, DogZhidaoDetailActivity.class);
        // Subtracts the list's header views from the tapped position; with one header, position 1
        // opens the first entity.
        i.putExtra(DogZhidaoDetailActivity.PARAM_ENTITY, mEntities.get(position - ((ListView) parent).getHeaderViewsCount()));
        startActivity(i);
    }
}
