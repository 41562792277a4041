/*
 * Stand-in for Google Play services (a sign-in service, not rebuilt): OAuth tokens for the Google
 * accounts of the device's AccountManager. A token names its account ("standin-token:" + account
 * name), so the YouTube stand-in server knows whose request it is. An account the device does not
 * hold gets no token.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {

	public static final String GOOGLE_ACCOUNT_TYPE = "com.google";
	public static final String TOKEN_PREFIX = "standin-token:";

	private GoogleAuthUtil() {
	}

	public static String getToken(Context context, String accountName, String scope)
			throws IOException, UserRecoverableAuthException, GoogleAuthException {
		if (accountName != null) {
			for (Account account : AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
				if (accountName.equals(account.name)) {
					return TOKEN_PREFIX + account.name;
				}
			}
		}
		throw new GoogleAuthException("BadUsername");
	}

	public static void invalidateToken(Context context, String token) {
		// Tokens carry no state here, so there is nothing to forget.
	}
}
