/*
 * Schedules the app's reminder alarms with AlarmManager, and each alarm starts NotificationService
 * with the reminder name as its action. Every schedule reads and writes the shared preference file
 * named in AlarmConstants. setupAlarm re-arms the weekly ZHINENG alarm and every switched-on
 * reminder from stored state. NotificationService calls the reset methods after an alarm fires, so
 * the alarm moves on to its next date. Dates are kept as "yyyy-MM-dd" strings, and getTime turns
 * them into epoch milliseconds at 9:00 local time.
 */
package com.talmemex.haogougou.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AlarmUtils {
	
	/**
	 * prefs and ids are parallel arrays, so the same index 0..4 picks a reminder's name and its
	 * request code. resetAlarm relies on this order, and ZHINENG is kept out because it is handled
	 * on its own.
	 */
	public static String[] prefs = {
		AlarmConstants.XIZAO,
		AlarmConstants.MEIRONG,
		AlarmConstants.QUCHONG,
		AlarmConstants.YIMIAO,
		AlarmConstants.PEIZHONG
	};
	
	public static int[] ids = {
		AlarmUtils.ALARM_XIZAO,
		AlarmUtils.ALARM_MEIRONG,
		AlarmUtils.ALARM_QUCHONG,
		AlarmUtils.ALARM_YIMIAO,
		AlarmUtils.ALARM_PEIZHONG
	};
	
	/**
	 * Each reminder has its own PendingIntent request code. Re-arming with the same code and
	 * action hands AlarmManager an equal PendingIntent, which replaces the earlier alarm rather
	 * than adding a second one.
	 */
	public static final int ALARM_XIZAO = 1000;
	public static final int ALARM_MEIRONG = 2000;
	public static final int ALARM_QUCHONG = 3000;
	public static final int ALARM_YIMIAO = 4000;
	public static final int ALARM_PEIZHONG = 5000;		
	public static final int ALARM_ZHINENG = 6000;	
	
	/**
	 * Restarts the weekly timer from the current time. The start time is saved so that setupAlarm
	 * can rebuild the same due time later.
	 */
	public static void resetZhinengAlarm(Context context) {		
		AlarmManager am =(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		
		SharedPreferences sp = context.getSharedPreferences(AlarmConstants.PREFERENCE, Context.MODE_PRIVATE);
		
		long zhineng = System.currentTimeMillis();
		sp.edit().putLong(AlarmConstants.ZHINENG, zhineng).commit();
		Intent intent = new Intent(context, NotificationService.class);
		intent.setAction(AlarmConstants.ZHINENG);
    	PendingIntent pi = PendingIntent.getService(context,ALARM_ZHINENG, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    	// 1000L * 60 * 60 * 24 * 7 is 604,800,000 ms, which is seven days after the saved start.
    	am.set(AlarmManager.RTC_WAKEUP, zhineng + 1000L * 60 * 60 * 24 * 7, pi);
	}
	
	/**
	 * Moves a reminder forward by its interval from its stored NEXT date, keeps the old date under NOW,
	 * and arms the alarm for the new date at 9:00.
	 */
	public static void resetAlarm(Context context, int index) {		
		AlarmManager am =(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		
		SharedPreferences sp = context.getSharedPreferences(AlarmConstants.PREFERENCE, Context.MODE_PRIVATE);
		// The NEXT date must be set, because getTime splits it. NotificationService calls this
		// only after that reminder's alarm has fired.
		String next = sp.getString(AlarmConstants.NEXT + prefs[index], null);
		
		Calendar cal = Calendar.getInstance();
		long nextTime = getTime(next);
		cal.setTimeInMillis(nextTime);
		// Adds the interval RemindActivity gives the reminder (bath a week, grooming a month,
		// deworming three months, vaccine a year, breeding two months), keeping 9:00 from getTime.
		cal.add(index == 0 ? Calendar.WEEK_OF_YEAR : Calendar.MONTH, new int[] { 1, 1, 3, 12, 2 }[index]);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String realNext = format.format(cal.getTime());
		
		// The date that just fired moves to NOW and the computed date goes to NEXT. commit writes
		// both synchronously before the new alarm is set.
		sp.edit()
			.putString(AlarmConstants.NEXT + prefs[index], realNext)
			.putString(AlarmConstants.NOW + prefs[index], next)
			.commit();
		
		
		Intent intent = new Intent(context, NotificationService.class);
		intent.setAction(prefs[index]);
    	PendingIntent pi = PendingIntent.getService(context, ids[index], intent, PendingIntent.FLAG_UPDATE_CURRENT);
    	
    	am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pi);
	}
	
	/**
	 * The wrappers fix the index into prefs and ids: 0 XIZAO, 1 MEIRONG, 2 QUCHONG, 3 YIMIAO, 4
	 * PEIZHONG.
	 */
	public static void resetXizao(Context context) {
		resetAlarm(context, 0);
	}
	
	
	public static void resetMeirong(Context context) {
		resetAlarm(context, 1);
	}
	
	public static void resetQuchong(Context context) {
		resetAlarm(context, 2);
	}
	
	public static void resetYimiao(Context context) {
		resetAlarm(context, 3);
	}
	
	public static void resetPeizhong(Context context) {
		resetAlarm(context, 4);
	}	
	
	public static void setupAlarm(Context context) {
		AlarmManager am =(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		
		SharedPreferences sp = context.getSharedPreferences(AlarmConstants.PREFERENCE, Context.MODE_PRIVATE);
		
		// A value of 0 means no start was ever stored, so the first call saves the current time.
		// Later calls keep the old start, so a rerun does not push the due time back. If start
		// plus a week has already passed, AlarmManager delivers the alarm right away.
		long zhineng = sp.getLong(AlarmConstants.ZHINENG, 0);
		if (zhineng == 0) {
			zhineng = System.currentTimeMillis();
			sp.edit().putLong(AlarmConstants.ZHINENG, zhineng).commit();
		}
		Intent intent = new Intent(context, NotificationService.class);
		intent.setAction(AlarmConstants.ZHINENG);
    	PendingIntent pi = PendingIntent.getService(context,ALARM_ZHINENG, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    	am.set(AlarmManager.RTC_WAKEUP, zhineng + 1000L * 60 * 60 * 24 * 7, pi);
		
		
		// A reminder is armed only when its IS_ON flag is true and a NEXT date exists. Its stored
		// date is used at 9:00 as it is, without moving it forward.
		boolean xizaoIsOn = sp.getBoolean(AlarmConstants.IS_ON + AlarmConstants.XIZAO, false);
		if (xizaoIsOn)
		{
			Intent intent2 = new Intent(context, NotificationService.class);
			intent2.setAction(AlarmConstants.XIZAO);
	    	pi = PendingIntent.getService(context, ALARM_XIZAO, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
	    	
	    	String next = sp.getString(AlarmConstants.NEXT + AlarmConstants.XIZAO, null);
	    	if (next != null)
	    	{
	    		am.set(AlarmManager.RTC_WAKEUP, getTime(next), pi);
	    	}
		}
		
		boolean meirongIsOn = sp.getBoolean(AlarmConstants.IS_ON + AlarmConstants.MEIRONG, false);
		if (meirongIsOn)
		{
			Intent intent2 = new Intent(context, NotificationService.class);
			intent2.setAction(AlarmConstants.MEIRONG);
	    	pi = PendingIntent.getService(context, ALARM_MEIRONG, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
	    	
	    	String next = sp.getString(AlarmConstants.NEXT + AlarmConstants.MEIRONG, null);
	    	if (next != null)
	    	{
	    		am.set(AlarmManager.RTC_WAKEUP, getTime(next), pi);
	    	}
		}
		
		boolean quchongIsOn = sp.getBoolean(AlarmConstants.IS_ON + AlarmConstants.QUCHONG, false);
		if (quchongIsOn)
		{
			Intent intent2 = new Intent(context, NotificationService.class);
			intent2.setAction(AlarmConstants.QUCHONG);
	    	pi = PendingIntent.getService(context, ALARM_QUCHONG, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
	    	
	    	String next = sp.getString(AlarmConstants.NEXT + AlarmConstants.QUCHONG, null);
	    	if (next != null)
	    	{
	    		am.set(AlarmManager.RTC_WAKEUP, getTime(next), pi);
	    	}
		}
		
		boolean yimiaoIsOn = sp.getBoolean(AlarmConstants.IS_ON + AlarmConstants.YIMIAO, false);
		if (yimiaoIsOn)
		{
			Intent intent2 = new Intent(context, NotificationService.class);
			intent2.setAction(AlarmConstants.YIMIAO);
	    	pi = PendingIntent.getService(context, ALARM_YIMIAO, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
	    	
	    	String next = sp.getString(AlarmConstants.NEXT + AlarmConstants.YIMIAO, null);
	    	if (next != null)
	    	{
	    		am.set(AlarmManager.RTC_WAKEUP, getTime(next), pi);
	    	}
		}
		
		boolean peizhongIsOn = sp.getBoolean(AlarmConstants.IS_ON + AlarmConstants.PEIZHONG, false);
		if (peizhongIsOn)
		{
			Intent intent2 = new Intent(context, NotificationService.class);
			intent2.setAction(AlarmConstants.PEIZHONG);
	    	pi = PendingIntent.getService(context, ALARM_PEIZHONG, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
	    	
	    	String next = sp.getString(AlarmConstants.NEXT + AlarmConstants.PEIZHONG, null);
	    	if (next != null)
	    	{
	    		am.set(AlarmManager.RTC_WAKEUP, getTime(next), pi);
	    	}
		}
	}
	
	
	/**
	 * 将字符串时间转换为精确到毫秒的long型时间（当天9点）
	 */
	public static long getTime(String text)
	{
		// Expects "yyyy-MM-dd". The month is 1-based in the text and 0-based in Calendar, so
		// "-03-" becomes 2. cal.set does not clear MILLISECOND, so the result falls within the
		// second 9:00:00 and carries the current millisecond.
		String[] s = text.split("-");
		Calendar cal = Calendar.getInstance();
		cal.set(Integer.parseInt(s[0]),
				Integer.parseInt(s[1]) - 1,
				Integer.parseInt(s[2]),
				9,
				0,
				0
				);
		return cal.getTimeInMillis();
	}
}
