/*
 * Shows the signed-in account on a settings screen and offers a logout that asks for confirmation
 * in a dialog. onCreate sends a user with no stored account name to the login check and closes the
 * screen. It then registers this class for shared-preference changes and writes the account name
 * into the account preference's summary. Tapping the logout preference opens the dialog, and
 * confirming it starts HomeActivity with a logout action and finishes. onDestroy dismisses any
 * dialog still on screen and unregisters the listener that onCreate registered.
 */
package com.zalravo.wherelive.preference;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.support.annotation.XmlRes;
import android.text.TextUtils;

import com.zalravo.wherelive.R;
import com.zalravo.wherelive.activity.HomeActivity;
import com.zalravo.wherelive.common.AndroidUtil;
import com.zalravo.wherelive.common.Common;
import com.zalravo.wherelive.common.CustomAlertDialog;
import com.zalravo.wherelive.common.IntentHandler;
import com.zalravo.wherelive.common.YWMLog;
import com.zalravo.wherelive.support.BasePreferenceActivity;

public class AccountSettingActivity extends BasePreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    private final YWMLog logger = new YWMLog(AccountSettingActivity.class);

    private CustomAlertDialog customAlertDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);



        // finish() only marks the activity to close, so the listener registration and summary
        // update below still run even when no account is stored.
        if(TextUtils.isEmpty(AutoBoyPerferernce.getAccountName(this))){
            IntentHandler.checkLogin(this, false);
            finish();
        }

        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        setAccountInfo();

    }

    private void setAccountInfo(){
        try {
            // Any failure here, such as findPreference returning null for the account key, is
            // caught and ignored, and the summary stays unchanged.
            String accountInfo = AutoBoyPerferernce.getAccountName(getActivity());
            if(accountInfo != null) {
                getPreferenceScreen().findPreference(getString(R.string.preference_account)).setSummary(accountInfo);
            }
        } catch (Exception exp) {

        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }

    @Override
    public boolean onPreferenceTreeClick(
            PreferenceScreen preferenceScreen,
            Preference preference) {

        final boolean isPro = Common.getGlobalApplicationContext(getActivity()).isProVersion();

        if (preference.getKey().equals(getString(R.string.preference_account))) {


        }

        if (preference.getKey().equals(getString(R.string.preference_logout))) {

            showLogoutDialog();

        }

        // Returns true for every preference, so the click counts as handled whichever key matched.
        return true;
    }

    @Override
    @XmlRes
    protected int getPreferencesXmlId() {
        return R.xml.account;
    }

    private void showLogoutDialog(){


        // The dialog is kept in a field so onDestroy can dismiss it if the activity goes away
        // while it is still showing; the cancel button gets a null listener.
        customAlertDialog = Common.showMessageDialog(getActivity(),
                AndroidUtil.getString(getActivity(), R.string.title_logout),
                AndroidUtil.getString(getActivity(), R.string.message_logout),
                AndroidUtil.getString(getActivity(), R.string.ok),
                AndroidUtil.getString(getActivity(), R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        logout();
                    }
                },
                null
        );

    }

    private void logout(){


        Intent intent = new Intent(this, HomeActivity.class);
        // The action string is the only signal passed to HomeActivity, so it must match the value
        // the receiving side compares against.
        intent.setAction("ACTION_LOGOUT");
        startActivity(intent);

        getActivity().finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dismissing here keeps a showing dialog from outliving the window it was attached to.
        if(customAlertDialog != null && customAlertDialog.isShowing()){
            customAlertDialog.dismiss();
        }

        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);

    }
}
