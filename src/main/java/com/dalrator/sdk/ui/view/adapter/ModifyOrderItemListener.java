package com.dalrator.sdk.ui.view.adapter;

/**
 * Told by ModifyOrderItemAdapter when the quantity of an order line changed.
 */
public interface ModifyOrderItemListener {

	/**
	 * Carries no arguments: which line changed, and by how much, is not passed.
	 */
	public void onItemChange();

}
