/*
 * Completes Twitter sign-in when the OAuth redirect lands here; otherwise it refreshes the user's
 * name from stored credentials, and in both cases it then opens the settings screen. initControl
 * takes the verifier from the callback URI, or an empty string, and starts
 * TwitterGetAccessTokenTask. The task's background step exchanges or reuses tokens and looks up
 * the user's name. Its UI-thread step saves that name in account preferences and calls
 * startSettingActivity, which launches settings and finishes this activity.
 */
package com.zalravo.wherelive.sns.twitter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.zalravo.wherelive.GlobalApplication;
import com.zalravo.wherelive.R;
import com.zalravo.wherelive.common.AndroidUtil;
import com.zalravo.wherelive.common.IntentHandler;
import com.zalravo.wherelive.common.YWMLog;
import com.zalravo.wherelive.sns.AccountPreferernce;
import com.zalravo.wherelive.sns.task.TwitterUpdateStatusTask;
import com.hintdesk.core.util.StringUtil;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class TwitterProActivity extends Activity {

    private final YWMLog logger = new YWMLog(TwitterProActivity.class);

    /**
     * Only onResult acts. It opens settings whatever the result was; onFail (the update threw)
     * does nothing.
     */
    private TwitterUpdateStatusTask.TwitterUpdateStatusCallbackListener twitterUpdateStatusCallbackListener = new TwitterUpdateStatusTask.TwitterUpdateStatusCallbackListener() {

        @Override
        public void onStart() {
        }

        @Override
        public void onResult(boolean result) {
            logger.e("result-->" + result);

            startSettingActivity();

        }

        @Override
        public void onFail(String reson) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.twitter);

        initControl();
    }

    private void initControl() {
        /** This if conditions is tested once is
         * redirected from twitter page. Parse the uri to get oAuth
         * Verifier
         * */
        Uri uri = getIntent().getData();
        if (uri != null && uri.toString().startsWith(ConstantValues.TWITTER_CALLBACK_URL)) {

            // oAuth verifier
            String verifier = uri.getQueryParameter(ConstantValues.URL_PARAMETER_TWITTER_OAUTH_VERIFIER);
            new TwitterGetAccessTokenTask().execute(verifier);
        } else {
            // An empty argument sends the task down its stored-token branch instead of a token
            // exchange.
            new TwitterGetAccessTokenTask().execute("");
        }
    }

    /**
     * Lets code inside the inner task, where this would be the task, reach the activity.
     */
    private Activity getActivity() {
        return this;
    }

    private Activity getContext() {
        return this;
    }

    /**
     * First tries the action in ACTION_NAME, in a new task with tab 1 and the settings action as
     * extras; if starting it throws, it only logs and shows a toast. If the action can't be
     * resolved, it starts the settings action directly. The activity finishes in every case.
     */
    private void startSettingActivity() {
        final String ACTION_NAME = "com.wherelive.pro.IntentReceiver";

        if (IntentHandler.isIntentAvailable(getApplicationContext(), ACTION_NAME)) {
            try {
                Intent intent = new Intent(ACTION_NAME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("tab_no", 1);
                intent.putExtra("targetAction", "com.zalravo.wherelive.preference.SettingActivity");
                startActivity(intent);

            } catch (Exception ex) {
                logger.e("ErrorMsg : " + ex.getMessage());
                ((GlobalApplication) getApplicationContext()).showToast(AndroidUtil.getString(getActivity(), R.string.ywm_message_for_pro_settings), Toast.LENGTH_LONG);
            }
        } else {
            Intent intent = new Intent("com.zalravo.wherelive.preference.SettingActivity");
            startActivity(intent);
        }
        finish();
    }

    class TwitterGetAccessTokenTask extends AsyncTask<String, String, String> {

        /**
         * Runs on the UI thread with the background result; the name is stored as it is, null when
         * a lookup threw, and settings open either way.
         */
        @Override
        protected void onPostExecute(String userName) {
            AccountPreferernce.setTwitterEmail(getActivity(), userName);

            startSettingActivity();
        }

        @Override
        protected String doInBackground(String... args){
            Twitter twitter =  TwitterUtil.getInstance().getTwitter();
            // A request token for the pro callback is fetched on both branches, but only the
            // verifier branch uses it.
            RequestToken requestToken = TwitterUtil.getInstance().getRequestToken(ConstantValues.TWITTER_CALLBACK_PRO_URL);
            if (!StringUtil.isNullOrWhitespace(args[0])) {
                try {
                    AccessToken  accessToken = twitter.getOAuthAccessToken(requestToken, args[0]);

                    // Token, secret and the login flag are saved before the user lookup, so they
                    // stay stored even if showUser then throws.
                    AccountPreferernce.setTwitterAuthToken(getActivity(),accessToken.getToken());
                    AccountPreferernce.setTwitterAuthTokenSecret(getActivity(),accessToken.getTokenSecret());
                    AccountPreferernce.setTwitterLogin(getActivity(),true);

                    return twitter.showUser(accessToken.getUserId()).getName();

                } catch (TwitterException e) {
                    e.printStackTrace();
                }
            } else {

                String token = AccountPreferernce.getTwitterAuthToken(getActivity());
                String tokenSecret = AccountPreferernce.getTwitterAuthTokenSecret(getActivity());

                // Rebuilds the access token from the stored token and secret and hands it to
                // setTwitterFactory before the name lookup.
                AccessToken accessToken = new AccessToken(token, tokenSecret);
                try {
                    TwitterUtil.getInstance().setTwitterFactory(accessToken);
                    return TwitterUtil.getInstance().getTwitter().showUser(accessToken.getUserId()).getName();
                } catch (TwitterException e) {
                    e.printStackTrace();
                }

            }
            // Reached only when either branch caught a TwitterException; onPostExecute then
            // receives null.
            return null;
        }
    }

}
