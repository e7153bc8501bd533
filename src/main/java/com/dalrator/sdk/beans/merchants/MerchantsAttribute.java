/*
 * Models one merchant attribute and builds a list of them from a JSON object whose values are
 * attribute objects. getSAPEAttrChooseArray later splits an attribute's default text into separate
 * choices.
 */
package com.dalrator.sdk.beans.merchants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MerchantsAttribute implements Serializable {

	public String attrId;
	public String valueName;
	public String value;
	public String type;// 60 = price
	public String label;
	public String defaultStr;
	public String description;
	public String attrCode;

	public static final String TYPE_Price = "60";

	/**
	 * Only the values of the top-level object are read; the keys are discarded, and list order
	 * follows the iteration order of keys(). A JSONException, such as a value that is not an
	 * object, stops the loop, and the attributes built so far are returned.
	 */
	public static List<MerchantsAttribute> getMerchantsAttributeList(String obj) {
		List<MerchantsAttribute> list = new ArrayList<MerchantsAttribute>();

		try {
			JSONObject jsonObjectTop = new JSONObject(obj);
			Iterator itrTop = jsonObjectTop.keys();
			while (itrTop.hasNext()) {
				MerchantsAttribute merchantsAttribute = new MerchantsAttribute();
				String keyTop = (String) itrTop.next();
				JSONObject jsonObject = jsonObjectTop.getJSONObject(keyTop);

				if (jsonObject.has("description")) {
					merchantsAttribute.description = jsonObject.getString("description");
				}
				// The JSON key is "default", which is stored in defaultStr because default is a
				// Java keyword.
				if (jsonObject.has("default")) {
					merchantsAttribute.defaultStr = jsonObject.getString("default");
				}
				if (jsonObject.has("valueName")) {
					merchantsAttribute.valueName = jsonObject.getString("valueName");
				}
				if (jsonObject.has("value")) {
					merchantsAttribute.value = jsonObject.getString("value");
				}
				if (jsonObject.has("attrId")) {
					merchantsAttribute.attrId = jsonObject.getString("attrId");
				}
				if (jsonObject.has("type")) {
					merchantsAttribute.type = jsonObject.getString("type");
				}
				if (jsonObject.has("label")) {
					merchantsAttribute.label = jsonObject.getString("label");
				}
				if (jsonObject.has("attrCode")) {
					merchantsAttribute.attrCode = jsonObject.getString("attrCode");
				}

				list.add(merchantsAttribute);

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * Returns null for a null or empty default; otherwise it splits on ';' after the replacements.
	 * It rewrites defaultStr itself, so later reads and toString see the normalized text. Example:
	 * "Red，Blue,Green" becomes "Red;Blue;Green" and splits into three items. "a;;b" gives {"a",
	 * "", "b"}, while trailing empty parts are dropped, so "a;b;" gives two.
	 */
	public String[] getSAPEAttrChooseArray() {
		if (defaultStr == null || defaultStr.equals(""))
			return null;
		// normalize full-width and comma separators to ';'
		defaultStr = defaultStr.replace("；", ";");
		defaultStr = defaultStr.replace(",", ";");
		defaultStr = defaultStr.replace("，", ";");
		String[] strAttrs = defaultStr.split(";");

		return strAttrs;
	}

	@Override
	public String toString() {
		return "MerchantsAttribute{" + "attrId='" + attrId + '\'' + ", valueName='" + valueName + '\'' + ", value='" + value + '\'' + ", type='"
				+ type + '\'' + ", label='" + label + '\'' + ", defaultStr='" + defaultStr + '\'' + ", description='" + description + '\''
				+ ", attrCode='" + attrCode + '\'' + '}';
	}
}
