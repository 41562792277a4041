package com.lb.material_preferences_library.custom_preferences;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for MaterialPreferenceLibrary's CheckBoxPreference (not served): the framework check box row, inflated
 * from the preference XML, which already has the called setChecked and setSummary.
 */
public class CheckBoxPreference extends android.preference.CheckBoxPreference {

    public CheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
