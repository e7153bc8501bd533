/*
 * A pullable header grid with a transparent selector, so touched cells show no highlight. Its
 * measure pass lets it grow to the full height of all its cells instead of scrolling inside a
 * fixed box. All three constructors run the same init.
 */
package com.dalrator.sdk.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;

import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableHeaderGridView;

public class DalratorGridView extends PullableHeaderGridView {

	public DalratorGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DalratorGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public DalratorGridView(Context context) {
		super(context);
		init();
	}

	private void init() {
		setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Set a large height in this case
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// The incoming height spec is discarded; Integer.MAX_VALUE >> 2 is the largest size that
		// fits beside the two mode bits.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
