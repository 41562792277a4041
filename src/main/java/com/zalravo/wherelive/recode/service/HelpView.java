/*
 * Shows a full-screen help image chosen by type and hides it when its root is tapped, reporting
 * both changes to one registered listener. The current type is remembered while the image is shown
 * and reset to 0 once it is hidden, so onHidden receives the type that was shown.
 */
package com.zalravo.wherelive.recode.service;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zalravo.wherelive.R;
import com.zalravo.wherelive.common.YWMLog;

public class HelpView extends FrameLayout implements View.OnClickListener {

	private final YWMLog logger = new YWMLog(HelpView.class);

	private Context context;
	private FrameLayout layout_root;
	private ImageView img_help;
	private int mCurrentType = 0;


	/**
	 * These are the help types; the value 0 in mCurrentType means no help is shown.
	 */
	public static final int HELP_TYPE_LEFT		 = 1;
	public static final int HELP_TYPE_RIGHT 	 = 2;
	public static final int HELP_TYPE_CENTER = 3;


	public void show(int type) {

		// A type outside 1 to 3 keeps the previous image, but the view is still shown and the type
		// is stored and reported as given.
		switch (type) {

			case HELP_TYPE_LEFT:
				img_help.setImageResource(R.drawable.img_help_left);
				break;
			case HELP_TYPE_RIGHT:
				img_help.setImageResource(R.drawable.img_help_right);
				break;
			case HELP_TYPE_CENTER:
				img_help.setImageResource(R.drawable.img_help_center);
				break;
		}

		setVisibility(View.VISIBLE);

		mCurrentType = type;

		// The listener is called without a null check, so it must be set before show, hide or a
		// tap.
		helpVisibilityChangedListener.onShown(type);

		return;
	}

	public interface HelpVisibilityChangedListener {

		public void onShown(int type);
		public void onHidden(int type);
	}

	public HelpView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;

		LayoutInflater.from(context).inflate(R.layout.help_view, this, true);


		layout_root = (FrameLayout)findViewById(R.id.layout_root);
		img_help = (ImageView) findViewById(R.id.img_help);

		layout_root.setOnClickListener(this);
	}



	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			case R.id.layout_root:

				setVisibility(View.GONE);

				helpVisibilityChangedListener.onHidden(mCurrentType);

				mCurrentType = 0;

				break;
		}


		return;
	}

	public HelpVisibilityChangedListener getHelpVisibilityChangedListener() {
		return helpVisibilityChangedListener;
	}

	public void setHelpVisibilityChangedListener(HelpVisibilityChangedListener helpVisibilityChangedListener) {
		this.helpVisibilityChangedListener = helpVisibilityChangedListener;
	}

	private HelpVisibilityChangedListener helpVisibilityChangedListener;

	public boolean hide() {

		// Returns whether the help was visible and notifies the listener only in that case, so a
		// caller can tell whether this call dismissed anything.
		boolean isVisible = getVisibility() == View.VISIBLE ? true:false;

		if(isVisible) {

			setVisibility(View.GONE);

			helpVisibilityChangedListener.onHidden(mCurrentType);
			mCurrentType = 0;
		}

		return isVisible;
	}
}
