/*
 * Shows the same list of food rows as the dietary activity, inside a fragment. onCreateView
 * inflates the layout, and onActivityCreated then adds one row per title from three parallel
 * string arrays. Each row's detail panel opens and closes on a tap, with only one panel tracked as
 * open at a time.
 */
package com.talmemex.haogougou.health;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmemex.haogougou.R;
import com.talmemex.haogougou.base.BaseFragment;

public class DogDietaryFragment extends BaseFragment implements View.OnClickListener {
    /**
     * The panel opened by the last tap, or null. Example: tapping row 1 opens it. Tapping row 2
     * then only closes row 1 and leaves row 2 shut. A second tap on row 2 opens it.
     */
    private View mOpenView;

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView has returned the layout, so the root container that the rows go
        // into can be looked up.
        inflateDietary();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_dietary, container, false);
    }

    private void inflateDietary() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.root_dietary);
        String[] titles = getResources().getStringArray(R.array.dog_dietary);
        String[] details = getResources().getStringArray(R.array.dog_dietary_detail);
        String[] status = getResources().getStringArray(R.array.dog_dietary_status);
        for (int i = 0; i < titles.length; ++i) {
            View v = getLayoutInflater().inflate(R.layout.item_dietary, layout, false);
            TextView title = (TextView) v.findViewById(R.id.text_name);
            TextView content = (TextView) v.findViewById(R.id.text_content);
            title.setText(titles[i]);
            content.setText(details[i]);

            ImageView img = (ImageView) v.findViewById(R.id.image);
            // Any status other than this exact literal gets the degree-1 icon.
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
                        // Reached only when no panel is tracked. If this panel is already visible,
                        // for example because the layout shows it by default, the tap hides it and
                        // does not track it.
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
}
