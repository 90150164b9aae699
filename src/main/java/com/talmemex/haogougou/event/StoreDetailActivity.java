/*
 * Shows one store's detail page and handles the actions offered from it. onCreate reads the store
 * id from the intent, wires up the views, and sets the favorite icon from the local store_favorite
 * table. It then starts LoadStoreDetailTask, whose result becomes mStoreDetail and is drawn by
 * updateUI. The click handlers (map, dial, website, share, comment, favorite, correction dialog,
 * comment list) all read mStoreDetail, so they need the load to have finished. Correction choices
 * go either to FeedbackTask or to CorrectActivity, and the comment list screen reports back
 * through onActivityResult.
 */
package com.talmemex.haogougou.event;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmemex.haogougou.R;
import com.talmemex.haogougou.base.BaseActivity;
import com.talmemex.haogougou.database.DogDatabaseOpenHeler;
import com.talmemex.haogougou.home.MapActivity;
import com.talmemex.haogougou.network.NetworkUtils;
import com.talmemex.haogougou.network.data.EventDetailEntity;
import com.talmemex.haogougou.network.data.HttpResult;
import com.talmemex.haogougou.network.data.StoreDetailEntity;
import com.talmemex.haogougou.utils.FileUtils;
import com.talmemex.haogougou.utils.ImageDownloader;
import com.talmemex.haogougou.utils.LoadingTask;
import com.talmemex.haogougou.utils.Utils;
import com.talmemex.haogougou.widgets.StarView;

import java.io.File;

public class StoreDetailActivity extends BaseActivity implements View.OnClickListener {
    
    TextView mStoreNameText;
    
    TextView mBriefIntroText;
    
    ImageView mImageStore;
    
    ImageDownloader mImageDownloader;
    
    StarView mAllScoreStarView;
    
    TextView mDistanceText;
    
    /**
     * Holds three texts: index 0 is service, 1 is environment and 2 is price. These match the ids
     * that getComment accepts.
     */
    TextView[] mScoreText;
    
    TextView mPositionText;
    
    TextView mPhoneText;
    
    ViewGroup mRootWebsite;
    
    LinearLayout mRootEvent;
    
    TextView mCommentCountText;
    
    TextView mCommentUserNameText;
    
    StarView mCommentStarView;
    
    TextView mCommentContent;
    
    TextView mStoreDescription;
    
    TextView mCorrectBtn;
    
    ImageView mFavoriteImage;
    
    ImageView mShareImage;
    
    ImageView mCommentImage;
    
    LoadStoreDetailTask mLoadStoreDetailTask;
    
    /**
     * Intent key for the store id. When the id is missing or 0, onCreate stops after showing a
     * toast.
     */
    public static final String PARAM_STORE_ID = "PARAM_STORE_ID";
    
    public static final String PARAM_DISTANCE = "PARAM_DISTANCE";
    
    /**
     * Stays null until LoadStoreDetailTask succeeds. On failure the activity finishes instead.
     */
    StoreDetailEntity.StoreDetail mStoreDetail;
    
    int mDistance;
    
    long mStoreId;
    
    View mRootDetail;

    @Override
    protected void onCreate(Bundle savedBundleInstance) {
        super.onCreate(savedBundleInstance);
        setContentView(R.layout.activity_store_detail);
        
        mStoreId = getIntent().getLongExtra(PARAM_STORE_ID, 0);
        mDistance = getIntent().getIntExtra(PARAM_DISTANCE, 0);
        // With no store id, onCreate returns before the views are wired and before any load is
        // started.
        if (mStoreId == 0) {
            Toast.makeText(StoreDetailActivity.this, R.string.network_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        
        mImageDownloader = new ImageDownloader(R.drawable.store_default);
        
        initViewIds();
        
        //Set the favorite image
        DogDatabaseOpenHeler databaseOpenHeler = new DogDatabaseOpenHeler(this);
        // The favorite state comes from the local database, so the icon is correct before the
        // network detail arrives.
        SQLiteDatabase db = databaseOpenHeler.getWritableDatabase();
        Cursor cursor = db.query("store_favorite", new String[]{"_id", "store_id"}, 
                "store_id=?", new String[]{String.valueOf(mStoreId)}, null, null, null);
        // The store counts as a favorite only when exactly one row matches its id.
        final boolean favored = cursor.getCount() == 1;
        cursor.close();
        db.close();
        
        if (favored) {
            mFavoriteImage.setImageResource(R.drawable.selector_cancel_favorite);
        }
        startTask();
    }
    
    private void initViewIds() {
        mStoreNameText = (TextView) findViewById(R.id.text_store_name);
        mBriefIntroText = (TextView) findViewById(R.id.text_info);
        mImageStore = (ImageView) findViewById(R.id.image_store);
        mImageStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the photo opens the picture gallery for VIP stores only. For other
                // stores the tap does nothing.
                if (mStoreDetail.isVip) {
                    Intent intent = new Intent(StoreDetailActivity.this, StorePicsActivity.class);
                    intent.putExtra("PARAM_STORE_ID", mStoreDetail.storeId);
                    startActivity(intent);
                }
            }
        });
         
        mAllScoreStarView = (StarView) findViewById(R.id.star);       
        mDistanceText = (TextView) findViewById(R.id.text_distance);
        // The order of these three views must match getComment's ids 0, 1 and 2.
        mScoreText = new TextView[3];
        mScoreText[0] = (TextView) findViewById(R.id.text_service);
        mScoreText[1] = (TextView) findViewById(R.id.text_env);
        mScoreText[2] = (TextView) findViewById(R.id.text_price);
        
        mPositionText = (TextView) findViewById(R.id.text_position);
        mPhoneText = (TextView) findViewById(R.id.text_phone);
        mRootEvent = (LinearLayout) findViewById(R.id.root_event);
        mCommentCountText = (TextView) findViewById(R.id.text_count);
        mCommentUserNameText = (TextView) findViewById(R.id.text_user_name);
        mCommentStarView = (StarView) findViewById(R.id.comment_star);
        mCommentContent = (TextView) findViewById(R.id.text_comment_content);
        mStoreDescription = (TextView) findViewById(R.id.text_store_description);
        mCorrectBtn = (TextView) findViewById(R.id.btn_correct);
        mCommentImage = (ImageView) findViewById(R.id.image_comment);
        mFavoriteImage = (ImageView) findViewById(R.id.image_favorite);
        mShareImage = (ImageView) findViewById(R.id.image_share);
        mRootDetail = findViewById(R.id.root_store_detail);
        mRootWebsite = (ViewGroup) findViewById(R.id.root_website);

        mCorrectBtn.setOnClickListener(this);
        mCommentImage.setOnClickListener(this);
        mFavoriteImage.setOnClickListener(this);
        mShareImage.setOnClickListener(this);
        mRootWebsite.setOnClickListener(this);
        findViewById(R.id.root_comment).setOnClickListener(this);
    }
    
    private void startTask() {
        // Any earlier detail load is cancelled before a new one is started.
        if (mLoadStoreDetailTask != null) {
            mLoadStoreDetailTask.cancel();
        }
        mLoadStoreDetailTask = new LoadStoreDetailTask(this);
        mLoadStoreDetailTask.execute();
    }
    
    public void onClickBack(View v) {
        finish();
    }
    
    private void updateUI() {
        mStoreNameText.setText(mStoreDetail.storeName);
        if (mStoreDetail.isVip) {
            mStoreNameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.store_vip, 0);
        }
        // Prints the brief intro in parentheses, so an empty intro shows as "()".
        mBriefIntroText.setText("(" + mStoreDetail.briefIntro + ")");
        // The image URL is the fixed host plus the store's image path. onShare builds the same
        // string to find the cached file, so the two must stay identical.
        mImageDownloader.download("https://www.petstore.example:8080" + mStoreDetail.storeImage, mImageStore);
        mAllScoreStarView.setValue(mStoreDetail.score);
        mDistanceText.setText(Utils.getDistance(mStoreDetail.distance));
        
        // Each text is the label followed by a rating word (see getComment and getScore).
        mScoreText[0].setText(getComment(0));
        mScoreText[1].setText(getComment(1));
        mScoreText[2].setText(getComment(2));
        
        mPositionText.setText(mStoreDetail.address);
        ((View)mPositionText.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StoreDetailActivity.this, MapActivity.class);
                intent.putExtra("PARAM_LAT", mStoreDetail.latitude);
                intent.putExtra("PARAM_LON", mStoreDetail.longitude);
                intent.putExtra("PARAM_STORE_NAME", mStoreDetail.storeName);
                startActivity(intent);
            }
        });
        
        mPhoneText.setText(mStoreDetail.phoneNumber);
        ((View)mPhoneText.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("tel:" + mStoreDetail.phoneNumber);
                Intent it = new Intent(Intent.ACTION_DIAL, uri);
                // startActivity can throw when no app handles the dial intent. Any exception is
                // ignored, so the tap then does nothing.
                try {
                    startActivity(it);
                } catch (Exception e) {
                }
            }
        });
        
        // When there is no website, both the website row and its divider line are hidden.
        if (TextUtils.isEmpty(mStoreDetail.website)) {
            findViewById(R.id.line_website).setVisibility(View.GONE);
            mRootWebsite.setVisibility(View.GONE);
        } else {
            ((TextView) mRootWebsite.findViewById(R.id.text_website)).setText(mStoreDetail.website);
        }
        
        // Adds one tappable row per event to mRootEvent. Each row opens that event's detail. The
        // container is shown only when there is at least one event.
        if (mStoreDetail.events.size() > 0) {
            for (final EventDetailEntity.EventDetail event : mStoreDetail.events) {
                View root = getLayoutInflater().inflate(R.layout.item_root_event, mRootEvent, false);
                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(StoreDetailActivity.this, EventDetailActivity.class);
                        intent.putExtra("PARAM_EVENT_ID", event.eventId);
                        startActivity(intent);
                    }
                });
                ((TextView) root.findViewById(R.id.text_event)).setText(event.eventName);
                mRootEvent.addView(root);
            }
            mRootEvent.setVisibility(View.VISIBLE);
        }
        
        // The comment total is formatted into a fixed pattern. onActivityResult reuses the same
        // pattern after adding new comments.
        mCommentCountText.setText(String.format("共%d条", mStoreDetail.commentCount));
        if (TextUtils.isEmpty(mStoreDetail.userName)) {
            mCommentUserNameText.setText(R.string.anonymous);
        } else {
            mCommentUserNameText.setText(mStoreDetail.userName);
        }
        mCommentStarView.setValue(mStoreDetail.commentScore);
        mCommentContent.setText(mStoreDetail.comment);
        mStoreDescription.setText(mStoreDetail.description);
        // The detail root is made visible only after every field above has been filled.
        mRootDetail.setVisibility(View.VISIBLE);
    }
    
    /**
     * @param id 0 service 1 environment 2 price
     * @return the label followed by the rating, with the rating highlighted
     */
    public SpannableStringBuilder getComment(int id) {
        // Appends the label and the rating word, then colors characters 3 and 4 of the combined
        // text (span 3 to 5). The colored part is right only when the label is exactly three
        // characters long.
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ForegroundColorSpan foregroundColorSpan = 
                new ForegroundColorSpan(getResources().getColor(R.color.orange));
        if (id == 0) {
            ssb.append(getString(R.string.service));
            // For example, a scoreService of 90 appends the high rating word.
            ssb.append(getScore(mStoreDetail.scoreService));
            ssb.setSpan(foregroundColorSpan, 3, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (id == 1) {
            ssb.append(getString(R.string.environment));
            ssb.append(getScore(mStoreDetail.scoreEnvironment));
            ssb.setSpan(foregroundColorSpan, 3, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (id == 2) {
            ssb.append(getString(R.string.price));
            ssb.append(getScore(mStoreDetail.scorePrice));
            ssb.setSpan(foregroundColorSpan, 3, 5, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return ssb;
    }
    
    public String getScore(int score) {
        // Maps a numeric score to one of three words: below 50 is low, 50 to 84 is middle, and 85
        // or more is high. For example, 84 gives middle and 85 gives high.
        if (score < 50) {
            return getString(R.string.comment_low);
        } else if (score >= 50 && score < 85) {
            return getString(R.string.comment_middle);
        } else {
            return getString(R.string.comment_high);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches clicks from the views registered in initViewIds. Ids not listed here are
        // ignored.
        switch (v.getId()) {
        case R.id.btn_correct:
            onCorrect();
            break;
        case R.id.image_comment:
            onComment();
            break;
        case R.id.image_favorite:
            toggleFavorite();
            break;
        case R.id.image_share:
            onShare();
            break;
        case R.id.root_website:
            onWebsite();
            break;
        case R.id.root_comment:
            onCommentList();
            break;
        }
    }
    
    private void onCommentList() {
        Intent intent = new Intent(this, CommentListActivity.class);
        intent.putExtra("store_id", mStoreId);
        intent.putExtra("store_name", mStoreDetail.storeName);
        // The comment list screen returns the number of comments added, which onActivityResult
        // adds to the shown total.
        startActivityForResult(intent, 1000);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Adds the number of comments the list screen reports, rather than reloading, so the count
        // shown is a local running total. A screen made anew meanwhile (the phone turned) is still
        // loading the detail, whose count already holds them.
        if (resultCode == RESULT_OK && mStoreDetail != null) {
            int count = data.getIntExtra("PARAM_COMMENT_COUNT", 0);
            mStoreDetail.commentCount += count;
            mCommentCountText.setText(String.format("共%d条", mStoreDetail.commentCount));
        }
    }
    
    private void onWebsite() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The website string is passed through Utils.getWebsiteUri before being opened with
        // ACTION_VIEW.
        intent.setData(Utils.getWebsiteUri(mStoreDetail.website));
        startActivity(intent);
    }
    
    private void onShare() {
        // The share text is the store name, a full-width comma, then the description and the phone
        // number joined with no separator.
        StringBuilder sb = new StringBuilder();
        sb.append(mStoreDetail.storeName).append("，");
        sb.append(mStoreDetail.description);
        sb.append(mStoreDetail.phoneNumber);
        // Finds the cached copy of the store image by the same URL that updateUI downloaded, and
        // shares its path with the text.
        File file = FileUtils.getURLCache(StoreDetailActivity.this, "https://www.petstore.example:8080" + mStoreDetail.storeImage);
        Utils.share(getSupportFragmentManager(), sb.toString(), file.getAbsolutePath());
    }
    
    private void onComment() {
        Intent intent = new Intent(this, CommentActivity.class);
        intent.putExtra(CommentActivity.PARAM_ID, mStoreId);
        intent.putExtra(CommentActivity.PARAM_NAME, mStoreDetail.storeName);
        startActivity(intent);
    }

    private void onCorrect() {
        CorrectDialogFragment fr = new CorrectDialogFragment();
        fr.show(getSupportFragmentManager(), CorrectDialogFragment.class.getSimpleName());
    }
    
    /**
     * Sends the quick feedback as "store name:item text", then thanks the user, or says it failed.
     */
    final class FeedbackTask extends LoadingTask<String, HttpResult.StringResult> {
        
        public FeedbackTask(Context context) {
            super(context);
        }

        @Override
        protected HttpResult.StringResult doInBackground(String... params) {
            // Runs off the UI thread and reads mStoreDetail, so the detail must already be loaded.
            return NetworkUtils.feedback(mStoreDetail.storeName + ":" + params[0]);
        }

        @Override
        protected void onPostExecute(HttpResult.StringResult result) {
            super.onPostExecute(result);
            if (HttpResult.isFailed(result)) {
                Toast.makeText(getApplicationContext(), R.string.network_failed, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), "谢谢你的反馈" , Toast.LENGTH_SHORT).show();
            }
        }
    };
    
    private void feedback(String text) {
        // A new task is made for each submission. The chosen item's text becomes params[0].
        FeedbackTask task = new FeedbackTask(this);
        task.execute(text);
    }
    
    private void toggleFavorite() {
        DogDatabaseOpenHeler databaseOpenHeler = new DogDatabaseOpenHeler(this);
        // Checks the same query as onCreate, then flips the state: an existing row is deleted and
        // a missing row is inserted with the name, address and phone.
        SQLiteDatabase db = databaseOpenHeler.getWritableDatabase();
        Cursor cursor = db.query("store_favorite", new String[]{"_id", "store_id"}, 
                "store_id=?", new String[]{String.valueOf(mStoreId)}, null, null, null);
        final boolean favored = cursor.getCount() == 1;
        cursor.close();
        
        if (favored) {
            // The icon is switched before the database write, and the toast reports the new state.
            mFavoriteImage.setImageResource(R.drawable.selector_favorite);
            db.delete("store_favorite", "store_id=?", new String[]{String.valueOf(mStoreId)});
            Toast.makeText(this, "取消收藏", Toast.LENGTH_SHORT).show();
        } else {
            mFavoriteImage.setImageResource(R.drawable.selector_cancel_favorite);
            ContentValues v = new ContentValues();
            v.put("store_id", mStoreId);
            v.put("store_name", mStoreDetail.storeName);
            v.put("store_address", mStoreDetail.address);
            v.put("store_phone", mStoreDetail.phoneNumber);
            db.insert("store_favorite", null, v);
            Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();
        }
        db.close();
    }
    
    public static final class CorrectDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
            // The first three items are sent as quick feedback. The fourth item (index 3) opens
            // CorrectActivity instead.
            String[] items = new String[]{"电话错误", "地理位置错误", "商家已关闭", "其他"};
            dialogBuilder.setItems(items, this);
            return dialogBuilder.create();
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            StoreDetailActivity act = ((StoreDetailActivity) getActivity());
            if (which != 3) {
                // The text sent is the label of the tapped item, read back from the dialog's list.
                act.feedback(((AlertDialog) dialog).getListView().getItemAtPosition(which).toString());
            } else {
                Intent intent = new Intent(act, CorrectActivity.class);
                intent.putExtra("PARAM_STORE_NAME", act.mStoreDetail.storeName);
                startActivity(intent);
            }
        }
    }
    
    private class LoadStoreDetailTask extends LoadingTask<Void, HttpResult.StoreDetailResult> {

        public LoadStoreDetailTask(Context context) {
            super(context);
        }

        @Override
        protected HttpResult.StoreDetailResult doInBackground(Void... params) {
            // A failed result is turned into null here, so onPostExecute has a single case to
            // check.
            HttpResult.StoreDetailResult result = NetworkUtils.getStoreDetail(mStoreId, getLatitude(), getLongitude());
            if (!HttpResult.isFailed(result)) {
                return result;
            }
            return null;
        }
        
        @Override
        protected void onPostExecute(HttpResult.StoreDetailResult result) {
            super.onPostExecute(result);
            // A failed load shows a toast and closes the screen. A successful one stores the
            // detail and draws it.
            if (result == null) {
                Toast.makeText(StoreDetailActivity.this, R.string.network_failed, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                mStoreDetail = result.data.store;
                updateUI();
            }
        }
    }

}
