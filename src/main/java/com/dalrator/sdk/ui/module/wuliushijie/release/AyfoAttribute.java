/*
 * Parses a JSON array of attribute sets into AyfoAttribute objects: each element's head supplies
 * setid and name, and its pool text is handed to AyfoAttr.getAyfoAttrs to build the member list.
 */
package com.dalrator.sdk.ui.module.wuliushijie.release;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AyfoAttribute {

	public long setid;
	public String name;
	public List<AyfoAttr> pool;

	public static List<AyfoAttribute> getAyfoAttributes(String ayfoAttributeString) {
		if (ayfoAttributeString == null || "".equals(ayfoAttributeString) || "null".equals(ayfoAttributeString))
			return null;
		List<AyfoAttribute> ayfoAttributes = new ArrayList<AyfoAttribute>();
		try {
			JSONArray fromArray = new JSONArray(ayfoAttributeString);
			int length = fromArray.length();
			for (int i = 0; i < length; i++) {
				JSONObject optJSONObject = fromArray.optJSONObject(i);
				AyfoAttribute ayfoAttribute = new AyfoAttribute();
				if (optJSONObject.has("head")) {
					// head is read as text and parsed again as its own object; a head that is not
					// a JSON object throws and ends the whole parse.
					JSONObject headJson = new JSONObject(optJSONObject.getString("head"));
					if (headJson.has("setid")) {
						ayfoAttribute.setid = headJson.getLong("setid");
					}
					if (headJson.has("name")) {
						ayfoAttribute.name = headJson.getString("name");
					}
				}
				if (optJSONObject.has("pool")) {
					// pool stays null when the key is missing, and also when its text is empty or
					// "null", since getAyfoAttrs returns null then.
					ayfoAttribute.pool = AyfoAttr.getAyfoAttrs(optJSONObject.getString("pool"));
				}
				ayfoAttributes.add(ayfoAttribute);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ayfoAttributes;
	}

}
