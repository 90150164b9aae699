/*
 * Shows the exam score from the launching Intent with today's date and, when an advice string is
 * present, a collapsible one-line summary plus share and hospital buttons. The dog image is chosen
 * by the score. Sharing renders the root view to a JPEG in the external cache directory and hands
 * its path to Utils.share. The hospital button reads a store category name from the local database
 * and opens StoreActivity with it.
 */
package com.talmemex.haogougou.health;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmemex.haogougou.R;
import com.talmemex.haogougou.arround.StoreActivity;
import com.talmemex.haogougou.base.BaseActivity;
import com.talmemex.haogougou.database.DogDatabaseOpenHeler;
import com.talmemex.haogougou.utils.FileUtils;
import com.talmemex.haogougou.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

public class HealthCheckResultActivity extends BaseActivity implements View.OnClickListener {
	public static final String PARAM_COUNT = "PARAM_COUNT";
	public static final String PARAM_RESULT = "PARAM_RESULT";

    TextView mResultText;
	/**
	 * Defaults to 0 when the extra is missing, which selects the lower-score image.
	 */
	public int mCount;
    /**
     * Null when every exam item passed; otherwise the raw advice text, which is wrapped with a
     * prefix and a suggestion below.
     */
    public String mResult;

	@Override
	protected void onCreate(Bundle savedBundleInstance) {
		super.onCreate(savedBundleInstance);
		setContentView(R.layout.activity_health_check_result);

		mCount = getIntent().getIntExtra(PARAM_COUNT, 0);
		mResult = getIntent().getStringExtra(PARAM_RESULT);

		findViewById(R.id.btn_share).setOnClickListener(this);
        findViewById(R.id.btn_share_long).setOnClickListener(this);
        findViewById(R.id.btn_hospital).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

		TextView countText = (TextView) findViewById(R.id.text_count);
		// For a score of 65 this shows "65分 ".
		countText.setText(new StringBuilder(String.valueOf(mCount)).append("分 ").toString());

        DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		TextView dateText = (TextView) findViewById(R.id.text_time);
		dateText.setText("体检日期：" + format.format(Calendar.getInstance().getTime()));

        mResultText = (TextView)findViewById(R.id.text_result);
		// The result is wrapped with a prefix and a closing suggestion. Only then do the expand
		// toggle and the share and hospital buttons get set up.
		if (mResult != null) {
            mResult = "体检结果：" + mResult + "建议咨询医生。";
            mResultText.setSingleLine(true);
            mResultText.setText(mResult);
            mResultText.setEllipsize(TextUtils.TruncateAt.END);

            final TextView text = (TextView) findViewById(R.id.text_hide);
            text.setVisibility(View.VISIBLE);
            text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down, 0);
            // The tag holds whether the full text is expanded; it starts as false to match the
            // single-line mode set above.
            text.setTag(false);

            findViewById(R.id.btn_share).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_share_long).setVisibility(View.GONE);
            findViewById(R.id.btn_hospital).setVisibility(View.VISIBLE);

            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Boolean isOpen = (Boolean)text.getTag();
                    if (!isOpen) {
                        mResultText.setSingleLine(false);
                        text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.up, 0);
                    } else {
                        text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down, 0);
                        mResultText.setSingleLine(true);
                    }
                    // Flipping the stored flag keeps the arrow drawable and the line mode in step
                    // on each tap.
                    text.setTag(!isOpen);
                }
            });
        }

		ImageView dogImage = (ImageView) findViewById(R.id.image_dog);
		// Scores of 90 and above get the happy image, which from check() means only perfect exams.
		if (mCount >= 90)
			dogImage.setImageResource(R.drawable.dog_100);
		else
			dogImage.setImageResource(R.drawable.dog_60);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_share:
            case R.id.btn_share_long:
				onShare();
				break;
            case R.id.btn_hospital:
                onHospital();
                break;
		}
	}

	private void onShare() {
		String text = "狗狗体检结果";
		// save to file
		View view = findViewById(R.id.root);
		// The drawing cache lets getDrawingCache return a bitmap of the whole result screen as
		// currently laid out.
		view.setDrawingCacheEnabled(true);
		Bitmap bitmap = view.getDrawingCache();
		// A random UUID name gives each share its own file, so earlier shared images are not
		// overwritten.
		File file = new File(FileUtils.getExternCacheDirectory(getApplicationContext()), UUID.randomUUID().toString());
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Success is judged only by whether the file exists after writing; if the stream cannot be
		// opened, no file is created and the failure toast is shown.
		if (!file.exists()) {
			Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
			return;
		}

		Utils.share(getSupportFragmentManager(), text, file.getAbsolutePath());
	}

    private void onHospital() {
        String code = "YIYUAN";
        Intent i = new Intent(this, StoreActivity.class);
        DogDatabaseOpenHeler helper = new DogDatabaseOpenHeler(this);
        SQLiteDatabase db = helper.getReadableDatabase();
        // Looks up the display name of the category with code YIYUAN; StoreActivity starts only
        // when a row is found, otherwise the tap does nothing.
        Cursor cursor = db.query("store_category",
                new String[]{"name"},
                "code=?",
                new String[]{code},
                null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                String name = cursor.getString(0);
                i.putExtra("store_code", code);
                i.putExtra("store_name", name);
                startActivity(i);
            }
        } finally {
            // The cursor and database are closed whether or not a row was found and even if
            // starting the activity throws.
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
    }
}
