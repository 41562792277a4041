/*
 * Hosts the OAuth web view fragment for Twitter sign-in and passes it the authentication URL and
 * the return-activity name, both read from the launching intent's extras.
 */
package com.zalravo.wherelive.sns.twitter;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.zalravo.wherelive.common.YWMLog;

public class OAuthActivity extends FragmentActivity {

    private final YWMLog logger = new YWMLog(OAuthActivity.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String returnActivity = getIntent().getStringExtra(ConstantValues.RETURN_ACTIVITY);
        logger.e("returnActivity-->" + returnActivity);

        String authencationUrl = getIntent().getStringExtra(ConstantValues.STRING_EXTRA_AUTHENCATION_URL);

        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState != null) {
            return;
        }

        // This runs only on first creation, so one OAuthWebViewFragment fills the window's content
        // view, built from the two extras read above.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        OAuthWebViewFragment oAuth = OAuthWebViewFragment.newInstance(authencationUrl, returnActivity);

        ft.add(android.R.id.content , oAuth);

        ft.commit();

    }
}
