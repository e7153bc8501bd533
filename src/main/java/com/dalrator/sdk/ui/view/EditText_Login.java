/*
 * An AyEditText that applies the tel_login_edit_bg background and 14 sp text in its own init after
 * AyEditText's construction. This keeps those values whatever AyEditText's init sets.
 */
package com.dalrator.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.dalrator.sdk.engine.ResourceIndex;

public class EditText_Login extends AyEditText {

	public EditText_Login(Context context) {
		this(context, null);
		init();
	}

	public EditText_Login(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
		init();
	}

	public EditText_Login(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setBackgroundResource(ResourceIndex.getResourceId("R.drawable.tel_login_edit_bg"));
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
	}

}
