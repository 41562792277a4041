package com.zalravo.wherelive.sns.task;

import android.content.Context;
import android.os.AsyncTask;

import com.zalravo.wherelive.common.YWMLog;
import com.zalravo.wherelive.sns.AccountPreferernce;
import com.zalravo.wherelive.sns.twitter.TwitterUtil;
import com.hintdesk.core.util.StringUtil;

import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;

/**
 * Posts the first argument as a status using the stored access token. On the UI thread the listener
 * gets onFail when the update threw, otherwise onResult with the outcome.
 */
public class TwitterUpdateStatusTask  extends AsyncTask<String, String, Boolean> {

    private final YWMLog logger = new YWMLog(TwitterUpdateStatusTask.class);

    private Context context;
    private TwitterUpdateStatusCallbackListener twitterUpdateStatusCallbackListener;
    private TwitterException error;

    public TwitterUpdateStatusTask(Context context, TwitterUpdateStatusCallbackListener twitterUpdateStatusCallbackListener) {
        this.context = context;
        this.twitterUpdateStatusCallbackListener = twitterUpdateStatusCallbackListener;
    }

    public interface TwitterUpdateStatusCallbackListener {

        public void onStart();

        public void onResult(boolean isSuccess);

        public void onFail(String reason);
    }

    /**
     * onStart runs on the UI thread before any background work begins.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        twitterUpdateStatusCallbackListener.onStart();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (error != null) {
            twitterUpdateStatusCallbackListener.onFail(error.getErrorMessage());
        } else {
            twitterUpdateStatusCallbackListener.onResult(result);
        }
    }

    /**
     * It returns false when either stored token is missing or blank, and also when the update
     * throws. In the second case, the error is kept for onFail.
     */
    @Override
    protected Boolean doInBackground(String... args) {
        boolean result = false;

        try {
            String token = AccountPreferernce .getTwitterAuthToken(context);
            String tokenSecret = AccountPreferernce.getTwitterAuthTokenSecret(context);

            if(!StringUtil.isNullOrWhitespace(token) && !StringUtil.isNullOrWhitespace(tokenSecret)) {
                AccessToken accessToken = new AccessToken(token, tokenSecret);

                // Only args[0] is posted. Calling execute with no arguments throws
                // ArrayIndexOutOfBoundsException here.
                TwitterUtil.getInstance().getTwitterFactory().getInstance(accessToken).updateStatus(args[0]);
                result = true;

            }
        } catch (TwitterException e) {
            logger.e(e.getMessage());
            error = e;

        }
        return result;
    }

}
