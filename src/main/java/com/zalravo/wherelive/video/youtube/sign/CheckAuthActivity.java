/*
 * Hosts CheckAuthFragment in the content frame and forwards activity results to it.
 */
package com.zalravo.wherelive.video.youtube.sign;

import android.content.Intent;
import android.os.Bundle;

import com.zalravo.wherelive.R;
import com.zalravo.wherelive.common.YWMLog;
import com.zalravo.wherelive.support.BaseFragmentActivity;

public class CheckAuthActivity extends BaseFragmentActivity{
	private final YWMLog logger = new YWMLog(CheckAuthActivity.class);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.main_content);
		CheckAuthFragment fragment = CheckAuthFragment.newInstance();
		// The canonical class name is the tag that onActivityResult later uses to find this
		// fragment.
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, CheckAuthFragment.class.getCanonicalName()).commit();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The account helper starts the picker from this activity, so its result is handed on.
		CheckAuthFragment fragment = (CheckAuthFragment) getSupportFragmentManager().findFragmentByTag(CheckAuthFragment.class.getCanonicalName());
		// Results are dropped while the activity is finishing or when no fragment carries the tag.
		if (!isFinishing() && fragment != null) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}
}
