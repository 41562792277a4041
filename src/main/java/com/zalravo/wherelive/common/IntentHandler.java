package com.zalravo.wherelive.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.zalravo.wherelive.preference.AutoBoyPerferernce;

/**
 * Intents that lead from one part of the app to another or out of it.
 */
public class IntentHandler {

    // ---- settings / info screen ----

    /**
     * Opens the sign-in screen when the login is reported failed or no account is stored.
     */
    public static void checkLogin(Context context, boolean isLogin) {
        if (!isLogin || TextUtils.isEmpty(AutoBoyPerferernce.getAccountName(context))) {
            Intent intent = new Intent();
            intent.setClassName(context, "com.zalravo.wherelive.video.youtube.sign.LoginActivity");
            startFromContext(context, intent);
        }
    }

    /** The store page of this (free) app, for rating. */
    public static void goFreeMarket(Context context) {
        startFromContext(context, new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.appDownloadUrl)));
    }

    /** The store page of the pro app. */
    public static void goProMarket(Context context) {
        startFromContext(context, new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.proMarketUrl)));
    }

    public static boolean isIntentAvailable(Context context, String action) {
        return !context.getPackageManager()
                .queryIntentActivities(new Intent(action), PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    private static void startFromContext(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
