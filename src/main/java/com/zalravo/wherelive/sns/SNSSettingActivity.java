/*
 * Runs the settings screen where the user links or unlinks Facebook and Twitter accounts, sets a
 * post title and toggles automatic publishing. Each onResume redraws the Facebook, Twitter and
 * title rows from AccountPreferernce, and a click on an account row logs out if that account is
 * linked and starts a login otherwise. Facebook login goes through SimpleFacebook listeners into
 * connectFacebook, which fetches the profile, stores the name and may then ask for publish
 * permission. Twitter login fetches a request token off the main thread and opens its
 * authentication URL, and an intent with ACTION_TIWTTER_AUTH_CHANGED later redraws the Twitter
 * row.
 */
package com.zalravo.wherelive.sns;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.support.annotation.XmlRes;
import android.text.InputFilter;
import android.text.TextUtils;
import android.widget.Toast;

import com.zalravo.wherelive.R;
import com.zalravo.wherelive.common.AndroidUtil;
import com.zalravo.wherelive.common.Common;
import com.zalravo.wherelive.common.CustomAlertDialog;
import com.zalravo.wherelive.common.IntentHandler;
import com.zalravo.wherelive.common.YWMLog;
import com.zalravo.wherelive.sns.task.FacebookPublishFeedTask;
import com.zalravo.wherelive.sns.twitter.ConstantValues;
import com.zalravo.wherelive.sns.twitter.OAuthActivity;
import com.zalravo.wherelive.sns.twitter.TwitterUtil;
import com.zalravo.wherelive.support.BasePreferenceActivity;
import com.lb.material_preferences_library.custom_preferences.CheckBoxPreference;
import com.lb.material_preferences_library.custom_preferences.EditTextPreference;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Privacy;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnLogoutListener;
import com.sromku.simple.fb.listeners.OnNewPermissionsListener;
import com.sromku.simple.fb.listeners.OnProfileListener;

import java.util.List;

import twitter4j.auth.RequestToken;

public class SNSSettingActivity extends BasePreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Intent action that makes the screen ask for Facebook publish permission, both at creation
	 * and on a later intent; requestPublicPermission finishes the activity once that request
	 * resolves.
	 */
	public static String ACTION_REQUEST_PUBLIC_PERMISSION = "ACTION_REQUEST_PUBLIC_PERMISSION";
	/**
	 * Action handled in onNewIntent so the Twitter row is redrawn from stored login state.
	 */
	public static final String ACTION_TIWTTER_AUTH_CHANGED = "ACTION_TIWTTER_AUTH_CHANGED";
	private final YWMLog logger = new YWMLog(SNSSettingActivity.class);
	private ProgressDialog mProgressDialog;

	private boolean isUseStoredTokenKey = false;
	/**
	 * Chooses how TwitterAuthenticateTask opens the authentication URL: false sends it to an
	 * external viewer, true to OAuthActivity; this code never assigns it, so the external viewer
	 * path is the one taken.
	 */
	private boolean isUseWebViewForAuthentication = false;

	private SimpleFacebook mSimpleFacebook;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registered here and unregistered in onDestroy, so title and auto-publish changes are
		// seen for the activity's whole life.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		mSimpleFacebook = SimpleFacebook.getInstance(this);

		// Only the launching intent is checked here; intents arriving while the activity exists
		// are handled in onNewIntent.
		if(ACTION_REQUEST_PUBLIC_PERMISSION.equals(getIntent().getAction())) {
			requestPublicPermission();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// A null intent is ignored, and any other action leaves the screen unchanged.
		if(intent != null) {
			if(ACTION_TIWTTER_AUTH_CHANGED.equals(intent.getAction())) {
				setTwitter();
			} else if(ACTION_REQUEST_PUBLIC_PERMISSION.equals(intent.getAction())) {
				requestPublicPermission();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redrawing on every resume keeps the rows in step with login state after returning from
		// the browser or another activity.
		setFacebook();
		setTwitter();
		setSnsTitle();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results to SimpleFacebook so the login and permission flows it started can
		// receive them.
		mSimpleFacebook.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		logger.e("onSharedPreferenceChanged");
		// A new title only needs its summary refreshed; setSnsTitle reads the stored value back.
		if (getString(R.string.preference_sns_title).equals(key)) {
			setSnsTitle();
		} else if (getString(R.string.preference_sns_auto_publish).equals(key)) {
			// In the free version auto-publish is switched back off right after it is stored, so
			// it cannot stay enabled.
			boolean isProVersion = Common.getGlobalApplicationContext(getActivity()).isProVersion();
			if (!isProVersion) {
				CheckBoxPreference checkBoxPreference = (CheckBoxPreference) findPreference(key);
				checkBoxPreference.setChecked(false);
			}
		}
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {

		logger.e("onPreferenceTreeClick");
		// Each account row acts as a toggle keyed on the current session: linked means log out,
		// unlinked means log in.
		if (preference.getKey().equals(getString(R.string.preference_facebook))) {
			if (mSimpleFacebook.isLogin()){
				logoutFacebook();
			} else {
				loginFacebook();
			}
		} else if(preference.getKey().equals(getString(R.string.preference_twitter))) {
			if(AccountPreferernce.isTwitterLogin(getActivity())) {
				logoutTwitter();
			} else {
				logInTwitter();
			}
		} else if(preference.getKey().equals(getString(R.string.preference_sns_auto_publish))) {
			boolean isProVersion = Common.getGlobalApplicationContext(getActivity()).isProVersion();
			// In the pro version false lets the default handling toggle the checkbox; in the free
			// version the upsell dialog is shown and the click is reported as consumed.
			if(isProVersion) {
				return false;
			} else {
				showFreeAppDialog();
			}
		}
		return true;
	}

	@XmlRes
	@Override
	protected int getPreferencesXmlId() {
		return R.xml.sns_setting;
	}

	private void setFacebook() {
		CheckBoxPreference preference = (CheckBoxPreference)getPreferenceScreen().findPreference(getString(R.string.preference_facebook));
		// The stored flag is overwritten with the live SimpleFacebook session first, so the row
		// reflects the real login rather than a stale preference.
		AccountPreferernce.setFacebookLogin(getActivity(), mSimpleFacebook.isLogin());
		if (AccountPreferernce.isFacebookLogin(getActivity())) {
			preference.setChecked(true);
			String email = AccountPreferernce.getFacebookEmail(getActivity());
			logger.e("email-->"+email);
			// The stored name is shown in the summary when present, for example "Jane Doe"
			// formatted into facebook_login_summary, otherwise a generic logged-in text.
			if (TextUtils.isEmpty(email)) {
				preference.setSummary(getString(R.string.facebook_loged_in));
			} else {
				preference.setSummary(String.format(getString(R.string.facebook_login_summary), email));
			}
			
			
		} else {
			preference.setChecked(false);
			preference.setSummary(AndroidUtil.getString(getActivity(), R.string.facebook_summary));
		}
	}

	private void setSnsTitle() {
		EditTextPreference preference = (EditTextPreference) getPreferenceScreen().findPreference(getString(R.string.preference_sns_title));

		String title = AccountPreferernce.getSnsTitle(getActivity());
		if(TextUtils.isEmpty(title)) {
			preference.setSummary(getString(R.string.sns_post_default));
		} else {
			preference.setSummary(title);
		}
		// The length filter is reinstalled on every call, capping typed titles at the
		// sns_title_max_length resource value.
		InputFilter[] fArray=new InputFilter[1];
		fArray[0]=new InputFilter.LengthFilter(getResources().getInteger(R.integer.sns_title_max_length));
		preference.getEditText().setFilters(fArray);
	}

	private void setTwitter() {
		CheckBoxPreference preference = (CheckBoxPreference) getPreferenceScreen().findPreference(getString(R.string.preference_twitter));
		if(AccountPreferernce.isTwitterLogin(getActivity())) {
			preference.setChecked(true);
			String email = AccountPreferernce.getTwitterEmail(getActivity());
			if (TextUtils.isEmpty(email)) {
				preference.setSummary(getString(R.string.twitter_loged_in));
			} else {
				preference.setSummary(getString(R.string.twitter_login_summary, email));
			}
		} else {
			preference.setChecked(false);
			preference.setSummary(AndroidUtil.getString(getActivity(), R.string.twitter_summary));
		}
	}
	
	/**
	 * Every non-success path calls setFacebook so the checkbox, which the click may have toggled,
	 * returns to the actual session state.
	 */
	private OnLoginListener onLoginListener = new OnLoginListener() {

		@Override
		public void onFail(String reason) {
			logger.e(reason);
			setFacebook();
		}

		@Override
		public void onException(Throwable throwable) {
			logger.e("Exception: " + throwable.getMessage());
			setFacebook();
		}

		@Override
		public void onLogin(String accessToken, List<Permission> acceptedPermissions, List<Permission> declinedPermissions) {
			logger.e("Logged in");
			// The token is saved before the profile is fetched, so it is stored even if the
			// profile request fails.
			AccountPreferernce.setFacebookAuthToken(getActivity(), accessToken);
            connectFacebook(accessToken);
		}

		@Override
		public void onCancel() {
			logger.e("Canceled");
			setFacebook();
		}
	};
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only what value 1 is acted on; any other message is ignored.
			switch (msg.what) {
				case 1:
					// msg.obj carries the Facebook access token
					String accessToken = String.valueOf(msg.obj);
					connectFacebook(accessToken);
					break;
			}
		}
	};

    private OnLogoutListener onLogoutListener = new OnLogoutListener() {

        @Override
        public void onLogout() {
            logger.e("Logged out");
            forceLogoutFacebook();
        }
        
    };

	/**
	 * Clears the stored Facebook login and redraws the row; the SimpleFacebook logout callback
	 * ends here.
	 */
	private void forceLogoutFacebook() {
		AccountPreferernce.setFacebookLogout(getActivity());
		setFacebook();
	}
    
    /**
     * Fetches the profile for the new session; onThinking shows the progress dialog and each
     * outcome hides it and redraws the Facebook row.
     */
    private void connectFacebook(String accessToken) {

        OnProfileListener onProfileListener = new OnProfileListener() {

            @Override
            public void onThinking() {
                showDialog();
            }

            @Override
            public void onException(Throwable throwable) {
                hideDialog();
                setFacebook();
                logger.e(throwable.getMessage());
            }

            @Override
            public void onFail(String reason) {
                hideDialog();
                setFacebook();
                logger.e(reason);
            }

            @Override
            public void onComplete(Profile response) {
                super.onComplete(response);
                if (response != null) {
                    // The profile's name is stored through the email setter, so setFacebook later
                    // shows the name in the summary.
                    AccountPreferernce.setFacebookEmail(getActivity(), response.getName());
                    // Publish permission is requested only when something is still missing; its
                    // outcomes here are only logged and do not change the screen.
                    if (!mSimpleFacebook.isAllPermissionsGranted()) {
                        AccountPreferernce.requestPublishPermission(new OnNewPermissionsListener() {
                            @Override
                            public void onFail(String reason) {
                                logger.e("reason-->" + reason);
                            }

                            @Override
                            public void onException(Throwable throwable) {
                                logger.e("throwable-->" + throwable.getMessage());
                            }

                            @Override
                            public void onCancel() {
                                logger.e("OnNewPermissionsListener--> cancel");
                            }

                            @Override
                            public void onSuccess(String accessToken, List<Permission> acceptedPermissions, List<Permission> declinedPermissions) {
                                logger.e("requestPublishPermission granted");
                            }
                        });
                    }
                }
                // Reached whether or not a profile was returned, so the dialog always closes after
                // onComplete.
                hideDialog();
                setFacebook();
            }
        };

        mSimpleFacebook.getProfile(onProfileListener);
    }

    protected void showDialog() {
        // The dialog is built once on first use and reused afterwards.
        if(mProgressDialog == null) {
            setProgressDialog();
        }
        mProgressDialog.show();
    }
    
    protected void hideDialog() {
        // Safe to call before any dialog exists or after it has already been dismissed.
        if(mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
    
    private void setProgressDialog() {
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setTitle("Thinking...");
        mProgressDialog.setMessage("Doing the action...");
    }
    
    private void loginFacebook() {
        mSimpleFacebook.login(onLoginListener);
    }
    
    private void logoutFacebook() {
        mSimpleFacebook.logout(onLogoutListener);
    } 
    
    /**
     * Clears stored Twitter login, resets the shared TwitterUtil instance and redraws the row
     * immediately, without a network call.
     */
    private void logoutTwitter() {
    	AccountPreferernce.setTwitterLogout(getActivity());
        TwitterUtil.getInstance().reset();
        setTwitter();
    }
    
	private void logInTwitter() {
		// AsyncTask instances run only once, so each login click creates a new task.
		new TwitterAuthenticateTask().execute();
	}
    
	private class TwitterAuthenticateTask extends AsyncTask<String, String, RequestToken> {
		@Override
		protected void onPostExecute(RequestToken requestToken) {

			// A null token leaves the screen as it is, with no message to the user; the row still
			// shows logged out.
			if (requestToken != null) {
				if (!isUseWebViewForAuthentication) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(requestToken.getAuthenticationURL()));
					startActivity(intent);
				} else {
					Intent intent = new Intent(getApplicationContext(), OAuthActivity.class);
					intent.putExtra(ConstantValues.STRING_EXTRA_AUTHENCATION_URL, requestToken.getAuthenticationURL());
					intent.putExtra(ConstantValues.RETURN_ACTIVITY, SNSSettingActivity.class.getCanonicalName());
					startActivity(intent);
				}
			}
		}

		@Override
		protected RequestToken doInBackground(String... params) {
			// Requests the token in the background because it needs a network round trip;
			// TWITTER_CALLBACK_URL is where authentication should send the user back.
			return TwitterUtil.getInstance().getRequestToken(ConstantValues.TWITTER_CALLBACK_URL);
		}
	}
	
	/**
	 * Shown when a free-version user taps auto-publish; the positive button opens the pro listing
	 * via IntentHandler and the negative button only closes the dialog.
	 */
	private void showFreeAppDialog() {
        final CustomAlertDialog cad = new CustomAlertDialog(getActivity(),
                AndroidUtil.getString(getActivity(), R.string.free_app_title),
                AndroidUtil.getString(getActivity(), R.string.free_app_message),
                AndroidUtil.getString(getActivity(), R.string.get_pro),
                AndroidUtil.getString(getActivity(), R.string.cancel));
        cad.setPositiveListener_(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                IntentHandler.goProMarket(getActivity());
            }

        });
        cad.setNegativeListener_(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        cad.createDialog();
        cad.show();
    }
	
	/**
	 * Publishes a fixed feed entry with SELF privacy through FacebookPublishFeedTask; all three
	 * callbacks are empty, so the result is not reported.
	 */
	private void sendFacebookMessage() {
		FacebookPublishFeedTask facebookPublishFeedTask = new FacebookPublishFeedTask(getActivity(), new FacebookPublishFeedTask.FacebookPublishFeedCallbackListener() {

			@Override
			public void onStart() {

			}

			@Override
			public void onResult(String response) {
			}

			@Override
			public void onFail(String reson) {
				
			}
		});
		facebookPublishFeedTask.sendMessage("AirTube for YouTube - http://daum.net", "http://market.android.com/details?id=com.google.android.youtube", "메세지 테스트", "http://www.naver.com", Privacy.PrivacySettings.SELF);
	}

	private void requestPublicPermission() {
		// When Facebook is not logged in or every permission is already granted, nothing is
		// requested and the activity stays open.
		if (mSimpleFacebook.isLogin() && !mSimpleFacebook.isAllPermissionsGranted()) {
			AccountPreferernce.requestPublishPermission(new OnNewPermissionsListener() {
				@Override
				public void onFail(String reason) {
					logger.e("reason-->" + reason);
					// Each outcome toasts and then finishes the activity; concatenating with an
					// empty string turns a null reason into the text "null".
					Common.toast(getActivity(), "" + reason, Toast.LENGTH_LONG);
					finish();
				}

				@Override
				public void onException(Throwable throwable) {
					logger.e("throwable-->" + throwable.getMessage());
					Common.toast(getActivity(), "" + throwable, Toast.LENGTH_LONG);
					finish();
				}

				@Override
				public void onCancel() {
					logger.e("OnNewPermissionsListener--> cancel");
					Common.toast(getActivity(), "Canceld.", Toast.LENGTH_LONG);
					finish();
				}

				@Override
				public void onSuccess(String accessToken, List<Permission> acceptedPermissions, List<Permission> declinedPermissions) {
					logger.e("requestPublishPermission granted");
					// Success shows the permission_granted text instead of the token or permission
					// lists.
					Common.toast(getActivity(), AndroidUtil.getString(getActivity(), R.string.permission_granted), Toast.LENGTH_LONG);
					finish();
				}
			});
		}
	}
}
