package com.zalravo.wherelive.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.zalravo.wherelive.GlobalApplication;
import com.zalravo.wherelive.adv.AdvertizeManager;
import com.zalravo.wherelive.preference.AutoBoyPerferernce;

/**
 * App-wide helpers: the pro app (licence and version) and the ads.
 */
public class YWM {

    // The list screens' banner
    /**
     * Puts a banner at the bottom of the screen and loads it. The pro version, and a build
     * without list ads, get none: null.
     */
    public static AdvertizeManager addAdvertisement(Activity activity) {
        if (!Constants.isUseListAD || ((GlobalApplication) activity.getApplicationContext()).isProVersion()) {
            return null;
        }
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        content.addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        AdvertizeManager advertizeManager = new AdvertizeManager(adView);
        advertizeManager.reload();
        return advertizeManager;
    }

    // The pro app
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

    // The recorder window's banner
    /**
     * Puts a banner of the given size into the container, loaded after showDelayMillis when
     * isAutoShow, full width when isFullWidth; a click runs clickListener. With isProHidden the
     * pro version gets none: null.
     */
    public static AdvertizeManager addAdvertisement(Context context, ViewGroup container, long showDelayMillis,
            boolean isAutoShow, boolean isFullWidth, AdSize adSize, View.OnClickListener clickListener, boolean isProHidden) {
        if (isProHidden && ((GlobalApplication) context.getApplicationContext()).isProVersion()) {
            return null;
        }
        AdView adView = new AdView(context);
        adView.setAdSize(adSize);
        adView.setOnClickListener(clickListener);
        container.addView(adView, new ViewGroup.LayoutParams(isFullWidth ? ViewGroup.LayoutParams.MATCH_PARENT
                : ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        final AdvertizeManager advertizeManager = new AdvertizeManager(adView);
        if (isAutoShow) {
            container.postDelayed(new Runnable() {
                @Override
                public void run() {
                    advertizeManager.reload();
                }
            }, showDelayMillis);
        }
        return advertizeManager;
    }

    // The exit ad
    /**
     * The full-screen ad shown as the recorder closes. None for the pro version, and none again
     * until SHOW_AD_TIME_LIMIT_HOURS have passed since the last one (the first launch counts as
     * the last one: Main stores its time).
     */
    public static void launchAdActivity(Context context) {
        if (!Constants.isUseMainAd || ((GlobalApplication) context.getApplicationContext()).isProVersion()
                || !AutoBoyPerferernce.isShowTimeFullScreenAD(context)) {
            return;
        }
        AutoBoyPerferernce.setFullScreenADTime(context, System.currentTimeMillis());
        final InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitialAd.show();
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    // The info screen's terms and privacy pages
    public static final String TERMS_URL = "file:///android_asset/terms.html";
    public static final String PRIVACY_URL = "file:///android_asset/privacy.html";
}
