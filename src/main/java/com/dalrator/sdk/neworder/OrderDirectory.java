/*
 * Builds three lists from a JSON object with optional "booth", "category" and "product" objects,
 * converting each nested value with the matching bean factory and ignoring the keys. A null input
 * returns null, and a missing section leaves its list null. A JSONException stops all parsing:
 * sections already set are kept, while the failing and later sections stay null.
 */
package com.dalrator.sdk.neworder;

import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.beans.merchants.MerchantsCategory;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDirectory {
	/**
	 * Each list stays null unless its section is present and parses fully.
	 */
	List<Merchants> booth;
	List<MerchantsCategory> category;
	List<MerchantsProduct> product;

	public static OrderDirectory getOrderDirectory(JSONObject mJsonObject) {
		OrderDirectory mOrderDirectory = null;
		if (mJsonObject != null) {
			mOrderDirectory = new OrderDirectory();
			try {
				if (mJsonObject.has("booth")) {
					JSONObject mBooth = mJsonObject.getJSONObject("booth");
					List<Merchants> booth = new ArrayList<Merchants>();
					Iterator<String> ite = mBooth.keys();
					while (ite.hasNext()) {
						// getJSONObject throws if a value is not an object, which abandons this
						// and every later section.
						booth.add(Merchants.getMerchants(mBooth
								.getJSONObject(ite.next())));
					}
					mOrderDirectory.setBooth(booth);
				}
				if (mJsonObject.has("category")) {
					JSONObject mCategorys = mJsonObject
							.getJSONObject("category");
					List<MerchantsCategory> categorys = new ArrayList<MerchantsCategory>();
					Iterator<String> ite = mCategorys.keys();
					while (ite.hasNext()) {
						categorys.add(MerchantsCategory
								.getMerchantsCategory(mCategorys
										.getJSONObject(ite.next())));
					}
					mOrderDirectory.setCategory(categorys);
				}
				if (mJsonObject.has("product")) {
					JSONObject mProducts = mJsonObject.getJSONObject("product");
					List<MerchantsProduct> products = new ArrayList<MerchantsProduct>();
					Iterator<String> ite = mProducts.keys();
					while (ite.hasNext()) {
						products.add(MerchantsProduct
								.getMerchantsProduct(mProducts
										.getJSONObject(ite.next())));
					}
					mOrderDirectory.setProduct(products);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return mOrderDirectory;
	}

	public List<Merchants> getBooth() {
		return booth;
	}

	public List<MerchantsCategory> getCategory() {
		return category;
	}

	public List<MerchantsProduct> getProduct() {
		return product;
	}

	public void setBooth(List<Merchants> booth) {
		this.booth = booth;
	}

	public void setCategory(List<MerchantsCategory> category) {
		this.category = category;
	}

	public void setProduct(List<MerchantsProduct> product) {
		this.product = product;
	}
}
