package com.dalrator.sdk.ui.module.protocole;

/**
 * Called when the dazibao (message wall) of an item changed on the server.
 */
public interface DazibaoListener {

	/**
	 * Carries no data; the implementer reloads what it shows.
	 */
	public void updateDazibao();

}
