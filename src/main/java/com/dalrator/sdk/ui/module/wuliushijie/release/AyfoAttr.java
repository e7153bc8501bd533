/*
 * Turns a JSON object whose values are attribute objects into a list of AyfoAttr, one entry per
 * key, copying id, code and label when present; AyfoAttribute feeds it each pool.
 */
package com.dalrator.sdk.ui.module.wuliushijie.release;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AyfoAttr {

	public String code;
	public long id;
	public String label;

	/**
	 * Returns null for null, empty or "null" text; otherwise each key's object becomes one entry,
	 * e.g. {"k":{"id":3,"code":"x"}} gives id 3, code "x", label null.
	 */
	public static List<AyfoAttr> getAyfoAttrs(String attrString) {
		if (attrString == null || "".equals(attrString) || "null".equals(attrString))
			return null;
		List<AyfoAttr> attrs = new ArrayList<AyfoAttr>();
		try {
			JSONObject from = new JSONObject(attrString);
			Iterator<String> keyIt = from.keys();
			while (keyIt.hasNext()) {
				String key = keyIt.next();
				JSONObject jsonObject = from.getJSONObject(key);
				AyfoAttr ayfoAttr = new AyfoAttr();
				if (jsonObject.has("id")) {
					ayfoAttr.id = jsonObject.getLong("id");
				}
				if (jsonObject.has("code")) {
					ayfoAttr.code = jsonObject.getString("code");
				}
				if (jsonObject.has("label")) {
					ayfoAttr.label = jsonObject.getString("label");
				}
				attrs.add(ayfoAttr);
			}
		} catch (JSONException e) {
			// A value that is not an object throws and stops the loop; the entries already added
			// are returned.
			e.printStackTrace();
		}

		return attrs;
	}

}
