/*
 * A BaseListView measured with a near-unbounded AT_MOST height, so it grows to show every row
 * instead of scrolling.
 */
package com.dalrator.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;

public class AyListView extends BaseListView {
	public AyListView(Context context) {
		super(context);
	}

	public AyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifting by two leaves room for the MeasureSpec mode bits.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
