/*
 * Collects a new store's name, phone, address, description and service type, then posts them to
 * the server. Name, phone and address are typed into InputDialog popups opened by row clicks, and
 * each popup writes back into its TextView. The service type comes back from
 * ChooseServiceTypeActivity through onActivityResult, which keeps its code in mServiceCode and
 * shows its name. onSubmit reads the TextViews and the description EditText and stops at the first
 * empty one. It then hands the values to AddStoreTask, which calls NetworkUtils.addStore off the
 * main thread and closes the screen only when the call succeeds.
 */
package com.talmemex.haogougou.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talmemex.haogougou.R;
import com.talmemex.haogougou.base.BaseActivity;
import com.talmemex.haogougou.dialogs.ChooseServiceTypeActivity;
import com.talmemex.haogougou.dialogs.InputDialog;
import com.talmemex.haogougou.network.NetworkUtils;
import com.talmemex.haogougou.network.data.HttpResult;
import com.talmemex.haogougou.utils.LoadingTask;

public class AddStoreActivity extends BaseActivity implements View.OnClickListener {
    TextView mStoreNameText;
    TextView mPhoneText;
    TextView mAddressText;
    TextView mServiceTypeText;
    /**
     * Server code of the chosen service type. It is set only in onActivityResult and sent as the
     * last addStore argument, while the TextView shows just the name.
     */
    String mServiceCode;
    String mServiceName;

    /**
     * Dialog titles: indices 0, 1 and 2 are used by the name, phone and address inputs, and index
     * 3 is not read in this class.
     */
    static final String[] sTitles = new String[]{"商家", "电话", "地址", "服务类型"};

    /**
     * Request code passed with the service-type pick.
     */
    static final int REQUEST_SERVICE_TYPE = 1000;

    @Override
    protected void onCreate(Bundle savedBundleInstance) {
        super.onCreate(savedBundleInstance);
        setContentView(R.layout.activity_add_dog_store);

        // Back, the three input rows, the service-type row and submit all use this activity as
        // their listener, and onClick tells them apart by view id.
        int[] onClick = new int[]{
                R.id.btn_back, R.id.root_store_name,
                R.id.root_store_phone, R.id.root_store_address,
                R.id.root_service_type, R.id.btn_submit
        };

        for (int id : onClick) {
            findViewById(id).setOnClickListener(this);
        }

        mStoreNameText = (TextView) findViewById(R.id.text_store_name);
        mPhoneText = (TextView) findViewById(R.id.text_store_phone);
        mAddressText = (TextView) findViewById(R.id.text_store_address);
        mServiceTypeText = (TextView) findViewById(R.id.text_store_service_type);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.root_store_name:
                inputStoreName();
                break;
            case R.id.root_store_phone:
                inputStorePhone();
                break;
            case R.id.root_store_address:
                inputStoreAddress();
                break;
            case R.id.root_service_type:
                chooseServiceType();
                break;
            case R.id.btn_submit:
                onSubmit();
                break;
        }
    }

    /**
     * Every field is required: an empty one shows a toast and nothing is sent.
     */
    private void onSubmit() {
        String storeName = mStoreNameText.getText().toString();
        if (TextUtils.isEmpty(storeName)) {
            Toast.makeText(this, "商家不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        String phoneNumber = mPhoneText.getText().toString();
        if (TextUtils.isEmpty(phoneNumber)) {
            Toast.makeText(this, "电话不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        String address = mAddressText.getText().toString();
        if (TextUtils.isEmpty(address)) {
            Toast.makeText(this, "地址不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // The service type is checked through its displayed name, which onActivityResult sets
        // together with mServiceCode.
        String serviceType = mServiceTypeText.getText().toString();
        if (TextUtils.isEmpty(serviceType)) {
            Toast.makeText(this, "服务类型不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        String description = ((EditText) findViewById(R.id.store_description)).getText().toString();
        if (TextUtils.isEmpty(description)) {
            Toast.makeText(this, "描述不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // Parameter order must match the NetworkUtils.addStore arguments read in doInBackground:
        // name, address, phone, description, service type code.
        AddStoreTask task = new AddStoreTask(this);
        task.execute(storeName, address, phoneNumber, description, mServiceCode);
    }

    /**
     * Each input dialog starts with the row's current text, so reopening it edits the value
     * instead of starting blank. The listener then replaces the row text with the result.
     */
    private void inputStoreName() {
        InputDialog dialog = InputDialog.newInputDialog(sTitles[0], mStoreNameText.getText().toString());
        dialog.setOnInputResultListener(new InputDialog.OnInputResultListener() {
            @Override
            public void onInputText(String result) {
                mStoreNameText.setText(result);
            }
        });
        // All three dialogs share one fragment tag, the InputDialog class name.
        dialog.show(getSupportFragmentManager(), InputDialog.class.getSimpleName());
    }

    private void inputStorePhone() {
        InputDialog dialog = InputDialog.newInputDialog(sTitles[1], mPhoneText.getText().toString());
        dialog.setOnInputResultListener(new InputDialog.OnInputResultListener() {
            @Override
            public void onInputText(String result) {
                mPhoneText.setText(result);
            }
        });
        dialog.show(getSupportFragmentManager(), InputDialog.class.getSimpleName());
    }

    private void inputStoreAddress() {
        InputDialog dialog = InputDialog.newInputDialog(sTitles[2], mAddressText.getText().toString());
        dialog.setOnInputResultListener(new InputDialog.OnInputResultListener() {
            @Override
            public void onInputText(String result) {
                mAddressText.setText(result);
            }
        });
        dialog.show(getSupportFragmentManager(), InputDialog.class.getSimpleName());
    }

    private void chooseServiceType() {
        Intent i = new Intent(this, ChooseServiceTypeActivity.class);
        startActivityForResult(i, REQUEST_SERVICE_TYPE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed pick leaves the previous service type in place, and any RESULT_OK
        // result is read as a service-type pick.
        if (resultCode != RESULT_OK) {
            return;
        }

        // These extra keys must match the ones ChooseServiceTypeActivity puts in its result
        // Intent.
        mServiceCode = data.getStringExtra("RESULT_CATEGORY_CODE");
        mServiceName = data.getStringExtra("RESULT_CATEGORY_NAME");
        mServiceTypeText.setText(mServiceName);
    }

    /**
     * Runs the addStore request in the background, with params in the order given to execute in
     * onSubmit.
     */
    class AddStoreTask extends LoadingTask<String, HttpResult.StringResult> {

        public AddStoreTask(Context context) {
            super(context);
        }

        @Override
        protected HttpResult.StringResult doInBackground(String... params) {
            return NetworkUtils.addStore(params[0], params[1], params[2], params[3], params[4]);
        }

        @Override
        protected void onPostExecute(HttpResult.StringResult result) {
            super.onPostExecute(result);
            // On failure the activity stays open with every entered value, so the user can submit
            // again.
            if (HttpResult.isFailed(result)) {
                Toast.makeText(getApplicationContext(), R.string.network_failed, Toast.LENGTH_SHORT).show();
            } else {
                // The toast uses the application context, so it outlives the activity that is
                // finished on the next line.
                Toast.makeText(getApplicationContext(), "添加成功", Toast.LENGTH_SHORT).show();
                AddStoreActivity.this.finish();
            }
        }
    }
}
