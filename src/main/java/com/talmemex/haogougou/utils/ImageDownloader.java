package com.talmemex.haogougou.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads a picture from its URL into an ImageView off the main thread. Pictures are kept in memory
 * and in the URL cache files of FileUtils, so a URL is fetched from the network only once. The
 * view shows the default picture (when one is given) until its picture arrives; a picture that
 * fails to load leaves it as it is.
 */
public class ImageDownloader {

	/**
	 * At most three loads run at once; further ones wait in the pool's queue.
	 */
	private static final ExecutorService sExecutor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		public Thread newThread(Runnable r) {
			// loads that are still running don't keep the program from ending
			Thread t = new Thread(r, "ImageDownloader");
			t.setDaemon(true);
			return t;
		}
	});
	private static final Handler sHandler = new Handler(Looper.getMainLooper());

	private final int mDefaultResId;
	private final Map<String, Bitmap> mCache = new HashMap<String, Bitmap>();
	/**
	 * Touched on the main thread only.
	 */
	private final Map<ImageView, String> mWaiting = new WeakHashMap<ImageView, String>();

	public ImageDownloader() {
		this(0);
	}

	public ImageDownloader(int defaultResId) {
		mDefaultResId = defaultResId;
	}

	public void download(String url, ImageView imageView) {
		load(url, imageView, false);
	}

	/**
	 * Like download, but shows the picture as a round portrait.
	 */
	public void downloadWithCircle(String url, ImageView imageView) {
		load(url, imageView, true);
	}

	public void clearCache() {
		synchronized (mCache) {
			mCache.clear();
		}
	}

	private void load(final String url, final ImageView imageView, final boolean circle) {
		// Round and square pictures of one URL are cached apart, because the round one is a
		// different bitmap.
		final String key = circle ? "circle:" + url : url;
		// Marks which URL a recycled view waits for; an older load that ends later is dropped.
		mWaiting.put(imageView, key);
		// load runs on the main thread: it sets the view and writes mWaiting directly.
		Bitmap cached;
		synchronized (mCache) {
			cached = mCache.get(key);
		}
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		if (mDefaultResId != 0) {
			imageView.setImageResource(mDefaultResId);
		}
		// An empty URL only shows the default picture. The view's wait mark is still updated, so
		// an older load cannot overwrite it later.
		if (TextUtils.isEmpty(url)) {
			return;
		}
		final Context context = imageView.getContext().getApplicationContext();
		sExecutor.execute(new Runnable() {
			public void run() {
				Bitmap bitmap = fetch(context, url);
				if (bitmap == null) {
					return;
				}
				if (circle) {
					bitmap = CircleBitmapMaker.getCircleBitmap(context, bitmap);
				}
				// Two loads of one URL can both fetch it; the later put just replaces the earlier
				// bitmap.
				synchronized (mCache) {
					mCache.put(key, bitmap);
				}
				final Bitmap result = bitmap;
				sHandler.post(new Runnable() {
					public void run() {
						// Only the latest request for this view is shown. A view reused for
						// another URL in the meantime keeps its new picture.
						if (key.equals(mWaiting.get(imageView))) {
							imageView.setImageBitmap(result);
						}
					}
				});
			}
		});
	}

	/**
	 * Reads the cache file of the URL, or fetches the URL into it first. Null when neither gives a
	 * picture.
	 */
	private static Bitmap fetch(Context context, String url) {
		File file = FileUtils.getURLCache(context, url);
		// A cache file that fails to decode falls through to a fresh download, which overwrites
		// the file when the new bytes decode.
		if (file != null && file.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			if (bitmap != null) {
				return bitmap;
			}
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Allows 10 s each for connecting and for reading; a slower server counts as a failure
			// and returns null.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return null;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			StreamUtils.copy(is, bos);
			is.close();
			byte[] data = bos.toByteArray();
			conn.disconnect();
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			// Only bytes that decode as a picture are written to the cache file.
			if (bitmap != null && file != null) {
				file.getParentFile().mkdirs();
				OutputStream os = new FileOutputStream(file);
				os.write(data);
				os.close();
			}
			return bitmap;
		} catch (Exception e) {
			L.d(e);
			return null;
		}
	}
}
