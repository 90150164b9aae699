/*
 * Static helpers used across the app: dp-to-pixel conversion, distance and relative-time text,
 * parsing of server timestamps, the pinyin of a name's first character, dialing, building a share
 * dialog and computing a dog's age from its birth date. getTimeInterval and getTime use the same
 * regex parse. The date and time fields are read as local time in the default zone, and anything
 * after the seconds is ignored. getTimeInterval passes the parsed millis to getInterval.
 */
package com.talmemex.haogougou.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.talmemex.haogougou.share.ShareDialogFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;

@SuppressLint("SimpleDateFormat")
public class Utils {

	public static int getPixelFromDp(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 +
		// 0.5 = 5.
		return (int) (dp * scale + 0.5f);
	}

	@SuppressLint("DefaultLocale")
	public static String getDistance(int distance) {
		String str = "";
		if (distance <= 0)
			str = "";
		else if (distance < 1000)
			str = String.format("%dm", distance);
		else {
			int kilometres = distance / 1000;
			// Tenths are truncated, not rounded: 1234 gives "1.2Km" and 1999 gives "1.9Km".
			int tenths = distance % 1000 / 100;
			str = String.format("%d.%dKm", kilometres, tenths);
		}
		return str;
	}

	public static final String getPinyin(String name) {
		String py = "#";
		if (!TextUtils.isEmpty(name)) {
			// pinyin4j returns null for characters that are not Chinese, which leaves "#". For a
			// character with several readings, the first reading is used.
			String pys[] = PinyinHelper.toHanyuPinyinStringArray(name.charAt(0));
			if (pys != null && pys.length != 0)
				py = pys[0];
		}
		return py;
	}

	/**
	 * @param phone
	 *            待拨号的电话号码
	 */
	public static void dial(Activity act,String phone) {
		Uri uri = Uri.parse("tel:" + phone);
		Intent it= new Intent(Intent.ACTION_DIAL, uri);
		try {
			// Swallows failures such as no activity being able to handle ACTION_DIAL.
			act.startActivity(it);
		} catch (Exception e) {
		}
	}
	public static String getTimeInterval(String serverTime) {
        String result = "";		
		if (TextUtils.isEmpty(serverTime)) return result;
		// ".+" needs at least one character after the seconds, such as a fraction or an offset, so
		// a bare "yyyy-MM-ddTHH:mm:ss" does not match and "" is returned.
		Pattern p = Pattern.compile("(\\d{4})-(\\d{2})-(\\d{2})T(\\d{2}):(\\d{2}):(\\d{2}).+");
		Matcher m = p.matcher(serverTime);
		if (m.find()) {
			Calendar c = Calendar.getInstance();
			// The parsed month is reduced by one because Calendar months are zero-based.
			c.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)),
					Integer.parseInt(m.group(4)), Integer.parseInt(m.group(5)), Integer.parseInt(m.group(6)));
			c.setTimeZone(TimeZone.getDefault());
			
			result = getInterval(c.getTimeInMillis());
		}
		
		return result;
	}
	public static long getTime(String serverTime){
		
		if(TextUtils.isEmpty(serverTime))
			return 0;
		long result=0;
		Pattern p = Pattern.compile("(\\d{4})-(\\d{2})-(\\d{2})T(\\d{2}):(\\d{2}):(\\d{2}).+");
		Matcher m = p.matcher(serverTime);	
		// No match returns 0, the same value as for empty input.
		if(m.find()){
			Calendar c = Calendar.getInstance();
			c.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)),
					Integer.parseInt(m.group(4)), Integer.parseInt(m.group(5)), Integer.parseInt(m.group(6)));
			c.setTimeZone(TimeZone.getDefault());
			
			result = c.getTimeInMillis();
		}
		
		return result;
		
	}
	
	public static String time2string(long time){
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		// "+08:00" is literal text in the pattern, so the time is formatted in the default zone
		// and always carries that suffix.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss+08:00");
		return df.format(calendar.getTime());
	}
	

	public static String getInterval(long time) {

		// The two divisions turn milliseconds into whole minutes. For example, 90 s ago gives 1,
		// and 30 s ago gives 0, which is shown as 1.
		long mi = (System.currentTimeMillis() - time) ;
		mi/=60;
		mi/=1000;
		String str="";
		if (mi < 60) {
			// Also covers times in the future, whose negative difference is shown as 1 minute ago.
			if (mi <= 0)
				mi = 1;
			str = mi + "分钟前";
		} else {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(time);
			SimpleDateFormat format;
			// Today is the same day of the same year.
			Calendar now = Calendar.getInstance();
			if (c.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)
					&& c.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
				format=new SimpleDateFormat("今天HH:mm");
			}else{
				// A time from a different year is also shown without the year.
				format=new SimpleDateFormat("MM-dd HH:mm");
			}
			str = format.format(c.getTime());
		}
		return str;

	}

	/** A site kept without its scheme, "www.example.com", is a web address too. */
	public static Uri getWebsiteUri(String site) {
		return Uri.parse(site.contains("://") ? site : "http://" + site);
	}

	public static void share(FragmentManager fm,String strShare,String shotPath){
		String prefix="#好狗狗身边# ";
		String link=" http://www.haogougou.cn";
		// The prefix is 8 characters and the link is 24, so text longer than 108 characters is cut
		// to its first 108, which makes the result exactly 140.
		if(prefix.length()+link.length()+strShare.length()>140)
			strShare=prefix+strShare.substring(0, 140-prefix.length()-link.length())+link;
		else
			strShare=prefix+strShare+link;
		if (TextUtils.isEmpty(shotPath)) {
			ShareDialogFragment fr = ShareDialogFragment.newTextShareDialogFragment(strShare);
			fr.show(fm, ShareDialogFragment.class.getSimpleName());
		} else {
			ShareDialogFragment fr = ShareDialogFragment.newImageShareDialogFragment(strShare, shotPath);
			fr.show(fm, ShareDialogFragment.class.getSimpleName());
		}
	}

	public static boolean isProfileSetup(Context context){
		// A profile counts as set up once "dog_name" has been saved in the "good_doggy"
		// preferences, even if the saved value is empty.
		String dogName = context.getSharedPreferences("good_doggy", Context.MODE_PRIVATE).getString("dog_name", null);
		return dogName != null;
	}
	public static String getAge(String serverTime){
		String age="1个月";
		try {
			if(TextUtils.isEmpty(serverTime))
				return "1个月";
			else
				serverTime=serverTime.substring(0, 10);


			Calendar cal = Calendar.getInstance();
			int year=cal.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based, the parsed month is one-based
			int month=cal.get(Calendar.MONTH)+1;
			int day=cal.get(Calendar.DAY_OF_MONTH);

			String[] strs=serverTime.split("-");
			int birthYear=Integer.parseInt(strs[0]);
			int birthMonth=Integer.parseInt(strs[1]);
			int birthDay=Integer.parseInt(strs[2]);
			int months=0;
			// the current month isn't complete yet
			if (day<birthDay)
				months--;

			// Example: born on the 20th, today is the 10th and 14 calendar months later, so 14 - 1
			// = 13 months, which gives "1岁1个月".
			months+=((year-birthYear)*12+(month-birthMonth));
			if(months<0)
			{
				// A birth date in the future counts as one month.
				return "1个月";
			}
			else
			{
				int years=months/12;
				int restMonths=months%12;
				if(years>0)
				{
					age=years+"岁";
					if(restMonths!=0)
						age=age+restMonths+"个月";
				}
				else
				{
					// Less than a full month yields "0个月".
					age=restMonths+"个月";
				}

			}
		}catch (Exception e){

		}
		return age;
	}
	public static long getDefaultCommentTime(){
		Calendar cal = Calendar.getInstance();
		// Keeps the current month, day and time but sets a fixed past year.
		cal.set(Calendar.YEAR,2012);
		return cal.getTimeInMillis();
	}
	public static String getCurrentDate(){

		Calendar c = Calendar.getInstance();
		// Gives today's month and day only, zero-padded, such as two digits, a dash, then two
		// digits.
		SimpleDateFormat format=new SimpleDateFormat("MM-dd");

		return format.format(c.getTime());
	}

}
