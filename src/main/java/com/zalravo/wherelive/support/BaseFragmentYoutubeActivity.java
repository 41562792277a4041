/*
 * Abstract fragment activity for YouTube screens that builds on BaseFragmentActivity. It adds
 * transition animations, an optional title, a masked progress overlay, an ACTION_KILL_PROCESS
 * receiver, recorder-service resume and stop messages, and a lazily built image fetcher. The
 * receiver is registered in onCreate and unregistered in onDestroy. ensureFetcher creates the
 * fetcher with its image cache once and returns the same object on later calls.
 */
package com.zalravo.wherelive.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.view.View;
import android.view.ViewGroup;

import com.zalravo.wherelive.R;
import com.zalravo.wherelive.common.IntentHandler;
import com.zalravo.wherelive.common.core.ProgressIndicator;
import com.omabay.api.youtube.util.ImageCache;
import com.omabay.api.youtube.util.ImageFetcher;

public abstract class BaseFragmentYoutubeActivity extends BaseFragmentActivity {

    /**
     * Set only by the titled constructor; onCreate calls setTitle when it is nonzero.
     */
    private int mTitleRes;

    private boolean isActivityStop;
    /**
     * Private to this class; getProgressIndicator returns it, and it stays null until initialize
     * finds a rootPanel.
     */
    private ProgressIndicator progressIndicator;

    private WakefulBroadcastReceiver receiver = new WakefulBroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ACTION_KILL_PROCESS".equals(intent.getAction())) {
                BaseFragmentYoutubeActivity.this.finish();
            }
        }
    };

    public BaseFragmentYoutubeActivity() {

    }

    /**
     * @param titleRes
     *            - resource id for the title of this activity
     */
    public BaseFragmentYoutubeActivity(int titleRes) {
        mTitleRes = titleRes;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // BaseFragmentActivity.onCreate, reached through super below, checks login a second time.
        IntentHandler.checkLogin(getActivity());
        try {
            // Initializes AsyncTask on the main thread before the parent's onCreate; the empty
            // catch ignores a ClassNotFoundException.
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

    private Activity getActivity() {
        return this;
    }

    /**
     * In general, this method is to initialize the instances of views, their listeners, etc. Can be called once the
     * corresponding xml is loaded. Can also be used to retrieve the bound data.
     * 
     * @param view
     *            - the root layout
     */
    @Override
    public void initialize(View view) {
        // Replaces the inherited initialize: nothing here calls super, so only this overlay is set
        // up, and only when rootPanel exists.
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

    @Override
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
        // Reads true between onStop and onResume; the recorder service is notified on both
        // transitions with no condition.
        isActivityStop = true;

        // recoder, measurement, guide service 일시정지 메시지 전송
        IntentHandler.startRecorderService(this, "ACTION_ACTIVITY_STOP");
    }

    @Override
    public boolean isActivityStop() {
        return isActivityStop;
    }

    @Override
    public void setActivityStop(boolean isActivityStop) {
        this.isActivityStop = isActivityStop;
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the closing transition plays the end animations.
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
    }

    /** For youTube api */
    /** 이미지 캐쉬 관리 객체 */
    private ImageFetcher mImageFetcher;

    /**
     * ImageFetcher 생성
     */
    public ImageFetcher ensureFetcher() {
        // Built once, with its image cache registered through the support fragment manager; later
        // calls reuse it.
        if (mImageFetcher == null) {
            mImageFetcher = new ImageFetcher(this, 512, 512);
            mImageFetcher.addImageCache(getSupportFragmentManager(), new ImageCache.ImageCacheParams(this, "cache"));
        }
        return mImageFetcher;
    }
}
