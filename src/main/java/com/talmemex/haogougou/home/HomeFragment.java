/*
 * Home screen fragment that shows the dog portrait, the chosen city and a heart indicator, with
 * buttons that open store categories, search, other services and WangEvent. Anything another
 * screen can change is refreshed in onResume: the portrait from the file DogSetupActivity writes,
 * the city from the shared "good_doggy" preferences, and the heart from their LOVE_DATE entry.
 * onResume also registers a local broadcast receiver that toggles the portrait tag, and onPause
 * unregisters it, so the two must stay paired. Store buttons look a category code up in the local
 * database before opening StoreActivity.
 */
package com.talmemex.haogougou.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;

import com.talmemex.haogougou.DogMainActivity;
import com.talmemex.haogougou.R;
import com.talmemex.haogougou.arround.StoreActivity;
import com.talmemex.haogougou.base.BaseFragment;
import com.talmemex.haogougou.database.DogDatabaseOpenHeler;
import com.talmemex.haogougou.event.EventActivity;
import com.talmemex.haogougou.fasion.FasionActivity;
import com.talmemex.haogougou.fasion.ProfileActivity;
import com.talmemex.haogougou.network.NetworkUtils;
import com.talmemex.haogougou.utils.CircleBitmapMaker;
import com.talmemex.haogougou.utils.FileUtils;
import com.talmemex.haogougou.utils.Utils;
import com.talmemex.haogougou.wangevent.WangEventActivity;
import com.samsung.spen.lib.input.SPenEventLibrary;
import com.samsung.spensdk.applistener.SPenHoverListener;

public class HomeFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Request code for CitySelectActivity, matched in onActivityResult.
	 */
	static final int REQUEST_SELECT_CITY = 0;

	private ImageView mImagePortrait;
	ImageView mPortraitTag;
	ImageView mImageLove;
	/**
	 * Full-size portrait kept for the S Pen hover preview. It stays null until setPortrait finds a
	 * decodable file.
	 */
	Bitmap mPortraitBitmap;

	/**
	 * Current city. The code is passed to CitySelectActivity and the name is shown on mBtnCity.
	 */
	private String mCityCode, mCityName;

	private Button mBtnCity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_home, container, false);
		mImagePortrait = (ImageView) layout.findViewById(R.id.image_portrait);
		
		layout.findViewById(R.id.btn_beauty).setOnClickListener(this);
		layout.findViewById(R.id.btn_hospital).setOnClickListener(this);
		layout.findViewById(R.id.btn_shopping).setOnClickListener(this);
		layout.findViewById(R.id.btn_photography).setOnClickListener(this);
		layout.findViewById(R.id.btn_dating).setOnClickListener(this);
		layout.findViewById(R.id.btn_other).setOnClickListener(this);
		layout.findViewById(R.id.search_text).setOnClickListener(this);
		layout.findViewById(R.id.btn_wangevent).setOnClickListener(this);
		
		mBtnCity = (Button) layout.findViewById(R.id.btn_city);
		mBtnCity.setOnClickListener(this);
		// First read of the city, with defaults from string resources when nothing is stored.
		// onResume reads it again through resetCity.
		SharedPreferences sp = mContext.getSharedPreferences("good_doggy",
				android.content.Context.MODE_PRIVATE);
		mCityName = sp.getString("city_name",
				getString(R.string.default_city_name));
		mCityCode = sp.getString("city_code",
				getString(R.string.default_city_code));
		mBtnCity.setText(mCityName);
		
		mPortraitTag = (ImageView) layout.findViewById(R.id.image_portrait_tag);
		// Hidden until an ACTION_SENSOR_GOOUT broadcast arrives.
		mPortraitTag.setVisibility(View.INVISIBLE);
		
		layout.findViewById(R.id.image_message).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gotoWangEvent();
			}
		});
		mImageLove = (ImageView)layout.findViewById(R.id.image_love);
		
		return layout;
	}
	
	
	/**
	 * GOOUT shows the tag over the portrait and BACK hides it. The filter built in onResume admits
	 * only these two actions.
	 */
	private BroadcastReceiver mBroadcast = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("ACTION_SENSOR_BACK")) {
				mPortraitTag.setVisibility(View.INVISIBLE);
			} else if (intent.getAction().equals("ACTION_SENSOR_GOOUT")) {
				mPortraitTag.setVisibility(View.VISIBLE);
			}
		}
	};
	

	@Override
	public void onResume() {
		super.onResume();
		setPortrait();
		resetCity();
		invalidateLove();
		IntentFilter filter = new IntentFilter("ACTION_SENSOR_GOOUT");
		filter.addAction("ACTION_SENSOR_BACK");
		// Registered through LocalBroadcastManager, so only broadcasts sent within this process
		// reach it. It must be unregistered in onPause.
		LocalBroadcastManager.getInstance(mContext).registerReceiver(mBroadcast, filter);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		SPenEventLibrary spenEventLibrary = new SPenEventLibrary();
		spenEventLibrary.setSPenHoverListener(mImagePortrait, new SPenHoverListener() {
			
			@Override
			public void onHoverButtonUp(View view, MotionEvent event) {
			}
			
			@Override
			public boolean onHover(View view, MotionEvent event) {
				// Hover enter fills the host's overlay image with the full portrait and plays
				// spen_anim. Hover exit hides it with GONE. Both casts require the host to be
				// DogMainActivity.
				if(event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
					ImageView image = ((DogMainActivity)getActivity()).getSpenImage();
					image.setImageBitmap(mPortraitBitmap);
					image.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.spen_anim));
					image.setVisibility(View.VISIBLE);
				} else if(event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
					((DogMainActivity)getActivity()).getSpenImage().setVisibility(View.GONE);
				}
				// Returning false leaves the hover event to other handlers.
				return false;
			}
			
			@Override
			public void onHoverButtonDown(View view, MotionEvent event) {
				
			}
		});
	}


	private void invalidateLove() {
		SharedPreferences sp = mContext.getSharedPreferences("good_doggy", Context.MODE_PRIVATE);
		// When LOVE_DATE equals today's date as Utils.getCurrentDate formats it, the heart is
		// hidden. Otherwise it pulses until today's date is stored there.
		String loveDate = sp.getString("LOVE_DATE", "");
		if(loveDate.equals(Utils.getCurrentDate())) {
			mImageLove.clearAnimation();
			mImageLove.setVisibility(View.INVISIBLE);
		} else {
			// Scales from 1x to 2x about the view's centre over 500 ms, then restarts. A repeat
			// count of Integer.MAX_VALUE keeps it running.
			ScaleAnimation anim = new ScaleAnimation(1.0f, 2.0f, 1.0f, 2.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			anim.setDuration(500);
			anim.setRepeatMode(Animation.RESTART);
			anim.setRepeatCount(Integer.MAX_VALUE);
			mImageLove.setVisibility(View.VISIBLE);
			mImageLove.startAnimation(anim);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Balances the registration in onResume, so no broadcasts reach the receiver while the
		// fragment is paused.
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mBroadcast);
	}

	public void setPortrait() {
		// The portrait's click listener is attached here, again on each resume.
		mImagePortrait.setOnClickListener(this);
		// decodeFile returns null when the file is missing or not an image, and then the current
		// image and mPortraitBitmap stay.
		Bitmap bitmap = BitmapFactory.decodeFile(FileUtils.getPortraitFile(
				mContext).getAbsolutePath());
		if (bitmap != null) {
			// The circular copy is only for display. The original is kept for the hover preview.
			Bitmap dest = CircleBitmapMaker.getCircleBitmap(mContext, bitmap);
			mImagePortrait.setImageBitmap(dest);
			mPortraitBitmap = bitmap;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_fasion:
			gotoFasion();
			break;
		case R.id.tab_health:
			gotoHealth();
			break;
		case R.id.tab_me:
			gotoMe();
			break;
		// Each store code must have a row in store_category, or gotoStore opens nothing.
		case R.id.btn_hospital:
			 gotoStore("YIYUAN");
			break;
		case R.id.image_portrait:
			setupDoggy();
			break;
		case R.id.btn_city:
			selectCity();
			break;
		case R.id.search_text:
			startSearch();
			break;
		case R.id.btn_beauty:
			gotoStore("MEIRONG");
			break;
		case R.id.btn_shopping:
			gotoStore("YONGPING");
			break;
		case R.id.btn_photography:
			gotoStore("SHEYING");
			break;
		case R.id.btn_dating:
			gotoStore("XIANGQIN");
			break;
		case R.id.btn_other:
			gotoOther();
			break;
			
		case R.id.btn_wangevent:
			gotoWangEvent();
			break;
		}
	}
	
	private void gotoWangEvent() {
		Intent i = new Intent(mContext, WangEventActivity.class);
		startActivity(i);
	}


	private void gotoMe() {
		Intent i = new Intent(mContext, ProfileActivity.class);
		i.putExtra("PARAM_DOG_UUID", NetworkUtils.getUUID());
		startActivity(i);
	}


	private void startSearch() {
		// Adds the search fragment on top of the activity's content view instead of replacing this
		// fragment. addToBackStack lets Back remove it.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		SearchFragment fragment = new SearchFragment();
		ft.add(android.R.id.content, fragment, SearchFragment.class.getSimpleName());
		ft.addToBackStack(null);
		ft.commit();
	}


	private void gotoOther() {
		Intent i = new Intent(mContext, OtherServiceActivity.class);
		startActivity(i);
	}


	private void setupDoggy() {
		Intent i = new Intent(mContext, DogSetupActivity.class);
		startActivity(i);
	}


	private void gotoEvent() {
		Intent i = new Intent(mContext, EventActivity.class);
		startActivity(i);
	}


	private void gotoHealth() {
		
	}


	private void gotoFasion() {
		Intent i = new Intent(mContext, FasionActivity.class);
		startActivity(i);
	}


	private void selectCity() {
		Intent i = new Intent(mContext, CitySelectActivity.class);
		// The current code is passed, presumably to mark the selected city.
		i.putExtra("city_code", mCityCode);
		startActivityForResult(i, REQUEST_SELECT_CITY);
	}


	private void gotoStore(String code) {
		Intent i = new Intent(mContext, StoreActivity.class);
		// Looks up the display name for the code in store_category. StoreActivity opens only when
		// a row is found, so an unknown code leaves the click with no effect.
		DogDatabaseOpenHeler helper = new DogDatabaseOpenHeler(mContext);
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query("store_category", new String[] { "name" },
					"code=?", new String[] { code }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				String name = cursor.getString(0);
				i.putExtra("store_code", code);
				i.putExtra("store_name", name);
				startActivity(i);
			}
		} finally {
			// Runs even if the query throws, closing the cursor before the database.
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
		}
	}

	private void resetCity() {
		SharedPreferences sp = mContext.getSharedPreferences("good_doggy",
				android.content.Context.MODE_PRIVATE);
		// Same keys and defaults as in onCreateView.
		mCityCode = sp.getString("city_code",
				getString(R.string.default_city_code));
		mCityName = sp.getString("city_name",
				getString(R.string.default_city_name));
		mBtnCity.setText(mCityName);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK)
			return;
		switch (requestCode) {
		case REQUEST_SELECT_CITY:
			// The city is read again from preferences rather than from the result intent, so the
			// button shows whatever is stored there.
			resetCity();
			break;
		}
	}

}
