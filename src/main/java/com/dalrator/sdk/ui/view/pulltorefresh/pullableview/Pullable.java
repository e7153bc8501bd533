package com.dalrator.sdk.ui.view.pulltorefresh.pullableview;

/**
 * A scrolling view that PullToRefreshLayout can pull: down when it shows its first row at the
 * top, up when it shows its last row at the bottom.
 */
public interface Pullable {

	public boolean canPullDown();

	public boolean canPullUp();

}
