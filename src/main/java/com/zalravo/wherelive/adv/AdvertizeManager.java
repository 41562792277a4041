package com.zalravo.wherelive.adv;

import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Keeps one banner AdView and follows its host's lifecycle: reload asks for a new ad, pause and
 * resume follow the screen, destroy removes the banner.
 */
public class AdvertizeManager {

	private AdView adView;

	public AdvertizeManager(AdView adView) {
		this.adView = adView;
	}

	public void reload() {
		adView.loadAd(new AdRequest.Builder().build());
	}

	public void onResume() {
		adView.resume();
	}

	public void onPause() {
		adView.pause();
	}

	public void onDestroy() {
		adView.destroy();
		if (adView.getParent() instanceof ViewGroup) {
			((ViewGroup) adView.getParent()).removeView(adView);
		}
	}

	// The recorder window's banner
	public interface AdVisivilityChangeListener {
		void onShow();

		void onHide();
	}

	private AdVisivilityChangeListener adVisivilityChangeListener;

	public void setAdVisivilityChangeListener(AdVisivilityChangeListener listener) {
		this.adVisivilityChangeListener = listener;
	}

	/** True once onDestroy took the banner away. */
	public boolean isDestory() {
		return adView.getParent() == null;
	}
}
