/*
 * Shows the sign-up layout with its LoginFragment, keeps the screen on, and forwards activity
 * results to that fragment. It remembers the latest launching intent, and gotoMain retargets that
 * same intent at HomeActivity, so its extras and flags carry over, and then finishes. Screen
 * orientation can be locked to the current value or freed to the full sensor, but only when the
 * video rotation preference allows it.
 */
package com.zalravo.wherelive.video.youtube.sign;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.WindowManager;

import com.zalravo.wherelive.R;
import com.zalravo.wherelive.activity.HomeActivity;
import com.zalravo.wherelive.common.Common;
import com.zalravo.wherelive.common.YWMLog;
import com.zalravo.wherelive.preference.AutoBoyPerferernce;
import com.zalravo.wherelive.support.BaseLoginFragmentActivity;

public class LoginActivity extends BaseLoginFragmentActivity {

	private LoginFragment mLoginFragment;
	private YWMLog logger = new YWMLog(LoginActivity.class);
	private Intent historyIntent;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		getWindow().setFormat(PixelFormat.RGBA_8888);

		super.onCreate(savedInstanceState);
		historyIntent = getIntent();
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  
		
		setContentView(R.layout.signup);

		// Taken from the inflated layout and may be null; onActivityResult checks for that.
		mLoginFragment = (LoginFragment) getSupportFragmentManager().findFragmentById(R.id.signup_fragment);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The newest intent replaces the first one, so gotoMain forwards the latest extras.
		historyIntent = intent;
	}
	
	public void gotoMain() {

		if (historyIntent == null) {
			historyIntent = new Intent(this, HomeActivity.class);
		} else {
			// setClass keeps the incoming intent's action, extras and flags and changes only its
			// target.
			historyIntent.setClass(this, HomeActivity.class);
		}
		
		startActivity(historyIntent);
		finish();
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, 
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		logger.e(requestCode + "-->");
		// Results are dropped while the activity is finishing or when the layout has no fragment.
		if (!isFinishing() && mLoginFragment != null) {
			mLoginFragment.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Pins the activity to the orientation from Common.getScreenOrientationValue; when the
	 * preference is off, the orientation is left unchanged.
	 */
	public void lockScreenOrientation() {
		if(AutoBoyPerferernce.isAvailableVideoRotation(getContext())) {
			int orientation = Common.getScreenOrientationValue(getApplicationContext());
			setRequestedOrientation(orientation);
		}
	}
	
	/**
	 * Restores sensor-driven rotation in all four directions, under the same preference check as
	 * lockScreenOrientation.
	 */
	public void unlockScreenOrientation() {
		if(AutoBoyPerferernce.isAvailableVideoRotation(getContext())) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
		}
	}

}
