/*
 * Abstract base fragment that offers a progress overlay, a handler from its parent, a lazily built
 * Gson, a string tag and screen-size helpers. Subclasses must handle key events through onKeyDown.
 * They should call initialize with their root view before using setProgressBarVisibility, which
 * does nothing while no indicator exists.
 */
package com.zalravo.wherelive.support;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.zalravo.wherelive.R;
import com.zalravo.wherelive.common.YWMLog;
import com.zalravo.wherelive.common.core.ProgressIndicator;

public abstract class BaseFragment extends Fragment {

    private final YWMLog logger = new YWMLog(BaseFragment.class);

    private String tag;

    public ProgressIndicator progressIndicator;

    public Handler parentHandler;

    private Gson gson;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public abstract boolean onKeyDown(View v, int keyCode, KeyEvent event);

    /**
     * In general, this method is to initialize the instances of views, their listeners, etc. Can be called once the
     * corresponding xml is loaded. Can also be used to retrieve the bound data.
     * 
     * @param view
     *            - the root layout
     */
    public void initialize(View view) {
        // An indicator is created even without a rootPanel, so progressIndicator is non-null after
        // initialize; in that case it is never added to a view.
        this.progressIndicator = new ProgressIndicator(getActivity());
        if (view.findViewById(R.id.rootPanel) != null) {
            ViewGroup rootPanel = (ViewGroup) view.findViewById(R.id.rootPanel);

            // When a rootPanel exists, the first indicator is replaced by a masked one that is
            // attached to the panel.
            progressIndicator = new ProgressIndicator(getActivity());
            progressIndicator.setEnableMask(true);
            rootPanel.addView(progressIndicator);
        }
    }

    public Handler getParentHandler() {
        return parentHandler;
    }

    /**
     * Created on the first call and reused after that.
     */
    public Gson getGson() {
       if(this.gson == null) {
           this.gson = new Gson();
       }
       return this.gson;
    }

    public void setParentHandler(Handler parentHandler) {
        this.parentHandler = parentHandler;
    }

    public String getBaseTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setProgressBarVisibility(boolean isVisible, String message) {
        if (progressIndicator != null) {
            if (isVisible) {
                progressIndicator.show(message);
            } else {
                progressIndicator.dismiss();
            }

        }
    }

    public int getActionBarSize() {
        int actionBarHeight = 0;
        Activity activity = getActivity();
        if (activity != null) {
        TypedValue tv = new TypedValue();
        TypedArray styledAttributes = activity.obtainStyledAttributes(tv.data, new int[]{R.attr.actionBarSize});
        // This is the pixel size of the theme's actionBarSize attribute, or -1 when the theme
        // doesn't define it; 0 is returned only when the fragment has no activity.
        actionBarHeight = styledAttributes.getDimensionPixelSize(0, -1);
        styledAttributes.recycle();
        }
        return actionBarHeight;
    }

    public int getScreenHeight() {
        Activity activity = getActivity();
        // Height of the activity's content view; 0 when the fragment is detached or before that
        // view has been laid out.
        return activity == null ? 0 : activity.findViewById(android.R.id.content).getHeight();
    }

}
