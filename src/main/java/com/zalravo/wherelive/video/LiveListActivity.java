/*
 * Shows the live list by placing a LiveListFragment in the content frame, and attaches an
 * advertisement manager whose resume, pause, reload and destroy calls follow the activity's
 * lifecycle. Every use of the manager is guarded, because addAdvertisement may leave it null.
 */
package com.zalravo.wherelive.video;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.zalravo.wherelive.R;
import com.zalravo.wherelive.adv.AdvertizeManager;
import com.zalravo.wherelive.common.YWM;
import com.zalravo.wherelive.common.YWMLog;
import com.zalravo.wherelive.support.BaseFragmentYoutubeActivity;

public class LiveListActivity extends BaseFragmentYoutubeActivity{

	private final YWMLog logger = new YWMLog(MyLiveListActivity.class);
	private AdvertizeManager advertizeManager;
	
    /**
     * Called when the activity is first created.
     */
    @SuppressLint("NewApi")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_content);
        
        // On recreation the frame already holds the restored fragment, which is kept with its
        // state. The class name serves as its tag.
        if (savedInstanceState == null) {
            LiveListFragment liveListFragment = new LiveListFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame, liveListFragment, LiveListFragment.class.getCanonicalName()).commit();
        }

        setSupportProgressBarIndeterminateVisibility(false);

    	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        advertizeManager = YWM.addAdvertisement(this);
    }
    
    @Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Runs only for changes the activity handles itself without being recreated, so the ad is
		// reloaded here instead of rebuilt by onCreate.
		if (advertizeManager != null) advertizeManager.reload();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		// Home closes the activity and reports the item handled. Other items are left to the
		// superclass.
		case android.R.id.home:
			finish();
			break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}

		return result;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (advertizeManager != null) advertizeManager.onDestroy();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		if (advertizeManager != null) advertizeManager.onResume();
	}
	
	@Override
	protected void onPause(){
		// Paused before super.onPause, mirroring onResume, which resumes the ad after super.
		if (advertizeManager != null) advertizeManager.onPause();
		super.onPause();
	}
}
