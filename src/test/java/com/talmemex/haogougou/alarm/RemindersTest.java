/*
 * Checks the five reminder rows on the reminder screen against the alarms they schedule and the
 * notification each alarm posts. A fresh RemindActivity is built for every test instance. tap
 * marks a row done today and turns it on. Alarms are mostly inspected after the screen is
 * destroyed, with scheduled() mapping each alarm's intent action to its trigger time. fire plays
 * an alarm and then runs NotificationService itself on the intent the alarm started. A boot
 * broadcast is used to check that alarms are set again, and one extra alarm with the ZHINENG
 * action is expected alongside the rows' alarms.
 */
package com.talmemex.haogougou.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.talmemex.haogougou.R;
import com.talmemex.haogougou.SplashActivity;
import com.talmemex.haogougou.health.RemindActivity;
import com.talmemex.haogougou.widgets.CheckedImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

	/**
	 * These ids follow the order of AlarmUtils.prefs, which the first test indexes in step with
	 * this array. The expected intervals, in this order, are one week, one month, three months,
	 * one year and two months.
	 */
	static final int[] ROWS = { R.id.xizao, R.id.meirong, R.id.quchong, R.id.yimiao, R.id.peizhong };

	Application app = RuntimeEnvironment.getApplication();
	ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	/**
	 * JUnit makes a new instance for each test, so this initializer gives every test its own
	 * screen, already set up.
	 */
	ActivityController<RemindActivity> screen = Robolectric.buildActivity(RemindActivity.class).setup();

	/** Taps a reminder's name: it is done today, due again after its interval, and turned on. */
	View tap(int row) {
		View v = screen.get().findViewById(row);
		v.findViewById(R.id.text_type).performClick();
		return v;
	}

	static String day(int field, int amount) {
		// Calendar.add carries into larger fields and clamps the day. For example, one month on
		// from the 31st gives the last day of the next month. The expected dates follow the same
		// rule as long as the screen uses Calendar too.
		Calendar cal = Calendar.getInstance();
		cal.add(field, amount);
		return new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
	}

	/** The scheduled alarms by action, with the time they go off. */
	Map<String, String> scheduled() {
		// Keyed by action, so each action keeps only the last alarm seen for it. TreeMap sorts the
		// keys.
		Map<String, String> map = new TreeMap<String, String>();
		for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			map.put(shadowOf(alarm.operation).getSavedIntent().getAction(),
					new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(alarm.triggerAtTime)));
		}
		return map;
	}

	@Test
	public void remindersSetOnTheScreenGiveOneAlarmEachAtTheirInterval() {
		String[] next = { day(Calendar.WEEK_OF_YEAR, 1), day(Calendar.MONTH, 1), day(Calendar.MONTH, 3),
				day(Calendar.YEAR, 1), day(Calendar.MONTH, 2) };
		for (int i = 0; i < ROWS.length; i++) {
			View row = tap(ROWS[i]);
			assertEquals(next[i], ((TextView) row.findViewById(R.id.text_next_time)).getText().toString());
			assertTrue(((CheckedImageView) row.findViewById(R.id.image_clock)).isChecked());
		}
		// Alarms are read only after destroy, which is when the screen's choices are expected to
		// have become alarms.
		screen.pause().stop().destroy();
		Map<String, String> scheduled = scheduled();
		// Six entries: one per row plus ZHINENG.
		assertEquals(6, scheduled.size());
		assertTrue(scheduled.containsKey(AlarmConstants.ZHINENG));
		for (int i = 0; i < ROWS.length; i++) {
			// Each reminder goes off at 09:00 on its next date.
			assertEquals(next[i] + " 09:00", scheduled.get(AlarmUtils.prefs[i]));
		}
	}

	@Test
	public void reminderTurnedOffGivesNoAlarm() {
		// Tapping the name turns the reminder on, and clicking the clock then turns it off again.
		tap(R.id.xizao).findViewById(R.id.image_clock).performClick();
		screen.pause().stop().destroy();
		// With the bath reminder off, the only alarm left is ZHINENG.
		assertEquals(Arrays.asList(AlarmConstants.ZHINENG), List.copyOf(scheduled().keySet()));
	}

	@Test
	public void firedAlarmPostsTheReminderAndSchedulesTheNext() {
		tap(R.id.xizao);
		screen.pause().stop().destroy();
		fire(AlarmConstants.XIZAO);

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("狗狗该洗澡了，别忘了哦", shadowOf(notification).getContentText());
		assertEquals(SplashActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		// The tap set the next bath one week out; firing that alarm moves it one more week on, to
		// two weeks from today.
		assertEquals(day(Calendar.WEEK_OF_YEAR, 2) + " 09:00", scheduled().get(AlarmConstants.XIZAO));
	}

	@Test
	public void firedVaccineReminderComesBackAYearOn() {
		tap(R.id.yimiao);
		screen.pause().stop().destroy();
		fire(AlarmConstants.YIMIAO);
		assertEquals(day(Calendar.YEAR, 2) + " 09:00", scheduled().get(AlarmConstants.YIMIAO));
		// A new screen reads the stored next date back, so it shows two years on as well.
		View row = Robolectric.buildActivity(RemindActivity.class).setup().get().findViewById(R.id.yimiao);
		assertEquals(day(Calendar.YEAR, 2), ((TextView) row.findViewById(R.id.text_next_time)).getText().toString());
	}

	/** Fires the reminder's alarm and runs the service it starts. */
	void fire(String action) {
		// Fires every scheduled alarm whose intent carries this action. Robolectric records the
		// service start each one asks for instead of running it.
		for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
				alarms.fireAlarm(alarm);
			}
		}
		Intent fired = shadowOf(app).getNextStartedService();
		// Calling onHandleIntent directly on a created service runs the reminder's work on the
		// test thread, before the assertions.
		Robolectric.buildService(NotificationService.class, fired).create().get().onHandleIntent(fired);
	}

	@Test
	public void bootSchedulesTheRemindersAgain() {
		tap(R.id.yimiao);
		// While the screen is still open, tapping a row has not scheduled anything yet.
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Idling the main looper delivers the boot broadcast to its receiver, which reschedules
		// the turned-on vaccine reminder and ZHINENG.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(new HashSet<String>(Arrays.asList(AlarmConstants.ZHINENG, AlarmConstants.YIMIAO)),
				scheduled().keySet());
	}
}
