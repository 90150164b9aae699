/*
 * Runs a guided dog health exam: each of the eight items becomes a collapsible row, and tapping
 * one of its choice buttons records the answer in that row's result label. Starting the exam
 * requires every result label to be visible, then resets an alarm and runs a short background
 * delay task whose completion calls check(). check() compares each recorded answer with the
 * expected choice, subtracts points and gathers advice text. It then opens
 * HealthCheckResultActivity with the score and, when any item failed, the advice string. The open
 * row's bottom panel is shared state in mLastBottom, so at most one panel is tracked as open at a
 * time.
 */
package com.talmemex.haogougou.health;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmemex.haogougou.R;
import com.talmemex.haogougou.alarm.AlarmUtils;
import com.talmemex.haogougou.base.BaseActivity;
import com.talmemex.haogougou.utils.DogEventUtils;
import com.talmemex.haogougou.utils.LoadingTask;

public class HealthCheckActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * The arrays sTypeImages, sTitles, sChoices, sRightChoice and sError are indexed in
	 * parallel by exam item, so adding or reordering an item means editing all of them together.
	 */
	static final int[] sTypeImages = {
			R.drawable.exam_0, R.drawable.exam_1,
			R.drawable.exam_2, R.drawable.exam_3,
			R.drawable.exam_4, R.drawable.exam_5,
			R.drawable.exam_6, R.drawable.exam_7
	};
	static final String[] sTitles = { "牙齿", "鼻头", "眼睛", "耳朵", "毛发", "皮肤", "指甲", "行走" };
	static final String[][] sChoices = {
			{ "白色", "淡黄", "苍白色" }, { "湿湿的", "干燥的" }, { "眼泪多", "怕光", "眼屎多", "无异样" },
			{ "有分泌物", "有异味", "无异样" }, { "毛色暗淡", "掉毛", "无异样" },
			{ "红肿", "有寄生虫", "无异样" }, { "凹凸不平", "光亮" }, { "屁股往前蹭行", "正常行走" },
	};
	static final int[] sRightChoice = { 0, 0, 3, 2, 2, 2, 1, 1 };
	static final String[] sError = { "肝脏可能有问题", "有发烧感冒症状", "眼睛可能为结膜炎", "耳朵里面可能有耳螨", "", "", "新陈代谢出了问题", "体内有虫,或者需要挤肛门腺" };
	static final String[] sErrorHair = { "毛色暗沉是因为饮食不良,或皮肤有寄生虫,传染病", "掉毛可能为皮脂性腺炎病" };
	static final String[] sErrorSkin = { "皮肤红肿多是因\u7619痒而抓、咬、磨患处引起感染", "皮肤寄生虫会影响食欲和休息，可致狗狗体质衰弱，影响育肥,一般耳廓下、肩胛、臀部或腿部附近产生皮炎\u7622" };
	/**
	 * One result label per exam item, filled in initExamChoice; its visibility marks whether the
	 * item was answered, and its text is the chosen answer that check() compares later.
	 */
	TextView[] resultViews;

    private View mLastBottom;

	@Override
	protected void onCreate(Bundle savedBundleInstance) {
		super.onCreate(savedBundleInstance);
		setContentView(R.layout.activity_health_check);
		// Must be sized before initExamChoice runs, because that method fills it by item index.
		resultViews = new TextView[sTitles.length];
		initExamChoice();

		int[] ids = { R.id.btn_back, R.id.btn_yes, R.id.btn_no, R.id.btn_start_exam };
		for (int id : ids)
			findViewById(id).setOnClickListener(this);

		DogEventUtils.onEvent(this, "DOG_EVENT_HEALTH_CHECK_ANDROID");
	}

	private void initExamChoice() {
		final LinearLayout layout = (LinearLayout) findViewById(R.id.root_exam_choice);
		for (int i = 0; i < sTitles.length; ++i) {
			final View v = getLayoutInflater().inflate(R.layout.item_exam, layout, false);
			ImageView imageType = (ImageView) v.findViewById(R.id.image_type);
            final TextView titleText = (TextView) v.findViewById(R.id.text_name);
            final ImageView arrowImage = (ImageView) v.findViewById(R.id.image_arrow);
            final TextView typeText = (TextView) v.findViewById(R.id.text_type);

			// Each row has four choice slots, and only as many as sChoices[i] holds are shown, so
			// no item can have more than four choices.
			final int ids[] = { R.id.text_0, R.id.text_1, R.id.text_2, R.id.text_3 };
			imageType.setImageResource(sTypeImages[i]);
            titleText.setText(sTitles[i]);
            arrowImage.setVisibility(View.VISIBLE);
            typeText.setVisibility(View.INVISIBLE);
            resultViews[i] = typeText;

			final String[] texts = sChoices[i];
            View top = v.findViewById(R.id.top);
			final View bottom = v.findViewById(R.id.bottom);
			for (int j = 0; j < texts.length; j++) {
				TextView text = (TextView) v.findViewById(ids[j]);
				text.setVisibility(View.VISIBLE);
				text.setText(texts[j]);
				text.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
                        // Picking a choice swaps the arrow for the answer label and collapses the
                        // panel; clearing mLastBottom stops the next header tap from trying to
                        // close a panel that is already hidden.
                        arrowImage.setVisibility(View.INVISIBLE);
                        typeText.setVisibility(View.VISIBLE);
                        typeText.setText(((TextView) v).getText());
						bottom.setVisibility(View.GONE);
                        mLastBottom = null;
					}
				});
			}

            top.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A header tap first closes whichever panel is tracked as open, even one in
                    // another row, so opening a different row takes a second tap; otherwise it
                    // toggles its own panel and records it when opened.
                    if (mLastBottom != null) {
                        mLastBottom.setVisibility(View.GONE);
                        mLastBottom = null;
                    } else if (bottom.getVisibility() == View.VISIBLE) {
                        bottom.setVisibility(View.GONE);
                    } else {
                        bottom.setVisibility(View.VISIBLE);
                        mLastBottom = bottom;
                    }
                }
            });

			layout.addView(v);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
			// Declining the profile prompt leaves the screen the same way the back button does.
			case R.id.btn_no:
				finish();
				break;
            case R.id.btn_yes:
                onYes();
                break;
			case R.id.btn_start_exam:
				onStartExam();
				break;
		}
	}

	private void onYes() {
		findViewById(R.id.root_profile).setVisibility(View.GONE);
	}

	private void onStartExam() {
		for (int j = 0; j < sTitles.length; j++) {
			// The label becomes visible only after a choice is tapped, so the first unanswered
			// item stops the exam with a toast naming it.
			if (resultViews[j].getVisibility() != View.VISIBLE) {
				Toast.makeText(getApplicationContext(), "亲，" + sTitles[j] + "没有体检！", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		AlarmUtils.resetZhinengAlarm(this);
		CheckTask task = new CheckTask(this);
		task.execute();
	}

	class CheckTask extends LoadingTask<Void, Void> {
		public CheckTask(Context context) {
			super(context);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Fixed 1.5 second pause before check() runs; an interruption just ends the wait
				// early.
				Thread.sleep(1500);
			} catch (InterruptedException e) { }
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the UI thread after the pause, so check() can read the views and start the
			// result screen.
			check();
		}
	}

	private void check() {
		StringBuilder err = new StringBuilder();
		int count = 100;
		for (int j = 0; j < sTitles.length; j++) {
			String text = resultViews[j].getText().toString();
			// An answer counts as wrong when its text differs from the expected choice's text, so
			// this relies on the label holding exactly the tapped choice string.
			if (!text.equals(sChoices[j][sRightChoice[j]])) {
				// Hair and skin choose their advice by which wrong choice was made; their correct
				// choice is the last one, so the matching index is 0 or 1, which fits the
				// two-entry advice arrays, and their sError entries stay empty.
				if (j == 4) {
					for (int i = 0; i < sChoices[j].length; i++) {
						if (sChoices[j][i].equals(text)) {
							err.append(sErrorHair[i]).append("，");
						}
					}
					count -= 20;
				} else if (j == 5) {
					for (int i = 0; i < sChoices[j].length; i++) {
						if (sChoices[j][i].equals(text)) {
							err.append(sErrorSkin[i]).append("，");
						}
					}
					count -= 20;
				} else {
					// Every other wrong item costs 15 points and adds its fixed advice; for
					// example, a wrong teeth answer and a wrong hair answer give 100 - 15 - 20 =
					// 65.
					count -= 15;
					err.append(sError[j]).append("，");
				}
			}
		}
		// A perfect exam becomes a random 90 to 99, and anything below 30 becomes a random 30 to
		// 39; the lowest raw score is 100 - 6*15 - 2*20 = -30, so this floor does apply.
		if (count == 100)
			count = (int)(Math.random() * 10) + 90;
		else if (count < 30)
			count = (int)(Math.random() * 10) + 30;

		Intent i = new Intent(this, HealthCheckResultActivity.class);
		i.putExtra(HealthCheckResultActivity.PARAM_COUNT, count);
		// The advice extra is left out when nothing failed, so the result screen reads it as null.
		if (err.length() != 0)
			i.putExtra(HealthCheckResultActivity.PARAM_RESULT, err.toString());
		startActivity(i);
	}
}
