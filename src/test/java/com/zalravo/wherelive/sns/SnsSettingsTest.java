/*
 * Exercises the SNS settings screen and the posting tasks. It covers linking and unlinking
 * Facebook and Twitter, the Twitter OAuth round trip through a local TwitterStandIn server, how a
 * refused Twitter post is reported, the OAuth screen after recreation, and the pro-only auto-post
 * offer. Every test starts signed in with a Google account, both in preferences and in
 * AccountManager. AsyncTasks run inline on the calling thread, so their callbacks have fired when
 * execute returns. The Screens helpers find and tap preference rows by title and drain the looper.
 */
package com.zalravo.wherelive.sns;

import static com.zalravo.wherelive.preference.Screens.idle;
import static com.zalravo.wherelive.preference.Screens.summary;
import static com.zalravo.wherelive.preference.Screens.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Privacy;
import com.zalravo.wherelive.R;
import com.zalravo.wherelive.preference.AutoBoyPerferernce;
import com.zalravo.wherelive.sns.task.FacebookPublishFeedTask;
import com.zalravo.wherelive.sns.task.TwitterUpdateStatusTask;
import com.zalravo.wherelive.sns.twitter.ConstantValues;
import com.zalravo.wherelive.sns.twitter.OAuthActivity;
import com.zalravo.wherelive.sns.twitter.TwitterProActivity;
import com.zalravo.wherelive.sns.twitter.TwitterUtil;
import com.zalravo.wherelive.standin.TwitterStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class SnsSettingsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void signedIn() {
		AutoBoyPerferernce.setAccountName(app, "viewer@example.com");
		shadowOf(AccountManager.get(app)).addAccount(new Account("viewer@example.com", "com.google"));
		// Runnable::run executes each AsyncTask on the caller's thread. The refused-post test
		// replaces this with a real background thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@Test
	public void facebookRowLinksWithPublishPermissionAndUnlinks() {
		SNSSettingActivity sns = Robolectric.setupActivity(SNSSettingActivity.class);
		String facebook = app.getString(R.string.preference_facebook);
		assertEquals(app.getString(R.string.facebook_summary), summary(sns, facebook));
		assertEquals(app.getString(R.string.sns_post_default), summary(sns, app.getString(R.string.preference_sns_title)));

		// One tap on the unlinked row links Facebook; the summary then reads "Linked as" plus the
		// signed-in account name.
		tapRow(sns, facebook);
		assertTrue(AccountPreferernce.isFacebookLogin(app));
		assertTrue(((CheckBoxPreference) sns.findPreference(facebook)).isChecked());
		assertEquals("Linked as viewer@example.com", summary(sns, facebook));
		// A one-element array lets the anonymous listener store a result that the test reads
		// afterwards.
		final String[] postId = new String[1];
		new FacebookPublishFeedTask(app, new FacebookPublishFeedTask.FacebookPublishFeedCallbackListener() {
			public void onStart() {
			}

			public void onResult(String response) {
				postId[0] = response;
			}

			public void onFail(String reason) {
			}
		}).sendMessage("Live", "On air", "Watch me", "http://www.youtube.com/watch?v=x", Privacy.PrivacySettings.EVERYONE);
		// Requires onResult to have run by the time sendMessage returns.
		assertNotNull(postId[0]);
		// The last published feed must carry the third argument of sendMessage as its message.
		assertEquals("Watch me", SimpleFacebook.getPublishedFeeds().get(SimpleFacebook.getPublishedFeeds().size() - 1).getMessage());

		// A second tap unlinks, unchecks the row and restores the default summary.
		tapRow(sns, facebook);
		assertFalse(AccountPreferernce.isFacebookLogin(app));
		assertFalse(((CheckBoxPreference) sns.findPreference(facebook)).isChecked());
		assertEquals(app.getString(R.string.facebook_summary), summary(sns, facebook));
	}

	@Test
	public void twitterOAuthStoresTheAccessTokenAndPostsReachTwitter() throws Exception {
		TwitterStandIn server = new TwitterStandIn().start();
		try {
			// The shared TwitterUtil instance is reset, so state left by another test does not
			// carry into this flow.
			TwitterUtil.getInstance().reset();
			ActivityController<SNSSettingActivity> controller = Robolectric.buildActivity(SNSSettingActivity.class).setup();
			SNSSettingActivity sns = controller.get();
			String twitter = app.getString(R.string.preference_twitter);

			tapRow(sns, twitter);
			// Tapping the unlinked Twitter row opens the authorize page in a browser as an
			// ACTION_VIEW intent.
			Intent browser = shadowOf(sns).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			// The settings screen is paused and stopped as it would be behind the browser. It is
			// restarted later so its row is read again.
			controller.pause().stop();

			// authorize() signs in on the server and returns the redirect target, which becomes
			// the callback intent the browser would send.
			Intent callback = new Intent(Intent.ACTION_VIEW, Uri.parse(authorize(browser.getDataString(), "roadie")));
			assertTrue(callback.getDataString().startsWith(ConstantValues.TWITTER_CALLBACK_URL));
			// The callback URL must resolve through the manifest to TwitterProActivity, or the app
			// would never receive it.
			assertEquals(TwitterProActivity.class.getName(),
					app.getPackageManager().resolveActivity(callback, 0).activityInfo.name);
			TwitterProActivity done = Robolectric.buildActivity(TwitterProActivity.class, callback).setup().get();
			idle();

			assertTrue(AccountPreferernce.isTwitterLogin(app));
			assertEquals("roadie", AccountPreferernce.getTwitterEmail(app));
			assertTrue(AccountPreferernce.getTwitterAuthToken(app).startsWith("1"));
			// After storing the login, TwitterProActivity starts the settings screen through an
			// action-named intent and finishes.
			assertEquals("com.zalravo.wherelive.preference.SettingActivity", shadowOf(done).getNextStartedActivity().getAction());
			assertTrue(done.isFinishing());

			controller.restart().resume();
			assertEquals("Linked as roadie", summary(sns, twitter));

			final boolean[] sent = new boolean[1];
			// Posts with the stored token; the server records each status as a pair of screen name
			// and text.
			new TwitterUpdateStatusTask(app, new TwitterUpdateStatusTask.TwitterUpdateStatusCallbackListener() {
				public void onStart() {
				}

				public void onResult(boolean isSuccess) {
					sent[0] = isSuccess;
				}

				public void onFail(String reason) {
				}
			}).execute("Live now");
			idle();
			assertTrue(sent[0]);
			// Each recorded status is an array holding the screen name at index 0 and the text at
			// index 1.
			String[] posted = server.getStatuses().get(server.getStatuses().size() - 1);
			assertEquals("roadie", posted[0]);
			assertEquals("Live now", posted[1]);

			tapRow(sns, twitter);
			assertFalse(AccountPreferernce.isTwitterLogin(app));
			assertEquals(app.getString(R.string.twitter_summary), summary(sns, twitter));
		} finally {
			server.stop();
		}
	}

	@Test
	public void aTwitterNameWithAPercentSignShowsAsIs() {
		// The summary must show the stored name literally, percent sign included.
		AccountPreferernce.setTwitterLogin(app, "1-token", "secret", "100%");
		SNSSettingActivity sns = Robolectric.setupActivity(SNSSettingActivity.class);
		assertEquals("Linked as 100%", summary(sns, app.getString(R.string.preference_twitter)));
	}

	@Test
	public void aRefusedPostReportsOneFailureOnTheMainThread() throws Exception {
		TwitterStandIn server = new TwitterStandIn().start();
		try {
			TwitterUtil.getInstance().reset();
			// Stores a login whose token the server refuses when a status is posted.
			AccountPreferernce.setTwitterLogin(app, "1-revoked", "secret", "roadie");
			// A real background thread is used here, so the thread check in onFail distinguishes
			// the main looper from the worker.
			ShadowPausedAsyncTask.overrideExecutor(Executors.newSingleThreadExecutor());
			final List<String> calls = new ArrayList<>();
			new TwitterUpdateStatusTask(app, new TwitterUpdateStatusTask.TwitterUpdateStatusCallbackListener() {
				public void onStart() {
				}

				public void onResult(boolean isSuccess) {
					calls.add("result " + isSuccess);
				}

				public void onFail(String reason) {
					// Records whether onFail ran on the main looper.
					calls.add(Looper.myLooper() == Looper.getMainLooper() ? "fail" : "fail off the main thread");
				}
			}).execute("Live now").get();
			idle();
			// Exactly one entry is expected: no onResult, and a single onFail delivered on the
			// main thread.
			assertEquals(Arrays.asList("fail"), calls);
		} finally {
			server.stop();
		}
	}

	@Test
	public void theOAuthPageIsAddedOnceAfterARotation() {
		// about:blank gives the OAuth screen a URL that needs no server.
		Intent auth = new Intent(app, OAuthActivity.class).putExtra(ConstantValues.STRING_EXTRA_AUTHENCATION_URL, "about:blank");
		ActivityController<OAuthActivity> controller = Robolectric.buildActivity(OAuthActivity.class, auth).setup();
		// Recreation restores fragments from saved state, so the screen must not add its page
		// fragment a second time.
		controller.recreate();
		assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
	}

	@Test
	public void autoPostIsProOnlyAndTheFreeVersionOffersThePro() {
		SNSSettingActivity sns = Robolectric.setupActivity(SNSSettingActivity.class);
		String autoPost = app.getString(R.string.preference_sns_auto_publish);

		// In the free version the tap leaves auto-post off and unchecked, and opens the offer
		// dialog instead.
		tapRow(sns, autoPost);
		assertFalse(AccountPreferernce.isAutoSnsPublish(app));
		assertFalse(((CheckBoxPreference) sns.findPreference(autoPost)).isChecked());
		AlertDialog upsell = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.free_app_message),
				((TextView) upsell.findViewById(android.R.id.message)).getText().toString());
		// The positive button opens the store page of the pro package.
		upsell.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("market://details?id=com.wherelive.pro", shadowOf(sns).getNextStartedActivity().getDataString());
	}

	/** The user signs in on Twitter's authorize page; returns where Twitter sends the browser. */
	private static String authorize(String page, String screenName) throws Exception {
		// Parsed only to read oauth_token from the query string.
		Uri uri = Uri.parse(page);
		// The authorize page must load with 200 before the form is posted.
		HttpURLConnection form = (HttpURLConnection) new URL(page).openConnection();
		assertEquals(200, form.getResponseCode());
		form.disconnect();
		// The form is posted to the page's path without its query, so page must contain a '?' or
		// substring fails.
		HttpURLConnection post = (HttpURLConnection) new URL(page.substring(0, page.indexOf('?'))).openConnection();
		// Redirects are not followed, so the 302 status and its Location header can be read here.
		post.setInstanceFollowRedirects(false);
		post.setDoOutput(true);
		try (OutputStream out = post.getOutputStream()) {
			// The body is not URL-encoded, so the screen name is sent exactly as given.
			out.write(("oauth_token=" + uri.getQueryParameter("oauth_token") + "&screen_name=" + screenName)
					.getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(302, post.getResponseCode());
		return post.getHeaderField("Location");
	}
}
