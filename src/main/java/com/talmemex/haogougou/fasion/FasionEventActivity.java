/*
 * Shows one posted work by its id: a header with the poster's portrait, name, relative post time,
 * topic title, picture, description and like count, above a list of its comments. On start one
 * background task fetches the first page of comments and then the work detail; the header is
 * filled and the fetched comments appended only when the detail succeeds. Like, comment and delete
 * each run their own task against the same mWorkId. On success they update local state (mIsLike,
 * mLikeCount, mEntities) in place instead of reloading. Pictures are fetched by mImageDownloader
 * from the server host joined with relative paths taken from the responses.
 */
package com.talmemex.haogougou.fasion;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmemex.haogougou.R;
import com.talmemex.haogougou.base.BaseActivity;
import com.talmemex.haogougou.network.NetworkUtils;
import com.talmemex.haogougou.network.data.HttpResult;
import com.talmemex.haogougou.network.data.WorkCommentListEntity;
import com.talmemex.haogougou.network.data.WorkCommentListEntity.WorkCommentEntity;
import com.talmemex.haogougou.network.data.WorkDetailEntity;
import com.talmemex.haogougou.utils.CircleBitmapMaker;
import com.talmemex.haogougou.utils.FileUtils;
import com.talmemex.haogougou.utils.ImageDownloader;
import com.talmemex.haogougou.utils.LoadingTask;
import com.talmemex.haogougou.utils.Utils;
import com.google.api.client.util.Lists;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FasionEventActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key carrying the work id as a long; if the extra is missing, mWorkId stays 0.
     */
    public static final String PARAM_WORK_ID = "PARAM_WORK_ID";
    ImageView mPortraitImage;
    TextView mNameText;
    TextView mTimeText;
    TextView mTitleText;
    ImageView mWorkImage;
    TextView mCommentText;
    TextView mLikeCountText;
    View mDeleteButton;
    /**
     * Id of the shown work; every request made from this class sends it.
     */
    private long mWorkId;
    ImageDownloader mImageDownloader;
    /**
     * Poster uuid from the work detail; null until that loads. It is compared with the user's own
     * uuid to decide whether the delete button is shown.
     */
    String mDogUUID;
    /**
     * Only page mPage of PAGE_SIZE comments is ever requested, and nothing here advances mPage, so
     * at most 20 server comments are listed plus those posted in this session.
     */
    private static final int PAGE_SIZE = 20;
    private int mPage = 1;
    /**
     * Backing rows of the comment list, server comments first and then locally posted ones; the
     * adapter reads it directly.
     */
    List<WorkCommentEntity> mEntities;
    WorkCommentAdapter mWorkCommentAdapter;
    EditText mEdit;
    /**
     * Circular placeholder portrait set on every comment row before any real picture.
     */
    Bitmap mPortraitBitmap;
    /**
     * Mirrors the server's like state and count, then is flipped locally after each successful
     * like request.
     */
    private boolean mIsLike;
    /**
     * Relative path of the work picture, kept for sharing.
     */
    String mPicUrl;
    private int mLikeCount;

    @Override
    protected void onCreate(Bundle savedBundleInstance) {
        super.onCreate(savedBundleInstance);
        setContentView(R.layout.activity_fasion_event);

        Intent intent = getIntent();
        mWorkId = intent.getLongExtra(PARAM_WORK_ID, 0);
        mImageDownloader = new ImageDownloader();
        // Started before the views exist; its result handler fills the header views and mEntities,
        // which initListView and initComment create below.
        new LoadDogProfileTask(this).execute();

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);

        initListView();
        initComment();
    }

    private void initListView() {
        ListView list = (ListView)findViewById(R.id.list);
        // Inflated against the list only for its layout params; attachToRoot is false because
        // addHeaderView attaches it.
        View header = getLayoutInflater().inflate(R.layout.layout_fasion_event_header, list, false);
        mPortraitImage = (ImageView)header.findViewById(R.id.image_portrait);
        mPortraitImage.setOnClickListener(this);
        mNameText = (TextView)header.findViewById(R.id.text_name);
        mTimeText = (TextView)header.findViewById(R.id.text_time);
        // The title comes from the activity layout, not from the header.
        mTitleText = (TextView)findViewById(R.id.title);
        mWorkImage = (ImageView)header.findViewById(R.id.image_work);
        mCommentText = (TextView)header.findViewById(R.id.text_comment);
        // The like count text doubles as the like button.
        header.findViewById(R.id.text_like_count).setOnClickListener(this);
        mDeleteButton = header.findViewById(R.id.btn_delete);
        mDeleteButton.setOnClickListener(this);
        mLikeCountText = (TextView)header.findViewById(R.id.text_like_count);
        // The header is not selectable. It is added before initComment calls setAdapter, since
        // older platform versions reject headers added after the adapter.
        list.addHeaderView(header, null, false);
    }

    private void initComment() {
        mEntities = Lists.newArrayList();
        mWorkCommentAdapter = new WorkCommentAdapter();
        ListView list = (ListView)findViewById(R.id.list);
        list.setAdapter(mWorkCommentAdapter);
        findViewById(R.id.btn_comment).setOnClickListener(this);
        mEdit = (EditText)findViewById(R.id.edit_comment);

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dog_portrait_default);
        mPortraitBitmap = CircleBitmapMaker.getCircleBitmap(this, bitmap);
        bitmap.recycle();
    }

    /**
     * Picks the "_a" heart drawable when liked and the plain one otherwise, then shows mLikeCount;
     * call it after any change to either field.
     */
    private void setupLoveImage() {
        if (mIsLike) {
            mLikeCountText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.fasion_love_a), null, null, null);

        } else {
            mLikeCountText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.fasion_love), null, null, null);
        }
        mLikeCountText.setText(String.valueOf(mLikeCount));
    }

        /**
         * Parses a timestamp shaped like yyyy-MM-ddTHH:mm:ss followed by at least one more
         * character, which is matched but ignored, so any zone suffix is dropped and the fields
         * are read as local time. Without a match it returns an empty string.
         */
        String getTimeInterval(String dateTime) {
        Pattern p = Pattern.compile("(\\d{4})-(\\d{2})-(\\d{2})T(\\d{2}):(\\d{2}):(\\d{2}).+");
        Matcher m = p.matcher(dateTime);

        String timeInterval = "";
        if (m.find()) {
            Calendar c = Calendar.getInstance();
            // Month minus one because Calendar months start at 0. Milliseconds keep the current
            // time's value since set leaves them untouched.
            c.set(
            Integer.parseInt(m.group(1)),
            Integer.parseInt(m.group(2)) - 1,
            Integer.parseInt(m.group(3)),
            Integer.parseInt(m.group(4)),
            Integer.parseInt(m.group(5)),
            Integer.parseInt(m.group(6)));
            c.setTimeZone(TimeZone.getDefault());
            timeInterval = Utils.getInterval(c.getTimeInMillis());
        }
        return timeInterval;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back:
            finish();
            break;
        case R.id.btn_share:
            onShare();
            break;
        case R.id.text_like_count:
            onLike();
            break;
        case R.id.btn_comment:
            onComment();
            break;
        case R.id.image_portrait:
            gotoDogProfile();
            break;
        case R.id.btn_delete:
            onDelete();
            break;
        }
    }

    private void onDelete() {
        new DeleteWorkTask(this).execute();
    }

    private void onShare() {
        StringBuilder builder = new StringBuilder();
        // The share text inserts the header's name and topic title, so it only carries them once
        // the detail has loaded.
        builder.append("时尚秀，")
            .append(mNameText.getText())
            .append("参与了")
            .append(mTitleText.getText());
        // Looks up the cache file for the same full URL the work image is downloaded from in
        // LoadDogProfileTask.
        File file = FileUtils.getURLCache(this, "https://www.petshow.example:8080" + mPicUrl);
        Utils.share(getSupportFragmentManager(), builder.toString(), file.getAbsolutePath());
    }

    private void onLike() {
        new LikeTask(this).execute();
    }

    private void onComment() {
        new CommentTask(this).execute();
    }

    class LikeTask extends LoadingTask<Void, HttpResult.StringResult> {

        public LikeTask(Context context) {
            super(context);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected HttpResult.StringResult doInBackground(Void... params) {
            // Sends 0 to remove an existing like and 1 to add one, based on mIsLike at request
            // time.
            int action = mIsLike ? 0 : 1;
            return NetworkUtils.likeWork(mWorkId, action);
        }

        @Override
        protected void onPostExecute(HttpResult.StringResult result) {
            super.onPostExecute(result);
            if (HttpResult.isFailed(result)) {
                Toast.makeText(getApplicationContext(), R.string.network_failed, Toast.LENGTH_SHORT).show();
            } else {
                // Example: liked with count 5 becomes 4 and unliked; unliked with 5 becomes 6 and
                // liked.
                if (mIsLike) {
                    mLikeCount--;
                } else {
                    mLikeCount++;
                }
                mIsLike = !mIsLike;
                setupLoveImage();
            }
        }
    }

    class CommentTask extends LoadingTask<Void, HttpResult.StringResult> {
        // Read when the comment is sent; the user may type on while the request is out.
        final String mText = mEdit.getText().toString();

        public CommentTask(Context context) {
            super(context);
        }

        @Override
        protected HttpResult.StringResult doInBackground(Void... params) {
            // The text is sent as typed, including when it is empty.
            return NetworkUtils.createWorkComment(mWorkId, mText);
        }

        @Override
        protected void onPostExecute(HttpResult.StringResult result) {
            super.onPostExecute(result);
            if (HttpResult.isFailed(result)) {
                Toast.makeText(getApplicationContext(), R.string.network_failed, Toast.LENGTH_SHORT).show();
            } else {
                // The server reply is not used for the new row; it is built locally instead.
                WorkCommentEntity entity = new WorkCommentEntity();
                SharedPreferences sharePreferences = getApplicationContext().getSharedPreferences("good_doggy", MODE_PRIVATE);
                // The poster's name comes from the app's "good_doggy" preferences and is null if
                // never stored.
                entity.dogName = sharePreferences.getString("dog_name", null);
                Calendar calendar = Calendar.getInstance();
                long currentTime = calendar.getTimeInMillis();
                // Stored as epoch millis digits so the adapter's digits-only branch formats it.
                entity.commentTime = String.valueOf(currentTime);
                // The list shows the text sent; what was typed after it stays in the box.
                entity.content = mText;
                String typed = mEdit.getText().toString();
                // Removes only the sent prefix. Example: sent "hi", box now "hi there" leaves "
                // there"; if the box no longer starts with "hi", it is kept whole.
                mEdit.setText(typed.startsWith(mText) ? typed.substring(mText.length()) : typed);
                // Marks the row as the user's own. With no dogPicUrl, the adapter then shows the
                // locally stored portrait.
                entity.uuid = NetworkUtils.getUUID();
                InputMethodManager im = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow(mEdit.getWindowToken(), 0);

                // New comments go to the end, after the loaded server page.
                mEntities.add(entity);
                mWorkCommentAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 跳转到犬只详情
     * */
    private void gotoDogProfile() {
        Intent intent = new Intent(this, ProfileActivity.class);
        // Before the detail loads, mDogUUID is still null and is passed as such.
        intent.putExtra("PARAM_DOG_UUID", mDogUUID);
        startActivity(intent);
    }

    /**
     * 加载犬只信息
     * */
    class LoadDogProfileTask extends LoadingTask<Void, HttpResult.WorkDetailResult> {

        /**
         * Plain helper whose two halves this task calls, so comments load within the same
         * background run.
         */
        LoadCommentsTask mLoadCommentsTask = new LoadCommentsTask();

        public LoadDogProfileTask(Context context) {
            super(context);
        }

        @Override
        protected HttpResult.WorkDetailResult doInBackground(Void... params) {
            // Runs on the background thread: comments first, then the detail, one after the other.
            mLoadCommentsTask.doInBackground();
            return NetworkUtils.getWorkDetail(mWorkId);
        }

        @Override
        protected void onPostExecute(HttpResult.WorkDetailResult result) {
            super.onPostExecute(result);
            if (HttpResult.isFailed(result)) {
                Toast.makeText(getApplicationContext(), R.string.network_failed, Toast.LENGTH_SHORT).show();
                // A failed detail closes the screen, and the comments already fetched are never
                // shown.
                finish();
            } else {
                final WorkDetailEntity entity = result.data;
                mIsLike = entity.isLike;
                mDogUUID = entity.uuid;
                // Only the owner of the work may delete it.
                if (NetworkUtils.getUUID().equals(mDogUUID)) {
                    mDeleteButton.setVisibility(View.VISIBLE);
                }
                mImageDownloader.downloadWithCircle("https://www.petshow.example:8080" + entity.dogPicUrl, mPortraitImage);
                mNameText.setText(entity.dogName.trim());
                mTimeText.setText(getTimeInterval(entity.createdAt));
                mImageDownloader.download("https://www.petshow.example:8080" + entity.workPicUrl, mWorkImage);
                // The relative path is kept for onShare, which adds the host itself.
                mPicUrl = entity.workPicUrl;
                mCommentText.setText(entity.workDescription);
                mTitleText.setText(entity.topicName);
                mLikeCount = entity.likeCount;
                setupLoveImage();
                // Runs on the main thread after the header is filled, appending the comment page
                // fetched earlier.
                mLoadCommentsTask.onPostExecute();
            }
        }
    }

    /**
     * Splits comment loading into a fetch step and an apply step, with the result held in
     * mWorkCommentListResult between them.
     */
    final class LoadCommentsTask {

        HttpResult.WorkCommentListResult mWorkCommentListResult;

        public void doInBackground() {
            mWorkCommentListResult = NetworkUtils.getWorkCommentList(mWorkId, mPage, PAGE_SIZE);
        }

        public void onPostExecute() {
            // A failed fetch leaves the list unchanged and shows no message.
            if (!HttpResult.isFailed(mWorkCommentListResult)) {
                WorkCommentListEntity commentListEntity = mWorkCommentListResult.data;
                mEntities.addAll(commentListEntity.items);
                mWorkCommentAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Lists mEntities in order; rows are built and bound entirely in getView.
     */
    final class WorkCommentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mEntities.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, so every field below is rebound each time.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.list_item_work_comment, parent, false);
            }
            WorkCommentEntity entity = mEntities.get(position);
            ImageView imageView = (ImageView)convertView.findViewById(R.id.image_portrait);
            TextView nameText = (TextView)convertView.findViewById(R.id.text_name);
            TextView commentText = (TextView)convertView.findViewById(R.id.text_content);
            TextView timeText = (TextView) convertView.findViewById(R.id.text_time);
            // The placeholder is set first so a recycled row does not keep the previous row's
            // portrait.
            imageView.setImageBitmap(mPortraitBitmap);
            if (!TextUtils.isEmpty(entity.dogPicUrl)) {
                mImageDownloader.downloadWithCircle("https://www.petshow.example:8080" + entity.dogPicUrl, imageView);
            } else {
                // own comment without a server picture: use the locally stored portrait
                if (NetworkUtils.getUUID().equals(entity.uuid)) {
                    // Decoded again on every bind. If the file is missing or undecodable, the
                    // placeholder stays.
                    Bitmap bitmap = BitmapFactory.decodeFile(FileUtils.getPortraitFile(getApplicationContext()).getAbsolutePath());
                    if (bitmap != null) {
                        Bitmap face = CircleBitmapMaker.getCircleBitmap(getApplicationContext(), bitmap);
                        imageView.setImageBitmap(face);
                        bitmap.recycle();
                    }
                }
            }
            nameText.setText(entity.dogName);
            commentText.setText(entity.content);
            // Locally posted comments hold epoch millis digits; server comments hold a timestamp
            // string handled by Utils.getTimeInterval.
            if (TextUtils.isDigitsOnly(entity.commentTime)) {
                timeText.setText(Utils.getInterval(Long.parseLong(entity.commentTime)));
            } else {
                timeText.setText(Utils.getTimeInterval(entity.commentTime));
            }
            return convertView;
        }

    }

    final class DeleteWorkTask extends LoadingTask<Void, HttpResult.StringResult> {

        public DeleteWorkTask(Context context) {
            super(context);
        }

        @Override
        protected HttpResult.StringResult doInBackground(Void... params) {
            return NetworkUtils.deleteWork(mWorkId);
        }

        @Override
        protected void onPostExecute(HttpResult.StringResult result) {
            super.onPostExecute(result);
            if (HttpResult.isFailed(result)) {
                Toast.makeText(getApplicationContext(), R.string.network_failed, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
                // RESULT_OK lets the caller tell that the work was deleted before this screen
                // closes.
                setResult(RESULT_OK);
                finish();
            }
        }
    }
}
