/*
 * Shows a titled list of settings in a popup placed next to an anchor view. The constructor
 * inflates the title and ListView, binds a CameraParamListAdapter and passes the root to the
 * inherited setContentView. The show methods store anchor and anchorBox, call the inherited
 * preShow, and open the inherited mWindow at a computed or given point. updateContextMenu and
 * getNextAnchorPosition read those stored views and the shown window, so a show call must come
 * first. The item methods forward to the adapter, which redraws the list.
 */
package com.zalravo.wherelive.recode.setting;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalravo.wherelive.R;
import com.zalravo.wherelive.common.AndroidUtil;
import com.zalravo.wherelive.common.YWMLog;
import com.zalravo.wherelive.common.core.PopupWindows;
import com.zalravo.wherelive.recode.RecordPreferences;
import com.zalravo.wherelive.recode.service.ServiceUICallbackListener;

import java.util.List;

public class CameraSettingWindow extends PopupWindows {

    private final YWMLog logger = new YWMLog(CameraSettingWindow.class);
    private Context context;
    private View rootView;

    // Title
    private TextView text_title;

    // List View
    private ListView listView;
    private CameraParamListAdapter adapter;

    /**
     * Set by each show call and read by the position methods; null until then.
     */
    private View anchor;
    private int xPos;
    private int yPos;
    
    /**
     * Only its height is used, as the default top of the popup in getWindowPosition.
     */
    private View anchorBox;
    private int gravity = 0;
    
    private boolean isSecondPopup = false;
    
    private boolean isContextMenu = false;
    
    private ServiceUICallbackListener serviceUICallbackListener;

	/**
	 * Base constructor; the others pass through it. selectedIndex both highlights that row in the
	 * adapter and scrolls the list to it.
	 */
	public CameraSettingWindow(Context context, List<DropDownListItem> items, int selectedIndex,
			String title, ServiceUICallbackListener serviceUICallbackListener) {
        super(context);
        this.context = context;
        this.serviceUICallbackListener = serviceUICallbackListener;

        // Create content view
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.camera_setting_list, null);
        
        // Init Title
        this.text_title= (TextView) rootView.findViewById(R.id.text_title);
        this.text_title.setText(title);

        // Init List View.
        this.listView = (ListView) rootView.findViewById(R.id.list_view);
        adapter = new CameraParamListAdapter(context, items, selectedIndex);
        listView.setAdapter(adapter);

        listView.setSelection(selectedIndex);
        setContentView(rootView);
}

	public CameraSettingWindow(Context context, List<DropDownListItem> items,
			AdapterView.OnItemClickListener itemClickListener, int selectedIndex,
			String title, ServiceUICallbackListener serviceUICallbackListener) {
        this(context, items, selectedIndex, title, serviceUICallbackListener);
        setOnItemClickListener(itemClickListener);
    }

    /**
     * With an int title, the this(...) call resolves to the int-title constructor below, which
     * turns the resource id into text before reaching the base constructor.
     */
    public CameraSettingWindow(Context context, List<DropDownListItem> items, AdapterView.OnItemClickListener itemClickListener, int selectedIndex, int title, ServiceUICallbackListener serviceUICallbackListener) {
        this(context, items, selectedIndex, title, serviceUICallbackListener);
        setOnItemClickListener(itemClickListener);
    }

    public CameraSettingWindow(Context context, List<DropDownListItem> items, int selectedIndex, int title, ServiceUICallbackListener serviceUICallbackListener) {
        this(context, items, selectedIndex, AndroidUtil.getString(context, title), serviceUICallbackListener);
    }

	public boolean isSecondPopup() {
		return isSecondPopup;
	}

	public void setSecondPopup(boolean isSecondPopup) {
		this.isSecondPopup = isSecondPopup;
	}

    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        listView.setOnItemClickListener(itemClickListener);
    }

    /**
     * The pair (0,0) means the default position is computed, so an explicit 0,0 cannot be
     * requested. anchor and anchorBox are stored first because getWindowPosition reads them.
     */
    public void show( View anchorBox, View anchor, int x, int y) {

     	this.anchor = anchor;
     	this.anchorBox = anchorBox;
     	this.xPos = x;
    	this.yPos = y;
    	preShow(Gravity.NO_GRAVITY);
    	
    	if(x == 0 && y == 0){
        	Point windowPos = getWindowPosition();
        	mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, windowPos.x, windowPos.y);	
        }else{
            mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
        }
    }

    
    /**
     * Marks the window as a context menu and opens it at getContextMenuPosition, which depends on
     * the portrait setting.
     */
    public void showContextMenu(View anchorBox, View anchor, int x, int y) {

    	this.anchor = anchor;
    	this.anchorBox = anchorBox;
    	isContextMenu = true;
    	preShow(Gravity.NO_GRAVITY);
    	
    	Point windowPos = getContextMenuPosition();
    	mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, windowPos.x, windowPos.y);
    }
    
    
    /**
     * Same as the other showContextMenu, but the popup is centered in the anchor's window instead
     * of placed beside the anchor.
     */
    public void showContextMenu(View anchorBox, View anchor) {

    	this.anchor = anchor;
    	this.anchorBox = anchorBox;
    	isContextMenu = true;
    	preShow(Gravity.NO_GRAVITY);
    	
    	mWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }
    
    /**
     * Recomputes the position and list size for the current orientation, then moves and resizes
     * the open window. The list width dimension is the same in both orientations; only the height
     * differs. The window size adds the measured title height to the list height, used as the
     * width in portrait and as the height in landscape.
     */
    public void updateContextMenu() {
    	
    	Point pos = getContextMenuPosition();
    	
    	ViewGroup.LayoutParams params = listView.getLayoutParams();

        int width;
        int height;
        int titleHeight = getTitleBarHeight();
        
    	if(RecordPreferences.isPortraitMode(context)){
    		width = context.getResources().getDimensionPixelSize(R.dimen.camera_setting_popup_width);
    		height = context.getResources().getDimensionPixelSize(R.dimen.camera_setting_popup_height_portait);
    	}else{
    		width = context.getResources().getDimensionPixelSize( R.dimen.camera_setting_popup_width);
    		height = context.getResources().getDimensionPixelSize( R.dimen.camera_setting_popup_height);
    	}
    	
        params.width = width;
        params.height = height;

    	listView.setLayoutParams(params);
        if(isPortraitMode()){
        	mWindow.update(pos.x, pos.y, height + titleHeight, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }else{
        	mWindow.update(pos.x, pos.y, ViewGroup.LayoutParams.WRAP_CONTENT, height +titleHeight, true);
        }
    }
    
    
    /**
     * In portrait the list is centered horizontally on the anchor and placed so the list and title
     * end at the anchor's top. Example: an anchor at 400,900 sized 100x80, a list of 240x300 and a
     * title of 50 give x = 450-120 = 330 and y = 900-300-50 = 550.
     */
    private Point getContextMenuPosition() {
        Point p = new Point();
        final int[] screenPos = new int[2];
        anchor.getLocationOnScreen(screenPos);
        final Rect anchorRect =
                new Rect(screenPos[0], screenPos[1], screenPos[0] + anchor.getWidth(), screenPos[1]
                        + anchor.getHeight());

        int titleHeight = getTitleBarHeight();
        getTitleBarWidth();
        
        if(isPortraitMode()){
            int listWidth = context.getResources().getDimensionPixelSize(R.dimen.camera_setting_popup_width);
            int listHeight = context.getResources().getDimensionPixelSize(R.dimen.camera_setting_popup_height_portait);
            p.x = anchorRect.centerX() - (listWidth / 2);
            p.y = anchorRect.top - listHeight - titleHeight;
            
        }else{
        	int listWidth = context.getResources().getDimensionPixelSize(R.dimen.camera_setting_popup_width);
        	int listHeight = context.getResources().getDimensionPixelSize(R.dimen.camera_setting_popup_height);
        	
        	// Right edge minus two widths equals the anchor's left, so the popup's right edge
        	// meets the anchor's left edge; for example, left 800, width 100 and list width 240
        	// give 560. Vertically the list is centered on the anchor and then shifted up by the
        	// title height.
        	p.x = anchorRect.right - listWidth - anchor.getWidth() ;
        	p.y = anchorRect.centerY() - (listHeight / 2) - titleHeight;
        }
        return p;
    }
    
    /**
     * Places the list above the anchor's top. In portrait its left edge starts at the anchor's
     * center; in landscape the list is centered on the anchor.
     */
    private Point getContextMenuPositionForWindow8() {
    	
    	 Point p = new Point();
         int[] screenPos = new int[2];
         anchor.getLocationOnScreen(screenPos);
          Rect anchorRect =
                 new Rect(screenPos[0], screenPos[1], screenPos[0] + anchor.getWidth(), screenPos[1] + anchor.getHeight());

          // Init Size & positon
        	serviceUICallbackListener.getPreviewSize();
        	
        	int height = 0;
        	int width = 0;
     
            if(isPortraitMode()){
            	width = context.getResources().getDimensionPixelSize(R.dimen.camera_setting_popup_width);
            	height = context.getResources().getDimensionPixelSize(R.dimen.camera_setting_popup_height_portait);
            	
            	p.x = anchorRect.centerX();
            	p.y = anchorRect.top - height;
            	
            }else{
            	width = context.getResources().getDimensionPixelSize(R.dimen.camera_setting_popup_width);
            	height = context.getResources().getDimensionPixelSize(R.dimen.camera_setting_popup_height);
            	p.x = anchorRect.centerX() - (width / 2);
            	p.y = anchorRect.top - height;
            }
        	
        	return p;
    }
    
    /**
     * Returns the screen point at the middle of the shown content's right edge. Before the content
     * is laid out its size is 0, so the point is its top-left corner.
     */
    public Point getNextAnchorPosition() {
        Point p = new Point();
    	
        int[] screenPos = new int[2];
        mWindow.getContentView().getLocationOnScreen(screenPos);

        p.x = screenPos[0] + mWindow.getContentView().getWidth();
        p.y = screenPos[1] + (mWindow.getContentView().getHeight() / 2);

        return p;
    }

    public void setValue(int pos, String str) {
        adapter.setValue(pos, str);
    }

    /**
     * Calls notifyDataSetChanged itself because the adapter's setItems does not.
     */
    public void setItems(List<DropDownListItem> items) {
        if (adapter != null) {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    public void removeItem(int position) {
        adapter.removeItem(position);
    }

    /**
     * position must lie in 0..count; the adapter ignores the call when it has no list.
     */
    public void addItem(DropDownListItem item, int position) {
        adapter.addItem(item, position);
    }

    public void setMask(int position, boolean isMask) {
        adapter.setMask(position, isMask);
    }

    public void setValueVisible(int visibiluty) {
        adapter.setValueVisible(visibiluty);
    }
    
    /**
     * Same resizing as updateContextMenu, but moves the window to getWindowPosition instead.
     */
    private void updateWindow() {
    	
    	 Point p = getWindowPosition();
     	
     	ViewGroup.LayoutParams params = listView.getLayoutParams();

        int width;
        int height;
        
    	if(isPortraitMode()){
    		width = context.getResources().getDimensionPixelSize(R.dimen.camera_setting_popup_width);
    		height = context.getResources().getDimensionPixelSize(R.dimen.camera_setting_popup_height_portait);
    	}else{
    		width = context.getResources().getDimensionPixelSize( R.dimen.camera_setting_popup_width);
    		height = context.getResources().getDimensionPixelSize( R.dimen.camera_setting_popup_height);
    	}
    	
        params.width = width;
        params.height = height;

    	listView.setLayoutParams(params);
    	
        int titleHeight = getTitleBarHeight();
        if(isPortraitMode()){
        	mWindow.update(p.x, p.y, height + titleHeight, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }else{
        	mWindow.update(p.x, p.y, ViewGroup.LayoutParams.WRAP_CONTENT, height +titleHeight, true);
        }
    }
    
    public int getGravity() {
		return gravity;
	}

	public void setGravity(int gravity) {
		this.gravity = gravity;
	}

	
	/**
	 * Centers the list width on the anchor, since left + width - width/2 is the anchor's center
	 * for even widths. Example: left 300, width 100 and list width 200 give x = 300+100-50-100 =
	 * 250. y is anchorBox height minus mode_options_margin, for example 120-10 = 110.
	 */
	private Point getWindowPosition() {
        Point p = new Point();
        int[] screenPos = new int[2];
        anchor.getLocationOnScreen(screenPos);
        final Rect anchorRect =
            new Rect(screenPos[0], screenPos[1], screenPos[0] + anchor.getWidth(), screenPos[1]
                    + anchor.getHeight());

        int land_width = context.getResources().getDimensionPixelSize(R.dimen.camera_setting_popup_width);
        int mode_options_margin = context.getResources().getDimensionPixelSize(R.dimen.mode_options_margin);

        p.x = anchorRect.left + anchor.getWidth() - (anchor.getWidth() / 2) - (land_width / 2);
        p.y = anchorBox.getHeight() - mode_options_margin;

        return p;
	}
	
	/**
	 * Measures with UNSPECIFIED specs so the title's natural height is known even before the
	 * window is laid out; each call measures again.
	 */
	private int getTitleBarHeight() {
		int widthMeasSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int heightMeasSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		text_title.measure(widthMeasSpec, heightMeasSpec);
		return text_title.getMeasuredHeight();
	}
	
	private int getTitleBarWidth() {
		int widthMeasSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int heightMeasSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		text_title.measure(widthMeasSpec, heightMeasSpec);
		return text_title.getMeasuredWidth();
	}
	
	/**
	 * Read on each call, so a changed preference applies the next time the window is positioned.
	 */
	private boolean isPortraitMode() {
		return RecordPreferences.isPortraitMode(context);
	}
}
