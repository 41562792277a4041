/*
 * Asks for all four permissions once on creation, then in the result callback checks them again: a
 * denial shows a long toast, a full grant sends the launching intent on to Main, and the screen
 * finishes in both cases.
 */
package com.zalravo.wherelive.support;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.zalravo.wherelive.Main;
import com.zalravo.wherelive.R;
import com.zalravo.wherelive.common.AndroidUtil;
import com.zalravo.wherelive.common.Common;
import com.zalravo.wherelive.common.YWMLog;
import com.zalravo.wherelive.util.PermissionUtils;

/**
 * Asks for the runtime permissions the app needs (camera, microphone, storage for the recordings,
 * the device's accounts for sign-in); when all are granted, the intent Main handed over goes back
 * to Main with its extras.
 */
public class CheckPermissionActivity extends Activity {

    private final YWMLog logger = new YWMLog(CheckPermissionActivity.class);

    public static String[] permissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.GET_ACCOUNTS
    };

    private static final int REQUEST_PERMISSIONS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Reads the static array by class name because the callback's parameter of the same name
        // hides it; requestCode is not compared.
        if (PermissionUtils.isPermissionDenied(this, CheckPermissionActivity.permissions)) {
            logger.d("permission denied");
            Common.toast(this, AndroidUtil.getString(this, R.string.message_permission_denied), Toast.LENGTH_LONG);
        } else {
            // Reusing the incoming intent and only changing its target class keeps its action and
            // extras for Main.
            Intent intent = getIntent();
            intent.setClass(this, Main.class);
            startActivity(intent);
        }
        // Runs on both branches, so a denial ends this screen without asking again.
        finish();
    }
}
