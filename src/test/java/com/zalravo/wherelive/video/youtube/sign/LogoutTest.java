/*
 * Starts HomeActivity with ACTION_LOGOUT over a signed-in state. It checks that the account, the
 * channel id and a stored default account are cleared, that a logout broadcast is sent, and that
 * the login screen replaces home.
 */
package com.zalravo.wherelive.video.youtube.sign;

import static com.zalravo.wherelive.video.youtube.sign.SignRig.ACCOUNT;
import static com.zalravo.wherelive.video.youtube.sign.SignRig.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.zalravo.wherelive.activity.HomeActivity;
import com.zalravo.wherelive.preference.AutoBoyPerferernce;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 4: log out from the account settings' way, HomeActivity with ACTION_LOGOUT. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

	private final SignRig rig = new SignRig();

	@Before
	public void setUp() throws Exception {
		rig.start();
	}

	@After
	public void tearDown() {
		rig.stop();
	}

	@Test
	public void logoutClearsTheAccountAndShowsSignIn() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AutoBoyPerferernce.setAccountName(app, ACCOUNT);
		AutoBoyPerferernce.setYoutubeChannelId(app, rig.youtube.channel(ACCOUNT).id);
		// A default account is written to the shared preferences file named here, so the test can
		// see logout remove it.
		app.getSharedPreferences("com.google.android.gms.plus.standin", 0).edit().putString("defaultAccount", ACCOUNT).commit();

		Intent intent = new Intent(app, HomeActivity.class).setAction("ACTION_LOGOUT");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
		// Idling runs the work logout queues on the main looper before the assertions read its
		// effects.
		shadowOf(Looper.getMainLooper()).idle();

		assertNull(AutoBoyPerferernce.getAccountName(app));
		assertNull(AutoBoyPerferernce.getYoutubeChannelId(app));
		assertTrue(started(home, LoginActivity.class));
		assertTrue(home.isFinishing());
		// The logout broadcast must be the first one the application sent during the test.
		assertEquals("ACTION_LOGOUT", shadowOf(app).getBroadcastIntents().get(0).getAction());
		assertNull(app.getSharedPreferences("com.google.android.gms.plus.standin", 0).getString("defaultAccount", null));
	}
}
