/*
 * Keeps a process-wide registry of platform wake locks keyed by tag, creating each one lazily on
 * first lookup. The start and stop methods act only when the static isUseWakeLock flag is set,
 * while forceStart and forceStop ignore that flag. Every start variant acquires only while the
 * screen is off. Releasing by tag removes a lock from the registry only when it was actually held
 * and released, and freeAll releases everything and empties the registry.
 */
package com.zalravo.wherelive.recode.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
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

		// Returns false without acquiring when the screen is on; otherwise it returns the result
		// of the timed acquire.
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

	/**
	 * The count is the number of registered locks before clearing, not the number actually
	 * released, and releaseAll's own count is discarded.
	 */
	public static int freeAll() {
		int count = mWakeLockMap.size();
		AutoBoyWakeLockManager.releaseAll();
		mWakeLockMap.clear();

		return count;
	}

	public static WakeLock getInstance(Context context) {
		return getInstance(context, PowerManager.PARTIAL_WAKE_LOCK, context.getApplicationInfo().packageName);
	}

	public static WakeLock getInstance(Context context, int type) {
		return getInstance(context, type, context.getApplicationInfo().packageName);
	}

	/**
	 * The type matters only when a tag is first seen: an existing entry is returned as it is, even
	 * if it was created with a different type.
	 */
	public static WakeLock getInstance(Context context, int type, String tag) {

		WakeLock wakeLock = mWakeLockMap.get(tag);
		if (wakeLock == null) {
			wakeLock = new WakeLock(context, tag, type);
			mWakeLockMap.put(tag, wakeLock);
		}

		return wakeLock;
	}

	public static WakeLock getInstance(Context context, String tag) {
		return getInstance(context, PowerManager.PARTIAL_WAKE_LOCK, tag);
	}

	public static int releaseAll() {

		int releasedCount = 0;
		if (mWakeLockMap != null) {
			Iterator<WakeLock> iterator = mWakeLockMap.values().iterator();
			while (iterator.hasNext()) {
				if (iterator.next().release()) {
					releasedCount++;
				}
			}
		}

		return releasedCount;
	}

	public static boolean release(String tag) {

		boolean released = false;
		WakeLock wakeLock = mWakeLockMap.get(tag);

		// A lock that is registered but not held fails to release, so it stays in the map and can
		// be acquired again under the same tag.
		if ((wakeLock != null) && (wakeLock.release())) {
			mWakeLockMap.remove(tag);
			released = true;
		}

		return released;
	}

	public static class WakeLock {

		private static boolean isChecked = false;
		private static boolean isGranted = false;

		private volatile PowerManager.WakeLock wakeLock = null;

		WakeLock(Context context, String tag, int type) {

			if (isAvailable(context)) {
				PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				wakeLock = powerManager.newWakeLock(type, tag);
			}
		}

		/**
		 * The permission check runs once per process and its result is cached in static fields for
		 * every later context. Without the permission the inner lock stays null, so acquire and
		 * release just return false.
		 */
		public static boolean isAvailable(Context context) {

			if (!isChecked) {
				isChecked = true;
				if (context.getPackageManager().checkPermission("android.permission.WAKE_LOCK", context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
					isGranted = true;
				}
			}

			return isGranted;
		}

		@SuppressLint("Wakelock")
		public boolean acquire() {
			boolean acquired = false;
			// Acquires only when the lock is not already held, so repeated calls return false
			// instead of stacking acquisitions.
			if ((wakeLock != null) && (!wakeLock.isHeld())) {
				try {
					wakeLock.acquire();
					acquired = true;
				} catch (Exception e) {
					logger.e("Unable to acquire wakelock, ignoring exception and proceeding", e);
				}
			}

			return acquired;
		}

		@SuppressLint("Wakelock")
		public boolean acquire(long timeOut) {

			boolean acquired = false;
			// Unlike acquire(), this makes no isHeld check, so a lock that is already held is
			// passed to the platform acquire again with the new timeout.
			if (wakeLock != null) {
				try {
					wakeLock.acquire(timeOut);
					acquired = true;
				} catch (Exception e) {
					logger.e("Unable to acquire wakelock, ignoring exception and proceeding", e);
				}
			}
			return acquired;
		}

		public boolean release() {
			boolean released = false;

			// Only a held lock is released, and an exception from the platform is logged and
			// reported as false.
			if ((wakeLock != null) && (wakeLock.isHeld())) {
				try {
					wakeLock.release();
					released = true;
				} catch (Exception e) {
					logger.e("Caught exception while releasing the wakelock", e);
				}
			}
			return released;
		}
	}
}
