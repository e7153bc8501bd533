/*
 * Groups a set of merchant attributes with its ids, name and quantity, and parses either a JSON
 * array of such sets or a single set object. Both parsers read the nested "attributes" value as
 * text and pass it to MerchantsAttribute.getMerchantsAttributeList, which builds the set's
 * attribute list.
 */
package com.dalrator.sdk.beans.merchants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MerchantsAttributes implements Serializable {

	/**
	 * These fields are package-private and reached through the accessors below. A key absent from
	 * the JSON leaves its field at 0 or null, including attributeList.
	 */
	int valueSetId;
	String attrSetId;
	String attrSetName;
	int quantity;
	List<MerchantsAttribute> attributeList;

	/**
	 * Parses an array of set objects. A JSONException stops the loop, and the sets completed so
	 * far are returned, so a failing set and every set after it are lost.
	 */
	public static List<MerchantsAttributes> getMerchantsAttributes(String obj) {
		List<MerchantsAttributes> list = new ArrayList<MerchantsAttributes>();
		try {
			JSONArray merchantsAttributes = new JSONArray(obj);
			int num = merchantsAttributes.length();
			for (int i2 = 0; i2 < num; i2++) {
				JSONObject jsonObject = (JSONObject) merchantsAttributes.opt(i2);
				MerchantsAttributes attrs = new MerchantsAttributes();

				if (jsonObject.has("valueSetId")) {
					attrs.setValueSetId(jsonObject.getInt("valueSetId"));
				}
				if (jsonObject.has("attrSetId")) {
					attrs.setAttrSetId(jsonObject.getString("attrSetId"));
				}
				if (jsonObject.has("attrSetName")) {
					attrs.setAttrSetName(jsonObject.getString("attrSetName"));
				}
				if (jsonObject.has("quantity")) {
					// Quantity has its own try, so a value getInt rejects becomes 0 instead of
					// dropping this set and all later ones.
					int onlyForQuantity = 0;
					try {
						onlyForQuantity = jsonObject.getInt("quantity");
					} catch (Exception e) {
						e.printStackTrace();
					}
					attrs.setQuantity(onlyForQuantity);
				}
				if (jsonObject.has("attributes")) {
					attrs.setAttributeList(MerchantsAttribute.getMerchantsAttributeList(jsonObject
							.getString("attributes")));
				}

				list.add(attrs);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Parses one set object and never returns null. Unlike the list parser, quantity is not
	 * guarded here: a bad quantity throws JSONException, which leaves valueSetId, attrSetId and
	 * attrSetName filled but attributeList null.
	 */
	public static MerchantsAttributes getSingleMerchantsAttributes(String obj) {
		MerchantsAttributes attrs = new MerchantsAttributes();
		try {
			JSONObject jsonObject = new JSONObject(obj);

			if (jsonObject.has("valueSetId")) {
				attrs.setValueSetId(jsonObject.getInt("valueSetId"));
			}
			if (jsonObject.has("attrSetId")) {
				attrs.setAttrSetId(jsonObject.getString("attrSetId"));
			}
			if (jsonObject.has("attrSetName")) {
				attrs.setAttrSetName(jsonObject.getString("attrSetName"));
			}
			if (jsonObject.has("quantity")) {
				attrs.setQuantity(jsonObject.getInt("quantity"));
			}
			if (jsonObject.has("attributes")) {
				attrs.setAttributeList(MerchantsAttribute.getMerchantsAttributeList(jsonObject
						.getString("attributes")));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return attrs;
	}

	public String getAttrSetId() {
		return attrSetId;
	}

	public String getAttrSetName() {
		return attrSetName;
	}

	public List<MerchantsAttribute> getAttributeList() {
		return attributeList;
	}

	public int getQuantity() {
		return quantity;
	}

	public int getValueSetId() {
		return valueSetId;
	}

	public void setAttrSetId(String attrSetId) {
		this.attrSetId = attrSetId;
	}

	public void setAttrSetName(String attrSetName) {
		this.attrSetName = attrSetName;
	}

	public void setAttributeList(List<MerchantsAttribute> attributeList) {
		this.attributeList = attributeList;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public void setValueSetId(int valueSetId) {
		this.valueSetId = valueSetId;
	}

	@Override
	public String toString() {
		return "MerchantsAttributes{" + "valueSetId=" + valueSetId + ", attrSetId='" + attrSetId + '\'' + ", attrSetName='" + attrSetName + '\''
				+ ", quantity=" + quantity + ", attributeList=" + attributeList + '}';
	}
}
