package com.dalrator.sdk.engine.broker.requestprocessor;

/**
 * Submits a delivery order: the order item's JSON is the body, as is.
 */
public class Req_SuyunSubmit extends Req_Collection {

	/**
	 * No check of the order JSON happens here; it goes straight to Req_Collection.
	 */
	public Req_SuyunSubmit(String jsonStr) {
		super(jsonStr);
	}
}
