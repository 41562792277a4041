/*
 * Hosts the recording screen as a front end to a separately bound recorder service. It binds
 * through mConnection, registers mCallback so the service can call back into the activity, and
 * forwards each lifecycle step, back press, full-screen change and orientation change to the
 * service over IRecorderService. checkIntent reads two flags from each launch intent. A
 * background-recording request sends the app home with a toast once the service connects or
 * recording starts. A force-start request starts recording once the camera reports open.
 * Termination requests from the service go through killProcess, and a camera open error also kills
 * the process in onDestroy.
 */
package com.zalravo.wherelive.recode;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.plus.PlusShare;
import com.zalravo.wherelive.R;
import com.zalravo.wherelive.common.AndroidUtil;
import com.zalravo.wherelive.common.Common;
import com.zalravo.wherelive.common.IntentHandler;
import com.zalravo.wherelive.common.YWMLog;
import com.zalravo.wherelive.preference.AutoBoyPerferernce;
import com.zalravo.wherelive.recode.service.IRecorderService;
import com.zalravo.wherelive.recode.service.IRecorderServiceCallback;
import com.zalravo.wherelive.recode.service.RecorderService;
import com.zalravo.wherelive.sns.AccountPreferernce;
import com.zalravo.wherelive.support.RecorderBaseActivity;
import com.zalravo.wherelive.vo.RecorderStatus;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.listeners.OnNewPermissionsListener;

import java.util.List;

import wei.mark.standout.StandOutWindow;

public class Recorder extends RecorderBaseActivity {

	private final YWMLog logger = new YWMLog(Recorder.class);

	/**
	 * Proxy to the bound service; it is null until onServiceConnected and again after
	 * onServiceDisconnected, which is why every call into it is guarded by a null check.
	 */
	private IRecorderService mService;
	/**
	 * True while a binding is held; it stops bindService from binding twice and unBindService from
	 * unbinding twice.
	 */
	private boolean mIsBound;

	/**
	 * Set from the launch intent and cleared once the background toast path has run, so the home
	 * jump happens at most once per intent.
	 */
	private boolean isPaidBackgroundRecording;

	/**
	 * Set in onUserLeaveHint and cleared in onResume; the service reads it through the callback's
	 * isUserLeaveHint.
	 */
	private boolean isUserLeaveHint = false;

	/**
	 * Set when the service reports a camera open error; it makes onDestroy kill the whole process
	 * after the activity finishes.
	 */
	private boolean isOpenCameraErrorMode;
	/**
	 * Set from the launch intent and consumed by onCameraOpened, which clears it before starting,
	 * so one intent starts recording at most once.
	 */
	private boolean isForceStartMode;

	/**
	 * True between onPause and onResume; setConfiguration skips orientation updates while it is
	 * set.
	 */
	private boolean isPause;

	private View rootView;

	/**
	 * Posted 300 ms after onResume and removed in onPause, so the service hears onResume only if
	 * the activity stays resumed that long.
	 */
	private Runnable onResumeRunnable = new Runnable() {
		public void run() {
			if (mService != null) {
				try {
					mService.onResume();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * On connect it wraps the binder, registers mCallback and asks the service to prepare
	 * recording, then runs the background handling below.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			mService = IRecorderService.Stub.asInterface(service);
			try {
				mService.registerCallback(mCallback);

				// prepareRecording receives the background flag before the block below clears it.
				mService.prepareRecording(isPaidBackgroundRecording);

				logger.e("onServiceConnected");

				// Same handling as message 1 of handler: a pro version goes home with a toast when
				// setCategoryHome returns true, a free version only shows the free-app toast, and
				// in both cases the flag is cleared.
				if (!isFinishing()) {
					boolean isProVersion = Common.getGlobalApplicationContext(Recorder.this.getContext()).isProVersion();
					if (isPaidBackgroundRecording) {
						if (isProVersion) {
							if (IntentHandler.setCategoryHome(Recorder.this)) {
								Common.toastGolbal(Recorder.this.getContext(), AndroidUtil.getString(Recorder.this.getContext(), R.string.background_msg), Toast.LENGTH_LONG);
							}
						} else {
							Common.toastGolbal(Recorder.this.getContext(), AndroidUtil.getString(Recorder.this.getContext(), R.string.free_app_message), Toast.LENGTH_LONG);
						}
						isPaidBackgroundRecording = false;
					}
				}

			} catch (RemoteException e) {
				logger.e("RemoteException->" + e.getMessage());
			}
		}

		// If the service dies while bound, mIsBound is reset first so that bindService really
		// binds again instead of returning early.
		public void onServiceDisconnected(ComponentName className) {
			mService = null;

			if (mIsBound) {
				mIsBound = false;
				bindService();
			}
		}
	};

	/**
	 * Callbacks the service invokes on the activity to report camera and recording events, request
	 * termination, query activity state and drive full-screen, orientation and sharing.
	 */
	private IRecorderServiceCallback mCallback = new IRecorderServiceCallback.Stub() {

		@Override
		public boolean isAlive() throws RemoteException {
			return true;
		}

		@Override
		public boolean isFinishing() throws RemoteException {
			return Recorder.this.isFinishing();
		}

		@Override
		public void requestLogin(boolean success) throws RemoteException {
			// On failure the process is marked as dying, ACTION_KILL_PROCESS is broadcast and the
			// activity finishes before checkLogin hears the result; on success only checkLogin
			// runs.
			if (!success) {
				setProcessDied(true);
				sendBroadcast(new Intent("ACTION_KILL_PROCESS"));
				finish();
			}
			IntentHandler.checkLogin(getContext(), success);
		}

		@Override
		public void logout() throws RemoteException {
			// Logout finishes with the kill broadcast and reports a failed login, unlike killAll,
			// which leaves the broadcast to its argument.
			killProcess(true, true);
		}

		@Override
		public void killAll(boolean exit) throws RemoteException {
			killProcess(false, exit);
		}

		@Override
		public void onRecordingStarted() throws RemoteException {
			// Posts message 1 after 1000 ms; if onServiceConnected already cleared the flag,
			// nothing is posted.
			if (isPaidBackgroundRecording) {
				handler.sendEmptyMessageDelayed(1, 1000);
			}
		}

		@Override
		public void onCameraOpened() throws RemoteException {
			logger.e("isForceStartMode-->" + isForceStartMode);
			if (isForceStartMode) {
				isForceStartMode = false;
				// The flag was cleared above, so a second camera-open event does not start
				// recording again.
				startServiceRecording(new RecorderStatus(true, false));
			}
		}

		@Override
		public void onCameraClosed() throws RemoteException {

		}

		@Override
		public void onCameraOpenError() throws RemoteException {
			// The flag is set before killProcess so that onDestroy, which follows the finish,
			// kills the process; no kill broadcast is sent here.
			isOpenCameraErrorMode = true;
			killProcess(false, false);
		}

		@Override
		public void onRecordingStoped() throws RemoteException {

		}

		@Override
		public void onPreviewSuccess() throws RemoteException {

		}

		@Override
		public void onSurfaceCreated() throws RemoteException {

		}

		@Override
		public void onFullScreenModeChanged() throws RemoteException {
			setFullScreen();
		}

		@Override
		public void sendGplusMessage(String message, String hashTag) throws RemoteException {

			// Builds a Google+ share intent with a fixed call-to-action, content URL, deep link
			// and text, and launches it with request code 0.
			PlusShare.Builder builder = new PlusShare.Builder(Recorder.this);

			// Set call-to-action metadata.
			builder.addCallToAction("CREATE_ITEM",  /** call-to-action button label */
					Uri.parse("http://plus.google.com/pages/create"),  /** call-to-action url (for desktop use) */
					"/pages/create" /** call to action deep-link ID (for mobile use) */);

			// Set the content url (for desktop use).
			builder.setContentUrl(Uri.parse("https://plus.google.com/pages/"));

			// Set the target deep-link ID (for mobile use).
			builder.setContentDeepLinkId("/pages/",
					null, null, null);

			// Set the pre-filled message.
			builder.setText("Create your Google+ Page too!");
			startActivityForResult(builder.getIntent(), 0);

		}

		@Override
		public boolean isUserLeaveHint() throws RemoteException {
			return isUserLeaveHint;
		}

		@Override
		public boolean requestPublishPermission() throws RemoteException {
			// Returns whether a permission request was started, not whether it was granted.
			return requestPermission();
		}

		@Override
		public boolean isPublishPermission() throws RemoteException {
			return SimpleFacebook.getInstance().isAllPermissionsGranted();
		}

		@Override
		public void forceBackgroundRecording() throws RemoteException {
			// Same home jump and toast as the background path, but without the pro check and
			// without touching any flag.
			if (!isFinishing()) {
				if (IntentHandler.setCategoryHome(Recorder.this)) {
					Common.toastGolbal(Recorder.this.getContext(), AndroidUtil.getString(Recorder.this.getContext(), R.string.background_msg), Toast.LENGTH_LONG);
				}
			}
		}

		@Override
		public void onScreenOrientationLockChanged(boolean locked) throws RemoteException {
			if (locked) {
				lockScreenOrientation();
			} else {
				unlockScreenOrientation();
			}
		}

	};


	/**
	 * Main-thread handler: message 1 runs the delayed background home jump, and message 153
	 * forwards arg1 to the service as the camera orientation.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					// Skipped when the activity is finishing, and a no-op if the flag was already
					// cleared on connect.
					if (!isFinishing()) {
						boolean isProVersion = Common.getGlobalApplicationContext(getContext()).isProVersion();
						if (isPaidBackgroundRecording) {
							if (isProVersion) {
								if (IntentHandler.setCategoryHome(Recorder.this)) {
									Common.toastGolbal(getContext(), AndroidUtil.getString(getContext(), R.string.background_msg), Toast.LENGTH_LONG);
								}
							} else {
								Common.toastGolbal(getContext(), AndroidUtil.getString(getContext(), R.string.free_app_message), Toast.LENGTH_LONG);
							}
							isPaidBackgroundRecording = false;
						}
					}

					break;
				case 153:
					if (mService != null) {
						int orientation = msg.arg1;
						try {
							mService.onCameraOrientationChanged(orientation);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
					break;
			}
		}
	};

	/**
	 * Reset to 0 whenever a BACK_COUNTER message arrives.
	 */
	private int back_key_click_count;

	private final int BACK_COUNTER = 107;
	/**
	 * Only BACK_COUNTER (what 107) is acted on; any other message is just logged.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case BACK_COUNTER:
					back_key_click_count = 0;
					break;
				default:
					logger.v("Unhandled message: " + msg.what);
					break;
			}
		}
	};


	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// On Lollipop and later the layout extends under a transparent status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			getWindow().setStatusBarColor(Color.TRANSPARENT);
		}

		// SimpleFacebook is initialized before super.onCreate, because the callback's
		// publish-permission methods use its singleton.
		SimpleFacebook.initialize(this);
		super.onCreate(savedInstanceState);

		// With video rotation enabled the sensor decides the orientation; otherwise the stored
		// orientation is reset to ROTATION_0 and the value Common derives is requested.
		if (AutoBoyPerferernce.isAvailableVideoRotation(getContext())) {
			unlockScreenOrientation();
		} else {
			RecordPreferences.setScreenOrientation(getContext(), Surface.ROTATION_0);
			int screenOrientationValue = Common.getScreenOrientationValue(getContext());
			setRequestedOrientation(screenOrientationValue);
		}

		// Runs before setContentView, so the theme chosen in checkIntent applies to the inflated
		// layout.
		checkIntent(getIntent());

		// Over the lock screen the window turns the screen on, shows above the keyguard, dismisses
		// it and keeps the screen on.
		if (AndroidUtil.isKeyguardActive(this)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
					| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
					| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		rootView = getLayoutInflater().inflate(R.layout.camera_loading_recorder, null);
		setContentView(rootView);


		// The receiver registered here is unregistered in onDestroy.
		regReceiver();
	}

	/**
	 * Reconciles the window flag with the stored preference. Window full screen with the
	 * preference off clears the flag; window not full screen with the preference on sets it;
	 * matching states change nothing. The service is notified in every case.
	 */
	private void setFullScreen() {
		boolean isRequestFullScreen = AndroidUtil.isFullScreen(getWindow());
		boolean isFullScreen = RecordPreferences.isFullScreen(getContext());

		if (isRequestFullScreen) {
			if (!isFullScreen) {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		} else {
			if (isFullScreen) {
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		}

		onFullScreenChanged();
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		checkIntent(intent);
	}

	private void checkIntent(Intent intent) {
		// A null intent leaves both flags unchanged; a missing extra reads as false, so each new
		// intent resets both flags.
		if (intent != null) {
			isPaidBackgroundRecording = intent.getBooleanExtra("isPaidBackgroundRecording", false);
			isForceStartMode = intent.getBooleanExtra("forceStartRecording", false);

			setOrientation();

			// A background launch gets a plain black, title-less theme instead of the action-bar
			// theme.
			if (!isPaidBackgroundRecording) {
				setTheme(R.style.ActionBar_Main_Autoboy_style);
			} else {
				setTheme(android.R.style.Theme_Black_NoTitleBar);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cancels a pending delayed onResume so the service never hears onResume after onPause.
		handler.removeCallbacks(onResumeRunnable);
		isPause = true;

		if (mService != null) {
			// While finishing, the service is not told of the pause.
			if (!isFinishing()) {
				try {
					mService.onPause();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		isPause = false;
		isUserLeaveHint = false;

		// Background launches skip the orientation, full-screen and delayed onResume steps.
		if (!isPaidBackgroundRecording) {
			setConfiguration();
			setFullScreen();

			handler.postDelayed(onResumeRunnable, 300);
		}

		// Power mode keeps the screen on; otherwise the flag is cleared, which can undo the one
		// set in onCreate for the lock screen.
		if (RecordPreferences.isPowerMode(getContext())) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

	}

	@Override
	protected void onStart() {
		super.onStart();

		// The first start binds; later starts, with the service already connected, only forward
		// onStart.
		if (mService != null) {
			try {
				mService.onStart();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			bindService();
		}

	}

	@Override
	protected void onStop() {
		logger.e("RecorderActivity onStop");
		super.onStop();
		// A finishing activity does not forward onStop.
		if (mService != null && !isFinishing()) {
			try {
				mService.onStop();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onUserLeaveHint() {
		logger.e("RecorderActivity onUserLeaveHint");
		super.onUserLeaveHint();

		// The flag is set before the service is told, so a service that queries isUserLeaveHint
		// during this call sees true.
		isUserLeaveHint = true;
		if (mService != null && !isFinishing()) {
			try {
				mService.onUserLeaveHint();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		logger.e("Recorder...onDestory");

		unregisterReceiver(contentsChangedRecriver);

		unBindService();

		// Killing the process runs after the receiver and binding have been released.
		if (isOpenCameraErrorMode) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	private void bindService() {
		if (!mIsBound) {
			logger.e("bindService...");
			// The intent comes from StandOutWindow with window id 0; mIsBound takes bindService's
			// result, so a failed bind leaves it false and a later call retries.
			Intent intent = StandOutWindow.getInitIntent(this, RecorderService.class, 0);
			mIsBound = bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * The callback is unregistered only when the service connected; the binding is released
	 * whenever mIsBound is true, even when unregistering fails.
	 */
	private void unBindService() {
		try {
			if (mService != null) {
				mService.unregisterCallback(mCallback);
			}
		} catch (RemoteException re) {
			if (re.getMessage() != null) logger.d(re.getMessage());
		} catch (Exception e) {
			if (e.getMessage() != null) logger.d(e.getMessage());
		} finally {
			if (mIsBound) {
				mIsBound = false;
				unbindService(mConnection);
			}
		}
	}

	/**
	 * Marks the process as dying, optionally broadcasts ACTION_KILL_PROCESS, finishes, and for
	 * logout reports a failed login. Callers pass (true, true) for logout, (false, exit) for
	 * killAll and (false, false) for a camera error.
	 */
	private void killProcess(boolean isLogout, boolean exit) {
		setProcessDied(true);
		if (exit) {
			sendBroadcast(new Intent("ACTION_KILL_PROCESS"));
		}
		finish();
		if (isLogout) {
			IntentHandler.checkLogin(getContext(), false);
		}
	}

	/**
	 * Defaults to true when no service is bound and becomes false if the remote call fails, which
	 * keeps the back key consumed.
	 */
	public boolean isAvailableFinishFromService() {
		boolean isAvailableFinish = true;
		if (mService != null) {
			try {
				isAvailableFinish = mService.isAvailableFinishFromService();
			} catch (RemoteException e) {
				e.printStackTrace();
				isAvailableFinish = false;
			}
		}

		return isAvailableFinish;
	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (mService != null) {
						// consume the key while the service refuses to finish or handles the back press
						if (!isAvailableFinishFromService() || checkFinish()) {
							return true;
						}
					}
				}
		}

		// Back while not finishing is consumed, because checkFinish forwards onBackPressed and
		// returns true. Other keys, back with no service, and back when the service allows
		// finishing while already finishing reach the default handling.
		return super.onKeyDown(keyCode, event);
	}

	private boolean checkFinish() {
		boolean isFinish = true;
		// Returns false only when the activity is already finishing; otherwise the service is
		// given the back press and the key is reported as handled.
		if (isFinishing()) {
			isFinish = false;
		} else {
			if (mService != null) {
				try {
					mService.onBackPressed();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}

		return isFinish;
	}

	private void regReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_FULLSCREEN_CHANGED");
		registerReceiver(contentsChangedRecriver, filter);
	}

	private WakefulBroadcastReceiver contentsChangedRecriver = new WakefulBroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Any ACTION_FULLSCREEN_CHANGED broadcast re-applies the full-screen preference and
			// notifies the service.
			if (action.equals("ACTION_FULLSCREEN_CHANGED")) {
				setFullScreen();
			}
		}
	};

	/**
	 * 액티비티 상태 콜백 이벤트
	 */

	private boolean onFullScreenChanged() {
		// Returns false only when the remote call fails; with no bound service it reports true.
		if (mService != null) {
			try {
				mService.onFullScreenChanged();
			} catch (RemoteException e) {
				e.printStackTrace();
				return false;
			}
		}

		return true;
	}

	/**
	 * 서비스 API 콜백
	 */
	private boolean startServiceRecording(RecorderStatus status) {
		// Returns false when no service is bound or the remote call fails.
		boolean isStartRecording = false;
		if (mService != null) {
			try {
				isStartRecording = mService.forceStartRecording(status);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return isStartRecording;
	}

	private boolean isRecording() {
		boolean isRecording = false;
		// Returns false when no service is bound or the remote call fails.
		if (mService != null) {
			try {
				isRecording = mService.isVideoRecording();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		return isRecording;
	}

	private boolean isOrientationLock() {
		boolean isOrientationLock = false;
		// With no service this reports false, so setConfiguration then goes ahead and applies the
		// orientation.
		if (mService != null) {
			try {
				isOrientationLock = mService.isOrientationLock();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		return isOrientationLock;
	}

	/**
	 * Last value passed to onChangeOrientation; it starts at -1, and a value is stored and
	 * reported only when it differs from the previous one.
	 */
	private int oldScreenOrientation = -1;

	private synchronized void setOrientation() {
		// Does nothing unless video rotation is enabled; synchronized so that the
		// compare-and-update of oldScreenOrientation happens as one step.
		if (AutoBoyPerferernce.isAvailableVideoRotation(getContext())) {
			int orientation = checkOrientation();

			if (oldScreenOrientation != orientation) {
				oldScreenOrientation = orientation;
				onChangeOrientation(orientation);
			}
		}
	}

	/**
	 * 컨피그 변경
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Orientation updates are applied here only while resumed and not locked by the service.
		setConfiguration();
	}

	private void setConfiguration() {
		if (!isPause && !isOrientationLock()) {
			setOrientation();
		}
	}

	private boolean requestPermission() {
		boolean isStartReq = false;

		// A request starts only when logged in with some permission still missing; the listener
		// only logs the outcome.
		if (SimpleFacebook.getInstance().isLogin()) {
			if (!SimpleFacebook.getInstance().isAllPermissionsGranted()) {
				AccountPreferernce.requestPublishPermission(new OnNewPermissionsListener() {
					@Override
					public void onSuccess(final String accessToken, final List<Permission> acceptedPermissions, List<Permission> declinedPermissions) {
						logger.e("requestPublishPermission granted");
					}

					@Override
					public void onFail(final String reason) {
						logger.e("reason-->" + reason);
					}

					@Override
					public void onException(final Throwable throwable) {
						logger.e("throwable-->" + throwable.getMessage());
					}

					@Override
					public void onCancel() {
						logger.e("OnNewPermissionsListener--> cancel");
					}
				});
				isStartReq = true;
			}
		}

		return isStartReq;
	}

	/**
	 * 방향 체크
	 */

	private int checkOrientation() {
		// Maps the current activity orientation constant through Common into the
		// stored-orientation form.
		int currentScreenOrientation = currentScreenOrientation();
		return Common.getScreenOrientationValue(getContext(), currentScreenOrientation);
	}

	/**
	 * Combines display rotation with the configuration orientation. Rotation 90 with a landscape
	 * configuration gives SCREEN_ORIENTATION_LANDSCAPE; rotation 270, the default branch, with
	 * landscape gives REVERSE_LANDSCAPE.
	 */
	public int currentScreenOrientation() {
		Configuration config = getResources().getConfiguration();
		int orientation = config.orientation;
		int orientationValue = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

		int rotation = getWindowManager().getDefaultDisplay().getRotation();
		switch (rotation) {
			case Surface.ROTATION_0:
				if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					orientationValue = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				} else {
					orientationValue = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				}
				break;
			case Surface.ROTATION_90:
				if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					orientationValue = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				} else {
					orientationValue = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				}
				break;
			case Surface.ROTATION_180:
				if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					orientationValue = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				} else {
					orientationValue = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				}
				break;
			default:
				if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					orientationValue = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				} else {
					orientationValue = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				}
				break;
		}

		return orientationValue;
	}

	/**
	 * Pins the orientation to the value Common derives, and only when video rotation is enabled.
	 */
	public void lockScreenOrientation() {
		if (AutoBoyPerferernce.isAvailableVideoRotation(getContext())) {
			int screenOrientationValue = Common.getScreenOrientationValue(getApplicationContext());
			setRequestedOrientation(screenOrientationValue);
		}

	}

	/**
	 * Hands the orientation back to the sensor, and only when video rotation is enabled.
	 */
	public void unlockScreenOrientation() {
		if (AutoBoyPerferernce.isAvailableVideoRotation(getContext())) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
		}

	}

	private void onChangeOrientation(int orientation) {
		// The new orientation is stored before the service is notified.
		RecordPreferences.setScreenOrientation(getApplicationContext(), orientation);

		if (mService != null) {
			try {
				mService.onOrientationChanged();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

}
