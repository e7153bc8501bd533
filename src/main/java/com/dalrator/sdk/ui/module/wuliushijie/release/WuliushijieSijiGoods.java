/*
 * Parses a JSON array into WuliushijieSijiGoods items, each with pid and productName, a bid parsed
 * by WuliushijieGoodsBid's object overload, and productInfo built by
 * MerchantsProduct.getMerchantsProduct.
 */
package com.dalrator.sdk.ui.module.wuliushijie.release;

import com.dalrator.sdk.beans.merchants.MerchantsProduct;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WuliushijieSijiGoods {
	public long pid;
	public WuliushijieGoodsBid goodsBid;
	public String productName;
	public MerchantsProduct productInfo;// 商品相关信息

	/**
	 * Returns null for null, empty or "null" text. Missing keys leave pid 0 and the other fields
	 * null; a JSONException ends the loop and returns the items added so far, without the one
	 * being built.
	 */
	public static List<WuliushijieSijiGoods> getWuliushijieSijiGoodsList(String objectString) {
		if (objectString == null || "".equals(objectString) || "null".equals(objectString))
			return null;
		List<WuliushijieSijiGoods> sijiGoodsList = new ArrayList<WuliushijieSijiGoods>();
		try {
			JSONArray fromArray = new JSONArray(objectString);
			int length = fromArray.length();
			for (int i = 0; i < length; i++) {
				JSONObject optJSONObject = fromArray.optJSONObject(i);
				WuliushijieSijiGoods wuliushijieSijiGoods = new WuliushijieSijiGoods();
				if (optJSONObject.has("productName")) {
					wuliushijieSijiGoods.productName = optJSONObject.getString("productName");
				}
				if (optJSONObject.has("pid")) {
					wuliushijieSijiGoods.pid = optJSONObject.getLong("pid");
				}
				if (optJSONObject.has("bid")) {
					// bid is read as text and parsed again, so a bid that is not a JSON object
					// throws and ends the parse.
					JSONObject jsonObject = new JSONObject(optJSONObject.getString("bid"));
					wuliushijieSijiGoods.goodsBid = WuliushijieGoodsBid.getWuliushijieGoodsBids(jsonObject);
				}
				if (optJSONObject.has("productInfo")) {
					wuliushijieSijiGoods.productInfo = MerchantsProduct.getMerchantsProduct(optJSONObject.getJSONObject("productInfo"));
				}
				sijiGoodsList.add(wuliushijieSijiGoods);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sijiGoodsList;
	}

}
