package com.zalravo.wherelive.widget;

import android.content.Context;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

/**
 * A popup menu anchored to a view that shows its items' icons. A picked item, and a picked item of
 * one of its submenus, goes to the OnMenuItemClickListener.
 */
public class IconizedMenu {

	private final MenuBuilder menu;
	private final MenuPopupHelper popup;
	private OnMenuItemClickListener listener;

	public IconizedMenu(Context context, View anchor) {
		menu = new MenuBuilder(context);
		menu.setCallback(new MenuBuilder.Callback() {
			@Override
			public boolean onMenuItemSelected(MenuBuilder menuBuilder, MenuItem item) {
				return listener != null && listener.onMenuItemClick(item);
			}

			@Override
			public void onMenuModeChange(MenuBuilder menuBuilder) {
			}
		});
		popup = new MenuPopupHelper(context, menu, anchor);
		popup.setForceShowIcon(true);
	}

	public Menu getMenu() {
		return menu;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.listener = listener;
	}

	public void show() {
		popup.show();
	}

	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(MenuItem item);
	}
}
