/*
 * Draws a needle as one semi-transparent red line over the view's background. The line runs from a
 * fixed pivot to an end point that updateSpeed recomputes, by rotating a base offset through speed
 * times mUnitAngle. setUnit has to run first: mUnitAngle starts at zero, so until then every speed
 * leaves the needle at its rest position. Positions are worked out in density-independent units
 * and scaled by display density when stored.
 */
package com.zalravo.wherelive.recode;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

public class CompassView extends View {

	private boolean isMileYard = false;
	private final int CENTER_X = 85;
	private final int CENTER_Y = 84;
	private Paint paint;
	private boolean isInitialize = false;

	// 속도 1당 바늘 회전 각도(라디안)
	private double mUnitAngle;

	private float mDensity;

	private int mX1 = 0;
	private int mY1 = 0;
	private int mX2 = 0;
	private int mY2 = 0;

	public CompassView(Context context) {
		super(context);

		Resources resource = context.getResources();
		DisplayMetrics dm = resource.getDisplayMetrics();
		mDensity = dm.density;

		mX1 = (int) (CENTER_X * mDensity);
		mY1 = (int) (CENTER_Y * mDensity);

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setAntiAlias(true);
		// px
		paint.setStrokeWidth(5f);
		paint.setColor(0x88FF0000);
	}

	public CompassView(Context context, AttributeSet attrs) {
		super(context, attrs);

		Resources resource = getContext().getResources();
		DisplayMetrics dm = resource.getDisplayMetrics();
		mDensity = dm.density;

		mX1 = (int) (CENTER_X * mDensity);
		mY1 = (int) (CENTER_Y * mDensity);

		// Unlike the fixed 5 px stroke of the code-only constructor, this stroke scales with
		// density: 3 * 2.0 = 6 px at density 2.0.
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setAntiAlias(true);
		// px
		paint.setStrokeWidth(mDensity * 3f);
		paint.setColor(0x88FF0000);
	}

	@Override
	public void draw(Canvas canvas) {

		// The background comes first, so the needle is drawn over it. Nothing is drawn until
		// updateSpeed has set the needle end at least once.
		super.draw(canvas);

		if (isInitialize) {
			canvas.drawLine(mX1, mY1, mX2, mY2, paint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measure specs are ignored and a fixed 169 x 129 units is requested, scaled by
		// density: 338 x 258 px at density 2.0.
		int width = (int) (169 * mDensity);
		int height = (int) (129 * mDensity);
		setMeasuredDimension(width, height);
	}

	public void setUnit(boolean isHdpi) {

		final int HDPI_DENSITY = 240;
		final int MEDIUM_DENSITY = 160;

		int density = MEDIUM_DENSITY;
		if (isHdpi) {
			density = HDPI_DENSITY;
		}

		Point pt = new Point(55, 33);
		double angle = Math.atan2(pt.y, pt.x);
		// Spreads about twice the offset's angle plus roughly pi over 160 or 240 speed units.
		// atan2(33, 55) ≈ 0.540, so mUnitAngle ≈ 4.221 / 160 ≈ 0.0264 rad, or ≈ 0.0176 rad at 240.
		angle = (angle * 2 + 3.14) / density;

		mUnitAngle = angle;
		Log.d("TEST", "mUnitAngle:" + mUnitAngle);
	}

	public void updateSpeed(double speed) {

		int dx = 55;
		int dy = 33;

		double angle = speed * mUnitAngle;
		// 바늘 끝점을 중심 기준으로 회전시켜 계산한다.
		double nowX2 = (double) (-1 * dx) * Math.cos(angle) - (double) (-1 * dy) * Math.sin(angle) + CENTER_X;
		double nowY2 = CENTER_Y - (-1 * (double) (-1 * dx) * Math.sin(angle) - (double) (-1 * dy) * Math.cos(angle));

		// Density is applied only after the rotation, so the pivot and the end point share one
		// scale. The int cast truncates the fraction.
		mX2 = (int) (nowX2 * mDensity);
		mY2 = (int) (nowY2 * mDensity);
		Log.d("TEST", "mX2:" + mX2 + "," + "mY2:" + mY2);
		// Setting this flag lets draw() render the line, and invalidate() then schedules that
		// redraw.
		isInitialize = true;

		invalidate();
	}

}
