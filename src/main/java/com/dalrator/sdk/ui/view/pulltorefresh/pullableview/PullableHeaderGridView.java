package com.dalrator.sdk.ui.view.pulltorefresh.pullableview;

import android.content.Context;
import android.util.AttributeSet;

import com.dalrator.sdk.ui.view.HeaderGridView;

/**
 * A HeaderGridView that PullToRefreshLayout can pull.
 */
public class PullableHeaderGridView extends HeaderGridView implements Pullable {

	public PullableHeaderGridView(Context context) {
		super(context);
	}

	public PullableHeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullableHeaderGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean canPullDown() {
		if (getCount() == 0 || getChildCount() == 0) {
			// an empty grid can be pulled down
			return true;
		}
		// the first row is shown and its top is at the top of the grid
		return getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop();
	}

	@Override
	public boolean canPullUp() {
		if (getCount() == 0 || getChildCount() == 0) {
			return true;
		}
		if (getLastVisiblePosition() == getCount() - 1) {
			// the last cell is shown and its bottom is at the bottom of the grid
			android.view.View last = getChildAt(getLastVisiblePosition() - getFirstVisiblePosition());
			return last != null && last.getBottom() <= getMeasuredHeight() - getPaddingBottom();
		}
		return false;
	}
}
