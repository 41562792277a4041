/*
 * Drives Recorder and the recorder service's window as a user would, through a fresh RecorderHost
 * built before each test and closed after it. Clicks go to views inside the service's window and
 * idle the main looper, and popup rows are chosen by their text. The private helpers stand in for
 * the floating menu, the back key, a drag and a two-finger pinch. Assertions read the camera
 * parameters, the stored preferences, the started intents, the toasts and the window's own state.
 */
package com.zalravo.wherelive.recode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalravo.wherelive.R;
import com.zalravo.wherelive.preference.AutoBoyPerferernce;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import net.simonvt.menudrawer.MenuDrawer;

@RunWith(RobolectricTestRunner.class)
public class RecorderTest {

	private RecorderHost host;

	@Before
	public void setUp() throws Exception {
		host = new RecorderHost();
	}

	@After
	public void tearDown() {
		host.close();
	}

	/** Job 9: the preview shows, and each camera option changes the camera. */
	@Test
	public void cameraOptionsChangeTheCamera() {
		// a device where the zoom was found before
		AutoBoyPerferernce.setTestedZoom(host.app, true);
		// Zoom use is turned on as well, so a pinch on the preview must change the camera zoom.
		RecordPreferences.setUseZoom(host.app, true);
		host.openRecorderFromHome();
		assertTrue(host.surface().isPreviewRunning());
		assertEquals(View.VISIBLE, host.view(R.id.control_bar).getVisibility());

		host.click(R.id.layout_change_options);
		assertEquals(View.VISIBLE, host.view(R.id.left_menu_wrapper).getVisibility());
		// On camera 0 the list is off,torch, so one click moves the flash from off to torch.
		host.click(R.id.btn_flash);
		assertEquals("torch", host.camera().getFlashMode());
		host.click(R.id.btn_focus);
		// Popup rows list the camera's own values, here the focus modes the host set up.
		RecorderHost.choose("infinity");
		assertEquals("infinity", host.camera().getFocusMode());
		host.click(R.id.btn_exposure);
		// Exposure "1" lies inside the -2 to 2 range the host set.
		RecorderHost.choose("1");
		assertEquals(1, host.camera().getExposureCompensation());
		host.click(R.id.btn_scene);
		RecorderHost.choose("night");
		assertEquals("night", host.camera().getSceneMode());
		host.click(R.id.btn_effect);
		RecorderHost.choose("mono");
		assertEquals("mono", host.camera().getColorEffect());

		// The fingers spread from 200 to 360 pixels apart, which must raise the zoom above 0.
		pinch(host.view(R.id.preview_overlay));
		assertTrue(host.camera().getZoom() > 0);

		host.click(R.id.btn_grid_line);
		assertEquals(View.VISIBLE, host.view(R.id.grid_lines).getVisibility());

		host.click(R.id.btn_mic);
		SeekBar level = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.seekbar_sound_level);
		// The seek bar's listener is called directly with progress 40 as a user change, and the
		// sound level is saved as 40.
		shadowOf(level).getOnSeekBarChangeListener().onProgressChanged(level, 40, true);
		assertEquals(40, AutoBoyPerferernce.getSoundLevel(host.app));

		host.click(R.id.btn_settings);
		// The first choice opens the recording-time list and the second picks "1 hour", stored as
		// 3600 seconds.
		RecorderHost.choose(host.app.getString(R.string.pref_title_video_recording_time));
		RecorderHost.choose("1 hour");
		assertEquals(3600, RecordPreferences.getRecordInterval(host.app));

		// Switching goes to camera 1, the front one, and the shadow records it as the camera
		// opened last.
		host.click(R.id.btn_change_camera);
		assertEquals(1, host.surface().getCameraId());
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
	}

	/** Job 9: help shows and the back key hides it, the drawer opens the app's screens, the YouTube menu. */
	@Test
	public void helpDrawerAndYoutubeMenu() {
		// a fresh device: the first camera open finds the zoom
		Recorder recorder = host.openRecorderFromHome();
		// No tested-zoom flag was set beforehand, so opening the recorder must have set it.
		assertTrue(AutoBoyPerferernce.isTestedZoom(host.app));
		host.click(R.id.btn_zoom);
		assertEquals(View.VISIBLE, host.view(R.id.layout_help).getVisibility());
		// While help shows, the record button has no click listener, so a tap cannot start
		// recording; the back key brings the listener back.
		assertFalse(host.view(R.id.layout_btn_record_wrapper).hasOnClickListeners());
		pressBack(recorder);
		assertEquals(View.GONE, host.view(R.id.layout_help).getVisibility());
		assertTrue(host.view(R.id.layout_btn_record_wrapper).hasOnClickListeners());

		String[] buttons = {"navi_button_youtube", "navi_button_video", "navi_button_photo", "navi_button_preferences"};
		// Each button, looked up by resource name, must start the screen at the same index, named
		// under com.zalravo.wherelive.
		String[] screens = {"video.LiveListActivity", "video.MyLiveListActivity", "preference.InfoActivity", "preference.SettingActivity"};
		for (int i = 0; i < buttons.length; i++) {
			// Dragging from x 5 to x 400 must leave the drawer open before its button is clicked.
			drag(host.view(R.id.drawer), 5, 400);
			assertEquals(MenuDrawer.STATE_OPEN, ((MenuDrawer) host.view(R.id.drawer)).getDrawerState());
			host.click(host.app.getResources().getIdentifier(buttons[i], "id", host.app.getPackageName()));
			assertEquals("com.zalravo.wherelive." + screens[i],
					shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
			RecorderHost.idle(2000);
		}

		// The YouTube menu's title row opens an edit dialog inside the window, and its positive
		// button saves the typed title.
		host.click(R.id.live_login_view);
		RecorderHost.choose("Broadcast title");
		((TextView) host.window().findViewById(R.id.dialog_edit)).setText("Morning drive");
		host.window().findViewById(R.id.dialog_btn_positive).performClick();
		assertEquals("Morning drive", RecordPreferences.getLiveTitle(host.app));
		host.click(R.id.live_login_view);
		RecorderHost.choose("Privacy");
		RecorderHost.choose("Public");
		assertEquals("public", RecordPreferences.getLivePublicStatus(host.app));
		host.click(R.id.live_login_view);
		// Recommending the app starts a chooser intent.
		RecorderHost.choose("Recommend the app");
		Intent chooser = shadowOf(host.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		host.click(R.id.live_login_view);
		// Log out finishes the recorder and closes the window, so getWindow(0) returns null.
		RecorderHost.choose("Log out");
		assertTrue(recorder.isFinishing());
		assertNull(host.window());
	}

	/** Job 9: record starts the live and its time, stop ends it; away from the Recorder the window floats and its menu works. */
	@Test
	public void recordingAndTheFloatingWindow() {
		host.youtube.enableLive(RecorderHost.ACCOUNT);
		AutoBoyPerferernce.setEnableYoutubeLive(host.app, true);
		RecordPreferences.setLiveResolutionIndex(host.app, 1);
		host.openRecorderFromHome();
		host.click(R.id.layout_btn_record_wrapper);
		assertTrue(host.service.isRecording());
		// 3.1 s of looper time puts the third one-second tick due, so the clock reads 00:03.
		RecorderHost.idle(3100);
		assertEquals("00:03", ((TextView) host.view(R.id.recording_time)).getText().toString());
		assertNotNull(shadowOf(host.service).getLastForegroundNotification());
		RecorderHost.await(() -> host.service.getLastWatchUrl() != null);
		host.click(R.id.live_login_view);
		RecorderHost.choose("Share the live");
		// Sharing starts a chooser, and the wrapped intent's text must end with the same watch
		// URL.
		Intent share = shadowOf(host.app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(host.service.getLastWatchUrl()));
		host.click(R.id.layout_btn_record_wrapper);
		assertFalse(host.service.isRecording());
		host.click(R.id.title);
		assertEquals(View.VISIBLE, host.view(R.id.layout_live_view).getVisibility());
		host.click(R.id.recording_time_rect);

		// Recording is started again and the activity paused, so the window turns into the
		// floating view, narrower than the screen.
		host.click(R.id.layout_btn_record_wrapper);
		host.recorder.pause();
		RecorderHost.idle(0);
		assertEquals(View.VISIBLE, host.view(R.id.layout_floating_view).getVisibility());
		assertTrue(host.window().getLayoutParams().width < host.app.getResources().getDisplayMetrics().widthPixels);
		// Settings chosen from the floating menu only shows the pro-settings message.
		floatingMenu(host, R.string.settings_title);
		assertEquals(host.app.getString(R.string.ywm_message_for_pro_settings), ShadowToast.getTextOfLatestToast());
		// Stop and record from the floating menu switch the service's recording off and back on.
		floatingMenu(host, R.string.stop);
		assertFalse(host.service.isRecording());
		floatingMenu(host, R.string.btn_record);
		assertTrue(host.service.isRecording());
		// Hide shrinks the window to a width of 1 pixel.
		floatingMenu(host, R.string.hide);
		assertEquals(1, host.window().getLayoutParams().width);
		// Exit closes the window and finishes the recorder.
		floatingMenu(host, R.string.text_exit);
		assertNull(host.window());
		assertTrue(host.recorder.get().isFinishing());
	}

	/** With the floating preview turned off, leaving the Recorder while recording hides the window instead. */
	@Test
	public void leavingWithoutTheFloatingPreviewHidesTheWindow() {
		host.youtube.enableLive(RecorderHost.ACCOUNT);
		AutoBoyPerferernce.setEnableYoutubeLive(host.app, true);
		RecordPreferences.setLiveResolutionIndex(host.app, 1);
		// With the floating view off, pausing while recording keeps the recording going but
		// shrinks the window to width 1 and hides the floating layout.
		RecordPreferences.setShowFloatingView(host.app, false);
		host.openRecorderFromHome();
		host.click(R.id.layout_btn_record_wrapper);
		host.recorder.pause();
		RecorderHost.idle(0);
		assertTrue(host.service.isRecording());
		assertEquals(1, host.window().getLayoutParams().width);
		assertEquals(View.GONE, host.view(R.id.layout_floating_view).getVisibility());
	}

	/** The cue sound of a live start gives the system volume back as the user set it. */
	@Test
	public void theCueSoundGivesBackTheSystemVolume() {
		host.youtube.enableLive(RecorderHost.ACCOUNT);
		AutoBoyPerferernce.setEnableYoutubeLive(host.app, true);
		RecordPreferences.setLiveResolutionIndex(host.app, 1);
		AudioManager audio = (AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE);
		// The system stream is set to 2 before the live starts; one second after the start it must
		// read 2 again, so any change made for the cue sound is undone.
		audio.setStreamVolume(AudioManager.STREAM_SYSTEM, 2, 0);
		host.openRecorderFromHome();
		host.click(R.id.layout_btn_record_wrapper);
		assertTrue(host.service.isRecording());
		RecorderHost.idle(1000);
		assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_SYSTEM));
	}

	/** A row of the YouTube menu that the list reuses shows no value of the row it came from. */
	@Test
	public void aReusedMenuRowShowsNoOldValue() {
		host.openRecorderFromHome();
		host.click(R.id.live_login_view);
		ListView list = shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(R.id.list_view);
		// Row 1, privacy, is built fresh and shows its value.
		View privacyRow = list.getAdapter().getView(1, null, list);
		assertEquals(View.VISIBLE, privacyRow.findViewById(R.id.item_value).getVisibility());
		// Row 0 is built by reusing the privacy row, so the adapter must hide the value the old
		// row showed.
		View titleRow = list.getAdapter().getView(0, privacyRow, list);
		assertEquals(View.GONE, titleRow.findViewById(R.id.item_value).getVisibility());
	}

	/** A publish-permission request from the recorder, with Facebook signed in, logs no access token. */
	@Test
	public void thePublishPermissionRequestLogsNoToken() {
		// The test's doc calls this stored token Facebook signed in; every log line written
		// afterwards is scanned for its exact text.
		host.app.getSharedPreferences("simple_facebook_standin", Context.MODE_PRIVATE).edit().putString("token", "fb-token-1").commit();
		host.openRecorderFromHome();
		assertTrue(host.service.requestPublishPermission());
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			assertFalse(item.msg, item.msg.contains("fb-token-1"));
		}
	}

	/**
	 * Opens the floating window's drop-down with layout_floating_hide, clicks the row whose
	 * description matches the string resource, and idles; it fails with AssertionError when no row
	 * matches.
	 */
	private static void floatingMenu(RecorderHost host, int item) {
		host.click(R.id.layout_floating_hide);
		View menu = shadowOf(host.app).getLatestPopupWindow().getContentView();
		String text = host.app.getString(item);
		ViewGroup items = menu.findViewById(R.id.layout_drop_down);
		for (int i = 0; i < items.getChildCount(); i++) {
			TextView description = items.getChildAt(i).findViewById(R.id.description);
			// contentEquals compares the text as a CharSequence, so a styled label still matches.
			if (text.contentEquals(description.getText())) {
				items.getChildAt(i).performClick();
				RecorderHost.idle(0);
				return;
			}
		}
		throw new AssertionError(text + " not in the floating menu");
	}

	private static void pressBack(Recorder recorder) {
		// onKeyDown is called on the activity directly, so only Recorder's own key handling takes
		// part.
		recorder.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		RecorderHost.idle(0);
	}

	/** A finger dragged across the view from x to x2. */
	private static void drag(View view, float x, float x2) {
		// Sends a down at x, five moves 10 ms apart in equal fifths, then an up at x2, all at y
		// 300; for 5 to 400 the moves land at 84, 163, 242, 321 and 400.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 300, 0));
		for (int i = 1; i <= 5; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, MotionEvent.ACTION_MOVE, x + (x2 - x) * i / 5, 300, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, x2, 300, 0));
		RecorderHost.idle(2000);
	}

	private static void pinch(View view) {
		long now = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		props[0].id = 0;
		props[1].id = 1;
		// Each step places the two fingers on y 200, first 200, then 280, then 360 pixels apart.
		float[][] steps = {{100, 300}, {60, 340}, {20, 380}};
		for (int i = 0; i < steps.length; i++) {
			MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
			coords[0].x = steps[i][0];
			coords[0].y = 200;
			coords[1].x = steps[i][1];
			coords[1].y = 200;
			// The first step's action is a pointer-down for pointer index 1, shifted into the
			// action's index bits; later steps move both pointers.
			int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
					: MotionEvent.ACTION_MOVE;
			if (i == 0) {
				// Before that pointer-down, a one-pointer down for the first finger opens the
				// gesture.
				view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
			}
			// Steps are 20 ms apart in event time.
			view.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		}
	}
}
