/*
 * Reduces the active network to a small type code, and formats byte counts in steps of 1024.
 */
package com.zalravo.wherelive.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

/**
 * The connected network's type and human-readable file sizes.
 */
public class Util {

	/** 1 for Wi-Fi, 2 for mobile data, 0 for none or another type. */
	public static int getConnectedNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// No manager, no active network, or a network not yet connected: all give 0.
		if (info == null || !info.isConnected()) {
			return 0;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return 1;
		}
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			return 2;
		}
		return 0;
	}

	public static boolean isWIFIConnected(Context context) {
		return getConnectedNetworkType(context) == 1;
	}

	public static String calFileSize(long size) {
		if (size < 1024) {
			return size + " B";
		}
		String[] units = { "KB", "MB", "GB", "TB" };
		double value = size;
		int unit = -1;
		// The unit cap stops at TB, so larger sizes show as thousands of TB. 1536 gives 1.5 KB,
		// and 1048576 gives 1.0 MB.
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		// Locale.US keeps '.' as the decimal mark on any device.
		return String.format(Locale.US, "%.1f %s", value, units[unit]);
	}
}
