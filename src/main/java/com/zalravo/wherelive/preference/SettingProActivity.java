/*
 * Runs the pro settings screen: YouTube account and live-event settings, Facebook and Twitter
 * sign-in toggles, and recording and display options, each shown as a preference whose summary
 * mirrors a stored value. onCreate registers the activity as a SharedPreferences listener and
 * fills every summary once; after that, onSharedPreferenceChanged re-renders only the summary
 * whose key changed. Preference clicks go to onPreferenceTreeClick, which starts the Facebook,
 * Twitter or live-event flows. Their results come back through onActivityResult, the
 * SimpleFacebook listeners, or onAccountChanged, which writes the YouTube account state into
 * AutoBoyPerferernce and then refreshes the dependent rows. State shared across calls includes the
 * isCheckLiveStreaming flag, set by the create-live dialog and consumed by the next onResume, and
 * customAlertDialog, which onDestroy dismisses.
 */
package com.zalravo.wherelive.preference;

import android.app.Activity;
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
import com.zalravo.wherelive.common.Constants;
import com.zalravo.wherelive.common.CustomAlertDialog;
import com.zalravo.wherelive.common.IntentHandler;
import com.zalravo.wherelive.common.YWMLog;
import com.zalravo.wherelive.recode.RecordPreferences;
import com.zalravo.wherelive.sns.AccountPreferernce;
import com.zalravo.wherelive.sns.task.FacebookPublishFeedTask;
import com.zalravo.wherelive.sns.twitter.ConstantValues;
import com.zalravo.wherelive.sns.twitter.OAuthActivity;
import com.zalravo.wherelive.sns.twitter.TwitterUtil;
import com.zalravo.wherelive.support.BasePreferenceActivity;
import com.zalravo.wherelive.video.CreateChannelActivity;
import com.zalravo.wherelive.video.CreateLiveChannelActivity;
import com.zalravo.wherelive.video.YoutubeHelper;
import com.zalravo.wherelive.video.youtube.YoutubeAccount;
import com.zalravo.wherelive.video.youtube.YoutubeLogTask;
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

/**
 * Deprecated framework classes such as ProgressDialog and the android.preference types are used
 * throughout, so their warnings are suppressed for the whole class. The class is both the
 * preference-change listener for its own screen and the AccountChangeListener handed to
 * YoutubeAccount, so both kinds of callback land in this one object.
 */
@SuppressWarnings("deprecation")
public class SettingProActivity extends BasePreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener, YoutubeAccount.AccountChangeListener {

    /**
     * Request codes for startActivityForResult. onActivityResult matches
     * REQUEST_CODE_CREATE_CHANNEL against this field, while the live-event branch compares against
     * Constants.REQUEST_CODE_CREATE_LIVE.
     */
    public static final int REQUEST_CODE_CREATE_CHANNEL = 1001;
    public static final int REQUEST_CODE_CREATE_LIVE = 1003;
    public static final int REQUEST_AUTH_LOGIN = 1002;
    private final YWMLog logger = new YWMLog(SettingProActivity.class);
    /**
     * Created in onCreate with this activity as its listener. onResume, onPause, onDestroy and the
     * matching activity results are forwarded to it, so it follows this screen's lifecycle.
     */
    private YoutubeAccount mYoutubeAccount;
    /**
     * Holds the dialog most recently shown through Common.showMessageDialog so onDestroy can
     * dismiss it. Each new dialog replaces the reference, so only the latest one is tracked.
     */
    private CustomAlertDialog customAlertDialog;
    /**
     * Set to true when the user leaves for the live-channel creation screen. The next onResume
     * reads it, resets it to false, and runs the account check once.
     */
    private boolean isCheckLiveStreaming;

    /**
     * Obtained in onCreate and used for the Facebook login state, login and logout calls, profile
     * requests, and for any activity result no other branch claims.
     */
    private SimpleFacebook mSimpleFacebook;
    /**
     * Created lazily by showDialog on first use, then reused for later profile requests.
     */
    private ProgressDialog mProgressDialog;

    private boolean isUseStoredTokenKey = false;
    /**
     * Chooses how the Twitter authentication URL is opened. False sends an ACTION_VIEW intent to
     * the system browser; true opens OAuthActivity with the URL as an extra.
     */
    private boolean isUseWebViewForAuthentication = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a stored account name the screen cannot work, so the login check screen is
        // launched and this activity is asked to finish.
        if (TextUtils.isEmpty(AutoBoyPerferernce.getAccountName(this))) {
            IntentHandler.checkLogin(SettingProActivity.this, false);
            finish();
        }

        getSupportActionBar().hide();

        // The YouTube account helper receives the saved state and this activity as its
        // AccountChangeListener, so account results reach onAccountChanged.
        mYoutubeAccount = new YoutubeAccount(this, savedInstanceState, this);

        // Registration is paired with the unregister call in onDestroy. Without it, edits made in
        // the preference dialogs would not update the summaries.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        // Each setter reads the current stored value and writes it into its preference's summary
        // or enabled state. The same setters are called again later from onSharedPreferenceChanged
        // and onAccountChanged.
        setLiveDetailValue();
        setLiveResolution();
        onYoutubeChannelIdChanged();
        setLivePublicValue();
        setEnableSubArea();
        setLiveTitle();
        setRecordIntervalValue();
        setScreenOrientationBackgroundMode();

        // The Facebook helper must exist before onResume calls setFacebook, which reads its login
        // state. onCreate always runs first, so that order holds.
        mSimpleFacebook = SimpleFacebook.getInstance(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        mYoutubeAccount.onResume();

        // The flag is cleared before any work, so returning from the live-channel screen triggers
        // at most one re-initialisation and authorisation check. If no account name is stored,
        // nothing is done.
        if (isCheckLiveStreaming) {
            isCheckLiveStreaming = false;
            String accountName = AutoBoyPerferernce.getAccountName(this);
            if (accountName != null) {
                mYoutubeAccount.initialize(null);
                requestAuth();
            }
        }

        // The SNS rows are rebuilt on every resume, so a login or logout that finished while
        // another screen was in front, such as the browser during Twitter authentication, is shown
        // here.
        setFacebook();
        setTwitter();
        setSnsTitle();
    }

    @Override
    public void onPause() {
        super.onPause();
        mYoutubeAccount.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // dismissed first.
        if (customAlertDialog != null && customAlertDialog.isShowing()) {
            customAlertDialog.dismiss();
        }

        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);

        // The null check keeps destruction from throwing if the account helper was never created.
        if (mYoutubeAccount != null) {
            mYoutubeAccount.onDestroy();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Dispatches on the changed key and re-renders only that preference's summary. Keys with
        // no branch are ignored. The first four branches call key.equals, and the later ones
        // compare with the resource string on the left.
        if (key.equals(getString(R.string.preference_youtube_live_is_public))) {
            setLivePublicValue();
        } else if (key.equals(getString(R.string.preference_live_quality))) {
            setLiveResolution();
        } else if (key.equals(getString(R.string.preference_youtube_live_title))) {
            setLiveTitle();
        } else if (key.equals(getString(R.string.preference_recordinterval))) {
            setRecordIntervalValue();
        } else if (getString(R.string.preference_sns_title).equals(key)) {
            setSnsTitle();
        } else if (getString(R.string.preference_sns_auto_publish).equals(key)) {
            // In the free version any change to auto publish is undone by unchecking the box, so
            // the stored value stays false. The click itself is answered in onPreferenceTreeClick
            // with the upgrade dialog.
            boolean isProVersion = Common.getGlobalApplicationContext(getActivity()).isProVersion();

            if (!isProVersion) {
                CheckBoxPreference checkBoxPreference = (CheckBoxPreference) findPreference(key);
                checkBoxPreference.setChecked(false);
            }
        } else if (getString(R.string.preference_fullscreen).equals(key)) {
            // Fullscreen has no summary to update here. Instead the change is announced with a
            // plain broadcast action string to whatever receivers listen for it.
            Intent intent = new Intent("ACTION_FULLSCREEN_CHANGED");
            getActivity().sendBroadcast(intent);
        } else if (getString(R.string.preference_screen_orientation_background_mode).equals(key)) {
            setScreenOrientationBackgroundMode();
        }
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // The click is reported as handled by returning true in every case except one: the
        // auto-publish row in the pro version, which returns false.
        boolean isProVersion = Common.getGlobalApplicationContext(getActivity()).isProVersion();

        // Tapping the live-event row only offers to create a live event when live streaming is not
        // yet enabled. Otherwise the tap does nothing here.
        if (preference.getKey().equals(getString(R.string.preference_youtube_is_use_live_event))) {
            boolean isEnableYoutubeLive = AutoBoyPerferernce.isEnableYoutubeLive(getActivity());
            if (!isEnableYoutubeLive) {
                showCreateLiveDialog();
            }

        } else if (preference.getKey().equals(getString(R.string.preference_facebook))) {
            // The SDK's current login state decides the direction: logged in means log out,
            // otherwise start login. The checkbox is then corrected by setFacebook in the listener
            // callbacks.
            if (mSimpleFacebook.isLogin()) {
                logoutFacebook();
            } else {
                loginFacebook();
            }

        } else if (preference.getKey().equals(getString(R.string.preference_twitter))) {
            // Twitter uses the stored login flag rather than a live SDK query to decide between
            // logout and login.
            if (AccountPreferernce.isTwitterLogin(getActivity())) {
                logoutTwitter();
            } else {
                logInTwitter();
            }
        } else if (preference.getKey().equals(getString(R.string.preference_sns_auto_publish))) {
            if (isProVersion) {
                return false;
            } else {
                // Free users get the upgrade dialog instead of the feature.
                // onSharedPreferenceChanged has already forced the checkbox back to false.
                showFreeAppDialog();
            }
        }

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The specific request codes are checked before the YouTube range and the Facebook
        // fallback. A code that matches an earlier branch is therefore never forwarded to
        // YoutubeAccount or SimpleFacebook.
        if (requestCode == REQUEST_CODE_CREATE_CHANNEL) {
            // After a channel is created, authorisation runs again so the new channel is picked
            // up.
            if (resultCode == Activity.RESULT_OK) {
                Common.toast(getActivity(), AndroidUtil.getString(getActivity(), R.string.message_create_channel_success));
                requestAuth();
            } else {
                Common.toast(getActivity(), AndroidUtil.getString(getActivity(), R.string.message_create_channel_failed));
            }
        } else if (requestCode == Constants.REQUEST_CODE_CREATE_LIVE) {
            if (resultCode == Activity.RESULT_OK) {
                // Only a toast is shown here. The account re-check for a new live channel happens
                // in onResume through isCheckLiveStreaming.
                Common.toast(getActivity(), AndroidUtil.getString(getActivity(), R.string.message_create_live_success));
            } else {
                Common.toast(getActivity(), AndroidUtil.getString(getActivity(), R.string.message_create_live_failed));
            }
        } else if (requestCode >= YoutubeAccount.REQUEST_GOOGLE_PLAY_SERVICES && requestCode <= YoutubeAccount.REQUEST_AUTHORIZATION) {
            mYoutubeAccount.onActivityResult(requestCode, resultCode, data);
        } else {
            // everything else goes to the Facebook login flow
            mSimpleFacebook.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAccountChanged(YoutubeAccount.AuthInfo authInfo) {
        // Stores the account's channel-linked flag, live-enabled flag, channel id and channel name
        // into AutoBoyPerferernce, then refreshes the three areas that read them. The
        // ACTION_ACCOUNT_CHANGED broadcast is sent even when the account name is null. An
        // exception anywhere in the block is logged and skips the broadcast.
        try {
            if (authInfo.getAccountName() != null) {
                boolean isChannelLinked = authInfo.isLinked();
                AutoBoyPerferernce.setYoutubeChannelLinked(getActivity(), authInfo.isLinked());

                // This live-enabled value both updates the stored setting and decides, below,
                // whether to prompt for a live event or close a sign-in-only screen.
                boolean value = authInfo.isEnableLiveStreamingService();
                AutoBoyPerferernce.setEnableYoutubeLive(getActivity(), value);
                AutoBoyPerferernce.setYoutubeChannelId(getActivity(), authInfo.getChannelId());
                AutoBoyPerferernce.setYoutubeChannelName(getActivity(), authInfo.getChannelName());

                // These refreshes must run after the stores above, because each one reads its
                // state back from AutoBoyPerferernce rather than from authInfo.
                onYoutubeChannelIdChanged();
                setEnableSubArea();
                setLiveDetailValue();

                // Records an add-account event through the YouTube helper. The extra argument is
                // null.
                YoutubeHelper.addLog(this.getActivity(), YoutubeLogTask.YLOG_TYPE_ADD_ACCOUNT, null);

                // If live streaming is not enabled for the account, the user is offered to create
                // a live event. Otherwise, a screen opened with ACTION_AUTH_LOGIN reports
                // RESULT_OK and closes, because its caller only needed the sign-in.
                if (!value) {
                    showCreateLiveDialog();
                } else {
                    Intent intent = getActivity().getIntent();
                    String action = intent.getAction();
                    if ("ACTION_AUTH_LOGIN".equals(action)) {
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    }// 액션이 ACTION_AUTH_LOGIN 이면서 value 값이 ture 이면 종료
                }

            }
            // Tells other components that the account state may have changed, so they can reload
            // it.
            getActivity().sendBroadcast(new Intent("ACTION_ACCOUNT_CHANGED"));
        } catch (Exception e) {
            logger.e("", e);
        }
    }

    /**
     * Shows the stored channel name as the channel row's summary. A null name is replaced by the
     * "disconnected" text, while an empty name is shown as it is. Any exception, such as a missing
     * preference, is swallowed, so a failure leaves the summary unchanged.
     */
    public void onYoutubeChannelIdChanged() {
        try {
            String youtubeChannelName = AutoBoyPerferernce.getYoutubeChannelName(getActivity());
            logger.e("youtubeChannelName-->" + youtubeChannelName);
            if (youtubeChannelName != null) {
            } else {
                youtubeChannelName = AndroidUtil.getString(getActivity(), R.string.disconnected);
            }

            getPreferenceScreen().findPreference(getString(R.string.preference_youtube_channel_id))
                    .setSummary(youtubeChannelName);
        } catch (Exception e) {
        }
    }

    /**
     * Offers to create a channel. OK opens CreateChannelActivity with REQUEST_CODE_CREATE_CHANNEL;
     * onActivityResult then toasts the outcome and, on success, runs requestAuth again. Cancel has
     * no listener.
     */
    private void showCreateChannelDialog() {
        customAlertDialog = Common
                .showMessageDialog(getActivity(), AndroidUtil.getString(getActivity(), R.string.no_channel), AndroidUtil.getString(getActivity(),
                                R.string.message_no_channel)
                        , AndroidUtil.getString(getActivity(), R.string.ok), AndroidUtil.getString(getActivity(), R.string.cancel), new DialogInterface
                        .OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Intent intent = new Intent(getActivity(), CreateChannelActivity.class);
                                startActivityForResult(intent, REQUEST_CODE_CREATE_CHANNEL);
                            }
                        }, null
                );

    }


    /**
     * Logout confirmation whose positive button is also labelled logout. Confirming calls
     * logout(), and the negative button only dismisses the dialog.
     */
    private void showCreateChannelLogoutDialog() {
        customAlertDialog = Common
                .showMessageDialog(getActivity(), AndroidUtil.getString(getActivity(), R.string.title_logout), AndroidUtil.getString(getActivity(),
                                R.string.message_logout)
                        , AndroidUtil.getString(getActivity(), R.string.title_logout), AndroidUtil.getString(getActivity(), R.string.cancel), new
                                DialogInterface
                                        .OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        logout();
                                    }
                                }, new DialogInterface
                                        .OnClickListener() {
                                    public void onClick(final DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                    }
                                }
                );

    }

    /**
     * Plain logout confirmation. OK dismisses the dialog before logout(), so the dialog is gone
     * before the activity finishes.
     */
    private void showLogoutDialog() {
        customAlertDialog = Common
                .showMessageDialog(getActivity(), AndroidUtil.getString(getActivity(), R.string.title_logout), AndroidUtil.getString(getActivity(),
                                R.string.message_logout)
                        , AndroidUtil.getString(getActivity(), R.string.ok), AndroidUtil.getString(getActivity(), R.string.cancel), new DialogInterface
                        .OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                logout();
                            }
                        }, null
                );

    }

    /**
     * Enables the channel row only when a channel is linked, and enables the five live settings
     * (public, quality, title, resolution and record interval) only when live streaming is
     * enabled. Rows missing from the screen are skipped by the null checks, and an exception stops
     * the remaining updates.
     */
    private void setEnableSubArea() {
        try {
            boolean isChannel = AutoBoyPerferernce.isYoutubeChannelLinked(getActivity());
            Preference preferenceChannelId = getPreferenceScreen().findPreference(getString
                    (R.string.preference_youtube_channel_id));
            if (preferenceChannelId != null) preferenceChannelId.setEnabled(isChannel);

            boolean enable = AutoBoyPerferernce.isEnableYoutubeLive(getActivity());
            Preference live_is_public = getPreferenceScreen()
                    .findPreference(getString(R.string.preference_youtube_live_is_public));
            if (live_is_public != null) live_is_public.setEnabled(enable);

            Preference preference_live_quality = getPreferenceScreen()
                    .findPreference(getString(R.string.preference_live_quality));
            if (preference_live_quality != null) preference_live_quality.setEnabled(enable);

            Preference live_title = getPreferenceScreen()
                    .findPreference(getString(R.string.preference_youtube_live_title));
            if (live_title != null) live_title.setEnabled(enable);

            Preference live_resolution = getPreferenceScreen()
                    .findPreference(getString(R.string.preference_live_resolustion));
            if (live_resolution != null) live_resolution.setEnabled(enable);

            Preference record_interval = getPreferenceScreen()
                    .findPreference(getString(R.string.preference_recordinterval));
            if (record_interval != null) record_interval.setEnabled(enable);

        } catch (Exception e) {
        }
    }

    /**
     * Does nothing unless the Google Play services check passes. With no stored account it calls
     * haveGooglePlayServices on the helper; with an account it checks that account's channel.
     * Exceptions are logged as warnings and not rethrown.
     */
    private void requestAuth() {
        try {
            if (mYoutubeAccount.checkGooglePlayServicesAvailable()) {
                String accountName = AutoBoyPerferernce.getAccountName(getActivity());
                if (accountName == null) {
                    mYoutubeAccount.haveGooglePlayServices();
                } else {
                    // 계정이 있으면 채널 체크하도록 한다.
                    mYoutubeAccount.checkChannel(accountName);
                }

            }
        } catch (Exception e) {
            logger.w("", e);
        }
    }

    /**
     * Clears nothing itself. It only broadcasts ACTION_LOGOUT for listening components and closes
     * this screen.
     */
    private void logout() {
        Intent intent = new Intent("ACTION_LOGOUT");
        getActivity().sendBroadcast(intent);
        getActivity().finish();
    }

    /**
     * Picks a path from the stored state. No account leads to authorisation; an account with live
     * enabled leads to the plain logout dialog; an account without live leads to the other logout
     * dialog.
     */
    public void requestkLogin() {
        String accountName = AutoBoyPerferernce.getAccountName(getActivity());
        if (accountName == null) {
            requestAuth();
        } else {
            boolean isEnableLive = AutoBoyPerferernce.isEnableYoutubeLive(getActivity());
            if (isEnableLive) {
                showLogoutDialog();
            } else {
                showCreateChannelLogoutDialog();
            }
        }
    }

    /**
     * Forwards the intent to the account helper, and is ignored when the helper has not been
     * created.
     */
    public void startAuthActivity(Intent intent) {
        if (mYoutubeAccount != null) {
            mYoutubeAccount.startAuthActivity(intent);
        }
    }

    /**
     * 라이브 이벤트 설정 Summary 구성
     */
    private void setLiveDetailValue() {

        // The row reads "connected" only when both an account name is stored and live streaming is
        // enabled. For example, an account with live disabled still shows "disconnected".
        String accountName = AutoBoyPerferernce.getAccountName(getActivity());
        StringBuffer userValues = new StringBuffer();

        if (accountName != null && AutoBoyPerferernce.isEnableYoutubeLive(getActivity())) {
            userValues.append(AndroidUtil.getString(getActivity(), R.string.connected));
        } else {
            userValues.append(AndroidUtil.getString(getActivity(), R.string.disconnected));
        }

        getPreferenceScreen().findPreference(getString(R.string.preference_youtube_is_use_live_event)).setSummary(userValues.toString());
    }

    // 라이브 해상도 설정값 셋팅
    private void setLiveResolution() {
        // The stored resolution is used as an index into the string array. A value of 1 shows the
        // second entry, and a value outside the array's bounds would throw.
        String[] resolutoins = AndroidUtil.getStringArray(getActivity(), R.array.select_youtube_live_resolution);
        int value = RecordPreferences.getLiveResolution(getActivity());
        getPreferenceScreen().findPreference(getString(R.string.preference_live_quality)).setSummary(resolutoins[value]);
    }

    // 라이브 설정값 셋팅
    private void setLivePublicValue() {
        // The summary is the display value RecordPreferences returns for the public setting, not
        // the raw key.
        getPreferenceScreen().findPreference(getString(R.string.preference_youtube_live_is_public))
                .setSummary(RecordPreferences.getLivePublicValue(getActivity()));
    }

    // 라이브 이벤트 생성 다이얼로그
    private void showCreateLiveDialog() {
        // The dialog has no title. "Create now" uses wLiveCreateListener and "remind me later"
        // uses wCancleListener, and the dialog is kept in customAlertDialog so onDestroy can
        // dismiss it.
        customAlertDialog = Common.showMessageDialog(getActivity(), "", AndroidUtil.getString(getActivity(), R.string.live_msg_event_not_set), AndroidUtil
                        .getString(
                        getActivity(), R.string.create_now), AndroidUtil.getString(getActivity(), R.string.remind_me_later), wLiveCreateListener,
                wCancleListener);
    }

    // 다이얼로그 리스너
    DialogInterface.OnClickListener wCancleListener = new DialogInterface.OnClickListener() {

        // Declining only closes the dialog; no flag or preference changes, so the prompt can
        // appear again on the next check.
        public void onClick(DialogInterface dialog, int whichButton) {
            dialog.dismiss();
        }
    };

    DialogInterface.OnClickListener wLiveCreateListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
            Intent intent = new Intent(getActivity(), CreateLiveChannelActivity.class);
            // This uses Constants.REQUEST_CODE_CREATE_LIVE, which onActivityResult matches. The
            // flag is set here so that the next onResume, after the live-channel screen returns,
            // re-initialises the account and asks for authorisation again.
            startActivityForResult(intent, Constants.REQUEST_CODE_CREATE_LIVE);
            isCheckLiveStreaming = true;
            dialog.dismiss();
        }
    };

    // 라이브 이벤트 타이틀 기본 포맷
    private void setLiveTitle() {
        // The default title comes from a format string through Common.getYoutubeTitle. It is
        // written only when the stored title is empty, and the title is then re-read, so an empty
        // stored title is replaced by the default and displayed.
        final String format = AndroidUtil.getString(getContext(), R.string.title_live_streaming);
        String default_title = Common.getYoutubeTitle(format);

        String title = "";
        title = RecordPreferences.getLiveTitle(getActivity());
        if (TextUtils.isEmpty(title)) {
            RecordPreferences.setLiveTitle(getActivity(), default_title);
        }
        title = RecordPreferences.getLiveTitle(getActivity());

        EditTextPreference editTextPreference = (EditTextPreference) getPreferenceScreen().findPreference(getString(R.string
                .preference_youtube_live_title));
        // The edit box accepts at most live_title_max_length characters, enforced by a single
        // LengthFilter that replaces any filters set earlier.
        int saveLength = getResources().getInteger(R.integer.live_title_max_length);
        InputFilter[] FilterArry = new InputFilter[1];
        FilterArry[0] = new InputFilter.LengthFilter(saveLength);
        editTextPreference.getEditText().setFilters(FilterArry);

        // Text and summary are set from the same re-read value, so the dialog opens with what the
        // summary shows.
        editTextPreference.setText(title);
        editTextPreference.setSummary(title);
    }

    /**
     * Upgrade prompt for free users. "Get pro" opens the pro listing through IntentHandler, and
     * cancel dismisses the dialog. This dialog is a local variable and is not stored in
     * customAlertDialog.
     */
    private void showFreeAppDialog() {
        CustomAlertDialog alertDialog = new CustomAlertDialog(getActivity(),
                AndroidUtil.getString(getActivity(), R.string.free_app_title),
                AndroidUtil.getString(getActivity(), R.string.free_app_message),
                AndroidUtil.getString(getActivity(), R.string.get_pro),
                AndroidUtil.getString(getActivity(), R.string.cancel));

        alertDialog.setPositiveListener_(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                IntentHandler.goProMarket(getActivity());
            }
        });

        alertDialog.setNegativeListener_(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.createDialog();
        alertDialog.show();
    }

    /**
     * 스토리지 저장주기 summary
     */
    private void setRecordIntervalValue() {
        // The summary shows the display text RecordPreferences returns for the stored record
        // interval.
        Preference connectionPref = getPreferenceScreen().findPreference(getString(R.string.preference_recordinterval));
        connectionPref.setSummary(RecordPreferences.getRecordIntervalValue(getActivity()));
    }

    @Override
    @XmlRes
    protected int getPreferencesXmlId() {
        // Gives the base class the XML resource to inflate for this screen. Every findPreference
        // call in this activity expects its keys in that resource.
        return R.xml.pro_setting;
    }

    /**
     * Copies the SDK login state into AccountPreferernce first, so the stored flag follows
     * SimpleFacebook. The summary shows the stored "email" value when present, which
     * connectFacebook fills with the profile name, and otherwise a generic logged-in text.
     */
    private void setFacebook() {
        CheckBoxPreference itemCheckbox = (CheckBoxPreference) getPreferenceScreen().findPreference(getString(R.string.preference_facebook));

        AccountPreferernce.setFacebookLogin(getActivity(), mSimpleFacebook.isLogin());

        if (AccountPreferernce.isFacebookLogin(getActivity())) {
            itemCheckbox.setChecked(true);
            final String email = AccountPreferernce.getFacebookEmail(getActivity());
            logger.e("email-->" + email);
            if (TextUtils.isEmpty(email)) {
                itemCheckbox.setSummary(getString(R.string.facebook_loged_in));
            } else {
                itemCheckbox.setSummary(String.format(getString(R.string.facebook_login_summary), email));
            }
        } else {
            itemCheckbox.setChecked(false);
            itemCheckbox.setSummary(AndroidUtil.getString(getActivity(), R.string.facebook_summary));
        }
    }

    private void setSnsTitle() {
        // An empty SNS title shows the default post text as the summary; otherwise the title
        // itself is shown.
        final EditTextPreference itemTitle = (EditTextPreference) getPreferenceScreen().findPreference(getString(R.string.preference_sns_title));
        final String title = AccountPreferernce.getSnsTitle(getActivity());
        if (TextUtils.isEmpty(title)) {
            itemTitle.setSummary(getString(R.string.sns_post_default));
        } else {
            itemTitle.setSummary(title);
        }

        // Limits the edit box to sns_title_max_length characters with a single LengthFilter.
        int saveLength = getResources().getInteger(R.integer.sns_title_max_length);
        InputFilter[] FilterArry = new InputFilter[1];
        FilterArry[0] = new InputFilter.LengthFilter(saveLength);
        itemTitle.getEditText().setFilters(FilterArry);

    }

    /**
     * Unlike setFacebook, Twitter state is read only from the stored flag and email, and nothing
     * refreshes them from the Twitter library here.
     */
    private void setTwitter() {
        CheckBoxPreference itemCheckbox = (CheckBoxPreference) getPreferenceScreen().findPreference(getString(R.string.preference_twitter));

        if (AccountPreferernce.isTwitterLogin(getActivity())) {
            itemCheckbox.setChecked(true);
            String email = AccountPreferernce.getTwitterEmail(getActivity());
            if (TextUtils.isEmpty(email)) {
                itemCheckbox.setSummary(getString(R.string.twitter_loged_in));
            } else {
                itemCheckbox.setSummary(String.format(getString(R.string.twitter_login_summary, email)));
            }
        } else {
            itemCheckbox.setChecked(false);
            itemCheckbox.setSummary(AndroidUtil.getString(getActivity(), R.string.twitter_summary));
        }
    }

    /**
     * facebook logout
     */
    private void forceLogoutFacebook() {
        // Clears the stored Facebook state, then re-renders the row. setFacebook also re-reads the
        // SDK login state.
        AccountPreferernce.setFacebookLogout(getActivity());
        setFacebook();
    }

    /**
     * Fetches the Facebook profile after login and shows the progress dialog while it runs. Every
     * outcome hides the dialog and calls setFacebook, so the checkbox and summary end in the real
     * state even on failure.
     */
    private void connectFacebook(String accessToken) {
        mSimpleFacebook.getProfile(new OnProfileListener() {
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
                    // The profile name is stored through setFacebookEmail, and setFacebook later
                    // reads it back with getFacebookEmail for the summary.
                    AccountPreferernce.setFacebookEmail(getActivity(), response.getName());
                    boolean isAllPermissionsGranted = mSimpleFacebook.isAllPermissionsGranted();
                    if (!isAllPermissionsGranted) {
                        // If some permissions are missing, publish permission is requested. Its
                        // outcomes are only logged, and the dialog is hidden and the row refreshed
                        // below without waiting for them.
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
                            public void onSuccess(String accessToken, List<Permission> acceptedPermissions,
                                                  List<Permission> declinedPermissions) {
                                logger.e("requestPublishPermission granted");

                            }
                        });
                    }
                }
                hideDialog();
                setFacebook();
            }
        });
    }

    /**
     * Creates the progress dialog on first use and shows it.
     */
    protected void showDialog() {
        if (mProgressDialog == null) {
            setProgressDialog();
        }
        mProgressDialog.show();
    }

    /**
     * Hiding is safe when the dialog was never created or is already closed.
     */
    protected void hideDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

    }

    private void setProgressDialog() {
        mProgressDialog = new ProgressDialog(this.getActivity());
        mProgressDialog.setTitle("Thinking...");
        mProgressDialog.setMessage("Doing the action...");
    }

    /**
     * On success the access token is stored before the profile is fetched. On fail, exception or
     * cancel, setFacebook puts the checkbox, which the click already toggled, back to the real
     * login state.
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
            AccountPreferernce.setFacebookAuthToken(getActivity(), accessToken);
            connectFacebook(accessToken);
        }

        @Override
        public void onCancel() {
            logger.e("Canceled");
            setFacebook();
        }
    };

    /**
     * A no-argument Handler binds to the looper of the thread that creates this field, which is
     * the activity's main thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what == 1 is acted on. Other message codes fall through and are ignored.
            // String.valueOf turns a null obj into the text "null".
            switch (msg.what) {
                case 1: {
                    // obj carries the Facebook access token
                    String accessToken = String.valueOf(msg.obj);
                    connectFacebook(accessToken);
                    break;
                }
                default:
                    break;
            }
        }
    };


    private void loginFacebook() {
        // Login results arrive in onLoginListener.
        mSimpleFacebook.login(onLoginListener);
    }

    private void logoutFacebook() {
        // Logout completion arrives in onLogoutListener.
        mSimpleFacebook.logout(onLogoutListener);
    }

    private OnLogoutListener onLogoutListener = new OnLogoutListener() {

        @Override
        public void onLogout() {
            logger.e("Logged out");
            // Logging out clears the stored Facebook state and refreshes the row.
            forceLogoutFacebook();
        }
    };

    /**
     * Clears the stored Twitter login and resets the shared TwitterUtil instance before
     * re-rendering the row, so the next login starts a fresh token exchange.
     */
    private void logoutTwitter() {
        AccountPreferernce.setTwitterLogout(getActivity());
        TwitterUtil.getInstance().reset();
        // TODO UserInfo 초기화 해야 하는가?.
        setTwitter();
    }

    private void logInTwitter() {
        // Getting a request token is a network call, which Android forbids on the main thread, so
        // it runs in an AsyncTask.
        new TwitterAuthenticateTask().execute();
    }

    /**
     * Fetches a request token in the background and, back on the main thread, opens its
     * authentication URL.
     */
    private class TwitterAuthenticateTask extends AsyncTask<String, String, RequestToken> {

        @Override
        protected void onPostExecute(RequestToken requestToken) {
            // A null token means the request failed, and the task then ends without any message to
            // the user.
            if (requestToken != null) {
                if (!isUseWebViewForAuthentication) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(requestToken.getAuthenticationURL()));
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getApplicationContext(), OAuthActivity.class);
                    intent.putExtra(ConstantValues.STRING_EXTRA_AUTHENCATION_URL, requestToken.getAuthenticationURL());
                    // OAuthActivity receives the authentication URL and this class's canonical
                    // name as extras.
                    intent.putExtra(ConstantValues.RETURN_ACTIVITY, SettingProActivity.class.getCanonicalName());
                    startActivity(intent);
                }
            }
        }

        @Override
        protected RequestToken doInBackground(String... params) {
            // Uses the pro callback URL, so the Twitter authorisation redirects to the target
            // registered for the pro app.
            return TwitterUtil.getInstance().getRequestToken(ConstantValues.TWITTER_CALLBACK_PRO_URL);
        }
    }

    private void sendFacebookMessage() {
        FacebookPublishFeedTask facebookPublishFeedTask = new FacebookPublishFeedTask(this.getActivity(), new FacebookPublishFeedTask.FacebookPublishFeedCallbackListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onResult(String result) {
            }

            @Override
            public void onFail(String reson) {
            }
        });
        facebookPublishFeedTask.sendMessage("AirTube for YouTube - http://daum.net",
                "http://market.android.com/details?id=com.google.android.youtube", "메세지 테스트", "http://www.naver.com",
                Privacy.PrivacySettings.SELF);
    }

    @SuppressWarnings("unused")
    private void requestPublicPermission() {
        if (mSimpleFacebook.isLogin()) {
            boolean isAllPermissionsGranted = mSimpleFacebook.isAllPermissionsGranted();
            if (!isAllPermissionsGranted) {
                AccountPreferernce.requestPublishPermission(new OnNewPermissionsListener() {

                    @Override
                    public void onFail(String reason) {
                        logger.e("reason-->" + reason);
                        Common.toast(SettingProActivity.this.getActivity(), "" + reason, Toast.LENGTH_LONG);
                        finish();
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        logger.e("throwable-->" + throwable.getMessage());
                        Common.toast(SettingProActivity.this.getActivity(), "" + throwable, Toast.LENGTH_LONG);
                        finish();
                    }

                    @Override
                    public void onCancel() {
                        logger.e("OnNewPermissionsListener--> cancel");
                        Common.toast(SettingProActivity.this.getActivity(), "Canceld.", Toast.LENGTH_LONG);
                        finish();
                    }

                    @Override
                    public void onSuccess(String accessToken, List<Permission> acceptedPermissions, List<Permission> declinedPermissions) {
                        logger.e("requestPublishPermission granted");
                        Common.toast(SettingProActivity.this.getActivity(),
                                AndroidUtil.getString(SettingProActivity.this.getActivity(), R.string.permission_granted), Toast
                                .LENGTH_LONG);
                        finish();
                    }
                });
            }
        }

    }


    /**
     * The stored orientation value is an index into the string array. For example, 0 shows the
     * array's first entry, and a value past the end would throw.
     */
    private void setScreenOrientationBackgroundMode() {
        int value = RecordPreferences.getScreenOrientationInBackgroundMode(getActivity());
        String[] resolutoins = AndroidUtil.getStringArray(getActivity(), R.array.select_screen_orientation_background_mode);
        getPreferenceScreen().findPreference(getString(R.string.preference_screen_orientation_background_mode))
                .setSummary(resolutoins[value]);
    }
}
