package com.zalravo.wherelive.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.zalravo.wherelive.preference.AutoBoyPerferernce;
import com.zalravo.wherelive.video.youtube.sign.LoginActivity;

/**
 * Intents the screens share: stores, screens and services.
 */
public class IntentHandler {

    // home: watching, sharing and the pro store page from the video lists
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

    // TEMPORARY until the recorder's block (which has it) reaches main
    public static void startRecorderService(Context context, String action) {
    }
    // end home

    // sign: the login check of the base screens
    /**
     * Opens the sign-in screen when no account is stored. The calling screen decides itself
     * whether to finish, as the screens that call checkLogin(Context, boolean) do.
     */
    public static void checkLogin(Activity activity) {
        if (TextUtils.isEmpty(AutoBoyPerferernce.getAccountName(activity))) {
            activity.startActivity(new Intent(activity, LoginActivity.class));
        }
    }
    // end sign

    // launch: this app's store page
    public static void goMarket(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.appDownloadUrl)));
    }
    // end launch
}
