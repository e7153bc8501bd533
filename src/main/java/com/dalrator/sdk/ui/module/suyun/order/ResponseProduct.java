/*
 * Turns a JSON array of response entries into ResponseProduct objects, each bundling a parsed
 * MerchantsProduct, its ProductOrder (built by ProductOrder.getProductOrder) and optional custom
 * images. The nested "product", "order" and "custom" values are fetched as strings and parsed
 * again by the matching parser. Keys that are absent leave the field null.
 */
package com.dalrator.sdk.ui.module.suyun.order;

import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseProduct implements Serializable {
	private static final long serialVersionUID = 1L;
	public MerchantsProduct product;
	public ProductOrder productOrder;
	public List<MerchantsImage> customImgs;

	public static List<ResponseProduct> getResponseProducts(String respone) {
		List<ResponseProduct> reps = new ArrayList<ResponseProduct>();
		try {
			JSONArray repsJsonArray = new JSONArray(respone);
			int length = repsJsonArray.length();
			for (int i = 0; i < length; i++) {
				JSONObject rpsJsonObj = repsJsonArray.optJSONObject(i);
				ResponseProduct rp = new ResponseProduct();
				if (rpsJsonObj.has("product")) {
					JSONObject productJson = new JSONObject(
							rpsJsonObj.getString("product"));
					rp.product = MerchantsProduct.getMerchantsProduct(productJson);
				}
				if (rpsJsonObj.has("order")) {
					rp.productOrder = ProductOrder
							.getProductOrder(rpsJsonObj.getString("order"));
				}
				if (rpsJsonObj.has("custom")) {
					JSONObject customJson = new JSONObject(
							rpsJsonObj.getString("custom"));
					if (customJson.has("images")) {
						rp.customImgs = MerchantsImage.getMerchantsImages(customJson
								.getString("images"));
					}
				}
				reps.add(rp);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return reps;
	}

	/**
	 * Returns the first custom image, or null when customImgs was never set or is empty.
	 */
	public MerchantsImage getFirstImg() {
		MerchantsImage img = null;
		if (customImgs != null && customImgs.size() > 0)
			img = customImgs.get(0);
		return img;
	}
}
