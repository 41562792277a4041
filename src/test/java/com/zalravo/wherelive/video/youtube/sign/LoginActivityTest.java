package com.zalravo.wherelive.video.youtube.sign;

import static com.zalravo.wherelive.video.youtube.sign.SignRig.ACCOUNT;
import static com.zalravo.wherelive.video.youtube.sign.SignRig.started;
import static com.zalravo.wherelive.video.youtube.sign.SignRig.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalravo.wherelive.R;
import com.zalravo.wherelive.activity.HomeActivity;
import com.zalravo.wherelive.preference.AutoBoyPerferernce;
import com.zalravo.wherelive.standin.YouTubeStandIn;
import com.zalravo.wherelive.video.CreateLiveChannelActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

/** Job 3: sign in with the device's Google account on the login screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SignRig.ShadowSurfaceViewWithSurface.class)
public class LoginActivityTest {

	private final SignRig rig = new SignRig();
	private LoginActivity activity;

	@Before
	public void setUp() throws Exception {
		rig.start();
		// The rig must start first, because the account and the back camera's info have to exist
		// before the activity opens the camera.
		activity = Robolectric.setupActivity(LoginActivity.class);
	}

	@After
	public void tearDown() {
		rig.stop();
	}

	/** The preview and the button show; a tap goes through the sign-in screen's chooser and the channel check. */
	private void signIn(String account) throws Exception {
		ViewGroup previewView = (ViewGroup) activity.findViewById(R.id.preview_view);
		CameraPreview preview = (CameraPreview) previewView.getChildAt(0);
		// Camera 0 is the back camera the rig registers.
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertTrue(preview.orientationChanged());
		View button = activity.findViewById(R.id.sign_in_button);
		assertTrue(button.isShown() && button.isEnabled());

		button.performClick();
		// The tap reaches the result request only after the looper runs, so the test waits for the
		// request instead of reading it at once.
		waitUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		SignRig.signInScreen(activity, shadowOf(activity).getNextStartedActivityForResult(), account);
	}

	/** Two Google accounts on the device: the one picked (the second) signs in. */
	@Test
	public void signInWithThePickedAccountOpensHome() throws Exception {
		// The rig already adds its own account, so the device has two and the chooser's answer
		// decides which one is used.
		String second = "john@example.com";
		shadowOf(AccountManager.get(activity)).addAccount(new Account(second, "com.google"));
		// Live is enabled only for the second account, which keeps this case on the path to
		// HomeActivity.
		rig.youtube.enableLive(second);
		signIn(second);

		waitUntil(() -> started(activity, HomeActivity.class));
		// The first channels request is checked, showing that the picked account, not the rig's
		// one, was queried.
		YouTubeStandIn.Received request = rig.youtube.received("channels").get(0);
		assertEquals(second, request.account);
		assertEquals(second, AutoBoyPerferernce.getAccountName(activity));
		assertEquals(rig.youtube.channel(second).id, AutoBoyPerferernce.getYoutubeChannelId(activity));
		assertEquals("john", AutoBoyPerferernce.getYoutubeChannelName(activity));
		assertTrue(AutoBoyPerferernce.isEnableYoutubeLive(activity));
		// The backend's first log entry names the picked account.
		assertTrue(rig.backend.logs.get(0).contains(second));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void liveNotEnabledOffersToEnableIt() throws Exception {
		// The rig's account has no live enabled, which leads to the event-not-set dialog.
		signIn(ACCOUNT);

		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.live_msg_event_not_set),
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		assertFalse(AutoBoyPerferernce.isEnableYoutubeLive(activity));

		((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the positive button's work run before the started activity is read; the
		// login screen stays open.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(started(activity, CreateLiveChannelActivity.class));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void withTheStandInDownTheSignInScreenStays() throws Exception {
		rig.youtube.stop();
		signIn(ACCOUNT);

		// The wait ends once the channel-search progress dialog has been dismissed, which means
		// the failed search is over.
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
				&& "Searching channel...".equals(shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage())
				&& !ShadowDialog.getLatestDialog().isShowing());
		// The picked account is already saved, but there is no channel id and no next activity.
		assertEquals(ACCOUNT, AutoBoyPerferernce.getAccountName(activity));
		assertNull(AutoBoyPerferernce.getYoutubeChannelId(activity));
		assertNull(shadowOf(activity).peekNextStartedActivity());
		assertFalse(activity.isFinishing());
	}
}
