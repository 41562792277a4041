/*
 * Stand-in for Google Play services (a sign-in service, not rebuilt): the client interface with the
 * callback interfaces the app implements. Only the members the app calls.
 */
package com.google.android.gms.common;

import android.os.Bundle;

public interface GooglePlayServicesClient {

	void connect();

	void disconnect();

	boolean isConnected();

	boolean isConnecting();

	public static interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onDisconnected();
	}

	public static interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}
}
