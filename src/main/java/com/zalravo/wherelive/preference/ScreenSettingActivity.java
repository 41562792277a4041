/*
 * Shows the screen display settings. It registers as a shared-preference listener in onCreate and
 * unregisters in onDestroy. A change to the fullscreen key is announced app-wide as an
 * ACTION_FULLSCREEN_CHANGED broadcast. A change to the background-mode orientation key refreshes
 * that preference's summary.
 */
package com.zalravo.wherelive.preference;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.XmlRes;
import android.text.TextUtils;

import com.zalravo.wherelive.R;
import com.zalravo.wherelive.common.AndroidUtil;
import com.zalravo.wherelive.common.IntentHandler;
import com.zalravo.wherelive.common.YWMLog;
import com.zalravo.wherelive.recode.RecordPreferences;
import com.zalravo.wherelive.support.BasePreferenceActivity;

public class ScreenSettingActivity extends BasePreferenceActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener {
    private final YWMLog logger = new YWMLog(ScreenSettingActivity.class);

	@Override
	@XmlRes
	protected int getPreferencesXmlId() {
		return R.xml.screen_setting;
	}


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // finish() only schedules the close, so the listener registration and summary setup below
        // still run when no account name is stored.
        if (TextUtils.isEmpty(AutoBoyPerferernce.getAccountName(this))) {
            IntentHandler.checkLogin(this, false);
            this.finish();
        }

        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);

        setScreenOrientationBackgroundMode();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {

        // Calling equals on the resource string rather than on key means a null key simply matches
        // nothing.
        if (getString(R.string.preference_fullscreen).equals(key)) {
            getActivity().sendBroadcast(new Intent("ACTION_FULLSCREEN_CHANGED"));
        } else if (getString(R.string.preference_screen_orientation_background_mode).equals(key)) {
            setScreenOrientationBackgroundMode();
        }
    }

    /**
     * The stored orientation value indexes select_screen_orientation_background_mode, so 0 shows
     * the first entry; a value outside the array throws ArrayIndexOutOfBoundsException.
     */
    private void setScreenOrientationBackgroundMode() {
        int value = RecordPreferences.getScreenOrientationInBackgroundMode(getActivity());
        String[] list = AndroidUtil.getStringArray(getActivity(),
                R.array.select_screen_orientation_background_mode);

        getPreferenceScreen()
                .findPreference(getString(R.string.preference_screen_orientation_background_mode))
                .setSummary(list[value]);
    }
}
