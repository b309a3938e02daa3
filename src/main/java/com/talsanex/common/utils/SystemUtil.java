/*
 * Small helpers for blank checks and current-time text.
 */
package com.talsanex.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SystemUtil {
	/** null 或空白 */
	public static boolean isNull(String value) {
		return value == null || value.trim().length() == 0;
	}

	/** 当前时间按 pattern 格式化 */
	public static String getDate(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/** 当前时间的 Oracle to_date 表达式 */
	public static String getDateOracle(String pattern) {
		// The pattern must yield year-month-day hour:minute:second text, such as yyyy-MM-dd
		// HH:mm:ss, to match the fixed Oracle mask.
		return "to_date('" + getDate(pattern) + "','yyyy-mm-dd hh24:mi:ss')";
	}
}
