package com.wherelive.pro;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the pro app's licence service (action com.wherelive.pro.LicenseService in the
 * package com.wherelive.pro). The pro app is not part of this project, so this service refuses
 * every key: no run of the free app becomes licensed through it.
 */
public class LicenseService extends Service {

    private final IAutoBoyLicenseService.Stub binder = new IAutoBoyLicenseService.Stub() {
        @Override
        public boolean isLicensed(String key) {
            return false;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
