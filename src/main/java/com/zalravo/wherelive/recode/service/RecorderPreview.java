/*
 * Runs as a StandOut window service that shows one window, holding RoundThemeWindow and a
 * JSurfaceView, whose layout params follow currentMode. Surface events start and stop a one-second
 * timer that updates the window, the notification and the widget. Live-streaming events set
 * loading messages and live-log lines, and live errors go to LiveRestartManager, whose callback
 * starts recording again. stopAndDestory tears the views down and nulls them, so most accessors
 * first check for null, and createAndAttachView rebuilds them.
 */
package com.zalravo.wherelive.recode.service;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.zalravo.wherelive.R;
import com.zalravo.wherelive.camera.ui.DialogWindow;
import com.zalravo.wherelive.common.AndroidUtil;
import com.zalravo.wherelive.common.Common;
import com.zalravo.wherelive.common.IntentHandler;
import com.zalravo.wherelive.common.YWM;
import com.zalravo.wherelive.common.YWMLog;
import com.zalravo.wherelive.notification.NotificationCenter;
import com.zalravo.wherelive.preference.AutoBoyPerferernce;
import com.zalravo.wherelive.recode.JSurfaceView;
import com.zalravo.wherelive.recode.RecordPreferences;
import com.zalravo.wherelive.recode.Recorder;
import com.zalravo.wherelive.sns.AccountPreferernce;
import com.zalravo.wherelive.task.SnapShotTask;
import com.zalravo.wherelive.video.youtube.streaming.LiveRestartManager;
import com.zalravo.wherelive.video.youtube.streaming.LiveStreaming;
import com.zalravo.wherelive.vo.LiveEventData;
import com.zalravo.wherelive.vo.LiveLogVo;
import com.zalravo.wherelive.vo.PhotoData;
import com.zalravo.wherelive.vo.RecorderStatus;

import java.util.ArrayList;
import java.util.List;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.ui.Window;

/**
 * The recorder: a StandOut window holding the camera surface (JSurfaceView) and the recorder
 * window (RoundThemeWindow), with its dialogs, recording notification and live log. The window
 * is full screen while the Recorder activity is in front (mode 1), a small floating window
 * (mode 3) or hidden (mode 2) while recording goes on behind other screens. RecorderService adds
 * the binding to the Recorder activity through the hooks declared here.
 */
public abstract class RecorderPreview extends StandOutWindow implements MainWindow.MainWindowCallbackListener,
		JSurfaceView.RecordingActionListener, LiveStreaming.LiveEventListener {

	private final YWMLog logger = new YWMLog(RecorderPreview.class);

	/**
	 * createAndAttachView hands the current listener to RoundThemeWindow, so it has to be set
	 * before the window is built; a later set reaches the window only after transformWindow
	 * rebuilds it.
	 */
	public interface PreviewActionListener {
		String getLastWatchUrl();

		void logout();

		void onChangeFullScreenMode();

		boolean isPublishPermission();
	}

	/**
	 * Values of currentMode; getWindowParams, isWindowShown and the activity callbacks branch on
	 * them.
	 */
	public static final int WINDOW_MODE_FULL = 1;
	public static final int WINDOW_MODE_BACKGROUND = 2;
	public static final int WINDOW_MODE_FLOATING = 3;

	/**
	 * The only StandOut window id this service shows, updates and closes.
	 */
	private static final int WINDOW_ID = 0;
	private static final int NOTIFICATION_ID = 3001;
	/**
	 * Prefix of the widget provider and widget service class names that updateWidget resolves.
	 */
	private static final String WIDGET_PACKAGE = "com.zalravo.wherelive.recode.widget.";

	/**
	 * True from onStopActivity until onResumeActivity of the Recorder activity;
	 * isAppForegroundStatus returns its inverse.
	 */
	protected boolean isActivityStop;
	protected boolean isPaidBackgroundRecording;
	protected MainWindow mMainWindow;
	/**
	 * Incremented on each onStartLive and never reset here.
	 */
	protected int recordingCount;
	/**
	 * When true, onStopLiveOnly closes the whole recorder instead of restarting the preview;
	 * createScreen resets it to false.
	 */
	protected boolean isExitMode;
	protected DialogWindow mDialogWindow;
	protected boolean isOpenCameraErrorMode;
	/**
	 * Watch link of the most recently created broadcast. It is set in onCreated, posted to SNS in
	 * onStarted and returned by getWatchUrl.
	 */
	protected String mWatchUrl;
	protected int currentMode = WINDOW_MODE_FULL;

	private DialogWindow mEditDialogWindow;
	private JSurfaceView mSurfaceView;
	private NotificationCenter mNotificationCenter;
	private LiveRestartManager mLiveRestartManager;
	private PreviewActionListener previewActionListener;
	/**
	 * Holds log entries only while mMainWindow is null, newest at index 0; with a window present,
	 * addLiveLog hands entries to the window instead.
	 */
	private List<LiveLogVo> liveLogs = new ArrayList<LiveLogVo>();

	/**
	 * True from stopAndDestory until the next createScreen.
	 */
	private boolean isProcessDied;
	private boolean isMainAnimationInitialized;
	/**
	 * Toggled by changeScale; it picks a half instead of a third of the short screen side for the
	 * floating window.
	 */
	private boolean isLargeFloating;
	/**
	 * Seconds since the last onStartLive, advanced by recordingTimeRunnable and read by both
	 * getRecordingTime overrides.
	 */
	private int recordingTime;
	/**
	 * Counts successful snapshots for the life of the service; nothing here resets it.
	 */
	private int pictureCount;

	/**
	 * Created with the service on the main looper, so every posted runnable runs on the UI thread
	 * and may touch the views.
	 */
	private final Handler handler = new Handler();

	/**
	 * Reposts itself every second until it is removed in onPreStop, onRecordingStopped, onDestroy
	 * or stopAndDestory.
	 */
	private final Runnable recordingTimeRunnable = new Runnable() {
		@Override
		public void run() {
			// The first tick runs one second after onStartLive, so it shows recordingTime 1,
			// "00:01".
			recordingTime++;
			String timeStr = getTimeString(recordingTime);
			if (mMainWindow != null) {
				mMainWindow.setRecordingTime(timeStr);
				if (mSurfaceView != null) {
					String liveInfo = mSurfaceView.getLiveInfo();
					if (liveInfo != null) {
						mMainWindow.setMemoryStatus(liveInfo, mSurfaceView.isLiveStreaming());
					}
				}
			}
			showNotification(recordingTime, timeStr, R.string.message_recording_started);
			updateWidget(true, timeStr);
			// Each delay starts after the work above, so the count can drift slightly behind
			// wall-clock time on long recordings.
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		mNotificationCenter = new NotificationCenter(getApplicationContext(), NOTIFICATION_ID);
		mNotificationCenter.setService(this);
		// A restart counts one retry, then starts recording only if nothing is already recording;
		// isLiveOn lets the manager ask whether the broadcast is on air.
		mLiveRestartManager = new LiveRestartManager(getApplicationContext(), new LiveRestartManager.OnLiveRestartListener() {
			@Override
			public void restartLive() {
				mLiveRestartManager.addRetryCount();
				if (!isRecording()) {
					startRecording();
				}
			}

			@Override
			public boolean isLiveOn() {
				return isLiveStreamingOnAir();
			}
		});
	}

	/**
	 * Handles the window actions of the notification and the widget; StandOut answers
	 * SHUT_DOWN for the exit action, which closes the recorder here when nothing records.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// StandOut handles its own actions first, and its result is passed back unchanged.
		int result = super.onStartCommand(intent, flags, startId);
		String action = intent != null ? intent.getAction() : null;
		// A shutdown request while recording is ignored here, so the recording goes on.
		if (result == SHUT_DOWN) {
			if (!isRecording()) {
				killAutoboy(true);
			}
		} else if (ACTION_SHOW.equals(action)) {
			// Only a hidden window comes back, and it comes back as floating; the full and
			// floating modes stay as they are.
			if (isInitlized() && currentMode == WINDOW_MODE_BACKGROUND) {
				changeWindowMode(WINDOW_MODE_FLOATING);
			}
		} else if (ACTION_HIDE.equals(action)) {
			// Hiding is ignored in full mode, so the recorder the activity is showing is never
			// shrunk away under it.
			if (isInitlized() && currentMode != WINDOW_MODE_FULL) {
				changeWindowMode(WINDOW_MODE_BACKGROUND);
			}
		} else if (ACTION_TOGGLE_RECORDING.equals(action)) {
			toggleRecording();
		} else if (ACTION_TOGGLE_PHOTO.equals(action)) {
			togglePhotoAction(0);
		} else if (ACTION_GO_HOME.equals(action)) {
			launchRecorderActivity();
		}
		return result;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		// The timer and restart manager stop first, so no tick or restart touches the surface
		// while it is being destroyed.
		handler.removeCallbacks(recordingTimeRunnable);
		mLiveRestartManager.onDestory();
		stopAndDestory();
		mNotificationCenter.removeAll();
		super.onDestroy();
	}

	public void setPreviewActionListener(PreviewActionListener previewActionListener) {
		this.previewActionListener = previewActionListener;
	}

	// =======================================================================
	// window
	// =======================================================================

	protected void createScreen() {
		createScreen(null);
	}

	/**
	 * Shows the recorder window: full screen, or hidden for a paid background recording, which
	 * then starts as the status asks.
	 */
	protected void createScreen(RecorderStatus recorderStatus) {
		// Clears the flags set by a previous teardown or exit, so live callbacks after a rebuild
		// behave normally again.
		isProcessDied = false;
		isExitMode = false;
		// The starting mode is chosen only for a new window; an already shown window keeps
		// currentMode, and the next line reapplies it.
		if (!isShown(WINDOW_ID)) {
			currentMode = isPaidBackgroundRecording ? WINDOW_MODE_BACKGROUND : WINDOW_MODE_FULL;
			show(WINDOW_ID);
		}
		changeWindowMode(currentMode);
		if (recorderStatus != null) {
			// recorderStatus only comes into play here, 500 ms after the window is shown.
			postStartRecording(recorderStatus.isRecordingStarted(), recorderStatus.isCaptureStarted());
		}
	}

	@Override
	protected void createAndAttachView(int id, FrameLayout frame) {
		Context context = getApplication();
		mDialogWindow = new DialogWindow(context, frame, false);
		mEditDialogWindow = new DialogWindow(context, frame, true);
		// Once the edit dialog closes, the params are rebuilt, so FLAG_NOT_FOCUSABLE returns and
		// keys go back to the app behind.
		mEditDialogWindow.setOnDismissListener(new Runnable() {
			@Override
			public void run() {
				updateViewLayout(WINDOW_ID, getWindowParams(currentMode));
			}
		});
		// The surface is created after the main window and added into it; transformWindow depends
		// on this pairing when it removes and rebuilds both.
		mMainWindow = new RoundThemeWindow(context, frame, this, previewActionListener);
		mSurfaceView = new JSurfaceView(context, this, this);
		mMainWindow.addSurfaceView(mSurfaceView);
	}

	@Override
	protected WindowManager.LayoutParams getParams(int id, Window window) {
		return getWindowParams(currentMode);
	}

	/**
	 * Full screen in mode 1, a corner window of a third (or half, after changeScale) of the
	 * screen width in mode 3, and a single untouchable pixel in mode 2, which keeps the camera
	 * surface alive while hidden.
	 */
	private WindowManager.LayoutParams getWindowParams(int mode) {
		int flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		// The window takes focus only in full mode while the edit dialog is showing, so the
		// keyboard can type into it; in every other case it stays unfocusable.
		if (!(mode == WINDOW_MODE_FULL && mEditDialogWindow != null && mEditDialogWindow.isShowing())) {
			flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		}
		int width = WindowManager.LayoutParams.MATCH_PARENT;
		int height = WindowManager.LayoutParams.MATCH_PARENT;
		if (mode == WINDOW_MODE_FLOATING) {
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			// Integer division on the shorter side: on a 1080x1920 screen the window is 360x270,
			// or 540x405 after changeScale.
			width = Math.min(metrics.widthPixels, metrics.heightPixels) / (isLargeFloating ? 2 : 3);
			height = width * 3 / 4;
		} else if (mode == WINDOW_MODE_BACKGROUND) {
			width = 1;
			height = 1;
			// The 1x1 window also passes every touch through, so it never blocks the screen while
			// hidden.
			flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		}
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(width, height,
				WindowManager.LayoutParams.TYPE_PHONE, flags, PixelFormat.TRANSLUCENT);
		// Anchors the floating window in the top-right corner.
		params.gravity = Gravity.TOP | Gravity.RIGHT;
		return params;
	}

	protected void changeWindowMode(int mode) {
		// Stored before the params are built, so getParams and later updates agree with the mode
		// just chosen.
		currentMode = mode;
		if (mMainWindow != null) {
			mMainWindow.setWindowMode(mode);
		}
		updateViewLayout(WINDOW_ID, getWindowParams(mode));
		if (mode == WINDOW_MODE_FULL && mMainWindow != null) {
			mMainWindow.onWindowShown();
		}
	}

	/**
	 * Mode the window takes while recording goes on behind other screens: hidden for a paid
	 * background recording or when the floating preview is turned off, floating otherwise.
	 */
	private int getLeaveMode() {
		// The preference is read on each call, so onFloatingChanged picks up a changed setting at
		// once.
		if (isPaidBackgroundRecording || !RecordPreferences.isShowFloatingView(getApplicationContext())) {
			return WINDOW_MODE_BACKGROUND;
		}
		return WINDOW_MODE_FLOATING;
	}

	/**
	 * Builds the recorder window again for the new orientation, with a new camera surface; the
	 * orientation is locked while recording, so nothing records here.
	 */
	protected void transformWindow() {
		Window frame = getWindow(WINDOW_ID);
		// Skipped while the camera is not idle, so a recording or capture in progress is never cut
		// by a rebuild.
		if (frame != null && mMainWindow != null && !isCameraBusy()) {
			// The surface is detached before either view is destroyed; createAndAttachView then
			// replaces the main window, surface and both dialogs with new ones.
			mMainWindow.removeSurfaceView();
			mMainWindow.onDestory();
			mSurfaceView.onDestory();
			frame.removeAllViews();
			createAndAttachView(WINDOW_ID, frame);
			// Reapplies the layout params and the mode to the new main window, which starts
			// without them.
			changeWindowMode(currentMode);
		}
	}

	protected void onCameraDisplayOrientationChanged(int degree, boolean isForce) {
		if (mSurfaceView != null) {
			mSurfaceView.rotateCameraDisplay(degree, isForce);
		}
	}

	protected boolean isInitlized() {
		return mMainWindow != null && mMainWindow.isInitlized();
	}

	/**
	 * The Recorder activity (true) or another screen of the app (false) came to the front.
	 */
	protected void onResumeActivity(boolean isRecorderActivity) {
		if (isRecorderActivity) {
			isActivityStop = false;
			if (isInitlized()) {
				// The preview restarts only when it is stopped and the camera is idle, so a
				// recording that went on in the background is left untouched.
				changeWindowMode(WINDOW_MODE_FULL);
				if (!mSurfaceView.isPreviewRunning() && !isCameraBusy()) {
					mSurfaceView.startPreview(false);
				}
			}
		}
	}

	/**
	 * The Recorder activity left the front: a running recording goes on in the floating or
	 * hidden window.
	 */
	protected void onStopActivity(boolean isRecorderActivity) {
		if (isRecorderActivity) {
			isActivityStop = true;
			// An idle recorder stays in full mode; only a busy camera moves to the leave mode, and
			// dialogs close first because the window is about to shrink.
			if (isInitlized() && isCameraBusy() && currentMode == WINDOW_MODE_FULL) {
				closeDialog();
				changeWindowMode(getLeaveMode());
			}
		}
	}

	/**
	 * Returns true when a dialog was open and is now closed.
	 */
	protected boolean closeDialog() {
		boolean isClosed = false;
		// Two separate ifs, so the edit dialog is dismissed even when the first dialog was open.
		if (mDialogWindow != null && mDialogWindow.dismiss()) {
			isClosed = true;
		}
		if (mEditDialogWindow != null && mEditDialogWindow.dismiss()) {
			isClosed = true;
		}
		return isClosed;
	}

	protected void startPreview() {
		// Without a window, createScreen builds one; with one, the preview restarts only when the
		// camera is idle.
		if (!isInitlized()) {
			createScreen();
		} else if (!isCameraBusy()) {
			mSurfaceView.startPreview(false);
		}
	}

	/**
	 * Stops any recording, releases the camera and takes the window away.
	 */
	protected void stopAndDestory() {
		// Set first, so callbacks fired during teardown already see the process as died;
		// removeCallbacksAndMessages(null) also drops the timer and any pending posts.
		isProcessDied = true;
		handler.removeCallbacksAndMessages(null);
		if (mSurfaceView != null) {
			// Recording stops before the camera is released, and the window closes before the
			// surface is destroyed.
			mSurfaceView.stopRecording();
			mSurfaceView.destoryCamera();
		}
		if (mMainWindow != null) {
			mMainWindow.onDestory();
		}
		close(WINDOW_ID);
		if (mSurfaceView != null) {
			mSurfaceView.onDestory();
		}
		// Nulled, so isRecording, isInitlized and the other checks see no window until
		// createAndAttachView runs again.
		mMainWindow = null;
		mSurfaceView = null;
		mDialogWindow = null;
		mEditDialogWindow = null;
	}

	/**
	 * Closes the recorder: stops, takes the window and the notification away and asks the
	 * activity side to finish (and, with isExit, the app's other screens).
	 */
	protected void killAutoboy(boolean isExit) {
		// Teardown comes first, then the notification and widget are cleared, then the subclass
		// hook runs, and stopSelf ends the service last.
		stopAndDestory();
		mNotificationCenter.removeAll();
		updateWidget(false, null);
		killProcess(isExit);
		stopSelf();
	}

	protected void launchRecordingActivity(Intent intent) {
		Intent recorderIntent = new Intent(getApplicationContext(), Recorder.class);
		// The recorder is always asked to start recording; the paid-background flag is copied from
		// the incoming intent and defaults to false.
		recorderIntent.putExtra("forceStartRecording", true);
		if (intent != null) {
			recorderIntent.putExtra("isPaidBackgroundRecording", intent.getBooleanExtra("isPaidBackgroundRecording", false));
		}
		IntentHandler.startPendingIntent(getApplicationContext(), recorderIntent);
	}

	/**
	 * The exit ad, as the recorder closes.
	 */
	protected void launchAdActivity(boolean isExit) {
		if (isExit) {
			YWM.launchAdActivity(getApplicationContext());
		}
	}

	protected void showProFeatureAlert() {
		String message = AndroidUtil.getString(getApplicationContext(), R.string.message_pro_feature);
		// The alert is used only while the full window is shown, since the floating or 1x1 window
		// could not present it; otherwise a toast carries the message.
		if (mDialogWindow != null && isWindowShown()) {
			mDialogWindow.showAlertDialog(AndroidUtil.getString(getApplicationContext(), R.string.app_name), message,
					AndroidUtil.getString(getApplicationContext(), R.string.confirm), new Runnable() {
						@Override
						public void run() {
							// Confirm opens the store page for the pro app; cancel does nothing.
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.wherelive.pro"));
							IntentHandler.startPendingIntent(getApplicationContext(), intent);
						}
					}, AndroidUtil.getString(getApplicationContext(), R.string.cancel), null);
		} else {
			Common.toastGolbal(getApplicationContext(), message, Toast.LENGTH_LONG);
		}
	}

	protected void onNetworkChanged(Intent intent) {
		// Logs a loss only while recording and only when the broadcast says there is no
		// connectivity; a missing extra counts as connected.
		if (isRecording() && intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
			addLiveLog(AndroidUtil.getString(getApplicationContext(), R.string.recorder_network_lost));
		}
	}

	/**
	 * The account avatar and name are read when the window is built, so an idle window is built
	 * again.
	 */
	protected void onAccountChanged() {
		// A busy camera skips the rebuild, so the new account shows at the next rebuild.
		if (isInitlized() && !isCameraBusy()) {
			transformWindow();
		}
	}

	protected void onFloatingChanged() {
		// Applies the new floating setting only while the activity is away and the camera is busy,
		// the only case with a non-full window.
		if (isInitlized() && isActivityStop && isCameraBusy()) {
			changeWindowMode(getLeaveMode());
		}
	}

	protected void onScreenLockChanged(boolean isScreenOn) {
		if (isScreenOn && isInitlized() && currentMode == WINDOW_MODE_FULL && !isCameraBusy()
				&& !mSurfaceView.isPreviewRunning()) {
			mSurfaceView.startPreview(false);
		}
	}

	// =======================================================================
	// recording
	// =======================================================================

	public boolean isRecording() {
		return mSurfaceView != null && mSurfaceView.isRecording();
	}

	protected boolean isCameraBusy() {
		// Broader than isRecording: any state other than idle counts, including preview start-up
		// and capture.
		return mSurfaceView != null && !mSurfaceView.isIdle();
	}

	protected boolean isLockOrientation() {
		return mSurfaceView != null && mSurfaceView.isOrientationLock();
	}

	protected void startRecording() {
		if (mSurfaceView != null) {
			mSurfaceView.startRecording();
		}
	}

	protected void stopRecording() {
		if (mSurfaceView != null) {
			mSurfaceView.stopRecording();
		}
	}

	protected void restartRecording() {
		if (mSurfaceView != null) {
			mSurfaceView.restartRecording();
		}
	}

	/**
	 * Starts the recording and takes a picture as asked, once the new window has its surface.
	 */
	protected void postStartRecording(final boolean isRecordingStarted, final boolean isCaptureStarted) {
		// The isRecording check prevents a second start when the recording has already begun by
		// the time this runs.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isRecordingStarted && !isRecording()) {
					startRecording();
				}
				if (isCaptureStarted) {
					togglePhotoAction(0);
				}
			}
		}, 500);
	}

	protected void togglePhotoAction(int type) {
		// Nothing happens unless the camera is open; the shutter sound plays before the picture is
		// taken.
		if (mSurfaceView != null && mSurfaceView.isOpen()) {
			if (mMainWindow != null) {
				mMainWindow.shootSound();
			}
			mSurfaceView.takePicture();
		}
	}

	/**
	 * Shows the recording notification; a tap on it brings the recorder back and its buttons
	 * send the StandOut actions to this service.
	 */
	protected void showNotification(int recordingTime, String recTimeStr, int statusMsgResId) {
		// getClass gives the concrete service, and ACTION_GO_HOME maps to launchRecorderActivity
		// in onStartCommand.
		Intent intent = new Intent(getApplicationContext(), getClass());
		intent.setAction(ACTION_GO_HOME);
		mNotificationCenter.showRecordingNotification(intent, true, isRecording(), statusMsgResId, recTimeStr, recordingTime);
	}

	/**
	 * Hands the recording state and time to the home-screen widget, when one is placed.
	 */
	private void updateWidget(boolean isRecording, String recordingTime) {
		ComponentName provider = new ComponentName(getApplicationContext(), WIDGET_PACKAGE + "AutoboyWidgetProvider");
		// With no widget placed, no widget service is started.
		if (AppWidgetManager.getInstance(getApplicationContext()).getAppWidgetIds(provider).length > 0) {
			Intent intent = new Intent();
			intent.setClassName(getApplicationContext(), WIDGET_PACKAGE + "AutoboyWidgetService");
			intent.putExtra("isRecording", isRecording);
			intent.putExtra("recordingTime", recordingTime);
			startService(intent);
		}
	}

	/**
	 * Hours appear only when non-zero and are not padded: 3725 gives "1:02:05" and 65 gives
	 * "01:05".
	 */
	private static String getTimeString(int seconds) {
		int hour = seconds / 3600;
		int minute = seconds / 60 % 60;
		int second = seconds % 60;
		if (hour > 0) {
			return String.format("%d:%02d:%02d", hour, minute, second);
		}
		return String.format("%02d:%02d", minute, second);
	}

	private void onRecordingStopped() {
		handler.removeCallbacks(recordingTimeRunnable);
		if (mMainWindow != null) {
			mMainWindow.onRecordingStoped();
			// null clears any live loading text left over from the live that just stopped.
			mMainWindow.setLiveLoadingMessage(null);
		}
		onRecordingStoped();
		// The notification stays up, now with the stopped message and no time.
		showNotification(0, null, R.string.message_recording_stopped);
		updateWidget(false, null);
	}

	// =======================================================================
	// hooks of RecorderService
	// =======================================================================

	public abstract void logout();

	public abstract void logoutNow();

	public abstract void requestLogin(boolean isCheckLogin);

	public abstract void sendGplusMessage(String keyword, String pushMessage);

	public abstract void showRecorderActivity(boolean isRecording, boolean isCaptureStarted);

	public abstract int getCurrentMode();

	protected abstract void killProcess(boolean isDestoryApp);

	public abstract void onCameraOpened();

	public abstract boolean isClientAlive();

	public abstract boolean isClientFinishing();

	public abstract boolean isUserLeaveHint();

	public abstract void onChangeFullScreenMode();

	public abstract void onSurfaceCreated();

	public abstract void forceBackgroundRecording();

	public abstract void onRecordingStarted();

	public abstract void onRecordingStoped();

	public abstract String getLastWatchUrl();

	public abstract void onScreenOrientationLockChanged(boolean isLock);

	protected abstract void onCameraOpenError();

	public abstract boolean isPublishPermission();

	public abstract boolean requestPublishPermission();

	// =======================================================================
	// MainWindow.MainWindowCallbackListener
	// =======================================================================

	@Override
	public void changeScale() {
		// Only a floating window is resized at once; in other modes the new size applies the next
		// time it floats.
		isLargeFloating = !isLargeFloating;
		if (currentMode == WINDOW_MODE_FLOATING) {
			updateViewLayout(WINDOW_ID, getWindowParams(currentMode));
		}
	}

	@Override
	public void launchRecorderActivity() {
		showRecorderActivity(isRecording(), false);
	}

	@Override
	public String getWatchUrl() {
		return mWatchUrl;
	}

	@Override
	public void takePicture() {
		togglePhotoAction(0);
	}

	@Override
	public void startBackgroundRecording() {
		forceBackgroundRecording();
	}

	@Override
	public void setMainAnimationInitialized(boolean value) {
		isMainAnimationInitialized = value;
	}

	@Override
	public boolean isMainAnimationInitialized() {
		return isMainAnimationInitialized;
	}

	@Override
	public DialogWindow getDialogWindow() {
		return mDialogWindow;
	}

	/**
	 * The window takes the key focus while the returned dialog is used, so the text can be typed.
	 */
	@Override
	public DialogWindow getEditDialogWindow() {
		if (mEditDialogWindow != null) {
			// Posted so the layout update runs after the caller has shown the dialog; by then
			// isShowing is true and full mode drops FLAG_NOT_FOCUSABLE.
			handler.post(new Runnable() {
				@Override
				public void run() {
					updateViewLayout(WINDOW_ID, getWindowParams(currentMode));
				}
			});
		}
		return mEditDialogWindow;
	}

	@Override
	public void reloadDisplay() {
		transformWindow();
	}

	@Override
	public NotificationCenter getNotificationCenter() {
		return mNotificationCenter;
	}

	@Override
	public void showProFeatureDialog() {
		showProFeatureAlert();
	}

	@Override
	public void hideFloatingView() {
		changeWindowMode(WINDOW_MODE_BACKGROUND);
	}

	@Override
	public boolean isVideoRecording() {
		return isRecording();
	}

	@Override
	public void switchCamera() {
		if (mSurfaceView != null) {
			mSurfaceView.switchCamera();
		}
	}

	@Override
	public void stopVideoRecording() {
		stopRecording();
	}

	@Override
	public void logoutComplete() {
		logoutNow();
	}

	@Override
	public void destoryWindow() {
		killAutoboy(true);
	}

	@Override
	public boolean isWindowShown() {
		// Floating and hidden windows count as not shown; only the full window counts.
		return isShown(WINDOW_ID) && currentMode == WINDOW_MODE_FULL;
	}

	@Override
	public boolean isPaidBackgroundRecording() {
		return isPaidBackgroundRecording;
	}

	@Override
	public void addLiveLog(String log) {
		LiveLogVo vo = new LiveLogVo(log, System.currentTimeMillis());
		if (mMainWindow != null) {
			mMainWindow.addLiveLog(vo);
		} else {
			// Newest first, matching what getLiveLogs hands back for a rebuilt window.
			liveLogs.add(0, vo);
		}
	}

	@Override
	public List<LiveLogVo> getLiveLogs() {
		return liveLogs;
	}

	@Override
	public void setLiveLogs(List<LiveLogVo> liveLogs) {
		// Stores the caller's list itself, so later changes by either side are shared.
		this.liveLogs = liveLogs;
	}

	@Override
	public void checkLogin(boolean isShowProgress) {
		// Always asks the subclass with isCheckLogin true, whatever isShowProgress is.
		requestLogin(true);
	}

	@Override
	public int getCurrentRecordingTime() {
		return recordingTime;
	}

	@Override
	public boolean isAppForegroundStatus() {
		return !isActivityStop;
	}

	@Override
	public void forceHideWindow() {
		changeWindowMode(WINDOW_MODE_BACKGROUND);
	}

	@Override
	public void toggleRecording() {
		if (isRecording()) {
			stopRecording();
		} else {
			startRecording();
		}
	}

	@Override
	public void toggleSnapshot() {
		togglePhotoAction(0);
	}

	@Override
	public Intent getLastBatteryLevel() {
		// With a null receiver, registerReceiver only returns the last sticky battery broadcast,
		// or null if none has been sent.
		return registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}

	@Override
	public boolean isLiveStreaming() {
		return mSurfaceView != null && mSurfaceView.isLiveStreaming();
	}

	@Override
	public boolean isLiveStreamingOnAir() {
		// On air means exactly LIVE_ONGOING; the other live states return false.
		return mSurfaceView != null && mSurfaceView.getLiveStreaming().getLiveStatus() == LiveStreaming.LIVE_ONGOING;
	}

	// =======================================================================
	// JSurfaceView.RecordingActionListener
	// =======================================================================

	@Override
	public void onStartLive(boolean isCheckedBandWidthMode) {
		recordingCount++;
		recordingTime = 0;
		// Any earlier timer is removed before posting, so repeated starts never run two chains
		// that each add a second per tick.
		handler.removeCallbacks(recordingTimeRunnable);
		handler.postDelayed(recordingTimeRunnable, 1000);
		if (mMainWindow != null) {
			mMainWindow.onRecordingStarted();
		}
		onRecordingStarted();
		// The first notification and widget update show "00:00" before the first tick.
		showNotification(0, getTimeString(0), R.string.message_recording_started);
		updateWidget(true, getTimeString(0));
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onStop() {
		onRecordingStopped();
	}

	@Override
	public void onOpenCamera() {
		if (mMainWindow != null && mSurfaceView != null) {
			// The zoom control is sized to the camera that just opened.
			mMainWindow.initializeZoom(mSurfaceView.getMaxZoom());
		}
		onCameraOpened();
	}

	@Override
	public void onNoSpaceError() {
	}

	@Override
	public void onNoSpaceNotice() {
	}

	@Override
	public void onError(int type, boolean isFatal, Exception e) {
		logger.e("onError type-->" + type + ", " + (e != null ? e.getMessage() : null));
		// A camera that cannot open ends the whole recorder, passing false to killProcess through
		// killAutoboy.
		if (type == JSurfaceView.ERROR_OPEN_CAMERA) {
			isOpenCameraErrorMode = true;
			mNotificationCenter.showErrorNotification(R.string.app_name, R.string.error_open_camera_fail_message, false);
			onCameraOpenError();
			killAutoboy(false);
		} else if (isFatal) {
			// A fatal error stops recording and raises a notification; a non-fatal one is only
			// logged.
			stopRecording();
			mNotificationCenter.showErrorNotification(R.string.app_name, R.string.error_preview_fail, false);
		} else {
			addLiveLog(AndroidUtil.getString(getApplicationContext(), R.string.error_preview_fail));
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		onSurfaceCreated();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public void onStopComplete(boolean isRestartMode, boolean isRemoveFileMode) {
	}

	/**
	 * Saves the frame as a photo; the live log names the file once it is stored.
	 */
	@Override
	public void savePhotoData(byte[] data, int previewFormat, int previewWidth, int previewHeight, boolean isJpegData, int cameraId) {
		// No frame data counts as a failed snapshot and starts no task.
		if (data == null) {
			onSnapshotFailed();
			return;
		}
		// The task saves the photo off the UI thread; a null PhotoData in its callback counts as a
		// failure.
		new SnapShotTask(getApplicationContext(), data, previewFormat, previewWidth, previewHeight,
				System.currentTimeMillis(), new SnapShotTask.SnapshotPreviewCallback() {
					@Override
					public void loadThumbnailComplete(PhotoData photoData) {
						if (photoData != null) {
							addLiveLog(String.format(AndroidUtil.getString(getApplicationContext(),
									R.string.message_snapshot_saved), photoData.getFilename()));
						} else {
							onSnapshotFailed();
						}
					}
				}, isJpegData, cameraId).execute();
	}

	@Override
	public void onSnapshotSuccess() {
		if (mMainWindow != null) {
			// Pre-increment, so the first success shows 1.
			mMainWindow.onTakePicture(++pictureCount);
		}
	}

	@Override
	public void onSnapshotFailed() {
		addLiveLog(AndroidUtil.getString(getApplicationContext(), R.string.message_snapshot_failed));
	}

	@Override
	public void onCameraError(int error) {
		logger.e("onCameraError-->" + error);
		if (mSurfaceView != null) {
			mSurfaceView.stopRecordingSafeMode();
		}
	}

	@Override
	public void onSaveFileStarted() {
	}

	@Override
	public void onSaveFileComplete() {
	}

	@Override
	public void onPreStop() {
		// Stops the clock as soon as stopping begins, so the time stays at its last value.
		handler.removeCallbacks(recordingTimeRunnable);
	}

	@Override
	public void onPreStart() {
	}

	@Override
	public long getRecordingTime() {
		return recordingTime;
	}

	@Override
	public int getCurrentMovieType() {
		return 0;
	}

	@Override
	public boolean isCallMode() {
		return false;
	}

	@Override
	public boolean isBackgroundMode() {
		// No main window counts as background mode.
		return mMainWindow == null || mMainWindow.isBackgroundMode();
	}

	@Override
	public void onChangeZoomSetting() {
		// The window shows the zoom button as the setting was when it was built: build it again
		// once the camera that found the setting has opened.
		handler.post(new Runnable() {
			@Override
			public void run() {
				transformWindow();
			}
		});
	}

	@Override
	public void onChangeOrientationSetting() {
	}

	@Override
	public void onOrientationLockChanged(boolean isOrientationLock) {
		onScreenOrientationLockChanged(isOrientationLock);
	}

	@Override
	public void stopService() {
		killAutoboy(true);
	}

	@Override
	public boolean isProcessDied() {
		return isProcessDied;
	}

	@Override
	public void onPrepareLive() {
		if (mMainWindow != null) {
			mMainWindow.setLiveLoadingMessage(AndroidUtil.getString(getApplicationContext(), R.string.recorder_live_preparing));
		}
	}

	@Override
	public void onStopLive() {
		// Ends any restart cycle; a live stopped on purpose is not restarted.
		mLiveRestartManager.onDestory();
	}

	/**
	 * The live stopped and the camera is closed: a restart goes live again, an exit closes the
	 * recorder, otherwise the preview comes back in the full window.
	 */
	@Override
	public void onStopLiveOnly(boolean isRestartMode) {
		// The stop bookkeeping always runs first; after it, a restart takes precedence over an
		// exit.
		onRecordingStopped();
		if (isRestartMode) {
			startRecording();
		} else if (isExitMode) {
			killAutoboy(true);
		} else if (currentMode == WINDOW_MODE_FULL && mSurfaceView != null) {
			mSurfaceView.startPreview(false);
		}
	}

	/**
	 * Live needs the account and a channel with live streaming on: without an account the user
	 * signs in again, otherwise the message shows and the account's channel is checked again.
	 */
	@Override
	public void requestLiveAuth() {
		// TextUtils.isEmpty treats a null account name as missing.
		if (TextUtils.isEmpty(AutoBoyPerferernce.getAccountName(getApplicationContext()))) {
			requestLogin(false);
		} else {
			String message = AndroidUtil.getString(getApplicationContext(), R.string.live_event_start_failed);
			addLiveLog(message);
			Common.toastGolbal(getApplicationContext(), message, Toast.LENGTH_LONG);
			Intent intent = new Intent();
			// The auth activity is started by class name, with no compile-time reference to it.
			intent.setClassName(getApplicationContext(), "com.zalravo.wherelive.video.youtube.sign.CheckAuthActivity");
			IntentHandler.startPendingIntent(getApplicationContext(), intent);
		}
	}

	@Override
	public void onCheckingBandwidth() {
		if (mMainWindow != null) {
			mMainWindow.setLiveLoadingMessage(AndroidUtil.getString(getApplicationContext(), R.string.recorder_live_checking_bandwidth));
		}
	}

	@Override
	public void onClosedCheckBandwidth() {
	}

	@Override
	public boolean isDialogShown() {
		return mDialogWindow != null && mDialogWindow.isShowing();
	}

	@Override
	public boolean isProUser() {
		return Common.getGlobalApplicationContext(getApplicationContext()).isProVersion();
	}

	@Override
	public void setForceStartMode(boolean isForeceMode) {
	}

	// =======================================================================
	// LiveStreaming.LiveEventListener
	// =======================================================================

	private void setLiveMessage(int resId) {
		// The message goes both to the window's loading text and to the live log.
		String message = AndroidUtil.getString(getApplicationContext(), resId);
		if (mMainWindow != null) {
			mMainWindow.setLiveLoadingMessage(message);
		}
		addLiveLog(message);
	}

	@Override
	public void onCreating() {
		setLiveMessage(R.string.recorder_live_creating);
	}

	/**
	 * The broadcast exists and the stream is being sent: its watch link goes to the log.
	 */
	@Override
	public void onCreated(LiveEventData eventData) {
		if (eventData != null) {
			// Each created event replaces the link; a null eventData keeps the previous one.
			mWatchUrl = eventData.getWatchUri();
			addLiveLog(mWatchUrl);
		}
		setLiveMessage(R.string.recorder_live_created);
	}

	@Override
	public void onStarting() {
		setLiveMessage(R.string.recorder_live_starting);
	}

	/**
	 * On air: the loading message goes, a restart in progress ends, and the live is posted to
	 * the linked SNS accounts when auto-post is on.
	 */
	@Override
	public void onStarted(LiveEventData eventData) {
		// Going on air ends any restart cycle in progress.
		mLiveRestartManager.onDestory();
		if (mMainWindow != null) {
			mMainWindow.setLiveLoadingMessage(null);
		}
		addLiveLog(AndroidUtil.getString(getApplicationContext(), R.string.recorder_live_on_air));
		// Posts only when the window exists and a watch link was received in onCreated.
		if (mMainWindow != null && mWatchUrl != null) {
			mMainWindow.sendSNSMessage(AccountPreferernce.getSnsTitle(getApplicationContext()), mWatchUrl);
		}
	}

	/**
	 * The error goes to the log; the recording stops, and a failure of the stream itself (codes
	 * above 2001) is restarted by the LiveRestartManager when auto restart is on.
	 */
	@Override
	public void onError(int errorCode, Exception ex, String message) {
		logger.e("live onError-->" + errorCode + ", " + message);
		if (mMainWindow != null) {
			mMainWindow.setLiveLoadingMessage(null);
		}
		if (message != null) {
			addLiveLog(message);
		}
		// An auth error leads to sign-in and is never restarted; every other code is handed to the
		// restart manager after recording stops.
		if (errorCode == LiveStreaming.ERROR_LIVE_AUTH) {
			stopRecording();
			requestLiveAuth();
		} else {
			stopRecording();
			mLiveRestartManager.run(errorCode);
		}
	}

	@Override
	public void onMessage(String message) {
		addLiveLog(message);
	}

	@Override
	public void onRetry(int count) {
		if (mMainWindow != null) {
			// The retry count fills the format argument of the retry string.
			mMainWindow.setLiveLoadingMessage(String.format(
					AndroidUtil.getString(getApplicationContext(), R.string.recorder_live_retry), count));
		}
	}

	@Override
	public void onClosing() {
		setLiveMessage(R.string.recorder_live_closing);
	}

	@Override
	public void onClosed() {
		if (mMainWindow != null) {
			mMainWindow.setLiveLoadingMessage(null);
		}
		addLiveLog(AndroidUtil.getString(getApplicationContext(), R.string.recorder_live_closed));
	}

	@Override
	public void requestForceRestartLive() {
		if (mSurfaceView != null) {
			mSurfaceView.forceRestartRecording();
		}
	}

	@Override
	public void restartLiveOnly() {
		restartRecording();
	}

	@Override
	public int getCameraId() {
		// Without a surface these return defaults: camera 0, no format, 30 frames per second and
		// bitrate 0.
		return mSurfaceView != null ? mSurfaceView.getCameraId() : 0;
	}

	@Override
	public String getVideoFormat() {
		return mSurfaceView != null ? mSurfaceView.getVideoFormat() : null;
	}

	@Override
	public int getFrameRate(Camera.Parameters param, String quality) {
		return mSurfaceView != null ? mSurfaceView.getFrameRate(param, quality) : 30;
	}

	@Override
	public int getBitRate(String quality) {
		return mSurfaceView != null ? mSurfaceView.getBitRate(quality) : 0;
	}
}
