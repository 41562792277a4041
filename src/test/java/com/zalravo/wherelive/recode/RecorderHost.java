package com.zalravo.wherelive.recode;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zalravo.wherelive.activity.HomeActivity;
import com.zalravo.wherelive.R;
import com.zalravo.wherelive.preference.AutoBoyPerferernce;
import com.zalravo.wherelive.recode.service.RecorderService;
import com.zalravo.wherelive.standin.YouTubeStandIn;
import com.zalravo.wherelive.video.youtube.streaming.StreamerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.ui.Window;

/**
 * Plays the host's part for the recorder tests: a signed-in device with a back and a front camera,
 * the services the recorder binds, the camera surface the window gets, and the way from
 * HomeActivity to the Recorder.
 */
final class RecorderHost {

	static final String ACCOUNT = "streamer@example.com";

	final Application app = RuntimeEnvironment.getApplication();
	final YouTubeStandIn youtube;
	final RecorderService service;
	/**
	 * Set by openRecorder and null before it; tests use it to pause the activity or to check that
	 * it finishes.
	 */
	ActivityController<Recorder> recorder;

	RecorderHost() throws Exception {
		youtube = new YouTubeStandIn().start();
		shadowOf(AccountManager.get(app)).addAccount(new Account(ACCOUNT, "com.google"));
		AutoBoyPerferernce.setAccountName(app, ACCOUNT);
		// The back camera offers torch and the front one only off, so the flash button has a mode
		// to move to on camera 0.
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, "off,torch");
		addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, "off");
		service = Robolectric.buildService(RecorderService.class).create().get();
		// Binding with the StandOutWindow init intent for window 0 returns this service's binder,
		// so the window the recorder opens can be read back with getWindow(0).
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				StandOutWindow.getInitIntent(app, RecorderService.class, 0),
				new ComponentName(app, RecorderService.class), service.onBind(new Intent()));
		StreamerService streamer = Robolectric.buildService(StreamerService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, StreamerService.class),
				new ComponentName(app, StreamerService.class), streamer.onBind(new Intent()));
	}

	/**
	 * Registers the camera's info, then opens the camera to write comma-separated value lists into
	 * its parameters, and releases it so Recorder can open it later.
	 */
	private static void addCamera(int id, int facing, String flashModes) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		ShadowCamera.addCameraInfo(id, info);
		Camera camera = Camera.open(id);
		Camera.Parameters parameters = camera.getParameters();
		parameters.set("flash-mode-values", flashModes);
		parameters.setFlashMode("off");
		parameters.set("focus-mode-values", "auto,infinity,continuous-video");
		parameters.set("scene-mode-values", "auto,night,sports");
		parameters.setSceneMode("auto");
		parameters.set("effect-values", "none,mono,sepia");
		parameters.set("whitebalance-values", "auto,daylight");
		// Exposure runs from -2 to 2, so the exposure test's pick of 1 lies inside the range.
		parameters.set("min-exposure-compensation", "-2");
		parameters.set("max-exposure-compensation", "2");
		parameters.set("zoom-supported", "true");
		// A max zoom of 10 leaves room for a pinch to raise the zoom above 0.
		parameters.set("max-zoom", "10");
		parameters.set("preview-size-values", "1280x720,640x480,320x240");
		parameters.set("preview-frame-rate-values", "15,24,30");
		camera.setParameters(parameters);
		camera.release();
	}

	/** HomeActivity's recorder menu, then the Recorder it starts, bound to the recorder service. */
	Recorder openRecorderFromHome() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		shadowOf(home).clickMenuItem(R.id.menu_recorder);
		return openRecorder(shadowOf(home).getNextStartedActivity());
	}

	/** The Recorder started with this intent, bound to the recorder service, with its camera surface. */
	Recorder openRecorder(Intent intent) {
		// setup runs the activity up to resumed, and 400 ms of looper time lets its delayed work
		// run before the surface is given to it.
		recorder = Robolectric.buildActivity(Recorder.class, intent).setup();
		idle(400);
		surfaceCreated();
		return recorder.get();
	}

	/** The system gives the recorder window's camera surface. */
	void surfaceCreated() {
		JSurfaceView surface = surface();
		// The fake holder keeps the callbacks the surface view registered, and calling
		// surfaceCreated on each stands for the system creating the surface.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		idle(0);
	}

	Window window() {
		// Window id 0 is the one the init intent named; the exit tests expect null here once the
		// window closes.
		return service.getWindow(0);
	}

	JSurfaceView surface() {
		return (JSurfaceView) window().getChildAt(0);
	}

	<T extends View> T view(int id) {
		return window().findViewById(id);
	}

	void click(int id) {
		view(id).performClick();
		idle(0);
	}

	/** The latest popup's list: a tap on the row with this text. */
	static void choose(String text) {
		// Rows are matched by their item's toString, and performItemClick passes no view and uses
		// the index as both position and id.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = popup.getContentView().findViewById(R.id.list_view);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (text.equals(list.getAdapter().getItem(i).toString())) {
				list.performItemClick(null, i, i);
				idle(0);
				return;
			}
		}
		throw new AssertionError(text + " not in the popup");
	}

	Camera.Parameters camera() {
		// The parameters are read from the camera the surface holds, so assertions see the
		// settings Recorder applied.
		return surface().getCamera().getParameters();
	}

	/** Lets the background work (tasks, servers) go on until the condition holds, 10 s at most. */
	static void await(java.util.function.BooleanSupplier condition) {
		// Runs up to 200 rounds of a 50 ms sleep plus 50 ms of looper time, returning early once
		// the condition holds and quietly when the rounds run out.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			idle(50);
		}
	}

	static void idle(long millis) {
		// Advances the looper clock by millis, running what falls due, then runs anything those
		// tasks posted for the current time.
		ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	void close() {
		youtube.stop();
	}
}
