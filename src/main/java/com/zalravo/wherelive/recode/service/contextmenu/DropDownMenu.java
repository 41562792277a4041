/*
 * Builds popup menus from lists of DropDownListItem. Each builder inflates a container whose
 * layout_drop_down LinearLayout gets one inflated row per item. Tapping a row runs the item's
 * action and then dismisses that popup. showContextMenu builds from the caller's list and centers
 * the popup in the anchor's window, while showSubPopup builds from the fixed list of
 * getDropDownSubItems and pins it to the top right. Each show call builds a new window and keeps
 * only the latest one in its field.
 */
package com.zalravo.wherelive.recode.service.contextmenu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalravo.wherelive.R;
import com.zalravo.wherelive.common.AndroidUtil;
import com.zalravo.wherelive.common.YWMLog;

import java.util.ArrayList;
import java.util.List;

public class DropDownMenu {

    private final YWMLog logger = new YWMLog(DropDownMenu.class);

    private Context context;
    private LayoutInflater mLayoutInflater;

    /**
     * The most recently shown popup of each kind; the next show call overwrites the reference.
     */
    private PopupWindow contextPopup;
    private PopupWindow subPopup;


    public DropDownMenu(Context context) {
        this.context = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * The given layout must have a LinearLayout root holding a LinearLayout with id
     * layout_drop_down, or the casts and addView fail. The window is returned unshown.
     */
    public PopupWindow getContextDropDown(int layout, String title, List<DropDownListItem> dropDownListItems) {

        LinearLayout layout_root = (LinearLayout) mLayoutInflater.inflate(layout, null);
        LinearLayout layout_drop_down = (LinearLayout) layout_root.findViewById(R.id.layout_drop_down);

        final PopupWindow dropDown = new PopupWindow(layout_root,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);

        for (final DropDownListItem item : dropDownListItems) {
            ViewGroup li_layout_root = (ViewGroup) mLayoutInflater.inflate(R.layout.context_menu_list_item, null);
            layout_drop_down.addView(li_layout_root);

            ImageView icon = (ImageView) li_layout_root.findViewById(R.id.icon);
            // An icon of -1 hides the image; otherwise a non-null drawable wins over the resource
            // id. Example: an item built with a Drawable has icon 0, so its drawable is shown.
            if(item.icon == -1){
            	icon.setVisibility(View.GONE);
            }else {
            	icon.setVisibility(View.VISIBLE);
            	if (item.drawable != null) {
            		icon.setImageDrawable(item.drawable);
            	} else {
            		icon.setImageResource(item.icon);
            	}
			}

            TextView description = (TextView) li_layout_root
                    .findViewById(R.id.description);
            description.setText(item.description);

            li_layout_root.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The action runs before the dismiss, so it must be non-null, and it runs
                    // while the popup is still open.
                    item.action.run();
                    dropDown.dismiss();
                }
            });
        }

        Drawable bg = context.getResources().getDrawable(R.drawable.transparent_background);
        dropDown.setBackgroundDrawable(bg);

        return dropDown;
    }

    /**
     * Same steps as getContextDropDown, but with a fixed layout, text-only rows and the platform
     * dark dropdown frame as background. A null list from getDropDownSubItems yields a popup with
     * no rows.
     */
    public PopupWindow getSubItemDropDown() {

        final List<DropDownListItem> dropDownListItems;
        List<DropDownListItem> subDropDownItems = getDropDownSubItems();
        if (subDropDownItems != null) {
            dropDownListItems = subDropDownItems;
        } else {
            dropDownListItems = new ArrayList<DropDownListItem>();
        }

        LinearLayout layout_root = (LinearLayout) mLayoutInflater.inflate(R.layout.rotate_dropdown_list, null);
        LinearLayout layout_drop_down = (LinearLayout) layout_root.findViewById(R.id.layout_drop_down);

        final PopupWindow dropDown = new PopupWindow(layout_root,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);

        for (final DropDownListItem item : dropDownListItems) {
            ViewGroup li_layout_root = (ViewGroup) mLayoutInflater.inflate(R.layout.sub_drop_down_list_item, null);
            layout_drop_down.addView(li_layout_root);

            TextView description = (TextView) li_layout_root.findViewById(R.id.description);
            description.setText(item.description);

            li_layout_root.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                	item.action.run();
                    dropDown.dismiss();
                }
            });

        }

        Drawable bg = context.getResources().getDrawable(android.R.drawable.editbox_dropdown_dark_frame);
        dropDown.setBackgroundDrawable(bg);

        return dropDown;
    }

    /**
     * Builds a new list on each call with two text-only entries (icon -1). Their actions have
     * empty bodies, so a tap only closes the popup.
     */
    public List<DropDownListItem> getDropDownSubItems() {

        final List<DropDownListItem> dropDownSubItems = new ArrayList<DropDownListItem>();

        dropDownSubItems.add(new DropDownListItem(-1, AndroidUtil.getString(context, R.string.general_movie), new Runnable() {

            @Override
            public void run() {

            }
        }));

        dropDownSubItems.add(new DropDownListItem(-1, AndroidUtil.getString(context, R.string.archive_movie), new Runnable() {

            @Override
            public void run() {

            }
        }));

        return dropDownSubItems;
    }


    /**
     * A null anchor shows nothing. The anchor only supplies the window, so TOP|RIGHT with offset
     * 0,0 places the popup at that window's top-right corner.
     */
    public void showSubPopup(View anchor) {
        if (anchor != null) {
            subPopup = getSubItemDropDown();
            subPopup.showAtLocation(anchor, Gravity.TOP | Gravity.RIGHT, 0, 0);
        }
    }

    /**
     * No null check here: the anchor must be attached to a window for showAtLocation to succeed.
     */
    public void showContextMenu(View anchor, int layout, String title, List<DropDownListItem> dropDownListItems) {
        contextPopup = getContextDropDown(layout, title, dropDownListItems);
        contextPopup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }
}
