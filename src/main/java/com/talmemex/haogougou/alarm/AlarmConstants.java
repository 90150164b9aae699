/*
 * Key names for a single SharedPreferences file. NEXT_, NOW_ and IS_ON_ are prefixes joined to a
 * reminder name, so NEXT + XIZAO gives "NEXT_XIZAO". The reminder names are also used as Intent
 * actions, and ZHINENG is also stored directly as a long.
 */
package com.talmemex.haogougou.alarm;

public class AlarmConstants {

	public static final String PREFERENCE = "ALARM_PREFERNCE";	
	public static final String NEXT = "NEXT_";
	public static final String NOW = "NOW_";
	public static final String IS_ON = "IS_ON_";

	public static final String XIZAO = "XIZAO";
	public static final String MEIRONG = "MEIRONG";
	public static final String QUCHONG = "QUCHONG";
	public static final String YIMIAO = "YIMIAO";
	public static final String PEIZHONG = "PEIZHONG";
	public static final String ZHINENG = "ZHINENG";
	
	
}
