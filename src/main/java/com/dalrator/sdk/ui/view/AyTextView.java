/*
 * A clickable TextView in the screen_title color. Views inflated from XML also get a text size of
 * defaultSpacing minus 2 in onFinishInflate; views made with the one-argument constructor keep the
 * default size.
 */
package com.dalrator.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.ResourceIndex;

public class AyTextView extends TextView {
	public AyTextView(Context context) {
		super(context);
		setClickable(true);
		setTextColor(getResources().getColor(ResourceIndex.getResourceId("R.color.screen_title")));
	}

	public AyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	int textSize;

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		setClickable(true);
		// For example, a defaultSpacing of 18 gives 16 sp, because setTextSize with one argument
		// uses sp.
		textSize = AppHelper.defaultSpacing - 2;
		setTextSize(textSize);
		setTextColor(getResources().getColor(ResourceIndex.getResourceId("R.color.screen_title")));
	}

}
