/*
 * Formats the current time and parses text in the fixed yyyyMMddHHmmss pattern, in the device's
 * default time zone.
 */
package com.ixrorio.hsp.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as 14 digits, yyyyMMddHHmmss.
 */
public final class CalendarUtil {
	private static final String TAG = "CalendarUtil";
	private static final String FORMAT_14 = "yyyyMMddHHmmss";

	private CalendarUtil() { }

	public static String getCurrentDateTimeString14() {
		// A new formatter on each call, since SimpleDateFormat is not thread-safe; Locale.US keeps
		// the digits ASCII.
		return new SimpleDateFormat(FORMAT_14, Locale.US).format(new Date());
	}

	/**
	 * @return the date, or null when the text is not 14 digits of a date.
	 */
	public static Date convertString14ToDate(String date) {
		try {
			return new SimpleDateFormat(FORMAT_14, Locale.US).parse(date);
		} catch (ParseException e) {
			Log.e(TAG, "convertString14ToDate : " + date, e);
			// Callers must handle null, because the failure is only logged.
			return null;
		}
	}
}
