/*
 * Persists settings, account details, social login tokens and recording quotas as key-value
 * entries in one private SharedPreferences file named WHERELIVE_CONFIG, through static methods
 * that each take a Context. Every write opens a fresh editor and commits synchronously, so the
 * value is on disk when the setter returns. A null Context makes getters return a fallback and
 * setters do nothing. On top of the plain accessors, a quota scheme pairs a last-recording
 * timestamp with a running recording total: resetRecordingDate and the two isEnable checks roll
 * the total back to zero once enough time has passed, and plusTodayRecordingTime adds to it.
 */
package com.zalravo.wherelive.preference;

import android.content.Context;

import com.zalravo.wherelive.common.YWMLog;
import com.zalravo.wherelive.util.DateUtil;

/**
 * Holds no instance state; the only shared state is the preference file, so whatever one method
 * writes under a key is exactly what any other method reading that key sees.
 */
public class AutoBoyPerferernce {

	private static final YWMLog logger = new YWMLog(AutoBoyPerferernce.class);
	
	/**
	 * Some of these public keys back dedicated accessors below; the rest are reached through the
	 * generic putInt/getInt/putBoolean/getBoolean, which use the same file, so two keys with the
	 * same string would share one entry.
	 */
	public static final String PREF_FLOATING_VIEW_POS_X = "PREF_FLOATING_VIEW_X";
	public static final String PREF_FLOATING_VIEW_POS_Y = "PREF_FLOATING_VIEW_Y";
	public static final String PREF_FLOATING_VIEW_SCALE = "PREF_FLOATING_VIEW_SCALE";
	public static final String PREF_BACKGROUND_RECORDING_TIME = "PREF_BACKGROUND_RECORDING_TIME";
	public static final String PREF_RECORDING_TIME = "PREF_RECORDING_TIME";
	public static final String PREF_IS_SHOW_GRIDLINE = "PREF_IS_SHOW_GRIDLINE";
	public static final String PREF_IS_INITIALIZE_VIDEO_ENCODER = "PREF_IS_INITIALIZE_VIDEO_ENCODER";
	public static final String PREF_IS_INITIALIZE_VIDEO_ENCODER_H264 = "PREF_IS_INITIALIZE_VIDEO_ENCODER_H264";
	public static final String PREF_IS_INITIALIZE_VIDEO_QUALITY = "PREF_IS_INITIALIZE_VIDEO_QUALITY";
	public static final String PREF_IS_PRO_USER = "PREF_IS_PRO_USER";
	public static final String PREF_REQUEST_PRO_USER = "PREF_REQUEST_PRO_USER";
	public static final String PREF_LAST_RECORDING_DATE = "PREF_LAST_RECORDING_DATE";
	public static final String PREF_BACKGROUND_EXPIRE_DIALOG_COUNT = "PREF_BACKGROUND_EXPIRE_DIALOG_COUNT";
	public static final String PREF_CANCELD_VERSION_CODE = "PREF_CANCELD_VERSION_CODE";
	public static final String PREF_ISUPDATE_SAVEPATH = "PREF_ISUPDATE_SAVEPATH";
	public static final String PREF_FULL_SCREEN_AD_TIME = "PREF_FULL_SCREEN_AD_TIME";
	public static final String PREF_MENU_DRAWER_OPEN_COUNT = "PREF_MENU_DRAWER_OPEN_COUNT";
	
	/**
	 * Unlike the keys above these are not final, so assigning a new string to one changes which
	 * entry all later reads and writes through its accessors touch, and entries written under the
	 * old string are no longer read.
	 */
	public static String PREF_FACEBOOK_ISLOGIN = "PREF_FACEBOOK_ISLOGIN";
	public static String PREF_TWITTER_OAUTH_TOKEN = "TWITTER_OAUTH_TOKEN";
	public static String PREF_TWITTER_OAUTH_TOKEN_SECRET = "TWITTER_OAUTH_TOKEN_SECRET";
	public static String PREF_TWITTER_IS_LOGGED_IN = "TWITTER_IS_LOGGED_IN";
	public static String PREF_SOUND_LEVEL = "PREF_SOUND_LEVEL";
	
	public static final int expireLimitDate = 7;
	
	/**
	 * Private keys are reached only through the named accessors in this class; each entry must be
	 * read with the same type it was written with, because SharedPreferences throws a
	 * ClassCastException on a type mismatch.
	 */
	private static final String PREF_IS_PRO_VERSION = "PREF_IS_PRO_VERSION";
	private static final String PREF_SETUP_DATE = "PREF_SETUP_DATE";
	private static final String PREF_UPDATE_DATE = "PREF_UPDATE_DATE";
	private static final String PREF_BLUETOOTH_LIST = "PREF_BLUETOOTH_LIST";
	private static final String PREF_ACCOUNT_NAME = "PREF_ACCOUNT_NAME";
	private static final String PREF_PHOTO_URL = "PREF_PHOTO_URL";
	private static final String PREF_USER_NAME = "PREF_USER_NAME";
	private static final String PREF_YOUTUBE_CHANNEL_NAME = "PREF_YOUTUBE_CHANNEL_NAME";
	private static final String PREF_YOUTUBE_CHANNEL_ID = "PREF_YOUTUBE_CHANNEL_ID"; 
	private static final String PREF_BACKGROUND_SELECTED_PACKAGE_NAME = "PREF_BACKGROUND_SELECTED_PACKAGE_NAME";
	private static final String PREF_YOUTUBE_CHANNEL_ISLINKED = "PREF_YOUTUBE_CHANNEL_ISLINKED";
	private static final String PREF_IS_TESTED_ZOOM = "PREF_IS_TESTED_ZOOM";
	private static final String PREF_IS_TESTED_VIDEO_ROTATION = "PREF_IS_TESTED_VIDEO_ROTATION";
	private static final String PREF_IS_AVAILABLE_VIDEO_ROTATION = "PREF_IS_AVAILABLE_VIDEO_ROTATION";
	private static final String PREF_YOUTUBE_LIVE_STARTED = "PREF_YOUTUBE_LIVE_STARTED";
	private static final String PREF_IS_RATING = "PREF_IS_RATING";
	private static final String PREF_LEFT_MENU_ANIM_COUNT = "PREF_LEFT_MENU_ANIM_COUNT";
	private static final String PREF_RECORDING_COUNT_FOR_RATING = "PREF_RECORDING_COUNT_FOR_RATING";
	private static final String PREF_YOUTUBE_LAST_LIVE_DATA = "PREF_YOUTUBE_LAST_LIVE_DATA";
	private static final String PREF_IS_ENABLE_YOUTUBE_LIVE = "PREF_IS_ENABLE_YOUTUBE_LIVE";
	private static final String PREF_FACEBOOK_AUTHTOKEN = "PREF_FACEBOOK_AUTHTOKEN";
	private static final String PREF_FACEBOOK_EMAIL = "PREF_FACEBOOK_EMAIL";
	
	public static final int leftMenuAnimCountLimit = 5;
	
	
	/**
	 * The string is stored as given; passing null removes the entry, after which getLiveEventData
	 * returns its null default.
	 */
	public static void setLiveEventData(Context context, String data) {
		if (context != null) {
			context.getSharedPreferences("WHERELIVE_CONFIG", Context.MODE_PRIVATE).edit()
					.putString(PREF_YOUTUBE_LAST_LIVE_DATA, data)
					.commit();
		}
	}
	
	public static String getLiveEventData(Context context) {
		if (context != null) {
			return context.getSharedPreferences("WHERELIVE_CONFIG", Context.MODE_PRIVATE).getString(PREF_YOUTUBE_LAST_LIVE_DATA, null);
		} else {
			return null;
		}
	}
	
	public static boolean isEnableYoutubeLive(Context context) {
		if (context != null) {
			return context.getSharedPreferences("WHERELIVE_CONFIG", Context.MODE_PRIVATE).getBoolean(PREF_IS_ENABLE_YOUTUBE_LIVE, false);
		} else {
			return false;
		}
	}
	
	/**
	 * The only setter here that reports an outcome: it returns commit's result, and false both
	 * when the write fails and when context is null, so a caller cannot tell those two cases
	 * apart.
	 */
	public static boolean setEnableYoutubeLive(Context context, boolean isEnableYoutubeLive) {
		if (context != null) {
			return context.getSharedPreferences("WHERELIVE_CONFIG", Context.MODE_PRIVATE).edit()
					.putBoolean(PREF_IS_ENABLE_YOUTUBE_LIVE, isEnableYoutubeLive)
					.commit();
		} else {
			return false;
		}
	}

	/**
	 * A missing entry reads as false, so a fresh install counts as not pro until
	 * setProVersion(true) has been committed.
	 */
	public static boolean isProVersion(Context context) {
		if (context != null) {
			return context.getSharedPreferences("WHERELIVE_CONFIG", Context.MODE_PRIVATE).getBoolean(PREF_IS_PRO_VERSION, false);
		} else {
			return false;
		}
	}
	
	public static void setProVersion(Context context, boolean isProVersion) {
		if (context != null) {
			context.getSharedPreferences("WHERELIVE_CONFIG", Context.MODE_PRIVATE).edit()
					.putBoolean(PREF_IS_PRO_VERSION, isProVersion)
					.commit();
		}
	}
	
	/**
	 * 0 is both the default for a missing entry and the null-context result, so a caller cannot
	 * tell "never set" from a stored 0.
	 */
	public static long getSetupDate(Context context) {
		if (context != null) {
			return context.getSharedPreferences("WHERELIVE_CONFIG", Context.MODE_PRIVATE).getLong(PREF_SETUP_DATE, 0);
		} else {
			return 0;
		}
	}
	
	public static void setSetupDate(Context context, long setupDate) {
		if (context != null) {
			context.getSharedPreferences("WHERELIVE_CONFIG", Context.MODE_PRIVATE).edit()
					.putLong(PREF_SETUP_DATE, setupDate)
					.commit();
		}
	}
	
	public static void setUpdateDate(Context context, long updateDate) {
		if (context != null) {
			context.getSharedPreferences("WHERELIVE_CONFIG", Context.MODE_PRIVATE).edit()
					.putLong(PREF_UPDATE_DATE, updateDate)
					.commit();
		}
	}
	
	public static long getUpdateDate(Context context) {
		if (context != null) {
			return context.getSharedPreferences("WHERELIVE_CONFIG", Context.MODE_PRIVATE).getLong(PREF_UPDATE_DATE, 0);
		} else {
			return 0;
		}
	}
	
	/**
	 * The string is stored and returned unparsed; any JSON structure is up to the caller.
	 */
	public static void setBluetoothList(Context context, String json) {
		if (context != null) {
			context.getSharedPreferences("WHERELIVE_CONFIG", Context.MODE_PRIVATE).edit()
					.putString(PREF_BLUETOOTH_LIST, json)
					.commit();
		}
	}
	
	public static String getBluetoothList(Context context) {
		if (context != null) {
			return context.getSharedPreferences("WHERELIVE_CONFIG", Context.MODE_PRIVATE).getString(PREF_BLUETOOTH_LIST, null);
		} else {
			return null;
		}
	}
	
	public static void setAccountName(Context context, String accountName) {
		if (context != null) {
			context.getSharedPreferences("WHERELIVE_CONFIG", Context.MODE_PRIVATE).edit()
					.putString(PREF_ACCOUNT_NAME, accountName)
					.commit();
		}
	}
	
	public static String getAccountName(Context context) {
		if (context != null) {
			return context.getSharedPreferences("WHERELIVE_CONFIG", Context.MODE_PRIVATE).getString(PREF_ACCOUNT_NAME, null);
		} else {
			return null;
		}
	}
	
	public static void setPhotoUrl(Context context, String photoUrl) {
		if (context != null) {
			context.getSharedPreferences("WHERELIVE_CONFIG", Context.MODE_PRIVATE).edit()
					.putString(PREF_PHOTO_URL, photoUrl)
					.commit();
		}
	}
	
	public static String getPhotoUrl(Context context) {
		if (context != null) {
			return context.getSharedPreferences("WHERELIVE_CONFIG", Context.MODE_PRIVATE).getString(PREF_PHOTO_URL, null);
		} else {
			return null;
		}
	}
	
	public static void setUserName(Context context, String userName) {
		if (context != null) {
			context.getSharedPreferences("WHERELIVE_CONFIG", Context.MODE_PRIVATE).edit()
					.putString(PREF_USER_NAME, userName)
					.commit();
		}
	}
	
	public static String getUserName(Context context) {
		if (context != null) {
			return context.getSharedPreferences("WHERELIVE_CONFIG", Context.MODE_PRIVATE).getString(PREF_USER_NAME, null);
		} else {
			return null;
		}
	}
	
	public static void setYoutubeChannelName(Context context, String name) {
		if (context != null) {
			context.getSharedPreferences("WHERELIVE_CONFIG", Context.MODE_PRIVATE).edit()
					.putString(PREF_YOUTUBE_CHANNEL_NAME, name)
					.commit();
		}
	}
	
	public static String getYoutubeChannelName(Context context) {
		if (context != null) {
			return context.getSharedPreferences("WHERELIVE_CONFIG", Context.MODE_PRIVATE).getString(PREF_YOUTUBE_CHANNEL_NAME, null);
		} else {
			return null;
		}
	}
	
	public static void setYoutubeChannelId(Context context, String channelId) {
		if (context != null) {
			context.getSharedPreferences("WHERELIVE_CONFIG", Context.MODE_PRIVATE).edit()
					.putString(PREF_YOUTUBE_CHANNEL_ID, channelId)
					.commit();
		}
	}
	
	public static String getYoutubeChannelId(Context context) {
		if (context != null) {
			return context.getSharedPreferences("WHERELIVE_CONFIG", Context.MODE_PRIVATE).getString(PREF_YOUTUBE_CHANNEL_ID, null);
		} else {
			return null;
		}
	}
	
	public static boolean isYoutubeChannelLinked(Context context) {
		if (context != null) {
			return context.getSharedPreferences("WHERELIVE_CONFIG", Context.MODE_PRIVATE).getBoolean(PREF_YOUTUBE_CHANNEL_ISLINKED, false);
		} else {
			return false;
		}
	}
	
	public static void setYoutubeChannelLinked(Context context, boolean isLinked) {
		if (context != null) {
			context.getSharedPreferences("WHERELIVE_CONFIG", Context.MODE_PRIVATE).edit()
					.putBoolean(PREF_YOUTUBE_CHANNEL_ISLINKED, isLinked)
					.commit();
		}
	}
	
	/**
	 * Writes any int key into the same file as the named accessors, so putInt(context,
	 * PREF_BACKGROUND_EXPIRE_DIALOG_COUNT, 2) has the same effect as
	 * setBackgroundExpireDialogCount(context, 2).
	 */
	public static void putInt(Context context, String key, int value) {
		if (context != null) {
			context.getSharedPreferences("WHERELIVE_CONFIG", Context.MODE_PRIVATE)
				.edit().putInt(key, value).commit();
		}
	}
	
	/**
	 * Returns defaultValue both when the key is missing and when context is null.
	 */
	public static int getInt(Context context, String key, int defaultValue) {
		if (context != null) {
			return context.getSharedPreferences("WHERELIVE_CONFIG", Context.MODE_PRIVATE)
					.getInt(key, defaultValue);
		} else {
			return defaultValue;
		}
	}
	
	public static void putBoolean(Context context, String key, boolean value) {
		if (context != null) {
			context.getSharedPreferences("WHERELIVE_CONFIG", Context.MODE_PRIVATE)
				.edit().putBoolean(key, value).commit();
		}
	}
	
	public static boolean getBoolean(Context context, String key, boolean defaultValue) {
		if (context != null) {
			return context.getSharedPreferences("WHERELIVE_CONFIG", Context.MODE_PRIVATE)
					.getBoolean(key, defaultValue);
		} else {
			return defaultValue;
		}
	}
	
	public static boolean isTestedZoom(Context context) {
		if (context != null) {
			
			return context.getSharedPreferences("WHERELIVE_CONFIG", Context.MODE_PRIVATE).getBoolean(PREF_IS_TESTED_ZOOM, false);
		} else {
			return false;
		}
	}
	
	/**
	 * The argument is stored directly as the tested flag; nothing else is written, so zoom
	 * availability itself is not recorded by this method.
	 */
	public static void setTestedZoom(Context context, boolean isAvailable) {
		if (context != null) {
			
			context.getSharedPreferences("WHERELIVE_CONFIG", Context.MODE_PRIVATE).edit()
					.putBoolean(PREF_IS_TESTED_ZOOM, isAvailable)
					.commit();
		}
		
		return;
	}
	
	/**
	 * Falls back to true when context is null, while a missing entry reads as false; a caller that
	 * prompts only when this is false therefore never prompts without a context.
	 */
	public static boolean isRating(Context context) {
		if (context != null) {
			return context.getSharedPreferences("WHERELIVE_CONFIG", Context.MODE_PRIVATE).getBoolean(PREF_IS_RATING, false);
		} else {
			return true;
		}
	}
	
	public static void setRating(Context context, boolean isOk) {
		if (context != null) {
			context.getSharedPreferences("WHERELIVE_CONFIG", Context.MODE_PRIVATE).edit()
					.putBoolean(PREF_IS_RATING, isOk)
					.commit();
		}
	}
	
	public static String getBackgroundMultitaskPackageName(Context context) {
		if (context != null) {
			
			return context.getSharedPreferences("WHERELIVE_CONFIG", Context.MODE_PRIVATE).getString(PREF_BACKGROUND_SELECTED_PACKAGE_NAME, null);
		} else {
			return null;
		}
	}
	
	public static void setBackgroundMultitaskPackageName(Context context, String packageName) {
		if (context != null) {
			
			context.getSharedPreferences("WHERELIVE_CONFIG", Context.MODE_PRIVATE).edit()
					.putString(PREF_BACKGROUND_SELECTED_PACKAGE_NAME, packageName)
					.commit();
		}
	}
	
	public static int getLeftMenuAnimationCount(Context context) {
		if (context != null) {
			
			return context.getSharedPreferences("WHERELIVE_CONFIG", Context.MODE_PRIVATE).getInt(PREF_LEFT_MENU_ANIM_COUNT, 0);
		} else {
			return 0;
		}
	}
	
	public static void setLeftMenuAnimationCount(Context context, int count) {
		if (context != null) {
			context.getSharedPreferences("WHERELIVE_CONFIG", Context.MODE_PRIVATE).edit()
					.putInt(PREF_LEFT_MENU_ANIM_COUNT, count)
					.commit();
		}
	}
	
	/**
	 * Only records that the rotation check ran; its result is kept separately under the available
	 * flag.
	 */
	public static boolean isTestedVideoRotation(Context context) {
		if (context != null) {
			
			return context.getSharedPreferences("WHERELIVE_CONFIG", Context.MODE_PRIVATE).getBoolean(PREF_IS_TESTED_VIDEO_ROTATION, false);
		} else {
			return false;
		}
	}
	
	public static void setTestedVideoRotation(Context context, boolean isAvailable) {
		if (context != null) {
			context.getSharedPreferences("WHERELIVE_CONFIG", Context.MODE_PRIVATE).edit()
					.putBoolean(PREF_IS_TESTED_VIDEO_ROTATION, isAvailable)
					.commit();
		}
		
		return;
	}
	
	/**
	 * Independent of the tested flag, so a device can be stored as tested (true) with rotation
	 * unavailable (false); both read false before any write.
	 */
	public static boolean isAvailableVideoRotation(Context context) {
		if (context != null) {
			
			return context.getSharedPreferences("WHERELIVE_CONFIG", Context.MODE_PRIVATE).getBoolean(PREF_IS_AVAILABLE_VIDEO_ROTATION, false);
		} else {
			return false;
		}
	}
	
	public static void setAvailableVideoRotation(Context context, boolean isAvailable) {
		if (context != null) {
			
			context.getSharedPreferences("WHERELIVE_CONFIG", Context.MODE_PRIVATE).edit()
					.putBoolean(PREF_IS_AVAILABLE_VIDEO_ROTATION, isAvailable)
					.commit();
		}
		
		return;
	}
	
	/**
	 * 0 marks "never recorded": plusTodayRecordingTime, resetRecordingDate and both isEnable
	 * checks replace it with the current time on their first call.
	 */
	public static long getLastRecordingDate(Context context) {
		if (context != null) {
			return context.getSharedPreferences("WHERELIVE_CONFIG", Context.MODE_PRIVATE).getLong(PREF_LAST_RECORDING_DATE, 0);
		} else {
			return 0;
		}
	}
	
	public static void setLastRecordingDate(Context context, long timeMillis) {
		if (context != null) {
			context.getSharedPreferences("WHERELIVE_CONFIG", Context.MODE_PRIVATE).edit()
					.putLong(PREF_LAST_RECORDING_DATE, timeMillis)
					.commit();
		}
	}
	
	/**
	 * Read by isShowTimeFullScreenAD and changed only by setFullScreenADTime; 0 means no time has
	 * been stored.
	 */
	public static long getFullScreenADTime(Context context) {
		if (context != null) {
			return context.getSharedPreferences("WHERELIVE_CONFIG", Context.MODE_PRIVATE).getLong(PREF_FULL_SCREEN_AD_TIME, 0);
		} else {
			return 0;
		}
	}
	
	public static void setFullScreenADTime(Context context, long timeMillis) {
		if (context != null) {
			context.getSharedPreferences("WHERELIVE_CONFIG", Context.MODE_PRIVATE).edit()
					.putLong(PREF_FULL_SCREEN_AD_TIME, timeMillis)
					.commit();
		}
	}
	
	
	public static long getBackgroundRecordingTime(Context context) {
		if (context != null) {
			return context.getSharedPreferences("WHERELIVE_CONFIG", Context.MODE_PRIVATE).getLong(PREF_BACKGROUND_RECORDING_TIME, 0);
		} else {
			return 0;
		}
	}
	
	public static void setBackgroundRecordingTime(Context context, long recordingTime) {
		if (context != null) {
			context.getSharedPreferences("WHERELIVE_CONFIG", Context.MODE_PRIVATE).edit()
					.putLong(PREF_BACKGROUND_RECORDING_TIME, recordingTime)
					.commit();
		}
	}
	
	/**
	 * Reads the stored total, adds the argument and commits the sum, e.g. a stored 120 plus 30
	 * becomes 150. Nothing here resets this total on a date change; only
	 * setBackgroundRecordingTime replaces it.
	 */
	public static void plusBackgroundRecordingTime(Context context, long recordingTime) {
		if (context != null) {
			long backgroundRecordingTime = getBackgroundRecordingTime(context);
			setBackgroundRecordingTime(context, backgroundRecordingTime + recordingTime);
		}
	}
	
	/**
	 * Despite the name this is a running sum that only resetRecordingTime sets back to zero; which
	 * span it covers depends on the timestamp under PREF_LAST_RECORDING_DATE.
	 */
	public static long getTodayRecordingTime(Context context) {
		if (context != null) {
			return context.getSharedPreferences("WHERELIVE_CONFIG", Context.MODE_PRIVATE).getLong(PREF_RECORDING_TIME, 0);
		} else {
			return 0;
		}
	}
	
	public static void setTodayRecordingTime(Context context, long recordingTime) {
		if (context != null) {
			context.getSharedPreferences("WHERELIVE_CONFIG", Context.MODE_PRIVATE).edit()
					.putLong(PREF_RECORDING_TIME, recordingTime)
					.commit();
		}
	}
	
	public static int getBackgroundExpireDialogCount(Context context) {
		if (context != null) {
			return context.getSharedPreferences("WHERELIVE_CONFIG", Context.MODE_PRIVATE).getInt(PREF_BACKGROUND_EXPIRE_DIALOG_COUNT, 0);
		} else {
			return 0;
		}
	}
	
	public static void setBackgroundExpireDialogCount(Context context, int count) {
		if (context != null) {
			context.getSharedPreferences("WHERELIVE_CONFIG", Context.MODE_PRIVATE).edit()
					.putInt(PREF_BACKGROUND_EXPIRE_DIALOG_COUNT, count)
					.commit();
		}
	}
	
	/**
	 * Both limits are compared with DateUtil.getTimeDiff results using a strict greater-than, so a
	 * difference of exactly 1 does not yet count as past the limit.
	 */
	private static final int BACKGROUND_RECORDING_TIME_LIMIT = 1;
	private static final int SHOW_AD_TIME_LIMIT_HOURS = 1;
	/**
	 * Adds to the running total without checking for a rollover; callers that want the total reset
	 * after a gap call resetRecordingDate or one of the isEnable checks first.
	 */
	public static void plusTodayRecordingTime(Context context, long recordingTime) {
		if (context != null) {
			long lastDate = getLastRecordingDate(context);
			
			// On first use, stamps the current time and zeroes the total before adding, so a first
			// call with 45 leaves a total of 45 and a fresh timestamp.
			if (lastDate == 0) {
				long current = System.currentTimeMillis();
				resetRecordingTime(context, current, 0);
			}
			
			long currentRecordingTime = getTodayRecordingTime(context);
			setTodayRecordingTime(context, currentRecordingTime + recordingTime);
		}
	}
	
	/**
	 * Sets the reference timestamp and the running total together; each rollover in this class
	 * goes through here with a total of 0.
	 */
	public static void resetRecordingTime(Context context, long timeMills, long recordingTime) {
		if (context != null) {
			setLastRecordingDate(context, timeMills);
			setTodayRecordingTime(context, recordingTime);
		}
	}
	
	/**
	 * Rolls the total over when DateUtil.getDateDiff between now and the stored timestamp is
	 * positive; otherwise it leaves both the total and the timestamp unchanged.
	 */
	public static void resetRecordingDate(Context context) {
		if (context != null) {
			long lastDate = getLastRecordingDate(context);
			long current = System.currentTimeMillis();
			
			// Only stamps the date and keeps any existing total, whereas the first-use branch in
			// plusTodayRecordingTime also zeroes it.
			if (lastDate == 0) {
				setLastRecordingDate(context, current);
			} else {
				// Passes the current time first; this rollover uses getDateDiff, while the
				// isEnable checks use getTimeDiff with the limit of 1, so the two kinds of
				// rollover are governed by different helpers.
				long dateDiff = DateUtil.getDateDiff(current, lastDate);
				
				if (dateDiff > 0) {
					resetRecordingTime(context, current, 0);
				}
			}
		}
	}
	
	/**
	 * Looks like a pure check but writes: on first use, or when getTimeDiff exceeds the limit, it
	 * resets the timestamp and total and returns true. Otherwise it allows recording only while
	 * the total is within 3600, and it returns false for a null context.
	 */
	public static boolean isEnableRecordingContinue(Context context) {
		if (context != null) {
			long lastDate = getLastRecordingDate(context);
			long current = System.currentTimeMillis();
			
			if (lastDate == 0) {
				resetRecordingTime(context, current, 0);
				return true;
			} else {
				long timeDiff = DateUtil.getTimeDiff(current, lastDate);
			
				if (timeDiff > BACKGROUND_RECORDING_TIME_LIMIT) {
					resetRecordingTime(context, current, 0);
					return true;
				} else {
					long todayRecordingTime = getTodayRecordingTime(context);
					
					// Inclusive bound: a stored total of 3600 returns true and 3601 falls through
					// to false.
					if (todayRecordingTime <= 3600) {
						return true;
					}
				}
			}
		}
		
		return false;
	}

	
	/**
	 * Same flow and side effects as isEnableRecordingContinue, but with a lower bound, so starting
	 * is refused before continuing is.
	 */
	public static boolean isEnableStartRecording(Context context) {
		if (context != null) {
			long lastDate = getLastRecordingDate(context);
			long current = System.currentTimeMillis();
			
			if (lastDate == 0) {
				resetRecordingTime(context, current, 0);
				return true;
			} else {
				long timeDiff = DateUtil.getTimeDiff(current, lastDate);
			
				if (timeDiff > BACKGROUND_RECORDING_TIME_LIMIT) {
					resetRecordingTime(context, current, 0);
					return true;
				} else {
					long todayRecordingTime = getTodayRecordingTime(context);
					
					// With a stored total of 3550, this check fails while
					// isEnableRecordingContinue still passes, because 3550 is above 3540 but
					// within 3600.
					if (todayRecordingTime <= 3540) {
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Only reads: true when no time is stored or when getTimeDiff exceeds the limit. Because
	 * nothing here records the time, it keeps returning true until setFullScreenADTime stores a
	 * new one.
	 */
	public static boolean isShowTimeFullScreenAD(Context context) {
		if (context != null) {
			long lastDate = getFullScreenADTime(context);
			long current = System.currentTimeMillis();
			
			if (lastDate == 0) {
				return true;
			} else {
				long timeDiff = DateUtil.getTimeDiff(current, lastDate);
				
				if (timeDiff > SHOW_AD_TIME_LIMIT_HOURS) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	
	/**
	 * Compared with >=, so stored counts of 0, 1 and 2 leave isExpireRatingCount false, and 3 or
	 * more make it true.
	 */
	private static final int RECORDING_FOR_RATING_LIMIT = 3;

	public static int getRecordingCountForRating(Context context) {
		if (context != null) {
			return context.getSharedPreferences("WHERELIVE_CONFIG", Context.MODE_PRIVATE).getInt(PREF_RECORDING_COUNT_FOR_RATING, 0);
		} else {
			return 0;
		}
	}
	
	public static void setRecordingCountForRating(Context context, int count) {
		if (context != null) {
			context.getSharedPreferences("WHERELIVE_CONFIG", Context.MODE_PRIVATE).edit()
					.putInt(PREF_RECORDING_COUNT_FOR_RATING, count)
					.commit();
		}
	}
	
	/**
	 * Read-then-commit increment: a stored 2 becomes 3, which is the first value
	 * isExpireRatingCount reports as reached.
	 */
	public static void plusRecordingCountForRating(Context context) {
		if (context != null) {
			setRecordingCountForRating(context, getRecordingCountForRating(context) + 1);
		}
	}
	
	/**
	 * Returns true for a null context, the same answer as an exhausted count.
	 */
	public static boolean isExpireRatingCount(Context context) {
		
		if (context != null) {
			return getRecordingCountForRating(context) >= RECORDING_FOR_RATING_LIMIT;
		} else {
			return true;
		}
	}
	
	/**
	 * Kept as a plain string in the same file as the other settings; null is returned when it is
	 * absent.
	 */
	public static String getFacebookAuthToken(Context context) {
		if (context != null) {
			return context.getSharedPreferences("WHERELIVE_CONFIG", Context.MODE_PRIVATE).getString(PREF_FACEBOOK_AUTHTOKEN, null);
		} else {
			return null;
		}
	}
	
	public static void setFacebookAuthToken(Context context, String authToken) {
		if (context != null) {
			context.getSharedPreferences("WHERELIVE_CONFIG", Context.MODE_PRIVATE).edit()
					.putString(PREF_FACEBOOK_AUTHTOKEN, authToken)
					.commit();
		}
	}
	
	

	public static String getFacebookEmail(Context context) {
		if (context != null) {
			return context.getSharedPreferences("WHERELIVE_CONFIG", Context.MODE_PRIVATE).getString(PREF_FACEBOOK_EMAIL, null);
		} else {
			return null;
		}
	}
	
	public static void setFacebookEmail(Context context, String email) {
		if (context != null) {
			context.getSharedPreferences("WHERELIVE_CONFIG", Context.MODE_PRIVATE).edit()
					.putString(PREF_FACEBOOK_EMAIL, email)
					.commit();
		}
	}
	
	/**
	 * This flag is stored separately from the token and email, so it can be true while
	 * getFacebookAuthToken returns null unless callers update them together.
	 */
	public static boolean isFacebookLogin(Context context) {
		if (context != null) {
			return context.getSharedPreferences("WHERELIVE_CONFIG", Context.MODE_PRIVATE).getBoolean(PREF_FACEBOOK_ISLOGIN, false);
		} else {
			return false;
		}
	}
	
	public static void setFacebookLogin(Context context, boolean isLogin) {
		if (context != null) {
			context.getSharedPreferences("WHERELIVE_CONFIG", Context.MODE_PRIVATE).edit()
					.putBoolean(PREF_FACEBOOK_ISLOGIN, isLogin)
					.commit();
		}
	}
	
	public static String getTwitterAuthToken(Context context) {
		if (context != null) {
			return context.getSharedPreferences("WHERELIVE_CONFIG", Context.MODE_PRIVATE).getString(PREF_TWITTER_OAUTH_TOKEN, null);
		} else {
			return null;
		}
	}
	
	public static void setTwitterAuthToken(Context context, String authToken) {
		if (context != null) {
			context.getSharedPreferences("WHERELIVE_CONFIG", Context.MODE_PRIVATE).edit()
					.putString(PREF_TWITTER_OAUTH_TOKEN, authToken)
					.commit();
		}
	}

	public static String getTwitterAuthTokenSecret(Context context) {
		if (context != null) {
			return context.getSharedPreferences("WHERELIVE_CONFIG", Context.MODE_PRIVATE).getString(PREF_TWITTER_OAUTH_TOKEN_SECRET, null);
		} else {
			return null;
		}
	}
	
	public static void setTwitterAuthTokenSecret(Context context, String authTokenSecret) {
		if (context != null) {
			context.getSharedPreferences("WHERELIVE_CONFIG", Context.MODE_PRIVATE).edit()
					.putString(PREF_TWITTER_OAUTH_TOKEN_SECRET, authTokenSecret)
					.commit();
		}
	}
	
	/**
	 * Independent of the stored token and secret; setting it does not check that either one is
	 * present.
	 */
	public static boolean isTwiiterLogin(Context context) {
		if (context != null) {
			return context.getSharedPreferences("WHERELIVE_CONFIG", Context.MODE_PRIVATE).getBoolean(PREF_TWITTER_IS_LOGGED_IN, false);
		} else {
			return false;
		}
	}
	
	public static void setTwiiterLogin(Context context, boolean isLogin) {
		if (context != null) {
			context.getSharedPreferences("WHERELIVE_CONFIG", Context.MODE_PRIVATE).edit()
					.putBoolean(PREF_TWITTER_IS_LOGGED_IN, isLogin)
					.commit();
		}
	}
	
	
	

	
	
	
	/**
	 * Clears only the account and YouTube entries, seven separate commits; the null string writes
	 * remove their entries, and pro, Facebook, Twitter and recording data are left untouched. With
	 * a null context each setter skips, so nothing changes.
	 */
	public static void logout(Context context) {
		setAccountName(context, null);
		setYoutubeChannelLinked(context, false);
		setYoutubeChannelId(context, null);
		setYoutubeChannelName(context, null);
		setPhotoUrl(context, null);
		setUserName(context, null);
		setEnableYoutubeLive(context, false);
	}
	
	/**
	 * A missing entry reads as 100, but a null context returns 0, so the two fallbacks differ.
	 */
	public static int getSoundLevel(Context context) {
		if (context != null) {
			return context.getSharedPreferences("WHERELIVE_CONFIG", Context.MODE_PRIVATE).getInt(PREF_SOUND_LEVEL, 100);
		} else {
			return 0;
		}
	}
	
	public static void setSoundLevel(Context context, int level) {
		if (context != null) {
			context.getSharedPreferences("WHERELIVE_CONFIG", Context.MODE_PRIVATE).edit().putInt(PREF_SOUND_LEVEL, level).commit();
		}
	}
}
