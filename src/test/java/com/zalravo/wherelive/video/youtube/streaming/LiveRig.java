/*
 * Sets up and tears down the shared scene for the Robolectric live tests. start() launches the
 * youtube, backend and speedTest objects and seeds the shadow AccountManager, the permissions, a
 * back camera and the preferences. openRecorder() registers the recorder and streamer binders with
 * the shadow application, then builds the Recorder activity. stop() closes the activity and
 * service, then the three objects. window(), click(), log(), logHas() and text() all read the view
 * from getWindow(0), so they need openRecorder() first; waitUntil() drives the main looper so
 * posted work can reach the state a test checks.
 */
package com.zalravo.wherelive.video.youtube.streaming;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalravo.wherelive.R;
import com.zalravo.wherelive.preference.AutoBoyPerferernce;
import com.zalravo.wherelive.recode.Recorder;
import com.zalravo.wherelive.recode.service.RecorderService;
import com.zalravo.wherelive.standin.BackendStandIn;
import com.zalravo.wherelive.standin.SpeedTestStandIn;
import com.zalravo.wherelive.standin.YouTubeStandIn;
import com.zalravo.wherelive.support.CheckPermissionActivity;
import com.zalravo.wherelive.vo.LiveLogVo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The host's part for the live tests: the stand-in servers, the signed-in Google account, a back
 * camera and the granted permissions; Android's side of binding the recorder and streamer services;
 * the Recorder opened as the user opens it.
 */
class LiveRig {

	static final String ACCOUNT = "jane@example.com";

	final Application app = RuntimeEnvironment.getApplication();
	final YouTubeStandIn youtube = new YouTubeStandIn();
	final BackendStandIn backend = new BackendStandIn();
	final SpeedTestStandIn speedTest = new SpeedTestStandIn();
	/**
	 * Null until openRecorder() runs; stop() checks both fields, so a test may stop the rig
	 * without ever opening the recorder.
	 */
	ServiceController<RecorderService> recorderService;
	ActivityController<Recorder> recorder;

	LiveRig start() throws Exception {
		youtube.start();
		backend.start();
		speedTest.start();
		// The type must be "com.google", because Google accounts are looked up by that type.
		shadowOf(AccountManager.get(app)).addAccount(new Account(ACCOUNT, "com.google"));
		shadowOf(app).grantPermissions(CheckPermissionActivity.permissions);
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		back.orientation = 90;
		// Registers camera id 0 as back-facing with orientation 90, so code that opens the first
		// camera finds one.
		ShadowCamera.addCameraInfo(0, back);
		// signed in, with live streaming turned on for the channel
		AutoBoyPerferernce.setAccountName(app, ACCOUNT);
		youtube.enableLive(ACCOUNT);
		AutoBoyPerferernce.setEnableYoutubeLive(app, true);
		return this;
	}

	void stop() {
		if (recorder != null) {
			// Pausing and stopping before destroy runs the teardown in the order Android would.
			recorder.pause().stop().destroy();
		}
		if (recorderService != null) {
			recorderService.destroy();
		}
		youtube.stop();
		backend.stop();
		speedTest.stop();
	}

	/** Opens the Recorder; Android binds it to its service, which binds the streamer. */
	LiveRig openRecorder() throws InterruptedException {
		Intent init = new Intent(app, RecorderService.class);
		recorderService = Robolectric.buildService(RecorderService.class, init).create();
		// Robolectric does not bind services on its own; registering the binder from onBind hands
		// it to any bindService for this component, as a real bind would.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RecorderService.class),
				recorderService.get().onBind(init));
		Intent streamer = new Intent(app, StreamerService.class);
		// Registered for this intent as well as its component, so a bind made with an equal intent
		// receives the streamer's binder.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(streamer, new ComponentName(app, StreamerService.class),
				Robolectric.buildService(StreamerService.class).create().get().onBind(streamer));
		recorder = Robolectric.buildActivity(Recorder.class).setup();
		// setup() returns before the service has built its window, so this waits for the record
		// button to exist.
		waitUntil(() -> window() != null && window().findViewById(R.id.layout_btn_record_wrapper) != null);
		return this;
	}

	View window() {
		// Throws NullPointerException if openRecorder() has not run, since recorderService is
		// still null.
		return recorderService.get().getWindow(0);
	}

	void click(int id) {
		window().findViewById(id).performClick();
	}

	/** The lines of the live log on the recorder window, oldest first. */
	List<String> log() {
		List<String> lines = new ArrayList<>();
		ListView list = (ListView) window().findViewById(R.id.layout_live_view).findViewById(R.id.listview);
		// Walks the adapter from the last item back so the result is oldest first; items [c, b, a]
		// come back as [a, b, c].
		for (int i = list.getAdapter().getCount() - 1; i >= 0; i--) {
			lines.add(((LiveLogVo) list.getAdapter().getItem(i)).getMessage());
		}
		return lines;
	}

	boolean logHas(int resId) {
		// Matches whole lines only, so a line built from a format string with arguments is not
		// found this way.
		return log().contains(app.getString(resId));
	}

	String text(int id) {
		return ((TextView) window().findViewById(id)).getText().toString();
	}

	/** Runs the main looper (its clock 5 times real time) until the condition holds. */
	static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// The deadline is 30 seconds of wall-clock time, not looper time.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			// Each pass moves the looper clock 100 ms and sleeps 20 ms, so the clock runs about
			// five times real time. A 30-second deadline can therefore cover up to 150 seconds of
			// app time.
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		// Checks the condition once more, so the test fails with an AssertionError if it still
		// does not hold at the deadline.
		assertTrue(condition.getAsBoolean());
	}
}
