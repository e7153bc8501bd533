package com.dalrator.sdk.engine.broker.requestprocessor;

/**
 * Sends a stored share (email or SMS): its JSON is the body, as is; null sends no body.
 */
public class Req_Share_email extends Req_Collection {

	/**
	 * This class neither parses nor checks jsonStr; it only hands it to Req_Collection.
	 */
	public Req_Share_email(String jsonStr) {
		super(jsonStr);
	}
}
