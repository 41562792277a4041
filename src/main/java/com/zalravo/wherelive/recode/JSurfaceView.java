/*
 * Hosts a camera preview and drives a live stream from it. The view opens an
 * android.hardware.Camera, configures it through CameraConfigurationManager, shows the preview on
 * this surface, and hands the camera to LiveStreaming when a live starts. The camera is opened on
 * a dedicated HandlerThread while the calling thread waits, with a few timed retries. When the
 * live resolution preference is automatic, startRecording first measures bandwidth in an
 * AsyncTask. That result, held in currentBandWidth, picks the preview size, bit rate and frame
 * rate, and the task then starts the live itself. The flags isRecording, isPreviewRunning and
 * isCheckBandWidthMode carry state between these paths, and results are reported through
 * RecordingActionListener.
 */
package com.zalravo.wherelive.recode;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.zalravo.wherelive.R;
import com.zalravo.wherelive.camera.CameraConfigurationManager;
import com.zalravo.wherelive.camera.CameraHolder;
import com.zalravo.wherelive.camera.Util;
import com.zalravo.wherelive.camera.ui.DialogWindow;
import com.zalravo.wherelive.common.AndroidUtil;
import com.zalravo.wherelive.common.Common;
import com.zalravo.wherelive.common.UaTools;
import com.zalravo.wherelive.common.YWMLog;
import com.zalravo.wherelive.net.AsyncTaskResult;
import com.zalravo.wherelive.notification.NotificationCenter;
import com.zalravo.wherelive.preference.AutoBoyPerferernce;
import com.zalravo.wherelive.task.TokAsyncTask;
import com.zalravo.wherelive.util.Connectivity;
import com.zalravo.wherelive.video.youtube.streaming.LiveOptions;
import com.zalravo.wherelive.video.youtube.streaming.LiveStreaming;
import com.zalravo.wherelive.video.youtube.util.NSpeedChecker;
import com.zalravo.wherelive.vo.LiveEventData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Nearly every path dereferences recordingActionListener, so a view built from XML must get
 * setRecordingActionListener before its surface is created. This view also answers getBitRate and
 * getFrameRate as the CameraConfigListener, using the measured bandwidth.
 */
@SuppressLint("NewApi")
public class JSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Camera.ErrorCallback, MediaRecorder.OnInfoListener, MediaRecorder.OnErrorListener, CameraConfigurationManager.CameraConfigListener {

    /* 그 외 defalut 기타 오류 */
    public static final int    ERROR_MEDIARECORDER_UNKNOWN = 8;

    /* startPreview()메소드에서 카메라 미리보기를 시작하려 할 때 바로 얻어짐 */
    public static final int    ERROR_PREVIEW = 2;
    /* RecordingActionListener.onError()로 전달하는 에러 코드*/
    /* open 단계에서 발생한 오류를 의미 */
    public static final int    ERROR_OPEN_CAMERA = 0;

    /* init 단계에서 설정한 카메라 정보를 불러오는 메소드를 호출 시 예외가 발생한 것을 의미 */
    public static final int    ERROR_INIT_CAMERA = 1;

    /* 현재 이 에러코드는 사용되지 않으며 오류자체가 불문명함 */
    public static final int    ERROR_START_RECORDING = 3;

    /* 녹화중지 with 카메라까지 반환하는 stopRecordingSafeMode() 메소드에서 발생하는 에러를 처리를 위한 코드*/
    public static final int    ERROR_STOP_RECORDING = 4;

    /* 카메라 해제 단계에서 발생하는 에러코드*/
    public static final int    ERROR_DESTORY_CAMERA = 5;

    /* 가능한 모든 케이스로 REcording을 Stop 하지만 호출 시 예외가 발생한 것을 의미*/
    public static final int    ERROR_FORCE_STOP_RECORDING = 6;

    /* 스냅샷파일 생성작업 중간에 에러가 발생 되었을 경우*/
    public static final int    ERROR_SNAPSHOT = 7;
    private final YWMLog logger = new YWMLog(JSurfaceView.class);
    /**
     * Message code handled by the handler field, which starts a live if none is running.
     */
    private final int     CMD_START_RECORDING = 1;
    
    /**
     * Remembers video sizes that already failed, so checkPreviewError retries a given size only
     * once. It also remembers which sizes have already shown the resolution notice.
     */
    private RecorderErrorManager mRecorderErrorManager;
    /**
     * The bandwidth measuring task currently in use; checkBandWidth replaces it only when it is
     * not RUNNING.
     */
    private DownloadImage mDownloadImage;
    
    /**
     * Created lazily by newOpenCamera and quit in onDestory; the next open after that creates a
     * new thread.
     */
    private CameraHandlerThread    mThread = null;
    /**
     * The open camera, or null when closed. It is set only by oldOpenCamera on the camera thread
     * and cleared only by closeDriver.
     */
    private        Camera            mServiceCamera;
    /**
     * True from a successful LiveStreaming.startLive until one of the stop methods clears it.
     */
    private        boolean            isRecording;
    private        boolean            isPreviewRunning;
    /**
     * Set on the first open, so configManager.initFromCameraParameters runs once for this view;
     * closing or switching cameras does not reset it.
     */
    private        boolean            initialized;
    private        NotificationCenter mNotificationCenter;
    private        boolean         isOrientationLock;
    private AudioManager audioManager;
    private SoundPool soundPool;
    /**
     * Sound ids returned by SoundPool.load, played by startSound and stopSound.
     */
    private int cameraStartSound;
    private int cameraStopSound;
    
    private LiveStreaming liveStreaming;
    private CameraConfigurationManager configManager;
    
    /**
     * Id reported by CameraHolder after the last successful open, or 0 after a failed one.
     * Orientation, profiles and isFrontCamera all use it.
     */
    private int mCameraId;
    
    private int mFrontCameraId;
    private int mBackCameraId;
    private int mNumberOfCameras;
    
    private RecordingActionListener recordingActionListener;
    /**
     * True from the bandwidth task's onPreExecute until its onPostExecute or onCancelled, and
     * makes isLiveStreaming report true meanwhile.
     */
    private boolean                 isCheckBandWidthMode;
    /**
     * Last display orientation applied, in degrees; -1 until the first successful set.
     */
    private int                     currentOrientation;
    /**
     * Parameters read back after openDriver configured the camera. setZoom modifies and reapplies
     * them, and closeDriver clears them.
     */
    private Camera.Parameters       mSavedParameters;

    /**
     * Inflation constructor: there is no listener here, and LiveStreaming receives a null event
     * listener.
     */
    public JSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.currentOrientation = -1;
        initailize(context, null);
    }

    /**
     * Programmatic constructor that wires the recording and live event listeners before any
     * surface callback can run.
     */
    public JSurfaceView(Context context, RecordingActionListener recordingActionListener, LiveStreaming.LiveEventListener liveEventListener) {
        super(context);
        this.recordingActionListener = recordingActionListener;
        this.currentOrientation = -1;
        initailize(context, liveEventListener);
        
    }
    
    /**
     * Builds the streaming helper and sound cues, then registers this view as the holder callback
     * so the surface lifecycle drives the camera. Camera counts and ids are read once here;
     * switchCamera relies on mNumberOfCameras.
     */
    private void initailize(Context context, LiveStreaming.LiveEventListener liveEventListener) {
    	liveStreaming = new LiveStreaming(context, liveEventListener);
        mNumberOfCameras = CameraHolder.instance().getNumberOfCameras();
        mBackCameraId = CameraHolder.instance().getBackCameraId();
        mFrontCameraId = CameraHolder.instance().getFrontCameraId();
        logger.e("mNumberOfCameras-->"+mNumberOfCameras);
        logger.e("mFrontCameraId-->"+mFrontCameraId);
        logger.e("mBackCameraId-->"+mBackCameraId);
        audioManager = (AudioManager) getContext().getSystemService( Context.AUDIO_SERVICE);
        // One playback stream on the system stream; the start and stop cues are loaded once and
        // reused.
        soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);
        cameraStartSound = soundPool.load(context, R.raw.cam_start, 0);
        cameraStopSound = soundPool.load(context, R.raw.cam_stop, 0);
        
        mRecorderErrorManager = new RecorderErrorManager(context);
        configManager = new CameraConfigurationManager(context, this);
        getHolder().setKeepScreenOn(false);
        getHolder().addCallback(this);
        // Push buffers is the surface type camera preview needs on early Android releases; newer
        // releases set it by themselves.
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        isRecording = false;
    }

    public void setRecordingActionListener(RecordingActionListener recordingActionListener) {
        this.recordingActionListener = recordingActionListener;
    }

    /**
     * Does nothing if the process is marked dead or a camera is already open. A failed open shows
     * up as the NullPointerException thrown by openDriver, and both catch blocks report it as a
     * non-fatal ERROR_OPEN_CAMERA.
     */
    public synchronized void initCamera() {
        if (!recordingActionListener.isProcessDied() && mServiceCamera == null) {
            try {
                openDriver();
                recordingActionListener.onOpenCamera();
            } catch (NullPointerException e) {
                recordingActionListener.onError(ERROR_OPEN_CAMERA, false, e);
            } catch (Exception e) {
                recordingActionListener.onError(ERROR_OPEN_CAMERA, false, e);
            }
        }
    }

    /**
     * @return true 프리뷰 동작, false 프리뷰 Fail
     * 명시된 카메라와 surfaceHolder를 기반으로 미리보기 시작함.
     */
    public synchronized boolean startPreview(boolean isForceStartPreview) {
    	logger.e("startPreview... isPreviewRunning "+ isPreviewRunning);
        if (!recordingActionListener.isProcessDied() && !isRecording && !isPreviewRunning) {
            try {
            	if(!recordingActionListener.isBackgroundMode() || isForceStartPreview) initCamera();
                if (mServiceCamera != null) {
                    mServiceCamera.setPreviewDisplay(getHolder());
                    orientationChanged();
                    mServiceCamera.startPreview();
                    isPreviewRunning = true;
                    recordingActionListener.onPreviewSuccess();
                }
            } catch (IllegalStateException e) {
                isPreviewRunning = false;
                e.printStackTrace();
                recordingActionListener.onError(ERROR_PREVIEW, false, e);
                return false;
            } catch (RuntimeException e) {
                isPreviewRunning = false;
                e.printStackTrace();
                checkPreviewError(ERROR_PREVIEW, e, null);
                return false;
            } catch (Exception e) {
                isPreviewRunning = false;
                e.printStackTrace();
                recordingActionListener.onError(ERROR_PREVIEW, false, e);
                return false;
            }
            return mServiceCamera != null;
        }
        return false;
    }

    /**
     * Live streaming needs both a stored account name and the preference flag enabling it.
     */
    private boolean isEnableLiveStreaming() {
        String accounytName = AutoBoyPerferernce.getAccountName(getContext());
        return accounytName != null && AutoBoyPerferernce.isEnableYoutubeLive(getContext());
    }

    /**
     * 라이브 스트리밍 시작
     */
    public synchronized boolean startRecording() {
        if (!isRecording) {
        	setOrientationLock(true);
        	boolean isStart = startRecording(false);
        	setOrientationLock(isStart);
        	return isStart;
        }
    	return false;
    }
    
    /**
     * Has three outcomes. Without live authorisation it asks the listener and returns false. With
     * automatic resolution (preference 0) and no skip flag, it starts the bandwidth check and
     * returns true before any stream exists; the task later calls back here with
     * isSkipCheckBandWidth true. Otherwise it makes sure a preview is running and starts the
     * stream on the current camera. A failed startLive returns false and leaves the preview as it
     * is.
     */
    private boolean startRecording(boolean isSkipCheckBandWidth) {
        if (!isEnableLiveStreaming()) {
            recordingActionListener.requestLiveAuth();
        } else {
            recordingActionListener.onPrepareLive();
            // Preference 0 means automatic resolution, so the speed test decides the preview size
            // and bit rate.
            if (RecordPreferences.getLiveResolution(getContext()) == 0 && !isSkipCheckBandWidth) {
                checkBandWidth();
                return true;
            } else {
                recordingActionListener.onPreStart();
                if (!isPreviewRunning) {
                    // The forced start opens the camera even in background mode, because the
                    // stream needs an open camera.
                    startPreview(true);
                }
                if (liveStreaming.startLive(mServiceCamera, this, mSavedParameters)) {
                    Common.getGlobalApplicationContext(getContext()).setRecordingAlive(true);
                    startSound();
                    isRecording = true;
                    recordingActionListener.onStartLive(true);
                    return true;
                }
            }
        }
        
        return false;
    }

    /**
     * An error with a video size not yet seen records that size and retries once. Otherwise, if
     * the window is shown the user gets a dialog, or else onError is called. isFatal is false for
     * ERROR_PREVIEW and true for any other type. With videoSize null the first branch is never
     * taken.
     */
    private void checkPreviewError(int errorType, Exception e, VideoSize videoSize) {
        boolean isExistError = mRecorderErrorManager.isExistError(videoSize);
        if (!isExistError && videoSize != null) {
            mRecorderErrorManager.putVideoError(videoSize);
            retryForParepareError();
        } else {
            if (recordingActionListener.isWindowShown()) {
                showPreviewErrorDialog();
            } else {
                recordingActionListener.onError(errorType, errorType != ERROR_PREVIEW, e);
            }
        }
    }
    
    /**
     * Retry stops any live and starts the preview again; exit stops any live and asks the listener
     * to stop the service.
     */
    private void showPreviewErrorDialog() {
        String title = AndroidUtil.getString(getContext(), R.string.app_name);
        String message = AndroidUtil.getString(getContext(), R.string.error_preview_fail);
        String button1Text = AndroidUtil.getString(getContext(), R.string.retry);
        String button2Text = AndroidUtil.getString(getContext(), R.string.text_exit);
        Runnable r1 = new Runnable() {
            @Override
            public void run() {
                retryForParepareError();
            }
        };
        Runnable r2 = new Runnable() {
            @Override
            public void run() {
                stopRecordingSafeMode();
                recordingActionListener.stopService();
            }
        };
        DialogWindow dialogWindow = recordingActionListener.getDialogWindow();
        dialogWindow.showAlertDialog(title, message, button1Text, r1, button2Text, r2);
    }
    
    /**
     * stopRecordingSafeMode only acts while live; otherwise it just clears isRecording, so this is
     * effectively a plain preview restart.
     */
    private void retryForParepareError() {
        stopRecordingSafeMode();
        startPreview(false);
    }

    /**
     * Stops without the restart flag, closing the camera, then starts again through the public
     * path so the orientation lock and bandwidth check apply anew.
     */
    public synchronized void forceRestartRecording() {
        stopRecording(false, false);
        startRecording();
    }

    /**
     * Only stops, passing isRestartMode true to onStopLiveOnly; the listener decides whether to
     * start again.
     */
    public synchronized void restartRecording() {
        stopRecording(true, false);
    }

    public synchronized void stopRecording() {
        stopRecording(false, false);
    }

    /**
     * Unlike stopRecording it plays no stop cue, ends with onStop instead of onStopLiveOnly, and
     * survives exceptions. The camera is closed and isRecording cleared in every branch, and
     * errors are reported as ERROR_STOP_RECORDING. With no camera or no live it only clears
     * isRecording.
     */
    public synchronized void stopRecordingSafeMode() {
        if (mServiceCamera != null && isRecording) {
        	setOrientationLock(false);
        	cancelCheckBandWidth();
            try {
                Common.getGlobalApplicationContext(getContext()).setRecordingAlive(false);
                recordingActionListener.onPreStop();
                liveStreaming.stopLive();
                recordingActionListener.onStopLive();
                closeDriver();
                isRecording = false;
                recordingActionListener.onStop();
            } catch (RuntimeException e) {
                Common.getGlobalApplicationContext(getContext()).setRecordingAlive(false);
                closeDriver();
                isRecording = false;
                recordingActionListener.onStop();
                recordingActionListener.onError(ERROR_STOP_RECORDING, false, e);
            } catch (Exception e) {
                Common.getGlobalApplicationContext(getContext()).setRecordingAlive(false);
                closeDriver();
                isRecording = false;
                recordingActionListener.onStop();
                recordingActionListener.onError(ERROR_STOP_RECORDING, false, e);
            }
        } else {
            this.isRecording = false;
        }
    }

    /**
     * 라이브를 멈춘 후 카메라는 종료 시킨다.
     */
    public synchronized void stopRecording(boolean isRestartMode, boolean isRemoveFileMode) {
    	logger.e("stopRecording--> isRestartMode="+isRestartMode+", isRemoveFileMode="+isRemoveFileMode);
        if (mServiceCamera != null && isRecording) {
        	setOrientationLock(false);
        	cancelCheckBandWidth();
            stopSound();
            recordingActionListener.onPreStop();
            liveStreaming.stopLive();
            recordingActionListener.onStopLive();
            closeDriver();
            isRecording = false;
            recordingActionListener.onStopLiveOnly(isRestartMode);
            Common.getGlobalApplicationContext(getContext()).setRecordingAlive(false);
        } else {
            this.isRecording = false;
        }
    }

    /**
     * stopRecording does nothing unless live, so closeDriver is still needed to release a
     * previewing camera.
     */
    public synchronized void destoryCamera() {
        if (mServiceCamera != null) {
            stopRecording();
            closeDriver();
        }
    }

    public boolean isPreviewRunning() {
        return isPreviewRunning;
    }

    /**
     * Changes the flag only; the camera state is not touched.
     */
    public void setPreviewRunning(boolean isPreviewRunning) {
        this.isPreviewRunning = isPreviewRunning;
    }

    public boolean isRecording() {
        return isRecording;
    }

    public void setRecording(boolean isRecording) {
        this.isRecording = isRecording;
    }
    
    
    // =======================================================================
    // ============================ SurfaceCallback ==========================
    // =======================================================================
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    	if(!recordingActionListener.isBackgroundMode()) {
    		isPreviewRunning = false;
    		startPreview(false);
    	}
        recordingActionListener.surfaceCreated(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    	logger.e(String.format("width=%d, height=%d", width, height));
        recordingActionListener.surfaceChanged(holder, format, width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        recordingActionListener.surfaceDestroyed(holder);
        destoryCamera();
    }

    /**
     * 카메라 open
     * @throws Exception
     */
    public synchronized void openDriver() throws Exception {
        if (mServiceCamera == null) {
        	newOpenCamera();
        }
        if (mServiceCamera == null) {
            throw new NullPointerException(AndroidUtil.getString(getContext(), R.string.error_open_camera_fail_message));
        }
        
        mServiceCamera.setErrorCallback(this);
        if (!initialized) {
            initialized = true;
            configManager.initFromCameraParameters(mServiceCamera);
        }
        Camera.Parameters parameters = mServiceCamera.getParameters();
        // The original settings are captured before any change, so a rejected configuration can be
        // rolled back.
        String parametersFlattened = parameters == null ? null : parameters.flatten();
        Camera.Size previewSize = getLivePreviewSize(mServiceCamera);
        try {
            configManager.setDesiredCameraParameters(mServiceCamera, mCameraId, false, previewSize);
            mSavedParameters = mServiceCamera.getParameters();
        } catch (RuntimeException re) {
            // Reset:
            if (parametersFlattened != null) {
                parameters = mServiceCamera.getParameters();
                parameters.unflatten(parametersFlattened);
                try {
                    mServiceCamera.setParameters(parameters);
                    configManager.setDesiredCameraParameters(mServiceCamera, mCameraId, true, previewSize);
                    mSavedParameters = mServiceCamera.getParameters();
                } catch (RuntimeException re2) {
                    logger.w("Camera rejected even safe-mode parameters! No configuration");
                }
            }
        }
        // Zoom support is probed once, guarded by a preference flag, and stored for the settings
        // UI; later opens skip this even on another camera.
        if(mSavedParameters != null && !AutoBoyPerferernce.isTestedZoom(getContext())) {
        	AutoBoyPerferernce.setTestedZoom(getContext(), true);
        	RecordPreferences.setUseZoom(getContext(), mSavedParameters.isZoomSupported());
        	if(recordingActionListener != null) {
        		recordingActionListener.onChangeZoomSetting();
        	}
        }
    }

    /**
     * Runs on the camera thread. The camera index comes from the front-facing preference. A null
     * camera sets mCameraId to 0 and throws IOException, which the caller turns into a retry.
     */
    private void oldOpenCamera() throws Exception {
        Camera theCamera = mServiceCamera;
        if (theCamera == null) {
            int cameraId = RecordPreferences.getCameraFrontFacing(getContext());
            theCamera = Util.openCamera(getContext(), cameraId);
            if (theCamera == null) {
                mCameraId = 0;
                throw new IOException();
            }
            
            mCameraId = CameraHolder.instance().getCameraId();
            mServiceCamera = theCamera;
            logger.e("cameraId-->"+mCameraId);
        }
    }
    
    /**
     * openCamera calls wait(), which requires this thread object's monitor, so the call is wrapped
     * in synchronized. Because the monitor is held until wait releases it, the camera thread's
     * notify cannot run before the wait starts.
     */
    private void newOpenCamera() {
        if(mThread == null) {
        	mThread = new CameraHandlerThread();
        }
        synchronized(mThread) {
        	mThread.openCamera();
        }
    }

    public synchronized boolean isOpen() {
        return mServiceCamera != null;
    }

    /**
     * The global recording flag is cleared even when no camera is open. The preview is stopped
     * before release, the saved parameters are dropped, and CameraHolder is released before the
     * listener hears onCameraClosed.
     */
    public synchronized void closeDriver() {
        Common.getGlobalApplicationContext(getContext()).setRecordingAlive(false);
        if (mServiceCamera != null) {
            if (isPreviewRunning) {
                stopPreview();
            }
            mServiceCamera.release();
            mServiceCamera = null;
            mSavedParameters = null;
            
            CameraHolder.instance().releaseCamera();
            recordingActionListener.onCameraClosed();
        }
    }

    /**
     * The flag is cleared first so it stays false even if the call throws. An explicit stopPreview
     * is issued only below API 14; on newer releases the release() that follows in closeDriver
     * ends the preview.
     */
    private void stopPreview() {
        try {
            isPreviewRunning = false;
            if (mServiceCamera != null) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    mServiceCamera.stopPreview();
                }
            }
        } catch (Exception e) {}
    }
    
    public CameraConfigurationManager getConfigManager() {
    	return configManager;
    }

    /**
     * 카메라의 오리엔테이션을 변경한다.
     */
    public synchronized boolean orientationChanged() {
    	int degree = Common.getCameraOrientationDegree(getContext(), mCameraId);
    	logger.e("setDisplayOrientation-->"+degree);
        boolean isSuccess = false;
        if (mServiceCamera != null) {
            try {
                mServiceCamera.setDisplayOrientation(degree);
                isSuccess = true;
                currentOrientation = degree;
            } catch (RuntimeException e) {
                logger.w("not supported setDisplayOrientation");
            } catch (Exception e) {
                if(e != null)
                	logger.w("Exception-->"+e.getMessage());
            }
        }
        return isSuccess;
    }

    public Camera getCamera() {
        return mServiceCamera;
    }

    /**
     * Fills the cache lazily from the open camera; returns null when the camera is closed, since
     * closeDriver clears the cache.
     */
    public Camera.Parameters getCameraParameters() {
        if (mServiceCamera != null && mSavedParameters == null) {
            mSavedParameters = mServiceCamera.getParameters();
        }
        return mSavedParameters;
    }

    /**
     * Like the other setters below, it returns false on any exception and shows a failure toast
     * only while live.
     */
    public boolean setFlash(final String flashValue) {
        try {
            configManager.setFlash(mServiceCamera, flashValue);
            return true;
        } catch (Exception e) {
            showRecorderSettingFailMessage();
        }
        return false;
    }

    /**
     * Returns the supported focus modes, not the current one; null when no parameters are
     * available.
     */
    public List<String> getFocusMode() {
        Camera.Parameters parameters = getCameraParameters();
        return parameters != null ? parameters.getSupportedFocusModes() : null;
    }

    public List<String> getFlashModes() {
        Camera.Parameters parameters = getCameraParameters();
        return parameters != null ? parameters.getSupportedFlashModes() : null;
    }
    
    /**
     * Passes null, so the value comes from configManager's own state rather than from the camera.
     */
    public String getFlashValue() {
        return configManager.getFlashValue(null);
    }
    
    public boolean setFocusMode(String focusValue) {
    	try {
    		configManager.setFocusMode(mServiceCamera, focusValue);
    		return true;
    	} catch (Exception e) {
            showRecorderSettingFailMessage();
    	}
        return false;
    }

    public boolean setExposure(int step) {
    	try {
    		configManager.setExposure(mServiceCamera, step);
    		return true;
    	} catch (Exception e) {
            showRecorderSettingFailMessage();
    	}
        return false;
    }

    /**
     * Returns 0.0 when no parameters are available.
     */
    public float getExposurePointStep() {
        Camera.Parameters parameters = getCameraParameters();
        if (parameters != null) {
            return parameters.getExposureCompensationStep();
        }
        return 0.0f;
    }

    /**
     * Packs the minimum exposure compensation into x and the maximum into y.
     */
    public Point getExposurePoint() {
        Camera.Parameters parameters = getCameraParameters();
        return parameters != null ? new Point(parameters.getMinExposureCompensation(), 
        		parameters.getMaxExposureCompensation()) : null;
    }

    public int getExposurePointValue() {
    	return configManager.getExposurePointValue();
    }

    /**
     * @return autoFocus mode value
     */
    public String getFocusModeValue() {
        Camera.Parameters parameters = getCameraParameters();
        return configManager.getFocusModeValue(parameters);
    }


    public List<String> getScene() {
        Camera.Parameters parameters = getCameraParameters();
        return parameters != null ? parameters.getSupportedSceneModes() : null;
    }

    public boolean setScene(String value) {
    	try {
    		configManager.setScene(mServiceCamera, value);
    		return true;
    	} catch (Exception e) {
            showRecorderSettingFailMessage();
    	}
        return false;
    }
    
    public String getSceneValue() {
    	return configManager.getSceneValue();
    }

    public List<String> getWhiteBalanceList() {
        Camera.Parameters parameters = getCameraParameters();
        return parameters != null ? parameters.getSupportedWhiteBalance() : null;
    }

    public boolean setWhiteBalance(String value) {
    	try {
    		configManager.setWhiteBalance(mServiceCamera, value);
    		return true;
    	} catch (Exception e) {
            showRecorderSettingFailMessage();
    	}
        return false;
    }
    
    public String getWhiteBalanceValue() {
    	return configManager.getWhiteBalanceValue();
    }
    
    public List<String> getEffectsList() {
        Camera.Parameters parameters = getCameraParameters();
        return parameters != null ? parameters.getSupportedColorEffects() : null;
    }

    public boolean setEffects(String value) {
    	try {
    		configManager.setEffects(mServiceCamera, value);
    		return true;
    	} catch (Exception e) {
            showRecorderSettingFailMessage();
    	}
        return false;
    }
    
    public String getEffectValue() {
    	return configManager.getEffectValue();
    }
    
    /**
     * Failures are announced only during a live; outside one they fail silently.
     */
    private void showRecorderSettingFailMessage() {
    	if(isRecording) {
    		Common.toastGolbal(getContext(), AndroidUtil.getString(getContext(), 
    				R.string.message_recorder_setting_failed), Toast.LENGTH_SHORT);
    	}
    }

    /**
     * Sets a MediaRecorder orientation hint on API 9 and later when the preference allows video
     * rotation. Exceptions are swallowed, and the result says whether the hint was set.
     */
    private boolean setAutoboySetting(MediaRecorder mediaRecorder) {
        boolean isRotation = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            if (AutoBoyPerferernce.isAvailableVideoRotation(getContext())) {
                try {
                    int rotation = Common.getVideoOrientationHint(getContext(), mCameraId);
                    logger.e("rotation-->"+rotation);
                    mediaRecorder.setOrientationHint(rotation);
                    isRotation = true;
                } catch (Exception e) {}
            }
        }
        return isRotation;
    }

    /**
     * 라이브 중에는 스트리밍 프레임을, 그 외에는 다음 프리뷰 프레임 한 장을 저장한다.
     */
    public boolean takePicture() {
        if (mServiceCamera != null) {
            try {
                if (isLiveStreaming()) {
                    byte[] data = liveStreaming.getPreviewFrameData();
                    if (data != null) {
                        recordingActionListener.onSnapshotSuccess();
                        takePicture(data, false);
                    } else {
                        recordingActionListener.onSnapshotFailed();
                    }
                } else {
                    mServiceCamera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                        @Override
                        public void onPreviewFrame(byte[] data, Camera camera) {
                            try {
                                recordingActionListener.onSnapshotSuccess();
                                takePicture(data, false);
                            } catch (Exception e) {
                                recordingActionListener.onSnapshotFailed();
                                logger.e("Error accessing file: " + e.getMessage());
                            }
                        }
                    });
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                recordingActionListener.onSnapshotFailed();
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                recordingActionListener.onSnapshotFailed();
                return false;
            }
        }
        return true;
    }

    /**
     * Needs both an open camera and saved parameters; otherwise the frame is dropped silently.
     * Dimensions come from the configured preview size, not from the frame data.
     */
    private void takePicture(byte[] data, boolean isJpeg) {
        if (mServiceCamera != null && mSavedParameters != null) {
            Camera.Size size = mSavedParameters.getPreviewSize();
            if (size != null) {
                int format = mSavedParameters.getPreviewFormat();
                int width = mSavedParameters.getPreviewSize().width;
                int height = mSavedParameters.getPreviewSize().height;
                // YUV 포맷이 아니면 데이터를 넘기지 않는다.
                if (format != ImageFormat.NV21 && format != ImageFormat.YUY2 && format != ImageFormat.NV16) {
                    recordingActionListener.savePhotoData(null, format, width, height, isJpeg, mCameraId);
                } else {
                    recordingActionListener.savePhotoData(data, format, width, height, isJpeg, mCameraId);
                }
            }
        }
    }
    
    /**
     * Reopening makes openDriver apply the newly chosen preview size; ignored while live.
     */
    public void onCameraPreviewSizeChanged() {
    	if (!isRecording) {
			destoryCamera();
			startPreview(false);
		}
    }
    
    /**
     * Applies the index to the saved parameters and persists it. The valid range is 0 to
     * getMaxZoom, and an out-of-range index fails in setParameters and returns false. True is also
     * returned when zoom is unsupported and nothing changed.
     */
    public boolean setZoom(int zoomIndex) {
        try {
        	if(mSavedParameters != null && mSavedParameters.isZoomSupported()) {
        		mSavedParameters.setZoom(zoomIndex);
                mServiceCamera.setParameters(mSavedParameters);
                RecordPreferences.setZoomValue(getContext(), zoomIndex);
        	}
            return true;
        } catch (Exception e) {
        	logger.e("error--> "+e.getMessage());
            showRecorderSettingFailMessage();
        }
        return false;
    }
    
    /**
     * Returns 0 when zoom is unsupported or no parameters are available.
     */
    public int getMaxZoom() {
        Camera.Parameters parameters = getCameraParameters();
        return (parameters != null && parameters.isZoomSupported()) ? parameters.getMaxZoom() : 0;
    }
    
    /**
     * Returns 640x480 whatever size is passed in.
     */
    private VideoSize getNewVideoSize(VideoSize videoSize) {
        return new VideoSize(640, 480);
    }
    
    /**
     * Created lazily with id 3001 and reused afterwards.
     */
    private NotificationCenter getNotificationCenter() {
        if (mNotificationCenter == null) {
            mNotificationCenter = new NotificationCenter(getContext(), 3001);
        }
        return mNotificationCenter;
    }
    /**
     * Shows the toast once per old size; the error manager remembers which sizes were already
     * announced.
     */
    private void showNoticeForChangeVideoSize(VideoSize oldVideoSize, VideoSize newVideoSize) {
        if (!mRecorderErrorManager.isNotifyOnError(oldVideoSize)) {
            mRecorderErrorManager.putNotifyOnError(oldVideoSize);
            String message = String.format(
            		AndroidUtil.getString(getContext(), R.string.warning_camera_resolution
            				), oldVideoSize.getString(), newVideoSize.getString());
            Common.toastGolbal(getContext(), message, Toast.LENGTH_LONG);
        }
    }

    /**
     * Cancels a running check, stops the camera thread and frees LiveStreaming, the sounds and the
     * error history. The camera itself is not closed here.
     */
    public void onDestory() {
        cancelCheckBandWidth();
        if(mThread != null) {
        	mThread.quit();
        	mThread = null;
        }
        if(liveStreaming != null) {
        	liveStreaming.onDestory();
        }
        if(soundPool != null) {
        	soundPool.release();
        }
        mRecorderErrorManager.clear();
    }
    
    /**
     * The check exists only on API 14 and later; NoSuchMethodError is caught for firmware that
     * lacks it, leaving false.
     */
    public boolean isVideoSnapshotSupported() {
        boolean isSupport = false;
        Camera.Parameters parameters = getCameraParameters();
        if (parameters != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                try {
                    isSupport = parameters.isVideoSnapshotSupported();
                } catch (NoSuchMethodError e) {}
            }
        }
        return isSupport;
    }

    /**
     * Host contract. The view calls it on lifecycle events and also queries it for state:
     * isProcessDied, isBackgroundMode and isWindowShown steer whether the camera opens and how
     * errors surface.
     */
    public interface RecordingActionListener {
        void onStartLive(boolean isCheckedBandWidthMode);

        void onStart();

        void onStop();

        void onOpenCamera();

        void onCameraClosed();

        void onNoSpaceError();

        void onNoSpaceNotice();

        /**
         * type is one of the ERROR_ codes; isFatal tells the host whether the error ends the
         * session.
         */
        void onError(int type, boolean isFatal, Exception e);

        void surfaceCreated(SurfaceHolder holder);

        void surfaceChanged(SurfaceHolder holder, int format, int width, int height);

        void surfaceDestroyed(SurfaceHolder holder);

        void onStopComplete(boolean isRestartMode, boolean isRemoveFileMode);
        
        /**
         * bitmapData is null when the preview format is not NV21, YUY2 or NV16; width and height
         * are the configured preview size.
         */
        void savePhotoData(byte[] bitmapData, int previewFormat, int previewWidth, int previewHeight, boolean isJpegData, int mCameraId);

    	void onSnapshotSuccess();

    	void onSnapshotFailed();

    	/**
    	 * Receives raw camera error codes from onError, or ERROR_MEDIARECORDER_UNKNOWN.
    	 */
    	void onCameraError(int error);

    	void onSaveFileStarted();

    	void onPreviewSuccess();

    	void onSaveFileComplete();

    	void onPreStop();

    	void onPreStart();
    	
    	long getRecordingTime();

        int getCurrentMovieType();
        
        boolean isCallMode();

		DialogWindow getDialogWindow();

        boolean isBackgroundMode();

        void onChangeZoomSetting();

        void onChangeOrientationSetting();

        void onOrientationLockChanged(boolean isOrientationLock);

        void stopService();

        boolean isProcessDied();

        boolean isWindowShown();

        void onPrepareLive();

        void onStopLive();

        /**
         * isRestartMode is true only when the stop came from restartRecording.
         */
        void onStopLiveOnly(boolean isRestartMode);

        void requestLiveAuth();

        void onCheckingBandwidth();

        void onClosedCheckBandwidth();

        boolean isDialogShown();

        boolean isProUser();

        void setForceStartMode(boolean isForeceMode);
    }
    
    /**
     * Opens the camera on its own looper thread. android.hardware.Camera delivers callbacks to the
     * looper of the thread that opened it, so they do not land on the caller's thread.
     */
    private class CameraHandlerThread extends HandlerThread {

        private Handler mHandler = null;

        /**
         * Reset to 0 by each openCamera call and incremented before each retry.
         */
        private int retryOpenCameraCount = 0;

        private final int MAX_RETRY_COUNT = 3;

        /**
         * Delay before each retry, in milliseconds.
         */
        private final int MAX_WATE_TIME_MILLS = 300;


        /**
         * start() must come before getLooper(), which blocks until the new thread's looper exists.
         */
        CameraHandlerThread() {
            super("CameraHandlerThread");
            start();
            mHandler = new Handler(getLooper());
        }

        /**
         * Wakes the caller blocked in openCamera; called on success, after retries run out, and on
         * interruption.
         */
        synchronized void notifyCameraOpened() {
            notify();
        }

        /**
         * The caller must hold this object's monitor, as newOpenCamera does. It returns once the
         * camera thread notifies, and mServiceCamera may still be null. Any exception from the
         * open attempt leads to retryOpenCamera, and this passes the Runnable itself so the retry
         * runs the same attempt again on the camera thread.
         */
        void openCamera() {
            retryOpenCameraCount = 0;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mServiceCamera == null) {
                        try {
                            oldOpenCamera();
                            notifyCameraOpened();
                        } catch (RuntimeException e) {
                            logger.w("failed to open camera111\n"+ e.getMessage());
                            retryOpenCamera(this, e);
                        } catch (IOException e) {
                            logger.w("failed to open camera222\n"+ e.getMessage());
                            retryOpenCamera(this, e);
                        } catch (Exception e) {
                            logger.w("failed to open camera333\n"+ e.getMessage());
                            retryOpenCamera(this, e);
                        }
                    }
                }
            });
            try {
                wait();
            } catch (InterruptedException e) {
                logger.w("wait was interrupted");
                notifyCameraOpened();
            }
        }

        /**
         * Retries while the count is at most 3, sleeping 300 ms first each time. Trace: the first
         * attempt fails, then counts 1, 2, 3 and 4 each run one more attempt; after the fifth
         * failure the count of 4 exceeds 3 and the waiter is notified. That gives five attempts
         * and about 1.2 s of sleeping, all nested on the camera thread.
         */
        private void retryOpenCamera(Runnable runnable, Exception e) {
            if (retryOpenCameraCount <= MAX_RETRY_COUNT) {
                try {
                    Thread.sleep(MAX_WATE_TIME_MILLS);
                    ++retryOpenCameraCount;
                    runnable.run();
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }
            } else {
                notifyCameraOpened();
            }
        }
    }
    
    /**
     * Same reopen as onCameraPreviewSizeChanged and likewise ignored while live.
     */
    public void restartPreview() {
    	if (!isRecording) {
			destoryCamera();
			startPreview(false);
		}
    	
    }
    
    
 // ===========================================================
 	// ============================ Handler ======================
 	// ===========================================================
 	private Handler handler = new Handler() {
 		// The no-argument Handler binds to the looper of the thread that constructed the view.
 		// Only CMD_START_RECORDING has an action, and it starts a live if none is running.
 		@Override
 		public void handleMessage(Message msg) {
 			switch (msg.what) {
 			case CMD_START_RECORDING: {
 				if (!isRecording) {
 					startRecording();
				}
 			}
 				break;
 			default:
 				break;
 			}
 		}
 	};
 	
 	/**
 	 * Puts isRestartMode in obj, but the handler reads only what, with a delay in milliseconds.
 	 */
 	private void sendRemoveFileMessage(int type, int delayMillis, boolean isRestartMode) {
 		Message msg = new Message();
		msg.obj = isRestartMode;
		msg.what = type;
		handler.sendMessageDelayed(msg, delayMillis);
	}
 	
 	// ===========================================================
 	// ============================ Camera ErrorCallback =========
 	// ===========================================================

 	@Override
 	public void onError(int error, Camera camera) {
 		// Forwards the camera's own error code unchanged.
 		logger.e("Camera onError--> "+error);
 		recordingActionListener.onCameraError(error);
 	}
 	
 	
 	// ===========================================================
 	// ============================ MediaRecorder ErrorCallback ==
 	// ===========================================================

 	@Override
 	public void onError(MediaRecorder mr, int what, int extra) {
 		logger.e("MediaRecorder onError--> "+what);
 		// Only the unknown error is forwarded, mapped to ERROR_MEDIARECORDER_UNKNOWN; other codes
 		// are just logged.
 		if (what == MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN) {
 			recordingActionListener.onCameraError(ERROR_MEDIARECORDER_UNKNOWN);
 		}
 	}
 	
 	@Override
 	public void onInfo(MediaRecorder mr, int what, int extra) {}
 	
 	private void startSound() {
		playSound(cameraStartSound);
	}
 	
 	private void stopSound() {
 		playSound(cameraStopSound);
	}
	
	private void playSound(int soundResourceId) {
        // System volume is set to two thirds of the maximum before each cue. Example: a maximum of
        // 7 gives (int)4.67 = 4. The earlier level is restored a second later through mHandler.
        Message restoreMessage = getPreSoundMessage();
        int maxVolumn = (int)Math.abs(audioManager.getStreamMaxVolume( AudioManager.STREAM_SYSTEM ) / 1.5f);
		audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, maxVolumn, 0);
        float soundVolume = 1.0f;
		// Full left and right volume, priority 0, no loop, normal rate.
		soundPool.play(soundResourceId, soundVolume, soundVolume, 0, 0, 1.0f);
		// Goes to mHandler, not handler; both use what 1 but on separate Handler objects, so the
		// restore never starts a live.
		mHandler.sendMessageDelayed(restoreMessage, 1000);
	}
	
	private Message getPreSoundMessage() {
        Message msg = new Message();
        int oldVolume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
        msg.what = 1;
        msg.arg1 = oldVolume;
        return msg;
    }
	
	/**
	 * Restores the system stream volume saved in arg1 one second after a cue.
	 */
	private Handler mHandler = new Handler() {
    	public void handleMessage(Message msg) {
    		switch(msg.what) {
    		case 1:
    			audioManager.setStreamVolume(
    					AudioManager.STREAM_SYSTEM, 
    					msg.arg1, 
    					0);
    			break;
    		}
    		
    	};
    };
    
    /**
     * Cycles the preference index modulo the camera count; with two cameras 0 becomes 1 and 1
     * becomes 0. The new index is used on the next open. While live, the stream is stopped with
     * the restart flag and the camera closed; otherwise the preview is reopened at once.
     */
    public void switchCamera() {
    	int cameraId = RecordPreferences.getCameraFrontFacing(getContext());
    	RecordPreferences.setCameraFrontFacing(
    			getContext(), 
    			(cameraId + 1) % mNumberOfCameras);
    	
    	if(isRecording()) {
			restartRecording();
		} else {
			destoryCamera();
			startPreview(false);
		}
    }
    
    /**
     * Reflects the camera last opened, since it indexes CameraHolder's info array by mCameraId.
     */
    public boolean isFrontCamera() {
		Camera.CameraInfo info = CameraHolder.instance().getCameraInfo()[mCameraId];
		return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }
    
    /**
     * Counts the bandwidth check as live, so snapshots and getLiveInfo behave as during a stream.
     */
    public boolean isLiveStreaming() {
    	return isCheckBandWidthMode() || liveStreaming.getLiveStatus() != LiveStreaming.LIVE_IDLE;
    }
    
    /**
     * Ends the stream but keeps the camera and preview open. There is no stop cue, the orientation
     * stays locked and the global recording flag is untouched.
     */
    public void stopLiveEventOnly() {
    	if(isRecording) {
    		liveStreaming.stopLive();
    		isRecording = false;
    		recordingActionListener.onStopLiveOnly(false);
    	}
    }
    
    public LiveEventData getLiveEventData() {
    	return liveStreaming.getCurrentEventData();
    }

    public boolean isIdle() {
        return !isRecording && !isCheckBandWidthMode;
    }

    /**
     * Always true.
     */
    public boolean isLiveStreamingOnly() {
        return true;
    }
    
	/**
	 * Frees the streaming helper when the view leaves its window; onDestory may release it again.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if(liveStreaming != null) {
			liveStreaming.onDestory();
		}
	}
	
	/**
	 * Returns null while live with a speed of 0. Otherwise it formats, for example, "720p | 2500
	 * Kbps" when live options exist, or "2500 Kbps" when they do not.
	 */
	public String getLiveInfo() {
		long speed = liveStreaming.getLiveSpeed();
		if(isLiveStreaming() && speed == 0) {
			return null;
		} else {
			LiveOptions options = liveStreaming.getLiveOptions();
			return options != null ? 
					String.format("%s | %s Kbps", options.getResolution(),  speed):
						String.format("%s Kbps", speed);
		}
	}
	
	public LiveStreaming getLiveStreaming() {
    	return liveStreaming;
    }
	
	public String getVideoFormat() {
	    return configManager.getVideoFormat(mSavedParameters);
	}
	
    /**
     * Resetting to 0 means the next size choice falls back to the connectivity test. A running
     * task is asked to stop.
     */
    private void cancelCheckBandWidth() {
        currentBandWidth = 0;
        if(mDownloadImage != null &&
        		mDownloadImage.getStatus() == AsyncTask.Status.RUNNING) {
            mDownloadImage.stop();
        }
    }


    /**
     * Cancels first, then starts a fresh task only if the old one no longer reports RUNNING.
     */
    public void checkBandWidth() {
    	cancelCheckBandWidth();
        if(mDownloadImage == null || 
        		mDownloadImage.getStatus() != AsyncTask.Status.RUNNING) {
            mDownloadImage = new DownloadImage();
            mDownloadImage.execute();
        } 
    }
    
    /**
     * Measures upload speed, then resumes startRecording with the skip flag so the measured size
     * is used.
     */
    private class DownloadImage extends TokAsyncTask {
    	@Override
    	protected void onPreExecute() {
    		isCheckBandWidthMode = true;
    		recordingActionListener.onCheckingBandwidth();
    	}

    	@Override
    	protected AsyncTaskResult<Object> doInBackground(Object... params) {
    		try {
    			
    			NSpeedChecker             speedChecker = new NSpeedChecker();
    			speedChecker.test();
        		while(!speedChecker.isCompleted()) {
        			Thread.sleep(50);
        		}
        		long kbps = speedChecker.getCalcKbps();
        		speedChecker.setCompleted(false);
        		logger.e("speedChecker kbps : "+kbps);
        		
        		if(kbps == 0) {
        			kbps = runUploadChecker();
        		}
        		
    			return new AsyncTaskResult<Object>(kbps);
    		} catch (Exception e) {
    			return new AsyncTaskResult<Object>(e);
    		}
    	}

    	@Override
    	protected void onPostExecute(AsyncTaskResult<Object> result) {
    		if(result == null || result.existError()) {
    			currentBandWidth = 1;
    		} else {
    			currentBandWidth = UaTools.getValue(result.getResult(), 1);
    		}
    		
    		logger.e("currentBandWidth: "+currentBandWidth);
    		
    		boolean isEqual = false;
    		if(mServiceCamera != null) {
    			Camera.Size size = getLivePreviewSize(mServiceCamera);
    			Camera.Size previewSize = mServiceCamera.getParameters().getPreviewSize();
				if(previewSize != null && previewSize.width == size.width && previewSize.height == size.height) {
					isEqual = true;
		    		startRecording(true);
				}
    		}
    		
    		if(!isEqual) {
				closeDriver();
		    	startRecording(true);
			}
    		
			recordingActionListener.onClosedCheckBandwidth();
			isCheckBandWidthMode = false;
    	}

    	@Override
    	protected void onCancelled() {
    		super.onCancelled();
			currentBandWidth = 0;
    		recordingActionListener.onClosedCheckBandwidth();
    		isCheckBandWidthMode = false;
    	}
    }
    
    /**
     * Posts a random alphanumeric form payload and estimates speed from device-wide TrafficStats
     * counters. Sent and received bytes are counted, so other traffic on the device also counts.
     * AndroidUtil.internetSpeed gets the elapsed milliseconds and the byte count. Any exception
     * leaves the result at 0, which onPostExecute then stores as the measurement.
     */
    public long runUploadChecker() {
    	 long kbs=0;
         try {
             // bytes to test with
             float bytesToTest=0;
             if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                 // 3 MiB is 3,145,728 characters on API 11 and later; older releases use half
                 // that.
                 bytesToTest=3f * 1024f * 1024f;
             } else {
                 bytesToTest=1.5f * 1024f * 1024f;
             }
           
             HttpPost httppost = new HttpPost("http://google.app.engine.address.com");
             HttpClient client = new DefaultHttpClient();

             // INITIALIZE TEST-PARAMETERS
             String ul_packet="";

             //PREPARE THE PACKET
             String ref="abcdefghijklmnopqrstuvwxyz1234567890";
             StringBuilder ver = new StringBuilder();
             Random rand = new Random();
             for (int i = 0; i < bytesToTest; i++) {
                    ver.append(ref.charAt(rand.nextInt(ref.length())));
             }
             ul_packet=ver.toString();

             // current TrafficStats before the upload
             long txBs = TrafficStats.getTotalTxBytes();
             long rxBs = TrafficStats.getTotalRxBytes();
             // The timer starts after the payload is built, so generating it is not timed.
             double startTime = System.currentTimeMillis();
            
             List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);
             nameValuePair.add(new BasicNameValuePair("content", ul_packet));
             nameValuePair.add(new BasicNameValuePair("guestbookName", "default"));
             httppost.setEntity(new UrlEncodedFormEntity(nameValuePair));


             // Execute the POST
             client.execute(httppost);

             // calculate upload parameters
             double duration=System.currentTimeMillis() - startTime;
             // Transmit and receive deltas are added together, including response traffic.
             double txBps=(TrafficStats.getTotalTxBytes() - txBs)+(TrafficStats.getTotalRxBytes() - rxBs);
             long txPs=Math.round(txBps);
             
             kbs = AndroidUtil.internetSpeed(duration, txBps);
             client.getConnectionManager().shutdown();
         } catch (Exception e) {
        	 e.printStackTrace();
         }
         
         return kbs;
    }

    /**
     * 화면 회전에 맞춰 카메라 디스플레이 방향을 바꾼다.
     */
    public synchronized boolean rotateCameraDisplay(int currentDisplayRotation, boolean isForceRotation) {
        if (isForceRotation || AutoBoyPerferernce.isAvailableVideoRotation(getContext()) && !isOrientationLock
                && mServiceCamera != null && isPreviewRunning && !isRecording) {
            // Wraps larger inputs, so 450 becomes 90.
            int orientation = currentDisplayRotation % 360;
            int screenOrientationValue = orientation / 90;
            int currentOrientationValue = currentOrientation / 90;
            int emptyScreenOrientation = screenOrientationValue % 2;
            int emptyCurrentScreenOrientation = currentOrientationValue % 2;
            if (emptyScreenOrientation == emptyCurrentScreenOrientation || isForceRotation) {
                try {
                    if (currentOrientation != orientation) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                            mServiceCamera.setDisplayOrientation(orientation);
                        } else {
                            mServiceCamera.stopPreview();
                            mServiceCamera.setDisplayOrientation(orientation);
                            mServiceCamera.startPreview();
                        }
                        // Stores the quarter-turn index, for example 3 for 270 degrees.
                        RecordPreferences.setScreenOrientation(getContext(), screenOrientationValue);
                    }
                    currentOrientation = orientation;
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    logger.w("not supported setDisplayOrientation");
                } catch (Exception e) {
                    if (e != null) {
                        logger.w("Exception-->" + e.getMessage());
                    }
                }
            }
        }
        return false;
    }
    
    public boolean isCheckBandWidthMode() {
		return isCheckBandWidthMode;
	}


    public boolean isOrientationLock() {
		return isOrientationLock;
	}

	/**
	 * Notifies the listener on every call, even when the value does not change.
	 */
	private void setOrientationLock(boolean isOrientationLock) {
		this.isOrientationLock = isOrientationLock;
		
		recordingActionListener.onOrientationLockChanged(isOrientationLock);
	}
	
	/**
	 * Measured speed in kbps: 0 means none or cancelled, 1 means the measurement failed, and
	 * anything above 1 counts as real.
	 */
	private int currentBandWidth = 0;

	private int getBandWidth() {
		return currentBandWidth;
	}

    /**
     * Automatic mode maps measured kbps to a quality: 6000+ gives 1080p, 4000+ gives 720p, 2000+
     * gives 480p, 1000+ gives 360p, and lower gives 240p. For example 4500 gives 720p. Without a
     * measurement a fast connection gets 480p and any other gets 240p. Manual mode uses the stored
     * resolution string, and unknown strings fall to 240p. The result is never null, because the
     * size chain ends in a constructed 320x240.
     */
    private Camera.Size getLivePreviewSize(Camera camera) {
		String resoultion;
		if(RecordPreferences.getLiveResolution(getContext()) == 0) {
			if(currentBandWidth > 1) { //1 이하는 측정값 없음
				int bandWidth = getBandWidth();
				if(bandWidth >= 6000) {
					resoultion = "1080p";
                } else if(bandWidth >= 4000) {
                    resoultion = "720p";
                } else if(bandWidth >= 2000) {
                    resoultion = "480p";
                } else if(bandWidth >= 1000) {
                    resoultion = "360p";
                } else {
                    resoultion = "240p";
                }
			} else {
				if(Connectivity.isConnectedFast(getContext())) {
					resoultion = "480p";
				} else {
                    resoultion = "240p";
                }
			}
		} else {
			resoultion = RecordPreferences.getResolutionValue(getContext());
		}
		
		Camera.Size s = null;
		if("1080p".equals(resoultion)) {
			s = getSize_1080P(camera);
		} else if(s == null && "720p".equals(resoultion)) {
			s = getSize_720P(camera);
		} else if(s == null && "480p".equals(resoultion)) {
			s = getSize_480P(camera);
		} else if(s == null && "360p".equals(resoultion)) {
			s = getSize_360P(camera);
		} else {
			s = getSize_240P(camera);
		}
		logger.e(String.format("%d-->%d, %d", currentBandWidth, s.width, s.height));
		
		return s;
	}

	@Override
	public int getBitRate(String quality) {
	    int bitRate = 0;
        if(currentBandWidth > 1) { //1 이하는 측정값 없음
            int bandWidth = getBandWidth();
            bitRate = bandWidth * 1000;
        } else {
            if("1080p".equals(quality)) {
                bitRate = 6000000;
            } else if("720p".equals(quality)) {
                bitRate = 4000000;
            } else if("480p".equals(quality)) {
                bitRate = 2000000;
            } else if("360p".equals(quality)) {
                bitRate = 1000000;
            } else if("240p".equals(quality)) {
                bitRate = 700000;
            }
        }
	    return bitRate;
	}

	@Override
	public int getFrameRate(Camera.Parameters parameters, String quality) {
	    int frameRate = 0;
        if(currentBandWidth > 1) { //1 이하는 측정값 없음
            int bandWidth = getBandWidth();
            if("1080p".equals(quality)) {
                frameRate = bandWidth >= 6000 ? 60 : 30;
            } else if("720p".equals(quality)) {
                frameRate = bandWidth > 4000 ? 60 : 30;
            } else {
                frameRate = 30;
            }
        } else {
            frameRate = 30;
        }
        
        List<Integer> frameRates = parameters.getSupportedPreviewFrameRates();
		if (frameRates == null || !frameRates.contains(frameRate)) {
			frameRate = getDefaultFrameRate(parameters, quality);
		}
	    
	    return frameRate;
	}

	/**
	 * Get proper fps value.
	 */
	private int getDefaultFrameRate(Camera.Parameters parameters, String quality) {
		int rate = -1;

		// Respect device default settings.
		if (rate < 0) {
			CamcorderProfile profile = getProfile(quality);
			if (profile != null) {
				rate = profile.videoFrameRate;
			}
		}

		// Pick a supported preview frame rate by quality.
		if (rate < 0) {
			if(parameters == null) {
				parameters = mSavedParameters;
			}
			
			if(parameters == null) {
				return -1;
			}
			
			if(parameters != null) {
			    List<Integer> frameRates = null;
			    frameRates = parameters.getSupportedPreviewFrameRates();
			    
				if (frameRates != null) {
					Collections.sort(frameRates, new Comparator<Integer>() {
						public int compare(Integer object1, Integer object2) {
							if (object1 > object2) {
								return -1;
							} else if (object1 < object2) {
								return 1;
							} else {
								return 0;
							}
						}
					});

					int size = frameRates.size() - 1;
					// Integer division: fewer than six rates gives a gap of 0, so every quality
					// takes the last, lowest rate.
					int gap = size / 5;
					int index = size;
					if("1080p".equals(quality)) {
						index = size;
					} else if("720p".equals(quality)) {
						index = size - gap * 1;
					} else if("480p".equals(quality)) {
						index = size - gap * 2;
					} else if("360p".equals(quality)) {
						index = size - gap * 3;
					} else if("240p".equals(quality)) {
						index = size - gap * 4;
					}
					
					rate = frameRates.get(index);
				}
			}
		}
		
		// Use a default value for safe.
		if (rate < 0) {
			if("1080p".equals(quality)) {
				rate = 30;
			} else if("720p".equals(quality)) {
				rate = 30;
			} else if("480p".equals(quality)) {
				rate = 24;
			} else if("360p".equals(quality)) {
				rate = 20;
			} else if("240p".equals(quality)) {
				rate = 15;
			}
		}

		return rate;
	}
	
	/**
	 * Sorts the list in place by descending area and returns the largest size whose area does not
	 * exceed the target. Target 1280x720 is 921,600; from 1920x1080, 1280x960 and 1280x720 it
	 * picks 1280x720, and without that last size 960x720 would follow. Null comes back only when
	 * every size is larger or the list is null.
	 */
	private Camera.Size getPrevSize(List<Camera.Size> sizeList, Camera.Size findSize) {
		if(sizeList != null ) {
			Collections.sort(sizeList, new Comparator<Camera.Size>() {
				public int compare(Camera.Size object1, Camera.Size object2) {
					int size1 = object1.height * object1.width;
					int size2 = object2.height * object2.width;
					
					if (size2 < size1) {
						return -1;
					} else if (size2 > size1) {
						return 1;
					} else {
						return 0;
					}
				}
			});
			
			int findSizeResult = findSize.width * findSize.height;
			if(sizeList != null && findSize != null) {
				for(Camera.Size s : sizeList) {
					if(findSizeResult >= s.width * s.height) {
						return s;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Exact width and height match only.
	 */
	private boolean isContainSize(List<Camera.Size> sizeList, Camera.Size findSize) {
		if(sizeList != null && findSize != null) {
			for(Camera.Size s : sizeList) {
				if(s.width == findSize.width && s.height == findSize.height ) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns the largest size with exactly the given height. It is reached only after getPrevSize
	 * found nothing, which means every supported size is larger than the target area.
	 */
	private Camera.Size getLiveSize(List<Camera.Size> sizeList, int height) {
		if(sizeList != null ) {
			Collections.sort(sizeList, new Comparator<Camera.Size>() {
				public int compare(Camera.Size object1, Camera.Size object2) {
					int size1 = object1.height * object1.width;
					int size2 = object2.height * object2.width;
					
					if (size2 < size1) {
						return -1;
					} else if (size2 > size1) {
						return 1;
					} else {
						return 0;
					}
				}
			});
			
			for(Camera.Size s : sizeList) {
				if(s.height == height) {
					return s;
				}
			}
		}
		return null;
	}
	
	/**
	 * Each getSize method reads fresh parameters and falls through to the next lower quality when
	 * neither lookup matches, ending at getSize_240P.
	 */
	private Camera.Size getSize_1080P(Camera camera) {
		Camera.Parameters parameters = camera.getParameters();
		List<Camera.Size> sizeList = parameters.getSupportedPreviewSizes();
		Camera.Size findSize = camera.new Size(1920, 1080);
			Camera.Size s = getPrevSize(sizeList, findSize);
			if(s == null) {
				s = getLiveSize(sizeList, 1080);
				if(s == null) {
					s = getSize_720P(camera);
				}
			}
			findSize = s;
		return findSize;
	}
	
	/**
	 * Area target 1280x720, with a 720-high fallback before trying 480p.
	 */
	private Camera.Size getSize_720P(Camera camera) {
		Camera.Parameters parameters = camera.getParameters();
		List<Camera.Size> sizeList = parameters.getSupportedPreviewSizes();
		Camera.Size findSize = camera.new Size(1280, 720);
		Camera.Size s = getPrevSize(sizeList, findSize);
		if(s == null) {
			s = getLiveSize(sizeList, 720);
			if(s == null) {
				findSize = getSize_480P(camera);
			} else {
				findSize = s;
			}
		} else {
			findSize = s;
		}
		return findSize;
	}
	
	/**
	 * Area target 854x480, with a 480-high fallback before trying 360p.
	 */
	private Camera.Size getSize_480P(Camera camera) {
		Camera.Parameters parameters = camera.getParameters();
		List<Camera.Size> sizeList = parameters.getSupportedPreviewSizes();
		Camera.Size findSize = camera.new Size(854, 480);
		Camera.Size s = getPrevSize(sizeList, findSize);
		if(s == null) {
			s = getLiveSize(sizeList, 480);
			if(s == null) {
				findSize = getSize_360P(camera);
			} else {
				findSize = s;
			}
		} else {
			findSize = s;
		}
		return findSize;
	}
	
	/**
	 * The area target here is 640x480, while the fallback looks for a 360-high size before trying
	 * 240p.
	 */
	private Camera.Size getSize_360P(Camera camera) {
		Camera.Parameters parameters = camera.getParameters();
		List<Camera.Size> sizeList = parameters.getSupportedPreviewSizes();
		Camera.Size findSize = camera.new Size(640, 480);
		Camera.Size s = getPrevSize(sizeList, findSize);
		if(s == null) {
			s = getLiveSize(sizeList, 360);
			if(s == null) {
				findSize = getSize_240P(camera);
			} else {
				findSize = s;
			}
		} else {
			findSize = s;
		}
		return findSize;
	}
	
	/**
	 * Area target 426x240. If no size matches, it returns a newly built 320x240, which ends the
	 * chain with a non-null size.
	 */
	private Camera.Size getSize_240P(Camera camera) {
		Camera.Parameters parameters = camera.getParameters();
		List<Camera.Size> sizeList = parameters.getSupportedPreviewSizes();
		Camera.Size findSize = camera.new Size(426, 240);
		Camera.Size s;
				s = getPrevSize(sizeList, findSize);
				if(s == null) {
					s = getLiveSize(sizeList, 240);
					if(s == null) {
						findSize = camera.new Size(320, 240);
					} else {
						findSize = s;
					}
				} else {
					findSize = s;
				}
		return findSize;
	}
	
	
	
	
	/**
	 * Maps quality to a CamcorderProfile constant for the current camera, with 360p also using
	 * QUALITY_480P and unknown strings using QVGA. It returns null below API 11 or when the device
	 * has no such profile.
	 */
	private CamcorderProfile getProfile(String resoultion) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		    int profile;
			if("1080p".equals(resoultion)) {
				profile = CamcorderProfile.QUALITY_1080P;
			} else if("720p".equals(resoultion)) {
				profile = CamcorderProfile.QUALITY_720P;
			} else if("480p".equals(resoultion)) {
				profile = CamcorderProfile.QUALITY_480P;
			} else if("360p".equals(resoultion)) {
				profile = CamcorderProfile.QUALITY_480P;
			} else {
				profile = CamcorderProfile.QUALITY_QVGA;
			}

			if (CamcorderProfile.hasProfile(mCameraId, profile)) {
				return CamcorderProfile.get(mCameraId, profile);
			}
		}

		return null;
	}
	
    public int getCameraId() {
        return mCameraId;
    }
	
}
