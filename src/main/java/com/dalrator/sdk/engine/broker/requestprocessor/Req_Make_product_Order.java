package com.dalrator.sdk.engine.broker.requestprocessor;

/**
 * Makes a product order: the order item's JSON is the body, as is.
 */
public class Req_Make_product_Order extends Req_Collection {

	/**
	 * The order JSON is sent as given. Nothing here checks or changes it.
	 */
	public Req_Make_product_Order(String jsonStr) {
		super(jsonStr);
	}
}
