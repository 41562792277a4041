/*
 * Schedules repeated live-stream restarts after an error, on the Handler of the thread that built
 * the manager. run starts the cycle only when the recording interval preference is positive and
 * the error code is above 2001. restartLive then registers a connectivity receiver and posts
 * restartRunnable, which asks the listener to restart every 15 s while the stream is off and
 * retryCount is under 100. A regained connection moves the next attempt to 5 s, and onDestory
 * resets the count, unregisters the receiver and cancels pending attempts.
 */
package com.zalravo.wherelive.video.youtube.streaming;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.zalravo.wherelive.common.YWMLog;
import com.zalravo.wherelive.net.Connection;
import com.zalravo.wherelive.recode.RecordPreferences;

public class LiveRestartManager {
	private final YWMLog logger = new YWMLog(LiveRestartManager.class);

	private int errorCode;
	private Handler mHandler = new Handler();

	/**
	 * Delays for Handler.postDelayed, in milliseconds: 15 s and 5 s.
	 */
	private final int RESTART_DELAY_TIME = 15 * 1000;
	private final int RESTART_SHORT_DELAY_TIME = 5 * 1000;
	
	/**
	 * Only addRetryCount raises this and only onDestory resets it, so the 100-attempt cap counts
	 * calls made by the caller, not runs of restartRunnable.
	 */
	private int retryCount = 0;
	
	private final int MAX_RETRY_COUNT = 100;
	
	private Context context;
	private OnLiveRestartListener liveRestartListener;

	/**
	 * This flag guards unregisterReceiver, which throws if the receiver is not registered.
	 */
	private boolean receiverRegistered = false;
	
	private Runnable restartRunnable = new Runnable() {

		@Override
		public void run() {
			if(!liveRestartListener.isLiveOn() && retryCount < MAX_RETRY_COUNT) {
				liveRestartListener.restartLive();
				mHandler.postDelayed(restartRunnable, RESTART_DELAY_TIME);
			}
			else {
				mHandler.removeCallbacks(restartRunnable);
			}
		}

	};

	private WakefulBroadcastReceiver networkReceiver = new WakefulBroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			if (intent.getAction().equals(ConnectivityManager.ACTION_BACKGROUND_DATA_SETTING_CHANGED)) {
				ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				
				if(cm != null) {
					if (cm.getBackgroundDataSetting() && Connection.isConnected(context)) {
						LiveRestartManager.this.forceRestartLive();
					}
				}
			}
			else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				
				boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
				if (!noConnectivity) {

					LiveRestartManager.this.forceRestartLive();
				}
			}
		}
	};

	public interface OnLiveRestartListener {
		public void restartLive();
		public boolean isLiveOn();
	}
	
	public LiveRestartManager(Context context, OnLiveRestartListener liveRestartListener) {
		this.context = context;
		this.liveRestartListener = liveRestartListener;
	}
	
	public void run(int errorCode) {
		logger.e("errorCode-->" + errorCode);
		
		this.errorCode = errorCode;

		// Example: error 2001 does nothing. Error 2002 with a positive interval first clears any
		// earlier cycle through onDestory, so the receiver is never registered twice.
		if (isAutoRestartMode() && errorCode > 2001) {
			onDestory();
			restartLive();
		}
	}
	
	private boolean isAutoRestartMode() {
		
		int record_interval = RecordPreferences.getRecordInterval(context);

		if (record_interval <= 0) {
			return false;
		}

		return true;
	}
	
	private void restartLive() {
		
		if(!liveRestartListener.isLiveOn()) {
			context.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			receiverRegistered = true;
			mHandler.postDelayed(restartRunnable, RESTART_DELAY_TIME);
		}
		else {
			mHandler.removeCallbacks(restartRunnable);
		}
	}
	
	public void onDestory() {
		
		retryCount = 0;

		if (receiverRegistered) {
			context.unregisterReceiver(networkReceiver);
			receiverRegistered = false;
		}

		mHandler.removeCallbacks(restartRunnable);
	}
	
	public void addRetryCount() {
		retryCount++;
	}
	
	private void forceRestartLive() {
		// Cancelling first leaves a single pending attempt, now due in 5 s instead of up to 15 s.
		mHandler.removeCallbacks(restartRunnable);
		mHandler.postDelayed(restartRunnable, RESTART_SHORT_DELAY_TIME);
	}
}
