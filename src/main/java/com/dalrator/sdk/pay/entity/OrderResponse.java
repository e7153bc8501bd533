/*
 * Parses the server's reply to an order request into public fields that BasePay reads. It returns
 * null when MousekeTools.isJsonString rejects the text or the JSON object cannot be built. Missing
 * keys leave the fields null or 0.0.
 */
package com.dalrator.sdk.pay.entity;

import com.dalrator.sdk.engine.MousekeTools;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderResponse {
	public String orderNumber;
	public String traderNumber;
	public String weixinPay;
	/** 需要第三方支付的金额 */
	public double settlement;
	/** 预付金额(实际消费的钱) */
	public double upfront;

	public static OrderResponse getOrderResponse(String jsonStr) {
		OrderResponse result = null;
		if (MousekeTools.isJsonString(jsonStr)) {
			try {
				JSONObject json = new JSONObject(jsonStr);
				result = new OrderResponse();
				if (json.has("orderNumber")) {
					result.orderNumber = json.getString("orderNumber");
				}
				if (json.has("traderNumber")) {
					result.traderNumber = json.getString("traderNumber");
				}
				if (json.has("weixinPay")) {
					result.weixinPay = json.getString("weixinPay");
				}
				if (json.has("settlement")) {
					result.settlement = json.getDouble("settlement");
				}
				if (json.has("upfront")) {
					result.upfront = json.getDouble("upfront");
				}
			} catch (JSONException e) {
				// An exception after the object exists, such as a non-numeric settlement, returns
				// the partly filled result rather than null.
				e.printStackTrace();
			}
		}
		return result;
	}
}
