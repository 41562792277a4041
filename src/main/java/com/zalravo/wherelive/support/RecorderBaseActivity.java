package com.zalravo.wherelive.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.zalravo.wherelive.common.IntentHandler;

/**
 * Base of the Recorder activity: like BaseActivity it closes on ACTION_KILL_PROCESS and tells the
 * recorder service about resume and stop, under this class's name, which the service tells apart
 * from the app's other screens. It runs no login check; the recorder asks for one itself.
 */
public class RecorderBaseActivity extends Activity {

    private boolean isProcessDied;

    private WakefulBroadcastReceiver receiver = new WakefulBroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ACTION_KILL_PROCESS".equals(intent.getAction())) {
                RecorderBaseActivity.this.finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver(receiver, new IntentFilter("ACTION_KILL_PROCESS"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentHandler.startRecorderService(this, "ACTION_ACTIVITY_RESUME");
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!isProcessDied) {
            IntentHandler.startRecorderService(this, "ACTION_ACTIVITY_STOP");
        }
    }

    public Context getContext() {
        return this;
    }

    public boolean isProcessDied() {
        return isProcessDied;
    }

    public void setProcessDied(boolean isProcessDied) {
        this.isProcessDied = isProcessDied;
    }
}
