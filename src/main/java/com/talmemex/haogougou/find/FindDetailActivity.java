/*
 * Shows one discovery item. The item's id and title come from the launching intent, and its detail
 * is fetched on a background thread. The worker stores the content, like state, favorite state and
 * detail URL in fields, then posts setup() to a main-thread Handler, so setup() reads those fields
 * only after the fetch returns. setup() renders the HTML content and wires the like, favorite and
 * share buttons. The like and favorite requests each run on their own thread, and their replies
 * are not read.
 */
package com.talmemex.haogougou.find;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.talmemex.haogougou.R;
import com.talmemex.haogougou.base.BaseActivity;
import com.talmemex.haogougou.network.NetworkUtils;
import com.talmemex.haogougou.network.data.HttpResult;
import com.talmemex.haogougou.utils.L;
import com.talmemex.haogougou.utils.Utils;

public class FindDetailActivity extends BaseActivity {
	public static final String PARAM_ID = "PARAM_ID";
	public static final String PARAM_TITLE = "PARAM_TITLE";
	long mDiscoveryId;
	String content;
	String mTitle;
	boolean isLike;
	boolean isCollection;
	String mDetailUrl;

	@Override
	protected void onCreate(Bundle savedBundleInstance) {
		super.onCreate(savedBundleInstance);
		setContentView(R.layout.activity_find_detail);
		// Falls back to id 0 when the intent carries no id extra.
		mDiscoveryId = getIntent().getLongExtra(PARAM_ID, 0);
		mTitle = getIntent().getStringExtra(PARAM_TITLE);
		setupWebview();
		loadDetail();

	}

	public void onClickBack(View v) {
		finish();
	}

	private void setupWebview() {
		WebView webview = (WebView) findViewById(R.id.web);
		WebViewClient wvClient = new WebViewClient();
		webview.setWebViewClient(wvClient);
		wvClient.onPageStarted(webview, webview.getUrl(), null);

	}

	private void loadDetail() {
		// Built on the main thread in onCreate, so the runnable posted from the worker runs where
		// views may be touched.
		final Handler handler = new Handler();
		new Thread() {
			public void run() {
				HttpResult.DiscoveryDetailResult result = NetworkUtils
						.getDiscoveryDetail(mDiscoveryId);

				content = result.content;
				isLike = result.is_like;
				mDetailUrl = result.detail_url;
				L.d(content);
				isCollection = result.is_collection;
				handler.post(new Runnable() {
					public void run() {
						setup();
					}
				});

			}
		}.start();

	}

	private void setup() {
		WebView webview = (WebView) findViewById(R.id.web);
		webview.getSettings().setDefaultTextEncodingName("utf-8");

		// Renders the fetched HTML string directly with no base URL; mDetailUrl is used only for
		// sharing.
		webview.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);

		final ImageView love = (ImageView) findViewById(R.id.image_like);
		love.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Liking is one-way: once isLike is true, later taps only show a toast, and no
				// unlike request exists.
				if (isLike) {
					Toast.makeText(getApplicationContext(), "你已经喜欢过了",
							Toast.LENGTH_SHORT).show();
				} else {
					like();
					love.setImageResource(R.drawable.discovery_like_a);
				}

			}
		});
		// Reflects the server's like state at load; otherwise the icon keeps its layout default.
		if (isLike) {
			love.setImageResource(R.drawable.discovery_like_a);
		}

		final ImageView fav = (ImageView) findViewById(R.id.image_favorite);
		fav.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flips the flag before the toast, the icon change and collect(), so all three use
				// the new state.
				isCollection = !isCollection;
				if (isCollection) {
					Toast.makeText(getApplicationContext(), "收藏成功",
							Toast.LENGTH_SHORT).show();
					fav.setImageResource(R.drawable.favorite_a);
				} else {
					Toast.makeText(getApplicationContext(), "取消收藏",
							Toast.LENGTH_SHORT).show();
					fav.setImageResource(R.drawable.favorite);
				}
				collect();

			}
		});
		if (isCollection) {
			fav.setImageResource(R.drawable.favorite_a);
		}
		final ImageView share = (ImageView) findViewById(R.id.image_share);
		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shares the title when the server sent no detail URL, which covers both null and
				// empty.
				if (TextUtils.isEmpty(mDetailUrl)) {
					Utils.share(getSupportFragmentManager(), mTitle, null);
				} else {
					Utils.share(getSupportFragmentManager(), mDetailUrl, null);
				}

			}
		});

	}

	private void like() {
		// Set before the request starts, so a second tap shows the toast even while the first
		// request is still in flight.
		isLike = true;
		new Thread() {
			public void run() {
				NetworkUtils.likeDiscovery(mDiscoveryId);

			}
		}.start();

	}

	/**
	 * Sends the favorite state to the server as 1 for collected and 0 for not collected.
	 */
	private void collect() {
		// The state is taken on the tap's thread, so each request sends the state its tap set.
		final int collection = isCollection ? 1 : 0;
		new Thread() {
			public void run() {
				NetworkUtils.collectDiscovery(mDiscoveryId, collection);

			}
		}.start();

	}
}
