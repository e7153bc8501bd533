/*
 * Builds an HttpPost body naming an order by its key and the operation to run on it, as UTF-8
 * JSON, then runs the inherited default-header step.
 */
package com.dalrator.sdk.engine.broker.requestprocessor;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

/**
 * Runs one operation on an order by its key, e.g. "verifyOrder", "noticeConsignment",
 * "returnOrder" or "cancelOrder".
 */
public class Req_Operation_Goods extends Req_DefaultHeader implements HttpParamsBuilderInterface {
	String orderKey;
	/**
	 * Not checked here; whatever string is given becomes the "operation" field as is.
	 */
	String operation;

	public Req_Operation_Goods(String orderKey, String operation) {
		// Arguments come key first, then operation, the reverse of the order the fields are put
		// below.
		super();
		this.orderKey = orderKey;
		this.operation = operation;
	}

	@Override
	public void processHttpParams(HttpPost httpPost, Long transactionID) {
		JSONObject json = new JSONObject();
		try {
			json.put("operation", operation);
			json.put("orderKey", orderKey);

			StringEntity reqEntity = new StringEntity(json.toString(), HTTP.UTF_8);
			httpPost.setEntity(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.processHttpParams(httpPost, transactionID);
	}

}
