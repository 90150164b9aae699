/*
 * Shows the about screen: the back button closes it, and onUrl opens the fixed site address
 * through an ACTION_VIEW intent.
 */
package com.talmemex.haogougou.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.talmemex.haogougou.R;
import com.talmemex.haogougou.base.BaseActivity;

public class AboutActivity extends BaseActivity implements
		View.OnClickListener {
	
	@Override
	protected void onCreate(Bundle savedBundleInstance) {
		super.onCreate(savedBundleInstance);
		setContentView(R.layout.activity_about);
		findViewById(R.id.btn_back).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		finish();
	}
	
	/**
	 * Takes the clicked View, the form a layout onClick attribute calls; startActivity throws
	 * ActivityNotFoundException if no app can view the address.
	 */
	public void onUrl(View v) {
		Uri uri = Uri.parse("http://www.petsite.example");   
		Intent i = new Intent(Intent.ACTION_VIEW,uri);   
		startActivity(i);  
	}
}
