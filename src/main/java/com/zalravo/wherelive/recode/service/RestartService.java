/*
 * Forwards each received broadcast to RecorderService, starting it with that same intent,
 * including its action and extras.
 */
package com.zalravo.wherelive.recode.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RestartService extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		intent.setClass(context, RecorderService.class);
		context.startService(intent);
	}
}
