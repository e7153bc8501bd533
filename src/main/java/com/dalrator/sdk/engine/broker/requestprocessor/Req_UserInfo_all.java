package com.dalrator.sdk.engine.broker.requestprocessor;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

/**
 * Reads one of the user's social lists from the social URL: category is "favorite",
 * "following", "follower" or "switch"; size is how many entries (0 for all) and page the page.
 */
public class Req_UserInfo_all extends Req_DefaultHeader implements HttpParamsBuilderInterface {
	String category;
	/**
	 * size and page are ints, so they are always in the body, while a null category is left out by
	 * JSONObject.put.
	 */
	int size;
	int page;

	public Req_UserInfo_all(String category, int size, int page) {
		super();
		this.category = category;
		this.size = size;
		this.page = page;
	}

	@Override
	public void processHttpParams(HttpPost httpPost, Long transactionID) {
		JSONObject json = new JSONObject();
		try {
			// Example body for the second page of 20 followings:
			// {"category":"following","size":20,"page":2}.
			json.put("category", category);
			json.put("size", size);
			json.put("page", page);

			StringEntity reqEntity = new StringEntity(json.toString(), HTTP.UTF_8);
			httpPost.setEntity(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.processHttpParams(httpPost, transactionID);
	}

}
