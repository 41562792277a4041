package com.zalravo.wherelive.support;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.zalravo.wherelive.R;
import com.zalravo.wherelive.common.core.ProgressIndicator;

/**
 * AppCompat base of the login screen and of BaseFragmentActivity: optional title, screen
 * transitions, the ACTION_KILL_PROCESS receiver, a progress overlay and the stop flag. It makes no
 * login check, so the login screen itself can extend it.
 */
public class BaseLoginFragmentActivity extends AppCompatActivity {

    private int mTitleRes;

    private boolean isActivityStop;
    private ProgressIndicator progressIndicator;

    private WakefulBroadcastReceiver receiver = new WakefulBroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ACTION_KILL_PROCESS".equals(intent.getAction())) {
                BaseLoginFragmentActivity.this.finish();
            }
        }
    };

    public BaseLoginFragmentActivity() {

    }

    /**
     * @param titleRes
     *            - resource id for the title of this activity
     */
    public BaseLoginFragmentActivity(int titleRes) {
        mTitleRes = titleRes;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.start_enter, R.anim.start_exit);

        if (mTitleRes != 0) {
            setTitle(mTitleRes);
        }

        registerReceiver(receiver, new IntentFilter("ACTION_KILL_PROCESS"));
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
    }

    /**
     * Adds a progress overlay to the view's R.id.rootPanel, when the layout has one.
     *
     * @param view
     *            - the root layout
     */
    public void initialize(View view) {
        if (view.findViewById(R.id.rootPanel) != null) {
            ViewGroup rootPanel = (ViewGroup) view.findViewById(R.id.rootPanel);
            progressIndicator = new ProgressIndicator(this);
            progressIndicator.setEnableMask(true);
            rootPanel.addView(progressIndicator);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    public ProgressIndicator getProgressIndicator() {
        return progressIndicator;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivityStop = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isActivityStop = true;
    }

    public boolean isActivityStop() {
        return isActivityStop;
    }

    public void setActivityStop(boolean isActivityStop) {
        this.isActivityStop = isActivityStop;
    }

    public Context getContext() {
        return this;
    }
}
