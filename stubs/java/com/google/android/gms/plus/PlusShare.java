/*
 * Stand-in for Google Play services (a sign-in/share service, not rebuilt): builds the intent that
 * shares a text with its content URL to the Google+ app. The call-to-action and deep link are for
 * that app alone (shut down), so they are taken and not passed on.
 */
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class PlusShare {

	private PlusShare() {
	}

	public static class Builder {
		private final Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.setPackage("com.google.android.apps.plus");
		private String text = "";
		private Uri contentUrl;

		public Builder(Activity activity) {
		}

		public Builder addCallToAction(String label, Uri uri, String deepLinkId) {
			return this;
		}

		public Builder setContentUrl(Uri uri) {
			contentUrl = uri;
			return this;
		}

		public Builder setContentDeepLinkId(String deepLinkId, String title, String description, Uri thumbnailUri) {
			return this;
		}

		public Builder setText(CharSequence text) {
			this.text = text == null ? "" : text.toString();
			return this;
		}

		public Intent getIntent() {
			return new Intent(intent).putExtra(Intent.EXTRA_TEXT, contentUrl == null ? text : text + " " + contentUrl);
		}
	}
}
