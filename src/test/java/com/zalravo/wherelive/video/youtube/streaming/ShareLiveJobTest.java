/*
 * Drives sharing a live stream from the recorder under Robolectric. Each test starts a fresh
 * LiveRig and the twitter object, then links Twitter through an OAuth token exchange and Facebook
 * through SimpleFacebook. It goes live with the record button and checks what
 * SimpleFacebook.getPublishedFeeds() and twitter.getStatuses() recorded. One test walks the share
 * popup, including the empty-message dialog. The other turns on the auto-publish preference and
 * expects only a Facebook post. watchUrl is filled in by goLiveWithAccountsLinked(), so every link
 * assertion must come after that call.
 */
package com.zalravo.wherelive.video.youtube.streaming;

import static com.zalravo.wherelive.video.youtube.streaming.LiveRig.ACCOUNT;
import static com.zalravo.wherelive.video.youtube.streaming.LiveRig.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnNewPermissionsListener;
import com.zalravo.wherelive.R;
import com.zalravo.wherelive.recode.RecordPreferences;
import com.zalravo.wherelive.sns.AccountPreferernce;
import com.zalravo.wherelive.sns.twitter.ConstantValues;
import com.zalravo.wherelive.sns.twitter.TwitterUtil;
import com.zalravo.wherelive.standin.TwitterStandIn;
import com.zalravo.wherelive.video.youtube.sign.SignRig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/** Job 11: sharing the live to Facebook and Twitter from the recorder, and the auto-post. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SignRig.ShadowSurfaceViewWithSurface.class)
public class ShareLiveJobTest {

	private LiveRig rig;
	private final TwitterStandIn twitter = new TwitterStandIn();
	private String watchUrl;

	@Before
	public void setUp() throws Exception {
		rig = new LiveRig().start();
		twitter.start();
		RecordPreferences.setLiveResolutionIndex(rig.app, 1);
	}

	@After
	public void tearDown() {
		// The rig closes the recorder before the twitter object stops.
		rig.stop();
		twitter.stop();
	}

	@Test
	public void theShareButtonPostsTheMessageWithTheWatchUrlToBoth() throws Exception {
		// Published feeds are read through a static call and may still hold earlier posts, so the
		// count is taken first and the new post is read at that index. With 2 old feeds, the new
		// one is at index 2.
		int published = SimpleFacebook.getPublishedFeeds().size();
		goLiveWithAccountsLinked();
		// auto-post is off
		assertEquals(published, SimpleFacebook.getPublishedFeeds().size());

		rig.click(R.id.layout_btn_photo_wrapper);
		// The photo button opens the share popup; the latest popup window is that one.
		View popup = shadowOf(rig.app).getLatestPopupWindow().getContentView();
		EditText message = (EditText) popup.findViewById(R.id.edit_text_search);
		message.setText("");
		popup.findViewById(R.id.btn_send).performClick();
		// An empty message is refused with a dialog and nothing is posted; the positive button
		// closes it before the retry.
		assertEquals(rig.app.getString(R.string.sns_post_empty), rig.text(R.id.dialog_message));
		rig.click(R.id.dialog_btn_positive);

		message.setText("Come and watch");
		popup.findViewById(R.id.btn_send).performClick();
		// The dialog view may not exist yet, so its presence is checked before text() reads it.
		waitUntil(() -> rig.window().findViewById(R.id.dialog_message) != null
				&& rig.text(R.id.dialog_message).equals(rig.app.getString(R.string.post_finished_successfully)));
		Feed feed = SimpleFacebook.getPublishedFeeds().get(published);
		assertEquals("Come and watch", feed.getMessage());
		assertEquals(watchUrl, feed.getLink());
		// Each status is an array whose second element is the tweet text, built as "message -
		// url".
		assertEquals("Come and watch - " + watchUrl, twitter.getStatuses().get(0)[1]);
		assertTrue(rig.log().contains(rig.app.getString(R.string.publishing_success, rig.app.getString(R.string.twitter))));
	}

	@Test
	public void autoPostOnLiveStartGoesToFacebookWithTheWatchUrl() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(rig.app).edit()
				.putBoolean(rig.app.getString(R.string.preference_sns_auto_publish), true).commit();
		int published = SimpleFacebook.getPublishedFeeds().size();
		goLiveWithAccountsLinked();

		// The auto-post happens after going live without any click, so the test waits for the log
		// line.
		waitUntil(() -> rig.log().contains(rig.app.getString(R.string.publishing_success, rig.app.getString(R.string.facebook))));
		Feed feed = SimpleFacebook.getPublishedFeeds().get(published);
		// The auto-post uses the saved SNS title as its message, not typed text.
		assertEquals(AccountPreferernce.getSnsTitle(rig.app), feed.getMessage());
		assertEquals(watchUrl, feed.getLink());
		// Twitter is only the fallback when Facebook fails
		assertEquals(0, twitter.getStatuses().size());
	}

	/** Facebook and Twitter linked as the SNS settings link them, then live from the recorder. */
	private void goLiveWithAccountsLinked() throws Exception {
		TwitterUtil.getInstance().reset();
		RequestToken requestToken = TwitterUtil.getInstance().getRequestToken(ConstantValues.TWITTER_CALLBACK_URL);
		// The query string is dropped and the token is sent in the POST body instead.
		HttpURLConnection authorize = (HttpURLConnection) new URL(requestToken.getAuthenticationURL().split("\\?")[0]).openConnection();
		// Redirects are not followed, so the Location header that carries the verifier can be
		// read.
		authorize.setInstanceFollowRedirects(false);
		authorize.setDoOutput(true);
		try (OutputStream out = authorize.getOutputStream()) {
			out.write(("oauth_token=" + requestToken.getToken() + "&screen_name=jane").getBytes("UTF-8"));
		}
		// Strips everything up to "oauth_verifier=", so the verifier must be the last parameter;
		// "...&oauth_verifier=v" gives "v".
		String verifier = authorize.getHeaderField("Location").replaceAll(".*oauth_verifier=", "");
		AccessToken accessToken = TwitterUtil.getInstance().getTwitter().getOAuthAccessToken(requestToken, verifier);
		AccountPreferernce.setTwitterAuthToken(rig.app, accessToken.getToken());
		AccountPreferernce.setTwitterAuthTokenSecret(rig.app, accessToken.getTokenSecret());
		// The token, secret and login flag are stored the way the SNS settings store them, so the
		// recorder treats Twitter as linked.
		AccountPreferernce.setTwitterLogin(rig.app, true);

		rig.openRecorder();
		// Only onLogin marks Facebook as linked; if login fails it stays unlinked, and the later
		// post assertions show it.
		SimpleFacebook.getInstance().login(new OnLoginListener() {
			@Override
			public void onLogin(String token, List<Permission> accepted, List<Permission> declined) {
				AccountPreferernce.setFacebookLogin(rig.app, true);
			}

			@Override
			public void onCancel() {
			}

			@Override
			public void onFail(String reason) {
			}

			@Override
			public void onException(Throwable throwable) {
			}
		});
		// The result is ignored; this grants the publish permission that posting to Facebook
		// needs.
		AccountPreferernce.requestPublishPermission(new OnNewPermissionsListener() {
			@Override
			public void onSuccess(String token, List<Permission> accepted, List<Permission> declined) {
			}

			@Override
			public void onCancel() {
			}

			@Override
			public void onFail(String reason) {
			}

			@Override
			public void onException(Throwable throwable) {
			}
		});

		rig.click(R.id.layout_btn_record_wrapper);
		// Waits until the live log shows the on-air line before reading the broadcast.
		waitUntil(() -> rig.logHas(R.string.recorder_live_on_air));
		// The watch URL is built from the id of the account's first broadcast, which is the one
		// just started.
		watchUrl = "https://www.youtube.com/watch?v=" + rig.youtube.broadcasts(ACCOUNT).get(0).id;
	}
}
