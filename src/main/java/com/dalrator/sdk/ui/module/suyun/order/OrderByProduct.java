/*
 * Turns a JSON object keyed by product id into OrderByProduct entries that carry the product's
 * booth and category. The one-argument overload builds the Merchants and MerchantsCategory from
 * the nested JSON. The overload taking an OrderDirectory instead looks up the booth and category
 * already held in the directory, by the nested object's id, and reuses those instances. A
 * JSONException stops parsing and returns the entries collected so far, and a string that isn't
 * JSON gives an empty list.
 */
package com.dalrator.sdk.ui.module.suyun.order;

import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.beans.merchants.MerchantsCategory;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.neworder.OrderDirectory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderByProduct implements Serializable{

	private static final long serialVersionUID = 1L;

	/**产品Id*/
	public int productId;

	/**商户*/
	public Merchants cloudBooth;
	
	/**产品导航头*/
	public MerchantsCategory cloudCategory;

	/**
	 * 生成产品集合
	 * 
	 * @param producstStr
	 * @return
	 */
	public static List<OrderByProduct> getOrderByProducts(String producstStr) {
		List<OrderByProduct> orderByPoducts = new ArrayList<OrderByProduct>();
		if (MousekeTools.isJsonString(producstStr)) {
			try {
				JSONObject obs = new JSONObject(producstStr);
				Iterator<String> it = obs.keys();
				while (it.hasNext()) {
					OrderByProduct orderByProduct = new OrderByProduct();
					String key = it.next();
					orderByProduct.productId = Integer.parseInt(key);
					// Here each value must itself be a JSON object. The directory overload instead
					// reads it as a string and parses that, so it also accepts an object stored as
					// JSON text.
					JSONObject orderByProductsStr = obs.getJSONObject(key);
					// Both nested parts are optional; an absent one leaves its field null.
					if (orderByProductsStr.has("cloudBooth")) {
						orderByProduct.cloudBooth = Merchants.getMerchants(new JSONObject(orderByProductsStr
								.getString("cloudBooth")));
					}
					if (orderByProductsStr.has("cloudCategory")) {
						orderByProduct.cloudCategory= MerchantsCategory.getMerchantsCategory(new JSONObject(
								orderByProductsStr.getString("cloudCategory")));
					}
					orderByPoducts.add(orderByProduct);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return orderByPoducts;
	}

	/**
	 * 生成产品集合
	 * 
	 * @param productsStr
	 * @param directory
	 * @return
	 */
	public static List<OrderByProduct> getOrderByProducts(String productsStr, OrderDirectory directory) {
		List<OrderByProduct> orderByPoducts = new ArrayList<OrderByProduct>();
		if (MousekeTools.isJsonString(productsStr)) {
			try {
				JSONObject obs = new JSONObject(productsStr);
				Iterator<String> it = obs.keys();
				while (it.hasNext()) {
					OrderByProduct orderByProduct = new OrderByProduct();
					String key = it.next();
					orderByProduct.productId = Integer.parseInt(key);
					JSONObject orderByProductsStr = new JSONObject(obs.getString(key));
					if (orderByProductsStr.has("cloudBooth")) {
						JSONObject boothStr = new JSONObject(orderByProductsStr.getString("cloudBooth"));
						// A booth without an "id" is ignored, even when there is no directory to
						// look it up in.
						if (boothStr.has("id")) {
							String boothId = boothStr.getString("id");
							// With no directory, the booth is built from the JSON. With one, the
							// first directory booth whose id equals this id is reused; no match or
							// a null booth list leaves cloudBooth null.
							if (directory == null) {
								orderByProduct.cloudBooth = Merchants.getMerchants(boothStr);
							} else {
								List<Merchants> booths = directory.getBooth();
								if (booths != null) {
									for (Merchants booth : booths) {
										if (booth.getId().equals(boothId)) {
											orderByProduct.cloudBooth = booth;
											break;
										}
									}
								}
							}
						}
					}
					if (orderByProductsStr.has("cloudCategory")) {
						JSONObject cloudCategory = new JSONObject(orderByProductsStr.getString("cloudCategory"));
						// Same rule for the category: an "id" is required. Then the first
						// directory category with that id is reused, or the category is built from
						// JSON when no directory is given.
						if (cloudCategory.has("id")) {
							if (directory == null) {
								orderByProduct.cloudCategory = MerchantsCategory.getMerchantsCategory(cloudCategory);
							} else {
								String cloudCategoryId = cloudCategory.getString("id");
								List<MerchantsCategory> categories = directory.getCategory();
								if (categories != null) {
									for (MerchantsCategory productCategory : categories) {
										if (productCategory.getId().equals(cloudCategoryId)) {
											orderByProduct.cloudCategory = productCategory;
											break;
										}
									}
								}
							}
						}

					}
					orderByPoducts.add(orderByProduct);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return orderByPoducts;
	}
}
