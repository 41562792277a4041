/*
 * Signs in without any screen or network call, unlike the library, which runs Facebook's login
 * flow. Login stores a random UUID as the token in private preferences and grants the configured
 * read permissions at once. Publish only appends the feed to a list kept in memory.
 */
package com.sromku.simple.fb;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnLogoutListener;
import com.sromku.simple.fb.listeners.OnNewPermissionsListener;
import com.sromku.simple.fb.listeners.OnProfileListener;
import com.sromku.simple.fb.listeners.OnPublishListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Simple Facebook library and the Facebook service behind it (neither is part of
 * this build). Login signs in the device's first account at once, granting the read permissions of
 * the configuration (all of them when it asks for all at once); a publish permission is granted on
 * request. The session is kept in the app's preferences like the SDK's token cache. A published
 * feed is recorded in memory and can be read back with getPublishedFeeds().
 */
public class SimpleFacebook {

    private static final String PREFS = "simple_facebook_standin";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_PERMISSIONS = "permissions";

    private static SimpleFacebook instance;
    private static SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration();
    private static final List<Feed> publishedFeeds = Collections.synchronizedList(new ArrayList<Feed>());

    private final Context context;

    private SimpleFacebook(Context context) {
        this.context = context.getApplicationContext();
    }

    public static void setConfiguration(SimpleFacebookConfiguration simpleFacebookConfiguration) {
        configuration = simpleFacebookConfiguration;
    }

    public static SimpleFacebook initialize(Activity activity) {
        instance = new SimpleFacebook(activity);
        return instance;
    }

    public static SimpleFacebook getInstance(Activity activity) {
        return initialize(activity);
    }

    /**
     * Null until initialize or getInstance(Activity) has run.
     */
    public static SimpleFacebook getInstance() {
        return instance;
    }

    public static List<Feed> getPublishedFeeds() {
        return new ArrayList<Feed>(publishedFeeds);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private List<Permission> getGrantedPermissions() {
        List<Permission> granted = new ArrayList<Permission>();
        for (String value : prefs().getString(KEY_PERMISSIONS, "").split(",")) {
            for (Permission permission : Permission.values()) {
                if (permission.value.equals(value)) {
                    granted.add(permission);
                }
            }
        }
        return granted;
    }

    private void grant(List<Permission> permissions) {
        List<Permission> granted = getGrantedPermissions();
        StringBuilder values = new StringBuilder();
        for (Permission permission : Permission.values()) {
            if (granted.contains(permission) || permissions.contains(permission)) {
                values.append(permission.value).append(',');
            }
        }
        prefs().edit().putString(KEY_PERMISSIONS, values.toString()).apply();
    }

    private String getToken() {
        return prefs().getString(KEY_TOKEN, null);
    }

    public boolean isLogin() {
        return getToken() != null;
    }

    public boolean isAllPermissionsGranted() {
        return isLogin() && getGrantedPermissions().containsAll(configuration.permissions);
    }

    public void login(OnLoginListener listener) {
        List<Permission> accepted = new ArrayList<Permission>();
        for (Permission permission : configuration.permissions) {
            if (configuration.askForAllPermissionsAtOnce || !permission.publish) {
                accepted.add(permission);
            }
        }
        prefs().edit().putString(KEY_TOKEN, UUID.randomUUID().toString()).apply();
        grant(accepted);
        listener.onLogin(getToken(), accepted, new ArrayList<Permission>());
    }

    public void logout(OnLogoutListener listener) {
        prefs().edit().clear().apply();
        listener.onLogout();
    }

    public void getProfile(OnProfileListener listener) {
        if (!isLogin()) {
            listener.onFail("You are not logged in");
            return;
        }
        listener.onThinking();
        Account[] accounts = AccountManager.get(context).getAccounts();
        // The profile name is the device's first account name, or "Facebook user" when there is
        // none, rather than data fetched from Facebook.
        listener.onComplete(new Profile(accounts.length > 0 ? accounts[0].name : "Facebook user"));
    }

    public void requestNewPermissions(Permission[] permissions, OnNewPermissionsListener listener) {
        if (!isLogin()) {
            listener.onFail("You are not logged in");
            return;
        }
        List<Permission> accepted = new ArrayList<Permission>();
        Collections.addAll(accepted, permissions);
        grant(accepted);
        listener.onSuccess(getToken(), accepted, new ArrayList<Permission>());
    }

    public void publish(Feed feed, OnPublishListener listener) {
        if (!isLogin()) {
            listener.onFail("You are not logged in");
            return;
        }
        if (!getGrantedPermissions().contains(Permission.PUBLISH_ACTION)) {
            listener.onFail("No publish permission");
            return;
        }
        listener.onThinking();
        publishedFeeds.add(feed);
        // The post id is the token's first 8 characters, an underscore and the count of feeds
        // published so far, for example ending "_3" for the third, rather than an id from a
        // server.
        listener.onComplete(getToken().substring(0, 8) + "_" + publishedFeeds.size());
    }

    /**
     * Login and permission requests finish without a screen, so no result is waited for.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
