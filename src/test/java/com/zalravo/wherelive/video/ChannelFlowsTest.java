/*
 * Checks the two WebView screens that create a YouTube channel and turn on live streaming. SignRig
 * brings up its servers before each test, and the account name is stored. finished() calls the
 * activity's own WebViewClient.onPageFinished with a URL, which is how these screens learn about
 * each page here. Each test checks the first URL loaded, feeds a page sequence, then reads the
 * finish state and the result code.
 */
package com.zalravo.wherelive.video;

import static com.zalravo.wherelive.video.youtube.sign.SignRig.ACCOUNT;
import static com.zalravo.wherelive.video.youtube.sign.SignRig.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalravo.wherelive.R;
import com.zalravo.wherelive.preference.AutoBoyPerferernce;
import com.zalravo.wherelive.video.youtube.sign.SignRig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 8: the channel and live-streaming WebView flows. The host's WebView loads no page, so the
 * test tells the page client each page the site would finish, as the user goes through it.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelFlowsTest {

	/**
	 * Started before and stopped after each test.
	 */
	private final SignRig rig = new SignRig();
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		rig.start();
		AutoBoyPerferernce.setAccountName(app, ACCOUNT);
	}

	@After
	public void tearDown() {
		rig.stop();
	}

	private static void finished(Activity activity, String url) {
		// Both screens keep their WebView under webview1, so this helper serves either one.
		WebView webView = (WebView) activity.findViewById(R.id.webview1);
		WebViewClient client = shadowOf(webView).getWebViewClient();
		client.onPageFinished(webView, url);
	}

	@Test
	public void createChannelReturnsOkWhenDone() {
		CreateChannelActivity activity = Robolectric.setupActivity(CreateChannelActivity.class);
		WebView webView = (WebView) activity.findViewById(R.id.webview1);
		// The start URL carries a next path. The screen finishes when a page on that path
		// completes.
		assertEquals("https://m.youtube.com/create_channel?chromeless=1&next=/channel_creation_done",
				shadowOf(webView).getLastLoadedUrl());

		// The create page itself finishing leaves the screen open.
		finished(activity, "https://m.youtube.com/create_channel?chromeless=1");
		assertFalse(activity.isFinishing());
		finished(activity, "https://m.youtube.com/channel_creation_done");
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	@Test
	public void createChannelErrorPageShowsTheErrorToast() {
		CreateChannelActivity activity = Robolectric.setupActivity(CreateChannelActivity.class);

		// This URL counts as an error page, so the screen shows the error toast and finishes with
		// RESULT_CANCELED.
		finished(activity, "http://m.youtube.com/#/oops");
		assertEquals(activity.getString(R.string.message_occur_error), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}

	/** Back on the site's start page after the verification pages, live is checked again. */
	@Test
	public void enableLiveReturnsOkOnceVerified() throws Exception {
		CreateLiveChannelActivity activity = Robolectric.setupActivity(CreateLiveChannelActivity.class);
		WebView webView = (WebView) activity.findViewById(R.id.webview1);
		assertEquals(activity.getString(R.string.live_setting_url), shadowOf(webView).getLastLoadedUrl());
		// On start the screen asks the liveBroadcasts API once and shows a dialog. The test waits
		// for that request and for the dialog to close.
		waitUntil(() -> rig.youtube.received("liveBroadcasts").size() == 1 && !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(activity.isFinishing());

		// the start page before the verification does not check again
		int dialogs = ShadowDialog.getShownDialogs().size();
		finished(activity, "https://m.youtube.com/");
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

		finished(activity, "https://m.youtube.com/live_streaming_signup");
		finished(activity, "https://m.youtube.com/verify_phone_number?action_send_code=1");
		// Live is enabled on the account before the code-match page, so the check that follows
		// sees it enabled.
		rig.youtube.enableLive(ACCOUNT);
		finished(activity, "https://m.youtube.com/verify_phone_number?action_match_code=1");
		// Returning to the start page after the verification pages starts the second check, which
		// finishes the screen with RESULT_OK.
		finished(activity, "https://m.youtube.com/");

		waitUntil(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(AutoBoyPerferernce.isEnableYoutubeLive(app));
		// Two requests are expected: the first check and the recheck after verification.
		assertEquals(2, rig.youtube.received("liveBroadcasts").size());
	}
}
