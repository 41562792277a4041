/*
 * A full-screen FrameLayout overlay with a centred column holding a spinner and a white message
 * line, created hidden. Callers turn the mask on or off with setEnableMask, then call show and
 * dismiss, which only change visibility and the text.
 */
package com.zalravo.wherelive.common.core;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A full-size overlay with a spinner and a message, hidden until show is called. With the mask
 * enabled it dims what lies below and takes the touches meant for it.
 */
public class ProgressIndicator extends FrameLayout {

    private final TextView messageView;

    public ProgressIndicator(Context context) {
        super(context);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.addView(new ProgressBar(context));
        messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        messageView.setGravity(Gravity.CENTER);
        box.addView(messageView);
        addView(box, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // Starts hidden, so adding the overlay to a layout shows nothing until show is called.
        setVisibility(View.GONE);
    }

    public void setEnableMask(boolean enableMask) {
        // The colour is ARGB, so the mask is translucent black. Clickable makes the overlay
        // consume taps, so views below it get none while it is visible; without the mask, touches
        // pass through.
        setBackgroundColor(enableMask ? 0x99000000 : Color.TRANSPARENT);
        setClickable(enableMask);
    }

    public void show(String message) {
        messageView.setText(message);
        // A null or empty message hides the text line, so only the spinner remains centred.
        messageView.setVisibility(message == null || message.length() == 0 ? View.GONE : View.VISIBLE);
        // Raises the overlay above sibling views added after it, so it draws over them.
        bringToFront();
        setVisibility(View.VISIBLE);
    }

    public void dismiss() {
        setVisibility(View.GONE);
    }
}
