/*
 * Static wrappers over framework calls: resource strings, lock-screen and screen-on state, device
 * identifiers, the fullscreen flag, removing a layout listener, and a transfer-rate figure. When a
 * system service lookup returns null, the state checks give false instead of throwing.
 */
package com.zalravo.wherelive.common;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

/**
 * Small static helpers over the Android framework.
 */
public class AndroidUtil {

	public static String getString(Context context, int resId) {
		return context.getResources().getString(resId);
	}

	public static String[] getStringArray(Context context, int resId) {
		return context.getResources().getStringArray(resId);
	}

	public static boolean isKeyguardActive(Context context) {
		KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		// A missing keyguard service counts as not locked.
		return km != null && km.inKeyguardRestrictedInputMode();
	}

	public static boolean isScreenOn(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		return pm != null && pm.isScreenOn();
	}

	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getBrand() {
		return Build.BRAND;
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static boolean isFullScreen(Window window) {
		// Tests only the FLAG_FULLSCREEN bit of the window's own attributes.
		return (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
	}

	public static void removeOnGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
		view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
	}

	/**
	 * Transfer rate in kilobits per second from a duration in milliseconds and a byte count.
	 */
	public static long internetSpeed(double durationMillis, double bytes) {
		// A zero or negative duration returns 0. Dividing doubles by zero would give infinity or
		// NaN, which Math.round turns into Long.MAX_VALUE or 0.
		if (durationMillis <= 0) {
			return 0;
		}
		// Bytes × 8 gives bits, and bits per millisecond equal kilobits per second. For example,
		// 125,000 bytes in 1,000 ms gives 1,000,000 / 1,000 = 1000.
		return Math.round(bytes * 8 / durationMillis);
	}
}
