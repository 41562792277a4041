/*
 * Gathers the program's shared values in one static class: integer codes, intent action and extra
 * names, recording, map, advertising and image settings, and storage paths. Most are compile-time
 * literals. SD_PATH and VIDEO_FILE_PATH are asked of Environment when the class initializes, and a
 * chain of directory paths is built from SD_PATH. setRootPath moves the root held in
 * SAVE_MOVIE_PATH and rebuilds three of those directories from it, and getRootPath reads it back.
 * Several other fields are also non-final, so any code in the process may reassign them.
 */
package com.zalravo.wherelive.common;

import android.os.Environment;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Every member is static, so callers reach them through the class name and never need an instance.
 */
public class Constants {
    /**
     * TAKE_ALBUM to TAKE_CROP run 101 to 104. Like every static final int, boolean or String here
     * that is set from a literal, these are compile-time constants that javac copies into each
     * class reading them, so a changed value reaches only callers that are recompiled.
     */
    public static final int TAKE_ALBUM = 101;
    public static final int TAKE_GALLERY = 102;
    public static final int TAKE_CAMERA = 103;
    public static final int TAKE_CROP = 104;

    /**
     * The values 10001 to 10003 overlap none of the other codes in this class, so they can share
     * one switch with TAKE_ALBUM to TAKE_CROP.
     */
    public static final int REQUEST_CODE_CREATE_CHANNEL = 10001;
    public static final int REQUEST_AUTH_LOGIN = 10002;
    public static final int REQUEST_CODE_CREATE_LIVE = 10003;

    public static final String CONFIG_TAG = "WHERELIVE_CONFIG";
    public static final boolean isUseListAD = true;
    public static final boolean isUseMainAd = true;
    public static final String appDownloadUrl = "market://details?id=com.zalravo.wherelive";
    public static final String proMarketUrl = "market://details?id=com.wherelive.pro";
    public static final String googleMarketUrl = "http://market.android.com/details?id=com.zalravo.wherelive";
    public static final String youtubeMarketUrl = "http://market.android.com/details?id=com.google.android.youtube";


    public static final boolean isUseBackgroundTimeLimit = false;

    public static final String FROM_ADV_VIEW = "FROM_ADV_VIEW";

    public static final int     AUTOBOY_CCID                    = 100001;
    public static final String  AUTOBOY_UNLOCK_PACKAGENAME      = "com.wherelive.pro";

    /**
     * 2015 differs from the 10002 in REQUEST_AUTH_LOGIN, so a result checked against one of the
     * two never matches a request sent with the other.
     */
    public static final int REQUEST_CODE_AUTH_LOGIN = 2015;
    public static final int RECORDINGTIME_LIMIT                 = 10;
    public static final int RECORD_GEOADDRESS_FAIL              = 8;

    public static final int LIMIT_RECORDING_HOUR = 1;
    public static final int LIMIT_RECORDING_TIME = 60 * 60;

    public static final boolean isUseLocalMediaStore = false;

    /**
     * An int field that was never assigned holds 0 and so compares equal to AUDIO_NONE.
     */
    public static final int AUDIO_NONE          = 0;
    public static final int AUDIO_QUALITY_HIGH  = 1;
    public static final int AUDIO_QUALITY_LOW   = 2;

    public static final int JPEG_HIGH_QUALITY = 90;

    public static final int PHOTO_CAPTURE_SUCCESS = 1090;
    public static final int PHOTO_CAPTURE_FAIL    = 1091;

    public static final String IMAGES = "com.zalravo.wherelive.IMAGES";
    public static final String IMAGE_POSITION = "com.zalravo.wherelive.IMAGE_POSITION";

    public static final int 	SNAPSHOT_INTERVAL 	= 5;
    public static final int 	SNAPSHOT_MAX_COUNT 	= 3;
    public static final String 	SNAPSHOT_TITLE 		= "LiveTruck Capture Image";

    public static final int            PHONE_DEFAULT_ORIENTATION_VALUE = 270;
    public static final int            TABLET_DEFAULT_ORIENTATION_VALUE = 270;

    public static final int    LIVE_QUALITY_AUTO = 0;
    public static final int    LIVE_QUALITY_MENUAL = 1;

    public static final String LIVE_QUALITY_240P = "240p";
    public static final String LIVE_QUALITY_360P = "360p";
    public static final String LIVE_QUALITY_480P = "480p";
    public static final String LIVE_QUALITY_720P = "720p";
    public static final String LIVE_QUALITY_1080P = "1080p";

    // 광고 종류
    public static final int    ADV_TYPE_BANNER = 1;
    public static final int    ADV_TYPE_TEXT = 2;
    public static final int    ADV_TYPE_FULL_SCREEN = 3;
    public static final int    ADV_TYPE_FUND = 4;

    public static final int 	PHOTO_TYPE_NORMAL 	= 1;
    public static final int 	PHOTO_TYPE_CAPTURE 	= 2;

    /**
     * Environment is queried once, when the class initializes. Reading only compile-time constants
     * of Constants does not start that initialization, but touching SD_PATH, any other
     * non-constant field or a method does.
     */
    public final static String SD_PATH                		= Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Also fixed at class initialization; setRootPath never changes it.
     */
    public final static String VIDEO_FILE_PATH                		= Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DCIM).getAbsolutePath()  ;

    /**
     * Static fields initialize in textual order, so this line must stay below SD_PATH and above
     * the paths built from it. Placed above SD_PATH it would read null, and every derived path
     * would start with the text null.
     */
    public static String SAVE_MOVIE_PATH = Constants.SD_PATH;
    public static final String root_path = "wherelive";
    /**
     * Joins root, separator, root_path, separator and the folder name. With root /mnt/x it becomes
     * /mnt/x/ followed by root_path and /.cache, since File.separator is / on Android. setRootPath
     * rebuilds it the same way.
     */
    public static String CACHE_PATH = SAVE_MOVIE_PATH+File.separator+root_path+File.separator+".cache"; //캐쉬 디렉토리
    public static String PHOTO_LARGE_CACHE_PATH = SAVE_MOVIE_PATH+File.separator+root_path+File.separator+".cache1"; //캐쉬 디렉토리
    public static String PHOTO_IMAGE_PATH     = SAVE_MOVIE_PATH+File.separator+root_path+File.separator+"wherelive_photo"; //캡쳐된 이미지가 저장될 디렉토리
    /**
     * A relative segment with a leading separator and nothing before it; it is not joined to the
     * root here.
     */
    public static String PHOTO_IMAGE_PATH_DEFAULT = File.separator + "capture";

    /**
     * Built once at class initialization from the first root. setRootPath does not reassign it, so
     * it keeps pointing under SD_PATH.
     */
    public static String AUTOBOY_BUCK_NAME            = SAVE_MOVIE_PATH+File.separator+root_path; //녹화된 파일이 저장될 디렉토리

    /**
     * Relative, with a separator at both ends, so a caller can put a root before it and a file
     * name after it without adding separators.
     */
    public static final String CAMERA_VIDEO_BUCKET_NAME   	= File.separator+root_path+File.separator+"wherelive_video"+File.separator;
    public static final String CAMERA_IMAGE_BUCKET_NAME   	= File.separator+root_path+File.separator+"wherelive_photo"+File.separator;

    /**
     * 1024 * 1024 * 5 is 5,242,880. It is computed in int without overflow and then widened to
     * long. The field is non-final, so it can be changed at runtime.
     */
    public static long TEMP_FILE_MAX_SIZE 					= 1024 * 1024 * 5;

    public static final String FILE_EXT             		= ".3gp";

    public final static int 	DEFAULT_ZOOM_LEVEL  		= 19;
    public final static int 	SATELLITE_ZOOM_LEVEL  		= 16;

    public final static int 	THUMBNAIL_MODE  			= 1;
    /**
     * Shares the value 1 with THUMBNAIL_MODE, so the two cannot be told apart at runtime and
     * cannot both be case labels in one switch.
     */
    public final static int 	THUMBNAIL_LARGE_MODE  		= 1;
    public final static int 	THUMBNAIL_SMALL_MODE  		= 2;
    public final static int 	THUMBNAIL_NAMECARD_LEGULAR  = 512;

    public static final int 	RECORD_UPDATE_ADDRESS_TEXT  = 2;

    public static final int     RECORD_ACCUR_ACCIDENT 		= 3; // 충격감지
    public static final int     RECORD_STOP_ACCIDENT 		= 4; //정차시 충격감지
    public static final int     RECORD_ACTIVITY_WAKEUP		= 11;

    public static final int     RECORD_STATUS_START         = 6;
    public static final int     RECORD_STATUS_STOP         	= 7;

    public static final int SPEED_TYPE_MPH = 0;
    public static final int SPEED_TYPE_KPH = 1;

    // Map --------------------------------------------------------------
    public static final int NEW_FEATURE_VERSION = 1;

    public static final int DEFAULT_RADIUS = 10;
    public static final int DEFAULT_ZOOM   = 13;
    public static final String MAP_LATITUDE   = "lat";
    public static final String MAP_LONGTITUDE = "lon";
    public static final String MAP_AREA_NAME  = "area_name";

    public static final boolean DEFAULT_MAPMODE      = false;
    public static final boolean MAP_MODE_ISSATELLITE = false;
    public static final int MAP_GALLERY_DEFAULT_WIDTH = 120;
    public static final int MAP_GALLERY_DEFAULT_HEIGHT = 90;
    // Action ---------------------------------------------------------
    public static final String ACTION_MAIN_RESTART    				= "com.zalravo.wherelive.recode.restart.manager";
    public static final String ACTION_SERVICE_RESTART    			= "com.zalravo.wherelive.recode.restart.service";
    public static final String ACTION_SERVICE_AUTH    				= "com.zalravo.wherelive.recode.service.certification";
    public static final String ACTION_SERVICE_WAKEUP    			= "com.zalravo.wherelive.recode.service.alarm";

    public static final int MAIN_ONGOING_CMD                            = 2001;
    public static final int SERVICE_ONGOING_CMD                         = 3001;
    public static final int SERVICE_BACKGROUND_ONGOING_CMD             	= 4001;
    public static final int SERVICE_LIVE_CMD             				= 5001;

    public static final int     MAX_SHOW_MAIN_MENU_COUNT    = 20;
    public static final int     MAX_PHOTO_COUNT        		= 20;

    public static final int 	ADVERTIZE_INVISIBLE_DELAY_TIME_RECORD = 60;

    // Main Advertize -------------------------------------------------
    public static final int 	ADVERTIZE_INVISIBLE_DELAY_TIME_DEFAULT = 30;

    // Google Advertize -----------------------------------------------
    /** 광고 사라짐 이벤트 최대 시간(12시간) **/
    public static final long ADV_CLICK_PRICE_MILLIS = 12 * 60 * 60 * 1000;

    // Intent Type -----------------------------------------------------
    public static final String EXTRA_FROM_SERVICE = "EXTRA_FROM_SERVICE";
    public static final String EXTRA_RECORDING_MODE = "EXTRA_RECORDING_MODE";
    public static final String EXTRA_PAID_BACKGROUND_RECORDING = "isPaidBackgroundRecording";

    public static final int MIN_FOLDER_AMOUNT_FOR_RECORDING = 50;
    /**
     * MEMORY_AVAILABLE is 1, MEMORY_AVAILABLE_ERROR is 0 and MEMORY_NOT_AVAILABLE is 2, so checks
     * must compare against the constants rather than test for zero or rely on order.
     */
    public static final int MEMORY_AVAILABLE = 1;
    public static final int MEMORY_AVAILABLE_ERROR = 0;
    public static final int MEMORY_NOT_AVAILABLE = 2;
    public static final int MEMORY_CHECK_INTERVAL = 30;

    /**
     * 101 to 104 repeat the values of TAKE_ALBUM to TAKE_CROP, so where both sets can arrive in
     * one place they can only be told apart by context.
     */
    public static final int RECORD_PREVIEW_FAIL 					= 101;
    public static final int RECORD_STOP_FAIL    					= 102;
    public static final int RECORD_MEDIARECORD_FAIL    				= 103;
    public static final int RECORD_START_FAIL    					= 104;
    public static final int RECORD_OPEN_CAMERA_FAIL    				= 105;
    public static final int RECORD_SHOW_THUMBNAIL    				= 106;
    public static final int RECORD_EXIT    							= 107;
    public static final int CONTACT_CHANGED    						= 108;
    public static final int HIDE_NEONSIGN    						= 110;
    public static final int RECORD_STATUS_SURFACE_DESTORY    		= 22;

    // Movie Type / Amount ----------------------------------------------------------------
    public final static int MOVIE_TYPE_NONE 		= 0 ;
    public final static int MOVIE_TYPE_GERNERAL 	= 1 ; //녹화
    public final static int MOVIE_TYPE_ARCHIVE 		= 3 ; //보관
    //-------------------------------------------------------------------------------------

    public static final float KM_PER_MILE = 0.6214F;  // conversion rate for miles/km

    public final static int LIST_NORMAL_MODE    = 1;
    // Key
    public static final String TWITTER_KEY = "YOUR_TWITTER_KEY";
    public static final String TWITTER_SECRET = "YOUR_TWITTER_SECRET";
    /**
     * Prints at most six fraction digits and drops trailing zeros, rounding half-even as
     * DecimalFormat does by default. For example, 37.5 prints as 37.5 and 126.978012345 as
     * 126.978012. It is built with the default locale, so the decimal separator follows that
     * locale and is a comma in some.
     */
    public static final DecimalFormat gpsFormat = new DecimalFormat("###.######");

    public static final int    LIST_EDIT_MODE    = 2;

    /**
     * This and the RESULT_ strings below are non-final, so they are not inlined into callers and
     * any code can reassign them at runtime.
     */
    public static String UPDATE_UPLOADED_DATA = "UPDATE_UPLOADED_DATA";
    public static String RESULT_SUCCESS   = "success";
    public static String RESULT_FAIL      = "fail";
    public static String RESULT_LEVEL     = "level";
    public static String RESULT_EXIST     = "exist";
    public static String RESULT_NODATA    = "nodata";

    // flag value
    public static boolean SINGLE_ENGINE_MODE    = false;

    /**
     * Also non-final: it starts true and may be flipped at runtime.
     */
    public static boolean isAvailableChangeLocale    = true;

    /**
     * Unlike the ACTION_ strings beside it, this one is non-final and can be reassigned at
     * runtime.
     */
    public static String ACTION_RECORDER_SERVICE = "com.zalravo.wherelive.RECORDER_SERVICE";
    public static final String ACTION_ACTIVITY_STOP = "ACTION_ACTIVITY_STOP";
    public static final String ACTION_ACTIVITY_RESUME = "ACTION_ACTIVITY_RESUME";
    public static final String ACTION_RECORDER_START = "ACTION_RECORDER_START";
    public static final String ACTION_RECORDER_STOP_DESTORY = "ACTION_RECORDER_STOP_DESTORY";
    public static final String ACTION_NONE_1 = "ACTION_NONE_1";
    public static final String ACTION_PHOTO_ITEM_CHANGED = "ACTION_PHOTO_ITEM_CHANGED";
    public static final String ACTION_VIDEO_ITEM_CHANGED = "ACTION_VIDEO_ITEM_CHANGED";
    public static final String ACTION_SHOW_PRO_ALERT = "ACTION_SHOW_PRO_ALERT";
    public static final String ACTION_YOUTUBE_LIVE_ENABLE_CHANGED = "ACTION_YOUTUBE_LIVE_ENABLE_CHANGED";
    public static final String ACTION_AUTH_LOGIN = "ACTION_AUTH_LOGIN";
    public static final String ACTION_ORIENTATION_CHANGED = "ACTION_ORIENTATION_CHANGED";
    public static final String ACTION_FULLSCREEN_CHANGED = "ACTION_FULLSCREEN_CHANGED";
    public static final String ACTION_FLOATING_CHANGED = "ACTION_FLOATING_CHANGED";
    public static final String ACTION_CHANGED_LOCALE = "ACTION_CHANGED_LOCALE";
    public static final String ACTION_TOGGLE_RECORDING = "ACTION_TOGGLE_RECORDING";
    public static final String ACTION_STOP_RECORDING = "ACTION_STOP_RECORDING";
    public static final String ACTION_TOGGLE_PHOTO = "ACTION_TOGGLE_PHOTO";
    public static final String ACTION_KILL_PROCESS = "ACTION_KILL_PROCESS";
    public static final String ACTION_RECORD_FORCE_STOP = "ACTION_RECORD_FORCE_STOP";
    public static final String ACTION_RECORD_NORMAL = "ACTION_RECORD_NORMAL";
    public static final String ACTION_RECORD_EMERGENCY = "ACTION_RECORD_EMERGENCY";
    public static final String ACTION_RESTART_RECORDING = "ACTION_RESTART_RECORDING";
    public static final String ACTION_RECORDING_TIME_CHANGED = "ACTION_RECORDING_TIME_CHANGED";

    public static final int RECORD_MENU_MAP_MODE = 1001;
    public static final int RECORD_MENU_CAPTURE_SCREEN = 1002;
    public static final int RECORD_MENU_TAKE_PICTURE = 1003;


    public static final int ACTIVITY_RESULT_TTS = 9001;

    public static final String YOUTUBE_URL = "http://www.youtube.com";
    /**
     * Built from YOUTUBE_URL at compile time. A video id is appended directly after v=, with no
     * encoding here.
     */
    public static final String YOUTUBE_WATCH_URL_PREFIX = YOUTUBE_URL + "/watch?v=";


    /**
     * Sets a new root and rebuilds PHOTO_IMAGE_PATH, PHOTO_LARGE_CACHE_PATH and CACHE_PATH with
     * the same pattern as their initializers. It creates no directories and does not touch
     * AUTOBOY_BUCK_NAME or SD_PATH. A null rootPath gives paths that begin with the text null, by
     * string concatenation.
     */
    public static void setRootPath(String rootPath) {
        // Assigned first because the three paths below read it.
        SAVE_MOVIE_PATH = rootPath;

        PHOTO_IMAGE_PATH     = SAVE_MOVIE_PATH+File.separator+root_path+File.separator+"wherelive_photo"; //캡쳐된 이미지가 저장될 디렉토리
        PHOTO_LARGE_CACHE_PATH = SAVE_MOVIE_PATH+File.separator+root_path+File.separator+".cache1"; //캐쉬 디렉토리
        CACHE_PATH = SAVE_MOVIE_PATH+File.separator+root_path+File.separator+".cache"; //캐쉬 디렉토리
    }

    /**
     * Returns SD_PATH until setRootPath has been called, then the last root passed to it.
     */
    public static String getRootPath() {
        return SAVE_MOVIE_PATH;
    }

}
