package com.dalrator.sdk.engine.broker.requestprocessor;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

/**
 * Searches the items of one level by keywords: the kind of result (e.g. "item"), the parent
 * item whose children are searched, and the keywords.
 */
public class Req_Search extends Req_DefaultHeader implements HttpParamsBuilderInterface {
	String category;
	Long parentId;
	String keyWords;

	public Req_Search(String category, Long parentId, String keyWords) {
		super();
		this.category = category;
		this.parentId = parentId;
		this.keyWords = keyWords;
	}

	@Override
	public void processHttpParams(HttpPost httpPost, Long transactionID) {
		// Example body: {"category":"item","parentId":12,"keywords":"tea"}. The wire key is
		// "keywords" in lower case, not the field name.
		JSONObject json = new JSONObject();
		try {
			json.put("category", category);
			// JSONObject.put with a null value removes the key, so a null parentId or keyWords is
			// left out of the body instead of sent as null.
			json.put("parentId", parentId);
			json.put("keywords", keyWords);

			StringEntity reqEntity = new StringEntity(json.toString(), HTTP.UTF_8);
			httpPost.setEntity(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.processHttpParams(httpPost, transactionID);
	}

}
