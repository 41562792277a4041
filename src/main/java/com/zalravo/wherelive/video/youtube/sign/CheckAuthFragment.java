/*
 * Checks the user's YouTube account state, stores the outcome in preferences, then finishes its
 * host activity. Once the activity exists, it builds a YoutubeAccount helper and requests auth.
 * When Play services are available, it checks the channel of a saved account name, or it starts
 * the helper's selection path when no name is saved. The helper gets lifecycle and activity-result
 * calls through this fragment and reports back through onAccountChanged. Results from channel and
 * live creation are handled here with toasts.
 */
package com.zalravo.wherelive.video.youtube.sign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalravo.wherelive.R;
import com.zalravo.wherelive.common.AndroidUtil;
import com.zalravo.wherelive.common.Common;
import com.zalravo.wherelive.common.YWMLog;
import com.zalravo.wherelive.preference.AutoBoyPerferernce;
import com.zalravo.wherelive.support.BaseFragment;
import com.zalravo.wherelive.video.youtube.YoutubeAccount;

public class CheckAuthFragment extends BaseFragment implements YoutubeAccount.AccountChangeListener {
	private final YWMLog logger = new YWMLog(CheckAuthFragment.class);
	
	/**
	 * Only the channel and live codes have branches in onActivityResult; REQUEST_AUTH_LOGIN falls
	 * through to the helper.
	 */
	public final static int REQUEST_CODE_CREATE_CHANNEL = 1001;
	public final static int REQUEST_AUTH_LOGIN = 1002;
	public final static int REQUEST_CODE_CREATE_LIVE = 1003;
	
	private YoutubeAccount mYoutubeAccount;
	
	public CheckAuthFragment() {
		setRetainInstance(false);
	}

	public static CheckAuthFragment newInstance() {
		final CheckAuthFragment fragment = new CheckAuthFragment();
		final Bundle arguments = new Bundle();
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The helper exists only after onActivityCreated, and the bundle it returns is what super
		// saves.
		outState = mYoutubeAccount.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Dereferences the helper without a check, relying on onActivityCreated running before
		// onResume.
		mYoutubeAccount.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mYoutubeAccount.onPause();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Gets the saved bundle, so state written in onSaveInstanceState is handed back to the new
		// helper.
		mYoutubeAccount = new YoutubeAccount(getActivity(), savedInstanceState, this);
		
		requestAuth();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if(mYoutubeAccount != null){
			mYoutubeAccount.onDestroy();
		}
	}

	/**
	 * Channel and live creation results are handled here; all other request codes go to the
	 * account helper, and every exception is logged and dropped.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		try{
			if(requestCode == REQUEST_CODE_CREATE_CHANNEL){
				if (resultCode == Activity.RESULT_OK) {
					Common.toast(getActivity(), AndroidUtil.getString(getActivity(), R.string.message_create_channel_success));
					// After a channel is created, auth is requested again so the new channel is
					// checked.
					requestAuth();
				} else {
					Common.toast(getActivity(), AndroidUtil.getString(getActivity(), R.string.message_create_channel_failed));
				}
			}else if(requestCode == REQUEST_CODE_CREATE_LIVE){
				if (resultCode == Activity.RESULT_OK) {
					Common.toast(getActivity(), AndroidUtil.getString(getActivity(), R.string.message_create_live_success));
				} else {
					Common.toast(getActivity(), AndroidUtil.getString(getActivity(), R.string.message_create_live_failed));
				}
			}else{
				mYoutubeAccount.onActivityResult(requestCode, resultCode, data);	
			}
		}catch(Exception e){
			logger.w("", e);
		}
	}
	
	@Override
	public void onAccountChanged(YoutubeAccount.AuthInfo authInfo) {
		try{
			if(authInfo.getAccountName() != null){
				AutoBoyPerferernce.setYoutubeChannelLinked(getActivity(), authInfo.isLinked());
				boolean isEnableLiveStreamingService = authInfo.isEnableLiveStreamingService();
				AutoBoyPerferernce.setEnableYoutubeLive(getActivity(), isEnableLiveStreamingService);

				AutoBoyPerferernce.setYoutubeChannelId(getActivity(), authInfo.getChannelId());
				AutoBoyPerferernce.setYoutubeChannelName(getActivity(), authInfo.getChannelName());
				getActivity().setResult(Activity.RESULT_OK);

				getActivity().sendBroadcast(new Intent("ACTION_ACCOUNT_CHANGED"));
			}else{
				getActivity().sendBroadcast(new Intent("ACTION_LOGOUT"));
			}
			getActivity().finish();
		}catch(Exception e){
			logger.e("", e);
		}
	}
	
	/**
	 * Does nothing when the Play services check returns false; any exception is logged and
	 * dropped.
	 */
	private void requestAuth() {
		try{
			if (mYoutubeAccount.checkGooglePlayServicesAvailable()) {
				String accountName = AutoBoyPerferernce.getAccountName(getActivity());
				if(accountName == null){
					mYoutubeAccount.haveGooglePlayServices();
				}else{
					mYoutubeAccount.checkChannel(accountName);
				}
			}
		}catch(Exception e){
			logger.w("", e);
		}
	}

	@Override
	public boolean onKeyDown(View view, int keyCode, KeyEvent event) {
		// Returning false leaves every key event unconsumed.
		return false;
	}
	
	/**
	 * Ignored before onActivityCreated has built the helper.
	 */
	public void startAuthActivity(Intent intent){
		if(mYoutubeAccount != null){
			mYoutubeAccount.startAuthActivity(intent);
		}
	}
}
