/*
 * Turns pinch gestures on a transparent overlay into zoom values held within 0..zoomMax. It
 * reports start, each change and end to the listener given to setupZoom. Until setupZoom supplies
 * a listener and a positive maximum, touches are still consumed but no pinch is tracked. It also
 * keeps a copy of the preview area for callers to read.
 */
package com.zalravo.wherelive.camera.ui;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Transparent view over the preview that turns a pinch into zoom values between 0 and the
 * maximum given to setupZoom. Touches reach the view's OnTouchListener first.
 */
public class PreviewOverlay extends View {

	public interface OnZoomChangedListener {
		void onZoomValueChanged(float ratio);

		void onZoomStart();

		void onZoomEnd();
	}

	private final ScaleGestureDetector mScaleDetector;
	private OnZoomChangedListener mZoomListener;
	private float mZoomMax;
	/**
	 * Current zoom, kept inside 0..mZoomMax by both setupZoom and onScale.
	 */
	private float mZoom;
	private RectF mPreviewArea = new RectF();

	public PreviewOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScaleDetector = new ScaleGestureDetector(context, new ZoomGestureListener());
	}

	public void setupZoom(float zoomMax, float zoom, OnZoomChangedListener listener) {
		mZoomMax = zoomMax;
		// Clamps the start value: zoom 12 with max 10 becomes 10, and -1 becomes 0.
		mZoom = Math.max(0, Math.min(zoom, zoomMax));
		mZoomListener = listener;
	}

	public void onPreviewAreaChanged(RectF previewArea) {
		mPreviewArea = new RectF(previewArea);
	}

	public RectF getPreviewArea() {
		return mPreviewArea;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The gesture callbacks below call mZoomListener without a null check, so this gate makes
		// sure they run only after a listener is set.
		if (mZoomListener != null && mZoomMax > 0) {
			mScaleDetector.onTouchEvent(event);
		}
		// Returning true keeps this view receiving the rest of each touch sequence, even when zoom
		// is off.
		return true;
	}

	private class ZoomGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			mZoomListener.onZoomStart();
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// A pinch that doubles the finger span moves the zoom by its whole range.
			float zoom = mZoom + (detector.getScaleFactor() - 1f) * mZoomMax;
			// With max 10 and zoom 4, a scale factor of 1.1 gives 4 + 0.1 × 10 = 5, while 0.5
			// gives -1, which is clamped to 0.
			zoom = Math.max(0, Math.min(zoom, mZoomMax));
			// The listener hears only real changes, so pinching further at either limit sends
			// nothing.
			if (zoom != mZoom) {
				mZoom = zoom;
				mZoomListener.onZoomValueChanged(mZoom);
			}
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			mZoomListener.onZoomEnd();
		}
	}
}
