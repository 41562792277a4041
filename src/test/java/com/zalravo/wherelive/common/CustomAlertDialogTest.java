package com.zalravo.wherelive.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The dialog a caller shows is the one CustomAlertDialog reports on and dismisses. */
@RunWith(RobolectricTestRunner.class)
public class CustomAlertDialogTest {

	@Test
	public void dismissClosesTheDialogOnScreen() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		CustomAlertDialog alert = Common.showMessageDialog(activity, "title", "message");
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(alert.getAlertDialog(), ShadowDialog.getLatestDialog());
		assertTrue(alert.isShowing());
		alert.dismiss();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
