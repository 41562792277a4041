/*
 * Starts Main, or CheckPermissionActivity, as Robolectric activities and follows the chain of
 * screens through the application's started-activity queue. Each test sets permissions, the pro
 * package, preferences, the published version or network state before launching, and that choice
 * decides the branch taken: permission request, sign-in, home, paid dialog, normal or forced
 * update. Dialogs are found by polling, and they are answered with click, which idles the looper
 * so the next start is queued. The backend object is started and stopped around every test, and
 * its logs and published versions are what the launch reads and writes.
 */
package com.zalravo.wherelive;

import static com.zalravo.wherelive.LaunchTestSupport.click;
import static com.zalravo.wherelive.LaunchTestSupport.grantPermissions;
import static com.zalravo.wherelive.LaunchTestSupport.installProApp;
import static com.zalravo.wherelive.LaunchTestSupport.message;
import static com.zalravo.wherelive.LaunchTestSupport.nextStartedActivity;
import static com.zalravo.wherelive.LaunchTestSupport.shownDialog;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;

import com.sun.net.httpserver.HttpServer;
import com.zalravo.wherelive.activity.HomeActivity;
import com.zalravo.wherelive.preference.AutoBoyPerferernce;
import com.zalravo.wherelive.standin.BackendStandIn;
import com.zalravo.wherelive.support.CheckPermissionActivity;
import com.zalravo.wherelive.video.youtube.sign.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;

/** Job 1 (launch) and job 2 (permissions), run from Main as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainLaunchTest {

	/**
	 * JUnit builds a new test instance per test, so each test gets its own backend with empty
	 * logs.
	 */
	private final BackendStandIn backend = new BackendStandIn();
	private GlobalApplication app;

	@Before
	public void setUp() throws Exception {
		app = (GlobalApplication) RuntimeEnvironment.getApplication();
		backend.start();
	}

	@After
	public void tearDown() {
		backend.stop();
		// System properties last for the whole JVM, so the URL set by the non-JSON test is removed
		// before the next test runs.
		System.clearProperty("wherelive.server.url");
	}

	private Main launch(Class<? extends Main> cls) {
		// Matches what the launcher sends: ACTION_MAIN with the LAUNCHER category, made explicit
		// with the class; setup drives create, start and resume.
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, cls);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	@Test
	public void firstLaunchAsksForThePermissionsAndGrantingReturnsToMain() throws Exception {
		// goRecoder is set here so the test can check that it survives the round trip through the
		// permission screen.
		Intent widget = new Intent(app, Main.class).putExtra("goRecoder", true);
		Main main = Robolectric.buildActivity(Main.class, widget).setup().get();
		// Permissions are not granted yet, so Main hands off to CheckPermissionActivity and
		// finishes itself.
		Intent ask = nextStartedActivity(app);
		assertEquals(CheckPermissionActivity.class.getName(), ask.getComponent().getClassName());
		assertTrue(main.isFinishing());

		CheckPermissionActivity check = Robolectric.buildActivity(CheckPermissionActivity.class, ask).setup().get();
		assertArrayEquals(CheckPermissionActivity.permissions, shadowOf(check).getLastRequestedPermission().requestedPermissions);
		grantPermissions(app);
		// A new int array is all zeros, which is PERMISSION_GRANTED, so every permission is
		// reported as granted.
		int[] granted = new int[CheckPermissionActivity.permissions.length];
		check.onRequestPermissionsResult(1, CheckPermissionActivity.permissions, granted);
		Intent back = nextStartedActivity(app);
		assertEquals(Main.class.getName(), back.getComponent().getClassName());
		assertTrue(back.getBooleanExtra("goRecoder", false));
		assertTrue(check.isFinishing());
	}

	@Test
	public void deniedPermissionsEndTheLaunchWithAMessage() throws Exception {
		CheckPermissionActivity check = Robolectric.buildActivity(CheckPermissionActivity.class,
				new Intent(app, CheckPermissionActivity.class)).setup().get();
		int[] denied = new int[CheckPermissionActivity.permissions.length];
		// Every entry becomes PERMISSION_DENIED, the opposite of the zero-filled array in the
		// previous test.
		Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
		check.onRequestPermissionsResult(1, CheckPermissionActivity.permissions, denied);
		// Drains the whole queue; any start that is allowed here must be implicit (no component),
		// so no app screen opens after a denial.
		for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
			assertNull(started.getComponent());
		}
		assertEquals(app.getString(R.string.message_permission_denied), ShadowToast.getTextOfLatestToast());
		assertTrue(check.isFinishing());
	}

	@Test
	public void withoutTheProAppTheFreeVersionLogsToTheBackendAndGoesToSignIn() throws Exception {
		grantPermissions(app);
		Main main = launch(Main.class);
		Intent next = nextStartedActivity(app);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(main.isFinishing());
		assertFalse(app.isProVersion());
		// The first request logged by the backend is a JSON body marking the launch as not the
		// full version.
		assertTrue(backend.logs.get(0).contains("\"fullVersionYn\":\"N\""));
		assertTrue(app.getBlackUserList().isEmpty());
	}

	@Test
	public void aSignedInDeviceGoesToTheHomeScreen() throws Exception {
		grantPermissions(app);
		// A stored account name is what sends the launch to HomeActivity instead of LoginActivity.
		AutoBoyPerferernce.setAccountName(app, "user@example.com");
		launch(Main.class);
		assertEquals(HomeActivity.class.getName(), nextStartedActivity(app).getComponent().getClassName());
	}

	@Test
	public void withTheProAppTheLicenceIsRefusedAndThePaidDialogGoesOn() throws Exception {
		grantPermissions(app);
		installProApp(app);
		// shownDialogOf also asserts that Main is still running while the paid dialog is up.
		AlertDialog paid = shownDialogOf(launch(Main.class));
		assertEquals(app.getString(R.string.message_run_pro), message(paid));
		assertFalse(app.isProVersion());
		click(paid, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(LoginActivity.class.getName(), nextStartedActivity(app).getComponent().getClassName());
	}

	@Test
	public void thePaidDialogRunsTheProApp() throws Exception {
		grantPermissions(app);
		installProApp(app);
		Main main = launch(Main.class);
		click(shownDialogOf(main), DialogInterface.BUTTON_POSITIVE);
		// The positive button starts an activity in the pro package, which resolves through the
		// launcher filter that installProApp registered.
		assertEquals(LaunchTestSupport.PRO, nextStartedActivity(app).getComponent().getPackageName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void aNewerVersionOffersTheUpdateAndDoNotShowStoresIt() throws Exception {
		grantPermissions(app);
		// Publishes version code 2 named 2.0 with the forced flag false and a last argument of 0,
		// which yields the normal update message.
		backend.publishVersion(2, "2.0", false, 0);
		AlertDialog update = shownDialogOf(launch(Main.class));
		assertEquals(app.getString(R.string.ywm_message_for_nomal_update, "2.0"), message(update));
		click(update, DialogInterface.BUTTON_NEGATIVE);
		// Declining stores the published code, 2, as the cancelled version.
		assertEquals(2, AutoBoyPerferernce.getInt(app, AutoBoyPerferernce.PREF_CANCELD_VERSION_CODE, 0));
		assertEquals(LoginActivity.class.getName(), nextStartedActivity(app).getComponent().getClassName());
	}

	@Test
	public void aVersionTheUserDeclinedIsNotOfferedAgain() throws Exception {
		grantPermissions(app);
		// The stored cancelled code equals the published code 2, so even a forced publish shows no
		// dialog and the launch reaches sign-in.
		AutoBoyPerferernce.putInt(app, AutoBoyPerferernce.PREF_CANCELD_VERSION_CODE, 2);
		backend.publishVersion(2, "2.0", true, 1);
		launch(Main.class);
		assertEquals(LoginActivity.class.getName(), nextStartedActivity(app).getComponent().getClassName());
	}

	@Test
	public void aForcedUpdateOpensTheStoreOrEndsTheApp() throws Exception {
		grantPermissions(app);
		backend.publishVersion(2, "2.0", true, 1);
		Main main = launch(Main.class);
		AlertDialog forced = shownDialogOf(main);
		assertEquals(app.getString(R.string.ywm_message_for_force_update, "2.0"), message(forced));
		click(forced, DialogInterface.BUTTON_POSITIVE);
		// The store intent uses a market details URI for the app's own package id.
		assertEquals("market://details?id=com.zalravo.wherelive", nextStartedActivity(app).getDataString());
		assertTrue(main.isFinishing());
	}

	@Test
	public void theNormalUpdateGoesOnWhenTheUserComesBackFromTheStore() throws Exception {
		grantPermissions(app);
		backend.publishVersion(2, "2.0", false, 0);
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class,
				new Intent(app, Main.class)).setup();
		AlertDialog update = shownDialogOf(controller.get());
		assertEquals(app.getString(R.string.ywm_message_for_nomal_update, "2.0"), message(update));
		click(update, DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.zalravo.wherelive", nextStartedActivity(app).getDataString());
		// Pausing and resuming acts like the user returning from the store; the resume carries the
		// launch on to sign-in.
		controller.pause().resume();
		assertEquals(LoginActivity.class.getName(), nextStartedActivity(app).getComponent().getClassName());
	}

	@Test
	public void anInstallBelowTheTargetVersionMustUpdate() throws Exception {
		grantPermissions(app);
		// Here the forced flag is false but the last argument is 2; the assertion below still
		// expects the forced-update message, whereas 0 gave the normal one.
		backend.publishVersion(2, "2.0", false, 2);
		assertEquals(app.getString(R.string.ywm_message_for_force_update, "2.0"), message(shownDialogOf(launch(Main.class))));
	}

	@Test
	public void aBackendAnswerThatIsNotJsonStillGoesOnToSignIn() throws Exception {
		grantPermissions(app);
		// Port 0 lets the system pick a free loopback port.
		HttpServer down = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		down.createContext("/", exchange -> {
			// A 503 response with a plain-text body, so the launch gets an answer that cannot be
			// read as JSON.
			exchange.sendResponseHeaders(503, 0);
			exchange.getResponseBody().write("Service Unavailable".getBytes());
			exchange.close();
		});
		down.start();
		System.setProperty("wherelive.server.url", "http://127.0.0.1:" + down.getAddress().getPort());
		try {
			launch(Main.class);
			assertEquals(LoginActivity.class.getName(), nextStartedActivity(app).getComponent().getClassName());
		} finally {
			// Stopped in finally so a failed assertion does not leave the server bound.
			down.stop(0);
		}
	}

	@Test
	public void withoutNetworkTheLaunchGoesStraightOn() throws Exception {
		grantPermissions(app);
		backend.publishVersion(2, "2.0", true, 1);
		// A null active network means the app sees no connection, so even a forced version publish
		// must not stop the launch, and nothing is logged.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		launch(Main.class);
		assertEquals(LoginActivity.class.getName(), nextStartedActivity(app).getComponent().getClassName());
		assertTrue(backend.logs.isEmpty());
	}

	/**
	 * Fails the test if no dialog appears within the polling limit or if Main has already finished
	 * behind it.
	 */
	private static AlertDialog shownDialogOf(Main main) throws InterruptedException {
		AlertDialog dialog = shownDialog();
		assertTrue(dialog != null && !main.isFinishing());
		return dialog;
	}
}
