/*
 * Parses a product's pricing JSON into flat price fields plus a default MerchantsBasePrice and a
 * list of quantity tiers from MerchantsGroupPricing; MerchantsBaseProduct calls it for each
 * product's pricing key. All prices start at 0 and the nested values at null, and only keys
 * present in the JSON change them.
 */
package com.dalrator.sdk.beans.merchants;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MerchantsPricing implements Serializable {
	/**
	 * “price”,"specialPrice"；送出为正式价格，
minimumPrice,maximumPrice,settlementFee 默认为“0”；
	 */
	private static final long serialVersionUID = 1L;
	public int id;
	public double price = 0;
	public double specialPrice = 0;
	public double minimumPrice = 0;
	public double maximumPrice = 0;
	public double settlementFee = 0;
	public double manufacturerRetailPrice = 0;

	MerchantsBasePrice defaultPrice;
	List<MerchantsGroupPricing> groupPricings;

	public MerchantsBasePrice getDefaultPrice() {
		return defaultPrice;
	}

	public List<MerchantsGroupPricing> getGroupPricings() {
		return groupPricings;
	}

	public void setDefaultPrice(MerchantsBasePrice defaultPrice) {
		this.defaultPrice = defaultPrice;
	}

	public void setGroupPricings(List<MerchantsGroupPricing> groupPricings) {
		this.groupPricings = groupPricings;
	}

	/**
	 * Never returns null. A JSONException from the outer text or any scalar key returns the object
	 * with the fields read before it; for example, a non-numeric price keeps defaultPrice and
	 * groupPricings but leaves specialPrice and every later price at 0.
	 */
	public static MerchantsPricing getMerchantsPricing(String str) {
		MerchantsPricing merchantsPricing = new MerchantsPricing();
		try {
			JSONObject object = new JSONObject(str);
			// 默认价格组
			if (object.has("default")) {
				merchantsPricing
						.setDefaultPrice(MerchantsBasePrice
								.getMerchantsBasePrice(object
										.getString("default")));
			}

			/** 数量价格组 */
			if (object.has("groupPricing")) {
				merchantsPricing
						.setGroupPricings(MerchantsGroupPricing
								.getMerchantsGroupPricings(object
										.getString("groupPricing")));
			}

			if (object.has("id")) {
				merchantsPricing.id = object.getInt("id");
			}
			if (object.has("price")) {
				merchantsPricing.price = object.getDouble("price");
			}
			if (object.has("specialPrice")) {
				merchantsPricing.specialPrice = object
						.getDouble("specialPrice");
			}
			if (object.has("minimumPrice")) {
				merchantsPricing.minimumPrice = object
						.getDouble("minimumPrice");
			}
			if (object.has("maximumPrice")) {
				merchantsPricing.maximumPrice = object
						.getDouble("maximumPrice");
			}
			if (object.has("settlementFee")) {
				merchantsPricing.settlementFee = object
						.getDouble("settlementFee");
			}
			if (object.has("manufacturerRetailPrice")) {
				merchantsPricing.manufacturerRetailPrice = object
						.getDouble("manufacturerRetailPrice");
			}
		} catch (JSONException e) {
			e.printStackTrace();

		}
		return merchantsPricing;
	}

}
