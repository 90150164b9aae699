/*
 * Shows a fixed list of five weight pictures, each beside its text from the fat_description string
 * array, and closes when the back button is tapped.
 */
package com.talmemex.haogougou.health;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talmemex.haogougou.R;
import com.talmemex.haogougou.base.BaseActivity;

public class FatActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedBundleInstance) {
        super.onCreate(savedBundleInstance);
        setContentView(R.layout.activity_fat);
        ListView list = (ListView) findViewById(R.id.list);
        // The adapter is built after setContentView, and it loads its texts from resources as it
        // is constructed.
        mFatAdapter = new FatAdapter();
        list.setAdapter(mFatAdapter);
        findViewById(R.id.btn_back).setOnClickListener(this);
    }

    FatAdapter mFatAdapter;

    @Override
    public void onClick(View v) {
        // Only the back button has this listener, so any click closes the screen.
        finish();
    }
    final class FatAdapter extends BaseAdapter {

        /**
         * The row count comes from this array, so fat_description needs at least five entries or
         * getView will index past its end.
         */
        final int[] DOGS_DRAWABLE = {R.drawable.weight0, R.drawable.weight1, R.drawable.weight2, R.drawable.weight3, R.drawable.weight4};

        /**
         * Read once when the adapter is built; mTexts[i] describes the picture DOGS_DRAWABLE[i].
         */
        final String[] mTexts = getResources().getStringArray(R.array.fat_description);

        int mSelected;

        @Override
        public int getCount() {
            return DOGS_DRAWABLE.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Each row's id is its position, which is fixed because the list never changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout
                        .list_item_fat, parent, false);
            }
            ImageView img = (ImageView) convertView.findViewById(R.id.image_dog);
            TextView text = (TextView) convertView.findViewById(R.id.text_content);
            img.setImageResource(DOGS_DRAWABLE[position]);
            text.setText(mTexts[position]);
            return convertView;
        }
    }
}
