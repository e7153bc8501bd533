/*
 * A ListView whose every constructor applies the same look: the listview_bg_item drawable as the
 * row selector and a one-pixel light gray divider. AyListView builds on it.
 */
package com.dalrator.sdk.ui.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ListView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.engine.ResourceIndex;

public class BaseListView extends ListView {

	public BaseListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BaseListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public BaseListView(Context context) {
		super(context);
		init();
	}

	private void init() {
		setSelector(getResources().getDrawable(ResourceIndex.getResourceId("R.drawable.listview_bg_item")));
		setDivider(new ColorDrawable(ThemeColors.lightGray));
		// Must follow setDivider, which takes the drawable's intrinsic height, and a ColorDrawable
		// has none.
		setDividerHeight(1);
	}

}
