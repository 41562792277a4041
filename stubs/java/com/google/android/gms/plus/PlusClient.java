/*
 * Stand-in for Google Play services' PlusClient (a sign-in service, not rebuilt; served in no
 * version). It signs the app in with a Google account (type "com.google") of the device's
 * AccountManager:
 * - connect() succeeds when the app has a default account that the device still holds;
 * - otherwise it fails with SIGN_IN_REQUIRED, whose resolution is the stand-in's own sign-in screen
 *   (SignInActivity): it keeps the account the user picks in the device's chooser as the app's
 *   default account, so the next connect() signs in with it. No account is taken without that pick;
 * - clearDefaultAccount() forgets it, so the next connect() needs the sign-in screen again.
 * The default account is kept in the app's own preferences, as Play services keeps it per app.
 * Callbacks arrive on the main thread, after connect() has returned.
 */
package com.google.android.gms.plus;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.model.people.Person;

public class PlusClient implements GooglePlayServicesClient {

	static final String PREFS = "com.google.android.gms.plus.standin";
	static final String KEY_DEFAULT_ACCOUNT = "defaultAccount";

	private final Context context;
	private final ConnectionCallbacks connectionCallbacks;
	private final OnConnectionFailedListener connectionFailedListener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private String accountName;
	private boolean connecting;
	private int attempt;

	private PlusClient(Context context, ConnectionCallbacks connectionCallbacks,
			OnConnectionFailedListener connectionFailedListener) {
		this.context = context.getApplicationContext();
		this.connectionCallbacks = connectionCallbacks;
		this.connectionFailedListener = connectionFailedListener;
	}

	@Override
	public void connect() {
		if (connecting || accountName != null) {
			return;
		}
		connecting = true;
		final int thisAttempt = ++attempt;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (thisAttempt != attempt) {
					return;
				}
				connecting = false;
				String name = signedInAccount();
				if (name != null) {
					accountName = name;
					connectionCallbacks.onConnected(null);
				} else {
					connectionFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
							new Intent(context, SignInActivity.class)));
				}
			}
		});
	}

	@Override
	public void disconnect() {
		attempt++;
		connecting = false;
		accountName = null;
	}

	@Override
	public boolean isConnected() {
		return accountName != null;
	}

	@Override
	public boolean isConnecting() {
		return connecting;
	}

	public void clearDefaultAccount() {
		prefs().edit().remove(KEY_DEFAULT_ACCOUNT).apply();
	}

	public String getAccountName() {
		return accountName;
	}

	public Person getCurrentPerson() {
		if (accountName == null) {
			return null;
		}
		final String name = accountName;
		final int at = name.indexOf('@');
		return new Person() {
			@Override
			public String getDisplayName() {
				return at > 0 ? name.substring(0, at) : name;
			}

			@Override
			public Image getImage() {
				return new Image() {
					@Override
					public String getUrl() {
						return null;
					}
				};
			}
		};
	}

	private String signedInAccount() {
		Account[] accounts = AccountManager.get(context).getAccountsByType(GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE);
		String name = prefs().getString(KEY_DEFAULT_ACCOUNT, null);
		for (Account account : accounts) {
			if (account.name.equals(name)) {
				return name;
			}
		}
		return null;
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static interface OnAccessRevokedListener {
		void onAccessRevoked(ConnectionResult status);
	}

	public static class Builder {
		private final Context context;
		private final ConnectionCallbacks connectionCallbacks;
		private final OnConnectionFailedListener connectionFailedListener;

		public Builder(Context context, ConnectionCallbacks connectionCallbacks,
				OnConnectionFailedListener connectionFailedListener) {
			this.context = context;
			this.connectionCallbacks = connectionCallbacks;
			this.connectionFailedListener = connectionFailedListener;
		}

		/** The scopes are granted with the token (GoogleAuthUtil), so the client only takes them. */
		public Builder setScopes(String... scopes) {
			return this;
		}

		public Builder setActions(String... actions) {
			return this;
		}

		public PlusClient build() {
			return new PlusClient(context, connectionCallbacks, connectionFailedListener);
		}
	}
}
