package com.zalravo.wherelive.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Intents the screens share: stores, screens and services.
 */
public class IntentHandler {

    // launch: this app's store page
    public static void goMarket(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.appDownloadUrl)));
    }
    // end launch
}
