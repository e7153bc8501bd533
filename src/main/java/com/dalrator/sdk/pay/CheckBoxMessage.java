package com.dalrator.sdk.pay;

/**
 * Check state of one row in the address lists, kept in a list beside the addresses at the same
 * index.
 */
public class CheckBoxMessage {

	/**
	 * Starts unchecked. Rows are matched to addresses only by index.
	 */
	public boolean isCheck = false;

}
