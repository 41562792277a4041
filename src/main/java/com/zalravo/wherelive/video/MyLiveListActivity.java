/*
 * Shows a list fragment in content_frame, with an action bar up arrow that closes the screen. An
 * ad manager is attached in onCreate and driven by the activity's lifecycle: it is reloaded on
 * configuration change, resumed after super.onResume, paused before super.onPause and destroyed
 * after super.onDestroy.
 */
package com.zalravo.wherelive.video;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.zalravo.wherelive.R;
import com.zalravo.wherelive.adv.AdvertizeManager;
import com.zalravo.wherelive.common.YWM;
import com.zalravo.wherelive.common.YWMLog;
import com.zalravo.wherelive.support.BaseFragmentYoutubeActivity;

public class MyLiveListActivity extends BaseFragmentYoutubeActivity {

	private final YWMLog logger = new YWMLog(MyLiveListActivity.class);

	/**
	 * Set from YWM.addAdvertisement in onCreate; every use checks it for null first.
	 */
	private AdvertizeManager advertizeManager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_content);
		
		// replace() with a tag keeps at most one list fragment in content_frame and lets it be
		// found by class name. On recreation the restored fragment is kept with its state.
		if (savedInstanceState == null) {
			MyLiveListFragment frag = new MyLiveListFragment();
			getSupportFragmentManager()
			.beginTransaction()
			.replace(R.id.content_frame, frag,
					MyLiveListFragment.class.getCanonicalName())
					.commit();
		}
		setSupportProgressBarIndeterminateVisibility(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Runs on every creation, including recreation, so a fresh ad manager is attached even
		// when the fragment was restored.
		advertizeManager = YWM.addAdvertisement(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The ad is reloaded so it can refit the new configuration, such as a rotation.
		if (advertizeManager != null)
			advertizeManager.reload();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up finishes this activity instead of navigating to a declared parent.
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (advertizeManager != null)
			advertizeManager.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (advertizeManager != null)
			advertizeManager.onResume();
	}

	@Override
	protected void onPause() {
		// Ads pause before the activity's own pause, which reverses the order used in onResume.
		if (advertizeManager != null)
			advertizeManager.onPause();
		super.onPause();
	}
	

}
