/*
 * Checks that a certification broadcast carrying isSuccess=true leads, step by step, to the
 * licence check running again. The broadcast first leads to a started CertificationService. The
 * test then runs that service by hand. The service sets the pro-request preference and starts
 * LicenseChecker. The checker shows the run-pro dialog. Each step reads the next intent from the
 * application's shadow queues of started services and activities, so the steps must run in this
 * order.
 */
package com.zalravo.wherelive;

import static com.zalravo.wherelive.LaunchTestSupport.grantPermissions;
import static com.zalravo.wherelive.LaunchTestSupport.installProApp;
import static com.zalravo.wherelive.LaunchTestSupport.message;
import static com.zalravo.wherelive.LaunchTestSupport.nextStartedActivity;
import static com.zalravo.wherelive.LaunchTestSupport.shownDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.zalravo.wherelive.preference.AutoBoyPerferernce;
import com.zalravo.wherelive.recode.service.CertificationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 17: the pro app's certification broadcast makes the app check its licence again. */
@RunWith(RobolectricTestRunner.class)
public class CertificationTest {

	@Test
	public void theCertificationBroadcastRunsTheLicenceCheckAgain() throws Exception {
		GlobalApplication app = (GlobalApplication) RuntimeEnvironment.getApplication();
		grantPermissions(app);
		// Installing the pro package also answers binds to its licence service, which
		// LicenseChecker reaches later in this test.
		installProApp(app);

		app.sendBroadcast(new Intent("com.zalravo.wherelive.recode.service.certification").putExtra("isSuccess", true));
		// Delivery of the broadcast waits on the main looper, so without this idle the
		// started-service queue would still be empty.
		shadowOf(Looper.getMainLooper()).idle();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(CertificationService.class.getName(), service.getComponent().getClassName());
		assertTrue(service.getBooleanExtra("isSuccess", false));

		// Robolectric only records the start request, so the service is built from the captured
		// intent (keeping isSuccess) and given startCommand with flags 0 and start id 1.
		Robolectric.buildService(CertificationService.class, service).create().startCommand(0, 1);
		// Polls up to 200 rounds of looper time and sleeps, since the service may start the
		// checker from background work.
		Intent checker = nextStartedActivity(app);
		assertTrue(AutoBoyPerferernce.getBoolean(app, AutoBoyPerferernce.PREF_REQUEST_PRO_USER, false));
		assertEquals(LicenseChecker.class.getName(), checker.getComponent().getClassName());

		Robolectric.buildActivity(LicenseChecker.class, checker).setup();
		assertEquals(app.getString(R.string.message_run_pro), message(shownDialog()));
		// Even though the broadcast said isSuccess=true, the bound licence service's answer leaves
		// the app counted as the free version.
		assertFalse(app.isProVersion());
	}
}
