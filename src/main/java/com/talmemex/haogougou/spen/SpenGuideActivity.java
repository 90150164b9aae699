/*
 * Shows a swipeable guide of full-screen images, one page per drawable in IDS, and leaves it when
 * the user taps the lower part of the last page. That tap goes to the setup screen on the first
 * run and marks the run as done in shared preferences; on later runs it goes to the main screen.
 * Either way it closes the guide.
 */
package com.talmemex.haogougou.spen;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talmemex.haogougou.DogMainActivity;
import com.talmemex.haogougou.R;
import com.talmemex.haogougou.home.DogSetupActivity;

public class SpenGuideActivity extends Activity {

	/**
	 * Page order follows this array, and both getCount and instantiateItem index into it.
	 */
	static final int[] IDS = new int[] {
		R.drawable.spen_guide_0,
		R.drawable.spen_guide_1
	};
	
	GuidePagerAdapter mGuidePagerAdapter;
	ViewPager mViewPager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_spen_guide);
		
		mGuidePagerAdapter = new GuidePagerAdapter();
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mGuidePagerAdapter);
	}
	
	class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return IDS.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself as the page key, so an identity
			// comparison is enough.
			return view == object;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			
			final ImageView image = new ImageView(SpenGuideActivity.this);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.setImageResource(IDS[position]);
			container.addView(image, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
					));
			
			// Position 1 is the last page only while IDS holds two drawables.
			if (position == 1) {
				// the last page reacts to a tap in its lower area, away from the side edges
				image.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						float x = event.getX();
						float y = event.getY();
						// For a 720x1280 page, a hit needs x between 40 and 680 and y above 1024.
						boolean touched = x > 40f
						&& x < image.getMeasuredWidth() - 40
						&& y > image.getMeasuredHeight() * 0.8f;
						
						if (touched) {
							SharedPreferences sp = getSharedPreferences("good_doggy", MODE_PRIVATE);
							if (sp.getBoolean("FIRST_RUN", true)) {
								Intent setup = new Intent(SpenGuideActivity.this, DogSetupActivity.class);
								setup.putExtra("PARAM_GOTO_MAIN", true);
								startActivity(setup);
								// The flag is cleared only after setup is launched, so later taps
								// go straight to the main screen, and commit writes it
								// synchronously.
								sp.edit().putBoolean("FIRST_RUN", false).commit();
							} else {
								Intent setup = new Intent(SpenGuideActivity.this, DogMainActivity.class);
								startActivity(setup);
							}
							// Finishing removes the guide from the back stack, so back does not
							// return to it.
							finish();
						}
						
						// Returning false leaves the event unconsumed.
						return false;
					}
				});
			}
			
			return image;
		}
		
	}

}
