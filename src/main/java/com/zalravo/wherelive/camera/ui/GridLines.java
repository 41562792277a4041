/*
 * Draws two vertical and two horizontal lines that split the preview area into a 3×3 grid.
 * onPreviewAreaChanged stores a copy of the area and asks for a redraw; before it is first called,
 * the grid covers the whole view.
 */
package com.zalravo.wherelive.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Rule-of-thirds grid drawn over the preview area.
 */
public class GridLines extends View {

	private final Paint mPaint = new Paint();
	private RectF mPreviewArea;

	public GridLines(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Semi-transparent white, with alpha 160 of 255.
		mPaint.setColor(Color.argb(160, 255, 255, 255));
		// The stroke is one pixel per density unit but never under 1px, so density 2.0 gives a 2px
		// line.
		mPaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
	}

	public void onPreviewAreaChanged(RectF previewArea) {
		// Copied, so later changes to the caller's rectangle don't move the grid until the next
		// call.
		mPreviewArea = new RectF(previewArea);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		RectF area = mPreviewArea != null ? mPreviewArea : new RectF(0, 0, getWidth(), getHeight());
		float thirdWidth = area.width() / 3;
		float thirdHeight = area.height() / 3;
		// i = 1 and 2 place lines at one and two thirds; a 300-wide area starting at left 0 gets x
		// = 100 and 200.
		for (int i = 1; i < 3; i++) {
			float x = area.left + thirdWidth * i;
			float y = area.top + thirdHeight * i;
			canvas.drawLine(x, area.top, x, area.bottom, mPaint);
			canvas.drawLine(area.left, y, area.right, y, mPaint);
		}
	}
}
