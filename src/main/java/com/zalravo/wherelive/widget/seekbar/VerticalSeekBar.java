package com.zalravo.wherelive.widget.seekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Seek bar shown upright by its VerticalSeekBarWrapper, which turns it a quarter left so the
 * highest value is at the top.
 */
public class VerticalSeekBar extends SeekBar {

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
