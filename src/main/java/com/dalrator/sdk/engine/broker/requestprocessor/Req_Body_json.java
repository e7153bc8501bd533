/*
 * Sends a JSONObject, trimmed, as the UTF-8 POST body and then adds the default headers. A null
 * object leaves the body unset, and an entity failure is printed but the headers are still added.
 */
package com.dalrator.sdk.engine.broker.requestprocessor;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class Req_Body_json extends Req_DefaultHeader {

	JSONObject json = null;

	public Req_Body_json(JSONObject json) {
		super();
		this.json = json;
	}

	@Override
	public void processHttpParams(HttpPost postRequ, Long transactionID) {
		String jsonStr = null;
		try {
			if (json != null)
				jsonStr = json.toString().trim();
			if (jsonStr != null)
				postRequ.setEntity(new StringEntity(jsonStr, "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.processHttpParams(postRequ, transactionID);
	}
}
