/*
 * A form row that pairs a name label with a value shown either in an editable field or in a
 * read-only text view, plus a third placeholder text that takes the value's place when the row is
 * disabled. The showTextView flag decides which value widget getValue, setValue, setEditHint and
 * setLayoutEnable act on, so the mode should be chosen (through setTextViewName or
 * setValue(String, boolean)) before hints and values are applied. Text size and padding are
 * computed once in initView, and padding scales with screen width.
 */
package com.dalrator.sdk.ui.module.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.EditText_Login;
import com.dalrator.sdk.ui.view.TextView_Login;

public class RegistrationItemView extends LinearLayout {
	LinearLayout main;
	int textSize;
	TextView_Login text_name;
	EditText_Login text_value;
	LinearLayout mainlayout;
	int pad;

	TextView_Login textView_value;

	/**
	 * True while textView_value is the active value widget; starting false makes the editable
	 * field active by default.
	 */
	boolean showTextView = false;
	Context context;
	LinearLayout registration_line;
	TextView_Login registration_txt_not_click;

	public RegistrationItemView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public RegistrationItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	@SuppressLint("NewApi")
	public RegistrationItemView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	/**
	 * Switches to editable mode; the read-only text keeps whatever it held but is no longer read
	 * by getValue.
	 */
	private void hideTextView() {
		showTextView = false;
		textView_value.setVisibility(GONE);
		text_value.setVisibility(VISIBLE);
	}

	private void initView() {
		textSize = (int) MousekeTools.getRightSize(14f, 12f, 15f);
		// Padding is one twentieth of screen width, halved vertically: a 720 px wide screen gives
		// 36 px left and right, 18 px top and bottom.
		pad = SpotliveTabBarRootActivity.getScreenWidth() / 20;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Inflated with no parent, then added with MATCH_PARENT width so the row stretches to this
		// layout's width.
		mainlayout = (LinearLayout) View.inflate(context,
				ResourceIndex.getResourceId("R.layout.registration_item"),
				null);
		addView(mainlayout, params);

		registration_line = (LinearLayout) mainlayout
				.findViewById(ResourceIndex
						.getResourceId("R.id.registration_line"));

		main = (LinearLayout) mainlayout.findViewById(ResourceIndex
				.getResourceId("R.id.registration_main"));
		main.setPadding(pad, pad / 2, pad, pad / 2);
		text_name = (TextView_Login) mainlayout
				.findViewById(ResourceIndex
						.getResourceId("R.id.registration_name"));
		text_value = (EditText_Login) mainlayout
				.findViewById(ResourceIndex
						.getResourceId("R.id.registration_value"));
		textView_value = (TextView_Login) mainlayout
				.findViewById(ResourceIndex
						.getResourceId("R.id.registration_txt_value"));

		registration_txt_not_click = (TextView_Login) mainlayout
				.findViewById(ResourceIndex
						.getResourceId("R.id.registration_txt_not_click"));

		text_name.setTextSize(textSize);
		// Value, read-only and placeholder texts are one size smaller than the label.
		text_value.setTextSize(textSize - 1);
		textView_value.setTextSize(textSize - 1);

		registration_txt_not_click.setTextSize(textSize - 1);
	}

	private void showTextView() {
		showTextView = true;
		textView_value.setVisibility(VISIBLE);
		text_value.setVisibility(GONE);
	}

	/**
	 * Reads only the active widget and trims it, so whitespace-only input comes back as an empty
	 * string.
	 */
	public String getValue() {
		return showTextView ? textView_value.getText().toString().trim()
				: text_value.getText().toString().trim();
	}

	/**
	 * A custom background also hides the separator line.
	 */
	public void setBg(int id) {
		mainlayout.setBackgroundResource(id);
		registration_line.setVisibility(GONE);
	}

	public void setClickListener(OnClickListener listener) {
		textView_value.setOnClickListener(listener);
	}

	/**
	 * The hint lands on whichever value widget is active now, and always on the placeholder, so a
	 * hint set before switching mode stays on the other widget.
	 */
	public void setEditHint(String string) {
		if (showTextView) {
			textView_value.setHint(string);
		} else {
			text_value.setHint(string);
		}
		registration_txt_not_click.setHint(string);

	}

	/**
	 * Only the placeholder and the active widget are toggled; the inactive value widget stays GONE
	 * in both cases.
	 */
	public void setLayoutEnable(boolean enable) {
		if (enable) {
			registration_txt_not_click.setVisibility(GONE);
			if (showTextView) {
				textView_value.setVisibility(VISIBLE);
			} else {
				text_value.setVisibility(VISIBLE);
			}
		} else {
			registration_txt_not_click.setVisibility(VISIBLE);
			if (showTextView) {
				textView_value.setVisibility(GONE);
			} else {
				text_value.setVisibility(GONE);
			}
		}
	}

	public void setName(String string) {
		text_name.setText(string);
	}

	public void setPaddingLeft(int padding) {
		// Only the left edge changes; top, right and bottom keep the pad-based values from
		// initView.
		main.setPadding(padding, pad / 2, pad, pad / 2);
	}

	/**
	 * Line count, length cap and input type apply only to the editable field, even while the row
	 * is in read-only mode.
	 */
	public void setTextLines(int lines) {
		text_value.setLines(lines);
	}

	/**
	 * Switching to read-only mode happens before the label is set, and the mode stays for later
	 * setValue and setEditHint calls.
	 */
	public void setTextViewName(String string) {
		showTextView();
		text_name.setText(string);
	}

	public void setTouchListener(OnTouchListener listener) {
		registration_txt_not_click.setOnTouchListener(listener);
	}

	public void setTxtLength(int length) {
		// Replaces any existing input filters with a single maximum-length filter.
		InputFilter[] filters = { new InputFilter.LengthFilter(length) };
		text_value.setFilters(filters);
	}

	public void setValue(String string) {
		if (showTextView) {
			textView_value.setText(string);
		} else {
			text_value.setText(string);
		}
	}

	/**
	 * hide=false selects the read-only text view and hide=true the editable field; the choice
	 * persists for later calls.
	 */
	public void setValue(String string, boolean hide) {
		if (!hide) {
			showTextView();
		} else {
			hideTextView();
		}

		if (showTextView) {
			textView_value.setText(string);
		} else {
			text_value.setText(string);
		}
	}

	public void setValueType(int type) {
		text_value.setInputType(type);
	}

}
