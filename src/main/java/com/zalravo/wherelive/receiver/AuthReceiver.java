/*
 * Forwards a broadcast carrying the certification action to CertificationService, with the
 * broadcast's extras copied onto the service intent. Broadcasts with any other action are ignored.
 */
package com.zalravo.wherelive.receiver;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.zalravo.wherelive.common.YWMLog;
import com.zalravo.wherelive.recode.service.CertificationService;

public class AuthReceiver extends WakefulBroadcastReceiver {

	private YWMLog logger = new YWMLog(AuthReceiver.class);

	@Override
	public void onReceive(Context context, Intent intent) {

		if ("com.zalravo.wherelive.recode.service.certification".equals(intent.getAction())) {
			Intent serviceIntent = new Intent(context, CertificationService.class);
			// putExtras copies the sender's extras, so the service reads the same data that came
			// with the broadcast.
			serviceIntent.putExtras(intent);
			context.startService(serviceIntent);
		}

	}

}
