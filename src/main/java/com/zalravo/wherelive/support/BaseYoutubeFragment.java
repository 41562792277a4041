package com.zalravo.wherelive.support;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.github.ksoichiro.android.observablescrollview.ObservableGridView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.zalravo.wherelive.common.Constants;
import com.zalravo.wherelive.video.youtube.YoutubeAccount;

/**
 * Base of the YouTube video lists: what their host calls on them (reload, account change, page
 * change, search, toolbar height), the host's scroll callbacks for the list, and the auth screens
 * the lists start.
 */
public abstract class BaseYoutubeFragment extends Fragment {

	public abstract void reload();

	public abstract void onAccountChanged();

	public abstract void onPageSelected(String keyword);

	public abstract void search(String keyword);

	public abstract void setToolbarHeight(int toolbarHeight);

	/**
	 * A host that follows the list's scrolling (the home screen's hiding toolbar) gets its
	 * callbacks.
	 */
	protected void setScrollViewCallbacks(ObservableGridView gridView) {
		if (getActivity() instanceof ObservableScrollViewCallbacks) {
			gridView.setScrollViewCallbacks((ObservableScrollViewCallbacks) getActivity());
		}
	}

	/**
	 * Called from the list tasks' background threads, so the consent screen is started on the UI
	 * thread.
	 */
	public void startAuthActivity(final Intent intent) {
		final Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (isAdded()) {
						startActivityForResult(intent, YoutubeAccount.REQUEST_AUTHORIZATION);
					}
				}
			});
		}
	}

	/**
	 * The signed-out list's button: the auth check, whose result comes back under Constants.REQUEST_AUTH_LOGIN.
	 */
	public void requestAuth() {
		Intent intent = new Intent();
		intent.setClassName(getActivity(), "com.zalravo.wherelive.video.youtube.sign.CheckAuthActivity");
		startActivityForResult(intent, Constants.REQUEST_AUTH_LOGIN);
	}
}
