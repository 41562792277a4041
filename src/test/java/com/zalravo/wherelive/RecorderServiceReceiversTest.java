/*
 * Sends broadcasts around RecorderService and reads what they cause from Robolectric's shadows. A
 * screen-off broadcast leads to an ELAPSED_REALTIME_WAKEUP alarm. Firing that alarm holds a wake
 * lock and starts the service with the alarm action, and the service then releases the lock and
 * sets the next alarm. A restart broadcast is relayed to the service with its extra. Destroying
 * the service starts AdActivity only when the stored full-screen ad time is old enough. Every
 * check reads the application's queues in order after idling the main looper.
 */
package com.zalravo.wherelive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import com.google.android.gms.ads.AdActivity;
import com.zalravo.wherelive.preference.AutoBoyPerferernce;
import com.zalravo.wherelive.recode.service.RecorderService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

/** Job 17's keep-alive alarm and restart relay, and job 18's exit ad, around the recorder service. */
@RunWith(RobolectricTestRunner.class)
public class RecorderServiceReceiversTest {

	/**
	 * The action expected on each service start that an alarm causes.
	 */
	private static final String ALARM = "com.zalravo.wherelive.recode.service.alarm";

	private GlobalApplication app;
	private ShadowAlarmManager alarms;

	@Before
	public void setUp() {
		app = (GlobalApplication) RuntimeEnvironment.getApplication();
		// Kept as a field so fireNextAlarm can take alarms from the same shadow.
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	private void screenOn(boolean on) {
		// The alarm path decides from PowerManager.isInteractive, which this shadow setting
		// controls.
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(on);
	}

	/**
	 * Checks the wake-up alarm type, sends its PendingIntent directly, then idles so the resulting
	 * receiver and service start run.
	 */
	private void fireNextAlarm() throws Exception {
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void withTheScreenOffTheAlarmRestartsTheRecorderService() throws Exception {
		// Created but not started; each start command later feeds it the intent that the alarm
		// relay produced.
		ServiceController<RecorderService> service = Robolectric.buildService(RecorderService.class).create();
		screenOn(false);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();

		fireNextAlarm();
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		// The wake lock stays held from the alarm until the restarted service handles the intent.
		assertTrue(wakeLock.isHeld());
		Intent restart = shadowOf(app).getNextStartedService();
		assertEquals(RecorderService.class.getName(), restart.getComponent().getClassName());
		assertEquals(ALARM, restart.getAction());

		// The restarted service releases the alarm's wake lock and sets the next alarm while the
		// screen stays off.
		service.withIntent(restart).startCommand(0, 2);
		assertFalse(wakeLock.isHeld());
		fireNextAlarm();
		restart = shadowOf(app).getNextStartedService();
		assertEquals(ALARM, restart.getAction());

		// Start id 3 follows 2; afterwards the screen is turned on, so the next alarm that fires
		// must start no service.
		service.withIntent(restart).startCommand(0, 3);
		screenOn(true);
		fireNextAlarm();
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void theRestartBroadcastIsRelayedToTheRecorderService() {
		// The relay must keep the isRestart extra on the service intent.
		app.sendBroadcast(new Intent("com.zalravo.wherelive.recode.restart.service").putExtra("isRestart", true));
		shadowOf(Looper.getMainLooper()).idle();
		Intent relayed = shadowOf(app).getNextStartedService();
		assertEquals(RecorderService.class.getName(), relayed.getComponent().getClassName());
		assertTrue(relayed.getBooleanExtra("isRestart", false));
	}

	@Test
	public void closingTheRecorderShowsTheExitAdToTheFreeVersionOncePerInterval() {
		// Backdates the last full-screen ad by three hours (3 × 60 × 60 × 1000 ms), old enough for
		// the first close to show the ad.
		AutoBoyPerferernce.setFullScreenADTime(app, System.currentTimeMillis() - 3 * 60 * 60 * 1000L);
		Robolectric.buildService(RecorderService.class).create().destroy();
		assertEquals(AdActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// A second close right after the first starts nothing, so the first ad must have moved the
		// stored ad time forward.
		Robolectric.buildService(RecorderService.class).create().destroy();
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
