/*
 * Runs one YouTube live broadcast from creation to end, and restarts it when asked. The
 * constructor binds StreamerService, which does the actual encoding and upload. startLive builds a
 * YouTube client for the stored account and runs CreateEventTask; once the broadcast exists,
 * initiateStreaming starts the service streaming to the ingestion address. It then has startEvent
 * schedule StartEventTask on mainHandler, retrying every 5 s. stopLive cancels pending work, stops
 * the service and ends the broadcast in EndEventTask, which creates a fresh broadcast when it was
 * asked to restart. liveStatus, isOnAir, currentEventData and startEventRetryCount are shared by
 * all these steps, and the caller hears of each step through LiveEventListener.
 */
package com.zalravo.wherelive.video.youtube.streaming;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.json.GoogleJsonError;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.LiveBroadcast;
import com.zalravo.wherelive.R;
import com.zalravo.wherelive.common.AndroidUtil;
import com.zalravo.wherelive.common.Common;
import com.zalravo.wherelive.common.YWMLog;
import com.zalravo.wherelive.net.AsyncTaskResult;
import com.zalravo.wherelive.preference.AutoBoyPerferernce;
import com.zalravo.wherelive.recode.JSurfaceView;
import com.zalravo.wherelive.recode.RecordPreferences;
import com.zalravo.wherelive.recode.service.AutoBoyWakeLockManager;
import com.zalravo.wherelive.task.TokAsyncTask;
import com.zalravo.wherelive.util.DateUtil;
import com.zalravo.wherelive.video.YoutubeHelper;
import com.zalravo.wherelive.vo.LiveEventData;
import com.zalravo.wherelive.vo.ResultVo;
import com.omabay.api.youtube.Auth;
import com.omabay.api.youtube.util.EventData;
import com.omabay.api.youtube.util.YouTubeApi;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class LiveStreaming {

    /**
     * Multiplier for the second bitrate handed to LiveOptions in initiateStreaming; the result is
     * truncated to int, so a bitrate of 1000 gives 1200.
     */
    public static final float BITRATE_CALC_VALUE = 1.2f;

    /**
     * Codes near 1000 come from the YouTube API steps, 2000 codes from the streamer's FFmpeg
     * callbacks, 3001 from a start attempt made while not on air, and 7000 from the network
     * checks; LIVE_* values are the states of liveStatus, rising from 0 to 4 as a broadcast
     * advances.
     */
    public static final int ERROR_LIVE_AUTH = 1001;
    public static final int LIVE_CREATED = 2;
    public static final int LIVE_IDLE = 0;
    public static final int LIVE_INITIATION = 3;
    public static final int LIVE_ONGOING = 4;
    public static final int LIVE_PREPARING = 1;
    public static final int ERROR_LIVE_FFMPEG_STOP = 2002;
    public static final int ERROR_LIVE_FFMPEG_FAIL = 2003;
    public static final int ERROR_LIVE_FFMPEG_INIT = 2001;
    public static final int ERROR_LIVE_NETWORK = 7000;
    public static final int ERROR_LIVE_UNKNOWN = 9999;
    public static final int ERROR_LIVE_CREATE = 1003;
    public static final int ERROR_LIVE_START = 1004;
    public static final int ERROR_LIVE_START_RETRY_FAIL = 1005;
    public static final int ERROR_NOT_ENOUGH_RESOURCE = 3001;
    private final YWMLog logger = new YWMLog(LiveStreaming.class);
    private final HttpTransport transport = AndroidHttp.newCompatibleTransport();
    private final JsonFactory jsonFactory = new GsonFactory();
    /**
     * The what value of the delayed start messages that startEvent posts to mainHandler and
     * clearStartScheduler removes.
     */
    private final int REQUEST_CODE_RETRY_START_EVENT = 1000;
    /**
     * Result of bindService in the constructor; unBind clears it before unbinding so the service
     * is unbound at most once.
     */
    boolean mIsBound;
    private Context context;
    /**
     * Holds one of the LIVE_* states; the FFmpeg stop and failure errors reach the listener only
     * when this is LIVE_ONGOING.
     */
    private int liveStatus;
    private Camera camera;
    private JSurfaceView jSurfaceView;
    private Handler mainHandler;
    private Handler handler;
    private LiveEventListener liveEventListener;
    private Camera.Parameters cameraParameters;
    /**
     * Delay in milliseconds before each start attempt, including the first; with a limit of 10
     * attempts, the start phase can last about 50 s.
     */
    private int START_EVENT_RETRY_INTERVAL = 5 * 1000;
    private int START_EVENT_RETRY_MAX_COUNT = 10;
    private int startEventRetryCount = 0;
    /**
     * Set by startLive and by a restarting EndEventTask, and cleared first thing in stopLive;
     * start attempts check it and report ERROR_NOT_ENOUGH_RESOURCE when it is false.
     */
    private boolean isOnAir = false;
    private VideoStreamingConnection.FFmpegCallbackListener ffmpegCallbackListener;
    private ServiceConnection streamerConnection;
    private YouTube mYouTube;
    /**
     * The broadcast now streaming: set in initiateStreaming, given the chat id when the start
     * succeeds, and read by stopLive to end it; initLiveEvent resets it to null.
     */
    private LiveEventData currentEventData;
    private GetEventTask mGetEventTask;
    private CreateEventTask mCreateEventTask;
    private StartEventTask mStartEventTask;
    private EndEventTask mEndEventTask;
    private StreamerService streamerService;

    public LiveStreaming(Context context, LiveEventListener liveEventListener) {

        // Runs the delayed start attempts. The no-argument Handler uses the looper of the thread
        // that builds this object, so that thread must have one; the attempt then runs there.
        mainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case REQUEST_CODE_RETRY_START_EVENT:
                        // stopLive may have ended the session after the message was posted; in
                        // that case the attempt is turned into an error instead of a call to
                        // YouTube.
                        if (isOnAir) {
                            if (msg.obj != null && msg.obj instanceof EventData) {
                                EventData eventData = (EventData) msg.obj;
                                if (eventData != null) {

                                    // Reports the attempt number; startEvent has already
                                    // incremented the count, so the first attempt reports 1.
                                    LiveStreaming.this.liveEventListener.onRetry(startEventRetryCount);

                                    // Only one StartEventTask is kept in mStartEventTask, so any
                                    // earlier one is stopped before it is replaced.
                                    cancelStartEventTask();

                                    if (!Common.isNetworkAvailable(LiveStreaming.this.context)) {
                                        networkError();
                                        return;
                                    }

                                    mStartEventTask = new StartEventTask();
                                    mStartEventTask.execute(new Object[]{eventData});
                                }
                            }

                        } else {
                            LiveStreaming.this.liveEventListener.onError(ERROR_NOT_ENOUGH_RESOURCE, null, null);
                        }
                        break;
                }

            }
        };

        // Moves the FFmpeg callbacks, which StreamerService may call from another thread, onto
        // this object's thread before they reach the listener. An init failure is always reported;
        // stop and failure are reported only while the broadcast is LIVE_ONGOING.
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (LiveStreaming.this.liveEventListener != null) {
                    switch (msg.what) {
                        case ERROR_LIVE_FFMPEG_INIT:
                            LiveStreaming.this.liveEventListener.onError(ERROR_LIVE_FFMPEG_INIT, null, AndroidUtil.getString(LiveStreaming.this.context, R.string.live_msg_unknown_error));
                            break;
                        case ERROR_LIVE_FFMPEG_STOP:
                            if (liveStatus == LiveStreaming.LIVE_ONGOING) {
                                LiveStreaming.this.liveEventListener.onError(ERROR_LIVE_FFMPEG_STOP, null, AndroidUtil.getString(LiveStreaming.this.context, R.string.live_msg_unknown_error));
                            }
                            break;
                        case ERROR_LIVE_FFMPEG_FAIL:
                            if (liveStatus == LiveStreaming.LIVE_ONGOING) {
                                LiveStreaming.this.liveEventListener.onError(ERROR_LIVE_FFMPEG_FAIL, null, AndroidUtil.getString(LiveStreaming.this.context, R.string.live_msg_unknown_error));
                            }
                            break;
                    }
                }
            }

        };

        // Installed on StreamerService in initiateStreaming; each callback only logs and posts its
        // error code to handler.
        this.ffmpegCallbackListener = new VideoStreamingConnection.FFmpegCallbackListener() {

            @Override
            public void onStop() {
                logger.e("FFmpegCallbackListener--> onStop -->" + liveStatus);
                handler.sendEmptyMessage(ERROR_LIVE_FFMPEG_STOP);
            }

            @Override
            public void onInitFail() {
                logger.e("FFmpegCallbackListener-->onInitFail");
                handler.sendEmptyMessage(ERROR_LIVE_FFMPEG_INIT);
            }

            @Override
            public void onError() {
                logger.e("FFmpegCallbackListener--> onError -->" + liveStatus);
                handler.sendEmptyMessage(ERROR_LIVE_FFMPEG_FAIL);
            }
        };

        // bindService connects asynchronously, so streamerService stays null until
        // onServiceConnected runs; initiateStreaming fails with ERROR_LIVE_AUTH if it is still
        // null then.
        this.streamerConnection = new ServiceConnection() {
            public void onServiceConnected(ComponentName className, IBinder service) {
                streamerService = ((StreamerService.LocalBinder) service).getService();
            }

            public void onServiceDisconnected(ComponentName className) {
                unBind();
                streamerService = null;
            }
        };
        liveStatus = LIVE_IDLE;
        this.context = context;
        this.liveEventListener = liveEventListener;
        // BIND_AUTO_CREATE starts the service if needed; the binding lasts until unBind, through
        // onDestory or a service disconnect.
        mIsBound = this.context.bindService(new Intent(this.context, StreamerService.class), streamerConnection,
                Context.BIND_AUTO_CREATE | Context.BIND_DEBUG_UNBIND);
        if (!mIsBound) logger.e("Failed to bind StreamerService!");
    }

    /**
     * Schedules the next start attempt rather than making it, after the on-air, live-enabled and
     * network checks. Retry trace: initiateStreaming sets the count to 0, this call posts attempt
     * 1 and sets it to 1. Each failed attempt that may retry calls back here and raises it, so the
     * tenth attempt leaves it at 10, and a failure then ends the retries in
     * StartEventTask.onPostExecute.
     */
    private void startEvent(EventData eventData) {
        if (!isOnAir) {
            liveEventListener.onError(ERROR_NOT_ENOUGH_RESOURCE, null, null);
            return;
        }

        // Live streaming can be switched off meanwhile by isEnableContinueLiveEvent, so pending
        // attempts are dropped and an auth error is reported.
        if (!AutoBoyPerferernce.isEnableYoutubeLive(context)) {
            clearStartScheduler();
            onError(ERROR_LIVE_AUTH, null, R.string.live_event_start_failed);
            return;
        }

        if (!Common.isNetworkAvailable(context)) {
            clearStartScheduler();
            networkError();
            return;
        }


        // schedule a delayed start attempt, handled by mainHandler
        if (startEventRetryCount <= START_EVENT_RETRY_MAX_COUNT) {
            Message msg = new Message();
            msg.what = REQUEST_CODE_RETRY_START_EVENT;
            msg.obj = eventData;
            mainHandler.sendMessageDelayed(msg, START_EVENT_RETRY_INTERVAL);
            startEventRetryCount++;
        }
    }

    private void initiateStreaming(EventData eventData) {
        // Only checks that a camera was passed to startLive; the camera that is streamed is taken
        // from jSurfaceView below.
        if (camera == null || streamerService == null) {
            logger.e(streamerService + "-->");
            onError(ERROR_LIVE_AUTH, null, R.string.live_event_start_failed);
            return;
        }

        // Wraps the event before the listener is told, so getCurrentEventData and stopLive can see
        // the broadcast while it is still starting.
        currentEventData = new LiveEventData(eventData);
        eventData.getId();
        // The listener maps the quality string stored on the event to a frame rate and a bitrate;
        // the second bitrate is 1.2 times the first, for example 2500 gives 3000.
        int frameRate = liveEventListener.getFrameRate(cameraParameters, eventData.getLiveQuality());
        int bitrate = liveEventListener.getBitRate(eventData.getLiveQuality());
        int avf_biteate = (int) (bitrate * BITRATE_CALC_VALUE);
        logger.e(String.format("getPreviewFrameRate--->%d, bitrate-->%d", frameRate, bitrate));
        // Audio is always on, recorded in mono; the orientation comes from the listener's camera
        // id.
        int isUseAudio = 1;
        final int orientation = Common.getCameraOrientationDegree(context, liveEventListener.getCameraId());
        LiveOptions liveOptions = new LiveOptions(bitrate, avf_biteate, frameRate, isUseAudio, AudioFormat.CHANNEL_IN_MONO, orientation, eventData.getLiveQuality());
        // The callback is installed before streaming starts, so even an init failure goes through
        // handler.
        streamerService.setFfmpegCallbackListener(ffmpegCallbackListener);
        streamerService.startStreaming(eventData.getIngestionAddress(), jSurfaceView.getCamera(), jSurfaceView.getHolder().getSurface(), cameraParameters, liveOptions);

        // Each new broadcast starts with a fresh attempt budget; LIVE_INITIATION means the stream
        // is being sent but the broadcast has not been started.
        startEventRetryCount = 0;
        liveStatus = LIVE_INITIATION;

        liveEventListener.onCreated(currentEventData);

        // The first start call comes one retry interval after streaming began, as startEvent
        // always posts delayed.
        startEvent(eventData);
    }

    public void stopLive() {
        stopLive(false);
    }

    /**
     * isRestart is passed to EndEventTask, which creates a new broadcast once the end call
     * returns. With no current event there is nothing to end, so nothing is restarted here.
     */
    public void stopLive(boolean isRestart) {
        // Cleared before anything else, so a start message that is already being handled reports
        // an error instead of starting the broadcast.
        isOnAir = false;

        clearStartScheduler();

        cancelGetEventTask();

        cancelCreateEventTask();

        cancelStartEventTask();

        // The stream to YouTube stops before the broadcast is ended.
        if (streamerService != null) {
            streamerService.stopStreaming();
        }


        // EndEventTask gets the broadcast id as its parameter, so the initLiveEvent call below can
        // clear currentEventData without losing it.
        if (currentEventData != null) {
            cancelEndEventTask();

            // Any earlier end task is stopped first, because only the newest is kept in
            // mEndEventTask.
            mEndEventTask = new EndEventTask(isRestart);
            mEndEventTask.execute(currentEventData.getBoradcastId());
        }

        initLiveEvent();
    }

    /**
     * Returns false without starting when no account is stored, live streaming is disabled or the
     * network is down; the last two also report an error. It also returns false when no camera or
     * parameters are given, after asking the listener to restart. It returns true when a new
     * broadcast is being created, or when a running one is being ended so that a new one follows.
     */
    public boolean startLive(Camera camera, JSurfaceView jSurfaceView, Camera.Parameters cameraParameters) {

        boolean isSuccess = false;
        // The client is rebuilt for the stored account on every call, so a change of account takes
        // effect at the next start.
        String account = AutoBoyPerferernce.getAccountName(context);

        if (account != null) {
            createYoutube(account);
        } else {
            return isSuccess;
        }

        if (this.mYouTube == null) {
            return isSuccess;
        }

        boolean isEnable = AutoBoyPerferernce.isEnableYoutubeLive(context);
        if (!isEnable) {
            clearStartScheduler();
            onError(ERROR_LIVE_AUTH, null, R.string.live_event_start_failed);
            return isSuccess;
        }

        if (!Common.isNetworkAvailable(context)) {
            clearStartScheduler();
            networkError();
            return isSuccess;
        }

        // Without a camera nothing can be streamed, so the listener is asked to restart the live
        // session itself.
        if (cameraParameters == null || camera == null) {
            liveEventListener.restartLiveOnly();
            return isSuccess;
        }

        if (!Common.isNetworkAvailable(context)) {
            networkError();
            return isSuccess;
        }

        // A second start while not idle does not start a new event: it stops the current one with
        // isRestart set, and EndEventTask creates a fresh channel once the end call finishes.
        // Returns true because a restart is under way. With no event created yet there is nothing
        // to end, so the start goes on below at once.
        if (liveStatus != LiveStreaming.LIVE_IDLE) {
            boolean isEnding = currentEventData != null;
            stopLive(true);
            if (isEnding) {
                return true;
            }
        }
        // Kept for initiateStreaming, which runs later when CreateEventTask finishes.
        this.camera = camera;
        this.jSurfaceView = jSurfaceView;
        this.cameraParameters = cameraParameters;

        // Resets the state before going on air, including after a restart with no event that fell
        // through from the branch above.
        initLiveEvent();
        isOnAir = true;

        createLiveChannel();
        isSuccess = true;
        return isSuccess;
    }

    /**
     * Starts the first step of a broadcast; its result continues in CreateEventTask.onPostExecute.
     */
    private void createLiveChannel() {

        if (!Common.isNetworkAvailable(context)) {
            networkError();
            return;
        }

        mCreateEventTask = new CreateEventTask();
        mCreateEventTask.execute();
    }

    /**
     * Decides whether a YouTube error still allows live broadcasts: any missing part of the error
     * details counts as allowed. Only when the first error reason is liveStreamingNotEnabled is
     * the preference turned off and ACTION_YOUTUBE_LIVE_ENABLE_CHANGED broadcast, so later starts
     * fail their enabled check.
     */
    private boolean isEnableContinueLiveEvent(GoogleJsonResponseException e) {

        boolean isEnable = true;

        if (e == null) {
            return true;
        }

        GoogleJsonError googleJsonError = e.getDetails();
        if (googleJsonError == null) {
            return true;
        }

        List<GoogleJsonError.ErrorInfo> list = googleJsonError.getErrors();
        if (list == null) {
            return true;
        }

        // Only the first error entry is examined.
        GoogleJsonError.ErrorInfo errorInfo = list.get(0);
        if (errorInfo == null) {
            return true;
        }

        if ("liveStreamingNotEnabled".equals(errorInfo.getReason())) {
            isEnable = false;
            AutoBoyPerferernce.setEnableYoutubeLive(this.context, false);
            context.sendBroadcast(new Intent("ACTION_YOUTUBE_LIVE_ENABLE_CHANGED"));
        }

        return isEnable;
    }

    /**
     * Each cancel helper stops the last task stored in its field, if one was ever created; the
     * field is kept, not cleared.
     */
    private void cancelGetEventTask() {
        if (mGetEventTask != null) {
            mGetEventTask.stop();
        }
    }

    private void cancelCreateEventTask() {
        if (mCreateEventTask != null) {
            mCreateEventTask.stop();
        }
    }

    private void cancelStartEventTask() {
        if (mStartEventTask != null) {
            mStartEventTask.stop();
        }
    }

    private void cancelEndEventTask() {
        if (mEndEventTask != null) {
            mEndEventTask.stop();
        }
    }

    public LiveEventListener getLiveEventListener() {
        return liveEventListener;
    }

    public void setLiveEventListener(LiveEventListener liveEventListener) {
        this.liveEventListener = liveEventListener;
    }

    public int getLiveStatus() {
        return liveStatus;
    }

    public void setLiveStatus(int liveStatus) {
        this.liveStatus = liveStatus;
    }

    /**
     * True in any state after idle, including preparing and initiation, not only once the
     * broadcast is on air.
     */
    public boolean isLiveStreaming() {
        return liveStatus != LIVE_IDLE;
    }

    /**
     * Called on every stop and before every start; it does not touch isOnAir or the bound service.
     */
    private void initLiveEvent() {
        currentEventData = null;
        liveStatus = LIVE_IDLE;
        startEventRetryCount = 0;
    }

    /**
     * Drops every pending delayed start; a StartEventTask already running is stopped separately by
     * cancelStartEventTask.
     */
    private void clearStartScheduler() {
        if (mainHandler.hasMessages(REQUEST_CODE_RETRY_START_EVENT)) {
            mainHandler.removeMessages(REQUEST_CODE_RETRY_START_EVENT);
        }
    }

    /**
     * Both stream queries fall back to false or null while the service is not connected.
     */
    public boolean isRunningAudioFrameBuffer() {
        return streamerService != null ? streamerService.isRunningAudioFrameBuffer() : false;
    }

    public byte[] getPreviewFrameData() {
        return streamerService != null ? streamerService.getLastPreviewFrame() : null;
    }

    /**
     * Reports ERROR_LIVE_NETWORK to the listener and also shows a long toast.
     */
    private void networkError() {
        onError(ERROR_LIVE_NETWORK, null, R.string.ywm_error_message_for_network_is_unavailable);
        Common.toastGolbal(context, "Live Event Error\n" + AndroidUtil.getString(context, R.string.ywm_error_message_for_network_is_unavailable), Toast.LENGTH_LONG);
    }

    /**
     * Resolves the string resource and passes the error code and exception to the listener.
     */
    private void onError(int errorCode, Exception ex, int messageId) {
        liveEventListener.onError(errorCode, ex, AndroidUtil.getString(context, messageId));
    }

    private void onMessage(int messageId) {
        liveEventListener.onMessage(AndroidUtil.getString(context, messageId));
    }

    public LiveEventData getCurrentEventData() {
        return currentEventData;
    }

    /**
     * Only unbinds the service; it does not stop a running broadcast, so stopLive must come first
     * if one is running.
     */
    public void onDestory() {
        unBind();
    }

    /**
     * Unbinds while bound or a service reference is held (also before onServiceConnected has run),
     * and mIsBound is cleared before the call so a repeated unBind cannot unbind twice; exceptions
     * from unbindService are logged and swallowed.
     */
    private void unBind() {
        if (streamerService != null || mIsBound) {
            try {
                if (mIsBound) {
                    mIsBound = false;
                    context.unbindService(streamerConnection);
                }
            } catch (Exception e) {
                if (e.getMessage() != null)
                    logger.d(e.getMessage());
            }

            streamerService = null;
        }
    }

    /**
     * The credential retries with exponential back-off and uses the given account; the client uses
     * the root URL from the YouTube utility class.
     */
    private void createYoutube(String selectedAccount) {
        GoogleAccountCredential credential = GoogleAccountCredential
                .usingOAuth2(context, Arrays.asList(Auth.SCOPES));
        credential.setBackOff(new ExponentialBackOff());
        credential.setSelectedAccountName(selectedAccount);

        mYouTube = new YouTube.Builder(transport, jsonFactory, credential)
                .setApplicationName("LiveTruck").setRootUrl(com.omabay.api.youtube.util.Utils.getRootUrl())
                .build();
    }

    /**
     * Returns null until the service is connected and has a streaming connection.
     */
    public LiveOptions getLiveOptions() {
        if (streamerService != null) {
            VideoStreamingConnection connection = streamerService.getConnection();
            if (connection != null) {
                return connection.getLiveOptions();
            }
        }
        return null;
    }

    /**
     * Returns 0 until the service is connected and has a streaming connection; otherwise the value
     * comes from the connection.
     */
    public long getLiveSpeed() {
        if (streamerService != null) {
            VideoStreamingConnection connection = streamerService.getConnection();
            if (connection != null) {
                return connection.getLiveSpeed();
            }
        }
        return 0;
    }

    public YouTube getYoutube() {
        return mYouTube;
    }

    /**
     * Callbacks come in order onCreating, onCreated, then onRetry and onStarting per attempt, then
     * onStarted; stopping gives onClosing and, after a successful end, onClosed. getCameraId,
     * getVideoFormat, getFrameRate and getBitRate supply the stream settings.
     */
    public interface LiveEventListener {
        void onCreating();

        void onCreated(LiveEventData eventData);

        void onStarting();

        void onStarted(LiveEventData eventData);

        void onError(int errorCode, Exception ex, String message);

        void onMessage(String message);

        void onRetry(int count);

        void onClosing();

        void onClosed();

        void requestForceRestartLive();

        void restartLiveOnly();

        int getCameraId();

        String getVideoFormat();

        int getFrameRate(Camera.Parameters param, String quality);

        int getBitRate(String quality);

    }

    /**
     * Looks up an upcoming broadcast and streams to it when found; when none is found, it runs
     * CreateEventTask instead.
     */
    private class GetEventTask extends TokAsyncTask {
        @Override
        protected void onPreExecute() {
            if (mYouTube == null) {
                cancel(true);

                onMessage(R.string.live_msg_auth_failed);
                onError(ERROR_LIVE_AUTH, null, R.string.live_msg_auth_failed);
            }

            // The state and onCreating are set even after cancel(true) when there is no client.
            liveStatus = LIVE_PREPARING;
            liveEventListener.onCreating();

        }

        @Override
        protected AsyncTaskResult<Object> doInBackground(Object... params) {

            try {
                if (!AndroidUtil.isScreenOn(context)) {
                    AutoBoyWakeLockManager.forceStart(context, LiveStreaming.class.getSimpleName());
                }

                // Asks for an upcoming broadcast; when one is found, its quality is taken from the
                // listener, as with a newly created one.
                EventData result = YouTubeApi.getLiveEvent(mYouTube, null, "upcoming");

                if (result != null) {
                    String liveQuality = liveEventListener.getVideoFormat();
                    result.setLiveQuality(liveQuality);
                }

                return new AsyncTaskResult<>(result);

            } catch (GoogleJsonResponseException e) {
                logger.w("GoogleJsonResponseException code: " + e.getStatusCode() + " : "
                        + e.getMessage());
                return new AsyncTaskResult<Object>(e);

            } catch (IOException e) {
                logger.w("IOException: " + e.getMessage());
                return new AsyncTaskResult<Object>(e);
            } catch (Exception e) {
                return new AsyncTaskResult<Object>(e);
            } finally {
                // Runs whether or not forceStart was called above.
                AutoBoyWakeLockManager.forceStop(context, LiveStreaming.class.getSimpleName());
            }
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<Object> result) {

            // A failed or empty lookup falls back to creating a broadcast, so errors from the
            // lookup are not reported.
            if (result == null || result.getResult() == null) {
                mCreateEventTask = new CreateEventTask();
                mCreateEventTask.execute();
                return;
            }

            EventData eventData = (EventData) result.getResult();

            if (eventData != null) {
                liveStatus = LIVE_CREATED;
                initiateStreaming(eventData);
            } else {
                mCreateEventTask = new CreateEventTask();
                mCreateEventTask.execute();
            }
        }
    }

    /**
     * Creates the broadcast and collects what streaming needs: the broadcast, the quality, the
     * title and, when a stream is bound, its ingestion address.
     */
    private class CreateEventTask extends TokAsyncTask {
        @Override
        protected void onPreExecute() {
            // With no client the task is cancelled and errors are reported, but the state still
            // becomes LIVE_PREPARING and onCreating is still called.
            if (mYouTube == null) {
                cancel(true);

                onMessage(R.string.live_msg_auth_failed);
                onError(ERROR_LIVE_AUTH, null, R.string.live_msg_auth_failed);
            }

            liveStatus = LIVE_PREPARING;
            liveEventListener.onCreating();

        }

        @Override
        protected AsyncTaskResult<Object> doInBackground(Object... params) {

            try {
                // A wake lock is forced on only while the screen is off, so the calls can finish;
                // the finally block below releases it on every path.
                if (!AndroidUtil.isScreenOn(context)) {
                    AutoBoyWakeLockManager.forceStart(context, LiveStreaming.class.getSimpleName());
                }

                // The description is LiveTruck-App followed by the current time in the user's date
                // format.
                String curTime = DateUtil.mills2StrDate(System.currentTimeMillis(), Common.getDateTypeStr(context));

                String liveDescirption = String.format("%s [%s]", "LiveTruck-App", curTime);

                // An empty saved title falls back to the default live title; the title then gets
                // the app watermark either way.
                String liveTitle = RecordPreferences.getLiveTitle(context);
                if (TextUtils.isEmpty(liveTitle)) {
                    liveTitle = Common.getYoutubeTitle(AndroidUtil.getString(context, R.string.title_live_streaming));
                }
                liveTitle = Common.setWaterMarkToTitle(context, liveTitle);
                logger.e(liveTitle);

                String liveQuality = liveEventListener.getVideoFormat();
                String strPublic = RecordPreferences.getLivePublicStatus(context);

                logger.e("liveQuality-->" + liveQuality);
                logger.e("strPublic-->" + strPublic);

                // Privacy comes from the recording preferences, and the quality is the same string
                // later used to pick the frame rate and bitrate.
                LiveBroadcast liveBroadcast = YouTubeApi.createLiveEvent(mYouTube, liveDescirption, liveTitle, liveQuality, strPublic);

                logger.e("liveChannel-->" + liveTitle);

                EventData eventData = null;
                if (liveBroadcast != null) {
                    logger.e("liveBroadcast-->" + liveBroadcast.getId());
                    eventData = new EventData();
                    eventData.setEvent(liveBroadcast);
                    eventData.setLiveQuality(liveQuality);

                    // Without a bound stream the event has no ingestion address, and
                    // initiateStreaming passes that missing address to the streamer.
                    String streamId = liveBroadcast.getContentDetails().getBoundStreamId();
                    if (streamId != null) {
                        String ingestionAddress = YouTubeApi.getIngestionAddress(mYouTube, streamId);
                        logger.e("ingestionAddress-->" + ingestionAddress);
                        eventData.setIngestionAddress(ingestionAddress);
                    }
                    eventData.setLiveTitle(liveTitle);
                }
                // May hold a null EventData when no broadcast came back; onPostExecute reports
                // that as an unknown error.
                return new AsyncTaskResult<>(eventData);


            } catch (GoogleJsonResponseException e) {
                logger.w("GoogleJsonResponseException code: " + e.getStatusCode() + " : "
                        + e.getMessage());
                return new AsyncTaskResult<Object>(e);

            } catch (IOException e) {
                logger.w("IOException: " + e.getMessage());
                return new AsyncTaskResult<Object>(e);
            } catch (Exception e) {
                return new AsyncTaskResult<Object>(e);
            } finally {
                AutoBoyWakeLockManager.forceStop(context, LiveStreaming.class.getSimpleName());
            }
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<Object> result) {
            // On failure liveStatus stays LIVE_PREPARING, so the next startLive takes its non-idle
            // branch, which, with no event yet, stops and starts over at once.
            if (result.existError()) {

                if (result.getError() instanceof GoogleJsonResponseException) {
                    GoogleJsonResponseException e = (GoogleJsonResponseException) result.getError();
                    // Shows YouTube's own error message when it has one, otherwise a generic
                    // creation failure.
                    Common.toastGolbal(context, e.getDetails() != null ? e.getDetails().getMessage()
                            : AndroidUtil.getString(context, R.string.live_event_create_failed), Toast.LENGTH_SHORT);

                    // A liveStreamingNotEnabled reason is reported as ERROR_LIVE_AUTH, and every
                    // other failure as ERROR_LIVE_CREATE.
                    boolean isEnable = isEnableContinueLiveEvent(e);
                    if (isEnable) {
                        onError(ERROR_LIVE_CREATE, result.getError(), R.string.live_msg_create_failed);
                    } else {
                        onError(ERROR_LIVE_AUTH, result.getError(), R.string.live_msg_create_failed);
                    }
                } else {
                    Common.toastGolbal(context, AndroidUtil.getString(context, R.string.live_event_create_failed), Toast.LENGTH_SHORT);
                    onError(ERROR_LIVE_CREATE, result.getError(), R.string.live_msg_create_failed);
                }


            } else {
                if (result.getResult() != null) {

                    EventData eventData = (EventData) result.getResult();

                    if (eventData != null) {
                        // LIVE_CREATED holds only until initiateStreaming moves to
                        // LIVE_INITIATION, or reports an error if the camera or service is
                        // missing.
                        liveStatus = LIVE_CREATED;
                        initiateStreaming(eventData);

                    } else {
                        onError(ERROR_LIVE_CREATE, null, R.string.live_msg_get_event_data_failed);
                        Common.toastGolbal(context, AndroidUtil.getString(context, R.string.live_event_create_failed), Toast.LENGTH_SHORT);
                    }

                } else {
                    onError(ERROR_LIVE_CREATE, null, R.string.live_msg_unknown_error);
                    Common.toastGolbal(context, AndroidUtil.getString(context, R.string.live_event_create_failed), Toast.LENGTH_SHORT);
                }

            }
        }
    }

    /**
     * Moves the broadcast to live, tags it with the app name and fetches its live chat id. On
     * failure the EventData travels with the error, so onPostExecute can schedule another attempt
     * with it.
     */
    private class StartEventTask extends TokAsyncTask {
        @Override
        protected void onPreExecute() {
            if (mYouTube == null) {
                cancel(true);
                onError(ERROR_LIVE_AUTH, null, R.string.live_msg_auth_failed);
            }
            // Called on every attempt, retries included, and even after cancel(true).
            liveEventListener.onStarting();
        }

        @Override
        protected AsyncTaskResult<Object> doInBackground(Object... params) {

            // The EventData is read before the try block so that every catch branch can attach it
            // to the result.
            EventData eventData = (EventData) params[0];

            try {
                if (params.length >= 1) {

                    if (!AndroidUtil.isScreenOn(context)) {
                        AutoBoyWakeLockManager.forceStart(context, LiveStreaming.class.getSimpleName());
                    }

                    LiveBroadcast liveBroadcast = YouTubeApi.startEvent(mYouTube, eventData.getId());
                    if (liveBroadcast != null) {
                        YoutubeHelper.updateTag(mYouTube, liveBroadcast.getId(), "LiveTruck-App");
                    }
                    // The chat id is fetched with the event's own id and stored on the EventData,
                    // from which onPostExecute copies it.
                    String liveChatId = YouTubeApi.getLiveChatId(mYouTube, eventData.getId());
                    logger.e("liveChatId-->" + liveChatId);
                    eventData.setLiveChatId(liveChatId);

                    logger.e("getLifeCycleStatus-->" + liveBroadcast.getStatus().getLifeCycleStatus());
                    logger.e("getRecordingStatus-->" + liveBroadcast.getStatus().getRecordingStatus());
                }
                return new AsyncTaskResult<Object>(eventData);

            } catch (GoogleJsonResponseException e) {
                logger.w("GoogleJsonResponseException code: " + e.getStatusCode() + " : "
                        + e.getMessage());
                // setResult keeps the event next to the error; only the
                // GoogleJsonResponseException path uses it to retry.
                AsyncTaskResult result = new AsyncTaskResult<Object>(e);
                result.setResult(eventData);
                return result;
            } catch (UserRecoverableAuthIOException e) {
                AsyncTaskResult result = new AsyncTaskResult<Object>(e);
                result.setResult(eventData);
                return result;
            } catch (IOException e) {
                AsyncTaskResult result = new AsyncTaskResult<Object>(e);
                result.setResult(eventData);
                return result;
            } catch (Exception e) {
                AsyncTaskResult result = new AsyncTaskResult<Object>(e);
                result.setResult(eventData);
                return result;
            } finally {
                AutoBoyWakeLockManager.forceStop(context, LiveStreaming.class.getSimpleName());
            }
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<Object> result) {
            if (!result.existError()) {
                // This EventData is the one passed to the task; currentEventData is the
                // LiveEventData built from it in initiateStreaming, so the chat id is copied
                // across here.
                EventData eventData = (EventData) result.getResult();

                if (currentEventData != null) {
                    currentEventData.setLiveChatId(eventData.getLiveChatId());
                }

                liveEventListener.onStarted(currentEventData);
                // From here on, FFmpeg stop and failure callbacks reach the listener as errors.
                liveStatus = LIVE_ONGOING;
            } else {
                // The count reaches 10 only after the tenth attempt was scheduled, so the tenth
                // failure ends the retries here, whatever the error type.
                if (startEventRetryCount == START_EVENT_RETRY_MAX_COUNT) {
                    Common.toastGolbal(context, AndroidUtil.getString(context, R.string.live_event_start_failed), Toast.LENGTH_SHORT);
                    onError(ERROR_LIVE_START_RETRY_FAIL, result.getError(), R.string.live_event_start_failed);
                } else {

                    // Only YouTube JSON errors are retried, and not when live streaming is
                    // reported disabled; auth, I/O and other errors end the start with a single
                    // error report.
                    if (result.getError() instanceof GoogleJsonResponseException) {
                        GoogleJsonResponseException e = (GoogleJsonResponseException) result.getError();

                        boolean isEnable = isEnableContinueLiveEvent(e);
                        if (isEnable) {
                            EventData eventData = (EventData) result.getResult();
                            startEvent(eventData);
                        } else {
                            onError(ERROR_LIVE_AUTH, result.getError(), R.string.live_event_start_failed);
                        }

                    } else if (result.getError() instanceof UserRecoverableAuthIOException) {
                        // Handled before the IOException branch so that auth problems get
                        // ERROR_LIVE_AUTH rather than ERROR_LIVE_START.
                        onError(ERROR_LIVE_AUTH, result.getError(), R.string.live_msg_start_problem);
                    } else if (result.getError() instanceof IOException) {
                        onError(ERROR_LIVE_START, result.getError(), R.string.live_msg_start_problem);
                    } else {
                        onError(ERROR_LIVE_START, result.getError(), R.string.live_msg_start_problem);
                    }
                }
            }
        }
    }

    /**
     * Ends the broadcast whose id is passed as the only parameter; when made with isRestart, it
     * then creates a new broadcast whatever the outcome.
     */
    private class EndEventTask extends TokAsyncTask {

        private boolean isRestart;

        public EndEventTask(boolean isRestart) {
            this.isRestart = isRestart;
        }

        @Override
        protected void onPreExecute() {
            // Without a client the task is cancelled, but onClosing is still called.
            if (mYouTube == null) {
                cancel(true);
            }
            liveEventListener.onClosing();
        }

        @Override
        protected AsyncTaskResult<Object> doInBackground(Object... params) {

            try {

                if (!AndroidUtil.isScreenOn(context)) {
                    AutoBoyWakeLockManager.forceStart(context, LiveStreaming.class.getSimpleName());
                }

                // Without an id the end call is skipped, and the task still returns a successful
                // result.
                if (params.length > 0) {
                    String eventId = (String) params[0];
                    LiveBroadcast liveBroadcast = YouTubeApi.endEvent(mYouTube, eventId);

                    if (liveBroadcast != null && liveBroadcast.getStatus() != null) {
                        logger.e("getLifeCycleStatus-->" + liveBroadcast.getStatus().getLifeCycleStatus());
                        logger.e("getRecordingStatus-->" + liveBroadcast.getStatus().getRecordingStatus());
                    }
                }

            } catch (GoogleJsonResponseException e) {
                logger.w("GoogleJsonResponseException code: " + e.getStatusCode() + " : "
                        + e.getMessage());
                return new AsyncTaskResult<Object>(e);
            } catch (UserRecoverableAuthIOException e) {
                return new AsyncTaskResult<Object>(e);
            } catch (IOException e) {
                return new AsyncTaskResult<Object>(e);
            } catch (Exception e) {
                return new AsyncTaskResult<Object>(e);
            } finally {
                AutoBoyWakeLockManager.forceStop(context, LiveStreaming.class.getSimpleName());
            }


            // Reached only when no exception was thrown; a successful ResultVo is what makes
            // onPostExecute call onClosed.
            return new AsyncTaskResult<Object>(new ResultVo(true));
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<Object> result) {

            // onClosed is called only when the result holds a successful ResultVo; errors produce
            // no callback here.
            if (result.getResult() != null) {
                ResultVo resultVo = (ResultVo) result.getResult();
                if (resultVo == null || !resultVo.isSuccess()) {
                } else {
                    liveEventListener.onClosed();
                }
            }

            // The restart runs whether or not ending the old broadcast succeeded; the new broadcast
            // is on air again, as startLive sets it.
            if (isRestart) {
                initLiveEvent();
                isOnAir = true;
                createLiveChannel();
            }
        }
    }
}
