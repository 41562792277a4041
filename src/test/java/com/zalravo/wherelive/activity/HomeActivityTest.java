/*
 * Tests the home screen using the signIn, youtube server object, TAG, await, titles and find
 * helpers from VideoListSupport. The first test seeds two tagged public videos from another
 * account and one unlisted video of the signed-in account. It then checks the live list, the
 * search dialog's query, the second pager page and the recorder and settings menu items in turn.
 * The second test checks that a launch with forceStartRecording passes that flag on to the
 * recorder.
 */
package com.zalravo.wherelive.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;

import com.zalravo.wherelive.R;
import com.zalravo.wherelive.preference.AutoBoyPerferernce;
import com.zalravo.wherelive.video.LiveListFragment;
import com.zalravo.wherelive.video.MyLiveListFragment;
import com.zalravo.wherelive.video.VideoListSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** Job 5: the home screen with both lists, its links and its launch actions. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends VideoListSupport {

	@Test
	public void homeShowsBothListsAndLeadsToRecorderAndSettings() throws Exception {
		signIn("me@example.com");
		// Two public videos carrying TAG from another account are what the live list shows before
		// any search.
		youtube.addVideo("maker@example.com", "Harbour", "public", TAG);
		youtube.addVideo("maker@example.com", "Market", "public", TAG);
		// An unlisted video of the signed-in account, expected only on the second page's own list.
		youtube.addVideo("me@example.com", "Mine", "unlisted");
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The lists load in the background, so await polls until both tagged titles appear.
		await(() -> titles(list(activity, LiveListFragment.class)).size() == 2);

		// A bare MenuBuilder stands in for the options panel, so the menu can be inflated and
		// items selected without an action bar.
		MenuBuilder menu = new MenuBuilder(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.menu_search));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		find(dialog.getWindow().getDecorView(), EditText.class).setText("harbour");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> titles(list(activity, LiveListFragment.class)).equals(Arrays.asList("Harbour")));
		// Index 1 skips the search made while the list first loaded; the typed text is sent
		// followed by a comma and the tag.
		assertEquals("harbour,LiveTruck-App", youtube.received("search").get(1).query.get("q"));

		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
		// Page 1 holds MyLiveListFragment, which must list only the account's own video.
		await(() -> titles(list(activity, MyLiveListFragment.class)).equals(Arrays.asList("Mine")));

		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.menu_recorder));
		// Compared by class name string, so the test needs no reference to the recorder and
		// settings classes.
		assertEquals("com.zalravo.wherelive.recode.Recorder", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.menu_settings));
		assertEquals("com.zalravo.wherelive.preference.SettingActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void launchWhileRecordingGoesOnToTheRecorder() {
		signIn("me@example.com");
		// The extra must reach the recorder intent unchanged.
		Intent launch = new Intent().putExtra("forceStartRecording", true);
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
		Intent recorder = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.zalravo.wherelive.recode.Recorder", recorder.getComponent().getClassName());
		assertTrue(recorder.getBooleanExtra("forceStartRecording", false));
	}

	/**
	 * Returns the root view of the first attached fragment of the given type, or fails the test if
	 * none is attached.
	 */
	private static View list(HomeActivity activity, Class<? extends Fragment> type) {
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(fragment)) {
				return fragment.getView();
			}
		}
		throw new AssertionError(type + " not shown");
	}
}
