package com.dalrator.sdk.ui.module.clean;

/**
 * The cleaning order being placed: the pickup time chosen on the order screen
 * ("yyyy-MM-dd-HH-mm"), sent with the order and cleared once it has been sent.
 */
public class CleanOrder {
	/**
	 * Empty while no time is chosen; one value shared across the whole process.
	 */
	public static String orderPickupTime = "";
}
