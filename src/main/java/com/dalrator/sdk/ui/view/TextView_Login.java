/*
 * Sets the text size of a plain TextView to 14 sp from each of its three constructors, so views
 * made in XML or in code come out the same size.
 */
package com.dalrator.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Text of the login and registration forms: 14 sp, like EditText_Login beside it.
 */
public class TextView_Login extends TextView {

	public TextView_Login(Context context) {
		super(context);
		init();
	}

	public TextView_Login(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TextView_Login(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Runs after the super constructor has read the XML attributes, so any textSize given
		// there is overwritten; sp also follows the user's font scale.
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
	}

}
