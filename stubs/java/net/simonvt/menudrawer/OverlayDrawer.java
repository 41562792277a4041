/*
 * Stand-in for MenuDrawer (net.simonvt.menudrawer.OverlayDrawer): the served 3.0.x lacks members the
 * app calls. Plain replacement: a MenuDrawer whose menu slides over the content.
 */
package net.simonvt.menudrawer;

import android.content.Context;
import android.util.AttributeSet;

public class OverlayDrawer extends MenuDrawer {

	public OverlayDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
