package com.zalravo.wherelive;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.wherelive.pro.LicenseService;
import com.zalravo.wherelive.support.CheckPermissionActivity;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.concurrent.TimeUnit;

/**
 * What the device and the user do around a launch: grant permissions, install the pro app with its
 * licence service (the refusing stand-in), wait for the app's background work, read and answer its
 * dialogs.
 */
final class LaunchTestSupport {

	static final String PRO = "com.wherelive.pro";

	private LaunchTestSupport() {
	}

	static void grantPermissions(Application app) {
		shadowOf(app).grantPermissions(CheckPermissionActivity.permissions);
	}

	/** The pro app with a launcher activity and its licence service, as the device would have it. */
	static void installProApp(Application app) {
		PackageInfo info = new PackageInfo();
		info.packageName = PRO;
		info.versionCode = 3;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = PRO;
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		pm.installPackage(info);
		ComponentName launcher = new ComponentName(PRO, PRO + ".Launcher");
		pm.addActivityIfNotPresent(launcher);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(launcher, filter);
		Intent bind = new Intent(PRO + ".LicenseService").setPackage(PRO);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(PRO, LicenseService.class.getName()), new LicenseService().onBind(bind));
	}

	/** Runs the main looper and waits for background tasks until an activity is started. */
	static Intent nextStartedActivity(Application app) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(20);
		}
		return null;
	}

	/** Runs the main looper and waits for background tasks until a dialog shows. */
	static AlertDialog shownDialog() throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog instanceof AlertDialog && dialog.isShowing()) {
				return (AlertDialog) dialog;
			}
			Thread.sleep(20);
		}
		return null;
	}

	static String message(AlertDialog dialog) {
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
