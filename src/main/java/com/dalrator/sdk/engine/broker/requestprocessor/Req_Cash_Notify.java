package com.dalrator.sdk.engine.broker.requestprocessor;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

/**
 * Tells the server that an order was paid in cash: who confirms it (CashNotifyTask.assignee or
 * buyer) and the order number.
 */
public class Req_Cash_Notify extends Req_DefaultHeader implements HttpParamsBuilderInterface {
	String who;
	String orderNumber;

	public Req_Cash_Notify(String who, String orderNumber) {
		super();
		this.who = who;
		this.orderNumber = orderNumber;
	}

	@Override
	public void processHttpParams(HttpPost httpPost, Long transactionID) {
		JSONObject json = new JSONObject();
		try {
			json.put("who", who);
			// The field is orderNumber, but it is sent under the key "order".
			json.put("order", orderNumber);

			// UTF-8, so non-ASCII text in who or the order number is kept.
			StringEntity reqEntity = new StringEntity(json.toString(), HTTP.UTF_8);
			httpPost.setEntity(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached even if the JSON step threw, leaving the request without this body.
		super.processHttpParams(httpPost, transactionID);
	}

}
