/*
 * Sets an HttpPost body with a single field, operation "getOrderList", as UTF-8 JSON, then lets
 * Req_DefaultHeader add its part; nothing is taken from the caller.
 */
package com.dalrator.sdk.engine.broker.requestprocessor;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

/**
 * Reads the orders the user submitted, from the order URL.
 */
public class Req_GetOrderList extends Req_DefaultHeader implements HttpParamsBuilderInterface {
	public static final String operation_getOrderList = "getOrderList";

	@Override
	public void processHttpParams(HttpPost httpPost, Long transactionID) {
		JSONObject json = new JSONObject();
		try {
			json.put("operation", operation_getOrderList);

			StringEntity reqEntity = new StringEntity(json.toString(), HTTP.UTF_8);
			httpPost.setEntity(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Outside the try, so this runs even when building the body failed.
		super.processHttpParams(httpPost, transactionID);
	}

}
