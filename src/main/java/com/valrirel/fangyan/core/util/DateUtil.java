/*
 * Formats Unix timestamps in seconds into short date and time strings, labels a timestamp as
 * today, yesterday or an older date, and parses fixed-pattern strings into milliseconds.
 * Formatting and day comparisons use the device's default time zone.
 */
package com.valrirel.fangyan.core.util;

import android.content.Context;

import com.weldevel.base.utils.StringUtils;
import com.valrirel.fangyan.R;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/***
 * 日期时间处理工具类
 * 
 */
public class DateUtil {

	private static final long ONE_DAY = 24 * 60 * 60 * 1000L;
	/**
	 * Shared by getDate, which resets its time on every call.
	 */
	private static final Calendar CALENDAR = new GregorianCalendar(Locale.getDefault());

	public static String getCurrentDate() {
		// Uses the current time in milliseconds directly, unlike the getStrForDate methods, which
		// take seconds.
		SimpleDateFormat sdf = new SimpleDateFormat("M月d日H:mm");
		Date date = new Date(System.currentTimeMillis());
		return sdf.format(date);
	}

	/**
	 * 将时间戳转换为时间
	 */
	public static String getStrForDate(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
		// time is in seconds; multiplying by 1000 gives the milliseconds Date expects, so 60
		// becomes 60000.
		Date date = new Date(time * 1000);
		return sdf.format(date);
	}

	/**
	 * 将时间戳转换为时间
	 */
	public static String getStrForDate2(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		Date date = new Date(time * 1000);
		return sdf.format(date);
	}

	public static String getStrForDate3(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
		Date date = new Date(time * 1000);
		return sdf.format(date);
	}

	public static String getStrForDate4(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm:ss");
		Date date = new Date(time * 1000);
		return sdf.format(date);
	}

	/**
	 * 提供相减的方法
	 * 
	 * @param v1
	 *            被减数
	 * @param v2
	 *            减数
	 * @return 差
	 */
	public static float subFloat(float v1, float v2) {

		// Going through Float.toString keeps the short decimal text, so 0.3f minus 0.1f is
		// computed as 0.3 - 0.1 = 0.2 before converting back to float.
		BigDecimal b1 = new BigDecimal(Float.toString(v1));
		BigDecimal b2 = new BigDecimal(Float.toString(v2));
		return b1.subtract(b2).floatValue();
	}

	public static final String getDayInfo(long date, Context context) {

		// date arrives in seconds, while isToday and isSameDay take milliseconds, hence the times
		// 1000. Today shows HH:mm:ss, the previous day shows the yesterday string, and anything
		// else shows MM月dd日 HH:mm:ss.
		if (isToday(date * 1000)) {
			// 今天
			return getStrForDate2(date);
		} else if (isSameDay(date * 1000, System.currentTimeMillis() - ONE_DAY)) {
			// 昨天
			return context.getString(R.string.time_yesterday);
		} else {
			return getStrForDate4(date);
		}
	}

	/**
	 * 判断date是否是今天。
	 * 
	 * @param date
	 * @return true-是今天。否则，false
	 */
	public static final boolean isToday(long date) {
		return isSameDay(System.currentTimeMillis(), date);
	}

	/**
	 * 判断两个时间是否是同一天。
	 * 
	 * @return true-是同一天。否则，false
	 */
	public static final boolean isSameDay(long date1, long date2) {
		// Shift each time by the default timezone offset so integer division buckets by local day.
		TimeZone tz = TimeZone.getDefault();
		// At UTC+8, for example, 16:00 UTC becomes local midnight, so it lands in the next day's
		// bucket, while 15:59 UTC stays in the previous one.
		long local1 = date1 + tz.getOffset(date1);
		long local2 = date2 + tz.getOffset(date2);
		return local1 / ONE_DAY == local2 / ONE_DAY;
	}

	public final static long parseDate(String dateStr) {
		Date date = StringUtils.parseDate(dateStr, "yyyy-MM-dd HH:mm:ss");
		if (date == null) {
			// 0 is returned for text that does not parse with the pattern.
			return 0;
		}
		return date.getTime();
	}

	public final static long parseDate2(String dateStr) {
		Date date = StringUtils.parseDate(dateStr, "HH:mm");
		if (date == null) {
			return 0;
		}
		return date.getTime();
	}

	/**
	 * @param timeInMillis
	 * @return {yyyy, MM, dd} month is add 1
	 */
	public static final int[] getDate(long timeInMillis) {
		Calendar c = CALENDAR;
		c.setTimeInMillis(timeInMillis);
		// Calendar.MONTH counts from 0, so adding 1 gives 1 for January.
		return new int[] { c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH) };
	}
}
