package com.zalravo.wherelive.video;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.zalravo.wherelive.R;
import com.zalravo.wherelive.common.YWMLog;
import com.zalravo.wherelive.support.BaseFragmentActivity;

/**
 * Hosts CreateLiveChannelFragment, which walks the user through enabling live streaming and sets
 * this activity's result. Back steps through the page history before leaving.
 */
public class CreateLiveChannelActivity extends BaseFragmentActivity {
	private final YWMLog logger = new YWMLog(CreateLiveChannelActivity.class);

	private CreateLiveChannelFragment mFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_content);
		if (savedInstanceState == null) {
			mFragment = CreateLiveChannelFragment.newInstance(getIntent().getBooleanExtra("EXTRA_AUTH_REQUEST", false));
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mFragment, CreateLiveChannelFragment.class.getCanonicalName()).commit();
		} else {
			mFragment = (CreateLiveChannelFragment) getSupportFragmentManager().findFragmentByTag(CreateLiveChannelFragment.class.getCanonicalName());
		}
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * The account helper starts the account picker and the authorization screen from this
	 * activity, so their results are handed on to the fragment.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (!isFinishing() && mFragment != null) {
			mFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		if (mFragment == null || !mFragment.goBack()) {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
