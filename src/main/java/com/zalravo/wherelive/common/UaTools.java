/*
 * Lenient conversions: blank text and the literal text "null" count as missing, numbers are parsed
 * after trimming, and anything missing or unparsable falls back to the caller's default.
 */
package com.zalravo.wherelive.common;

import java.text.DecimalFormat;

/**
 * Null-safe conversions between strings, numbers and "Y"/"N" flags.
 */
public class UaTools {

	public static boolean isNull(String value) {
		// The check ignores case and surrounding spaces, so " NULL " counts as missing too.
		return value == null || value.trim().length() == 0 || "null".equalsIgnoreCase(value.trim());
	}

	public static boolean isYn2Bool(String yn, boolean def) {
		if (isNull(yn)) {
			return def;
		}
		// Any present value other than Y, in either case, is false; "yes" gives false.
		return "Y".equalsIgnoreCase(yn.trim());
	}

	public static String boolean2Yn(boolean value) {
		return value ? "Y" : "N";
	}

	public static String getString(Object value, String def) {
		return value == null ? def : String.valueOf(value);
	}

	public static int getValue(Object value, int def) {
		// A Number converts directly, so 3.9 becomes 3 and a long beyond int range wraps.
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		try {
			// " 42 " parses to 42, while "4.2" throws and returns def.
			return isNull(value == null ? null : value.toString()) ? def : Integer.parseInt(value.toString().trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static long getValue(Object value, long def) {
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		try {
			return isNull(value == null ? null : value.toString()) ? def : Long.parseLong(value.toString().trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static String addComma(long value) {
		// Groups thousands with the default locale's separator; 1234567 gives 1,234,567 in an
		// English locale.
		return new DecimalFormat("#,###").format(value);
	}
}
