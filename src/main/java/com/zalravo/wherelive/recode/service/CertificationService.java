/*
 * Stores the outcome of a pro-license request as a preference and then launches LicenseChecker.
 */
package com.zalravo.wherelive.recode.service;

import android.app.IntentService;
import android.content.Intent;

import com.zalravo.wherelive.LicenseChecker;
import com.zalravo.wherelive.common.IntentHandler;
import com.zalravo.wherelive.common.YWMLog;
import com.zalravo.wherelive.preference.AutoBoyPerferernce;

public class CertificationService extends IntentService {

    private YWMLog logger = new YWMLog(CertificationService.class);

    public CertificationService() {
        super("CertificationIntentService");
    }

    public CertificationService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {

            // A missing extra counts as failure, so the preference is stored as false. A null
            // intent leaves the preference untouched and starts nothing.
            boolean isSuccess = intent.getBooleanExtra("isSuccess", false);

            AutoBoyPerferernce.putBoolean(getApplicationContext(), "PREF_REQUEST_PRO_USER", isSuccess);

            // The preference write completes before LicenseChecker is launched.
            Intent i = new Intent(getApplicationContext(), LicenseChecker.class);
            IntentHandler.startPendingIntent(getApplicationContext(), i);
            stopSelf();
        }
    }
}
