/*
 * Hosts a banner ad inside an inflated container and drives the ad's lifecycle from the state of
 * the surrounding window. At construction it asks the application object for pro status. Pro users
 * get a hidden container and no ad manager. Everyone else gets a banner created through YWM that
 * opens the store page when tapped, and the banner starts paused. setWindowMode resumes the ad in
 * full mode and pauses it in every other mode, and clearAdView destroys the manager.
 */
package com.zalravo.wherelive.recode.service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdSize;
import com.zalravo.wherelive.GlobalApplication;
import com.zalravo.wherelive.R;
import com.zalravo.wherelive.adv.AdvertizeManager;
import com.zalravo.wherelive.common.IntentHandler;
import com.zalravo.wherelive.common.YWM;
import com.zalravo.wherelive.common.YWMLog;

public class AdvView extends LinearLayout {

	private final YWMLog logger = new YWMLog(AdvView.class);
	private Context context;
	private AdvertizeManager advertizeManager;
	Animation slide_top_in, slide_top_out;

	private ViewGroup layout_ad_view;
	private final long addShowMillis = 0L;

	public AdvView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
		
		LayoutInflater.from(context).inflate(R.layout.adv_view, this, true);
		
		layout_ad_view = (ViewGroup)findViewById(R.id.layout_ad_view);
		
		slide_top_in = AnimationUtils.loadAnimation(context, R.anim.fade_in);
		slide_top_out = AnimationUtils.loadAnimation(context, R.anim.fade_out);
		
		initAdView();
	}

	private void initAdView() {

		if (layout_ad_view != null) {

			// The context is cast to GlobalApplication, so this view must be constructed with the
			// application object as its context.
			boolean isProVersion = ((GlobalApplication) context).isProVersion();

			if (isProVersion) {

				// Pro users return here before any ad is created, so advertizeManager stays null,
				// and the resume, pause and clear methods each check for that null.
				layout_ad_view.setVisibility(View.GONE);
				return;

			} else {

				layout_ad_view.setVisibility(View.VISIBLE);
			}

		} else {

			return;
		}

		if (layout_ad_view != null) {

			advertizeManager = YWM.addAdvertisement(context, layout_ad_view, addShowMillis, true, false, AdSize.BANNER, new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Tapping the banner opens the store listing for the pro package instead of an
					// ad target.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.wherelive.pro"));

					IntentHandler.startPendingIntent(context, intent);

					return;
				}
			}, true);

			if (advertizeManager != null) {

				advertizeManager.setAdVisivilityChangeListener(new AdvertizeManager.AdVisivilityChangeListener() {

					@Override
					public void onShow() {
						
					}

					@Override
					public void onHide() {
						
					}
				});
			}
		}

		// The banner starts paused and runs only once resumeAdView is called, for example through
		// setWindowMode with WINDOW_MODE_FULL.
		pauseAdView();

		return;
	}

	public void clearAdView() {

		if (advertizeManager != null) {

			advertizeManager.onDestroy();

		} else {

			return;
		}

		return;
	}

	public void resumeAdView() {

		if (advertizeManager != null) {

			// The ad resumes only while the inner ad container is visible, so a container hidden
			// for pro users never resumes.
			if (layout_ad_view != null && layout_ad_view.getVisibility() == View.VISIBLE) {

				advertizeManager.onResume();
			}

		} else {

			return;
		}

		return;
	}

	public void pauseAdView() {

		if (advertizeManager != null) {

			advertizeManager.onPause();

		} else {

			return;
		}

		return;
	}

	public void setWindowMode(int mode) {

		// Full mode makes this view visible before resuming the ad. The floating mode and any
		// unknown mode pause the ad first and then hide the view.
		switch (mode) {

			case RecorderPreview.WINDOW_MODE_FULL:

				setVisibility(View.VISIBLE);
				resumeAdView();
				break;
			case RecorderPreview.WINDOW_MODE_FLOATING:

				pauseAdView();
				setVisibility(View.GONE);
				break;
			default:

				pauseAdView();
				setVisibility(View.GONE);
				break;

		}

		return;
	}

	public int getViewHeight() {

		// UNSPECIFIED specs on both axes let the view measure to its natural content size, so the
		// height returned does not depend on the parent's current bounds.
		int widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		this.measure(widthMeasureSpec, heightMeasureSpec);

		int height = this.getMeasuredHeight();

		return height;
	}

	public void setVisible(int visibility) {

		// 광고제거
		boolean isProVersion = ((GlobalApplication) context).isProVersion();
		// Pro status is tested first, so for pro users the manager, which is never created for
		// them, is not touched. Otherwise a destroyed manager forces GONE whatever visibility was
		// requested.
		if (isProVersion) {

			setVisibility(GONE);

		} else {

			if (advertizeManager.isDestory()) {

				setVisibility(GONE);
				return;

			} else {

				setVisibility(visibility);

			}

		}
	}
}
