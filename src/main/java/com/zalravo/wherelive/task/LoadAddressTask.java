/*
 * Reverse-geocodes one GpsData in the background. doInBackground holds a wake lock and, when the
 * network is up, writes the formatted address and the first component's short name into the object
 * it was given, then returns that same object. onPostExecute passes it to the callback on the UI
 * thread. With no network or no lookup result, the GpsData comes back unchanged but still counts
 * as success.
 */
package com.zalravo.wherelive.task;

import android.content.Context;

import com.zalravo.wherelive.common.Common;
import com.zalravo.wherelive.common.YWMLog;
import com.zalravo.wherelive.gps.geocoord.Results;
import com.zalravo.wherelive.net.AsyncTaskResult;
import com.zalravo.wherelive.recode.service.AutoBoyWakeLockManager;
import com.zalravo.wherelive.vo.GpsData;

public class LoadAddressTask extends TokAsyncTask {

    private final YWMLog logger = new YWMLog(LoadAddressTask.class);

    private Context context;
    private LoadAddressCallback loadAddressCallback;

    public LoadAddressTask(Context context, LoadAddressCallback loadAddressCallback) {
        this.context = context;
        this.loadAddressCallback = loadAddressCallback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected AsyncTaskResult<Object> doInBackground(Object... params) {
        try {
            // The caller must pass a GpsData first; a wrong type or a missing argument throws
            // inside the try and becomes an error result.
            GpsData gpsData = (GpsData) params[0];

            AutoBoyWakeLockManager.start(context, LoadAddressTask.class.getName());

            if(Common.isNetworkAvailable(context)) {
                Results addressResult = Common.location2AddressResult(gpsData.getLocation());

                if(addressResult != null) {
                    gpsData.setAddress(addressResult.getFormatted_address());

                    // Only the first component's short name is used; an empty or null component
                    // list leaves the short address as it was.
                    if(addressResult.getAddress_components() != null && addressResult.getAddress_components().length > 0) {
                        gpsData.setShortAddress(addressResult.getAddress_components()[0].getShort_name());
                        logger.e(gpsData.getShortAddress());
                    }
                }
            }
            return new AsyncTaskResult<Object>(gpsData);
        } catch (Exception e) {
            e.printStackTrace();
            return new AsyncTaskResult<Object>(e);
        } finally {
            // Runs on both the normal and the exception return, so the lock named after this class
            // is released either way.
            AutoBoyWakeLockManager.stop(context, LoadAddressTask.class.getName());
        }
    }

    @Override
    protected void onPostExecute(AsyncTaskResult<Object> result) {
        super.onPostExecute(result);
        // The callback fires only on success with a non-null GpsData, so a failed lookup produces
        // no callback at all.
        if(!result.existError()) {
            GpsData gpsData = (GpsData) result.getResult();
            if(loadAddressCallback != null && gpsData != null) {
                loadAddressCallback.setGpsData(gpsData);
            }
        }
    }

    public interface LoadAddressCallback {
        public void setGpsData(GpsData gpsData);
    }
}
