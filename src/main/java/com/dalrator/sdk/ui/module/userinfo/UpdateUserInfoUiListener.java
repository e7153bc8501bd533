package com.dalrator.sdk.ui.module.userinfo;

/**
 * A user centre screen that redraws its user info views from the locally stored user info.
 */
public interface UpdateUserInfoUiListener {

	/**
	 * Nothing is passed in; the implementation reads the stored info itself.
	 */
	public void updateUserInfoUi();

}
