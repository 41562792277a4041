/*
 * Reacts to home-screen widget lifecycle broadcasts by logging them and starting
 * AutoboyWidgetService, which redraws the widgets. onEnabled and onUpdate start the service
 * directly. onReceive also starts it for any broadcast that has an action, unless the action is
 * ACTION_USER_PRESENT.
 */
package com.zalravo.wherelive.recode.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.zalravo.wherelive.common.YWMLog;

public class AutoboyWidgetProvider extends AppWidgetProvider {
	private final YWMLog logger = new YWMLog(AutoboyWidgetProvider.class);
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		for (int i = 0; i < appWidgetIds.length; i++) {
			logger.e("AutoboyWidgetService.onDeleted(), appWidgetId: " + appWidgetIds[i]);
		}
	}
	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		logger.e("AutoboyWidgetService.onDisabled()");
	}
	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		logger.e("AutoboyWidgetService.onEnabled()");
		
		Intent intent = new Intent(context, AutoboyWidgetService.class);
		context.startService(intent);
	}
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		for (int i = 0; i < appWidgetIds.length; i++) {
			logger.e("AutoboyWidgetService.onUpdate(), appWidgetId: " + appWidgetIds[i]);
		}
		
		Intent intent = new Intent(context, AutoboyWidgetService.class);
		context.startService(intent);
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		// super.onReceive dispatches standard widget broadcasts to the methods above. An update
		// broadcast therefore starts the service once from onUpdate and again below, and the
		// IntentService handles the queued intents one at a time.
		super.onReceive(context, intent);
		
		if (intent != null && intent.getAction() != null) {
			if (!Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
				// This intent carries no extras, so the service reads isRecording as false and
				// draws the idle, not-recording view.
				Intent serviceIntent = new Intent(context, AutoboyWidgetService.class);
				context.startService(serviceIntent);
			}
		}
	}
}
