package com.dalrator.sdk.engine.broker.requestprocessor;

import java.net.HttpURLConnection;

import org.apache.http.client.methods.HttpPost;

/**
 * Fills a request before it is sent: headers and body, for an HttpPost or an HttpURLConnection.
 * transactionID is the id of the item or level the request is for, or null.
 */
public interface HttpParamsBuilderInterface {

	/**
	 * The body is set before the request is sent. Implementations here set it before calling their
	 * parent.
	 */
	void processHttpParams(HttpPost postRequ, Long transactionID);

	/**
	 * The connection must not be connected yet, or request properties can no longer be set.
	 */
	void processHttpParams(HttpURLConnection connection, Long transactionID);
}
