/*
 * Sends the fixed body {"operation":"couponList"} as UTF-8 JSON on an HttpPost, then the inherited
 * default-header step; with no parameters, every instance builds the same body.
 */
package com.dalrator.sdk.engine.broker.requestprocessor;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

/**
 * Reads the coupons the user holds.
 */
public class Req_Get_youhuiquan_list extends Req_DefaultHeader implements HttpParamsBuilderInterface {
	public static final String operation_couponList = "couponList";

	@Override
	public void processHttpParams(HttpPost httpPost, Long transactionID) {
		JSONObject json = new JSONObject();
		try {
			json.put("operation", operation_couponList);

			StringEntity reqEntity = new StringEntity(json.toString(), HTTP.UTF_8);
			// setEntity replaces any body already on the request.
			httpPost.setEntity(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.processHttpParams(httpPost, transactionID);
	}

}
