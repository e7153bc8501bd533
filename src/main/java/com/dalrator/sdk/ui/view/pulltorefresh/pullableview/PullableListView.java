package com.dalrator.sdk.ui.view.pulltorefresh.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dalrator.sdk.ui.view.swipe.widget.SwipeListView;

/**
 * A ListView that PullToRefreshLayout can pull. Its rows can also slide left to show a delete
 * part (see SwipeListView) once canPullLeft(true) is called; that is off by default.
 */
public class PullableListView extends SwipeListView implements Pullable {

	public PullableListView(Context context) {
		super(context);
		setSwipeEnabled(false);
	}

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSwipeEnabled(false);
	}

	public PullableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setSwipeEnabled(false);
	}

	/**
	 * @param canPullLeft whether rows slide left to show their right part
	 */
	public void canPullLeft(boolean canPullLeft) {
		setSwipeEnabled(canPullLeft);
	}

	@Override
	public boolean canPullDown() {
		if (getCount() == 0 || getChildCount() == 0) {
			// an empty list can be pulled down
			return true;
		}
		return getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop();
	}

	@Override
	public boolean canPullUp() {
		if (getCount() == 0 || getChildCount() == 0) {
			return true;
		}
		if (getLastVisiblePosition() == getCount() - 1) {
			View last = getChildAt(getLastVisiblePosition() - getFirstVisiblePosition());
			return last != null && last.getBottom() <= getMeasuredHeight() - getPaddingBottom();
		}
		return false;
	}
}
