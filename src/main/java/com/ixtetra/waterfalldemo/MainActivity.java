/*
 * On creation it sets its layout, starts RefreshListActivity and finishes itself, so it only
 * passes the user on to that screen. Its inner adapter fills 21 cells and gives each image a
 * height that is picked once per position and stored, so a cell keeps its size when its view is
 * rebuilt or recycled.
 */
package com.ixtetra.waterfalldemo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talmemex.haogougou.R;
import com.ixtetra.widget.FixRateImageView;

public class MainActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Intent intent = new Intent(MainActivity.this, RefreshListActivity.class);
        startActivity(intent);
        // finish() takes this activity off the back stack, so Back from the next screen does not
        // return here.
        finish();
    }

    class WaterfallAdapter extends BaseAdapter {
        
        /**
         * Zero means no height has been picked yet for that position; the length has to match
         * getCount().
         */
        int[] heights = new int[21];

        @Override
        public int getCount() {
            return 21;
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
            if (convertView == null)
                convertView = getLayoutInflater().inflate(R.layout.waterfall_item, parent, false);
            FixRateImageView image = (FixRateImageView) convertView.findViewById(R.id.image);
            // random height between 100 and 199, assigned once per position
            if (heights[position] == 0)
            {
                // E.g. Math.random() 0.3 gives 60, which is raised to 160; 0.7 gives 140, which is
                // kept.
                heights[position] = (int) (200 * Math.random());
                if (heights[position] < 100)
                    heights[position] += 100;
            }
            // Width 100 only sets the ratio; FixRateImageView scales the height to the real width.
            image.setWidthAndHeight(100, heights[position]);
            return convertView;
        }
        
    }
}
