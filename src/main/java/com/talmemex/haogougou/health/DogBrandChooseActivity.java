/*
 * Lets the user pick a dog-food brand from a server list grouped under # and A to Z headers, or
 * send in a new brand name. A background task fetches and sorts the list and records in
 * positionMap the first position of each header title. The adapter uses that map to show a header
 * only on the first row of its group, and the index-bar touch handler uses it to jump to a group.
 * Picking a row opens the product chooser with the brand id and name, and an OK result from that
 * screen closes this one too.
 */
package com.talmemex.haogougou.health;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmemex.haogougou.R;
import com.talmemex.haogougou.base.BaseActivity;
import com.talmemex.haogougou.network.NetworkUtils;
import com.talmemex.haogougou.network.data.DogFoodBrandListEntity;
import com.talmemex.haogougou.network.data.HttpResult;
import com.talmemex.haogougou.utils.LoadingTask;
import com.google.api.client.util.Lists;
import com.google.api.client.util.Maps;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class DogBrandChooseActivity extends BaseActivity
        implements AdapterView.OnItemClickListener, View.OnClickListener, View.OnTouchListener {
    /**
     * Backing list for the adapter. It is refilled in sorted order on load, so its positions match
     * the indexes stored in positionMap.
     */
    List<DogFoodBrandListEntity.DogFoodBrandEntity> mDogFoodBrandEntityList;
    BrandAdapter mBrandAdapter;
    /**
     * Maps each header title to the index of the first entry with that title in the sorted list.
     * For sorted titles A, A, B it holds A to 0 and B to 2. The load task fills it, and getView
     * and onMove read it.
     */
    HashMap<String, Integer> positionMap = Maps.newHashMap();
    EditText mEdit;
    ListView mListView;
    ImageView az;

    @Override
    protected void onCreate(Bundle savedBundleInstance) {
        super.onCreate(savedBundleInstance);
        setContentView(R.layout.activity_dog_brand_choose);

        mDogFoodBrandEntityList = Lists.newArrayList();
        mBrandAdapter = new BrandAdapter();
        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(mBrandAdapter);
        list.setOnItemClickListener(this);
        LoadDogFoodBrandListTask task = new LoadDogFoodBrandListTask(this);
        task.execute();
        findViewById(R.id.btn_add_dog_food).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        mEdit = (EditText) findViewById(R.id.edit_brand);
        mListView = list;
        az = (ImageView) findViewById(R.id.a_z);
        az.setOnTouchListener(this);
    }


    @Override
    public void onItemClick(AdapterView<?> av, View view, int position, long id) {
        Intent i = new Intent(this, DogProductChooseActivity.class);
        // id is the brand id, because the adapter's getItemId returns the entity id. The name
        // extra comes from getItem, which returns the brand name.
        i.putExtra(DogProductChooseActivity.PARAM_DOG_FOOD_BRAND_ID, id);
        i.putExtra(DogProductChooseActivity.PARAM_DOG_FOOD_BRAND_NAME, mBrandAdapter.getItem(position));
        // onActivityResult does not check this request code; it closes the screen on any
        // RESULT_OK.
        startActivityForResult(i, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_add_dog_food:
                AddDogBrandTask task = new AddDogBrandTask(this);
                // The edit text is sent as it stands, even when empty. The task clears it only on
                // success.
                task.execute(mEdit.getText().toString());
                break;
        }
    }

    class BrandAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mDogFoodBrandEntityList.size();
        }

        @Override
        public String getItem(int position) {
            return mDogFoodBrandEntityList.get(position).name;
        }

        @Override
        public long getItemId(int position) {
            return mDogFoodBrandEntityList.get(position).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.list_item_dog_food_brand, parent, false);
            }
            TextView titleText = (TextView) convertView.findViewById(R.id.title);
            String title = mDogFoodBrandEntityList.get(position).getTitle();
            // A row shows its header only when it is the first of its group. With A to 0 and B to
            // 2, rows 0 and 2 show A and B, and rows 1 and 3 hide theirs. Visibility is set in
            // both cases because a recycled view keeps the previous row's state.
            int headerPosition = positionMap.get(title);
            if (headerPosition == position) {
                titleText.setVisibility(View.VISIBLE);
            } else {
                titleText.setVisibility(View.GONE);
            }
            titleText.setText(title);
            TextView text = (TextView) convertView.findViewById(R.id.text_brand);
            text.setText(mDogFoodBrandEntityList.get(position).name);
            return convertView;
        }
    }

    class LoadDogFoodBrandListTask extends LoadingTask<Void, HttpResult.DogFoodBrandListResult> {

        public LoadDogFoodBrandListTask(Context context) {
            super(context);
        }

        @Override
        protected HttpResult.DogFoodBrandListResult doInBackground(Void... params) {
            HttpResult.DogFoodBrandListResult result = NetworkUtils.getDogFoodBrandList();
            if (HttpResult.isFailed(result)) {
                return result;
            }
            // The list is sorted before the map is built, because the map stores positions in this
            // sorted order and onPostExecute copies the list in that same order.
            Collections.sort(result.data.mDogFoodBrandEntityList);
            int i = 0;
            for (DogFoodBrandListEntity.DogFoodBrandEntity e : result.data.mDogFoodBrandEntityList) {
                String title = e.getTitle();
                // Only the first occurrence is stored, so each title maps to the lowest index of
                // its run.
                if (!positionMap.containsKey(title)) {
                    positionMap.put(title, i);
                }
                i++;
            }
            return result;
        }

        @Override
        protected void onPostExecute(HttpResult.DogFoodBrandListResult result) {
            super.onPostExecute(result);
            // On failure the screen closes after the toast, since there is no list to pick from.
            if (HttpResult.isFailed(result)) {
                Toast.makeText(getApplicationContext(),
                        R.string.network_failed, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                // Clearing and refilling keeps the same list instance that the adapter reads, so
                // notifyDataSetChanged sees the new entries.
                mDogFoodBrandEntityList.clear();
                mDogFoodBrandEntityList.addAll(result.data.mDogFoodBrandEntityList);
                mBrandAdapter.notifyDataSetChanged();
            }
        }
    }

    class AddDogBrandTask extends LoadingTask<String, HttpResult.StringResult> {

        public AddDogBrandTask(Context context) {
            super(context);
        }

        @Override
        protected HttpResult.StringResult doInBackground(String... params) {
            return NetworkUtils.addDogBrand(params[0]);
        }

        @Override
        protected void onPostExecute(HttpResult.StringResult result) {
            super.onPostExecute(result);
            if (HttpResult.isFailed(result)) {
                Toast.makeText(getApplicationContext(),
                        R.string.network_failed, Toast.LENGTH_SHORT).show();
            } else {
                mEdit.setText("");
                Toast.makeText(getApplicationContext(),
                        "狗粮品牌添加成功，待审核", Toast.LENGTH_SHORT).show();
            }
        }
    }

    // Index 0 is "#", indexes 1..26 are the letters A..Z.
    static final String getTitle(int section) {
        String title;
        if (section == 0) {
            title = "#";
        } else {
            // 64 + section gives the letter, so 1 becomes 'A' (65) and 26 becomes 'Z' (90).
            char c = (char) (64 + section);
            title = Character.toString(c);
        }
        return title;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final int action = MotionEventCompat.getActionMasked(event);
        switch (action) {
            // ACTION_DOWN has no break, so after it switches to the pressed image it falls into
            // the move branch and scrolls on the first touch as well.
            case MotionEvent.ACTION_DOWN: {
                az.setImageResource(R.drawable.a_z_a);
            }
            case MotionEvent.ACTION_MOVE: {
                onMove((int) event.getY());
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // The bar image goes back to its idle state when the touch ends or is cancelled.
                // Returning true keeps the bar receiving the whole gesture.
                az.setImageResource(R.drawable.a_z);
            }
        }
        return true;
    }

    // Maps the touch position on the index bar to one of 27 sections and scrolls
    // to the nearest section at or above it that has entries.
    private void onMove(int y) {
        // y is scaled into 27 equal bands. On a 270-pixel bar, y = 135 gives 135 * 27 / 270 = 13,
        // which is the letter M.
        int section = y * 27 / az.getHeight();
        // Example: with no M brands but some L brands, band 13 fails and band 12 succeeds, so the
        // list scrolls to the first L row. If no band down to # has entries, nothing scrolls.
        for (int i = section; i >= 0; --i) {
            String title = getTitle(i);
            if (positionMap.containsKey(title)) {
                int pos = positionMap.get(title);
                mListView.setSelectionFromTop(pos, 0);
                break;
            }
        }
    }
}
