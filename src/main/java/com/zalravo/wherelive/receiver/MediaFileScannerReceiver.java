/*
 * Shows a toast and logs the action of each broadcast it receives. The media-scanner action checks
 * that follow take no further step, so every action ends the same way.
 */
package com.zalravo.wherelive.receiver;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.zalravo.wherelive.common.Common;
import com.zalravo.wherelive.common.YWMLog;

public class MediaFileScannerReceiver extends WakefulBroadcastReceiver {

	private YWMLog logger = new YWMLog(MediaFileScannerReceiver.class);

	@Override
	public void onReceive(Context context, Intent intent) {

		Common.toast(context, "MediaFileScannerReceiver started...");

		// This log runs before any action check, so actions that match none of the branches are
		// still recorded at error level.
		logger.e("ACTION_-->" + intent.getAction());

		if (Intent.ACTION_MEDIA_SCANNER_STARTED.equals(intent.getAction())) {
		} else if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(intent.getAction())) {
		} else if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(intent.getAction())) {
		}

	}

}
