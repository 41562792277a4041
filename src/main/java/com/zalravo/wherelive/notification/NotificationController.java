/*
 * Builds the RemoteViews recording notices and the PendingIntents behind their controls, and shows
 * a custom toast with details of a saved recording. getCustomNotification2 makes a layout with
 * record, watch and exit buttons, each wrapped by getHomeButtonClickIntent, which targets a
 * service when isService is true and an activity otherwise. getCustomNotification makes the older
 * layout with a stop control, colouring its text with a colour probed from the platform's default
 * notification template. The constructor inflates the toast and probes that colour once, before
 * any builder method runs.
 */
package com.zalravo.wherelive.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.zalravo.wherelive.R;
import com.zalravo.wherelive.camera.common.ApiHelper;
import com.zalravo.wherelive.common.AndroidUtil;
import com.zalravo.wherelive.common.YWMLog;
import com.zalravo.wherelive.recode.Recorder;
import com.zalravo.wherelive.recode.service.RecorderService;
import com.zalravo.wherelive.util.DateUtil;

import wei.mark.standout.StandOutWindow;

public class NotificationController {
	
	private YWMLog logger = new YWMLog(NotificationController.class);
	
	private Context mContext;
	
	/**
	 * The toast and its text fields are created once in makeNotificationToast and reused by every
	 * showCustomToast.
	 */
	private Toast toast;
	private TextView start_time, end_time, address, record_kind, file_path, file_size;
	private View toast_save_info;
	/**
	 * Stays null if probing fails; getCustomNotification then falls back to black text.
	 */
	private Integer notification_text_color = null;

	public NotificationController(Context context) {
		mContext = context;
		
		makeNotificationToast();
		setNotificationThemeDefaultColor();
	}

	/**
	 * Builds the notice with buttons; the caller's flags replace any default flags, and text
	 * serves as the ticker.
	 */
	public Notification getCustomNotification2(Intent intent, boolean mIsService, boolean mIsRecording, int layout, String title, String text,
											   String recTimeStr, int flags) {
		int icon = R.drawable.logo_38;

		if (ApiHelper.NOTI_BIG_STYLE) {
			icon = R.drawable.logo_noti;			
		}

		Notification statusNotification = new Notification(icon, text, System.currentTimeMillis());
		statusNotification.flags = flags;

		RemoteViews contentView = new RemoteViews(mContext.getPackageName(), layout);

		// A null recTimeStr still writes the default time text but keeps the field hidden.
		if (recTimeStr != null) {
			contentView.setTextViewText(R.id.recording_time, recTimeStr);
			contentView.setViewVisibility(R.id.recording_time, View.VISIBLE);
		} else {
			contentView.setTextViewText(R.id.recording_time, AndroidUtil.getString(mContext, R.string.default_time));
			contentView.setViewVisibility(R.id.recording_time, View.GONE);
		}

		if (!mIsRecording) {
			contentView.setTextViewText(R.id.btn_record, AndroidUtil.getString(mContext, R.string.start_live));
		} else {
			contentView.setTextViewText(R.id.btn_record, AndroidUtil.getString(mContext, R.string.stop));
		}
		contentView.setTextViewText(R.id.btn_play, AndroidUtil.getString(mContext, R.string.text_watch));
		contentView.setTextViewText(R.id.btn_exit, AndroidUtil.getString(mContext, R.string.text_exit));

		// A tap on the body sends the caller's intent, routed by isService.
		contentView.setOnClickPendingIntent(R.id.notifyLinearLayout01, getHomeButtonClickIntent(intent, mIsService));

		// Each button gets its own intent, built by the helpers below.
		contentView.setOnClickPendingIntent(R.id.btn_record, getRecordingButtonClickIntent(mIsService));
		contentView.setOnClickPendingIntent(R.id.btn_play, getPhotoButtonClickIntent(mIsService));
		contentView.setOnClickPendingIntent(R.id.btn_exit, getStopButtonClickIntent(mIsService));

		statusNotification.contentView = contentView;
		
		return statusNotification;
	}



	/**
	 * Service mode sends the StandOutWindow toggle-recording intent for RecorderService, window 0;
	 * activity mode sends ACTION_TOGGLE_RECORDING to Recorder in a new task.
	 */
	private PendingIntent getRecordingButtonClickIntent(boolean isService) {
		Intent intent;
		if (isService) {
			intent = StandOutWindow.getToggleRecordingIntent(mContext, RecorderService.class, 0);
		} else {
			intent = new Intent(mContext, Recorder.class);
			intent.setAction("ACTION_TOGGLE_RECORDING");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		return getHomeButtonClickIntent(intent, isService);
	}

	/**
	 * Same routing as the record button, using the toggle-photo intent or the ACTION_TOGGLE_PHOTO
	 * action.
	 */
	private PendingIntent getPhotoButtonClickIntent(boolean isService) {
		Intent intent;
		if (isService) {
			intent = StandOutWindow.getTogglePhotoIntent(mContext, RecorderService.class, 0);
		} else {
			intent = new Intent(mContext, Recorder.class);
			intent.setAction("ACTION_TOGGLE_PHOTO");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		return getHomeButtonClickIntent(intent, isService);
	}

	/**
	 * Service mode sends the StandOutWindow kill intent; activity mode sends the stop-and-destroy
	 * action to Recorder.
	 */
	private PendingIntent getStopButtonClickIntent(boolean isService) {
		Intent intent;
		if (isService) {
			intent = StandOutWindow.getKillAutoboyIntent(mContext, RecorderService.class);
		} else {
			intent = new Intent(mContext, Recorder.class);
			intent.setAction("ACTION_RECORDER_STOP_DESTORY");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		return getHomeButtonClickIntent(intent, isService);
	}

	/**
	 * Every PendingIntent uses request code 0, so the buttons stay distinct only because their
	 * intents differ in action or target; intents that differ only in extras would share one
	 * record. Service intents use flags 0, activity intents FLAG_UPDATE_CURRENT.
	 */
	public PendingIntent getHomeButtonClickIntent(Intent intent, boolean isService) {
		PendingIntent pendingIntent;
		if (isService) {
			pendingIntent = PendingIntent.getService(mContext, 0, intent, 0);
		} else {
			pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		return pendingIntent;
	}

	/**
	 * Unlike getCustomNotification2, this always uses the logo_38 icon and sets both the name and
	 * message fields.
	 */
	public Notification getCustomNotification(PendingIntent pendingIntent, int layout, String title, String text, String recTimeStr, int flags, boolean mIsRecording) {
		int icon = R.drawable.logo_38;
		Notification statusNotification = new Notification(icon, text, System.currentTimeMillis());
		statusNotification.flags = flags;
		
		RemoteViews contentView = new RemoteViews(mContext.getPackageName(), layout);

        contentView.setTextViewText(R.id.noti_name, title);
        contentView.setTextViewText(R.id.noti_message, text);

        // A recording time shows the time and the stop control; otherwise the current clock time
        // is shown and the stop control is hidden.
        if (recTimeStr != null) {
			contentView.setTextViewText(R.id.recording_time, recTimeStr);
			contentView.setViewVisibility(R.id.recording_time, View.VISIBLE);
			contentView.setViewVisibility(R.id.stop_notify, View.VISIBLE);
		} else {
			String str_time = DateUtil.mills2StrDate(System.currentTimeMillis(), NotificationCenter.notificationDateType);

			if (str_time != null) {
				contentView.setTextViewText(R.id.recording_time, str_time);
				contentView.setViewVisibility(R.id.recording_time, View.VISIBLE);
			} else {
				contentView.setViewVisibility(R.id.recording_time, View.GONE);
			}
			contentView.setViewVisibility(R.id.stop_notify, View.GONE);
		}
        
        // Uses the probed theme colour so the text matches the platform template, or black when
        // probing gave nothing.
        if (notification_text_color != null) {
			contentView.setTextColor(R.id.noti_name, notification_text_color);
			contentView.setTextColor(R.id.noti_message, notification_text_color);
			contentView.setTextColor(R.id.recording_time, notification_text_color);
		} else {
			contentView.setTextColor(R.id.noti_name, Color.BLACK);
			contentView.setTextColor(R.id.noti_message, Color.BLACK);
			contentView.setTextColor(R.id.recording_time, Color.BLACK);
		}

		// The stop control always opens Recorder with the force-stop action, whatever the service
		// mode.
		Intent intent = new Intent(mContext, Recorder.class);
		intent.setAction("ACTION_RECORD_FORCE_STOP");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		PendingIntent stopPendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		contentView.setOnClickPendingIntent(R.id.stop_notify, stopPendingIntent);
		
		statusNotification.contentView = contentView;
		statusNotification.contentIntent = pendingIntent;
		
		return statusNotification;
	}
	
	/**
	 * Builds an empty NotificationCompat notice, inflates its default contentView layout and reads
	 * the default colour of android.R.id.title. Any exception is logged as a warning and leaves
	 * the colour null.
	 */
	private void setNotificationThemeDefaultColor() {
		if (notification_text_color == null ) {
			try { 
				Intent dummyIntent = new Intent();
		        PendingIntent dummyPendIntent = PendingIntent.getActivity(mContext, 0, dummyIntent, 0);
		        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext)
				        .setContentIntent(dummyPendIntent);

				Notification builtNotification = mBuilder.build();
				RemoteViews rv = builtNotification.contentView;

				int id = rv.getLayoutId();

				LayoutInflater inflater = LayoutInflater.from(mContext);
				ViewGroup group = (ViewGroup) inflater.inflate(id, null, false);
				TextView tv = (TextView)group.findViewById(android.R.id.title);

		        if (tv != null) {
					ColorStateList colorStateList =  tv.getTextColors();
					
					if (colorStateList != null) {
						notification_text_color = colorStateList.getDefaultColor();
					}
				}
		    } catch (Exception e) {
				logger.w(e.getMessage() + "..");
			}
		}
	}
	/**
	 * Inflates toast_save_info, caches its six text fields and pins the toast to the top with a
	 * 150-pixel vertical offset.
	 */
	private void makeNotificationToast() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        toast_save_info = inflater.inflate(R.layout.toast_save_info, null, false);
        toast = new Toast(mContext);
       
        toast.setView(toast_save_info);
        
        start_time = (TextView) toast_save_info.findViewById(R.id.start_time);
        end_time = (TextView) toast_save_info.findViewById(R.id.end_time);
        address = (TextView) toast_save_info.findViewById(R.id.address);
        record_kind = (TextView) toast_save_info.findViewById(R.id.record_kind);
        file_path = (TextView) toast_save_info.findViewById(R.id.file_path);
        file_size = (TextView) toast_save_info.findViewById(R.id.file_size);
        
        toast.setGravity(Gravity.TOP, 0, 150);
        
	}

	
	/**
	 * If the previous toast is still shown, it is cancelled and the calling thread sleeps 100 ms
	 * before the fields are refilled. duration goes straight to Toast.setDuration.
	 */
	public void showCustomToast(String sTime, String eTime, String recAddress, String recKind, String fPath, String fSize, int duration) {
		try {
			if(toast.getView().isShown()) 	{ 
		    	toast.cancel();
				Thread.sleep(100);
				
			} 
			if(start_time != null) start_time.setText(sTime);
			else  {start_time.setVisibility(View.INVISIBLE);  start_time.setHeight(0);  }
			
			if(end_time != null) end_time.setText(eTime);
			else  {end_time.setVisibility(View.INVISIBLE);  end_time.setHeight(0);  }
			
			if(address != null) address.setText(recAddress);
			else  { address.setVisibility(View.INVISIBLE);  address.setHeight(0); }
			
			if(record_kind != null) record_kind.setText(recKind);
			else  { record_kind.setVisibility(View.INVISIBLE);  record_kind.setHeight(0); }
			
			if(file_path != null) file_path.setText(fPath);
			else  { file_path.setVisibility(View.INVISIBLE);  file_path.setHeight(0); }
			
			if(file_size != null) file_size.setText(fSize);
			else  { file_size.setVisibility(View.INVISIBLE);  file_size.setHeight(0); }
			
			toast.setDuration(duration);
			toast.show();
			
		} catch(InterruptedException ex) {
			ex.printStackTrace();
		}
		
	}
}
