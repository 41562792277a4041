/*
 * Fragment activity that checks login before its parent's onCreate runs and again whenever a new
 * intent reaches an existing instance, using a private getActivity that returns the activity
 * itself.
 */
package com.zalravo.wherelive.support;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zalravo.wherelive.common.IntentHandler;

public class BaseFragmentActivity extends BaseLoginFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        IntentHandler.checkLogin(getActivity());

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        IntentHandler.checkLogin(getActivity());
    }

    private Activity getActivity() {
        return this;
    }
}
