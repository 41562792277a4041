package com.zalravo.wherelive.video.youtube.streaming;

import static com.zalravo.wherelive.video.youtube.streaming.LiveRig.ACCOUNT;
import static com.zalravo.wherelive.video.youtube.streaming.LiveRig.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.zalravo.wherelive.R;
import com.zalravo.wherelive.preference.AutoBoyPerferernce;
import com.zalravo.wherelive.recode.JSurfaceView;
import com.zalravo.wherelive.recode.RecordPreferences;
import com.zalravo.wherelive.recode.service.RecorderService;
import com.zalravo.wherelive.standin.YouTubeStandIn;
import com.zalravo.wherelive.video.youtube.sign.SignRig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import wei.mark.standout.StandOutWindow;

/** Job 10: live to YouTube from the recorder's record button. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SignRig.ShadowSurfaceViewWithSurface.class)
public class LiveJobTest {

	/**
	 * A new rig is started for each test and stopped after it.
	 */
	private LiveRig rig;

	@Before
	public void setUp() throws Exception {
		rig = new LiveRig().start();
	}

	@After
	public void tearDown() {
		rig.stop();
	}

	@Test
	public void recordGoesLiveAndStopEndsTheBroadcast() throws Exception {
		rig.speedTest.setRateKbps(3000);
		RecordPreferences.setLiveTitle(rig.app, "Morning ride");
		rig.openRecorder().click(R.id.layout_btn_record_wrapper);

		// The loading text changes while the start runs, so every value seen on each poll is kept,
		// and both stages can be checked afterwards.
		final Set<String> loading = new HashSet<>();
		waitUntil(() -> {
			loading.add(rig.text(R.id.text_loading));
			return rig.logHas(R.string.recorder_live_on_air);
		});
		// the upload check measured about 3000 kbps: 480p
		assertEquals(1, rig.speedTest.uploads.size());
		assertTrue(loading.contains(rig.app.getString(R.string.recorder_live_checking_bandwidth)));
		assertTrue(loading.contains(rig.app.getString(R.string.recorder_live_starting)));
		// This is the first broadcast stored for the account; its bound stream is looked up by id.
		YouTubeStandIn.StoredBroadcast broadcast = rig.youtube.broadcasts(ACCOUNT).get(0);
		YouTubeStandIn.StoredStream stream = rig.youtube.stream(broadcast.boundStreamId);
		assertEquals("live", broadcast.lifeCycleStatus);
		assertEquals("480p", stream.format);
		assertTrue(stream.bytesReceived > 0);
		// The broadcast's video title is the preference title followed by " #LiveTruck-App".
		assertEquals("Morning ride #LiveTruck-App", rig.youtube.video(broadcast.id).title);
		assertTrue(rig.logHas(R.string.recorder_live_creating));
		assertTrue(rig.log().contains("https://www.youtube.com/watch?v=" + broadcast.id));
		// The status text must show the resolution and a positive whole rate with no leading zero,
		// as in "480p | 2950 Kbps".
		waitUntil(() -> rig.text(R.id.memory_available_capacity).matches("480p \\| [1-9][0-9]* Kbps"));

		// a photo from the notification's button while live is saved from the stream's last frame
		// (the host encodes no JPEG, so the saved file is only looked for)
		byte[] frame = new byte[640 * 480 * 3 / 2];
		// One nonzero byte keeps the frame from being all zeros.
		frame[0] = 100;
		// The frame is delivered through the camera's preview callback, so it is the last frame
		// the stream saw.
		shadowOf(surfaceView(rig.window()).getCamera()).invokePreviewCallback(frame);
		// The photo toggle intent for window id 0 is delivered to the running service as a start
		// command.
		rig.recorderService.withIntent(StandOutWindow.getTogglePhotoIntent(rig.app, RecorderService.class, 0)).startCommand(0, 2);
		// Formatting the message with an empty argument leaves only its prefix, so the rest of the
		// matching log line is the saved file's path.
		final String saved = rig.app.getString(R.string.message_snapshot_saved, "");
		waitUntil(() -> rig.log().stream().anyMatch(line -> line.startsWith(saved)));
		String photo = rig.log().stream().filter(line -> line.startsWith(saved)).findFirst().get();
		assertTrue(new File(photo.substring(saved.length())).exists());

		// Pressing record again while live stops the stream and completes the broadcast.
		rig.click(R.id.layout_btn_record_wrapper);
		waitUntil(() -> rig.logHas(R.string.recorder_live_closed));
		assertEquals("complete", broadcast.lifeCycleStatus);
		assertTrue(rig.youtube.video(broadcast.id).tags.contains("LiveTruck-App"));
	}

	@Test
	public void failuresShowTheCodesOwnMessages() throws Exception {
		RecordPreferences.setLiveResolutionIndex(rig.app, 1);
		rig.openRecorder();

		// the channel turned live streaming off: the app learns it and stops asking
		rig.youtube.channel(ACCOUNT).liveEnabled = false;
		rig.click(R.id.layout_btn_record_wrapper);
		waitUntil(() -> rig.logHas(R.string.live_msg_create_failed));
		assertFalse(AutoBoyPerferernce.isEnableYoutubeLive(rig.app));

		// YouTube cannot be reached
		rig.youtube.channel(ACCOUNT).liveEnabled = true;
		// Both settings are restored, so the next failure comes only from the stopped server.
		AutoBoyPerferernce.setEnableYoutubeLive(rig.app, true);
		rig.youtube.stop();
		// The earlier failures are counted first, so the wait needs a new line rather than the one
		// left from the first case.
		final int failures = count(rig.log(), rig.app.getString(R.string.live_msg_create_failed));
		rig.click(R.id.layout_btn_record_wrapper);
		waitUntil(() -> count(rig.log(), rig.app.getString(R.string.live_msg_create_failed)) > failures);
		assertEquals(rig.app.getString(R.string.live_event_create_failed), ShadowToast.getTextOfLatestToast());
	}

	/** An error page that is not JSON: a failed create is reported, a failed start is tried again. */
	@Test
	public void errorPagesThatAreNotJsonFailTheCreateAndRetryTheStart() throws Exception {
		RecordPreferences.setLiveResolutionIndex(rig.app, 1);
		rig.openRecorder();
		// The broadcasts endpoint answers 502 with a plain-text body instead of JSON.
		rig.youtube.answer("liveBroadcasts", 502, "Bad Gateway");
		rig.click(R.id.layout_btn_record_wrapper);
		waitUntil(() -> rig.logHas(R.string.live_msg_create_failed));
		assertEquals(rig.app.getString(R.string.live_event_create_failed), ShadowToast.getTextOfLatestToast());

		// After status 0 with no body, creation is expected to succeed, while the transition call
		// now gets a 503 text page.
		rig.youtube.answer("liveBroadcasts", 0, null);
		rig.youtube.answer("liveBroadcasts/transition", 503, "Service Unavailable");
		rig.click(R.id.layout_btn_record_wrapper);
		// Once a transition request has arrived, its error answer is removed, so only a repeated
		// try can reach on air.
		waitUntil(() -> !rig.youtube.received("liveBroadcasts/transition").isEmpty());
		rig.youtube.answer("liveBroadcasts/transition", 0, null);
		waitUntil(() -> rig.logHas(R.string.recorder_live_on_air));
	}

	/** Starting again while the first broadcast is being created, then while it is live. */
	@Test
	public void aSecondStartGoesLiveWithANewBroadcast() throws Exception {
		RecordPreferences.setLiveResolutionIndex(rig.app, 1);
		rig.openRecorder().click(R.id.layout_btn_record_wrapper);
		JSurfaceView view = surfaceView(rig.window());
		LiveStreaming live = view.getLiveStreaming();
		// The first press leaves the stream preparing, and startLive still accepts a call made in
		// that state.
		assertEquals(LiveStreaming.LIVE_PREPARING, live.getLiveStatus());
		assertTrue(live.startLive(view.getCamera(), view, view.getCamera().getParameters()));
		waitUntil(() -> rig.logHas(R.string.recorder_live_on_air));

		YouTubeStandIn.StoredBroadcast first = onAir();
		// Starting while live must complete the first broadcast and put a new one on air.
		assertTrue(live.startLive(view.getCamera(), view, view.getCamera().getParameters()));
		waitUntil(() -> "complete".equals(first.lifeCycleStatus) && onAir() != null);
	}

	/**
	 * Returns the first broadcast in the live state, or null when none is live.
	 */
	private YouTubeStandIn.StoredBroadcast onAir() {
		return rig.youtube.broadcasts(ACCOUNT).stream().filter(b -> "live".equals(b.lifeCycleStatus)).findFirst().orElse(null);
	}

	@Test
	public void aLiveStoppedForTheNetworkStartsAgainWhenItComesBack() throws Exception {
		RecordPreferences.setLiveResolutionIndex(rig.app, 1);
		RecordPreferences.setRecordInterval(rig.app, 1);
		rig.openRecorder();
		ConnectivityManager connectivity = (ConnectivityManager) rig.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network, the first try fails with the unavailable message.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		rig.click(R.id.layout_btn_record_wrapper);
		final String unavailable = rig.app.getString(R.string.ywm_error_message_for_network_is_unavailable);
		waitUntil(() -> rig.log().contains(unavailable));
		// Three seconds of looper time pass while offline, so any timed retry would run and log
		// again before the network returns.
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);

		shadowOf(connectivity).setActiveNetworkInfo(network);
		// The connectivity broadcast tells the app's receiver that the network is back.
		rig.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitUntil(() -> rig.logHas(R.string.recorder_live_on_air));
		// one failed try: the next one waited for the network
		assertEquals(1, count(rig.log(), unavailable));
	}

	/**
	 * Counts only lines equal to the whole text.
	 */
	private static int count(java.util.List<String> lines, String line) {
		return java.util.Collections.frequency(lines, line);
	}

	/**
	 * Searches depth-first for the first JSurfaceView and returns null when the tree has none.
	 */
	private static JSurfaceView surfaceView(View view) {
		if (view instanceof JSurfaceView) {
			return (JSurfaceView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				JSurfaceView found = surfaceView(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
