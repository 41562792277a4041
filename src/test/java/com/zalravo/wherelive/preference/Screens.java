package com.zalravo.wherelive.preference;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.robolectric.shadows.ShadowDialog;

/** What a user does on a preference screen: tap a row, pick from the dialog it opens. */
public final class Screens {

	private Screens() {
	}

	public static void tapRow(PreferenceActivity activity, String key) {
		ListView list = activity.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
				shadowOf(list).performItemClick(i);
				idle();
				return;
			}
		}
		fail("no row " + key);
	}

	/** Taps a row that opens a list dialog and picks the item at index. */
	public static void pick(PreferenceActivity activity, String key, int index) {
		tapRow(activity, key);
		Dialog dialog = ShadowDialog.getLatestDialog();
		shadowOf(((android.app.AlertDialog) dialog).getListView()).performItemClick(index);
		idle();
	}

	public static CharSequence summary(PreferenceActivity activity, String key) {
		return activity.findPreference(key).getSummary();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
