package com.zalravo.wherelive.video.youtube.sign;

import static com.zalravo.wherelive.video.youtube.sign.SignRig.ACCOUNT;
import static com.zalravo.wherelive.video.youtube.sign.SignRig.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.zalravo.wherelive.preference.AutoBoyPerferernce;
import com.zalravo.wherelive.video.youtube.YoutubeAccount;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Job 4: check or renew the YouTube auth. */
@RunWith(RobolectricTestRunner.class)
public class CheckAuthActivityTest {

	/**
	 * JUnit builds a new test object for each test, so each test gets its own rig, started in
	 * setUp and stopped in tearDown.
	 */
	private final SignRig rig = new SignRig();
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		rig.start();
		// Live is enabled only for the rig's account, which the first test reads back through
		// isEnableYoutubeLive.
		rig.youtube.enableLive(ACCOUNT);
	}

	@After
	public void tearDown() {
		rig.stop();
	}

	/**
	 * Scans every broadcast the application has sent during the test, not only the latest one.
	 */
	private boolean accountChangedSent() {
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if ("ACTION_ACCOUNT_CHANGED".equals(intent.getAction())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void storedAccountIsCheckedAndReturnsOk() throws Exception {
		AutoBoyPerferernce.setAccountName(app, ACCOUNT);
		CheckAuthActivity activity = Robolectric.setupActivity(CheckAuthActivity.class);

		waitUntil(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(accountChangedSent());
		assertEquals(rig.youtube.channel(ACCOUNT).id, AutoBoyPerferernce.getYoutubeChannelId(app));
		assertTrue(AutoBoyPerferernce.isEnableYoutubeLive(app));
		// The channel request was made as the stored account.
		assertEquals(ACCOUNT, rig.youtube.received("channels").get(0).account);
	}

	/** YouTube answers for an account that owns no channel with no items list. */
	@Test
	public void anAccountWithoutChannelIsCheckedAndReturnsOk() throws Exception {
		// The reply lacks an items key entirely, unlike an empty list; the check still succeeds
		// and stores no channel id.
		rig.youtube.answer("channels", 200, "{\"kind\":\"youtube#channelListResponse\"}");
		AutoBoyPerferernce.setAccountName(app, ACCOUNT);
		CheckAuthActivity activity = Robolectric.setupActivity(CheckAuthActivity.class);

		waitUntil(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(accountChangedSent());
		assertNull(AutoBoyPerferernce.getYoutubeChannelId(app));
	}

	/** Without a stored account the chooser opens; its answer reaches the account check. */
	@Test
	public void withoutAccountTheChooserAnswerIsChecked() throws Exception {
		CheckAuthActivity activity = Robolectric.setupActivity(CheckAuthActivity.class);

		ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		// Activities started before the picker are skipped until the picker's request code
		// appears.
		while (chooser.requestCode != YoutubeAccount.REQUEST_ACCOUNT_PICKER) {
			chooser = shadowOf(activity).getNextStartedActivityForResult();
		}
		// Until the picker answers, the check must not finish.
		assertFalse(activity.isFinishing());

		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, SignRig.chosenAccount(ACCOUNT));
		waitUntil(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(ACCOUNT, AutoBoyPerferernce.getAccountName(app));
		assertTrue(accountChangedSent());
	}

	@Test
	public void withTheStandInDownNothingIsReturned() throws Exception {
		// The server is stopped before the activity opens, so the activity's channel request
		// cannot reach it.
		rig.youtube.stop();
		AutoBoyPerferernce.setAccountName(app, ACCOUNT);
		CheckAuthActivity activity = Robolectric.setupActivity(CheckAuthActivity.class);

		// A dialog that has been shown and then dismissed marks the end of the failed check; only
		// after that do the assertions see the final state.
		waitUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
				&& !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		assertFalse(activity.isFinishing());
		assertFalse(accountChangedSent());
	}
}
