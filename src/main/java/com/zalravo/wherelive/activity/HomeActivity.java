/*
 * Hosts two list pages in a ViewPager and keeps references to the attached fragments so that
 * searches, page switches and account changes reach them. The current keyword lives here: each
 * fragment gets it when created, it is re-applied when a page is selected, and the search dialog
 * replaces it. Account broadcasts, including the logout broadcast this screen sends itself, tell
 * every present fragment to refresh. Launch intents go through handleIntent, both the first one
 * and any later one delivered to the running instance.
 */
package com.zalravo.wherelive.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.EditText;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.zalravo.wherelive.R;
import com.zalravo.wherelive.common.AndroidUtil;
import com.zalravo.wherelive.common.Constants;
import com.zalravo.wherelive.common.YWMLog;
import com.zalravo.wherelive.support.BaseFragmentYoutubeActivity;
import com.zalravo.wherelive.support.BaseYoutubeFragment;
import com.zalravo.wherelive.video.LiveListFragment;
import com.zalravo.wherelive.video.MyLiveListFragment;
import com.zalravo.wherelive.video.youtube.sign.LogoutFragment;

/**
 * The home screen: the live list and the user's videos as two pages under an action bar that
 * hides on scroll, a search handed to the lists, and the ways to the recorder and the settings.
 * The launch extras "goRecoder", "forceStartRecording" and "isPaidBackgroundRecording" go on to
 * the recorder, which gets them too; the action "ACTION_LOGOUT" logs out and shows the sign-in
 * screen.
 */
public class HomeActivity extends BaseFragmentYoutubeActivity implements ObservableScrollViewCallbacks {

	private final YWMLog logger = new YWMLog(HomeActivity.class);

	private ViewPager mPager;
	/**
	 * Filled by the adapter's instantiateItem, not getItem, so the entries point at the fragments
	 * actually attached, including ones the fragment manager restored. An entry stays null until
	 * its page is instantiated, which is why every use checks for null.
	 */
	private final BaseYoutubeFragment[] mFragments = new BaseYoutubeFragment[2];
	/**
	 * Empty means no filter; each list page is created with this value and re-searches with it.
	 */
	private String keyword = "";

	/**
	 * Registered for both the account-changed and the logout actions, so the broadcast sent by
	 * logout() also reaches the fragments here.
	 */
	private BroadcastReceiver accountReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			for (BaseYoutubeFragment fragment : mFragments) {
				if (fragment != null) fragment.onAccountChanged();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);

		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(new HomePagerAdapter(getSupportFragmentManager()));
		mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				getSupportActionBar().show();
				// The action bar may have been hidden by scrolling the previous page, so it is
				// shown again. The newly selected page then gets the current keyword, because
				// search only reached the page that was current when it ran.
				if (mFragments[position] != null) mFragments[position].onPageSelected(keyword);
			}
		});

		IntentFilter filter = new IntentFilter("ACTION_ACCOUNT_CHANGED");
		filter.addAction("ACTION_LOGOUT");
		registerReceiver(accountReceiver, filter);

		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes getIntent return this newer launch rather than the one
		// that first created the activity.
		setIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		// Logout takes precedence; otherwise any one of the three recorder flags is enough to open
		// the recorder, with all the extras passed through.
		if ("ACTION_LOGOUT".equals(intent.getAction())) {
			logout();
		} else if (intent.getBooleanExtra("goRecoder", false) || intent.getBooleanExtra("forceStartRecording", false)
				|| intent.getBooleanExtra(Constants.EXTRA_PAID_BACKGROUND_RECORDING, false)) {
			startRecorder(intent);
		}
	}

	/** LogoutFragment clears the account and the signed-in client, then shows LoginActivity. */
	private void logout() {
		sendBroadcast(new Intent("ACTION_LOGOUT"));
		getSupportFragmentManager().beginTransaction().add(new LogoutFragment(), "logout").commit();
	}

	/** The recorder gets the launch extras (forceStartRecording, isPaidBackgroundRecording). */
	private void startRecorder(Intent launchIntent) {
		Intent intent = new Intent();
		intent.setClassName(this, "com.zalravo.wherelive.recode.Recorder");
		// From the options menu launchIntent is null, so the recorder opens with no extras.
		if (launchIntent != null && launchIntent.getExtras() != null) intent.putExtras(launchIntent.getExtras());
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.home, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/** Asks for the keyword; an empty one shows the whole lists again. */
	private void showSearchDialog() {
		final EditText input = new EditText(this);
		input.setSingleLine();
		input.setText(keyword);
		new AlertDialog.Builder(this)
				.setTitle(R.string.home_menu_search)
				.setView(input)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The text is trimmed, so a keyword made only of spaces clears the search
						// just as an empty one does.
						search(input.getText().toString().trim());
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	private void search(String query) {
		keyword = query;
		// Only the visible page searches now; the other page picks up the keyword when it is
		// selected.
		BaseYoutubeFragment fragment = mFragments[mPager.getCurrentItem()];
		if (fragment != null) fragment.search(keyword);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_search:
			showSearchDialog();
			return true;
		case R.id.menu_recorder:
			startRecorder(null);
			return true;
		case R.id.menu_settings:
			Intent intent = new Intent();
			intent.setClassName(this, "com.zalravo.wherelive.preference.SettingActivity");
			startActivity(intent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(accountReceiver);
	}

	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
	}

	@Override
	public void onDownMotionEvent() {
	}

	/** Scrolling up the list hides the action bar, scrolling down shows it again. */
	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {
		ActionBar actionBar = getSupportActionBar();
		// Only UP and DOWN change the bar; STOP or a null state leaves it as it is.
		if (scrollState == ScrollState.UP) {
			if (actionBar.isShowing()) actionBar.hide();
		} else if (scrollState == ScrollState.DOWN) {
			if (!actionBar.isShowing()) actionBar.show();
		}
	}

	/** Page 0 is the live list (tab 1 loads at once), page 1 the user's videos. */
	private class HomePagerAdapter extends FragmentPagerAdapter {

		HomePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			if (position == 0) {
				return LiveListFragment.newInstance(keyword, 1, null);
			}
			return MyLiveListFragment.newInstance(keyword, 2);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			mFragments[position] = (BaseYoutubeFragment) super.instantiateItem(container, position);
			return mFragments[position];
		}

		@Override
		public int getCount() {
			// Two pages, one for each slot of mFragments.
			return mFragments.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return AndroidUtil.getString(HomeActivity.this, position == 0 ? R.string.home_tab_live : R.string.home_tab_mine);
		}
	}
}
