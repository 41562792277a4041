/*
 * Checks the record, photo and exit buttons on the recorder notification. tap() inflates the
 * notification's RemoteViews into a real view and clicks one button. It then hands the service
 * intent from that click to the recorder service by calling onStartCommand, and lets the main
 * looper run. Recording is started from the recorder screen first, so the notification exists
 * before the first tap.
 */
package com.zalravo.wherelive.recode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.zalravo.wherelive.R;
import com.zalravo.wherelive.preference.AutoBoyPerferernce;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 16: the recording notification and its record, photo and exit buttons. */
@RunWith(RobolectricTestRunner.class)
public class RecordingNotificationTest {

	private RecorderHost host;

	@Before
	public void setUp() throws Exception {
		host = new RecorderHost();
		host.youtube.enableLive(RecorderHost.ACCOUNT);
		AutoBoyPerferernce.setEnableYoutubeLive(host.app, true);
		RecordPreferences.setLiveResolutionIndex(host.app, 1);
	}

	@After
	public void tearDown() {
		host.close();
	}

	/** Taps the notification's button and hands its intent to the recorder service. */
	private Button tap(int button) {
		NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Looks for the notification posted under id 3001 and falls back to the service's
		// foreground notification when none is posted.
		Notification notification = shadowOf(manager).getNotification(3001);
		if (notification == null) {
			notification = shadowOf(host.service).getLastForegroundNotification();
		}
		// apply inflates the RemoteViews with their click intents attached, so performClick fires
		// the same intent a real tap would.
		View view = notification.contentView.apply(host.app, new FrameLayout(host.app));
		Button target = view.findViewById(button);
		// The queue is cleared so getNextStartedService returns the intent of this click.
		shadowOf(host.app).clearStartedServices();
		target.performClick();
		Intent intent = shadowOf(host.app).getNextStartedService();
		host.service.onStartCommand(intent, 0, 1);
		RecorderHost.idle(0);
		return target;
	}

	@Test
	public void notificationButtonsRecordTakeAPhotoAndExit() {
		host.openRecorderFromHome();
		host.click(R.id.layout_btn_record_wrapper);
		assertTrue(host.service.isRecording());

		// The returned button was inflated before the click, so its "stop" label is what the
		// notification showed while recording. The tap itself stops recording.
		assertEquals(host.app.getString(R.string.stop), tap(R.id.btn_record).getText().toString());
		assertFalse(host.service.isRecording());

		// the photo button takes the next preview frame the camera gives
		tap(R.id.btn_play);
		// 640 * 480 * 3 / 2 = 460800 bytes, the size of one 640x480 NV21 preview frame at 12 bits
		// per pixel.
		shadowOf(host.surface().getCamera()).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
		RecorderHost.idle(0);
		// The focus indicator shows once the photo has been taken from that frame.
		assertEquals(View.VISIBLE, host.view(R.id.focus_indicator).getVisibility());

		tap(R.id.btn_record);
		assertTrue(host.service.isRecording());

		// Exit removes the recorder window and finishes the recorder activity.
		tap(R.id.btn_exit);
		assertNull(host.window());
		assertTrue(host.recorder.get().isFinishing());
	}
}
