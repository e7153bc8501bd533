/*
 * Sends a one-field JSON body as UTF-8 text on the POST, then lets the parent add its default
 * headers to the same request.
 */
package com.dalrator.sdk.engine.broker.requestprocessor;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

/**
 * Reads the state of one order by its order number.
 */
public class Req_Yangche_Get_OrderState extends Req_DefaultHeader implements HttpParamsBuilderInterface {
	String orderNumber;

	public Req_Yangche_Get_OrderState(String orderNumber) {
		super();
		this.orderNumber = orderNumber;
	}

	@Override
	public void processHttpParams(HttpPost httpPost, Long transactionID) {
		JSONObject json = new JSONObject();
		try {
			// Under org.json rules, a null orderNumber removes the key instead of storing it, so
			// the body becomes "{}".
			json.put("order", orderNumber);

			StringEntity reqEntity = new StringEntity(json.toString(), HTTP.UTF_8);
			httpPost.setEntity(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.processHttpParams(httpPost, transactionID);
	}

}
