/*
 * Shows one store on a Baidu map, taking its coordinates and name from the launching intent's
 * extras. onCreate sets up the map and adds an empty StoreOverlay. Each onResume posts a delayed
 * runnable that centres the map on the store, puts a single store item into that overlay and
 * replaces the user-location overlay. Tapping the store item shows the address text, rendered from
 * its drawing cache, as a popup above the pin, and tapping elsewhere on the map hides it. onPause
 * drops any pending runnable so it cannot run on a paused map.
 */
package com.talmemex.haogougou.home;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.talmemex.haogougou.R;
import com.talmemex.haogougou.base.BaseActivity;

public class MapActivity extends BaseActivity {

	public static final String PARAM_LAT = "PARAM_LAT";
	public static final String PARAM_LON = "PARAM_LON";
	public static final String PARAM_STORE_NAME = "PARAM_STORE_NAME";

	private MapView mMapView = null;
	private MapController mMapController = null;
	MyLocationOverlay myLocationOverlay;
	private StoreOverlay mStoreOverlay;
	Handler mHandler = new Handler();
	int lat, lon;
	GeoPoint mStoreGeoPoint;
	private OverlayItem mOverlayItem;
	private TextView mAddressText;
	private int mYOffset;
	String storeName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);

		Bundle extras = getIntent().getExtras();
		// Degrees are scaled to integer millionths for GeoPoint, so 31.2304 becomes 31230400, and
		// the cast drops anything finer. A missing extra reads as 0.0.
		lat = (int) (extras.getDouble(PARAM_LAT) * 1e6);
		lon = (int) (extras.getDouble(PARAM_LON) * 1e6);
		storeName = extras.getString(PARAM_STORE_NAME);

		initMapView();

		Drawable marker = getResources().getDrawable(R.drawable.store_marker);
		// The overlay starts empty. Its only item is added by the runnable that onResume posts,
		// after mStoreGeoPoint below has been set.
		mStoreOverlay = new StoreOverlay(marker, mMapView);
		mMapView.getOverlays().add(mStoreOverlay);
		mStoreGeoPoint = new GeoPoint(lat, lon);
		
		mAddressText = (TextView) findViewById(R.id.text_address);
        mAddressText.setText(storeName);
        // The drawing cache lets StoreOverlay.onTap take a bitmap of this text and use it as the
        // popup.
        mAddressText.setDrawingCacheEnabled(true);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initMapView() {
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapController = mMapView.getController();
		mMapView.setClickable(true);
		mMapView.getController().setZoom(13);
		mMapView.getController().enableClick(true);
		mMapView.setBuiltInZoomControls(true);
	}

	@Override
	protected void onPause() {
		// the store pin and the user's place are put again on resume
		mHandler.removeCallbacksAndMessages(null);
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();

		// Runs half a second after every resume, and replaces the store item and the location
		// overlay the last resume put.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mMapController.animateTo(mStoreGeoPoint, mHandler.obtainMessage());
				mOverlayItem = new OverlayItem(mStoreGeoPoint, storeName, null);
				Drawable marker = getResources().getDrawable(R.drawable.store_marker);
				mOverlayItem.setMarker(marker);
				// The marker height is kept as the popup's vertical offset, so onTap places the
				// popup above the pin instead of over it.
				mYOffset = marker.getIntrinsicHeight();
				
				// Clearing first keeps exactly one store item, even though this runs on every
				// resume.
				mStoreOverlay.removeAll();
				mStoreOverlay.addItem(mOverlayItem);
				// The previous location overlay is removed before a new one is built, so overlays
				// do not pile up across resumes. On the first run the field is still null.
				mMapView.getOverlays().remove(myLocationOverlay);
				myLocationOverlay = new MyLocationOverlay(mMapView);
				LocationData locationData = new LocationData();

				locationData.latitude = getLatitude();
				locationData.longitude = getLongitude();
				myLocationOverlay.setData(locationData);
				mMapView.getOverlays().add(myLocationOverlay);
				myLocationOverlay.enableCompass();
				// The map is redrawn so that the new item and location overlay appear.
				mMapView.refresh();
			}
		}, 500);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		mMapView.destroy();
		super.onDestroy();
	}

	/**
	 * Holds the store marker and owns the popup that shows the address bitmap. It acts as its own
	 * PopupClickListener, and popup clicks do nothing.
	 */
	final class StoreOverlay extends ItemizedOverlay<OverlayItem> implements PopupClickListener {

		PopupOverlay mPopupOverlay;

		public StoreOverlay(Drawable marker, MapView mapView) {
			super(marker, mapView);
			mPopupOverlay = new PopupOverlay(mapView, this);
		}
		
        @Override
        protected boolean onTap(int index) {
            Bitmap bitmap = mAddressText.getDrawingCache();
            // Shows the address bitmap at the store point, lifted by the marker height. Returning
            // true marks the item tap as handled.
            mPopupOverlay.showPopup(bitmap, mStoreGeoPoint, mYOffset);
            return true;
        }

        // 处理点击事件
        @Override
        public boolean onTap(GeoPoint pt, MapView mapView) {
            if (mPopupOverlay != null) {
                // 除掉弹出标签
                mPopupOverlay.hidePop();
            }

            // After the base handling the method returns false, which leaves the map tap
            // unconsumed.
            super.onTap(pt, mapView);

            return false;
        }

		@Override
		public void onClickedPopup(int index) {
		}
	}
}
