/*
 * Runs the recorder as an Android service that takes start commands and also serves a bound client
 * through the IRecorderService binder. Intents in onStartCommand and binder calls are turned into
 * inherited RecorderPreview operations such as starting, stopping, restarting and building the
 * screen. Window and orientation work is posted to serviceHandler so it runs on the thread that
 * built the service. Events going back, such as camera, preview, recording and login changes, go
 * to the first callback in mCallbacks through getBroadcastItem, which leaves a broadcast open that
 * each caller must close with finishBroadcast. Receivers registered in onCreate and removed in
 * onDestroy react to screen, shutdown, account, network and floating-window events; screen-off
 * either arms a one-minute wake-up alarm or holds a wake lock.
 */
package com.zalravo.wherelive.recode.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.zalravo.wherelive.R;
import com.zalravo.wherelive.common.AndroidUtil;
import com.zalravo.wherelive.common.YWMLog;
import com.zalravo.wherelive.recode.Recorder;
import com.zalravo.wherelive.support.RecorderBaseActivity;
import com.zalravo.wherelive.vo.RecorderStatus;

/**
 * Also acts as its own PreviewActionListener, set in onCreate, so the base class reports preview
 * actions back to this same object.
 */
public class RecorderService extends RecorderPreview implements RecorderPreview.PreviewActionListener {

    private final YWMLog logger = new YWMLog(RecorderService.class);

    /**
     * Added to elapsedRealtime by registerRestartAlarm, so an alarm armed at 1,000,000 ms elapsed
     * fires at 1,060,000 ms.
     */
    private final int ALARM_INTERVAL = 60 * 1000; // 1 min
    /**
     * Passed to AutoBoyWakeLockManager.forceStart with each alarm; at 120000 ms it spans two
     * ALARM_INTERVAL periods.
     */
    private final int WAKELOCK_TIMEOUT = 120 * 1000; // 2 min

    /**
     * Every forwarding method in this class talks only to the entry at index 0. RemoteCallbackList
     * drops an entry by itself when that client's process dies.
     */
    private final RemoteCallbackList<IRecorderServiceCallback> mCallbacks = new RemoteCallbackList<IRecorderServiceCallback>();

    /**
     * true arms the restart alarm and its timed wake lock on screen-off; false holds a wake lock
     * until screen-on. onDestroy frees resources by the same choice.
     */
    private boolean isWakeLockAlarmMode = true;
    /**
     * Holds the result of AutoBoyWakeLockManager.forceStart in the non-alarm mode, so
     * releaseWakeLock calls forceStop only after a successful start.
     */
    private boolean isHeldWakeLock;

    /**
     * Codes for Message.what; all eleven values are distinct, which matters because every message
     * shares the one what field. Codes the switch in serviceHandler does not match are dropped
     * without effect.
     */
    public final static int RECORDER_ACTIVITY_KILL_ALL = 55;
    public final static int RECORDER_ACTIVITY_FORCE_STOP_RECORDING = 65;
    public final static int RECORDER_ACTIVITY_FORCE_STOP_ACTIVITY = 66;
    public final static int RECORDER_FULLSCREEEN_CHANGED = 70;
    public final static int RECORDER_ORIENTATION_CHANGED = 72;
    public final static int CAMERA_DISPLAY_ORIENTATION_CHANGED = 73;

    public final static int RECORDER_SERVICE_PREPARE_RECORDING = 69;
    public final static int RECORDER_ACTIVITY_FORCE_START = 49;
    public final static int RECORDER_SERVICE_FORCE_START = 22;
    public final static int RECORDER_SERVICE_STOP_ACCIDENT = 52;

    public final static int RECORDER_SERVICE_NOTIFY_STATUS = 35;

    /**
     * Built in a field initializer without a Looper, so it binds to the thread that constructs the
     * service. Binder methods below post here so window, orientation and screen work leaves the
     * binder thread.
     */
    private Handler serviceHandler = new Handler() {

        @Override public void handleMessage(Message msg) {
            switch (msg.what) {
                // prepareRecording sets arg1 to 1 or 0; any value other than 1 counts as false.
                case RECORDER_SERVICE_PREPARE_RECORDING:
                    isActivityStop = false;
                    isPaidBackgroundRecording = (msg.arg1 == 1);
                    // recordingCount is reset before the screen is built, so each prepared session
                    // counts from zero.
                    initialize();
                    // Paid background mode builds the screen with an explicit RecorderStatus(true,
                    // false); otherwise the no-argument createScreen is used.
                    if (isPaidBackgroundRecording) {
                        createScreen(new RecorderStatus(true, false));
                    } else {
                        createScreen();
                    }
                    break;
                case RECORDER_SERVICE_FORCE_START:
                    // obj is set by sendForceStartRecording; a null status starts nothing and the
                    // message is ignored.
                    RecorderStatus recorderStatus = (RecorderStatus)msg.obj;
                    if (recorderStatus != null) {
                        postStartRecording(recorderStatus.isRecordingStarted(),
                                recorderStatus.isCaptureStarted());
                    }
                    break;
                case RECORDER_ACTIVITY_KILL_ALL:
                    // obj is the boxed Boolean from killProcess; going through its string gives
                    // true only for "true", so a null obj becomes "null" and then false.
                    boolean isDestoryApp = Boolean.valueOf(String.valueOf(msg.obj));
                    killAll(isDestoryApp);
                    break;
                case RECORDER_FULLSCREEEN_CHANGED:
                    // The window may not exist when the message is handled, in which case the
                    // change is skipped.
                    if (mMainWindow != null) {
                        mMainWindow.onFullScreenChanged();
                    }
                    break;
                case RECORDER_ORIENTATION_CHANGED:
                    transformWindow();
                    break;
                case CAMERA_DISPLAY_ORIENTATION_CHANGED:
                    // arg1 carries the rotation in degrees from the binder's
                    // onCameraOrientationChanged; this path always passes false as the second
                    // argument.
                    onCameraDisplayOrientationChanged(msg.arg1, false);
                    break;
            }
        }
    };

    public RecorderService() {
        super();
    }

    /**
     *
     * @see android.app.Service#onCreate()
     */
    @Override public void onCreate() {
        // Receivers are registered once per service lifetime and removed again in onDestroy
        // through unRegReceiver.
        super.onCreate();
        logger.d("RecorderService-onCreate");
        regReceiver();
        setPreviewActionListener(this);
    }

    /**
     *
     * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY, returned below on every path, lets the system restart the service with a
        // null intent; that case does nothing and only returns.
        if (intent != null) {
            logger.e("RecorderService-->onStartCommand-->" + intent.getAction());
            // SHUT_DOWN from the base class means the service should shut down
            if (super.onStartCommand(intent, flags, startId) == SHUT_DOWN) {
                // super.onStartCommand has already run for every non-null intent by this point. A
                // shutdown during a recording sets isExitMode and calls stopRecording instead of
                // stopping at once; stopSelf is used only when nothing is recording.
                if (isRecording()) {
                    isExitMode = true;
                    stopRecording();
                } else {
                    stopSelf();
                }
            } else if ("VISIBLE".equals(intent.getAction())
                    || "HIDE".equals(intent.getAction())
                    || "STOP_RECORDING".equals(intent.getAction())
                    || "ACTION_TOGGLE_PHOTO".equals(intent.getAction())
                    || "GO_HOME".equals(intent.getAction())) {
                // These actions are only logged here; the base class call above has already seen
                // them.
                logger.e("ACTION_SERVICE_STANDOUT_FLAG");
            } else if ("KILL_AUTOBOY".equals(intent.getAction())) {
                logger.e("ACTION_KILL_AUTOBOY");
            } else if ("ACTION_ACTIVITY_RESUME".equals(intent.getAction())) {
                // A null or different ACTIVITY_NAME resumes with false. When the name equals
                // RecorderBaseActivity's simple name nothing happens here, while the binder
                // onResume passes true.
                String activityName = intent.getStringExtra("ACTIVITY_NAME");
                if (!RecorderBaseActivity.class.getSimpleName().equals(activityName)) {
                    onResumeActivity(false);
                }
            } else if ("ACTION_ACTIVITY_STOP".equals(intent.getAction())) {
                // A stop from RecorderBaseActivity passes true and also closes any open dialog;
                // any other or missing name stops with false.
                String activityName = intent.getStringExtra("ACTIVITY_NAME");
                if (RecorderBaseActivity.class.getSimpleName().equals(activityName)) {
                    onStopActivity(true);
                    closeDialog();
                } else {
                    onStopActivity(false);
                }
            } else if ("com.zalravo.wherelive.recode.service.alarm".equals(intent.getAction())) {
                // While the screen stays off the one-shot alarm is armed again, so it fires about
                // every ALARM_INTERVAL until the screen turns on. completeWakefulIntent runs in
                // both cases and releases any wake lock held for this intent by
                // WakefulBroadcastReceiver.startWakefulService.
                if (!AndroidUtil.isScreenOn(getApplicationContext())) {
                    registerRestartAlarm();
                }
                WakefulBroadcastReceiver.completeWakefulIntent(intent);
            } else if ("ACTION_RESTART_RECORDING".equals(intent.getAction())) {
                // The restart flag is added to the same intent, so startForceRecording takes its
                // restartRecording branch once the screen exists.
                if (intent != null) {
                    intent.putExtra("isRestart", true);
                    startForceRecording(intent);
                }
            } else if ("ACTION_STOP_RECORDING".equals(intent.getAction())) {
                // Stops through killAutoboy(true), the same call the recording toggle uses.
                killAutoboy(true);
            } else if ("ACTION_SHOW_PRO_ALERT".equals(intent.getAction())) {
                showProFeatureAlert();
            } else {
                // Every other action, a null action included, counts as a request to start
                // recording.
                startForceRecording(intent);
            }
        }
        return START_STICKY;
    }

    /**
     * The extra defaults to false. Only when it is true is the count reset and the screen built,
     * with isSnapshot as the second RecorderStatus argument.
     */
    private void setForcePaidBackgroundRecording(Intent intent, boolean isSnapshot) {
        isPaidBackgroundRecording = intent.getBooleanExtra(
                "isPaidBackgroundRecording", false);
        if (isPaidBackgroundRecording) {
            initialize();
            createScreen(new RecorderStatus(false, isSnapshot));
        }
    }

    /**
     * Once the screen is initialized, togglePhotoAction(0) runs directly. Before that, the
     * isSnapshotOn extra (default false) goes to setForcePaidBackgroundRecording, which builds the
     * screen only for paid background recording.
     */
    private void startForceSnapShot(Intent intent) {
        boolean isSnapshotOn = intent.getBooleanExtra("isSnapshotOn", false);
        if (isInitlized()) {
            togglePhotoAction(0);
        } else {
            setForcePaidBackgroundRecording(intent, isSnapshotOn);
        }
    }

    /**
     * With an existing screen this works as a toggle: isRestart=true restarts, idle starts with a
     * notification, and recording stops via killAutoboy(true). Without a screen, a live client
     * gets a force start 500 ms later through serviceHandler; otherwise the recording activity is
     * launched with this intent.
     */
    private void startForceRecording(Intent intent) {
        if (isInitlized()) {
            boolean isRestartMode = intent.getBooleanExtra("isRestart", false);
            if (isRestartMode) {
                restartRecording();
            } else {
                if (!isRecording()) {
                    showNotification(0, null, R.string.background_msg);
                    startRecording();
                } else {
                    killAutoboy(true);
                }
            }
        } else {
            showNotification(0, null, R.string.background_msg);
            if (isClientAlive()) {
                sendForceStartRecording(
                        new RecorderStatus(true, false), 500);
            } else {
                launchRecordingActivity(intent);
            }
        }
    }

    /**
     * 초기화
     */
    private void initialize() {
        // Only recordingCount is reset; it runs before createScreen in both the prepare message
        // and the paid background path.
        recordingCount = 0;
    }

    /*
     * IRecorderService remote interface
     */
    private final IRecorderService.Stub mBinder = new IRecorderService.Stub() {

        // Only schedules RECORDER_SERVICE_FORCE_START on serviceHandler after 2000 ms. It reports
        // true right away, before the handler has run.
        @Override public boolean forceStartRecording(RecorderStatus recorderStatus)
                throws RemoteException {
            sendForceStartRecording(recorderStatus, 2000);
            return true;
        }

        // Null callbacks are ignored; RemoteCallbackList keys entries by binder, so the same
        // client registering twice keeps one entry.
        @Override public void registerCallback(IRecorderServiceCallback cb) throws RemoteException {
            if (cb != null) {
                mCallbacks.register(cb);
            }
        }

        @Override public void unregisterCallback(IRecorderServiceCallback cb)
                throws RemoteException {
            if (cb != null) {
                mCallbacks.unregister(cb);
            }
        }

        @Override public void onResume() throws RemoteException {
            // Passes true, unlike the ACTION_ACTIVITY_RESUME intent path, which passes false.
            RecorderService.this.onResumeActivity(true);
        }

        @Override public void onPause() throws RemoteException {
            // A pause from the client is treated as a stop with true, the same value onUnbind uses
            // while recording.
            RecorderService.this.onStopActivity(true);
        }

        @Override public boolean prepareRecording(boolean isPaidBackgroundRecording)
                throws RemoteException {
            // Returns true as soon as the message is queued; the screen is built later on the
            // handler's thread.
            Message msg = new Message();
            msg.what = RECORDER_SERVICE_PREPARE_RECORDING;
            msg.arg1 = isPaidBackgroundRecording ? 1 : 0;
            serviceHandler.sendMessage(msg);
            return true;
        }

        @Override public void onBackPressed() throws RemoteException {
            // killAutoboy(false) here, while the stop action and the recording toggle pass true.
            killAutoboy(false);
        }

        @Override public void onStop() throws RemoteException {
            // While isCameraBusy() is true, nothing is torn down when the client stops.
            if (!isCameraBusy()) {
                stopAndDestory();
            }
        }

        @Override public void onStart() throws RemoteException {
            startPreview();
        }

        // Closing an open dialog uses up the request and returns false. Otherwise the main window
        // may refuse, and a busy camera shows a confirmation whose stop button calls
        // stopRecording, again returning false. true comes back only with no dialog open, the
        // window agreeing or absent, and the camera not busy.
        @Override public boolean isAvailableFinishFromService() throws RemoteException {
            boolean isAvailableFinish = true;
            if (closeDialog()) {
                isAvailableFinish = false;
            } else {
                if (mMainWindow != null) {
                    isAvailableFinish = mMainWindow.isAvailableFinishFromService();
                }
                if (isAvailableFinish) {
                    if (isCameraBusy()) {
                        String message = AndroidUtil.getString(getApplicationContext(),
                                R.string.message_are_you_exit_live);
                        mDialogWindow.showAlertDialog(AndroidUtil.getString(getApplicationContext(),
                                R.string.app_name), message, AndroidUtil.getString(
                                getApplicationContext(), R.string.stop), new Runnable() {
                            @Override public void run() {
                                stopRecording();
                            }
                        }, AndroidUtil.getString(getApplicationContext(), R.string.cancel), null);
                        isAvailableFinish = false;
                    }
                }
            }
            return isAvailableFinish;
        }

        @Override public void onUserLeaveHint() throws RemoteException {
        }

        @Override public void onFullScreenChanged() throws RemoteException {
            // Posted rather than run here, so mMainWindow is touched only on the handler's thread.
            Message msg = new Message();
            msg.what = RECORDER_FULLSCREEEN_CHANGED;
            serviceHandler.sendMessage(msg);
        }

        @Override public void onOrientationChanged() throws RemoteException {
            Message msg = new Message();
            msg.what = RECORDER_ORIENTATION_CHANGED;
            serviceHandler.sendMessage(msg);
        }

        @Override public boolean isVideoRecording() throws RemoteException {
            return isRecording();
        }

        @Override public boolean isOrientationLock() throws RemoteException {
            return isLockOrientation();
        }

        @Override public void onCameraOrientationChanged(int cameraRotationDegree) throws RemoteException {
            Message msg = new Message();
            msg.what = CAMERA_DISPLAY_ORIENTATION_CHANGED;
            msg.arg1 = cameraRotationDegree;
            // The rotation in degrees travels in arg1, and the handler reads it back from there.
            serviceHandler.sendMessage(msg);
        }

    };

    /**
     *
     * @see android.app.Service#onBind(android.content.Intent)
     */
    @Override public IBinder onBind(Intent intent) {
        // The base class sees the bind first; every client then gets the same mBinder instance.
        super.onBind(intent);
        logger.e("RecorderService-->onBind");
        return mBinder;
    }

    /**
     *
     * @see android.app.Service#onUnbind(android.content.Intent)
     */
    @Override public boolean onUnbind(Intent intent) {
        logger.e("RecorderService-->onUnbind");
        // Unbinding while idle ends the service; while recording the service stays and treats the
        // unbind as the activity stopping.
        if (!isRecording()) {
            stopSelf();
        } else {
            onStopActivity(true);
        }
        return super.onUnbind(intent);
    }

    /**
     * Opens a broadcast and returns callback 0, or null when none is registered. On a non-null
     * result the broadcast stays open and the caller must call finishBroadcast; with zero
     * callbacks it is closed here. Any exception is swallowed and gives null. With two clients,
     * for example, the count is 2, callback 0 is returned and the broadcast stays open.
     */
    private IRecorderServiceCallback getBroadcastItem() {
        IRecorderServiceCallback mCallback = null;
        try {
            int nCallbackCnt = mCallbacks.beginBroadcast();
            mCallback = nCallbackCnt > 0 ? mCallbacks.getBroadcastItem(0) : null;
            if (nCallbackCnt <= 0) {
                mCallbacks.finishBroadcast();
            }
        } catch (Exception e) {
        }
        return mCallback;
    }

    /**
     * finishBroadcast runs even when the remote call throws, closing the broadcast that
     * getBroadcastItem left open.
     */
    private void killAll(boolean isDestoryApp) {
        IRecorderServiceCallback mCallback = getBroadcastItem();
        if (mCallback != null) {
            try {
                mCallback.killAll(isDestoryApp);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            mCallbacks.finishBroadcast();
        }
    }

    /**
     *
     * @see com.zalravo.wherelive.recode.service.RecorderPreview#logout()
     */
    @Override public void logout() {
        logoutNow();
    }

    /**
     *
     * @see com.zalravo.wherelive.recode.service.RecorderPreview#logoutNow()
     */
    @Override public void logoutNow() {
        // The local session is torn down before the client is told, so this happens even when no
        // client is bound.
        stopAndDestory();
        IRecorderServiceCallback mCallback = getBroadcastItem();
        if (mCallback != null) {
            try {
                mCallback.logout();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            mCallbacks.finishBroadcast();
        }
    }

    /**
     *
     * @see com.zalravo.wherelive.recode.service.RecorderPreview#requestLogin(boolean)
     */
    @Override public void requestLogin(boolean isCheckLogin) {
        // A check-only request keeps the current session; otherwise everything is stopped first.
        // The client, if any, gets the same flag.
        if (!isCheckLogin) {
            stopAndDestory();
        }
        IRecorderServiceCallback mCallback = getBroadcastItem();
        if (mCallback != null) {
            try {
                mCallback.requestLogin(isCheckLogin);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            mCallbacks.finishBroadcast();
        }
    }

    /**
     *
     * @see com.zalravo.wherelive.recode.service.RecorderPreview#sendGplusMessage(String, String)
     */
    @Override public void sendGplusMessage(String keyword, String pushMessage) {
        // Calls callback 0 of the broadcast opened by getBroadcastItem and closes it afterwards;
        // the forwarding methods below follow the same pattern.
        IRecorderServiceCallback mCallback = getBroadcastItem();
        if (mCallback != null) {
            if (mCallbacks.getBroadcastItem(0) != null) {
                try {
                    mCallbacks.getBroadcastItem(0).sendGplusMessage(keyword, pushMessage);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                mCallbacks.finishBroadcast();
            }
        }
    }

    /**
     * @see android.app.Service#onDestroy()
     */
    @Override public void onDestroy() {
        // Receivers go first, then RemoteCallbackList.kill unregisters every client and refuses
        // later registrations, then the alarm is cancelled and wake resources are freed.
        super.onDestroy();
        unRegReceiver();
        if (mCallbacks != null) {
            mCallbacks.kill();
        }
        if (mBinder != null) {
            mBinder.attachInterface(null, null);
        }
        unregisterRestartAlarm();
        // Alarm mode uses freeAll because the timed lock from registerRestartAlarm is never
        // recorded in isHeldWakeLock. The other mode releases only the lock recorded there.
        if (isWakeLockAlarmMode) {
            AutoBoyWakeLockManager.freeAll();
        } else {
            releaseWakeLock();
        }
        // After a camera open error the whole process is killed at the end of destroy; otherwise
        // launchAdActivity(true) runs.
        if (isOpenCameraErrorMode) {
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            launchAdActivity(true);
        }
    }

    /**
     *
     * @see com.zalravo.wherelive.recode.service.RecorderPreview#showRecorderActivity(boolean, boolean)
     */
    @Override public void showRecorderActivity(boolean isRecording, boolean isCaptureSarted) {
        // Starting an activity from a service context needs FLAG_ACTIVITY_NEW_TASK. With
        // FLAG_UPDATE_CURRENT, an existing PendingIntent for the same intent is reused and its
        // extras are replaced. Failures are only logged.
        Intent intent = new Intent(getApplicationContext(), Recorder.class);
        if (intent != null) {
            try {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction("ACTION_RECORD_NORMAL");
                PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                try {
                    pi.send();
                } catch (PendingIntent.CanceledException e) {
                    logger.e("ErrorMsg : " + e.getMessage());
                }
            } catch (Exception e) {
                logger.e("ErrorMsg : " + e.getMessage());
            }
        }
    }

    /**
     *
     * @see com.zalravo.wherelive.recode.service.RecorderPreview#getCurrentMode()
     */
    @Override public int getCurrentMode() {
        return currentMode;
    }

    /**
     * @see RecorderPreview#killProcess(boolean)
     */
    @Override protected void killProcess(boolean isDestoryApp) {
        // Posts instead of calling killAll directly, so the client callback is made from the
        // handler's thread; the boolean travels boxed in obj.
        Message msg = new Message();
        msg.obj = isDestoryApp;
        msg.what = RECORDER_ACTIVITY_KILL_ALL;
        serviceHandler.sendMessage(msg);
    }

    /**
     * The ACTION_ACTIVITY_* actions are also handled in onStartCommand. That path handles
     * startService intents, while this registration receives broadcasts.
     */
    private void regReceiver() {
        IntentFilter preferenceFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        preferenceFilter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenLockChanged, preferenceFilter);
        registerReceiver(shutdownRecriver, new IntentFilter(Intent.ACTION_SHUTDOWN));
        preferenceFilter = new IntentFilter("ACTION_FLOATING_CHANGED");
        preferenceFilter.addAction("ACTION_RECORDING_TIME_CHANGED");
        preferenceFilter.addAction("ACTION_ACTIVITY_STOP");
        preferenceFilter.addAction("ACTION_ACTIVITY_RESUME");
        preferenceFilter.addAction("ACTION_ORIENTATION_CHANGED");
        registerReceiver(preferenceChangedRecriver, preferenceFilter);
        IntentFilter filter = new IntentFilter("ACTION_ACCOUNT_CHANGED");
        filter.addAction("ACTION_LOGOUT");
        registerReceiver(onAccountChanged, filter);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Each receiver is unregistered in its own try, so one failure, such as a receiver that was
     * never registered, does not leave the later ones registered.
     */
    private void unRegReceiver() {
        try {
            unregisterReceiver(preferenceChangedRecriver);
        } catch (Exception e) {
            logger.w("preferenceChangedRecriver failed..." + e.getMessage());
        }
        try {
            unregisterReceiver(screenLockChanged);
        } catch (Exception e) {
            logger.w("screenLockChanged failed..." + e.getMessage());
        }
        try {
            unregisterReceiver(shutdownRecriver);
        } catch (Exception e) {
            logger.w("shutdownRecriver failed..." + e.getMessage());
        }
        try {
            unregisterReceiver(onAccountChanged);
        } catch (Exception e) {
            logger.w("shutdownRecriver failed..." + e.getMessage());
        }
        try {
            unregisterReceiver(networkReceiver);
        } catch (Exception e) {
            logger.w("shutdownRecriver failed..." + e.getMessage());
        }
    }

    private void releaseWakeLock() {
        // The flag is cleared first, so a second call, for example screen-on followed by
        // onDestroy, does nothing.
        if (isHeldWakeLock) {
            isHeldWakeLock = false;
            AutoBoyWakeLockManager.forceStop(getApplicationContext(),
                    RecorderService.class.getName());
        }
    }

    /**
     * Any pending alarm is cancelled first so only one is outstanding. It then takes a wake lock
     * for WAKELOCK_TIMEOUT and sets a one-shot ELAPSED_REALTIME_WAKEUP alarm ALARM_INTERVAL from
     * now. Elapsed time keeps counting in deep sleep, and the wakeup type wakes the device.
     */
    private void registerRestartAlarm() {
        unregisterRestartAlarm();
        AutoBoyWakeLockManager.forceStart(getApplicationContext(),
                RecorderService.class.getName(), WAKELOCK_TIMEOUT);
        PendingIntent alarmSender = getAlarmIntent();
        long firstTime = SystemClock.elapsedRealtime();
        firstTime += ALARM_INTERVAL;
        AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, alarmSender);
    }

    private void unregisterRestartAlarm() {
        // getAlarmIntent builds an equal PendingIntent, which matches the one passed to set, so
        // cancel removes that alarm.
        PendingIntent alarmSender = getAlarmIntent();
        if (alarmSender != null) {
            AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
            am.cancel(alarmSender);
        }
    }

    /**
     * The same component, action and request code 0 on each call give back the same PendingIntent,
     * which both set and cancel rely on.
     */
    private PendingIntent getAlarmIntent() {
        Intent intent = new Intent(this, AlarmReceiver.class);
        intent.setAction("com.zalravo.wherelive.recode.service.alarm");
        PendingIntent alarmSender = PendingIntent.getBroadcast(this, 0, intent, 0);
        return alarmSender;
    }

    /**
     *
     * @see com.zalravo.wherelive.recode.service.RecorderPreview#onCameraOpened()
     */
    @Override public void onCameraOpened() {
        IRecorderServiceCallback mCallback = getBroadcastItem();
        if (mCallback != null) {
            if (mCallbacks.getBroadcastItem(0) != null) {
                try {
                    mCallbacks.getBroadcastItem(0).onCameraOpened();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                mCallbacks.finishBroadcast();
            }
        }
    }

    /**
     *
     * @see com.zalravo.wherelive.recode.service.RecorderPreview#isClientAlive()
     */
    @Override public boolean isClientAlive() {
        // Gives false when no client is bound or the remote call throws; the broadcast is closed
        // on both paths before returning.
        boolean isAlive = false;
        IRecorderServiceCallback mCallback = getBroadcastItem();
        if (mCallback != null) {
            if (mCallbacks.getBroadcastItem(0) != null) {
                try {
                    isAlive = mCallbacks.getBroadcastItem(0).isAlive();
                } catch (RemoteException e1) {
                    e1.printStackTrace();
                    mCallbacks.finishBroadcast();
                    return false;
                }
                mCallbacks.finishBroadcast();
            }
        }
        return isAlive;
    }

    /**
     *
     * @see com.zalravo.wherelive.recode.service.RecorderPreview#isClientFinishing()
     */
    @Override public boolean isClientFinishing() {
        // Gives false when no client is bound or the remote call fails, the same defaults as
        // isClientAlive.
        boolean isFinishing = false;
        IRecorderServiceCallback mCallback = getBroadcastItem();
        if (mCallback != null) {
            if (mCallbacks.getBroadcastItem(0) != null) {
                try {
                    isFinishing = mCallbacks.getBroadcastItem(0).isFinishing();
                } catch (RemoteException e1) {
                    e1.printStackTrace();
                    mCallbacks.finishBroadcast();
                    return false;
                }
                mCallbacks.finishBroadcast();
            }
        }
        return isFinishing;

    }

    /**
     *
     * @see com.zalravo.wherelive.recode.service.RecorderPreview#isUserLeaveHint()
     */
    @Override public boolean isUserLeaveHint() {
        // With no client, false is returned, so callers see no user leave hint.
        boolean isUserLeaveHint = false;
        IRecorderServiceCallback mCallback = getBroadcastItem();
        if (mCallback != null) {
            if (mCallbacks.getBroadcastItem(0) != null) {
                try {
                    isUserLeaveHint = mCallbacks.getBroadcastItem(0).isUserLeaveHint();
                } catch (RemoteException e1) {
                    e1.printStackTrace();
                    mCallbacks.finishBroadcast();
                    return false;
                }
                mCallbacks.finishBroadcast();
            }
        }
        return isUserLeaveHint;
    }

    /**
     * Delay in milliseconds: 500 from startForceRecording, 2000 from the binder's
     * forceStartRecording.
     */
    private void sendForceStartRecording(RecorderStatus recorderStatus, int delayTime) {
        Message msg = new Message();
        msg.what = RECORDER_SERVICE_FORCE_START;
        msg.obj = recorderStatus;
        serviceHandler.sendMessageDelayed(msg, delayTime);
    }

    /**
     *
     * @see com.zalravo.wherelive.recode.service.RecorderPreview#onChangeFullScreenMode()
     */
    @Override public void onChangeFullScreenMode() {
        // Unlike RECORDER_FULLSCREEEN_CHANGED, which only updates the window, this also broadcasts
        // ACTION_FULLSCREEN_CHANGED for other receivers.
        if (mMainWindow != null) {
            mMainWindow.onFullScreenChanged();
        }
        sendBroadcast(new Intent("ACTION_FULLSCREEN_CHANGED"));
    }

    /**
     *
     * @see com.zalravo.wherelive.recode.service.RecorderPreview#onSurfaceCreated()
     */
    @Override public void onSurfaceCreated() {
        IRecorderServiceCallback mCallback = getBroadcastItem();
        if (mCallback != null) {
            if (mCallbacks.getBroadcastItem(0) != null) {
                try {
                    mCallbacks.getBroadcastItem(0).onSurfaceCreated();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                mCallbacks.finishBroadcast();
            }
        }
    }

    /**
     *
     * @see com.zalravo.wherelive.recode.service.RecorderPreview#forceBackgroundRecording()
     */
    @Override public void forceBackgroundRecording() {
        IRecorderServiceCallback mCallback = getBroadcastItem();
        if (mCallback != null) {
            if (mCallbacks.getBroadcastItem(0) != null) {
                try {
                    mCallbacks.getBroadcastItem(0).forceBackgroundRecording();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                mCallbacks.finishBroadcast();
            }
        }
    }

    /**
     *
     * @see com.zalravo.wherelive.recode.service.RecorderPreview#onRecordingStarted()
     */
    @Override public void onRecordingStarted() {
        IRecorderServiceCallback mCallback = getBroadcastItem();
        if (mCallback != null) {
            if (mCallbacks.getBroadcastItem(0) != null) {
                try {
                    mCallbacks.getBroadcastItem(0).onRecordingStarted();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                mCallbacks.finishBroadcast();
            }
        }
    }

    /**
     *
     * @see com.zalravo.wherelive.recode.service.RecorderPreview#onRecordingStoped()
     */
    @Override public void onRecordingStoped() {
        IRecorderServiceCallback mCallback = getBroadcastItem();
        if (mCallback != null) {
            if (mCallbacks.getBroadcastItem(0) != null) {
                try {
                    mCallbacks.getBroadcastItem(0).onRecordingStoped();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                mCallbacks.finishBroadcast();
            }
        }
    }

    /**
     *
     * @see com.zalravo.wherelive.recode.service.RecorderPreview#getLastWatchUrl()
     */
    @Override public String getLastWatchUrl() {
        return mWatchUrl;
    }

    /**
     *
     * @see com.zalravo.wherelive.recode.service.RecorderPreview#onCameraClosed()
     */
    @Override public void onCameraClosed() {
        IRecorderServiceCallback mCallback = getBroadcastItem();
        if (mCallback != null) {
            if (mCallbacks.getBroadcastItem(0) != null) {
                try {
                    mCallbacks.getBroadcastItem(0).onCameraClosed();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                mCallbacks.finishBroadcast();
            }
        }
    }

    /**
     *
     * @see com.zalravo.wherelive.recode.service.RecorderPreview#onPreviewSuccess()
     */
    @Override public void onPreviewSuccess() {
        IRecorderServiceCallback mCallback = getBroadcastItem();
        if (mCallback != null) {
            if (mCallbacks.getBroadcastItem(0) != null) {
                try {
                    mCallbacks.getBroadcastItem(0).onPreviewSuccess();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                mCallbacks.finishBroadcast();
            }
        }
    }

    /**
     *
     * @see com.zalravo.wherelive.recode.service.RecorderPreview#onScreenOrientationLockChanged(boolean)
     */
    @Override public synchronized void onScreenOrientationLockChanged(boolean isLock) {
        // synchronized on the service instance, so two lock changes never overlap inside the
        // broadcast.
        IRecorderServiceCallback mCallback = getBroadcastItem();
        if (mCallback != null) {
            if (mCallbacks.getBroadcastItem(0) != null) {
                try {
                    mCallbacks.getBroadcastItem(0).onScreenOrientationLockChanged(isLock);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                mCallbacks.finishBroadcast();
            }
        }
    }

    /**
     *
     * @see com.zalravo.wherelive.recode.service.RecorderPreview#onCameraOpenError()
     */
    @Override protected void onCameraOpenError() {
        // Reports the error only to the client; the isOpenCameraErrorMode check in onDestroy
        // decides what happens to the process.
        IRecorderServiceCallback mCallback = getBroadcastItem();
        if (mCallback != null) {
            if (mCallbacks.getBroadcastItem(0) != null) {
                try {
                    mCallbacks.getBroadcastItem(0).onCameraOpenError();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                mCallbacks.finishBroadcast();
            }
        }
    }

    /**
     *
     * @see com.zalravo.wherelive.recode.service.RecorderPreview#isPublishPermission()
     */
    @Override public boolean isPublishPermission() {
        // Defaults to true: with no client, or when the remote call throws, publishing counts as
        // permitted.
        boolean isPublishPermission = true;
        IRecorderServiceCallback mCallback = getBroadcastItem();
        if (mCallback != null) {
            if (mCallbacks.getBroadcastItem(0) != null) {
                try {
                    isPublishPermission = mCallbacks.getBroadcastItem(0).isPublishPermission();
                } catch (RemoteException e) {
                    e.printStackTrace();
                    mCallbacks.finishBroadcast();
                    return isPublishPermission;
                }
                mCallbacks.finishBroadcast();
            }
        }
        return isPublishPermission;
    }

    /**
     *
     * @see com.zalravo.wherelive.recode.service.RecorderPreview#requestPublishPermission()
     */
    @Override public boolean requestPublishPermission() {
        // Same true default as isPublishPermission when no client answers.
        boolean isGrantPermission = true;
        IRecorderServiceCallback mCallback = getBroadcastItem();
        if (mCallback != null) {
            if (mCallbacks.getBroadcastItem(0) != null) {
                try {
                    isGrantPermission = mCallbacks.getBroadcastItem(0).requestPublishPermission();
                } catch (RemoteException e) {
                    e.printStackTrace();
                    mCallbacks.finishBroadcast();
                    return isGrantPermission;
                }
                mCallbacks.finishBroadcast();
            }
        }
        return isGrantPermission;
    }

    private WakefulBroadcastReceiver networkReceiver = new WakefulBroadcastReceiver() {
        /**
         *
         * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
         * android.content.Intent)
         */
        @Override public void onReceive(Context context, Intent intent) {
            // Only connectivity changes reach onNetworkChanged, and the full intent is passed on.
            if (intent != null && ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                RecorderService.this.onNetworkChanged(intent);
            }
        }
    };

    private WakefulBroadcastReceiver onAccountChanged = new WakefulBroadcastReceiver() {
        @Override public void onReceive(Context context,
                Intent intent) {
            // ACTION_LOGOUT goes through logout, which tears the session down before telling the
            // client.
            if (intent.getAction().equals("ACTION_ACCOUNT_CHANGED")) {
                RecorderService.this.onAccountChanged();
            } else if (intent.getAction().equals("ACTION_LOGOUT")) {
                logout();
            }
        }
    };

    private WakefulBroadcastReceiver preferenceChangedRecriver = new WakefulBroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if ("ACTION_FLOATING_CHANGED".equals(intent.getAction())) {
                    RecorderService.this.onFloatingChanged();
                } else if ("ACTION_ACTIVITY_STOP".equals(intent.getAction())) {
                } else if ("ACTION_ACTIVITY_RESUME".equals(intent.getAction())) {
                } else if ("ACTION_ORIENTATION_CHANGED".equals(intent.getAction())) {
                }
            }
        }
    };

    private WakefulBroadcastReceiver shutdownRecriver = new WakefulBroadcastReceiver() {
        @Override public void onReceive(Context context, final Intent intent) {
            // Stops recording when the device announces shutdown.
            if (Intent.ACTION_SHUTDOWN.equals(intent.getAction())) {
                stopRecording();
            }
        }
    };

    private WakefulBroadcastReceiver screenLockChanged = new WakefulBroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            // The choice between alarm and held lock follows isWakeLockAlarmMode, and the base
            // class is told the screen is off with false. Screen-on undoes the same choice and
            // passes true.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                // 화면이 꺼지면 절전모드가 시작되면서 정지할수 있다.
                if (isWakeLockAlarmMode) {
                    registerRestartAlarm();
                } else {
                    isHeldWakeLock = AutoBoyWakeLockManager.forceStart(getApplicationContext(),
                            RecorderService.class.getName());
                }
                onScreenLockChanged(false);
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                // Screen-on cancels the alarm in alarm mode, or releases the held lock in the
                // other mode.
                if (isWakeLockAlarmMode) {
                    unregisterRestartAlarm();
                } else {
                    releaseWakeLock();
                }
                onScreenLockChanged(true);
            }
        }
    };
}
