/*
 * Static helpers for string checks, amount formatting, date formatting and parsing, and turning
 * durations into clock strings. The duration methods clamp negative totals to zero and split
 * seconds by integer division, and the seconds-based variants multiply by 1000 and delegate to the
 * millisecond ones. Date methods use the default locale, while durations use Locale.US so the
 * digits stay ASCII.
 */
package com.weldevel.base.utils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 字符串工具类
 */
public class StringUtils {

	private static final String TAG = "StringUtils";

	/** 默认金额格式，保留两位小数 */
	private static final String AMOUNT_FORMAT = "#0.00";

	/**
	 * null或只有空白字符时为空
	 */
	public static boolean isEmpty(CharSequence str) {
		// Whitespace counts as empty: "  " gives true, since trim removes characters up to U+0020.
		return str == null || str.toString().trim().length() == 0;
	}

	/**
	 * 比较两个字符串，两者都为null时相等
	 */
	public static boolean equalsString(String a, String b) {
		if (a == null) {
			return b == null;
		}
		return a.equals(b);
	}

	/**
	 * 是否为纯数字串
	 */
	public static boolean isNumber(String str) {
		if (str == null || str.length() == 0) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			// Character.isDigit also accepts non-ASCII decimal digits, not only '0' to '9'.
			if (!Character.isDigit(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 是否为点分十进制的IPv4地址，如"10.0.0.1"
	 */
	public static boolean isIpv4(String str) {
		if (str == null) {
			return false;
		}
		// Limit -1 keeps trailing empty parts, so "1.2.3.4." splits into 5 parts and is rejected;
		// the default split would drop the last part and accept it.
		String[] parts = str.split("\\.", -1);
		if (parts.length != 4) {
			return false;
		}
		for (String part : parts) {
			// The length check runs before parseInt, which caps values at 999 and rules out
			// overflow; leading zeros pass, so "010" counts as 10.
			if (part.length() == 0 || part.length() > 3 || !isNumber(part) || Integer.parseInt(part) > 255) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 金额格式化，保留两位小数，如 12.5 → "12.50"
	 */
	public static String formartAmout(double amount) {
		return formartAmout(amount, AMOUNT_FORMAT);
	}

	/**
	 * 按指定格式格式化金额
	 * @param pattern DecimalFormat格式，如"#0.00"
	 */
	public static String formartAmout(double amount, String pattern) {
		// A new DecimalFormat per call, because the class is not thread safe; it rounds HALF_EVEN
		// and uses the default locale's separator, so some locales give "12,50".
		return new DecimalFormat(pattern).format(amount);
	}

	/**
	 * 格式化日期
	 */
	public static String formatString(Date date, String pattern) {
		if (date == null) {
			return null;
		}
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	/**
	 * 按格式解析日期，失败返回null
	 */
	public static Date parseDate(String dateStr, String pattern) {
		if (isEmpty(dateStr)) {
			return null;
		}
		try {
			return new SimpleDateFormat(pattern, Locale.getDefault()).parse(dateStr);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * 秒数时间戳转为"yyyy-MM-dd HH:mm"
	 */
	public static String parseDateFromInt(long seconds) {
		// Multiplying by 1000L keeps the millisecond value in long arithmetic.
		return formatString(new Date(seconds * 1000L), "yyyy-MM-dd HH:mm");
	}

	/**
	 * 毫秒时长转为"mm:ss"，满一小时时为"H:mm:ss"
	 */
	public static String parseDuration(long milliseconds) {
		// Integer division drops partial seconds, so 1999 ms counts as 1 s.
		long totalSeconds = milliseconds / 1000;
		if (totalSeconds < 0) {
			totalSeconds = 0;
		}
		long hours = totalSeconds / 3600;
		long minutes = (totalSeconds % 3600) / 60;
		long seconds = totalSeconds % 60;
		if (hours > 0) {
			// Example: 3723000 ms is 3723 s, which is 1 h, 2 min and 3 s, giving "1:02:03"; 125000
			// ms gives "02:05".
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format(Locale.US, "%02d:%02d", minutes, seconds);
	}

	/**
	 * 秒数时长转为"HH:mm:ss"
	 */
	public static String parseDuration2(long seconds) {
		// Example: 3723 s gives "01:02:03".
		return parseZeroBaseMilliseconds(seconds * 1000L);
	}

	/**
	 * 秒数时长转为"mm:ss"，满一小时时为"H:mm:ss"
	 */
	public static String parseDuration3(long seconds) {
		return parseDuration(seconds * 1000L);
	}

	/**
	 * 毫秒时长转为"mm:ss"，分钟数不封顶，如 3723000 → "62:03"
	 */
	public static String parseDurationMillisecond(long milliseconds) {
		long totalSeconds = milliseconds / 1000;
		if (totalSeconds < 0) {
			totalSeconds = 0;
		}
		// Minutes are not capped: 7200000 ms gives "120:00".
		return String.format(Locale.US, "%02d:%02d", totalSeconds / 60, totalSeconds % 60);
	}

	/**
	 * 毫秒时长转为"HH:mm:ss"，如 0 → "00:00:00"
	 */
	public static String parseZeroBaseMilliseconds(long milliseconds) {
		long totalSeconds = milliseconds / 1000;
		if (totalSeconds < 0) {
			totalSeconds = 0;
		}
		// Hours are not capped: 90000 s gives "25:00:00".
		return String.format(Locale.US, "%02d:%02d:%02d", totalSeconds / 3600,
				(totalSeconds % 3600) / 60, totalSeconds % 60);
	}

	/**
	 * 打印当前调用栈，用于跟踪调用来源
	 */
	public static void printStack(String tag) {
		StackTraceElement[] elements = Thread.currentThread().getStackTrace();
		StringBuilder sb = new StringBuilder("call stack:");
		// 跳过getStackTrace和printStack本身
		for (int i = 3; i < elements.length; i++) {
			sb.append("\n    at ").append(elements[i].toString());
		}
		// A null tag falls back to "StringUtils", and Log.v also adds the trace to the in-memory
		// log.
		Log.v(tag == null ? TAG : tag, sb.toString());
	}
}
