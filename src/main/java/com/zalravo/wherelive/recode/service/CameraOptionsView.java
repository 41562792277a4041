/*
 * A camera toolbar overlay that inflates a row of option buttons and opens popup lists for flash,
 * camera switching, focus, exposure, scene, effect, microphone level, grid lines, zoom help and a
 * settings menu. Each list popup is built either from camera values read through the JSurfaceView
 * or from string arrays and stored preferences. A pick is written back to the surface view or to
 * RecordPreferences. Open popups are kept in shared fields: one for the first-level list, one for
 * a sub-list, plus the Youtube menu and the volume window, which closePopup and onDestory close
 * layer by layer. The host must supply the surface view and the listener objects before the
 * buttons are used, because click handling and expand/collapse call them directly.
 */
package com.zalravo.wherelive.recode.service;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zalravo.wherelive.R;
import com.zalravo.wherelive.camera.CameraHolder;
import com.zalravo.wherelive.camera.ui.DialogWindow;
import com.zalravo.wherelive.common.AndroidUtil;
import com.zalravo.wherelive.common.Common;
import com.zalravo.wherelive.common.IntentHandler;
import com.zalravo.wherelive.common.UaTools;
import com.zalravo.wherelive.common.YWMLog;
import com.zalravo.wherelive.preference.AutoBoyPerferernce;
import com.zalravo.wherelive.recode.JSurfaceView;
import com.zalravo.wherelive.recode.RecordPreferences;
import com.zalravo.wherelive.recode.setting.CameraParamListAdapter;
import com.zalravo.wherelive.recode.setting.CameraSettingWindow;
import com.zalravo.wherelive.recode.setting.CameraVolumeSeekbarWindow;
import com.zalravo.wherelive.recode.setting.DropDownListItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CameraOptionsView extends FrameLayout {

	private final YWMLog logger = new YWMLog(CameraOptionsView.class);	
	/**
	 * Row positions in the settings list built by showCameraSettingWindow. getIndex returns its
	 * argument unchanged, so these values are used directly as list positions; for example,
	 * CAMERA_SETTING_INTERVAL = 3 is the fourth row, the recording time entry.
	 */
	private final int CAMERA_SETTING_FULLSCREEN = 0;
	private final int CAMERA_SETTING_LIVE_RESOLUTION = 1;
	private final int CAMERA_SETTING_RESOLUTION = 2;
	private final int CAMERA_SETTING_INTERVAL = 3;
	private Context context;
	/**
	 * Shared slot for the current first-level popup: the settings list, or the focus, exposure,
	 * effect or scene window opened from its button. Each opening replaces the reference, so
	 * hideMainDilaog and onDestory only reach the latest one.
	 */
	private CameraSettingWindow mCameraSettingWindow;
	/**
	 * Holds a sub-list opened from a settings row, or a context-menu window opened by one of the
	 * public show methods. hideSecondDilaog closes it first when backing out.
	 */
	private CameraSettingWindow mSecondCameraSettingWindow;
	/**
	 * When this is set, the live public and live resolution lists write their new values into its
	 * rows 1 and 3.
	 */
	private CameraSettingWindow mYoutubeSettingWindow;
	/**
	 * Recreated on every microphone click; setVolumeIcon checks whether it is showing to pick the
	 * highlighted icon.
	 */
	private CameraVolumeSeekbarWindow mCameraVolumeSeekbarWindow;
	
	private JSurfaceView mSurfaceView;
	
	private ImageButton mBtnFlash;
	private ImageButton mBtnChangeCamera;
	private ImageButton mBtnFocus;
	private ImageButton mBtnExposure;
	private ImageButton mBtnScene;
	private ImageButton mBtnEffect;
	private ImageButton mBtnSettings;
	private ImageButton mBtnMic;
	private ImageButton mBtnZoom;
	private ImageButton mGridLine;

	private View layout_change_options;
	private HorizontalScrollView horizontalListView;

	private FrameLayout layout_root;
	private RecorderPreview.PreviewActionListener previewActionListener;
	private ServiceUICallbackListener serviceUICallbackListener;
	private MainWindow.MainWindowCallbackListener mainWindowCallbackListener;
	private CameraOptionChangedListener cameraOptionChangedListener;

	public interface CameraOptionChangedListener {
		void onChangeSettingGridLine();
		void showHelpView(int type);
		void onHidePopup();
		void onShowPopup();
	}

	/**
	 * Inflates the indicators layout into this frame and wires every button, plus the options
	 * toggle, to the shared clickListener. The field initializer for clickListener runs before
	 * this constructor body, so the listener is already non-null here.
	 */
	public CameraOptionsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.indicators, this, true);

		layout_root = (FrameLayout)findViewById(R.id.mode_options_toggle);
		layout_change_options = layout_root.findViewById(R.id.layout_change_options);
		layout_change_options.setOnClickListener(clickListener);
		horizontalListView = (HorizontalScrollView) layout_root
				.findViewById(R.id.left_menu_wrapper);

		mBtnFlash = (ImageButton) findViewById(R.id.btn_flash);
		mBtnChangeCamera = (ImageButton) findViewById(R.id.btn_change_camera);
		mBtnFocus = (ImageButton) findViewById(R.id.btn_focus);
		mBtnExposure = (ImageButton) findViewById(R.id.btn_exposure);
		mBtnScene = (ImageButton) findViewById(R.id.btn_scene);
		mBtnEffect = (ImageButton) findViewById(R.id.btn_effect);
		mBtnSettings = (ImageButton) findViewById(R.id.btn_settings);
		mBtnMic = (ImageButton) findViewById(R.id.btn_mic);
		mBtnZoom = (ImageButton) findViewById(R.id.btn_zoom);
		mGridLine = (ImageButton) findViewById(R.id.btn_grid_line);
		
		mBtnFocus.setOnClickListener(clickListener);
		mBtnExposure.setOnClickListener(clickListener);
		mBtnScene.setOnClickListener(clickListener); 
		mBtnEffect.setOnClickListener(clickListener);
		mBtnSettings.setOnClickListener(clickListener);
		mBtnMic.setOnClickListener(clickListener);
		mBtnFlash.setOnClickListener(clickListener);
		mBtnChangeCamera.setOnClickListener(clickListener);
		mBtnZoom.setOnClickListener(clickListener);
		mGridLine.setOnClickListener(clickListener);

		// initScreen may detach the zoom listener set just above when zoom is not enabled in
		// RecordPreferences, so it has to run after the wiring.
		initScreen();
	}

	/**
	 * Must be called before any option button is used, since flash, focus, exposure, scene, effect
	 * and camera switching all go through mSurfaceView. It also syncs the flash icon with the
	 * camera's current flash value.
	 */
	public void setSurfaceView(JSurfaceView surfaceView) {
		this.mSurfaceView = surfaceView;
		setFlashIcon();
	}

	/**
	 * Opens the scrollable option row only when it is not already visible and returns whether it
	 * changed state, so repeated calls do nothing and return false. The control bar is hidden only
	 * in landscape, while colapseListView shows it again in both orientations.
	 */
	public boolean expandListView() {
		boolean bRet = false;

		if (horizontalListView.getVisibility() != View.VISIBLE) {
			// Started before the row becomes visible; its scrolls are posted with delays of 200
			// and 1000 ms, so they run after the row is shown.
			startHorizontalDemo();
			horizontalListView.setVisibility(View.VISIBLE);
			if (layout_change_options != null) {
				layout_change_options.setVisibility(View.GONE);
			}
			if(!RecordPreferences.isPortraitMode(getContext())){
				serviceUICallbackListener.hideControlBar();
			}
			cameraOptionChangedListener.onShowPopup();
			
			bRet = true;
		}

		return bRet;
	}

	/**
	 * Mirror of expandListView: it hides the row, brings back the toggle and the control bar, and
	 * fires onHidePopup. It returns false when the row was already GONE, which lets setVisible
	 * call it even when nothing is open.
	 */
	public boolean colapseListView() {
		boolean bRet = false;
		if (horizontalListView.getVisibility() != View.GONE) {
			horizontalListView.setVisibility(View.GONE);			
			if (layout_change_options != null) {
				layout_change_options.setVisibility(View.VISIBLE);
			}

			serviceUICallbackListener.showControlBar();
			cameraOptionChangedListener.onHidePopup();
			
			bRet = true;
		}

		return bRet;
	}

	public RecorderPreview.PreviewActionListener getPreviewActionListener() {
		return previewActionListener;
	}

	public void setPreviewActionListener(
			RecorderPreview.PreviewActionListener previewActionListener) {
		this.previewActionListener = previewActionListener;
	}

	public ServiceUICallbackListener getServiceUICallbackListener() {
		return serviceUICallbackListener;
	}

	public void setServiceUICallbackListener(
			ServiceUICallbackListener serviceUICallbackListener) {
		this.serviceUICallbackListener = serviceUICallbackListener;
	}

	private void restartRecording() {
		mSurfaceView.restartRecording();
	}

	private boolean isRecording() {
		// Reports not recording while no MainWindowCallbackListener has been set, so callers
		// before that point see the idle state.
		return mainWindowCallbackListener == null ? false : mainWindowCallbackListener.isVideoRecording();
	}

	private void setGridLineIcon() {
		// The grid line flag is kept under the PREF_IS_SHOW_GRIDLINE key with false as default,
		// the same key the grid button flips.
		boolean isShown = AutoBoyPerferernce.getBoolean(context,
				"PREF_IS_SHOW_GRIDLINE", false);
		
		if (isShown) {
			mGridLine.setImageResource(R.drawable.ic_gridline_on);
		} else {
			mGridLine.setImageResource(R.drawable.ic_gridline);
		}
	}

	private void setVolumeIcon() {
		// Chooses among four icons. The stored sound level decides muted (0) or not, and whether
		// the volume popup is on screen decides highlighted or not. Called on init, on each volume
		// change and when the popup is dismissed.
		int soundLevel = AutoBoyPerferernce.getSoundLevel(context);
		
		if (soundLevel == 0) {
			if (mCameraVolumeSeekbarWindow != null
					&& mCameraVolumeSeekbarWindow.isWindowShown()) {
				mBtnMic.setImageResource(R.drawable.icon_mic_cancel_on);
			} else {
				mBtnMic.setImageResource(R.drawable.selector_btn_mic_cancel);
			}
		} else {
			if (mCameraVolumeSeekbarWindow != null
					&& mCameraVolumeSeekbarWindow.isWindowShown()) {
				mBtnMic.setImageResource(R.drawable.icon_mic_on);
			} else {
				mBtnMic.setImageResource(R.drawable.selector_btn_mic);
			}
		}
	}

	private void showSoundPopupWindow(View anchor, int xPos, int yPos) {
		// A new window is built on each click; volumeChangeListener keeps the mic icon in step
		// with the level while the popup is open.
		mCameraVolumeSeekbarWindow = new CameraVolumeSeekbarWindow(
				getContext(), volumeChangeListener);
		mCameraVolumeSeekbarWindow.show(layout_root, anchor, xPos, yPos);
		
		// Coordinates 0,0 mean the popup was opened straight from its toolbar button, which is how
		// the click handler calls it. In that case the icon is refreshed to its highlighted form
		// and restored on dismiss.
		if (xPos == 0 && yPos == 0) {
			setVolumeIcon();
			mCameraVolumeSeekbarWindow
					.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							setVolumeIcon();
						}
					});
		}
	}

	private void toggleZoomLayout() {
		// The zoom button only asks the listener to show the centre help view; no zoom value is
		// changed here.
		cameraOptionChangedListener.showHelpView(HelpView.HELP_TYPE_CENTER);
	}

	private CameraSettingWindow showFocusWindow(View anchor, int xPos, int yPos) {
		CameraSettingWindow cameraSettingWindow = null;
		// Focus modes come from the camera. When it reports none, a window with an empty list and
		// no click listener is still built and shown, so the button opens an empty popup.
		List<String> focusModes = mSurfaceView.getFocusMode();
		
		if (focusModes == null) {
			focusModes = new ArrayList<String>();
			List<DropDownListItem> items = DropDownListItem.getItems(focusModes);
			cameraSettingWindow = new CameraSettingWindow(getContext(), items
					, null, 0, R.string.focus, serviceUICallbackListener);
		} else {
			String focusMode = mSurfaceView.getFocusModeValue();
			// Stays -1, leaving no row selected, when the current mode is null or not in the list.
			// Otherwise it is the index of the first equal entry; for example, modes [auto, macro,
			// infinity] with current macro give 1.
			int selectedPosition = -1;
			
			if (focusModes != null && focusMode != null) {
				for (int i = 0; i < focusModes.size(); i++) {
					if (focusModes.get(i).equals(focusMode)) {
						selectedPosition = i;
						break;
					}
				}
			}

			List<DropDownListItem> items = DropDownListItem.getItems(focusModes);
			cameraSettingWindow = new CameraSettingWindow(getContext(), items
					, new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
						int position, long id) {
					CameraParamListAdapter adapter = (CameraParamListAdapter) adapterView
							.getAdapter();
					DropDownListItem item = adapter.getItem(position);

					if (item != null && !UaTools.isNull(item.getTitle())) {
						// The adapter's highlight moves only when the surface view accepts the new
						// mode, so a rejected mode keeps the previous row marked.
						if (mSurfaceView.setFocusMode(item.getTitle())) {
							adapter.setSelectedPosition(position);
							adapter.notifyDataSetChanged();
						}
					}
				}
			}, selectedPosition, R.string.focus, serviceUICallbackListener);
		}

		// Same 0,0 rule as the other toolbar popups: the button shows its on icon while the window
		// is open and its selector again after dismissal.
		if (xPos == 0 && yPos == 0) {
			mBtnFocus.setImageResource(R.drawable.icon_focus_on);
			cameraSettingWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					mBtnFocus.setImageResource(R.drawable.selector_btn_focus);
				}
			});
		}
		
		cameraSettingWindow.show(layout_root, anchor, xPos, yPos);
		return cameraSettingWindow;
	}

	private CameraSettingWindow showExposureWindow(View anchor, int xPos,
			int yPos) {
		CameraSettingWindow cameraSettingWindow = null;
		// The exposure point holds the lowest offset in x and the highest in y. With no point,
		// nothing is shown and null is returned, which the click handler then stores into
		// mCameraSettingWindow.
		Point exposurePoint = mSurfaceView.getExposurePoint();
		
		if (exposurePoint != null) {
			List<String> exposureOffsets = new ArrayList<String>();
			// Builds one entry per integer step, inclusive at both ends; for example, x = -2 and y
			// = 2 give the five entries -2, -1, 0, 1, 2.
			for (int i = exposurePoint.x; i <= exposurePoint.y; i++) {
				exposureOffsets.add(String.valueOf(i));
			}
			
			int exposureValue = mSurfaceView.getExposurePointValue();
			int selectedPosition = -1;
			if (exposureOffsets != null) {
				for (int i = 0; i < exposureOffsets.size(); i++) {
					// -1000 is passed as the default to getValue and is treated as no valid
					// offset. With the example range and a current value of 0, the match is at
					// position 2.
					if (UaTools.getValue(exposureOffsets.get(i), -1000) == exposureValue) {
						selectedPosition = i;
						break;
					}
				}
			}

			List<DropDownListItem> items = DropDownListItem.getItems(exposureOffsets);
			cameraSettingWindow = new CameraSettingWindow(getContext(), items
					, new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
						int position, long id) {
					CameraParamListAdapter adapter = (CameraParamListAdapter) adapterView
							.getAdapter();
					DropDownListItem item = adapter.getItem(position);

					if (item != null && !UaTools.isNull(item.getTitle())) {
						int exposureOffset = UaTools.getValue(item.getTitle(),
								-1000);
						// Skips the camera call when the title did not yield an offset, which
						// shows up as the -1000 default coming back.
						if (exposureOffset != -1000) {
							if (mSurfaceView.setExposure(exposureOffset)) {
								adapter.setSelectedPosition(position);
								adapter.notifyDataSetChanged();
							}
						}
					}
				}
			}, selectedPosition, R.string.exposure, serviceUICallbackListener);

			if (xPos == 0 && yPos == 0) {
				mBtnExposure.setImageResource(R.drawable.icon_exposure_on);
				cameraSettingWindow
						.setOnDismissListener(new PopupWindow.OnDismissListener() {
							@Override
							public void onDismiss() {
								mBtnExposure
										.setImageResource(R.drawable.selector_btn_exposure);
							}
						});
			}
			
			cameraSettingWindow.show(layout_root, anchor, xPos, yPos);
		}

		return cameraSettingWindow;
	}

	private CameraSettingWindow showSceneWindow(View anchor, int xPos, int yPos) {
		// Scene and effect lists fall back to the default string arrays when the camera reports
		// none, so the popup is never built from a null list. The selection search then runs over
		// whichever list is used.
		List<String> items = mSurfaceView.getScene();
		
		if (items == null) {
			items = new ArrayList<String>();
			String[] defaultScenes = AndroidUtil.getStringArray(getContext(),
					R.array.select_default_scene);
			Collections.addAll(items, defaultScenes);
		}

		String sceneValue = mSurfaceView.getSceneValue();
		int selectedPosition = -1;
		if (items != null && sceneValue != null) {
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).equals(sceneValue)) {
					selectedPosition = i;
					break;
				}
			}
		}

		List<DropDownListItem> sceneItems = DropDownListItem.getItems(items);
		CameraSettingWindow cameraSettingWindow = new CameraSettingWindow(getContext()
				, sceneItems, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				CameraParamListAdapter adapter = (CameraParamListAdapter) adapterView
						.getAdapter();
				DropDownListItem item = adapter.getItem(position);
				
				if (item != null && !UaTools.isNull(item.getTitle())) {
					// As with focus, the highlighted row moves only if setScene reports success.
					if (mSurfaceView.setScene(item.getTitle())) {
						adapter.setSelectedPosition(position);
						adapter.notifyDataSetChanged();
					}
				}
			}
		}, selectedPosition, R.string.scene, serviceUICallbackListener);

		if (xPos == 0 && yPos == 0) {
			mBtnScene.setImageResource(R.drawable.icon_scene_on);
			cameraSettingWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					mBtnScene.setImageResource(R.drawable.selector_btn_scene);
				}
			});
		}
		
		cameraSettingWindow.show(layout_root, anchor, xPos, yPos);
		return cameraSettingWindow;
	}

	private CameraSettingWindow showColorEffectWindow(View anchor, int xPos, int yPos) {
		// Same flow as showSceneWindow, with the effect list, the select_default_effect fallback
		// and setEffects.
		List<String> items = mSurfaceView.getEffectsList();
		
		if (items == null) {
			items = new ArrayList<String>();
			String[] effectArrays = AndroidUtil.getStringArray(getContext(),
					R.array.select_default_effect);
			Collections.addAll(items, effectArrays);
		}

		String effectValue = mSurfaceView.getEffectValue();
		int selectedPosition = -1;
		
		if (items != null && effectValue != null) {
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).equals(effectValue)) {
					selectedPosition = i;
					break;
				}
			}
		}

		List<DropDownListItem> effectItems = DropDownListItem.getItems(items);
		CameraSettingWindow cameraSettingWindow = new CameraSettingWindow(getContext()
				, effectItems, new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				CameraParamListAdapter adapter = (CameraParamListAdapter) adapterView
						.getAdapter();
				DropDownListItem item = adapter.getItem(position);
				
				if (item != null && !UaTools.isNull(item.getTitle())) {
					if (mSurfaceView.setEffects(item.getTitle())) {
						adapter.setSelectedPosition(position);
						adapter.notifyDataSetChanged();
					}
				}
			}
		}, selectedPosition, R.string.color_effect, serviceUICallbackListener);

		if (xPos == 0 && yPos == 0) {
			mBtnEffect.setImageResource(R.drawable.icon_effect_on);
			cameraSettingWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					mBtnEffect.setImageResource(R.drawable.selector_btn_effect);
				}
			});
		}
		
		cameraSettingWindow.show(layout_root, anchor, xPos, yPos);
		return cameraSettingWindow;
	}

	private CameraSettingWindow showWhiteBalanceWindow(View anchor, int xPos, int yPos) {
		// Follows the scene pattern for white balance, but leaves the toolbar icons untouched and
		// sets no dismiss listener whatever the coordinates.
		List<String> items = mSurfaceView.getWhiteBalanceList();
		
		if (items == null) {
			items = new ArrayList<String>();
			String[] whiteBalance = AndroidUtil.getStringArray(getContext(),
					R.array.select_default_white_balance);
			Collections.addAll(items, whiteBalance);
		}

		String whiteBalanceValue = mSurfaceView.getWhiteBalanceValue();
		int selectedPosition = -1;
		if (items != null && whiteBalanceValue != null) {
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).equals(whiteBalanceValue)) {
					selectedPosition = i;
					break;
				}
			}
		}

		List<DropDownListItem> whiteBalanceItems = DropDownListItem.getItems(items);
		CameraSettingWindow cameraSettingWindow = new CameraSettingWindow(getContext()
				, whiteBalanceItems, new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				CameraParamListAdapter adapter = (CameraParamListAdapter) adapterView
						.getAdapter();
				DropDownListItem item = adapter.getItem(position);
				
				if (item != null && !UaTools.isNull(item.getTitle())) {
					if (mSurfaceView.setWhiteBalance(item.getTitle())) {
						adapter.setSelectedPosition(position);
						adapter.notifyDataSetChanged();
					}
				}
			}
		}, selectedPosition, R.string.white_balance, serviceUICallbackListener);
		
		cameraSettingWindow.show(layout_root, anchor, xPos, yPos);
		return cameraSettingWindow;
	}

	/**
	 * Public entry that shows the recording resolution list as a context menu at anchor. It keeps
	 * the list as the second-level window, so closePopup and the list's own click can close it.
	 */
	public void showResolutionWindow(View anchor) {
		mSecondCameraSettingWindow = showResolutionWindow(anchor, 0, 0, true);
	}
	
	private CameraSettingWindow showResolutionWindow(View anchor, int xPos,
			int yPos, boolean useContextMenu) {
		// Row positions in R.array.select_live_resolution double as the stored resolution index:
		// the preference value is passed as the selected row, and a click stores its position.
		String[] resolutionValue = AndroidUtil.getStringArray(getContext(),
				R.array.select_live_resolution);
		List<String> resolutionList = new ArrayList<String>();
		Collections.addAll(resolutionList, resolutionValue);
		int selectedIndex = RecordPreferences.getResolution(getContext());
		List<DropDownListItem> systemItems = DropDownListItem
				.getItems(resolutionList);
		CameraSettingWindow cameraSettingWindow = new CameraSettingWindow(getContext(),
				systemItems, new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int position, long id) {
						CameraParamListAdapter adapter = (CameraParamListAdapter) adapterView
								.getAdapter();
						// The highlight moves before the item is checked, so the adapter marks the
						// row even when its title is empty.
						adapter.setSelectedPosition(position);
						adapter.notifyDataSetChanged();

						DropDownListItem item = adapter.getItem(position);
						if (item != null && !UaTools.isNull(item.getTitle())) {
							final int oldSelectedIndex = RecordPreferences
									.getResolution(getContext());
							RecordPreferences.setResolution(getContext(),
									position);
							// In context-menu mode the main settings list is not the parent, so
							// only the settings-list path writes the new value into its resolution
							// row.
							if (!useContextMenu) {
								mCameraSettingWindow.setValue(
										CAMERA_SETTING_RESOLUTION,
										item.getTitle());
							}

							// Preview size is reapplied only when the choice changed and no
							// recording runs. For example, moving from index 1 to 2 while idle
							// calls onCameraPreviewSizeChanged, while picking the same row, or
							// picking during recording, only stores the preference.
							if (oldSelectedIndex != position && !isRecording()) {
								mSurfaceView.onCameraPreviewSizeChanged();
							}
						}

						// Closes whatever mSecondCameraSettingWindow holds. On both paths that is
						// this window, assigned by the caller after this method returns and before
						// any click can arrive.
						hideSecondDilaog();
					}
				}
				, selectedIndex
				, R.string.pref_title_video_resolution
				, serviceUICallbackListener);
		
		if (useContextMenu) {
			cameraSettingWindow.showContextMenu(layout_root, anchor, xPos, yPos);
		} else {
			cameraSettingWindow.show(layout_root, anchor, xPos, yPos);
		}
		
		return cameraSettingWindow;
	}
	
	/**
	 * Shows the live visibility list as a context menu and keeps it as the second-level window.
	 */
	public void showLivePublicWindow(View anchor) {
		mSecondCameraSettingWindow = showLivePublicWindow(anchor, 0, 0, true);
	}
	
	private CameraSettingWindow showLivePublicWindow(View anchor, int xPos,
			int yPos, boolean useContextMenu) {
		String[] publicValue = AndroidUtil.getStringArray(getContext(),
				R.array.select_youtube_public);
		List<String> publicList = new ArrayList<String>();
		Collections.addAll(publicList, publicValue);
		
		String[] publicValues = AndroidUtil.getStringArray(getContext(),
				R.array.select_youtube_public_status);
		
		List<String> strValues = new ArrayList<String>();
		Collections.addAll(strValues, publicValues);
		List<DropDownListItem> systemItems = DropDownListItem
				.getItems(publicList);
		// The click listener is attached after construction because it has to dismiss this same
		// window, which the anonymous class can only reach through the final local.
		final CameraSettingWindow cameraSettingWindow = new CameraSettingWindow(getContext(),
				systemItems, RecordPreferences.getLivePublicIndex(getContext()),
				R.string.pref_title_youtube_is_public,
				serviceUICallbackListener);
		
		cameraSettingWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int position, long id) {
						CameraParamListAdapter adapter = (CameraParamListAdapter) adapterView
								.getAdapter();
						adapter.setSelectedPosition(position);
						adapter.notifyDataSetChanged();

						// Stores the clicked position as the live public index. When the Youtube
						// menu exists, the title is then mirrored into its row 1, the row that
						// gets getLivePublicValue when the menu is built.
						RecordPreferences.setLivePublicIndex(getContext(), position);
						
						DropDownListItem item = adapter.getItem(position);
						if (mYoutubeSettingWindow != null) {
							mYoutubeSettingWindow.setValue(1, item.getTitle());
						}
						
						cameraSettingWindow.dismiss(); 
					}
		});
		
		if (useContextMenu ) {
			cameraSettingWindow.showContextMenu(layout_root, anchor);
		} else {
			cameraSettingWindow.show(layout_root, anchor,  xPos, yPos);
		}
		
		return cameraSettingWindow;
	}
	
	/**
	 * Shows the live resolution list as a context menu and keeps it as the second-level window.
	 */
	public void showLiveResolution(View anchor) {
		mSecondCameraSettingWindow = showLiveResolution(anchor, 0, 0, true);
	}

	private CameraSettingWindow showLiveResolution(final View anchor, int xPos,
			int yPos, boolean useContextMenu) {
		// Two parallel arrays are used. The summary array supplies the row titles, while the value
		// array, read by position, supplies the text written into the settings list row.
		String[] liveResolutionValue = AndroidUtil.getStringArray(getContext(),
				R.array.select_youtube_live_resolution_summary);
		List<String> liveResolutionList = new ArrayList<String>();
		Collections.addAll(liveResolutionList, liveResolutionValue);
		
		String[] liveResolutionValues = AndroidUtil.getStringArray(getContext(),
				R.array.select_youtube_live_resolution);
		
		final List<String> strValues = new ArrayList<String>();
		Collections.addAll(strValues, liveResolutionValues);
		List<DropDownListItem> resolutionItems = DropDownListItem
				.getItems(liveResolutionList);
		final CameraSettingWindow cameraSettingWindow = new CameraSettingWindow(getContext(),
				resolutionItems
				, RecordPreferences.getLiveResolution(getContext())
				, R.string.resolution, serviceUICallbackListener);
		
		cameraSettingWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int position, long id) {
						CameraParamListAdapter adapter = (CameraParamListAdapter) adapterView.getAdapter();
						adapter.setSelectedPosition(position);
						adapter.notifyDataSetChanged();

						// Only the settings-list path has mCameraSettingWindow as its parent, so
						// only then is the live resolution row updated.
						if (!useContextMenu) {
							mCameraSettingWindow.setValue(
									CAMERA_SETTING_LIVE_RESOLUTION,
									strValues.get(position));
						}
						
						// Stored by position, and strValues.get(position) above relies on the
						// value array having an entry for every row of the summary array.
						RecordPreferences.setLiveResolutionIndex(getContext(),
								position);
						if (mYoutubeSettingWindow != null) {
							mYoutubeSettingWindow
									.setValue(
											3,
											RecordPreferences
													.getLiveResolutionValue(getContext()));
						}
						
						cameraSettingWindow.dismiss();
						
						// Live resolution index 0 masks the recording resolution row in the
						// settings list, so that row cannot be opened; setDropDownSettingValue
						// applies the same rule when the list is built. In context-menu mode,
						// choosing index 1 instead opens the recording resolution list next.
						if(!useContextMenu){
							final int resolution_idx = getIndex(CAMERA_SETTING_RESOLUTION);
							if(RecordPreferences.getLiveResolution(getContext()) == 0) {
								mCameraSettingWindow.setMask(resolution_idx,true);
							} else {
								mCameraSettingWindow.setMask(resolution_idx, false);
							}
						} else {
							if(RecordPreferences.getLiveResolution(getContext()) == 1) {
								showResolutionWindow(anchor);
							}
						}
					}
				});
		
		if (useContextMenu) {
			cameraSettingWindow.showContextMenu(layout_root, anchor);
		} else {
			cameraSettingWindow.show(layout_root, anchor, xPos, yPos);
		}
		
		return cameraSettingWindow;
	}
	
	/**
	 * Keeps the menu in mYoutubeSettingWindow so the live public and live resolution lists can
	 * update its rows.
	 */
	public void showYoutubeMenuWindow(View anchor) {
		mYoutubeSettingWindow = showYoutubeMenuWindow(anchor, 0, 0 ,true);
	}

	public CameraSettingWindow showYoutubeMenuWindow(final View anchor, int xPos, int yPos, boolean useContextMenu) {
		String[] youtubeMenuValue = AndroidUtil.getStringArray(context,
				R.array.select_youtube_menu);
		List<String> youtubeMenuList = new ArrayList<String>();
		Collections.addAll(youtubeMenuList, youtubeMenuValue);
		int selectedIndex = -1;
		// One value per menu row, five in all. Only row 1 shows a value, the current live
		// visibility, and the others stay empty.
		List<String> values = new ArrayList<String>();
		values.add(null);
		values.add(RecordPreferences.getLivePublicValue(getContext()));
		values.add(null);
		values.add(null);
		values.add(null);
		
		List<DropDownListItem> systemItems = DropDownListItem.getItems(youtubeMenuList, values);
		// The watch URL and account name are read once when the menu is built, so a URL that
		// becomes available later is seen only after the menu is reopened. The account name is
		// passed where the other windows pass their title resource.
		final String watchUrl = previewActionListener.getLastWatchUrl();
		final String accountName = AutoBoyPerferernce.getAccountName(getContext());
		
		final CameraSettingWindow cameraSettingWindow = new CameraSettingWindow(context,
				systemItems, selectedIndex, accountName,
				serviceUICallbackListener);
		
		cameraSettingWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int position, long id) {
						// Rows by position: 0 edits the broadcast title, 1 opens the visibility
						// list on top of this menu, 2 shares the watch URL, 3 shares a
						// recommendation message, and 4 logs out. Rows 0, 3 and 4 always dismiss
						// the menu; row 1 leaves it open, and row 2 dismisses it only after
						// sharing a URL.
						switch (position) {
						case 0:
							showBoardcastTitleDialog();
							cameraSettingWindow.dismiss();
							break;

						case 1:
							showLivePublicWindow(anchor);
							break;

						case 2:
							// Without a watch URL only a short toast appears and the menu stays
							// open.
							if (watchUrl == null) {
								Common.toastGolbal(
										getContext(),
										AndroidUtil
												.getString(
														getContext(),
														R.string.message_share_notice),
										Toast.LENGTH_SHORT);
								return;
							}
							IntentHandler.pendingShareIntent(
									getContext(),
									"",
									AndroidUtil.getString(getContext(),
											R.string.share_live_subject)
											+ "\n" + watchUrl);
							cameraSettingWindow.dismiss();
							break;

						case 3:
							IntentHandler
									.pendingShareIntent(
											getContext(),
											AndroidUtil
													.getString(getContext(),
															R.string.recommend_message),
											"http://market.android.com/details?id=com.zalravo.wherelive");
							cameraSettingWindow.dismiss();
							break;

						case 4:
							previewActionListener.logout();
							cameraSettingWindow.dismiss();
							break;
						}
					}
				});
		
		if (useContextMenu) {
			cameraSettingWindow.showContextMenu(layout_root, anchor);
		} else {
			cameraSettingWindow.show(layout_root, anchor, xPos, yPos);
		}
        
		return cameraSettingWindow;
	}


	private void showBoardcastTitleDialog() {
		// Nothing happens when the main window supplies no edit dialog.
		final DialogWindow dialog = mainWindowCallbackListener.getEditDialogWindow();
		
		if (dialog != null) {
			String title = RecordPreferences.getLiveTitle(context);
			// With no stored title, the dialog is prefilled with a title derived by
			// Common.getYoutubeTitle from the live streaming string. That default is saved only if
			// the user confirms.
			if (TextUtils.isEmpty(title)) {
				title = Common.getYoutubeTitle(AndroidUtil
						.getString(context, R.string.title_live_streaming));
			}
			
			dialog.showAlertDialog(AndroidUtil.getString(context,
					R.string.broadcast_title), title, AndroidUtil.getString(
					context, R.string.confirm), new Runnable() {
				@Override
				public void run() {
					// On confirm, whatever text the dialog's text view holds becomes the stored
					// live title, including an empty string. Cancel passes no action.
					TextView textView = dialog.getDialogTextView();
					RecordPreferences.setLiveTitle(context, textView.getText()
							.toString());
				}
			}, AndroidUtil.getString(context, R.string.cancel), null);
		}
	}

	private CameraSettingWindow showVideoIntervalWindow(View anchor,
			int xPos, int yPos) {
		// Recording interval sub-list of the settings window. The stored index selects the row,
		// and a click stores the position, writes the title into row 3 of the settings list and
		// closes this window.
		String[] recordInterval = AndroidUtil.getStringArray(getContext(),
				R.array.select_recordinterval);
		List<String> recordIntervalList = new ArrayList<String>();
		Collections.addAll(recordIntervalList, recordInterval);
		int selectedIndex = RecordPreferences
				.getRecordIntervalIndex(getContext());
		List<DropDownListItem> systemItems = DropDownListItem
				.getItems(recordIntervalList);
		final CameraSettingWindow cameraSettingWindow = new CameraSettingWindow(getContext(),
				systemItems, selectedIndex,
				R.string.pref_title_video_recording_time,
				serviceUICallbackListener);
		
		cameraSettingWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int position, long id) {
						CameraParamListAdapter adapter = (CameraParamListAdapter) adapterView
								.getAdapter();
						adapter.setSelectedPosition(position);
						adapter.notifyDataSetChanged();

						RecordPreferences.setRecordInterval(getContext(),
								position);

						DropDownListItem item = adapter.getItem(position);
						if (item != null && !UaTools.isNull(item.getTitle())) {
							if (mCameraSettingWindow != null) {
								mCameraSettingWindow.setValue(
										CAMERA_SETTING_INTERVAL,
										item.getTitle());
							}

						}
						cameraSettingWindow.dismiss();
					}
				});
		
		cameraSettingWindow.show(layout_root, anchor, xPos, yPos);
		return cameraSettingWindow;
	}

	private CameraSettingWindow showFullScreenWindow(View anchor, int xPos,
			int yPos) {
		String[] fullScreenValue = AndroidUtil.getStringArray(getContext(),
				R.array.select_auto_focus);
		List<String> fullScreenList = new ArrayList<String>();
		Collections.addAll(fullScreenList, fullScreenValue);
		// Row 0 means full screen and row 1 windowed, the same mapping setDropDownSettingValue
		// uses to pick the label from R.array.select_auto_focus.
		boolean isFullScreen = RecordPreferences.isFullScreen(getContext());
		int selectedIndex = isFullScreen ? 0 : 1;
		List<DropDownListItem> systemItems = DropDownListItem
				.getItems(fullScreenList);
		
		final CameraSettingWindow cameraSettingWindow = new CameraSettingWindow(getContext(),
				systemItems, selectedIndex,
				R.string.pref_title_full_screen_mode,
				serviceUICallbackListener);
		
		cameraSettingWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int position, long id) {
						CameraParamListAdapter adapter = (CameraParamListAdapter) adapterView.getAdapter();
						adapter.setSelectedPosition(position);
						adapter.notifyDataSetChanged();

						// The previous mode is read before storing the new one so the change can
						// be detected below.
						final boolean wasFullScreen = RecordPreferences.isFullScreen(getContext());
						RecordPreferences.setFullScreen(getContext(), position == 0);

						DropDownListItem item = adapter.getItem(position);
						if (item != null && !UaTools.isNull(item.getTitle())) {
							if (mCameraSettingWindow != null) {
								mCameraSettingWindow.setValue(
										CAMERA_SETTING_FULLSCREEN,
										item.getTitle());
								// A real mode change closes the main settings window and notifies
								// the preview; for example, wasFullScreen true (row 0) and a click
								// on row 1 gives 1 != 0. Clicking the already active row only
								// updates the label. This step runs only while
								// mCameraSettingWindow is set.
								if (position != (wasFullScreen ? 0 : 1)) {
									hideMainDilaog();
									previewActionListener.onChangeFullScreenMode();
								}
							}
						}
						
						cameraSettingWindow.dismiss();
					}
				});
		
		cameraSettingWindow.show(layout_root, anchor, xPos, yPos);
		return cameraSettingWindow;
	}

	/**
	 * Fills the value column of each settings row from the stored preferences, matching each
	 * position against the CAMERA_SETTING constants through getIndex.
	 */
	private void setDropDownSettingValue(List<DropDownListItem> listItems) {
		for (int i = 0; i < listItems.size(); i++) {
			String value = "";
			if (i == getIndex(CAMERA_SETTING_LIVE_RESOLUTION)) {
				value = RecordPreferences.getLiveResolutionValue(getContext());
				listItems.get(i).setValue(value);
				
			} else if (i == getIndex(CAMERA_SETTING_RESOLUTION)) {
				value = RecordPreferences.getResolutionValue(getContext());
				listItems.get(i).setValue(value);
				
				// Live resolution index 0 marks the recording resolution row as masked, the same
				// rule showLiveResolution applies again after a change.
				if(RecordPreferences.getLiveResolution(getContext()) == 0){
					listItems.get(i).setMask(true);
				} else {
					listItems.get(i).setMask(false);
				}
				
			} else if (i ==  getIndex(CAMERA_SETTING_INTERVAL)) {
				value = RecordPreferences.getRecordIntervalValue(getContext());
				listItems.get(i).setValue(value);
				
			} else if (i == getIndex(CAMERA_SETTING_FULLSCREEN)) {
				boolean isFullScreen = RecordPreferences
						.isFullScreen(getContext());
				String[] fullScreenValue = AndroidUtil.getStringArray(
						getContext(), R.array.select_auto_focus);

				value = isFullScreen ? fullScreenValue[0]
						: fullScreenValue[1];
				listItems.get(i).setValue(value);
			}
		}
	}

	/**
	 * Builds the four-row settings list in the order of the CAMERA_SETTING constants, so row
	 * positions match them: full screen, live resolution, recording resolution, recording
	 * interval.
	 */
	private void showCameraSettingWindow(final View anchor, int xPos, int yPos) {
		List<String> itemsValueList = new ArrayList<String>();
		itemsValueList.add(AndroidUtil.getString(getContext(), R.string.pref_title_full_screen_mode));
		itemsValueList.add(AndroidUtil.getString(getContext(), R.string.resolution));
		itemsValueList.add(AndroidUtil.getString(getContext(), R.string.pref_title_video_resolution));
		itemsValueList.add(AndroidUtil.getString(getContext(), R.string.pref_title_video_recording_time));
		String[] cameraSettingItems = new String[itemsValueList.size()];
		itemsValueList.toArray(cameraSettingItems);
		List<String> itemValues = new ArrayList<String>();
		Collections.addAll(itemValues, cameraSettingItems);
		List<DropDownListItem> listItems = DropDownListItem.getItems(itemValues);
		setDropDownSettingValue(listItems);
		mCameraSettingWindow = new CameraSettingWindow(getContext(), listItems
				, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				final CameraParamListAdapter adapter = (CameraParamListAdapter) adapterView
						.getAdapter();
				final DropDownListItem item = adapter.getItem(position);
				
				// A masked row ignores the click; only the recording resolution row explains why,
				// with a toast.
				if (item.isMask()) {
					if (position == CAMERA_SETTING_RESOLUTION) {
						Common.toast(
								getContext(),
								AndroidUtil
										.getString(
												getContext(),
												R.string.message_video_resolution_click));
					}
					return;
				}
				
				// The sub-list is placed at the point the main window supplies for its next level,
				// not at the toolbar anchor's 0,0.
				final Point point = mCameraSettingWindow
						.getNextAnchorPosition();
				CameraSettingWindow cameraSettingWindow = null;
				if (position == getIndex(CAMERA_SETTING_LIVE_RESOLUTION)) {
					cameraSettingWindow = showLiveResolution(anchor, point.x,
							point.y, false);
					
				} else if (position == getIndex(CAMERA_SETTING_RESOLUTION)) {
					cameraSettingWindow = showResolutionWindow(anchor,
							point.x, point.y, false);
					
				} else if (position == getIndex(CAMERA_SETTING_INTERVAL)) {
					cameraSettingWindow = showVideoIntervalWindow(anchor,
							point.x, point.y);
					
				} else if (position == getIndex(CAMERA_SETTING_FULLSCREEN)) {
					cameraSettingWindow = showFullScreenWindow(anchor,
							point.x, point.y);
				}

				// When a sub-list opened, it becomes the second-level window and its row in the
				// main list stays highlighted. When that sub-list is dismissed, the selection is
				// cleared back to -1.
				if (cameraSettingWindow != null) {
					mSecondCameraSettingWindow = cameraSettingWindow;
					adapter.setSelectedPosition(position);
					adapter.notifyDataSetChanged();
					
					mSecondCameraSettingWindow
							.setOnDismissListener(new PopupWindow.OnDismissListener() {
								@Override
								public void onDismiss() {
									adapter.setSelectedPosition(-1);
									adapter.notifyDataSetChanged();
								}
							});
				}
			}
		}, -1, R.string.btn_setting, serviceUICallbackListener);
		
		// Opened from the settings button with 0,0, so the button shows its on icon until the main
		// list is dismissed.
		if (xPos == 0 && yPos == 0) {
			mBtnSettings.setImageResource(R.drawable.icon_setting_on);
			mCameraSettingWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					mBtnSettings.setImageResource(R.drawable.selector_btn_setting);
				}
			});
		}
		
		mCameraSettingWindow.show(layout_root, anchor, xPos, yPos);
	}

	private void initScreen() {
		// Zoom visibility and its click listener follow the stored zoom flag. The microphone and
		// grid line icons are then set from preferences.
		final boolean isZommSupported = RecordPreferences.isUseZoom(getContext());
		
		if (isZommSupported) {
			mBtnZoom.setVisibility(View.VISIBLE);
			mBtnZoom.setOnClickListener(clickListener);
		} else {
			mBtnZoom.setVisibility(View.GONE);
			mBtnZoom.setOnClickListener( null);
		}
		
		setVolumeIcon();
		setGridLineIcon();
	}
	
	public CameraOptionChangedListener getCameraOptionChangedListener() {
		return cameraOptionChangedListener;
	}

	public void setCameraOptionChangedListener(
			CameraOptionChangedListener cameraOptionChangedListener) {
		this.cameraOptionChangedListener = cameraOptionChangedListener;
	}

	public ImageView getChangeCameraIcon() {
		return (ImageView)layout_root.findViewById(R.id.three_dots);
	}

	/**
	 * Back-press handling closes one layer at a time: the sub-menu first, then the main popup,
	 * the YouTube menu or the volume popup, then the expanded option list. It returns false only
	 * when nothing was open.
	 */
	public boolean closePopup() {
		// Every early return reports true because one layer was closed; a second back press closes
		// the next layer.
		boolean result = true;
		
		if (hideSecondDilaog()) {
			return result;
		}
		
		if (hideMainDilaog()) {
			return result;	
		}
		
		if (mYoutubeSettingWindow != null && mYoutubeSettingWindow.isWindowShown()) {
			mYoutubeSettingWindow.dismiss();
			return result;
		}
		
		if (mCameraVolumeSeekbarWindow != null && mCameraVolumeSeekbarWindow.isWindowShown()) {
			mCameraVolumeSeekbarWindow.dismiss();
			return result;
		}
		
		if (horizontalListView.getVisibility() == View.VISIBLE) {
			colapseListView();
			return result;
		}
		
		return false;
	}
	
	public boolean isOpen(){
		return horizontalListView.getVisibility() == View.VISIBLE;
	}
	
	public void setZoomButtonIcon(int res_id){		
		mBtnZoom.setImageResource(res_id);
	}

	public void setVisible(int visibility, boolean isForce) {
		// Does nothing while recording unless isForce is set. Otherwise it closes only the topmost
		// popup layer through closePopup, collapses the option row and applies the visibility to
		// the options toggle.
		if (!isRecording() || isForce) {
			closePopup();
			colapseListView();
			if (layout_change_options != null) {
				layout_change_options.setVisibility(visibility);
			}
		}
	}
	
	public boolean isVisible(){
		boolean result = true;
		
		// Uses the toggle's visibility when the toggle exists; otherwise reports whether the
		// option row is expanded.
		if(layout_change_options != null)
			result = layout_change_options.getVisibility() == View.VISIBLE;
		else result = horizontalListView.getVisibility() == View.VISIBLE;
		
		return result;
	}
	
	public void onDrawerStateChange(int drawerState){
		// Only GONE and VISIBLE are acted on, so any other drawer state, such as INVISIBLE, is
		// ignored. Neither call forces a change during recording.
		if(drawerState == View.GONE){			
			setVisible(View.GONE, false);
		} else if(drawerState == View.VISIBLE){			
			setVisible(View.VISIBLE, false);
		}
	}

	public MainWindow.MainWindowCallbackListener getMainWindowCallbackListener() {
		return mainWindowCallbackListener;
	}

	public void setMainWindowCallbackListener(
			MainWindow.MainWindowCallbackListener mainWindowCallbackListener) {
		this.mainWindowCallbackListener = mainWindowCallbackListener;
		// The listener must be non-null because it is queried at once. The overlay is forced
		// hidden while recording and shown otherwise, bypassing the recording guard in setVisible.
		if (mainWindowCallbackListener.isVideoRecording()){
			setVisible(View.GONE, true);
		} else {
			setVisible(View.VISIBLE, true);
		}
	}	

	/**
	 * Single handler for every button, dispatched on the clicked view's id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_settings:
				showCameraSettingWindow(mBtnSettings, 0, 0);
				break;
				
			case R.id.btn_mic:
				showSoundPopupWindow(mBtnMic, 0, 0);
				break;
				
			case R.id.btn_change_camera:
				// Cycles the stored camera index through the available cameras; for example, with
				// two cameras index 1 becomes (1 + 1) % 2 = 0. The camera is then restarted:
				// during recording through restartRecording, otherwise by destroying the camera
				// and starting a new preview.
				final int cameraCount = CameraHolder.instance().getNumberOfCameras();
		        int index = RecordPreferences.getCameraFrontFacing(getContext());
		        index = (index + 1) % cameraCount;
		        RecordPreferences.setCameraFrontFacing(getContext(), index);
		        
				if (isRecording()) {
					restartRecording();
				} else {
					mSurfaceView.destoryCamera();
					mSurfaceView.startPreview(false);
				}
		        break;
				
			case R.id.btn_flash:
				final String mlastFlashSettingString = mSurfaceView.getFlashValue();
		        
		        // Toggles between off and torch: any current value other than off, including null,
		        // switches the flash off. The icon is then re-read from the camera rather than
		        // assumed.
		        if ("off".equals(mlastFlashSettingString)) {
		        	mSurfaceView.setFlash("torch");
		        } else {
		        	mSurfaceView.setFlash("off");
		        }
		        
		        setFlashIcon();
				break;
				
			case R.id.btn_focus:
				// Each toolbar list replaces mCameraSettingWindow, so back handling and onDestory
				// treat it as the main popup. The exposure window may be null when the camera
				// gives no range.
				mCameraSettingWindow = showFocusWindow(mBtnFocus, 0, 0);
				break;
				
			case R.id.btn_exposure:
				mCameraSettingWindow = showExposureWindow(mBtnExposure, 0, 0);
				break;
				
			case R.id.btn_effect:
				mCameraSettingWindow = showColorEffectWindow(mBtnEffect, 0, 0);
				break;
				
			case R.id.btn_scene:
				mCameraSettingWindow = showSceneWindow(mBtnScene, 0, 0);
				break;
				
			case R.id.btn_grid_line:
				final boolean isShown = AutoBoyPerferernce.getBoolean(
						context, "PREF_IS_SHOW_GRIDLINE", false);
				// Flips the stored flag, tells the listener so it can redraw the grid, then
				// updates the icon from the stored value.
				if (isShown) {
					AutoBoyPerferernce.putBoolean(context,
							"PREF_IS_SHOW_GRIDLINE", false);
				} else {
					AutoBoyPerferernce.putBoolean(context,
							"PREF_IS_SHOW_GRIDLINE", true);
				}
				cameraOptionChangedListener.onChangeSettingGridLine();
				setGridLineIcon();
				break;
				
			case R.id.btn_zoom:
				toggleZoomLayout();
				break;
				
			case R.id.layout_change_options:
				// The options toggle switches the row between expanded and collapsed.
				if (horizontalListView.getVisibility() == View.VISIBLE) {
					colapseListView();
				} else {
					expandListView();
				}
				break;
			}
		}
	};

	/**
	 * Returns the row constant unchanged; every lookup of a settings row goes through it, so the
	 * constants are the row positions.
	 */
	private int getIndex(int idx) {
		return (idx);
	}
	
	// Scrolls the left menu once to hint that it can be scrolled, for the first few openings
	private void startHorizontalDemo() {
		// Runs while the stored count is at most 5. The count rises only when the scroll-back step
		// runs, so an opening whose delayed step never runs is not counted.
		if (AutoBoyPerferernce.getLeftMenuAnimationCount(context) <= 5) {
			layout_root.postDelayed(new Runnable() {
				public void run() {
					// Scrolling by the row width plus 1000 px overshoots the end, and the scroll
					// view stops at its limit, so the row shows its far end before scrolling back.
					horizontalListView.smoothScrollBy(horizontalListView.getWidth() + 1000, 0);
				}
			}, 200);
			
			layout_root.postDelayed(new Runnable() {
				public void run() {
					horizontalListView.smoothScrollTo(0, 0);
					AutoBoyPerferernce.setLeftMenuAnimationCount(context,
						AutoBoyPerferernce.getLeftMenuAnimationCount(context) + 1);
				}
			}, 1000);
		}
	}
    
    /**
     * Dismisses the second-level window only if it is on screen and reports whether it did, which
     * closePopup uses to stop after one layer.
     */
    private boolean hideSecondDilaog() {
        boolean bShowing = mSecondCameraSettingWindow != null && mSecondCameraSettingWindow.isWindowShown();
        if(bShowing){
        	mSecondCameraSettingWindow.dismiss();
        }
        return bShowing;
    }

    /**
     * Same contract as hideSecondDilaog, for whatever popup mCameraSettingWindow currently holds.
     */
    private boolean hideMainDilaog() {
        boolean bShowing = mCameraSettingWindow != null && mCameraSettingWindow.isWindowShown();
        if(bShowing){
        	mCameraSettingWindow.dismiss();
        }
        return bShowing;
    }
    
    private CameraVolumeSeekbarWindow.VolumeChangeListener volumeChangeListener = new CameraVolumeSeekbarWindow.VolumeChangeListener() {
    	@Override
    	public void onVolumeChanged(int volume) {  
    		setVolumeIcon();
    	}
    };
    
    public void onDestory() {
		// Dismisses each window field that is set, without checking whether it is showing. The
		// option row and the listeners are left as they are.
		if (mCameraSettingWindow != null) {
			mCameraSettingWindow.dismiss();
		}

		if (mSecondCameraSettingWindow != null) {
			mSecondCameraSettingWindow.dismiss();
		}

		if (mYoutubeSettingWindow != null) {
			mYoutubeSettingWindow.dismiss();
		}

		if (mCameraVolumeSeekbarWindow != null) {
			mCameraVolumeSeekbarWindow.dismiss();
		}
	}
    
    private void setFlashIcon() {
    	final String mlastFlashSettingString = mSurfaceView.getFlashValue();
    	
    	// Any flash value other than off, including torch or a null value, shows the active flash
    	// icon.
    	if ("off".equals(mlastFlashSettingString)) {
        	mBtnFlash.setImageResource(R.drawable.selector_btn_flash_cancel);
        } else {
        	mBtnFlash.setImageResource(R.drawable.selector_btn_flash);
        }
    }
}
