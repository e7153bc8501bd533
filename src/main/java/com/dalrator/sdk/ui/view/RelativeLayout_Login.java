package com.dalrator.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A layout used as a button on the login and form screens (submit, ok, cancel): clickable, and
 * dimmed while pressed.
 */
public class RelativeLayout_Login extends RelativeLayout {

	public RelativeLayout_Login(Context context) {
		super(context);
		// Clickable so that it takes touches and gets the pressed state even without a click
		// listener.
		setClickable(true);
	}

	public RelativeLayout_Login(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public RelativeLayout_Login(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setClickable(true);
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		// Dimmed to 0.6 while held, and back to full when released or cancelled.
		setAlpha(pressed ? 0.6f : 1f);
	}

}
