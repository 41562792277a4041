/*
 * Checks whether the saved account can use YouTube live events by requesting its upcoming
 * live-event list on a background task, then records the outcome in preferences and a broadcast.
 * run starts the task only when the network is up. onPreExecute builds the OAuth credential from
 * the saved account name if none exists yet, doInBackground wraps either the list or the thrown
 * exception in an AsyncTaskResult, and onPostExecute turns that into preference updates and
 * listener callbacks. The outer credential and listener fields are shared with the task.
 * isEnableLiveStreamingService runs the same request synchronously on a client the caller supplies
 * and maps the outcome to true, false or null.
 */
package com.zalravo.wherelive.video.youtube.streaming;

import android.content.Context;
import android.content.Intent;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.json.GoogleJsonError;
import com.google.api.client.googleapis.json.GoogleJsonError.ErrorInfo;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.youtube.YouTube;
import com.zalravo.wherelive.common.Common;
import com.zalravo.wherelive.common.YWMLog;
import com.zalravo.wherelive.net.AsyncTaskResult;
import com.zalravo.wherelive.preference.AutoBoyPerferernce;
import com.zalravo.wherelive.task.TokAsyncTask;
import com.omabay.api.youtube.Auth;
import com.omabay.api.youtube.util.EventData;
import com.omabay.api.youtube.util.YouTubeApi;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.List;

public class YoutubeManager {

	private final YWMLog logger = new YWMLog(YoutubeManager.class);
	private final HttpTransport transport = AndroidHttp.newCompatibleTransport();
	private final JsonFactory jsonFactory = new GsonFactory();
	private Context context; 
	/**
	 * Null until initYoutubeAccount succeeds, then reused by every later task on this manager, so
	 * a different saved account name is not picked up afterwards.
	 */
	private GoogleAccountCredential credential;

	/**
	 * May be null; every callback site checks it before calling.
	 */
	private LiveEventCallbackListener liveEventCallbackListener;
	private CheckLiveEventTask mCheckLiveEventTask;
	
	private class CheckLiveEventTask extends TokAsyncTask {

		@Override
		protected void onPreExecute() {
			// If no credential exists and no account name is saved, the task is cancelled here.
			if(credential == null && !initYoutubeAccount()) {
				cancel(true);
			}

			if(liveEventCallbackListener != null) {
				liveEventCallbackListener.onStarted();
			}
		}

		@Override
		protected AsyncTaskResult<Object> doInBackground(Object... params) {
			// Every path assigns result, and exceptions are carried as the error instead of being
			// thrown, so onPostExecute is the single place where outcomes are handled.
			AsyncTaskResult<Object> result;
			try{

				YouTube youtube = getYoutube();
                List<EventData> list = YouTubeApi.getLiveEventUpcomingList(youtube);
                result = new AsyncTaskResult<Object>(list);

			} catch(GoogleJsonResponseException e){
				// This catch comes before IOException because it is a subclass of it; otherwise it
				// would be unreachable.
				logger.w( "GoogleJsonResponseException code: " + e.getStatusCode() + " : " + e.getMessage());
				result = new AsyncTaskResult<Object>(e);

			} catch(IOException e){
				logger.w( "IOException: " + e.getMessage());
				result = new AsyncTaskResult<Object>(e);

			} catch(Exception e){
				logger.w( "Exception: " + e.getMessage());
				result = new AsyncTaskResult<Object>(e);
			}

			return result;
		}

		@Override
		protected void onPostExecute(AsyncTaskResult<Object> result) {
			if(result.existError()) {
				if(result.getError() instanceof GoogleJsonResponseException) {
					GoogleJsonResponseException e = (GoogleJsonResponseException) result.getError();
					// Only JSON error responses can switch the live preference off; network and
					// other failures leave it unchanged and just report onError.
					checkEnableLiveEvent(e);
				}

                if(liveEventCallbackListener != null) {
                    liveEventCallbackListener.onError();
                }

			} else if(result.getResult() != null) {
                List<EventData> list = (List<EventData>) result.getResult();
                logger.e("list-->"+list);
                
                // Any successful fetch marks live as enabled, even when the returned list is
                // empty.
                AutoBoyPerferernce.setEnableYoutubeLive(context, true);
                
                // Uses the same action string as checkEnableLiveEvent, so receivers hear about
                // both enabling and disabling.
                context.sendBroadcast(new Intent("ACTION_YOUTUBE_LIVE_ENABLE_CHANGED"));
                
                if(liveEventCallbackListener != null) {
                    liveEventCallbackListener.onSuccess();
                }

            } else {
                // Reached when the task finished with neither an error nor a list.
                if (liveEventCallbackListener != null) {
                    liveEventCallbackListener.onError();
                }
            }
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

			if(liveEventCallbackListener != null) {
				liveEventCallbackListener.onCanceled();
			}
		}
	}



	public YoutubeManager(Context context, LiveEventCallbackListener liveEventCallbackListener) {
		super();

		this.context = context;

		this.liveEventCallbackListener = liveEventCallbackListener;
	}

	public YoutubeManager(Context context) {
		this(context, null);
	}

    
	/**
	 * With no network, nothing runs and no listener callback fires. Each call creates a new task
	 * and replaces the reference held in mCheckLiveEventTask.
	 */
	public void run() {

		if(Common.isNetworkAvailable(context) == false) {
			return;            
		} else{

			mCheckLiveEventTask = new CheckLiveEventTask();
			mCheckLiveEventTask.execute();
		}
	}

	/**
	 * Returns false only when no account name is saved. The exponential back-off lets the
	 * credential retry its token requests.
	 */
	private boolean initYoutubeAccount() {
		String accountName = AutoBoyPerferernce.getAccountName(context);
		if (accountName == null) {
			return false;
		} else {
	        credential = GoogleAccountCredential.usingOAuth2(context, Arrays.asList(Auth.SCOPES));
	        credential.setBackOff(new ExponentialBackOff());
	        credential.setSelectedAccountName(accountName);
	        return true;
		}
	}
	

	 /**
	  * Builds a new client on each call from the current credential, so it must run after
	  * initYoutubeAccount has set it.
	  */
	 private YouTube getYoutube() { 
	        YouTube youtube = new YouTube.Builder(transport, jsonFactory, credential)
	            .setApplicationName("LiveTruck").setRootUrl(com.omabay.api.youtube.util.Utils.getRootUrl()).build();
	        
	     return youtube; 
	 }


	private void checkEnableLiveEvent(GoogleJsonResponseException e) {
		// Marks YouTube live as disabled when the first error reason is "liveStreamingNotEnabled"
		if(e != null) {
			GoogleJsonError googleJsonError = e.getDetails();
			if(googleJsonError != null) {
				logger.e("googleJsonError.getCode()-->"+googleJsonError.getCode());

				List<ErrorInfo> list = googleJsonError.getErrors();
				if(list != null) {
					// Only the first reported error's reason is examined.
					ErrorInfo errorInfo = list.get(0);
					if(errorInfo != null && "liveStreamingNotEnabled".equals(errorInfo.getReason())){
						AutoBoyPerferernce.setEnableYoutubeLive(context, false);
						context.sendBroadcast(new Intent("ACTION_YOUTUBE_LIVE_ENABLE_CHANGED"));
					}
				}
			}
		}

	}
	
    private void destory() {
    	if(mCheckLiveEventTask != null) {
    		mCheckLiveEventTask.stop();
    	}
    }
    	
    /**
     * Three results: true when the list request succeeds; false for a JSON error whose code is
     * 403; null for I/O or other failures. For example, a JSON error with code 401 is logged and
     * then falls through to the final return true.
     */
    public Boolean isEnableLiveStreamingService(YouTube youtube) {
		try {
			YouTubeApi.getLiveEventUpcomingList(youtube);
			return true;
		} catch(GoogleJsonResponseException e){
			// getDetails can be null (an error page that is not JSON), so this log line reads the
			// response's own status.
			logger.w( "GoogleJsonResponseException code: " + e.getStatusCode() + " : " + e.getMessage());

			GoogleJsonError googleJsonError = e.getDetails();
			if(googleJsonError != null) {
				logger.e("googleJsonError.getCode()-->"+googleJsonError.getCode());
				if(googleJsonError.getCode() == HttpURLConnection.HTTP_FORBIDDEN){ //403
					return false;
				}
			}

		} catch(IOException e){
			logger.w( "IOException: " + e.getMessage());
			return null;
		} catch(Exception e){

			logger.w( "Exception: " + e.getMessage());
			return null;
		}
		// Reached only after a JSON error response that has no details or a code other than 403.
		return true;
	}
  

	/**
	 * onStarted comes from onPreExecute. After that, onSuccess or onError comes from
	 * onPostExecute, or onCanceled if the task is cancelled.
	 */
	public interface LiveEventCallbackListener {
		void onStarted();
		void onSuccess();
		void onCanceled();
		void onError();
	}

	public LiveEventCallbackListener getLiveEventCallbackListener() {
		return liveEventCallbackListener;
	}

	/**
	 * The task reads this field at each callback, so replacing it while a task is running
	 * redirects the callbacks that task has not yet made.
	 */
	public void setLiveEventCallbackListener(LiveEventCallbackListener liveEventCallbackListener) {
		this.liveEventCallbackListener = liveEventCallbackListener;
	}
	
}
