package com.lb.material_preferences_library.custom_preferences;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for MaterialPreferenceLibrary's EditTextPreference (not served): the framework text row, inflated
 * from the preference XML, which already has the called getEditText, setText and setSummary.
 */
public class EditTextPreference extends android.preference.EditTextPreference {

    public EditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
