/*
 * Builds a JSON body holding the coupon operation name and the coupon key. It sets that body on
 * the POST as UTF-8 text, then lets the parent add its default headers.
 */
package com.dalrator.sdk.engine.broker.requestprocessor;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

/**
 * Uses one of the user's coupons by its key.
 */
public class Req_Use_youhuiquan extends Req_DefaultHeader implements HttpParamsBuilderInterface {
	public static final String operation_useCoupon = "useCoupon";
	String couponKey;

	public Req_Use_youhuiquan(String couponKey) {
		super();
		this.couponKey = couponKey;
	}

	@Override
	public void processHttpParams(HttpPost httpPost, Long transactionID) {
		JSONObject json = new JSONObject();
		// If building the JSON or the entity throws, the trace is printed and no body is set here,
		// but the default headers are still added below.
		try {
			json.put("operation", operation_useCoupon);
			json.put("couponKey", couponKey);

			StringEntity reqEntity = new StringEntity(json.toString(), HTTP.UTF_8);
			httpPost.setEntity(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.processHttpParams(httpPost, transactionID);
	}

}
