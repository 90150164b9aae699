/*
 * Loads one event's details by PARAM_EVENT_ID and fills the screen. From there the user can open
 * the store, its map position or its website, share a text summary, or toggle a favorite row in
 * the local event_favorite table. onCreate looks up the views and reads the favorite state from
 * SQLite straight away, while LoadEventDetailTask fetches the details; updateUI fills the views
 * and then makes the scroll container visible. The click handlers read mEventDetail, which stays
 * null until that load succeeds. A missing id or a failed load shows the network-failed toast and
 * closes the screen.
 */
package com.talmemex.haogougou.event;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmemex.haogougou.R;
import com.talmemex.haogougou.base.BaseActivity;
import com.talmemex.haogougou.database.DogDatabaseOpenHeler;
import com.talmemex.haogougou.home.MapActivity;
import com.talmemex.haogougou.network.NetworkUtils;
import com.talmemex.haogougou.network.data.EventDetailEntity;
import com.talmemex.haogougou.network.data.HttpResult;
import com.talmemex.haogougou.utils.LoadingTask;
import com.talmemex.haogougou.utils.Utils;

public class EventDetailActivity extends BaseActivity implements View.OnClickListener {

    public static final String PARAM_EVENT_ID = "PARAM_EVENT_ID";
    long mEventId;

    LoadEventDetailTask mLoadEventDetailTask;
    EventDetailEntity.EventDetail mEventDetail;

    ImageView mWebSiteBtn;
    ImageView mShareBtn;
    ImageView mStarBtn;

    TextView mTitleText;
    TextView mDurationText;
    TextView mEventDescriptionText;
    TextView mNoteText;
    TextView mStoreNameText;
    TextView mPositionText;
    TextView mPhoneText;
    ViewGroup mContainer;

    @Override
    protected void onCreate(Bundle savedBundleInstance) {
        super.onCreate(savedBundleInstance);
        setContentView(R.layout.activity_event_detail);
        mEventId = getIntent().getLongExtra(PARAM_EVENT_ID, 0);
        // getLongExtra returns 0 when the extra is absent, so 0 is treated as no event, and the
        // screen closes before any view is looked up.
        if (mEventId == 0) {
            Toast.makeText(this, R.string.network_failed, Toast.LENGTH_SHORT).show();
            finish();

        } else {
            startTask();

            mTitleText = (TextView) findViewById(R.id.text_title);
            mDurationText = (TextView) findViewById(R.id.text_duration);
            mEventDescriptionText = (TextView) findViewById(R.id.text_description);
            mNoteText = (TextView) findViewById(R.id.text_note);
            mStoreNameText = (TextView) findViewById(R.id.text_store_name);
            mPositionText = (TextView) findViewById(R.id.text_position);
            mPhoneText = (TextView) findViewById(R.id.text_phone);
            mContainer = (ViewGroup) findViewById(R.id.scroll_view);

            mWebSiteBtn = (ImageView) findViewById(R.id.image_mobile_web);
            mShareBtn = (ImageView) findViewById(R.id.image_share);
            mStarBtn = (ImageView) findViewById(R.id.image_favorite);

            DogDatabaseOpenHeler helper = new DogDatabaseOpenHeler(this);
            SQLiteDatabase db = helper.getWritableDatabase();
            Cursor cursor = db.query("event_favorite",
                    new String[]{"_id", "event_id"},
                    "event_id=?", new String[]{String.valueOf(mEventId)},
                    null, null, null);

            // The event counts as a favorite only when exactly one row matches; zero rows or
            // several rows both count as not favorite.
            boolean favorite = (cursor.getCount() == 1);
            db.close();
            cursor.close();

            if (favorite) {
                // Only the favorite state changes the icon here; otherwise the layout's default
                // icon stays.
                mStarBtn.setImageResource(R.drawable.selector_cancel_favorite);
            }

            mWebSiteBtn.setOnClickListener(this);
            mShareBtn.setOnClickListener(this);
            mStarBtn.setOnClickListener(this);

            View storeNameRoot = findViewById(R.id.root_store_name);
            View positionRoot = findViewById(R.id.root_position);

            storeNameRoot.setOnClickListener(this);
            positionRoot.setOnClickListener(this);
        }
    }

    public void onClickBack(View v) {
        finish();
    }

    private void startTask() {
        if (mLoadEventDetailTask != null) {
            mLoadEventDetailTask.cancel();
        }
        mLoadEventDetailTask = new LoadEventDetailTask(this);
        mLoadEventDetailTask.execute();
    }

    private void updateUI() {
        mTitleText.setText(mEventDetail.eventName);
        mDurationText.setText(getDuration());
        mEventDescriptionText.setText(mEventDetail.description);
        mNoteText.setText(mEventDetail.note);
        mStoreNameText.setText(mEventDetail.storeName);
        mPositionText.setText(mEventDetail.address);
        mPhoneText.setText(mEventDetail.phoneNumber);

        ((View)mPhoneText.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.dial(EventDetailActivity.this, mEventDetail.phoneNumber);
            }
        });

        // The content stays hidden until every field has been filled.
        mContainer.setVisibility(View.VISIBLE);
    }

    private StringBuilder getDuration() {
        StringBuilder duration = new StringBuilder();
        // Each date keeps the text before its first "T", so a date-time value is cut to its date
        // part and a value with no "T" is kept whole. The result is the start, the "to" string and
        // the end, separated by spaces.
        duration.append(mEventDetail.startDate.split("T")[0]).append(" ").append(getString(R.string.to)).append(" ")
                .append(mEventDetail.endDate.split("T")[0]);
        return duration;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.root_store_name:
                viewStoreDetail();
                break;
            case R.id.root_position:
                onPosition();
                break;
            case R.id.image_mobile_web:
                viewStoreWebsite();
                break;
            case R.id.image_favorite:
                toggleFavorite();
                break;
            case R.id.image_share:
                onShare();
                break;
            default:
                break;
        }
    }

    private void onShare() {
        StringBuilder sb = new StringBuilder();
        // The fields are joined with a full-width comma. A null field is appended as the text
        // "null".
        sb.append(mEventDetail.eventName).append("，");
        sb.append(mEventDetail.storeName).append("，");
        sb.append(mEventDetail.address).append("，");
        sb.append(mEventDetail.phoneNumber).append("，");
        sb.append(mEventDetail.description);
        Utils.share(getSupportFragmentManager(), sb.toString(), null);
    }

    private void onPosition() {
        Intent i = new Intent(this, MapActivity.class);
        // These extras use literal keys that MapActivity has to read under the same names.
        i.putExtra("PARAM_LAT", mEventDetail.latitude);
        i.putExtra("PARAM_LON", mEventDetail.longitude);
        i.putExtra("PARAM_STORE_NAME", mEventDetail.storeName);
        startActivity(i);
    }

    private void toggleFavorite() {
        DogDatabaseOpenHeler helper = new DogDatabaseOpenHeler(this);
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = db.query("event_favorite",
                new String[]{"_id", "event_id"},
                "event_id=?", new String[]{String.valueOf(mEventId)}, null,
                null, null);

        // The table is queried again on every tap, so the toggle follows the stored state, not the
        // current icon.
        boolean favorite = (cursor.getCount() == 1);
        cursor.close();

        if (favorite) {
            mStarBtn.setImageResource(R.drawable.selector_favorite);
            // This removes every row for the event id, including duplicates.
            db.delete("event_favorite",
                    "event_id=?", new String[]{String.valueOf(mEventId)});
            Toast.makeText(this, "取消收藏", Toast.LENGTH_SHORT).show();
        } else {
            mStarBtn.setImageResource(R.drawable.selector_cancel_favorite);
            ContentValues values = new ContentValues();
            // The row stores the shown store and event fields together with event_id.
            values.put("store_name", mEventDetail.storeName);
            values.put("store_address", mEventDetail.address);
            values.put("store_phone", mEventDetail.phoneNumber);
            values.put("event_name", mEventDetail.eventName);
            values.put("event_id", mEventId);
            db.insert("event_favorite", null, values);
            Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();
        }

        // The database is closed after either branch. A new helper is created on each call.
        db.close();
    }

    private void viewStoreWebsite() {
        if (TextUtils.isEmpty(mEventDetail.website)) {
            Toast.makeText(this, R.string.store_no_url, Toast.LENGTH_SHORT).show();
        } else {
            Intent i = new Intent(Intent.ACTION_VIEW);
            // Utils.getWebsiteUri turns the stored website text into the Uri that is opened. An
            // empty or null website shows a toast instead.
            i.setData(Utils.getWebsiteUri(mEventDetail.website));
            startActivity(i);
        }
    }

    private void viewStoreDetail() {
        Intent i = new Intent(this, StoreDetailActivity.class);
        // The store id is passed under the literal key PARAM_STORE_ID.
        i.putExtra("PARAM_STORE_ID", mEventDetail.storeId);
        startActivity(i);
    }

    private class LoadEventDetailTask extends LoadingTask<Void, HttpResult.EventDetailResult> {

        public LoadEventDetailTask(Context context) {
            super(context);
        }

        @Override
        protected HttpResult.EventDetailResult doInBackground(Void... params) {
            HttpResult.EventDetailResult result = NetworkUtils.getEventDetail(mEventId);
            // A failed result is turned into null, so onPostExecute only needs the null check.
            if (HttpResult.isFailed(result)) {
                result = null;
            }
            return result;
        }

        @Override
        protected void onPostExecute(HttpResult.EventDetailResult result) {
            super.onPostExecute(result);
            if (result == null) {
                Toast.makeText(EventDetailActivity.this, R.string.network_failed, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                // mEventDetail has to be assigned before updateUI, which reads every field from
                // it.
                mEventDetail = result.data.mEventDetail;
                updateUI();
            }
        }
    }
}
