/*
 * Wraps one coupon id into an HttpPost body with operation "getCoupon" and "couponId", encoded as
 * UTF-8, then runs the inherited default-header step; the id is fixed at construction.
 */
package com.dalrator.sdk.engine.broker.requestprocessor;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

/**
 * Takes one coupon for the user by its id.
 */
public class Req_Get_youhuiquan extends Req_DefaultHeader implements HttpParamsBuilderInterface {
	public static final String operation_getCoupon = "getCoupon";
	String couponId;

	public Req_Get_youhuiquan(String couponId) {
		super();
		this.couponId = couponId;
	}

	@Override
	public void processHttpParams(HttpPost httpPost, Long transactionID) {
		JSONObject json = new JSONObject();
		try {
			json.put("operation", operation_getCoupon);
			// With a null couponId, org.json's put removes the key instead of storing null, so the
			// body would carry the operation alone.
			json.put("couponId", couponId);

			StringEntity reqEntity = new StringEntity(json.toString(), HTTP.UTF_8);
			httpPost.setEntity(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.processHttpParams(httpPost, transactionID);
	}

}
