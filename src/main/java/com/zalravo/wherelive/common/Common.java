/*
 * Static helpers shared across the app: charset re-decoding, query-string parsing, bitmap
 * decoding, scaling and rotation, CustomAlertDialog and toast shortcuts, device identity, storage
 * folders with .nomedia markers, date-pattern lookup, MediaStore row removal, clipboard, reverse
 * geocoding, keyboard control and camera orientation math. The methods are independent and share
 * no state except the logger. Many read saved settings through RecordPreferences or
 * AutoBoyPerferernce, or take paths from Constants and labels from AndroidUtil. Bitmap helpers
 * that return a new bitmap pass the source to recycleBitmap, so callers should stop using the
 * source afterwards. Every dialog helper builds the dialog, shows it and returns the shown
 * instance.
 */
package com.zalravo.wherelive.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.LocalActivityManager;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.location.Location;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.zalravo.wherelive.GlobalApplication;
import com.zalravo.wherelive.R;
import com.zalravo.wherelive.gps.geocoord.GoogleGeoCodeResponse;
import com.zalravo.wherelive.gps.geocoord.Results;
import com.zalravo.wherelive.preference.AutoBoyPerferernce;
import com.zalravo.wherelive.recode.RecordPreferences;
import com.zalravo.wherelive.util.DateUtil;
import com.zalravo.wherelive.util.FilenameUtils;
import com.zalravo.wherelive.util.Util;
import com.zalravo.wherelive.vo.MovieData;
import com.zalravo.wherelive.vo.Size;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*****************************************
 * 공통 사용
 * 
 ******************************************/
public class Common {
	
	/**
	 * Shared logger for debug and error output from the static methods below.
	 */
	private final static YWMLog logger = new YWMLog(Common.class);
	
	/**
	 * 알파벳 로컬 변환
	 * @param val
	 * @return
	 */
	public static String LocalString(String val) {
		// Reads each char back as one ISO-8859-1 byte, then tries a strict UTF-8 decode of those
		// bytes. If the bytes are not valid UTF-8, it falls back to EUC-KR. Null input, or an
		// unknown charset name, returns null.
		String result = null;
		if (val != null) {
			try {
				// A char above U+00FF cannot map to one byte and becomes '?', so the input is
				// expected to hold one byte per char.
				byte[] b = val.getBytes("8859_1");
				// A fresh CharsetDecoder reports malformed input by default, so decode throws
				// CharacterCodingException, and that exception is what selects the fallback below.
				CharsetDecoder decoder = Charset.forName("UTF-8").newDecoder();
				try {
					CharBuffer r = decoder.decode(ByteBuffer.wrap(b));
					result = r.toString();
				} catch (CharacterCodingException e) {
					// Fallback: the same bytes are read as EUC-KR by the lenient String
					// constructor, which replaces bad sequences instead of throwing.
					result = new String(b, "EUC-KR");
				}
			} catch (UnsupportedEncodingException e) {
				// Only reached when a charset name is unknown, and the result then stays null.
				e.printStackTrace();
			}
		}
		return result;
	}
	
	
	/**
	 * EUC-KR 바이트를 UTF-8 로 디코딩
	 * @param val
	 * @return
	 */
	public static String LocalString_UTF8(String val) {
		// Encodes to EUC-KR bytes and tries strict UTF-8 on them. For plain ASCII text the output
		// equals the input, because both encodings share those bytes.
		String result = null;
		if (val != null) {
			try {
				byte[] b = val.getBytes("EUC-KR");
				CharsetDecoder decoder = Charset.forName("UTF-8").newDecoder();
				try {
					CharBuffer r = decoder.decode(ByteBuffer.wrap(b));
					result = r.toString();
				} catch (CharacterCodingException e) {
					// The lenient String constructor never throws on malformed bytes, so the
					// fallback always yields a string, with replacement chars where needed.
					result = new String(b, "UTF-8");
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * 
	 * 파라미터 맵으로 토글링
	 * 
	 * @param paramString
	 * @return
	 */
	public static Map getParameterMap(String paramString) {
		// Returns null for null or empty input, or when there is no '?'. Otherwise it returns a
		// raw-typed HashMap built from the text after the first '?'. Example: "p?x=1&y=&z=3" gives
		// {x=1, z=3}.
		Map  map = new HashMap();
		if(paramString == null || "".equals(paramString)){
			map = null;
		} else {
			// Only element [1] is used, so text after a second '?' is dropped: "a?b=1?c=2" yields
			// {b=1}.
			String[] queryString	= paramString.split("\\?");
			if(queryString.length < 2) {
				map =  null;
			} else {
				String[] pairs = queryString[1].split("&");
				for (int i = 0; i < pairs.length; i++) {
					// Values are not URL-decoded. "y=" splits to just ["y"] because split drops
					// trailing empty parts, and "x=1=2" keeps only "1".
					String[] keyValue = pairs[i].split("=");
					String value = "";
					
					// Only pairs with a non-empty value are stored. A repeated key keeps its last
					// value, because put overwrites.
					if(keyValue.length >1){
						value = (keyValue[1]==null) ? "" : keyValue[1];
						map.put(keyValue[0], value);
					}
				}
			}
		}
		
		return map;
	}
	
	// 특수문자나 공백이 포함되어 있으면 true
	public static boolean isExistMatch(String text){
		    // The class matches one or more chars outside the listed punctuation and space, and
		    // matches() requires the whole text to be such a run. The result is therefore true
		    // when any listed char is present or the text is empty. Examples: "abc" → false, "a b"
		    // → true, "" → true. Letters outside ASCII, such as Hangul, count as ordinary chars.
		    Pattern p = Pattern.compile("[^`~!@#$%^&*()\\-+=_{}\\|\\[\\]\\\\.,<>?/:;\"' ]+");
		    Matcher m = p.matcher(text);
		    return !m.matches();
	}
	
	public static int getMaxConnectTimeout(Context context) {
		// 20 sec, 10 sec or 1 sec depending on the connected network type
		int networkType = Util.getConnectedNetworkType(context);
		// Any value from Util.getConnectedNetworkType other than 1 or 2 falls through to the 1000
		// ms return.
		if (networkType == 1) {
			return 20 * 1000;
		} else if (networkType == 2) {
			return 10 * 1000;
		}
		return 1000;
	}
	
	
	public static  void openMediaPlayer(Context context, String url){
		   // The type is fixed to video/mp4, so a video player resolves the URL. If no app handles
		   // it, startActivity throws ActivityNotFoundException, which is not caught here.
		   Intent  intent=new Intent(Intent.ACTION_VIEW);
		   Uri   data=Uri.parse(url);
		   String type = "video/mp4";
		   intent.setDataAndType(data, type);
		   context.startActivity(intent);
	 }
	
	/**
	  * <p>업로드 가능한 파일 크기(1MB 이상)인지 확인</p> 
	  * @param VOD_FILENAME_PATH
	  * @return
	  */
	public static boolean availUploadVodSize(String VOD_FILENAME_PATH) {
		// File.length() is 0 for a missing file, so a missing path returns false.
		File file = new File(VOD_FILENAME_PATH);
		long fileSize = file.length();

		// 1048576 bytes is 1 MiB, and floor(size / 1MiB) >= 1 is the same test as size >= 1048576.
		// Example: 1048575 bytes gives 0.99…, floored to 0 → false.
		if (Math.floor(new Double(fileSize)
				/ new Double(1048576)) >= 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 이미지 디코딩하여 리턴
	 * 
	 * @param path
	 * @return
	 */
	public static Bitmap bitmapDecoder(String path, int width, int height) {
		// 큰 비트맵을 사용하기위해서 디코딩을 한다.
		BitmapFactory.Options options = new BitmapFactory.Options();
		
		// The first pass reads only the header, filling outWidth and outHeight without allocating
		// pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// Reset so that the second decode produces real pixels.
		options.inJustDecodeBounds = false;

		// Finds the largest divisor that still keeps both sides at or above the target. It starts
		// at 2, steps up while both sides fit, then steps back one. Example: 4000x3000 toward
		// 800x600: 5 gives 800x600 (fits), 6 gives 666x500 (fails), so 5. If even 2 fails, the
		// result is 1, meaning no subsampling. BitmapFactory may round inSampleSize down to a
		// power of two.
		int scale = 2;
		while (true) {
			if (options.outWidth / scale >= width
					&& options.outHeight / scale >= height) {
				scale++;
			} else {
				break;
			}
		}
		scale--;
		options.inSampleSize = scale;
		// Null when the path is missing or cannot be decoded, and the null then skips the resize
		// block.
		Bitmap decodedBitmap_ = BitmapFactory.decodeFile(path, options);
		
		if (decodedBitmap_ != null) {
			// The subsampled image is stretched to exactly width x height, so the aspect ratio is
			// not kept.
			Bitmap resizedBitmap_ = Bitmap.createScaledBitmap(decodedBitmap_, width, height, true);
			
			
			// The intermediate bitmap goes to recycleBitmap, and only the scaled copy is returned.
			Common.recycleBitmap(decodedBitmap_);
			decodedBitmap_ = resizedBitmap_;
		} 
		
		return decodedBitmap_;
	}

	/**
	 * 이미지 크기를 변경하여 리턴
	 * 
	 * @param bitmap
	 * @return
	 */
	public static Bitmap bitmapDecoder(Bitmap bitmap, int width, int height) {
		// Null in, null out.
		if (bitmap == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		options.inJustDecodeBounds = false;

		int scale = 2;
		while (true) {
			if (bitmap.getWidth() / scale >= width
					&& bitmap.getHeight() / scale >= height) {
				scale++;
			} else {
				break;
			}
		}
		scale--;
		options.inSampleSize = scale;
		// The result is a new filtered bitmap of exactly width x height. Unlike the file overload,
		// the input is not recycled, so the caller still owns it.
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
	
	
	/**
	 * 원본 해상도 그대로 이미지 디코딩하여 리턴
	 * 
	 * @param path
	 * @return
	 */
	public static Bitmap bitmapDecoderFix(String path) {

		// Decodes at full resolution (inSampleSize 1). Returns null if the path cannot be decoded,
		// and large images allocate their full pixel size.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inJustDecodeBounds = false;

		options.inSampleSize = 1;
		
		return BitmapFactory.decodeFile(path, options);
	}
	
	/**
	 * 원본 Bitmap을 내부적으로 변경할땜
	 * 
	 * @param bitmap
	 * @param width
	 * @param height
	 */
	public static Bitmap resizeBitmap(
			Bitmap bitmap, int width, int height) {
		// Replaces its input: it builds a scaled copy, hands the original to recycleBitmap and
		// returns the copy. Callers must keep the return value and drop their old reference. Null
		// input returns null.
		if (bitmap != null) {
			Bitmap resizedBitmap_ = Bitmap.createScaledBitmap(bitmap, width, height, true);
			
			Common.recycleBitmap(bitmap);
			
			bitmap = resizedBitmap_;
			
		} 
		return bitmap;
	}
	
	
	/**
	 * 
	 * Fuction : @getSamppleSize<br/>
	 *
	 * @param filePath
	 * @return
	 */
	public static BitmapFactory.Options getSamppleSize(String filePath, int width, int height){
		// Returns Options with inJustDecodeBounds already reset and inSampleSize chosen by the
		// same search as bitmapDecoder. The caller can pass them straight to
		// BitmapFactory.decodeFile(filePath, options). outWidth and outHeight keep the header
		// size.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		options.inJustDecodeBounds = false;
		
		// Example: 1920x1080 toward 640x360: 3 gives 640x360 (fits), 4 gives 480x270 (fails), so
		// inSampleSize is 3.
		int scale = 2;
		while (true) {
			if (options.outWidth / scale >= width && options.outHeight / scale >= height) {
				scale++;
			} else {
				break;
			}
		}
		scale--;
		options.inSampleSize = scale;
		
		return options;
	}

	/**
	 * *************************************** Common Modal Dialog
	 * 
	 * @param context
	 * @param title
	 * @param msg
	 * @return
	 ************************************************/
	public static CustomAlertDialog showMessageDialog(Context context,
			String title, String msg) {
		// Single-button dialog labelled with R.string.confirm. No positive listener is attached
		// here.
		CustomAlertDialog alert = new CustomAlertDialog(context,
				title, msg, AndroidUtil.getString(context, R.string.confirm));
		alert.createDialog();
		alert.show();
		return alert;
	}

	/**
	 * *************************************** Common Modal Dialog
	 * 
	 * @param context
	 * @param title
	 * @param msg
	 * @return
	 ************************************************/
	public static CustomAlertDialog showMessageDialog(Context context,
			int title, int msg) {
		// Resource-id variant: the title, message and button ids are handed to CustomAlertDialog
		// to resolve.
		CustomAlertDialog alert = new CustomAlertDialog(context, title,
				msg, R.string.confirm);
		alert.createDialog();
		alert.show();
		return alert;
	}

	public static CustomAlertDialog showMessageDialogAndFinish(
			final Activity activity, Context context, String title, String msg) {
		// Pressing the confirm button finishes the given activity. The dialog is built on context,
		// which may differ from the activity that gets finished.
		CustomAlertDialog alert = new CustomAlertDialog(context, 
				title, msg, AndroidUtil.getString(context, R.string.confirm));
		alert.setPositiveListener_(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				activity.finish();
			}
		});
		alert.createDialog();
		alert.show();
		return alert;
	}

	/**
	 * *************************************** Common Modal Dialog
	 * 
	 * @param context
	 * @param title
	 * @param msg
	 * @param pString
	 *            버튼명 1개만
	 * @return
	 ************************************************/
	public static CustomAlertDialog showMessageDialog(Context context,
			String title, String msg, String pString,
			DialogInterface.OnClickListener positiveclickListener, boolean cancelable) {
		// pString labels the only button. Cancelability is applied after createDialog and just
		// before show.
		CustomAlertDialog alert = new CustomAlertDialog(context, 
				title, msg, pString);
		alert.setPositiveListener_(positiveclickListener);
		alert.createDialog();
		alert.setCancelable(cancelable);
		alert.show();
		return alert;
	}

	/**
	 * *************************************** Common Modal Dialog
	 * 
	 * @param context
	 * @param title
	 * @param msg
	 * @return
	 ************************************************/
	public static CustomAlertDialog showMessageDialog(Context context,
			String title, String msg, String pString,
			DialogInterface.OnClickListener positiveclickListener) {

		// Same as the overload above, but cancelability is left at CustomAlertDialog's default.
		CustomAlertDialog alert = new CustomAlertDialog(context,
				title, msg, pString);
		alert.setPositiveListener_(positiveclickListener);
		alert.createDialog();
		alert.show();
		return alert;
	}

	/**
	 * *************************************** Common Modal Dialog
	 * 
	 * @param context
	 * @param title
	 * @param msg
	 * @return
	 ************************************************/
	public static CustomAlertDialog showMessageDialog(Context context,
			String title, String msg, String pString, String nString,
			DialogInterface.OnClickListener positiveclickListener,
			DialogInterface.OnClickListener negativeclickListener) {

		// Two-button form: pString and nString label the positive and negative buttons, each with
		// its own listener.
		CustomAlertDialog alert = new CustomAlertDialog(context, 
				title, msg, pString, nString);
		alert.setPositiveListener_(positiveclickListener);
		alert.setNegativeListener_(negativeclickListener);
		alert.createDialog();
		alert.show();
		return alert;
	}

	// cancel Listener 추가
	public static CustomAlertDialog showMessageDialog(Context context,
			String title, String msg, String pString, String nString,
			DialogInterface.OnClickListener positiveclickListener,
			DialogInterface.OnClickListener negativeclickListener,
			DialogInterface.OnCancelListener cancelListener) {
		// Adds a cancel listener, registered before createDialog, for dismissals that press
		// neither button.
		CustomAlertDialog alert = new CustomAlertDialog(context, 
				title, msg, pString, nString);
		alert.setPositiveListener_(positiveclickListener);
		alert.setNegativeListener_(negativeclickListener);
		alert.setOnCancelListener(cancelListener);
		alert.createDialog();
		alert.show();
		return alert;
	}

	public static CustomAlertDialog showMessageDialogAndFinish(
			final Activity activity, Context context, String title,
			String msg, final int resultCode) {
		// setResult runs before finish, so the calling activity's onActivityResult receives
		// resultCode.
		CustomAlertDialog alert = new CustomAlertDialog(context, 
				title, msg, AndroidUtil.getString(context, R.string.confirm));
		alert.setPositiveListener_(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				activity.setResult(resultCode);
				activity.finish();
			}
		});
		alert.createDialog();
		alert.show();
		return alert;
	}
	
	/**
	 * Result 보내는것 추가
	 * 
	 * @param activity
	 * @param context
	 * @param title
	 * @param msg
	 * @param resultCode
	 * @param intent
	 * @return
	 */
	public static CustomAlertDialog showMessageDialogAndFinish(
			final Activity activity, Context context, String title,
			String msg, final int resultCode, final Intent intent) {
		// Also returns intent as result data. Again setResult precedes finish, because the result
		// is delivered when the activity finishes.
		CustomAlertDialog alert = new CustomAlertDialog(context, 
				title, msg, AndroidUtil.getString(context, R.string.confirm));
		alert.setPositiveListener_(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				activity.setResult(resultCode, intent);
				activity.finish();
			}
		});
		alert.createDialog();
		alert.show();
		return alert;
	}
	

	/**
	 * *************************************** Common Modal Dialog
	 * 
	 * @param context
	 * @param title
	 * @param msg
	 * @return
	 ************************************************/
	public static CustomAlertDialog showMessageDialogAndMove(
			final Activity activity, Context context, String title,
			String msg, final Intent intent) {
		// Confirm starts intent and then finishes. Cancel only finishes, so the current activity
		// closes on either button.
		CustomAlertDialog alert = new CustomAlertDialog(context,
				title, msg,
				AndroidUtil.getString(context, R.string.confirm),
				AndroidUtil.getString(context, R.string.cancel)
				);
		alert.setPositiveListener_(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				activity.startActivity(intent);
				activity.finish();
			}
		});
		alert.setNegativeListener_(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				activity.finish();
			}
		});
		alert.createDialog();
		alert.show();
		return alert;
	}

	/**
	 * 
	 * @param context
	 * @param msg
	 */
	public static void toast(Context context, String msg) {
		// Null or empty messages are skipped without a toast. The duration is always LENGTH_SHORT.
		if (!TextUtils.isEmpty(msg)) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 
	 * Custom Toast
	 * 
	 * @param context
	 * @param msg
	 */
	public static void toast(Context context, String msg, int length) {
		// length goes straight to Toast and is expected to be LENGTH_SHORT or LENGTH_LONG.
		if (!TextUtils.isEmpty(msg)) {
			Toast.makeText(context, msg, length).show();
		}
	}
	
	/**
	 * 
	 * Custom Toast for GlobalApplication
	 * 
	 * @param context
	 * @param msg
	 */
	public static void toastGolbal(Context context, String msg, int length) {
		// Shows the toast through GlobalApplication.showToast. context must be non-null, because
		// getGlobalApplicationContext returns null for null and the call is then made on that
		// null.
		getGlobalApplicationContext(context).showToast(msg, length);
	}
	
	public static void removeGlobalToast(Context context) {
		// Counterpart to toastGolbal: asks GlobalApplication to dismiss its toast.
		getGlobalApplicationContext(context).dismissToast();
	}

	/**
	 * Splits a seconds count into h:m:s with no zero padding. Example: 3725 → 62 minutes and 5
	 * seconds → 1 hour and 2 minutes → "1:2:5". 75 → "1:15", and 45 → "0:45".
	 */
	public static String getPlayTimeStr(int playtime) {
		int second = playtime;
		int minute = 0;
		int hours = 0;
		if (playtime >= 60) {
			minute = playtime / 60;
			second = playtime - (minute * 60);

			if (minute >= 60) {
				hours = minute / 60;
				minute = minute - (hours * 60);
			}
		}

		// The minute branch and the final branch build the same string, so under an hour the
		// minute field always appears, even as 0.
		if (hours > 0) {
			return hours + ":" + minute + ":" + second;
		} else if (minute > 0) {
			return minute + ":" + second;
		} else {
			return minute + ":" + second;
		}
	}
	
	/**
	 * Hosts an activity inside LocalActivityManager and returns its window's decor view. It first
	 * removes every hosted activity, then resolves id as a fully qualified class name, and starts
	 * the activity under that same id. Returns null when the class cannot be found.
	 */
	public static View getView(Context context, LocalActivityManager manager, String id, Bundle income) {
        manager.removeAllActivities();
        Intent intent;
		try {
			intent = new Intent(context, Class.forName(id));
			if (income != null)
				intent.putExtras(income);
	        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		} catch (ClassNotFoundException e) {
			logger.d(e.getMessage());
			return null;
		}
        // id is both the class name and the LocalActivityManager key. After removeAllActivities,
        // this is the only hosted activity.
        Window w = manager.startActivity(id, intent);
        
        return w.getDecorView();
    }
	
	
	/**
	 * Inserts "_167" before the last '.': "img/a.jpg" → "img/a_167.jpg". A URL with no dot returns
	 * null.
	 */
	public static String getThumbA_128(String url){
		String thumbUrl = null;
		if(url.indexOf(".") > -1){
			String baseUrl = url.substring(0, url.lastIndexOf("."));
			String extension = url.substring(url.lastIndexOf("."), url.length());
			thumbUrl =  baseUrl + "_167" +extension;
		}
		return thumbUrl;
	}
	
	
	/**
	 * null 이면 "" 로 지환
	 * @param value
	 * @return
	 */
	
	public static  String  nullCheck(String value) {
		// Maps both null and the literal text "null" to "". equals is called on the constant, so a
		// null value does not throw.
		if (("null").equals(value) || value == null )
			return "";
		else 
			return value;
		
	}
	
	/**
	 * 
	 * Fuction : @checkEmail<br/>
	 *
	 * @param email
	 * @return 이메일 형식이면 true 아니면 false
	 */
	public static boolean checkEmail(String email) {
		Pattern p = Pattern.compile(".+@.+\\.[a-z]+");

		Matcher m = p.matcher(email);
		return m.matches();
	}
	
	/**
	 * 성을 가져옴
	 * 
	 * 성은 2글자 이상일 수 있다, 외국인의 경우,(,)를 기준으로 구별
	 * 국인은 1자로 추출
	 * 
	 * @param name
	 * @return
	 */
	public static String getSecondName(String name) {
		
		// With a comma, returns the text before the first comma: "AB,CD" → "AB". Without one,
		// returns only the first char: "ABC" → "A". Null or empty input gives "".
		String result = "";
		
		if (name != null
				&& !("").equals(name)) {
			
			if (name.indexOf(",") > -1) {
				String[] names = name.split(",");
				// A name made only of commas splits to an empty array, so the length check leaves
				// the result as "".
				if (names !=null && names.length > 0)
					result = names[0];
			} else {
				result = name.substring(0, 1);
			}
		}
		
		return result ;
	}
	
	/**
	 * 이름 가져옴
	 * @param name
	 * @return
	 */
	public static String getFirstName(String name) {
		// With a comma, returns the second part: "AB,CD" → "CD". "AB," gives "" because split
		// drops trailing empty parts. Without a comma, returns everything after the first char:
		// "ABC" → "BC".
		String result = "";
		
		if (name != null
				&& !("").equals(name)) {
			
			if (name.indexOf(",") > -1) {
				String[] names = name.split(",");
				if (names !=null && names.length > 1)
					result = names[1];
			} else {
				result = name.substring(1, name.length());
			}
		}
		
		return result;
	}

	
	public  static  void  phoneCall(Context aContext, String aNum) {
		// ACTION_CALL places the call directly instead of opening the dialer, and needs the
		// CALL_PHONE permission. aNum is appended to the tel: URI without encoding.
		aContext.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+aNum )));
	}
	
	//이메일 보내기
	public  static void sendEmail(Context aContext, String aEmailAddr) {
		// Puts the address in EXTRA_EMAIL and wraps the intent in a chooser titled "Send mail".
		// The MIME type string "plain/text" is what decides which apps the chooser lists.
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

		emailIntent.setType("plain/text");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { aEmailAddr });
		aContext.startActivity(Intent.createChooser(emailIntent, "Send mail"));
	}
	
	/**
	 * Number prefixes that n2Pn tries in array order. Their lengths range from two to four digits.
	 */
	public static  final String[] firstTel = {
			"010"
		, "011" 
		, "016" 
		, "017" 
		, "018" 
		, "019" 
		, "0130" 
		, "02" 
		, "031" 
		, "032" 
		, "033" 
		, "041" 
		, "042" 
		, "043" 
		, "051" 
		, "052" 
		, "053" 
		, "054" 
		, "055" 
		, "061" 
		, "062" 
		, "063" 
		, "064" 
		, "070" 
		, "080" 
		, "0502" 
		, "0505" 
		, "0506" 
		, "0303"
	};
	
	/**
	 * 
	 * Fuction : @n2Pn<br/>
	 * 전화번호를 하이픈(-) 형태로 변환
	 *
	 * @return String : no-/- 형태로 넘겨줌
	 */
	public  static String n2Pn(String aNum) {
		// Input that already contains a hyphen is returned unchanged.
		if(aNum.indexOf("-") > -1)
			return aNum;
		
		String phoneNumber = "";
		// Only numbers of 9 or more chars are formatted, and shorter ones return "". Every
		// matching prefix overwrites phoneNumber, so the last match in array order wins, and no
		// match returns "". Example: "01012345678" matches "010": the middle is chars 3..6, giving
		// "010-1234-5678". "0212345678" gives "02-1234-5678".
		if(aNum.length() >= 9) {	
			for(int i =0; i < firstTel.length; i++){
				String prefix = firstTel[i];
				if(aNum.substring(0, prefix.length()).equals(prefix)) {
					int telLen = aNum.length();
					phoneNumber = prefix + "-" + aNum.substring(prefix.length(), telLen - 4) + "-" + aNum.substring(telLen-4, telLen);
				}
			}
		}

		return phoneNumber;
	}
	
	/**
	 * 
	 * Fuction : @getPhoneNumber<br/>
	 * 전화번호를 넘김
	 *
	 * @param context
	 * @return  String : 전화번호
	 */
	public static String getPhoneNumber(Context context) {
		TelephonyManager telephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		// getLine1Number can return null when the number is unavailable, and the null check below
		// passes that null through.
		String phoneNumber = telephonyMgr.getLine1Number();

		// If "+82" appears anywhere, the first three chars are cut and "0" is prefixed:
		// "+821012345678" → "01012345678". The cut always starts at index 3, so it assumes the
		// prefix leads the string.
		String nationalNumber = "+82";
		if(phoneNumber != null && phoneNumber.indexOf(nationalNumber) > -1) {
			phoneNumber = "0"+ phoneNumber.substring(nationalNumber.length(), phoneNumber.length());
		}
		
		return phoneNumber;
	}
	
	
	public static boolean isNumericAndAlpa(String str){
		// The whole string must be ASCII letters or digits. Because the quantifier is *, "" also
		// returns true.
		Pattern p = Pattern.compile("[0-9a-zA-Z]*");
		Matcher m = p.matcher(str);
		return m.matches(); 
	}
	

	/**
	 * 
	 * Fuction : @getDeviceId<br/>
	 * 단말기 아이디
	 *
	 * @param context
	 * @return String : 단말기 아이디
	 */
	public static String getDeviceId(Context context) {
		TelephonyManager telephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		// TelephonyManager's device ID, which can be null where it is unavailable.
		return telephonyMgr.getDeviceId();
	}
	
	/**
	 * 단말기 아이디, 없으면 ANDROID_ID, 그것도 없으면 전화번호
	 * 
	 * @param context
	 * @return
	 */
	public static String getDeviceUUID(Context context) {
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String tmDevice = tm.getDeviceId();
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

		// Each candidate must be non-null and pass isNumericAndAlpa. That check accepts "", so an
		// empty device ID is returned rather than falling through. The phone-number fallback is
		// returned unchecked and may be null.
		if ((tmDevice != null) && isNumericAndAlpa(tmDevice)) {
			return tmDevice;
		} else if ((androidId != null) && isNumericAndAlpa(androidId)) {
			return androidId;
		} else {
			return getPhoneNumber(context);		
		}
	}
	
	
	/**
	 * 업로드 경로와 .nomedia 파일 생성
	 * 
	 * @return
	 */
	public static boolean createUploadPath() {
		// Returns true at once when the root directory exists. Otherwise it creates the directory
		// and a .nomedia marker, which keeps media scanners from indexing its contents. An
		// IOException on the marker returns false even if the directory was created.
		boolean isok = false;
		File uploadFile = new File(Constants.getRootPath());
		if (!uploadFile.exists()) {
			isok = uploadFile.mkdirs();
			try {
				new File(uploadFile, ".nomedia").createNewFile();
			} catch (IOException e) {
				
				logger.d(e.getMessage());
				return false;
			}
		} else {
			isok = true;
		}
		return isok;
	}
	
	public static boolean isNetworkAvailable(Context context) {
		// True only when a context is given and the active network reports isConnected. No active
		// network, meaning null info, gives false.
		boolean flag = false;

		if (context != null) {
			ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectivityManager.getActiveNetworkInfo();
			if (info != null)
				flag = info.isConnected();
		} else {
			flag = false;
		}
		return flag;
	}
	
	/**
	 * 
	 * Fuction : @getPhotoFilePathAndName<br/>
	 * 이미지 저장 경로
	 *
	 * @param folderName,ext
	 * @return
	 */
	public static String getPhotoFilePathAndName(String folderName, String ext) {
		// Builds PHOTO_IMAGE_PATH + "/" + folderName, or PHOTO_IMAGE_PATH_DEFAULT appended as is
		// when folderName is null, then "/" + a DateUtil.getDate2 timestamp + ext. ext must
		// include its dot. Only a path string is returned, and no file is created, but the folder
		// and a .nomedia marker are created on first use.
		String path = null;
		try{
			String rootPath = Constants.PHOTO_IMAGE_PATH;
			if (folderName != null) {
				rootPath += "/"+folderName;
			} else {
				rootPath += Constants.PHOTO_IMAGE_PATH_DEFAULT;
			}
			File file = new File(rootPath);

			// The name comes from the current time, so two calls that format to the same timestamp
			// text return the same path.
			Calendar cal = Calendar.getInstance(Locale.getDefault());
			long currentTime = cal.getTimeInMillis();
			Date date = new Date(currentTime);
			String strTime = DateUtil.getDate2(date);
			path =  rootPath + "/" + strTime + ext;

			logger.d("photo save path-->"+path);
			
			if (!file.exists()) {
				if (file.mkdirs()) {
					//create NO_Media file
					new File(rootPath, ".nomedia").createNewFile();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return path;
	}

	/**
	 * Same folder rule as getPhotoFilePathAndName, but returns only the directory path, creating
	 * it with a .nomedia marker when missing.
	 */
	public static String getPhotoFilePath(String folderName) {
		String path = null;
		try{
			String rootPath = Constants.PHOTO_IMAGE_PATH;
			if (folderName != null) {
				rootPath += "/"+folderName;
			} else {
				rootPath += Constants.PHOTO_IMAGE_PATH_DEFAULT;
			}
			File file = new File(rootPath);

			Calendar.getInstance(Locale.getDefault());
			path =  rootPath;
			
			if (!file.exists()) {
				if (file.mkdirs()) {
					//create NO_Media file
					new File(rootPath, ".nomedia").createNewFile();
					
				}
			} 
		}catch(Exception e){
			e.printStackTrace();
		}
		return path;
	}
		
	/**
	 * get date format
	 * 
	 * @param context
	 * @return
	 */
	public static String getDateTypeStr(Context context) {
		// Reads the saved date-type index and maps it through getDateType.
		int dateType = RecordPreferences.getDateType(context);
		
		return Common.getDateType(dateType);
	}
	
	public static String getDateType(int dateType) {
		// Indexes 0-8 select year-first, month-first or day-first order with '-', '.' or '/'
		// separators, always followed by 24-hour HH:mm:ss. Any other index, including negatives,
		// falls back to index 0's pattern. Example: 5 → "MM/dd/yyyy HH:mm:ss".
		String result = "";
		
		switch (dateType) {
			case 0: {
				result = "yyyy-MM-dd HH:mm:ss";  
				break;
			}
			case 1: {
				result = "yyyy.MM.dd HH:mm:ss";  
				break;
			}
			case 2: {
				result = "yyyy/MM/dd HH:mm:ss";  
				break;
			}
			case 3: {
				result = "MM-dd-yyyy HH:mm:ss";  
				break;
			}
			case 4: {
				result = "MM.dd.yyyy HH:mm:ss";  
				break;
			}
			case 5: {
				result = "MM/dd/yyyy HH:mm:ss";  
				break;
			}
			case 6: {
				result = "dd-MM-yyyy HH:mm:ss";  
				break;
			}
			case 7: {
				result = "dd.MM.yyyy HH:mm:ss";  
				break;
			}
			case 8: {
				result = "dd/MM/yyyy HH:mm:ss";  
				break;
			}
			default: {
				result = "yyyy-MM-dd HH:mm:ss";  
			}
		}
		
		return result;
	}
	
	public static String getYearDateType(int dateType) {
		// Uses the same index scheme as getDateType without the time, so the two stay aligned for
		// one saved index. Example: 7 → "dd.MM.yyyy".
		String result = "";
		
		switch (dateType) {
			case 0: {
				result = "yyyy-MM-dd";  
				break;
			}
			case 1: {
				result = "yyyy.MM.dd";  
				break;
			}
			case 2: {
				result = "yyyy/MM/dd";  
				break;
			}
			case 3: {
				result = "MM-dd-yyyy";  
				break;
			}
			case 4: {
				result = "MM.dd.yyyy";  
				break;
			}
			case 5: {
				result = "MM/dd/yyyy";  
				break;
			}
			case 6: {
				result = "dd-MM-yyyy";  
				break;
			}
			case 7: {
				result = "dd.MM.yyyy";  
				break;
			}
			case 8: {
				result = "dd/MM/yyyy";  
				break;
			}
			default: {
				result = "yyyy-MM-dd";  
			}
		}
		
		return result;
	}
	
	public static String getMonthDateType(int dateType) {
		// Same index scheme with the year removed: 0-5 give month-first patterns and 6-8 give
		// day-first ones. Indexes 0 and 3 both give "MM-dd".
		String result = "";
		switch (dateType) {
		case 0: {
			result = "MM-dd";  
			break;
		}
		case 1: {
			result = "MM.dd";  
			break;
		}
		case 2: {
			result = "MM/dd";  
			break;
		}
		case 3: {
			result = "MM-dd";  
			break;
		}
		case 4: {
			result = "MM.dd";  
			break;
		}
		case 5: {
			result = "MM/dd";  
			break;
		}
		case 6: {
			result = "dd-MM";  
			break;
		}
		case 7: {
			result = "dd.MM";  
			break;
		}
		case 8: {
			result = "dd/MM";  
			break;
		}
		default: {
			result = "MM-dd";  
		}
	}

		
		return result;
	}
	
	
	/**
	 * 촬영한 동영상에 대한 저장정보 문자열을 만든다.
	 * 시작/종료 시간, 해상도, (있으면) 라이브 주소, 파일 경로, 파일 크기
	 * 
	 * @param context
	 * @return
	 */
	public static String makeSmsText(Context context, MovieData movieData, String dateType) {
		
		// The two layouts differ only in the live-event line, which is added when the watch URL is
		// non-empty. Each line is a localized label, then " " (or " : " for resolution and live
		// URL), then the value. Times are formatted by DateUtil.mills2StrDate with the given
		// pattern, and the size by Util.calFileSize. There is no trailing newline.
		if (TextUtils.isEmpty(movieData.getWatchUrl())) {
			return AndroidUtil.getString(context, R.string.save_info_start_time)  + " " +   DateUtil.mills2StrDate(movieData.getStarttime(), dateType)  + "\n" +
					AndroidUtil.getString(context, R.string.save_info_end_time)  + " " +   DateUtil.mills2StrDate(movieData.getEndtime(), dateType)  + "\n" +
					AndroidUtil.getString(context, R.string.pref_title_video_resolution)  + " : " +  movieData.getVideoSize()  + "\n" +
					AndroidUtil.getString(context, R.string.save_info_movie_path)  + " " +   movieData.getFilename()  + "\n" +
					AndroidUtil.getString(context, R.string.save_info_movie_size)  + " " +   Util.calFileSize(movieData.getFilesize())
				;					
		} else {
			return 	
					AndroidUtil.getString(context, R.string.save_info_start_time)  + " " +   DateUtil.mills2StrDate(movieData.getStarttime(), dateType)  + "\n" +
					AndroidUtil.getString(context, R.string.save_info_end_time)  + " " +   DateUtil.mills2StrDate(movieData.getEndtime(), dateType)  + "\n" +
					AndroidUtil.getString(context, R.string.pref_title_video_resolution)  + " : " +  movieData.getVideoSize()  + "\n" +
					AndroidUtil.getString(context, R.string.youtube_live_event)  + " : " +   movieData.getWatchUrl() + "\n" +
					AndroidUtil.getString(context, R.string.save_info_movie_path)  + " " +   movieData.getFilename()  + "\n" +
					AndroidUtil.getString(context, R.string.save_info_movie_size)  + " " +   Util.calFileSize(movieData.getFilesize())
				;	
						
		}
	
	}
	
	/**
	 * 앱종류
	 * 
	 * @param context
	 * @return
	 */
	public static String getTypeStr(Context context, int dateType) {
		// Ignores dateType and always returns the R.string.general_movie text.
		return AndroidUtil.getString(context, R.string.general_movie);
	}

	/**
	 * 크기 변경 후 회전
	 * 
	 * @param bitmapOrg
	 * @param newWidth
	 * @param newHeight
	 * @return
	 */
	public static Bitmap rotateBitmap(Bitmap bitmapOrg, int rotate, int newWidth, int newHeight ) {

		// rotate bitmap
		int width = bitmapOrg.getWidth();
		int height = bitmapOrg.getHeight();
		
	    // The factors map the source to newWidth x newHeight before rotating, because postScale is
	    // followed by postRotate. Example: 400x300 toward 200x150 gives 0.5 on both axes, and a
	    // 90-degree rotation then yields a 150x200 result.
	    float scaleWidth = ((float) newWidth) / width;
	    float scaleHeight = ((float) newHeight) / height;

	    // create a matrix for the manipulation
	    Matrix matrix = new Matrix();
	    // resize the bit map
	    matrix.postScale(scaleWidth, scaleHeight);    
	    // rotate the Bitmap
	    matrix.postRotate(rotate);
	    
	    // recreate the new Bitmap
	    Bitmap resizedBitmap = Bitmap.createBitmap(
	    		bitmapOrg, 0, 0, width, height, matrix, true);
	    
	    // The source goes to recycleBitmap, so callers should treat it as consumed.
	    Common.recycleBitmap(bitmapOrg);
	    
	    return resizedBitmap;
	}
	
	
	public static Bitmap rotateImage(Bitmap bitmap, int orientation) {
		// Rotates about the centre by orientation degrees. Zero returns the input unchanged.
		Bitmap rotatedBitmap = bitmap;
		if (orientation != 0) {
			Matrix m = new Matrix();
			m.setRotate(orientation,  ((float) bitmap.getWidth()) * 0.5f, ((float) bitmap.getHeight()) * 0.5f);
			
			try {
				// createBitmap can return its input, so the source is recycled only when a
				// distinct bitmap came back.
				rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);

				if (rotatedBitmap != bitmap) {
					Common.recycleBitmap(bitmap);
				}
				return rotatedBitmap;
			} catch (Throwable t) {
				// Any failure, including out-of-memory (caught as Throwable), is logged, and the
				// untouched input is returned.
				logger.e("Failed to rotate thumbnail", t);
			}

		}
		return rotatedBitmap;
	}
	
	// 리소스 이미지를 회전하여 Drawable 로 리턴
	public static Drawable rotateBitmap(Resources res, int resid,  int rotate, int newWidth, int newHeight) {

		// rotate bitmap
		Bitmap bitmap = BitmapFactory.decodeResource(res, resid);

	    // newWidth and newHeight bound the source region taken from the top-left before rotation,
	    // not the output size. They must not exceed the decoded size, or createBitmap throws
	    // IllegalArgumentException.
	    Matrix matrix = new Matrix();
	    matrix.postRotate(rotate);
	    
	    // recreate the new Bitmap
	    Bitmap resizedBitmap = Bitmap.createBitmap(
	    		bitmap, 0, 0, newWidth, newHeight, matrix, true);
	    
	    Common.recycleBitmap(bitmap);
	    
	    // This BitmapDrawable constructor receives no Resources, so the drawable does not get the
	    // display's target density.
	    return new BitmapDrawable(resizedBitmap);
	}
	
	
	/**
	 * 
	 * drawable resource 를 bitmap 으로 
	 * 
	 * @param context
	 * @param resid
	 * @return
	 */
	public static Bitmap drawable2bitmap(Context context, int resid) {
		 // The cast requires the resource to be a bitmap image. The returned bitmap is the
		 // drawable's own bitmap, not a copy.
		 BitmapDrawable drawable = (BitmapDrawable) context.getResources().getDrawable(resid);
		 return drawable.getBitmap();
	}
	/**
	 * 캡쳐 이미지 삭제
	 * @param dir
	 */
	public static void clearApplicationCache(File dir){
	    // Depth-first: deletes every file under dir and empties subdirectories, but keeps the
	    // directories themselves. listFiles returns null for a missing path or a non-directory,
	    // and the empty catch swallows the resulting exception. Because each recursive call has
	    // its own catch, a failure inside a subdirectory does not stop its parent.
	    File[] children = dir.listFiles();
	    try{
	        for (int i=0; i<children.length; i++){
	            if(children[i].isDirectory())
	                clearApplicationCache(children[i]);
	            else children[i].delete();
	        }
	    }
	    catch(Exception e){}
	}
	
	/**
	 * 
	 * Fuction : @isAvailableSDCard<br/>
	 * SDCARD Available
	 *
	 * @return
	 */
	public static boolean isAvailableSDCard(){
		// True only for MEDIA_MOUNTED, so a read-only mount counts as unavailable.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	

	public static boolean recycleBitmap(Bitmap bitmap) {
		// Recycles only below API 11 (Honeycomb), and only a non-null bitmap not yet recycled. On
		// newer versions it does nothing and returns false, leaving the memory to garbage
		// collection. True means recycle was called and did not throw.
		if (bitmap != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && !bitmap.isRecycled()) {
			try {
				bitmap.recycle();
				return true;
			} catch (Exception e) {
			}
		}
		return false;
	}
	
	/**
	 * 가로로 보일 경우
	 * 
	 * @param context
	 * @return
	 */
	public static  boolean  isLandscapeMode(Context context) {
		// Compares the display's current width and height, so a square display counts as
		// landscape. Unlike isPortraitMode, this follows the real size rather than the rotation
		// value.
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();

		// Get absolute device screen dimensions
		int width = display.getWidth();
		int height = display.getHeight();

		if (width >= height) {
			return true;
		} else {
			return false;
		}
	}
	
	
	public static boolean isPortraitMode(Context context) {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int rotation = windowManager.getDefaultDisplay().getRotation();
		// Judges by rotation alone: ROTATION_0 and ROTATION_180 count as portrait even where the
		// device's natural orientation is landscape.
		return rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180;
	}
	
	/**
	 * 화면 높이(px)
	 * @param context
	 * @return
	 */
	public static int getScreenHeight(Context context) {
		// The value is DisplayMetrics.heightPixels of the default display, and the getHeight()
		// result just before it is discarded.
		Display screen = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		screen.getHeight();
		DisplayMetrics metrics = new DisplayMetrics();
		screen.getMetrics(metrics);
		return metrics.heightPixels;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public static Size  getLcdSize(Context con) {
		
		WindowManager windowManager =  (WindowManager) con.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();

		Point p = new Point();
		// API 13+ uses Display.getSize, and older versions use getWidth and getHeight. Both give
		// pixels, which are packed with the density scale factor into Size.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {	
			display.getSize(p);
		}else{
			@SuppressWarnings("deprecation")
			int width = display.getWidth();
			@SuppressWarnings("deprecation")
			int height = display.getHeight();
			p.x = width;
			p.y = height;
		}
		float density  = con.getResources().getDisplayMetrics().density;
		return  new Size(p.x, p.y, density);
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@SuppressWarnings("deprecation")
	public static void setBackground(View view, Drawable drawable ){
	    // View.setBackground exists only from API 16, so older versions use setBackgroundDrawable.
	    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
	        view.setBackgroundDrawable(drawable);
	    }else{
	    // use setBackground method here
	    	view.setBackground(drawable);
	    } 
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP) 
	public static final Drawable getDrawable(Context context, int id) {//SDK LEVEL 21
		
		// API 21+ goes through ContextCompat. Below that, Resources.getDrawable(int) is used,
		// which applies no theme.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			return ContextCompat.getDrawable(context, id);
		}
		 
	    return context.getResources().getDrawable(id);
	}
	
	
	public static boolean isFourground(Context context){
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		// Fetches up to 10 tasks but reads only the first one's top activity. Returns true when
		// that activity belongs to this app or to the Google Play services package. From API 21
		// getRunningTasks may return only the caller's own tasks.
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(10);
		
		if(!taskInfo.isEmpty()){
			ComponentName topActivity = taskInfo.get(0).topActivity; 
			if(topActivity != null && topActivity.getPackageName() != null) {
				if(topActivity.getPackageName().equals(context.getPackageName())){  //foreground
					return  true;
				}
				
				if(topActivity.getPackageName().equals("com.google.android.gms")){  //isGoogleOAuth
					return  true;
				}
			}
		}
		return false;
	}
	
	/**
	 * 
	 * Fuction : @getHomeScreens<br/>
	 * 홈화면
	 *
	 * @param context
	 * @return
	 */
	public static  String[] getHomeScreens(Context context){
		 PackageManager pm = context.getPackageManager();
		 Intent homeIntent = new Intent(Intent.ACTION_MAIN);
		 
		 homeIntent.addCategory(Intent.CATEGORY_HOME);
		 
		 // Lists the package of every activity resolving a MAIN/HOME intent, that is, every
		 // launcher. A package with several home activities appears more than once, and the array
		 // is empty if none resolve.
		 List<ResolveInfo> homeApps = pm.queryIntentActivities(homeIntent, PackageManager.GET_ACTIVITIES);
		 String[] homes = new String[homeApps.size()];
		 
		 for (int i = 0; i < homeApps.size(); i++) {
			 ResolveInfo info = homeApps.get(i);
			 homes[i] = info.activityInfo.packageName;
		 }
		
		 return  homes;
	}
	
	public static int foregroundActivityCount(Context aContext) {
		ActivityManager am = (ActivityManager) aContext.getSystemService(Context.ACTIVITY_SERVICE); 
		// At most one task is requested, so the result is only ever 0 or 1.
		List< ActivityManager.RunningTaskInfo > tasks = am.getRunningTasks( 1 ); 
		return   tasks.size();
	}
	
	public static  String getCurrentActivityClassName(Context aContext) {
		ActivityManager am = (ActivityManager) aContext.getSystemService(Context.ACTIVITY_SERVICE);   
		List< ActivityManager.RunningTaskInfo > tasks = am.getRunningTasks( 1 ); 
		// Throws if the task list is empty. getCurrentActivityInfo is the variant that returns
		// null instead.
		ActivityManager.RunningTaskInfo task = tasks.get( 0 ); 
		ComponentName topActivity = task.topActivity; 
		return  topActivity.getClassName();
	}

	/**
	 * get local activity 
	 * 
	 * Fuction : @getCurrentActivityInfo<br/>
	 *
	 * @param aContext
	 * @return
	 */
	public static  String getCurrentActivityInfo(Context aContext) {
		String activity = null;
		ActivityManager am = (ActivityManager) aContext.getSystemService(Context.ACTIVITY_SERVICE);
		try {
			  // Any failure here, including an empty task list, leaves activity as null.
			  ComponentName componentInfo = am.getRunningTasks(1).get(0).topActivity;
		  	  
			  if(componentInfo != null) {
				  activity = componentInfo.getClassName();
			  }
		  } catch (Exception e) {
			  
		  }
		return  activity;
	}
	
	public static List<String>  getCurrentActivityInfoForL(Context aContext) {
		ActivityManager am = (ActivityManager) aContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<String> appList;
		
		 try {
			 appList = new ArrayList<String>();
			  // Collects every package name of processes whose importance is FOREGROUND or
			  // BACKGROUND. A process can list several packages, and duplicates are kept. A null
			  // process list gives an empty list, and an exception gives null.
			  List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
			  if (procInfos != null) {
				  for (ActivityManager.RunningAppProcessInfo procInfo : procInfos) {
					  if(procInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND 
						|| procInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
	  					
	  					if(procInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_GONE) {
	  						appList.addAll(Arrays.asList(procInfo.pkgList));
						}
		  			}
				  }
			  }
		  } catch (Exception e) {
			appList = null;  
		  }
		return  appList;
	}
	
	
	/**
	 * 
	 * Fuction : @createThumbnailPath<br/>
	 * 썸네일 경로 생성
	 *
	 * @param url
	 * @param size
	 * @return String  파일명_size.확장자 형태의 경로
	 */
	public static String createThumbnailPath(String url, int size) {
		// Keeps the directory and extension as FilenameUtils splits them, and inserts "_" + size
		// after the base name.
		String fileName = FilenameUtils.getName(url);
		String baseName = FilenameUtils.getBaseName(fileName);
		String extention = FilenameUtils.getExtension(fileName);
		
		String path =  FilenameUtils.getFullPath(url);
		return path +baseName+"_"+size+ FilenameUtils.EXTENSION_SEPARATOR_STR+extention;
		
	}
	
	public static boolean isServerUrl(String url) {
		return (!UaTools.isNull(url) && 
				url.indexOf("http://") > -1);
	}
	
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static int getRotationValue(int value) {
		logger.d("-->"+value);
		int val = 0;
		
		// Maps ActivityInfo orientation constants to 0-3: landscape 0, portrait 1, reverse
		// landscape 2, reverse portrait 3. Any other value yields 0, the same as landscape.
		switch (value) {
			case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
				val = 0;
				break;	
			case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
				val = 1;
				break;	
			case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
				val = 2;
				break;	
			case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT :
				val = 3;
				break;	
			default: {
				break;
			}
		}
		return  val;
	}
	
	public static boolean isAvailableRotate(Context context) {
		boolean isAvailableVideoRotation_ = AutoBoyPerferernce.isAvailableVideoRotation(context);
		boolean isTestedVideoRotation = AutoBoyPerferernce.isTestedVideoRotation(context);
		// Rotation counts as usable only when both saved flags are true: the one saying it is
		// available and the one saying it was tested.
		return  isAvailableVideoRotation_ && isTestedVideoRotation;
	}
	
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static boolean isAvailableVideoRotation() {
		boolean result = false;
		// Below API 9 this returns false without probing. Otherwise it probes by calling
		// setOrientationHint(0) on a new MediaRecorder, and true means no exception was thrown.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ) { // setOrientationHint 는 API 9 부터
			try {
				MediaRecorder record =new MediaRecorder( );

				record.setOrientationHint(0);
				record.release();
				
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return  result;
	}
	
	public static boolean  isForceUploadAvaliable(Context context) {
		boolean result = false;
		
		// Requires a live network, a saved account name and the YouTube-channel-linked flag.
		// Missing any of the three gives false.
		if (isNetworkAvailable(context)) {
			String accountName = AutoBoyPerferernce.getAccountName(context);
			boolean isYtChannelConnected = AutoBoyPerferernce.isYoutubeChannelLinked(context);
			if (accountName != null && isYtChannelConnected) {
				result = true;
			}
		}
		
		return result;
	}
	
	/***
	 * 저장 경로 초기화(Path making ..)
	 * 
	 * @param context
	 * @return	Cache Directory
	 */
	public static File getCacheDir(Context context) {
		File cacheDir;
		// Uses Constants.CACHE_PATH under external storage when it is mounted, otherwise the app's
		// internal cache directory. A newly created directory gets a .nomedia marker, and a
		// failure to create it is only logged.
		if( Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED ) ) { 
			cacheDir = new File(Environment.getExternalStorageDirectory(), Constants.CACHE_PATH);
		} else {
			cacheDir = context.getCacheDir();
		}
		if(!cacheDir.exists()) {
			cacheDir.mkdirs();
			try {
				new File(cacheDir, ".nomedia").createNewFile();
			} catch (IOException e) {
				logger.d(e.getMessage());
			}
		}
		return cacheDir;
	}
	
	public static boolean isAdmin(Context context) {
		String accountName =  AutoBoyPerferernce.getAccountName(context);
		// True only when the saved account name equals one fixed address exactly, case included. A
		// null name gives false, because equals is called on the constant.
		if ("admin@mail.example".equals(accountName)) { //Admin
			return true;
		} else {
			return false;
		}
	}
	
	public static  GlobalApplication  getGlobalApplicationContext(Context context) {
		// A null context, or a null application context, yields null. The cast throws
		// ClassCastException if the application object is not a GlobalApplication.
		return (context != null && context.getApplicationContext() != null) ? (GlobalApplication) context.getApplicationContext() : null;
	}
	
	
	/** 
     * Delete the video file entry from System MediaDB 
     *  
     * @param context 
     * @param file 
     * @return 
     */  
   public static int deleteVideoFile(Context context, File file) {  
	   // Finds the MediaStore video row whose DATA column equals the file's absolute path and
	   // deletes it by _ID. Only the first match is used, so the count returned is 0 or 1.
	   String[] projection = { 
			   MediaStore.Video.Media._ID 
	    }; 
	    String selection = MediaStore.Video.Media.DATA + " = ?"; 
	    String[] selectionArgs = { file.getAbsolutePath() }; 
	 
	    Uri queryUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI; 
	    ContentResolver contentResolver = context.getContentResolver(); 
	    Cursor c = null; 
	    int deletedRows = 0; 
	    try { 
	        c = contentResolver.query(queryUri, projection, selection, selectionArgs, null); 
	        // A null cursor makes moveToFirst throw, and the catch turns that into a 0 result.
	        if (c.moveToFirst()) { 
	            long id = c.getLong(c.getColumnIndexOrThrow(MediaStore.Video.Media._ID)); 
	            Uri deleteUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id); 
	            deletedRows = contentResolver.delete(deleteUri, null, null); 
	        } 
	        
	    } catch (Exception e) { 
	        // errors are ignored 
	    } finally { 
	        // Runs on every path, so the cursor is always closed.
	        if (c != null) { 
	            c.close(); 
	        } 
	    } 
	    return deletedRows; 
    }  
   
  
   /** 
    * Delete the photo file entry from System MediaDB 
    *  
    * @param context 
    * @param file 
    * @return 
    */  
   public static int deletePhotoFile(Context context, File file) {  
	   // Same steps as deleteVideoFile, applied to the Images table.
	   String[] projection = { 
			   MediaStore.Images.ImageColumns._ID 
	    }; 
	    String selection = MediaStore.Images.ImageColumns.DATA + " = ?"; 
	    String[] selectionArgs = { file.getAbsolutePath() }; 
	 
	    Uri queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI; 
	    ContentResolver contentResolver = context.getContentResolver(); 
	    Cursor c = null; 
	    int deletedRows = 0; 
	    try { 
	        c = contentResolver.query(queryUri, projection, selection, selectionArgs, null); 
	        if (c.moveToFirst()) { 
	            long id = c.getLong(c.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID)); 
	            Uri deleteUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id); 
	            deletedRows = contentResolver.delete(deleteUri, null, null); 
	        } 
	        
	    } catch (Exception e) { 
	        // errors are ignored 
	    } finally { 
	        if (c != null) { 
	            c.close(); 
	        } 
	    } 
	    return deletedRows; 
   }  

   public static void scanPhotoFile(Context context, File mediaFile) {
	   // Photo variant of scanFile.
	   scanFile(context, mediaFile, true);
   }
   
   public static void scanMovieFile(Context context, File mediaFile) {
	   // Video variant of scanFile.
	   scanFile(context, mediaFile, false);
   }
   
   public static void scanFile(Context context, File mediaFile, boolean isPhoto) {
	    if (mediaFile != null) {
	        int deleted = 0;
	        if (isPhoto) {
	        	deleted = Common.deletePhotoFile(context, mediaFile);
	        } else {
	        	deleted = Common.deleteVideoFile(context, mediaFile);
	        }
	        
	        if (deleted > 0) {
	        	context.getContentResolver().notifyChange(Uri.fromFile(mediaFile), null);
	        }
	    }
	}
   
   public static int getScreenOrientationValue(Context context) {
	   // The stored index 0-3 becomes an ActivityInfo constant: 0 and 1 pass through as LANDSCAPE
	   // and PORTRAIT. 2 and 3 get +6, giving 8 and 9, the REVERSE_LANDSCAPE and REVERSE_PORTRAIT
	   // values.
	   int rotateOrientation = RecordPreferences.getScreenOrientation(context);
	 	  
 	  if (rotateOrientation > ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
 		  rotateOrientation = rotateOrientation + 6;
 	  }
 	  
 	  return rotateOrientation;
   }
   
   
   public static int getScreenOrientationValue(Context context, int rotateOrientation) {
 	  
 	  // Inverse of the overload above: 8 → 2 and 9 → 3, while 0 and 1 pass through. Any value
 	  // above 1 is shifted down by 6, so only 0, 1, 8 or 9 map back cleanly.
 	  if (rotateOrientation > ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
 		 rotateOrientation = rotateOrientation - 6;
 	  }
 	  
 	  return rotateOrientation;
   }

   @TargetApi(Build.VERSION_CODES.HONEYCOMB)
   public static void copyToClipboard(Context context, String text, String toastMessage) {
 		// Below API 11 it uses the text ClipboardManager.setText. From 11 it uses a ClipData with
 		// a fixed label. A non-null toastMessage is then shown, and toast itself skips empty
 		// strings.
 		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
 			ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE); 
 			clipboard.setText(text);
 			
 		} else { 
 	 	    // SDK API 11+
	 	    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
	 	    ClipData clip = ClipData.newPlainText("SocioStation Cliped Data", text);
	 	    clipboard.setPrimaryClip(clip);
 		}
 		
 		if (toastMessage != null) {
 			Common.toast(context, toastMessage, Toast.LENGTH_SHORT);
 		}
   }

   
   public static  String  location2Address(Location location) {
 	  String address = null ;
 	  
 	  try {
 		  // %s formats each double with its default toString, so the decimals use '.' regardless
 		  // of locale, e.g. "37.5,127.0".
 		  String latlng = String.format("%s,%s", location.getLatitude(), location.getLongitude());
 		  
 		  LocationHelper locationHelper = new LocationHelper();
 		  GoogleGeoCodeResponse response = locationHelper.translate(latlng);
 		  // The first formatted address is returned only when the status is "OK" and at least one
 		  // result exists. Otherwise, or on any exception, the result is null.
 		  if (response != null) {
 			  if ("OK".equals(response.getStatus())) {
 				
 				  if ( response.getResults().length> 0) {
 					  address = response.getResults()[0].getFormatted_address();
 				  }
 			  } 
 		  }
 		  
 	  }catch(Exception e){
 		  e.printStackTrace();
 		  address = null;
 	  }
 	  
 	return address;
   }
   
   
  public static  Results  location2AddressResult(Location location) {
	   // Same lookup as location2Address, but returns the whole first Results entry, or null under
	   // the same conditions.
	   Results results = null ;
 	  
 	  try {
 		  String latlng = String.format("%s,%s", location.getLatitude(), location.getLongitude());
 		  
 		  LocationHelper locationHelper = new LocationHelper();
 		  GoogleGeoCodeResponse response = locationHelper.translate(latlng);
 		  if (response != null) {
 			  if ("OK".equals(response.getStatus())) {
 				
 				  if ( response.getResults().length> 0) {
 					  results = response.getResults()[0];
 				  }
 			  } 
 		  }
 		  
 	  }catch(Exception e){
 		  e.printStackTrace();
 	  }
 	  
 	return results;
   }
   
   public  static String getYoutubeTitle(String format) {
		// format must accept three arguments: the device brand, the model and a fixed app tag, in
		// that order.
		return String.format(format, AndroidUtil.getBrand(), AndroidUtil.getModel(), "LiveTruck-App");
   }
   
    
   public static  String  setWaterMarkToTitle(Context aContext, String title) {
	   
	   // The watermark is added only when the fixed tag is missing, so repeated calls do not stack
	   // it. The format resource receives the title, then the tag.
	   if (title.indexOf("LiveTruck-App") < 0) {
		   return String.format(AndroidUtil.getString(aContext, R.string.cctube_water_mark), title, "LiveTruck-App");
	   } else {
		   return title;
	   }
   }
   
   
   public static void showKeyboard(Context context) {
	   InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
	   // toggleSoftInput switches state, so calling it while the keyboard is already shown can
	   // hide it.
	   imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
   }
   
   public static void showKeyboard(final Context context, final View view){
        ((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }
   
   
   public static void hideKeyboard(final Context context, final TextView view){
       // Uses the view's window token, so the view must be attached to a window.
       InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
       imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
   }
   
    
    public static void hideKeyboard(Context context) {
	   InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
	   // This is also a toggle, so its effect depends on whether the keyboard is currently shown.
	   imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
    }
   
   
 public static  int getVideoOrientationHint(Context aContext, int cameraId) {
		// Maps the saved orientation index to a Surface rotation, converts that to degrees, and
		// combines them with the sensor's mounting angle. Index 0 maps to ROTATION_90 and 2 to
		// ROTATION_270. Indexes 1 and 3 map to ROTATION_0 or ROTATION_180 depending on the
		// front-facing preference.
		final int cameraFacingBack = RecordPreferences.getCameraFrontFacing(aContext);
	    final Camera.CameraInfo info =
	            new Camera.CameraInfo();
	    Camera.getCameraInfo(cameraId, info);

	    int rotation = 0;
	    final int rotationParam = RecordPreferences.getScreenOrientation(aContext);
	    

	    // Indexes outside 0-3 keep rotation 0, so degrees stay 0 as well.
	    switch (rotationParam) {
	    case 0 :
	    	rotation =Surface.ROTATION_90;
	    	break;
	    case 1:
	    	// With the preference at 0, index 1 maps to 0 degrees and index 3 to 180. Any other
	    	// preference value swaps the two.
	    	rotation = (cameraFacingBack == 0) ? Surface.ROTATION_0 : Surface.ROTATION_180;
	    	break;
	    case 2 :
	    	rotation =Surface.ROTATION_270;
	    	break;
	    case 3:
	    	rotation =  (cameraFacingBack == 0) ?  Surface.ROTATION_180 : Surface.ROTATION_0;
	    	break;
	    }
	    
	    int degrees = 0;
	    
	    switch (rotation) {
	    case Surface.ROTATION_0:
	    	degrees = 0;
	    	break;
	    case Surface.ROTATION_90:
	    	degrees = 90;
	    	break;
	    case Surface.ROTATION_180:
	
	        degrees = 180;
	        break;
	    case Surface.ROTATION_270:
	    	degrees = 270;
	        break;
	    }
	    
	    int result;
	    
	    if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
	    	// Front camera: add the angles, then mirror with 360 - x. Example: sensor 270 and 90
	    	// degrees → 360 % 360 = 0 → (360 - 0) % 360 = 0.
	    	result = (info.orientation + degrees) % 360;
	    	
	        result = (360 - result) % 360;  // compensate the mirror
	    } else {
	    	// Back camera: subtract, adding 360 to stay non-negative. Example: sensor 90 and 90
	    	// degrees → 0, while sensor 90 and 0 degrees → 90.
	    	result = (info.orientation - degrees + 360) % 360;
	    }
	    
	    return result;
 }  
 
 public static  int getCameraOrientationDegree(Context aContext, int cameraId) {
		// Same calculation as getVideoOrientationHint, except that index 1 always maps to
		// ROTATION_0 and index 3 to ROTATION_180, whatever the front-facing preference.
		final Camera.CameraInfo info =
	            new Camera.CameraInfo();
	    Camera.getCameraInfo(cameraId, info);

	    int rotation = 0;
	    final int rotationParam = RecordPreferences.getScreenOrientation(aContext);
	    
	    switch (rotationParam) {
	    case 0 :
	    	rotation =Surface.ROTATION_90;
	    	break;
	    case 1:
	    	rotation = Surface.ROTATION_0;
	    	break;
	    case 2 :
	    	rotation =Surface.ROTATION_270;
	    	break;
	    case 3:
	    	rotation =  Surface.ROTATION_180;
	    	break;
	    }
	    
	    int degrees = 0;
	
	    switch (rotation) {
	    case Surface.ROTATION_0:
	    	degrees = 0;
	    	break;
	    case Surface.ROTATION_90:
	    	degrees = 90;
	    	break;
	    case Surface.ROTATION_180:
	
	        degrees = 180;
	        break;
	    case Surface.ROTATION_270:
	    	degrees = 270;
	        break;
	    }
	    
	    int result;
	    
	    if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
	    	// Example for the front camera: sensor 270 with index 1 gives 0 degrees, so (270 + 0)
	    	// % 360 = 270, and (360 - 270) % 360 = 90.
	    	result = (info.orientation + degrees) % 360;
	    	
	        result = (360 - result) % 360;  // compensate the mirror

	    } else { 
	    	result = (info.orientation - degrees + 360) % 360;
	    }
	    
	    return result;
 } 
}
