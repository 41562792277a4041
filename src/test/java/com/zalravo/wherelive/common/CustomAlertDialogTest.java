/*
 * Checks that the dialog built by Common.showMessageDialog and CustomAlertDialog is the very
 * AlertDialog the framework shows. It also checks that dismiss closes that dialog, and that string
 * resource ids turn into the shown message and button labels. Each test hosts the dialog in a bare
 * Activity.
 */
package com.zalravo.wherelive.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.zalravo.wherelive.R;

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
		// Runs the work queued on the main looper, so the shown dialog is settled before
		// ShadowDialog is asked for the latest one.
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(alert.getAlertDialog(), ShadowDialog.getLatestDialog());
		assertTrue(alert.isShowing());
		alert.dismiss();
		// The close is checked on the framework's latest dialog rather than on the wrapper, so it
		// is seen where the user would see it.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void resourceIdsShowTheirText() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		AlertDialog shown = Common.showMessageDialog(activity, R.string.app_name, R.string.message_run_pro).getAlertDialog();
		assertEquals(activity.getString(R.string.message_run_pro),
				((TextView) shown.findViewById(android.R.id.message)).getText().toString());
		assertEquals(activity.getString(R.string.confirm), shown.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

		CustomAlertDialog four = new CustomAlertDialog(activity, R.string.app_name, R.string.message_run_pro, R.string.confirm,
				R.string.cancel);
		// The four-id constructor is followed by createDialog before show; show returns the
		// AlertDialog whose negative button carries the cancel text.
		four.createDialog();
		assertEquals(activity.getString(R.string.cancel), four.show().getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
	}
}
