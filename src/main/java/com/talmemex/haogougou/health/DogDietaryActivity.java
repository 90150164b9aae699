/*
 * Builds a column of food rows from three parallel string-array resources: a title, a detail text
 * and a status for each row. Each row shows one of two icons depending on its status and has a
 * detail panel that opens and closes when its top part is tapped. mOpenView tracks the panel
 * opened by a tap, so the next tap on any row closes it. The back button closes the screen.
 */
package com.talmemex.haogougou.health;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmemex.haogougou.R;
import com.talmemex.haogougou.base.BaseActivity;

public class DogDietaryActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The detail panel opened by the last tap, or null. While it is set, a tap on any row's top
     * only closes this panel, so the tap that closes one panel does not open another.
     */
    private View mOpenView;

    @Override
    protected void onCreate(Bundle savedBundleInstance) {
        super.onCreate(savedBundleInstance);
        setContentView(R.layout.activity_dietary);
        inflateDietary();
        findViewById(R.id.btn_back).setOnClickListener(this);
    }

    private void inflateDietary() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.root_dietary);
        String[] titles = getResources().getStringArray(R.array.dog_dietary);
        String[] details = getResources().getStringArray(R.array.dog_dietary_detail);
        String[] status = getResources().getStringArray(R.array.dog_dietary_status);
        // The three arrays are read by the same index, so details and status need at least as many
        // entries as titles.
        for (int i = 0; i < titles.length; ++i) {
            View v = getLayoutInflater().inflate(R.layout.item_dietary, layout, false);
            TextView title = (TextView) v.findViewById(R.id.text_name);
            TextView content = (TextView) v.findViewById(R.id.text_content);
            title.setText(titles[i]);
            content.setText(details[i]);

            ImageView img = (ImageView) v.findViewById(R.id.image);
            // Only a status exactly equal to this literal gets the degree-0 icon; every other
            // value gets degree-1.
            if (status[i].equals("危险")) {
                img.setImageResource(R.drawable.taboofood_degree_0);
            } else {
                img.setImageResource(R.drawable.taboofood_degree_1);
            }
            final View bottomView = v.findViewById(R.id.bottom);
            v.findViewById(R.id.top).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOpenView != null) {
                        mOpenView.setVisibility(View.GONE);
                        mOpenView = null;
                    } else {
                        if (bottomView.getVisibility() == View.VISIBLE) {
                            bottomView.setVisibility(View.GONE);
                        } else {
                            mOpenView = bottomView;
                            bottomView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
            layout.addView(v);
        }
    }

    @Override
    public void onClick(View v) {
        // This listener is registered only on the back button, so any click closes the screen.
        finish();
    }
}
