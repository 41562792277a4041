/*
 * AppCompat base activity with the same login checks, transition animations, kill-broadcast
 * receiver and stop tracking as BaseActivity, plus an optional title resource and a progress
 * overlay. A subclass passes the title id through the constructor, onCreate applies it when it is
 * nonzero, and initialize attaches a masked ProgressIndicator to the layout's rootPanel. Unlike
 * BaseActivity, onResume and onStop always send the recorder-service messages, with no switch to
 * turn them off.
 */
package com.zalravo.wherelive.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.zalravo.wherelive.R;
import com.zalravo.wherelive.common.IntentHandler;
import com.zalravo.wherelive.common.core.ProgressIndicator;

public class BaseCompatActivity extends AppCompatActivity {

    /**
     * Zero, the value left by the no-argument constructor, means onCreate leaves the title alone.
     */
    private int mTitleRes;

    private boolean isActivityStop;
    /**
     * Stays null until initialize finds a rootPanel, so callers of getProgressIndicator must
     * handle null.
     */
    private ProgressIndicator progressIndicator;

    private WakefulBroadcastReceiver receiver = new WakefulBroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ACTION_KILL_PROCESS".equals(intent.getAction())) {
                BaseCompatActivity.this.finish();
            }
        }
    };

    public BaseCompatActivity() {

    }

    /**
     * @param titleRes
     *            - resource id for the title of this activity
     */
    public BaseCompatActivity(int titleRes) {
        mTitleRes = titleRes;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        IntentHandler.checkLogin(getActivity());
        // Forces AsyncTask to be initialized on the main thread before super.onCreate; a
        // ClassNotFoundException is ignored.
        try {
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException e) {

        }
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.start_enter, R.anim.start_exit);

        if (mTitleRes != 0) {
            setTitle(mTitleRes);
        }

        // 메시지 수신자
        regReceiver();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        IntentHandler.checkLogin(getActivity());
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the closing transition uses the end animations.
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
    }

    /**
     * In general, this method is to initialize the instances of views, their listeners, etc. Can be called once the
     * corresponding xml is loaded. Can also be used to retrieve the bound data.
     *
     * @param view
     *            - the root layout
     */
    public void initialize(View view) {
        // When there is no view with id rootPanel, nothing is created and the indicator keeps its
        // previous value.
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
        // 등록된 리시버를 제거합니다.
        unregisterReceiver(receiver);
    }

    /**
     * 리시버를 등록합니다.
     */
    private void regReceiver() {
        IntentFilter intentFilter = new IntentFilter("ACTION_KILL_PROCESS");
        registerReceiver(receiver, intentFilter);
    }

    public ProgressIndicator getProgressIndicator() {
        return progressIndicator;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivityStop = false;

        // recoder, measurement, guide service 재개 메시지 전송
        IntentHandler.startRecorderService(this, "ACTION_ACTIVITY_RESUME");
    }

    @Override
    protected void onStop() {
        super.onStop();
        isActivityStop = true;

        // recoder, measurement, guide service 일시정지 메시지 전송
        IntentHandler.startRecorderService(this, "ACTION_ACTIVITY_STOP");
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

    public Activity getActivity() {
        return this;
    }

}
