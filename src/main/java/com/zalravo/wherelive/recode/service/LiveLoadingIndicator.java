/*
 * Shows a loading spinner and message over the recording screen, and hides itself once live
 * streaming stops. setVisible schedules a check on a Handler five seconds out whenever the view
 * becomes visible. The check asks the main window listener whether streaming is still running,
 * then either reposts itself or hides the view. setWindowMode picks the large or small spinner and
 * text size, and onDestory cancels any pending check.
 */
package com.zalravo.wherelive.recode.service;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalravo.wherelive.R;
import com.zalravo.wherelive.common.YWMLog;
import com.zalravo.wherelive.recode.service.MainWindow.MainWindowCallbackListener;

public class LiveLoadingIndicator extends RelativeLayout implements View.OnClickListener {
	private final YWMLog logger = new YWMLog(LiveLoadingIndicator.class);
	private MainWindowCallbackListener mainWindowCallbackListener;
	
	ProgressBar progress_bar, progress_bar_small;
	TextView text_loading;
	
	private View layout_clickable;
	
	/**
	 * Bound to the looper of the thread that builds the view, so the visibility check runs on that
	 * thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Delay in milliseconds between streaming checks, so a stopped stream can leave the indicator
	 * up for up to five seconds.
	 */
	private final int CHECK_INTERVAL = 5000;
	
	public LiveLoadingIndicator(Context context) {
		this(context, null);
	}
	
	/**
	 * Runs only while the view is still visible. It calls the listener with no null check, so
	 * setMainWindowCallbackListener has to be called before setVisible(VISIBLE).
	 */
	private Runnable visibilityCheckRunnable = new Runnable() {
		@Override
		public void run() {
			// Visible 속성인 경우 갱신
			if (getVisibility() == View.VISIBLE) {
				if (mainWindowCallbackListener.isLiveStreaming()) {
					mHandler.postDelayed(visibilityCheckRunnable, CHECK_INTERVAL);
				} else {
					// Going through setVisible rather than setVisibility also clears any queued
					// check.
					setVisible(View.GONE);
				}
			}
		}
	};

	public LiveLoadingIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater.from(context).inflate(R.layout.recording_live_loading, this, true);
		layout_clickable = findViewById(R.id.layout_clickable);
		progress_bar = (ProgressBar) findViewById(R.id.progress_bar);
		progress_bar_small = (ProgressBar) findViewById(R.id.progress_bar_small);
		text_loading = (TextView) findViewById(R.id.text_loading);
		
		layout_clickable.setOnClickListener(this);
	}
	
	public void setVisible(int value) {
		// Removing the pending check first keeps at most one check queued, even when VISIBLE is
		// set repeatedly; any other value only cancels the polling.
		mHandler.removeCallbacks(visibilityCheckRunnable);
		if (value == View.VISIBLE) {
			mHandler.postDelayed(visibilityCheckRunnable, CHECK_INTERVAL);
		}
		setVisibility(value);
	}
	
	public void setMessage(String msg) {
		text_loading.setText(msg);
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * The full mode shows the large bar and large text, the floating mode the small bar and small
	 * text with no clickable area, and any other mode hides everything.
	 */
	public void setWindowMode(int windowMode) {
		if (windowMode == RecorderPreview.WINDOW_MODE_FULL) {
			layout_clickable.setVisibility(View.VISIBLE);
			text_loading.setVisibility(View.VISIBLE);
			progress_bar_small.setVisibility(View.GONE);
			progress_bar.setVisibility(View.VISIBLE);
			text_loading.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.live_loading_text_size_large));
		} else if (windowMode == RecorderPreview.WINDOW_MODE_FLOATING) {
			text_loading.setVisibility(View.VISIBLE);
			progress_bar_small.setVisibility(View.VISIBLE);
			progress_bar.setVisibility(View.GONE);
			text_loading.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.live_loading_text_size_small));
			
			layout_clickable.setVisibility(View.GONE);
		} else {
			progress_bar_small.setVisibility(View.GONE);
			progress_bar.setVisibility(View.GONE);
			text_loading.setVisibility(View.GONE);
			layout_clickable.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Call when the view is discarded so a queued check no longer fires against it.
	 */
	public void onDestory() {
		mHandler.removeCallbacks(visibilityCheckRunnable);
	}

	public MainWindowCallbackListener getMainWindowCallbackListener() {
		return mainWindowCallbackListener;
	}

	public void setMainWindowCallbackListener(
			MainWindowCallbackListener mainWindowCallbackListener) {
		this.mainWindowCallbackListener = mainWindowCallbackListener;
	}
}
