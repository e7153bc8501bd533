/*
 * Builds the HttpPost body for a paged order search: operation "aysearch" plus an optional page
 * number, as UTF-8 JSON, followed by the inherited default-header step.
 */
package com.dalrator.sdk.engine.broker.requestprocessor;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

/**
 * Fetches the user's orders, one page at a time; a page of -1 (none given) leaves the page out.
 */
public class Req_Get_SubsidyOrders extends Req_DefaultHeader implements HttpParamsBuilderInterface {
	public static final String operation_search = "aysearch";
	public static final int page_default = -1;

	int page;

	public Req_Get_SubsidyOrders(int page) {
		super();
		this.page = page;
	}

	@Override
	public void processHttpParams(HttpPost httpPost, Long transactionID) {
		JSONObject json = new JSONObject();
		try {
			json.put("operation", operation_search);
			// Page 2, for example, adds "page":2 to the body, while page_default (-1) sends the
			// operation alone; any other value, 0 or negative included, is sent as given.
			if (page != page_default)
				json.put("page", page);

			StringEntity reqEntity = new StringEntity(json.toString(), HTTP.UTF_8);
			httpPost.setEntity(reqEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.processHttpParams(httpPost, transactionID);
	}

}
