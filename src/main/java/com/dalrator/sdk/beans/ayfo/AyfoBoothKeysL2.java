/*
 * Holds one selectable menu option, a title plus an action field and value, and parses a JSON
 * array of such options in their array order.
 */
package com.dalrator.sdk.beans.ayfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AyfoBoothKeysL2 {
	public String actionField;
	public String actionValue;
	public String showTitle;

	/**
	 * Each array element yields one option even if none of its three keys is present; a
	 * JSONException keeps the options parsed before it, and the list is still returned.
	 */
	public static List<AyfoBoothKeysL2> getL2s(String l2sJson) {
		List<AyfoBoothKeysL2> result = new ArrayList<AyfoBoothKeysL2>();
		try {
			JSONArray array = new JSONArray(l2sJson);
			int size = array.length();
			for (int i = 0; i < size; i++) {
				JSONObject obj = array.getJSONObject(i);
				AyfoBoothKeysL2 l2 = new AyfoBoothKeysL2();
				if (obj.has("actionField")) {
					l2.actionField = obj.getString("actionField");

				}
				if (obj.has("actionValue")) {
					l2.actionValue = obj.getString("actionValue");
				}
				if (obj.has("showTitle")) {
					l2.showTitle = obj.getString("showTitle");
				}

				result.add(l2);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Parses the same way as getL2s; AyfoBoothKeys calls this one for one-level menus in its
	 * OnlyForLazyBoss path.
	 */
	public static List<AyfoBoothKeysL2> getL2sOnlyForLazyBoss(String l2sJson) {
		List<AyfoBoothKeysL2> result = new ArrayList<AyfoBoothKeysL2>();
		try {
			JSONArray array = new JSONArray(l2sJson);
			int size = array.length();
			for (int i = 0; i < size; i++) {
				JSONObject obj = array.getJSONObject(i);
				AyfoBoothKeysL2 l2 = new AyfoBoothKeysL2();
				if (obj.has("actionField")) {
					l2.actionField = obj.getString("actionField");

				}
				if (obj.has("actionValue")) {
					l2.actionValue = obj.getString("actionValue");
				}
				if (obj.has("showTitle")) {
					l2.showTitle = obj.getString("showTitle");
				}

				result.add(l2);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
