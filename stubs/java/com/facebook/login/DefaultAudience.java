package com.facebook.login;

/**
 * Stand-in for the Facebook SDK's audience setting (the SDK is not part of this build): the audience
 * that the app's posts default to.
 */
public enum DefaultAudience {
    FRIENDS
}
