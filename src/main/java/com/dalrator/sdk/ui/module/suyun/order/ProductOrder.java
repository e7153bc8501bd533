/*
 * Parses one order line from a JSON object string into a Serializable ProductOrder whose public
 * fields mirror the JSON keys. getProductOrder reads each key only when it is present, so absent
 * keys keep the field defaults (0, 0f or null). groupPricingId, quantity and shippingFee are each
 * read inside their own try block, so a bad value becomes 0 without stopping the parse. Any other
 * JSONException ends parsing and keeps the fields set so far.
 */
package com.dalrator.sdk.ui.module.suyun.order;

import com.dalrator.sdk.tools.AyLog;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductOrder implements Serializable {

	private static final long serialVersionUID = 1L;
	public int groupPricingId;
	public String packageNote;
	public int pid;
	public double price;
	public String type;
	public float quantity = 0f;
	public double shippingFee;
	public double subTotal;
	public int valueSetId;

	public static ProductOrder getProductOrder(String productOrder) {
		ProductOrder p = new ProductOrder();
		try {
			JSONObject orderJson = new JSONObject(productOrder);
			if (orderJson.has("price"))
				p.price = orderJson.getDouble("price");
			if (orderJson.has("packageNote"))
				p.packageNote = orderJson.getString("packageNote");
			if (orderJson.has("type"))
				p.type = orderJson.getString("type");
			if (orderJson.has("valueSetId"))
				p.valueSetId = orderJson.getInt("valueSetId");
			if (orderJson.has("groupPricingId")) {
				int temp = 0;
				try {
					temp = orderJson.getInt("groupPricingId");
				} catch (Exception e) {
				}
				p.groupPricingId = temp;
			}
			if (orderJson.has("quantity")) {
				float temp = 0;
				try {
					// Quantity is read as a string and then parsed, so both "2.5" and 2.5 give
					// 2.5f; a non-numeric value such as "abc" leaves 0.
					temp = Float.parseFloat(orderJson.getString("quantity"));
				} catch (Exception e) {
				}
				p.quantity = temp;
			}
			if (orderJson.has("shippingFee")) {
				double temp = 0;
				try {
					temp = orderJson.getDouble("shippingFee");
				} catch (Exception e) {
				}
				p.shippingFee = temp;
			}
			if (orderJson.has("subTotal"))
				p.subTotal = orderJson.getDouble("subTotal");
			if (orderJson.has("pid"))
				p.pid = orderJson.getInt("pid");
		} catch (JSONException e) {
			e.printStackTrace();
			AyLog.d("订单商品个数", "e = " + e.getMessage());
		}
		// The result is never null; malformed input gives a partly or wholly default-filled
		// object.
		return p;
	}

}
