/*
 * Static accessors over the app's default SharedPreferences for recording, camera, display and
 * live-streaming options, each keyed by a string resource. Writes go through commit(), which saves
 * synchronously; some setters return its success flag and others discard it. Many options are
 * stored as an index string and passed to UaTools.getValue with a per-option number. That index is
 * then mapped by a switch to seconds or an orientation constant, or used to pick an element from a
 * string array resource.
 */
package com.zalravo.wherelive.recode;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.preference.PreferenceManager;

import com.zalravo.wherelive.R;
import com.zalravo.wherelive.common.AndroidUtil;
import com.zalravo.wherelive.common.UaTools;
import com.zalravo.wherelive.common.YWMLog;

@SuppressLint("NewApi")
public class RecordPreferences {

	private static final YWMLog logger = new YWMLog(RecordPreferences.class);

	/**
	 * Returns def when the key has never been written.
	 */
	public static String getString(Context context, String key, String def) {
		return getDefaultSharedPreferences(context).getString(key, def);
	}

	/**
	 * commit() writes synchronously and returns whether the write succeeded.
	 */
	public static boolean setString(Context context, String key, String value) {
		return getDefaultSharedPreferences(context).edit().putString(key, value).commit();
	}

	public static boolean setInt(Context context, String key, int value) {
		return getDefaultSharedPreferences(context).edit().putInt(key, value).commit();
	}

	/**
	 * The value parameter is returned when the key is absent.
	 */
	public static int getInt(Context context, String key, int value) {
		return getDefaultSharedPreferences(context).getInt(key, value);
	}

	// 날자 설정
	public static int getDateType(Context context) {
		// The date type is stored as a string and turned into an int by UaTools.getValue, which
		// gets 4 here where most index readers in this class pass 0.
		String type = getDefaultSharedPreferences(context).getString(context.getString(R.string.preference_timetype),
				null);
		return UaTools.getValue(type, 4);
	}

	// 바탕화면 프리뷰 사용유무 값 저장
	public static boolean setShowFloatingView(Context context, boolean isUse) {
		// Returns commit's result. isShowFloatingView reads the same key and gives true when it
		// was never set.
		return getDefaultSharedPreferences(context).edit()
				.putBoolean(context.getString(R.string.preference_show_background_preview), isUse).commit();
	}

	// 바탕화면 프리뷰 사용유무
	public static boolean isShowFloatingView(Context context) {
		return getDefaultSharedPreferences(context)
				.getBoolean(context.getString(R.string.preference_show_background_preview), true);
	}

	// 카메라 Flash 설정
	public static int getCameraFlashType(Context context) {
		String type = getDefaultSharedPreferences(context).getString(context.getString(R.string.preference_camera_flash),
				null);
		return UaTools.getValue(type, 0);
	}

	// power mode설정
	public static boolean isPowerMode(Context context) {
		// Power mode counts as on until it is explicitly stored as false.
		return getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.preference_powermode), true);
	}

	// 预览界面fullscreen
	public static void setFullScreen(Context context, boolean isFullScreen) {

		// commit's success flag is discarded, so callers cannot tell whether the change was saved.
		getDefaultSharedPreferences(context).edit().putBoolean(context.getString(R.string.preference_fullscreen), isFullScreen)
				.commit();
	}

	public static boolean isFullScreen(Context context) {
		// Fullscreen is off until it is set.
		return getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.preference_fullscreen), false);
	}

	// audio设置
	public static boolean isUseAudio(Context context) {
		// Audio recording counts as enabled when the key was never written.
		return getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.preference_useaudio), true);
	}

	public static void setUseAudio(Context context, boolean useaudio) {
		getDefaultSharedPreferences(context).edit().putBoolean(context.getString(R.string.preference_useaudio), useaudio).commit();
	}

	// zoom 사용 유무
	public static boolean isUseZoom(Context context) {
		// Zoom is disabled by default.
		return getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.preference_use_zoom), false);
	}

	public static void setUseZoom(Context context, boolean useZoom) {
		getDefaultSharedPreferences(context).edit().putBoolean(context.getString(R.string.preference_use_zoom), useZoom).commit();
	}

	public static int getZoomValue(Context context) {
		// Unlike the index options, the zoom value is stored as an int, and it defaults to 0.
		return getDefaultSharedPreferences(context).getInt(context.getString(R.string.preference_zoom_value), 0);
	}

	public static void setZoomValue(Context context, int zoomValue) {
		getDefaultSharedPreferences(context).edit().putInt(context.getString(R.string.preference_zoom_value), zoomValue).commit();
	}

	// 녹화時间设置
	public static int getRecordInterval(Context context) {
		// Reads the stored index and converts it to seconds: a stored "2" gives index 2, then 30 *
		// 60 = 1800 s.
		return getRecordInterval(getRecordIntervalIndex(context));
	}

	public static int getRecordIntervalIndex(Context context) {
		String value = getDefaultSharedPreferences(context).getString(context.getString(R.string.preference_recordinterval), null);
		// The index is kept as a string, as written by setRecordInterval.
		return UaTools.getValue(value, 0);
	}

	public static String getRecordIntervalValue(Context context) {
		int index = getRecordIntervalIndex(context);
		String[] items = AndroidUtil.getStringArray(context, R.array.select_recordinterval);
		// The stored index is used directly, so it must be below the length of
		// select_recordinterval, or the array access throws.
		return items[index];
	}

	public static void setRecordInterval(Context context, int index) {
		// Stored as a String so that the getString read in getRecordIntervalIndex matches. An int
		// under this key would make getString throw ClassCastException.
		getDefaultSharedPreferences(context).edit().putString(context.getString(R.string.preference_recordinterval), String.valueOf(index)).commit();
	}

	// 后台录像是否使用
	public static boolean isUseBackgroundRecord(Context context) {
		// Background recording is on by default.
		return getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.preference_use_backgroundrecord), true);
	}

	/**
	 * 단위:초
	 * 
	 */
	public static int getRecordInterval(int index) {
		// This starting value is always replaced in the switch below.
		int recordtime = 3600;

		switch (index) {
		case 0:
			// Index 0 maps to 0 seconds.
			recordtime = 0;
			break;
		case 1:
			recordtime = 10 * 60;
			break;
		case 2:
			recordtime = 30 * 60;
			break;
		case 3:
			recordtime = 3600;
			break;
		case 4:
			recordtime = 3 * 3600;
			break;
		case 5:
			recordtime = 6 * 3600;
			break;
		case 6:
			recordtime = 12 * 3600;
			break;
		case 7:
			recordtime = 24 * 3600;
			break;
		default:
			// Any index outside 0 to 7, negative or too large, falls back to one hour; index 8
			// gives 3600.
			recordtime = 3600;
			break;
		}

		return recordtime;
	}

	/**
	 * Builds a label from a number plus a localized unit string for indexes 0 to 11.
	 */
	public static String getAccidentRecordTimeStr(Context context, int accidentTimeTemp) {
		String accidentTime = "";
		switch (accidentTimeTemp) {
		case 0:
			accidentTime = "5" + AndroidUtil.getString(context, R.string.time_seconds);
			break;
		case 1:
			accidentTime = "10" + AndroidUtil.getString(context, R.string.time_seconds);
			break;
		case 2:
			accidentTime = "30" + AndroidUtil.getString(context, R.string.time_seconds);
			break;
		case 3:
			accidentTime = "1" + AndroidUtil.getString(context, R.string.time_minute);
			break;
		case 4:
			accidentTime = "3" + AndroidUtil.getString(context, R.string.time_minutes);
			break;
		case 5:
			accidentTime = "5" + AndroidUtil.getString(context, R.string.time_minutes);
			break;
		case 6:
			accidentTime = "10" + AndroidUtil.getString(context, R.string.time_minutes);
			break;
		case 7:
			accidentTime = "20" + AndroidUtil.getString(context, R.string.time_minutes);
			break;
		case 8:
			accidentTime = "30" + AndroidUtil.getString(context, R.string.time_minutes);
			break;
		case 9:
			accidentTime = "40" + AndroidUtil.getString(context, R.string.time_minutes);
			break;
		case 10:
			accidentTime = "50" + AndroidUtil.getString(context, R.string.time_minutes);
			break;
		case 11:
			accidentTime = "1" + AndroidUtil.getString(context, R.string.time_hour);
			break;
		default:
			// Any other value, negative included, gives the same 1-minute label as index 3.
			accidentTime = "1" + AndroidUtil.getString(context, R.string.time_minute);
			break;

		}

		return accidentTime;
	}

	// 전,후면 카메라 설정
	public static int getCameraFrontFacing(Context context) {
		// Reads through PreferenceManager directly. This is the same store that
		// getDefaultSharedPreferences returns, read as an int with default 0.
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(
				context.getString(R.string.preference_camera_facing_back), 0);
	}

	public static void setCameraFrontFacing(Context context, int index) {
		// Written as an int so that the getInt read in getCameraFrontFacing matches.
		getDefaultSharedPreferences(context).edit().putInt(context.getString(R.string.preference_camera_facing_back), index).commit();
	}

	// BackLight(Led : true, false)
	public static boolean setUseLedLight(Context context, boolean isUse) {
		return getDefaultSharedPreferences(context).edit().putBoolean(context.getString(R.string.preference_use_led), isUse).commit();
	}

	public static boolean isUseLedLight(Context context) {
		// The LED light is off when the key was never written.
		return getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.preference_use_led), false);
	}

	// 发送报错
	public static boolean setSendCrashes(Context context, boolean isUse) {
		return getDefaultSharedPreferences(context).edit().putBoolean(context.getString(R.string.preference_send_crash), isUse).commit();
	}

	public static boolean isSendCrashes(Context context) {
		// Crash sending counts as enabled until it is turned off.
		return getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.preference_send_crash), true);
	}

	// SharedPreferences
	public static SharedPreferences getDefaultSharedPreferences(Context context) {
		// Every accessor in this class goes through this method, so each call fetches the default
		// preferences for the given context.
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	// 사용자가 background 모드로 변경시 플로팅 버튼 사용유무
	public static boolean isUseMotionBackgroundMode(Context context) {

		String key = context.getString(R.string.preference_change_background_use_motion);
		// Defaults to true when no value has been saved.
		return getDefaultSharedPreferences(context).getBoolean(key, true);

	}

	public static int getScreenOrientation(Context context) {
		// The orientation index is stored as a string, and 0 is passed to UaTools.getValue.
		return UaTools.getValue(getDefaultSharedPreferences(context).getString(
				context.getString(R.string.preference_screen_orientation_value), null), 0);
	}

	public static void setScreenOrientation(Context context, int index) {
		// Written as a string to match the getString read in getScreenOrientation.
		getDefaultSharedPreferences(context).edit()
				.putString(context.getString(R.string.preference_screen_orientation_value), String.valueOf(index)).commit();
	}

	public static boolean isPortraitMode(Context context) {

		int screenType = getScreenOrientation(context);

		// Only indexes 1 and 3 count as portrait; 0, 2 and any other value give false.
		if (screenType == 1 /* Portrait */|| screenType == 3 /* Reverse Portrait */) {
			return true;
		}

		return false;
	}

	// Public of youtube Live
	public static int getLivePublicIndex(Context context) {
		String type = getDefaultSharedPreferences(context).getString(context.getString(R.string.preference_youtube_live_is_public),
				null);
		// The public-setting index passes 2 to UaTools.getValue instead of 0.
		return UaTools.getValue(type, 2);
	}

	public static void setLivePublicIndex(Context context, int status) {
		getDefaultSharedPreferences(context).edit().putString(context.getString(R.string.preference_youtube_live_is_public), String.valueOf(status))
				.commit();
	}

	public static String getLivePublicValue(Context context) {
		String[] items = AndroidUtil.getStringArray(context, R.array.select_youtube_public);
		// The same index also picks from select_youtube_public_status below, so the two arrays
		// must stay aligned. Index 1 gives element 1 of both the label array and the status array.
		return items[getLivePublicIndex(context)];
	}

	public static String getLivePublicStatus(Context context) {
		String[] status = AndroidUtil.getStringArray(context, R.array.select_youtube_public_status);
		return status[getLivePublicIndex(context)];
	}

	// Youtube Live Resolution
	public static int getLiveResolution(Context context) {
		String type = getDefaultSharedPreferences(context).getString(context.getString(R.string.preference_live_quality), null);
		// The resolution index is stored as a string, and 0 is passed to UaTools.getValue.
		return UaTools.getValue(type, 0);
	}

	public static void setLiveResolutionIndex(Context context, int status) {
		getDefaultSharedPreferences(context).edit().putString(context.getString(R.string.preference_live_quality), String.valueOf(status))
				.commit();
	}

	public static String getLiveResolutionValue(Context context) {
		String[] lives = AndroidUtil.getStringArray(context, R.array.select_youtube_live_resolution);
		// The stored index must stay within select_youtube_live_resolution, or the lookup throws.
		return lives[getLiveResolution(context)];
	}

	// Preference Resolution
	public static int getResolution(Context context) {
		String type = getDefaultSharedPreferences(context).getString(context.getString(R.string.preference_live_resolustion), null);
		// This reader passes 3 instead of the 0 used by most other index readers.
		return UaTools.getValue(type, 3);
	}

	public static void setResolution(Context context, int status) {
		getDefaultSharedPreferences(context).edit().putString(context.getString(R.string.preference_live_resolustion), String.valueOf(status))
				.commit();
	}

	public static String getResolutionValue(Context context) {
		String[] resolution = AndroidUtil.getStringArray(context, R.array.select_live_resolution);
		// A stored index outside select_live_resolution makes this lookup throw.
		return resolution[getResolution(context)];
	}

	// Title(youtube Live)
	public static void setLiveTitle(Context context, String title) {
		getDefaultSharedPreferences(context).edit().putString(context.getString(R.string.preference_youtube_live_title), title).commit();
	}

	public static String getLiveTitle(Context context) {
		// Returns null when no title was ever saved.
		return getDefaultSharedPreferences(context).getString(context.getString(R.string.preference_youtube_live_title), null);
	}

	// background 모드일 때 화면 회전
	public static int getScreenOrientationInBackgroundMode(Context context) {
		// The background-mode orientation index is stored as a string, and 0 is passed to
		// UaTools.getValue.
		return UaTools.getValue(getDefaultSharedPreferences(context).getString(
				context.getString(R.string.preference_screen_orientation_background_mode), null), 0);
	}

	public static int getScreenOrientationInBackgroundModeValue(Context context) {
		int type = getScreenOrientationInBackgroundMode(context);

		// Index 0 and any unmatched value stay SCREEN_ORIENTATION_UNSPECIFIED.
		int value = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

		switch (type) {
		case 0:
			value = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
			break;
		case 1:
			// Index 1 maps to SCREEN_ORIENTATION_USER and index 2 to
			// SCREEN_ORIENTATION_FULL_SENSOR.
			value = ActivityInfo.SCREEN_ORIENTATION_USER;
			break;
		case 2:
			value = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;
			break;
		default:
			break;
		}

		return value;
	}

}
