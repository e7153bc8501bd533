/*
 * Builds the body of a user-name check for an HttpPost: a JSON object with the engine's app key
 * and the given name, encoded as UTF-8, after which the inherited Req_DefaultHeader step runs.
 */
package com.dalrator.sdk.engine.broker.requestprocessor;

import com.dalrator.sdk.engine.SpotLiveEngine;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

/**
 * Asks whether a user name (the phone number given at registration) is still free.
 */
public class Req_Check_UserName extends Req_DefaultHeader implements HttpParamsBuilderInterface {
	String userName;

	public Req_Check_UserName(String userName) {
		super();
		this.userName = userName;
	}

	@Override
	public void processHttpParams(HttpPost httpPost, Long transactionID) {
		JSONObject json = new JSONObject();
		try {
			// The key is read from the static SpotLiveEngine.SecretKey field each time the request
			// is built, not when the object is made.
			json.put("appkey", SpotLiveEngine.SecretKey);
			json.put("username", userName);

			StringEntity reqEntity = new StringEntity(json.toString(), HTTP.UTF_8);
			httpPost.setEntity(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.processHttpParams(httpPost, transactionID);
	}

}
