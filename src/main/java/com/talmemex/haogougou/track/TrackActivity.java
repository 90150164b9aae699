/*
 * Shows a Baidu map on which the user picks a date range and fetches a GPS tracker's recorded
 * positions, drawn as a red line with a dog marker at the first and last point. The tracker id
 * lives in the "good_doggy" preferences under GPS_DEVICE. When it is absent, DeviceSetupDialog
 * asks for the id and a phone number, bindDevice posts them through TrackNetworkUtils, and they
 * are saved only if the server answers ret 0. The search and location buttons call getDeviceData,
 * which fills mGeoPoints from the response and then calls drawPoints. After each resume, a delayed
 * task recentres the map on the user and replaces the location overlay.
 */
package com.talmemex.haogougou.track;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mapapi.map.Geometry;
import com.baidu.mapapi.map.Graphic;
import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.Symbol;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.talmemex.haogougou.R;
import com.talmemex.haogougou.base.BaseActivity;
import com.talmemex.haogougou.dialogs.DoggyDatePickerDialog;
import com.talmemex.haogougou.utils.LoadingTask;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackActivity extends BaseActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener {
    private MapView mMapView = null;
    private MapController mMapController=null;
    
    TextView mTextFrom;
    TextView mTextTo;
    
    Handler mHandler = new Handler();
    
    /**
     * User position in integer microdegrees, computed once in onCreate, so later location changes
     * do not move it.
     */
    GeoPoint mMyGeoPoint;
    
    DogOverlay mDogOverlay;
    MyLocationOverlay myLocationOverlay;
    GraphicsOverlay mTrackOverlay;
    
    /**
     * Tells onDateSet which text field to write, because one listener serves both date buttons; it
     * must be set before the picker opens.
     */
    private boolean mIsFrom;

	@Override
	protected void onCreate(Bundle savedBundleInstance) {
		super.onCreate(savedBundleInstance);
		setContentView(R.layout.activity_track);
		
		findViewById(R.id.btn_setting).setOnClickListener(this);
		findViewById(R.id.btn_from).setOnClickListener(this);
		findViewById(R.id.btn_to).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_location).setOnClickListener(this);
		findViewById(R.id.btn_search).setOnClickListener(this);
		
		mTextFrom = (TextView)findViewById(R.id.text_date_from);
		mTextTo = (TextView)findViewById(R.id.text_date_to);
		
        // Baidu GeoPoints take degrees times one million, so a latitude of 39.9 becomes 39900000.
        mMyGeoPoint = new GeoPoint((int)(getLatitude() * 1e6), (int)(getLongitude() * 1e6));
		//initDate
		initDate();
		//initMap
        initMapView();
        
        // Opens the setup dialog straight away on a first visit, when no tracker has been saved.
        SharedPreferences sp = getSharedPreferences("good_doggy", Context.MODE_PRIVATE);
        String deviceId = sp.getString("GPS_DEVICE", null);
        if (TextUtils.isEmpty(deviceId)) {
        	showDeviceSetupDialog();
        }
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_setting:
			showDeviceSetupDialog();
			break;
		// Search and location differ only in the isNow flag passed to getDeviceData; both fall
		// back to the setup dialog when no id is stored.
		case R.id.btn_search:{
			SharedPreferences sp = getSharedPreferences("good_doggy", Context.MODE_PRIVATE);
	        String deviceId = sp.getString("GPS_DEVICE", null);
	        if (TextUtils.isEmpty(deviceId)) {
	        	showDeviceSetupDialog();
	        } else {
	        	getDeviceData(false);
	        }
			break;
		}
		case R.id.btn_location:{
			SharedPreferences sp = getSharedPreferences("good_doggy", Context.MODE_PRIVATE);
	        String deviceId = sp.getString("GPS_DEVICE", null);
	        if (TextUtils.isEmpty(deviceId)) {
	        	showDeviceSetupDialog();
	        } else {
	        	getDeviceData(true);
	        }
			break;
		}
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_from:
			mIsFrom = true;
			showDatePickDialog();
			break;
		case R.id.btn_to:
			mIsFrom = false;
			showDatePickDialog();
			break;

		default:
			break;
		}
	}
	
	private void initMapView(){
		mMapView=(MapView) findViewById(R.id.bmapView);
        mMapController=mMapView.getController();
        
        //construct a Drawable of marker
        Drawable dogMarker =getResources().getDrawable(R.drawable.map_dog);

        // The dog overlay is added once here; drawPoints only clears and refills its items.
        mDogOverlay = new DogOverlay(dogMarker, mMapView);
        mMapView.getOverlays().add(mDogOverlay);
    	mMapView.setClickable(true);
    	mMapView.getController().setZoom(11);
    	mMapView.getController().enableClick(true);
    	mMapView.setBuiltInZoomControls(false);
	}
	
    @Override  
    protected void onPause() {  
    	mMapView.onPause();  
    	// a move to the user's place still waiting is dropped; onResume posts it again
    	mHandler.removeCallbacksAndMessages(null);
    	super.onPause();  
    } 
     
    @Override 
	protected void onResume() {
    	mMapView.onResume();
    	super.onResume();
    	
    	//move to target point
    	mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mMapController.animateTo(mMyGeoPoint, mHandler.obtainMessage());
		    	
		    	//init position, in place of the one an earlier resume put
		    	mMapView.getOverlays().remove(myLocationOverlay);
		    	myLocationOverlay = new MyLocationOverlay(mMapView);
				LocationData locData = new LocationData();
				locData.latitude = getLatitude();
				locData.longitude = getLongitude();
				myLocationOverlay.setData(locData);
				mMapView.getOverlays().add(myLocationOverlay);
				myLocationOverlay.enableCompass();
				mMapView.refresh();
			}
		}, 1500);
    }
     
    @Override  
    protected void onDestroy() {  
         mMapView.destroy();  
         super.onDestroy();  
    } 
    
    /**
     * Loads the tracker's positions for the date range shown in the two text fields and draws
     * them. A progress dialog blocks the screen until either listener dismisses it.
     */
    private void getDeviceData(boolean isNow) {
    	SharedPreferences sp = getSharedPreferences("good_doggy", Context.MODE_PRIVATE);
        final String deviceId = sp.getString("GPS_DEVICE", null);
        if (TextUtils.isEmpty(deviceId)) {
        	Toast.makeText(TrackActivity.this, "请先绑定设备好", Toast.LENGTH_SHORT).show();
        } else {
        	final ProgressDialog dialog = ProgressDialog.show(this, null, "loading...");
        	dialog.setCanceledOnTouchOutside(false);
        	String from;
        	// For the current position, the start is a fixed early date so the range covers all
        	// history, while the end still comes from mTextTo and is_now tells the server what is
        	// wanted.
        	if (isNow) {
        		from = "2000-01-01";
        	} else {
        		from = mTextFrom.getText().toString();
        	}
            TrackNetworkUtils.getDeviceLoc(deviceId, from, 
            		mTextTo.getText().toString(), isNow,
            		new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject json) {
							dialog.dismiss();
							Log.d("demo", json.toString());
							int ret = json.optInt("ret");
							// Only ret 0 is handled; any other value just closes the dialog and
							// keeps the old track on screen.
							if (ret == 0) {
								try {
									JSONArray array = json.getJSONObject("data").getJSONArray("items");
									
									// The array is replaced on each success; an empty item list
									// makes drawPoints return at once, so the previous drawing
									// stays.
									mGeoPoints = new GeoPoint[array.length()];
									for (int i = 0; i < array.length(); i++) {
										JSONObject obj = array.getJSONObject(i);
										float lat = (float) obj.getDouble("latitude");
										float lng = (float) obj.getDouble("longitude");
										mGeoPoints[i] = new GeoPoint((int)(lat * 1e6), (int)(lng * 1e6));
									}
									drawPoints();
								} catch (JSONException e) {
									e.printStackTrace();
									Toast.makeText(getApplicationContext(),
											R.string.network_failed, 
											Toast.LENGTH_SHORT).show();
								}
							}
						}
		            }, 
		            new Response.ErrorListener() {
		            	@Override
		            	public void onErrorResponse(VolleyError error) {
		            		Toast.makeText(getApplicationContext(),
		            				R.string.network_failed, 
		            				Toast.LENGTH_SHORT).show();
		            		dialog.dismiss();
		            	}
		            });
        }
    }
    
    /**
     * create overlay item
     */
    private void drawDogs(GeoPoint gp) {
    	OverlayItem item = new OverlayItem(gp, null, null);
    	mDogOverlay.addItem(item);
    }

    /**
     * Last fetched track, in server order; null until the first successful response, so drawPoints
     * must only run after it is set.
     */
    GeoPoint[] mGeoPoints;
    private void drawPoints() {
    	if (mGeoPoints.length == 0) {
    		return;
    	}
    	// create line overlay  
    	if (mTrackOverlay == null) {
    		mTrackOverlay = new GraphicsOverlay(mMapView);
      	} else {
      		mTrackOverlay.removeAll();
      	}
    	// create a geometry
    	Geometry lineGeometry = new Geometry();
    	// set line
    	lineGeometry.setPolyLine(mGeoPoints);
    	// set line style
    	Symbol lineSymbol = new Symbol();
    	// Color is an inner class of Symbol, so it needs a Symbol instance to be built; the values
    	// give opaque red.
    	Symbol.Color lineColor = lineSymbol.new Color();
    	lineColor.red = 255 ;
    	lineColor.green = 0;
    	lineColor.blue = 0;
    	lineColor.alpha = 255;
    	// The second argument is the line width, 8.
    	lineSymbol.setLineSymbol(lineColor, 8);
    	// create Graphic by geometry and symbol
    	Graphic lineGraphic = new Graphic(lineGeometry, lineSymbol);
    	// add graphic to overlay layer
    	mTrackOverlay.setData(lineGraphic);
    	// add layer to map, once
    	if (!mMapView.getOverlays().contains(mTrackOverlay)) {
    		mMapView.getOverlays().add(mTrackOverlay);
    	}

    	mMapView.getController().setZoom(12);
    	
    	//draw dogs
    	mDogOverlay.removeAll();
    	drawDogs(mGeoPoints[0]);
    	if (mGeoPoints.length > 1) {
    		drawDogs(mGeoPoints[mGeoPoints.length - 1]);
    	}
    	
    	//animate to points
    	if (mGeoPoints.length == 1) {
    		mMapController.animateTo(mGeoPoints[0], mHandler.obtainMessage());
    	} else {
    		// Centres between the two end points, e.g. latitudes 30000000 and 30200000 give
    		// 30100000. Points in between are not considered, so a looping track may lie partly
    		// off screen.
    		mMapController.animateTo(new GeoPoint(
        			(mGeoPoints[0].getLatitudeE6() + mGeoPoints[mGeoPoints.length - 1].getLatitudeE6()) / 2,
        			(mGeoPoints[0].getLongitudeE6() + mGeoPoints[mGeoPoints.length - 1].getLongitudeE6()) / 2), 
        			mHandler.obtainMessage());
    	}
    	mMapView.refresh();
    	Log.d("demo", "lat:" + 
    			mGeoPoints[mGeoPoints.length - 1].getLatitudeE6() + " " +
    			mGeoPoints[mGeoPoints.length - 1].getLongitudeE6());
    }
    
    /**
     * Taps on a marker return true, which consumes them. Taps on the map are passed to the base
     * class but return false, so the map still handles them.
     */
    final class DogOverlay extends ItemizedOverlay<OverlayItem> implements PopupClickListener {
        
        public DogOverlay(Drawable drawable, MapView mapView) {
        	super(drawable, mapView);
        }

		@Override
		public void onClickedPopup(int index) {

		}
		
		@Override
		protected boolean onTap(int index) {
			return true;
		}
		
		@Override
		public boolean onTap(GeoPoint point, MapView mapView) {
			super.onTap(point, mapView);
			return false;
		}
	}
    
    private void showDatePickDialog() {
    	DoggyDatePickerDialog d = new DoggyDatePickerDialog();
    	d.setOnDateSetListener(this);
    	d.show(getSupportFragmentManager(), DoggyDatePickerDialog.class.getName());
    }
    
    private void showDeviceSetupDialog() {
    	DeviceSetupDialog d = new DeviceSetupDialog();
    	d.show(getSupportFragmentManager(), DeviceSetupDialog.class.getName());
    }
    
    /**
     * bind device
     */
    private void bindDevice(final String deviceId, final String phone) {
    	BindDeviceTask task = new BindDeviceTask(this);
    	task.execute();
    	
    	final ProgressDialog dialog = ProgressDialog.show(this, null, "loading...");
    	dialog.setCanceledOnTouchOutside(false);
        TrackNetworkUtils.createDevice(deviceId, phone, 
        		new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject result = new JSONObject(response);
							// A missing ret defaults to -1, so a reply without it counts as a
							// failure.
							int ret = result.optInt("ret", -1);
							String message = result.optString("msg");
							Log.d("demo", "message:" + message);
							if (ret != 0) {
								Log.d("demo", "ret" + ret);
								Toast.makeText(getApplicationContext(), "绑定失败", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getApplicationContext(), "绑定成功", Toast.LENGTH_SHORT).show();
								// save bind information
								saveDeviceInformation(deviceId, phone);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(getApplicationContext(), "绑定失败", Toast.LENGTH_SHORT).show();
						} finally {
		            		dialog.dismiss();
						}
	            	}
	            }, 
	            new Response.ErrorListener() {
	            	@Override
	            	public void onErrorResponse(VolleyError error) {
	            		Toast.makeText(getApplicationContext(),
	            				R.string.network_failed, 
	            				Toast.LENGTH_SHORT).show();
	            		dialog.dismiss();
	            	}
	            });
    }
    
    /**
     * bind task
     *
     */
    final class BindDeviceTask extends LoadingTask<String, Void> {

		public BindDeviceTask(Context context) {
			super(context);
		}

		@Override
		protected Void doInBackground(String... params) {
			return null;
		}
		
    }
    
    /**
     * commit writes synchronously, so the next read of GPS_DEVICE by onClick or getDeviceData
     * already sees the new id.
     */
    private void saveDeviceInformation(String deviceId, String phone) {
    	SharedPreferences sp = getSharedPreferences("good_doggy", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = sp.edit();
    	editor.putString("GPS_DEVICE", deviceId);
    	editor.putString("PHONE", phone);
    	editor.commit();
    }
    
    /**
     * Static so the fragment manager can recreate it. It casts its host to TrackActivity, so it
     * must only be shown from that activity.
     */
    public static class DeviceSetupDialog extends DialogFragment implements View.OnClickListener {
    	EditText deviceEdit;
    	EditText phoneEdit;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Dialog dialog = new Dialog(getActivity());
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialog.setContentView(R.layout.dialog_device);
			deviceEdit = (EditText)dialog.findViewById(R.id.edit_device);
			phoneEdit = (EditText)dialog.findViewById(R.id.edit_phone);
			dialog.findViewById(R.id.btn_commit).setOnClickListener(this);
			
			SharedPreferences sp = getActivity().getSharedPreferences("good_doggy", Context.MODE_PRIVATE);
			// An empty default leaves the fields blank rather than showing "null" before the first
			// binding.
			String deviceId = sp.getString("GPS_DEVICE", "");
			String phone = sp.getString("PHONE", "");
			deviceEdit.setText(deviceId);
			phoneEdit.setText(phone);
			
			return dialog;
		}

		@Override
		public void onClick(View v) {
			//bind device
			String phone = phoneEdit.getText().toString();
			String device = deviceEdit.getText().toString();
			// Both fields must be non-empty before binding; otherwise the dialog stays open and
			// shows a toast.
			if (!TextUtils.isEmpty(device) && !TextUtils.isEmpty(phone)) {
				((TrackActivity)getActivity()).bindDevice(device, phone);
				dismiss();
			} else {
				Toast.makeText(getActivity(), "请填入完整的资料", Toast.LENGTH_SHORT).show();
			}
		}
		
    }

    final static String DEBUG_DEVICE = "1451233593";
	
	
	/**
	 * Pads to two digits for the date text, e.g. 7 gives "07" and 12 gives "12".
	 */
	static String getDisplayDate(int val) {
		if(val < 10) {
			return "0"+val;
		}
		return String.valueOf(val);
	}
	
	/**
	 * initialize date
	 */
	private void initDate() {
		// Sets the range to yesterday through today by calling onDateSet with a null picker and
		// toggling mIsFrom. Subtracting a day through Calendar handles month and year boundaries.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -1);
		mIsFrom = true;
		onDateSet(null, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c
				.get(Calendar.DAY_OF_MONTH));
		mIsFrom = false;
		c = Calendar.getInstance();
		onDateSet(null, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c
				.get(Calendar.DAY_OF_MONTH));
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		TextView text;
		if(mIsFrom) {
			text = mTextFrom;
		} else {
			text = mTextTo;
		}
		// Calendar months start at 0, hence the +1: month 0 and day 5 give "-01-05". getDeviceData
		// sends this text as the server's time bounds.
		text.setText(new StringBuilder()
		.append(year)
		.append("-")
		.append(getDisplayDate(monthOfYear + 1))
		.append("-")
		.append(getDisplayDate(dayOfMonth))
		.toString());
	}
}
