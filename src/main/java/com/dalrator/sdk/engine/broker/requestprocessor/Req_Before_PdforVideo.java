package com.dalrator.sdk.engine.broker.requestprocessor;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

/**
 * Asks, before a PDF or video is shown, where the file of this repository is served from.
 */
public class Req_Before_PdforVideo extends Req_DefaultHeader implements HttpParamsBuilderInterface {
	String repoName;

	public Req_Before_PdforVideo(String repoName) {
		super();
		this.repoName = repoName;
	}

	@Override
	public void processHttpParams(HttpPost httpPost, Long transactionID) {
		JSONObject json = new JSONObject();
		try {
			// org.json's put removes a key given null, so a null repoName sends an empty object.
			json.put("repoName", repoName);

			StringEntity reqEntity = new StringEntity(json.toString(), HTTP.UTF_8);
			httpPost.setEntity(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even when building the body failed, so the request still goes through the parent's
		// processing.
		super.processHttpParams(httpPost, transactionID);
	}

}
