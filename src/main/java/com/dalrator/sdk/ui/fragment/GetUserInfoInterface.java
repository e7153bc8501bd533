package com.dalrator.sdk.ui.fragment;

/**
 * Called on the main thread with the user info json once DalratorLoginAdapter has fetched it.
 */
public interface GetUserInfoInterface {

	/**
	 * This runs on the main thread, so implementations may update views directly.
	 */
	public void afterGetUserInfo(String result);

}
