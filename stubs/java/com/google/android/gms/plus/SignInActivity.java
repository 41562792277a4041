/*
 * Stand-in for Google Play services' own sign-in screen (a sign-in service, not rebuilt): the
 * resolution of PlusClient's SIGN_IN_REQUIRED. It shows the device's account chooser, keeps the
 * picked account as the app's default account and returns RESULT_OK; when the user picks none it
 * returns RESULT_CANCELED.
 */
package com.google.android.gms.plus;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.AccountPicker;

public class SignInActivity extends Activity {

	private static final int REQUEST_CHOOSE_ACCOUNT = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			startActivityForResult(AccountPicker.newChooseAccountIntent(null, null,
					new String[] { GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE }, true, null, null, null, null), REQUEST_CHOOSE_ACCOUNT);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String name = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
		if (resultCode == RESULT_OK && name != null) {
			getSharedPreferences(PlusClient.PREFS, MODE_PRIVATE).edit().putString(PlusClient.KEY_DEFAULT_ACCOUNT, name).apply();
			setResult(RESULT_OK);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
