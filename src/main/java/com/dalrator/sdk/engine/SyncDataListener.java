package com.dalrator.sdk.engine;

/**
 * Told on the main thread when DataEngine.syncData is over, whether the level was saved, came
 * back empty or failed.
 */
public interface SyncDataListener {

	/**
	 * Carries no result, so a saved, an empty and a failed sync look the same here.
	 */
	void syncComplete();
}
