package com.zalravo.wherelive.common;

import android.util.Log;

/**
 * Logger tagged with the simple name of the class that owns it.
 */
public class YWMLog {

	private final String tag;

	public YWMLog(Class<?> cls) {
		tag = cls.getSimpleName();
	}

	public void d(String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public void i(String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public void v(String msg) {
		Log.v(tag, String.valueOf(msg));
	}

	public void w(String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public void e(String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public void e(String msg, Throwable t) {
		Log.e(tag, String.valueOf(msg), t);
	}

	// Warnings with their cause
	public void w(String msg, Throwable t) {
		Log.w(tag, String.valueOf(msg), t);
	}
}
