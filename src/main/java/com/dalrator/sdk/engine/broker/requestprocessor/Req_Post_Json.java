package com.dalrator.sdk.engine.broker.requestprocessor;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;

/**
 * Posts the JSON stored for a transaction (its UserMessage, read by MousekeTools.readJson) as the
 * body; a transaction with nothing stored is sent with the default headers only.
 */
public class Req_Post_Json extends Req_DefaultHeader implements HttpParamsBuilderInterface {

	AyTransaction transaction;

	public Req_Post_Json(AyTransaction transaction) {
		super();
		this.transaction = transaction;
	}

	@Override
	public void processHttpParams(HttpPost httpPost, Long transactionID) {
		// If readJson throws, the stack trace is printed and no body is set. The request still
		// goes out with the default headers.
		try {
			String jsonStr = MousekeTools.readJson(transaction);
			// A null result also leaves the post without a body, so the server gets headers only.
			if (jsonStr != null)
				httpPost.setEntity(new StringEntity(jsonStr, HTTP.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after the body step, whether or not that step failed, so every request from this
		// class carries the default headers.
		super.processHttpParams(httpPost, transactionID);
	}

}
