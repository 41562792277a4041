/*
 * Drives LiveListActivity against the YouTube and backend objects from VideoListSupport. It covers
 * which videos appear, the order menu, rating, watching, sharing, pull to refresh, the channel
 * blacklist, paging, and orders chosen while a load runs. Only videos added with TAG are expected
 * in the list. Loads run in the background, so each check waits with await until the rendered
 * titles or the recorded search requests match. A menu order is chosen by letting the activity
 * fill a MenuBuilder, then selecting an item by id.
 */
package com.zalravo.wherelive.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import android.support.v7.view.menu.MenuBuilder;

import com.google.android.gms.ads.AdView;
import com.zalravo.wherelive.R;
import com.zalravo.wherelive.standin.YouTubeStandIn.StoredVideo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Instant;
import java.util.Arrays;

/** Job 6: the live list on the YouTube and backend stand-ins, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class LiveListActivityTest extends VideoListSupport {

	@Test
	public void liveListShowsAppVideosOrdersRatesWatchesSharesAndReloads() throws Exception {
		signIn("viewer@example.com");
		// Market is 60 s older than Harbour but has 50 views, so newest-first puts Harbour first
		// and most-viewed puts Market first.
		StoredVideo harbour = youtube.addVideo("maker@example.com", "Harbour at dawn", "public", TAG);
		StoredVideo market = youtube.addVideo("maker@example.com", "Market day", "public", TAG, "food");
		market.viewCount = 50;
		market.publishedAt = harbour.publishedAt.minusSeconds(60);
		// Added without TAG, so it must not appear.
		youtube.addVideo("maker@example.com", "Not from the app", "public");
		LiveListActivity activity = Robolectric.buildActivity(LiveListActivity.class).setup().get();
		final View root = activity.findViewById(android.R.id.content);
		await(() -> titles(root).size() > 0);
		assertEquals(Arrays.asList("Harbour at dawn", "Market day"), titles(root));
		// The ad view's first child is a TextView reading "Advertisement".
		assertEquals("Advertisement", ((TextView) find(root, AdView.class).getChildAt(0)).getText().toString());

		// order: most viewed
		MenuBuilder menu = new MenuBuilder(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		// Item 1004 is the most-viewed order, as the order=viewCount query it sends shows.
		MenuItem mostViewed = menu.findItem(1004);
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, mostViewed);
		// Two searches: the first load and the reload for the new order.
		await(() -> youtube.received("search").size() == 2 && titles(root).size() == 2);
		assertEquals("viewCount", youtube.received("search").get(1).query.get("order"));
		assertEquals(Arrays.asList("Market day", "Harbour at dawn"), titles(root));

		// like, then dislike the first row
		row(root, 0).findViewById(R.id.btn_rating_like).performClick();
		// Ratings are stored per user and video; after reordering, the first row is Market.
		await(() -> "like".equals(youtube.rating("viewer@example.com", market.id)));
		await(() -> "Liked".equals(ShadowToast.getTextOfLatestToast()));
		row(root, 0).findViewById(R.id.btn_rating_dislike).performClick();
		await(() -> "dislike".equals(youtube.rating("viewer@example.com", market.id)));

		// watch
		row(root, 0).findViewById(R.id.parent_wrapper).performClick();
		Intent watch = shadowOf(activity).getNextStartedActivity();
		// Watching opens a vnd.youtube: URI with the video id.
		assertEquals("vnd.youtube:" + market.id, watch.getDataString());

		// share
		row(root, 0).findViewById(R.id.btn_more).performClick();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		ListView items = (ListView) popup.getContentView();
		// Position 1 in the row's popup list starts sharing through a chooser.
		items.performItemClick(null, 1, 0);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://www.youtube.com/watch?v=" + market.id));

		// pull down to reload, at the top of the list
		row(root, -1);
		View swipe = root.findViewById(R.id.swiperefresh);
		long t = SystemClock.uptimeMillis();
		// The drag starts at y=100 and moves to 900 in 20 px steps, 40 move events, then lifts.
		// That is far enough to trigger a refresh.
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int y = 120; y <= 900; y += 20) {
			swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 900, 0));
		// the host's frames: the spinner's settling animation runs to its end
		ViewGroup swipeLayout = (ViewGroup) swipe;
		for (int i = 0; i < swipeLayout.getChildCount(); i++) {
			if (swipeLayout.getChildAt(i).getAnimation() != null) {
				// onAnimationEnd is protected on View, so reflection and setAccessible are needed.
				// Calling it ends the settling animation that leads to the refresh.
				Method end = View.class.getDeclaredMethod("onAnimationEnd");
				end.setAccessible(true);
				end.invoke(swipeLayout.getChildAt(i));
			}
		}
		// A third search shows the pull started a reload.
		await(() -> youtube.received("search").size() == 3);
	}

	@Test
	public void blackListedChannelsAreLeftOutButNeverTheUsersOwn() throws Exception {
		signIn("viewer@example.com");
		youtube.addVideo("viewer@example.com", "My own", "public", TAG);
		youtube.addVideo("spam@example.com", "Spam", "public", TAG);
		// A publish date at the epoch sorts Fine after My own.
		youtube.addVideo("maker@example.com", "Fine", "public", TAG).publishedAt = Instant.EPOCH;
		backend.blackList.add(youtube.channel("spam@example.com").id);
		// The user's own channel is blacklisted too, yet My own must still appear.
		backend.blackList.add(youtube.channel("viewer@example.com").id);
		View root = Robolectric.buildActivity(LiveListActivity.class).setup().get().findViewById(android.R.id.content);
		await(() -> titles(root).size() > 0);
		assertEquals(Arrays.asList("My own", "Fine"), titles(root));
	}

	@Test
	public void adminLongPressBlackListsTheChannelOfThatRow() throws Exception {
		// Signed in with the admin address, so a long press offers blacklisting.
		signIn("admin@mail.example");
		youtube.addVideo("first@example.com", "First", "public", TAG);
		youtube.addVideo("second@example.com", "Second", "public", TAG).publishedAt = Instant.EPOCH;
		View root = Robolectric.buildActivity(LiveListActivity.class).setup().get().findViewById(android.R.id.content);
		await(() -> titles(root).size() == 2);
		row(root, 1).findViewById(R.id.parent_wrapper).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		await(() -> backend.blackList.size() == 1);
		assertEquals(youtube.channel("second@example.com").id, backend.blackList.get(0));
	}

	@Test
	@Config(qualifiers = "w360dp-h6000dp")
	public void nextPageLoadsWhenTheLastRowShows() throws Exception {
		signIn("viewer@example.com");
		for (int i = 0; i < 15; i++) {
			// Video i is published 100 - i seconds after the epoch, so Video 0 is newest and Video
			// 14 oldest, and titles run 0 to 14.
			youtube.addVideo("maker@example.com", "Video " + i, "public", TAG).publishedAt = Instant.EPOCH.plusSeconds(100 - i);
		}
		// the whole first page fits on this screen, so its last row shows at once
		LiveListActivity activity = Robolectric.buildActivity(LiveListActivity.class).setup().get();
		View root = activity.findViewById(android.R.id.content);
		await(() -> titles(root).size() == 15);
		assertEquals("Video 14", titles(root).get(14));
		// Two searches: the first page, then the next page requested because the last row was
		// already shown.
		assertEquals(2, youtube.received("search").size());

		// choosing the order again reloads: the new first page ends where the old one did, and still pages
		chooseOrder(activity, 1000);
		// The reload adds two more searches, the new first page and its next page, and still shows
		// 15 rows.
		await(() -> youtube.received("search").size() == 4 && titles(root).size() == 15);
	}

	@Test
	public void anOrderChosenWhileTheListLoadsShowsOnlyItsOwnList() throws Exception {
		signIn("viewer@example.com");
		youtube.addVideo("maker@example.com", "Newest", "public", TAG);
		youtube.addVideo("maker@example.com", "Most viewed", "public", TAG).viewCount = 50;
		LiveListActivity activity = Robolectric.buildActivity(LiveListActivity.class).setup().get();
		View root = activity.findViewById(android.R.id.content);
		await(() -> titles(root).size() == 2);
		chooseOrder(activity, 1000);
		// Chosen right after 1000, while that order's load may still be running.
		chooseOrder(activity, 1004);
		// the first choice's load may be stopped before it asks; the last search asked is the second choice
		await(() -> "viewCount".equals(youtube.received("search").get(youtube.received("search").size() - 1).query.get("order"))
				&& titles(root).size() >= 2);
		// Waiting 500 ms gives any late result of the first choice time to arrive. await(() ->
		// true) then runs it, so a stray list would show before the final check.
		Thread.sleep(500);
		await(() -> true);
		assertEquals(Arrays.asList("Most viewed", "Newest"), titles(root));
	}

	private static void chooseOrder(LiveListActivity activity, int itemId) {
		// The activity fills a fresh MenuBuilder, then the item with the given id is selected as
		// if picked from the options menu.
		MenuBuilder menu = new MenuBuilder(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(itemId));
	}
}
