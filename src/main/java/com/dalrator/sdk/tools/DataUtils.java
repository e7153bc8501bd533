package com.dalrator.sdk.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Tells whether a date string falls on today or yesterday in the device's time zone. The string
 * must start with "yyyy-MM-dd"; anything after the day, such as a time, is ignored.
 */
public class DataUtils {

	public static boolean IsToday(String day) throws ParseException {
		return IsToday(day, System.currentTimeMillis());
	}

	/** Same as IsToday(day), measured against currentTime in milliseconds instead of now. */
	public static boolean IsToday(String day, long currentTime) throws ParseException {
		return isDaysBefore(day, currentTime, 0);
	}

	public static boolean IsYesterday(String day) throws ParseException {
		return IsYesterday(day, System.currentTimeMillis());
	}

	/**
	 * True when day is the calendar day before currentTime's day, also across a year boundary:
	 * "2016-12-31" is yesterday on 2017-01-01.
	 */
	public static boolean IsYesterday(String day, long currentTime) throws ParseException {
		return isDaysBefore(day, currentTime, 1);
	}

	/** True when day is the calendar day that lies daysBefore days before currentTime's day. */
	private static boolean isDaysBefore(String day, long currentTime, int daysBefore)
			throws ParseException {
		// A new formatter per call, since SimpleDateFormat is not thread-safe. It is lenient and
		// reads only the leading date, so "2016-13-01" becomes 2017-01-01, and text without that
		// prefix throws ParseException.
		Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(day);
		Calendar target = Calendar.getInstance();
		target.setTime(date);
		Calendar cursor = Calendar.getInstance();
		cursor.setTimeInMillis(currentTime);
		cursor.add(Calendar.DAY_OF_YEAR, -daysBefore);
		// Compares year and day of year, not elapsed milliseconds, so the time of day on either
		// side never matters.
		return target.get(Calendar.YEAR) == cursor.get(Calendar.YEAR)
				&& target.get(Calendar.DAY_OF_YEAR) == cursor.get(Calendar.DAY_OF_YEAR);
	}
}
