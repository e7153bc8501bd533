/*
 * Holds the cart totals, coupons and line items, and serializes them into one JSON object for an
 * order. Coupons are converted by CouponItem.getArrayInOrder and items by
 * SuyunOrderProduct.getOrderProductJsonArray.
 */
package com.dalrator.sdk.ui.module.suyun.order;

import com.dalrator.sdk.ui.module.userinfo.coupon.CouponItem;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SuyunOrderCart {
	public List<CouponItem> coupons;
	public String currency;
	public List<SuyunOrderProduct> items;
	public int maxBonusPointToUse;
	public Double shippingFee;
	public Double subTotal;
	public Double total;

	public static JSONObject getSuyunOrderCartJson(SuyunOrderCart soc) {
		JSONObject cartJson = new JSONObject();
		try {
			// The "coupons" key is left out entirely when the list is null or empty.
			if (soc.coupons != null && soc.coupons.size() > 0)
				cartJson.put("coupons", CouponItem.getArrayInOrder(soc.coupons));
			cartJson.put("currency", soc.currency);
			// These are boxed Doubles; with org.json, putting a null value removes the key, so an
			// unset total is omitted rather than written.
			cartJson.put("shippingFee", soc.shippingFee);
			cartJson.put("subTotal", soc.subTotal);
			cartJson.put("total", soc.total);
			cartJson.put("maxBonusPointToUse", soc.maxBonusPointToUse);
			cartJson.put("items", SuyunOrderProduct.getOrderProductJsonArray(soc.items));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return cartJson;
	}

}
