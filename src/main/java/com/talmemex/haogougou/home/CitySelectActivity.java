/*
 * Lets the user pick a city from a server list, saves the pick in the "good_doggy" preferences and
 * returns its name and code. LoadCityTask fetches and sorts the cities in the background. On the
 * main thread it then builds positionMap from header title to first row and copies the cities into
 * mCities, or, if the fetch failed, shows a toast and closes the screen. CityAdapter marks the
 * current city, read from preferences in onCreate, with an arrow and shows a letter header on each
 * group's first row. The A-Z bar scrolls to the first row of the touched letter or of the nearest
 * earlier one present, and onDestroy cancels a load that is still running.
 */
package com.talmemex.haogougou.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.talmemex.haogougou.network.data.CityListEntity;
import com.talmemex.haogougou.network.data.HttpResult;
import com.talmemex.haogougou.utils.LoadingTask;
import com.google.api.client.util.Lists;
import com.google.api.client.util.Maps;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class CitySelectActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnTouchListener {
    CityAdapter mCityAdapter;
    ListView mListView;
    List<CityListEntity.CityEntity> mCities;
    LoadCityTask mLoadCityTask;
    ImageView mAzBar;
    /**
     * Maps each header title to the index of its first city in the sorted list. onMove and
     * CityAdapter.getView read it.
     */
    HashMap<String, Integer> positionMap = Maps.newHashMap();

    public static final String PARAM_CITY_NAME = "city_name";
    public static final String PARAM_CITY_CODE = "city_code";

    /**
     * Code of the city saved by an earlier pick, or the default_city_code string when none was
     * saved. It is used only to place the arrow.
     */
    String mCurrentCityCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_select_city);

        mCities = Lists.newArrayList();

        SharedPreferences sp = getSharedPreferences("good_doggy", Context.MODE_PRIVATE);
        mCurrentCityCode = sp.getString(PARAM_CITY_CODE, getString(R.string.default_city_code));

        mCityAdapter = new CityAdapter();
        ListView list = mListView = (ListView) findViewById(R.id.list_city);
        list.setAdapter(mCityAdapter);
        list.setOnItemClickListener(this);

        mLoadCityTask = new LoadCityTask(this);
        mLoadCityTask.execute();

        mAzBar = (ImageView) findViewById(R.id.a_z);
        mAzBar.setOnTouchListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The load task is cancelled through LoadingTask.cancel and its reference dropped when the
        // screen is destroyed.
        if (mLoadCityTask != null) {
            mLoadCityTask.cancel();
            mLoadCityTask = null;
        }
    }

    public void onBack(View view) {
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CityListEntity.CityEntity entity = mCities.get(position);

        Intent result = new Intent();
        result.putExtra(PARAM_CITY_NAME, entity.cityName);
        result.putExtra(PARAM_CITY_CODE, entity.cityCode);

        // commit writes synchronously, so both keys are stored before the result is set and the
        // activity finishes.
        android.content.SharedPreferences.Editor editor = getSharedPreferences("good_doggy", Context.MODE_PRIVATE).edit();
        editor.putString(PARAM_CITY_CODE, entity.cityCode);
        editor.putString(PARAM_CITY_NAME, entity.cityName);
        editor.commit();

        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final int action = MotionEventCompat.getActionMasked(event);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // There is no break here, so a press falls through to the move case and jumps the
                // list immediately.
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
     * Maps slot 0 to "#", and slot n from 1 to 26 to the nth capital letter.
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

    private final class LoadCityTask extends LoadingTask<Void, List<CityListEntity.CityEntity>> {

        public LoadCityTask(Context context) {
            super(context);
        }

        @Override
        protected List<CityListEntity.CityEntity> doInBackground(Void... params) {
            HttpResult.CityListResult result = NetworkUtils.getCityList();
            if (!HttpResult.isFailed(result)) {
                // The sort runs in place on the worker thread over the fetched list, using
                // CityEntity's compareTo. Header positions are computed afterwards from this
                // order.
                Collections.sort(result.data.mCityList.mCities);
                return result.data.mCityList.mCities;
            }
            // A null result tells onPostExecute that the fetch failed, which then shows the
            // network toast and closes the screen.
            return null;
        }

        @Override
        protected void onPostExecute(List<CityListEntity.CityEntity> result) {
            super.onPostExecute(result);

            if (result == null) {
                Toast.makeText(getApplicationContext(), R.string.network_failed, Toast.LENGTH_SHORT).show();
                CitySelectActivity.this.finish();
            } else {
                // The list and positionMap are filled on the main thread, where the A-Z bar and
                // the adapter read them.
                int i = 0;
                for (CityListEntity.CityEntity entity : result) {
                    final String title = entity.getTitle();
                    // Keeps only the first index per title: sorted titles "A","A","B" give {A:0,
                    // B:2}.
                    if (!positionMap.containsKey(title)) {
                        positionMap.put(title, i);
                    }
                    i++;
                }
                mCities.clear();
                mCities.addAll(result);
                mCityAdapter.notifyDataSetChanged();
            }
        }
    }

    private final class CityAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mCities == null ? 0 : mCities.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Ids are the row positions, and onItemClick looks the city up by position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            if (row == null) {
                row = getLayoutInflater().inflate(R.layout.list_city, parent, false);
            }

            CityListEntity.CityEntity entity = mCities.get(position);
            TextView text = (TextView) row.findViewById(R.id.city_name);
            text.setText(entity.cityName);

            ImageView arrow = (ImageView) row.findViewById(R.id.image_arrow);
            // The arrow appears only on the city whose code matches the saved one. INVISIBLE
            // rather than GONE keeps the arrow's space in every row.
            if (entity.cityCode.equals(mCurrentCityCode)) {
                arrow.setVisibility(View.VISIBLE);
            } else {
                arrow.setVisibility(View.INVISIBLE);
            }

            TextView titleText = (TextView) row.findViewById(R.id.title);
            final String title = entity.getTitle();
            // Headers appear only on the first row of each title, so each letter is shown once
            // above its group.
            final int headerPosition = positionMap.get(title);
            if (headerPosition == position) {
                titleText.setVisibility(View.VISIBLE);
            } else {
                titleText.setVisibility(View.GONE);
            }
            titleText.setText(title);

            return row;
        }
    }
}
