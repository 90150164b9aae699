/*
 * Shows the activity_dog_list layout on creation; this class attaches no data loading, listeners
 * or other behavior.
 */
package com.talmemex.haogougou.home;

import android.os.Bundle;

import com.talmemex.haogougou.R;
import com.talmemex.haogougou.base.BaseActivity;

public class DogListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dog_list);
    }
}
