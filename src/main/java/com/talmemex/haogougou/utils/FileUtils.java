/*
 * Resolves the app's own directories and files on external storage: a picture directory, a
 * portrait file inside it, cache files named by the MD5 of a URL, and a cache directory. Below API
 * 8 (Froyo) the paths are built by hand under the external storage root and created if missing.
 * From API 8 on, Context.getExternalFilesDir and getExternalCacheDir are used instead, and these
 * can return null when shared storage is unavailable.
 */
package com.talmemex.haogougou.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

import org.apache.commons.codec.digest.DigestUtils;

public class FileUtils {

	private final static String PICTURE = "picture";
	/**
	 * Filled with the package name and then a subdirectory, so "picture" gives
	 * /Android/data/<package>/files/picture.
	 */
	private static final String FILES_DIR="/Android/data/%s/files/%s";
	private static final String CACHE_DIR="/Android/data/%s/cache";


	/**
	 * 获取存放图片的目录
	 *
	 * @return 目录
	 */
	public static File getExternPictureDirectory(Context context) {

		return isBeforeFroyo() ? getFilesDir(context, PICTURE) : context.getExternalFilesDir(PICTURE);

	}


	private static File getFilesDir(Context context, String type) {

		String packageName = context.getApplicationInfo().packageName;

		// The path is resolved against the external storage root, not the app's internal storage.
		File result = new File(Environment.getExternalStorageDirectory(), String.format(FILES_DIR, packageName, type));

		if (!result.exists()) {
			result.mkdirs();
		}

		return result;
	}

	//头像文件
	public static File getPortraitFile(Context context) {
		// Only builds the path; the portrait file itself is neither created nor checked.
		return new File(getExternPictureDirectory(context), "portrait");
	}





	private static final boolean isBeforeFroyo() {

		return Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO;

	}


	public static boolean isDiskCacheAvailable() {

		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());

	}


	/**
	 * Returns null when the URL is empty, the context is null or no picture directory is
	 * available; otherwise it returns a file that may not exist yet.
	 */
	public static File getURLCache(Context context, String url) {

		File result = null;

		if (!TextUtils.isEmpty(url) && context != null) {

			File cacheDir = getExternPictureDirectory(context);
			if (cacheDir != null) {

				// md5Hex yields 32 lowercase hex characters, so the same URL always maps to the
				// same file name, and that name never contains characters that are unsafe in
				// paths.
				String md5 = DigestUtils.md5Hex(url);

				result = new File(cacheDir, md5);

			}

		}

		return result;

	}

	public static File getExternCacheDirectory(Context context) {

		if (isBeforeFroyo()) {
			String packageName = context.getApplicationInfo().packageName;
			File result = new File(Environment.getExternalStorageDirectory(), String.format(CACHE_DIR, packageName));
			if (!result.exists()) {
				result.mkdirs();
			}
			return result;
		}

		// Unlike the pre-Froyo branch, this may return null, and callers must handle that.
		return context.getExternalCacheDir();
	}


}
