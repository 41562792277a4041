/*
 * A vertical list of white TextViews, one per chat message, fed in batches by addChatMessage. Each
 * message adds a line at the bottom, and once the batch is in, the oldest lines are removed from
 * the top until at most MAX_ITEM_COUNT remain.
 */
package com.zalravo.wherelive.recode.service;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.api.services.youtube.model.LiveChatMessage;

import java.util.List;

/**
 * Pane of the live broadcast's chat: one line per message, "author: text", newest at the bottom,
 * keeping the last MAX_ITEM_COUNT lines.
 */
public class LiveChatMessageView extends LinearLayout {

	private final int MAX_ITEM_COUNT = 30;

	public LiveChatMessageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void addChatMessage(List<LiveChatMessage> items) {
		if (items == null) {
			return;
		}
		for (LiveChatMessage item : items) {
			// A message without author details is shown as its text alone, and one without a
			// snippet or display text is skipped.
			String author = item.getAuthorDetails() != null ? item.getAuthorDetails().getDisplayName() : null;
			String text = item.getSnippet() != null ? item.getSnippet().getDisplayMessage() : null;
			if (text == null) {
				continue;
			}
			TextView line = new TextView(getContext());
			line.setTextColor(Color.WHITE);
			line.setText(author != null ? author + ": " + text : text);
			addView(line);
		}
		// Trims only after the whole batch: for example, 28 lines plus 5 new ones makes 33, so
		// index 0 is removed 3 times.
		while (getChildCount() > MAX_ITEM_COUNT) {
			removeViewAt(0);
		}
	}
}
