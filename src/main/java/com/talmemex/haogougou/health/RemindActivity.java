/*
 * Manages five recurring care reminders, each a row whose current date, next date and on/off clock
 * are kept in the ALARM_PREFERNCE preferences under NOW_, NEXT_ and IS_ON_ keys suffixed with the
 * row's name. Tapping a type records today and computes the next date from a fixed interval.
 * Picking a date in the dialog overwrites one of the two dates, and the clock toggles the IS_ON_
 * flag. Every change is committed to preferences at once, and AlarmUtils.setupAlarm runs when the
 * screen is destroyed.
 */
package com.talmemex.haogougou.health;

import android.app.DatePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.talmemex.haogougou.R;
import com.talmemex.haogougou.alarm.AlarmUtils;
import com.talmemex.haogougou.base.BaseActivity;
import com.talmemex.haogougou.dialogs.DoggyDatePickerDialog;
import com.talmemex.haogougou.widgets.CheckedImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class RemindActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedBundleInstance) {
		super.onCreate(savedBundleInstance);
		setContentView(R.layout.activity_remind);
		initViews();
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initViews() {
		String[] types = getResources().getStringArray(R.array.remind_type);
		// rootIds, drawables, prefs and the remind_type string array are indexed in parallel by
		// row, so the string array needs at least five entries.
		final int[] rootIds= {
				R.id.xizao,
				R.id.meirong,
				R.id.quchong,
				R.id.yimiao,
				R.id.peizhong
		};
		final int[] drawables = {
				R.drawable.remind_xizao,
				R.drawable.remind_meirong,
				R.drawable.remind_quchong,
				R.drawable.remind_yimiao,
				R.drawable.remind_breeding
		};
		final String prefs[] = {
				"XIZAO", "MEIRONG", "QUCHONG",
				"YIMIAO", "PEIZHONG"
		};

		for (int i = 0; i < rootIds.length; i++) {
			final View v = findViewById(rootIds[i]);
			TextView type = (TextView)v.findViewById(R.id.text_type);
			type.setText(types[i]);
			final int index = i;
			final CheckedImageView imageClock = (CheckedImageView)v.findViewById(R.id.image_clock);
			SharedPreferences sp = getApplicationContext().getSharedPreferences("ALARM_PREFERNCE",
					MODE_PRIVATE);
			String now = sp.getString("NOW_" + prefs[index], null);
			String next = sp.getString("NEXT_" + prefs[index], null);
			// Stored dates fill the row; a row with no NEXT_ value keeps its clock in the layout's
			// default state.
			if (!TextUtils.isEmpty(now)) {
				TextView currentTime = (TextView) v.findViewById(R.id.text_current_time);
				currentTime.setText("本次：  " + now);
			}

			if (!TextUtils.isEmpty(next)) {
				TextView nextTime = (TextView) v.findViewById(R.id.text_next_time);
				nextTime.setText(next);
				boolean isOn = sp.getBoolean("IS_ON_" + prefs[index], false);
				imageClock.setCheckedState(isOn);
			}

			type.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
					Calendar cal = Calendar.getInstance();
					String now = format.format(cal.getTime());

					// Intervals by row: one week, one month, three months, one year and two
					// months.
					if (index == 0)
						cal.add(Calendar.WEEK_OF_YEAR, 1);
					else if (index == 1)
						cal.add(Calendar.MONTH, 1);
					else if (index == 2)
						cal.add(Calendar.MONTH, 3);
					else if (index == 3)
						cal.add(Calendar.YEAR, 1);
					else if (index == 4)
						cal.add(Calendar.MONTH, 2);
					String next = format.format(cal.getTime());

					// v is the row captured from the loop, not the tapped view, so these labels
					// belong to this row.
					TextView currentTime = (TextView)v.findViewById(R.id.text_current_time);
					currentTime.setText("本次：  " + now);
					TextView nextTime = (TextView)v.findViewById(R.id.text_next_time);
					nextTime.setText(next);
					SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("ALARM_PREFERNCE",
							MODE_PRIVATE).edit();
					editor.putString("NEXT_" + prefs[index], next);
					editor.putString("NOW_" + prefs[index], now);
					// Recording new dates also switches the reminder on, and the clock is updated
					// to match.
					editor.putBoolean("IS_ON_" + prefs[index], true);
					editor.commit();
					imageClock.setCheckedState(true);
				}
			});
			imageClock.setOnCheckedChangeListener(new CheckedImageView.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CheckedImageView button, boolean checked) {
					SharedPreferences sp = getApplicationContext().getSharedPreferences("ALARM_PREFERNCE",
							MODE_PRIVATE);
					if (!checked)
						sp.edit().putBoolean("IS_ON_" + prefs[index], false).commit();
					else {
						// Switching on requires a stored next date; without one the clock is
						// turned back to unchecked and nothing is written.
						String next = sp.getString("NEXT_" + prefs[index], null);
						if (TextUtils.isEmpty(next))
							button.setChecked(!checked);
						else
							sp.edit().putBoolean("IS_ON_" + prefs[index], true).commit();
					}
				}
			});

			type.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(drawables[i]),
					null, null);

			final int textIds[] = {
					R.id.text_current_time, R.id.text_next_time
			};
			for(final int textId : textIds) {
				final TextView text = (TextView) v.findViewById(textId);
				text.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DoggyDatePickerDialog dialog = new DoggyDatePickerDialog();
						dialog.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
								SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("ALARM_PREFERNCE",
										MODE_PRIVATE).edit();
								// textId decides whether the picked date replaces the current or
								// the next date; the on/off flag is left unchanged.
								if (textId == R.id.text_current_time) {
									text.setText("本次：  " + getDate(year, monthOfYear, dayOfMonth));
									editor.putString("NOW_" + prefs[index], getDate(year, monthOfYear, dayOfMonth));
								} else {
									text.setText(getDate(year, monthOfYear, dayOfMonth));
									editor.putString("NEXT_" + prefs[index], getDate(year, monthOfYear, dayOfMonth));
								}
								editor.commit();
							}
						});
						dialog.show(getSupportFragmentManager(), DoggyDatePickerDialog.class.getSimpleName());
					}
				});
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Called when the screen is destroyed, by which time every edit made here has already been
		// committed to preferences.
		AlarmUtils.setupAlarm(this);
	}

	/**
	 * Formats a zero-based month, as DatePicker supplies it, into a yyyy-MM-dd string: month 0
	 * with day 5 gives "-01-05" after the year, month 8 is padded to "09", and month 9 becomes
	 * "10" without padding.
	 */
	static String getDate(int year, int month, int day) {
		StringBuilder sb = new StringBuilder();
		sb.append(year).append('-');
		if (month < 9)
			sb.append(0).append(month + 1);
		else
			sb.append(month + 1);
		sb.append('-');
		if (day < 10)
			sb.append(0).append(day);
		else
			sb.append(day);
		return sb.toString();
	}
}
