package com.zalravo.wherelive.sns;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.facebook.login.DefaultAudience;
import com.zalravo.wherelive.R;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebookConfiguration;
import com.sromku.simple.fb.listeners.OnNewPermissionsListener;

/**
 * Social login state kept in the private "AIRTUBE_CONFIG" preferences file, plus Facebook setup
 * and SNS settings read from the default preferences. Every accessor does nothing, or returns null
 * or false, when context is null.
 */
public class AccountPreferernce {
	/**
	 * SharedPreference info
	 */
	private static final String CONFIG_TAG = "AIRTUBE_CONFIG";
	
	/**
	 * These key names are public and non-final, so other code can read, or reassign, the keys used
	 * below.
	 */
	public static String PREF_FACEBOOK_ISLOGIN = "PREF_FACEBOOK_ISLOGIN";
	private static final String PREF_FACEBOOK_AUTHTOKEN = "PREF_FACEBOOK_AUTHTOKEN";
	private static final String PREF_FACEBOOK_EMAIL = "PREF_FACEBOOK_EMAIL";
	
	public static String PREF_TWITTER_OAUTH_TOKEN = "TWITTER_OAUTH_TOKEN";
    public static String PREF_TWITTER_OAUTH_TOKEN_SECRET = "TWITTER_OAUTH_TOKEN_SECRET";
    public static String PREF_TWITTER_IS_LOGGED_IN = "TWITTER_IS_LOGGED_IN";
    private static final String PREF_TWITTER_EMAIL = "PREF_TWITTER_EMAIL";
    
    /*---------------------------------------- Facebook ----------------------------------------*/
    /**
	 * Get the user's facebook's access token
	 * 
	 * @param context
	 * @return null on error
	 */
	public static String getFacebookAuthToken(Context context) {
		String authToken = null;

		if (context != null) {
			SharedPreferences pref = context.getSharedPreferences(CONFIG_TAG, Context.MODE_PRIVATE);
			authToken = pref.getString(PREF_FACEBOOK_AUTHTOKEN, null);
        }

		return authToken;
	}

	/**
	 * Set the user's facebook's access token
	 * 
	 * @param context
	 * @param authToken - null to remove authToken
	 */
	public static void setFacebookAuthToken(Context context, String authToken) {
		if (context != null) {
			SharedPreferences pref = context.getSharedPreferences(CONFIG_TAG, Context.MODE_PRIVATE);
			// commit() writes synchronously, so the value is on disk when this returns; putting
			// null removes the key.
			pref.edit().putString(PREF_FACEBOOK_AUTHTOKEN, authToken).commit();
        }
	}

	/**
	 * Get the user's facebook's email
	 * 
	 * @param context
	 * @return null on error
	 */
	public static String getFacebookEmail(Context context) {
		String email = null;

		if (context != null) {
			SharedPreferences pref = context.getSharedPreferences(CONFIG_TAG, Context.MODE_PRIVATE);
			email = pref.getString(PREF_FACEBOOK_EMAIL, null);
        }

		return email;
	}

	/**
	 * Set the user's facebook email
	 * 
	 * @param context
	 * @param email - null to remove email
	 */
	public static void setFacebookEmail(Context context, String email) {
		if (context != null) {
			SharedPreferences pref = context.getSharedPreferences(CONFIG_TAG, Context.MODE_PRIVATE);
			pref.edit().putString(PREF_FACEBOOK_EMAIL, email).commit();
        }
	}

	/**
	 * Return true if the user has logged in with facebook
	 * 
	 * @param context
	 * @return false on error
	 */
	public static boolean isFacebookLogin(Context context) {
		boolean ret = false;
		if (context != null) {
			SharedPreferences pref = context.getSharedPreferences(CONFIG_TAG, Context.MODE_PRIVATE);
			ret = pref.getBoolean(PREF_FACEBOOK_ISLOGIN, false);
		}
		return ret;
	}
	
	/**
	 * Set the user's facebook login state
	 * 
	 * @param context
	 * @param isLogin - true or false
	 */
	public static void setFacebookLogin(Context context, boolean isLogin) {
		if (context != null) {
			SharedPreferences pref = context.getSharedPreferences(CONFIG_TAG, Context.MODE_PRIVATE);
			pref.edit().putBoolean(PREF_FACEBOOK_ISLOGIN, isLogin).commit();
		}
	}
	
	/**
	 * Set the user's facebook's login related informatio
	 * 
	 * @param context
	 * @param accessToken - null to remove accessToken
	 * @param email - null to remove email
	 */
	public static void setFacebookLogin(Context context, String accessToken, String email) {
		if (context != null) {
			setFacebookAuthToken(context, accessToken);
			setFacebookEmail(context, email);
			setFacebookLogin(context, true);
		}
	}
	
	/**
	 * mark the facebook not logged in anymore...
	 * @param context
	 */
	public static void setFacebookLogout(Context context) {
		if (context != null) {
			setFacebookAuthToken(context, null);
			setFacebookEmail(context, null);
			setFacebookLogin(context, false);
		}
	}
	
	/*---------------------------------------- Twitter ----------------------------------------*/
	/**
	 * Get the user's twitter's access token
	 * 
	 * @param context
	 * @return null on error
	 */
	public static String getTwitterAuthToken(Context context) {
		String authToken = null;

		if (context != null) {
			SharedPreferences pref = context.getSharedPreferences(CONFIG_TAG, Context.MODE_PRIVATE);
			authToken = pref.getString(PREF_TWITTER_OAUTH_TOKEN, null);
        }

		return authToken;
	}

	/**
	 * Set the user's twitter's access token
	 * 
	 * @param context
	 * @param authToken - null to remove authToken
	 */
	public static void setTwitterAuthToken(Context context, String authToken) {
		if (context != null) {
			SharedPreferences pref = context.getSharedPreferences(CONFIG_TAG, Context.MODE_PRIVATE);
			pref.edit().putString(PREF_TWITTER_OAUTH_TOKEN, authToken).commit();
        }
	}
	
	/**
	 * Get the user's twitter's access token secret
	 * 
	 * @param context
	 * @return null on error
	 */
	public static String getTwitterAuthTokenSecret(Context context) {
		String authTokenSecret = null;

		if (context != null) {
			SharedPreferences pref = context.getSharedPreferences(CONFIG_TAG, Context.MODE_PRIVATE);
			authTokenSecret = pref.getString(PREF_TWITTER_OAUTH_TOKEN_SECRET, null);
        }

		return authTokenSecret;
	}

	/**
	 * Set the user's twitter's access token secret
	 * 
	 * @param context
	 * @param authTokenSecret - null to remove authTokenSecret
	 */
	public static void setTwitterAuthTokenSecret(Context context, String authTokenSecret) {
		if (context != null) {
			SharedPreferences pref = context.getSharedPreferences(CONFIG_TAG, Context.MODE_PRIVATE);
			pref.edit().putString(PREF_TWITTER_OAUTH_TOKEN_SECRET, authTokenSecret).commit();
        }
	}
	
	/**
	 * Get the user's twitter's email
	 * 
	 * @param context
	 * @return null on error
	 */
	public static String getTwitterEmail(Context context) {
		String email = null;

		if (context != null) {
			SharedPreferences pref = context.getSharedPreferences(CONFIG_TAG, Context.MODE_PRIVATE);
			email = pref.getString(PREF_TWITTER_EMAIL, null);
        }

		return email;
	}

	/**
	 * Set the user's twitter email
	 * 
	 * @param context
	 * @param email - null to remove email
	 */
	public static void setTwitterEmail(Context context, String email) {
		if (context != null) {
			SharedPreferences pref = context.getSharedPreferences(CONFIG_TAG, Context.MODE_PRIVATE);
			pref.edit().putString(PREF_TWITTER_EMAIL, email).commit();
        }
	}
	
	/**
	 * Return true if the user has logged in with twitter
	 * 
	 * @param context
	 * @return false on error
	 */
	public static boolean isTwitterLogin(Context context) {
		boolean ret = false;

		if (context != null) {
			SharedPreferences pref = context.getSharedPreferences(CONFIG_TAG, Context.MODE_PRIVATE);
			ret = pref.getBoolean(PREF_TWITTER_IS_LOGGED_IN, false);
        }

		return ret;
	}

	/**
	 * Set the user's twitter login state
	 * 
	 * @param context
	 * @param isLogin
	 */
	public static void setTwitterLogin(Context context, boolean isLogin) {
		if (context != null) {
			SharedPreferences pref = context.getSharedPreferences(CONFIG_TAG, Context.MODE_PRIVATE);
			pref.edit().putBoolean(PREF_TWITTER_IS_LOGGED_IN, isLogin).commit();
        }
	}
	
	/**
	 * Set the user's twitter's login related informatio
	 * 
	 * @param context
	 * @param accessToken - null to remove accessToken
	 * @param accessTokenSecret - null to remove accessTokenSecret
	 * @param email - null to remove email
	 */
	public static void setTwitterLogin(Context context, String accessToken, String accessTokenSecret, String email) {
		if (context != null) {
			setTwitterEmail(context, email);
			setTwitterAuthToken(context, accessToken);
			setTwitterAuthTokenSecret(context, accessTokenSecret);
			setTwitterLogin(context, true);
		}
	}
	
	/**
	 * mark the twitter not logged in anymore...
	 * @param context
	 */
	public static void setTwitterLogout(Context context) {
		if (context != null) {
			setTwitterEmail(context, null);
			setTwitterAuthToken(context, null);
			setTwitterAuthTokenSecret(context, null);
			setTwitterLogin(context, false);
		}
	}
	
	/*--------------------- FB Init ---------------------*/
	public static void initFacebook(Context context) {
		Permission[] permissions = new Permission[] {
				Permission.PUBLIC_PROFILE, 
				Permission.EMAIL,
		        Permission.PUBLISH_ACTION
		};
		
		/*
		 * Set facebook object configurations
		 */
		SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration.Builder()
				.setAppId(context.getString(R.string.facebook_app_id))
				.setNamespace(context.getString(R.string.facebook_namespcae))
				.setPermissions(permissions)
				.setDefaultAudience(DefaultAudience.FRIENDS)
				.setAskForAllPermissionsAtOnce(false) // ask for each permission every time if needed
				.build();
		
		SimpleFacebook.setConfiguration(configuration);
	}
	
	/**
	 * Asks only for publish permission. Call initFacebook first so the instance is configured.
	 */
	public static void requestPublishPermission(OnNewPermissionsListener listener) {
		Permission[] putMePermission = new Permission[] {
		        Permission.PUBLISH_ACTION
		};

		SimpleFacebook.getInstance().requestNewPermissions(putMePermission, listener);
	}
	
	public static SharedPreferences getDefaultSharedPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	/**
	 * Reads from the default preferences, not "AIRTUBE_CONFIG", and the key comes from a string
	 * resource; false if never set. Throws on a null context.
	 */
	public static boolean isAutoSnsPublish(Context context) {
		return getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.preference_sns_auto_publish), false);
	}
	
	/**
	 * Falls back to the default post text both when the key is missing and when the stored title
	 * is empty.
	 */
	public static String getSnsTitle(Context context) {
		String msg = getDefaultSharedPreferences(context).getString(context.getString(R.string.preference_sns_title), context.getString(R.string.sns_post_default));
		
		if (TextUtils.isEmpty(msg)) {
			msg = context.getString(R.string.sns_post_default);
		}
		
		return msg;
	}
}
