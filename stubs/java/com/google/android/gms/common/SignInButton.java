/*
 * Stand-in for Google Play services (a sign-in service, not rebuilt): the sign-in button, a plain
 * Button whose word depends on its size.
 */
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class SignInButton extends Button {

	public static final int SIZE_STANDARD = 0;
	public static final int SIZE_WIDE = 1;
	public static final int SIZE_ICON_ONLY = 2;

	public SignInButton(Context context) {
		this(context, null);
	}

	public SignInButton(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.buttonStyle);
	}

	public SignInButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setSize(SIZE_STANDARD);
	}

	public void setSize(int buttonSize) {
		setText(buttonSize == SIZE_WIDE ? "Sign in with Google" : buttonSize == SIZE_ICON_ONLY ? "G" : "Sign in");
	}
}
