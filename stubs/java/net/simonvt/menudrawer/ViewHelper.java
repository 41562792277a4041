/*
 * Stand-in for MenuDrawer (net.simonvt.menudrawer): the served 3.0.x keeps this helper package-private.
 * Plain replacement written from the app's calls.
 */
package net.simonvt.menudrawer;

import android.view.View;

public final class ViewHelper {

	private ViewHelper() {
	}

	/** Right edge of the view as drawn, its translation included. */
	public static int getRight(View v) {
		return (int) (v.getRight() + v.getTranslationX());
	}
}
