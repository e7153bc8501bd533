/*
 * Holds one first-level option of a two-level menu and parses a JSON array of them. Each element
 * supplies a title, an action used when it has no second level, and an optional nested array that
 * AyfoBoothKeysL2.getL2s parses into l2List.
 */
package com.dalrator.sdk.beans.ayfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AyfoBoothKeysL1 {
	/**
	 * Read from the JSON keys of the same names; both stay null when absent.
	 */
	public String noDataActionField;
	public String noDataActionValue; // 没有二级列表时用的

	public String showTitle;

	// 二级列表是否在显示， 如果为true是在显示的， false代表隐藏起来了。
	public boolean isChoose = false;

	public List<AyfoBoothKeysL2> l2List;

	/**
	 * The input goes straight to new JSONArray with no null check. A JSONException keeps the
	 * elements added so far, drops the rest and is not rethrown.
	 */
	public static List<AyfoBoothKeysL1> getL1s(String l1sJson) {
		List<AyfoBoothKeysL1> result = new ArrayList<AyfoBoothKeysL1>();
		try {
			JSONArray array = new JSONArray(l1sJson);
			int size = array.length();
			for (int i = 0; i < size; i++) {
				JSONObject obj = array.getJSONObject(i);
				AyfoBoothKeysL1 l1 = new AyfoBoothKeysL1();
				if (obj.has("noDataActionField")) {
					l1.noDataActionField = obj.getString("noDataActionField");

				}
				if (obj.has("noDataActionValue")) {
					l1.noDataActionValue = obj.getString("noDataActionValue");
				}
				if (obj.has("showTitle")) {
					l1.showTitle = obj.getString("showTitle");
				}
				// The nested array is read with getString and parsed again as text; when absent,
				// l2List stays null rather than empty.
				if (obj.has("nextNevelArray")) {
					l1.l2List = AyfoBoothKeysL2.getL2s(obj
							.getString("nextNevelArray"));
				}

				result.add(l1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Reads the same keys in the same way as getL1s, the nested list included.
	 */
	public static List<AyfoBoothKeysL1> getL1sOnlyForLazyBoss(String l1sJson) {
		List<AyfoBoothKeysL1> result = new ArrayList<AyfoBoothKeysL1>();
		try {
			JSONArray array = new JSONArray(l1sJson);
			int size = array.length();
			for (int i = 0; i < size; i++) {
				JSONObject obj = array.getJSONObject(i);
				AyfoBoothKeysL1 l1 = new AyfoBoothKeysL1();
				if (obj.has("noDataActionField")) {
					l1.noDataActionField = obj.getString("noDataActionField");

				}
				if (obj.has("noDataActionValue")) {
					l1.noDataActionValue = obj.getString("noDataActionValue");
				}
				if (obj.has("showTitle")) {
					l1.showTitle = obj.getString("showTitle");
				}
				if (obj.has("nextNevelArray")) {
					l1.l2List = AyfoBoothKeysL2.getL2s(obj
							.getString("nextNevelArray"));
				}

				result.add(l1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
