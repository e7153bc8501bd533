/*
 * Parses a JSON array of category objects into AyfoCategorie items holding id and
 * shortDescription; AyfoCloud uses it for its categories entry.
 */
package com.dalrator.sdk.ui.module.wuliushijie.release;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AyfoCategorie {
	public long id;
	public String shortDescription;

	/**
	 * Null, empty or "null" input returns null. Missing keys keep defaults (id 0, shortDescription
	 * null); a JSONException returns the items parsed before it.
	 */
	public static List<AyfoCategorie> getAyfoCategories(String categoriesString) {
		if (categoriesString == null || "".equals(categoriesString) || "null".equals(categoriesString))
			return null;
		List<AyfoCategorie> categories = new ArrayList<AyfoCategorie>();
		try {
			JSONArray fromArray = new JSONArray(categoriesString);
			int length = fromArray.length();
			for (int i = 0; i < length; i++) {
				JSONObject optJSONObject = fromArray.optJSONObject(i);
				AyfoCategorie categorie = new AyfoCategorie();
				if (optJSONObject.has("id")) {
					categorie.id = optJSONObject.getLong("id");
				}
				if (optJSONObject.has("shortDescription")) {
					categorie.shortDescription = optJSONObject.getString("shortDescription");
				}
				categories.add(categorie);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return categories;
	}
}
