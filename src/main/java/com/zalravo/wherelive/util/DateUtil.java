package com.zalravo.wherelive.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting and the day and hour differences the recording limits use.
 */
public class DateUtil {

	/** The time in the pattern, or null for a bad pattern. */
	public static String mills2StrDate(long millis, String pattern) {
		try {
			return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
		} catch (IllegalArgumentException | NullPointerException e) {
			return null;
		}
	}

	/** A timestamp for file names. */
	public static String getDate2(Date date) {
		return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.getDefault()).format(date);
	}

	/** The clock time with its a.m./p.m. marker. */
	public static String getAPMTime(Context context, long millis) {
		return new SimpleDateFormat("a hh:mm:ss", Locale.getDefault()).format(new Date(millis));
	}

	/** Whole hours from then to now. */
	public static long getTimeDiff(long now, long then) {
		return (now - then) / (60 * 60 * 1000L);
	}

	/** Calendar days from then to now. */
	public static long getDateDiff(long now, long then) {
		return (startOfDay(now) - startOfDay(then)) / (24 * 60 * 60 * 1000L);
	}

	private static long startOfDay(long millis) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(millis);
		cal.set(Calendar.HOUR_OF_DAY, 12);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}
}
