/*
 * Shows the "text" asset inside a pull-to-refresh container and listens to it, switching the top
 * and bottom hint labels as the container reports a drag past its threshold, the start of an
 * update and the end of one. The container calls onUpdate on a worker thread, so onUpdate posts
 * its label change to the UI thread and then sleeps about four seconds on the worker. The
 * container resets its layout only after onUpdate returns, so those sleeps set how long
 * "updating..." stays on screen.
 */
package com.ixtetra.waterfalldemo;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.widget.TextView;

import com.talmemex.haogougou.R;
import com.ixtetra.widget.PullToRefreshContainer;

import java.io.IOException;
import java.io.InputStream;

public class PullToRefreshActivity extends Activity implements PullToRefreshContainer.OnUpdateListener {
	TextView mTextDown;
	TextView mTextUp;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pull_to_refresh);
        init();
        PullToRefreshContainer container = (PullToRefreshContainer) findViewById(R.id.container);
        
        mTextDown = (TextView) findViewById(R.id.text_down);
        mTextDown.setText("pull to refresh");
        mTextUp = (TextView) findViewById(R.id.text_up);
        mTextUp.setText("pull to refresh");
        container.setOnUpdateListener(this);
    }
    
    private void init() {
    	TextView text = (TextView) findViewById(R.id.text);
    	
    	AssetManager am = getAssets();
    	try {
			InputStream is = am.open("text");
			// The buffer is sized from available(), and one read is expected to fill it.
			byte[] buffer = new byte[is.available()];
			is.read(buffer, 0, buffer.length);
			is.close();
			String s = new String(buffer, "utf-8");
			text.setText(s);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onTextDownTrigger(boolean isDown) {
		if (isDown)
			mTextDown.setText("release to refresh");
		else {
			mTextDown.setText("pull to refresh");
		}
	}

	@Override
	public void onTextUpTrigger(boolean isUp) {
		if (isUp)
			mTextUp.setText("release to refresh");
		else {
			mTextUp.setText("pull to refresh");
		}
	}
	@Override
	public void onUpdate(final boolean isDown) {
		// onUpdate runs on the container's worker thread, so the label change has to be posted to
		// the UI thread.
		mTextDown.post(new Runnable() {
			public void run() {
				if (isDown)
					mTextDown.setText("updating...");
				else {
					mTextUp.setText("updating...");
				}
			}
		});
		// This blocks the worker, which holds back the container's reset until the loop ends; it
		// logs 0 to 3, one number per second.
		try {
			for (int i = 0; i < 4; ++i) {
				Thread.sleep(1000);
				L.d(i);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onUpdateFinished(boolean isDown) {
		if (isDown)
			mTextDown.setText("pull to refresh");
		else {
			mTextUp.setText("pull to refresh");
		}
	}

}
