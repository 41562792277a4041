package com.zalravo.wherelive.video.youtube.sign;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zalravo.wherelive.standin.BackendStandIn;
import com.zalravo.wherelive.standin.YouTubeStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.function.BooleanSupplier;

/**
 * The host's part for the sign-in tests: the stand-in servers, a Google account and a back camera
 * on the device, and a surface for the camera preview.
 */
public class SignRig {

	public static final String ACCOUNT = "jane@example.com";

	public final YouTubeStandIn youtube = new YouTubeStandIn();
	public final BackendStandIn backend = new BackendStandIn();

	public SignRig start() throws Exception {
		youtube.start();
		backend.start();
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(ACCOUNT, "com.google"));
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		back.orientation = 90;
		ShadowCamera.addCameraInfo(0, back);
		return this;
	}

	public void stop() {
		youtube.stop();
		backend.stop();
		System.clearProperty("youtube.root.url");
		System.clearProperty("wherelive.server.url");
	}

	/** Runs the main looper until the condition holds; the app's tasks work on other threads. */
	public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** The user picks the device's account in the chooser the activity opened. */
	public static Intent chosenAccount(String account) {
		return new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account).putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.google");
	}

	/** On the sign-in screen the activity opened, the user picks the account in its chooser; the screen's answer goes back. */
	public static void signInScreen(Activity activity, ShadowActivity.IntentForResult opened, String account) throws Exception {
		shadowOf(activity).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(
				Class.forName(opened.intent.getComponent().getClassName()).asSubclass(Activity.class), opened.intent).setup().get();
		ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
		shadowOf(screen).getNextStartedActivity();
		shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, chosenAccount(account));
		shadowOf(activity).receiveResult(opened.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	public static boolean started(Activity activity, Class<?> cls) {
		Intent next = shadowOf(activity).peekNextStartedActivity();
		return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName());
	}

	/** A SurfaceView whose holder has a surface, as on a device once the window is shown. */
	@Implements(SurfaceView.class)
	public static class ShadowSurfaceViewWithSurface extends ShadowSurfaceView {
		private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
			private final Surface surface = new Surface(new SurfaceTexture(0));

			@Override
			public Surface getSurface() {
				return surface;
			}
		};

		@Implementation
		protected SurfaceHolder getHolder() {
			return holder;
		}
	}
}
