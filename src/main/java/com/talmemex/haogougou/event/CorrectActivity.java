/*
 * Sends free-text feedback about a store to NetworkUtils.feedback in the background. When
 * PARAM_STORE_NAME is given, the edit field starts with the store name followed by a colon. The
 * submit button starts SubmitTask, any other click closes the screen, and a successful send shows
 * a thank-you toast and finishes.
 */
package com.talmemex.haogougou.event;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.talmemex.haogougou.R;
import com.talmemex.haogougou.base.BaseActivity;
import com.talmemex.haogougou.network.NetworkUtils;
import com.talmemex.haogougou.network.data.HttpResult;
import com.talmemex.haogougou.utils.LoadingTask;

public class CorrectActivity extends BaseActivity implements View.OnClickListener {

    public static final String PARAM_STORE_NAME = "PARAM_STORE_NAME";

    String mStoreName;
    EditText mEdit;

    @Override
    protected void onCreate(Bundle savedBundleInstance) {
        super.onCreate(savedBundleInstance);
        setContentView(R.layout.activity_correct);

        mStoreName = getIntent().getStringExtra(PARAM_STORE_NAME);
        mEdit = (EditText) findViewById(R.id.edit);
        if (mStoreName != null) {
            // Example: "Shop A" becomes "Shop A:" so the user types after the prefix. Without the
            // extra, the field keeps its layout text.
            mEdit.setText(mStoreName + ":");
        }
        findViewById(R.id.btn_submit).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Every listener other than submit finishes the screen, and here that is only btn_back.
        if (view.getId() == R.id.btn_submit) {
            SubmitTask task = new SubmitTask(this);
            task.execute();
        } else {
            finish();
        }
    }

    final class SubmitTask extends LoadingTask<Void, HttpResult.StringResult> {

        public SubmitTask(Context context) {
            super(context);
        }

        @Override
        protected HttpResult.StringResult doInBackground(Void... params) {
            // The text is read when the task runs and includes the store-name prefix if the user
            // left it in.
            return NetworkUtils.feedback(mEdit.getText().toString());
        }

        @Override
        protected void onPostExecute(HttpResult.StringResult result) {
            super.onPostExecute(result);
            // On failure the screen stays open with the text, so it can be sent again.
            if (HttpResult.isFailed(result)) {
                Toast.makeText(getApplicationContext(), R.string.network_failed, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), "谢谢您的反馈", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }
}
