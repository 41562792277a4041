/*
 * Holds app-wide state that screens reach through the Application object: one toast slot, cached
 * backend data (the auth object and the black list), a recording flag and orientation listeners.
 * The pro flag is not kept in memory but read from preferences on each call. Orientation events
 * come from one shared OrientationEventListener, which is created on the first registration and
 * passes each event to every registered listener. It is disabled again once the last listener is
 * removed.
 */
package com.zalravo.wherelive;

import android.app.Application;
import android.view.OrientationEventListener;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zalravo.wherelive.common.YWMLog;
import com.zalravo.wherelive.preference.AutoBoyPerferernce;
import com.zalravo.wherelive.sns.AccountPreferernce;
import com.zalravo.wherelive.vo.AutoboyAuthVo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The application object: one toast for the whole app, the pro flag, the backend caches (auth and
 * black list), the orientation listeners and the recording-alive flag.
 */
public class GlobalApplication extends Application {

	private final YWMLog logger = new YWMLog(GlobalApplication.class);

	public interface OrientationChangeListener {
		void onOrientationChanged(int orientation);
	}

	private Toast mToast;
	private AutoboyAuthVo mAutoboyAuthVo;
	private List<String> mBlackUserList;
	private boolean isRecordingAlive;
	/**
	 * Copy-on-write, so a listener may register or deregister itself while an orientation event is
	 * being dispatched without disturbing the loop.
	 */
	private final List<OrientationChangeListener> mOrientationChangeListeners = new CopyOnWriteArrayList<OrientationChangeListener>();
	private OrientationEventListener mOrientationEventListener;

	@Override
	public void onCreate() {
		super.onCreate();
		// The shared image loader is initialised here once, before any screen asks it to load an
		// image.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		AccountPreferernce.initFacebook(this);
	}

	public void showToast(String msg, int length) {
		// Cancelling the previous toast first keeps only one on screen, so rapid calls replace the
		// message instead of queueing it.
		dismissToast();
		mToast = Toast.makeText(this, msg, length);
		mToast.show();
	}

	public void dismissToast() {
		if (mToast != null) {
			mToast.cancel();
			mToast = null;
		}
	}

	/** The licence result that Main stores under PREF_IS_PRO_USER. */
	public boolean isProVersion() {
		return AutoBoyPerferernce.getBoolean(this, AutoBoyPerferernce.PREF_IS_PRO_USER, false);
	}

	public AutoboyAuthVo getAutoboyAuthVo() {
		return mAutoboyAuthVo;
	}

	public void setAutoboyAuthVo(AutoboyAuthVo autoboyAuthVo) {
		mAutoboyAuthVo = autoboyAuthVo;
	}

	/** The channel ids black-listed on the backend; null until loaded. */
	public List<String> getBlackUserList() {
		return mBlackUserList;
	}

	public void setBlackUserList(List<String> blackUserList) {
		mBlackUserList = blackUserList;
	}

	public boolean isRecordingAlive() {
		return isRecordingAlive;
	}

	public void setRecordingAlive(boolean recordingAlive) {
		isRecordingAlive = recordingAlive;
	}

	public void registerOrientationChangeListener(OrientationChangeListener listener) {
		// Null and duplicate listeners are ignored, so each one is called at most once per event.
		if (listener == null || mOrientationChangeListeners.contains(listener)) {
			return;
		}
		mOrientationChangeListeners.add(listener);
		if (mOrientationEventListener == null) {
			mOrientationEventListener = new OrientationEventListener(this) {
				@Override
				public void onOrientationChanged(int orientation) {
					for (OrientationChangeListener l : mOrientationChangeListeners) {
						l.onOrientationChanged(orientation);
					}
				}
			};
		}
		// Enabled on every new registration, because deregistering the last listener disables this
		// same instance rather than dropping it.
		mOrientationEventListener.enable();
	}

	public void deregisterOrientationChangeListener(OrientationChangeListener listener) {
		mOrientationChangeListeners.remove(listener);
		if (mOrientationChangeListeners.isEmpty() && mOrientationEventListener != null) {
			mOrientationEventListener.disable();
		}
	}
}
