package com.dalrator.sdk.pay;

/**
 * Told by ControlNumberButton each time its count changes: first the row's own total, then the
 * overall total, which may depend on it.
 */
public interface ShopNumPriceInterface {

	/**
	 * Called first, so the overall total can use this row's new total.
	 */
	public void setItemTotalPrice();

	public void setAllTotalPrice();

}
