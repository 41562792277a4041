/*
 * Drives the home-screen widget under Robolectric by creating a widget, tapping its views, and
 * checking both the rendered layout and the recorder service. Robolectric only queues service
 * starts, so widget() pops every queued intent, runs each AutoboyWidgetService one by hand, and
 * then reads the view the manager holds for widgetId. tap() clears the queue first, so the intent
 * it returns is the one its click produced. That intent reaches the recorder only when the test
 * passes it to onStartCommand itself.
 */
package com.zalravo.wherelive.recode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zalravo.wherelive.R;
import com.zalravo.wherelive.preference.AutoBoyPerferernce;
import com.zalravo.wherelive.recode.widget.AutoboyWidgetProvider;
import com.zalravo.wherelive.recode.widget.AutoboyWidgetService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 15: the home-screen widget shows idle or recording, and its buttons work. */
@RunWith(RobolectricTestRunner.class)
public class RecorderWidgetTest {

	private RecorderHost host;
	/**
	 * Set by the test when it creates the widget; widget() reads the view for this id, so it must
	 * be assigned before the first widget() call.
	 */
	private int widgetId;

	@Before
	public void setUp() throws Exception {
		host = new RecorderHost();
		// Before each test, live is enabled for the account and in preferences, and resolution
		// index 1 is stored. The record tap below reaches recording from this state.
		host.youtube.enableLive(RecorderHost.ACCOUNT);
		AutoBoyPerferernce.setEnableYoutubeLive(host.app, true);
		RecordPreferences.setLiveResolutionIndex(host.app, 1);
	}

	@After
	public void tearDown() {
		host.close();
	}

	/** The system runs the widget service each time it is started. */
	private View widget() {
		Intent started;
		// Each getNextStartedService call removes one intent, so the loop ends when the queue is
		// empty. Starts of other services are discarded.
		while ((started = shadowOf(host.app).getNextStartedService()) != null) {
			if (AutoboyWidgetService.class.getName().equals(started.getComponent().getClassName())) {
				// handleIntent runs the service's work on this thread, so the widget views are
				// updated before getViewFor reads them.
				Robolectric.buildIntentService(AutoboyWidgetService.class, started).create().handleIntent();
			}
		}
		// Returns the view the manager last rendered for widgetId.
		return shadowOf(AppWidgetManager.getInstance(host.app)).getViewFor(widgetId);
	}

	private Intent tap(int id) {
		// widget() below also drains the queue. Clearing here ensures any service the click starts
		// is the next one returned.
		shadowOf(host.app).clearStartedServices();
		widget().findViewById(id).performClick();
		// Runs pending main-looper work without moving the clock forward.
		RecorderHost.idle(0);
		// Null if the click started no service.
		return shadowOf(host.app).getNextStartedService();
	}

	@Test
	public void widgetRecordsStopsAndOpensTheScreens() {
		widgetId = shadowOf(AppWidgetManager.getInstance(host.app)).createWidget(AutoboyWidgetProvider.class, R.layout.custom_widget);
		assertEquals(View.GONE, widget().findViewById(R.id.recording_time).getVisibility());

		// The first record tap opens the recorder activity with forceStartRecording set, rather
		// than recording in place.
		host.service.onStartCommand(tap(R.id.layout_btn_recording), 0, 1);
		Intent recorder = shadowOf(host.app).getNextStartedActivity();
		assertTrue(recorder.getBooleanExtra("forceStartRecording", false));
		host.openRecorder(recorder);
		// Advancing the clock 3000 ms lets recording begin and the widget's timer tick.
		RecorderHost.idle(3000);
		assertTrue(host.service.isRecording());
		TextView time = widget().findViewById(R.id.recording_time);
		assertEquals(View.VISIBLE, time.getVisibility());
		// Any elapsed time under ten seconds passes, for example "00:03", so the exact tick count
		// does not matter.
		assertTrue(time.getText().toString().startsWith("00:0"));

		// The same button stops recording, closes the recorder window, and hides the timer again.
		host.service.onStartCommand(tap(R.id.layout_btn_recording), 0, 1);
		RecorderHost.idle(0);
		assertFalse(host.service.isRecording());
		assertNull(host.window());
		assertEquals(View.GONE, widget().findViewById(R.id.recording_time).getVisibility());

		// Parallel arrays: a click on buttons[i] must start the activity named by screens[i],
		// resolved under the app package.
		String[] buttons = {"btn_play", "btn_settings", "btn_home"};
		String[] screens = {"video.MyLiveListActivity", "preference.SettingActivity", "Main"};
		for (int i = 0; i < buttons.length; i++) {
			// The view ids are looked up by name at runtime, and getIdentifier returns 0 for an
			// unknown name.
			widget().findViewById(host.app.getResources().getIdentifier(buttons[i], "id", host.app.getPackageName())).performClick();
			assertEquals("com.zalravo.wherelive." + screens[i],
					shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
