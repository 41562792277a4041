package com.zalravo.wherelive.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.view.OrientationEventListener;

/**
 * Camera helpers: opening a camera through CameraHolder, the tablet check, orientation rounding and
 * the error dialog that closes a screen.
 */
@SuppressWarnings("deprecation")
public class Util {

    /** Degrees past the middle between two positions before the rounded orientation changes. */
    private static final int ORIENTATION_HYSTERESIS = 5;

    private static boolean sIsTabletUI;

    private Util() {
    }

    /**
     * Reads the screen size once; a screen of 600dp or more on its shorter side counts as a tablet.
     */
    public static void initialize(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        sIsTabletUI = configuration.smallestScreenWidthDp >= 600;
    }

    public static boolean isTabletUI() {
        return sIsTabletUI;
    }

    public static Camera openCamera(Context context, int cameraId) throws CameraHardwareException,
            CameraDisabledException {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (dpm != null && dpm.getCameraDisabled(null)) {
            throw new CameraDisabledException();
        }
        return CameraHolder.instance().open(cameraId);
    }

    /**
     * Rounds a sensor orientation to 0, 90, 180 or 270. The last rounded value is kept until the
     * reading moves past the middle between two positions by the hysteresis margin.
     */
    public static int roundOrientation(int orientation, int orientationHistory) {
        boolean changeOrientation = false;
        if (orientationHistory == OrientationEventListener.ORIENTATION_UNKNOWN) {
            changeOrientation = true;
        } else {
            int dist = Math.abs(orientation - orientationHistory);
            dist = Math.min(dist, 360 - dist);
            changeOrientation = (dist >= 45 + ORIENTATION_HYSTERESIS);
        }
        if (changeOrientation) {
            return ((orientation + 45) / 90 * 90) % 360;
        }
        return orientationHistory;
    }

    /**
     * Shows the message in a dialog that cannot be cancelled; its button finishes the activity.
     */
    public static void showErrorAndFinish(final Activity activity, int msgId) {
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setMessage(msgId)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .show();
    }
}
