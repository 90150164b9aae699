/*
 * Lets the user draw over a bitmap received in the "data" extra using the S Pen canvas, then hands
 * back the combined picture. The pen's hover button and the edit button both open the SDK settings
 * panel. An eraser button flips the canvas between drawing and erasing. Pressing OK flattens the
 * stroke layer onto a copy of the original at the original's size and returns it as the "data"
 * result with RESULT_OK. Back closes without setting a result.
 */
package com.talmemex.haogougou.spen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.talmemex.haogougou.R;
import com.samsung.spen.settings.SettingStrokeInfo;
import com.samsung.spensdk.SCanvasView;
import com.samsung.spensdk.applistener.SPenHoverListener;

import java.util.HashMap;

public class SpenImageEditorActivity extends Activity implements View.OnClickListener {
	
	SpenImageEditor mSpenImageEditor;
	Bitmap mBitmap;
	ImageButton mEditImage;
	ImageButton mEraseImage;

	private SettingStrokeInfo mStrokeInfoFinger;
	private SettingStrokeInfo mStrokeInfoPen;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_spen_editor);
		
		mSpenImageEditor = (SpenImageEditor) findViewById(R.id.editor);
		// The caller must supply a Bitmap under "data", and its size later fixes the size of the
		// returned image.
		mBitmap = getIntent().getParcelableExtra("data");
		mSpenImageEditor.setImageBitmap(mBitmap);
		SCanvasView view = mSpenImageEditor.getSCanvasView();
		
		HashMap<String, Integer> settingResourceMapInt = SPenSDKUtils.getSettingLayoutLocaleResourceMap(true, true, false, false);
		SPenSDKUtils.addTalkbackAndDescriptionStringResourceMap(settingResourceMapInt);
		HashMap<String, String> settingResourceMapString = SPenSDKUtils.getSettingLayoutStringResourceMap(true, true, false, false);
		// The settings view is built from the editor and the locale and string resource maps, and
		// it must exist before toggleShowSettingView is called.
		view.createSettingView(mSpenImageEditor, settingResourceMapInt, settingResourceMapString);
		view.setSCanvasHoverPointerStyle(0);
		
		mStrokeInfoFinger = new SettingStrokeInfo();
        mStrokeInfoFinger.setStrokeStyle(1);
        mStrokeInfoFinger.setStrokeColor(Color.RED);
        mStrokeInfoFinger.setStrokeWidth(50f);
        
        mStrokeInfoPen = new SettingStrokeInfo();
        mStrokeInfoPen.setStrokeStyle(0);
        mStrokeInfoPen.setStrokeColor(Color.BLUE);
        mStrokeInfoPen.setStrokeWidth(10f);
        
		view.setSPenHoverListener(new SPenHoverListener() {
			
			@Override
			public void onHoverButtonUp(View v, MotionEvent event) {
				// Releasing the pen's side button shows or hides the same settings panel as the
				// edit button.
				view.toggleShowSettingView(1);
			}
			
			@Override
			public void onHoverButtonDown(View v, MotionEvent event) {
			}
			
			@Override
			public boolean onHover(View v, MotionEvent event) {
				return false;
			}
		});
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mEditImage = (ImageButton) findViewById(R.id.btn_edit);
		mEditImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				view.toggleShowSettingView(1);
			}
		});
		
		mEraseImage = (ImageButton) findViewById(R.id.btn_e);
		mEraseImage.setTag(Boolean.valueOf(false));
		// the tag holds whether eraser mode is active; canvas mode 10 draws, 11 erases
		mEraseImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A true tag means erasing is active, so this click returns to drawing and
				// restores the normal icon.
				if ((Boolean) v.getTag()) { 
					view.setCanvasMode(10);
					mEraseImage.setImageResource(R.drawable.xiangpi);
				} else {
					mEraseImage.setImageResource(R.drawable.xiangpi_a);
					view.setCanvasMode(11);
				}
				// The tag is flipped after the mode change so the next click takes the other
				// branch.
				v.setTag(!(Boolean)v.getTag());
			}
		});
	}

	@Override
	public void onClick(View v) {
		
		Bitmap strokes = mSpenImageEditor.getSCanvasView().getBitmap(false);
		
		Bitmap merged = Bitmap.createBitmap(
				mBitmap.getWidth(), 
				mBitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(merged);
		Paint p = new Paint();
		
		c.drawBitmap(mBitmap, 0, 0, p);
		// Stretching the whole stroke bitmap onto the whole merged bitmap maps canvas coordinates
		// to image coordinates, so a 500x400 canvas over a 1000x800 image is scaled by two in each
		// direction.
		c.drawBitmap(strokes, 
				new Rect(0, 0, strokes.getWidth(), strokes.getHeight()), 
				new Rect(0, 0, merged.getWidth(), merged.getHeight()),
				p);
		
		Intent i = new Intent();
		i.putExtra("data", merged);
		setResult(Activity.RESULT_OK, i);
		finish();
	}

}
