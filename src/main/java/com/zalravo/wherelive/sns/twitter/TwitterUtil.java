package com.zalravo.wherelive.sns.twitter;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Shared Twitter client for the app key. The request token is fetched once and kept until reset(),
 * so the screen that opens the authorization page and the one that receives the verifier use the
 * same token.
 */
public class TwitterUtil {

    private static TwitterUtil instance = new TwitterUtil();

    private RequestToken requestToken;
    private TwitterFactory twitterFactory;
    private Twitter twitter;

    private TwitterUtil() {
        ConfigurationBuilder configurationBuilder = new ConfigurationBuilder();
        configurationBuilder.setOAuthConsumerKey(ConstantValues.TWITTER_CONSUMER_KEY);
        configurationBuilder.setOAuthConsumerSecret(ConstantValues.TWITTER_CONSUMER_SECRET);

        twitterFactory = new TwitterFactory(configurationBuilder.build());
        twitter = twitterFactory.getInstance();
    }

    public static TwitterUtil getInstance() {
        return instance;
    }

    public TwitterFactory getTwitterFactory() {
        return twitterFactory;
    }

    public void setTwitterFactory(AccessToken accessToken) {
        twitter = twitterFactory.getInstance(accessToken);
    }

    public Twitter getTwitter() {
        return twitter;
    }

    /**
     * Returns null when the token request fails, and asks again on the next call.
     */
    public RequestToken getRequestToken(String callbackUrl) {
        if (requestToken == null) {
            try {
                requestToken = twitter.getOAuthRequestToken(callbackUrl);
            } catch (TwitterException e) {
                e.printStackTrace();
            }
        }
        return requestToken;
    }

    public void reset() {
        instance = new TwitterUtil();
    }
}
