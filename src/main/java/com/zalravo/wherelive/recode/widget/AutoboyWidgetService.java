/*
 * Redraws every widget of AutoboyWidgetProvider from the state passed in the start intent.
 * onHandleIntent reads the isRecording and recordingTime extras. getView builds a RemoteViews
 * whose buttons and text depend on that state and on whether an account name is stored. The result
 * is pushed to all widget ids through AppWidgetManager.
 */
package com.zalravo.wherelive.recode.widget;

import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.zalravo.wherelive.Main;
import com.zalravo.wherelive.R;
import com.zalravo.wherelive.common.IntentHandler;
import com.zalravo.wherelive.preference.AutoBoyPerferernce;

public class AutoboyWidgetService extends IntentService {
	
	public AutoboyWidgetService() {
		// The name labels the IntentService worker thread; onHandleIntent runs there, one intent
		// at a time.
		super("AutoboyWidgetService");
	}
	
	/**
	 * Returns null only if the application context is null.
	 */
	public RemoteViews getView(boolean isRecording, boolean isLive, String recordingTime) {
	    RemoteViews remoteViews = null;		
		Context context = this.getApplicationContext();
		if (context != null) {
			remoteViews = new RemoteViews(context.getPackageName(), R.layout.custom_widget);
			String accountName = AutoBoyPerferernce.getAccountName(context);
			
			// While recording, the record button becomes a stop control that fires the close
			// intent, and the elapsed time shows only if one was passed. Otherwise the button
			// starts recording, and the time view is cleared and hidden.
			if (isRecording) {
				remoteViews.setOnClickPendingIntent(R.id.layout_btn_recording, IntentHandler.getCloseIntent(context));
				remoteViews.setImageViewResource(R.id.btn_recording, R.drawable.selector_btn_background_stop);
				if (recordingTime != null) {
					remoteViews.setTextViewText(R.id.recording_time, recordingTime);
					remoteViews.setViewVisibility(R.id.recording_time, View.VISIBLE);
				} else {
					remoteViews.setViewVisibility(R.id.recording_time, View.GONE);
				}
			} else {
				remoteViews.setOnClickPendingIntent(R.id.layout_btn_recording, IntentHandler.getStartRecordingIntent(context));
				remoteViews.setImageViewResource(R.id.btn_recording, R.drawable.selector_btn_background);
				remoteViews.setTextViewText(R.id.recording_time, "");
				remoteViews.setViewVisibility(R.id.recording_time, View.GONE);
			}
			
			// With no stored account name, play and settings both open the main intent instead of
			// the live and settings screens.
			if (accountName == null) {
				remoteViews.setOnClickPendingIntent(R.id.btn_play, IntentHandler.getMainIntent(context));
				remoteViews.setOnClickPendingIntent(R.id.btn_settings, IntentHandler.getMainIntent(context));
			} else {
				remoteViews.setOnClickPendingIntent(R.id.btn_play, IntentHandler.getMyLiveActivity(context));
				remoteViews.setOnClickPendingIntent(R.id.btn_settings, IntentHandler.getSettingIntent(context));
			}
			
			// The home button opens Main, and while recording the intent also carries goRecoder
			// set to true.
			Intent intent = new Intent(context, Main.class);
			if (isRecording) {
				intent.putExtra("goRecoder", true);
			}
			PendingIntent pendingIntent = IntentHandler.getPendingIntent(context, intent, false);
			remoteViews.setOnClickPendingIntent(R.id.btn_home, pendingIntent);
		}
		
		return remoteViews;
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			Context context = this.getApplicationContext();
			if (context != null) {
				int[] allWidgetIds = null;
				RemoteViews remoteViews = null;
				// Missing extras default to false and null, so an intent with no extras yields
				// isRecording=false, no time text and the idle view.
				boolean isRecording = intent.getBooleanExtra("isRecording", false);
				boolean isLive = intent.getBooleanExtra("isLive", false);
				String recordingTime = intent.getStringExtra("recordingTime");
				
				remoteViews = getView(isRecording, isLive, recordingTime);
				if (remoteViews != null) {
					ComponentName componentName = new ComponentName(this.getApplicationContext(), AutoboyWidgetProvider.class);
					// Holds the ids of every placed widget of the provider; with none placed the
					// array is empty and nothing is updated.
					allWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(componentName);
						
					for (int i = 0; i < allWidgetIds.length; i++) {
						AppWidgetManager.getInstance(context).updateAppWidget(allWidgetIds, remoteViews);
					}
				}
			}
		}
	}
}
