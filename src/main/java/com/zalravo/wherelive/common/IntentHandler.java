package com.zalravo.wherelive.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.zalravo.wherelive.preference.AutoBoyPerferernce;
import com.zalravo.wherelive.support.RecorderBaseActivity;
import com.zalravo.wherelive.video.youtube.sign.LoginActivity;

import java.util.List;

/**
 * Intents the screens share: stores, screens and services.
 */
public class IntentHandler {

    // Watching, sharing and the pro store page from the video lists
    /**
     * Opens the video in the YouTube app; without the app, its store page.
     */
    public static void launchYoutubeApp(Context context, String videoId) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.youtubeMarketUrl));
        }
        launchIntent(context, intent);
    }

    /**
     * A chooser titled chooserTitle for sharing the text.
     */
    public static void launchNewShareIntent(Context context, String text, String chooserTitle) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        launchIntent(context, Intent.createChooser(intent, chooserTitle));
    }

    public static Intent getProMarketIntent(Context context) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.proMarketUrl));
    }

    public static void launchIntent(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // The login check of the base screens
    /**
     * Opens the sign-in screen when no account is stored. The calling screen decides itself
     * whether to finish, as the screens that call checkLogin(Context, boolean) do.
     */
    public static void checkLogin(Activity activity) {
        if (TextUtils.isEmpty(AutoBoyPerferernce.getAccountName(activity))) {
            activity.startActivity(new Intent(activity, LoginActivity.class));
        }
    }

    // The recorder service, the widget and the notification

    private static final String RECORDER_SERVICE = "com.zalravo.wherelive.recode.service.RecorderService";

    /**
     * Tells a running recorder service that a screen of the app resumed or stopped; the extra
     * ACTIVITY_NAME names the screen, the Recorder by its base class. Nothing starts the service.
     */
    public static void startRecorderService(Context context, String action) {
        if (isServiceRunning(context, RECORDER_SERVICE)) {
            Intent intent = new Intent();
            intent.setClassName(context, RECORDER_SERVICE);
            intent.setAction(action);
            String name = context instanceof RecorderBaseActivity ? RecorderBaseActivity.class.getSimpleName()
                    : context.getClass().getSimpleName();
            intent.putExtra("ACTIVITY_NAME", name);
            context.startService(intent);
        }
    }

    private static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo info : services) {
                if (className.equals(info.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Starts an activity from any context, through a PendingIntent so it also comes up while the
     * app is behind another one.
     */
    public static void startPendingIntent(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT).send();
        } catch (PendingIntent.CanceledException e) {
            context.startActivity(intent);
        }
    }

    public static void pendingShareIntent(Context context, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startPendingIntent(context, Intent.createChooser(intent, subject));
    }

    public static boolean isIntentAvailable(Context context, String action) {
        Intent intent = new Intent(action);
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    /**
     * Moves the task behind the home screen; true when the home screen was started.
     */
    public static boolean setCategoryHome(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Widget's stop button: the recorder service stops recording and closes. */
    public static PendingIntent getCloseIntent(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context, RECORDER_SERVICE);
        intent.setAction("ACTION_STOP_RECORDING");
        return getPendingIntent(context, intent, true);
    }

    /** Widget's record button: the recorder service starts recording, opening the recorder if needed. */
    public static PendingIntent getStartRecordingIntent(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context, RECORDER_SERVICE);
        intent.setAction("ACTION_START_RECORDING");
        return getPendingIntent(context, intent, true);
    }

    public static PendingIntent getMainIntent(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context, "com.zalravo.wherelive.Main");
        return getPendingIntent(context, intent, false);
    }

    public static PendingIntent getMyLiveActivity(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context, "com.zalravo.wherelive.video.MyLiveListActivity");
        return getPendingIntent(context, intent, false);
    }

    public static PendingIntent getSettingIntent(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context, "com.zalravo.wherelive.preference.SettingActivity");
        return getPendingIntent(context, intent, false);
    }

    public static PendingIntent getPendingIntent(Context context, Intent intent, boolean isService) {
        if (isService) {
            return PendingIntent.getService(context, 0, intent, 0);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    // This app's store page
    public static void goMarket(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.appDownloadUrl)));
    }

    // Login check of the preference screens, the store pages, the pro app's receiver
    /**
     * Opens the sign-in screen when the login is reported failed or no account is stored.
     */
    public static void checkLogin(Context context, boolean isLogin) {
        if (!isLogin || TextUtils.isEmpty(AutoBoyPerferernce.getAccountName(context))) {
            launchIntent(context, new Intent(context, LoginActivity.class));
        }
    }

    /** The store page of this (free) app, for rating. */
    public static void goFreeMarket(Context context) {
        launchIntent(context, new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.appDownloadUrl)));
    }

    /** The store page of the pro app. */
    public static void goProMarket(Context context) {
        launchIntent(context, getProMarketIntent(context));
    }
}
