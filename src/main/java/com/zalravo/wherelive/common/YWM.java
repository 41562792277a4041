package com.zalravo.wherelive.common;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * App-wide helpers: the pro app (licence and version) and the ads.
 */
public class YWM {

    // launch: the pro app
    /**
     * True when the pro app (the licence holder) is installed on the device.
     */
    public static boolean isProInstalled(Context context) {
        return getProAppVersionCode(context) >= 0;
    }

    /**
     * The installed pro app's version code; -1 when it is not installed.
     */
    public static int getProAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(Constants.AUTOBOY_UNLOCK_PACKAGENAME, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }
    // end launch
}
