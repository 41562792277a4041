/*
 * Passes every size change of the preview frame on to the registered listeners, in the order they
 * were added. A listener added twice is kept only once.
 */
package com.zalravo.wherelive.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Frame of the camera preview; tells its listeners when its size changes so overlays can follow.
 */
public class PreviewFrameLayout extends FrameLayout {

	public interface OnSizeChangedListener {
		void onSizeChanged(int width, int height);
	}

	private final List<OnSizeChangedListener> mListeners = new ArrayList<OnSizeChangedListener>();

	public PreviewFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addOnSizeChangedListener(OnSizeChangedListener listener) {
		// contains compares with equals, so adding the same listener again changes nothing and it
		// still gets one callback per change.
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Listeners get only the new width and height. The old size is not passed on.
		for (OnSizeChangedListener listener : mListeners) {
			listener.onSizeChanged(w, h);
		}
	}
}
