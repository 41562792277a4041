/*
 * Launcher activity that decides which screen the app opens on. onCreate sends the user to the
 * permission screen if any permission is missing. Otherwise initialize sets up preferences and
 * then either calls startup directly or shows a loading layout and checks the companion pro app,
 * which may mean binding its license service. Once the pro state is settled, message 1 on the
 * handler runs a single time: it either posts a log to the server through AddLogLoader, which may
 * show an update dialog, or calls startup. startup forwards the incoming intent to the login or
 * home screen and then finishes, polling with message 2 while the license service is still bound.
 */
package com.zalravo.wherelive;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.zalravo.wherelive.activity.HomeActivity;
import com.zalravo.wherelive.camera.Util;
import com.zalravo.wherelive.common.AndroidUtil;
import com.zalravo.wherelive.common.Common;
import com.zalravo.wherelive.common.CustomAlertDialog;
import com.zalravo.wherelive.common.Device;
import com.zalravo.wherelive.common.IntentHandler;
import com.zalravo.wherelive.common.UaTools;
import com.zalravo.wherelive.common.YWM;
import com.zalravo.wherelive.common.YWMLog;
import com.zalravo.wherelive.common.exception.YWMException;
import com.zalravo.wherelive.net.AsyncTaskResult;
import com.zalravo.wherelive.net.ServiceManager;
import com.zalravo.wherelive.preference.AutoBoyPerferernce;
import com.zalravo.wherelive.recode.RecordPreferences;
import com.zalravo.wherelive.recode.widget.AutoboyWidgetService;
import com.zalravo.wherelive.support.BaseMainActivity;
import com.zalravo.wherelive.support.CheckPermissionActivity;
import com.zalravo.wherelive.task.TokAsyncTask;
import com.zalravo.wherelive.util.PermissionUtils;
import com.zalravo.wherelive.video.youtube.sign.LoginActivity;
import com.zalravo.wherelive.vo.AutoboyAuthVo;
import com.zalravo.wherelive.vo.AutoboyLogVo;
import com.zalravo.wherelive.vo.ResultVo;
import com.zalravo.wherelive.vo.type.RequestType;
import com.zalravo.wherelive.vo.type.RouteType;
import com.wherelive.pro.IAutoBoyLicenseService;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

public class Main extends BaseMainActivity {

    /**
     * Timeout value passed to the addLog request in AddLogLoader.
     */
    public static final int ConnectTimeout = 15;

    private final YWMLog logger = new YWMLog(Main.class);

    /**
     * Guards message 1 so that the log request or startup runs only on its first delivery, even
     * though startMain can be reached from the service callback, several dialogs and error paths.
     */
    private boolean isInitialize = false;
    /**
     * Set when the user picks the optional update. onResume then continues to startup when the
     * user comes back from the store.
     */
    private boolean isGoMarket;
    /**
     * Limit for message 2 polling. The first poll comes 200 ms after startup, and each later retry
     * adds 500 ms, so finish is forced after about 200 + 10 × 500 = 5200 ms.
     */
    private final int MAX_WAIT_COUNT = 10;
    private int currentRetryCount = 0;
    /**
     * Becomes true only after the permission check passes, so onResume never runs startup for an
     * instance that was redirected and is finishing.
     */
    private boolean isAllPermissionGranted = false;
    /**
     * Filled either from the application-wide cache or from the addLog response. onResume needs it
     * to be non-null before it calls startup.
     */
    private AutoboyAuthVo mAuthVo;
    //////////////////////////////////////////////////////////////////
    /// PRO VERSION CHECK
    /// ///////////////////////////////////////////////////////////

    /**
     * 추가된 SERVICE 접속 위한 Variable
     */
    private boolean mIsBound;

    /**
     * Set in onServiceConnected and cleared on disconnect. unBindService does nothing while this
     * is null.
     */
    private IAutoBoyLicenseService mService;

    /**
     * Created while the activity is constructed, so it posts to the main thread. Message 1
     * continues the launch, and message 2 waits for the license service to be released.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (!isInitialize) {
                        isInitialize = true;

                        // The forceStartRecording extra skips the server round trip and goes
                        // straight to startup.
                        boolean forceStartRecording = getIntent().getBooleanExtra("forceStartRecording", false);
                        mAuthVo = Common.getGlobalApplicationContext(getContext()).getAutoboyAuthVo();

                        List<String> blackList = Common.getGlobalApplicationContext(getContext()).getBlackUserList();

                        // The server is contacted only when the cached auth data or the black list
                        // is missing. If both are cached, startup runs at once.
                        if (!forceStartRecording && (mAuthVo == null || blackList == null)) {
                            AddLogLoader addLogLoader = new AddLogLoader();
                            addLogLoader.execute();
                        } else {
                            startup();
                        }
                    }
                    break;

                case 2:
                    // wait for the license service to be released before finishing
                    if (mIsBound) {
                        // currentRetryCount goes from 0 to 9 while scheduling retries. When the
                        // message arrives with the count at 10, the activity finishes even if it
                        // is still bound.
                        if (currentRetryCount < MAX_WAIT_COUNT)
                            handler.sendEmptyMessageDelayed(2, 500);
                        else
                            finish();
                        currentRetryCount++;
                    } else {
                        finish();
                    }
                    break;
            }
        }
    };

    /**
     * Negative button of the forced update dialog: declining the update closes the app.
     */
    private DialogInterface.OnClickListener finishListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }
    };
    /**
     * Positive button of the optional update dialog. The activity stays open, and onResume picks
     * up the launch through isGoMarket when the user returns.
     */
    private DialogInterface.OnClickListener updateListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            IntentHandler.goMarket(Main.this);

            isGoMarket = true;
        }
    };
    /**
     * Positive button of the forced update dialog: it opens the store and closes the activity
     * without ever starting the app.
     */
    private DialogInterface.OnClickListener forceUpdateListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            IntentHandler.goMarket(Main.this);
            finish();
        }
    };
    /**
     * Cancelling the optional dialog continues the launch but does not store the skipped version
     * code.
     */
    private DialogInterface.OnCancelListener dismissListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
            startup();
        }
    };
    /**
     * Cancelling the forced dialog, for example with back, closes the activity.
     */
    private DialogInterface.OnCancelListener forceDismissListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
            finish();
        }
    };

    /**
     * Service Connection object
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        // Reads the stored pro flag before it is overwritten, so the toast appears only when the
        // user changes from non-pro to pro. The service is used for this one query and then
        // unbound.
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mService = IAutoBoyLicenseService.Stub.asInterface(service);
            try {

                boolean isOldProversion = AutoBoyPerferernce.getBoolean(getContext(), "PREF_IS_PRO_USER", false);
                // Asks the pro app's service whether this install is licensed, passing a fixed
                // string argument. The answer becomes the stored pro flag.
                boolean isProVersion = mService.isLicensed("MIIBIjANBgkqhkiG9w0DZQWYBVNKHY8RSMCUHzCKJMZAxNT8X6/BaTJDsltL9IL0++AkNCjeHnAyTcUWvlW+iwk+6L2P2XZ0MrLOBTj0HGO6KgWBqHtNjjmc5OQrGqwwp7gO7gTCwbAXDzZfQzFW4o64QZPVkJZm7riiDeb4VSNq8VcHW+dD4eCbctc0TGzxyAmLGeoW0UQINIdF7Lny5kcYGURiVuIqpv4eiBjBIbE1lJMubnpevbMNsIZBB0EAz/mIQ9sZlYLI8m4LeWk/m5R2xw8QS3Yp2eKKJBPZ58DCFDbUmgGYvchkuUMJXmAWBDlBHG9abhGBy35jinTadetAVq/kfa1kxbi1/zhCcAooEFG/G7QpFM4viTRcQU2MxZNTMKMB");
                logger.e("onServiceConnected--->" + isProVersion);
                setProVersion(isProVersion);

                if (isProVersion) {
                    if (!isOldProversion) {
                        Common.toastGolbal(getContext(), AndroidUtil.getString(getContext(), R.string.get_pro_user), Toast.LENGTH_LONG);
                    }
                    startMain();
                } else {
                    showPaidDialog();
                }

                unBindService();

            } catch (android.os.RemoteException e) {
                logger.e("error->" + e.getMessage());
                startMain();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mService = null;
            if (mIsBound)
                mIsBound = false;
        }
    };

    /**
     * When the keyguard is active, the window flags let this screen show over the lock screen,
     * dismiss the keyguard and turn on the screen.
     */
    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        if (AndroidUtil.isKeyguardActive(this)) {
            this.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | android.view.WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    | android.view.WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                    | android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        super.onCreate(savedInstanceState);

        //Check Permission Request
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The original intent, with its extras, is reused for CheckPermissionActivity.
            // isAllPermissionGranted stays false for this instance.
            if (PermissionUtils.isPermissionDenied(getContext(), CheckPermissionActivity.permissions)) {
                Intent intent = getIntent();
                intent.setClass(getContext(), CheckPermissionActivity.class);
                startActivity(intent);
                finish();
                return;
            }
        }

        isAllPermissionGranted = true;
        initialize();
    }

    /**
     * Preferences are always set up first. The paid background recording extra bypasses both the
     * loading layout and the pro check.
     */
    private void initialize() {

        // Initialize camera preference
        initPreference();

        if (isSkip(getIntent())) {
            startup();
        } else {
            setContentView(R.layout.camera_loading_pro);
            // If isOldProVersion shows its pro update dialog, that dialog decides the next step
            // and checkProversion is skipped.
            if (!isOldProVersion()) {
                checkProversion();
            }
        }
    }

    /**
     * Returns true only when the intent carries the isPaidBackgroundRecording extra set to true. A
     * null intent gives false.
     */
    private boolean isSkip(Intent intent) {

        boolean isResult = false;

        if (intent != null) {

            boolean isPaidBackgroundRecording = intent.getBooleanExtra("isPaidBackgroundRecording", false);
            if (isPaidBackgroundRecording) {
                isResult = true;
            }
        }

        return isResult;
    }

    /**
     * Posts message 1 instead of continuing inline, so repeated calls from dialogs and callbacks
     * are absorbed by the isInitialize guard.
     */
    private void startMain() {
        handler.sendEmptyMessage(1);
    }

    private boolean checkSdCard() {

        boolean isSdCard = false;

        if (!Common.isAvailableSDCard()) {

            Common.getGlobalApplicationContext(getContext()).showToast(AndroidUtil.getString(getBaseContext(), R.string.error_message_no_sdcard),
                    Toast.LENGTH_SHORT);

        } else {
            isSdCard = true;
        }

        return isSdCard;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Returns true when a dialog was shown. The dialog's listeners then own the next step, so the
     * caller must not call startup. A server version code equal to the one saved through "do not
     * show" suppresses both dialogs. For example, with server 30, installed 25 and target 28, the
     * forced dialog appears. With installed 29 instead, the optional dialog appears. With 30
     * saved, no dialog appears.
     */
    private boolean isForceNewVersion(AutoboyAuthVo authVo) {

        boolean isUpdateProgress = false;

        if (!isFinishing()
                && authVo.getVersionVo().getAppVersionCode() != AutoBoyPerferernce.getInt(this, "PREF_CANCELD_VERSION_CODE", 0)) {

            Device device = new Device(this);

            if (device != null) {

                if (authVo.getVersionVo().getAppVersionCode() > device.getPackageVersionCode()) {

                    // 강제 업데이트가 있거나 최소 버전 제한이 있는 경우
                    boolean isForceYn = UaTools.isYn2Bool(authVo.getVersionVo().getForceYn(), false);
                    int targetVersion = authVo.getVersionVo().getTargetVersion();

                    // Treated as forced when the flag is set or the installed code is below
                    // targetVersion; every other newer version gets the skippable dialog.
                    if (isForceYn || device.getPackageVersionCode() < targetVersion) {
                        // 강제 업데이트

                        String message = String.format(AndroidUtil.getString(getBaseContext(), R.string.ywm_message_for_force_update),
                                authVo.getVersionVo().getAppVersionName());

                        CustomAlertDialog alert = new CustomAlertDialog(this, AndroidUtil.getString(getBaseContext(), R.string.app_name), message,
                                AndroidUtil.getString(getBaseContext(), R.string.confirm), AndroidUtil.getString(getBaseContext(), R.string.cancel));

                        // Being cancelable means back or an outside touch triggers
                        // forceDismissListener, which finishes the activity.
                        alert.setCancelable(true);
                        alert.setPositiveListener_(forceUpdateListener);
                        alert.setNegativeListener_(finishListener);
                        alert.setOnCancelListener(forceDismissListener);
                        alert.createDialog();
                        alert.show();

                        isUpdateProgress = true;

                    } else {

                        // 일반 업데이트 (Dailog가 없어지더라도 다음 번 시작 시에 Dailog를 띄운다)
                        String message = String.format(AndroidUtil.getString(getBaseContext(), R.string.ywm_message_for_nomal_update),
                                authVo.getVersionVo().getAppVersionName());

                        CustomAlertDialog alert = new CustomAlertDialog(this, AndroidUtil.getString(getBaseContext(), R.string.app_name), message,
                                AndroidUtil.getString(getBaseContext(), R.string.confirm), AndroidUtil.getString(getBaseContext(), R.string.message_do_not_show));

                        alert.setCancelable(true);
                        alert.setPositiveListener_(updateListener);
                        // "Do not show" stores the server's version code, so on the next launch
                        // the comparison above is equal and neither dialog appears.
                        alert.setNegativeListener_(new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AutoBoyPerferernce.putInt(Main.this, "PREF_CANCELD_VERSION_CODE", authVo.getVersionVo().getAppVersionCode());
                                startup();
                            }
                        });
                        alert.setOnCancelListener(dismissListener);
                        alert.createDialog();
                        alert.show();

                        isUpdateProgress = true;
                    }
                }
            }
        }

        return isUpdateProgress;
    }

    /**
     * Starts the widget service, stores the first full-screen ad time if the stored value is 0,
     * and picks LoginActivity when no account name is stored, otherwise HomeActivity.
     */
    private void startup() {

        Intent airTubeService = new Intent(getContext(), AutoboyWidgetService.class);
        startService(airTubeService);

        Intent intent = getIntent();

        if (AutoBoyPerferernce.getFullScreenADTime(getContext()) == 0) {
            AutoBoyPerferernce.setFullScreenADTime(getContext(), System.currentTimeMillis());
        }

        Class<?> cls;

        if (AutoBoyPerferernce.getAccountName(getContext()) == null) {
            cls = LoginActivity.class;
        } else {
            cls = HomeActivity.class;
        }

        // The incoming intent is reused so that its extras, such as forceStartRecording, reach the
        // next screen.
        if (intent == null) {
            intent = new Intent(this, cls);
        } else {
            intent = intent.setClass(this, cls);
        }

        startActivity(intent);

        // While still bound, finishing is left to the message 2 loop instead of happening
        // immediately.
        if (mIsBound)
            handler.sendEmptyMessageDelayed(2, 200);
        else
            finish();
    }

    /**
     * All three conditions must hold. This limits the call to returning from the store after the
     * optional update, once permissions are granted and auth data has loaded.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (isAllPermissionGranted && isGoMarket && mAuthVo != null) {
            startup();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Releases the license service if it is still bound when the activity goes away.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        unBindService();
    }

    /**
     * If the pro app is not installed, the pro flag is set to false and the launch continues. If
     * PREF_REQUEST_PRO_USER is set, the service is always queried. Otherwise a stored pro flag
     * lets the launch continue without binding. After a successful bind, onServiceConnected
     * decides the outcome. A failed bind shows the paid dialog.
     */
    public void checkProversion() {

        boolean isInstalled = YWM.isProInstalled(getContext());
        boolean isRequestAuth = AutoBoyPerferernce.getBoolean(getContext(), "PREF_REQUEST_PRO_USER", false);

        if (!isInstalled) {

            setProVersion(false);
            startMain();

        } else { // isInstalled == true

            if (isRequestAuth) {

                if (bindService()) {

                    // Success

                } else {

                    if (isInstalled) { // PRO VERSION AFTER INSTALL

                        showPaidDialog();

                    } else {

                        startMain();
                    }
                }

            } else { // !(isRequestAuth)

                if (isProversion()) {

                    startMain();

                } else {

                    if (bindService()) {
                        // Success
                    } else {

                        showPaidDialog();

                    }
                }
            }
        }
    }

    /**
     * Returns true only when this call started a new bind. If the activity is already bound, or
     * the bind throws, it returns false and the caller shows the paid dialog.
     */
    private boolean bindService() {

        boolean isRequestBaund = false;

        try {

            if (!mIsBound) {

                logger.e("bindService...");

                // Bind to the license service of the pro app
                Intent intent = new Intent("com.wherelive.pro.LicenseService");
                // Setting the package makes the intent explicit, aimed at the pro app's license
                // service.
                intent.setPackage("com.wherelive.pro");
                mIsBound = bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

                isRequestBaund = mIsBound;
            }

        } catch (Exception e) {
            logger.e("Authentication error : " + e.getMessage());
        }

        return isRequestBaund;
    }

    /**
     * Clears mIsBound before unbinding so that message 2 stops waiting. A bind whose service never
     * connected leaves mService null and is not unbound here.
     */
    private void unBindService() {

        if (mService != null) {
            try {

                if (mIsBound) {
                    mIsBound = false;

                    unbindService(mConnection);
                }

            } catch (Exception e) {
                if (e.getMessage() != null) {
                    logger.d(e.getMessage());
                }
            }
        }
    }

    /**
     * Stores the flag that isProversion and onServiceConnected read back.
     */
    public void setProVersion(boolean isProVersion) {
        AutoBoyPerferernce.putBoolean(getContext(), "PREF_IS_PRO_USER", isProVersion);
    }

    /**
     * "Run pro" launches the companion app and closes this one. "Ignore" continues the normal
     * launch.
     */
    private void showPaidDialog() {

        Common.showMessageDialog(getContext(), AndroidUtil.getString(getContext(), R.string.free_app_title),
                AndroidUtil.getString(getContext(), R.string.message_run_pro), AndroidUtil.getString(getContext(), R.string.run_pro),
                AndroidUtil.getString(getContext(), R.string.do_Ignore), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        runPro();
                        finish();
                    }
                }, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        startMain();
                    }
                });
    }

    /**
     * Returns true exactly when it shows the pro update notice: the pro app is installed and its
     * version code is positive but below recentProAppVersionCode. initialize uses the result to
     * skip checkProversion.
     */
    public boolean isOldProVersion() {

        boolean isInstalled = YWM.isProInstalled(getContext());
        logger.e("Pro isInstalled-->" + isInstalled);

        boolean isUpdateProcess = false;

        if (isInstalled) {

            // 현재버전보다 낮은 경우
            int proAppVersionCode = YWM.getProAppVersionCode(getContext());
            logger.e("proAppVersionCode-->" + proAppVersionCode);

            if (proAppVersionCode > 0) {
                int recentProAppVersionCode = 1;

                if (proAppVersionCode < recentProAppVersionCode) {

                    isUpdateProcess = true;
                    Common.showMessageDialog(getContext(), AndroidUtil.getString(getContext(), R.string.app_name),
                            AndroidUtil.getString(getContext(), R.string.message_pro_update_notice),
                            AndroidUtil.getString(getContext(), R.string.confirm), AndroidUtil.getString(getContext(), R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    goProMarket();
                                    finish();
                                }
                            }, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    startMain();
                                }

                            });
                }
            }
        }

        return isUpdateProcess;
    }

    /**
     * getLaunchIntentForPackage can return null, and starting a null intent throws, which the
     * general catch handles. Both failures continue the launch and show a toast.
     */
    private void runPro() {
        try {

            final Intent i = getPackageManager()
                    .getLaunchIntentForPackage("com.wherelive.pro");
            startActivity(i);

        } catch (final ActivityNotFoundException e) {
            startMain();
            Common.toastGolbal(getContext(), AndroidUtil.getString(getContext(), R.string.run_pro_fail), Toast.LENGTH_LONG);

        } catch (Exception e) {
            startMain();
            Common.toastGolbal(getContext(), AndroidUtil.getString(getContext(), R.string.run_pro_fail), Toast.LENGTH_LONG);
        }

    }

    /**
     * Opens the store page through the market scheme. If no activity can handle it, the launch
     * continues.
     */
    private void goProMarket() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.wherelive.pro"));
            startActivity(intent);
        } catch (Exception e) {
            startMain();
        }
    }

    //////////////////////////////////////////////////////////////////
    /// INITIALIZE LIVE STREAMING PREFERENCES
    /// ///////////////////////////////////////////////////////////

    private void initPreference() {

        Util.initialize(getContext());

        // The tested flag makes the rotation probe, orientation 0 and sound level 100 apply only
        // once per install.
        boolean isTestedVideoRotation = AutoBoyPerferernce.isTestedVideoRotation(getContext());

        if (!isTestedVideoRotation) {

            boolean isAvailable = Common.isAvailableVideoRotation();
            AutoBoyPerferernce.setAvailableVideoRotation(getContext(), isAvailable);
            AutoBoyPerferernce.setTestedVideoRotation(getContext(), true);

            // initialize video rotation.
            RecordPreferences.setScreenOrientation(getContext(), 0);

            // initialize sound level
            AutoBoyPerferernce.setSoundLevel(getContext(), 100);
        }

        // A stored date of 0 means none has been recorded, so the current time is saved on the
        // first launch.
        if (AutoBoyPerferernce.getUpdateDate(getContext()) == 0) {
            Date date = new Date();
            AutoBoyPerferernce.setUpdateDate(getContext(), date.getTime());
        }

        String default_title = Common.getYoutubeTitle(AndroidUtil.getString(getContext(), R.string.title_live_streaming));
        String title = RecordPreferences.getLiveTitle(getContext());
        // TextUtils.isEmpty covers both null and "", so any saved title is kept.
        if (TextUtils.isEmpty(title)) {
            RecordPreferences.setLiveTitle(getContext(), default_title);
        }
    }

    /**
     * Reads the cached flag without contacting the pro app.
     */
    private boolean isProversion() {
        return AutoBoyPerferernce.getBoolean(getContext(), "PREF_IS_PRO_USER", false);
    }

    /**
     * Background task that reports the launch to the server and receives auth and version data.
     * Every path except a shown update dialog ends in startup.
     */
    private class AddLogLoader extends TokAsyncTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Hides the full-screen loading view while the request runs.
            findViewById(R.id.fullscreen_loading).setVisibility(View.GONE);
        }

        @Override
        protected AsyncTaskResult<Object> doInBackground(Object... params) {

            AsyncTaskResult result = null;
            ResultVo resultVo = null;
            try {
                // When offline, the result wraps a null value, and onPostExecute treats that as a
                // plain startup.
                if (Common.isNetworkAvailable(Main.this)) {

                    // Runs on this background thread before addLog. A failure here does not stop
                    // the log request.
                    loadBlackList();

                    ServiceManager serviceManager = new ServiceManager(Main.this);
                    Device device = new Device(Main.this);

                    // The values come from Device, the application-wide pro flag, the Android ID
                    // and the stored account name. The leading 0 and the null are passed as they
                    // are.
                    AutoboyLogVo vo = new AutoboyLogVo(0, device.getPackageVersionCode(), device.getPackageVersionName(),
                            device.getOSVersion(), device.getSimCountryIso(),
                            UaTools.boolean2Yn(Common.getGlobalApplicationContext(getContext()).isProVersion()), null,
                            AndroidUtil.getAndroidId(Main.this),
                            AutoBoyPerferernce.getAccountName(getContext()));
                    Gson gson = new Gson();

                    String json = gson.toJson(vo);

                    resultVo = serviceManager.postRequest(RouteType.AirTube, "addLog", json, RequestType.JSON,
                            ConnectTimeout);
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

            // A missing result, a wrapped exception or a null payload all continue to startup.
            if (result == null || result.existError() || result.getResult() == null) {

                //오류처리
                startup();
            } else {

                ResultVo resultVo = (ResultVo) result.getResult();

                if (resultVo == null) {
                    startup();
                } else {
                    String json = resultVo.getJson();

                    Gson gson = new Gson();
                    try {
                        // A parse failure is handled the same way as a missing response. Only data
                        // with a version object is cached and checked.
                        mAuthVo = gson.fromJson(json, AutoboyAuthVo.class);
                    } catch (JsonParseException e) {
                        mAuthVo = null;
                    }

                    if (mAuthVo != null) {
                        if (mAuthVo.getVersionVo() != null) {
                            Common.getGlobalApplicationContext(getContext()).setAutoboyAuthVo(mAuthVo);

                            // A return of true means an update dialog is showing and its listeners
                            // will continue or finish.
                            if (!isForceNewVersion(mAuthVo)) {
                                startup();
                            }
                        } else {
                            startup();
                        }
                    } else {
                        startup();
                    }
                }
            }
        }
    }

    /**
     * Stores the list only when the request succeeds. On failure the cached list stays as it was,
     * possibly null, so message 1 fetches again on the next launch.
     */
    private void loadBlackList() {

        ServiceManager serviceManager = new ServiceManager(getContext());

        try {

            ResultVo resultVo = serviceManager.postRequest(RouteType.AirTube, "getVideoBlackList", RequestType.JSON);
            if (resultVo != null) {
                if (resultVo.isSuccess()) {

                    // A TypeToken is needed because Gson cannot recover the List element type from
                    // the class alone.
                    Type type = new TypeToken<List<String>>() {
                    }.getType();
                    Gson gson = new Gson();
                    List<String> blackList = gson.fromJson(resultVo.getJson(), type);

                    Common.getGlobalApplicationContext(getContext()).setBlackUserList(blackList);

                }
            }

        } catch (YWMException e) {
            e.printStackTrace();
        }
    }
}
