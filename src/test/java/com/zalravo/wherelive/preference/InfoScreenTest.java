/*
 * Opens InfoActivity for a signed-in account and checks the version and pro label it shows, that
 * the terms and privacy buttons are gone, and the intent each button starts. The tap helper clicks
 * a button and takes the next started intent from the activity's shadow, so every tap sees only
 * the intent it caused.
 */
package com.zalravo.wherelive.preference;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zalravo.wherelive.R;
import com.zalravo.wherelive.about.CustomActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InfoScreenTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void signedIn() {
		// The account name is stored before each test, ahead of any InfoActivity being opened.
		AutoBoyPerferernce.setAccountName(app, "viewer@example.com");
	}

	private Intent tap(InfoActivity info, int button) {
		info.findViewById(button).performClick();
		return shadowOf(info).getNextStartedActivity();
	}

	@Test
	public void infoShowsTheVersionAndOpensStoresNoticesAndEmail() {
		InfoActivity info = Robolectric.setupActivity(InfoActivity.class);
		assertEquals("1.0", ((TextView) info.findViewById(R.id.text_app_version)).getText().toString());
		assertEquals(app.getString(R.string.settings_buy_pro), ((TextView) info.findViewById(R.id.text_pro)).getText().toString());
		assertEquals(View.GONE, info.findViewById(R.id.btn_terms).getVisibility());
		assertEquals(View.GONE, info.findViewById(R.id.btn_privacy).getVisibility());

		// The rating button points the store at this app's package, and the pro button at the pro
		// package.
		assertEquals("market://details?id=com.zalravo.wherelive", tap(info, R.id.btn_rating).getDataString());
		assertEquals("market://details?id=com.wherelive.pro", tap(info, R.id.btn_pro).getDataString());
		Intent email = tap(info, R.id.btn_email);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals(app.getString(R.string.developer_email), email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		Intent notices = tap(info, R.id.btn_open_source);
		assertEquals(CustomActivity.class.getName(), notices.getComponent().getClassName());
		// The notices intent is also started for real, so CustomActivity must set up with it
		// without throwing.
		Robolectric.buildActivity(CustomActivity.class, notices).setup();
	}
}
