package com.dalrator.sdk.ui.stage.protocole;

/**
 * A view that steps through its images on a timer.
 */
public interface ImageInterface {

	/**
	 * Starts stepping through the images; stopTimer ends it.
	 */
	public void startTimer();

	public void stopTimer();

}
