/*
 * Lets the user rate a store on three seek bars, add a text comment and post both in the
 * background, closing with RESULT_OK once the server accepts it. onCreate reads the store id and
 * name from the intent extras and points all three bars at one shared listener and both buttons at
 * onClick. While a bar is dragged, that listener shows a value label stored as the second child of
 * the bar's parent and moves it along. CommentTask reads the bars and the text field when it runs
 * and reports the outcome in a toast.
 */
package com.talmemex.haogougou.event;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talmemex.haogougou.R;
import com.talmemex.haogougou.base.BaseActivity;
import com.talmemex.haogougou.network.NetworkUtils;
import com.talmemex.haogougou.network.data.HttpResult;
import com.talmemex.haogougou.utils.LoadingTask;
import com.talmemex.haogougou.utils.Utils;

public class CommentActivity extends BaseActivity implements  View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    public static final String PARAM_ID = "PARAM_ID";
    public static final String PARAM_NAME = "PARAM_NAME";

    long mStoreId;
    String mStoreName;

    SeekBar mSeekService;
    SeekBar mSeekEnv;
    SeekBar mSeekPrice;
    EditText mComment;

    @Override
    protected void onCreate(Bundle savedBundleInstance) {
        super.onCreate(savedBundleInstance);
        setContentView(R.layout.activity_comment);

        // A missing id extra gives 0, and that 0 is still sent as the store id on submit.
        mStoreId = getIntent().getLongExtra(PARAM_ID, 0);
        mStoreName = getIntent().getStringExtra(PARAM_NAME);

        mSeekService = (SeekBar) findViewById(R.id.seek_bar_service);
        mSeekService.setOnSeekBarChangeListener(this);

        mSeekEnv = (SeekBar) findViewById(R.id.seek_bar_env);

        mSeekPrice = (SeekBar) findViewById(R.id.seek_bar_price);

        mComment = (EditText) findViewById(R.id.text_comment);

        TextView storeName = (TextView) findViewById(R.id.text_store_name);
        storeName.setText(mStoreName);

        mSeekEnv.setOnSeekBarChangeListener(this);
        mSeekPrice.setOnSeekBarChangeListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);

        findViewById(R.id.btn_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // Every tap on submit starts a new CommentTask, and nothing here stops a second
                // one while the first is still running.
                CommentTask task = new CommentTask(this);
                task.execute();
                break;
            case R.id.btn_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // This depends on the layout: the bar's parent must hold the label root at index 1, and
        // that root must contain text_seek.
        ViewGroup viewGroup = (ViewGroup) seekBar.getParent();
        View textRoot = viewGroup.getChildAt(1);
        TextView seekValue = (TextView) textRoot.findViewById(R.id.text_seek);
        seekValue.setText(String.valueOf(progress));
        // Example: a 400 px bar at density 2 gives paddingLeft 100 and width 300; progress 40 then
        // gives scrollTo(-120, 0), which shifts the label 120 px to the right. The division by 100
        // treats progress as a percentage of the usable width.
        int paddingLeft = Utils.getPixelFromDp(this, 50);
        int width = seekBar.getWidth() - paddingLeft;
        // move the value label along with the thumb
        textRoot.scrollTo(-width *progress/100, 0);
        textRoot.invalidate();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        ViewGroup viewGroup = (ViewGroup) seekBar.getParent();
        // The label is shown only while a drag is in progress and hidden again on release, though
        // onProgressChanged keeps its text current either way.
        viewGroup.getChildAt(1).setVisibility(View.VISIBLE);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        ViewGroup viewGroup = (ViewGroup) seekBar.getParent();
        viewGroup.getChildAt(1).setVisibility(View.INVISIBLE);
    }

    class CommentTask extends LoadingTask<Void, HttpResult.StringResult> {

        public CommentTask(Context context) {
            super(context);
        }

        @Override
        protected HttpResult.StringResult doInBackground(Void... params) {
            // The three scores and the text are read when the task runs, not when it is created.
            return NetworkUtils.commentResult(mStoreId, mSeekService.getProgress(),
                    mSeekEnv.getProgress(), mSeekPrice.getProgress(), mComment.getEditableText().toString());
        }

        @Override
        protected void onPostExecute(HttpResult.StringResult result) {
            super.onPostExecute(result);
            if (HttpResult.isFailed(result)) {
                Toast.makeText(getApplicationContext(), R.string.network_failed, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), "评论成功", Toast.LENGTH_SHORT).show();
                // The result is set before finish so the caller's onActivityResult receives
                // RESULT_OK. A failed post sets no result.
                setResult(RESULT_OK);
                finish();
            }
        }
    }
}
