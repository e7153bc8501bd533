/*
 * Parses stock settings from a JSON object: limits and flags as plain fields, plus a default
 * inventory and a list of attribute-based inventories handed to MerchantsBaseInventory and
 * MerchantsAttributes. Absent keys keep their defaults, which are 0 for the int fields except
 * minimumQty, which starts at 1, and null for the unit and the nested values.
 */
package com.dalrator.sdk.beans.merchants;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MerchantsInventory implements Serializable {
	/**
	 * id:基本库存表id
manageStock: 1开启、0不开启库存数量限制
outOfStock: 1开启、0不开启缺货提示
quantity: 商品数量
minimumQty: 最低购买数量 默认1
maximumQty: 最高购买限制 0无限制
quantityUnit:数量单位；
default:基本库存
other:多属性库存表
	 */
	private static final long serialVersionUID = 1L;

	public int id;
	public int manageStock; // 1开启、0不开启 库存数量限制
	public int quantity;
	public int outOfStock; // 1开启、0不开启 缺货提示
	public int minimumQty = 1;
	public int maximumQty;// 0为无限制
	public String quantityUnit;
	MerchantsBaseInventory defaultInventory;
	List<MerchantsAttributes> attributesList;

	public MerchantsBaseInventory getDefaultInventory() {
		return defaultInventory;
	}

	public List<MerchantsAttributes> getAttributesList() {
		return attributesList;
	}

	public void setDefaultInventory(MerchantsBaseInventory defaultInventory) {
		this.defaultInventory = defaultInventory;
	}

	public void setAttributesList(List<MerchantsAttributes> attributesList) {
		this.attributesList = attributesList;
	}

	/**
	 * Never returns null and has no up-front check; a JSONException from bad text or a mistyped
	 * key returns the object with whatever was set so far. The nested default and other values are
	 * parsed first, so a bad id or quantity still leaves them filled.
	 */
	public static MerchantsInventory getMerchantsInventory(String str) {

		MerchantsInventory merchantsInventory = new MerchantsInventory();
		try {
			JSONObject object = new JSONObject(str);
			/** 基本库存 */
			if (object.has("default")) {
				merchantsInventory
						.setDefaultInventory(MerchantsBaseInventory
								.getMerchantsBaseInventory(object
										.getString("default")));
			}
			/** 多属性库存 */
			if (object.has("other")) {
				merchantsInventory
						.setAttributesList(MerchantsAttributes
								.getMerchantsAttributes(object.getString("other")));
			}

			if (object.has("id")) {
				merchantsInventory.id = object.getInt("id");
			}
			if (object.has("manageStock")) {
				merchantsInventory.manageStock = object.getInt("manageStock");
			}
			if (object.has("quantity")) {
				merchantsInventory.quantity = object.getInt("quantity");
			}
			if (object.has("minimumQty")) {
				merchantsInventory.minimumQty = object.getInt("minimumQty");
			}
			if (object.has("maximumQty")) {
				merchantsInventory.maximumQty = object.getInt("maximumQty");
			}
			if (object.has("quantityUnit")) {
				merchantsInventory.quantityUnit = object
						.getString("quantityUnit");
			}
			// outOfStock is read last, so an error on any earlier scalar key leaves it at 0.
			if (object.has("outOfStock")) {
				merchantsInventory.outOfStock = object.getInt("outOfStock");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return merchantsInventory;
	}

}
