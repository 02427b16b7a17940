/*
 * Turns millisecond timestamps into date strings, parses such strings back, and places a time
 * relative to a reference day. getWeekOfDay and isSameDate both move times to midnight in the
 * default time zone through startOfDay before comparing them. isSameDate then moves each date back
 * to the Monday of its week through mondayOf. Each call builds its own SimpleDateFormat, so no
 * formatter is shared between calls or threads.
 */
package com.Tortavex.ikuihuaparent.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具。列表里的时间显示为：今天/昨天/前天 + HH:mm，其余显示 yyyy-MM-dd HH:mm。
 */
public class DateUtil {

	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one, so Sunday (value 1) maps to index 0 and Saturday
	 * (value 7) maps to index 6.
	 */
	private static final String[] WEEK_DAYS = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	/**
	 * 毫秒时间戳转成 "yyyy-MM-dd HH:mm"，前 10 位是日期，substring(11) 是时间。
	 */
	public static String timestampt2Date(long timestamp) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(timestamp));
	}

	/**
	 * 毫秒时间戳所在的日期 "yyyy-MM-dd"。
	 */
	public static String getDay(long timestamp) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(timestamp));
	}

	/**
	 * 精确到毫秒的时间串 "yyyyMMddHHmmssSSS"，用来给文件起名。
	 */
	public static String getMillon(long timestamp) {
		return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date(timestamp));
	}

	/**
	 * 解析 "yyyy-MM-dd HH:mm:ss"（也接受 "yyyy-MM-dd HH:mm"），解析不了返回 null。
	 */
	public static Date str2Date(String str) {
		if (str == null) {
			return null;
		}
		try {
			// The seconds pattern is tried first; a string with no seconds fails it and is then
			// tried with the minute-only pattern.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(str);
		} catch (ParseException e) {
			try {
				return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(str);
			} catch (ParseException e1) {
				return null;
			}
		}
	}

	/**
	 * 按 format 格式化日期，date 为 null 时返回 ""。
	 */
	public static String date2Str(Date date, String format) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(format).format(date);
	}

	/**
	 * 以 now 所在的那一天为准，说 time 是哪天：今天、昨天、前天，其余返回星期几（星期一…星期日）。
	 */
	public static String getWeekOfDay(Date now, long time) {
		Calendar today = startOfDay(now.getTime());
		Calendar day = startOfDay(time);
		// 四舍五入，夏令时那天也不差一天
		long days = Math.round((today.getTimeInMillis() - day.getTimeInMillis()) / (24 * 60 * 60 * 1000.0));
		if (days == 0) {
			return "今天";
		} else if (days == 1) {
			return "昨天";
		} else if (days == 2) {
			return "前天";
		}
		// Reached for any difference other than 0, 1 or 2 days, including times later than now,
		// which give a negative count.
		return WEEK_DAYS[day.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/**
	 * 两个日期（各取开头的 yyyy-MM-dd）是否在同一周，一周从星期一算起。解析不了返回 false。
	 */
	public static boolean isSameDate(String date1, String date2) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// DateFormat.parse(String) reads only the leading yyyy-MM-dd and ignores any text that
			// follows it.
			long monday1 = mondayOf(sdf.parse(date1).getTime());
			long monday2 = mondayOf(sdf.parse(date2).getTime());
			return monday1 == monday2;
		} catch (ParseException e) {
			return false;
		}
	}

	/**
	 * Returns a Calendar set to midnight of the instant's day in the default time zone; callers
	 * compare these midnights instead of the raw timestamps.
	 */
	private static Calendar startOfDay(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/** 所在周星期一零点的时间 */
	private static long mondayOf(long time) {
		Calendar c = startOfDay(time);
		// Example: DAY_OF_WEEK is 2 for Monday, giving (2+5)%7 = 0, and 1 for Sunday, giving 6, so
		// a Sunday steps back six days to the Monday before it.
		int back = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7; // 星期一 0 … 星期日 6
		c.add(Calendar.DAY_OF_MONTH, -back);
		return c.getTimeInMillis();
	}
}
