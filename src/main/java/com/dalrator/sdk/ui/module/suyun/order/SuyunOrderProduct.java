/*
 * Represents one order line in both directions. getOrderProductJsonArray serializes a list into a
 * JSON array, and getSuyunOrderProducts parses an array back. The two paths are not symmetric:
 * only serialization writes an attached SapeCustomProduct under "customProduct" and leaves out
 * valueSetId when it is -1. Price is kept as a string both ways.
 */
package com.dalrator.sdk.ui.module.suyun.order;

import com.dalrator.sdk.ui.module.sape.SapeCustomProduct;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuyunOrderProduct {
	public int groupPricingId;
	public String packageNote;
	public int pid;
	public float quantity;
	/**
	 * Price is held and exchanged as a string, never as a number.
	 */
	public String price;
	public int relatedBoothId;
	public int relatedCategoryId;

	public double shippingFee;
	public double subTotal;
	public int valueSetId;
	public String type;

	/**
	 * Set only through setSapeCustomProduct; getSuyunOrderProducts does not fill it.
	 */
	private SapeCustomProduct sapeCustomProduct;

	public static JSONArray getOrderProductJsonArray(List<SuyunOrderProduct> orderProducts) {
		JSONArray jsonArray = new JSONArray();
		// The list must be non-null; an empty list gives an empty array.
		int productSize = orderProducts.size();
		for (int i = 0; i < productSize; i++) {
			JSONObject order = new JSONObject();
			SuyunOrderProduct product = orderProducts.get(i);
			try {
				order.put("packageNote", product.packageNote);
				order.put("groupPricingId", product.groupPricingId);
				order.put("pid", product.pid);
				order.put("price", product.price);
				order.put("quantity", product.quantity);
				order.put("relatedBoothId", product.relatedBoothId);
				order.put("relatedCategoryId", product.relatedCategoryId);
				order.put("shippingFee", product.shippingFee);
				order.put("subTotal", product.subTotal);
				order.put("type", product.type);
				// -1 marks "no value set" and drops the key. A product parsed without valueSetId
				// holds 0, not -1, so serializing it again writes valueSetId 0.
				if (product.valueSetId != -1) {
					order.put("valueSetId", product.valueSetId);
				}
				SapeCustomProduct cp = product.getSapeCustomProduct();
				if (cp != null)
					order.put("customProduct", cp.toJson());
			} catch (JSONException e) {
				// A failed put leaves a partly filled object, which is still appended below.
				e.printStackTrace();
			}
			jsonArray.put(order);
		}
		return jsonArray;
	}

	public static List<SuyunOrderProduct> getSuyunOrderProducts(String orders) {
		List<SuyunOrderProduct> products = new ArrayList<SuyunOrderProduct>();
		try {
			JSONArray arrayOrders = new JSONArray(orders);
			int length = arrayOrders.length();
			for (int i = 0; i < length; i++) {
				JSONObject orderJsonObj = (JSONObject) arrayOrders.opt(i);
				SuyunOrderProduct product = new SuyunOrderProduct();
				// Absent keys keep the field defaults: 0 for numbers, null for strings.
				if (orderJsonObj.has("groupPricingId"))
					product.groupPricingId = orderJsonObj.getInt("groupPricingId");
				if (orderJsonObj.has("pid"))
					product.pid = orderJsonObj.getInt("pid");
				if (orderJsonObj.has("packageNote"))
					product.packageNote = orderJsonObj.getString("packageNote");
				if (orderJsonObj.has("price"))
					product.price = orderJsonObj.getString("price");
				// Quantity is parsed as double and narrowed to the float field, so a fractional
				// value such as 2.5 is kept.
				if (orderJsonObj.has("quantity"))
					product.quantity = (float) orderJsonObj.getDouble("quantity");
				if (orderJsonObj.has("relatedBoothId"))
					product.relatedBoothId = orderJsonObj.getInt("relatedBoothId");
				if (orderJsonObj.has("relatedCategoryId"))
					product.relatedCategoryId = orderJsonObj.getInt("relatedCategoryId");
				if (orderJsonObj.has("shippingFee"))
					product.shippingFee = orderJsonObj.getDouble("shippingFee");
				if (orderJsonObj.has("subTotal"))
					product.subTotal = orderJsonObj.getDouble("subTotal");
				if (orderJsonObj.has("type"))
					product.type = orderJsonObj.getString("type");
				if (orderJsonObj.has("valueSetId"))
					product.valueSetId = orderJsonObj.getInt("valueSetId");
				products.add(product);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return products;
	}

	public SapeCustomProduct getSapeCustomProduct() {
		return sapeCustomProduct;
	}

	public void setSapeCustomProduct(SapeCustomProduct sapeCustomProduct) {
		this.sapeCustomProduct = sapeCustomProduct;
	}

}
