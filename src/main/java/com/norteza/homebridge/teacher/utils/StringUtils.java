/*
 * Static string and date helpers. Each date call builds its own SimpleDateFormat, and
 * friendly_time compares a parsed day with today through those same formats.
 */
package com.norteza.homebridge.teacher.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 字符串与日期工具
 */
public class StringUtils {
	/** 是否输出接口请求信息（学校信息页隐藏开关） */
	public static boolean outputRequestInfo = false;

	/**
	 * A new formatter is made per call, because a shared SimpleDateFormat is not safe across
	 * threads.
	 */
	private static SimpleDateFormat format() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}

	private static SimpleDateFormat shortFormat() {
		return new SimpleDateFormat("yyyy-MM-dd");
	}

	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static int toInt(String str, int defValue) {
		try {
			// Null, blank and non-numeric input all fall through the catch to defValue.
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return defValue;
		}
	}

	/**
	 * 去掉特殊字符（表情、符号），只保留文字、数字和常用标点
	 */
	public static String toRegEx(String str) {
		// Keeps word characters, whitespace, CJK ideographs in the 4E00–9FA5 range and the listed
		// punctuation; anything else, such as emoji, is removed.
		return str.replaceAll("[^\\w\\s\\u4e00-\\u9fa5，。！？、,.!?-]", "");
	}

	/** yyyy-MM-dd（其后的时间部分被忽略），无法解析时为null */
	public static Date toShortDate(String sdate) {
		try {
			return shortFormat().parse(sdate);
		} catch (ParseException e) {
			return null;
		}
	}

	public static String toShortString(Date date) {
		return shortFormat().format(date);
	}

	public static String toString(Date date) {
		return format().format(date);
	}

	/** 例如：3月5日 */
	public static String friendly_date(Date date) {
		return new SimpleDateFormat("M月d日").format(date);
	}

	/**
	 * 今天、昨天、前天，更早的返回yyyy-MM-dd
	 */
	public static String friendly_time(String sdate) {
		Date date = toShortDate(sdate);
		// Both values are midnights, so the difference is whole days apart from a daylight-saving
		// hour, which the rounding absorbs: 23 h gives 0.96, which rounds to 1. Future dates give
		// negative days and fall through to the plain date.
		long days = Math.round((toShortDate(getToday()).getTime() - date.getTime()) / (24 * 60 * 60 * 1000d));
		if (days == 0)
			return "今天";
		if (days == 1)
			return "昨天";
		if (days == 2)
			return "前天";
		return toShortString(date);
	}

	private static String dayOffset(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		return toShortString(c.getTime());
	}

	public static String getToday() {
		return dayOffset(0);
	}

	public static String getYesterday() {
		return dayOffset(-1);
	}

	public static String getLastWeak() {
		return dayOffset(-7);
	}

	/** 月、日补足两位，例如 3 → 03 */
	public static String ChangeDateType(int value) {
		return value < 10 ? "0" + value : String.valueOf(value);
	}
}
