package com.zalravo.wherelive.recode.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.PowerManager;

import com.zalravo.wherelive.common.AndroidUtil;
import com.zalravo.wherelive.common.YWMLog;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AutoBoyWakeLockManager {

	private static YWMLog logger = new YWMLog(AutoBoyWakeLockManager.class);

	private static Map<String, WakeLock> mWakeLockMap = new ConcurrentHashMap<String, WakeLock>();

	private static boolean isUseWakeLock = false;

	public static boolean forceStart(Context context, String tag, int timeout) {

		boolean isScreenOn = AndroidUtil.isScreenOn(context);

		return !isScreenOn ? AutoBoyWakeLockManager.getInstance(context, tag).acquire(timeout) : false;
	}

	public static boolean forceStart(Context context, String tag) {

		boolean isScreenON = AndroidUtil.isScreenOn(context);

		return !isScreenON ? AutoBoyWakeLockManager.getInstance(context, tag).acquire() : false;
	}

	public static void forceStop(Context context, String tag) {

		AutoBoyWakeLockManager.release(tag);
	}

	public static void start(Context context, String tag) {

		if (!isUseWakeLock) {
			return;
		}

		boolean isScreenON = AndroidUtil.isScreenOn(context);

		if (!isScreenON) {

			AutoBoyWakeLockManager.getInstance(context, tag).acquire();
		}
	}

	public static void start(Context context, String tag, int timeOut) {

		if (!isUseWakeLock) {
			return;
		}

		boolean isScreenON = AndroidUtil.isScreenOn(context);

		if (!isScreenON) {

			AutoBoyWakeLockManager.getInstance(context, tag).acquire(timeOut);
		}
	}

	public static void stop(Context context, String tag) {

		if (isUseWakeLock) {
			AutoBoyWakeLockManager.release(tag);
		}
	}

	public static int freeAll() {
		int i = mWakeLockMap.size();
		AutoBoyWakeLockManager.releaseAll();
		mWakeLockMap.clear();

		return i;
	}

	public static WakeLock getInstance(Context context) {
		WakeLock localWakeLock = getInstance(context, PowerManager.PARTIAL_WAKE_LOCK, context.getApplicationInfo().packageName);
		return localWakeLock;
	}

	public static WakeLock getInstance(Context context, int type) {
		WakeLock localWakeLock = getInstance(context, type, context.getApplicationInfo().packageName);
		return localWakeLock;
	}

	public static WakeLock getInstance(Context context, int type, String tag) {

		WakeLock localWakeLock = (WakeLock) mWakeLockMap.get(tag);
		if (localWakeLock == null) {
			localWakeLock = new WakeLock(context, tag, type);
			mWakeLockMap.put(tag, localWakeLock);
		}

		return localWakeLock;
	}

	public static WakeLock getInstance(Context context, String tag) {
		WakeLock localWakeLock = getInstance(context, PowerManager.PARTIAL_WAKE_LOCK, tag);
		return localWakeLock;
	}

	public static int releaseAll() {

		int i = 0;
		if (mWakeLockMap != null) {
			Iterator<WakeLock> localIterator = mWakeLockMap.values().iterator();
			while (localIterator.hasNext()) {
				boolean bool = localIterator.next().release();
				if (bool) {
					i++;
				}
			}
		}

		return i;
	}

	public static boolean release(String tag) {

		boolean bool = false;
		WakeLock localWakeLock = (WakeLock) mWakeLockMap.get(tag);

		if ((localWakeLock != null) && (localWakeLock.release())) {
			mWakeLockMap.remove(tag);
			bool = true;
		}

		return bool;
	}

	public static class WakeLock {

		private static boolean isChecked = false;
		private static boolean isGranted = false;

		private volatile PowerManager.WakeLock wakeLock = null;

		WakeLock(Context context, String tag, int type) {

			if (isAvailable(context)) {
				PowerManager localPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				wakeLock = localPowerManager.newWakeLock(type, tag);
			}
		}

		public static boolean isAvailable(Context context) {

			if (!isChecked) {
				isChecked = true;
				if (context.getPackageManager().checkPermission("android.permission.WAKE_LOCK", context.getPackageName()) == 0) {
					isGranted = true;
				}
			}

			return isGranted;
		}

		@SuppressLint("Wakelock")
		public boolean acquire() {
			boolean bool = false;
			if ((wakeLock != null) && (!wakeLock.isHeld())) {
				try {
					wakeLock.acquire();
					bool = true;
				} catch (Exception localException) {
					logger.e("Unable to acquire wakelock, ignoring exception and proceeding", localException);
				}
			}

			return bool;
		}

		@SuppressLint("Wakelock")
		public boolean acquire(long timeOut) {

			boolean bool = false;
			if (wakeLock != null) {
				try {
					wakeLock.acquire(timeOut);
					bool = true;
				} catch (Exception localException) {
					logger.e("Unable to acquire wakelock, ignoring exception and proceeding", localException);
				}
			}
			return bool;
		}

		public boolean release() {
			boolean bool = false;

			if ((wakeLock != null) && (wakeLock.isHeld())) {
				try {
					wakeLock.release();
					bool = true;
				} catch (Exception localException) {
					logger.e("Caught exception while releasing the wakelock", localException);
				}
			}
			return bool;
		}
	}
}
