package com.talmemex.haogougou.event;

import android.os.Bundle;

import com.talmemex.haogougou.base.BaseActivity;

/**
 * Hosts EventFragment, the list of store events around the user.
 */
public class EventActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedBundleInstance) {
		super.onCreate(savedBundleInstance);
		// On recreation the fragment manager restores EventFragment itself; adding it again would
		// stack a second copy over the first.
		if (savedBundleInstance == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new EventFragment()).commit();
		}
	}
}
