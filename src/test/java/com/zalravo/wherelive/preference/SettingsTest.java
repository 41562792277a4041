package com.zalravo.wherelive.preference;

import static com.zalravo.wherelive.preference.Screens.idle;
import static com.zalravo.wherelive.preference.Screens.pick;
import static com.zalravo.wherelive.preference.Screens.summary;
import static com.zalravo.wherelive.preference.Screens.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.EditTextPreference;

import com.zalravo.wherelive.R;
import com.zalravo.wherelive.activity.HomeActivity;
import com.zalravo.wherelive.common.Common;
import com.zalravo.wherelive.recode.RecordPreferences;
import com.zalravo.wherelive.sns.SNSSettingActivity;
import com.zalravo.wherelive.standin.BackendStandIn;
import com.zalravo.wherelive.standin.YouTubeStandIn;
import com.zalravo.wherelive.video.CreateLiveChannelActivity;
import com.zalravo.wherelive.video.youtube.sign.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private static final String ACCOUNT = "viewer@example.com";

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void signedIn() {
		shadowOf(AccountManager.get(app)).addAccount(new Account(ACCOUNT, "com.google"));
		AutoBoyPerferernce.setAccountName(app, ACCOUNT);
	}

	/**
	 * Preference keys are string resources, so rows are found by the text of the id.
	 */
	private String key(int id) {
		return app.getString(id);
	}

	@Test
	public void menuOpensEveryScreen() {
		// The action string must resolve through the manifest to SettingActivity itself.
		assertEquals(SettingActivity.class.getName(), app.getPackageManager()
				.resolveActivity(new Intent("com.zalravo.wherelive.preference.SettingActivity"), 0).activityInfo.name);
		SettingActivity menu = Robolectric.setupActivity(SettingActivity.class);
		// Each row pairs a menu row's key id with the screen that row must start.
		Object[][] rows = {{R.string.preference_main_account, AccountSettingActivity.class},
				{R.string.preference_main_live, LiveSettingActivity.class},
				{R.string.preference_main_screen, ScreenSettingActivity.class},
				{R.string.preference_main_more, MoreSettingActivity.class},
				{R.string.preference_main_sns, SNSSettingActivity.class}};
		for (Object[] row : rows) {
			tapRow(menu, key((Integer) row[0]));
			// Taking the next started intent removes it, so each row checks only the intent its
			// own tap produced.
			Intent next = shadowOf(menu).getNextStartedActivity();
			assertEquals(((Class<?>) row[1]).getName(), next.getComponent().getClassName());
			Activity screen = Robolectric.buildActivity(((Class<? extends Activity>) row[1]), next).setup().get();
			// A screen that does not finish at once has accepted the signed-in state set up before
			// the test.
			assertFalse(screen.isFinishing());
		}
	}

	@Test
	public void screensShowStoredValuesAndStoreWhatRecorderAndLiveRead() {
		// Stored state is set before the screen opens: privacy index 0 must read "Public" and
		// interval index 3 must read "1 hour".
		AutoBoyPerferernce.setEnableYoutubeLive(app, true);
		AutoBoyPerferernce.setYoutubeChannelLinked(app, true);
		AutoBoyPerferernce.setYoutubeChannelName(app, "viewer");
		RecordPreferences.setLivePublicIndex(app, 0);
		RecordPreferences.setRecordInterval(app, 3);

		LiveSettingActivity live = Robolectric.setupActivity(LiveSettingActivity.class);
		assertEquals("Connected", summary(live, key(R.string.preference_youtube_is_use_live_event)));
		assertEquals("viewer", summary(live, key(R.string.preference_youtube_channel_id)));
		assertEquals("Public", summary(live, key(R.string.preference_youtube_live_is_public)));
		// Quality and resolution are never set here, so these are their defaults.
		assertEquals("Auto", summary(live, key(R.string.preference_live_quality)));
		assertEquals("360p", summary(live, key(R.string.preference_live_resolustion)));
		assertEquals("1 hour", summary(live, key(R.string.preference_recordinterval)));
		// No title is stored, so RecordPreferences yields the device-based default, and the
		// summary shows the same text.
		String defaultTitle = Common.getYoutubeTitle(app.getString(R.string.title_live_streaming));
		assertEquals(defaultTitle, RecordPreferences.getLiveTitle(app));
		assertEquals(defaultTitle, summary(live, key(R.string.preference_youtube_live_title)));

		// Picking index 1 stores "unlisted" and refreshes the summary to "Unlisted", so the change
		// listener both writes the value and redraws the row.
		pick(live, key(R.string.preference_youtube_live_is_public), 1);
		assertEquals("unlisted", RecordPreferences.getLivePublicStatus(app));
		assertEquals("Unlisted", summary(live, key(R.string.preference_youtube_live_is_public)));
		pick(live, key(R.string.preference_live_quality), 1);
		assertEquals(1, RecordPreferences.getLiveResolution(app));
		assertEquals("Manual", summary(live, key(R.string.preference_live_quality)));
		pick(live, key(R.string.preference_live_resolustion), 1);
		assertEquals("720p", RecordPreferences.getResolutionValue(app));
		// Interval index 2 stores 30 × 60 = 1800 seconds, shown as "30 minutes".
		pick(live, key(R.string.preference_recordinterval), 2);
		assertEquals(30 * 60, RecordPreferences.getRecordInterval(app));
		assertEquals("30 minutes", summary(live, key(R.string.preference_recordinterval)));
		tapRow(live, key(R.string.preference_youtube_live_title));
		EditTextPreference title = (EditTextPreference) live.findPreference(key(R.string.preference_youtube_live_title));
		// Text is typed into the preference's own EditText, and the positive button of the open
		// dialog then commits it.
		title.getEditText().setText("Road trip");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Road trip", RecordPreferences.getLiveTitle(app));
		assertEquals("Road trip", summary(live, key(R.string.preference_youtube_live_title)));

		ScreenSettingActivity screen = Robolectric.setupActivity(ScreenSettingActivity.class);
		String[] modes = app.getResources().getStringArray(R.array.select_screen_orientation_background_mode);
		// Nothing is stored for this screen, so the first entry of the resource array is expected.
		assertEquals(modes[0], summary(screen, key(R.string.preference_screen_orientation_background_mode)));
		pick(screen, key(R.string.preference_screen_orientation_background_mode), 2);
		assertEquals(2, RecordPreferences.getScreenOrientationInBackgroundMode(app));
		assertEquals(modes[2], summary(screen, key(R.string.preference_screen_orientation_background_mode)));
		tapRow(screen, key(R.string.preference_fullscreen));
		assertTrue(RecordPreferences.isFullScreen(app));
		// The fullscreen toggle broadcasts ACTION_FULLSCREEN_CHANGED, the first broadcast recorded
		// in this test, hence index 0.
		assertEquals("ACTION_FULLSCREEN_CHANGED", shadowOf(app).getBroadcastIntents().get(0).getAction());

		MoreSettingActivity more = Robolectric.setupActivity(MoreSettingActivity.class);
		// Power mode is on by default, so one tap turns it off.
		assertTrue(RecordPreferences.isPowerMode(app));
		tapRow(more, key(R.string.preference_powermode));
		assertFalse(RecordPreferences.isPowerMode(app));
		// Index 8 of the time-type list selects the pattern dd/MM/yyyy HH:mm:ss.
		pick(more, key(R.string.preference_timetype), 8);
		assertEquals("dd/MM/yyyy HH:mm:ss", Common.getDateTypeStr(app));
	}

	@Test
	public void liveSettingsRecheckAccountAndChannelOnYouTube() throws Exception {
		YouTubeStandIn youtube = new YouTubeStandIn().start();
		BackendStandIn backend = new BackendStandIn().start();
		// Running AsyncTasks on the calling thread makes the recheck finish inside each click and
		// lifecycle call, with no polling.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		try {
			ActivityController<LiveSettingActivity> controller = Robolectric.buildActivity(LiveSettingActivity.class).setup();
			LiveSettingActivity live = controller.get();
			String event = key(R.string.preference_youtube_is_use_live_event);
			// No live is enabled yet, so the event row reads Disconnected.
			assertEquals("Disconnected", summary(live, event));

			// The row opens a confirm dialog, and its positive button starts
			// CreateLiveChannelActivity.
			tapRow(live, event);
			((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			Intent enable = shadowOf(live).getNextStartedActivity();
			assertEquals(CreateLiveChannelActivity.class.getName(), enable.getComponent().getClassName());

			youtube.enableLive(ACCOUNT);
			// The screen is paused while the result is delivered and resumed after, as when
			// returning from another activity; RESULT_OK shows the success toast.
			controller.pause();
			shadowOf(live).receiveResult(enable, Activity.RESULT_OK, null);
			assertEquals(app.getString(R.string.message_create_live_success), ShadowToast.getTextOfLatestToast());
			controller.resume();
			idle();

			// By now the channels endpoint was queried, one log reached the backend, and the
			// channel's id and title were stored and shown.
			assertFalse(youtube.received("channels").isEmpty());
			assertEquals(1, backend.youtubeLogs.size());
			assertTrue(AutoBoyPerferernce.isEnableYoutubeLive(app));
			assertEquals(youtube.channel(ACCOUNT).id, AutoBoyPerferernce.getYoutubeChannelId(app));
			assertEquals("Connected", summary(live, event));
			assertEquals(youtube.channel(ACCOUNT).title, summary(live, key(R.string.preference_youtube_channel_id)));
			// The last broadcast, not the first, must be ACTION_ACCOUNT_CHANGED.
			assertEquals("ACTION_ACCOUNT_CHANGED",
					shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
		} finally {
			youtube.stop();
			backend.stop();
		}
	}

	@Test
	public void accountScreenShowsTheAccountAndLogsOutThroughHome() {
		AccountSettingActivity account = Robolectric.setupActivity(AccountSettingActivity.class);
		assertEquals(ACCOUNT, summary(account, key(R.string.preference_account)));
		// Logout asks for confirmation; accepting it starts HomeActivity with ACTION_LOGOUT and
		// finishes the account screen.
		tapRow(account, key(R.string.preference_logout));
		((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent home = shadowOf(account).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("ACTION_LOGOUT", home.getAction());
		assertTrue(account.isFinishing());
	}

	@Test
	public void withoutAnAccountTheSettingsSendToSignIn() {
		// A null account name makes the menu finish at once and start LoginActivity instead.
		AutoBoyPerferernce.setAccountName(app, null);
		SettingActivity menu = Robolectric.setupActivity(SettingActivity.class);
		assertTrue(menu.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}
}
