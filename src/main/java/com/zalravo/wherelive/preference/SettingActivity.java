/*
 * Top-level settings menu that opens one sub-screen for each of five preference keys: account,
 * live, screen, more and SNS. onCreate calls setProRunning(true) and sends a user with no stored
 * account name to the login check before closing.
 */
package com.zalravo.wherelive.preference;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.support.annotation.XmlRes;
import android.text.TextUtils;

import com.zalravo.wherelive.R;
import com.zalravo.wherelive.common.Common;
import com.zalravo.wherelive.common.IntentHandler;
import com.zalravo.wherelive.common.YWMLog;
import com.zalravo.wherelive.sns.SNSSettingActivity;
import com.zalravo.wherelive.support.BasePreferenceActivity;

public class SettingActivity extends BasePreferenceActivity {

    private final YWMLog logger = new YWMLog(SettingActivity.class);

	@Override
	@XmlRes
	protected int getPreferencesXmlId() {
		return R.xml.preferences;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setProRunning(true);

        // finish() does not return from onCreate; it only schedules this activity to close.
        if (TextUtils.isEmpty(AutoBoyPerferernce.getAccountName(this))) {
            IntentHandler.checkLogin(this, false);
            this.finish();
        }
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {

		Common.getGlobalApplicationContext(getActivity())
				.isProVersion();
		Intent intent = null;

		// The clicked preference's key picks the target activity; an unmatched key leaves intent
		// null, so nothing starts and false is returned, leaving the click unhandled here.
		if (preference.getKey().equals(
				getString(R.string.preference_main_account))) {
			intent = new Intent(getActivity(), AccountSettingActivity.class);
		} else if (preference.getKey().equals(
				getString(R.string.preference_main_live))) {
			intent = new Intent(getActivity(), LiveSettingActivity.class);
		} else if (preference.getKey().equals(
				getString(R.string.preference_main_screen))) {
			intent = new Intent(getActivity(), ScreenSettingActivity.class);
		} else if (preference.getKey().equals(
				getString(R.string.preference_main_more))) {
			intent = new Intent(getActivity(), MoreSettingActivity.class);
		} else if (preference.getKey().equals(
				getString(R.string.preference_main_sns))) {
			intent = new Intent(getActivity(), SNSSettingActivity.class);
		}


		if (intent != null) {
			startActivity(intent);
		}

		return intent != null;
	}
}
