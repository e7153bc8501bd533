/*
 * Holds the stock settings for one merchant item, parsed from a single JSON object.
 */
package com.dalrator.sdk.beans.merchants;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MerchantsBaseInventory implements Serializable {

	private static final long serialVersionUID = 1L;
	public int id;
	public int manageStock;
	/**
	 * Stays 0 when the key is absent or its value can't be read as an int, because the inner catch
	 * swallows that failure.
	 */
	public int quantity = 0;
	public int minimumQty;
	public int maximumQty;
	public String quantityUnit;
	public int outOfStock;

	/**
	 * Returns null rather than a partly filled object when the text is not valid JSON or any int
	 * field other than quantity can't be read, so callers must check the result for null.
	 */
	public static MerchantsBaseInventory getMerchantsBaseInventory(String obj) {
		MerchantsBaseInventory merchantsBaseInventory = new MerchantsBaseInventory();
		try {
			JSONObject jsonObject = new JSONObject(obj);

			if (jsonObject.has("id")) {
				merchantsBaseInventory.id = jsonObject.getInt("id");
			}
			if (jsonObject.has("manageStock")) {
				merchantsBaseInventory.manageStock = jsonObject.getInt("manageStock");
			}
			if (jsonObject.has("quantity")) {
				try {
					merchantsBaseInventory.quantity = jsonObject.getInt("quantity");
				} catch (Exception e1) {}
			}
			if (jsonObject.has("minimumQty")) {
				merchantsBaseInventory.minimumQty = jsonObject.getInt("minimumQty");
			}
			if (jsonObject.has("maximumQty")) {
				merchantsBaseInventory.maximumQty = jsonObject.getInt("maximumQty");
			}
			if (jsonObject.has("quantityUnit")) {
				merchantsBaseInventory.quantityUnit = jsonObject.getString("quantityUnit");
			}
			if (jsonObject.has("outOfStock")) {
				merchantsBaseInventory.outOfStock = jsonObject.getInt("outOfStock");
			}

		} catch (JSONException e) {
			e.printStackTrace();
			merchantsBaseInventory = null;
		}
		return merchantsBaseInventory;
	}
}
