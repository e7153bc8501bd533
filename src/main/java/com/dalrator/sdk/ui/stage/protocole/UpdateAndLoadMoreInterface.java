package com.dalrator.sdk.ui.stage.protocole;

/**
 * Called by UpdateNewDataTask and LoadMoreDataTask once the new items are stored.
 */
public interface UpdateAndLoadMoreInterface {

	/**
	 * newer items were synced (pull down)
	 */
	public void afterUpdateData();

	/**
	 * older items were synced (pull up)
	 */
	public void afterLoadMoreData();

}
