/*
 * Shows the same five weight pictures and fat_description texts as FatActivity, inside a fragment
 * that reuses the activity_fat layout. onCreateView inflates the layout, and onActivityCreated
 * then finds the list in it and attaches the adapter.
 */
package com.talmemex.haogougou.health;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talmemex.haogougou.R;
import com.talmemex.haogougou.base.BaseFragment;

public class FatFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ListView list = (ListView) findViewById(R.id.list);
        // Built here, once the fragment is attached and its view exists, because the adapter reads
        // resources when it is constructed.
        mFatAdapter = new FatAdapter();
        list.setAdapter(mFatAdapter);
    }

    FatAdapter mFatAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the activity's layout, so the list is found under the same id.
        return inflater.inflate(R.layout.activity_fat, container, false);
    }

    @Override
    public void onClick(View v) {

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
            // Picture and text come from the same index, so the two arrays must stay in the same
            // order.
            img.setImageResource(DOGS_DRAWABLE[position]);
            text.setText(mTexts[position]);
            return convertView;
        }
    }
}
