package com.dalrator.sdk.ui.module.userinfo.functions;

/**
 * A user centre menu entry: opens its screen when tapped.
 */
public interface UserInfoFuctionListener {

	/**
	 * Called on tap; each entry opens its own screen.
	 */
	public void displayNextUi();

}
