/*
 * Holds a title/value pair for a drop-down list, plus a mask flag that callers set and read.
 * toString returns the title, so a list widget shows it. The static getItems builders turn string
 * lists into items and return null rather than an empty list when an input list is null.
 */
package com.zalravo.wherelive.recode.setting;

import java.util.ArrayList;
import java.util.List;

public class DropDownListItem {
	private String title;
	private String value;
	private boolean isMask;
	
	public DropDownListItem(String title, String value) {
		this.title = title;
		this.value = value;
	}
	
	@Override
	public String toString() {
		return title;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
	
	/**
	 * Pairs options and values by index. values must hold at least as many entries as options, or
	 * get throws IndexOutOfBoundsException. Any extra values are ignored.
	 */
	public static List<DropDownListItem> getItems (List<String> options, List<String> values) {
		List<DropDownListItem> items = null;
		if (options != null && values != null) {
			items = new ArrayList<DropDownListItem>();
			int i = 0;
			for (String title : options) {
				items.add(new DropDownListItem(title, values.get(i++)));
			}
		}
		return items;
	}
	
	public static List<DropDownListItem> getItems (List<String> options) {
		List<DropDownListItem> items = null;
		if (options != null) {
			items = new ArrayList<DropDownListItem>();
			for (String title : options) {
				items.add(new DropDownListItem(title, null));
			}
		}
		return items;
	}

	public boolean isMask() {
		return isMask;
	}

	public void setMask(boolean mask) {
		this.isMask = mask;
	}
}
