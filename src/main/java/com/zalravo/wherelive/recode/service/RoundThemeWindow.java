/*
 * Builds and drives the camera recording screen. The constructor first calls initialize, which
 * sets up swipe detection and the dimming colour. It then calls setDisplay, which inflates the
 * portrait or landscape layout into the parent and connects every child view to its callbacks.
 * Touches on the preview overlay go through MyTouchListener and the gesture detector, which either
 * record a swipe or treat the touch as a tap and call onTouchDown. Opening the drawer or the help
 * view dims and disables the record, share and login buttons, and closing it restores them.
 * Focus-indicator timing and the delayed drawer close are sequenced through one Handler.
 * isAvailableFinishFromService closes one open layer per call and reports true only when none
 * remains.
 */
package com.zalravo.wherelive.recode.service;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.api.services.youtube.model.LiveChatMessage;
import com.zalravo.wherelive.GlobalApplication;
import com.zalravo.wherelive.R;
import com.zalravo.wherelive.camera.PreviewFrameLayout;
import com.zalravo.wherelive.camera.ui.GridLines;
import com.zalravo.wherelive.camera.ui.PreviewOverlay;
import com.zalravo.wherelive.common.AndroidUtil;
import com.zalravo.wherelive.common.YWMLog;
import com.zalravo.wherelive.preference.AutoBoyPerferernce;
import com.zalravo.wherelive.recode.JSurfaceView;
import com.zalravo.wherelive.recode.RecordPreferences;
import com.zalravo.wherelive.util.DateUtil;
import com.zalravo.wherelive.vo.LiveLogVo;

import java.util.List;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.OverlayDrawer;
import net.simonvt.menudrawer.Position;

/**
 * Acts as the click listener for its own buttons, as the ServiceUICallbackListener given to the
 * navigation list and the camera options view, and as the live log view's callback for visibility
 * changes.
 */
public class RoundThemeWindow extends MainWindow implements View.OnClickListener, ServiceUICallbackListener, LiveLogView.LiveLogViewCallbackListener {

    /**
     * Values for mSwipeState. IDLE means no swipe has been recognised since the last down event.
     * The other four record the direction of the first swipe in the current gesture.
     */
    private static final int IDLE = 0;
    private static final int SWIPE_UP = 1;
    private static final int SWIPE_DOWN = 2;
    private static final int SWIPE_LEFT = 3;
    private static final int SWIPE_RIGHT = 4;
    private static final int SWIPE_TIME_OUT_MS = 500;

    private final YWMLog logger = new YWMLog(RoundThemeWindow.class);
    private FrameLayout titleBar;
    private FrameLayout controlBar;
    private LinearLayout layout_btn_record_wrapper;
    private LinearLayout layout_btn_record;
    private LinearLayout layout_time;
    private LinearLayout layout_btn_photo_wrapper;

    private LinearLayout layout_time_wrapper;

    private ImageView btn_record;
    private ImageView btn_share;
    private LinearLayout rec_layout_status;
    private LinearLayout rec_layout_title;

    private View navi_menu_overlay;

    private OverlayDrawer mContainer;
    /**
     * Passed as the velocity argument to openMenu and closeMenu by showMenuDrawer and
     * hideMenuDrawer.
     */
    private int velocity = 100;                                    // drawer

    /**
     * Gates the first-run drawer hint animation in addSurfaceView and the delayed close scheduled
     * in startLoadingScreen.
     */
    private boolean isUseMenuHint = true;
    /**
     * When true, addSurfaceView skips the intro animations and marks the menu animation as already
     * done.
     */
    private boolean isScreenOrientationChangeMode;

    private NaviListView mNaviListView;

    private LiveChatMessageView mLiveChatMessageView;
    private LiveLoginView mLiveLoginView;
    private Animation animationFadeOut = null;
    private Animation animationFadeIn = null;

    private GestureDetector mGestureDetector;
    private int mSlop;
    /**
     * onScroll ignores movement while this is false or while mSwipeState is not IDLE.
     */
    private boolean mSwipeEnabled = true;
    private int mSwipeState = IDLE;

    /**
     * Read from resources in initialize. highlightView applies it as an SRC_ATOP filter to dim
     * icons while the drawer or help view is shown.
     */
    private int DISABLED_COLOR;

    /**
     * The order matters. The touch listener installed in setDisplay uses mGestureDetector without
     * a null check, so initialize must run before any touch can reach the preview overlay.
     */
    public RoundThemeWindow(Context context, FrameLayout parentView, MainWindow.MainWindowCallbackListener mainWindowCallbackListener, RecorderPreview.PreviewActionListener previewActionListener) {
        super(context, parentView, mainWindowCallbackListener, previewActionListener);
        initialize();
        setDisplay();
        initScreen();
    }

    @Override
    public void initialize() {
        // Touch slop in pixels. onScroll needs the finger to move farther than this from the down
        // point before it will test for a swipe.
        mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mGestureDetector = new GestureDetector(context, new MyGestureListener());

        DISABLED_COLOR = context.getResources().getColor(R.color.icon_disabled_color);
    }

    @Override
    public void setDisplay() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, inflate returns parentView itself. rootView is therefore the
        // parent holding the inflated layout, and every later findViewById searches it. The
        // orientation is fixed when the window is constructed.
        if (isPortraitMode()) {
            rootView = (FrameLayout) inflater.inflate(R.layout.recording_background_port, parentView, true);
        } else {
            rootView = (FrameLayout) inflater.inflate(R.layout.recording_background_land, parentView, true);
        }
        // Chat visibility is decided once, at inflate time. Later changes to isUseChat have no
        // effect on this window.
        rootView.findViewById(R.id.layout_live_chat_view_wrapper).setVisibility(isUseChat() ? View.VISIBLE : View.GONE);
        mLiveChatMessageView = (LiveChatMessageView) rootView.findViewById(R.id.layout_live_chat_view);

        mLiveLogView = (LiveLogView) rootView.findViewById(R.id.layout_live_view);
        mLiveLogView.setLiveLogViewCallbackListener(this);
        mLiveLogView.setMainWindowCallbackListener(mainWindowCallbackListener);

        mLiveLoginView = (LiveLoginView) rootView.findViewById(R.id.live_login_view);

        mLiveLoginView.setMainWindowCallbackListener(mainWindowCallbackListener);

        mContainer = (OverlayDrawer) rootView.findViewById(R.id.drawer);
        initMenuDrawer();

        // mdContent and mdMenu are the drawer's content and menu children. The preview lives in
        // the content, and the navigation list lives in the menu.
        mPreviewFrameLayout = (PreviewFrameLayout) rootView.findViewById(R.id.mdContent);
        mPreviewOverlay = (PreviewOverlay) rootView.findViewById(R.id.preview_overlay);
        // Every touch on the preview overlay passes through MyTouchListener, which feeds the
        // gesture detector for swipe and tap handling.
        mPreviewOverlay.setOnTouchListener(new MyTouchListener());
        mNaviListView = (NaviListView) rootView.findViewById(R.id.mdMenu);
        mNaviListView.setServiceUICallbackListener(this);
        mNaviListView.setMenuDrawer(mContainer);

        mPreviewFrameLayout.addOnSizeChangedListener(this);

        mHelpView = (HelpView) rootView.findViewById(R.id.layout_help);
        mHelpView.setHelpVisibilityChangedListener(helpVisibilityChangedListener);

        controlBar = (FrameLayout) rootView.findViewById(R.id.control_bar);
        mCameraOptionsView = (CameraOptionsView) rootView.findViewById(R.id.layout_camera_options);
        mCameraOptionsView.setServiceUICallbackListener(this);
        mCameraOptionsView.setPreviewActionListener(previewActionListener);
        mCameraOptionsView.setCameraOptionChangedListener(cameraOptionChangedListener);
        mCameraOptionsView.setMainWindowCallbackListener(mainWindowCallbackListener);
        mGridLines = (GridLines) rootView.findViewById(R.id.grid_lines);

        titleBar = (FrameLayout) rootView.findViewById(R.id.recording_time_rect);
        recording_type = (TextView) rootView.findViewById(R.id.recording_type);
        rec_layout_title = (LinearLayout) rootView.findViewById(R.id.rec_layout_title);
        recording_time = (TextView) rootView.findViewById(R.id.recording_time);
        layout_time = (LinearLayout) rootView.findViewById(R.id.layout_time);
        btn_record = (ImageView) rootView.findViewById(R.id.btn_record);
        btn_share = (ImageView) rootView.findViewById(R.id.btn_share);
        layout_btn_record = (LinearLayout) rootView.findViewById(R.id.layout_btn_record);
        layout_btn_record_wrapper = (LinearLayout) rootView.findViewById(R.id.layout_btn_record_wrapper);
        layout_btn_photo_wrapper = (LinearLayout) rootView.findViewById(R.id.layout_btn_photo_wrapper);

        rec_layout_status = (LinearLayout) rootView.findViewById(R.id.rec_layout_status);
        layout_time_wrapper = (LinearLayout) rootView.findViewById(R.id.layout_time_wrapper);
        // All of these listeners route into onClick, which switches on the view id. applyHighlight
        // and disApplyHighlight detach and reattach three of them.
        rec_layout_status.setOnClickListener(this);

        memory_available_capacity = (TextView) rootView.findViewById(R.id.memory_available_capacity);

        mTitleText = (TextView) rootView.findViewById(R.id.title);
        mTitleText.setOnClickListener(this);
        titleBar.setOnClickListener(this);

        layout_btn_record_wrapper.setOnClickListener(this);
        layout_btn_photo_wrapper.setOnClickListener(this);
        mLiveLoginView.setOnClickListener(this);

        mFocusRectangle = (ImageView) rootView.findViewById(R.id.focus_indicator);

        navi_menu_overlay = rootView.findViewById(R.id.navi_menu_overlay);
        mNaviListView.setMenuOverlay(navi_menu_overlay);

        mFloatingView = (FloatingView) rootView.findViewById(R.id.layout_floating_view);
        mFloatingView.setMainWindowCallbackListener(mainWindowCallbackListener);

        // The ad view is looked up only when the app is not the pro version. Otherwise mAdvView
        // stays null, which is why setWindowMode checks it for null.
        if (!((GlobalApplication) context).isProVersion()) {
            mAdvView = (AdvView) rootView.findViewById(R.id.layout_adview);
        }

        int controlbarIconSize = context.getResources().getDimensionPixelSize(R.dimen.controlbar_icon_size);

        mLiveLoadingIndicator = (LiveLoadingIndicator) rootView.findViewById(R.id.layout_live_loading_view);
        mLiveLoadingIndicator.setMainWindowCallbackListener(mainWindowCallbackListener);

        // A single share popup is kept per window. The share button's click and sendSNSMessage
        // both use it.
        mShareSnsPopupWindow = new ShareSnsPopupWindow(context, mainWindowCallbackListener, previewActionListener);
        setIconisDrawable();
    }

    private void setIconisDrawable() {
        btn_share.setImageResource(R.drawable.ic_share_variant_white_48dp);
    }

    /**
     * Swaps the record button between a stop icon while recording and a camcorder icon when idle.
     */
    private void setRecordButton(boolean isOn) {
        if (isOn) {
            btn_record.setImageResource(R.drawable.ic_stop_red);
        } else {
            btn_record.setImageResource(R.drawable.ic_camcorder_white_48dp);
        }
    }

    @Override
    public void addSurfaceView(JSurfaceView mSurfaceView) {
        this.mSurfaceView = mSurfaceView;
        initSurfaceView();
        if (!isScreenOrientationChangeMode && !mainWindowCallbackListener.isPaidBackgroundRecording() && isUseMenuHint && !mainWindowCallbackListener.isMainAnimationInitialized()) {
            startPreviewScreen();
            startLoadingScreen();
            mainWindowCallbackListener.setMainAnimationInitialized(true);
        } else {
            isMenuAnimationDone = true;
        }
    }

    private void initSurfaceView() {
        // Index 0 places the camera surface beneath every other child of rootView, so the bars,
        // drawer and overlays draw on top of the preview.
        rootView.addView(mSurfaceView, 0);
        mCameraOptionsView.setSurfaceView(mSurfaceView);
        showOverlay();
        setRecordingTitleText(AndroidUtil.getString(context, R.string.stay_msg));
    }

    @Override
    public void setRecordingTime(String recordingTime) {
        if (!TextUtils.isEmpty(recordingTime)) {
            if (isFloatingMode()) {
                mFloatingView.setRecordingTime(recordingTime);
            } else if (!isBackgroundMode()) {
                if (mContainer.getDrawerState() == MenuDrawer.STATE_CLOSED && mainWindowCallbackListener.isVideoRecording() && titleBar.getVisibility() == View.GONE) {
                    showTitleBar();
                }
                recording_time.setText(recordingTime);
            }
        }
    }

    @Override
    public void onDestory() {
        super.onDestory();

        // Pending focus show and hide messages are dropped so the handler does not touch
        // mFocusRectangle after the window is destroyed.
        if (handler.hasMessages(ADD_FOUCS_PROCESS)) {
            handler.removeMessages(ADD_FOUCS_PROCESS);
        }
        if (handler.hasMessages(HIDE_FOUCS_PROCESS)) {
            handler.removeMessages(HIDE_FOUCS_PROCESS);
        }

        mNaviListView.onDestory();
    }

    @Override
    public void onWindowShown() {
        // If the intro animation has already run or was skipped, the drawer is closed at once
        // without animation each time the window is shown.
        showOverlay();
        if (isMenuAnimationDone) {
            hideMenuDrawer(false);
        }
    }

    /**
     * Acts only when the motion background preference is on and video is recording. A left swipe
     * starts background recording, and every other direction is ignored.
     */
    private void onSwipeDetected(final MotionEvent ev, int direction) {
        if (RecordPreferences.isUseMotionBackgroundMode(context)) {
            if (mainWindowCallbackListener.isVideoRecording()) {
                switch (direction) {
                    case SWIPE_LEFT:
                        mainWindowCallbackListener.startBackgroundRecording();
                        break;
                }
            }
        }
    }

    /**
     * Turns scroll events into at most one swipe per gesture. SWIPE_THRESHOLD is the minimum
     * distance in pixels from the first event. SWIPE_VELOCITY_THRESHOLD is compared with the
     * per-event scroll delta, not with a real velocity.
     */
    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        private static final int SWIPE_THRESHOLD = 100;
        private static final int SWIPE_VELOCITY_THRESHOLD = 2;

        private MotionEvent mDown;

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            boolean result = false;
            // 기본적으로 swipe는 500ms 안에 동작
            if ((e2.getEventTime() - e2.getDownTime()) > 500) {
                return result;
            }
            if (mSwipeState != IDLE || !mSwipeEnabled) {
                return result;
            }

            // The slop test measures from the copy saved in onDown. The direction test below
            // measures from e1.
            int dx = (int) (e2.getX() - mDown.getX());
            int dy = (int) (e2.getY() - mDown.getY());
            if (e2.getActionMasked() == MotionEvent.ACTION_MOVE && (Math.abs(dx) > mSlop || Math.abs(dy) > mSlop)) {
                try {
                    float diffY = e2.getY() - e1.getY();
                    float diffX = e2.getX() - e1.getX();
                    // The axis with the larger displacement decides the direction, so a diagonal
                    // move counts only along its dominant axis.
                    if (Math.abs(diffX) > Math.abs(diffY)) {
                        if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(distanceX) > SWIPE_VELOCITY_THRESHOLD) {
                            if (diffX > 0) {
                                setSwipeState(e1, SWIPE_RIGHT);
                                result = true;
                            } else {
                                setSwipeState(e1, SWIPE_LEFT);
                                result = true;
                            }
                        }
                    } else if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(distanceY) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffY > 0) {
                            setSwipeState(e1, SWIPE_DOWN);
                            result = true;
                        } else {
                            setSwipeState(e1, SWIPE_UP);
                            result = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            return result;
        }

        /**
         * Setting any non-IDLE state blocks further swipes and suppresses the tap for the rest of
         * the gesture. The direction reaches onSwipeDetected only while recording.
         */
        private void setSwipeState(MotionEvent e1, int direction) {

            mSwipeState = direction;
            if (mainWindowCallbackListener.isVideoRecording()) {
                onSwipeDetected(e1, direction);
            }
        }

        @Override
        public boolean onDown(MotionEvent ev) {
            // The event is copied with obtain because the detector may recycle the original after
            // this call returns; the previous copy is recycled first.
            if (mDown != null) {
                mDown.recycle();
            }
            mDown = MotionEvent.obtain(ev);
            // Each new gesture starts with no swipe recorded. Returning false leaves the down
            // event unconsumed.
            mSwipeState = IDLE;
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (mSwipeState == IDLE) {
                onTouchDown();
            }
            return super.onSingleTapUp(e);
        }
    }

    /**
     * Once a second finger goes down, for example to pinch, the gesture detector receives no more
     * events until the next first-finger down. A pinch therefore never registers as a swipe or a
     * tap. The listener returns true only when the detector consumed the event.
     */
    private class MyTouchListener implements View.OnTouchListener {
        private boolean mScaleStarted = false;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
                mScaleStarted = true;
            } else if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                mScaleStarted = false;
            }

            if (!mScaleStarted && mGestureDetector.onTouchEvent(event)) {
                return true;
            }
            return false;
        }
    }

    /**
     * Message codes for the handler below. The first two show and hide the focus indicator, and
     * START_MENU_ANIMATION closes the drawer after the intro.
     */
    private final static int ADD_FOUCS_PROCESS = 1;
    private final static int HIDE_FOUCS_PROCESS = 2;
    private final static int START_MENU_ANIMATION = 17;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs this window, so
     * every message runs on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ADD_FOUCS_PROCESS:
                    // Cancelling the pending hide lets a new picture extend the display. Pictures
                    // at 0 ms and 600 ms hide the indicator at 1600 ms rather than 1000 ms.
                    handler.removeMessages(HIDE_FOUCS_PROCESS);

                    int focusResult = msg.arg1;

                    int time = 1000;
                    mFocusRectangle.setVisibility(View.VISIBLE);
                    handler.sendEmptyMessageDelayed(HIDE_FOUCS_PROCESS, time);
                    break;
                case HIDE_FOUCS_PROCESS:
                    mFocusRectangle.setVisibility(View.GONE);
                    break;
                case START_MENU_ANIMATION:
                    // Closes the drawer with animation, using a velocity of 10 instead of the
                    // velocity field.
                    mContainer.closeMenu(true, 10);
                    break;
            }
        }
    };

    /**
     * Keeps the drawer and the ad out of the way while a camera option popup is open.
     */
    private CameraOptionsView.CameraOptionChangedListener cameraOptionChangedListener = new CameraOptionsView.CameraOptionChangedListener() {
        @Override
        public void onShowPopup() {
            // Any open drawer is shut instantly so it cannot overlap the popup.
            hideMenuDrawer(false);
            // TOUCH_MODE_NONE stops the drawer from being dragged while a camera option popup is
            // open. onHidePopup restores TOUCH_MODE_FULLSCREEN, the mode set in initMenuDrawer.
            mContainer.setTouchMode(MenuDrawer.TOUCH_MODE_NONE);
            // The ad is hidden while the popup is open. onHidePopup shows it again.
            setAdvVisibility(View.GONE);
        }

        @Override
        public void onHidePopup() {
            mContainer.setTouchMode(MenuDrawer.TOUCH_MODE_FULLSCREEN);
            setAdvVisibility(View.VISIBLE);
        }

        @Override
        public void showHelpView(int type) {
            showHelp(type);
        }

        @Override
        public void onChangeSettingGridLine() {
            setGridLineView();
        }
    };

    @Override
    public void onRecordingStarted() {
        if (getWindowMode() == RecorderPreview.WINDOW_MODE_FLOATING) {
            mFloatingView.onRecordingStarted();
        }
        setRecordButton(true);
        String message = AndroidUtil.getString(context, R.string.message_recording_started);
        addLiveLog(new LiveLogVo(message, System.currentTimeMillis()));
        setRecordingTitleText(message);
    }

    @Override
    public void onRecordingStoped() {
        if (getWindowMode() == RecorderPreview.WINDOW_MODE_FLOATING) {
            mFloatingView.onRecordingStoped();
        }
        setRecordButton(false);
        showOverlay();
        String message = AndroidUtil.getString(context, R.string.message_recording_stopped);

        addLiveLog(new LiveLogVo(message, System.currentTimeMillis()));
        setRecordingTitleText(message);
    }




    /**
     * While a help view is shown, the buttons get the same dimmed, disabled state as when the
     * drawer is open. The centre help type also switches the zoom icon.
     */
    private HelpView.HelpVisibilityChangedListener helpVisibilityChangedListener = new HelpView.HelpVisibilityChangedListener() {
        @Override
        public void onShown(int type) {
            if (type == HelpView.HELP_TYPE_CENTER) {
                mCameraOptionsView.setZoomButtonIcon(R.drawable.icon_zoom_in_on);
            }

            applyHighlight();
        }

        @Override
        public void onHidden(int type) {
            if (type == HelpView.HELP_TYPE_CENTER) {
                mCameraOptionsView.setZoomButtonIcon(R.drawable.icon_zoom_in);
            }

            disApplyHighlight();
        }
    };

    @Override
    public void onTakePicture(int pictureCnt) {
        Message msg = new Message();
        msg.what = ADD_FOUCS_PROCESS;
        msg.arg1 = pictureCnt;
        handler.sendMessage(msg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title:
                if (mLiveLogView.getItemCount() > 0) {
                    mLiveLogView.setVisible(View.VISIBLE);
                }
                break;
            case R.id.recording_time_rect:
                if (mLiveLogView.getVisibility() == View.VISIBLE) {
                    mLiveLogView.setVisible(View.GONE);
                } else {
                    if (mLiveLogView.getItemCount() > 0) {
                        mLiveLogView.setVisible(View.VISIBLE);
                    }
                }
                break;
            case R.id.layout_btn_photo_wrapper:
                mShareSnsPopupWindow.showContextMenu(rootView, layout_btn_photo_wrapper, mainWindowCallbackListener.getWatchUrl());
                break;
            case R.id.layout_btn_record_wrapper:
                toggleRecording(v);
                break;
            case R.id.live_login_view:
                mCameraOptionsView.showYoutubeMenuWindow(mLiveLoginView);
                break;
            default:
                break;
        }
    }

    /**
     * The drawer opens from the left, can be dragged from anywhere on screen, has no drop shadow,
     * and animates for at most 1000 ms.
     */
    private void initMenuDrawer() {
        mContainer.setPosition(Position.LEFT);
        mContainer.setTouchMode(MenuDrawer.TOUCH_MODE_FULLSCREEN);
        mContainer.setHardwareLayerEnabled(true);
        mContainer.setDropShadowEnabled(false);
        mContainer.setDrawOverlay(true);
        mContainer.setMaxAnimationDuration(1000);
        mContainer.setOnDrawerStateChangeListener(new MenuDrawer.OnDrawerStateChangeListener() {
            @Override
            public void onDrawerStateChange(int oldState, int newState) {
                // When the drawer opens, the persisted open count is bumped and the buttons are
                // dimmed. When it closes, they are restored. For state value 1, any pending
                // delayed close from the intro is dropped.
                if (newState == MenuDrawer.STATE_OPEN) {
                    // 메뉴가 열리면 open count를 증가시킨다.
                    addCountMenuOpenFromUser();
                    applyHighlight();
                } else if (newState == MenuDrawer.STATE_CLOSED) {
                    disApplyHighlight();
                } else if (newState == 1) {
                    if (handler.hasMessages(START_MENU_ANIMATION)) {
                        handler.removeMessages(START_MENU_ANIMATION);
                    }
                }
                // The camera options view is told about every state change, whichever branch ran
                // above.
                mCameraOptionsView.onDrawerStateChange(newState);
            }

            @Override
            public void onDrawerSlide(float openRatio, int offsetPixels) {

            }
        });
    }

    /**
     * Dims the record and share icons and removes the click listeners from their wrappers and the
     * login view, so taps on them do nothing until disApplyHighlight reattaches this.
     */
    private void applyHighlight() {
        highlightView(btn_record, false);
        highlightView(btn_share, false);

        disableClickToView(layout_btn_record_wrapper);
        disableClickToView(layout_btn_photo_wrapper);
        disableClickToView(mLiveLoginView);

        hideTitleBar();
        setAdvVisibility(View.GONE);
    }

    private void disApplyHighlight() {
        // The menu overlay background is reset to transparent before the buttons are restored.
        navi_menu_overlay.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        highlightView(btn_record, true);
        highlightView(btn_share, true);

        enableClickToView(layout_btn_record_wrapper);
        enableClickToView(layout_btn_photo_wrapper);
        enableClickToView(mLiveLoginView);

        showTitleBar();
        // The ad is shown again only when no camera option popup is open, matching the hiding done
        // in onShowPopup.
        if (!mCameraOptionsView.isOpen()) {
            setAdvVisibility(View.VISIBLE);
        }
    }

    private void disableClickToView(View view) {
        view.setOnClickListener(null);
    }

    private void enableClickToView(View view) {
        view.setOnClickListener(this);
    }

    /**
     * SRC_ATOP tints only the icon's opaque pixels with DISABLED_COLOR, and clearing the filter
     * restores the original look.
     */
    private void highlightView(ImageView view, boolean isOn) {
        if (isOn) {
            view.clearColorFilter();
        } else {
            view.setColorFilter(DISABLED_COLOR, PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    public boolean isAvailableFinishFromService() {
        boolean result = false;

        if (!mainWindowCallbackListener.isLiveStreaming() && mLiveLoadingIndicator.getVisibility() == View.VISIBLE) {
            mLiveLoadingIndicator.setVisible(View.GONE);
        } else if (mLiveLogView.getVisibility() == View.VISIBLE) {
            mLiveLogView.setVisible(View.GONE);
        } else if (mHelpView.hide() || mCameraOptionsView.closePopup()) {

        } else {
            // Open and opening both count as open here, so a drawer that is still opening is closed
            // instead of letting the window finish.
            if (mContainer.getDrawerState() == MenuDrawer.STATE_OPEN || mContainer.getDrawerState() == MenuDrawer.STATE_OPENING) {
                hideMenuDrawer(true);
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * Both drawer helpers pass the velocity field, unlike the delayed close in the handler.
     */
    private void hideMenuDrawer(boolean isAnimation) {
        mContainer.closeMenu(isAnimation, velocity);
    }

    private void showMenuDrawer(boolean isAnimation) {
        mContainer.openMenu(isAnimation, velocity);
    }

    /**
     * Becomes true once the intro sequence has finished or been skipped. onWindowShown closes the
     * drawer immediately only after that.
     */
    private boolean isMenuAnimationDone = false;

    /**
     * The drawer is opened instantly when the fade-out starts. One second after the fade ends,
     * START_MENU_ANIMATION closes it with animation. The flag prevents a second scheduling, and a
     * drawer state change to 1 cancels the pending close.
     */
    private void startLoadingScreen() {
        animationFadeOut = AnimationUtils.loadAnimation(context, R.anim.fade_out_long);
        animationFadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mContainer.setVisibility(View.VISIBLE);
                showMenuDrawer(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!mainWindowCallbackListener.isPaidBackgroundRecording() && isUseMenuHint) {
                    if (!isMenuAnimationDone) {
                        handler.sendEmptyMessageDelayed(START_MENU_ANIMATION, 1000);
                        isMenuAnimationDone = true;
                    }
                } else {
                    isMenuAnimationDone = true;
                }
            }
        });
        mContainer.startAnimation(animationFadeOut);
    }

    /**
     * The help view is visible only for the duration of its fade-in, then goes back to GONE.
     */
    private void startPreviewScreen() {
        animationFadeIn = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        animationFadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mHelpView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mHelpView.setVisibility(View.GONE);
            }
        });
        mHelpView.startAnimation(animationFadeIn);
    }

    private void addCountMenuOpenFromUser() {
        // A read-increment-write on a persisted counter. It starts from 0 when the key is missing,
        // so the first open stores 1.
        int count = AutoBoyPerferernce.getInt(context, "PREF_MENU_DRAWER_OPEN_COUNT", 0);
        AutoBoyPerferernce.putInt(context, "PREF_MENU_DRAWER_OPEN_COUNT", ++count);
    }

    /**
     * Runs once per window, guarded by isInitWindow. After the first layout pass, the time bar is
     * measured at its natural size with UNSPECIFIED specs and the log and chat panels are pushed
     * below it. In landscape, the control bar is also lifted above the memory text. The listener
     * then removes itself.
     */
    private void initThumbnailReview() {
        if (!isInitWindow) {
            isInitWindow = true;

            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                    int timebarMargin = context.getResources().getDimensionPixelSize(R.dimen.timebar_margin);

                    if (!isPortraitMode()) {
                        LinearLayout control_bar_wrapper = (LinearLayout) rootView.findViewById(R.id.control_bar_wrapper);
                        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) control_bar_wrapper.getLayoutParams();
                        memory_available_capacity.measure(measureSpec, measureSpec);
                        int memory_capacity_height = memory_available_capacity.getMeasuredHeight();

                        // Example: with memory text 40 px tall and a time bar margin of 8 px, the
                        // control bar wrapper gets a bottom margin of 48 px.
                        flp.bottomMargin = memory_capacity_height + timebarMargin;
                    }

                    layout_time_wrapper.measure(measureSpec, measureSpec);
                    int layout_time_width = layout_time_wrapper.getMeasuredWidth();
                    int layout_time_height = layout_time_wrapper.getMeasuredHeight();

                    LinearLayout layout_live_view_wrapper = (LinearLayout) rootView.findViewById(R.id.layout_live_view_wrapper);
                    FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) layout_live_view_wrapper.getLayoutParams();
                    // The log and chat panels start just below the time bar. A 56 px tall bar with
                    // an 8 px margin gives each a top margin of 64 px.
                    flp.topMargin = layout_time_height + timebarMargin;

                    LinearLayout layout_live_chat_view_wrapper = (LinearLayout) rootView.findViewById(R.id.layout_live_chat_view_wrapper);
                    FrameLayout.LayoutParams flp2 = (FrameLayout.LayoutParams) layout_live_chat_view_wrapper.getLayoutParams();
                    flp2.topMargin = layout_time_height + timebarMargin;

                    AndroidUtil.removeOnGlobalLayoutListener(rootView, this);
                }
            });
        }

    }

    @Override
    public void setWindowMode(int windowMode) {
        currentWindowMode = windowMode;
        logger.e("currentWindowMode-->" + currentWindowMode);
        // mAdvView is null in the pro version, where no ad view was looked up.
        if (mAdvView != null) {
            mAdvView.setWindowMode(windowMode);
        }

        // The full mode shows the drawer and runs the one-time layout pass, the floating mode shows
        // only the floating view, and any other mode hides both.
        if (currentWindowMode == RecorderPreview.WINDOW_MODE_FULL) {
            mFloatingView.setVisible(View.GONE);
            mContainer.setVisibility(View.VISIBLE);
            initThumbnailReview();
        } else if (currentWindowMode == RecorderPreview.WINDOW_MODE_FLOATING) {
            mContainer.setVisibility(View.GONE);
            mFloatingView.setVisible(View.VISIBLE);
        } else {
            mContainer.setVisibility(View.GONE);
            mFloatingView.setVisible(View.GONE);
        }

        // The loading indicator is updated for every mode, after the container visibility is set.
        mLiveLoadingIndicator.setWindowMode(windowMode);
    }

    @Override
    public int getWindowMode() {
        return currentWindowMode;
    }

    @Override
    public void hideTitleBar() {
        // Visibility is changed only when it differs, so repeated calls from recording-time
        // updates do nothing.
        if (titleBar.getVisibility() != View.GONE) {
            titleBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void showTitleBar() {
        if (titleBar.getVisibility() != View.VISIBLE) {
            titleBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideOverlay() {
        hideControlBar();
        hideTitleBar();
        mCameraOptionsView.setVisible(View.GONE, false);
    }

    @Override
    public void showOverlay() {
        showTitleBar();
        showControlBar();
        mCameraOptionsView.setVisible(View.VISIBLE, false);
    }

    @Override
    public void toggleOverlay() {
        if (controlBar.getVisibility() == View.VISIBLE) {
            hideOverlay();
        } else {
            showOverlay();
        }
    }

    @Override
    public void onFullScreenChanged() {
    }

    @Override
    public void onTouchDown() {
        if (getWindowMode() == RecorderPreview.WINDOW_MODE_FLOATING) {
            mFloatingView.onTouchDown();
        } else {
            if (mLiveLogView.getVisibility() == View.VISIBLE) {
                mLiveLogView.setVisible(View.GONE);
            } else if (!mCameraOptionsView.colapseListView()) {
                if (mainWindowCallbackListener.isVideoRecording()) {
                    if (controlBar.getVisibility() == View.VISIBLE) {
                        hideControlBar();
                    } else {
                        showControlBar();
                    }
                }
            }
        }
    }

    @Override
    public View getContainer() {
        return rootView;
    }

    @Override
    public void hideControlBar() {
        controlBar.setVisibility(View.GONE);
    }

    @Override
    public void showControlBar() {
        // The control bar stays hidden while camera options are open, so toggles and showOverlay
        // cannot place it over an open popup.
        if (!mCameraOptionsView.isOpen()) {
            controlBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemChanged(boolean isFinishScrolling) {

    }

    @Override
    public void setRecordingTitleText(String message) {
        long current = System.currentTimeMillis();
        String strStartTime = DateUtil.getAPMTime(context, current);

        String msg = "";
        if (mLiveLogView.getItemCount() > 0) {
            msg = String.format("%s  %s - %s", strStartTime, message, AndroidUtil.getString(context, R.string.text_more));
        } else {
            msg = String.format("%s  %s", strStartTime, message);
        }
        mTitleText.setText(msg);
    }

    @Override
    public void addLiveLog(LiveLogVo vo) {
        if (vo != null) {
            mLiveLogView.addLog(vo);
            setRecordingTitleText(vo.getMessage());
        }
    }

    @Override
    public void sendSNSMessage(String message, String watchUrl) {
        // Posting goes through the share popup, so the message is sent from the same place as
        // manual sharing.
        mShareSnsPopupWindow.sendFacebookMessage(message, watchUrl);
    }

    @Override
    public void addLiveChatMessage(List<LiveChatMessage> items) {
        mLiveChatMessageView.addChatMessage(items);
    }

    @Override
    public void onLogVisibilityChanged(int visibility) {
        if (visibility == View.VISIBLE) {
            rec_layout_title.setVisibility(View.GONE);
        } else {
            rec_layout_title.setVisibility(View.VISIBLE);
        }
    }
}
