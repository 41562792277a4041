/*
 * Stand-in for MenuDrawer (net.simonvt.menudrawer): the served 3.0.x lacks members the app calls
 * (setPosition, openMenu/closeMenu with a velocity, OnMenuOpenRatioUpdateListener). Plain replacement
 * written from the app's calls: a layout whose first child is the content and whose second child is the
 * menu, which slides in over the content from the left, by code or by a drag.
 */
package net.simonvt.menudrawer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public abstract class MenuDrawer extends ViewGroup {

	public static final int STATE_CLOSED = 0;
	/** The app takes state 1 for the user starting to move the drawer. */
	public static final int STATE_DRAGGING = 1;
	/**
	 * STATE_CLOSING is 2 and STATE_DRAGGING 1 in this stub, while the library numbers them the
	 * other way round (closing 1, dragging 2), so a listener comparing raw state numbers sees
	 * different states.
	 */
	public static final int STATE_CLOSING = 2;
	public static final int STATE_OPENING = 4;
	public static final int STATE_OPEN = 8;

	public static final int TOUCH_MODE_NONE = 0;
	public static final int TOUCH_MODE_BEZEL = 1;
	public static final int TOUCH_MODE_FULLSCREEN = 2;

	public interface OnDrawerStateChangeListener {
		void onDrawerStateChange(int oldState, int newState);

		void onDrawerSlide(float openRatio, int offsetPixels);
	}

	public interface OnMenuOpenRatioUpdateListener {
		/** drawerPosition is where the edge of the open menu rests, in pixels. */
		void onRatioUpdate(float percentOpen, int drawerPosition, float offsetPixels);
	}

	private static final int MAX_OVERLAY_ALPHA = 185;

	protected View mContentView;
	protected View mMenuView;

	private Position mPosition = Position.LEFT;
	private int mTouchMode = TOUCH_MODE_BEZEL;
	private int mMenuSize = -1;
	private int mMaxAnimationDuration = 600;
	private boolean mHardwareLayersEnabled = true;
	private boolean mDropShadowEnabled = true;
	private boolean mDrawOverlay = true;

	private int mDrawerState = STATE_CLOSED;
	private float mOffsetPixels;
	private ValueAnimator mAnimator;

	private final int mTouchSlop;
	private float mDownX;
	private float mLastX;
	private boolean mIsDragging;

	private OnDrawerStateChangeListener mOnDrawerStateChangeListener;
	private OnMenuOpenRatioUpdateListener mOnMenuOpenRatioUpdateListener;

	public MenuDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setWillNotDraw(false);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mContentView = getChildAt(0);
		mMenuView = getChildAt(1);
		updateOffset(0);
	}

	/**
	 * Any position other than LEFT is laid out and slid as a right-edge menu, horizontally; the
	 * library slides TOP and BOTTOM menus vertically.
	 */
	public void setPosition(Position position) {
		mPosition = position;
	}

	public void setTouchMode(int mode) {
		mTouchMode = mode;
	}

	/**
	 * The flag is stored but never read, so no hardware layer is used while the drawer moves; the
	 * library uses one during slides when this is enabled.
	 */
	public void setHardwareLayerEnabled(boolean enabled) {
		mHardwareLayersEnabled = enabled;
	}

	/**
	 * The flag is stored but never read, so no drop shadow is drawn; the library draws one along
	 * the menu's edge when this is enabled.
	 */
	public void setDropShadowEnabled(boolean enabled) {
		mDropShadowEnabled = enabled;
	}

	public void setDrawOverlay(boolean drawOverlay) {
		mDrawOverlay = drawOverlay;
		invalidate();
	}

	public void setMaxAnimationDuration(int duration) {
		mMaxAnimationDuration = duration;
	}

	public void setMenuSize(int size) {
		mMenuSize = size;
		if (mDrawerState == STATE_OPEN) {
			updateOffset(size);
		}
		requestLayout();
	}

	public int getMenuSize() {
		if (mMenuSize < 0 && mMenuView != null) {
			return mMenuView.getMeasuredWidth();
		}
		return Math.max(mMenuSize, 0);
	}

	public int getDrawerState() {
		return mDrawerState;
	}

	public boolean isMenuVisible() {
		return mDrawerState == STATE_OPEN || mDrawerState == STATE_OPENING;
	}

	public void setOnDrawerStateChangeListener(OnDrawerStateChangeListener listener) {
		mOnDrawerStateChangeListener = listener;
	}

	public void setOnMenuOpenRatioUpdateListener(OnMenuOpenRatioUpdateListener listener) {
		mOnMenuOpenRatioUpdateListener = listener;
	}

	public void openMenu() {
		openMenu(true, 0);
	}

	public void closeMenu() {
		closeMenu(true, 0);
	}

	/** velocity in pixels per second shortens the slide; 0 takes the longest time. */
	public void openMenu(boolean animate, int velocity) {
		animateTo(getMenuSize(), animate, velocity);
	}

	public void closeMenu(boolean animate, int velocity) {
		animateTo(0, animate, velocity);
	}

	private void animateTo(final int target, boolean animate, int velocity) {
		if (mAnimator != null) {
			mAnimator.cancel();
			mAnimator = null;
		}
		final int endState = target > 0 ? STATE_OPEN : STATE_CLOSED;
		if (!animate || mOffsetPixels == target) {
			updateOffset(target);
			setDrawerState(endState);
			return;
		}
		setDrawerState(target > 0 ? STATE_OPENING : STATE_CLOSING);
		float distance = Math.abs(target - mOffsetPixels);
		int duration = mMaxAnimationDuration;
		if (velocity > 0) {
			duration = Math.min(duration, (int) (1000 * distance / velocity));
		}
		mAnimator = ValueAnimator.ofFloat(mOffsetPixels, target);
		mAnimator.setDuration(duration);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				updateOffset((Float) animation.getAnimatedValue());
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			private boolean cancelled;

			@Override
			public void onAnimationCancel(Animator animation) {
				cancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!cancelled) {
					mAnimator = null;
					updateOffset(target);
					setDrawerState(endState);
				}
			}
		});
		mAnimator.start();
	}

	private void setDrawerState(int state) {
		if (state != mDrawerState) {
			int oldState = mDrawerState;
			mDrawerState = state;
			if (mMenuView != null) {
				mMenuView.setVisibility(state == STATE_CLOSED ? View.INVISIBLE : View.VISIBLE);
			}
			if (mOnDrawerStateChangeListener != null) {
				mOnDrawerStateChangeListener.onDrawerStateChange(oldState, state);
			}
		}
	}

	private void updateOffset(float offset) {
		int menuSize = getMenuSize();
		mOffsetPixels = Math.max(0, Math.min(offset, menuSize));
		if (mMenuView != null) {
			float translation = mOffsetPixels - menuSize;
			mMenuView.setTranslationX(mPosition == Position.LEFT ? translation : -translation);
			if (mOffsetPixels > 0) {
				mMenuView.setVisibility(View.VISIBLE);
			}
		}
		float ratio = menuSize > 0 ? mOffsetPixels / menuSize : 0;
		if (mOnDrawerStateChangeListener != null) {
			mOnDrawerStateChangeListener.onDrawerSlide(ratio, (int) mOffsetPixels);
		}
		if (mOnMenuOpenRatioUpdateListener != null) {
			mOnMenuOpenRatioUpdateListener.onRatioUpdate(ratio, menuSize, mOffsetPixels);
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int exactHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		if (mContentView != null) {
			mContentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), exactHeight);
		}
		if (mMenuView != null) {
			int menuWidthSpec = mMenuSize >= 0 ? MeasureSpec.makeMeasureSpec(mMenuSize, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
			mMenuView.measure(menuWidthSpec, exactHeight);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		if (mContentView != null) {
			mContentView.layout(0, 0, width, height);
		}
		if (mMenuView != null) {
			int menuWidth = mMenuView.getMeasuredWidth();
			if (mPosition == Position.LEFT) {
				mMenuView.layout(0, 0, menuWidth, height);
			} else {
				mMenuView.layout(width - menuWidth, 0, width, height);
			}
		}
		updateOffset(mDrawerState == STATE_OPEN ? getMenuSize() : mOffsetPixels);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (mContentView != null) {
			drawChild(canvas, mContentView, getDrawingTime());
		}
		int menuSize = getMenuSize();
		if (mDrawOverlay && mOffsetPixels > 0 && menuSize > 0) {
			int alpha = (int) (MAX_OVERLAY_ALPHA * mOffsetPixels / menuSize);
			canvas.drawColor(Color.argb(alpha, 0, 0, 0));
		}
		if (mMenuView != null && mMenuView.getVisibility() == View.VISIBLE) {
			drawChild(canvas, mMenuView, getDrawingTime());
		}
	}

	/** A drag that starts towards the open side takes the gesture; a tap beside an open menu closes it. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mTouchMode == TOUCH_MODE_NONE) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = mLastX = ev.getX();
				mIsDragging = false;
				return mDrawerState == STATE_OPEN && ev.getX() > mOffsetPixels;
			case MotionEvent.ACTION_MOVE:
				float dx = (ev.getX() - mDownX) * (mPosition == Position.LEFT ? 1 : -1);
				boolean fromBezel = mTouchMode == TOUCH_MODE_FULLSCREEN
						|| mDownX < getWidth() / 10f || mDrawerState != STATE_CLOSED;
				if (fromBezel && Math.abs(dx) > mTouchSlop
						&& (dx > 0 && mOffsetPixels < getMenuSize() || dx < 0 && mOffsetPixels > 0)) {
					mIsDragging = true;
					mLastX = ev.getX();
					if (mAnimator != null) {
						mAnimator.cancel();
						mAnimator = null;
					}
					setDrawerState(STATE_DRAGGING);
					return true;
				}
				return false;
			default:
				return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mTouchMode == TOUCH_MODE_NONE) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				return mDrawerState == STATE_OPEN || mIsDragging;
			case MotionEvent.ACTION_MOVE:
				if (mIsDragging) {
					float dx = (ev.getX() - mLastX) * (mPosition == Position.LEFT ? 1 : -1);
					mLastX = ev.getX();
					updateOffset(mOffsetPixels + dx);
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mIsDragging) {
					mIsDragging = false;
					if (mOffsetPixels > getMenuSize() / 2f) {
						openMenu(true, 0);
					} else {
						closeMenu(true, 0);
					}
				} else if (mDrawerState == STATE_OPEN) {
					closeMenu(true, 0);
				}
				return true;
			default:
				return false;
		}
	}
}
