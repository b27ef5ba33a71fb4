/*
 * Provides two date helpers: the current time, and formatting a date with a SimpleDateFormat
 * pattern created anew on each call.
 */
package com.synevo.knowledge.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期转换
 * 
 */
public class DateConvert {
	/** 当前时间 */
	public static Date getcurrentTime() {
		return new Date();
	}

	/** 按pattern格式化日期，如 yyyy-MM-dd HH:mm:ss */
	public static String formatDate(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}
}
