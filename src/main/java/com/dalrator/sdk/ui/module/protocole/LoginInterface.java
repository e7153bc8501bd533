package com.dalrator.sdk.ui.module.protocole;

/**
 * Result of a sign-in (TelLoginTask).
 */
public interface LoginInterface {

	public void loginSuccess();

	/**
	 * The counterpart of loginSuccess, for a sign-in that did not succeed.
	 */
	public void loginUnSuccess();

}
