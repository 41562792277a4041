/*
 * Presents the live-streaming settings screen and keeps each preference's summary and enabled
 * state in step with values stored through AutoBoyPerferernce and RecordPreferences. It registers
 * itself as a shared-preference listener in onCreate, so edits to the public, quality, resolution,
 * title and record-interval keys re-render their summaries. It also owns a YoutubeAccount and
 * forwards lifecycle calls and unmatched activity results to it. When the account reports back
 * through onAccountChanged, the linked flag, live-enabled flag, channel id and channel name are
 * written, the screen is refreshed, and a create-live-event dialog is offered if live streaming is
 * off. The isCheckLiveStreaming flag connects that dialog to onResume, which asks YouTube again
 * after the user returns.
 */
package com.zalravo.wherelive.preference;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.support.annotation.XmlRes;
import android.text.InputFilter;
import android.text.TextUtils;

import com.zalravo.wherelive.R;
import com.zalravo.wherelive.common.AndroidUtil;
import com.zalravo.wherelive.common.Common;
import com.zalravo.wherelive.common.Constants;
import com.zalravo.wherelive.common.CustomAlertDialog;
import com.zalravo.wherelive.common.IntentHandler;
import com.zalravo.wherelive.common.YWMLog;
import com.zalravo.wherelive.recode.RecordPreferences;
import com.zalravo.wherelive.support.BasePreferenceActivity;
import com.zalravo.wherelive.video.CreateChannelActivity;
import com.zalravo.wherelive.video.CreateLiveChannelActivity;
import com.zalravo.wherelive.video.YoutubeHelper;
import com.zalravo.wherelive.video.youtube.YoutubeAccount;
import com.zalravo.wherelive.video.youtube.YoutubeLogTask;
import com.lb.material_preferences_library.custom_preferences.EditTextPreference;

public class LiveSettingActivity extends BasePreferenceActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener,
        YoutubeAccount.AccountChangeListener {
    /**
     * Request code for CreateChannelActivity; onActivityResult matches it to toast the outcome
     * and, on success, runs requestAuth again.
     */
    public static final int REQUEST_CODE_CREATE_CHANNEL = 1001;
    public static final int REQUEST_AUTH_LOGIN = 1002;
    /**
     * Never used for the live event request; showCreateLiveDialog starts it with
     * Constants.REQUEST_CODE_CREATE_LIVE (10003), and onActivityResult matches that.
     */
    public static final int REQUEST_CODE_CREATE_LIVE = 1003;

    private final YWMLog logger = new YWMLog(LiveSettingActivity.class);
    /**
     * Holds the dialog most recently built by the show*Dialog methods so onDestroy can dismiss it
     * if it is still showing; each new dialog replaces the reference.
     */
    private CustomAlertDialog customAlertDialog;
    /**
     * Set when the user picks "create now" in the live-event dialog; onResume clears it before
     * re-querying, so the check runs only on the first resume after returning.
     */
    private boolean isCheckLiveStreaming;
    /**
     * Created in onCreate with this activity as its AccountChangeListener, so account results
     * arrive in onAccountChanged.
     */
    private YoutubeAccount mYoutubeAccount;

    @Override
    @XmlRes
    protected int getPreferencesXmlId() {
        return R.xml.live_setting;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no stored account name, the login check is started and finish() is called; finish
        // only schedules the close, so the rest of onCreate still runs and the listener and
        // summaries below are set up anyway.
        if (TextUtils.isEmpty(AutoBoyPerferernce.getAccountName(this))) {
            IntentHandler.checkLogin(this, false);
            this.finish();
        }

        mYoutubeAccount = new YoutubeAccount(this, savedInstanceState, this);

        // Registered before the set* calls below; onDestroy unregisters the same listener.
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);

        // Fill every summary and enabled state from stored values once here, since the listener
        // only fires on later changes.
        setLiveDetailValue();
        setLiveQuality();
        setLiveResolution();
        onYoutubeChannelIdChanged();
        setLivePublicValue();
        setEnableSubArea();
        setLiveTitle();
        setRecordIntervalValue();
    }

    @Override
    public void onResume() {
        super.onResume();
        mYoutubeAccount.onResume();

        // The flag is cleared before the query, so returning to the screen again later does not
        // repeat it.
        if (isCheckLiveStreaming) {
            isCheckLiveStreaming = false;
            // 라이브스테리밍이 가능한지 유튜브에 다시 질의하자.
            String account = AutoBoyPerferernce.getAccountName(this);
            // Only a null name skips the re-query; initialize(null) runs on the account helper
            // before requestAuth checks the channel again.
            if (account != null) {
                mYoutubeAccount.initialize(null);
                requestAuth();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mYoutubeAccount.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dismissed here so the dialog does not outlive the activity window; the listener and the
        // account helper are then released in turn.
        if (customAlertDialog != null && customAlertDialog.isShowing()) {
            customAlertDialog.dismiss();
        }

        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);

        if (mYoutubeAccount != null) {
            mYoutubeAccount.onDestroy();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        // Dispatch by key: each of the five handled keys refreshes only its own summary, and any
        // other key is ignored.
        if (key.equals(getString(R.string.preference_youtube_live_is_public))) {
            setLivePublicValue();
        } else if (key.equals(getString(R.string.preference_live_quality))) {
            setLiveQuality();
        } else if (key
                .equals(getString(R.string.preference_live_resolustion))) {
            setLiveResolution();
        } else if (key.equals(getString(R.string.preference_youtube_live_title))) {
            setLiveTitle();
        } else if (key.equals(getString(R.string.preference_recordinterval))) {
            setRecordIntervalValue();
        }
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
                                         Preference preference) {

        Common.getGlobalApplicationContext(getActivity())
                .isProVersion();

        // Clicking the live-event preference offers to create a live event only while live
        // streaming is off; every click, matched or not, returns true and so counts as handled.
        if (preference.getKey().equals(
                getString(R.string.preference_youtube_is_use_live_event))) {
            if (!AutoBoyPerferernce.isEnableYoutubeLive(getActivity())) {
                showCreateLiveDialog();
            }
            return true;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Channel creation and live-event creation results are handled here; every other request
        // code goes to the YoutubeAccount, which handles its own requests.
        if (requestCode == REQUEST_CODE_CREATE_CHANNEL) {
            if (resultCode == Activity.RESULT_OK) {
                // 방송채널생성이 성공한 경우에 동작한다.
                Common.toast(
                        getActivity(),
                        AndroidUtil.getString(getActivity(),
                                R.string.message_create_channel_success));
                // After a channel is created the account is checked again so the new channel state
                // can be picked up.
                requestAuth();

            } else {
                // 방송채널 생성이 실패한 경우에 출현한다.
                Common.toast(
                        getActivity(),
                        AndroidUtil.getString(getActivity(),
                                R.string.message_create_channel_failed));
            }
        } else if (requestCode == Constants.REQUEST_CODE_CREATE_LIVE) {
            // 라이브 이벤트 생성 결과 (showCreateLiveDialog 에서 요청)
            if (resultCode == Activity.RESULT_OK) {
                // Both outcomes only toast; the re-check of live streaming happens in onResume
                // through isCheckLiveStreaming, which showCreateLiveDialog set.
                Common.toast(
                        getActivity(),
                        AndroidUtil.getString(getActivity(),
                                R.string.message_create_live_success));
            } else {
                Common.toast(
                        getActivity(),
                        AndroidUtil.getString(getActivity(),
                                R.string.message_create_live_failed));
            }
        } else {
            mYoutubeAccount.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAccountChanged(YoutubeAccount.AuthInfo authInfo) {
        // Any exception is logged and swallowed, so a failure partway through leaves earlier
        // preference writes in place and skips the broadcast.
        try {
            // A null account name skips every write and refresh, but the ACTION_ACCOUNT_CHANGED
            // broadcast below is still sent.
            if (authInfo.getAccountName() != null) {
                boolean linked = authInfo.isLinked();
                AutoBoyPerferernce.setYoutubeChannelLinked(getActivity(),
                        linked);

                boolean live = authInfo.isEnableLiveStreamingService();

                AutoBoyPerferernce.setEnableYoutubeLive(getActivity(), live);
                // Channel data must be stored before onYoutubeChannelIdChanged, setEnableSubArea
                // and setLiveDetailValue run, because those read it back from AutoBoyPerferernce.
                AutoBoyPerferernce.setYoutubeChannelId(getActivity(),
                        authInfo.getChannelId());
                AutoBoyPerferernce.setYoutubeChannelName(getActivity(), authInfo.getChannelName());

                onYoutubeChannelIdChanged();

                setEnableSubArea();
                setLiveDetailValue();

                YoutubeHelper.addLog(getActivity(), YoutubeLogTask.YLOG_TYPE_ADD_ACCOUNT, null);

                // Without live streaming the create-live dialog is shown; otherwise, when this
                // screen was started with ACTION_AUTH_LOGIN, it returns RESULT_OK to its caller
                // and closes.
                if (!live) {
                    showCreateLiveDialog();
                } else if ("ACTION_AUTH_LOGIN"
                        .equals(getActivity().getIntent().getAction())) {
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }
            }
            getActivity().sendBroadcast(
                    new Intent("ACTION_ACCOUNT_CHANGED"));
        } catch (Exception e) {
            logger.e("", e);
        }
    }

    /**
     * Shows the stored channel name as the channel preference summary, falling back to the
     * disconnected text only when the name is null, so an empty name is shown as is. If the
     * preference is missing, setSummary throws and the empty catch swallows it.
     */
    public void onYoutubeChannelIdChanged() {
        try {
            String youtubeChannelName = AutoBoyPerferernce
                    .getYoutubeChannelName(getActivity());
            logger.e("youtubeChannelName-->" + youtubeChannelName);
            String summary = AndroidUtil.getString(getActivity(),
                    R.string.disconnected);

            if (youtubeChannelName != null) {
                summary = youtubeChannelName;
            }

            getPreferenceScreen()
                    .findPreference(
                            getString(R.string.preference_youtube_channel_id))
                    .setSummary(summary);
        } catch (Exception e) {
        }
    }

    // ================ 채널 생성, 라이브이벤트 생성 ================
    private void showCreateChannelDialog() {
        // Confirming opens CreateChannelActivity under REQUEST_CODE_CREATE_CHANNEL, whose result
        // onActivityResult turns into a toast and, on success, a new requestAuth.
        customAlertDialog = Common.showMessageDialog(getActivity(),
                AndroidUtil.getString(getActivity(), R.string.no_channel),
                AndroidUtil.getString(getActivity(),
                        R.string.message_no_channel),
                AndroidUtil.getString(getActivity(), R.string.ok),
                AndroidUtil.getString(getActivity(), R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getActivity(),
                                CreateChannelActivity.class);
                        startActivityForResult(intent,
                                REQUEST_CODE_CREATE_CHANNEL);
                    }
                }, null);
    }

    /**
     * Logout prompt whose positive button also carries the logout title; confirming calls logout
     * and cancelling dismisses. requestkLogin shows it when live streaming is off.
     */
    private void showCreateChannelLogoutDialog() {
        customAlertDialog = Common.showMessageDialog(getActivity(),
                AndroidUtil.getString(getActivity(), R.string.title_logout),
                AndroidUtil.getString(getActivity(),
                        R.string.message_logout),
                AndroidUtil.getString(getActivity(), R.string.title_logout),
                AndroidUtil.getString(getActivity(), R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logout();
                    }
                }, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Same message as showCreateChannelLogoutDialog but with an OK button; the dialog is dismissed
     * before logout finishes the activity.
     */
    private void showLogoutDialog() {
        customAlertDialog = Common.showMessageDialog(
                getActivity(),
                AndroidUtil.getString(getActivity(), R.string.title_logout),
                AndroidUtil.getString(getActivity(),
                        R.string.message_logout),
                AndroidUtil.getString(getActivity(), R.string.ok),
                AndroidUtil.getString(getActivity(), R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        logout();
                    }
                }, null);
    }

    /**
     * The channel preference is enabled only while the channel is linked; the public, quality,
     * title, resolution and record-interval preferences only while live streaming is enabled. Each
     * lookup is null-checked, so a preference absent from the XML is skipped rather than failing
     * the rest.
     */
    private void setEnableSubArea() {
        try {
            boolean isChannelLink = AutoBoyPerferernce
                    .isYoutubeChannelLinked(getActivity());

            Preference youtubePreference = getPreferenceScreen()
                    .findPreference(
                            getString(R.string.preference_youtube_channel_id));

            if (youtubePreference != null) {
                youtubePreference.setEnabled(isChannelLink);
            }

            boolean enable = AutoBoyPerferernce
                    .isEnableYoutubeLive(getActivity());

            youtubePreference = getPreferenceScreen().findPreference(
                    getString(R.string.preference_youtube_live_is_public));

            if (youtubePreference != null) {
                youtubePreference.setEnabled(enable);
            }

            youtubePreference = getPreferenceScreen().findPreference(
                    getString(R.string.preference_live_quality));

            if (youtubePreference != null) {
                youtubePreference.setEnabled(enable);
            }
            youtubePreference = getPreferenceScreen().findPreference(
                    getString(R.string.preference_youtube_live_title));

            if (youtubePreference != null) {
                youtubePreference.setEnabled(enable);
            }
            youtubePreference = getPreferenceScreen().findPreference(
                    getString(R.string.preference_live_resolustion));

            if (youtubePreference != null) {
                youtubePreference.setEnabled(enable);
            }
            youtubePreference = getPreferenceScreen().findPreference(
                    getString(R.string.preference_recordinterval));

            if (youtubePreference != null) {
                youtubePreference.setEnabled(enable);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing unless Google Play services are available; with no stored account name it calls
     * haveGooglePlayServices, otherwise checkChannel with that name. Failures are logged as
     * warnings and dropped.
     */
    private void requestAuth() {
        try {
            if (mYoutubeAccount.checkGooglePlayServicesAvailable()) {
                String accountName = AutoBoyPerferernce.getAccountName(getActivity());

                if (accountName == null) {
                    mYoutubeAccount.haveGooglePlayServices();
                } else {
                    mYoutubeAccount.checkChannel(accountName);
                }
            }
        } catch (Exception e) {
            logger.w("", e);
        }
    }

    /**
     * Sends ACTION_LOGOUT and closes this screen; this method does not clear any stored account
     * data itself.
     */
    private void logout() {
        getActivity().sendBroadcast(new Intent("ACTION_LOGOUT"));
        getActivity().finish();
    }

    /**
     * With no account name this starts authorization; with one it offers logout, using the OK
     * dialog when live streaming is enabled and the logout-titled dialog when it is not.
     */
    public void requestkLogin() {
        String accountName = AutoBoyPerferernce.getAccountName(getActivity());

        if (accountName == null) {

            requestAuth();
        } else {
            boolean enable = AutoBoyPerferernce
                    .isEnableYoutubeLive(getActivity());
            if (enable) {
                showLogoutDialog();
            } else {
            	showCreateChannelLogoutDialog();
            }
        }
    }

    /**
     * Forwards to the account helper, and does nothing if mYoutubeAccount has not been assigned
     * yet.
     */
    public void startAuthActivity(Intent intent) {
        if (mYoutubeAccount != null) {
            mYoutubeAccount.startAuthActivity(intent);
        }
    }

    /**
     * The summary reads connected only when an account name exists and live streaming is enabled;
     * a missing name or disabled live streaming both give disconnected.
     */
    private void setLiveDetailValue() {
        String accountName = AutoBoyPerferernce.getAccountName(getActivity());

        StringBuffer sb = new StringBuffer();

        if (accountName != null
                && AutoBoyPerferernce.isEnableYoutubeLive(getActivity())) {
            sb.append(AndroidUtil.getString(getActivity(),
                    R.string.connected));
        } else {
            sb.append(AndroidUtil.getString(getActivity(),
                    R.string.disconnected));
        }

        getPreferenceScreen()
                .findPreference(
                        getString(R.string.preference_youtube_is_use_live_event))
                .setSummary(sb.toString());
    }

    /**
     * The stored live resolution is used as an index into the select_youtube_live_resolution
     * array, so a value of 1 shows the second entry; a value outside the array's range throws
     * ArrayIndexOutOfBoundsException.
     */
    private void setLiveQuality() {
        String[] quality = AndroidUtil.getStringArray(getActivity(),
                R.array.select_youtube_live_resolution);

        int qualityValue = RecordPreferences.getLiveResolution(getActivity());

        getPreferenceScreen()
                .findPreference(getString(R.string.preference_live_quality))
                .setSummary(quality[qualityValue]);
    }

    /**
     * The summary is the stored resolution string taken straight from RecordPreferences.
     */
    private void setLiveResolution() {
        String val = RecordPreferences.getResolutionValue(getActivity());
        getPreferenceScreen()
                .findPreference(getString(R.string.preference_live_resolustion))
                .setSummary(val);
    }

    /**
     * The summary is the stored public value taken straight from RecordPreferences.
     */
    private void setLivePublicValue() {
        getPreferenceScreen()
                .findPreference(
                        getString(R.string.preference_youtube_live_is_public))
                .setSummary(
                        RecordPreferences.getLivePublicValue(getActivity()));
    }

    /**
     * Dialog with an empty title: "create now" starts CreateLiveChannelActivity under
     * Constants.REQUEST_CODE_CREATE_LIVE and sets isCheckLiveStreaming, while "remind me later"
     * only dismisses.
     */
    private void showCreateLiveDialog() {
        customAlertDialog = Common.showMessageDialog(getActivity(), "",
                AndroidUtil.getString(getActivity(),
                        R.string.live_msg_event_not_set),
                AndroidUtil.getString(getActivity(), R.string.create_now),
                AndroidUtil.getString(getActivity(), R.string.remind_me_later),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getActivity(),
                                CreateLiveChannelActivity.class);
                        startActivityForResult(intent,
                                Constants.REQUEST_CODE_CREATE_LIVE);
                        // Set after startActivityForResult; onResume reads it when the user comes
                        // back from the live-event screen.
                        isCheckLiveStreaming = true;

                        dialog.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Guarantees a non-empty title: an empty or null stored title is replaced by a default built
     * from title_live_streaming, then the title is read again so the edit field and summary show
     * exactly what is stored.
     */
    private void setLiveTitle() {
        String default_title = Common.getYoutubeTitle(AndroidUtil.getString(getActivity(), R.string.title_live_streaming));

        String title = RecordPreferences.getLiveTitle(getActivity());

        if (TextUtils.isEmpty(title)) {
            RecordPreferences.setLiveTitle(getActivity(), default_title);
        }

        title = RecordPreferences.getLiveTitle(getActivity());

        EditTextPreference editTextPreference = (EditTextPreference) getPreferenceScreen().findPreference((getString(R.string.preference_youtube_live_title)));

        // The single length filter caps typing in the edit field at live_title_max_length
        // characters; it replaces any filters already on the EditText.
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(getResources().getInteger(
                R.integer.live_title_max_length));
        editTextPreference.getEditText().setFilters(FilterArray);

        editTextPreference.setText(title);
        editTextPreference.setSummary(title);
    }

    /**
     * Free-version prompt whose positive button opens the pro listing through
     * IntentHandler.goProMarket and whose negative button dismisses; createDialog must run before
     * show.
     */
    private void showFreeAppDialog() {
        CustomAlertDialog cad = new CustomAlertDialog(getActivity(), AndroidUtil.getString(getActivity(), R.string.free_app_title),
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
     * The summary is the stored record-interval value taken straight from RecordPreferences.
     */
    private void setRecordIntervalValue() {
        getPreferenceScreen().findPreference(getString(R.string.preference_recordinterval)).setSummary(RecordPreferences.getRecordIntervalValue(getActivity()));
    }
}
