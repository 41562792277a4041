package com.zalravo.wherelive.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

/**
 * Toggle button that carries an icon drawable beside its on/off text.
 */
public class IconicsToggleButton extends ToggleButton {

	public IconicsToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
