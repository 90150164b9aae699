/*
 * Lets the user publish a picture, received as the "data" bitmap extra, with a description and
 * optionally a theme topic. When the intent gives no topic name, the theme checkbox is shown.
 * Checking it loads the theme list with LoadThemeTask, which is skipped once mThemes is set and
 * kept across recreation by onSaveInstanceState, and then opens ThemeDialog. A pick in the dialog
 * calls chooseIndex, which updates mTopicId, mTopicName and the checkbox label. The OK button runs
 * CreateWorkTask, which writes the bitmap to a JPEG cache file and uploads it with the
 * description. On success the activity finishes with RESULT_OK.
 */
package com.talmemex.haogougou.fasion;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.talmemex.haogougou.R;
import com.talmemex.haogougou.base.BaseActivity;
import com.talmemex.haogougou.network.NetworkUtils;
import com.talmemex.haogougou.network.data.HttpResult;
import com.talmemex.haogougou.utils.DogEventUtils;
import com.talmemex.haogougou.utils.FileUtils;
import com.talmemex.haogougou.utils.L;
import com.talmemex.haogougou.utils.LoadingTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CreateWorkActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Intent extra for a preset topic id; a missing value reads as -1, and only a positive id
     * starts the checkbox checked.
     */
    public static final String PARAM_TOPIC_ID = "PARAM_TOPIC_ID";
    public static final String PARAM_TOPIC_NAME = "PARAM_TOPIC_NAME";


    /**
     * Static, so it reaches the activity's state by casting getActivity(); showDialog opens it
     * only once mThemes has been loaded or restored.
     */
    public static class ThemeDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("选择主题活动");
            L.d("count:" + ((CreateWorkActivity) getActivity()).mThemes.length);
            // The picked position indexes both mThemes and mThemeIds, because LoadThemeTask fills
            // them in the same loop.
            builder.setItems(((CreateWorkActivity) getActivity()).mThemes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((CreateWorkActivity) getActivity()).chooseIndex(which);
                }
            });
            return builder.create();
        }

    }
    ;


    /**
     * Its result is 0 on success; any other value is shown as a network failure.
     */
    final class CreateWorkTask extends LoadingTask<Void, Integer> {

        public CreateWorkTask(Context context) {
            super(context);
        }

        @Override
        protected Integer doInBackground(Void... args) {
            // A fixed file name, so each submission overwrites the previous cache file.
            File cacheFile = new File(FileUtils.getExternCacheDirectory(getApplicationContext()), "work_cache.jpeg");
            try {
                FileOutputStream out = new FileOutputStream(cacheFile);
                mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
                // The checkbox state is read here, at upload time: unchecked sends topic 0
                // whatever mTopicId holds.
                return NetworkUtils.createWork(mThemeCheck.isChecked() ? mTopicId : 0, mEdit.getText().toString(), cacheFile);
            } catch (IOException e) {
                e.printStackTrace();
                // -1 marks a cache-file write failure. onPostExecute treats any nonzero value, this
                // or a server error code, as failure.
                return -1;
            }
        }


        @Override
        protected void onPostExecute(Integer error) {
            super.onPostExecute(error);
            if (0 != error) {
                Toast.makeText(getApplicationContext(), R.string.network_failed, Toast.LENGTH_SHORT).show();
            } else {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    final class LoadThemeTask extends LoadingTask<Void, HttpResult.FasionThemeListResult> {

        public LoadThemeTask(Context context) {
            super(context);
        }

        @Override
        protected HttpResult.FasionThemeListResult doInBackground(Void... args) {
            return NetworkUtils.getFasionThemeList(1, 50);
        }


        @Override
        protected void onPostExecute(HttpResult.FasionThemeListResult result) {
            super.onPostExecute(result);
            if (HttpResult.isFailed(result)) {
                Toast.makeText(getApplicationContext(), R.string.network_failed, Toast.LENGTH_SHORT).show();
            } else {
                // Parallel arrays: index i holds the name and id of the same theme.
                mThemes = new String[result.data.mFasionThemeList.size()];
                mThemeIds = new long[result.data.mFasionThemeList.size()];
                for (int i = 0; i < result.data.mFasionThemeList.size(); ++i) {
                    mThemes[i] = result.data.mFasionThemeList.get(i).topicName;
                    mThemeIds[i] = result.data.mFasionThemeList.get(i).topicId;
                }
                // The load is only started from onCheckedChanged, so the dialog the user asked for
                // opens as soon as themes arrive.
                showDialog();
            }
        }

    }

    Bitmap mBitmap;
    EditText mEdit;
    CheckBox mThemeCheck;
    long mTopicId;
    String mTopicName;
    String[] mThemes;
    long[] mThemeIds;

    int mIndex;

    /**
     * True only when the intent gave no topic name; it gates onCheckedChanged.
     */
    boolean mNeedsShowDialog = false;

    @Override
    protected void onCreate(Bundle savedBundleInstance) {
        super.onCreate(savedBundleInstance);
        DogEventUtils.onEvent(this,"CREATE_WORK_ANDROID");
        if (savedBundleInstance != null) {
            // A theme dialog restored with the recreated activity reads the themes loaded before.
            mThemes = savedBundleInstance.getStringArray("themes");
            mThemeIds = savedBundleInstance.getLongArray("theme_ids");
        }

        setContentView(R.layout.activity_create_work);
        L.d("create work start!");

        Bitmap bmp = getIntent().getParcelableExtra("data");
        mTopicId = getIntent().getLongExtra(PARAM_TOPIC_ID, -1);
        mTopicName = getIntent().getStringExtra(PARAM_TOPIC_NAME);

        Log.d("HttpTransport", "topicId"+mTopicId+" "+mTopicName);

        mBitmap = bmp;
        ImageView iv = (ImageView) findViewById(R.id.image_work);
        mEdit = (EditText) findViewById(R.id.edit_description);
        iv.setImageBitmap(bmp);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        mThemeCheck = (CheckBox) findViewById(R.id.check_theme);
        mThemeCheck.setText(getCheckText());
        mThemeCheck.setOnCheckedChangeListener(this);
        // The listener is already attached, but mNeedsShowDialog is still false at this point, so
        // checking the box here loads no themes and opens no dialog.
        if (mTopicId > 0) {
            mThemeCheck.setChecked(true);
        } else {
            mThemeCheck.setChecked(false);
        }
        // Without a preset name, the user picks a theme through the visible checkbox; with one,
        // the box is hidden and its checked state, taken from the topic id, decides whether the
        // topic is sent.
        if (TextUtils.isEmpty(mTopicName)) {
            mNeedsShowDialog = true;
            mThemeCheck.setVisibility(View.VISIBLE);
        } else {
            mThemeCheck.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArray("themes", mThemes);
        outState.putLongArray("theme_ids", mThemeIds);
    }

    /**
     * For example, a topic name X gives the label 参与主题活动（X）; with no name, the bare label is used.
     */
    String getCheckText() {
        return !TextUtils.isEmpty(mTopicName) ? String.format("参与主题活动（%s）", mTopicName) : "参与主题活动";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the bitmap received through the intent once the screen is gone.
        if(mBitmap != null) {
            mBitmap.recycle();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_ok: {
                // The task reads the description and checkbox when it runs, not when it is
                // created.
                new CreateWorkTask(this).execute();
                break;
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking does nothing here; CreateWorkTask then sends topic 0 on its own.
        if (isChecked && mNeedsShowDialog) {
            if (mThemes == null) {
                new LoadThemeTask(this).execute();
            } else {
                showDialog();
            }
        }
    }

    private void showDialog() {
        // Recreated with the dialog open, the checked box comes back too: the dialog is shown once.
        if (getSupportFragmentManager().findFragmentByTag(ThemeDialog.class.getSimpleName()) != null) {
            return;
        }
        ThemeDialog dialog = new ThemeDialog();
        dialog.show(getSupportFragmentManager(), ThemeDialog.class.getSimpleName());
    }

    /**
     * Called from ThemeDialog with a position that is valid in both parallel arrays.
     */
    final void chooseIndex(int index) {
        mTopicId = mThemeIds[index];
        mTopicName = mThemes[index];
        mThemeCheck.setText(getCheckText());
    }
}
