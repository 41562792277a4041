/*
 * Stand-in for the StandOut floating-window library (wei.mark.standout.StandOutWindow). The fork the app
 * was built on (with its init, toggle-recording, toggle-photo and kill intents) is not served; this is a
 * plain replacement written from the app's calls: a Service that keeps one window per id in the
 * WindowManager and builds the intents the app sends to it.
 */
package wei.mark.standout;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import wei.mark.standout.ui.Window;

public abstract class StandOutWindow extends Service {

	public static final String ACTION_INIT = "INIT";
	public static final String ACTION_SHOW = "VISIBLE";
	public static final String ACTION_HIDE = "HIDE";
	public static final String ACTION_TOGGLE_RECORDING = "STOP_RECORDING";
	public static final String ACTION_TOGGLE_PHOTO = "ACTION_TOGGLE_PHOTO";
	public static final String ACTION_GO_HOME = "GO_HOME";
	public static final String ACTION_KILL = "KILL_AUTOBOY";

	public static final String EXTRA_ID = "id";

	/** onStartCommand answers this for {@link #ACTION_KILL}: the service should shut down. */
	public static final int SHUT_DOWN = -1000;

	private final SparseArray<Window> windows = new SparseArray<Window>();
	private WindowManager mWindowManager;

	public static Intent getInitIntent(Context context, Class<? extends StandOutWindow> cls, int id) {
		return getIntent(context, cls, id, ACTION_INIT);
	}

	public static Intent getToggleRecordingIntent(Context context, Class<? extends StandOutWindow> cls, int id) {
		return getIntent(context, cls, id, ACTION_TOGGLE_RECORDING);
	}

	public static Intent getTogglePhotoIntent(Context context, Class<? extends StandOutWindow> cls, int id) {
		return getIntent(context, cls, id, ACTION_TOGGLE_PHOTO);
	}

	public static Intent getKillAutoboyIntent(Context context, Class<? extends StandOutWindow> cls) {
		return getIntent(context, cls, 0, ACTION_KILL);
	}

	private static Intent getIntent(Context context, Class<? extends StandOutWindow> cls, int id, String action) {
		return new Intent(context, cls).putExtra(EXTRA_ID, id).setAction(action);
	}

	/** Builds the content of a new window. */
	protected abstract void createAndAttachView(int id, FrameLayout frame);

	/** Size and place of the window with this id in the WindowManager. */
	protected abstract WindowManager.LayoutParams getParams(int id, Window window);

	@Override
	public void onCreate() {
		super.onCreate();
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_KILL.equals(intent.getAction())) {
			return SHUT_DOWN;
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		closeAll();
		super.onDestroy();
	}

	/** Puts the window with this id into the WindowManager, building it first if it does not exist. */
	public Window show(int id) {
		Window window = windows.get(id);
		if (window == null) {
			window = new Window(getApplicationContext(), id);
			createAndAttachView(id, window);
			windows.put(id, window);
		}
		if (window.getParent() == null) {
			mWindowManager.addView(window, getParams(id, window));
		}
		window.setVisibility(View.VISIBLE);
		return window;
	}

	public Window getWindow(int id) {
		return windows.get(id);
	}

	public boolean isShown(int id) {
		Window window = windows.get(id);
		return window != null && window.getParent() != null;
	}

	public void updateViewLayout(int id, WindowManager.LayoutParams params) {
		Window window = windows.get(id);
		if (window != null && window.getParent() != null) {
			mWindowManager.updateViewLayout(window, params);
		}
	}

	/** Takes the window out of the WindowManager and forgets it. */
	public void close(int id) {
		Window window = windows.get(id);
		if (window != null) {
			windows.remove(id);
			if (window.getParent() != null) {
				mWindowManager.removeView(window);
			}
		}
	}

	public void closeAll() {
		while (windows.size() > 0) {
			close(windows.keyAt(0));
		}
	}
}
