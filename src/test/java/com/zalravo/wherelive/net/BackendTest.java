package com.zalravo.wherelive.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalravo.wherelive.R;
import com.zalravo.wherelive.common.exception.YWMException;
import com.zalravo.wherelive.preference.AutoBoyPerferernce;
import com.zalravo.wherelive.standin.BackendStandIn;
import com.zalravo.wherelive.video.AddBlackListTask;
import com.zalravo.wherelive.vo.AutoboyAuthVo;
import com.zalravo.wherelive.vo.AutoboyLogVo;
import com.zalravo.wherelive.vo.ResultVo;
import com.zalravo.wherelive.vo.type.RequestType;
import com.zalravo.wherelive.vo.type.RouteType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BackendTest {

	private final BackendStandIn backend = new BackendStandIn();
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		backend.start();
	}

	@After
	public void tearDown() {
		backend.stop();
		System.clearProperty("wherelive.server.url");
	}

	@Test
	public void addLogAnswersThePublishedVersionAndBlackListIsReadBack() throws Exception {
		// Version code 7 and target 5 come back unchanged in the addLog answer, and the true force
		// flag arrives as "Y".
		backend.publishVersion(7, "2.0", true, 5);
		AutoboyLogVo log = new AutoboyLogVo(0, 1, "1.0", "15", "us", "N", null, "device", "user@example.com");
		ResultVo result = new ServiceManager(app).postRequest(RouteType.AirTube, "addLog", new Gson().toJson(log),
				RequestType.JSON, 15);
		AutoboyAuthVo auth = new Gson().fromJson(result.getJson(), AutoboyAuthVo.class);
		assertEquals(7, auth.getVersionVo().getAppVersionCode());
		assertEquals("Y", auth.getVersionVo().getForceYn());
		assertEquals(5, auth.getVersionVo().getTargetVersion());
		assertTrue(backend.logs.get(0).contains("user@example.com"));

		backend.blackList.add("UCblocked");
		ResultVo list = new ServiceManager(app).postRequest(RouteType.AirTube, "getVideoBlackList", RequestType.JSON);
		assertTrue(list.isSuccess());
		// The anonymous TypeToken subclass keeps the List<String> element type for Gson.
		List<String> channels = new Gson().fromJson(list.getJson(), new TypeToken<List<String>>() {
		}.getType());
		assertEquals("UCblocked", channels.get(0));
	}

	@Test
	public void addBlackListTaskPostsTheChannelAndToastsTheOutcome() throws Exception {
		AutoBoyPerferernce.setAccountName(app, "admin@mail.example");
		new AddBlackListTask(app).execute("UCspam");
		waitForTask();
		assertEquals("UCspam", backend.blackList.get(0));
		assertEquals(app.getString(R.string.text_success), ShadowToast.getTextOfLatestToast());

		backend.stop();
		new AddBlackListTask(app).execute("UCother");
		waitForTask();
		assertEquals(app.getString(R.string.text_fail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void serverDownOrUnsetThrowsTheAppsOwnException() {
		backend.stop();
		try {
			new ServiceManager(app).postRequest(RouteType.AirTube, "getVideoBlackList", RequestType.JSON);
			fail();
		} catch (YWMException expected) {
		}
		// Now no address is set at all; this must also surface as YWMException, since fail() is
		// reached otherwise.
		System.clearProperty("wherelive.server.url");
		try {
			new ServiceManager(app).postRequest(RouteType.AirTube, "getVideoBlackList", RequestType.JSON);
			fail();
		} catch (YWMException expected) {
		}
	}

	/**
	 * Waits for the background task's toast in up to 100 rounds, each running 50 ms of main-looper
	 * time and sleeping 50 ms, about 10 s in all. It returns once the shown-toast count rises
	 * above its value on entry. On time-out it returns quietly, leaving the next assertion to
	 * fail.
	 */
	private void waitForTask() throws InterruptedException {
		int shown = ShadowToast.shownToastCount();
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
			if (ShadowToast.shownToastCount() > shown) {
				return;
			}
			Thread.sleep(50);
		}
	}
}
