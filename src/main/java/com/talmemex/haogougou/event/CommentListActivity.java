/*
 * Lists a store's comments, lets the user add one through CommentActivity or delete their own with
 * a long press, and returns a running comment count to the caller. onCreate reads the store_id and
 * store_name extras, binds CommentAdapter to mEntities and starts LoadCommentTask, which replaces
 * the list with one page from the server. A comment posted successfully and a delete that has
 * finished both trigger a reload. mTotalCommentCount starts at 0 and changes only by +1 for each
 * posted comment and −1 for each confirmed delete. Back and the back button both send it as
 * PARAM_COMMENT_COUNT.
 */
package com.talmemex.haogougou.event;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmemex.haogougou.R;
import com.talmemex.haogougou.base.BaseActivity;
import com.talmemex.haogougou.network.NetworkUtils;
import com.talmemex.haogougou.network.data.HttpResult;
import com.talmemex.haogougou.network.data.StoreCommentListEntity;
import com.talmemex.haogougou.utils.ImageDownloader;
import com.talmemex.haogougou.utils.LoadingTask;
import com.talmemex.haogougou.utils.Utils;
import com.google.api.client.util.Lists;

import java.util.List;

public class CommentListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener {

    public static final String PARAM_COMMENT_COUNT = "PARAM_COMMENT_COUNT";
    /**
     * Each load asks for at most this many comments. mPage is never changed in this class, so only
     * page 1 is ever shown.
     */
    static final int PAGE_SIZE = 50;
    ListView mListView;
    int mPage = 1;

    long mStoreId;
    String mStoreName;

    List<StoreCommentListEntity.StoreCommentEntity> mEntities;
    CommentAdapter mCommentAdapter;
    ImageDownloader mImageDownloader;

    /**
     * This is never set from the loaded list, so it holds the net change since the screen opened.
     * Example: two comments added and one deleted return 1.
     */
    int mTotalCommentCount;

    @Override
    protected void onCreate(Bundle savedBundleInstance) {
        super.onCreate(savedBundleInstance);
        setContentView(R.layout.activity_comment_list);
        mListView = (ListView) findViewById(R.id.list);
        // These extra keys are plain literals and differ from CommentActivity's PARAM constants.
        mStoreId = getIntent().getLongExtra("store_id", 0);
        mStoreName = getIntent().getStringExtra("store_name");

        mEntities = Lists.newArrayList();
        mImageDownloader = new ImageDownloader();
        mCommentAdapter = new CommentAdapter();
        mListView.setAdapter(mCommentAdapter);
        mListView.setOnItemLongClickListener(this);

        LoadCommentTask task = new LoadCommentTask(this);
        task.execute();

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_comment).setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // super is not called here. returnResult sets the result and finishes itself, so the count
        // reaches the caller on a hardware back press too.
        returnResult();
    }

    private void returnResult() {
        Intent data = new Intent();
        data.putExtra(PARAM_COMMENT_COUNT, mTotalCommentCount);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                returnResult();
                break;
            case R.id.btn_comment:
                Intent i = new Intent(this, CommentActivity.class);
                i.putExtra(CommentActivity.PARAM_ID, mStoreId);
                i.putExtra(CommentActivity.PARAM_NAME, mStoreName);
                // The request code 1000 is never checked; onActivityResult reacts to any
                // RESULT_OK.
                startActivityForResult(i, 1000);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            LoadCommentTask task = new LoadCommentTask(this);
            task.execute();
            // CommentActivity returns RESULT_OK only after the server reports success, so the
            // counter goes up once per accepted comment.
            mTotalCommentCount ++;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        boolean consumed = false;

        // The header count is subtracted so the list position maps to an index in mEntities. With
        // no headers, the position is used as it is.
        StoreCommentListEntity.StoreCommentEntity entity = mEntities.get(position - mListView.getHeaderViewsCount());
        // Only comments whose userUUID matches this device's UUID offer deletion. Other comments
        // return false, so the long press is not consumed.
        if (entity.userUUID.equals(NetworkUtils.getUUID())) {
            DeleteDialog dialog = new DeleteDialog();
            dialog.commentId = entity.commentId;
            dialog.show(getSupportFragmentManager(), null);
            consumed = true;
        }

        return consumed;
    }

    final void startDeleteTask(long id) {
        // The counter is lowered as soon as the delete starts, before the server answers.
        mTotalCommentCount --;
        DeleteTask task = new DeleteTask(this);
        task.execute(id);
    }

    class DeleteTask extends LoadingTask<Long, HttpResult.StringResult> {

        public DeleteTask(Context context) {
            super(context);
        }

        @Override
        protected HttpResult.StringResult doInBackground(Long... params) {
            // params[0] is the comment id passed in by startDeleteTask.
            return NetworkUtils.removeStoreComment(params[0]);
        }

        @Override
        protected void onPostExecute(HttpResult.StringResult stringResult) {
            super.onPostExecute(stringResult);
            // The list is reloaded whatever the delete result is; there is no separate message for
            // a failed delete.
            LoadCommentTask task = new LoadCommentTask(CommentListActivity.this);
            task.execute();
        }
    }

    /**
     * The class is public and static so the fragment manager can recreate it without the activity
     * instance.
     */
    public static class DeleteDialog extends DialogFragment {

        /**
         * commentId is a plain field, not a fragment argument, so it is kept in the saved state
         * for a dialog that the system recreates.
         */
        public long commentId;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (savedInstanceState != null) {
                commentId = savedInstanceState.getLong("comment_id");
            }
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putLong("comment_id", commentId);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("删除评论");
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    ((CommentListActivity) getActivity()).startDeleteTask(commentId);
                }
            });
            builder.setNegativeButton("取消", null);

            return builder.create();
        }
    }

    final class LoadCommentTask extends LoadingTask<Void, HttpResult.StoreCommentResult> {

        public LoadCommentTask(Context context) {
            super(context);
        }

        @Override
        protected HttpResult.StoreCommentResult doInBackground(Void... params) {
            return NetworkUtils.getStoreCommentList(mStoreId, mPage, PAGE_SIZE);
        }

        @Override
        protected void onPostExecute(HttpResult.StoreCommentResult result) {
            super.onPostExecute(result);
            // A failed load closes the screen without calling returnResult. That also applies to
            // reloads after a comment or a delete, and in that case the caller gets
            // RESULT_CANCELED and no count.
            if (HttpResult.isFailed(result)) {
                Toast.makeText(getApplicationContext(), R.string.network_failed, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                // The list is cleared and refilled, so a reload replaces the rows instead of
                // appending to them.
                mEntities.clear();
                mEntities.addAll(result.data.stores.items);
                mCommentAdapter.notifyDataSetChanged();
            }
        }
    }

    final class CommentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mEntities.size();
        }

        @Override
        public Object getItem(int i) {
            // Rows are read directly from mEntities by position, so getItem and getItemId are not
            // used.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            // Rows are recycled, which is why every view below is set again on each call.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.list_item_work_comment, viewGroup, false);
            }

            StoreCommentListEntity.StoreCommentEntity entity = mEntities.get(i);
            ImageView image = (ImageView) convertView.findViewById(R.id.image_portrait);
            TextView textName = (TextView) convertView.findViewById(R.id.text_name);
            TextView textContent = (TextView) convertView.findViewById(R.id.text_content);
            TextView textTime = (TextView) convertView.findViewById(R.id.text_time);

            if (!TextUtils.isEmpty(entity.userImage)) {
                mImageDownloader.downloadWithCircle("https://www.dogapp.example:8080" + entity.userImage, image);
            } else {
                // no portrait: a recycled row must not keep the one it showed before
                image.setImageDrawable(null);
            }

            if (TextUtils.isEmpty(entity.userName)) {
                textName.setText("匿名");

            } else {
                textName.setText(entity.userName);
            }

            textContent.setText(entity.comment);
            // A time made only of digits is parsed as a number and passed to getInterval. Any
            // other text goes to getTimeInterval.
            if (TextUtils.isDigitsOnly(entity.time)) {
                textTime.setText(Utils.getInterval(Long.parseLong(entity.time)));
            } else {
                textTime.setText(Utils.getTimeInterval(entity.time));
            }

            return convertView;
        }
    }

}
