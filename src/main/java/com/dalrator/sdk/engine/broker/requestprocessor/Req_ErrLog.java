package com.dalrator.sdk.engine.broker.requestprocessor;

/**
 * Uploads a crash or error log: the log text is the body, as is; a null log sends no body.
 */
public class Req_ErrLog extends Req_Collection {

	/**
	 * The string is passed on untouched. Nothing here builds or checks JSON.
	 */
	public Req_ErrLog(String jsonStr) {
		super(jsonStr);
	}
}
