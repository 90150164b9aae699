/*
 * Image view that stretches its picture to fill its bounds and takes its height from the width it
 * is given, scaled by the aspect ratio of the dog_health_card drawable, whatever picture it
 * actually shows.
 */
package com.talmemex.haogougou.health;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.talmemex.haogougou.R;

public class DogHealthCardImageView extends ImageView{
    public DogHealthCardImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_XY);
    }

    public DogHealthCardImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_XY);
    }

    private int mHeight = -1;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
         // The height is computed once and cached. For example, width 720 and a 600x300 drawable
         // give 720*300/600 = 360. A later change in width keeps the cached height.
         if (mHeight == -1) {
             BitmapFactory.Options opts = new BitmapFactory.Options();
             BitmapFactory.decodeResource(getResources(), R.drawable.dog_health_card, opts);
             mHeight = View.MeasureSpec.getSize(widthMeasureSpec) * opts.outHeight / opts.outWidth;
         }
        // The height spec is forced to EXACTLY with the cached height, whatever the parent asked
        // for.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.EXACTLY | mHeight);
    }

}
