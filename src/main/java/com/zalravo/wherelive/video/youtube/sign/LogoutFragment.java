/*
 * Signs the user in or out of a Google account, depending on the hosting activity's intent action.
 * onActivityCreated builds a YoutubeAccount that reports to this fragment and connects a
 * PlusClient. onConnected then either saves the account name and starts a channel check (action
 * ACTION_AUTH_LOGIN) or calls logout. Channel details come back through onAccountChanged, which
 * saves them to preferences and then either finishes the activity with RESULT_OK or broadcasts
 * ACTION_ACCOUNT_CHANGED. Both helpers exist only once onActivityCreated has run.
 */
package com.zalravo.wherelive.video.youtube.sign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.PlusClient;
import com.zalravo.wherelive.R;
import com.zalravo.wherelive.common.YWMLog;
import com.zalravo.wherelive.preference.AutoBoyPerferernce;
import com.zalravo.wherelive.support.BaseFragment;
import com.zalravo.wherelive.video.YoutubeHelper;
import com.zalravo.wherelive.video.youtube.YoutubeAccount;
import com.zalravo.wherelive.video.youtube.YoutubeLogTask;
import com.omabay.api.youtube.Auth;

public class LogoutFragment extends BaseFragment implements GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener, PlusClient.OnAccessRevokedListener, YoutubeAccount.AccountChangeListener {

	private PlusClient mPlusClient;
	private YoutubeAccount mYoutubeAccount;
	
	private YWMLog logger = new YWMLog(LogoutFragment.class);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.signout_fragment, container, false);
		
		return rootView;
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		mYoutubeAccount = new YoutubeAccount(getActivity(), savedInstanceState, this);
		mPlusClient = new PlusClient.Builder(getActivity(), this, this)
				.setScopes(Auth.SCOPES)
				.build();
		mPlusClient.connect();
	}

	/**
	 * Clears the stored login first. If the client is connected, it drops the default account and
	 * reconnects. onConnectionFailed always calls logout again, and onConnected does so outside
	 * the login action, so the cycle ends by opening LoginActivity once the client reports it is
	 * not connected.
	 */
	public void logout() {
		AutoBoyPerferernce.logout(getActivity());

		if(mPlusClient.isConnected()) {
			mPlusClient.clearDefaultAccount();
			mPlusClient.disconnect();
			mPlusClient.connect();
		}
		else {
			goLoginActivity();
		}
	}

	/**
	 * Finishing the host activity after starting LoginActivity keeps the signed-out screen off the
	 * back stack.
	 */
	private void goLoginActivity() {
		startActivity(new Intent(getActivity(), LoginActivity.class));
		getActivity().finish();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The bundle that YoutubeAccount returns is the one passed up, and this needs
		// mYoutubeAccount, which is set only in onActivityCreated.
		super.onSaveInstanceState(mYoutubeAccount.onSaveInstanceState(outState));

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every activity result also goes to YoutubeAccount, whatever the request code.
		mYoutubeAccount.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		logger.e("ConnectionFailed");
		logout();
	}

	@Override
	public void onConnected(Bundle bundle) {
		logger.e("Connected. Yay!");

		logger.e("getAccountName-->" + mPlusClient.getAccountName());

		final String action = getActivity().getIntent().getAction();
		if ("ACTION_AUTH_LOGIN".equals(action)) {
			final String accountName = mPlusClient.getAccountName();
			logger.e("accountName-->" + accountName);
			// A null account name ends the login path here: nothing is saved and no channel check
			// starts.
			if(accountName != null) {
				AutoBoyPerferernce.setAccountName(getActivity(), accountName);
				mYoutubeAccount.initialize(null);
				requestAuth();
			}

		}
		else {
			logout();
		}
	}

	private void requestAuth() {
		try {

			String accountName = AutoBoyPerferernce.getAccountName(getActivity());

			// The channel check runs only when an account name is saved and Play services are
			// available. Any exception is only logged as a warning.
			if(accountName != null && mYoutubeAccount.checkGooglePlayServicesAvailable()) {
				mYoutubeAccount.checkChannel(accountName);
			}
		}
		catch (Exception e) {
			logger.w("", e);
		}
	}

	@Override
	public void onDisconnected() {
		logger.e("Disconnected. Bye!");
	}

	@Override
	public void onAccessRevoked(ConnectionResult status) {
		mPlusClient.connect();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();

		logger.e("Start");
	}

	@Override
	public void onStop() {
		super.onStop();

		logger.e("Stop");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (mPlusClient != null) {
			mPlusClient.disconnect();
		}
	}

	@Override
	public boolean onKeyDown(View v, int keyCode, KeyEvent event) {

		return false;
	}

	@Override
	public void onAccountChanged(YoutubeAccount.AuthInfo authInfo) {
		if(authInfo != null) {
			try {
				boolean isEnableLiveStreamingService = authInfo.isEnableLiveStreamingService();
				// Preferences are written only for a non-null account name; with a null name the
				// method goes straight to the broadcast.
				if(authInfo.getAccountName() != null) {

					AutoBoyPerferernce.setYoutubeChannelLinked(getActivity(), authInfo.isLinked());
					AutoBoyPerferernce.setEnableYoutubeLive(getActivity(), isEnableLiveStreamingService);
					AutoBoyPerferernce.setYoutubeChannelId(getActivity(), authInfo.getChannelId());
					AutoBoyPerferernce.setYoutubeChannelName(getActivity(), authInfo.getChannelName());

					YoutubeHelper.addLog(getActivity(), YoutubeLogTask.YLOG_TYPE_ADD_ACCOUNT, null);

					// In the login flow the activity finishes with RESULT_OK and returns early, so
					// no ACTION_ACCOUNT_CHANGED broadcast is sent.
					if("ACTION_AUTH_LOGIN".equals(getActivity().getIntent().getAction())) {
						getActivity().setResult(Activity.RESULT_OK);
						getActivity().finish();
						return;
					}
				}

				getActivity().sendBroadcast(new Intent("ACTION_ACCOUNT_CHANGED"));
			}
			catch (Exception e) {
				logger.e("", e);
			}
		}
		else {
			logger.e("Auth is not null");
		}
	}


}
