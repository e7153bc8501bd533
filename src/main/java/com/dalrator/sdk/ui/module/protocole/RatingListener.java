package com.dalrator.sdk.ui.module.protocole;

/**
 * Result of a rating request (RequestProcessor calls it back).
 */
public interface RatingListener {

	/**
	 * the rating was posted, the list should be reloaded
	 */
	public void updateRating();

	public void ratingUnsuccess();

	/**
	 * Called once a rating has been deleted on the server.
	 */
	public void afterdeleteRating();

}
