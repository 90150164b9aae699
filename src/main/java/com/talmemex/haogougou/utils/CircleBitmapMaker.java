package com.talmemex.haogougou.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * Makes round portraits: the centre square of a picture cut to a circle, transparent outside.
 */
public class CircleBitmapMaker {

	/**
	 * The source bitmap is left as it is, so a caller may recycle it afterwards.
	 */
	public static Bitmap getCircleBitmap(Context context, Bitmap source) {
		// A 300×200 picture gives a 200×200 result, with the cut starting 50 pixels in from the
		// left.
		int size = Math.min(source.getWidth(), source.getHeight());
		// ARGB_8888 keeps an alpha channel, so the corners outside the circle stay transparent.
		Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		android.graphics.Matrix m = new android.graphics.Matrix();
		// centre the square cut of a picture that is wider or taller than it is square
		m.setTranslate(-(source.getWidth() - size) / 2, -(source.getHeight() - size) / 2);
		shader.setLocalMatrix(m);
		paint.setShader(shader);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		return result;
	}
}
