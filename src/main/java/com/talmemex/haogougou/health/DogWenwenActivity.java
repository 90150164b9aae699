/*
 * Shows a paged list of the user's dog questions with their answers, lets the user post a new
 * question with an optional photo, and enlarges a question's picture in place. onCreate loads page
 * 1 in the background. A pull-up on the list raises mPage and loads the next page on the list's
 * own thread. Both paths end in LoadQuestionsTask.onPostExecute, which clears mQuestions for page
 * 1 and appends for later pages. A photo picked through ChoosePicDialog returns through
 * onActivityResult and is saved to mFile, which CreateQuestionTask sends with the text; a
 * successful post reloads from page 1, while any failed load or post closes the screen.
 */
package com.talmemex.haogougou.health;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmemex.haogougou.R;
import com.talmemex.haogougou.base.BaseActivity;
import com.talmemex.haogougou.dialogs.ChoosePicDialog;
import com.talmemex.haogougou.dialogs.ChoosePicUtils;
import com.talmemex.haogougou.network.NetworkUtils;
import com.talmemex.haogougou.network.data.HttpResult;
import com.talmemex.haogougou.network.data.WenwenListEntity;
import com.talmemex.haogougou.utils.FileUtils;
import com.talmemex.haogougou.utils.ImageDownloader;
import com.talmemex.haogougou.utils.LoadingTask;
import com.talmemex.haogougou.utils.Utils;
import com.talmemex.haogougou.widgets.PullToRefreshListView;
import com.ixtetra.widget.RefreshableListView;
import com.google.api.client.util.Lists;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

public class DogWenwenActivity extends BaseActivity implements View.OnClickListener {
    EditText mEdit;
    QuestionAdapter mQuestionAdapter;
    /**
     * Backs QuestionAdapter row for row. It is only cleared when page 1 arrives; every other page
     * is appended to it.
     */
    public List<WenwenListEntity.WenwenEntity> mQuestions;
    static final int PAGE_SIZE = 10;
    /**
     * A 1-based page number that LoadQuestionsTask reads when it runs, so it must be set before a
     * task starts.
     */
    int mPage = 1;
    ImageDownloader mDownloader;
    /**
     * The saved photo to attach to the next post, or null when there is none.
     */
    File mFile;
    @Override
    protected void onCreate(Bundle savedBundleInstance) {
        super.onCreate(savedBundleInstance);
        setContentView(R.layout.activity_dog_wenwen);
        mQuestions = Lists.newArrayList();

        ListView list = (ListView) findViewById(R.id.list);
        ((PullToRefreshListView) list).setOnPullUpUpdateTask(new RefreshableListView.OnPullUpUpdateTask() {
            @Override
            public void onUpdateStart() {

            }

            @Override
            public void updateBackground() {
                // The page is raised before the load and never taken back, because a failed load
                // closes the screen.
                ++mPage;
                // Run on this thread, the list's own, so the list waits until the page is in.
                LoadQuestionsTask f = new LoadQuestionsTask(DogWenwenActivity.this);
                f.run();
            }

            @Override
            public void updateUI() {

            }
        });
        mQuestionAdapter = new QuestionAdapter();
        list.setAdapter(mQuestionAdapter);

        // The first page loads asynchronously through execute, unlike the pull-up path.
        LoadQuestionsTask f = new LoadQuestionsTask(DogWenwenActivity.this);
        f.execute();

        findViewById(R.id.btn_post).setOnClickListener(this);
        findViewById(R.id.btn_camera).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        mEdit = (EditText) findViewById(R.id.edit);
    }

    private void showBigPicture(String path) {
        ImageView img = (ImageView) findViewById(R.id.image_big);
        // mDownloader is created in the QuestionAdapter constructor, so this needs the adapter built
        // in onCreate first.
        mDownloader.download(path, img);
        // Grows the picture from nothing to full size around its own centre over 350 ms.
        ScaleAnimation s = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        s.setDuration(350);
        img.setAnimation(s);
        img.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        ImageView img = (ImageView) findViewById(R.id.image_big);
        // Back first shrinks away an enlarged picture; only when none is showing does it leave the
        // screen.
        if (img.getVisibility() == View.VISIBLE) {
            ScaleAnimation s = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            s.setDuration(350);
            img.setAnimation(s);
            img.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_camera:
                ChoosePicDialog d = new ChoosePicDialog();
                d.show(getSupportFragmentManager(), ChoosePicDialog.class.getSimpleName());
                break;
            case R.id.btn_post:
                onPost();
                break;
        }
    }

    private void onPost() {
        // Trimming makes whitespace-only input count as empty, so "   " only raises a toast and
        // sends nothing.
        if (TextUtils.isEmpty(mEdit.getText().toString().trim())) {
            Toast.makeText(getApplicationContext(), "请输入问题", Toast.LENGTH_SHORT).show();
        } else {
            CreateQuestionTask c = new CreateQuestionTask(this);
            c.execute();
        }
    }
    /**
     * Builds the question rows and creates the shared image downloader that showBigPicture also
     * uses.
     */
    final class QuestionAdapter extends BaseAdapter {
        QuestionAdapter() {
            mDownloader = new ImageDownloader();
        }
        @Override
        public int getCount() {
            return mQuestions.size();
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
            // Rows are recycled, so every call sets each view's text, visibility and listener to
            // keep old rows from showing stale data.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.list_item_diary, parent, false);
            }
            TextView q = (TextView) convertView.findViewById(R.id.text_q);
            TextView text_status = (TextView) convertView.findViewById(R.id.text_status);
            final ImageView img_pic = (ImageView) convertView.findViewById(R.id.image_pic);
            TextView text_time = (TextView) convertView.findViewById(R.id.text_time);
            // position is used directly as an index, so mQuestions must only change on the UI
            // thread just before notifyDataSetChanged.
            final WenwenListEntity.WenwenEntity entity = mQuestions.get(position);
            q.setText("Q:" + entity.question);
            text_status.setText(entity.tag ? "已回复" : "等待回答");
            if(TextUtils.isEmpty(entity.pic)){
                img_pic.setVisibility(View.GONE);
            }else{
                // pic holds a path that is appended to a fixed server base; the enlarged view
                // loads the same full address.
                mDownloader.download("https://www.petanswers.example:8080" + entity.pic, img_pic);
                img_pic.setVisibility(View.VISIBLE);
                img_pic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showBigPicture("https://www.petanswers.example:8080" + entity.pic);
                    }
                });
            }
            // The time is shown as an interval from created_time, computed by
            // Utils.getTimeInterval.
            text_time.setText(Utils.getTimeInterval(entity.created_time));

            View root = convertView.findViewById(R.id.root_answer);
            // tag marks a question that has been answered; only then is the answer block shown and
            // filled.
            if (entity.tag) {
                root.setVisibility(View.VISIBLE);
                TextView answer = (TextView) root.findViewById(R.id.answer);
                answer.setText(entity.answer);
            } else {
                root.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
    class LoadQuestionsTask extends LoadingTask<Void, HttpResult.WenwenListEntityResult> {

        public LoadQuestionsTask(Context context) {
            super(context);
        }

        @Override
        protected HttpResult.WenwenListEntityResult doInBackground(Void... params) {
            // Uses mPage as it stands when the task runs, so the page must be set before the task
            // starts.
            return NetworkUtils.getDogDiaries(mPage, PAGE_SIZE);
        }

        @Override
        protected void onPostExecute(HttpResult.WenwenListEntityResult entity) {
            super.onPostExecute(entity);
            // Any failed load shows a toast and closes the screen, even on a later page.
            if (HttpResult.isFailed(entity)) {
                Toast.makeText(getApplicationContext(), R.string.network_failed, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                // Page 1 replaces the list and later pages append to it; after pulling up to page
                // 3, for example, the list holds up to 30 questions.
                if (mPage == 1) {
                    mQuestions.clear();
                }
                mQuestions.addAll(entity.data.mDiaryEntities);
                mQuestionAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onActivityResult(int req, int res, Intent data) {

        // Only successful results are handled; a cancelled pick leaves mFile unchanged.
        if (res == RESULT_OK) {
            switch (req) {
                // Request 0 leads on to the crop step through ChoosePicUtils, while requests 1 and
                // 2 return the bitmap in the "data" extra.
                case 0:
                    ChoosePicUtils.doCropPhoto(this);
                    break;
                case 1:
                case 2:
                    Bitmap photo = data.getParcelableExtra("data");
                    // Each chosen photo gets a fresh random file name. mFile holds only the latest
                    // one until it is posted; one that could not be written is not posted.
                    mFile = new File(FileUtils.getExternPictureDirectory(this), UUID.randomUUID()
                            .toString());
                    try (FileOutputStream out = new FileOutputStream(mFile)) {
                        // Saved as JPEG at quality 100.
                        photo.compress(Bitmap.CompressFormat.JPEG,
                                100, out);
                    } catch (IOException e) {
                        e.printStackTrace();
                        mFile = null;
                    }
                    break;
            }
        }
    }
    class CreateQuestionTask extends LoadingTask<Void, Integer> {

        public CreateQuestionTask(Context context) {
            super(context);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Sends the untrimmed text; mFile is null when no photo was chosen or its write
            // failed.
            return NetworkUtils.createQuestion(mEdit.getText().toString(), mFile);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Any nonzero result counts as failure and closes the screen.
            if (result != 0) {
                Toast.makeText(getApplicationContext(), R.string.network_failed, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                // Clears the text and photo so the next post starts empty.
                mEdit.setText("");
                mFile = null;
                // Reloads from page 1, which replaces the list.
                mPage = 1;
                // The reload reuses the context this task holds.
                LoadQuestionsTask t = new LoadQuestionsTask(mContext.get());
                t.execute();
            }
        }
    }
}
