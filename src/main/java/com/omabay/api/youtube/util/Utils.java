package com.omabay.api.youtube.util;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.services.youtube.YouTube;

/**
 * Helpers shared by the YouTube calls.
 */
public class Utils {

	/** The setting that points every YouTube client at another API root (e.g. a stand-in server). */
	public static final String ROOT_URL_PROPERTY = "youtube.root.url";

	/**
	 * The API root for every YouTube.Builder: the setting youtube.root.url, else YouTube's own.
	 */
	public static String getRootUrl() {
		return System.getProperty(ROOT_URL_PROPERTY, YouTube.DEFAULT_ROOT_URL);
	}

	/**
	 * Logs the failure and shows its message. May be called from any thread; with no activity it
	 * only logs.
	 */
	public static void logAndShow(final Activity activity, String tag, Exception e) {
		Log.e(tag, "Error", e);
		String text = e.getMessage();
		if (e instanceof GoogleJsonResponseException && ((GoogleJsonResponseException) e).getDetails() != null) {
			text = ((GoogleJsonResponseException) e).getDetails().getMessage();
		}
		final String message = text != null ? text : e.toString();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
				}
			});
		}
	}
}
