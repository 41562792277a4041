package com.zalravo.wherelive;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalravo.wherelive.standin.BackendStandIn;
import com.zalravo.wherelive.standin.YouTubeStandIn;
import com.zalravo.wherelive.support.CheckPermissionActivity;
import com.zalravo.wherelive.video.youtube.sign.LoginActivity;
import com.zalravo.wherelive.video.youtube.sign.SignRig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The README's start command (mvn -Pstart test): does the host's part of starting the app. It starts
 * the stand-in servers, gives the device a Google account, grants what a user grants on the first
 * launch, launches Main as the launcher does and follows each activity the app starts; then it prints
 * the screen the app rests on (activity, title, texts and buttons) and writes a PNG of it under target/.
 * With -Dstart.signedIn=true the device is one signed in: on the sign-in screen the user taps the
 * button and picks the device's account, and the launch goes on from there.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	static final String ACCOUNT = "user@example.com";

	@Test
	public void start() throws Exception {
		BackendStandIn backend = new BackendStandIn().start();
		YouTubeStandIn youtube = new YouTubeStandIn().start();
		youtube.enableLive(ACCOUNT);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(AccountManager.get(app)).addAccount(new Account(ACCOUNT, "com.google"));
		shadowOf(app).grantPermissions(CheckPermissionActivity.permissions);

		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, Main.class);
		Activity screen = null;
		while (intent != null) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			System.out.println("start: " + cls.getName());
			screen = Robolectric.buildActivity(cls, intent).setup().get();
			intent = nextStarted(app);
			if (intent == null && screen instanceof LoginActivity && Boolean.getBoolean("start.signedIn")) {
				intent = signIn(app, screen);
			}
		}
		print(screen);
		backend.stop();
		youtube.stop();
	}

	/** The user's part of signing in: tap the button, pick the device's account on the sign-in screen. */
	private static Intent signIn(Application app, Activity login) throws Exception {
		System.out.println("sign in: " + ACCOUNT);
		login.findViewById(R.id.sign_in_button).performClick();
		ShadowActivity.IntentForResult signInScreen = null;
		for (int i = 0; i < 100 && (signInScreen == null || signInScreen.requestCode < 0); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
			signInScreen = shadowOf(login).getNextStartedActivityForResult();
		}
		System.out.println("start (sign-in screen): " + signInScreen.intent.getComponent().getClassName());
		SignRig.signInScreen(login, signInScreen, ACCOUNT);
		return nextStarted(app);
	}

	/** Runs the app until the screen starts another of the app's activities, or rests. */
	private static Intent nextStarted(Application app) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
			Thread.sleep(100);
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null && next.getComponent() != null && app.getPackageName().equals(next.getComponent().getPackageName())) {
				return next;
			}
			if (next != null) {
				System.out.println("start (outside the app): " + next);
			}
		}
		return null;
	}

	private static void print(Activity screen) throws Exception {
		System.out.println("screen: " + screen.getClass().getName());
		System.out.println("title: " + screen.getTitle());
		View root = screen.getWindow().getDecorView();
		printViews(root);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("dialog:");
			printViews(dialog.getWindow().getDecorView());
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target", "start-" + screen.getClass().getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("png: " + png.getAbsolutePath());
	}

	private static void printViews(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof Button || view instanceof ImageButton) {
			CharSequence label = view instanceof Button ? ((Button) view).getText() : view.getContentDescription();
			System.out.println("  button: " + label);
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  text: " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printViews(group.getChildAt(i));
			}
		}
	}
}
