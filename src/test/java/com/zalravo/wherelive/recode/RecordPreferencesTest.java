/*
 * Checks that RecordPreferences turns stored list indexes into the values the recorder uses, and
 * that Common adds the app tag to a live title only once.
 */
package com.zalravo.wherelive.recode;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Build;

import com.zalravo.wherelive.R;
import com.zalravo.wherelive.common.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecordPreferencesTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void recordIntervalIndexMapsToSeconds() {
		// Unset, the interval is 0; index 2 gives 1800 s and the label "30 minutes", while the int
		// overload gives 3600 for index 42.
		assertEquals(0, RecordPreferences.getRecordInterval(context));
		RecordPreferences.setRecordInterval(context, 2);
		assertEquals(30 * 60, RecordPreferences.getRecordInterval(context));
		assertEquals("30 minutes", RecordPreferences.getRecordIntervalValue(context));
		assertEquals(3600, RecordPreferences.getRecordInterval(42));
	}

	@Test
	public void livePrivacyAndQualityComeFromTheStoredIndex() {
		// Unset privacy reads "private" and index 0 turns it "public"; resolution index 1 moves
		// the value from 360p to 720p.
		assertEquals("private", RecordPreferences.getLivePublicStatus(context));
		RecordPreferences.setLivePublicIndex(context, 0);
		assertEquals("public", RecordPreferences.getLivePublicStatus(context));
		assertEquals("Auto", RecordPreferences.getLiveResolutionValue(context));
		assertEquals("360p", RecordPreferences.getResolutionValue(context));
		RecordPreferences.setResolution(context, 1);
		assertEquals("720p", RecordPreferences.getResolutionValue(context));
	}

	@Test
	public void liveTitleCarriesDeviceAndTagOnce() {
		String title = Common.getYoutubeTitle(context.getString(R.string.title_live_streaming));
		assertEquals(Build.BRAND + " " + Build.MODEL + " live #LiveTruck-App", title);
		// A title already ending in the tag comes back unchanged, and a bare one gets "
		// #LiveTruck-App" added.
		assertEquals(title, Common.setWaterMarkToTitle(context, title));
		assertEquals("Road trip #LiveTruck-App", Common.setWaterMarkToTitle(context, "Road trip"));
	}
}
