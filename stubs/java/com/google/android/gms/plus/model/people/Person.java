/*
 * Stand-in for Google Play services (a sign-in service, not rebuilt): the signed-in person's
 * profile, as far as the app reads it.
 */
package com.google.android.gms.plus.model.people;

public interface Person {

	String getDisplayName();

	Image getImage();

	public static interface Image {
		String getUrl();
	}
}
