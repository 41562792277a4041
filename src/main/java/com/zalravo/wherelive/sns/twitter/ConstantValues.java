/*
 * Holds shared string constants for the Twitter sign-in flow: the app credentials, the two
 * callback URIs the OAuth redirect returns on, the query key that holds the verifier, and intent
 * extra keys.
 */
package com.zalravo.wherelive.sns.twitter;

public class ConstantValues {

    public static String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
    public static String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

    public static String TWITTER_CALLBACK_URL = "oauth://com.zalravo.wherelive.sns";
    public static String TWITTER_CALLBACK_PRO_URL = "oauth://com.zalravo.wherelive.sns.pro";
    public static String URL_PARAMETER_TWITTER_OAUTH_VERIFIER = "oauth_verifier";

    public static String STRING_EXTRA_AUTHENCATION_URL = "AuthencationUrl";

    public static String RETURN_ACTIVITY = "returnActivity";
}
