/*
 * Formats epoch milliseconds as local date-time text down to milliseconds, using US locale digits;
 * getNowString formats the current clock.
 */
package com.briravex.utilities;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtilities {
	public static String getTimeString(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(time));
	}

	public static String getNowString() {
		return getTimeString(System.currentTimeMillis());
	}
}
