/*
 * Shows a live camera preview behind a Google+ sign-in button and signs the user in through a
 * PlusClient. On connection it stores the account details in preferences and posts a usage log to
 * the server in the background. It then has YoutubeAccount check the YouTube channel, which
 * reports back through onAccountChanged. From there the user is routed to the main screen or
 * offered a dialog to create a live channel. Sign-in failures are held in mConnectionResult and
 * resolved only while mResolveOnFail is set, with the resolution result returning through
 * onActivityResult. While the camera is open, an orientation listener posts debounced rotate
 * messages to a handler that turns the preview.
 */
package com.zalravo.wherelive.video.youtube.sign;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.plus.PlusClient;
import com.google.gson.Gson;
import com.zalravo.wherelive.GlobalApplication;
import com.zalravo.wherelive.R;
import com.zalravo.wherelive.camera.Util;
import com.zalravo.wherelive.common.AndroidUtil;
import com.zalravo.wherelive.common.Common;
import com.zalravo.wherelive.common.CustomAlertDialog;
import com.zalravo.wherelive.common.Device;
import com.zalravo.wherelive.common.UaTools;
import com.zalravo.wherelive.common.YWMLog;
import com.zalravo.wherelive.common.exception.YWMException;
import com.zalravo.wherelive.net.AsyncTaskResult;
import com.zalravo.wherelive.net.ServiceManager;
import com.zalravo.wherelive.preference.AutoBoyPerferernce;
import com.zalravo.wherelive.support.BaseFragment;
import com.zalravo.wherelive.task.TokAsyncTask;
import com.zalravo.wherelive.video.CreateLiveChannelActivity;
import com.zalravo.wherelive.video.YoutubeHelper;
import com.zalravo.wherelive.video.youtube.YoutubeAccount;
import com.zalravo.wherelive.video.youtube.YoutubeLogTask;
import com.zalravo.wherelive.vo.AutoboyLogVo;
import com.zalravo.wherelive.vo.ResultVo;
import com.zalravo.wherelive.vo.type.RequestType;
import com.zalravo.wherelive.vo.type.RouteType;
import com.omabay.api.youtube.Auth;

/**
 * Youtube Live Streaming API 계정의 로그인을 담당 한다.
 * 
 */
public class LoginFragment extends BaseFragment implements GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener, View.OnClickListener, PlusClient.OnAccessRevokedListener,
		YoutubeAccount.AccountChangeListener, CameraPreview.CameraPreviewListener {
	private YWMLog logger = new YWMLog(LoginFragment.class);

	/* Request code used to invoke sign in user interactions. */
	private static final int OUR_REQUEST_CODE = 49404;

	/* Request code used to start the live channel creation screen. */
	private static final int REQUEST_CREATE_LIVE_CHANNEL = 10003;

	/* Handler message that rotates the camera preview. */
	private static final int MSG_ROTATE_SCREEN = 153;

	/* 동영상 카메라 화면 */
	private LinearLayout cameraPreview;
	/**
	 * Preview view added into the preview_view container; its camera open and release callbacks
	 * register and deregister the orientation listener.
	 */
	private CameraPreview mPreview;

	// 유튜브 서버에 로그인을 담당을 함.
	private PlusClient mPlusClient;

	protected SignInButton mSignInButton;

	// Used to store the error code most recently returned by Google Play
	// services
	// until the user clicks 'sign in'.
	private ConnectionResult mConnectionResult;

	/* Track whether the sign-in button has been clicked so that we know to resolve all issues preventing sign-in
	 * without waste. */
	private boolean mResolveOnFail;

	/* Progress dialog shown while signing in and preparing the service. */
	private ProgressDialog mConnectionProgressDialog;

	private RelativeLayout layout_contents;

	// 유저 계정 정보
	private YoutubeAccount mYoutubeAccount;

	/**
	 * Decides in onCreate whether windowDisplayRotation is 0 or 90.
	 */
	private boolean isTabletUI;

	/**
	 * Last rounded device orientation, passed back into Util.roundOrientation as the previous
	 * value; stays ORIENTATION_UNKNOWN until the first real reading.
	 */
	private int mOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;
	/**
	 * Sum of the rounded orientation and windowDisplayRotation; a rotate message is posted only
	 * when this sum changes.
	 */
	private int mOrientationCompensation;
	private GlobalApplication.OrientationChangeListener mOrientationChangeListener;
	/**
	 * Offset added to every rounded orientation: 0 for tablet UI, 90 otherwise.
	 */
	private int windowDisplayRotation = 0;

	/**
	 * Set when the user goes to create a live channel; onResume consumes it once to re-check the
	 * channel on return.
	 */
	private boolean isCheckLiveStreaming;

	/**
	 * Kept so onDestroy can stop a log upload still in progress.
	 */
	private AddLogLoader mAddLogLoader;
	/**
	 * Kept so onDestroy can dismiss the live-channel dialog if it is still showing.
	 */
	private CustomAlertDialog customAlertDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		isTabletUI = Util.isTabletUI();

		// With a phone and a rounded orientation of 0, the listener computes 0 + 90 = 90; with
		// tablet UI it computes 0 + 0 = 0.
		if (isTabletUI) {
			mOrientationCompensation = 360;

			windowDisplayRotation = 0;
		} else {
			mOrientationCompensation = 360;

			windowDisplayRotation = 90;
		}

	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.signup_fragment, container, false);

		cameraPreview = (LinearLayout) rootView.findViewById(R.id.preview_view);
		// The listener is set before the view is added, so camera open and release callbacks reach
		// this fragment.
		mPreview = new CameraPreview(getActivity());
		mPreview.setCameraPreviewListener(this);
		cameraPreview.addView(mPreview);

		layout_contents = (RelativeLayout) rootView.findViewById(R.id.layout_contents);
		mSignInButton = (SignInButton) rootView.findViewById(R.id.sign_in_button);

		mSignInButton.setSize(SignInButton.SIZE_WIDE);

		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Gets the saved bundle so it can restore its state, and this fragment as listener, so
		// channel results arrive in onAccountChanged.
		mYoutubeAccount = new YoutubeAccount(getActivity(), savedInstanceState, this);

		// This fragment serves as both the connection callback and the failure listener, so
		// onConnected and onConnectionFailed drive the sign-in flow.
		mPlusClient = new PlusClient.Builder(getActivity(), this, // ConnectionCallbacks
				this) // OnConnectionFailedListener
				.setScopes(Auth.SCOPES)
				.build();

		// Progress bar to be displayed if the connection failure is not resolved.
		mConnectionProgressDialog = new ProgressDialog(getActivity());

		// Failures from connects not started by the button are only stored, not resolved.
		mResolveOnFail = false;
		// Attached only after mPlusClient exists, because onClick uses it.
		mSignInButton.setOnClickListener(this);
	}

	/**
	 * Does nothing when no account name is stored; otherwise shows the create dialog if live
	 * streaming is off, or goes to the main screen.
	 */
	private void checkLiveStraming() {
		String accountName = AutoBoyPerferernce.getAccountName(getActivity());

		if (accountName != null) {
			boolean isEnableLiveStreamingService = AutoBoyPerferernce.isEnableYoutubeLive(getActivity());

			if (!isEnableLiveStreamingService) {
				showCreateLiveDialog();
			} else {
					gotoMain();
			}
		}
	}

	/**
	 * 메인 화면으로 이동 한다.
	 */
	public void gotoMain() {

		// Guards calls from dialog buttons and async completion that can arrive after the fragment
		// is detached.
		if (getActivity() != null) {
			((LoginActivity) getActivity()).gotoMain();
		}

	}

	public void logout() {

		// Runs only while connected; clearing the default account before reconnecting means the
		// next sign-in has to pick an account again.
		if (mPlusClient.isConnected()) {
			mPlusClient.clearDefaultAccount();
			mPlusClient.disconnect();
			mPlusClient.connect();
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Account state is written into the bundle before super saves it.
		outState = mYoutubeAccount.onSaveInstanceState(outState);

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		logger.e("ConnectionFailed");

		// Failures without a resolution are only logged; a resolvable one is kept so a later
		// button tap can resolve it.
		if (result.hasResolution()) {
			// The failure has a resolution. Resolve it.
			// Called typically when the app is not yet authorized, and an
			// authorization.
			// dialog is displayed to the user.
			mConnectionResult = result;
			if (mResolveOnFail) {
				// This is a local helper function that starts the resolution of the problem, which may be
				// showing the user an account chooser or similar.
				startResolution();
			}
		}

	}

	@Override
	public void onConnected(Bundle bundle) {
		// Clears the resolve flag so later failures are not auto-resolved, and hides the
		// signing-in dialog.
		logger.e("Connected. Yay!");
		mResolveOnFail = false;
		mConnectionProgressDialog.dismiss();

		logger.e("getAccountName-->" + mPlusClient.getAccountName());

		String accountName = mPlusClient.getAccountName();
		logger.e("accountName-->" + accountName);

		// With a profile, the display name and photo URL come from it; without one, the user name
		// is the text before the first "@" of the account name, or the whole name if there is
		// none.
		if (mPlusClient.getCurrentPerson() != null) {

			AutoBoyPerferernce.setUserName(getActivity(), mPlusClient.getCurrentPerson().getDisplayName());
			AutoBoyPerferernce.setPhotoUrl(getActivity(), mPlusClient.getCurrentPerson().getImage().getUrl());
			AutoBoyPerferernce.setAccountName(getActivity(), accountName);

			// Both branches end here: the log upload runs first, and its onPostExecute continues
			// with the channel check.
			mAddLogLoader = new AddLogLoader();
			mAddLogLoader.execute(accountName);

		} else {

			if (accountName.indexOf("@") > -1) {
				String[] strArray = accountName.split("@");
				AutoBoyPerferernce.setUserName(getActivity(), strArray[0]);
			} else {
				AutoBoyPerferernce.setUserName(getActivity(), accountName);
			}

			AutoBoyPerferernce.setAccountName(getActivity(), accountName);

			mAddLogLoader = new AddLogLoader();
			mAddLogLoader.execute(accountName);

		}

	}

	public void setProVersion(boolean isProVersion) {
		logger.e("isProVersion-->" + isProVersion);

		// Stored under the key PREF_IS_PRO_USER.
		AutoBoyPerferernce.putBoolean(getActivity(), "PREF_IS_PRO_USER", isProVersion);
	}

	@Override
	public void onDisconnected() {
		logger.e("Disconnected. Bye!");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		logger.e("requestCode: " + requestCode);
		logger.e("resultCode: " + resultCode);

		super.onActivityResult(requestCode, resultCode, data);

		try {
			// Three request codes are handled here; any other result is passed on to
			// YoutubeAccount.
			if (requestCode == REQUEST_CREATE_LIVE_CHANNEL) {
				if (resultCode == Activity.RESULT_OK) {
					Common.toast(getActivity(), AndroidUtil.getString(getActivity(), R.string.message_create_live_success));
				} else {
					Common.toast(getActivity(), AndroidUtil.getString(getActivity(), R.string.message_create_live_failed));
				}
			} else if (requestCode == OUR_REQUEST_CODE) {
				// After a successful resolution the flag is re-armed and the client reconnects, so
				// another resolvable failure starts the next step. A cancelled resolution just
				// hides the dialog.
				if (resultCode == Activity.RESULT_OK) {
					mResolveOnFail = true;
					mPlusClient.connect();
				} else {
					mConnectionProgressDialog.dismiss();
				}
			} else if (requestCode == REQUEST_GOOGLE_PLAY_SERVICES) {
				// If the Play services dialog was not OK, availability is checked again, and the
				// button is enabled only if the check passes.
				if (resultCode == Activity.RESULT_OK) {
					mSignInButton.setEnabled(true);
					mSignInButton.setOnClickListener(this);
				} else {

					if (mYoutubeAccount.checkGooglePlayServicesAvailable()) {
						mSignInButton.setEnabled(true);
						mSignInButton.setOnClickListener(this);
					} else {
						mSignInButton.setEnabled(false);
						mSignInButton.setOnClickListener(null);
					}

				}
			} else {
				mYoutubeAccount.onActivityResult(requestCode, resultCode, data);
			}
		} catch (Exception e) {
			logger.w("", e);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.sign_in_button:
			logger.e("Tapped sign in");
			// Taps while already connected do nothing.
			if (!mPlusClient.isConnected()) {
				mConnectionProgressDialog.setMessage(AndroidUtil.getString(getActivity(), R.string.signing_in));
				mConnectionProgressDialog.show();

				// This will instruct the sign-in function to resolve the connection should an
				// error occur.
				mResolveOnFail = true;

				// A stored failure is resolved directly instead of connecting again, which would
				// only report the same failure.
				if (mConnectionResult != null) {
					// If already have an error, resolve it
					startResolution();
				} else {
					mPlusClient.connect();
				}
			}
			break;
		}
	}

	@Override
	public void onAccessRevoked(ConnectionResult status) {
		// Reconnects after access is revoked so sign-in can start over.
		mPlusClient.connect();
	}

	/**
	 * Starts an appropriate intent or dialog for user interaction to resolve the current error
	 * preventing the user from being signed in. This could be a dialog allowing the user to select
	 * an account, an activity allowing the user to consent to the permissions being requested by
	 * your app, a setting to enable device networking, etc.
	 */
	private void startResolution() {
		// Needs a non-null mConnectionResult; both callers check or set it first. Clearing the
		// flag stops failures during the resolution screen from starting a second resolution.
		logger.e("startResolution");
		try {
			// Don't start another resolution now until we have a result from the activity we're
			// about to start.
			mResolveOnFail = false;
			// If we can resolve the error, then call start resolution and pass it an integer tag
			// we can use to track. This means that when we get the onActivityResult callback we'll
			// know it's from being started here.
			mConnectionResult.startResolutionForResult(getActivity(), OUR_REQUEST_CODE);
		} catch (IntentSender.SendIntentException e) {
			// At this point, the resolution intent is no longer valid. The failure
			// could be transient, so try to connect again.
			mPlusClient.connect();
		}
	}

	/**
	 * Request code for the Google Play services error dialog.
	 */
	private static final int REQUEST_GOOGLE_PLAY_SERVICES = 1004;

	public void showGooglePlayServicesAvailabilityErrorDialog(final int connectionStatusCode) {
		// Posted to the UI thread so the dialog can be shown from any thread; the dialog's result
		// returns as REQUEST_GOOGLE_PLAY_SERVICES in onActivityResult.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Dialog dialog = GooglePlayServicesUtil.getErrorDialog(connectionStatusCode, getActivity(), REQUEST_GOOGLE_PLAY_SERVICES);
				dialog.show();
			}
		});
	}

	/**
	 * The first step in accessing a service is to check that Google Play services is installed on
	 * the user's device.
	 */
	public boolean checkGooglePlayServicesAvailable() {
		int connectionStatusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
		// Returns false only for a user-recoverable status, after showing its dialog; every other
		// status, success included, returns true.
		if (GooglePlayServicesUtil.isUserRecoverableError(connectionStatusCode)) {
			// 설치 경로: com.google.android.gms 로 들어가서 설치를 해 주어야 한다.
			showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode);

			return false;
		}

		return true; // 설치가 되어 있음.
	}

	@Override
	public void onPause() {
		super.onPause();

		// Releasing the camera triggers onCameraReleased, which removes the orientation listener.
		mPreview.releaseCamera();
		mYoutubeAccount.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Rechecked on every resume, because Play services may have been installed or updated
		// while away.
		if (mYoutubeAccount.checkGooglePlayServicesAvailable()) {
			mSignInButton.setEnabled(true);
			mSignInButton.setOnClickListener(this);
		} else {
			mSignInButton.setEnabled(false);
			mSignInButton.setOnClickListener(null);
		}

		mPreview.startPreview();
		mYoutubeAccount.onResume();

		// After returning from live channel creation, the account is re-initialized and the
		// channel checked again, which ends in onAccountChanged.
		if (isCheckLiveStreaming) {
			isCheckLiveStreaming = false;
			String accountName = AutoBoyPerferernce.getAccountName(getActivity());

			if (accountName != null) {
				mYoutubeAccount.initialize(null);
				requestAuth();
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		logger.e("Start");
	}

	@Override
	public void onStop() {
		super.onStop();

		logger.e("Stop");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Also drops any pending rotate message, so the handler does not touch the preview after
		// destroy.
		deregisterOrientationChangeListener();

		if (customAlertDialog != null) {
			if (customAlertDialog.isShowing()) {
				customAlertDialog.dismiss();
			}
		}

		if (mYoutubeAccount != null) {
			mYoutubeAccount.onDestroy();
		}

		if (mAddLogLoader != null) {
			mAddLogLoader.stop();
		}
	}

	@Override
	public boolean onKeyDown(View v, int keyCode, KeyEvent event) {
		// Returns false so the key event is not consumed here.
		return false;
	}

	@Override
	public void onAccountChanged(YoutubeAccount.AuthInfo authInfo) {

		// A null result skips all preference updates and goes straight to the main screen.
		if (authInfo != null) {
			try {
				authInfo.isLinked();
				boolean isEnableLiveStreamingService = authInfo.isEnableLiveStreamingService();

				// Channel link, live flag, channel id and name are stored only when an account
				// name came back.
				if (authInfo.getAccountName() != null) {
					AutoBoyPerferernce.setYoutubeChannelLinked(getActivity(), authInfo.isLinked());
					AutoBoyPerferernce.setEnableYoutubeLive(getActivity(), isEnableLiveStreamingService);

					AutoBoyPerferernce.setYoutubeChannelId(getActivity(), authInfo.getChannelId());
					AutoBoyPerferernce.setYoutubeChannelName(getActivity(), authInfo.getChannelName());

					YoutubeHelper.addLog(getActivity(), YoutubeLogTask.YLOG_TYPE_ADD_ACCOUNT, null);

					// When launched with ACTION_AUTH_LOGIN, the activity reports RESULT_OK and
					// closes, skipping the broadcast and the live check.
					if ("ACTION_AUTH_LOGIN".equals(getActivity().getIntent().getAction())) {
						getActivity().setResult(Activity.RESULT_OK);
						getActivity().finish();

						return;
					}
				}

				// Tells other components that the account changed, then decides the next screen.
				getActivity().sendBroadcast(new Intent("ACTION_ACCOUNT_CHANGED"));

				checkLiveStraming();
			} catch (Exception e) {
				logger.e("", e);
			}
		} else {
			gotoMain();
		}

	}

	private void requestAuth(String accountName) {
		try {

			if (mYoutubeAccount.checkGooglePlayServicesAvailable()) {
				mYoutubeAccount.requestAuth(accountName);
			}

		} catch (Exception e) {
			logger.w("", e);
		}
	}

	/**
	 * Reads the stored account name and, if Play services pass the check, asks YoutubeAccount to
	 * check the channel; the answer comes through onAccountChanged.
	 */
	private void requestAuth() {
		try {
			String accountName = AutoBoyPerferernce.getAccountName(getActivity());

			if (accountName != null) {
				if (mYoutubeAccount.checkGooglePlayServicesAvailable()) {
					mYoutubeAccount.checkChannel(accountName);
				}
			}
		} catch (Exception e) {
			logger.w("", e);
		}
	}

	private void showCreateLiveDialog() {
		// The create button opens CreateLiveChannelActivity and marks a re-check for onResume; the
		// later button and cancelling both go to the main screen.
		customAlertDialog = Common.showMessageDialog(getActivity(), "", AndroidUtil.getString(getActivity(), R.string.live_msg_event_not_set),
				AndroidUtil.getString(getActivity(), R.string.create_now), AndroidUtil.getString(getActivity(), R.string.later),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(getActivity(), CreateLiveChannelActivity.class);
						startActivityForResult(intent, REQUEST_CREATE_LIVE_CHANNEL);

						isCheckLiveStreaming = true;

						dialog.dismiss();
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						gotoMain();
					}
				}, new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();

						gotoMain();
					}
				});

	}

	/**
	 * Posts device and account details to the server off the main thread, showing the progress
	 * dialog meanwhile.
	 */
	private class AddLogLoader extends TokAsyncTask {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mConnectionProgressDialog.setMessage(AndroidUtil.getString(getActivity(), R.string.preparing_service));
			mConnectionProgressDialog.show();
		}

		@Override
		protected AsyncTaskResult<Object> doInBackground(Object... params) {

			ResultVo resultVo = null;
			AsyncTaskResult<Object> result;

			try {

				// When offline, no request is made and the result wraps a null value, so
				// onPostExecute still continues the sign-in.
				if (Common.isNetworkAvailable(getActivity())) {
					ServiceManager serviceManager = new ServiceManager(getActivity());

					// versionName
					// versionCode
					// apiLevel
					// countryIso
					// isPro
					// memberId

					Device device = new Device(getActivity());

					// The account name comes from the first execute argument, with an empty string
					// as default.
					String accountName = UaTools.getString(params[0], "");
					AutoboyLogVo autoboyLogVo;

					// Fields are version code and name, OS version, SIM country, pro flag as Y/N,
					// Android id and account name.
					autoboyLogVo = new AutoboyLogVo(0, device.getPackageVersionCode(), device.getPackageVersionName(),
							device.getOSVersion(), device.getSimCountryIso(),
							UaTools.boolean2Yn(Common.getGlobalApplicationContext(getActivity()).isProVersion()), null,
							AndroidUtil.getAndroidId(getActivity()), accountName);

					Gson gson = new Gson();
					String json = gson.toJson(autoboyLogVo);

					resultVo = serviceManager.postRequest(RouteType.AirTube, "addLog", json, RequestType.JSON, 15);

					logger.e("accountName-->" + accountName);
					logger.e("json-->" + json);

					result = new AsyncTaskResult<Object>(resultVo);
				} else {
					result = new AsyncTaskResult<Object>(resultVo);
				}

			} catch (YWMException e) {
				e.printStackTrace();
				result = new AsyncTaskResult<Object>(e);
			} catch (Exception e) {
				e.printStackTrace();
				result = new AsyncTaskResult<Object>(e);
			}

			return result;
		}

		@Override
		protected void onPostExecute(AsyncTaskResult<Object> result) {
			super.onPostExecute(result);

			mConnectionProgressDialog.dismiss();

			if (result != null && !result.existError()) {

				if (result.getResult() != null) {
					ResultVo resultVo = (ResultVo) result.getResult();

					if (resultVo != null) {
						String json = resultVo.getJson();
						Gson gson = new Gson();

					}
				}
			}

			// Runs whether or not the upload worked, so a failed log never blocks the channel
			// check.
			mYoutubeAccount.initialize(null);
			requestAuth();
		}
	}

	@Override
	public void onCameraOpened() {
		// Rotation is tracked only while the camera is open.
		registerOrientationChangeListener();
	}

	@Override
	public void onCameraReleased() {
		deregisterOrientationChangeListener();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Removes the listener on a configuration change; it is registered again when the camera
		// next opens.
		deregisterOrientationChangeListener();
	}

	private void registerOrientationChangeListener() {
		Common.getGlobalApplicationContext(getActivity()).registerOrientationChangeListener(mOrientationChangeListener);
	}

	private void deregisterOrientationChangeListener() {

		if (handler.hasMessages(MSG_ROTATE_SCREEN)) {
			handler.removeMessages(MSG_ROTATE_SCREEN);
		}

		Common.getGlobalApplicationContext(getActivity()).deregisterOrientationChangeListener(mOrientationChangeListener);
	}

	// orientation => 0, 90, 180, 270만 판단되도록 수정하기.
	{
		// Built in an instance initializer, so the listener exists before any register or
		// deregister call.
		mOrientationChangeListener = new GlobalApplication.OrientationChangeListener() {

			@Override
			public void onOrientationChanged(int orientation) {
				// Unknown readings, such as a device lying flat, are ignored, keeping the last
				// orientation.
				if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
					return;
				}

				// Rounding uses the previous value, so small wobbles near a boundary do not flip
				// the result.
				mOrientation = Util.roundOrientation(orientation, mOrientation);

				// mOrientationCompensation == 90 or 270 => Landscape.
				// mOrientationCompensation == 0 or 180 => Portrait.

				int tmpOrientationCompensation = mOrientation + windowDisplayRotation;
				// Example on a phone: a rounded 90 gives 90 + 90 = 180; if the stored value is
				// already 180, nothing is posted.
				if (mOrientationCompensation != tmpOrientationCompensation) {

					mOrientationCompensation = tmpOrientationCompensation;

					if (mPreview != null) {

						// A pending message is replaced and the new one delayed by 200 ms, so
						// rapid turns apply only the last angle.
						if (handler.hasMessages(MSG_ROTATE_SCREEN)) {
							handler.removeMessages(MSG_ROTATE_SCREEN);
						}

						Message msg = new Message();
						msg.what = MSG_ROTATE_SCREEN;
						msg.arg1 = mOrientationCompensation;
						handler.sendMessageDelayed(msg, 200);
					}
				}

			}
		};
	}

	/**
	 * Bound to the looper of the thread that creates the fragment, so rotations run there rather
	 * than on the sensor callback.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case MSG_ROTATE_SCREEN:
				// Turns the preview to the compensated angle carried in arg1.
				mPreview.rotateCameraDisplay(msg.arg1);
				break;

			default:
				break;
			}
		}
	};

}
