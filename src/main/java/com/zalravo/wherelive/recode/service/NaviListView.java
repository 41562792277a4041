/*
 * Acts as a navigation menu for a MenuDrawer: it inflates a portrait or landscape layout and wires
 * four buttons that each launch an activity and then close the drawer. Once setMenuDrawer is
 * called, it sizes the drawer to the measured menu width. On every open-ratio update it fades an
 * overlay background and each label and icon according to how far the drawer is open.
 * setMenuDrawer must run before any button is tapped, since onClick closes the drawer through it.
 * startLoadding shows the view and schedules an automatic hide on a handler, which onDestory
 * cancels.
 */
package com.zalravo.wherelive.recode.service;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalravo.wherelive.R;
import com.zalravo.wherelive.camera.common.ApiHelper;
import com.zalravo.wherelive.common.AndroidUtil;
import com.zalravo.wherelive.common.IntentHandler;
import com.zalravo.wherelive.common.YWMLog;
import com.zalravo.wherelive.preference.InfoActivity;
import com.zalravo.wherelive.preference.SettingActivity;
import com.zalravo.wherelive.recode.RecordPreferences;
import com.zalravo.wherelive.video.LiveListActivity;
import com.zalravo.wherelive.video.MyLiveListActivity;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.ViewHelper;

public class NaviListView extends LinearLayout implements View.OnClickListener {
	private final YWMLog logger = new YWMLog(NaviListView.class);

	/**
	 * Created with the view, so it is bound to the looper of the constructing thread;
	 * hideMeRunnable is posted here by startLoadding and removed by onDestory.
	 */
	private Handler handler = new Handler();
	private Runnable hideMeRunnable = new Runnable() {

		@Override
		public void run() {
			setVisibility(View.INVISIBLE);
		}
	};

	/**
	 * Set by setMenuDrawer; onClick dereferences it, so it must be set before the buttons can be
	 * tapped.
	 */
	private MenuDrawer mDrawer;

	private View mode_list;
	private ImageView navi_icon_youtube, navi_icon_video, navi_icon_photo,
			navi_icon_preferences;
	private View navi_button_youtube, navi_button_video, navi_button_photo,
			navi_button_preferences;
	private TextView selector_text_youtube, selector_text_video,
			selector_text_photo, selector_text_preferences;

	private ServiceUICallbackListener serviceUICallbackListener;

	public NaviListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The orientation preference is read only here, so the layout chosen at construction stays
		// even if the preference changes later.
		if (RecordPreferences.isPortraitMode(context)) {
			LayoutInflater.from(context).inflate(
					R.layout.navi_list_layout_port, this, true);
		} else {
			LayoutInflater.from(context).inflate(
					R.layout.navi_list_layout_land, this, true);
		}

		mode_list = (LinearLayout) findViewById(R.id.mode_list);
		navi_icon_youtube = (ImageView) findViewById(R.id.navi_icon_youtube);
		navi_icon_video = (ImageView) findViewById(R.id.navi_icon_video);
		navi_icon_photo = (ImageView) findViewById(R.id.navi_icon_photo);
		navi_icon_preferences = (ImageView) findViewById(R.id.navi_icon_preferences);
		navi_button_youtube = findViewById(R.id.navi_button_youtube);
		navi_button_video = findViewById(R.id.navi_button_video);
		navi_button_photo = findViewById(R.id.navi_button_photo);
		navi_button_preferences = findViewById(R.id.navi_button_preferences);
		selector_text_youtube = (TextView) findViewById(R.id.selector_text_youtube);
		selector_text_video = (TextView) findViewById(R.id.selector_text_video);
		selector_text_photo = (TextView) findViewById(R.id.selector_text_photo);
		selector_text_preferences = (TextView) findViewById(R.id.selector_text_preferences);
		
		navi_button_youtube.setOnClickListener(this);
		navi_button_video.setOnClickListener(this);
		navi_button_photo.setOnClickListener(this);
		navi_button_preferences.setOnClickListener(this);

		// Base RGB for the overlay; setBackgroundAlpha rewrites the alpha byte of this same field
		// on every drawer update.
		mListBackgroundColor = getResources().getColor(
				R.color.mode_list_background);
	}

	public void setMenuDrawer(final MenuDrawer menuDrawer) {
		this.mDrawer = menuDrawer;
		mDrawer.setOnMenuOpenRatioUpdateListener(onMenuOpenRatioUpdateListener);

		// Measurement waits for the first global layout so mode_list holds its inflated children;
		// the listener removes itself after one pass, so setMenuSize runs once.
		mode_list.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// UNSPECIFIED lets mode_list report its natural width without the parent's
						// limits, and that width becomes the drawer's menu size.
						final int spec = View.MeasureSpec.makeMeasureSpec(0,
								View.MeasureSpec.UNSPECIFIED);
						mode_list.measure(spec, spec);

						final int w = mode_list.getMeasuredWidth();
						mode_list.getHeight();
						menuDrawer.setMenuSize(w);
						AndroidUtil.removeOnGlobalLayoutListener(
								mode_list, this);
					}
				});
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
	}
	
	public ServiceUICallbackListener getServiceUICallbackListener() {
		return serviceUICallbackListener;
	}

	public void setServiceUICallbackListener(
			ServiceUICallbackListener serviceUICallbackListener) {
		this.serviceUICallbackListener = serviceUICallbackListener;
	}

	public void onVisibilityChanged(int visibility) {
	}

	public void onDestory() {
		// Cancels any pending auto-hide so the runnable does not change this view after teardown.
		handler.removeCallbacks(hideMeRunnable);
	}

	public void startLoadding() {
		setVisibility(View.VISIBLE);

		// Hide again automatically 5 seconds after the latest call
		handler.removeCallbacks(hideMeRunnable);
		handler.postDelayed(hideMeRunnable, 5000);
	}

	@Override
	public void onClick(View v) {
		// Ids other than the four buttons launch nothing, but the drawer below is still closed.
		switch (v.getId()) {
		case R.id.navi_button_youtube:
			startMenuActivity(LiveListActivity.class);
			break;
		case R.id.navi_button_video:
			startMenuActivity(MyLiveListActivity.class);
			break;
		case R.id.navi_button_photo:
			startMenuActivity(InfoActivity.class);
			break;
		case R.id.navi_button_preferences:
			startMenuActivity(SettingActivity.class);
			break;
		}
		mDrawer.closeMenu();
	}

	private void startMenuActivity(
			@SuppressWarnings("rawtypes") Class activityClass) {
		// The intent carries only the target class; IntentHandler.startPendingIntent performs the
		// launch with this view's context.
		Intent intent = new Intent(getContext(), activityClass);
		IntentHandler.startPendingIntent(getContext(), intent);
	}

	private float getAlpha(View v, float percentOpen, int menuSize,
			float offsetPixels) {
		float alpha = 0f;
		// At the ends of the animation the ratio is returned directly, so fully closed gives 0 and
		// fully open gives 1 without the pixel math.
		if (percentOpen == 0 || percentOpen == 1) {
			return percentOpen;
		}
		final int frameRight = v.getPaddingRight();
		// frameRight equals the right padding, so distance is the view's right edge minus twice
		// its right padding.
		final int distance = ViewHelper.getRight(v) - v.getPaddingRight()
				- frameRight;
		final float spaceLeft = menuSize - distance;
		// Example: right 200 and padding 10 give distance 180; with menuSize 300, spaceLeft is
		// 120, so an offset of 210 leaves 90 and alpha 0.5, while any offset up to 120 keeps alpha
		// at 0.
		offsetPixels -= spaceLeft;
		if (offsetPixels > 0) {
			alpha = Math.abs(offsetPixels) / distance;
		}

		return alpha;
	}

	private void setTextViewAlpha(TextView v, float value) {
		com.nineoldandroids.view.ViewHelper.setAlpha(v, value);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setImageViewAlpha(ImageView v, int resId, float value) {
		// Uses the platform setter when ApiHelper reports it is available, and the nineoldandroids
		// helper on older platforms.
		if (ApiHelper.HAS_TEXT_VIEW_ALPHA) {
			v.setAlpha(value);
		} else {
			com.nineoldandroids.view.ViewHelper.setAlpha(v, value);
		}
	}

	/**
	 * Overlay alpha out of 255 when the drawer is fully open, so the overlay reaches at most 60
	 * percent opacity.
	 */
	private final int BACKGROUND_TRANSPARENTCY = 153;
	private int mListBackgroundColor;

	private void setBackgroundAlpha(int value) {
		// Without an overlay from setMenuOverlay nothing is drawn and the stored color keeps its
		// previous alpha.
		if (mMenuOverlay != null) {
			// The old alpha byte must be cleared first, or the OR below would merge it with the
			// new one; for example, value 76 yields alpha 0x4C over the unchanged RGB.
			mListBackgroundColor &= 0xffffff;
			mListBackgroundColor |= (value & 0xff) << 24;
			mMenuOverlay.setBackgroundColor(mListBackgroundColor);
		}
	}

	private View mMenuOverlay;

	public View getMenuOverlay() {
		return mMenuOverlay;
	}

	public void setMenuOverlay(View overlay) {
		this.mMenuOverlay = overlay;
	}

	private MenuDrawer.OnMenuOpenRatioUpdateListener onMenuOpenRatioUpdateListener = new MenuDrawer.OnMenuOpenRatioUpdateListener() {
		@Override
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		public void onRatioUpdate(float percentOpen, int drawerPosition,
				float offsetPixels) {
			// Overlay alpha grows linearly with the open ratio: half open gives (int)(153 * 0.5) =
			// 76.
			setBackgroundAlpha((int) (BACKGROUND_TRANSPARENTCY * percentOpen));

			// Each label fades by its own right edge through getAlpha, with the listener's second
			// argument passed as getAlpha's menuSize.
			if (ApiHelper.HAS_TEXT_VIEW_ALPHA) {
				selector_text_youtube.setAlpha(getAlpha(
						selector_text_youtube, percentOpen, drawerPosition,
						offsetPixels));
				selector_text_video.setAlpha(getAlpha(selector_text_video,
						percentOpen, drawerPosition, offsetPixels));
				selector_text_photo.setAlpha(getAlpha(selector_text_photo,
						percentOpen, drawerPosition, offsetPixels));
				selector_text_preferences.setAlpha(getAlpha(
						selector_text_preferences, percentOpen, drawerPosition,
						offsetPixels));
			} else {
				setTextViewAlpha(selector_text_youtube, getAlpha(
						selector_text_youtube, percentOpen, drawerPosition,
						offsetPixels));
				setTextViewAlpha(selector_text_video, getAlpha(
						selector_text_video, percentOpen, drawerPosition,
						offsetPixels));
				setTextViewAlpha(selector_text_photo, getAlpha(
						selector_text_photo, percentOpen, drawerPosition,
						offsetPixels));
				setTextViewAlpha(selector_text_preferences, getAlpha(
						selector_text_preferences, percentOpen, drawerPosition,
						offsetPixels));
			}
			// Icons go through setImageViewAlpha, which makes its own API check, so they need no
			// branch here.
			setImageViewAlpha(navi_icon_youtube, R.drawable.ic_menu_youtube,
					getAlpha(navi_icon_youtube, percentOpen, drawerPosition,
							offsetPixels));
			setImageViewAlpha(navi_icon_video, R.drawable.ic_menu_play,
					getAlpha(navi_icon_video, percentOpen, drawerPosition,
							offsetPixels));
			setImageViewAlpha(navi_icon_photo, R.drawable.ic_menu_photo,
					getAlpha(navi_icon_photo, percentOpen, drawerPosition,
							offsetPixels));
			setImageViewAlpha(navi_icon_preferences, R.drawable.ic_menu_setting,
					getAlpha(navi_icon_preferences, percentOpen,
							drawerPosition, offsetPixels));
		}
	};
}
