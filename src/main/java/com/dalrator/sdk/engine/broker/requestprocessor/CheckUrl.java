package com.dalrator.sdk.engine.broker.requestprocessor;

import java.net.HttpURLConnection;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;

/**
 * Sets up a request that checks where a (short) URL leads: redirects are followed, so the final
 * URL can be read once the response arrives. The URL is usually another site's, so none of the
 * app's headers are sent.
 */
public class CheckUrl implements HttpParamsBuilderInterface {

	@Override
	public void processHttpParams(HttpPost postRequ, Long transactionID) {
		// Set on the request itself, so it takes precedence over the client's own redirect
		// setting.
		postRequ.getParams().setBooleanParameter(ClientPNames.HANDLE_REDIRECTS, true);
	}

	/**
	 * transactionID is unused here. No body or headers are added.
	 */
	@Override
	public void processHttpParams(HttpURLConnection connection, Long transactionID) {
		// Redirects are followed only within one protocol, so an http to https hop is not
		// followed.
		connection.setInstanceFollowRedirects(true);
	}
}
