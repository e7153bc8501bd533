/*
 * Builds the JSON body of a merchant sync POST for operations 4 to 7, then adds the default
 * headers. One constructor takes an offsetId and the other a page. For operation_getCategorysNames
 * both replace parentId with a fixed constant. Location, a timestamp and any optional fields are
 * added at send time.
 */
package com.dalrator.sdk.engine.broker.requestprocessor;

import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.tools.AyLog;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class Req_Merchants_sync extends Req_DefaultHeader implements HttpParamsBuilderInterface {

	public static final int operation_getMerchantData = 4;
	public static final int operation_getCategorysNames = 5;
	public static final int operation_getCategoryData = 6;
	public static final int operation_getProductData = 7;
	String latitude;
	String longitude;
	/**
	 * Replaced on every send by the current time in whole seconds, for example 5500 ms gives 5.
	 */
	long modifdatetime = 0;
	int offsetId = -1;
	public static final int offsetId_default = -1;
	int page = -1;
	int operation;
	String parentId;
	String filter;

	public Req_Merchants_sync(int operation, String parentId, String filter, int offsetId) {
		super();
		this.operation = operation;
		this.parentId = parentId;
		if (operation == Req_Merchants_sync.operation_getCategorysNames)
			this.parentId = "12345";
		this.filter = filter;
		this.offsetId = offsetId;
	}

	/**
	 * This form leaves offsetId at -1 and the other leaves page at -1, so each sends only its own
	 * paging field.
	 */
	public Req_Merchants_sync(int operation, int page, String parentId, String filter) {
		super();
		this.operation = operation;
		this.parentId = parentId;
		if (operation == Req_Merchants_sync.operation_getCategorysNames)
			this.parentId = "12345";
		this.filter = filter;
		this.page = page;
	}

	@Override
	public void processHttpParams(HttpPost postRequ, Long transactionID) {

		latitude = SpotLiveEngine.instance.readLastKnownLocation().getLatitude();
		longitude = SpotLiveEngine.instance.readLastKnownLocation().getLongitude();

		JSONObject loginParam = new JSONObject();
		try {
			// Product data requests are sent without coordinates.
			if (operation != operation_getProductData) {
				loginParam.put("latitude", latitude);
				loginParam.put("longitude", longitude);
			}
			loginParam.put("operation", operation);
			// Both null and empty parentId are left out.
			if (parentId != null && !"".equals(parentId))
				loginParam.put("parentId", parentId);
			modifdatetime = System.currentTimeMillis() / 1000;
			loginParam.put("modifdatetime", modifdatetime);
			if (filter != null)
				loginParam.put("filter", filter);
			// Both the default -1 and 0 suppress offsetId.
			if (offsetId != offsetId_default && offsetId != 0) {
				loginParam.put("offsetId", offsetId);
			}
			// A page is sent with a fixed pageSize of 25; page 3 adds "pageSize":25 and "page":3,
			// while 0 or -1 sends neither.
			if (page != -1 && page != 0) {
				loginParam.put("pageSize", 25);
				loginParam.put("page", page);
			}
			String postJsonString = loginParam.toString();
			AyLog.d("Req_Merchants_sync", postJsonString);
			postRequ.setEntity(new StringEntity(postJsonString, "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.processHttpParams(postRequ, transactionID);
	}

}
