/*
 * Draws the compact floating recorder window: a recording-time label with a status icon and three
 * tappable controls, all driven by a host through MainWindow.MainWindowCallbackListener. Taps on
 * the home and corner controls call straight into that listener. The hide control opens a popup
 * whose entries toggle recording, hide the window, open settings or destroy the window. An
 * isInitialize flag keeps the view hidden on the first setVisible call, or shows it on the first
 * onRecordingStarted call. The listener is never null-checked, so it must be set before taps, menu
 * building or later setVisible calls.
 */
package com.zalravo.wherelive.recode.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zalravo.wherelive.GlobalApplication;
import com.zalravo.wherelive.R;
import com.zalravo.wherelive.common.AndroidUtil;
import com.zalravo.wherelive.common.IntentHandler;
import com.zalravo.wherelive.common.YWMLog;
import com.zalravo.wherelive.recode.service.contextmenu.DropDownListItem;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsImageView;

import java.util.ArrayList;
import java.util.List;

public class FloatingView extends FrameLayout implements View.OnClickListener {

    private final YWMLog logger = new YWMLog(FloatingView.class);

    private boolean isInitialize = false;

    private Context context;
    private LayoutInflater mLayoutInflater;
    private View rootView;

    private ImageView floating_home;
    private TextView floating_recording_time;
    private IconicsImageView floating_corner;
    private IconicsImageView floating_hide;

    private View layout_floating_home;
    private View layout_floating_hide;
    private View layout_floating_corner;

    private PopupWindow mainPopup;

    private MainWindow.MainWindowCallbackListener mainWindowCallbackListener;

    public FloatingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        this.mLayoutInflater = LayoutInflater.from(context);

        // Initialize View
        rootView = mLayoutInflater.inflate(R.layout.floating_window, this, true);

        // 오버레이
        floating_recording_time = (TextView) rootView.findViewById(R.id.floating_recording_time);
        floating_home = (ImageView) rootView.findViewById(R.id.floating_home);
        floating_corner = (IconicsImageView) rootView.findViewById(R.id.floating_corner);
        floating_hide = (IconicsImageView) rootView.findViewById(R.id.floating_hide);
        layout_floating_home = rootView.findViewById(R.id.layout_floating_home);
        layout_floating_hide = rootView.findViewById(R.id.layout_floating_hide);
        layout_floating_corner = rootView.findViewById(R.id.layout_floating_corner);

        // 레이아웃 클릭이벤트 처리
        layout_floating_hide.setOnClickListener(this);
        // All three controls route to onClick below, which dispatches on the id of the tapped
        // view.
        layout_floating_corner.setOnClickListener(this);
        layout_floating_home.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        // Ids other than the three control layouts fall through and do nothing.
        switch (v.getId()) {

            // 드롭다운버튼
            case R.id.layout_floating_hide:

                showDropDownMenu(v);
                break;
            // 비율변경버튼
            case R.id.layout_floating_corner:

                mainWindowCallbackListener.changeScale();
                break;
            // 런처버튼
            case R.id.layout_floating_home:

                mainWindowCallbackListener.launchRecorderActivity();
                break;
        }

        return;
    }

    public void setRecordingTime(String time) {
        // The text is shown exactly as given, so callers pass preformatted text such as 00:00.
        floating_recording_time.setText(time);
    }

    public MainWindow.MainWindowCallbackListener getMainWindowCallbackListener() {
        return mainWindowCallbackListener;
    }

    public void setMainWindowCallbackListener(MainWindow.MainWindowCallbackListener mainWindowCallbackListener) {
        this.mainWindowCallbackListener = mainWindowCallbackListener;
    }

    /**
     * Takes a drawable resource id and sets it as the image of the corner control.
     */
    public void setResizeIcon(int id) {
        floating_corner.setImageResource(id);
    }

    public void onScaleChanged(int scale) {

    }

    // 드롭다운창 생성
    public PopupWindow getDropDown() {
        // A null item list is treated as empty, which gives a popup with no rows instead of
        // failing.
        List<DropDownListItem> dropDownListItems = getDropDownItems();
        List<DropDownListItem> items;
        if (dropDownListItems != null) {
            items = dropDownListItems;
        } else {
            items = new ArrayList<>();
        }
        LinearLayout layout_root = (LinearLayout) mLayoutInflater.inflate(R.layout.rotate_dropdown_list, null);
        LinearLayout layout_drop_down = (LinearLayout) layout_root.findViewById(R.id.layout_drop_down);

        // The last argument makes the popup focusable, so it takes input focus while it is shown.
        final PopupWindow dropDown = new PopupWindow(layout_root, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);

        for (final DropDownListItem item : items) {

            ViewGroup listItem = (ViewGroup) mLayoutInflater.inflate(R.layout.drop_down_list_item, null);
            layout_drop_down.addView(listItem);

            ImageView icon = (ImageView) listItem.findViewById(R.id.icon);


            // An icon value of -1 hides the image. Any other value shows the row's drawable rather
            // than the icon resource, so the two fields must be filled consistently.
            if (item.icon == -1) {
                icon.setVisibility(GONE);
            } else {
                icon.setVisibility(VISIBLE);
                icon.setImageDrawable(item.drawable);

            }

            TextView description = (TextView) listItem.findViewById(R.id.description);
            description.setText(item.description);

            listItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The action runs before the popup is dismissed, so an exception thrown by the
                    // action leaves the popup open.
                    item.action.run();
                    dropDown.dismiss();
                }
            });
        }

        Drawable background = getResources().getDrawable(android.R.drawable.editbox_dropdown_dark_frame);
        dropDown.setBackgroundDrawable(background);

        return dropDown;

    }

    public List<DropDownListItem> getDropDownSubItems() {
        return new ArrayList<DropDownListItem>();
    }

    /**
     * All five icons and the item list are rebuilt on each call, so the first entry reflects the
     * recording state when the menu opens: stop while recording, record otherwise, and both call
     * toggleRecording. The list always has four entries: record or stop, hide, settings and exit.
     */
    public List<DropDownListItem> getDropDownItems() {

        IconicsDrawable gmd_stop = new IconicsDrawable(getContext(), GoogleMaterial.Icon.gmd_stop)
                .sizeDp(16).
                        colorRes(R.color.gray);
        IconicsDrawable gmd_videocam = new IconicsDrawable(getContext(), GoogleMaterial.Icon.gmd_videocam)
                .sizeDp(16).
                        colorRes(R.color.gray);
        IconicsDrawable gmd_fullscreen_exit = new IconicsDrawable(getContext(), GoogleMaterial.Icon.gmd_fullscreen_exit)
                .sizeDp(16).
                        colorRes(R.color.gray);
        IconicsDrawable gmd_settings = new IconicsDrawable(getContext(), GoogleMaterial.Icon.gmd_settings)
                .sizeDp(16).
                        colorRes(R.color.gray);
        IconicsDrawable gmd_exit_to_app = new IconicsDrawable(getContext(), GoogleMaterial.Icon.gmd_exit_to_app)
                .sizeDp(16).
                        colorRes(R.color.gray);

        List<DropDownListItem> items = new ArrayList<DropDownListItem>();

        if (mainWindowCallbackListener.isVideoRecording()) {
            items.add(new DropDownListItem(gmd_stop, AndroidUtil.getString(context, R.string.stop), new Runnable() {
                @Override
                public void run() {
                    mainWindowCallbackListener.toggleRecording();
                }
            }));

        } else {
            items.add(new DropDownListItem(gmd_videocam, AndroidUtil.getString(context, R.string.btn_record), new Runnable() {
                @Override
                public void run() {
                    mainWindowCallbackListener.toggleRecording();

                }
            }));
        }

        items.add(new DropDownListItem(gmd_fullscreen_exit, AndroidUtil.getString(context, R.string.hide), new Runnable() {
            @Override
            public void run() {
                mainWindowCallbackListener.hideFloatingView();
            }
        }));

        items.add(new DropDownListItem(gmd_settings, AndroidUtil.getString(context, R.string.settings_title), new Runnable() {
            @Override
            public void run() {
                String action = "com.wherelive.pro.IntentReceiver";
                // If some component answers the pro package's action, settings open there with
                // tab_no 1 and the target settings action. Otherwise pro users get the local
                // settings action and free users get a toast.
                if (IntentHandler.isIntentAvailable(context, action)) {

                    try {
                        Intent intent = new Intent("com.wherelive.pro.IntentReceiver");
                        // NEW_TASK is needed because the context here is the application object,
                        // not an activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("tab_no", 1);
                        intent.putExtra("targetAction", "com.zalravo.wherelive.preference.SettingActivity");

                        IntentHandler.startPendingIntent(context, intent);

                    } catch (Exception e) {
                        // A failure to start the pro receiver falls back to the same toast that
                        // free users see.
                        logger.e("ErrorMsg : " + e.getMessage());
                        ((GlobalApplication) context).showToast(AndroidUtil.getString(context, R.string.ywm_message_for_pro_settings), Toast.LENGTH_LONG);
                    }

                } else {

                    if (((GlobalApplication) context).isProVersion()) {

                        Intent intent = new Intent("com.zalravo.wherelive.preference.SettingActivity");

                        IntentHandler.startPendingIntent(context, intent);

                    } else {

                        ((GlobalApplication) context).showToast(AndroidUtil.getString(context, R.string.ywm_message_for_pro_settings), Toast.LENGTH_LONG);

                    }

                }

            }
        }));

        items.add(new DropDownListItem(gmd_exit_to_app, AndroidUtil.getString(context, R.string.text_exit), new Runnable() {
            @Override
            public void run() {
                mainWindowCallbackListener.destoryWindow();

            }
        }));


        return items;
    }

    public List<DropDownListItem> getContextItems() {
        return null;
    }

    /**
     * A fresh popup is built on every tap and anchored to the top-right of the window that holds
     * v, with no offset.
     */
    public void showDropDownMenu(View v) {
        mainPopup = getDropDown();

        if (mainPopup != null) {
            mainPopup.showAtLocation(v, Gravity.TOP | Gravity.RIGHT, 0, 0);
        }

        return;
    }

    public void showOverlay() {

        layout_floating_home.setVisibility(View.VISIBLE);
        layout_floating_hide.setVisibility(View.VISIBLE);
        layout_floating_corner.setVisibility(View.VISIBLE);

        return;
    }

    public void hideOverlay() {

        layout_floating_home.setVisibility(View.GONE);
        layout_floating_hide.setVisibility(View.GONE);
        layout_floating_corner.setVisibility(View.GONE);

        return;
    }

    /**
     * The first call after construction ignores its argument: it only marks the view as
     * initialized and hides it. Later calls apply the visibility and refresh the status icon. The
     * recording icon appears only when the view becomes VISIBLE while the host reports recording;
     * every other case resets to the stopped icon and 00:00.
     */
    public void setVisible(int visibility) {

        if (isInitialize() == false) {

            setInitialize(true);

            setVisibility(GONE);

        } else {

            setVisibility(visibility);

            // 비쥬얼을 보일때는 버튼아이콘처리
            if (visibility == View.VISIBLE) {

                if (mainWindowCallbackListener.isVideoRecording()) {

                    onRecordingStarted();

                } else {

                    onRecordingStoped();
                }

            } else {

                onRecordingStoped();
            }
        }

        return;
    }

    public boolean isInitialize() {
        return isInitialize;
    }

    public void setInitialize(boolean isInitialize) {
        this.isInitialize = isInitialize;
    }

    public void onRecordingStarted() {

        // If recording starts before setVisible has ever run, this marks the view as initialized
        // and shows it, so a later first setVisible call no longer forces GONE.
        if (isInitialize() == false) {

            setInitialize(true);

            setVisibility(VISIBLE);
        }

        floating_recording_time.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_rec1, 0, 0, 0);

    }

    public void onRecordingStoped() {

        // Swaps in the stopped icon and resets the label to 00:00, so the text does not keep the
        // last elapsed time.
        floating_recording_time.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_rec3, 0, 0, 0);

        setRecordingTime("00:00");
        setRecordingTime("00:00");

    }

    public void onTouchDown() {

        // The home control's visibility stands for all three controls, because showOverlay and
        // hideOverlay always change them together, so each touch toggles them as a group.
        if (layout_floating_home.getVisibility() == View.GONE) {

            showOverlay();

        } else {

            hideOverlay();
        }
    }
}
