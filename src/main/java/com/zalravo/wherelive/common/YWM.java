package com.zalravo.wherelive.common;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.zalravo.wherelive.GlobalApplication;
import com.zalravo.wherelive.adv.AdvertizeManager;

/**
 * App-wide helpers: the pro app (licence and version) and the ads.
 */
public class YWM {

    // home: the list screens' banner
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
    // end home

    // settings: the info screen's terms and privacy pages
    public static final String TERMS_URL = "file:///android_asset/terms.html";
    public static final String PRIVACY_URL = "file:///android_asset/privacy.html";
    // end settings
}
