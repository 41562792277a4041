/*
 * Stand-in for the StandOut library's window (wei.mark.standout.ui.Window). The fork of StandOut the app
 * was built on is not served; this is a plain replacement written from the app's calls.
 * A Window is the frame one StandOutWindow id puts into the WindowManager; the service fills it.
 */
package wei.mark.standout.ui;

import android.content.Context;
import android.widget.FrameLayout;

public class Window extends FrameLayout {

	public final int id;

	public Window(Context context, int id) {
		super(context);
		this.id = id;
	}
}
