package com.sysavio.neptune.util;

/**
 * The date and time pattern the server displays its times in.
 */
public class GlobalDateFormatUtil {

	private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	public static String getDateTimeFormat() {
		return DATE_TIME_FORMAT;
	}
}
