package com.zalravo.wherelive.support;

import android.app.Activity;
import android.content.Context;

import com.lb.material_preferences_library.PreferenceActivity;

/**
 * Base of the preference screens. The screen's XML is loaded in onCreate and written to the default
 * preferences, where RecordPreferences reads it back.
 */
public abstract class BasePreferenceActivity extends PreferenceActivity {

    private boolean isProRunning;

    public void setProRunning(boolean isProRunning) {
        this.isProRunning = isProRunning;
    }

    public Context getContext() {
        return this;
    }

    public Activity getActivity() {
        return this;
    }
}
