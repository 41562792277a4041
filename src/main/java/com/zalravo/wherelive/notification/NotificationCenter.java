/*
 * Posts and removes the app's status-bar notices through the system NotificationManager, keeping
 * them apart by id: a fixed id for errors, a fixed id for the LED alert, and the caller-given
 * notiId shared by the recording and live notices. Error and live notices are built with
 * NotificationCompat. The recording notice is a custom RemoteViews notification that
 * NotificationController builds once; later calls patch the cached object and post it again. When
 * setService has supplied a Service, a freshly built recording notice goes through startForeground
 * and removal goes through stopForeground; otherwise the same id is posted and cancelled directly.
 */
package com.zalravo.wherelive.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;

import com.zalravo.wherelive.R;
import com.zalravo.wherelive.camera.common.ApiHelper;
import com.zalravo.wherelive.common.AndroidUtil;
import com.zalravo.wherelive.common.YWMLog;
import com.zalravo.wherelive.recode.Recorder;
import com.zalravo.wherelive.util.DateUtil;

public class NotificationCenter {

	/**
	 * Time pattern both classes use to show the current clock time when no recording time is
	 * given, for example 14:05.
	 */
	public final static String notificationDateType = "HH:mm";

	private final YWMLog logger = new YWMLog(NotificationCenter.class);
	/**
	 * Every error overload cancels this id before posting, so only one error notice is visible at
	 * a time.
	 */
	private final int errorNotiId = 9876;
	private final int movieNotiId;
	/**
	 * Used by playNotificationLed, and cleared by removeAll and by mClearLED_Task.
	 */
	private int ledNotiId = 9877;

	private Context mContext;
	/**
	 * The recording notice and the live notice share this id, so posting one replaces the other.
	 */
	private int notiId;
	private NotificationManager notificationManager;
	private NotificationController notificationController;
    /**
     * Cached recording notice; stays null until the first showRecordingNotification, then reused
     * for in-place updates.
     */
    private Notification customNotification;
	/**
	 * When non-null, the recording notice runs in foreground-service mode.
	 */
	private Service mService;
	/**
	 * Intent from the previous recording update; on ICE_CREAM_SANDWICH and later its action
	 * decides whether the body click must be rebound.
	 */
	private Intent oldIntent;
	/**
	 * Bound to the Looper of the thread that constructs this object, so posted tasks run on that
	 * thread.
	 */
	private Handler mCleanLedHandler = new Handler();


	/**
	 * Building the NotificationController here also inflates its toast view and probes the theme
	 * colour, so construction does view work.
	 */
	public NotificationCenter(Context context, int notificationId) {
		this.movieNotiId = 9878;
		mContext = context;
		notiId = notificationId;
		
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationController = new NotificationController(mContext);
	}

	/**
	 * Parameter specifies type of resource
	 * @param errorTitleResourceId
	 * @param errorMessageResourceId
	 */
	public void showErrorNotification(int errorTitleResourceId, int errorMessageResourceId, boolean paid) {
		// Resolves both resource ids to strings, then defers to the String overload.
		String errorTitle = AndroidUtil.getString(mContext, errorTitleResourceId);
		String errorMessage = AndroidUtil.getString(mContext, errorMessageResourceId);
		
		showErrorNotification(errorTitle, errorMessage, paid);
	}
	
	/**
	 * Parameter specifies type of string
	 * @param errorTitle
	 * @param errorMessage
	 */
	public void showErrorNotification(String errorTitle, String errorMessage, boolean paid) {
		PendingIntent contentIntent;
		
		int icon = R.drawable.logo_38;
		
		// Cancelling first means the new notice is posted fresh rather than updating the old one.
		notificationManager.cancel(errorNotiId);
		
		// When paid, a tap opens an ACTION_VIEW intent for a fixed market URI; otherwise it opens
		// the Recorder activity in a new task.
		if (paid) {
			final Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=com.wherelive.pro"));
			// Request code 0 with FLAG_UPDATE_CURRENT: an equal intent reuses the same
			// PendingIntent record and has its extras replaced.
			contentIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			final Intent mIntent = new Intent(mContext, Recorder.class);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
			contentIntent = PendingIntent.getActivity(mContext, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		
		// With big-style notices enabled, the small icon swaps to the dedicated notification
		// drawable.
		if (ApiHelper.NOTI_BIG_STYLE) {
			icon = R.drawable.logo_noti;			
		}

		NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
		        .setContentIntent(contentIntent)				
				.setSmallIcon(icon)
				.setContentTitle(errorTitle)
				.setContentText(errorMessage)
				.setAutoCancel(true)
				.setTicker(errorMessage);
		
		Notification notification = builder.build();
		notificationManager.notify(errorNotiId, notification);
    }

    /**
     * Same as the three-argument overload with paid false: a tap always opens Recorder.
     */
    public void showErrorNotification(String errorTitle, String errorMessage) {
        PendingIntent contentIntent;

        int icon = R.drawable.logo_38;

        notificationManager.cancel(errorNotiId);

        final Intent mIntent = new Intent(mContext, Recorder.class);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        contentIntent = PendingIntent.getActivity(mContext, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        if (ApiHelper.NOTI_BIG_STYLE) {
            icon = R.drawable.logo_noti;
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
                .setContentIntent(contentIntent)
                .setSmallIcon(icon)
                .setContentTitle(errorTitle)
                .setContentText(errorMessage)
                .setAutoCancel(true)
                .setTicker(errorMessage);

        Notification notification = builder.build();
        notificationManager.notify(errorNotiId, notification);
    }

    /**
     * Chooses a layout by SDK level, then either patches the cached notice or builds a new one.
     * Reuse needs a cached notice and not the pair recordingTime == 1 with recTimeStr null; that
     * pair forces a rebuild. mCreate marks a fresh build, which alone goes through
     * startForeground.
     */
    public void showRecordingNotification(Intent intent, boolean mIsService, boolean mIsRecording, int statusMsgResourceId, String recTimeStr, int recordingTime) {
        boolean mCreate = false;
        int flags;

        // With a service, the notice is marked as the foreground one; without it, ongoing and
        // no-clear keep the user from swiping it away.
        if (mService != null) {
            flags = Notification.FLAG_FOREGROUND_SERVICE;
        } else {
            flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

            // Example: recordingTime 1 with recTimeStr null rebuilds; recordingTime 1 with "00:05"
            // patches the cached view.
            if (customNotification != null && (recordingTime != 1 || recTimeStr != null)) {
                // Rebinds the body click only on the first update or when the action changes;
                // intent's action must be non-null here.
                if (oldIntent == null || !intent.getAction().equals(oldIntent.getAction()))
                    customNotification.contentView.setOnClickPendingIntent(R.id.notifyLinearLayout01, notificationController.getHomeButtonClickIntent(intent, mIsService));
                if (!TextUtils.isEmpty(recTimeStr)) {
                    customNotification.contentView.setTextViewText(R.id.recording_time, recTimeStr);
                } else {
                    customNotification.contentView.setTextViewText(R.id.recording_time, mContext.getString(R.string.default_time));
                }

                // A non-null recTimeStr is written and shown; null hides the time field.
                if (recTimeStr != null) {
                    customNotification.contentView.setTextViewText(R.id.recording_time, recTimeStr);
                    customNotification.contentView.setViewVisibility(R.id.recording_time, View.VISIBLE);
                } else {
                    customNotification.contentView.setViewVisibility(R.id.recording_time, View.GONE);
                }

                // The button reads stop while recording and start otherwise.
                if (!mIsRecording) {
                    customNotification.contentView.setTextViewText(R.id.btn_record, AndroidUtil.getString(mContext, R.string.start_live));
                } else {
                    customNotification.contentView.setTextViewText(R.id.btn_record, AndroidUtil.getString(mContext, R.string.stop));
                }
                if (ApiHelper.NOTI_BIG_STYLE) {
                    customNotification.icon = R.drawable.logo_noti;
                }
            } else {
                // Rebuild path: the app name is the title and the status text comes from
                // statusMsgResourceId.
                String appName = AndroidUtil.getString(mContext, R.string.app_name);
                String status = AndroidUtil.getString(mContext, statusMsgResourceId);

                customNotification = notificationController.getCustomNotification2(
                        intent,
                        mIsService,
                        mIsRecording,
                        R.layout.custom_notification2,
                        appName,
                        status,
                        recTimeStr,
						flags
                );
                mCreate = true;
            }
            // Remembered for the action comparison on the next call.
            oldIntent = intent;
        } else {
            PendingIntent contentIntent;

            // Below ICE_CREAM_SANDWICH, the actions VISIBLE, HIDE and KILL_AUTOBOY route the tap
            // to a service; any other action opens an activity.
            final boolean mIsVisible = "VISIBLE".equals(intent.getAction());
            final boolean mIsHide = "HIDE".equals(intent.getAction());
            final boolean mIsKill = "KILL_AUTOBOY".equals(intent.getAction());

            if (mIsVisible || mIsHide || mIsKill) {
                contentIntent = PendingIntent.getService(mContext, 0, intent, 0);
            } else {
                contentIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            String status = AndroidUtil.getString(mContext, statusMsgResourceId);
            // Same reuse rule as the newer path, but this one patches the time, the stop control
            // and the status text of the older layout.
            if (customNotification != null && (recordingTime != 1 || recTimeStr != null)) {
                if (recTimeStr != null) {
                    customNotification.contentView.setTextViewText(R.id.recording_time, recTimeStr);
                    customNotification.contentView.setViewVisibility(R.id.recording_time, View.VISIBLE);
                    customNotification.contentView.setViewVisibility(R.id.stop_notify, View.VISIBLE);
                } else {
                    // With no recording time, the clock time in notificationDateType is shown and
                    // the stop control is hidden.
                    String str_time = DateUtil.mills2StrDate(System.currentTimeMillis(), notificationDateType);
                    if (str_time != null) {
                        customNotification.contentView.setTextViewText(R.id.recording_time, str_time);
                        customNotification.contentView.setViewVisibility(R.id.recording_time, View.VISIBLE);
                    } else {
                        customNotification.contentView.setViewVisibility(R.id.recording_time, View.GONE);
                    }
                    customNotification.contentView.setViewVisibility(R.id.stop_notify, View.GONE);
                }
                customNotification.contentView.setTextViewText(R.id.noti_message, status);
            } else {
                String appName = AndroidUtil.getString(mContext, R.string.app_name);
                customNotification = notificationController.getCustomNotification(
                        contentIntent, R.layout.custom_notification, appName, status, recTimeStr, flags, mIsRecording
                );
                mCreate = true;
            }

            // Set on every call, so a patched notice always carries the latest tap target.
            customNotification.contentIntent = contentIntent;
        }

        // Only a fresh object starts the foreground state; later updates notify the same notiId,
        // which replaces the shown notice in place.
        if(mService != null && mCreate) {
            mService.startForeground(notiId, customNotification);
        } else {
            notificationManager.notify(notiId, customNotification);
        }
    }

	/**
	 * Posts a bare notice that only drives the LED: 300 ms on, off_mills off. For example,
	 * off_mills 1000 gives a 1.3 s blink cycle. Any earlier LED notice is cancelled first.
	 */
	public void playNotificationLed(int off_mills) {
		notificationManager.cancel(ledNotiId);
		Notification notification = new Notification();
		notification.flags |= Notification.FLAG_INSISTENT;
		notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS; // for LED

		// light on setting
		notification.ledARGB = 0xffffff00; // Yellow
		notification.ledOnMS = 300;
		notification.ledOffMS = off_mills;

		notificationManager.notify(ledNotiId, notification);
	}

	/**
	 * Removes only the notiId notice; error and LED notices stay.
	 */
	public void removeMeAtProgressBar() {
		if(notificationManager!=null){
			notificationManager.cancel(notiId);
		}
    }

    /**
     * Service mode removes the notice with stopForeground(true) instead of a direct cancel; the
     * LED notice is cleared in both modes, while the error notice is kept.
     */
    public void removeAll() {
    	if(mService != null){
        	mService.stopForeground(true);
    	}
    	else{
        	notificationManager.cancel(notiId);
    	}
    	
    	notificationManager.cancel(ledNotiId);
    }
    
    /**
     * Cancellation runs later on the handler's thread, not inside this call.
     */
    public void stopNotificationLed() {
    	mCleanLedHandler.post(mClearLED_Task);
    }

    /**
     * Must be called before the first showRecordingNotification for the notice to start in the
     * foreground; passing null returns to plain notify and cancel.
     */
    public void setService(Service mService) {
    	this.mService = mService;
    }
    
    /**
     * Holds the lock on mContext while it removes the recording notice, choosing stopForeground or
     * cancel as removeAll does, and then the error notice.
     */
    private Runnable mClearAll_Task = new Runnable() {
		public void run() {
			synchronized (mContext) {
				if (mService != null) {
					mService.stopForeground(true);
				} else {
					notificationManager.cancel(notiId);
				}
				notificationManager.cancel(errorNotiId);
			}
		}
    };
    
    /**
     * Cancels the LED notice under the same lock on mContext.
     */
    private Runnable mClearLED_Task = new Runnable() {
		public void run() {
			synchronized (mContext) {
				notificationManager.cancel(ledNotiId);
			}
		}
    };
    
	/**
	 * Cancels notiId first, which also removes any recording notice, then posts an auto-cancelling
	 * notice with the caller's tap target on that id.
	 */
	public void showLiveNotification(String title, String text, String noti_img_url, PendingIntent pendingIntent) {		
		int icon = R.drawable.logo_38;
		
		if (ApiHelper.NOTI_BIG_STYLE) {
			icon = R.drawable.logo_noti;
		}

		notificationManager.cancel(notiId);
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
		        .setContentIntent(pendingIntent)				
				.setSmallIcon(icon)
				.setContentTitle(title)
				.setContentText(text)
				.setAutoCancel(true)
				.setTicker(text);

		Notification notification = builder.build();
		
		notificationManager.notify(notiId, notification);	
	}
	
}
