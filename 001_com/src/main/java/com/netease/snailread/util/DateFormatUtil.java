/*
 * Turns a Date or a millisecond timestamp into a relative display string by comparing its local
 * calendar fields with the current time, and fills Android string resources with those fields.
 * formatDate and formatTimestamp share one decision tree. A target whose hour, minute and second
 * are all zero is treated as date-only and shown as today, yesterday, month-day or year-month-day.
 * Any other target falls into the first matching bucket: same minute, same hour, same day, same
 * month, same year or an earlier year. Each bucket hands off to a public format helper. Only
 * formatDate reads narrowScreen, which can drop the time for earlier years.
 */
package com.netease.snailread.util;

import android.content.Context;

import com.netease.common.AppContext;
import com.netease.snailread.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateFormatUtil {

	/**
	 * Computed once when the class loads, from the app context's display width in pixels.
	 * AppContext must therefore already hold a context the first time this class is used.
	 */
	private static boolean narrowScreen = false;

	static {
		narrowScreen = AppContext.getContext().getResources().getDisplayMetrics().widthPixels <= 640;
	}

	private static SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private static SimpleDateFormat hourMinuteFormat = new SimpleDateFormat("HH:mm");
	private static SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
	private static SimpleDateFormat monthDayTimeFormat = new SimpleDateFormat("MM-dd HH:mm",Locale.CHINA);
	private static SimpleDateFormat dateTimeMinuteFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.CHINA);
	private static SimpleDateFormat yearMonthFormat = new SimpleDateFormat("yyyy-MM",Locale.CHINA);

	public static String formatDate(Context context, Date date) {
		if (date == null) {
			// A null date gets the same text as a date-only target that falls on today.
			return context.getString(R.string.hour_mimute_zero_today_format_text);
		}
		 Calendar nowCa  = Calendar.getInstance(); 
		 int nowYear = nowCa.get(Calendar.YEAR);
		 int nowMonth = nowCa.get(Calendar.MONTH);
		 int nowDay = nowCa.get(Calendar.DAY_OF_MONTH);
		 int nowHour = nowCa.get(Calendar.HOUR_OF_DAY) ;
		 int nowMinute = nowCa.get(Calendar.MINUTE); 
		 int nowSecond = nowCa.get(Calendar.SECOND); 
		 
		 String timeString = null;
		 Calendar targetCa = Calendar.getInstance();
		 targetCa.setTime(date);
		 
		 // An exact midnight is taken to mean the caller supplied only a date, so no time of day
		 // is shown and no seconds or minutes difference is computed.
		 if(targetCa.get(Calendar.HOUR_OF_DAY) == 0 && targetCa.get(Calendar.MINUTE) == 0 && targetCa.get(Calendar.SECOND) == 0){
			//目标时间的时分秒全是0
			if(targetCa.get(Calendar.YEAR) == 0 && targetCa.get(Calendar.MONTH) == 0 && targetCa.get(Calendar.DAY_OF_MONTH) == 0){
				//年月日也全是0
				timeString = context.getString(R.string.hour_mimute_zero_today_format_text);
			}else{
				 // Yesterday is detected only as nowDay-1 within the same month and year. On the
				 // 1st of a month, the last day of the previous month goes to the month-day branch
				 // instead.
				 if(nowYear == targetCa.get(Calendar.YEAR)){
					 if(nowMonth == targetCa.get(Calendar.MONTH)){
						 if(nowDay == targetCa.get(Calendar.DAY_OF_MONTH)){
							 //今天
							 timeString = context.getString(R.string.hour_mimute_zero_today_format_text);
						 }else if (nowDay-1 == targetCa.get(Calendar.DAY_OF_MONTH)){
							 //昨天
							 timeString = context.getString(R.string.hour_mimute_zero_yesterday_format_text);
						 }else{
							 //本月的其他日期
							 timeString = formatThisYearBeforeYesterday(context,targetCa);
						 }
					 }else{
						 //今年的其他月份
						 timeString = formatThisYearBeforeYesterday(context,targetCa);
					 }
				 }else if (nowYear >= targetCa.get(Calendar.YEAR)){
					 //今年以前
					 timeString = formatYearsBefore(context,targetCa);
				 }
			}
		 }else{
			 // Same year, month, day, hour and minute. The difference is the absolute gap in
			 // seconds, so a target slightly in the future reads the same as one in the past.
			 // Example: now 10:15:40 and target 10:15:12 gives 28.
			 if(nowYear == targetCa.get(Calendar.YEAR) && nowMonth == targetCa.get(Calendar.MONTH) 
					 && nowDay == targetCa.get(Calendar.DAY_OF_MONTH)
					 && nowHour == targetCa.get(Calendar.HOUR_OF_DAY)
					 && nowMinute == targetCa.get(Calendar.MINUTE)	){
				//表示是同一个时分，只相差几秒
				 int secondsApart = Math.abs(nowSecond - targetCa.get(Calendar.SECOND));
				// A zero gap uses its own resource with no number argument.
				if (secondsApart == 0){
					//同一秒
					timeString = context.getString(R.string.same_minute_same_second_format_text);
				}else{
					//同一分钟，秒数不同
					 timeString = context.getString(R.string.same_minute_but_not_the_same_second_format_text,secondsApart);
				}
			}else if(nowYear == targetCa.get(Calendar.YEAR) && nowMonth == targetCa.get(Calendar.MONTH)
					 && nowDay == targetCa.get(Calendar.DAY_OF_MONTH)
					&& nowHour == targetCa.get(Calendar.HOUR_OF_DAY)){
				//同一小时内，分钟不同
				int minutesApart = Math.abs(nowMinute - targetCa.get(Calendar.MINUTE));
				// This branch needs the same clock hour, not a 60-minute window. Now 14:50 with
				// target 14:05 gives 45, but 13:59 with now 14:01 falls to the same-day branch
				// below.
				timeString = context.getString(R.string.during_one_hour_format_text,minutesApart);
			}else if(nowYear == targetCa.get(Calendar.YEAR) && nowMonth == targetCa.get(Calendar.MONTH)
					 && nowDay == targetCa.get(Calendar.DAY_OF_MONTH)){
				//同一天，小时不同
				Math.abs(nowHour - targetCa.get(Calendar.HOUR_OF_DAY));
				// Same day but a different hour shows the target's own hour and minute, not a
				// count of hours.
				timeString = formatOneHourBefore(context,targetCa);
			}else if(nowYear == targetCa.get(Calendar.YEAR) && nowMonth == targetCa.get(Calendar.MONTH)){
				// A gap of 1 within the same month is shown with the yesterday template, whether
				// the target is the day before or the day after.
				int dayInt = Math.abs(nowDay - targetCa.get(Calendar.DAY_OF_MONTH));
				if(dayInt == 1){
					//同一月，相差一天
					timeString = formatYesterday(context,targetCa);
				}else{
					//同一月的其他日期
					timeString = formatMonthDayTime(context,targetCa);
				}
			}else if(nowYear == targetCa.get(Calendar.YEAR)){
				//同一年的其他月份
				timeString = formatMonthDayTime(context,targetCa);
			}else if(nowYear > targetCa.get(Calendar.YEAR)){
				//更早的年份，窄屏时不显示时分
				if (!narrowScreen) {
					// Wide screens show year, month, day, hour and minute.
					timeString = formatFullDateTime(context,targetCa);
				} else {
					// On screens 640 px wide or narrower, the time is dropped and only
					// year-month-day is shown.
					timeString = formatYearsBefore(context, targetCa);
				}
			}
		 }
		// Stays null when the target's year is later than the current year, because no branch
		// handles that case.
		return timeString;
	}
	
	
	/**
	 * Fills the template with the target's 24-hour hour and its minute.
	 */
	public static String formatOneHourBefore(Context context,Calendar targetCa){
		return context.getString(R.string.one_hour_before_to_time_zero_format_text,
				targetCa.get(Calendar.HOUR_OF_DAY),targetCa.get(Calendar.MINUTE));
	}
	
	/**
	 * Same arguments as formatOneHourBefore, but uses the yesterday template.
	 */
	public static String formatYesterday(Context context,Calendar targetCa){
		return context.getString(R.string.yesterday_time_format_text,
				targetCa.get(Calendar.HOUR_OF_DAY),targetCa.get(Calendar.MINUTE));
	}

	public static String formatThisYearBeforeYesterday(Context context,Calendar targetCa){
		// Calendar.MONTH counts from 0, so 1 is added. January is 0 and is passed as 1.
		return context.getString(R.string.hour_mimute_zero_this_year_days_before_yesterday_format_text,
				targetCa.get(Calendar.MONTH)+1, targetCa.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * Passes year, 1-based month and day to the date-only template used for earlier years.
	 */
	public static String formatYearsBefore(Context context,Calendar targetCa){
		return context.getString(R.string.hour_mimute_zero_years_before_this_year_format_text,
				targetCa.get(Calendar.YEAR), targetCa.get(Calendar.MONTH) + 1,
				targetCa.get(Calendar.DAY_OF_MONTH));
	}
	
	/**
	 * Passes 1-based month, day, hour and minute. For 3 March 09:07 the arguments are 3, 3, 9, 7.
	 */
	public static String formatMonthDayTime(Context context,Calendar targetCa){
		return context.getString(R.string.mm_dd_hh_mm_format_text,
				targetCa.get(Calendar.MONTH)+1,targetCa.get(Calendar.DAY_OF_MONTH),
				targetCa.get(Calendar.HOUR_OF_DAY), targetCa.get(Calendar.MINUTE));
	}
	
	/**
	 * Adds the year in front of the arguments used by formatMonthDayTime.
	 */
	public static String formatFullDateTime(Context context,Calendar targetCa){
		return context.getString(R.string.yy_mm_dd_hh_mm_format_text,
				targetCa.get(Calendar.YEAR), targetCa.get(Calendar.MONTH) + 1,
				targetCa.get(Calendar.DAY_OF_MONTH), targetCa.get(Calendar.HOUR_OF_DAY),
				targetCa.get(Calendar.MINUTE));
	}
	
	/**
	 * 制定规则1的时间格式，与 formatDate 相同，但更早年份总是显示完整日期时间
	 *@param  formatTimestamp : 毫秒时间戳
	 **/
	public static String  formatTimestamp(Context context,long formatTimestamp){
		// A long cannot be null, so unlike formatDate there is no null check. The value is read as
		// milliseconds and placed in the device's default time zone.
		Date date = new Date(formatTimestamp);
		 Calendar nowCa  = Calendar.getInstance(); 
		 int nowYear = nowCa.get(Calendar.YEAR);
		 int nowMonth = nowCa.get(Calendar.MONTH);
		 int nowDay = nowCa.get(Calendar.DAY_OF_MONTH);
		 int nowHour = nowCa.get(Calendar.HOUR_OF_DAY) ;
		 int nowMinute = nowCa.get(Calendar.MINUTE); 
		 int nowSecond = nowCa.get(Calendar.SECOND); 
		 
		 String timeString = null;
		 Calendar targetCa = Calendar.getInstance();
		 targetCa.setTime(date);
		 
		 if(targetCa.get(Calendar.HOUR_OF_DAY) == 0 && targetCa.get(Calendar.MINUTE) == 0 && targetCa.get(Calendar.SECOND) == 0){
			//目标时间的时分秒全是0
			if(targetCa.get(Calendar.YEAR) == 0 && targetCa.get(Calendar.MONTH) == 0 && targetCa.get(Calendar.DAY_OF_MONTH) == 0){
				//年月日也全是0
				timeString = context.getString(R.string.hour_mimute_zero_today_format_text);
			}else{
				 if(nowYear == targetCa.get(Calendar.YEAR)){
					 if(nowMonth == targetCa.get(Calendar.MONTH)){
						 if(nowDay == targetCa.get(Calendar.DAY_OF_MONTH)){
							 //今天
							 timeString = context.getString(R.string.hour_mimute_zero_today_format_text);
						 }else if (nowDay-1 == targetCa.get(Calendar.DAY_OF_MONTH)){
							 //昨天
							 timeString = context.getString(R.string.hour_mimute_zero_yesterday_format_text);
						 }else{
							 //本月的其他日期
							 timeString = formatThisYearBeforeYesterday(context,targetCa);
						 }
					 }else{
						 //今年的其他月份
						 timeString = formatThisYearBeforeYesterday(context,targetCa);
					 }
				 }else if (nowYear >= targetCa.get(Calendar.YEAR)){
					 //今年以前
					 timeString = formatYearsBefore(context,targetCa);
				 }
			}
		 }else{
			 // The bucket logic matches formatDate. The only difference is the earlier-year branch
			 // below, which ignores narrowScreen and always uses formatFullDateTime.
			 if(nowYear == targetCa.get(Calendar.YEAR) && nowMonth == targetCa.get(Calendar.MONTH) 
					 && nowDay == targetCa.get(Calendar.DAY_OF_MONTH)
					 && nowHour == targetCa.get(Calendar.HOUR_OF_DAY)
					 && nowMinute == targetCa.get(Calendar.MINUTE)	){
				//表示是同一个时分，只相差几秒
				 int secondsApart = Math.abs(nowSecond - targetCa.get(Calendar.SECOND));
				if (secondsApart == 0){
					//同一秒
					timeString = context.getString(R.string.same_minute_same_second_format_text);
				}else{
					//同一分钟，秒数不同
					 timeString = context.getString(R.string.same_minute_but_not_the_same_second_format_text,secondsApart);
				}
			}else if(nowYear == targetCa.get(Calendar.YEAR) && nowMonth == targetCa.get(Calendar.MONTH)
					 && nowDay == targetCa.get(Calendar.DAY_OF_MONTH)
					&& nowHour == targetCa.get(Calendar.HOUR_OF_DAY)){
				//同一小时内，分钟不同
				int minutesApart = Math.abs(nowMinute - targetCa.get(Calendar.MINUTE));
				timeString = context.getString(R.string.during_one_hour_format_text,minutesApart);
			}else if(nowYear == targetCa.get(Calendar.YEAR) && nowMonth == targetCa.get(Calendar.MONTH)
					 && nowDay == targetCa.get(Calendar.DAY_OF_MONTH)){
				//同一天，小时不同
				Math.abs(nowHour - targetCa.get(Calendar.HOUR_OF_DAY));
				timeString = formatOneHourBefore(context,targetCa);
			}else if(nowYear == targetCa.get(Calendar.YEAR) && nowMonth == targetCa.get(Calendar.MONTH)){
				int dayInt = Math.abs(nowDay - targetCa.get(Calendar.DAY_OF_MONTH));
				if(dayInt == 1){
					//同一月，相差一天
					timeString = formatYesterday(context,targetCa);
				}else{
					//同一月的其他日期
					timeString = formatMonthDayTime(context,targetCa);
				}
			}else if(nowYear == targetCa.get(Calendar.YEAR)){
				//同一年的其他月份
				timeString = formatMonthDayTime(context,targetCa);
			}else if(nowYear > targetCa.get(Calendar.YEAR)){
				//更早的年份
				timeString = formatFullDateTime(context,targetCa);
			}
		 }
		return timeString;
	}

	/**
	 * Uses a fixed GMT+8 zone instead of the device zone. The result is the epoch millisecond of
	 * 00:00:00.000 on the current UTC+8 calendar day, which in UTC is 16:00 of the previous day.
	 */
	public static long getTodayStartMillis() {
		long systemTimeMillis = System.currentTimeMillis();
		// Fields set on this calendar are read in GMT+8, so zeroing the hour aligns to UTC+8
		// midnight.
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		c.setTimeInMillis(systemTimeMillis);
		c.set(Calendar.MILLISECOND, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.HOUR_OF_DAY, 0);
		return c.getTimeInMillis();
	}

	public static String getTimeZoneInfo() {
		// Stays empty if the time zone lookup throws.
		String info = "";
		try {
			TimeZone timeZone = TimeZone.getDefault();
			info = "TimeZone=" + timeZone.getDisplayName(false, TimeZone.SHORT) + " id=" + timeZone.getID();
		} catch (Exception e) {
		}

		return info;
	}

	public static String formatTime(Context context, long timestamp) {
		// Delegates to formatTimestamp, so earlier years always include the time.
		return formatTimestamp(context, timestamp);
	}
}
