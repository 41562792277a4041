/*
 * Reads this app's version code and name from the package manager, the OS release string and the
 * SIM's country code, all through the context given at construction. Each call queries the system
 * again; nothing is cached.
 */
package com.zalravo.wherelive.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * The installed package's version and the device's OS and SIM country.
 */
public class Device {

	private final YWMLog logger = new YWMLog(Device.class);

	private final Context context;

	public Device(Context context) {
		this.context = context;
	}

	/**
	 * Logs and returns null if the package manager can't find the app's own package. The getters
	 * below turn that into 0 or null.
	 */
	private PackageInfo getPackageInfo() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			logger.e("package info", e);
			return null;
		}
	}

	public int getPackageVersionCode() {
		PackageInfo info = getPackageInfo();
		return info == null ? 0 : info.versionCode;
	}

	public String getPackageVersionName() {
		PackageInfo info = getPackageInfo();
		return info == null ? null : info.versionName;
	}

	public String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	public String getSimCountryIso() {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Null when the telephony service is unavailable.
		return tm == null ? null : tm.getSimCountryIso();
	}
}
