/*
 * Base activity that checks login on creation and on each new intent, applies enter and exit
 * animations, finishes itself on an ACTION_KILL_PROCESS broadcast, and tells the recorder service
 * when it resumes or stops. The kill receiver is registered in onCreate and unregistered in
 * onDestroy, so the two calls stay paired over the activity's life.
 */
package com.zalravo.wherelive.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.zalravo.wherelive.R;
import com.zalravo.wherelive.common.IntentHandler;

public class BaseActivity extends Activity {

    /**
     * True between onStop and the next onResume; subclasses can also set it directly.
     */
    private boolean isActivityStop;

    /**
     * When false, onResume and onStop skip the recorder-service messages; the default is true.
     */
    private boolean isEnableActivityStop = true;

    private WakefulBroadcastReceiver receiver = new WakefulBroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ACTION_KILL_PROCESS".equals(intent.getAction())) {
                BaseActivity.this.finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Login is checked before super.onCreate, so the check runs ahead of any view setup.
        IntentHandler.checkLogin(getActivity());
        try {
            // Class.forName initializes AsyncTask on the calling thread, which here is the main
            // thread; a ClassNotFoundException is ignored.
            Class.forName("android.os.AsyncTask");
        } catch(ClassNotFoundException e) {

        }
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.start_enter, R.anim.start_exit);

        // 메시지 수신자
        regReceiver();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        IntentHandler.checkLogin(getActivity());
    }

    @Override
    protected void onDestroy() {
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

    @Override
    protected void onResume() {
        super.onResume();
        isActivityStop = false;

        if (isEnableActivityStop) {
            // recoder, measurement, guide service 재개 메시지 전송
            IntentHandler.startRecorderService(this, "ACTION_ACTIVITY_RESUME");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isActivityStop = true;

        if (isEnableActivityStop) {
            // recoder, measurement, guide service 일시정지 메시지 전송
            IntentHandler.startRecorderService(this, "ACTION_ACTIVITY_STOP");
        }
    }

    public boolean isActivityStop() {
        return isActivityStop;
    }

    public void setActivityStop(boolean isActivityStop) {
        this.isActivityStop = isActivityStop;
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the closing transition uses the end animations instead of
        // the default ones.
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
    }

    public Context getContext() {
        return this;
    }

    public Activity getActivity() {
        return this;
    }

    public boolean isEnableActivityStop() {
        return isEnableActivityStop;
    }

    public void setEnableActivityStop(boolean enableActivityStop) {
        this.isEnableActivityStop = enableActivityStop;
    }

}
