/*
 * Shows nearby dogs from the network in a list where each row holds up to four dog tiles. onCreate
 * attaches an adapter that reads the shared mEntities list, then starts GetZhoubianDogTask. The
 * task asks for page mPage with up to SIZE entries for the current latitude and longitude; on
 * success it refills mEntities and tells the adapter to redraw. The adapter maps each row to a run
 * of four consecutive entries, and tapping a tile's image opens ProfileActivity for that dog.
 */
package com.talmemex.haogougou.zhoubian;

import android.content.Context;
import android.content.Intent;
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
import com.talmemex.haogougou.fasion.ProfileActivity;
import com.talmemex.haogougou.network.NetworkUtils;
import com.talmemex.haogougou.network.data.HttpResult;
import com.talmemex.haogougou.network.data.ZhoubianDogListEntity;
import com.talmemex.haogougou.utils.ImageDownloader;
import com.talmemex.haogougou.utils.L;
import com.talmemex.haogougou.utils.LoadingTask;
import com.talmemex.haogougou.utils.Utils;
import com.google.api.client.util.Lists;

import java.util.ArrayList;

public class ZhoubianDogActivity extends BaseActivity {
    ZhoubianDogAdapter mZhoubianDogAdapter;
    /**
     * Flat list of fetched dogs. The task refills it and the adapter reads it four entries at a
     * time.
     */
    ArrayList<ZhoubianDogListEntity.ZhoubianDogEntity> mEntities;

    /**
     * Page number sent with every request; nothing here changes it, so each load asks for page 1.
     */
    int mPage = 1;
    ImageDownloader mDownloader;
    static final int SIZE = 100;
    @Override
    protected void onCreate(Bundle savedBundleInstance) {
        super.onCreate(savedBundleInstance);
        setContentView(R.layout.activity_zhoubian_dog);

        // Created before the task starts, so onPostExecute always has a list to clear.
        mEntities = Lists.newArrayList();

        mDownloader = new ImageDownloader();
        ListView list = (ListView) findViewById(R.id.list);
        mZhoubianDogAdapter = new ZhoubianDogAdapter();
        list.setAdapter(mZhoubianDogAdapter);
        GetZhoubianDogTask task = new GetZhoubianDogTask(this);
        task.execute();
    }

    /**
     * Closes the activity whichever view is clicked.
     */
    public void onClick(View v) {
        finish();
    }

    class GetZhoubianDogTask extends LoadingTask<Void,HttpResult.GetZhoubianDogListResult> {

        public GetZhoubianDogTask(Context context) {
            super(context);
        }

        @Override
        protected HttpResult.GetZhoubianDogListResult doInBackground(Void... params) {
            // Runs off the UI thread; the result is handed to onPostExecute.
            return NetworkUtils.getZhoubianDogListResult(
                    getLatitude(), getLongitude(), mPage, SIZE);
        }

        @Override
        protected void onPostExecute(HttpResult.GetZhoubianDogListResult result) {
            super.onPostExecute(result);
            // On failure mEntities keeps its previous contents and only a short toast is shown.
            if (HttpResult.isFailed(result)) {
                Toast.makeText(
                        getApplicationContext(),
                        R.string.network_failed,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // Clearing and refilling the same list keeps the adapter's view of the data;
            // notifyDataSetChanged makes the ListView call getCount and getView again.
            mEntities.clear();
            mEntities.addAll(result.data.items);
            mZhoubianDogAdapter.notifyDataSetChanged();
        }
    }

    final class ZhoubianDogAdapter extends BaseAdapter {
        /**
         * Rounds up to whole rows: 9 entries give 2 full rows plus 1 partial row, so 3; 8 give
         * exactly 2; an empty list gives 0.
         */
        @Override
        public int getCount() {
            // four dogs per row
            return (mEntities.size() / 4)
                    + (((mEntities.size() % 4) == 0) ? 0 : 1);
        }

        @Override
        public Object getItem(int position) {
            // No item object is exposed; getView builds rows straight from mEntities.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is, so every slot below is reset on each call.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.list_item_zhoubian_dog, parent, false);
            }
            // Number of tiles to fill in this row. With 10 entries, row 2 gives 3*4=12 > 10, so
            // count is 10 % 4 = 2, while rows 0 and 1 get 4.
            int count = ((((position + 1) * 4) > mEntities.size()) ? (mEntities.size() % 4) : 4);
            View[] v = new View[4];
            L.d("tag:" + count);
            v[0] = convertView.findViewById(R.id.item0);
            v[1] = convertView.findViewById(R.id.item1);
            v[2] = convertView.findViewById(R.id.item2);
            v[3] = convertView.findViewById(R.id.item3);
            // Each of the four slots is either filled and made visible or hidden, so a recycled
            // row keeps no tiles from its earlier position.
            for (int i = 0; i < 4; i++) {
                if (i < count) {
                    // Entry index is row*4 + slot, so row 2 slot 1 reads index 9.
                    final ZhoubianDogListEntity.ZhoubianDogEntity entity = mEntities
                            .get((position * 4) + i);
                    v[i].setVisibility(View.VISIBLE);
                    ImageView image = (ImageView) v[i].findViewById(R.id.image);
                    // The listener captures this slot's final entity, so a tap opens the dog that
                    // was bound at this call.
                    image.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(
                                    ZhoubianDogActivity.this,
                                    ProfileActivity.class);
                            intent.putExtra("PARAM_DOG_NAME",
                                    entity.name);
                            intent.putExtra("PARAM_DOG_UUID",
                                    entity.uuid);
                            startActivity(intent);
                        }

                    });
                    mDownloader.download("https://www.dogmap.example:8080" + entity.pic_url,
                            image);

                    TextView text = (TextView) v[i]
                            .findViewById(R.id.text_distance);
                    text.setText(Utils.getDistance(entity.distance));
                    ImageView tag = (ImageView) v[i]
                            .findViewById(R.id.image_tag);
                    // The tag icon is hidden only when status_code is exactly "HOME"; any other
                    // value, including null, shows it.
                    if ("HOME".equals(entity.status_code)) {
                        tag.setVisibility(View.INVISIBLE);
                    } else {
                        tag.setVisibility(View.VISIBLE);
                    }

                } else {
                    // INVISIBLE rather than GONE keeps the empty slot's space in the row's layout.
                    v[i].setVisibility(View.INVISIBLE);
                }

            }
            return convertView;
        }
    }
}
