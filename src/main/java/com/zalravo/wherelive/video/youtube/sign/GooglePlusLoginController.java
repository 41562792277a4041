/*
 * Connects a Google+ PlusClient as soon as it is built and keeps the last connection failure, so
 * login() can start that failure's resolution for a result. The host should call
 * onActivityResult() afterwards, which reconnects when the client is idle. Of the connection
 * callbacks, only the failure callback does anything.
 */
package com.zalravo.wherelive.video.youtube.sign;

import android.app.Activity;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.PlusClient;

public class GooglePlusLoginController implements
		GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener {

	public final static int REQUEST_CODE_SIGN_IN = 100;
	/**
	 * Null until onConnectionFailed runs; login() dereferences it, so a failure must have been
	 * reported first.
	 */
	private ConnectionResult connectionResult;
	private PlusClient googlePlusClient;
	private Activity activity;

	public GooglePlusLoginController(Activity activity) {
		this.activity = activity;

		googlePlusClient = new PlusClient.Builder(activity, this, this)
				.setActions("http://schemas.google.com/AddActivity")
				.setScopes("https://www.googleapis.com/auth/plus.login")
				.build();
		googlePlusClient.connect();
	}

	public void login() {

		try {
			// 권한 얻기, 처음 로그인할때 유저 동의를 얻는 과정
			connectionResult.startResolutionForResult(activity,
					REQUEST_CODE_SIGN_IN);
		} catch (IntentSender.SendIntentException e) {
			// 오류 시 다시 연결 시도
			googlePlusClient.connect();
		}
	}

	/**
	 * Reconnects only when the client is neither connected nor connecting, which avoids a
	 * duplicate connect.
	 */
	public void onActivityResult() {

		if (!googlePlusClient.isConnected() && !googlePlusClient.isConnecting()) {
			googlePlusClient.connect();
		}
	}

	@Override
	public void onConnected(Bundle bundle) {

	}

	@Override
	public void onDisconnected() {

	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {

		// 연결 실패 결과를 저장해 두고 login()에서 해결을 시도함
		connectionResult = result;
	}

	/**
	 * Acts only while connected: it clears the default account, then disconnects and reconnects,
	 * so the next connection has no default account.
	 */
	private void logout() {
		if (googlePlusClient.isConnected()) {
			googlePlusClient.clearDefaultAccount();
			googlePlusClient.disconnect();
			googlePlusClient.connect();
		}
	}
}
