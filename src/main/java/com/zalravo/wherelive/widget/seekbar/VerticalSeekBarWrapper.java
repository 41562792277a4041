package com.zalravo.wherelive.widget.seekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds one VerticalSeekBar: lays it out with width and height swapped and turns it a quarter
 * left, so the bar runs from bottom (0) to top (max) and touches reach it in its own coordinates.
 */
public class VerticalSeekBarWrapper extends FrameLayout {

	public VerticalSeekBarWrapper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		View child = getChildAt(0);
		if (child == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		child.measure(heightMeasureSpec, widthMeasureSpec);
		int width = resolveSize(child.getMeasuredHeight(), widthMeasureSpec);
		int height = resolveSize(child.getMeasuredWidth(), heightMeasureSpec);
		child.measure(MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY));
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		View child = getChildAt(0);
		if (child != null) {
			int length = bottom - top;
			child.layout(0, 0, length, right - left);
			child.setPivotX(0);
			child.setPivotY(0);
			child.setRotation(270);
			child.setTranslationY(length);
		}
	}
}
