package com.dalrator.sdk.ui.fragment;

/**
 * A list of the user's data (favorites, followers, history...) that reloads when the server answered.
 */
public interface UserInfoInterface {

	/**
	 * @param data the server answer, or null when only the local data changed
	 */
	public void updateAdapter(String data);

}
