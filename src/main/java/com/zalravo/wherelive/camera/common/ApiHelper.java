package com.zalravo.wherelive.camera.common;

import android.os.Build;

/** Which platform features this device's API level has. */
public class ApiHelper {

	public static final boolean HAS_TEXT_VIEW_ALPHA = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

	public static final boolean NOTI_BIG_STYLE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
}
