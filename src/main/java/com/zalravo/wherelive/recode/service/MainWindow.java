/*
 * Base class for the recording screen's window. It holds the preview, overlay, grid, popup and
 * status views, and forwards user actions such as the recording and snapshot toggles to the host
 * through MainWindowCallbackListener. The constructor only stores its collaborators and loads the
 * shutter sound. View fields such as rootView, mPreviewOverlay and mFloatingView are not assigned
 * in this class, so methods that use them must run only after they are set. Zoom gestures pass
 * from the preview overlay through ZoomChangeListener to the surface view, and onDestory closes
 * popups, releases the sound pool and hands the log list back.
 */
package com.zalravo.wherelive.recode.service;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.api.services.youtube.model.LiveChatMessage;
import com.zalravo.wherelive.R;
import com.zalravo.wherelive.camera.PreviewFrameLayout;
import com.zalravo.wherelive.camera.gallery.BaseImage;
import com.zalravo.wherelive.camera.ui.DialogWindow;
import com.zalravo.wherelive.camera.ui.GridLines;
import com.zalravo.wherelive.camera.ui.PreviewOverlay;
import com.zalravo.wherelive.common.YWMLog;
import com.zalravo.wherelive.notification.NotificationCenter;
import com.zalravo.wherelive.preference.AutoBoyPerferernce;
import com.zalravo.wherelive.recode.JSurfaceView;
import com.zalravo.wherelive.recode.RecordPreferences;
import com.zalravo.wherelive.vo.LiveLogVo;
import com.zalravo.wherelive.vo.Size;

import java.util.List;

public abstract class MainWindow implements PreviewFrameLayout.OnSizeChangedListener, WindowManagerImpl {
	private final YWMLog logger = new YWMLog(MainWindow.class);

	/**
	 * WINDOW_MODE_FULL is the foreground mode. isBackgroundMode treats any other value as background.
	 */
	protected int currentWindowMode = RecorderPreview.WINDOW_MODE_FULL;
	
	protected Context context;
	protected FrameLayout rootView;
	protected FrameLayout parentView;

	protected PreviewFrameLayout mPreviewFrameLayout;
	protected PreviewOverlay mPreviewOverlay;
	protected GridLines mGridLines;
	protected ImageView mFocusRectangle;
	protected ShareSnsPopupWindow mShareSnsPopupWindow;
	protected CameraOptionsView mCameraOptionsView;
	protected FloatingView mFloatingView;
	protected LiveLoadingIndicator mLiveLoadingIndicator;
	protected HelpView mHelpView;
	protected AdvView mAdvView;
	protected LiveLogView mLiveLogView;

	// UI
	protected TextView mTitleText, mTimerText, 
						recording_time, recording_type, memory_available_capacity;
	protected JSurfaceView mSurfaceView;
	protected BaseImage selectThumbObject;
	
	protected SoundPool soundPool;
	protected int shutterSound;
	
	protected RecorderPreview.PreviewActionListener previewActionListener;
	protected ContentResolver mContentResolver;
	
	protected MainWindowCallbackListener mainWindowCallbackListener;
	protected final int IMAGE_SAMPLE_SIZE = 8;
	
	protected float mZoomMax;
	
	protected final static int SNAPSHOT_START = 1, SNAPSHOT_DONE = 2, SNAPSHOT_FAIL = 3;
	protected boolean isInitWindow = false;
	
	private Handler handler = new Handler();
	
	private boolean isUseChat = false;
	
	/**
	 * Everything the window needs from its host. The log and loading views in this package also
	 * accept this type for streaming status, stored logs and the pro feature dialog.
	 */
	public interface MainWindowCallbackListener {
		public void changeScale();
		public void launchRecorderActivity();
		public String getWatchUrl();
		public void takePicture();
		public void startBackgroundRecording();
		public void setMainAnimationInitialized(boolean value);
		public boolean isMainAnimationInitialized();
		
		public DialogWindow getDialogWindow();
		public DialogWindow getEditDialogWindow();
		
		public void reloadDisplay();
		public NotificationCenter getNotificationCenter();
		
		public void showProFeatureDialog();
		public void hideFloatingView();
		
		public boolean isVideoRecording();
		public void switchCamera();
		public void stopVideoRecording();
		
		public void logoutComplete();
		public void destoryWindow();

		public boolean isWindowShown();
		
		public boolean isPaidBackgroundRecording();

		public void addLiveLog(String log);
		public List<LiveLogVo> getLiveLogs();
		public void setLiveLogs(List<LiveLogVo> liveLogs);
		
		public void checkLogin(boolean isShowProgress);
		
		public int getCurrentRecordingTime();

		public boolean isAppForegroundStatus();

		public void forceHideWindow();
		
		public void toggleRecording();
		public void toggleSnapshot();
		public Intent getLastBatteryLevel();
		public boolean isLiveStreaming();
		
		public boolean isLiveStreamingOnAir();
	}
	
	public MainWindow(Context context, FrameLayout parentView, MainWindowCallbackListener mainWindowCallbackListener, RecorderPreview.PreviewActionListener previewActionListener) {
		this.context = context;
		this.parentView = parentView;

		this.previewActionListener = previewActionListener;
		this.mainWindowCallbackListener = mainWindowCallbackListener;
		
		mContentResolver = context.getContentResolver();

		// One stream at most plays at a time. Loading is asynchronous, so a shootSound call before
		// the click has loaded may play nothing.
		soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);
		shutterSound = soundPool.load(context, R.raw.camera_click, 0);
	}
	
	public void removeSurfaceView() {
		// Index 0 is removed only after isInitlized confirms it holds a JSurfaceView.
		if (isInitlized()) {
			rootView.removeViewAt(0);
		}
	}

	/**
	 * True only when a surface view has been set and rootView's first child is a JSurfaceView.
	 * rootView must already be set once mSurfaceView is non-null.
	 */
	public boolean isInitlized() {
		if (mSurfaceView != null) {
			View view = rootView.getChildAt(0);
			if (view != null && view instanceof JSurfaceView) {
				return true;
			}
		}
		return false;
	}
	
	public abstract void initialize();
	
	public abstract void addSurfaceView(JSurfaceView surfaceView);
	
	public abstract void showControlBar();
	public abstract void hideTitleBar();
	public abstract void onTouchDown();
	public abstract void showTitleBar();
	public abstract void onRecordingStarted();
	public abstract void onRecordingStoped();
	public abstract void setRecordingTitleText(String message);
	public abstract void toggleOverlay();
	public abstract void showOverlay();
	public abstract void hideOverlay();
	
	public abstract View getContainer();
	
	public abstract void setWindowMode(int mode);
	public abstract int getWindowMode();
	
	public abstract void onItemChanged(boolean isFinishScrolling);
	
	public abstract void onTakePicture(int pictureCnt);
	
	public abstract boolean isAvailableFinishFromService();
	
	public abstract void addLiveChatMessage(List<LiveChatMessage> items);
	public abstract void addLiveLog(LiveLogVo vo);
	
	public abstract void onFullScreenChanged();
	
	public abstract void sendSNSMessage(String message, String watchUrl);
	
	public abstract void setRecordingTime(String text);
	
	public abstract void setDisplay();
	
	public abstract void onWindowShown();

	@Override
	public void onDestory() {
		dissmisPopupWindow();
		
		if (soundPool != null) {
			soundPool.release();			
		}
		
		if (mLiveLogView != null) {
			mLiveLogView.onDestory();
		}
	}

	public void initializeZoom(float maxZoomRatio) {
		mZoomMax = maxZoomRatio;
		
    	// The saved zoom value becomes the overlay's starting value.
    	float zoomValue = RecordPreferences.getZoomValue(context);

        // Now that the maximum zoom is known, update the UI to allow zoom.
        mPreviewOverlay.setupZoom(mZoomMax, zoomValue, new ZoomChangeListener());
    }
	
    private class ZoomChangeListener implements PreviewOverlay.OnZoomChangedListener {
        @Override
        public void onZoomValueChanged(float ratio) {
        	if (mSurfaceView != null) {
        		// The float ratio is truncated for the surface view: 2.9 becomes 2 and any value
        		// below 1 becomes 0.
        		mSurfaceView.setZoom((int)ratio);
        	}
        }

		@Override
		public void onZoomStart() {

		}

		@Override
		public void onZoomEnd() {

		}
    }
    
    @Override
	public void onSizeChanged(int width, int height) {
		// The preview area is reported from the origin, so both views get only the new size: 1080
		// x 1920 gives the rect from (0,0) to (1080,1920).
		mPreviewOverlay.onPreviewAreaChanged(new RectF(0, 0, width, height));
		mGridLines.onPreviewAreaChanged(new RectF(0, 0, width, height));
	}
    
    public void toggleRecording(View view) {
    	mainWindowCallbackListener.toggleRecording();
    }
    
    public void toggleSnapshot(View view) {
    	mainWindowCallbackListener.toggleSnapshot();
    }
    
    /**
	 * 카메라 셔터 소리를 출력한다.
	 */
	public void shootSound() {
		// Full left and right volume, priority 0, no loop, normal playback rate.
		soundPool.play(shutterSound, 1f, 1f, 0, 0, 1f);
	}
	
	public void initScreen() {
		// The floating view is initialised with true when background recording is not paid for,
		// and false when it is.
		mFloatingView.setInitialize(!mainWindowCallbackListener.isPaidBackgroundRecording());
		
		setGridLineView();
	}
	
	public boolean isAvailableLocationService() {
		boolean result = false;

		// Returns false if the GPS provider is off or the lookup throws; both caught exceptions
		// are swallowed.
		try {
			final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			result = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER );
		} catch (IllegalArgumentException e) {
		} catch (RuntimeException e) {
		}

		return result;
	}
	
	public boolean isFloatingMode() {
		return mFloatingView.getVisibility() == View.VISIBLE;
	}
	
	public FloatingView getFloatingView() {
		return mFloatingView;
	}
	
	public void setAdvVisibility(int visibility) {
		if (mAdvView != null) {
			mAdvView.setVisible(visibility);			
		}
	}
	
	public void showHelp(int mode) {
		mHelpView.show(mode);
	}
	
	public boolean isPortraitMode() {
		return RecordPreferences.isPortraitMode(context);
	}

	public boolean isBackgroundMode() {
		return currentWindowMode != RecorderPreview.WINDOW_MODE_FULL;
	}
	
	public Size getPreviewSize() {
		// Measured sizes are 0 until the overlay's first measure pass.
		int width = mPreviewOverlay.getMeasuredWidth();
		int height = mPreviewOverlay.getMeasuredHeight();

		return new Size(width, height);
	}

	public void setFloatingViewVisibility(int visibility) {
		if (mFloatingView != null) {
			mFloatingView.setVisibility(visibility);
		}
	}

	public void setMemoryStatus(String message, boolean isLive) {
		memory_available_capacity.setText(message);
		
		// The tag Integer 1 marks the text as live status, and null clears the mark, so code
		// reading the tag can tell the two apart.
		memory_available_capacity.setTag(isLive ? Integer.valueOf(1) : null);
	}
	
	/**
	 * Synchronized on the window, so two callers cannot interleave showing the indicator and
	 * setting its text. A null message hides the indicator; any other value shows it and sets the
	 * text.
	 */
	public synchronized void setLiveLoadingMessage(String msg) {
		if (msg == null) {
			mLiveLoadingIndicator.setVisible(View.GONE);
		} else {
			mLiveLoadingIndicator.setVisible(View.VISIBLE);
			mLiveLoadingIndicator.setMessage(msg);
		}
	}
	
	public FrameLayout getRootView() {
		return rootView;
	}

	public void setGridLineView() {
		// The grid stays hidden unless the preference is stored as true.
		boolean isShown = AutoBoyPerferernce.getBoolean(context, "PREF_IS_SHOW_GRIDLINE", false);
		if (isShown) {
			mGridLines.setVisibility(View.VISIBLE);
		} else {
			mGridLines.setVisibility(View.GONE);
		}
	}

	public void dissmisPopupWindow() {
		// Each popup is skipped when it was never created.
		if (mCameraOptionsView != null) {
			mCameraOptionsView.onDestory();
		}
		
		if (mShareSnsPopupWindow != null) {
			mShareSnsPopupWindow.dismiss();
		}
	}
	
	public boolean isUseChat() {
		return isUseChat;
	}
	
}
