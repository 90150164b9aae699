/*
 * Lets the user pick a dog breed from a server list that is sorted and grouped under letter
 * headers, then returns the pick's name and id to the caller. LoadTypesTask fetches the list on
 * start and on the refresh button, sorts it into mEntities and rebuilds positionMap, which maps
 * each header title to the first row carrying it. TypeAdapter uses that map to show a header only
 * on each group's first row. The A-Z bar turns a touch height into a title and scrolls to that
 * title's row through the same map. A row click puts the name and id into the result Intent and
 * finishes.
 */
package com.talmemex.haogougou.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmemex.haogougou.R;
import com.talmemex.haogougou.base.BaseActivity;
import com.talmemex.haogougou.network.NetworkUtils;
import com.talmemex.haogougou.network.data.DogTypeListEntity;
import com.talmemex.haogougou.network.data.HttpResult;
import com.talmemex.haogougou.utils.LoadingTask;
import com.google.api.client.util.Lists;
import com.google.api.client.util.Maps;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ChooseTypeActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, View.OnTouchListener {
    TypeAdapter mAdapter;
    ListView mListView;
    List<DogTypeListEntity.DogTypeEntity> mEntities;
    ImageView mAzBar;
    /**
     * Maps each header title to its first index in the sorted mEntities. It is filled only in
     * LoadTypesTask.onPostExecute, after sorting, so its indices match the rows the adapter shows.
     */
    HashMap<String, Integer> positionMap = Maps.newHashMap();

    /**
     * Extra keys under which onItemClick returns the chosen breed.
     */
    public static final String RESULT_NAME = "RESULT_NAME";
    public static final String RESULT_ID = "RESULT_ID";

    @Override
    protected void onCreate(Bundle savedBundleInstance) {
        super.onCreate(savedBundleInstance);
        setContentView(R.layout.activity_choose_type);

        mEntities = Lists.newArrayList();

        mAdapter = new TypeAdapter();
        ListView list = mListView = (ListView) findViewById(R.id.list);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);

        findViewById(R.id.btn_refresh).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);

        LoadTypesTask task = new LoadTypesTask(this);
        task.execute();

        mAzBar = (ImageView) findViewById(R.id.a_z);
        mAzBar.setOnTouchListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_refresh:
                // A refresh starts a new task. The old rows stay until its result arrives, and a
                // failed refresh keeps them.
                LoadTypesTask task = new LoadTypesTask(ChooseTypeActivity.this);
                task.execute();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent result = new Intent();
        result.putExtra(RESULT_NAME, mEntities.get(position).name);
        // The entity id is cast to int before it goes into the extra, so the extra is stored as an
        // int.
        result.putExtra(RESULT_ID, (int)mEntities.get(position).id);
        setResult(RESULT_OK, result);
        finish();
    }

    final class LoadTypesTask extends LoadingTask<Void, HttpResult.DogTypeListResult> {

        public LoadTypesTask(Context context) {
            super(context);
        }

        @Override
        protected HttpResult.DogTypeListResult doInBackground(Void... params) {
            return NetworkUtils.getDogTypeListResult();
        }

        @Override
        protected void onPostExecute(HttpResult.DogTypeListResult result) {
            super.onPostExecute(result);

            if (HttpResult.isFailed(result)) {
                Toast.makeText(getApplicationContext(), R.string.network_failed, Toast.LENGTH_SHORT).show();
            } else {
                // Refilled on the main thread, where the adapter reads the list and the map.
                mEntities.clear();
                positionMap.clear();
                mEntities.addAll(result.data.breeds.mItems);
                // Sorting uses DogTypeEntity's own compareTo, and header positions are taken only
                // after it, from the sorted order.
                Collections.sort(mEntities);

                int i = 0;
                for (DogTypeListEntity.DogTypeEntity entity : mEntities) {
                    final String title = entity.getTitle();
                    // Only the first index per title is kept: sorted titles "#","A","A","B" give
                    // the map {#:0, A:1, B:3}.
                    if (!positionMap.containsKey(title)) {
                        positionMap.put(title, i);
                    }
                    i++;
                }
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final int action = MotionEventCompat.getActionMasked(event);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // There is no break here, so a press falls through to the move case and touching
                // the bar jumps the list at once.
                mAzBar.setImageResource(R.drawable.a_z_a);
            case MotionEvent.ACTION_MOVE:
                onMove((int) event.getY());
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mAzBar.setImageResource(R.drawable.a_z);
                break;
        }
        return true;
    }

    private void onMove(int y) {
        // the index bar has 27 slots: '#' followed by A-Z
        int offset = 27 * y / mAzBar.getHeight();
        for (int i = offset; i >= 0; i--) {
            final String title = getTitle(i);
            if (positionMap.containsKey(title)) {
                int top = positionMap.get(title);
                mListView.setSelectionFromTop(top, 0);
                break;
            }
        }
    }

    /**
     * Slot 0 is "#", and slot n from 1 to 26 is the nth capital letter: 1 is "A" and 26 is "Z".
     */
    static final String getTitle(int offset) {
        String title;
        if (offset == 0) {
            title = "#";
        } else {
            title = Character.toString((char) ('A' + offset - 1));
        }
        return title;
    }

    final class TypeAdapter extends BaseAdapter {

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
            View row = convertView;
            if (row == null) {
                row = getLayoutInflater().inflate(R.layout.list_item_dog_type, parent, false);
            }
            DogTypeListEntity.DogTypeEntity entity = mEntities.get(position);

            TextView titleText = (TextView) row.findViewById(R.id.title);
            final String title = entity.getTitle();
            // A row shows its header text only when it is the first row with that title in
            // positionMap.
            final int headerPosition = positionMap.get(title);
            if (headerPosition == position) {
                titleText.setVisibility(View.VISIBLE);
            } else {
                titleText.setVisibility(View.GONE);
            }
            titleText.setText(title);

            TextView text = (TextView) row.findViewById(R.id.content);
            text.setText(entity.name);

            return row;
        }
    }
}
