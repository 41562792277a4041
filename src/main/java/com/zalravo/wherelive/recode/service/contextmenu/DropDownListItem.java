/*
 * Holds one menu entry: its label, its icon as a resource id or a Drawable, and the Runnable run
 * when it is picked.
 */
package com.zalravo.wherelive.recode.service.contextmenu;

import android.graphics.drawable.Drawable;

public class DropDownListItem {

    public Runnable action;
    public String description;
    public int icon;

    public Drawable drawable;
    public DropDownListItem(int icon, String description, Runnable action) {
        super();
        this.icon = icon;
        this.description = description;
        this.action = action;
    }

    /**
     * Leaves icon at 0, not -1, so DropDownMenu shows the icon view and draws this drawable.
     */
    public DropDownListItem(Drawable icon, String description, Runnable action) {
        super();
        this.description = description;
        this.action = action;
        this.drawable = icon;
    }

    @Override
    public String toString() {
        return description;
    }

}
