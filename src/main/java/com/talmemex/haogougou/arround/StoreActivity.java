package com.talmemex.haogougou.arround;

import android.os.Bundle;

import com.talmemex.haogougou.base.BaseActivity;

/**
 * Hosts StoreFragment for the category given in the "store_code" and "store_name" extras.
 */
public class StoreActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedBundleInstance) {
		super.onCreate(savedBundleInstance);
		// After recreation the fragment manager restores the fragment itself, and adding it again
		// would make two.
		if (savedBundleInstance == null) {
			StoreFragment fragment = new StoreFragment();
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, fragment).commit();
		}
	}
}
