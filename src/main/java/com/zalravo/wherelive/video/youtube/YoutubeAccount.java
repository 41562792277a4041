/*
 * Manages a Google account credential and a YouTube Data API client for one activity, and checks
 * what the chosen account can do on YouTube. The account name comes from saved instance state or
 * preferences. The client is built on the shared credential, so changing the selected account
 * later needs no rebuild. Choosing an account runs checkChannel, a background task that reads the
 * account's channels and probes live-streaming access, then hands an AuthInfo to
 * AccountChangeListener. The host activity must forward onResume, onPause, onActivityResult,
 * onSaveInstanceState and onDestroy; the request codes route Play Services, picker and
 * authorization results back into onActivityResult.
 */
package com.zalravo.wherelive.video.youtube;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Window;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.json.GoogleJsonError;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Channel;
import com.google.api.services.youtube.model.ChannelListResponse;
import com.google.api.services.youtube.model.ChannelStatus;
import com.google.api.services.youtube.model.PlaylistItem;
import com.zalravo.wherelive.common.Common;
import com.zalravo.wherelive.common.UaTools;
import com.zalravo.wherelive.common.YWMLog;
import com.zalravo.wherelive.net.AsyncTaskResult;
import com.zalravo.wherelive.preference.AutoBoyPerferernce;
import com.zalravo.wherelive.task.TokAsyncTask;
import com.zalravo.wherelive.video.YoutubeHelper;
import com.omabay.api.youtube.Auth;
import com.omabay.api.youtube.util.YouTubeApi;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class YoutubeAccount {

    private final YWMLog logger = new YWMLog(YoutubeAccount.class);

    private static final HttpTransport HTTP_TRANSPORT = AndroidHttp.newCompatibleTransport();
    private static final JsonFactory JSON_FACTORY = new GsonFactory();
    static final String REQUEST_AUTHORIZATION_INTENT = "com.zalravo.wherelive.youtube.RequestAuth";
    static final String REQUEST_AUTHORIZATION_INTENT_PARAM = "com.zalravo.wherelive.youtube.RequestAuth.param";
    /**
     * Set to true when an authorization screen is launched and cleared when its
     * REQUEST_AUTHORIZATION result arrives; while it is true, startAuthActivity does nothing, so
     * the task and the receiver together open at most one screen at a time.
     */
    private boolean isAuthorization;

    /**
     * Request codes handed to startActivityForResult and to the Play Services error dialog;
     * results only reach the switch in onActivityResult if the host activity passes them on.
     */
    public final static int REQUEST_GOOGLE_PLAY_SERVICES = 11000;
    public final static int REQUEST_GMS_ERROR_DIALOG = 11001;
    public final static int REQUEST_ACCOUNT_PICKER = 11002;
    public final static int REQUEST_AUTHORIZATION = 11003;

    public final static String ACCOUNT_KEY = "accountName";
    public static final String YOUTUBE_ID = "youtubeId";

    private Activity activity;
    private YouTube mYoutube;

    private GoogleAccountCredential credential;
    private String mChosenAccountName;
    private UploadBroadcastReceiver broadcastReceiver;
    private AccountChangeListener accountChangeListener;
    private ProgressDialog progressDialog;
    private TokAsyncTask mCheckChannelTask;

    public YoutubeAccount(Activity activity, Bundle savedInstanceState, AccountChangeListener accountChangeListener) {

        this.activity = activity;
        this.accountChangeListener = accountChangeListener;

        // When the key check fails, only the dialog is shown and credential and mYoutube stay
        // null, so initialize, chooseAccount, checkChannel and requestAuth must not be used on
        // such an instance.
        if (!isCorrectlyConfigured()) {
            showMissingConfigurations();
        } else {
            // Google accounts.
            credential = GoogleAccountCredential
                    .usingOAuth2(activity, Arrays.asList(Auth.SCOPES));
            // The back-off policy lets the credential wait and retry with growing pauses instead
            // of giving up on the first failed token request.
            credential.setBackOff(new ExponentialBackOff());

            // Init YoutubeAccount
            initialize(savedInstanceState);
        }
    }

    /**
     * Saved state takes priority over preferences, so a recreated activity keeps its in-memory
     * choice; the name may still be null, in which case the client is built with no selected
     * account until requestAuth or checkChannel sets one.
     */
    public void initialize(Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            mChosenAccountName = savedInstanceState.getString(ACCOUNT_KEY);
        } else {
            loadAccount();
        }

        credential.setSelectedAccountName(mChosenAccountName);
        // Each call builds a new client around the same credential object, so later
        // setSelectedAccountName calls on the credential apply to this client too.
        mYoutube = new YouTube.Builder(HTTP_TRANSPORT, JSON_FACTORY, credential)
                .setApplicationName("LiveTruck").setRootUrl(com.omabay.api.youtube.util.Utils.getRootUrl())
                .build();
    }

    /**
     * Writes under ACCOUNT_KEY, the same key initialize reads back, and returns the bundle it was
     * given.
     */
    public Bundle onSaveInstanceState(Bundle outState) {
        outState.putString(ACCOUNT_KEY, mChosenAccountName);
        return outState;
    }

    private boolean isCorrectlyConfigured() {
        return !Auth.KEY.startsWith("Replace");
    }

    private void showMissingConfigurations() {
        if (Auth.KEY.startsWith("Replace")) {
            Common.showMessageDialog(activity, "API key not configured",
                    "KEY constant in Auth.java must be configured with your Simple API key"
                            + " from the Google API Console"
            );
        }
    }

    public void onResume() {
        // The receiver is created once and reused; onPause unregisters it so each resume and pause
        // pair stays balanced.
        if (broadcastReceiver == null) {
            broadcastReceiver = new UploadBroadcastReceiver();
        }

        // Registration goes through LocalBroadcastManager, so only broadcasts sent inside this app
        // process with REQUEST_AUTHORIZATION_INTENT reach the receiver.
        IntentFilter intentFilter = new IntentFilter(REQUEST_AUTHORIZATION_INTENT);
        LocalBroadcastManager.getInstance(activity)
                .registerReceiver(broadcastReceiver, intentFilter);

    }

    private void loadAccount() {
        mChosenAccountName = AutoBoyPerferernce.getAccountName(activity);
    }

    public void onPause() {
        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(activity)
                    .unregisterReceiver(broadcastReceiver);
        }

        if (activity.isFinishing()) {
        }
    }

    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {

        switch (requestCode) {
            case REQUEST_GOOGLE_PLAY_SERVICES:
                // RESULT_OK from the Play Services dialog goes on to account picking; any other
                // result checks again, which shows the dialog again while the error is still
                // user-recoverable.
                if (resultCode == Activity.RESULT_OK) {
                    haveGooglePlayServices();
                } else {
                    checkGooglePlayServicesAvailable();
                }
                break;
            case REQUEST_AUTHORIZATION:

                // A cancelled or failed authorization screen sends the user back to the account
                // picker; on success the account name in the result extras reruns the channel
                // check.
                if (resultCode != Activity.RESULT_OK) {
                    chooseAccount();
                } else {
                    String accountName = data.getExtras().getString(AccountManager.KEY_ACCOUNT_NAME);
                    if (accountName != null) {
                        credential.setSelectedAccountName(accountName);
                        checkChannel(accountName);
                    }
                }
                // Cleared for every authorization result, OK or not, so the next recoverable error
                // can open the screen again.
                setAuthorization(false);
                break;
            case REQUEST_ACCOUNT_PICKER:

                // A cancelled picker or a result without extras leaves the current account as it
                // was, and no check is run.
                if (resultCode == Activity.RESULT_OK && data != null
                        && data.getExtras() != null) {
                    String accountName = data.getExtras().getString(AccountManager.KEY_ACCOUNT_NAME);
                    if (accountName != null) {
                        credential.setSelectedAccountName(accountName);
                        checkChannel(accountName);
                    }
                }
                break;
            default:
                break;
        }

    }

    // Google Play Service

    public void showGooglePlayServicesAvailabilityErrorDialog(
            final int connectionStatusCode) {
        // Posted to the UI thread because the check task calls this from doInBackground.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(
                        connectionStatusCode, YoutubeAccount.this.activity,
                        REQUEST_GOOGLE_PLAY_SERVICES);
                dialog.show();
            }
        });
    }

    /**
     * Returns false only for a user-recoverable status, after showing the dialog; success and
     * non-recoverable statuses both return true, so true does not by itself mean the services are
     * usable.
     */
    public boolean checkGooglePlayServicesAvailable() {
        final int connectionStatusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (GooglePlayServicesUtil.isUserRecoverableError(connectionStatusCode)) {
            showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode);
            return false;
        }
        return true;
    }

    public void haveGooglePlayServices() {
        chooseAccount();
    }

    private void chooseAccount() {
        // The picked account comes back through onActivityResult as REQUEST_ACCOUNT_PICKER.
        activity.startActivityForResult(credential.newChooseAccountIntent(),
                REQUEST_ACCOUNT_PICKER);
    }

    public GoogleAccountCredential getCredential() {
        return credential;
    }

    /**
     * Logs at error level a header with the count as passed in, which is not counted from the
     * iterator, then title, video id and publish date for each item.
     */
    private void prettyPrint(int sizeOfVids, Iterator<PlaylistItem> playlistEntries) {
        logger.e("=============================================================");
        logger.e("\t\tTotal Videos Uploaded: " + sizeOfVids);
        logger.e("=============================================================\n");

        while (playlistEntries.hasNext()) {
            PlaylistItem playlistItem = playlistEntries.next();

            logger.e(" video name  = " + playlistItem.getSnippet().getTitle());
            logger.e(" video id    = " + playlistItem.getContentDetails().getVideoId());
            logger.e(" upload date = " + playlistItem.getSnippet().getPublishedAt());
            logger.e("\n-------------------------------------------------------------\n");
        }
    }

    /**
     * A null name does nothing. Otherwise it builds a non-cancellable progress dialog and starts a
     * new task; mCheckChannelTask always holds the latest one.
     */
    public void checkChannel(final String accountName) {

        if (accountName != null) {
            progressDialog = new ProgressDialog(getBaseFragmentActivity());
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Searching channel...");

            mCheckChannelTask = new TokAsyncTask() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // Runs on the UI thread before the background work: it stores the account as
                    // current, both in memory and in preferences, and clears the stored channel id
                    // and name so values from an earlier account are not left behind if the check
                    // fails.
                    mChosenAccountName = accountName;
                    AutoBoyPerferernce.setAccountName(activity, accountName);
                    AutoBoyPerferernce.setYoutubeChannelId(activity, null);
                    AutoBoyPerferernce.setYoutubeChannelName(activity, null);
                    progressDialog.show();
                }


                @Override
                protected AsyncTaskResult<Object> doInBackground(Object... params) {

                    AuthInfo authInfo = new AuthInfo();
                    // Reads back the account name that execute(accountName) passed below.
                    String accountName = UaTools.getString(params[0], null);
                    authInfo.setAccountName(accountName);
                    String channelId = null;
                    String channelName = null;

                    try {

                        // Two requests are made: a status-only list decides whether the account is
                        // linked, and an id,snippet list supplies the channel id and title.
                        boolean isLinked = isExistChannel(mYoutube);

                        logger.e("isLinked--> " + isLinked);

                        YouTube.Channels.List channelRequest = mYoutube.channels().list("id,snippet");
                        channelRequest.setMine(true);

                        ChannelListResponse channelResult = channelRequest.execute();
                        YoutubeHelper.toPrettyString(logger, channelResult.toPrettyString());

                        List<Channel> channelList = channelResult.getItems();
                        logger.e("isLinked--> " + isLinked);

                        // Only a linked account gets a channel id and name, taken from the first
                        // item that has a snippet; otherwise both stay null in AuthInfo.
                        if (isLinked && channelList != null) {
                            // Use the first channel that has a snippet
                            for (Channel channel : channelList) {
                                if (channel != null && channel.getSnippet() != null) {
                                    channelId = channel.getId();
                                    channelName = channel.getSnippet().getTitle();
                                    break;
                                }
                            }
                        }

                        authInfo.setLinked(isLinked);
                        authInfo.setChannelId(channelId);
                        authInfo.setChannelName(channelName);

                        // An unknown (null) answer is stored as false, so AuthInfo always carries
                        // a definite flag.
                        Boolean isEnableLiveStreamingService = isEnableLiveStreamingService(mYoutube);
                        if (isEnableLiveStreamingService != null) {
                            authInfo.setEnableLiveStreamingService(isEnableLiveStreamingService);
                        } else {
                            authInfo.setEnableLiveStreamingService(false);
                        }

                    } catch (GooglePlayServicesAvailabilityIOException availabilityException) {
                        availabilityException.printStackTrace();
                        showGooglePlayServicesAvailabilityErrorDialog(
                                availabilityException.getConnectionStatusCode());
                        return new AsyncTaskResult<Object>(availabilityException);
                    } catch (UserRecoverableAuthIOException userRecoverableException) {
                        userRecoverableException.printStackTrace();
                        startAuthActivity(userRecoverableException.getIntent());
                        return new AsyncTaskResult<Object>(userRecoverableException);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return new AsyncTaskResult<Object>(e);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return new AsyncTaskResult<Object>(e);
                    }

                    return new AsyncTaskResult<Object>(authInfo);
                }

                @Override
                protected void onPostExecute(AsyncTaskResult<Object> result) {
                    super.onPostExecute(result);

                    progressDialog.dismiss();

                    AuthInfo authInfo = null;

                    // The listener is called only for an error-free result; on failure only the
                    // dialog is dismissed, and the channel preferences cleared in onPreExecute
                    // stay cleared.
                    if (result != null && !result.existError() && result.getResult() != null) {
                        authInfo = (AuthInfo) result.getResult();
                        if (authInfo != null) {
                            accountChangeListener.onAccountChanged(authInfo);
                        }
                    }
                }

                @Override
                protected void onCancelled() {
                    super.onCancelled();
                }
            };

            // The account name becomes params[0] in doInBackground.
            mCheckChannelTask.execute(accountName);
        }
    }

    /**
     * True when any owned channel reports isLinked in its status; an empty or missing item list
     * yields false.
     */
    private boolean isExistChannel(YouTube youTube) throws Exception {
        boolean isLinked = true;

        YouTube.Channels.List channelRequest = youTube.channels().list("status");
        channelRequest.setMine(true);
        // The field mask keeps only each item's status part in the reply, which is all this check
        // reads.
        channelRequest.setFields("items/status");

        ChannelListResponse channelResult = channelRequest.execute();

        List<Channel> channelsList = channelResult.getItems();


        // An account that owns no channel gets a reply without an items list.
        if (channelsList != null) {
            for (Channel c : channelsList) {
                ChannelStatus status = c.getStatus();
                if (status != null && status.getIsLinked()) {
                    return isLinked;
                }
            }
        }

        isLinked = false;
        return isLinked;
    }


    private Activity getBaseFragmentActivity() {
        return activity;
    }

    /**
     * Dismisses a progress dialog that is still showing and calls stop on the latest check task;
     * earlier tasks are not tracked, since each checkChannel call replaces mCheckChannelTask.
     */
    public void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (mCheckChannelTask != null) {
            mCheckChannelTask.stop();
        }
    }

    public static interface AccountChangeListener {
        public void onAccountChanged(AuthInfo authInfo);
    }

    /**
     * Plain value holder filled in doInBackground and passed to AccountChangeListener; it is an
     * inner class, so each instance also holds a reference to its YoutubeAccount.
     */
    public class AuthInfo {
        String accountName;
        String channelId;
        String channelName;
        boolean isLinked;
        boolean isEnableLiveStreamingService;

        public String getChannelId() {
            return channelId;
        }

        public void setChannelId(String channelId) {
            this.channelId = channelId;
        }

        public boolean isLinked() {
            return isLinked;
        }

        public void setLinked(boolean isLinked) {
            this.isLinked = isLinked;
        }

        public void setChannelName(String channelName) {
            this.channelName = channelName;
        }

        public String getChannelName() {
            return channelName;
        }

        public String getAccountName() {
            return accountName;
        }

        public void setAccountName(String accountName) {
            this.accountName = accountName;
        }

        public boolean isEnableLiveStreamingService() {
            return isEnableLiveStreamingService;
        }

        public void setEnableLiveStreamingService(boolean isEnableLiveStreamingService) {
            this.isEnableLiveStreamingService = isEnableLiveStreamingService;
        }

    }


    /**
     * Lets other code in the process ask for authorization by broadcasting an Intent that carries
     * the screen to launch; the launch still goes through startAuthActivity, so the pending-screen
     * flag applies.
     */
    private class UploadBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Exceptions, including a missing action or extra, are logged and swallowed so a
                // malformed broadcast cannot crash the receiver.
                if (intent.getAction().equals(REQUEST_AUTHORIZATION_INTENT)) {
                    logger.d("Request auth received - executing the intent");
                    Intent toRun = intent
                            .getParcelableExtra(REQUEST_AUTHORIZATION_INTENT_PARAM);
                    startAuthActivity(toRun);
                }
            } catch (Exception e) {
                logger.w("", e);
            }
        }
    }

    public boolean isAuthorization() {
        return isAuthorization;
    }

    public void setAuthorization(boolean isAuthorization) {
        this.isAuthorization = isAuthorization;
    }

    /**
     * Does nothing when activity is null or a screen is already pending; otherwise it launches the
     * screen and marks it pending until onActivityResult clears the flag.
     */
    public void startAuthActivity(Intent intent) {
        if (activity != null && !isAuthorization()) {
            activity.startActivityForResult(intent, REQUEST_AUTHORIZATION);
            setAuthorization(true);
        }
    }

    /**
     * Returns one of three answers. If listing upcoming live events succeeds, it returns true. An
     * error reply with HTTP 403 returns false. Any other error reply, IOException or exception
     * returns null, which means unknown.
     */
    public Boolean isEnableLiveStreamingService(YouTube youtube) {
        Boolean result = null;

        try {
            YouTubeApi.getLiveEventUpcomingList(youtube);
        } catch (GoogleJsonResponseException e) {
            GoogleJsonError googleJsonError = e.getDetails();

            if (googleJsonError != null) {
                logger.w("GoogleJsonResponseException code: " + googleJsonError.getCode() + " : "
                        + googleJsonError.getMessage());
                logger.e("googleJsonError.getCode()-->" + googleJsonError.getCode());
                if (googleJsonError.getCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                    return false;
                }
            }
            // Any other error response is reported as unknown.
            return result;

        } catch (IOException e) {
            logger.w("IOException: " + e.getMessage());
            return result;
        } catch (Exception e) {
            logger.w("Throwable: " + e.getMessage());
            return result;
        }

        result = true;
        return result;
    }

    /**
     * Only switches the credential's account for later API calls; unlike checkChannel it neither
     * saves to preferences nor runs the channel check.
     */
    public void requestAuth(String accountName) {
        mChosenAccountName = accountName;
        credential.setSelectedAccountName(mChosenAccountName);
    }
}
