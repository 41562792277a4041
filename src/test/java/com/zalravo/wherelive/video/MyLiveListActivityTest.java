package com.zalravo.wherelive.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalravo.wherelive.R;
import com.zalravo.wherelive.preference.AutoBoyPerferernce;
import com.zalravo.wherelive.standin.YouTubeStandIn.StoredVideo;
import com.zalravo.wherelive.video.youtube.YoutubeAccount;
import com.zalravo.wherelive.video.youtube.sign.CheckAuthActivity;
import com.zalravo.wherelive.video.youtube.sign.SignRig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Instant;
import java.util.Arrays;

/** Job 7: the user's own uploads on the YouTube stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MyLiveListActivityTest extends VideoListSupport {

	@Test
	public void myVideosListsUploadsChangesPrivacyGatesPlayAndDeletes() throws Exception {
		signIn("me@example.com");
		// Trip and Recording carry TAG, Old is added without it, and the last video belongs to
		// another account.
		StoredVideo trip = youtube.addVideo("me@example.com", "Trip", "public", TAG);
		StoredVideo recording = youtube.addVideo("me@example.com", "Recording", "private", TAG);
		// Recording becomes a finished upload that is private, which is the case the row tap gates
		// below.
		recording.uploadStatus = "uploaded";
		recording.publishedAt = Instant.EPOCH;
		StoredVideo old = youtube.addVideo("me@example.com", "Old", "unlisted");
		old.publishedAt = Instant.EPOCH.minusSeconds(1);
		youtube.addVideo("someone@example.com", "Not mine", "public", TAG);
		MyLiveListActivity activity = Robolectric.buildActivity(MyLiveListActivity.class).setup().get();
		View root = activity.findViewById(android.R.id.content);
		await(() -> titles(root).size() > 0);
		// Old is listed although it has no tag, while the other account's video is not. Recording,
		// published at the epoch, comes before Old, published one second earlier.
		assertEquals(Arrays.asList("Trip", "Recording", "Old"), titles(root));

		// privacy: Trip goes private
		row(root, 0).findViewById(R.id.btn_more).performClick();
		// The first click picks the privacy entry, and the second popupList() call then reads the
		// newer popup window that click opened.
		popupList().performItemClick(null, 0, 0);
		popupList().performItemClick(null, 2, 0); // below the submenu's title row
		await(() -> "private".equals(trip.privacyStatus));
		await(() -> app.getString(R.string.message_set_private_success).equals(ShadowToast.getTextOfLatestToast()));

		// an app recording that is not public asks for the pro version
		row(root, 1).findViewById(R.id.parent_wrapper).performClick();
		AlertDialog pro = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.free_app_title), ((TextView) pro.findViewById(R.id.alertTitle)).getText().toString());
		pro.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dialog button's work reaches the main looper, so without this idle no started
		// activity would be recorded yet.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=com.wherelive.pro", shadowOf(activity).getNextStartedActivity().getDataString());
		// a plain upload plays
		row(root, 2).findViewById(R.id.parent_wrapper).performClick();
		// The link resolves because VideoListSupport registers an activity for the vnd.youtube
		// scheme.
		assertEquals("vnd.youtube:" + old.id, shadowOf(activity).getNextStartedActivity().getDataString());

		// delete Old
		row(root, 2).findViewById(R.id.btn_more).performClick();
		popupList().performItemClick(null, 2, 0);
		await(() -> titles(root).size() == 2);
		assertNull(youtube.video(old.id));
	}

	@Test
	public void emptyListOffersReloadAndSignedOutListOffersSignIn() throws Exception {
		signIn("me@example.com");
		MyLiveListActivity activity = Robolectric.buildActivity(MyLiveListActivity.class).setup().get();
		View empty = activity.findViewById(R.id.empty_view);
		// With no videos for the account, the empty view turns visible only after the load
		// finishes, so the test waits for it.
		await(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals(app.getString(R.string.no_videos), ((TextView) empty.findViewById(R.id.text_empty)).getText().toString());
		Button button = (Button) empty.findViewById(R.id.btn_reload);
		assertEquals(app.getString(R.string.text_reload), button.getText().toString());
		// The video is added after the first load, so it can appear only through the reload click.
		youtube.addVideo("me@example.com", "New", "public");
		button.performClick();
		await(() -> titles(activity.findViewById(android.R.id.content)).size() == 1);

		AutoBoyPerferernce.logout(app);
		MyLiveListActivity signedOut = Robolectric.buildActivity(MyLiveListActivity.class).setup().get();
		// Signed out, the same reload button carries the sign-in text and starts the auth check
		// for a result.
		Button signIn = (Button) signedOut.findViewById(R.id.btn_reload);
		assertEquals(app.getString(R.string.text_ifneed_login), signIn.getText().toString());
		signIn.performClick();
		Intent auth = shadowOf(signedOut).getNextStartedActivityForResult().intent;
		assertEquals("com.zalravo.wherelive.video.youtube.sign.CheckAuthActivity", auth.getComponent().getClassName());

		// the auth check signs in with the account picked in its chooser; the list shows its videos
		CheckAuthActivity check = Robolectric.buildActivity(CheckAuthActivity.class, auth).setup().get();
		IntentForResult chooser = shadowOf(check).getNextStartedActivityForResult();
		// The auth check may start other activities first, so started requests are skipped until
		// the account picker's request code appears.
		while (chooser.requestCode != YoutubeAccount.REQUEST_ACCOUNT_PICKER) {
			chooser = shadowOf(check).getNextStartedActivityForResult();
		}
		shadowOf(check).receiveResult(chooser.intent, Activity.RESULT_OK, SignRig.chosenAccount("me@example.com"));
		await(check::isFinishing);
		// The check's result code and intent are handed to the list activity as the answer to its
		// own request, after which the list is loaded again.
		shadowOf(signedOut).receiveResult(auth, shadowOf(check).getResultCode(), shadowOf(check).getResultIntent());
		await(() -> titles(signedOut.findViewById(android.R.id.content)).equals(Arrays.asList("New")));
	}

	@Test
	public void anAccountWithoutAChannelGetsTheEmptyList() throws Exception {
		signIn("new@example.com");
		// A channels answer with an empty items list describes an account that owns no channel,
		// and it must still end on the empty view.
		youtube.answer("channels", 200, "{\"kind\":\"youtube#channelListResponse\",\"items\":[]}");
		MyLiveListActivity activity = Robolectric.buildActivity(MyLiveListActivity.class).setup().get();
		View empty = activity.findViewById(R.id.empty_view);
		await(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals(app.getString(R.string.no_videos), ((TextView) empty.findViewById(R.id.text_empty)).getText().toString());
	}

	/**
	 * The menus here are popup windows whose content is a ListView, so items are clicked through
	 * the latest one.
	 */
	private ListView popupList() {
		return (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
	}
}
