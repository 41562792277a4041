package com.zalravo.wherelive.preference;

import android.support.annotation.XmlRes;

import com.zalravo.wherelive.R;
import com.zalravo.wherelive.support.BasePreferenceActivity;

/**
 * More settings: the recorder preferences that RecordPreferences reads and no other screen shows (date
 * format, keep the screen on while recording, swipe to background recording).
 */
public class MoreSettingActivity extends BasePreferenceActivity {

	@Override
	@XmlRes
	protected int getPreferencesXmlId() {
		return R.xml.more_setting;
	}
}
